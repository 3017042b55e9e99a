/*
 * Shows one selectable card for the transition between two consecutive steps: a header with a type
 * combo box and an icon label, and a body with an entry arrow, a GatewayConditionPanel and an exit
 * arrow. setWorkflowGateway binds a gateway and rebuilds the body through showGateway, which also
 * selects the combo entry whose key equals the gateway type. refresh works in the other direction:
 * it writes the selected entry's key into the gateway, creating a gateway if none is bound, and
 * returns it. Action events from the combo call refresh, so a chosen type goes into the gateway at
 * once, and WorkflowPanel calls refresh to read a selected gateway before it rebuilds.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.form.model.workflow.WorkflowGateway;
import com.jaltelio.form.model.workflow.WorkflowGatewayCondition;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.common.StringWithIntKey;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel für einen Übergang (Gateway) zwischen zwei Workflow-Schritten
 */
public class WorkflowGatewayPanel extends SelectablePanel {
	
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	/**
	 * Gives the anonymous combo listener a reference to this panel for calling refresh.
	 */
	private WorkflowGatewayPanel thisPanel = this;
	
	private JPanel mainPanel = new JPanel();
	private JXLabel stepLabel = new JXLabel();
	private JXLabel typeLabel = new JXLabel();
	private DefaultComboBoxModel<StringWithIntKey> typeModel = new DefaultComboBoxModel<StringWithIntKey>();
	private JComboBox typeCombo = new JComboBox<StringWithIntKey>(typeModel);
	
	private WorkflowStep stepAfter = null;
	private WorkflowGateway gateway = null;

	/**
	 * Konstruktor
	 */
	public WorkflowGatewayPanel() {
		// Builds a gateway panel with no following step.
		this(null);
	}
	
	/**
	 * Konstruktor
	 * @param stepAfter
	 */
	public WorkflowGatewayPanel(WorkflowStep stepAfter) {
		this.stepAfter = stepAfter;
		// Errors during init are shown to the user and not passed to the caller.
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	public void setWorkflowGateway(WorkflowGateway gateway) {
		this.gateway = gateway;
		showGateway();
	}
	
	/**
	 * The result is never null because a missing gateway is created first; WorkflowPanel.refresh
	 * depends on this when it reads the step number. A gateway created here is not added to any
	 * model by this method.
	 */
	public WorkflowGateway refresh() {
		if (gateway == null) {
			gateway = new WorkflowGateway();
		}
		// An index of -1 means nothing is selected, and the gateway type is then left unchanged.
		if (typeCombo.getSelectedIndex() > -1) {
			StringWithIntKey element = (StringWithIntKey)typeCombo.getSelectedItem();
			gateway.setType(element.getKey());
		}
		return gateway;
	}
	
	private void init() throws Exception {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
		// The card prefers 195x320 and may stretch vertically without limit but never beyond 210
		// pixels wide.
		setPreferredSize(new Dimension(195, 320));
		setMaximumSize(new Dimension(210, Short.MAX_VALUE));
		
		JPanel headerPanel = new JPanel();
		headerPanel.setOpaque(false);
		headerPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		typeLabel.setText(translator.translate("Funktion"));
		headerPanel.add(typeLabel);
		// Adding the first element to an empty DefaultComboBoxModel selects it, so the combo
		// starts on "ohne" (TYPE_STRAIGHT).
		typeModel.removeAllElements();
		typeModel.addElement(new StringWithIntKey(translator.translate("ohne"), WorkflowGateway.TYPE_STRAIGHT));
		typeModel.addElement(new StringWithIntKey(translator.translate("Sprung"), WorkflowGateway.TYPE_JUMP));
		typeModel.addElement(new StringWithIntKey(translator.translate("Split"), WorkflowGateway.TYPE_FORK));
		typeModel.addElement(new StringWithIntKey(translator.translate("Merge"), WorkflowGateway.TYPE_MERGE));
		headerPanel.add(typeCombo);
		// The listener is attached after the model is filled, so filling the combo does not call
		// refresh.
		typeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				thisPanel.refresh();
			}
		});
		stepLabel.setFont(GUIsettings.getSystemFontBoldItalic());
		stepLabel.setIcon(colorScheme.getSvgIcon("shape_rhomb.svg", new Dimension(16, 16)));
		stepLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stepLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		stepLabel.setOpaque(false);
		headerPanel.add(stepLabel);
		
		add(headerPanel, BorderLayout.NORTH);
		
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setOpaque(false);
		add(mainPanel, BorderLayout.CENTER);
		
		initMouseListener();
	}
	
	private void showGateway() {
		// Clearing first lets repeated setWorkflowGateway calls replace the body instead of adding
		// more components.
		mainPanel.removeAll();
		
		JLabel entryArrowLabel = new JLabel();
		entryArrowLabel.setIcon(colorScheme.getSvgIcon("arrow_right.svg", new Dimension(16, 16)));
		mainPanel.add(entryArrowLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 2, 5, 2), 1, 1));
		
		if (gateway != null) {
			// Only a step number of -1 gives the condition panel blank placeholder entries, so a
			// bound gateway normally gets empty lists.
			mainPanel.add(getConditionPanel(gateway.getStepNumber()),
					new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 1, 1));
			mainPanel.add(getExitArrowLabel(),
					new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							new Insets(2, 5, 2, 5), 1, 1));
			
			// select the matching entry in the type combo box
			int gatewayType = gateway.getType();
			// Finds the entry whose key equals the gateway type, for example index 2 for
			// TYPE_FORK. The return only ends the search, since the body is already complete. If
			// no key matches, the previous selection stays.
			for (int index=0; index<typeModel.getSize(); index++) {
				StringWithIntKey element = typeModel.getElementAt(index);
				if (element.getKey() == gatewayType) {
					typeCombo.setSelectedIndex(index);
					return;
				}
			}
		} else {
			// Without a gateway, -1 is passed, which gives one blank entry condition and one blank
			// exit condition.
			mainPanel.add(getConditionPanel(-1),
					new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 1, 1));
			mainPanel.add(getExitArrowLabel(),
					new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							new Insets(2, 5, 2, 5), 1, 1));
		}

	}
	
	/**
	 * A new label is built on each call because a Swing component can have only one parent, and
	 * the body uses an arrow in two places.
	 */
	private JLabel getExitArrowLabel() {
		JLabel exitArrowLabel = new JLabel();
		exitArrowLabel.setIcon(colorScheme.getSvgIcon("arrow_right.svg", new Dimension(16, 16)));
		return exitArrowLabel;
	}
	
	/**
	 * currentStep is only compared with -1; any other value gives empty condition lists.
	 */
	private GatewayConditionPanel getConditionPanel(int currentStep) {
		GatewayConditionPanel conditionPanel = new GatewayConditionPanel();
		if (currentStep == -1) {
			conditionPanel.addEntryCondition(new WorkflowGatewayCondition());
			conditionPanel.addExitCondition(new WorkflowGatewayCondition());
		}
		return conditionPanel;
	}

}
