/*
 * Lays out a workflow model as one horizontal row alternating step panels and gateway panels,
 * rebuilding every panel from the model on each refresh. Before clearing, refresh saves the
 * selected panel's step number and afterwards selects the step panel with that number again.
 * Gateways missing from the model's list are created and added to the model, and steps without a
 * UID get one, so refresh can change the model. setFormFrame must come before setModel because
 * step panels receive the frame when they are created.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.form.model.workflow.WorkflowGateway;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.common.PanelList;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.UUID;

public class WorkflowPanel extends PanelList {
	
	/**
	 * Stays null until setModel is called; refresh then leaves the panel empty.
	 */
	private WorkflowModel workflowModel = null;
	private FormFrame formFrame = null;

	/**
	 * Konstruktor
	 */
	public WorkflowPanel() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		setBackground(SystemColor.window);
		setLayout(new GridBagLayout());
	}
	
	public void setFormFrame(FormFrame formFrame) {
		this.formFrame = formFrame;
	}
	
	public void setModel(WorkflowModel workflowModel) {
		this.workflowModel = workflowModel;
		refresh();
	}
	
	public WorkflowModel getModel() {
		return workflowModel;
	}
	
	public void refresh() {
		// The selection has to be read before removeAll discards the panels.
		Component component = getSelectedComponent();
		int selectedStepNumber = -1;
		if (component instanceof WorkflowStepPanel) {
			WorkflowStepPanel oldStepPanel = (WorkflowStepPanel)component;
			if (oldStepPanel != null) {
				selectedStepNumber = oldStepPanel.getStep().getStepNumber();
			}

		} else if (component instanceof WorkflowGatewayPanel) {
			WorkflowGatewayPanel gatewayPanel = (WorkflowGatewayPanel)component;
			// Calling refresh on the gateway panel writes its combo type into the gateway before
			// the panel is thrown away. The gateway's step number then selects the step panel with
			// the same number, because only step panels are reselected.
			WorkflowGateway gateway = gatewayPanel.refresh();
			selectedStepNumber = gateway.getStepNumber();
		}
		
		removeAll();
		
		// A null model returns after clearing and skips the revalidate and repaint at the end.
		if (workflowModel == null) return;
		
		WorkflowStep[] steps = workflowModel.getSteps();
		ArrayList<WorkflowGateway> gatewayList = workflowModel.getWorkflowGateways();
		// A null list is replaced by a local empty list, so every gateway goes through the create
		// branch and is still added to the model.
		if (gatewayList == null) {
			gatewayList = new ArrayList<WorkflowGateway>();
		}
		
		int xPosition = 0;
		int yPosition = 0;
		// Each panel takes the next grid column, so n steps use 2n-1 columns. With three steps:
		// step at 0, gateway at 1, step at 2, gateway at 3, step at 4.
		for (int i=0; i<steps.length; i++) {
			if (i > 0) {
				WorkflowGatewayPanel gatewayPanel = new WorkflowGatewayPanel(steps[i]);
				WorkflowGateway gateway = null;
				// Gateway i (before step i+1) is list index i-1; a missing entry is created with
				// number i and added to the model.
				if (gatewayList.size() > i - 1) {
					gateway = gatewayList.get(i - 1);
				}
				if (gateway != null) {
					gatewayPanel.setWorkflowGateway(gateway);
				} else {
					WorkflowGateway newGateway = new WorkflowGateway();
					// The gateway in front of step index i gets number i, so the first gateway,
					// between the first two steps, is number 1.
					newGateway.setNumber(i);
					gatewayPanel.setWorkflowGateway(newGateway);
					workflowModel.addWorkflowGateway(newGateway);
				}
				gatewayPanel.setPanelList(this);
				add(gatewayPanel, new GridBagConstraints(xPosition, yPosition, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 5), 1, 1));
				xPosition++;
			}
			// Steps loaded without a UID get a random one here, so every step displayed has a UID.
			if (steps[i].getStepUID() == null) {
				steps[i].setStepUID(UUID.randomUUID());
			}
			WorkflowStepPanel stepPanel = new WorkflowStepPanel(steps[i]);
			stepPanel.setFormFrame(formFrame);
			stepPanel.setPanelList(this);
			add(stepPanel, new GridBagConstraints(xPosition, yPosition, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 1, 1));
			if (selectedStepNumber > -1) {
				if (steps[i].getStepNumber() == selectedStepNumber) {
					// Matching is by step number, so after a rebuild the panel of whichever step
					// now has the saved number is selected.
					super.setSelectedComponent(stepPanel);
				}
			}
			xPosition++;
		}
		
		// After panels are removed and added, revalidate makes the GridBag layout recompute, and
		// repaint redraws the panel.
		revalidate();
		repaint();
	}
}
