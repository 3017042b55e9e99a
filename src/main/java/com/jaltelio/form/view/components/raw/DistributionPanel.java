/*
 * Lets the user move employee and business-unit names of one domain between two available lists,
 * shown as tabs, and a selected list, using arrow buttons or double clicks. The full name lists
 * are loaded once at construction. The list models are views rebuilt from them, and
 * removeSelection uses them to decide which tab a name returns to. getSelectedEntities joins the
 * selected names with "; ", and setSelectedEntries splits such a text on ";" and trims each part,
 * so a joined text can be read back.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Chooses recipients (employees and business units of the current domain); the selection is
 * handed in and out as one text, the names separated by "; ".
 */
public class DistributionPanel extends JPanel {
	/**
	 * Used only when joining; splitting uses ";" and trims, so texts with or without the space are
	 * accepted.
	 */
	private static final String SEPARATOR = "; ";
	private Translator translator = Translator.getInstance();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private DefaultListModel<String> employeesModel = new DefaultListModel<String>();
	private JList<String> employeesList = new JList<String>(employeesModel);
	private DefaultListModel<String> businessUnitsModel = new DefaultListModel<String>();
	private JList<String> businessUnitsList = new JList<String>(businessUnitsModel);
	private DefaultListModel<String> selectedModel = new DefaultListModel<String>();
	private JList<String> selectedList = new JList<String>(selectedModel);
	/**
	 * The full names as loaded; fillLists is the only method that adds to them, and they let the
	 * models be rebuilt and tell a removed selection where it belongs.
	 */
	private ArrayList<String> employees = new ArrayList<String>();
	private ArrayList<String> businessUnits = new ArrayList<String>();

	/**
	 * Any exception from building or loading is handed to ErrorHandler, and the panel may then be
	 * incomplete or empty.
	 */
	public DistributionPanel() {
		try {
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		setLayout(new GridBagLayout());
		JXLabel availableLabel = new JXLabel(translator.translate("verfügbar"));
		JXLabel selectedLabel = new JXLabel(translator.translate("ausgewählt"));
		tabbedPane.addTab(translator.translate("Mitarbeiter"), new JScrollPane(employeesList));
		tabbedPane.addTab(translator.translate("Abteilung"), new JScrollPane(businessUnitsList));

		JPanel buttonsPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 5, false, false));
		NakedButton buttonRight = new NakedButton(MyImage.getImageIcon("panel_right.png"));
		NakedButton buttonLeft = new NakedButton(MyImage.getImageIcon("panel_left.png"));
		buttonRight.addActionListener(e -> addSelection());
		buttonLeft.addActionListener(e -> removeSelection());
		buttonsPanel.add(buttonRight);
		buttonsPanel.add(buttonLeft);

		// One listener serves both available lists; addSelection takes the source list from the
		// active tab, not from the clicked component.
		MouseAdapter doubleClickAdd = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) addSelection();
			}
		};
		employeesList.addMouseListener(doubleClickAdd);
		businessUnitsList.addMouseListener(doubleClickAdd);
		selectedList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) removeSelection();
			}
		});

		add(availableLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 1, 1));
		add(selectedLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 1, 1));
		add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 1, 1));
		add(buttonsPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL, new Insets(0, 2, 5, 2), 1, 1));
		add(new JScrollPane(selectedList), new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 1, 1));
		fillLists();
	}

	/**
	 * employees and business units of the template's domain, or else of the current folder's
	 */
	private void fillLists() {
		// Failures while reading the template's domain are ignored, and the current folder's
		// domain is tried instead; with no domain at all, the lists stay empty.
		String domainName = null;
		try {
			if (ContentManager.getInstance().getFormTemplate() != null)
				domainName = ContentManager.getInstance().getFormTemplate().getDomain();
		}
		catch (Exception ignore) {}
		if (domainName == null)
			domainName = ConnectivityManager.getInstance().getCurrentFolderDomain();
		if (domainName == null)
			return;
		try {
			ArrayList<String> names = DocumentServerUtilities.getInstance().getEmployeesNames(domainName);
			// A null result leaves that list empty; if business units fail after employees loaded,
			// the employees are kept, and the models are filled from whatever was loaded.
			if (names != null) employees.addAll(names);
			names = DocumentServerUtilities.getInstance().getBusinessUnitNames(domainName);
			if (names != null) businessUnits.addAll(names);
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
		for (String name : employees) employeesModel.addElement(name);
		for (String name : businessUnits) businessUnitsModel.addElement(name);
	}

	private void addSelection() {
		// Tab 0 is employees and any other index is business units; the chosen name leaves its
		// available model and is appended to the selection.
		JList<String> list = (tabbedPane.getSelectedIndex() == 0) ? employeesList : businessUnitsList;
		String entry = list.getSelectedValue();
		if (entry != null) {
			((DefaultListModel<String>) list.getModel()).removeElement(entry);
			selectedModel.addElement(entry);
		}
	}

	private void removeSelection() {
		String entry = selectedList.getSelectedValue();
		if (entry != null) {
			selectedModel.removeElement(entry);
			// A name in neither loaded list, such as one kept from setSelectedEntries, is just
			// dropped from the selection; a name in both lists goes back to employees only,
			// appended at the end.
			if (employees.contains(entry)) employeesModel.addElement(entry);
			else if (businessUnits.contains(entry)) businessUnitsModel.addElement(entry);
		}
	}

	public String getSelectedEntities() {
		StringBuilder selection = new StringBuilder();
		// Example: selected "A" and "B" give "A; B", and an empty selection gives an empty string.
		for (int i = 0; i < selectedModel.size(); i++) {
			if (i > 0) selection.append(SEPARATOR);
			selection.append(selectedModel.get(i));
		}
		return selection.toString();
	}

	/**
	 * moves the names of the text into the selection; names that are not in the lists are kept too
	 */
	public void setSelectedEntries(String selection) {
		// The models are first reset from the full lists, so earlier selections return to the
		// available lists; a null text then leaves nothing selected.
		selectedModel.clear();
		employeesModel.clear();
		businessUnitsModel.clear();
		for (String name : employees) employeesModel.addElement(name);
		for (String name : businessUnits) businessUnitsModel.addElement(name);
		if (selection == null) return;
		// Example: " Anna ;Bob;;Anna" selects Anna and Bob. Blank parts are skipped, a repeated
		// name is added once, and each name is removed from both available lists.
		for (String entry : selection.split(";")) {
			entry = entry.trim();
			if (entry.length() == 0 || selectedModel.contains(entry)) continue;
			employeesModel.removeElement(entry);
			businessUnitsModel.removeElement(entry);
			selectedModel.addElement(entry);
		}
	}
}
