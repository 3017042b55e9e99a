/*
 * Edits one ImExportDataEntry in a small form: its name, the data model field it maps to, a
 * default value and, for data group entries only, a repeatable flag. applyData copies the entry
 * into the controls and builds the mapping choices from the ContentManager's DataModel.
 * getDatafield writes the controls back into the same entry and returns it. Either a constructor
 * or setDatafield supplies the entry, and getDatafield needs one to have been set.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.imexport.ImExportDataEntry;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Panel zum Import/Export von Formulardaten. Kann ImExportDataEntry-Objekte
 * darstellen. Hat ImExportDataEntry-Attribute.
 */
public class ImExportFieldPanel extends SelectablePanel {
	// Attribute
	private ImExportDataEntry datafield = null;
	private ColorScheme colorScheme = SchemeManager.getInstance()
			.getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	private Font smallFont = new Font(GUIsettings.getSystemFontName(),
			Font.PLAIN, GUIsettings.getSystemFontSize() - 2);
	private Font smallFontBold = new Font(GUIsettings.getSystemFontName(),
			Font.BOLD, GUIsettings.getSystemFontSize());

	/**
	 * Holds every row of the form in a GridBagLayout: labels in column 0 with weight 0.5, inputs
	 * spanning columns 1 and 2 with weight 1.0, rows 0 to 2 fixed and row 3 only for data groups.
	 */
	private JPanel namePanel = new JPanel();
	private JXLabel nameLabel = new JXLabel();
	private JValidatedTextField nameTextField = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	/**
	 * Items carry the mapping id that is written back to the entry and the caption shown in the
	 * list.
	 */
	private JComboBox<item> formFields = new JComboBox<item>();
	private JXLabel formFieldsLabel = new JXLabel();
	private JXLabel defaultValueLabel = new JXLabel();
	private JValidatedTextField defaultValue = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	private JXLabel repeatLabel = new JXLabel();
	private JCheckBox repeatCheck = new JCheckBox();

