/*
 * Hosts one attachment panel in a scrollable, zoomable view and turns files dropped onto the
 * visible area into binary attachments. setAttachmentPanel wraps the panel in a bordered panel and
 * places it in a JXLayer whose transform model scales it by zoomFactor/100. That layer is stacked
 * above a spacer panel in a vertically flowing auxiliary panel that the viewport shows.
 * setZoomFactor changes the model's scale and resizes the spacer, so it has a visible effect only
 * after setAttachmentPanel; before that it just records the factor for the next
 * setAttachmentPanel. Mouse drags on the auxiliary or attachment panel scroll the view, and
 * dropped files are stored through ContentManager before the owning form frame refreshes.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.GradientTransparentBorder;
import com.jaltelio.swingx.jxlayer.plaf.ext.TransformUI;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.DefaultTransformModel;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.QualityHints;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.TransformUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;

import org.jdesktop.jxlayer.JXLayer;

/******************************************************************************
 * This class represents a scroll pane to use for attachment panels.
 * It acts as a container for the real attachment panels.
 *****************************************************************************/
public class AttachmentScrollPane extends ContentScrollPane{

    /**
     * Read once at construction; it supplies the viewport background and the border colours.
     */
    private ColorScheme colorScheme =SchemeManager.getInstance().
                                    getColorScheme(GUIsettings.getColorScheme());
    private JXLayer       formLayer;    
    /**
     * Transform model of formLayer; both stay null until setAttachmentPanel runs, and
     * setZoomFactor and resizeFillPanel rely on them.
     */
    private DefaultTransformModel formModel;
    private JViewport     viewport = new JViewport();
    private JPanel        auxPanel = new JPanel();
    /**
     * Spacer below the scaled layer; resizeFillPanel recomputes its height when the zoom changes.
     */
    private JPanel        fillPanel = new JPanel();
    private AttachmentPanel attachmentPanel = null;
    /**
     * Zoom in percent; 100 means scale 1.0.
     */
    int zoomFactor = 100;
    /**
     * Screen position of the previous drag event, starting at the origin; each drag compares
     * against it and then replaces it.
     */
    private Point oldKoord = new Point(0,0);

    //To be used for dragging the canvas
    private MouseMotionListener dragListener = new MouseMotionListener(){
       public void mouseMoved(MouseEvent e){}

       // Scrolls opposite to the mouse direction in fixed 16-pixel steps once the pointer has
       // moved more than 5 screen pixels since the last event, so the content follows the hand.
       // Example: last x 100, now x 90, and 90 < 95, so the horizontal bar moves by +16. Screen
       // coordinates stay stable while the view scrolls under the pointer.
       public void mouseDragged(MouseEvent e){
            JScrollBar horizontalBar = getHorizontalScrollBar();
            JScrollBar verticalBar   = getVerticalScrollBar();

            int x = e.getXOnScreen();
            int y = e.getYOnScreen();

            int nIncrement = 16;
            if (x < oldKoord.x - 5 ){
                horizontalBar.setValue(horizontalBar.getValue()+nIncrement);
            }else if (x > oldKoord.x + 5 ){
                horizontalBar.setValue(horizontalBar.getValue()-nIncrement);
            }
            if (y < oldKoord.y - 5 ){
                verticalBar.setValue(verticalBar.getValue()+nIncrement);
            }else if (y > oldKoord.y + 5 ){
                verticalBar.setValue(verticalBar.getValue()-nIncrement);
            }
            // Updated on every event, even below the threshold, so a drag whose steps are all 5
            // pixels or less never scrolls.
            oldKoord = new Point(x, y);
       }
    };


    public AttachmentScrollPane(){
        super();
        try {
            init();
        }catch (Throwable thr){
            new ErrorHandler("Exception initializing FormScrollPane", thr).show();
        }//end try
    }//end constructor**********************************************************

