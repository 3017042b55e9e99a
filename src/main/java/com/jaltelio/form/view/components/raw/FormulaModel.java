package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.Calculator;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.components.BasicFormElement;
import com.jaltelio.form.view.components.FormPanelPart;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Evaluates the computed datafields of the registered elements by substituting field values into
 * formula text and writing the formatted result back into each element.
 */
public class FormulaModel
{
	private Vector<BasicFormElement> elementVector = new Vector<BasicFormElement>();
	private FormPanelPart formPanelPart;
	
	public FormulaModel(FormPanelPart formPanelPart)
	{
		this.formPanelPart = formPanelPart;
	}
	
	/**
	 * add a new FormElement that should be involved in the FormulaModel
	 * @param formElement
	 */
	public void addFormElement(BasicFormElement formElement)
	{
		elementVector.addElement(formElement);
	}
	
	/**
	 * return all BasicFormElements added to this FormulaModel
	 */
	public Vector<BasicFormElement> getElements()
	{
		return elementVector;
	}
	
	/**
	 * Repeats full passes until one pass changes no result, so formulas that depend on other
	 * computed fields settle. The pass count is capped at the number of elements, which covers a
	 * dependency chain as long as the element list.
	 */
	public void computeAllFormulas(int nRowId)
	{
		boolean bChanged = false;
		int nCount = 0;		
		// Holds the last string written per datafield name across passes; the first write of a
		// name always counts as a change, which forces at least a second pass.
		Hashtable<String, String> valueHashtable = new Hashtable<String, String>();
		
		while (nCount < getElements().size())
		{
			nCount++;
			bChanged = false;
			
			for (BasicFormElement formElement : getElements())
			{
				Vector<Datafield> datafields = formElement.getDatafields();
				
				Iterator<Datafield> iDatafields = datafields.iterator();
				while (iDatafields.hasNext())
				{
					Datafield datafield = iDatafields.next();
					
					if (datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL
							|| datafield.getDataType() == Datafield.TYPE_COMPUTED_NUMBER)
					{
						String formula = datafield.getFormula();				
						// An empty formula leaves the field untouched.
						if (formula.length() > 0)
						{
							// Replace all :rowId's with the right rowId
							formula = formula.replace(":rowId", String.valueOf(nRowId));
							
							//*** don't compute values that are overwritten ***
							if (datafield.getEditable())
							{
								boolean valueIsOverwritten = false;
								String sDatafieldName = datafield.getName();
								
								// find out if any of the existing values is overwritten..
								Vector<DatafieldValue> currentValues = formElement.getValues(nRowId);
								Iterator<DatafieldValue> currentValueIterator = currentValues.iterator();
								
								while (currentValueIterator.hasNext())
								{
									DatafieldValue currentValue = currentValueIterator.next();
									if (currentValue.getName().equals(sDatafieldName)) {
										if (currentValue.getOverwritten())
										{
											valueIsOverwritten = true;
										}
									}
								}
								
								// if there is an overwritten value.. don't compute!
								if (valueIsOverwritten) continue;
							}
							
							//*** find all Field names in formula ***
							Vector<String> fieldNames = new ElementUtilities().getFieldNamesFromFormula(formula);
							
							//*** Solve formula depending on the datafieldvalues ***
							//	  and write back the result to the field in the element
							BigDecimal decResult = null; 
							// Multi-row elements compute per row; single-row elements pass -1,
							// which makes computeMathFormula sum a multi-row operand over all of
							// its rows.
							if (formElement.getMultiRowCapable())
							{
								// *** MULTI *** row formPanelPart ***
								decResult = computeMathFormula(formula, fieldNames, nRowId);	
							}
							else
							{
								// *** SINGLE *** row formPanelPart ***
								decResult = computeMathFormula(formula, fieldNames, -1);
							}
							
							//*** If MultiRow..
							if (formElement.getMultiRowCapable())
							{
								//*** Don't write back the value onto a rowId that exceeds the current rowIds
								if (formElement.getMaxRowId() >= nRowId)
								{
									if (decResult != null)
									{										
										// *** Writing back the result as a string****
										DecimalFormat decFormat = new DecimalFormat("###,###,###,##0.00");
										if (datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL)
										{									
											String sValue = decFormat.format(decResult);
											
											if (valueHashtable.get(datafield.getName()) == null || ! valueHashtable.get(datafield.getName()).equals(sValue))
											{
												bChanged = true;
											}
											
											formElement.setValue(datafield.getName(), sValue, null, nRowId, true);
											valueHashtable.put(datafield.getName(), sValue);
										}
										else
										{
											if (datafield.getDataType() == Datafield.TYPE_COMPUTED_NUMBER)
											{									
												// intValue truncates toward zero, so 7.9 becomes "7"
												// and -7.9 becomes "-7".
												String sValue = String.valueOf(decResult.intValue());
												
												if (valueHashtable.get(datafield.getName()) == null || ! valueHashtable.get(datafield.getName()).equals(sValue))
												{
													bChanged = true;
												}
												
												formElement.setValue(datafield.getName(), sValue, null, nRowId, true);
												valueHashtable.put(datafield.getName(), sValue);
											}
										}
									}
								}
							}
							else
							{
								//*** Writing to RowId == 0 -> SingleRow ***
								if (decResult != null)
								{
									// *** Writing back the result ****
									DecimalFormat decFormat = new DecimalFormat("###,###,###,##0.00");
									if (datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL)
									{									
										String sValue = decFormat.format(decResult);
										
										if (valueHashtable.get(datafield.getName()) == null || ! valueHashtable.get(datafield.getName()).equals(sValue))
										{
											bChanged = true;
										}
										
										// Single-row elements always store at row 0, regardless of
										// nRowId.
										formElement.setValue(datafield.getName(), sValue, null, 0, true);
										valueHashtable.put(datafield.getName(), sValue);
									}
									else
									{
										if (datafield.getDataType() == Datafield.TYPE_COMPUTED_NUMBER)
										{									
											String sValue = String.valueOf(decResult.intValue());
											
											if (valueHashtable.get(datafield.getName()) == null || ! valueHashtable.get(datafield.getName()).equals(sValue))
											{
												bChanged = true;
											}
											
											formElement.setValue(datafield.getName(), sValue, null, 0, true);
											valueHashtable.put(datafield.getName(), sValue);
										}
									}																	
								}
							}									
						}
					}
					else
					{
						//*** If field is STRING 'FORMULA' *** 
						if (datafield.getDataType() == Datafield.TYPE_COMPUTED_STRING)
						{
							// String formulas skip the :rowId substitution and the overwritten
							// check that numeric formulas get.
							String formula = datafield.getFormula();												
							if (formula.length() > 0)
							{
								//*** find all Field names in formula ***
								Vector<String> fieldNames = new ElementUtilities().getFieldNamesFromFormula(formula);						
								
								//*** Solve formula depending on the datafieldvalues ***
								//	  and write back the result to the field in the element
								String sResult = new String();
								if (formElement.getMultiRowCapable())
								{
									// *** MULTI *** row formPanelPart ***
									sResult = computeStringFormula(formula, fieldNames, nRowId);
								}
								else
								{
									// *** SINGLE *** row formPanelPart ***
									sResult = computeStringFormula(formula, fieldNames, -1);
								}
								
								// Multi-row elements write at nRowId; single-row elements always
								// store at row 0.
								if (! formElement.getMultiRowCapable() || formElement.getMaxRowId() >= nRowId)
								{
									//*** Compare with last value ***
									if (valueHashtable.get(datafield.getName()) == null || ! valueHashtable.get(datafield.getName()).equals(sResult))
									{
										bChanged = true;
									}							
									
									formElement.setValue(datafield.getName(), sResult, null, formElement.getMultiRowCapable() ? nRowId : 0, true);
									
									valueHashtable.put(datafield.getName(), sResult);
									
								}
							}
						}										
					}										
				}
			}
			// A pass with no changed result means every value is stable, so further passes are
			// skipped.
			if (bChanged == false) break;
		}
	}
	
	
	/**
	 * Builds the string result by substituting values from every element on the panel. A result is
	 * accepted only once no ':' remains, meaning every referenced field was resolved.
	 */
	private String computeStringFormula(String formula, Vector<String> fieldNames, int nRowId)
	{
		String sResult = new String();
		Component[] component = formPanelPart.getComponents();
			
		//*** no row id given (-1) ***********
		if (nRowId == -1)
		{		
			for (int i = 0; i < component.length; i++)
			{
				// Components that are not form elements, such as labels, are skipped.
				if (!(component[i] instanceof BasicFormElement)) continue;
				BasicFormElement formElement = (BasicFormElement) component[i];				
				if (formElement.getMultiRowCapable())
				{
					for (int j = 0; j <= formElement.getMaxRowId(); j++)
					{
						String tempFormula = formula;
						Vector<DatafieldValue> values = formElement.getValues(j);
						if (values != null)
						{
							tempFormula = buildFormula(tempFormula, fieldNames, values, nRowId);
						}
						if (! tempFormula.contains(":")) {
							// With several rows, the last fully resolved row wins; rows are not
							// joined.
							sResult = tempFormula; 
						}			
					}
				}
				else
				{
					Vector<DatafieldValue> values = formElement.getValues();
					if (values != null)
					{
						// Substitutions from single-row elements accumulate into formula and carry
						// over to later elements.
						formula = buildFormula(formula, fieldNames, values, nRowId);
					}
					if (! formula.contains(":")) {
						sResult = formula; 
					}
				}
			}
			return sResult;
		}
		else
		{
			//*** if a row id is given
			for (int i = 0; i < component.length; i++)
			{
				if (component[i] instanceof BasicFormElement)
				{
					BasicFormElement formElement = (BasicFormElement) component[i];
					Vector<DatafieldValue> values = formElement.getValues(nRowId);
					if (values != null)
					{
						// Substitutions accumulate into formula across elements.
						formula = buildFormula(formula, fieldNames, values, nRowId);
						sResult = formula;
					}
				}
			}
			return sResult;
		}
	}
	
