/*
 * Stacks keyboard rows vertically and fans changes out to them. setCaps reaches only KeyRow
 * children, setTextComponent reaches both KeyRow and BottomKeyRow children, and addKeyAction goes
 * only to the bottom row last passed to addBottomKeyRow.
 */
package com.jaltelio.swingx.keyboard;

import com.jaltelio.swingx.VerticalFlowLayout;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class Keyboard extends JPanel {
	
	/**
	 * This reference is kept so addKeyAction can reach the bottom row; clear() removes the
	 * children but leaves it set.
	 */
	private BottomKeyRow bottomKeyRow = null;
	
	public Keyboard() {
		setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 6, false, false));
		setOpaque(false);
	}
	
	public void addKeyRow(KeyRow keyRow) {
		add(keyRow);
	}
	
	public void addBottomKeyRow(BottomKeyRow bottomKeyRow) {
		this.bottomKeyRow = bottomKeyRow;
		add(bottomKeyRow);
	}
	
	public void clear() {
		removeAll();
	}
	
	public void setCaps(boolean bCaps) {
		Component[] component = getComponents();
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof KeyRow) {
				((KeyRow)component[i]).setCaps(bCaps);
			}
		}
	}
	
	public void setTextComponent(JComponent textComponent) {
		Component[] component = getComponents();
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof KeyRow) {
				((KeyRow)component[i]).setTextComponent(textComponent);
			} else if (component[i] instanceof BottomKeyRow) {
				((BottomKeyRow)component[i]).setTextComponent(textComponent);
			}
		}
	}
	
	public void addKeyAction(String label, Action action) {
		// Calls made before a bottom row is added are ignored.
		if (bottomKeyRow != null) {
			bottomKeyRow.setAction(label, action);
		}
	}
}
