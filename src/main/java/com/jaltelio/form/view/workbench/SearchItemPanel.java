/*
 * One row of the explicit search, made of three combos for index label, operator and value, where
 * the value combo offers the values known for the chosen label. Choosing a label refills those
 * suggestions and, like any operator or value change, asks the ServerSplitPane to run the explicit
 * search. The isFilling flag mutes these searches while the setters change the combos in code. The
 * busy state of the explicitSearchPanel mutes them too.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComboBox;

/**
 * eine Zeile der erweiterten Suche: Indexfeld, Operator und Wert.
 * Jede Änderung startet die Suche neu, außer während das ExplicitSearchPanel Zeilen setzt.
 */
public class SearchItemPanel extends SelectablePanel
{
	private Translator translator = Translator.getInstance();
	private ServerSplitPane splitPane = null;
	private ExplicitSearchPanel explicitSearchPanel = null;

	private JComboBox<String> labelCombo = new JComboBox<String>();
	private JComboBox<String> operatorCombo = new JComboBox<String>(new String[] { "=", "!=", ">", ">=", "<", "<=", "like", "startsWith", "endsWith" });
	private JComboBox<String> valueCombo = new JComboBox<String>();

	/**
	 * Suggested values per index label. The lookup uses String.valueOf of the selected label, so a
	 * null selection looks up "null" and finds no suggestions.
	 */
	private Hashtable<String, ArrayList<String>> indexValues = new Hashtable<String, ArrayList<String>>();
	/**
	 * True while the combos are changed in code. search() then returns at once, so the action
	 * events those changes fire start no server query.
	 */
	private boolean isFilling = false;

	public SearchItemPanel(ServerSplitPane splitPane, ExplicitSearchPanel explicitSearchPanel)
	{
		this.splitPane = splitPane;
		this.explicitSearchPanel = explicitSearchPanel;
		try
		{
			init();
		} catch (Exception ex) { new ErrorHandler(ex).show(); }
	}

	private void init() throws Exception
	{
		setLayout(new GridBagLayout());
		labelCombo.setToolTipText(translator.translate("Indexfeld"));
		operatorCombo.setPreferredSize(new Dimension(80, operatorCombo.getPreferredSize().height));
		// Editable so that a term outside the suggestions can be typed; for the same reason the
		// value is read from the editor and not from the selection.
		valueCombo.setEditable(true);
		valueCombo.setToolTipText(translator.translate("Suchbegriff"));

		add(labelCombo, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 2, 1, 2), 0, 0));
		add(operatorCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 2), 0, 0));
		add(valueCombo, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 2), 0, 0));

		initMouseListener();

		labelCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fillValues();
				search();
			}
		});
		ActionListener searchListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				search();
			}
		};
		operatorCombo.addActionListener(searchListener);
		valueCombo.addActionListener(searchListener);
	}

	private void search()
	{
		// A search is skipped while filling, while the surrounding search panel is busy, or when
		// there is no split pane to ask.
		if (isFilling || explicitSearchPanel.getIsWorking() || splitPane == null)
			return;
		splitPane.executeExplicitSearch();
	}

	private void fillValues()
	{
		// The previous flag is restored rather than cleared, so a call from a setter that has
		// already set isFilling leaves it set until that setter finishes.
		boolean wasFilling = isFilling;
		isFilling = true;
		// The current term is read from the editor before removeAllItems and put back afterwards,
		// so refilling the suggestions keeps what the user typed.
		Object value = valueCombo.getEditor().getItem();
		valueCombo.removeAllItems();
		ArrayList<String> values = indexValues.get(String.valueOf(labelCombo.getSelectedItem()));
		if (values != null)
		{
			for (String sValue : values)
				valueCombo.addItem(sValue);
		}
		valueCombo.setSelectedItem(value);
		isFilling = wasFilling;
	}

	public void setIndexLabels(ArrayList<String> indexLabels)
	{
		isFilling = true;
		labelCombo.removeAllItems();
		if (indexLabels != null)
		{
			for (String label : indexLabels)
				labelCombo.addItem(label);
		}
		isFilling = false;
	}

	public void setIndexValues(Hashtable<String, ArrayList<String>> indexValues)
	{
		if (indexValues != null)
			this.indexValues = indexValues;
		isFilling = true;
		// The term is cleared first, so fillValues puts back an empty value instead of the old
		// one.
		valueCombo.setSelectedItem("");
		fillValues();
		isFilling = false;
	}

	public void setSearchDefinitionObject(SearchDefinitionObject searchObject)
	{
		isFilling = true;
		labelCombo.setSelectedItem(searchObject.getLabel());
		operatorCombo.setSelectedItem(searchObject.getOperator());
		// The suggestions are refilled for the restored label before the saved value is set, so
		// the list matches that label.
		fillValues();
		valueCombo.setSelectedItem(searchObject.getValue());
		isFilling = false;
	}

	public SearchDefinitionObject getSearchDefinitionObject()
	{
		SearchDefinitionObject searchObject = new SearchDefinitionObject();
		searchObject.setLabel((String)labelCombo.getSelectedItem());
		searchObject.setOperator((String)operatorCombo.getSelectedItem());
		Object value = valueCombo.getEditor().getItem();
		// A null editor item becomes an empty string, which executeExplicitSearch skips as a
		// condition.
		searchObject.setValue(value == null ? "" : value.toString());
		return searchObject;
	}
}
