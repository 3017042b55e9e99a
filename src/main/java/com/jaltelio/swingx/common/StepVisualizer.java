package com.jaltelio.swingx.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Shows the steps of a workflow as a row of dots: the steps reached so far (up to the highest
 * step) are filled, the current step is drawn larger, the steps still to come are outlined.
 * Steps are counted from 1.
 */
public class StepVisualizer extends JComponent
{
	private static final int DOT = 8;
	private static final int GAP = 3;

	private int   totalSteps = 0;
	private int   maxStep = 0;
	private int   currentStep = 0;
	private Color foregroundColor = Color.white;

	public void setTotalSteps(int totalSteps)
	{
		this.totalSteps = totalSteps;
		revalidate();
		repaint();
	}

	public void setMaxStel(int maxStep)
	{
		this.maxStep = maxStep;
		repaint();
	}

	public void setCurrentStep(int currentStep)
	{
		this.currentStep = currentStep;
		repaint();
	}

	public void setForegroundColor(Color foregroundColor)
	{
		this.foregroundColor = foregroundColor;
		repaint();
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Each step takes DOT + GAP + 2 = 13 pixels, plus GAP before the first. Example: 5 steps
		// want 68 x 16.
		return new Dimension(GAP + totalSteps * (DOT + GAP + 2), DOT + 2 * GAP + 2);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(foregroundColor);
		// The dots are centred vertically in whatever height the component gets.
		int y = (getHeight() - DOT) / 2;
		for (int step = 1; step <= totalSteps; step++)
		{
			// The extra pixel leaves room for the current dot, which is drawn one pixel larger on
			// every side.
			int x = GAP + (step - 1) * (DOT + GAP + 2) + 1;
			// The current step is checked first, so it is drawn large even beyond maxStep. An
			// outline of DOT - 1 covers the same pixels as a filled dot.
			if (step == currentStep)
				g2d.fillOval(x - 1, y - 1, DOT + 2, DOT + 2);
			else if (step <= maxStep)
				g2d.fillOval(x, y, DOT, DOT);
			else
				g2d.drawOval(x, y, DOT - 1, DOT - 1);
		}
		g2d.dispose();
	}
}
