/*
 * Shows a vertical column of thumbnails: when enabled, one for the form panel first, then one per
 * entry of the attachment vector, where only PDF attachments get a BinaryAttachmentThumbnail from
 * AttachmentUtilities. refresh rebuilds every child from this state and carries over the column
 * counts set on the old thumbnails. The isRefreshing flag makes overlapping calls return early
 * unless breakThread is set, and stopRendering lets another caller end the attachment loop between
 * items. The selection is kept as an attachment UID plus a page, where a null UID stands for the
 * form thumbnail; markSelectedPanel and showSelectedAttachmentPage apply it to the current
 * children.
 */
package com.jaltelio.form.view;

import com.jaltelio.flow.utilities.AttachmentUtilities;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.BinaryAttachmentThumbnail;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.VerticalFlowLayout;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AttachmentThumbnailsPanel extends JPanel {
	
	/**
	 * The color scheme
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	/**
	 * Source of the attachment thumbnails; null means none. refresh writes the column counts of
	 * existing thumbnails back into its entries.
	 */
	private Vector<BinaryAttachment> attachmentVector = null;
	
	/**
	 * UID of the selected attachment; null selects the form thumbnail, which markSelectedPanel
	 * recognises by its own null UID.
	 */
	private UUID attachmentUID = null;
	
	/**
	 * Selected page within that attachment; markSelectedPanel replaces it with the page the
	 * thumbnail actually marked.
	 */
	private int attachmentPage = 0;
	
	private FormFrame formFrame = null;
	
	protected FormPanel formPanel = null;
	
	/**
	 * Set under the lock in refresh and cleared at its end or on an early stop, so a second
	 * refresh without breakThread returns at once.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * Last thumbnail width; 0 means unset, and the no-width refresh overloads then use 60.
	 */
	private int nWidth = 0;
	
	/**
	 * Recorded only when the form thumbnail is marked, i.e. while attachmentUID is null.
	 */
	private int markedPanelHeight = 0;
	
	/**
	 * Polled before each attachment in refresh; refresh resets it to false at its start, so a stop
	 * request only works while the loop is running.
	 */
	private boolean stopRendering = false;
	
	private boolean showFormPanel = true;
	
	
	/**
	 * Errors from init are shown through ErrorHandler instead of being thrown, so the panel is
	 * always constructed.
	 */
	public AttachmentThumbnailsPanel() {
		try {
			init();
		} catch ( Exception ex ) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		this.setBackground(this.colorScheme.getDesktopBackground());
		VerticalFlowLayout vfl = new VerticalFlowLayout(VerticalFlowLayout.TOP, 2, 2, false, false);
		this.setLayout(vfl);
	}
	
	public void setFormFrame(FormFrame formFrame) {
		this.formFrame = formFrame;
	}
	
	public void setAttachmentVector(Vector<BinaryAttachment> attachmentVector) {
		this.attachmentVector = attachmentVector;
	}
	
	public void setFormPanel(FormPanel formPanel) {
		this.formPanel = formPanel;
	}
	
	/**
	 * After a refresh the first thumbnail is the form thumbnail when showFormPanel is set and
	 * formPanel is non-null; otherwise this changes the first attachment thumbnail.
	 */
	public void minimizeFormPanel() {
		Component[] component = this.getComponents();
		AttachmentThumbnail thumbNail = null;
		for ( int i = 0 ; i < component.length ; i++ ) {
			if ( component[i] instanceof AttachmentThumbnail ) {
				thumbNail = (AttachmentThumbnail) component[i];
				thumbNail.setColumnCount(3);
				break;
			}
		}
	}
	
	public void maximizeFormPanel() {
		Component[] component = this.getComponents();
		AttachmentThumbnail thumbNail = null;
		for ( int i = 0 ; i < component.length ; i++ ) {
			if ( component[i] instanceof AttachmentThumbnail ) {
				thumbNail = (AttachmentThumbnail) component[i];
				thumbNail.setColumnCount(1);
				break;
			}
		}
	}
	
	public void refresh() {
		if ( this.nWidth == 0 )
			this.nWidth = 60;
		
		this.refresh(this.nWidth, false);
	}
	
	public void refresh(boolean breakThread) {
		if ( this.nWidth == 0 )
			this.nWidth = 60;
		
		this.refresh(this.nWidth, breakThread);
	}
	
	public void refresh(int nWidth) {
		this.refresh(nWidth, false);
	}
	
	public void refresh(int nWidth, boolean breakThread) {
		
		// Stored before the guard, so even a call that returns early sets the width the next
		// refresh() uses.
		this.nWidth = nWidth;
		
		// checked and marked in one step, so two callers on different threads cannot both pass
		synchronized ( this ) {
			if ( this.isRefreshing && !breakThread )
				return;
			// mark a refresh as running
			this.isRefreshing = true;
		}
		
		AttachmentThumbnailsPanel thisPanel = this;
		
		try {
			// change cursor
			thisPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			this.stopRendering(false);
			this.setMinimumSize(new Dimension(nWidth, 80));
			
			// get the appropriate number of columns per attachment if laid out
			// multi column, default is 1 page per attachment
			int formColumns = 1;
			AttachmentThumbnail thumbNail = null;
			// Before the children are discarded, the column counts are saved. Each attachment
			// whose UID matches an old thumbnail takes that thumbnail's count, and the form
			// thumbnail's count goes into formColumns. A form thumbnail set to 3 columns is
			// therefore rebuilt with 3.
			if ( this.attachmentVector != null ) {
				Component[] component = this.getComponents();
				for ( int i = 0 ; i < component.length ; i++ ) {
					if ( component[i] instanceof AttachmentThumbnail ) {
						thumbNail = (AttachmentThumbnail) component[i];
						UUID attachmentUID = thumbNail.getAttachmentUID();
						if ( attachmentUID == null ) {
							formColumns = thumbNail.getColumnCount();
						}
						Iterator<BinaryAttachment> attachmentIterator = this.attachmentVector.iterator();
						BinaryAttachment attachment = null;
						while ( attachmentIterator.hasNext() ) {
							attachment = attachmentIterator.next();
							if ( attachment.getUID().equals(attachmentUID) ) {
								attachment.setColumns(thumbNail.getColumnCount());
							}
							
						}
					}
				}
			}

			thisPanel.removeAll();
			
			if ( this.showFormPanel ) {
				
				// A NullPointerException while building the form thumbnail is ignored and only
				// skips it; other errors restore the cursor and are shown.
				if ( this.formPanel != null ) {
					// add form attachment
					try {
						AttachmentThumbnail attachmentThumbnail = new AttachmentThumbnail(thisPanel, this.formPanel,
								nWidth, formColumns);
						attachmentThumbnail.setFormFrame(this.formFrame);
						
						thisPanel.add(attachmentThumbnail);
					} catch ( java.lang.NullPointerException nex ) {
						// ignored
					} catch ( Exception ex ) {
						// setting default cursor
						thisPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						new ErrorHandler("Exception adding formPanel", ex).show();
					}
				}
			}
			
			if ( this.attachmentVector != null ) {
				// add external attachments
				int attachmentNumber = 0;
				Iterator<BinaryAttachment> attachmentIterator = this.attachmentVector.iterator();
				BinaryAttachment attachment = null;
				while ( attachmentIterator.hasNext() ) {
					// On a stop request the rebuild ends early: the server buttons are re-enabled,
					// the cursor restored and the flag cleared. The finally block still runs, but
					// markSelectedPanel does not.
					if ( doStopRendering() ) {
						if ( ExsoFormSession.getDebugMode() ) {
							ExsoFormSession.addDebugMessage("rendering of attachments stopped.");
						}
						if ( this.formFrame != null && this.formFrame.getServerSplitPane() != null ) {
							this.formFrame.getServerSplitPane().enableServerButtons(true);
						}
						thisPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						this.isRefreshing = false;
						return;
					}
					try {
						attachmentNumber++;
						attachment = attachmentIterator.next();
						attachment.getType();
						BinaryAttachmentThumbnail thumbnail = null;
						
						// creating a thumbnail
						if ( attachment.getType() == BinaryAttachment.TYPE_PDF ) {
							thumbnail = AttachmentUtilities.getInstance().createAttachmentThumbnail(attachment, nWidth);
						}
						
						AttachmentThumbnail attachmentThumbnail = new AttachmentThumbnail(thisPanel, thumbnail,
								attachment, nWidth, attachmentNumber);
						attachmentThumbnail.setFormFrame(this.formFrame);
						
						thisPanel.add(attachmentThumbnail);
					}
					// may occur during asynchronous updates of swing components: the remaining
					// attachments are skipped
					catch ( java.util.ConcurrentModificationException ex ) {
						break;
					} catch ( Exception ex ) {
						// setting default cursor
						thisPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						new ErrorHandler(ex).show();
						// The remaining attachments are skipped, but markSelectedPanel below still
						// runs on those already added.
						break;
					}
				}
			}
			
			// Reapplies the stored selection to the freshly built thumbnails.
			this.markSelectedPanel();
			
		}
		// ignored: may occur during asynchronous updates of swing components
		catch ( ConcurrentModificationException cmex ) {
		} finally {
			// the window is laid out on the event thread: laid out here, it holds the tree lock
			// while the ribbon waits for it
			if ( this.formFrame != null ) {
				SwingUtilities.invokeLater(this.formFrame::revalidate);
			}
			this.repaint();
		}
		
		// setting default cursor
		thisPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		this.isRefreshing = false;
	}
	
	/**
	 * Stores the selection and marks it at once; the page may be corrected by markSelectedPanel.
	 */
	public void setSelectedAttachmentPage(UUID attachmentUID, int attachmentPage) {
		this.attachmentUID = attachmentUID;
		this.attachmentPage = attachmentPage;
		this.markSelectedPanel();
	}
	
	public UUID getAttachmentUID() {
		return this.attachmentUID;
	}
	
	public int getSelectedAttachmentPage() {
		return this.attachmentPage;
	}
	
	/**
	 * First unmarks each thumbnail with 0. With a null UID, the form thumbnail is marked with 1
	 * and its marked height recorded. Otherwise the matching thumbnail marks the stored page, and
	 * the page it returns becomes the stored page.
	 */
	public void markSelectedPanel() {
		Component[] allComponents = this.getComponents();
		for ( int i = 0 ; i < allComponents.length ; i++ ) {
			if ( allComponents[i] instanceof AttachmentThumbnail ) {
				AttachmentThumbnail thumbnail = (AttachmentThumbnail) allComponents[i];
				thumbnail.markSelectedPanel(0);
				if ( this.attachmentUID == null ) {
					if ( thumbnail.getAttachmentUID() == null ) {
						thumbnail.markSelectedPanel(1);
						this.markedPanelHeight = thumbnail.getMarkedPanelHeight();
					}
				} else {
					if ( this.attachmentUID.equals(thumbnail.getAttachmentUID()) ) {
						this.attachmentPage = thumbnail.markSelectedPanel(this.attachmentPage);
					}
				}
				
			}
		}
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Only the first thumbnail whose UID matches shows its page; with a null UID every thumbnail
	 * is unmarked and none is shown.
	 */
	public void showSelectedAttachmentPage() {
		Component[] allComponents = this.getComponents();
		for ( int i = 0 ; i < allComponents.length ; i++ ) {
			if ( allComponents[i] instanceof AttachmentThumbnail ) {
				AttachmentThumbnail thumbnail = (AttachmentThumbnail) allComponents[i];
				thumbnail.markSelectedPanel(0);
				if ( this.attachmentUID != null ) {
					if ( this.attachmentUID.equals(thumbnail.getAttachmentUID()) ) {
						thumbnail.showSelectedPage(this.attachmentPage);
						break;
					}
				}
				
			}
		}
		this.revalidate();
		this.repaint();
	}
	
	public int getMarkedPanelHeight() {
		return this.markedPanelHeight;
	}
	
	/**
	 * Thumbnails are cleaned up and other children removed. With the vector and formPanel then
	 * null, refresh rebuilds an empty panel.
	 */
	public void clear() {
		Component[] allComponents = this.getComponents();
		for ( int i = 0 ; i < allComponents.length ; i++ ) {
			if ( allComponents[i] instanceof AttachmentThumbnail ) {
				AttachmentThumbnail thumbnail = (AttachmentThumbnail) allComponents[i];
				thumbnail.cleanUp();
			} else {
				// remove instantly
				this.remove(allComponents[i]);
			}
		}
		this.attachmentVector = null;
		this.attachmentPage = 0;
		this.formPanel = null;
		this.refresh();
	}
	
	/**
	 * Does not rebuild; the width takes effect at the next refresh() without a width argument.
	 */
	public void setThumbnailWidth(int nWidth) {
		this.nWidth = nWidth;
	}
	
	public int getThumbnailWidth() {
		return this.nWidth;
	}
	
	public boolean doStopRendering() {
		return this.stopRendering;
	}
	
	public void stopRendering(boolean stopRendering) {
		this.stopRendering = stopRendering;
	}
	
	public void setShowFormPanel(boolean showFormPanel) {
		this.showFormPanel = showFormPanel;
	}
	
	public boolean getShowFormPanel() {
		return this.showFormPanel;
	}
	
	/**
	 * Counts vector entries only, so the form thumbnail is not included.
	 */
	public int getAttachmentCount() {
		int attachmentCount = 0;
		if ( this.attachmentVector != null ) {
			attachmentCount = this.attachmentVector.size();
		}
		return attachmentCount;
	}
	
	public int getSelectedAttachmentNumber() {
		return 0;
	}
}
