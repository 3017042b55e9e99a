/*
 * Builds a panel that pairs an action button showing the current choice with an arrow button that
 * opens an ActionPanelDialog listing every added ActionButton. Choices are told apart by their
 * type string. Choosing one copies its icon, text and type onto the display button;
 * setSelectedButton does this by replacing the display button entirely. actionVector, the stored
 * action listener and the window listeners are shared between adding, selecting and opening the
 * dialog. The dialog opens on an arrow click, on F2 or on Ctrl+Down.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Eine Kombination aus normalem Button und sich öffnendem DropDown-Panel<p>
 * Das Panel ersetzt das bekannte Kombobox-Feld
 */
public class ComboButton extends JPanel {

	/**
	 * Values for nAlignment: vertical stacks the action button above the arrow in a
	 * VerticalFlowLayout, while horizontal places them side by side in a centred FlowLayout.
	 */
	static public int HORIZONTAL_ALIGNMENT = 0;
	static public int VERTICAL_ALIGNMENT = 1;

	/**
	 * Fixed width in pixels for the panel and the action button; with 0, this_componentResized
	 * derives the action button width from the panel's preferred width.
	 */
	protected int nMaxWidth = 0;
	protected int nAlignment = HORIZONTAL_ALIGNMENT;

	protected FlowLayout panelLayout = new FlowLayout(FlowLayout.LEFT, 1, 1); //with 1 hgap / vgap
	protected VerticalFlowLayout verticalPanelLayout = new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 1, 0, true, true);
	
	protected JButton jB_DropDown = new JButton(MyImage.getImageIcon("dropdown.gif"));
	/**
	 * Shows the current choice; setSelectedButton and clear replace this instance, so a reference
	 * obtained earlier no longer reflects the displayed button.
	 */
	protected ActionButton jB_Action  = null;

	/**
	 * Stays null until the first addActionButton call, which uses the null to detect the first
	 * button; clear sets it back to null.
	 */
	protected Vector<ActionButton> actionVector = null;
	/**
	 * Set only while showActionPanel has a dialog open; a call to showActionPanel while it is set
	 * disposes that dialog instead of opening a second one.
	 */
	protected ActionPanelDialog panelDialog = null;
	protected JFrame parentFrame = null;

	/**
	 * Holds only the listener from the latest addActionListener call, which is attached to buttons
	 * added or selected afterwards.
	 */
	protected ActionListener actionListener = null;
	protected KeyListener keyListener = null;
	
	/**
	 * Attached to each dialog when showActionPanel creates it, so a listener registered while the
	 * dialog is open takes effect from the next opening.
	 */
	protected Vector<WindowListener> windowListeners = new Vector<WindowListener>();
	
	/**
	 * Default Konstruktor
	 */
	public ComboButton() {
		this(null,0,HORIZONTAL_ALIGNMENT);
	}

	/**
	 * Konstruktor
	 * @param parentFrame JFrame
	 */
	public ComboButton(JFrame parentFrame) {
		this(parentFrame,0,HORIZONTAL_ALIGNMENT);
	}

	/**
	 * Konstruktor
	 * @param parentFrame JFrame
	 * @param nMaxWidth int
	 */
	public ComboButton(JFrame parentFrame,int nMaxWidth) {
		this(parentFrame,nMaxWidth,HORIZONTAL_ALIGNMENT);
	}

	/**
	 * Konstruktor
	 * @param nMaxWidth int
	 */
	public ComboButton(JFrame parentFrame,int nMaxWidth,int nAlignment) {
		this.parentFrame = parentFrame;
		this.nMaxWidth = nMaxWidth;
		this.nAlignment = nAlignment;
        // Exceptions from setup are shown through ErrorHandler rather than thrown, so the
        // constructor can return a partly built panel.
        try {
	        jbInit();
        }
        catch (Exception ex) {
	        new ErrorHandler(ex).show();
        }
	}

	/**
	 * Layoutmanager initialisieren
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		
		int nButtonAlignment = ActionButton.ALIGNMENT_CENTER;
		if (nAlignment==VERTICAL_ALIGNMENT) {
			nButtonAlignment = ActionButton.ALIGNMENT_LEFT;
		}
		jB_Action = new ActionButton(nButtonAlignment);
		setOpaque(false);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				this_componentResized(e);
			}
		});
		keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Opens the panel on F2 or on Down with only Ctrl held.
				if ((e.getKeyCode() == KeyEvent.VK_F2) || (e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == KeyEvent.CTRL_MASK)) {
					showActionPanel();
				}
			}
		};
		// The same key listener is placed on the panel and on the arrow, so either one can open
		// the dialog while it has focus.
		addKeyListener(keyListener);
		jB_DropDown.addKeyListener(keyListener);
		if (nAlignment == HORIZONTAL_ALIGNMENT) {
			panelLayout.setAlignment(FlowLayout.CENTER);
			setLayout(panelLayout);
			// Horizontal mode fixes the arrow at 23x23; vertical mode gives the action button a
			// height of 49 and the arrow a height of 17, both nMaxWidth wide.
			jB_DropDown.setMinimumSize(new Dimension(23, 23));
			jB_DropDown.setPreferredSize(new Dimension(23, 23));
			
		} else {
			setLayout(verticalPanelLayout);
			jB_Action.setMinimumSize(new Dimension(nMaxWidth, 30));
			jB_Action.setPreferredSize(new Dimension(nMaxWidth, 49));
			jB_DropDown.setPreferredSize(new Dimension(nMaxWidth, 17));
		}
		// Both buttons start disabled; addActionButton enables the arrow only once a second button
		// is listed.
		jB_Action.setEnabled(false);
		jB_DropDown.setEnabled(false);
		jB_DropDown.setFocusPainted(false);
		jB_DropDown.setFocusable(true);
		jB_DropDown.setBounds(2, 2, 2, 2);
		jB_DropDown.setRolloverEnabled(true);
		jB_DropDown.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showActionPanel();
			}
		});
		this.add(jB_Action, null);
		this.add(jB_DropDown,null);
		// With a fixed width the panel is held at nMaxWidth by 25 in horizontal mode or by 70 in
		// vertical mode; with 0 no panel size is set here.
		if (nMaxWidth > 0) {
			if (nAlignment == HORIZONTAL_ALIGNMENT) {
				setPreferredSize(new Dimension(nMaxWidth, 25));
				setMaximumSize(new Dimension(nMaxWidth, 25));
			} else { // Mindesthöhe für einen Button benötigt rund 70 Pixel
				setPreferredSize(new Dimension(nMaxWidth, 70));
				setMaximumSize(new Dimension(nMaxWidth, 70));
			}
		}
		this.validate();
		// Sizes the action button once before any resize event; the event argument is not read, so
		// null is accepted.
		this_componentResized(null);

	}

	/**
	 * Action-Button hinzufügen
	 * @param actionButton ActionButton
	 */
	public void addActionButton(ActionButton actionButton) {
		// The new button takes the panel's own enabled state, read through super because
		// setEnabled is overridden here.
		actionButton.setEnabled(super.isEnabled());
		if (actionListener != null) {
			actionButton.addActionListener(actionListener);
		}
		// wenn keine Action-Button enthalten, dann einen Button direkt auf
		// Kombobutton legen
		if (actionVector == null) {
			actionVector = new Vector<ActionButton>();
			//verwende den ersten übernommenen Button
			jB_Action.setIcon(actionButton.getIcon());
			jB_Action.setText(actionButton.getText());
			jB_Action.setType(actionButton.getType());
			jB_Action.setEnabled(actionButton.isEnabled());
			this.validate();
		}
		actionVector.addElement(actionButton);
		// Example: after adding A the arrow stays disabled; adding B enables it if the panel is
		// enabled.
		if (actionVector.size() > 1){
			jB_DropDown.setEnabled(this.isEnabled());
		}
		// Every added button becomes the selection, so after adding A and then B the action button
		// shows B.
		setSelectedButton(actionButton.getType());
	}

	/**
	 * Action-Panel anzeigen lassen
	 */
	public void showActionPanel() {
		if (panelDialog == null) {
			panelDialog = new ActionPanelDialog(parentFrame, actionVector,nMaxWidth);
			// Window listeners are attached to each new dialog before it is shown.
			Iterator<WindowListener> iWindowListeners = windowListeners.iterator();
			while (iWindowListeners.hasNext()) {
				panelDialog.addWindowListener(iWindowListeners.next());				
			}
			// getLocationOnScreen requires the panel to be showing on screen, otherwise AWT throws
			// IllegalComponentStateException.
			Point point = getLocationOnScreen();
			int nX = (int) point.getX();
			int nY = (int) point.getY();
			int nWidth = this.getWidth();
			int nPlusX = nWidth;
			int nPlusY = this.getHeight();
			// Because nPlusX equals nWidth, x reduces to nX and the dialog opens directly below
			// the panel with their left edges aligned; a 150x25 panel at (100,50) puts the dialog
			// at (100,75).
			panelDialog.setLocation(nX + nWidth - nPlusX, nY + nPlusY);
			// Both branches give the dialog the panel's width and a height of 200.
			if (nPlusX> 280) {
				panelDialog.setSize(nPlusX, 200);				
			} else {
				panelDialog.setSize(nWidth, 200);				
			}
			panelDialog.show();
			// The selection changes only when getOk is true: the pushed button is used if there is
			// one, otherwise the first listed button whose type equals getSelectedType; with no
			// match the display stays as it was.
			if (panelDialog.getOk()) {
				ActionButton pushedButton = panelDialog.getPushedButton();
				if (pushedButton == null) {
					// suchen des richtigen Buttons
					String sSelectedType = panelDialog.getSelectedType();
					Iterator<ActionButton> iActionButtons = actionVector.iterator();
					while (iActionButtons.hasNext()) {
						ActionButton actionButton = iActionButtons.next();
						if (actionButton.getType().equals(sSelectedType)) {
							jB_Action.setIcon(actionButton.getIcon());
							jB_Action.setText(actionButton.getText());
							jB_Action.setType(actionButton.getType());
							break;
						}
					}
				} else {
					// verwende den Button, der in den DropDown-Panel gepusht wurde
					jB_Action.setIcon(pushedButton.getIcon());
					jB_Action.setText(pushedButton.getText());
					jB_Action.setType(pushedButton.getType());
				}
			}
			// Cleared once show returns, so the next call builds a fresh dialog from the current
			// button list.
			panelDialog = null;
		} else {
			panelDialog.dispose();
			panelDialog = null;
		}
	}

	/**
	 * Horizontal mode leaves 27 pixels beside the action button, so nMaxWidth 150 gives a 123x23
	 * action button; vertical mode uses the full width at a height of 49.
	 */
	void this_componentResized(ComponentEvent e) {
		int nPreferredWidth = nMaxWidth;
		if (nPreferredWidth == 0) {
			nPreferredWidth = (int) getPreferredSize().getWidth();
		}
		if (nAlignment == HORIZONTAL_ALIGNMENT) {
			nPreferredWidth -= 27;
			jB_Action.setPreferredSize(new Dimension(nPreferredWidth, 23));
		} else {
			jB_Action.setPreferredSize(new Dimension(nPreferredWidth, 49));
		}
	}

	/**
	 * ActionListener hinzufügen, gilt für alle Buttons
	 * @param actionListener ActionListener
	 */
	public void addActionListener(ActionListener actionListener) {
		// Earlier listeners stay attached to the existing buttons; this one is added to the
		// display button and to every listed button.
		this.actionListener = actionListener;
		jB_Action.addActionListener(actionListener);
		if (actionVector != null) {
			Iterator<ActionButton> iActionButtons = actionVector.iterator();
			while (iActionButtons.hasNext()) {
				ActionButton actionButton = iActionButtons.next();
				actionButton.addActionListener(actionListener);
			}
		}
	}

	/**
	 * Getter für den Typ, der im Button ausgewählt wurde
	 * @return String
	 */
	public String getSelectedButtonType() {
		return jB_Action.getType();
	}

	/**
	 * Getter für den Button, der im Button ausgewählt wurde
	 * @return ActionButton
	 */
	public ActionButton getSelectedButton() {
		return jB_Action;
	}

	/**
	 * alle AktionsButtons löschen
	 */
	public void clear() {
		// Drops all choices and rebuilds a disabled display button next to a disabled arrow; the
		// stored actionListener is kept but is not attached to the new display button here.
		actionVector = null;
		removeAll();
		int nButtonAlignment = ActionButton.ALIGNMENT_LEFT;
		if (nAlignment == VERTICAL_ALIGNMENT) {
			nButtonAlignment = ActionButton.ALIGNMENT_CENTER;
		}
		jB_Action = new ActionButton(nButtonAlignment);
		jB_Action.setEnabled(false);
		jB_DropDown.setEnabled(false);
		this.add(jB_Action, null);
		this.add(jB_DropDown, null);
		this.validate();
	}

	/**
	 * vorhandenen Button verändern
	 * @param sType String
	 */
	public void setSelectedButton(String sType) {
		if (actionVector != null) {
			Iterator<ActionButton> iActionButtons = actionVector.iterator();
			while (iActionButtons.hasNext()) {
				ActionButton actionButton = iActionButtons.next();
				// Types are compared with equals, so each listed button needs a non-null type; the
				// first match wins.
				if (actionButton.getType().equals(sType)) {
					//entferne den bisherigen Button im Combobutton!
					removeAll(); 
					int nButtonAlignment = ActionButton.ALIGNMENT_LEFT;
					if (nAlignment == VERTICAL_ALIGNMENT) {
						nButtonAlignment = ActionButton.ALIGNMENT_CENTER;
					}
					jB_Action = new ActionButton(nButtonAlignment);
					
					jB_Action.setIcon(actionButton.getIcon());
					jB_Action.setText(actionButton.getText());
					jB_Action.setType(actionButton.getType());
					jB_Action.setEnabled(super.isEnabled());
					jB_Action.firePropertyChange("text", false, true);

					// The new instance starts without listeners, so the stored one is attached
					// again.
					if (actionListener != null) {
						jB_Action.addActionListener(actionListener);
					}
					this.add(jB_Action, null);
					this.add(jB_DropDown, null);
					break;
				}
			}
		}
		// Runs even when no type matched, in which case it only revalidates and recomputes the
		// action button width.
		this.validate();
		this_componentResized(null);

	}

	@Override
	public void setEnabled(boolean bEnabled) {
		// Applies the state to the arrow, the display button and every listed button, including
		// the arrow when fewer than two buttons are listed.
		super.setEnabled(bEnabled);
		jB_DropDown.setEnabled(bEnabled);
		jB_Action.setEnabled(bEnabled);
		if (actionVector != null) {
			Iterator<ActionButton> iActionButtons = actionVector.iterator();
			while (iActionButtons.hasNext()) {
				ActionButton actionButton = iActionButtons.next();
				actionButton.setEnabled(bEnabled);
			}
		}
	}
	
	/**
	 * fügt direkt reingereichte Windowlisteners auf den Dialog hinzu
	 */
	public void addDropdownWindowListener(WindowListener listener) {
		// Takes effect for dialogs opened afterwards.
		windowListeners.addElement(listener);
	}
	
	/**
	 * entfernt einen Windowlistener wieder vom Dialog
	 * @param listener WindowListener
	 */
	public void removeDropDownWindowListener(WindowListener listener) {
		windowListeners.removeElement(listener);
	}
}
