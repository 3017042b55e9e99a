/*
 * Builds a two-column editor listing the conditions on entry to and exit from a gateway, with a
 * row of add, delete and edit buttons above the lists. Conditions reach the panel only through
 * addEntryCondition and addExitCondition, which append to the list models behind the two JLists.
 * The constructor runs init once; an exception there is shown through ErrorHandler and not
 * rethrown, so the panel may be left partly built. In the GridBag grid, row 0 holds the buttons
 * across both columns, row 1 holds the labels, and row 2 holds the scrollable lists, which share
 * extra space equally.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.form.model.workflow.WorkflowGatewayCondition;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel für eine Bedingungsliste am Schnittpunkt zweier Schritte
 */
public class GatewayConditionPanel extends JPanel {
	
	/**
	 * Looked up once per instance from the scheme name in GUIsettings; it supplies the label
	 * colour and the button icons.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	
	private JXLabel entryLabel = new JXLabel();
	private JXLabel exitLabel = new JXLabel();
	private JPanel editConditionPanel = new JPanel();
	private JScrollPane entryListScrollPane = new JScrollPane();
	private JScrollPane exitListScrollPane = new JScrollPane();
	
	/**
	 * Each model backs the list built from it below, so adding to a model updates that list on
	 * screen.
	 */
	private DefaultListModel<WorkflowGatewayCondition> entryConditionModel = new DefaultListModel<WorkflowGatewayCondition>();
	private DefaultListModel<WorkflowGatewayCondition> exitConditionModel = new DefaultListModel<WorkflowGatewayCondition>();
	
	private JList<WorkflowGatewayCondition> entryConditionList = new JList<WorkflowGatewayCondition>(entryConditionModel);
	private JList<WorkflowGatewayCondition> exitConditionList = new JList<WorkflowGatewayCondition>(exitConditionModel);

	/**
	 * Konstruktor
	 */
	public GatewayConditionPanel() {
		// Failures are reported to the user here, not to the caller, who still gets a panel
		// object.
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		setLayout(new GridBagLayout());
		setOpaque(false);
		entryLabel.setOpaque(false);
		entryLabel.setFont(GUIsettings.getSystemFontBold());
		entryLabel.setText(translator.translate("Eingang"));
		entryLabel.setForeground(colorScheme.getControlDarkShadow());
		exitLabel.setOpaque(false);
		exitLabel.setFont(GUIsettings.getSystemFontBold());
		exitLabel.setText(translator.translate("Ausgang"));
		exitLabel.setForeground(colorScheme.getControlDarkShadow());
		
		// Icon edge length follows the GUI scale and is truncated by the int cast: 16 at 1.0, 20
		// at 1.25, 24 at 1.5.
		int iconSize = (int)(16 * GUIsettings.getScale());
		editConditionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		// The buttons are locals, reachable afterwards only as children of editConditionPanel.
		JCommandButton addConditionButton = new JCommandButton(colorScheme.getSvgIcon("add.svg", new Dimension(iconSize, iconSize)));
		JCommandButton deleteConditionButton = new JCommandButton(colorScheme.getSvgIcon("error.svg", new Dimension(iconSize, iconSize)));
		JCommandButton editConditionButton = new JCommandButton(colorScheme.getSvgIcon("tools.svg", new Dimension(iconSize, iconSize)));
		
		editConditionPanel.add(addConditionButton);
		editConditionPanel.add(deleteConditionButton);
		editConditionPanel.add(editConditionButton);
		
		// The scroll pane, its viewport and the list are all made non-opaque so the parent
		// background shows through; if any one stays opaque it paints its own background over the
		// others.
		entryListScrollPane.setOpaque(false);
		entryListScrollPane.getViewport().setOpaque(false);
		entryConditionList.setOpaque(false);
		entryListScrollPane.setBorder(BorderFactory.createEmptyBorder());
		exitListScrollPane.setOpaque(false);
		exitListScrollPane.getViewport().setOpaque(false);
		exitConditionList.setOpaque(false);
		exitListScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		// Adding to the viewport makes the list its view, so the list scrolls inside the pane.
		entryListScrollPane.getViewport().add(entryConditionList);
		exitListScrollPane.getViewport().add(exitConditionList);
		
		// Grid column 0 stays empty; the buttons start at column 1, span both list columns and
		// take all horizontal extra space.
		add(editConditionPanel, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 0), 1, 1));
		add(entryLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 2, 0, 0), 1, 1));
		add(exitLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 2), 1, 1));
		// Weights of 0.5 on both list panes split any extra width and height evenly between the
		// entry and exit lists.
		add(entryListScrollPane, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.5,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 0), 1, 1));
		add(exitListScrollPane, new GridBagConstraints(2, 2, 1, 1, 0.5, 0.5,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 2), 1, 1));
		
	}
	
	/**
	 * Appends at the end of the entry list; the model does not check for duplicates, so the same
	 * condition can appear twice.
	 */
	public void addEntryCondition(WorkflowGatewayCondition condition) {
		entryConditionModel.addElement(condition);
	}
	
	public void addExitCondition(WorkflowGatewayCondition condition) {
		exitConditionModel.addElement(condition);
	}

}
