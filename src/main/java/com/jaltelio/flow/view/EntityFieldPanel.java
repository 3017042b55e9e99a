/*
 * Shows one editable field row of an entity definition: a list checkbox, a field name, a
 * not-nullable checkbox, and a type picked from a fixed combo of eight types. init lays out the
 * controls and fills the combo, which must happen before setEntityFieldDescriptor can select a
 * type in it. setEntityFieldDescriptor copies a descriptor into the controls and keeps it.
 * getEntityFieldDescriptor writes the controls back into that same object, creating one if none
 * was set. EntityEditorPanel creates these rows, gives each its PanelList, and reads them back in
 * list order.
 */
package com.jaltelio.flow.view;

import com.jaltelio.form.entity.EntityFieldDescriptor;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.ExtendedComboBox;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.common.StringWithIntKey;
import com.jaltelio.swingx.translator.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class EntityFieldPanel extends SelectablePanel {
	
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private JXCheckBox 			listCheckBox = new JXCheckBox();
	private JXLabel				nameLabel = new JXLabel();
	private JValidatedTextField nameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING);
	private JXLabel 				typeLabel = new JXLabel();
	private ExtendedComboBox 	typeCombo = new ExtendedComboBox();
	private JXCheckBox 			notNullableCheckBox = new JXCheckBox();

	/**
	 * Stays null for a new row until either setEntityFieldDescriptor or getEntityFieldDescriptor
	 * supplies one.
	 */
	private EntityFieldDescriptor entityFieldDescriptor = null;
	
	public EntityFieldPanel() {
		// Errors during init are shown in a dialog and not thrown, so a partly built row can still
		// be added to the list.
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Initialize the panel
	 * @throws Exception
	 */
	private void init() throws Exception {
		this.setLayout(new GridBagLayout());
		
		listCheckBox.setText(translator.translate("Liste"));
		nameLabel.setText("field name");
		typeLabel.setText("field type");
		notNullableCheckBox.setText("not nullable");
		
		// Row 0 holds the list checkbox across columns 0 and 1. Row 1 holds the name label, the
		// name field in columns 1 and 2, and the not-nullable checkbox in column 3. Row 2 holds
		// the type label and the combo. The name field and the checkbox both have weightx 1.0, so
		// they share the extra width.
		this.add(listCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		this.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		this.add(nameTextField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		this.add(notNullableCheckBox, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		this.add(typeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		this.add(typeCombo, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		// The combo must be filled here, because setEntityFieldDescriptor finds the type by
		// searching these items.
		fillTypeCombo();
		
		initMouseListener();
	}

	/**
	 * Write all values of descriptor into the screen elements
	 * @see EntityFieldDescriptor
	 * @param entityFieldDescriptor An instance of class EntityFieldDescriptor
	 */
	public void setEntityFieldDescriptor(EntityFieldDescriptor entityFieldDescriptor) {
		this.entityFieldDescriptor = entityFieldDescriptor;
		// Resetting first and then setting only on true leaves the checkbox equal to getIsList in
		// both cases.
		listCheckBox.setSelected(false);
		if (entityFieldDescriptor.getIsList()) {
			listCheckBox.setSelected(true);
		}
		nameTextField.setText(entityFieldDescriptor.getName());
		notNullableCheckBox.setSelected(entityFieldDescriptor.getNotNullable());
		
		// The search is linear and compares int keys; for example, TYPE_DATE matches the fifth
		// item, index 4. If no key matches, the current selection is left as it was.
		for (int index=0; index<typeCombo.getItemCount(); index++) {
			StringWithIntKey value = (StringWithIntKey)typeCombo.getItemAt(index);
			if (value.getKey() == entityFieldDescriptor.getType()) {
				typeCombo.setSelectedIndex(index);
				break;
			}
		}
		
	} // of setEntityFieldDescriptor(EntityFieldDescriptor) 

	/**
	 * Get all values from screen elements
	 * @return EntityFieldDescriptor
	 */
	public EntityFieldDescriptor getEntityFieldDescriptor() {
		
		// Creating the descriptor lazily lets a row that was added through the new-field button
		// still produce a descriptor when it is read.
		if (entityFieldDescriptor == null) {
			entityFieldDescriptor = new EntityFieldDescriptor();
		}
		
		entityFieldDescriptor.setIsList(listCheckBox.isSelected());
		entityFieldDescriptor.setName(nameTextField.getText());
		entityFieldDescriptor.setNotNullable(notNullableCheckBox.isSelected());

		// The combo holds only StringWithIntKey items from fillTypeCombo, so this cast matches
		// them. The stored key is the EntityFieldDescriptor type constant, not the display text.
		StringWithIntKey value = (StringWithIntKey)typeCombo.getSelectedItem();
		entityFieldDescriptor.setType(value.getKey());
		
		return entityFieldDescriptor;
	}

	/**
	 * Fill the combobox with all types of a field
	 */
	private void fillTypeCombo() {
		// Removing everything first keeps a repeated call from duplicating items. The order added
		// here sets the indices that setEntityFieldDescriptor selects.
		typeCombo.removeAllItems();
		typeCombo.addItem(new StringWithIntKey("String", EntityFieldDescriptor.TYPE_STRING));
		typeCombo.addItem(new StringWithIntKey("Multiline Text", EntityFieldDescriptor.TYPE_MULTILINE_TEXT));
		typeCombo.addItem(new StringWithIntKey("Number", EntityFieldDescriptor.TYPE_NUMBER));
		typeCombo.addItem(new StringWithIntKey("Decimal", EntityFieldDescriptor.TYPE_BIGDECIMAL));
		typeCombo.addItem(new StringWithIntKey("Date", EntityFieldDescriptor.TYPE_DATE));
		typeCombo.addItem(new StringWithIntKey("DateTime", EntityFieldDescriptor.TYPE_DATETIME));
		typeCombo.addItem(new StringWithIntKey("Time", EntityFieldDescriptor.TYPE_TIME));
		typeCombo.addItem(new StringWithIntKey("Boolean", EntityFieldDescriptor.TYPE_BOOLEAN));
	}
	
} // of class EntityFieldPanel
