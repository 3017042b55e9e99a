/*
 * Hosts a form's content scroll pane in one of two cards: a horizontal split pane with attachment
 * thumbnails on the left and the content on the right, or a plain panel with the content alone.
 * split() moves the content pane between the two cards and switches the shown card. The divider
 * position is loaded from and saved back to storage kept under this panel's class name. Each user
 * divider move clamps it to at least 64 pixels, resizes the thumbnails and repaints the frame's
 * memos. The thumbnails pane needs to be set before a content pane, since split() and the divider
 * listener use it whenever content is present.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.view.components.ContentScrollPane;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ExsoFormContentPanel extends JPanel {

	private ExsoFormContentPanel thisPanel = this;

	private FormFrame formFrame = null;
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private CardLayout cardLayout = new CardLayout();
	private JSplitPane splitPane = new JSplitPane();
	private JPanel auxPanel = new JPanel();
	private ContentScrollPane contentScrollPane = null;
	private AttachmentThumbnailsScrollPane attachmentThumbnailsScrollPane = null;

	/**
	 * Card names under which the split pane and the plain content panel are registered with the
	 * CardLayout.
	 */
	private static String split = "SPLIT";
	private static String noSplit = "NOSPLIT";
	private boolean bSplit = false;

	/**
	 * Last known divider position in pixels; 0 means none is known, and split(true) then uses 50.
	 */
	private int dividerLocation = 0;

	/**
	 * With no content pane, the split(true) call at the end of init shows nothing until
	 * setContentScrollPane supplies one.
	 */
	public ExsoFormContentPanel() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Puts the thumbnails in the left side of the split pane before init shows the content in the
	 * split view.
	 */
	public ExsoFormContentPanel(ContentScrollPane contentScrollPane, AttachmentThumbnailsScrollPane attachmentThumbnailsScrollPane) {
		this.contentScrollPane = contentScrollPane;
		this.attachmentThumbnailsScrollPane = attachmentThumbnailsScrollPane;
		if (contentScrollPane != null) {
			contentScrollPane.setBorder(BorderFactory.createEmptyBorder());
		}
		if (attachmentThumbnailsScrollPane != null) {
			attachmentThumbnailsScrollPane.setBorder(BorderFactory.createEmptyBorder());
		}
		splitPane.setLeftComponent(attachmentThumbnailsScrollPane);
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {

		setLayout(cardLayout);
		setBorder(BorderFactory.createEmptyBorder());
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		// The stored position is keyed by the runtime class name, so it is shared by every
		// instance of this class.
		dividerLocation = EXSOSystemFunctions.getDividerPosition(thisPanel.getClass().getName());
		splitPane.setDividerLocation(dividerLocation);
		add(splitPane, split);
		add(auxPanel, noSplit);
		auxPanel.setLayout(new BorderLayout());

		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		// The tablet setting is read as a boolean with "false" as default; on tablets the divider
		// is widened to 10 pixels for easier dragging.
		boolean isTablet = new Boolean(EXSOSystemFunctions.getProperty("tabletLookup", "false")).booleanValue();
		if (isTablet) {
			splitPane.setDividerSize(10);
		}

		splitPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// split() raises the refreshing flag while it rearranges the split pane, so
				// divider changes caused by that rearranging are neither clamped nor saved.
				if (attachmentThumbnailsScrollPane.getIsRefreshing()) {
					return;
				}
				if (e.getPropertyName().equals("dividerLocation") && !e.getOldValue().equals(e.getNewValue())) {
					dividerLocation = (Integer) e.getNewValue();
					// Clamping calls setDividerLocation again, which fires a second change event;
					// that one, e.g. from 40 to 64, passes the check and saves 64.
					if (dividerLocation < 64) {
						// keep a minimum width for the thumbnails
						dividerLocation = 64;
						splitPane.setDividerLocation(dividerLocation);
					}
					EXSOSystemFunctions.setDividerPosition(thisPanel.getClass().getName(), dividerLocation);
					if (ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage("splitting attachmentPanel, divider location is " + dividerLocation);
					}
					// width left for the thumbnails themselves
					int nThumbnailsWidth = dividerLocation - 36;
					if (nThumbnailsWidth > 0) {
						attachmentThumbnailsScrollPane.refresh(nThumbnailsWidth);
					}
					if (formFrame != null) {
						formFrame.repaintMemos();
					}
				}
			}
		});
		split(true);

	}

	public void setFormFrame(FormFrame formFrame) {
		this.formFrame = formFrame;
	}

	public void setContentScrollPane(ContentScrollPane contentScrollPane) {
		this.contentScrollPane = contentScrollPane;

		if (contentScrollPane != null) {
			contentScrollPane.setBorder(BorderFactory.createEmptyBorder());
		}

		// Reapplies the current mode so the new content pane is placed into whichever card is
		// showing.
		split(this.bSplit);
	}

	public ContentScrollPane getContentScrollpane() {
		return this.contentScrollPane;
	}

	public void setAttachmentThumbnailsScrollPane(AttachmentThumbnailsScrollPane attachmentThumbnailsScrollPane) {
		this.attachmentThumbnailsScrollPane = attachmentThumbnailsScrollPane;
		if (attachmentThumbnailsScrollPane != null) {
			attachmentThumbnailsScrollPane.setBorder(BorderFactory.createEmptyBorder());
		}
		splitPane.setLeftComponent(attachmentThumbnailsScrollPane);
	}

	public AttachmentThumbnailsScrollPane getAttachmentThumbnailsScrollPane() {
		return this.attachmentThumbnailsScrollPane;
	}

	public void revalidate() {
		super.revalidate();
	}

	/**
	 * Does nothing while no content pane is set, though the requested mode is still remembered for
	 * setContentScrollPane.
	 */
	public void split(boolean bSplit) {

		this.bSplit = bSplit;
		if (contentScrollPane != null) {
			attachmentThumbnailsScrollPane.setIsRefreshing(true);
			// wenn das AttachmentPanel mit den Thumbnails gezeigt werden soll,
			// muss contentScrollPane in den rechten Bereich
			// des SplitPanes
			if (bSplit) {
				// A Swing component has only one parent, so adding the content pane here removes
				// it from auxPanel, and adding it to auxPanel below takes it out of the split
				// pane.
				splitPane.setRightComponent(contentScrollPane);
				if (dividerLocation != 0) {
					splitPane.setDividerLocation(dividerLocation);
				} else {
					splitPane.setDividerLocation(50);
				}
				cardLayout.show(this, split);
				attachmentThumbnailsScrollPane.setIsRefreshing(false);

			} else {
				// contentScrollPane ist einfach in ExsoFormContentPanel
				// angefügt (auxPanel)
				auxPanel.removeAll();
				auxPanel.add(contentScrollPane, BorderLayout.CENTER);
				cardLayout.show(this, noSplit);
			}
		}
	}

	public Point getPositionForMemos() {
		// Gives the content pane's top-left corner in screen coordinates; it requires a content
		// pane that is currently showing on screen.
		return contentScrollPane.getLocationOnScreen();
	}

	/**
	 * Sets the split pane too, so the divider listener may clamp the value to 64 and save it,
	 * after which the field holds the clamped value.
	 */
	public void setDividerLocation(int dividerLocation) {
		this.dividerLocation = dividerLocation;
		splitPane.setDividerLocation(dividerLocation);
	}

	public int getDividerLocation() {
		return this.dividerLocation;
	}

}
