/*
 * A form-editor panel with two rows that edit one Datafield: a master-reference combo and an
 * editable regular-expression combo. The constructor builds the layout and loads the regex presets
 * through fillRegexCombo. setDataModel then fills the reference combo from the data model and
 * preselects the field's current values. Only after that does it attach listeners, which write
 * each later user choice straight back into the configured Datafield.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.view.components.raw.RegexListRenderer;
import com.jaltelio.form.view.components.raw.RegexWithDescription;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.ExtendedComboBox;
import com.jaltelio.swingx.translator.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

public class DatafieldFunctionPanel extends JPanel
{
	private Translator translator = Translator.getInstance();
	private JXLabel referenceLabel = new JXLabel();
	private ExtendedComboBox<Datafield> referenceCombo = new ExtendedComboBox<Datafield>();

	private JXLabel regexLabel = new JXLabel();
	private ExtendedComboBox regexCombo = new ExtendedComboBox();

	private Datafield datafieldToConfigure = null;

	/**
	 * Any exception from building the layout is shown through ErrorHandler rather than thrown, so
	 * the panel is always constructed.
	 */
	public DatafieldFunctionPanel()
	{
		try
		{
			this.init();
		}
		catch(Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception
	{
		this.setLayout(new GridBagLayout());
		referenceLabel.setText(translator.translate("Master-Referenz"));
		regexLabel.setText(translator.translate("regulärer Ausdruck"));
		regexCombo.setEditable(true);
		regexCombo.setRenderer(new RegexListRenderer());
		this.add(referenceLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		this.add(referenceCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));
		this.add(regexLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		this.add(regexCombo, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));

		// The presets are loaded here, so the regex combo already holds items before setDataModel
		// tries to select the field's stored regex.
		this.fillRegexCombo();
	}

	/**
	 * When dataModel is non-null, datafieldToConfigure must also be non-null, because its master
	 * reference and regex are read below. A null dataModel only stores the field and attaches no
	 * listeners.
	 */
	public void setDataModel(DataModel dataModel, final Datafield datafieldToConfigure)
	{
		this.datafieldToConfigure = datafieldToConfigure;
		if(dataModel != null)
		{
			Datafield emptyDatafield = new Datafield();
			// A blank Datafield goes first, so the reference combo offers a choice other than a
			// real field.
			referenceCombo.addItem(emptyDatafield);
			ArrayList<Datafield> datafieldList = dataModel.getDatafields();
			Iterator<Datafield> datafieldIterator = datafieldList.iterator();
			while(datafieldIterator.hasNext())
			{
				Datafield datafield = datafieldIterator.next();
				// The configured field is left out, so it cannot be chosen as its own master
				// reference.
				if(datafield.equals(datafieldToConfigure) == false)
				{
					referenceCombo.addItem(datafield);
				}
			}
			// try to set the selected datafield for reference
			String masterFieldReference = datafieldToConfigure.getMasterFieldReference();
			if(masterFieldReference != null && masterFieldReference.length() > 0)
			{
				javax.swing.DefaultComboBoxModel<Datafield> referenceModel = (DefaultComboBoxModel<Datafield>)referenceCombo.getModel();
				for(int index = 0; index < referenceModel.getSize(); index++)
				{
					Datafield datafield = referenceModel.getElementAt(index);
					// Matching ignores case, so a stored reference "Total" selects a field named
					// "TOTAL". The first match wins, and if nothing matches the selection stays at
					// index 0.
					if(datafield.getName().equalsIgnoreCase(masterFieldReference))
					{
						referenceCombo.setSelectedIndex(index);
						break;
					}
				}
			}

			// The listener is added after the preselection, so the setSelectedIndex call above
			// does not write back into the field while it loads.
			referenceCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Datafield datafield = (Datafield)referenceCombo.getSelectedItem();
					if(datafield != null)
					{
						String masterFieldReference = datafield.getName();
						datafieldToConfigure.setMasterFieldReference(masterFieldReference);
					}
				}
			});

			try
			{
				// On an editable combo the stored pattern is shown even when it is not one of the
				// presets. Any exception is ignored and the combo keeps its previous selection.
				regexCombo.setSelectedItem(datafieldToConfigure.getRegex());
			}
			catch(Exception e)
			{
			}
			regexCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Object value = regexCombo.getSelectedItem();
					if(value == null)
						return;

					// A chosen preset stores only its pattern. Text the user typed arrives as a
					// plain value and is stored via toString.
					if(value instanceof RegexWithDescription)
					{
						RegexWithDescription regex = (RegexWithDescription)value;
						datafieldToConfigure.setRegex(regex.getRegex());
					}
					else
					{
						datafieldToConfigure.setRegex(value.toString());
					}
				}
			});
		}
	}

	public void fillRegexCombo()
	{
		// The combo is cleared first, so calling this method again does not duplicate the presets.
		regexCombo.removeAllItems();
		// Each preset pairs a pattern with a translated description, which RegexListRenderer
		// displays.
		RegexWithDescription email = new RegexWithDescription("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", translator.translate("eMail-Adresse"));
		regexCombo.addItem(email);
		RegexWithDescription iban = new RegexWithDescription("[a-zA-Z]{2}[0-9]{2}[a-zA-Z0-9]{4}[0-9]{7}([a-zA-Z0-9]?){0,16}", translator.translate("IBAN"));
		regexCombo.addItem(iban);
		RegexWithDescription year = new RegexWithDescription("200[0-9]|201[0-9]|202[0-9]", translator.translate("Jahreszahl"));
		regexCombo.addItem(year);
		RegexWithDescription numbers0to12 = new RegexWithDescription("[1-9]|10|11|12", translator.translate("Monat (1-12)"));
		regexCombo.addItem(numbers0to12);
		RegexWithDescription phone = new RegexWithDescription("^\\+(?:[0-9] ?){6,14}[0-9]$", translator.translate("internat. Telefon-Nr."));
		regexCombo.addItem(phone);
	}
}