	/**
	 * Returns 0.00 when nothing resolves. With nRowId -1, each multi-row element adds the per-row
	 * results of all its rows. A fully resolved accumulated formula, however, replaces decResult,
	 * which drops any sum built up before.
	 */
	private BigDecimal computeMathFormula(String formula, Vector<String> fieldNames, int nRowId)
	{
		StringBuffer sbDebug = new StringBuffer();
		
		sbDebug.append(formula + "\r\n");
		
		BigDecimal decResult = new BigDecimal("0.00");
		
		Component[] component = formPanelPart.getComponents();
		
		//*** no row id given (-1) ***********
		if (nRowId == -1)
		{
			//*** RowId = -1 -> SINGLEROW or MULTIROW over all rows
			for (int i = 0; i < component.length; i++)
			{
				if (component[i] instanceof BasicFormElement)
				{
					BasicFormElement formElement = (BasicFormElement) component[i];
					
					if (formElement.getMultiRowCapable())
					{
						//** sum up the results of all rows **
						for (int j = 0; j <= formElement.getMaxRowId(); j++)
						{
							String tempFormula = formula;
							Vector<DatafieldValue> values = formElement.getValues(j);
							if (values != null)
							{
								tempFormula = buildFormula(tempFormula, fieldNames, values, nRowId);
							}
							if (! tempFormula.contains(":"))
							{						
								BigDecimal decTempResult = solveFormula(tempFormula);
								if (decTempResult != null)
								{
									decResult = decResult.add(decTempResult);
								}
							}
						}
						
					}
					else
					{
						//* SINGLEROW *
						Vector<DatafieldValue> values = formElement.getValues();
						if (values != null)
						{
							formula = buildFormula(formula, fieldNames, values, nRowId);
						}							
					}
					
					// Runs after every element, so once the formula is fully substituted, later
					// elements re-solve it and assign the same value again.
					if (! formula.contains(":"))
					{
						BigDecimal decTempResult = solveFormula(formula);
						if (decTempResult != null)
						{
							decResult = decTempResult;
						}
					}
					//*** End trying to solve formula ****				
				}			
			}
			
		}
		else
		{
			sbDebug.append("rowId != -1 \r\n");
			//*** RowId = not -1 -> MULTIROW rows together
			Vector<DatafieldValue> allValues = new Vector<DatafieldValue>();
			
			//*** Iterating through the panel elements ***
			for (int i = 0; i < component.length; i++)
			{
				if (component[i] instanceof BasicFormElement)
				{
					BasicFormElement formElement = (BasicFormElement) component[i];
					Vector<DatafieldValue> values = formElement.getValues(nRowId);
					if (values != null)
					{
						Iterator<DatafieldValue> valueIterator = values.iterator();
						while (valueIterator.hasNext())
						{
							allValues.add(valueIterator.next());
						}
					}
				}			
			}
			
			//*** Build formula out of all the values of the panel
			
			String tempFormula = buildFormula(formula, fieldNames, allValues, nRowId);		
			if (! tempFormula.contains(":"))
			{		
				BigDecimal decTempResult = solveFormula(tempFormula);
				if (decTempResult != null)
				{
					decResult = decResult.add(decTempResult);
				}
			}
		}
		
		sbDebug.append(decResult + "\r\n");
		
		return decResult;
	}
	
	
	
