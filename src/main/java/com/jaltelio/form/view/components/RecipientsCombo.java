/*
 * Read-only text field that holds a recipients selection and draws a small user icon near its
 * right edge. Hovering over the icon area swaps in a highlighted image. Clicking the right 15 px,
 * or pressing F2 or Ctrl+Down, opens a lookup dialog below the field, and Escape clears the text.
 * The dialog starts with the current text as its selection, and its result replaces the text only
 * when confirmed. setRecipients also repaints an optional component registered through
 * setComponentToRepaint.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.view.lookup.RecipientsLookupDialog;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RecipientsCombo extends JTextField{

	private Image searchImage = MyImage.getImage("user_16.png"); //$NON-NLS-1$
	private Image searchImageHighlighted = MyImage.getImage("user_16_hl.png"); //$NON-NLS-1$
	private boolean bHighlighted = false;
	
	private Component componentToRepaint=null;
	
	private boolean lookupActive = false;
	
	/**
	 * Owner passed to the lookup dialog; it stays null unless setFrameForLookupDialog is called.
	 */
	private JFrame frameForLookupDialog=null;
	
	public RecipientsCombo(){
		try {
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {

		setOpaque(false);
		// The text changes only through lookup, Escape or setRecipients, never by typing.
		setEditable(false);
		
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

            public void mouseMoved(MouseEvent e) {
            	this_mouseMoved(e);
            }
        });
        
		this.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				this_mouseClicked(e);
			}
			public void mouseExited(MouseEvent e) {
				this_mouseExited(e);
			}
		});
		
        addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				this_focusGained();
			}

			public void focusLost(FocusEvent e) {
				// Moves the caret back to the start so the beginning of a long list is visible
				// after leaving the field.
				setCaretPosition(0);
			}
		});
        
        addKeyListener(new java.awt.event.KeyAdapter() {

	        public void keyPressed(KeyEvent e) {
	        	// getModifiers must equal CTRL_MASK exactly, so Ctrl+Shift+Down does not open the
	        	// lookup.
	        	if (e.getKeyCode() == KeyEvent.VK_F2 || (e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == InputEvent.CTRL_MASK)){
	        		lookup();
	        	}
	        	else if (e.getKeyCode() == KeyEvent.VK_ESCAPE){
	        		setText("");
	        	}
	        }
        });
	}
	
	
	public void setComponentToRepaint(Component component){
		componentToRepaint = component;
	}

	public void paintComponent(Graphics graphics){
		
		super.paintComponent(graphics);

		if (graphics == null){
			return;
		}
		int nWidth = getWidth();
		// The 12x13 px icon sits 15 px from the right edge and is centred vertically, e.g. height
		// 25 gives y = (25-13)/2 = 6.
		nWidth = nWidth - 15;
		int nHeight = getHeight();
		nHeight = nHeight - 13;
		nHeight = nHeight / 2;
		
		if (bHighlighted){
			graphics.drawImage(searchImageHighlighted, nWidth, nHeight, 12, 13, this);
		}
		else{
			graphics.drawImage(searchImage, nWidth, nHeight, 12, 13, this);
		}
	}
	
	void this_mouseMoved(MouseEvent e) {
		
		try{
			Point movePoint = e.getPoint();
			int nWidth = getWidth();
			// With right-aligned text the hover zone is the left 14 px instead of the right 15 px,
			// while this_mouseClicked checks only the right edge.
			if (getHorizontalAlignment() == SwingConstants.RIGHT){
				if (movePoint.getX() < 14){
					// Repaints only when the highlight state changes, not on every move.
					if (!bHighlighted){
						bHighlighted = true;
						repaint();
					}
				}
				else{
					if (bHighlighted){
						bHighlighted = false;
						repaint();
					}
				}
			}
			else{
				if (movePoint.getX() > nWidth - 15){
					if (!bHighlighted){
						bHighlighted = true;
						repaint();
					}
				}
				else{
					if (bHighlighted){
						bHighlighted = false;
						repaint();
					}
				}
			}
		}
		catch (Exception ignore){
			
		}
	}

	void this_mouseClicked(MouseEvent e) {
		
		Point clickPoint = e.getPoint();
		int nWidth = getWidth();
		if (clickPoint.getX() > nWidth - 15){
			lookup();
		}
	}
	
	void this_mouseExited(MouseEvent e) {
		
		if (bHighlighted){
			bHighlighted = false;
			repaint();
		}
	}

	void this_focusGained() {
		try {
			int nCaretPos = 0;
			setCaretPosition(nCaretPos);
			// Putting the caret at 0 and then moving it to the end selects all the text on focus.
			moveCaretPosition(getText().length());
		}
		catch (Exception ignore) {
		}
	}
	
	public void setFrameForLookupDialog(JFrame frameForLookupDialog) {
		this.frameForLookupDialog = frameForLookupDialog;
	}
	
	public void lookup() {

		if (lookupActive)
		{
			return;
		}
		
		try {

			int nHeight = getHeight();
			Point screenPoint = getLocationOnScreen();
			screenPoint = new Point(screenPoint.x, screenPoint.y);

			Point lookupPoint = new Point();
			// Places the dialog directly below the field, in screen coordinates.
			int nY = screenPoint.y + nHeight;
			int nX = screenPoint.x;

			lookupPoint.setLocation(nX, nY);
			int nScreenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			int nScreenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int nLookupWidth = 600;

			// A 600 px dialog that would run off the right of the screen is right-aligned with the
			// field instead, e.g. x 1500, field width 200, screen 1920: 2100 > 1920, so x becomes
			// 1500+200-600 = 1100.
			if (nX + nLookupWidth > nScreenWidth) {
				nX = nX + getWidth() - nLookupWidth;
				lookupPoint.setLocation(nX, nY);
			}

			RecipientsLookupDialog lookupDialog = new RecipientsLookupDialog(frameForLookupDialog, "", true); //$NON-NLS-1$

			String selection = getText();

			// The current text is preselected in the dialog only when it is non-empty.
			if (selection != null && selection.length() > 0) {
				lookupDialog.setSelectedEntities(selection);
			}

			lookupDialog.setLocation(lookupPoint);
			lookupDialog.setVisible(true);

			// The result is read right after setVisible returns, which relies on setVisible
			// blocking until the dialog is closed.
			if (lookupDialog.getOk()){
				setText(lookupDialog.getSelectedEntities());
			}
		}
		catch (Exception ex) {
			// Any failure is reported through ErrorHandler, including getLocationOnScreen on a
			// field that is not showing.
			new ErrorHandler(ex).show();
		}
	}
	
	public void setRecipients(String recipients){
		
		setText(recipients);
		
		// Only setRecipients triggers this extra repaint; lookup and Escape change the text
		// without it.
		if (componentToRepaint!=null){
			componentToRepaint.repaint();
		}
	}
}
