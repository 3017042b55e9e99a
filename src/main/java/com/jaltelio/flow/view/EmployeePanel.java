/*
 * Swing form for viewing and editing one Employee: fixed contact fields sit in a GridBag grid, and
 * below them a list of free index rows (string, number or date fields) appears as OrgaIndexPanel
 * components. setEmployee copies a model into the widgets, and getEmployee writes the widget state
 * back into the same instance. getEmployee creates that instance on first use if none was set. For
 * template employees a toolbar with add and delete buttons is shown, and its visibility is read
 * back as the template flag. setEmployeeTemplate appends locked rows for template fields whose
 * labels the current employee lacks, and clear empties the fields and rows.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.Employee;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.jdbcmanager.image.MyImage;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EmployeePanel extends JPanel 
{
	/**
	 * Translator and color scheme are fetched once per panel; the scheme only supplies the border
	 * color of the index toolbar.
	 */
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private JPanel mainPanel = new JPanel();
	
	private JXLabel salutationLabel = new JXLabel();
	private JValidatedTextField salutationTextField = new JValidatedTextField();
	
	private JXLabel firstNameLabel = new JXLabel();
	private JValidatedTextField firstNameTextField = new JValidatedTextField();
	
	private JXLabel lastNameLabel = new JXLabel();
	private JValidatedTextField lastNameTextField = new JValidatedTextField();
	
	private JXLabel emailLabel = new JXLabel();
	private JValidatedTextField emailTextField = new JValidatedTextField();
	
	private JXLabel numberLabel = new JXLabel();
	private JValidatedTextField numberTextField = new JValidatedTextField();
	
	private JXLabel phoneLabel = new JXLabel();
	private JValidatedTextField phoneTextField = new JValidatedTextField();
	
	private JXLabel costCenterLabel = new JXLabel();
	private JValidatedTextField costCenterTextField = new JValidatedTextField();
	
	private JCheckBox eMailNotificationCheckBox = new JCheckBox();
	
	/**
	 * Toolbar above the index list; its setVisible flag doubles as the employee's template marker,
	 * because getEmployee stores indexTemplatePanel.isVisible() as isTemplate.
	 */
	private JPanel indexTemplatePanel = new JPanel();
	private NakedButton newIndexButton = new NakedButton();
	private NakedButton deleteIndexButton = new NakedButton();
	/**
	 * Holds the index rows; only children that are OrgaIndexPanel instances are read back by
	 * getEmployee and searched by getPanelForLabel.
	 */
	private PanelList indexPanel = new PanelList();
	
	/**
	 * Stays null until setEmployee or the first getEmployee call; after that getEmployee keeps
	 * mutating and returning this same instance.
	 */
	private Employee employee = null;
	
	/**
	 * Exceptions from init are caught and shown through ErrorHandler, so construction never throws
	 * and the panel may end up only partly built.
	 */
	public EmployeePanel() 
	{
		super();
		
		try {
			init();
		} catch (Exception e) {
			new com.jaltelio.swingx.ErrorHandler(e).show();
		}
	}

	private void init() throws Exception 
	{
		// Children stack top to bottom in the order they are added: the grid (152), then the
		// toolbar (181), then the index list (185).
		this.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		
		mainPanel.setLayout(new GridBagLayout());
		
		salutationLabel.setText(translator.translate("Anrede"));
		firstNameLabel.setText(translator.translate("Vorname"));
		lastNameLabel.setText(translator.translate("Nachname"));
		emailLabel.setText(translator.translate("eMail-Adresse"));
		phoneLabel.setText(translator.translate("Telefon"));
		numberLabel.setText(translator.translate("Personalnummer"));
		costCenterLabel.setText(translator.translate("Kostenstelle"));
		eMailNotificationCheckBox.setText(translator.translate("E-Mail Benachrichtigung bei neuen Vorgängen"));
		
        // Grid rows start at y=1; column 0 holds labels with weightx 0, and text fields take
        // weightx 0.5 so they absorb extra width, stretched by HORIZONTAL fill.
        mainPanel.add(salutationLabel, 
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
        mainPanel.add(salutationTextField, 
                new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
        
        // Row 2 is the only row with two pairs: first name in columns 0 and 1, last name in
        // columns 2 and 3; both fields get weightx 0.5, so they share extra width equally.
        mainPanel.add(firstNameLabel, 
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
        mainPanel.add(firstNameTextField, 
                new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
        mainPanel.add(lastNameLabel, 
                new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
        mainPanel.add(lastNameTextField, 
                new GridBagConstraints(3, 2, 1, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
        
        // From here each field spans gridwidth 3 (columns 1 to 3), so it lines up with the
        // combined width of the first-name and last-name columns above.
        mainPanel.add(emailLabel, 
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
        mainPanel.add(emailTextField, 
                new GridBagConstraints(1, 3, 3, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        mainPanel.add(phoneLabel, 
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
        mainPanel.add(phoneTextField, 
                new GridBagConstraints(1, 4, 3, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
        
        mainPanel.add(numberLabel, 
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
        mainPanel.add(numberTextField, 
                new GridBagConstraints(1, 5, 3, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        mainPanel.add(costCenterLabel, 
                new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
        mainPanel.add(costCenterTextField, 
                new GridBagConstraints(1, 6, 3, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));

        // The checkbox spans all four columns on row 7, starting at the label column.
        mainPanel.add(eMailNotificationCheckBox, 
                new GridBagConstraints(0, 7, 4, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));

        this.add(mainPanel);
        
        // Vorlagenliste aller vorhandenen Organisationindizes
        indexTemplatePanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, colorScheme.getBorderColor()));
        indexTemplatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel indexFieldLabel = new JLabel();
        indexFieldLabel.setFont(GUIsettings.getSystemFontBold());
        indexFieldLabel.setText(translator.translate("Freie Felder")); 
        newIndexButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
        // Adds an empty row with no data set; revalidate on the outer panel is needed so the
        // vertical layout makes room for it.
        newIndexButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				OrgaIndexPanel orgaIndexPanel = new OrgaIndexPanel();
				indexPanel.add(orgaIndexPanel);
				EmployeePanel.this.revalidate();
			}});
        deleteIndexButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
        // Removal of the selected row is left to PanelList; revalidate then re-lays out the
        // shrunken list.
        deleteIndexButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				indexPanel.dropSelectedDataField();
				EmployeePanel.this.revalidate();
			}});
		indexTemplatePanel.add(indexFieldLabel);
		indexTemplatePanel.add(newIndexButton);
		indexTemplatePanel.add(deleteIndexButton);
		indexTemplatePanel.setVisible(false); /** Nur sichtbar für Vorlagen - Wird in setEmployee() noch beeinflußt */
        this.add(indexTemplatePanel);
        
        // Eigentliche Auswahl der Indizes
		indexPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		this.add(indexPanel);
	}

	/**
	 * The argument must not be null, since it is dereferenced at once. Field values are copied one
	 * to one, and the index rows are rebuilt differently for template and non-template employees.
	 */
	public void setEmployee(Employee currentEmployee) 
	{
		this.employee = currentEmployee;
		
		// Transcript administration data
		indexTemplatePanel.setVisible(employee.getIsTemplate());
        salutationTextField.setText(employee.getSalutation());
        firstNameTextField.setText(employee.getFirstName());
        lastNameTextField.setText(employee.getLastName());
        emailTextField.setText(employee.getEmailAddress());
        phoneTextField.setText(employee.getPhoneNumber());
        numberTextField.setText(employee.getEmployeeNumber());
        costCenterTextField.setText(employee.getCostCenter());
        eMailNotificationCheckBox.setSelected(employee.getEMailNotification());
        
        // Transcript organisation indexes
        if(employee.getIsTemplate())
        {
        	/**
        	 * Für den Fall, daß die Employee-Instanz für das Anlegen einer 
        	 * Indexliste gebraucht wird */
        	indexPanel.removeAll();
        	
			// Rows are added in type order: all string fields, then number, then date. getEmployee
			// later reads them in that display order.
			ArrayList<StringIndexField> stringIndexFields = employee.getStringIndexes();
	        Iterator<StringIndexField> stringIndexIterator = stringIndexFields.iterator();
	        while (stringIndexIterator.hasNext())
	        {
	        	StringIndexField indexField = stringIndexIterator.next();
	        	
	        	OrgaIndexPanel orgaIndexPanel = new OrgaIndexPanel();
	        	orgaIndexPanel.setData(indexField);
	        	indexPanel.add(orgaIndexPanel);
	        }
	        
			ArrayList<NumberIndexField> numberIndexFields = employee.getNumericIndexes();
	        Iterator<NumberIndexField> numberIndexIterator = numberIndexFields.iterator();
	        while (numberIndexIterator.hasNext())
	        {
	        	NumberIndexField indexField = numberIndexIterator.next();
	        	
	        	OrgaIndexPanel orgaIndexPanel = new OrgaIndexPanel();
	        	orgaIndexPanel.setData(indexField);
	        	indexPanel.add(orgaIndexPanel);
	        }

			ArrayList<DateIndexField> dateIndexFields = employee.getDateIndexes();
	        Iterator<DateIndexField> dateIndexIterator = dateIndexFields.iterator();
	        while (dateIndexIterator.hasNext())
	        {
	        	DateIndexField indexField = dateIndexIterator.next();
	        	
	        	OrgaIndexPanel orgaIndexPanel = new OrgaIndexPanel();
	        	orgaIndexPanel.setData(indexField);
	        	indexPanel.add(orgaIndexPanel);
	        }
        }
        else
        {
			// This branch does not clear indexPanel, so it tries to reuse an existing row with the
			// same label and type before creating one. Rows that match no field of this employee
			// are left in the list.
			ArrayList<StringIndexField> stringIndexFields = employee.getStringIndexes();
	        Iterator<StringIndexField> stringIndexIterator = stringIndexFields.iterator();
	        while (stringIndexIterator.hasNext())
	        {
	        	StringIndexField indexField = stringIndexIterator.next();
	        	
	        	// getPanelForLabel also locks the labels of the rows it scans, so after this call
	        	// existing rows cannot be relabelled either.
	        	OrgaIndexPanel orgaIndexPanel = getPanelForLabel(indexField.getLabel(), "String");
	        	if (orgaIndexPanel == null)
	        	{
	        		// A field with no matching row gets a new row whose label is locked, since
	        		// outside template mode only values are edited.
	        		orgaIndexPanel = new OrgaIndexPanel();
	        		orgaIndexPanel.setLabelEditable(false);
	        	}
	        	orgaIndexPanel.setData(indexField);
	        	indexPanel.add(orgaIndexPanel);
	        }
	        
			ArrayList<NumberIndexField> numberIndexFields = employee.getNumericIndexes();
	        Iterator<NumberIndexField> numberIndexIterator = numberIndexFields.iterator();
	        while (numberIndexIterator.hasNext())
	        {
	        	NumberIndexField indexField = numberIndexIterator.next();
	        	
	        	OrgaIndexPanel orgaIndexPanel = getPanelForLabel(indexField.getLabel(), "Number");
	        	if (orgaIndexPanel == null)
	        	{
	        		orgaIndexPanel = new OrgaIndexPanel();
	        		orgaIndexPanel.setLabelEditable(false);
	        	}
	        	orgaIndexPanel.setData(indexField);
	        	indexPanel.add(orgaIndexPanel);
	        }

			ArrayList<DateIndexField> dateIndexFields = employee.getDateIndexes();
	        Iterator<DateIndexField> dateIndexIterator = dateIndexFields.iterator();
	        while (dateIndexIterator.hasNext())
	        {
	        	DateIndexField indexField = dateIndexIterator.next();
	        	
	        	OrgaIndexPanel orgaIndexPanel = getPanelForLabel(indexField.getLabel(), "Date");
	        	if (orgaIndexPanel == null)
	        	{
	        		orgaIndexPanel = new OrgaIndexPanel();
	        		orgaIndexPanel.setLabelEditable(false);
	        	}
	        	orgaIndexPanel.setData(indexField);
	        	indexPanel.add(orgaIndexPanel);
	        }
        }
        // Needed because rows were removed or added; without it the list keeps its old layout
        // until something else triggers one.
        this.revalidate();
	}
	
	/**
	 * Scans the rows in display order and returns the first row whose index field has both the
	 * requested type and an equal label, or null if none matches. dataType must be exactly
	 * "String", "Number" or "Date"; any other value never matches.
	 */
	private OrgaIndexPanel getPanelForLabel(String label, String dataType)
	{
		OrgaIndexPanel panel = null;
		
		Component[] orgaIndexPanels = indexPanel.getComponents();
		for (int i=0; i<orgaIndexPanels.length; i++)
		{
			if (orgaIndexPanels[i] instanceof OrgaIndexPanel)
			{
				OrgaIndexPanel orgaIndexPanel = (OrgaIndexPanel)orgaIndexPanels[i];
				// Side effect: each row visited is locked. Because the loop breaks on a match,
				// rows after the match keep their editability. With rows [A, B, C] and a match on
				// B, A and B are locked and C is not.
				orgaIndexPanel.setLabelEditable(false);
				
				IndexField indexField = orgaIndexPanel.getIndexField();
				boolean bRightDataType = false;
		        if (indexField instanceof StringIndexField 
		        		&& dataType.equals("String"))
		        {
		        	bRightDataType = true;
		        }
		        else if (indexField instanceof NumberIndexField 
		        		&& dataType.equals("Number"))
		        {
		        	bRightDataType = true;
		        }
		        else if (indexField instanceof DateIndexField 
		        		&& dataType.equals("Date"))
		        {
		        	bRightDataType = true;
		        }
		        
				// The label comparison is case-sensitive String.equals, and a label match alone is
				// not enough: a Date row "Start" does not satisfy a lookup for a String "Start".
				if (bRightDataType && indexField.getLabel().equals(label))
				{
					panel = orgaIndexPanel;
					break;
				}
			}
		}
        
        return panel;
	}
	
	/**
	 * Builds the model from the widgets. Repeated calls return the same object, so callers holding
	 * an earlier result see the later changes too.
	 */
	public Employee getEmployee() 
	{
		// Only the first call without a prior setEmployee creates an Employee; the random UUID is
		// therefore assigned once per panel lifetime.
		if (employee == null)
		{
			employee = new Employee();
			employee.setUID(UUID.randomUUID());
		}
        employee.setSalutation(salutationTextField.getText());
		employee.setFirstName(firstNameTextField.getText());
		employee.setLastName(lastNameTextField.getText());
		employee.setEmailAddress(emailTextField.getText());
		employee.setPhoneNumber(phoneTextField.getText());
		employee.setEmployeeNumber(numberTextField.getText());
		employee.setCostCenter(costCenterTextField.getText());
		employee.setEMailNotification(eMailNotificationCheckBox.isSelected());
		// isVisible returns the component's own visibility flag, so this is true exactly when
		// setEmployee last saw a template, regardless of whether the panel is on screen.
		employee.setIsTemplate(indexTemplatePanel.isVisible());
		
		// The old index lists are cleared first, so rows deleted in the UI do not survive. The
		// lists are then refilled from the current rows in display order.
		employee.clearIndexFields();
		Component[] indexComponents = indexPanel.getComponents();
		for (int i=0; i<indexComponents.length; i++)
		{
			if (indexComponents[i] instanceof OrgaIndexPanel)
			{
				// A row whose field is none of the three types, including a row with no field, is
				// skipped.
				IndexField indexField = ((OrgaIndexPanel)indexComponents[i]).getIndexField();
		        if (indexField instanceof StringIndexField)
		        {
		        	employee.addStringIndexField((StringIndexField)indexField);
		        }
		        else if (indexField instanceof NumberIndexField)
		        {
		        	NumberIndexField numberIndexField = (NumberIndexField)indexField;
		        	employee.addNumericIndexField(numberIndexField);
		        }
		        else if (indexField instanceof DateIndexField)
		        {
		        	employee.addDateIndexField((DateIndexField)indexField);
		        }
			}
		}
		return employee;
	}
	
	/**
	 * Übernimmt eine Indizienliste aus einer als Parameter übergebenen Employee-Instanz
	 * @param templateEmployee Employee-Instanz aus der die Liste der Indizes entnommen wird
	 */
	public void setEmployeeTemplate(Employee templateEmployee)
	{
		/**
		 * Leere Liste für bislang hinzugefügte Indizierte Felder
		 */
		ArrayList<StringIndexField> existingStringIndexes = new ArrayList<StringIndexField>();
		// The lists start empty so that, with no employee set, every template field counts as new
		// and gets a row.
		ArrayList<NumberIndexField> existingNumericIndexes = new ArrayList<NumberIndexField>();
		ArrayList<DateIndexField> existingDateIndexes = new ArrayList<DateIndexField>();
		// The comparison uses the employee model as last set or read, not the rows on screen. Rows
		// added by the user since then are not considered, and their labels can end up duplicated.
		if (employee != null)
		{
			existingStringIndexes = employee.getStringIndexes();
			existingNumericIndexes = employee.getNumericIndexes();
			existingDateIndexes = employee.getDateIndexes();
		}
		
        Iterator<StringIndexField> newStringIndexesIterator = templateEmployee.getStringIndexes().iterator();
        while (newStringIndexesIterator.hasNext())
        {
			boolean exists = false;
        	StringIndexField stringIndexField = newStringIndexesIterator.next();
        	
			Iterator<StringIndexField> existingStringIndexesIterator 
				= existingStringIndexes.iterator();
			while (existingStringIndexesIterator.hasNext())
			{
				StringIndexField existingStringIndex = existingStringIndexesIterator.next();
				// The match is by label within the same type only. Example: existing string labels
				// {A} and template string labels {A, B} add one locked row, for B.
				if (existingStringIndex.getLabel().equals(stringIndexField.getLabel()))
				{
					exists = true;
					break;
				}
			}
			// The existing lists are not updated inside the loop, so two template fields with the
			// same new label both get rows.
			if (!exists)
			{
        		OrgaIndexPanel orgaIndexPanel = new OrgaIndexPanel();
        		orgaIndexPanel.setLabelEditable(false);
        		orgaIndexPanel.setData(stringIndexField);
        		indexPanel.add(orgaIndexPanel);
			}
        }
        
        Iterator<NumberIndexField> newNumericIndexesIterator = templateEmployee.getNumericIndexes().iterator();
        while (newNumericIndexesIterator.hasNext())
        {
			boolean exists = false;
        	NumberIndexField numberIndexField = newNumericIndexesIterator.next();
        	
			Iterator<NumberIndexField> existingNumericIndexesIterator 
				= existingNumericIndexes.iterator();
			while (existingNumericIndexesIterator.hasNext())
			{
				NumberIndexField existingNumericIndex = existingNumericIndexesIterator.next();
				if (existingNumericIndex.getLabel().equals(numberIndexField.getLabel()))
				{
					exists = true;
					break;
				}
			}
			if (!exists)
			{
        		OrgaIndexPanel orgaIndexPanel = new OrgaIndexPanel();
        		orgaIndexPanel.setLabelEditable(false);
        		orgaIndexPanel.setData(numberIndexField);
        		// The rows are added to indexPanel, but this method never calls revalidate; the
        		// layout updates only when a caller or a later event triggers one.
        		indexPanel.add(orgaIndexPanel);
			}
        }
        
        Iterator<DateIndexField> newDateIndexesIterator = templateEmployee.getDateIndexes().iterator();
        while (newDateIndexesIterator.hasNext())
        {
			boolean exists = false;
        	DateIndexField dateIndexField = newDateIndexesIterator.next();
        	
			Iterator<DateIndexField> existingDateIndexesIterator 
				= existingDateIndexes.iterator();
			while (existingDateIndexesIterator.hasNext())
			{
				DateIndexField existingDateIndex = existingDateIndexesIterator.next();
				if (existingDateIndex.getLabel().equals(dateIndexField.getLabel()))
				{
					exists = true;
					break;
				}
			}
			if (!exists)
			{
        		OrgaIndexPanel orgaIndexPanel = new OrgaIndexPanel();
        		orgaIndexPanel.setLabelEditable(false);
        		orgaIndexPanel.setData(dateIndexField);
        		indexPanel.add(orgaIndexPanel);
			}
        }
	}

	/**
	 * Empties the text fields, the checkbox and the index rows. It does not reset the employee
	 * field or the toolbar visibility, so a later getEmployee fills the same instance, with the
	 * same UUID and template flag.
	 */
	public void clear() 
	{
		// Removing the rows is needed because getEmployee would otherwise read them back into the
		// model.
		indexPanel.removeAll();
        salutationTextField.setText("");
        firstNameTextField.setText("");
        lastNameTextField.setText("");
        emailTextField.setText("");
        phoneTextField.setText("");
        numberTextField.setText("");
        costCenterTextField.setText("");
        eMailNotificationCheckBox.setSelected(false);
        this.revalidate();
	}

}
