package com.jaltelio.swingx.common.workflow;

import com.jaltelio.swingx.common.XYConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Drawing area of a workflow: its steps are placed at the coordinates and size of their
 * XYConstraints; the preferred size grows with the steps, so the area scrolls.
 */
public class ExtendedWorkflowPanel extends JPanel
{
	private JFrame parentFrame;

	public ExtendedWorkflowPanel(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
		// With no layout manager, the bounds set in addStep stay as given.
		setLayout(null);
		setBackground(SystemColor.window);
	}

	public void addStep(ExtendedStepPanel stepPanel, XYConstraints constraints)
	{
		stepPanel.setBounds(constraints.getX(), constraints.getY(), constraints.getWidth(), constraints.getHeight());
		add(stepPanel);
		// Revalidating lets an enclosing scroll pane pick up the grown preferred size.
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize()
	{
		// The union starts at 0,0. For example, one step at (100,50) sized 200x80 gives 300x130,
		// and 320x150 with the margin.
		Rectangle area = new Rectangle();
		for (Component component : getComponents())
			area = area.union(component.getBounds());
		// A 20-pixel margin to the right and below the last step.
		return new Dimension(area.x + area.width + 20, area.y + area.height + 20);
	}
}