	/**
	 * Replaces each field name that appears in fieldNames with its value; a value whose string
	 * form is empty becomes "0" regardless of fieldNames. Null values and nameless values are
	 * ignored, and names left unmatched keep their ':' prefix.
	 */
	private String buildFormula(String formula, Vector<String> fieldNames, Vector<DatafieldValue> values, int nRowId)
	{
		//*** replace all knows fieldNames with plain values ***	
		ElementUtilities elementUtilities = new ElementUtilities();	
		Iterator<DatafieldValue> iValues = values.iterator();
		while (iValues.hasNext())
		{
			DatafieldValue value = iValues.next();
			
			if ((value != null) && (value.getValue() != null) && (value.getName() != null))
			{
				boolean bValueSet = false;
				try
				{
					String sTest = String.valueOf(value.getValue());
					if (sTest.length() > 0)  bValueSet = true;
				}
				catch (Exception ignore)
				{
					bValueSet = false;
				}
				
				if (bValueSet)
				{
					Iterator<String> fieldNamesIterator = fieldNames.iterator();
					while (fieldNamesIterator.hasNext())
					{
						String	sFieldName = fieldNamesIterator.next();
						if (sFieldName.equals(value.getName()))
						{
							//**** Replace the name of the field through the value
							formula = elementUtilities.replaceFieldNameWithValue(formula, value.getName(), value.getValue());
						}
					}						
				}
				else
				{
					//**** Replace the name of the field through '0'
					formula = new ElementUtilities().replaceFieldNameWithValue(formula, value.getName(), "0");
				}
			}		
		}				
		return formula;
	}
		
