/*
 * Shows one query condition as a single left-aligned row: an and/or choice followed by controls
 * that depend on the element's type. The constructor's type decides once which operators the
 * operator combo offers. setQueryElement rebuilds the row from an element and replaces the stored
 * type, and getQueryElement reads the row back into a new element. Because the same components are
 * reused on every rebuild, any field a branch does not set keeps its previous content.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComboBox;

public class MongoQueryElementPanel extends SelectablePanel 
{
	private Translator translator = null;

	/**
	 * Selects which controls setQueryElement shows and which fields getQueryElement fills; -1
	 * until the constructor runs.
	 */
	private int nQueryType = -1;
	
	/**
	 * Holds the fixed and/or items; the selected string is copied straight into the element.
	 */
	private JComboBox andOrCombo = null;
	private JValidatedTextField fieldNameTextField = null;
	private JComboBox orgaCombo = null;
	private JComboBox templateCombo = null;
	private JComboBox workflowCombo = null;
	private JComboBox operatorCombo = null;
	private JXLabel operatorLabel = null;
	private JValidatedTextField valueTextField = null;
	private JComboBox dataTypeCombo = null;

	/**
	 * Panel for a single query element
	 */
	public MongoQueryElementPanel( int nQueryType)
	{
		translator = Translator.getInstance();
		this.nQueryType = nQueryType;
		
		// Create UI
		andOrCombo = new JComboBox();
		fieldNameTextField = new JValidatedTextField( JValidatedTextField.TYPE_STRING, 0, "");
		orgaCombo = new JComboBox();
		templateCombo = new JComboBox();
		workflowCombo = new JComboBox();
		operatorCombo = new JComboBox();
		operatorLabel = new JXLabel();
		valueTextField = new JValidatedTextField( JValidatedTextField.TYPE_STRING, 0, "");
		dataTypeCombo = new JComboBox();
		
		try
		{
			init();
		}
		catch ( Exception ex )
		{
			new ErrorHandler( ex).show();
		}
	}
	
   /**
    * initializes the Panel
    *
    */
	private void init() throws Exception
	{
		// Create the Layout Manager
		setLayout( new FlowLayout( FlowLayout.LEFT));
		
		// Runs once, with the constructor's type, so the operator list is not rebuilt when
		// setQueryElement later changes nQueryType.
		initCombos();
	}
	
	public void setQueryElement( MongoQueryElement queryElement)
	{
		// Only the visible set of components changes here; the components themselves persist, so
		// their values carry over between calls unless overwritten below.
		removeAll(); // Clear the panel
		
		// All value input goes through valueTextField, so its error state and name are prepared
		// before any branch uses it.
		fieldNameTextField.setPreferredSize( new Dimension( 200, 19));
		valueTextField.setPreferredSize( new Dimension( 200, 19));
		// Marks the value field as not nullable. Its translated name becomes the prefix of the
		// warning shown by getQueryElement.
		valueTextField.setNullable( false);
		valueTextField.setName( Translator.getInstance().translate( "Wert-Textfeld"));
		
		nQueryType= queryElement.getType();
		
		// Organisation-related types show the orga combo and the fixed "=" label, not the operator
		// combo.
		if ( nQueryType == MongoQueryElement.TYPE_ORGANISATION
			|| nQueryType == MongoQueryElement.TYPE_BUSINESSUNIT
			|| nQueryType == MongoQueryElement.TYPE_EMPLOYEE)
		{
			add( andOrCombo);
			add( orgaCombo);
			add( operatorLabel);
			add( valueTextField);
		}
		else if ( nQueryType == MongoQueryElement.TYPE_TEMPLATETITLE
			|| nQueryType == MongoQueryElement.TYPE_TEMPLATEUID)
		{
			add( andOrCombo);
			add( templateCombo);
			// Index 0 is the title entry and 1 the UID entry, following the order in initCombos.
			if ( nQueryType == MongoQueryElement.TYPE_TEMPLATETITLE)
			{
				templateCombo.setSelectedIndex( 0);
			}
			else
			{
				templateCombo.setSelectedIndex( 1);
			}
			add( operatorLabel);
			add( valueTextField);
			valueTextField.setText( queryElement.getValue());
		}
		else if ( nQueryType == MongoQueryElement.TYPE_WORKFLOW_STEP
			|| nQueryType == MongoQueryElement.TYPE_WORKFLOW_STATUS)
		{
			add( andOrCombo);
			add( workflowCombo);
			if ( nQueryType == MongoQueryElement.TYPE_WORKFLOW_STEP)
			{
				// Index 0 is the step entry and 1 the status entry, following the order in
				// initCombos.
				workflowCombo.setSelectedIndex( 0);
			}
			else
			{
				workflowCombo.setSelectedIndex( 1);
			}
			add( operatorCombo);
			add( valueTextField);

			// An empty or null operator leaves the combo's current selection in place, which is
			// "=" after initCombos or the previous choice.
			if ( queryElement.getOperator() != null
				&& queryElement.getOperator().length() > 0)
			{
					// On a non-editable JComboBox, an operator string that is not in the list
					// leaves the selection unchanged.
					operatorCombo.setSelectedItem( queryElement.getOperator());
			}
			valueTextField.setText( queryElement.getValue());
		}
		else if ( nQueryType == MongoQueryElement.TYPE_INDEXFIELD)
		{
			add( andOrCombo);
			add( fieldNameTextField);
			add( operatorCombo);
			add( dataTypeCombo);
			add( valueTextField);
			
			fieldNameTextField.setText( queryElement.getFieldName());

			if ( queryElement.getOperator() != null
				&& queryElement.getOperator().length() > 0)
			{
				operatorCombo.setSelectedItem( queryElement.getOperator());
			}
			
			valueTextField.setText( queryElement.getValue());
			
			int nDataType = queryElement.getDataType();
			
			// Maps the data type to combo positions 0, 1 and 2 in the order String, Number, Date;
			// any other type keeps the previous selection.
			if ( nDataType == Datafield.TYPE_STRING)
			{
				dataTypeCombo.setSelectedIndex( 0);	
			}
			else if ( nDataType == Datafield.TYPE_NUMBER)
			{
				dataTypeCombo.setSelectedIndex( 1);
			}
			else if ( nDataType == Datafield.TYPE_DATE)
			{
				dataTypeCombo.setSelectedIndex( 2);
			}
		}
		
		// Applied for every type, after the type-specific controls are in place.
		andOrCombo.setSelectedItem( queryElement.getAndOr());

		try
		{
			// Any failure while registering the selection mouse listener is swallowed, so loading
			// the element still completes.
			initMouseListener();
		}
		catch ( Exception ex)
		{
			// Ignored
		}
	}
	
	/**
	 * A validation error only shows a warning; the element is still built and returned with the
	 * current text.
	 */
	public MongoQueryElement getQueryElement()
	{
		if ( valueTextField.getError())
		{
			new Hinweis( valueTextField.getName()+ ": "+ valueTextField.getErrorText()).show();
		}

		MongoQueryElement queryElement = new MongoQueryElement();
		queryElement.setType( nQueryType);
		queryElement.setAndOr( (String)andOrCombo.getSelectedItem());
		
		// Only workflow, template and index field elements carry an operator and value back. For the
		// other types only the type and the and/or choice are filled in.
		if ( nQueryType == MongoQueryElement.TYPE_TEMPLATETITLE
			|| nQueryType == MongoQueryElement.TYPE_TEMPLATEUID)
		{
			// Template types have no operator choice, so the fixed label text "=" is stored as the
			// operator.
			queryElement.setOperator( operatorLabel.getText());
			queryElement.setValue( valueTextField.getText());
		}
		else if ( nQueryType == MongoQueryElement.TYPE_WORKFLOW_STEP
			|| nQueryType == MongoQueryElement.TYPE_WORKFLOW_STATUS)
		{
			queryElement.setOperator( (String)operatorCombo.getSelectedItem());
			queryElement.setValue( valueTextField.getText());
		}
		else if ( nQueryType == MongoQueryElement.TYPE_INDEXFIELD)
		{
			queryElement.setFieldName( fieldNameTextField.getText());
			queryElement.setOperator( (String)operatorCombo.getSelectedItem());
			queryElement.setValue( valueTextField.getText());
			
			// Reverses the mapping in setQueryElement; for example, combo index 1 gives
			// Datafield.TYPE_NUMBER.
			int nIndex = dataTypeCombo.getSelectedIndex();
			if ( nIndex == 0)
			{
				queryElement.setDataType( Datafield.TYPE_STRING);
			}
			else if ( nIndex == 1)
			{
				queryElement.setDataType( Datafield.TYPE_NUMBER);
			}
			else if ( nIndex == 2)
			{
				queryElement.setDataType( Datafield.TYPE_DATE);
			}
		}

		return queryElement;
	}
	
	/**
	 * removeAllItems first, so calling this more than once does not duplicate entries.
	 */
	private void initCombos()
	{
		andOrCombo.removeAllItems();
		andOrCombo.addItem( "and");
		andOrCombo.addItem( "or");
		
		orgaCombo.removeAllItems();
		orgaCombo.addItem( translator.translate( "Organisation"));
		orgaCombo.addItem( translator.translate( "Abteilung"));
		orgaCombo.addItem( translator.translate( "Mitarbeiter"));
		
		templateCombo.removeAllItems();
		templateCombo.addItem( translator.translate( "Template-Titel"));
		templateCombo.addItem( translator.translate( "Template-UID"));
		
		workflowCombo.removeAllItems();
		workflowCombo.addItem( translator.translate( "Workflow-Schritt"));
		workflowCombo.addItem( translator.translate( "Workflow-Status"));
		
		operatorCombo.removeAllItems();
		operatorCombo.addItem( "=");
		operatorCombo.addItem( "!=");
		operatorCombo.addItem( ">");
		operatorCombo.addItem( ">=");
		operatorCombo.addItem( "<");
		operatorCombo.addItem( "<=");

		// The three text operators are added only for the index field type, placed before null and
		// not null. An index field panel therefore offers 11 operators, and every other type
		// offers 8.
		if ( nQueryType == MongoQueryElement.TYPE_INDEXFIELD)
		{
			operatorCombo.addItem( "like");
			operatorCombo.addItem( "startsWith");
			operatorCombo.addItem( "endsWith");
		}

		operatorCombo.addItem( "null");
		operatorCombo.addItem( "not null");
		operatorCombo.setSelectedIndex( 0);
		
		
		dataTypeCombo.removeAllItems();
		dataTypeCombo.addItem( "String");
		dataTypeCombo.addItem( "Number");
		dataTypeCombo.addItem( "Date");

		// The fixed operator shown for organisation and template rows, and the value
		// getQueryElement stores for template types.
		operatorLabel.setText( "=");
	}
}