	/**
	 * Konstruktor. Weist dem Objekt das anzuzeigende Feld zu.
	 * 
	 * @param datafield
	 *            - Feld, welches im Panel angezeigt wird
	 */
	public ImExportFieldPanel(ImExportDataEntry datafield) {
		super();
		this.datafield = datafield;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Konstruktor (default). Ohne übergebenes Feld
	 * 
	 */
	public ImExportFieldPanel() {
		this(null);
	}

	/**
	 * Initialisierung des Panels.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		this.setBackground(SystemColor.window);
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				colorScheme.getBorderColor()));
		this.setLayout(new BorderLayout());

		// Label
		nameLabel.setText(translator.translate("Name"));
		formFieldsLabel.setText(translator.translate("Form Feld"));
		defaultValueLabel.setText(translator.translate("Standardwert"));
		repeatLabel.setText(translator.translate("Wiederholbar"));

		nameLabel.setFont(smallFontBold);
		namePanel.setOpaque(false);
		formFieldsLabel.setFont(this.smallFontBold);
		formFieldsLabel.setOpaque(false);
		defaultValueLabel.setFont(this.smallFontBold);
		defaultValueLabel.setOpaque(false);
		repeatLabel.setFont(this.smallFontBold);
		repeatLabel.setOpaque(false);

		// Bereich Namensänderung
		namePanel.setLayout(new GridBagLayout());
		namePanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5), 0, 0));
		namePanel.add(nameTextField, new GridBagConstraints(1, 0, 2, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5), 0, 0));
		namePanel.add(formFieldsLabel, new GridBagConstraints(0, 1, 1, 1, 0.5,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5), 0, 0));
		namePanel.add(formFields, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5), 0, 0));
		namePanel.add(defaultValueLabel, new GridBagConstraints(0, 2, 1, 1,
				0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5), 0, 0));
		namePanel.add(defaultValue, new GridBagConstraints(1, 2, 2, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5), 0, 0));
		this.add(namePanel, BorderLayout.NORTH);

		this.initMouseListener();

		// Without an entry the controls stay empty and the combo box has no items until
		// setDatafield is called.
		if (datafield != null) {
			this.applyData();
		}
	}

	/**
	 * Weist dem Objekt das anzuzeigende Feld zu.
	 * 
	 * @param datafield
	 *            - Feld, welches im Panel angezeigt wird
	 */
	public void setDatafield(ImExportDataEntry datafield) {
		this.datafield = datafield;
		// A null entry clears the field but leaves the controls showing the previous entry.
		if (datafield != null) {
			this.applyData();
		}
	}

	/**
	 * Weist die zum Anzeigen benötigten Daten den Komponenten zu
	 */
	private void applyData() {
		try {
			boolean found = false;
			nameTextField.setText(datafield.getName());

			// Cleared first so that calling setDatafield again does not append a second copy of
			// every choice.
			formFields.removeAllItems();
			DataModel dataModel = ContentManager.getInstance().getDataModel();
			for (Datafield dm : dataModel.getDatafields()) {
				String fieldName = "";
				// A field without a group is qualified with the root entry's name. Example: field
				// street in group address yields "address.street"; with no group and root form it
				// yields "form.street".
				if (dm.getDatagroup().equals("")) {
					fieldName = dataModel.getRootEntry().getName() + "."
							+ dm.getName();
				} else {
					fieldName = dm.getDatagroup() + "." + dm.getName();
				}

				item cmbItem = new item(fieldName, fieldName);
				formFields.addItem(cmbItem);
				// The entry's form field id is compared with the qualified name; when several
				// items match, the last one stays selected.
				if (datafield.getFormFieldID().equals(fieldName)) {
					formFields.setSelectedItem(cmbItem);
					found = true;
				}
			}

			// Repeatable field
			if (datafield.getType() == ImExportDataEntry.TYPE_DATAGROUP) {
				// Data group names are offered unqualified, and only for entries of
				// TYPE_DATAGROUP.
				for (DataModelEntry dm : dataModel.getDatagroups()) {
					item cmbItem = new item(dm.getName(), dm.getName());
					formFields.addItem(cmbItem);
					if (datafield.getFormFieldID().equals(dm.getName())) {
						formFields.setSelectedItem(cmbItem);
						found = true;
					}
				}

				// Auswahl für wiederholbare Felder
				namePanel.add(repeatLabel, new GridBagConstraints(0, 3, 1, 1,
						0.5, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(3, 5, 3, 5), 0, 0));
				// Container.add moves a component that already has a parent, so showing another
				// data group does not add the row twice.
				namePanel.add(repeatCheck, new GridBagConstraints(1, 3, 2, 1,
						1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(3, 5, 3, 5), 0, 0));
			} else {
				// Removing a component that is not a child does nothing, so switching between
				// non-group entries leaves the form unchanged.
				namePanel.remove(repeatLabel);
				namePanel.remove(repeatCheck);
			}
			// Rows may change after the panel is shown, so the layout has to be recomputed and
			// redrawn.
			namePanel.revalidate();
			namePanel.repaint();

			// Added last with the empty id. The combo box selects the first item added to an empty
			// list on its own, so without the explicit selection below an unmatched entry would
			// appear mapped to the first field.
			item cmbItem = new item("", "keine Zuordnung");
			formFields.addItem(cmbItem);
			if (!found) {
				formFields.setSelectedItem(cmbItem);
			}

			defaultValue.setText(datafield.getDefaultValue());

			// The checkbox is filled for every type, and getDatafield writes it back even when the
			// row is hidden.
			repeatCheck.setSelected(datafield.isRepeatable());

		} catch (Exception ex) {
			// Controls set before the failure keep their new values, the rest keep the previous
			// ones.
			new Hinweis("Die Felddaten konnten nicht geladen werden: \n"
					+ ex.getMessage()).show();
		}
	}

	/**
	 * Übernimmt geänderte Daten und gibt sie zurück.
	 * 
	 * @return - angezeigtes Datenfeld mit übernommenen Änderungen
	 */
	public ImExportDataEntry getDatafield() {
		// Feldeigenschaften anpassen

		datafield.setName(nameTextField.getText());
		datafield.setDefaultValue(defaultValue.getText());
		// Reads the id of the chosen item; choosing "keine Zuordnung" stores the empty string.
		datafield.setFormFieldID(((item) formFields.getSelectedItem())
				.getID());
		datafield.setRepeatable(repeatCheck.isSelected());

		// Returns the same object it edited, so the caller's entry already holds the changes.
		return datafield;
	}

	/**
	 * Combo box entry pairing a stored id with a display caption; the default renderer shows
	 * toString, so the caption is what the user sees.
	 */
	class item {
		String id;
		String caption;

		item(String id, String caption) {
			this.id = id;
			this.caption = caption;
		}

		@Override
		public String toString() {
			return caption;
		}

		public String getID() {
			return id;
		}
	}
}
