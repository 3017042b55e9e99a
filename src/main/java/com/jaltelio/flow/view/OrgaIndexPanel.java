/*
 * Edits one index field definition: a label, a data type of String, Number or Date, and a default
 * value. setData loads an IndexField, choosing the type from its subclass, and getIndexField
 * builds a new field of the subclass that matches the combo. Every type change, whether from the
 * user or from setData, goes through applyDatatype, which switches and re-runs the default field's
 * validation. setLabelEditable switches between editing the definition and showing only the value
 * after an "=" caption.
 */
package com.jaltelio.flow.view;

import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class OrgaIndexPanel extends SelectablePanel 
{
	private Translator translator = null;
	private ColorScheme colorScheme = null;
	
	private JXLabel label;
	private JValidatedTextField labelTextField;
	/**
	 * Holds exactly the three strings added by fillCombo; the rest of the class compares against
	 * these literals with equals, so they must match.
	 */
	private DefaultComboBoxModel<String> dataTypeModel;
	private JComboBox<String> dataTypeCombo;
	private JXLabel defaultLabel;
	private JValidatedTextField defaultTextField;
	private SimpleDateFormat dateFormat;
	
	/**
	 * Panel for a single index field with label, data type and default value
	 */
	public OrgaIndexPanel() 
	{
		translator = Translator.getInstance();
		colorScheme = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme());
		
		label = new JXLabel();
		labelTextField = new JValidatedTextField( JValidatedTextField.TYPE_STRING, 0, "");
		dataTypeModel = new DefaultComboBoxModel<String>();
		dataTypeCombo = new JComboBox<String>( dataTypeModel);
		defaultLabel = new JXLabel();
		defaultTextField = new JValidatedTextField( JValidatedTextField.TYPE_STRING, 0, "");
		dateFormat = new SimpleDateFormat( "dd.MM.yyyy");
		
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
		setLayout( new GridBagLayout());

		// Labels
		label.setText( translator.translate( "Bezeichnung"));
		defaultLabel.setText( translator.translate( "Default-Wert"));

		add( label, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 1, 1));
		add( labelTextField, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 1, 1));
		add( dataTypeCombo, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 1, 1));
		add( defaultLabel, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 1, 1));
		add( defaultTextField, new GridBagConstraints( 4, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 1, 1));
		
		setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, colorScheme.getBorderColor()));
		
		// Filled before the listener is attached, so adding the items does not trigger
		// applyDatatype.
		fillCombo();

		// Alpha 0 gives the combo a fully transparent background.
		dataTypeCombo.setBackground( new Color(0, 0, 0, 0));
		dataTypeCombo.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				applyDatatype();
			}
		});
		
		initMouseListener();
	}
	
	private void fillCombo()
	{
		dataTypeModel.removeAllElements();
		dataTypeModel.addElement( "String");
		dataTypeModel.addElement( "Number");
		dataTypeModel.addElement( "Date");
	}
	
	/**
	 * Selecting the combo item can fire the listener before the value is written, so applyDatatype
	 * runs again at the end to check the field with the loaded value in place.
	 */
	public void setData( IndexField indexField)
	{
		labelTextField.setText( indexField.getLabel());

		if ( indexField instanceof StringIndexField)
		{
			dataTypeCombo.setSelectedItem( "String");
			defaultTextField.setText( (String)indexField.getValue());
		}
		else if ( indexField instanceof NumberIndexField)
		{
			dataTypeCombo.setSelectedItem( "Number");
			try
			{
				// The stored number must be a Double; it is converted to BigDecimal, for example
				// 2.5 becomes 2.5. If the cast or conversion fails, the field keeps its previous
				// text.
				defaultTextField.setDecimalValue( new BigDecimal( ((Double)indexField.getValue()).doubleValue()));
			}
			catch ( Exception ignore)
			{
				// No Action required...
			}
		}
		else if ( indexField instanceof DateIndexField)
		{
			dataTypeCombo.setSelectedItem( "Date");
			try
			{
				defaultTextField.setDateValue( (Date)indexField.getValue());
			}
			catch ( Exception ignore)
			{
				// No Action required...
			}
		}
		else
		{
			// Other
			defaultTextField.setText( String.valueOf( indexField.getValue()));
		}
		
		applyDatatype();
	}
	
	/**
	 * Returns a new object on each call, of the subclass named by the current combo selection,
	 * with the label copied in last.
	 */
	public IndexField getIndexField()
	{
		IndexField indexField = null;
		
		if ( dataTypeCombo.getSelectedItem().equals( "String"))
		{
			indexField = new StringIndexField();
			indexField.setValue( defaultTextField.getText());
		}
		else if ( dataTypeCombo.getSelectedItem().equals( "Number"))
		{
			indexField = new NumberIndexField();
			try
			{
				((NumberIndexField)indexField).setValue( new Double( defaultTextField.getDecimalValue().doubleValue()));
			}
			catch ( Exception ex)
			{
				// A failed number conversion is reported, and the new field keeps whatever value
				// its constructor gave it.
				new ErrorHandler( ex).show();
			}
		}
		else if ( dataTypeCombo.getSelectedItem().equals( "Date"))
		{
			indexField = new DateIndexField();
			try
			{
				Date date = defaultTextField.getDateValue();
				indexField.setValue( date);
			}
			catch ( Exception e)
			{
				// Do nothing								
			}
		}
		
		indexField.setLabel( labelTextField.getText());
		
		return indexField;
	}

	/**
	 * Turning editing off hides the label caption and the type combo, makes the label read-only,
	 * and replaces the default caption with the translated "=" text.
	 */
	public void setLabelEditable( boolean labelEditable)
	{
		label.setVisible(  labelEditable);
		labelTextField.setEditable( labelEditable);
		dataTypeCombo.setVisible( labelEditable);
		
		if ( labelEditable)
		{
			defaultLabel.setText( translator.translate( "Default-Wert"));
		}
		else
		{
			defaultLabel.setText( translator.translate( "="));
		}
		
		applyDatatype();
		
		revalidate();
	}
	
	/**
	 * Sets the validation type from the combo and at once re-checks the current text, so text
	 * typed under one type is validated again under the new one.
	 */
	private void applyDatatype()
	{
		if ( dataTypeCombo.getSelectedItem().equals( "String"))
		{
			defaultTextField.setType( JValidatedTextField.TYPE_STRING);
			defaultTextField.checkIt( defaultTextField);
		}
		else if ( dataTypeCombo.getSelectedItem().equals( "Number"))
		{
			defaultTextField.setType( JValidatedTextField.TYPE_BIGDECIMAL);
			defaultTextField.checkIt( defaultTextField);
		}
		else if ( dataTypeCombo.getSelectedItem().equals( "Date"))
		{
			defaultTextField.setType( JValidatedTextField.TYPE_DATE);
			defaultTextField.checkIt( defaultTextField);
		}	
	}
}