	private BigDecimal solveFormula(String formula)
	{
		BigDecimal decTempResult = null;
		// A formula with an unresolved ':' field yields 0.00; a calculator failure yields null,
		// which callers treat as "no contribution".
		if (! formula.contains(":"))
		{
			try
			{
				decTempResult = new Calculator().calculate(formula);
			}
			catch (Exception ex)
			{
				decTempResult = null;
			}								
		}
		else
		{
			decTempResult = new BigDecimal("0.00");
		}
		
		return decTempResult;
	}
	
	private String replaceFieldsWithoutValue(String formula, String value) 
	{
		
		//** Replaces all fields that are not transferred as a value from the Table
		//  and replaces them through the given value (ev 0 or '')
		//  Replaced :fielname if they were not replaced before ***
		
		String newFormula = new String();
		// The loop bound is the length of the original formula, because formula is shortened
		// inside the loop. The loop ends early once no ':' remains.
		for (int i = 0; i < formula.length(); i++)
		{			
			int nIndex = formula.indexOf(":");
			if (nIndex == -1)
			{
				newFormula = newFormula + formula;
				break;
			}
			else
			{
				String sTemp = formula.substring(0, nIndex);
				newFormula = newFormula + sTemp;
				formula = formula.substring(nIndex);
				
				//*** Getting the Fieldname till next space ***
				int nBlank = formula.indexOf(" ");										
				if (nBlank > -1)
				{						
					String sTemp2 = formula.substring(0, nBlank);
					//*** Cut next , and ) ***						
					while (sTemp2.endsWith(",") || sTemp2.endsWith(")"))
					{
						sTemp2 = sTemp2.substring(0, sTemp2.length()-1);
					}						
					// Strips trailing ',' and ')' from the token, so ":a)" is measured as ":a"
					// before the replacement.
					formula = value + " " + formula.substring(0, sTemp2.length());
				}
				else
				{
					//** Rest of line only a fieldname?
					int nBracket = formula.indexOf(")");
					if (nBracket > -1)
					{
						String sTemp2 = formula.substring(0, nBracket);
						//*** Cut next , and blanks ***						
						while (sTemp2.endsWith(",") || sTemp2.endsWith(" "))
						{
							sTemp2 = sTemp2.substring(0, sTemp2.length()-1);
						}						
						formula = value + " " + formula.substring(0, sTemp2.length());
					}
				}					
			}
		}
		return newFormula;
	}
}