   /**
    * Initialization of the containing panel with the necessary GUI elements.
    * @throws java.lang.Exception
    */
    private void init() throws Exception {
        viewport.setBackground(colorScheme.getDesktopBackground());
        auxPanel.setOpaque(false);
        auxPanel.setLayout(new VerticalFlowLayout(false, false));
        auxPanel.addMouseMotionListener(dragListener);
        this.setBorder(null);
        setViewport(viewport);
        setAutoscrolls(true);
        getVerticalScrollBar().setUnitIncrement(16);
        //To support drag and drop on the visible area of the scroll pane
        viewport.setDropTarget(new DropTarget(){
            public synchronized void drop(DropTargetDropEvent evt){
                if (attachmentPanel != null){
                    try{
                        // The drop is accepted before the file list is read; data not in the Java
                        // file list flavor makes getTransferData throw, which ends in the outer
                        // catch.
                        evt.acceptDrop(DnDConstants.ACTION_LINK);
                        List<File> droppedFiles = (List)evt.getTransferable().
                                      getTransferData(DataFlavor.javaFileListFlavor);
                        // Each file is handled in its own try, so a failure on one file is
                        // reported and the remaining files are still added.
                        for (File file : droppedFiles){
                            int nAttachmentType = 0;
                            FileManager fileManager = new FileManager();
                            byte[] byteArray = null;
                            try{
                                String fileName = file.getAbsolutePath();
                                // The type is chosen by lower-cased extension: .pdf gives
                                // TYPE_PDF, .jpg gives TYPE_IMAGE, and anything else, including
                                // .jpeg or .png, gives TYPE_OTHER.
                                if (fileName.toLowerCase().endsWith(".pdf")){
                                    nAttachmentType = BinaryAttachment.TYPE_PDF;
                                }else if  (fileName.toLowerCase().endsWith(".jpg")){
                                    nAttachmentType = BinaryAttachment.TYPE_IMAGE;
                                }else{
                                    nAttachmentType = BinaryAttachment.TYPE_OTHER;
                                }
                                // The whole file is read into memory and hashed before the length
                                // check; an empty file creates no attachment.
                                byteArray = fileManager.fileToByte(file);
                                String md5Hash = fileManager.getMD5CheckSum(byteArray);
                                if (byteArray.length > 0){
                                    BinaryAttachment attachment = new BinaryAttachment();
                                    String sSep = System.getProperty("file.separator");
                                    String name = new String();
                                    // An absolute path contains the platform separator, so the
                                    // name is the bare file name, e.g. /data/scan.pdf gives
                                    // scan.pdf.
                                    int nIndex = fileName.lastIndexOf(sSep);
                                    if (nIndex > -1){
                                        name = fileName.substring(nIndex+1, fileName.length());
                                    }
                                    // Each dropped file gets a fresh random UID and the step
                                    // current in ContentManager, so dropping the same file twice
                                    // creates two attachments.
                                    attachment.setUID(UUID.randomUUID());
                                    attachment.setName(name);
                                    attachment.setFileName(fileName);
                                    attachment.setAddedInStep(ContentManager.getInstance().getCurrentStep());
                                    attachment.setType(nAttachmentType);
                                    attachment.addMD5Hash(md5Hash);
                                    attachment.addValue(byteArray);
                                    ContentManager.getInstance().addBinaryAttachment(attachment);
                                }
                            }catch(Exception ex){
                                new ErrorHandler(ex).show();
                            }
                        }
                        // After the loop the frame shows the form and the thumbnails again so new
                        // attachments appear; this runs even if some files failed.
                        attachmentPanel.getFormFrame().showFormComponent();
                        attachmentPanel.getFormFrame().showAttachmentThumbnails();
                    }catch(Exception ex){
                        new ErrorHandler(ex).show();
                    }
                }
            }
        });
    }//end init******************************************************************  

   /**
     * Removes all displayed content.
     */
    public void clear() {
        // Removes the scaled layer and the spacer; the attachment panel reference and formModel
        // are kept.
        auxPanel.removeAll();
        revalidate();
    }

