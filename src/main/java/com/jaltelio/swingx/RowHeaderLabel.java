package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * component to display/hide rownumbers
 */
public class RowHeaderLabel extends JLabel {
	
	/** tell if rownumbers are shown */
	private boolean bShowRowNumbers = false;
	
	/** reference to all actionListeners */
	private Vector<ActionListener> actionListeners = new Vector<ActionListener>();

	/**
	 * Icon for the hidden state. A click switches to ICON_NUMBERS.
	 */
	public static Icon ICON_NONUMBERS = MyImage.getImageIcon("bigger.gif");
	public static Icon ICON_NUMBERS = MyImage.getImageIcon("smaller.gif");

	public RowHeaderLabel() {
		super();
		setHorizontalAlignment(JLabel.CENTER);
		setIcon(ICON_NONUMBERS);
		
		// add a mouselistener
		setToolTipText("Zeilennummern anzeigen an/aus");
		// Each click flips the state first and notifies the listeners afterwards, so listeners see
		// the new value.
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (bShowRowNumbers) {
					setShowRowNumbers(false);
				} else {
					setShowRowNumbers(true);
				}

				//fire an event
				Iterator<ActionListener> iActionListeners = actionListeners.iterator();
				while (iActionListeners.hasNext()) {
					ActionListener actionListener = iActionListeners.next();
					// Listeners receive null as the event and must read getShowRowNumbers()
					// themselves.
					actionListener.actionPerformed(null);
				}
			}
		});
	} 
	
	/**
	 * define if rownumbers are shown
	 *
	 * @param bShowRowNumbers, true if shown, false if hidden
	 */
	public void setShowRowNumbers(boolean bShowRowNumbers) {
		// Updates only the icon; listeners are notified only on a mouse click, not by calling
		// this.
		this.bShowRowNumbers = bShowRowNumbers;
		if (bShowRowNumbers) {
			setIcon(ICON_NUMBERS);
		} else {
			setIcon(ICON_NONUMBERS);
		}
	}
	
	/**
	 * returns true, if rownumbers are shown
	 *
	 * @returns true, if rownumbers are shown, false otherwise
	 */
	public boolean getShowRowNumbers() {
		return (bShowRowNumbers);
	}

	/**
	 * add an ActionListener which will be notified of state changes
	 *
	 * @param actionListener ActionListener
	 */
	public void addActionListener(ActionListener actionListener) {
		actionListeners.add(actionListener);
	}
	
	/**
	 * remove an actionListener
	 *
	 * @param actionListener ActionListener
	 */
	public void removeActionListener(ActionListener actionListener) {
		actionListeners.remove(actionListener);
	}
}
