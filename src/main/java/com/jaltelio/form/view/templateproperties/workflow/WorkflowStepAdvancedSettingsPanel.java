/*
 * Edits two things for a workflow step: how many signatures it needs and a list of formula rows
 * that compare employee fields. Building the panel asks the server of the current form template's
 * domain for a base64-encoded template employee. That XML is decoded and deserialized with a
 * restricted XStream, and the result fills each row's field choices. setWorkflowStep loads a step
 * into the controls, and getWorkflowStep writes the controls back into that same step object. A
 * form template must be loaded before construction, because init reads its domain.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.model.workflow.WorkflowStepFormula;
import com.jaltelio.form.restful.PublicEnterpriseControlRestfulService;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.PublicEnterpriseControlRestful;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.bind.DatatypeConverter;

import java.util.Base64;

class WorkflowStepAdvancedSettingsPanel extends JPanel
{
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private Translator translator = Translator.getInstance();
	
	private WorkflowStep step = null;
	
	private JPanel signatureCountPanel = new JPanel();
	
	private JXLabel signatureCountLabel = new JXLabel();
	
	private JValidatedTextField signatureCountTextField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 2, "");
	
	private JPanel computeValuesPanel = new JPanel();
	
	private JPanel formulaButtonsPanel = new JPanel();
	
	private NakedButton newFormulaButton = new NakedButton();
	
	private NakedButton deleteFormulaButton = new NakedButton();
	
	private JScrollPane formulaScrollPane = new JScrollPane();
	
	private PanelList formulaList = new PanelList();
	
	public WorkflowStepAdvancedSettingsPanel()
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
		this.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		// Through pack, this preferred size sets the dialog's size.
		this.setPreferredSize(new Dimension(360, 260));
		// A 2-pixel line along the top edge separates this section from the one above it.
		signatureCountPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, colorScheme.getBorderColor()));
		signatureCountPanel.setLayout(new GridBagLayout());
		signatureCountLabel.setText(translator.translate("erforderliche Signaturen"));
		signatureCountPanel.add
		(
			signatureCountLabel, 
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 3, 1, 1), 1, 1)
		);
		signatureCountPanel.add
		(
			signatureCountTextField, 
			new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 3), 1, 1)
		);
		// If the server call in here throws, init stops before either section is added, and the
		// constructor only shows the error.
		initFormulaPanel();
		add(signatureCountPanel);
		add(computeValuesPanel);
	}
	
	private void initFormulaPanel() throws Exception
	{
		String domainName = ContentManager.getInstance().getFormTemplate().getDomain();
		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);
		PublicEnterpriseControlRestfulService controlService = new PublicEnterpriseControlRestfulService(serverInfo);
		PublicEnterpriseControlRestful control = controlService.getInterface();
		// The string is fetched once and captured as final, so every new row decodes this same
		// cached string without another server call.
		final String base64TemplateEmployee = control.getTemplateEmployee();
		computeValuesPanel.setLayout(new BorderLayout());
		computeValuesPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, colorScheme.getBorderColor()));
		formulaButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JXLabel infoLabel = new JXLabel();
		infoLabel.setText(translator.translate("Prüfung Mitarbeiter-Werte"));
		formulaButtonsPanel.add(infoLabel);
		newFormulaButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
		newFormulaButton.addActionListener
		(
			new ActionListener()
        	{
	        	public void actionPerformed(ActionEvent e)
	        	{
	        		WorkflowStepFormulaPanel formulaPanel = new WorkflowStepFormulaPanel();
					Employee templateEmployee = null;
					try
					{
						// new String(byte[]) uses the platform default charset to turn the decoded
						// bytes into XML text.
						String sXML = new String(DatatypeConverter.parseBase64Binary(base64TemplateEmployee));
						XStream xstream = createEmployeeXStream();
						templateEmployee = (Employee) xstream.fromXML(sXML);
					}
					catch (Exception ignore)
					{
						// When decoding fails, the error is shown and templateEmployee stays null.
						// The row is still added, but its field list is empty.
						new ErrorHandler(ignore).show();
					}
					formulaPanel.setTemplateEmployee(templateEmployee);
					formulaList.add(formulaPanel);
	        		// revalidate makes the layout pick up the added row inside the scroll pane.
	        		revalidate();
	        	}
	        }
		);
		formulaButtonsPanel.add(newFormulaButton);
		deleteFormulaButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
		deleteFormulaButton.addActionListener
		(
			new ActionListener()
		    {
	        	public void actionPerformed(ActionEvent e)
	        	{
	        		formulaList.dropSelectedDataField();
	        		revalidate();
	        	}
			}
		);
		formulaButtonsPanel.add(deleteFormulaButton);
		formulaList.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		// The list is the viewport's view, so the rows scroll once they outgrow the panel.
		formulaScrollPane.getViewport().add(formulaList);
		computeValuesPanel.add(formulaButtonsPanel, BorderLayout.NORTH);
		computeValuesPanel.add(formulaScrollPane, BorderLayout.CENTER);
	}
	
	public void setWorkflowStep(WorkflowStep step) throws Exception
	{
		// With a null step, only null is stored and the controls keep their current contents.
		this.step = step;
		if (step != null)
		{
			String domainName = ContentManager.getInstance().getFormTemplate().getDomain();
			ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);
			PublicEnterpriseControlRestfulService controlService = new PublicEnterpriseControlRestfulService(serverInfo);
			PublicEnterpriseControlRestful control = controlService.getInterface();
			// Unlike the new-row button, this fetches the template employee from the server again
			// on every call.
			final String base64TemplateEmployee = control.getTemplateEmployee();
			signatureCountTextField.setText(String.valueOf(step.getAcceptsForNextStep()));
			ArrayList<WorkflowStepFormula> formulas = step.getWorkflowStepFormulas();
			if (formulas != null)
			{
				Iterator<WorkflowStepFormula> formulaIterator = formulas.iterator();
				while (formulaIterator.hasNext())
				{
					WorkflowStepFormulaPanel formulaPanel = new WorkflowStepFormulaPanel();
					Employee templateEmployee = null;
					try
					{
						// The MIME decoder accepts base64 that contains line breaks. Decoding once
						// per row gives each row its own Employee instance.
						String sXML = new String(Base64.getMimeDecoder().decode(base64TemplateEmployee));
						XStream xstream = createEmployeeXStream();
						templateEmployee = (Employee) xstream.fromXML(sXML);
					}
					catch (Exception ignore)
					{
						new ErrorHandler(ignore).show();
					}
					// The template has to come first, because setWorkflowStepFormula selects a
					// field by matching labels in the list that setTemplateEmployee fills.
					formulaPanel.setTemplateEmployee(templateEmployee);
					formulaPanel.setWorkflowStepFormula(formulaIterator.next());
					// Rows are appended after any rows already in the list.
					formulaList.add(formulaPanel);
				}
				revalidate();
			}
		}
	}
	
	/**
	 * Deny-by-default XStream setup: only null, primitives, common collection, map, date and
	 * number types and types under com.jaltelio are accepted, and the "Employee" element name maps to
	 * Employee.
	 */
	private static XStream createEmployeeXStream()
	{
		XStream xstream = new XStream();
		// In XStream, adding NONE clears all earlier permissions, so it must come before the allow
		// rules.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Calendar.class);
		xstream.allowTypes(new Class[] { String.class, Date.class, BigDecimal.class, BigInteger.class });
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**" });
		xstream.alias("Employee", Employee.class);
		return xstream;
	}
	
	public WorkflowStep getWorkflowStep()
	{
		if (step != null)
		{
			try
			{
				String sCount = signatureCountTextField.getText();
				// An empty field counts as 1, so "" becomes 1 and "3" becomes 3. Non-numeric text
				// throws before the formulas are cleared, so the step keeps its old formulas, and
				// the error is shown.
				if (sCount == null || sCount.length() == 0) sCount = "1";
				step.setAcceptsForNextStep(Integer.parseInt(sCount));
				// The formulas are rebuilt in the order the rows appear on screen. Components that
				// are not formula rows are skipped.
				step.clearWorkflowStepFormulas();
				Component[] formulaComponents = formulaList.getComponents();
				for (int i = 0; i < formulaComponents.length; i++)
				{
					if (formulaComponents[i] instanceof WorkflowStepFormulaPanel)
					{
						WorkflowStepFormula formula = ((WorkflowStepFormulaPanel) formulaComponents[i]).getWorkflowStepFormula();
						step.addWorkflowStepFormula(formula);
					}
				}
			}
			catch (Exception ex)
			{
				new ErrorHandler(ex).show();
			}
		}	
		// This returns the same step object, now changed, or null if no step was ever set.
		return step;
	}
}
