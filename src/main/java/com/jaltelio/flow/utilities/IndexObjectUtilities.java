/*
 * Decides whether a form index object satisfies a folder's query by walking the query elements in
 * order and failing at the first element that rejects it. Index-field elements are matched against
 * the object's number, string or date index lists by case-insensitive label. When checkComplete is
 * set, workflow status, current step and the completed and checked-out options are tested as well.
 * Query values arrive as strings and are parsed here with the instance's formats, and relative
 * dates made of a sign, a number and a unit are turned into an absolute date by
 * computeDynamicDate. Any exception during the walk yields false, and an optional buffer receives
 * a line for most index-field rejections.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class IndexObjectUtilities {

	/**
	 * Parses absolute test dates in the day.month.year pattern; a value that does not parse is
	 * treated as the epoch (new Date(0)) further down.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Used for query values that contain a dot, or a comma after the first character. No locale is
     * passed, so the grouping and decimal signs of this pattern come from the default locale's
     * symbols.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
	/**
	 * Used for values without separators; DecimalFormat.parse returns a Long when the number fits,
	 * and the callers cast the result to Long.
	 */
	private DecimalFormat numberFormat = new DecimalFormat("###########0");
	
	/**
	 * Tests only the index-field elements, with no workflow checks and no log.
	 */
	public boolean isIndexObjectInFolder(ExsoFormContentIndexObject indexObject, MongoQuery mongoQuery)
	{
		return isIndexObjectInFolder(indexObject, mongoQuery, false, null);
	}
	
	/**
	 * Same as above, with the workflow status, step and option tests switched by checkComplete,
	 * and no log.
	 */
	public boolean isIndexObjectInFolder(ExsoFormContentIndexObject indexObject, MongoQuery mongoQuery, boolean checkComplete)
	{
		return isIndexObjectInFolder(indexObject, mongoQuery, checkComplete, null);
	}
	
	/**
	 * Starts from true and only ever sets false, returning at the first element that fails;
	 * elements of types not handled here leave the result unchanged. A null query, a missing list
	 * or an unexpected value raises an exception that the outer catch turns into false.
	 */
	@SuppressWarnings("unchecked")
	public boolean isIndexObjectInFolder(ExsoFormContentIndexObject indexObject, MongoQuery mongoQuery, boolean checkComplete, StringBuffer sbLog)
	{
		boolean bResult = true;
		
		try
		{
			ArrayList<MongoQueryElement> mongoQueryElements = mongoQuery.getQueryElements();
			Iterator<MongoQueryElement> iteQueryElements = mongoQueryElements.iterator();
			
			while (iteQueryElements.hasNext())
			{
				MongoQueryElement mongoQueryElement = iteQueryElements.next();
				
				// Workflow elements are tested only when checkComplete is set; without it they are
				// passed over.
				if(checkComplete)
				{
					if(mongoQueryElement.getType()== MongoQueryElement.TYPE_WORKFLOW_STATUS)
					{
						String operator = mongoQueryElement.getOperator();
						
						try
						{
							// The expected status is a string in the query; a non-numeric value
							// goes to the catch and rejects the object. An operator outside the
							// five listed adds no test. Example: value "3" with ">=" passes an
							// object whose status is 3 or more.
							int nExpectedStatus = Integer.parseInt(mongoQueryElement.getValue());
							
							if(operator.equals(">"))
							{
								if(!(indexObject.getWorkflowStatus() > nExpectedStatus))
									bResult = false;
							}
							else if(operator.equals(">="))
							{
								if(!(indexObject.getWorkflowStatus() >= nExpectedStatus))
									bResult = false;
							}
							else if(operator.equals("<"))
							{
								if(!(indexObject.getWorkflowStatus() < nExpectedStatus))
									bResult = false;
							}
							else if(operator.equals("<="))
							{
								if(!(indexObject.getWorkflowStatus() <= nExpectedStatus))
									bResult = false;
							}
							else if(operator.equals("="))
							{
								if(!(indexObject.getWorkflowStatus() == nExpectedStatus))
									bResult = false;
							}
						}
						catch (Exception e)
						{
							bResult = false;
						}
					}
					else if(mongoQueryElement.getType()== MongoQueryElement.TYPE_WORKFLOW_STEP)
					{
						String operator = mongoQueryElement.getOperator();
						
						try
						{
							// Same five comparisons as the status block, made against the current
							// step; a non-numeric value rejects the object.
							int nExpectedStep = Integer.parseInt(mongoQueryElement.getValue());
							
							if(operator.equals(">"))
							{
								if(!(indexObject.getCurrentStep() > nExpectedStep))
									bResult = false;
							}
							else if(operator.equals(">="))
							{
								if(!(indexObject.getCurrentStep() >= nExpectedStep))
									bResult = false;
							}
							else if(operator.equals("<"))
							{
								if(!(indexObject.getCurrentStep() < nExpectedStep))
									bResult = false;
							}
							else if(operator.equals("<="))
							{
								if(!(indexObject.getCurrentStep() <= nExpectedStep))
									bResult = false;
							}
							else if(operator.equals("="))
							{
								if(!(indexObject.getCurrentStep() == nExpectedStep))
									bResult = false;
							}
						}
						catch (Exception e)
						{
							bResult = false;
						}
					}
				
					// Reset for each element, so it only reaches 1 (value "true", the object must
					// be completed) or 2 (value "false", the object must not be completed); any
					// other value leaves 0 and adds no test.
					int nCompleteFilter = 0;
					
					if(mongoQueryElement.getType() == MongoQueryElement.TYPE_OPTION)
					{
						if (mongoQueryElement.getFieldName().equals("completed"))
						{
							if(mongoQueryElement.getValue().equals("true"))
								nCompleteFilter = nCompleteFilter + 1;
							else if(mongoQueryElement.getValue().equals("false"))
								nCompleteFilter = nCompleteFilter + 2;
							
							
							if(nCompleteFilter < 3)
							{
								if(nCompleteFilter == 1)
								{
									if(!indexObject.getCompleted())
										bResult = false;
								}
								else if(nCompleteFilter == 2)
								{
									if(indexObject.getCompleted())
										bResult = false;
								}
							}
						}
						else if (mongoQueryElement.getFieldName().equals("checkedOut"))
						{	
							// Same true/false rule for the checked-out flag; any other value adds
							// no test.
							if(mongoQueryElement.getValue().equals("true"))
							{
								if(!indexObject.getCheckedOut())
									bResult = false;
							}
							else if(mongoQueryElement.getValue().equals("false"))
							{
								if(indexObject.getCheckedOut())
									bResult = false;
							}
						}
					}
				
					// Returns at once, so later elements, index fields included, are not evaluated
					// once a workflow test has failed.
					if(bResult == false)
					{
						return bResult;
					}
				}
				
				
				// Index-field elements are checked whether or not checkComplete is set.
				if (mongoQueryElement.getType() == MongoQueryElement.TYPE_INDEXFIELD)
				{
					String andOrOperator = mongoQueryElement.getAndOr();
					
					String operator = mongoQueryElement.getOperator();
					String fieldname = mongoQueryElement.getFieldName();
					String propertyValue = mongoQueryElement.getValue();
					
					if (mongoQueryElement.getDataType() == Datafield.TYPE_NUMBER || mongoQueryElement.getDataType() == Datafield.TYPE_BIGDECIMAL || mongoQueryElement.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL)
					{
						ArrayList<NumberIndexField> indexes = indexObject.getNumericIndexes();
						
						Iterator<NumberIndexField> iteIndexes = indexes.iterator();
						
						// Every index whose label equals the field name, ignoring case, is tested,
						// so if several match, all must pass; when no index matches, the element
						// adds no test.
						while (iteIndexes.hasNext())
						{
							NumberIndexField index = iteIndexes.next();
							
							if (index.getLabel().equalsIgnoreCase(fieldname))
							{
								Number value = index.getValue();
								
								// Double values are compared as doubles; every other Number type
								// goes to the long branch below.
								if(value instanceof Double)
								{
									Double dValue = new Double(0);
									
									// A dot anywhere, or a comma after the first character,
									// selects the decimal format; otherwise the integer format is
									// used. If parsing fails, the threshold stays 0. Example:
									// "1500" parses to 1500 through numberFormat, so a stored
									// 1499.5 fails ">".
									if( ((propertyValue.indexOf(",")) > 0) || ((propertyValue.indexOf(".")) > -1) )
									{
										try
										{
											dValue = Double.valueOf(decimalFormat.parse(propertyValue).doubleValue());
										}
										catch (Exception e)
										{
											// do nothing here
										}
									}
									else
									{
										try
										{
											 Long lValue = (Long) numberFormat.parse(propertyValue);
											 dValue = Double.valueOf(lValue.doubleValue());
										}
										catch (Exception e)
										{
											// do nothing here
										}
									}
									
									// Only ">" and ">=" are tested for numbers; any other operator
									// lets the value pass.
									if(operator.equals(">"))
									{
										if(!(value.doubleValue() > dValue))
										{
											bResult = false;
										}
									}
									else if(operator.equals(">="))
									{
										if(!(value.doubleValue() >= dValue))
										{
											bResult = false;
										}
									}
								}
								else
								{
									// For non-double values an unparsable threshold becomes -1,
									// and longValue truncates a decimal threshold toward zero. For
									// example "2.9", read with a dot as the decimal sign, gives 2,
									// so a stored 2 passes ">=".
									Long lValue = new Long(0);
									
									if( ((propertyValue.indexOf(",")) > 0) || ((propertyValue.indexOf(".")) > -1) )
									{
										try
										{
											Double dValue = Double.valueOf(decimalFormat.parse(propertyValue).doubleValue());
											lValue = Long.valueOf(dValue.longValue());
										}
										catch (Exception e)
										{
											lValue = new Long(-1);
										}
									}
									else
									{
										try
										{
											lValue = (Long) numberFormat.parse(propertyValue);
										}
										catch (Exception e)
										{
											lValue = new Long(-1);
										}
									}
									
									if(operator.equals(">"))
									{
										if (!(value.longValue() > lValue))
										{
											bResult = false;
										}
									}
									else if(operator.equals(">="))
									{
										if (!(value.longValue() >= lValue))
										{
											bResult = false;
										}
									}
								}
								
								// One log line names the stored value, the field, the operator and
								// the query value before the object is rejected.
								if(bResult == false)
								{
									if(sbLog != null)
										sbLog.append("skipped: " + value.toString() + "\t(" + fieldname + " " + operator + " " + propertyValue + ")" + "\r\n");
									
									return bResult;
								}
							}
						}
					}
					else
					{
						// String indexes support only presence tests: a null or empty value fails
						// "not null", a non-empty one fails "null", and any other operator passes.
						if(mongoQueryElement.getDataType() == Datafield.TYPE_STRING)
						{
							ArrayList<StringIndexField> indexes = indexObject.getIndexes();
						
							Iterator<StringIndexField> iteIndexes = indexes.iterator();
							
							while (iteIndexes.hasNext())
							{
								StringIndexField index = iteIndexes.next();
								String value = index.getValue();
								
								if (index.getLabel().equalsIgnoreCase(fieldname))
								{
									if((value == null) || (value.equals("")))
									{
										if(operator.equalsIgnoreCase("not null"))
											bResult = false;
									}
									else
									{
										if(operator.equalsIgnoreCase("null"))
											bResult = false;
									}	
									
									if(bResult == false)
									{
										if(sbLog != null)
											sbLog.append("skipped: " + value + "\t(" + fieldname + " " + operator + " " + propertyValue + ")" + "\r\n");
										
										return bResult;
									}
								}
							}
						}	
						else if ((mongoQueryElement.getDataType() == Datafield.TYPE_DATE) || (mongoQueryElement.getDataType() == Datafield.TYPE_DATETIME) || (mongoQueryElement.getDataType() == Datafield.TYPE_TIME))
						{
							// Date, date-time and time fields share the same index list and the
							// same tests.
							ArrayList<DateIndexField> indexes = indexObject.getDateIndexes();
							
							Iterator<DateIndexField> iteIndexes = indexes.iterator();
							
							while (iteIndexes.hasNext())
							{
								DateIndexField index = iteIndexes.next();
								
								if (index.getLabel().equalsIgnoreCase(fieldname))
								{
									Date value = index.getValue();
									
									// Presence tests come first; a failure here returns without
									// writing a log line.
									if(value == null)
									{
										if(operator.equalsIgnoreCase("not null"))
											bResult = false;
									}
									else
									{
										if(operator.equalsIgnoreCase("null"))
											bResult = false;
									}
									
									if(bResult == false)
										return bResult;
									
									// A value starting with + or - is relative to now, so "-7D"
									// means seven days ago; any other value must match dd.MM.yyyy,
									// and an unparsable value becomes the epoch.
									Date testValue = null;
									
									if(propertyValue.startsWith("+") || propertyValue.startsWith("-"))
									{
										testValue = computeDynamicDate(propertyValue);
									}
									else
									{
										try
										{
											testValue = dateFormat.parse(propertyValue);
										}
										catch (Exception e)
										{
											testValue = new Date(0);
										}
									}
									
									// Only "<" and "<=" are compared, in milliseconds, so a test
									// date given in the day.month.year pattern means midnight at
									// the start of that day in the default time zone.
									if(operator.equals("<"))
									{
										if(!(value.getTime() < testValue.getTime()))
										{
											bResult = false;
										}
									}
									else if(operator.equals("<="))
									{
										if(!(value.getTime() <= testValue.getTime()))
										{
											bResult = false;
										}
									}
									
									if(bResult == false)
									{
										if(sbLog != null)
											sbLog.append("skipped: " + value.toString() + "\t(" + fieldname + " " + operator + " " + propertyValue + ")" + "\r\n");
										
										return bResult;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception in the whole walk, including those thrown from computeDynamicDate,
			// rejects the object.
			bResult = false;
			// do nothing here, just go away ...
		}
		
		return bResult;
	}
	
	
	/**
	 * Computes a date relative to now from a formula starting with + or -,
	 * followed by a number and a unit (D, W, M or Y).
	 *
	 * @param formula
	 * @return date
	 */
	public Date computeDynamicDate(String formula)
	{
		Date value = null;
		
		// The delta is everything between the sign and the last character: "+12M" gives "12",
		// parsed as 12, and a non-numeric middle throws NumberFormatException.
		String sDelta = formula.substring(1, formula.length()-1);
		int nDelta = Integer.parseInt(sDelta);
		
		// The last character selects the unit, ignoring case; any other letter leaves -1, which
		// Calendar.add rejects with IllegalArgumentException.
		String sField = formula.substring(formula.length()-1);
		int nField = -1;
		if (sField.toUpperCase().equals("D")) nField = Calendar.DAY_OF_MONTH;
		else if (sField.toUpperCase().equals("W")) nField = Calendar.WEEK_OF_YEAR;
		else if (sField.toUpperCase().equals("M")) nField = Calendar.MONTH;
		else if (sField.toUpperCase().equals("Y")) nField = Calendar.YEAR;
	
		// Starts from the current instant in the default time zone, so the result keeps the
		// current time of day; "-1W" subtracts one WEEK_OF_YEAR, which is seven days.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setLenient(true);
		if (formula.startsWith("+")) calendar.add(nField, nDelta);
		else calendar.add(nField, -1*nDelta);

		value = new Date(calendar.getTimeInMillis());

		return value;
	}



	
}
