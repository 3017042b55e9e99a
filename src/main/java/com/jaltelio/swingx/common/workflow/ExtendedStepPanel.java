/*
 * Builds a bordered panel for one workflow step, with a centred name label and an output panel on
 * the right. Colours come from the colour scheme named in GUIsettings.
 */
package com.jaltelio.swingx.common.workflow;

import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One step of an ExtendedWorkflowPanel: a framed box with the step's name and, at its right
 * edge, its outputs (StepOutputPanel).
 */
public class ExtendedStepPanel extends JPanel
{
	/**
	 * Looked up once per panel; a later change of the scheme does not reach existing panels.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	private String stepUID;
	/**
	 * Starts with the fixed text "Schritt" in the system font.
	 */
	private JLabel nameLabel = new JLabel("Schritt", SwingConstants.CENTER);
	private StepOutputPanel outputPanel = new StepOutputPanel();

	public ExtendedStepPanel(String stepUID)
	{
		this.stepUID = stepUID;
		setLayout(new BorderLayout());
		setBackground(colorScheme.getControlBackground());
		setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor(), 2));
		nameLabel.setFont(GUIsettings.getSystemFont());
		add(nameLabel, BorderLayout.CENTER);
		// BorderLayout gives EAST its preferred width and CENTER the rest of the width, so the
		// name takes up the remaining space.
		add(outputPanel, BorderLayout.EAST);
	}
}
