/*
 * Shows attachment thumbnails in a vertically scrolling view, with a header that holds an
 * attachment count and two arrow buttons. The buttons move through the thumbnails based on which
 * ones are currently visible. Files dropped onto the viewport are read into byte arrays, wrapped
 * as BinaryAttachment objects and handed to ContentManager, after which the owning FormFrame is
 * asked to redisplay. Most other methods pass straight through to the inner
 * AttachmentThumbnailsPanel. Refreshing runs the panel's refresh on a SwingWorker, guarded by a
 * volatile isRefreshing flag that done() clears, and a refresh requested while the flag is set is
 * dropped rather than queued.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

public class AttachmentThumbnailsScrollPane extends JScrollPane
{
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private Translator translator = Translator.getInstance();
    /**
     * Reference to the outer instance, so the anonymous listeners and workers below can reach it,
     * since inside them "this" is the anonymous object.
     */
    private AttachmentThumbnailsScrollPane thisScrollPane = this;
    /**
     * The component placed in the viewport; the arrow buttons read its child components and their
     * bounds to decide where to scroll.
     */
    private AttachmentThumbnailsPanel thumbnailsPanel = new AttachmentThumbnailsPanel();
    private FormFrame formFrame = null;
    /**
     * Volatile because worker threads read and write it while callers on other threads test it; it
     * stays true from the start of a refresh until its done() runs.
     */
    private volatile boolean isRefreshing = false;
    /**
     * Optional; when set, this frame is revalidated after each refresh completes.
     */
    private JFrame frameToRevalidate = null;

    // Header
    private JPanel columnHeader = new JPanel();
    private JXLabel headlineLabel = new JXLabel();
    private NakedButton nextAttachmentButton = new NakedButton();
    private NakedButton previousAttachmentButton = new NakedButton();

    /**
     * Any exception from init is shown through ErrorHandler instead of being thrown, so the
     * constructor always returns, possibly with the header or the drop target left unset.
     */
    public AttachmentThumbnailsScrollPane(FormFrame formFrame)
    {
        try
        {
            this.formFrame = formFrame;
            this.init();
        }
        catch (Exception ex)
        {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception
    {
        // Init des Headers
        this.columnHeader.setLayout(new BorderLayout());
        this.columnHeader.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        this.columnHeader.add(this.headlineLabel, BorderLayout.CENTER);

        // Buttons init
        this.nextAttachmentButton.setIcon(this.colorScheme.getSvgIcon("arrow_down.svg", new Dimension(14, 14)));
        // Scans the children top-down for the first one overlapping the visible area, then walks
        // forward to the first child after it that no longer overlaps, and scrolls to it. For
        // example, with children 0 to 4 where 1 and 2 are visible, index 1 is found, 2 is still
        // visible, and 3 is not, so the view scrolls to 3.
        this.nextAttachmentButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    StringBuffer sbLog = new StringBuffer();
                    Rectangle visibleRect = thumbnailsPanel.getVisibleRect();
                    Component[] components = thumbnailsPanel.getComponents();
                    Component child = null;
                    Component newChild = null;
                    AttachmentThumbnail attachmentToScrollTo = null;
                    Rectangle childBounds = null;
                    Rectangle newChildBounds = null;
                    boolean doBreak = false;

                    for (int index=0; index<components.length; index++)
                    {
                        child = components[index];
                        childBounds = child.getBounds();

                        // Erste sichtbare Komponente ermitteln
                        if (childBounds.intersects(visibleRect))
                        {
                            sbLog.append("Komponente "+String.valueOf(index)+" ist sichtbar.\r\n");

                            // Wenn dies nicht die letzte Komponente ist
                            if (index < components.length-1)
                            {
                                // Stops at the first successor outside the visible area; if every
                                // later child is still visible, nothing is scrolled.
                                for (int index2=index+1; index2<components.length; index2++)
                                {
                                    newChild = components[index2];
                                    newChildBounds = newChild.getBounds();

                                    if (!newChildBounds.intersects(visibleRect))
                                    {
                                        sbLog.append("Komponente "+String.valueOf(index2)+" ist nicht mehr sichtbar.\r\n");
                                        doBreak = true;

                                        // Prüfen ob die Komponente eine Attachment Thumbnail ist
                                        if (newChild instanceof AttachmentThumbnail)
                                            attachmentToScrollTo = (AttachmentThumbnail) newChild;

                                        break;
                                    }
                                    else
                                        sbLog.append("Komponente "+String.valueOf(index2)+" ist noch sichtbar.\r\n");
                                }
                            }
                        }

                        // Ends the outer scan once a non-visible successor has been found, even
                        // when that child is not an AttachmentThumbnail and so no scroll follows.
                        if (doBreak)
                            break;
                    }

                    if (attachmentToScrollTo != null)
                    {
                        // Achtung Hack!!! Müssen wir den VScrollbar wieder auf Nullsetzen damit er unsere Position nicht wieder überschreibt.
                        thisScrollPane.getVerticalScrollBar().getModel().setValue(0);
                        // With the view back at position zero, the thumbnail's bounds, which are
                        // relative to thumbnailsPanel, line up with the viewport coordinates that
                        // scrollRectToVisible works in.
                        thisScrollPane.getViewport().scrollRectToVisible(attachmentToScrollTo.getBounds());
                    }

                    sbLog = null;
                }
            }
        );

        this.previousAttachmentButton.setIcon(this.colorScheme.getSvgIcon("arrow_up.svg", new Dimension(14, 14)));
        // Mirror image of the next button: it scans from the last child upward for the lowest
        // visible one, then walks backwards to the first earlier child that is not visible. For
        // example, with 3 and 4 visible out of 0 to 4, index 4 is found, 3 is still visible, and 2
        // is not, so the view scrolls to 2.
        this.previousAttachmentButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    StringBuffer sbLog = new StringBuffer();
                    Rectangle visibleRect = thumbnailsPanel.getVisibleRect();
                    Component[] components = thumbnailsPanel.getComponents();
                    Component child = null;
                    Component newChild = null;
                    AttachmentThumbnail attachmentToScrollTo = null;
                    Rectangle childBounds = null;
                    Rectangle newChildBounds = null;
                    boolean doBreak = false;

                    for (int index=components.length-1; index>=0; index--)
                    {
                        child = components[index];
                        childBounds = child.getBounds();

                        // Erste sichtbare Komponente ermitteln
                        if (childBounds.intersects(visibleRect))
                        {
                            sbLog.append("Komponente "+String.valueOf(index)+" ist sichtbar.\r\n");

                            // Wenn dies nicht die erste Komponente ist
                            if (index > 0)
                            {
                                // Starting one above the visible child, the first earlier child
                                // outside the view is the target; index 0 being visible means
                                // there is nothing above and no scroll happens.
                                for (int index2=index-1; index2>=0; index2--)
                                {
                                    newChild = components[index2];
                                    newChildBounds = newChild.getBounds();

                                    if (!newChildBounds.intersects(visibleRect))
                                    {
                                        sbLog.append("Komponente "+String.valueOf(index2)+" ist nicht mehr sichtbar.\r\n");
                                        doBreak = true;

                                        // Prüfen ob die Komponente eine Attachment Thumbnail ist
                                        if (newChild instanceof AttachmentThumbnail)
                                            attachmentToScrollTo = (AttachmentThumbnail) newChild;

                                        break;
                                    }
                                    else
                                        sbLog.append("Komponente "+String.valueOf(index2)+" ist noch sichtbar.\r\n");
                                }
                            }
                        }

                        if (doBreak)
                            break;
                    }

                    if (attachmentToScrollTo != null)
                    {
                        // Achtung Hack!!! Müssen wir den VScrollbar wieder auf Null setzen damit er unsere Position nicht wieder überschreibt.
                        thisScrollPane.getVerticalScrollBar().getModel().setValue(0);
                        thisScrollPane.getViewport().scrollRectToVisible(attachmentToScrollTo.getBounds());
                    }

                    sbLog = null;
                }
            }
        );

        // Non-opaque so the header background shows through; FlowLayout places the down arrow
        // before the up arrow, with a 5-pixel gap.
        JPanel auxPanel = new JPanel();
        auxPanel.setOpaque(false);
        auxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        auxPanel.add(this.nextAttachmentButton);
        auxPanel.add(this.previousAttachmentButton);
        this.columnHeader.add(auxPanel, BorderLayout.EAST);
        this.setColumnHeaderView(this.columnHeader);

        // Keeping the scroll bar always visible keeps the viewport width the same whether or not
        // the thumbnails overflow.
        this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
        this.getViewport().add(this.thumbnailsPanel);
        // Each arrow click or wheel notch moves the view by 16 pixels.
        this.getVerticalScrollBar().setUnitIncrement(16);

        // Drag and Drop Support
        getViewport().setDropTarget(new DropTarget()
            {
                // Accepts the drop as a link and reads the platform file list; getTransferData
                // throws for any other content, and the outer catch reports that. Each file is
                // handled in its own try, so one unreadable file does not stop the rest.
                public synchronized void drop(DropTargetDropEvent evt)
                {
                    try
                    {
                        evt.acceptDrop(DnDConstants.ACTION_LINK);

                        List<File> droppedFiles = (List) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

                        for (File file : droppedFiles)
                        {
                            int nAttachmentType = 0;
                            FileManager fileManager = new FileManager();
                            byte[] byteArray = null;

                            try
                            {
                                // The type is chosen by a case-insensitive check of the path's
                                // ending. For example, a path ending in "Scan.PDF" becomes
                                // TYPE_PDF, one ending in ".jpg" becomes TYPE_IMAGE, and anything
                                // else becomes TYPE_OTHER.
                                String fileName = file.getAbsolutePath();

                                // Attachment Typ ermitteln
                                if (fileName.toLowerCase().endsWith(".pdf"))
                                    nAttachmentType = BinaryAttachment.TYPE_PDF;
                                else if (fileName.toLowerCase().endsWith(".jpg"))
                                    nAttachmentType = BinaryAttachment.TYPE_IMAGE;
                                else
                                    nAttachmentType = BinaryAttachment.TYPE_OTHER;

                                byteArray = fileManager.fileToByte(file);
                                // The checksum is computed before the empty check, so it is taken
                                // even for files that are then skipped.
                                String md5Hash = fileManager.getMD5CheckSum(byteArray);

                                // Empty files produce no attachment, but the form is still
                                // redisplayed below.
                                if (byteArray.length > 0)
                                {
                                    BinaryAttachment attachment = new BinaryAttachment();
                                    String sSep = System.getProperty("file.separator");
                                    String name = new String();

                                    // The display name is the text after the last platform
                                    // separator: "/tmp/scan.pdf" gives "scan.pdf". If the path has
                                    // no separator, the name stays an empty string.
                                    int nIndex = fileName.lastIndexOf(sSep);
                                    if (nIndex > -1)
                                    {
                                        name = fileName.substring(nIndex + 1, fileName.length());
                                    }

                                    // Each drop gets a fresh random UID, so dropping the same file
                                    // twice adds two attachments that share one MD5 hash.
                                    attachment.setUID(UUID.randomUUID());
                                    attachment.setName(name);
                                    attachment.setFileName(fileName);
                                    // Tags the attachment with the workflow step that
                                    // ContentManager reports as current at drop time.
                                    attachment.setAddedInStep(ContentManager.getInstance().getCurrentStep());
                                    attachment.setType(nAttachmentType);
                                    attachment.addMD5Hash(md5Hash);
                                    attachment.addValue(byteArray);

                                    ContentManager.getInstance().addBinaryAttachment(attachment);
                                }
                            }
                            catch (Exception ex)
                            {
                                new ErrorHandler(ex).show();
                            }

                            // FormFramePanel wieder anzeigen und Attachment Thumbnails refreshen
                            formFrame.showFormComponent();
                            formFrame.showAttachmentThumbnails();
                        }
                    }
                    catch (Exception ex)
                    {
                        new ErrorHandler(ex).show();
                    }
                }
            });
    }

    public void refresh()
    {
        this.refresh(false);
    }

    /**
     * Sets the guard and updates the header on the calling thread before the worker starts, so a
     * second call arriving before the worker begins is already refused.
     */
    public void refresh(boolean breakThread)
    {
        if (this.isRefreshing)
        {
            if (ExsoFormSession.getDebugMode())
                ExsoFormSession.addDebugMessage("Attachment Thumbnail is currently refreshing, will not refresh now.");

            return;
        }

        this.isRefreshing = true;

        // Headline aktualisieren
        this.headlineLabel.setText("");
        this.nextAttachmentButton.setEnabled(false);
        this.previousAttachmentButton.setEnabled(false);

        int attachmentCount = 0;

        try
        {
            // The count is read before the panel's refresh runs. If reading it throws, the label
            // stays empty and attachmentCount stays 0, which keeps both buttons disabled.
            attachmentCount = this.thumbnailsPanel.getAttachmentCount();
            this.headlineLabel.setText(String.valueOf(attachmentCount)+" "+this.translator.translate("Anlage(n)"));
        }
        catch (Exception e1)
        {}

        // Paging only makes sense with two or more attachments, so with zero or one the buttons
        // stay disabled.
        if (attachmentCount > 1)
        {
            this.nextAttachmentButton.setEnabled(true);
            this.previousAttachmentButton.setEnabled(true);
        }

        // SwingWorker
        final int verticalScrollPosition = this.getVerticalScrollBar().getValue();
        // The scroll position captured just above is restored in done(), so rebuilding the
        // thumbnails does not jump the view back to the top.
        SwingWorker swingWorker = new SwingWorker<String, Void>()
        {
            @Override
            protected String doInBackground()
            {
                // The flag is already set before the worker starts, so a second call made quickly
                // afterwards is turned away by the check above.
                thisScrollPane.isRefreshing = true;
                thumbnailsPanel.refresh(breakThread);

                return null;
            }

            @Override
            protected void done()
            {
                try
                {
                    // done() runs on the event dispatch thread, after the background refresh has
                    // finished laying out the thumbnails.
                    getVerticalScrollBar().setValue(verticalScrollPosition);

                    if (frameToRevalidate != null)
                        frameToRevalidate.revalidate();

                    revalidate();
                }
                finally
                {
                    // Cleared in finally so that a failing revalidate cannot leave the flag set,
                    // which would make every later refresh return early.
                    thisScrollPane.isRefreshing = false;
                }
            }
        };
        swingWorker.execute();
    }

    public void refresh(int nWidth)
    {
        this.refresh(nWidth, false);
    }

    /**
     * Unlike refresh(boolean), this overload tests and sets the guard inside doInBackground and
     * leaves the header and buttons unchanged. The saved scroll position is reapplied inside
     * doInBackground, right after the panel has been resized to nWidth.
     */
    public void refresh(final int nWidth, boolean breakThread)
    {
        // SwingWorker
        final int verticalScrollPosition = this.getVerticalScrollBar().getValue();

        SwingWorker swingWorker = new SwingWorker<String, Void>()
        {
            @Override
            protected String doInBackground()
            {
                if (thisScrollPane.isRefreshing)
                {
                    if (ExsoFormSession.getDebugMode())
                        ExsoFormSession.addDebugMessage("Attachment Thumbnail is currently refreshing with width "+String.valueOf(nWidth)+", will not refresh now.");

                    return null;
                }

                thisScrollPane.isRefreshing = true;
                thumbnailsPanel.refresh(nWidth);
                getVerticalScrollBar().setValue(verticalScrollPosition);

                return null;
            }

            @Override
            protected void done()
            {
                try
                {
                    if (frameToRevalidate != null)
                        frameToRevalidate.revalidate();

                    revalidate();
                }
                finally
                {
                    thisScrollPane.isRefreshing = false;
                }
            }
        };
        swingWorker.execute();
    }

    public void setAttachmentVector(Vector<BinaryAttachment> attachmentVector)
    {
        this.thumbnailsPanel.setAttachmentVector(attachmentVector);
    }

    public void setFormFrame(FormFrame formFrame)
    {
        this.thumbnailsPanel.setFormFrame(formFrame);
    }

    public void setFormPanel(FormPanel formPanel)
    {
        this.thumbnailsPanel.setFormPanel(formPanel);
    }

    public void markSelectedPanel()
    {
        this.thumbnailsPanel.markSelectedPanel();
    }

    public void minimizeFormPanel()
    {
        this.thumbnailsPanel.minimizeFormPanel();
    }

    public void maximizeFormPanel()
    {
        this.thumbnailsPanel.maximizeFormPanel();
    }

    public void clear()
    {
        this.thumbnailsPanel.clear();
    }

    /**
     * Pages count from zero, as previousPage shows; this method checks no upper limit and passes
     * page plus one to the panel as it is.
     */
    public void nextPage()
    {
        int nNewPage = this.thumbnailsPanel.getSelectedAttachmentPage() + 1;

        this.thumbnailsPanel.setSelectedAttachmentPage(this.thumbnailsPanel.getAttachmentUID(), nNewPage);
        this.thumbnailsPanel.showSelectedAttachmentPage();
    }

    /**
     * Keeps the page at zero or above: from page 0 the call does nothing.
     */
    public void previousPage()
    {
        int nNewPage = this.thumbnailsPanel.getSelectedAttachmentPage() - 1;

        if (nNewPage >= 0)
        {
            this.thumbnailsPanel.setSelectedAttachmentPage(this.thumbnailsPanel.getAttachmentUID(), nNewPage);
            this.thumbnailsPanel.showSelectedAttachmentPage();
        }
    }

    public boolean isRefreshing()
    {
        return this.isRefreshing;
    }

    public void setThumbnailWidth(int nWidth)
    {
        this.thumbnailsPanel.setThumbnailWidth(nWidth);
    }

    public int getThumbnailWidth()
    {
        return this.thumbnailsPanel.getThumbnailWidth();
    }

    /**
     * Clears the panel's data, then removes its child components and revalidates, so the viewport
     * is left empty.
     */
    public void sweep()
    {
        this.thumbnailsPanel.clear();
        this.thumbnailsPanel.removeAll();
        this.thumbnailsPanel.revalidate();
    }

    /**
     * Sets the guard directly; clearing it lets the next refresh run even while an earlier worker
     * is still active.
     */
    public void setIsRefreshing(boolean isRefreshing)
    {
        this.isRefreshing = isRefreshing;
    }

    public boolean getIsRefreshing()
    {
        return this.isRefreshing;
    }

    public void stopRendering(boolean stopRendering)
    {
        this.thumbnailsPanel.stopRendering(stopRendering);
    }

    /**
     * Registering a frame also turns off the form panel in the thumbnail view.
     */
    public void setFrameToRevalidate(JFrame frameToRevalidate)
    {
        this.frameToRevalidate = frameToRevalidate;
        this.setShowFormPanel(false);
    }

    public void setShowFormPanel(boolean showFormPanel)
    {
        this.thumbnailsPanel.setShowFormPanel(showFormPanel);
    }
}