    /**
     * Sets the attachment panel to display, wrapped in a scalable layer.
     */
    public void setAttachmentPanel(AttachmentPanel attachmentPanel) {
        // Each call adds another layer and spacer to auxPanel without removing earlier ones, and
        // clear empties it. The drag listener goes on the panel itself too, so drags over the
        // content also scroll.
        this.attachmentPanel = attachmentPanel;
        attachmentPanel.addMouseMotionListener(dragListener);
        JPanel borderPanel = new JPanel();
        borderPanel.setOpaque(false);  
        Color startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
        Color endColor   = colorScheme.getDesktopBackground();
        //a bit more transparency than usual
        startColor  = SwingXUtilities.getAlphaColor( startColor, 200);
        borderPanel.setBorder(new GradientTransparentBorder(startColor, endColor, 7));   
        borderPanel.setLayout(new BorderLayout());
        // WEST lets the panel keep its preferred width instead of stretching across the border
        // panel.
        borderPanel.add(attachmentPanel, BorderLayout.WEST);
        fillPanel.setOpaque(false);
        // Starting spacer height until resizeFillPanel recomputes it on a zoom change.
        fillPanel.setPreferredSize(new Dimension(10,250));

        // Converts the current zoom percent into a scale factor, e.g. 150 gives 1.5, so a zoom set
        // before the panel existed carries over.
        double scale = zoomFactor;
        scale = scale/(double)100;
        formLayer = TransformUtils.createTransformJXLayer(borderPanel, scale, new QualityHints());
        formModel = (DefaultTransformModel)((TransformUI)formLayer.getUI()).getModel();
        // The layer is scaled only by the model's factor rather than stretched to its preferred
        // size, and width and height scale by the same amount.
        formModel.setScaleToPreferredSize(false);
        formModel.setPreserveAspectRatio(true);    

        viewport.setView(auxPanel);
        auxPanel.add(formLayer);
        auxPanel.add(fillPanel);      
        viewport.revalidate();
        // Growing the viewport height by one pixel gives it a real size change after the new view
        // is installed, so it lays itself out again.
        Dimension viewportSize = viewport.getSize();
        viewport.setSize(new Dimension(viewportSize.width, viewportSize.height+1));
        revalidate();
    }//end setAttachmentPanel********************************************************
  
    public AttachmentPanel getAttachmentPanel() {
        return attachmentPanel;
    }

    /**
     * Sets the zoom factor of the form this panel is representing to the provided value.
     * @param zoomFactor the integer value of the zoom factor
     */
    @Override
    public void setZoomFactor(int zoomFactor) {
        // The factor is stored even without a panel so the next setAttachmentPanel uses it, e.g.
        // 250 gives scale 2.5. Updating the model, forwarding the zoom to the panel and resizing
        // the spacer happen only once a panel is set.
        this.zoomFactor = zoomFactor;
        double scale = zoomFactor;
        scale = scale/100.;
        if (getAttachmentPanel() != null){
            formModel.setScale(scale);
            getAttachmentPanel().setZoomFactor(zoomFactor);
            resizeFillPanel();
        }
    }//end setZoomFactor**********************************************************

   /**
     * Sets the rotation of the form this panel is representing to the provided value.
     * @param nValue the integer value of the rotation angle
     */
    @Override
    public void setRotation(int nValue) {
        //note this has not yet been implemented
    }    

    /**
     * Requires the attachment panel and formLayer to be set; setZoomFactor calls it only after its
     * null check. The spacer height is 150 plus the panel's height minus the layer's height, e.g.
     * a panel 1000 high and a layer 500 high give 650. setSize applies the height at once and
     * setPreferredSize keeps it through later layouts.
     */
    public void resizeFillPanel(){
        double nHeight = 150 + (getAttachmentPanel().getHeight() - formLayer.getHeight());
        fillPanel.setPreferredSize(new Dimension(10, (int)nHeight));
        fillPanel.setSize(new Dimension(10, (int)nHeight));
        revalidate();
        repaint();
    }

}//end class*********************************************************************
