/*
 * Draws a one-row header of workflow steps, with each step in its own grid column.
 * setWorkflowSteps only stores the steps, so the header is built by setCurrentStep, which has to
 * follow it and rebuilds everything on each call. Steps next to the current one, plus the first
 * and last, get a labelled panel colored by their role. All other steps get a number-only panel
 * that keeps its preferred width.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.GradientPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class ScrollPaneColumnHeader extends JPanel {

	//Class variables
	public static int STEPTYPE_FIRST = 0;
	public static int STEPTYPE_RECENT = 1;
	public static int STEPTYPE_CURRENT = 2;
	public static int STEPTYPE_NEXT = 3;
	public static int STEPTYPE_LAST = 4;
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Vector<WorkflowStep> workflowSteps = null;

	public ScrollPaneColumnHeader() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		this.setOpaque(true);
		this.setBackground(colorScheme.getDesktopBackground());
		this.setLayout(new GridBagLayout());
	}

	public void setWorkflowSteps(Vector<WorkflowStep> workflowSteps) {
		this.workflowSteps = workflowSteps;
	}

	/**
	 * Rebuilds the header: the current step, its neighbours and the first and last
	 * step are shown in detail, all other steps only by their number.
	 */
	public void setCurrentStep(int currentStep) {

		JPanel stepPanel;
		removeAll();
		// With no steps set, the header is simply emptied.
		if (workflowSteps != null) {
			int xPosition = 0;
			Iterator<WorkflowStep> stepIterator = workflowSteps.iterator();
			while (stepIterator.hasNext()) {
				WorkflowStep step = stepIterator.next();
				// currentStep is a position in the list, not a step number. Branches are tried in
				// this order, so a neighbour of the current step wins over first or last. With
				// seven steps and current 3, position 2 is recent, 3 current, 4 next, 0 first, 6
				// last, and 1 and 5 are thumbs; with current 1, position 0 is shown as recent.
				if (xPosition == currentStep) {
					stepPanel = createDetailedStepPanel(step, STEPTYPE_CURRENT);
					this.add(stepPanel, new GridBagConstraints(xPosition, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));
				} else if (xPosition == currentStep - 1) {
					stepPanel = createDetailedStepPanel(step, STEPTYPE_RECENT);
					this.add(stepPanel, new GridBagConstraints(xPosition, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));
				} else if (xPosition == currentStep + 1) {
					stepPanel = createDetailedStepPanel(step, STEPTYPE_NEXT);
					this.add(stepPanel, new GridBagConstraints(xPosition, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));
				} else if (xPosition == 0) {
					stepPanel = createDetailedStepPanel(step, STEPTYPE_FIRST);
					this.add(stepPanel, new GridBagConstraints(xPosition, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));
				} else if (xPosition == workflowSteps.size() - 1) {
					stepPanel = createDetailedStepPanel(step, STEPTYPE_LAST);
					this.add(stepPanel, new GridBagConstraints(xPosition, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));
				} else {
					stepPanel = createThumbStepPanel(step);
					// Detailed panels share spare width through weight 0.5 and horizontal fill,
					// while thumbs have weight zero and no fill, so they stay at their preferred
					// size.
					this.add(stepPanel, new GridBagConstraints(xPosition, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 1, 1));
				}
				xPosition++;
			}
		}
	}

	private JPanel createDetailedStepPanel(WorkflowStep step, int stepType) {
		GradientPanel panel = new GradientPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.setBorder(UIManager.getBorder("RibbonBand.border"));
		JXLabel stepLabel = new JXLabel();
		// Only the current step gets a bold font, and the others use the disabled label color;
		// first and last keep the panel's default background.
		if (stepType == STEPTYPE_CURRENT) {
			panel.setBackground(PredefinedColors.COLOR_ORANGE.getColor());
			stepLabel.setFont(GUIsettings.getSystemFontBold());
		} else if (stepType == STEPTYPE_RECENT) {
			panel.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
			stepLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
		} else if (stepType == STEPTYPE_NEXT) {
			panel.setBackground(PredefinedColors.COLOR_LIGHTGREEN.getColor());
			stepLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
		} else {
			stepLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
		}
		// The label reads the step number, a dot and the name, such as 3. Review, whereas the
		// thumb panel shows only 3.
		stepLabel.setText(String.valueOf(step.getStepNumber()) + ". " + step.getName());
		panel.add(stepLabel);
		return panel;
	}

	private JPanel createThumbStepPanel(WorkflowStep step) {
		GradientPanel panel = new GradientPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.setBorder(UIManager.getBorder("RibbonBand.border"));
		JXLabel stepLabel = new JXLabel();
		stepLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
		stepLabel.setText(String.valueOf(step.getStepNumber()) + ".");
		panel.add(stepLabel);
		return panel;
	}
}
