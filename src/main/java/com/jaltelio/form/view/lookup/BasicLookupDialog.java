/*
 * Provides the base lookup dialog whose dataset, selection, result, font, zoom and rotation
 * methods are no-op defaults for subclasses to override. It can paint itself into an image, and it
 * supplies a key adapter for Print Screen. On that key, the adapter draws this dialog and a mouse
 * pointer image onto the parent frame's screenshot. It then writes the result as a full-size GIF
 * and a 600-pixel-wide GIF to a directory kept in the session, asking for that directory only the
 * first time.
 */
package com.jaltelio.form.view.lookup;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class BasicLookupDialog extends JDialog {
	
	private Datasource datasource = null;
	/**
	 * Kept only for the Print Screen capture; the Swing owner of the dialog is a separate frame.
	 */
	private JFrame parentFrame = null;
	
	public BasicLookupDialog(JFrame frame, String title, boolean modal, Datasource datasource) {
		// The owner is a fresh JFrame rather than the given frame, and the windowClosed handler
		// below disposes that owner together with the dialog.
		super(new JFrame(), title, modal);
		parentFrame = frame;
		this.datasource = datasource;
        addWindowListener(new WindowAdapter() {
        	// Losing focus, for example by clicking another window, disposes the dialog, so it
        	// behaves like a popup.
        	public void windowDeactivated(WindowEvent e) {
            dispose();
        	}
        	public void windowClosed(WindowEvent e) {
            getOwner().dispose();
        	}
        });
	}
	
	public void setDataset(Dataset dataset) {}
	
	public Dataset getDataset() {
		return null;
	}
	
	/**
	 * The default of -1 means no row is selected, which is the same convention JTable uses.
	 */
	public int getSelectedRow() {
		return -1;
	}
	
	public boolean getOk() {
		return false;
	}
	
	public void setFontSize(int nFontSize) {}
	
	public void setZoomFactor(int zoomFactor) {}
	
	public void setQuadrantRotation(int nRotation) {}
	
	/**
	 * Paints the dialog at its current size into an RGB image. A zero width or height makes the
	 * BufferedImage constructor throw; the error is shown and null is returned.
	 */
	public BufferedImage getScreenshot() {
		BufferedImage newScreenShot = null;
		try {
			newScreenShot = new BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_INT_RGB);
			paint(newScreenShot.getGraphics());
		} catch (Exception ignore) {
			new ErrorHandler("Screenshot",ignore).show();
		}
		return newScreenShot;
	}
	
	// Print screen: saves the parent frame with this dialog and the mouse pointer drawn over it, full size and scaled down
	private KeyAdapter hotKeyAdapter = new KeyAdapter() {
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_PRINTSCREEN) {
				if (parentFrame != null) {
					try {
						// The parent frame must be a FormFrame; any other frame type throws a
						// ClassCastException, which is reported by the outer catch.
						BufferedImage screenShot = ((FormFrame) parentFrame).getScreenshot();
						BufferedImage dialogScreenShot = getScreenshot();
						Point location = getLocationOnScreen();
						((FormFrame) parentFrame).getFormScrollPane();
						Point parentLocation = parentFrame.getLocationOnScreen();
						// Both locations are in screen coordinates, so the difference is where the
						// dialog image goes inside the frame screenshot.
						int newX = location.x - parentLocation.x;
						int newY = location.y - parentLocation.y;
						if (parentFrame.isUndecorated()) {
							newX = newX - 10;
							newY = newY - 10;
						}
						// Negative offsets rise in steps of 10 until they are non-negative, so -23
						// becomes 7 and the dialog image never starts above or left of the
						// screenshot.
						while (newX < 0) {
							newX = newX + 10;
						}
						while (newY < 0) {
							newY = newY + 10;
						}
						screenShot.getGraphics().drawImage(dialogScreenShot, newX, newY, null);
						try {
							Image mousePointer = MyImage.getImage("mousepointer.png");
							// A null result means the pointer is not over the frame. In that case
							// the dialog-relative position is shifted by the dialog offset, so a
							// pointer at 5,8 in a dialog at offset 100,40 is drawn at 105,48.
							java.awt.Point mousePosition = parentFrame.getMousePosition(true);
							if (mousePosition == null) {
								mousePosition = getMousePosition(true);
								int newMouseX = mousePosition.x + newX;
								int newMouseY = mousePosition.y + newY;
								mousePosition.setLocation(new Point(newMouseX,newMouseY));
							}
							if (ExsoFormSession.getDebugMode()) {
								ExsoFormSession.addDebugMessage("Mouse on " + String.valueOf(mousePosition.x) + ":" + String.valueOf(mousePosition.y));
							}
							Graphics2D g2d = (Graphics2D) screenShot.getGraphics();
							g2d.drawImage(mousePointer, mousePosition.x, mousePosition.y, null);
						} catch (Exception ignore) {
							new ErrorHandler("MousePointer",ignore).show();
						}
						BufferedImage smallScreenShot = null;
						// The height keeps the aspect ratio, so a 1200x800 screenshot becomes
						// 600x400.
						int nWidth = 600;
						int realWidth = screenShot.getWidth();
						int realHeight = screenShot.getHeight();
						int nTargetHeight = (realHeight * nWidth) / realWidth;
						Image tempSmallScreenShot = screenShot.getScaledInstance(nWidth, nTargetHeight, Image.SCALE_SMOOTH);
						smallScreenShot = new BufferedImage(tempSmallScreenShot.getWidth(null), tempSmallScreenShot.getHeight(null), BufferedImage.TYPE_INT_RGB);
						Graphics g = smallScreenShot.createGraphics();
						g.drawImage(tempSmallScreenShot, 0, 0, null);
						g.dispose();
						// The directory is asked for only while the session has none. Cancelling
						// the chooser writes nothing, and a chosen path is reused for later
						// presses.
						if (ExsoFormSession.getScreenShotPath() == null) {
							JFileChooser fileChooser = new JFileChooser();
							fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							int state = fileChooser.showSaveDialog(parentFrame);
							if (state != JFileChooser.APPROVE_OPTION) {
								return;
							}
							String exportPath = fileChooser.getSelectedFile().getAbsolutePath();
							ExsoFormSession.setScreenShotPath(exportPath);
						}
						String exportPath = ExsoFormSession.getScreenShotPath();
						String sSep = System.getProperty("file.separator");
						if (!exportPath.endsWith(sSep)) {
							exportPath = exportPath + sSep;
						}
						// Each press writes two files whose names carry a millisecond timestamp,
						// so repeated presses do not overwrite earlier shots.
						String fileName = "exsoform_" + String.valueOf(System.currentTimeMillis()) + ".gif";
						String screenShotFile = exportPath + fileName;
						ImageIO.write(screenShot, "gif", new File(screenShotFile));
						fileName = "exsoform_small_" + String.valueOf(System.currentTimeMillis()) + ".gif";
						screenShotFile = exportPath + fileName;
						ImageIO.write(smallScreenShot, "gif", new File(screenShotFile));
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
				}
			}
		}
	};
	
	/**
	 * Subclasses attach this adapter to a focusable component; LookupDialog attaches it to its
	 * table.
	 */
	public KeyAdapter getHotkeyAdapter() {
		return hotKeyAdapter;
	}

}
