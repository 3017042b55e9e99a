package com.jaltelio.swingx.common;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Picture of a screen divided into 3 x 3 fields; the chosen field is the screen position of a
 * dialog: 1 to 3 top (left, centre, right), 4 to 6 middle, 7 to 9 bottom.
 */
public class DialogPositionSelector extends JPanel
{
	private JToggleButton[] positionButtons = new JToggleButton[9];
	private ButtonGroup buttonGroup = new ButtonGroup();

	public DialogPositionSelector()
	{
		setLayout(new GridLayout(3, 3, 2, 2));
		setBorder(BorderFactory.createLoweredBevelBorder());
		for (int i = 0; i < positionButtons.length; i++)
		{
			positionButtons[i] = new JToggleButton();
			positionButtons[i].setPreferredSize(new Dimension(24, 16));
			positionButtons[i].setFocusPainted(false);
			buttonGroup.add(positionButtons[i]);
			add(positionButtons[i]);
		}
		positionButtons[4].setSelected(true);
	}

	/**
	 * @param position 1 to 9
	 */
	public void setSelectedPosition(int position)
	{
		if (position >= 1 && position <= 9)
			positionButtons[position - 1].setSelected(true);
	}

	public int getSelectedPosition()
	{
		for (int i = 0; i < positionButtons.length; i++)
			if (positionButtons[i].isSelected())
				return i + 1;
		return 5;
	}
}
