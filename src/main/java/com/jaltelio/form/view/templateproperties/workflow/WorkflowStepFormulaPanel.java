/*
 * Shows one selectable row that edits a single comparison: an index field of the template
 * employee, one of six operators, and a text value. setTemplateEmployee must run before
 * setWorkflowStepFormula, because selection works by matching labels against the field list it
 * fills. getWorkflowStepFormula copies the current choices into the formula it was given, or into
 * a new one.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.flow.model.Employee;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.form.model.workflow.WorkflowStepFormula;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.common.SelectablePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class WorkflowStepFormulaPanel extends SelectablePanel
{
	private WorkflowStepFormula formula = null;
	
	private Employee templateEmployee = null;
	
	/**
	 * Holds the string fields, then the number fields, then the date fields, in that order.
	 */
	private DefaultComboBoxModel<IndexField> fieldModel = new DefaultComboBoxModel<IndexField>();
	
	private JComboBox<IndexField> fieldCombo = new JComboBox<IndexField>(fieldModel);
	
	private DefaultComboBoxModel<String> operatorModel = new DefaultComboBoxModel<String>();
	
	private JComboBox<String> operatorCombo = new JComboBox<String>(operatorModel);
	private JValidatedTextField valueTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	
	public WorkflowStepFormulaPanel()
	{
		super();
		try
		{
			init();
		}	
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception
	{
		this.setLayout(new GridBagLayout());
		this.add
		(
			fieldCombo,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1)
		);
		this.add
		(
			operatorCombo,
			new GridBagConstraints(1, 0, 1, 1, 0.1, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1)
		);
		this.add
		(
			valueTextField,
			new GridBagConstraints(2, 0, 1, 1, 1.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1)
		);
		initMouseListener();
	}
	
	public void setWorkflowStepFormula(WorkflowStepFormula formula)
	{
		this.formula = formula;
		if (formula != null)
		{
			IndexField indexField = formula.getField();
			String sLabel = indexField.getLabel();
			
			// The first field whose label matches wins. If none matches, the combo keeps its
			// current selection, which after fillCombos is the first field.
			for (int i = 0; i < fieldModel.getSize(); i++)
			{
				if (sLabel.equals(fieldModel.getElementAt(i).getLabel()))
				{
					fieldCombo.setSelectedIndex(i);
					break;
				}
			}
			// A non-editable JComboBox ignores an item it does not contain, so an unknown operator
			// leaves the current choice, such as "=", selected.
			operatorCombo.setSelectedItem(formula.getOperator());
			valueTextField.setText(formula.getValue());
		}
	}
	
	public WorkflowStepFormula getWorkflowStepFormula()
	{
		// A row created by the new-row button has no formula yet, so one is created here. An
		// existing formula is updated in place.
		if (formula == null) formula = new WorkflowStepFormula();
		// This is null when the field list is empty, for example when no template employee was
		// set.
		formula.setField((IndexField) fieldCombo.getSelectedItem());
		formula.setOperator((String) operatorCombo.getSelectedItem());
		formula.setValue(valueTextField.getText());
		return formula;
	}
	
	public void setTemplateEmployee(Employee templateEmployee)
	{
		this.templateEmployee = templateEmployee;
		fillCombos();
	}
	
	private void fillCombos()
	{
		// Clearing first keeps repeated calls from duplicating entries in either list.
		operatorModel.removeAllElements();
		operatorModel.addElement("=");
		operatorModel.addElement("!=");
		operatorModel.addElement(">");
		operatorModel.addElement(">=");
		operatorModel.addElement("<");
		operatorModel.addElement("<=");
		fieldModel.removeAllElements();
		if (templateEmployee != null)
		{
			ArrayList<StringIndexField> stringIndexes = templateEmployee.getStringIndexes();
			Iterator<StringIndexField> stringIndexIterator = stringIndexes.iterator();
			while (stringIndexIterator.hasNext())
			{
				StringIndexField indexField = stringIndexIterator.next();
				fieldModel.addElement(indexField);
			}
			ArrayList<NumberIndexField> numericIndexes = templateEmployee.getNumericIndexes();
			Iterator<NumberIndexField> numericIndexIterator = numericIndexes.iterator();
			while (numericIndexIterator.hasNext())
			{
				NumberIndexField indexField = numericIndexIterator.next();
				fieldModel.addElement(indexField);
			}
			ArrayList<DateIndexField> dateIndexes = templateEmployee.getDateIndexes();
			Iterator<DateIndexField> dateIndexIterator = dateIndexes.iterator();
			while (dateIndexIterator.hasNext())
			{
				DateIndexField indexField = dateIndexIterator.next();
				fieldModel.addElement(indexField);
			}
		}
		else
		{
			// With no employee, the field list stays empty and a Hinweis with this message is
			// shown.
			new Hinweis("Employee is null!").show();
		}
	}
}
