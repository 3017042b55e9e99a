package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * this Icon paints a tiny closeTabIcon within a tabbedpane
 * 
 *
 */
public class TabCloseIcon implements Icon {
	private Icon mIcon;
	private JTabbedPane mTabbedPane = null;
	private transient Rectangle mPosition = null;
	private MouseAdapter mMouseListener = null;
	private MouseMotionAdapter mMotionListener = null;
	
	static Icon ICON_NORMAL = MyImage.getImageIcon("closeTab.gif");
	static Icon ICON_HIGHLIGHTED = MyImage.getImageIcon("closeTab_hl.gif");
	
	/**
	 * std constructor
	 */
	public TabCloseIcon() {
		mIcon = ICON_NORMAL;
	}
	
	/**
	 * paint the icon at tab
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// initialize references to relevant components and listeners
		// when not yet attached to a pane
		if (mTabbedPane == null) {
			// c must be a JTabbedPane. Listeners are attached to the pane that paints this icon
			// and detached once they have removed its tab.
			mTabbedPane = (JTabbedPane)c;
		
			// add listener to handle when tab is removed
			mTabbedPane.addMouseListener(mMouseListener = new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// we check isConsumed() in case this is handled by 
					// other listeners
					if (!e.isConsumed() && 
						mPosition.contains(e.getX(), e.getY())) {
					
						// Removes the currently selected tab.
						int index = mTabbedPane.getSelectedIndex();
						mTabbedPane.remove(index);
						detach();
						
						e.consume();
					}
				}
			});
		
			// add listener to switch the close icon when mouse is over it
			mTabbedPane.addMouseMotionListener(mMotionListener = new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {
					// Only swaps mIcon; the change shows on the next repaint.
					if (mPosition.contains(e.getX(), e.getY()))
						mIcon = ICON_HIGHLIGHTED;
					else
						mIcon = ICON_NORMAL;
				}
			});
		}
		
		// set/reset position where icon should be drawn
		mPosition = new Rectangle(x, y, getIconWidth(), getIconHeight());
		// mPosition moves with each paint, so hit tests use the last painted location. The
		// listeners that read it exist only after the first paint has set it.
		mIcon.paintIcon(c, g, x, y);
	}
	
	/**
	 * The pane may show this icon inside another icon (ClosableTabbedPane), so indexOfTab cannot
	 * find it; the listener that removed the tab detaches instead.
	 */
	private void detach() {
		mTabbedPane.removeMouseListener(mMouseListener);
		mTabbedPane.removeMouseMotionListener(mMotionListener);
		mTabbedPane = null;
	}
	
	/**
	 * returns the icons width
	 */
	public int getIconWidth() {
		// The size follows whichever icon is current.
		return mIcon.getIconWidth();
	}
	
	/**
	 * returns the icons height
	 */
	public int getIconHeight() {
		return mIcon.getIconHeight();
	}
}
