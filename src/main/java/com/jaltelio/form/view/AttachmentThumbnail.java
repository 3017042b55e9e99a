package com.jaltelio.form.view;

import com.jaltelio.flow.utilities.AttachmentUtilities;
import com.jaltelio.form.ExsoFormSession;
import gui.ava.html.image.generator.HtmlImageGenerator;
import com.jaltelio.form.imexport.PDFAttachmentExtractor;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.BinaryAttachmentThumbnail;
import com.jaltelio.form.utilities.AttachmentEditInfo;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentReceiveUtilities;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.form.view.components.raw.AttachmentViewButton;
import com.jaltelio.form.view.pdfTool.PDFToolFrame;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.JXMenuItem;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.common.GradientBorder;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.graphics.text.PageText;
import org.icepdf.ri.common.PrintHelper;

/**
 * JPanel zur Anzeige einer Anlage in einer Listenansicht.
 */

public class AttachmentThumbnail extends JPanel implements ImageObserver{
            
    /**
     * Parent window, set only through setFormFrame. While it is null, showSelectedPage returns
     * without doing anything, and the dialogs opened from the popup menu receive null as their
     * owner.
     */
    private FormFrame formFrame = null;
    private FormPanel formPanel = null;
    /**
     * Alias for this panel, used inside the anonymous listeners where this refers to the listener
     * object instead.
     */
    private AttachmentThumbnail thisPanel = this;
    /**
     * Shared list container that stores the currently selected attachment UID and page number for
     * all entries. Most calls on it are guarded against null, because the default constructor
     * passes null.
     */
    private AttachmentThumbnailsPanel thumbnailsPanel = null;
    
    /**
     * JButton zum Umschalten der Spaltenanzahl der Ansicht.
     */
    private AttachmentViewButton attachmentViewButton = new AttachmentViewButton();
    /**
     * The colour scheme is resolved once, when the field is initialised. Every border and
     * background in this entry is taken from this instance.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    
    /**
     * Null either in input-form mode or before an attachment has been set. showSelectedPage uses
     * null as the sign for the input-form branch.
     */
    private BinaryAttachment attachment = null;
    /**
     * When non-null and the saveMemory property is off, PDF pages are scaled from this thumbnail
     * and the PDF is not rendered again.
     */
    private BinaryAttachmentThumbnail thumbnail = null;
    /**
     * Total pixel width of the entry. The widths of the header labels and of the rendered images
     * are all derived from it.
     */
    private int nWidth = 0;
    
    private JPanel 			descriptionPanel = new JPanel();
    private JPanel 			imagePanel = new JPanel();
    private JXLabel 		nameLabel = new JXLabel();
    private JLabel 			numberLabel = new JLabel();
    private JXLabel 		fileNameLabel = new JXLabel();
    /**
     * Number of grid columns for the page images. The toggle button cycles it through 1, 2, 3 and
     * back to 1. When it is read from the attachment, values below 1 become 1, and showFormPanel
     * turns 0 into 1.
     */
    private int             nColumnCount = 1;    
    /**
     * Running number shown in the header. It is only displayed when it is greater than zero.
     */
    private int 			attachmentNumber = 0;

    /**
     * Context menu for the entry. It is shown on the platform popup trigger, and its items are
     * wired up in init.
     */
    private JPopupMenu 		popupAttachment = new JPopupMenu();
    /**
     * Of all menu items, this is the only one init leaves enabled. The other items wait for
     * setBinaryAttachment to enable them.
     */
    private JXMenuItem 	    editAttachment = new JXMenuItem(ExsoFormSession.translator.translate("Anlage bearbeiten"), 'E', "edit.svg");
    private JXMenuItem 	    showAttachmentText = new JXMenuItem(ExsoFormSession.translator.translate("Text anzeigen"), 'X', "text.svg");
    private JXMenuItem 	    showAttachmentAttachments = new JXMenuItem(ExsoFormSession.translator.translate("Anlagen anzeigen"), 'A', "document_attachment.svg");
    private JXMenuItem  	printAttachment = new JXMenuItem(ExsoFormSession.translator.translate("Drucken"), 'D', "printer.svg");
    private JXMenuItem  	dropAttachment = new JXMenuItem(ExsoFormSession.translator.translate("Anlage löschen"), 'L', "delete.svg");
    private JXMenuItem  	detachAttachment = new JXMenuItem(ExsoFormSession.translator.translate("in Datei Speichern"), 'S', "floppy_disk.svg");
    private JXMenuItem  	dropPage = new JXMenuItem(ExsoFormSession.translator.translate("markierte Seite löschen"), 'P', "selection_delete.svg");    
    /**
     * Used for the message texts in the action handlers, while the menu captions above are
     * translated through ExsoFormSession.translator.
     */
    private Translator      translator = Translator.getInstance();
    
    /**
     * Height of the label that was marked most recently. It is recorded by markSelectedPanel and
     * keeps its previous value when a call marks no label.
     */
    private int             markedPanelHeight = 0;
    /**
     * Horizontal space reserved for the running number. init computes it, and it is subtracted
     * from the widths of both name labels.
     */
    private int 			numberLabelWidth = 0;
    
    /**
    * Konstruktor.
    * @param thumbnailsPanel Panel, das die Vorschaubilder zur Anlage anzeigt.
    * @param thumbnail <code>BinaryAttachmentThumbnail</code>-Objekt mit Thumbnail-Bild zur Anlage.
    * @param attachment Anlage als <code>BinaryAttachment</code>-Objekt.
    * @param nWidth Breite des Thumbnails in Pixel.
    * @param attachmentNumber Nummer des Thumbnails.
    */
    public AttachmentThumbnail(AttachmentThumbnailsPanel thumbnailsPanel, BinaryAttachmentThumbnail thumbnail, BinaryAttachment attachment, int nWidth, int attachmentNumber) {

        // These fields must be assigned before init runs, because init reads nWidth and
        // attachmentNumber to size and fill the header labels.
        this.thumbnailsPanel = thumbnailsPanel;
        this.nWidth = nWidth;
        this.attachmentNumber = attachmentNumber;
        
        // A failure in init is only reported, and construction carries on with a partly built
        // panel.
        try {
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }

        // The thumbnail is set before the attachment because setBinaryAttachment renders
        // immediately and, through showBinaryAttachment, checks the thumbnail field to pick the
        // PDF rendering path.
        setBinaryAttachmentThumbnail(thumbnail);
        setBinaryAttachment(attachment);
    }


    /**
    * Konstruktor, mit dem das Eingabe-Fenster dargestellt wird.
    * @param thumbnailsPanel Panel, das die Vorschaubilder zur Anlage anzeigt.
    * @param formPanel <code>FormPanel</code>-Objekt mit dem Eingabe-Fenster.
    * @param nWidth Breite in Pixel.
    * @param nColumnCount Anzahl darzustellende Spalten.
    */
    public AttachmentThumbnail(AttachmentThumbnailsPanel thumbnailsPanel, FormPanel formPanel, int nWidth, int nColumnCount) {

        // nColumnCount is set before init so that init can pass it to the toggle button status.
        // This constructor never sets an attachment, so the entry stays in input-form mode.
        this.thumbnailsPanel = thumbnailsPanel;
        this.formPanel = formPanel;
        this.nWidth = nWidth;
        this.nColumnCount = nColumnCount;

        try {
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
        
        // Draws the form snapshot once at construction. The toggle button later calls
        // showFormPanel again with the formPanel field.
        showFormPanel(formPanel);

    }
    
    
    /**
    * Standard-Konstruktor.
    */
    public AttachmentThumbnail() {
        // Delegates with null references and zero sizes. setBinaryAttachment(null) still enables
        // the print, save, delete and page-delete items before it returns on the null check, and
        // attachmentNumber 0 leaves the number label empty.
        this(null, null, null, 0, 0);
    }
    
    private void init() throws Exception {

        // The outer panel is transparent, with the header placed north and the image grid in the
        // centre.
        setOpaque(false);
        setLayout(new BorderLayout());

        descriptionPanel.setOpaque(true);
        descriptionPanel.setBackground(colorScheme.getMouseOverBackground());
        descriptionPanel.setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor(), 2));
        descriptionPanel.setLayout(new GridBagLayout());
        
        imagePanel.setOpaque(false);

        // The header number font scales with the GUI scale factor. For example, a scale of 1.5
        // gives (int)(18 * 1.5) = 27 points.
        int fontSize = (int)(18 * GUIsettings.getScale());
        
        // Anzeigefarbe des Stepcounters in Abhängigkeit von der Hintergrundfarbe wählen.
        Color backgroundColor = UIManager.getColor("List.background"); 
        // The sum of the three RGB components ranges from 0 to 765, and 384 is roughly its
        // midpoint. A list background of (30, 30, 30) gives 90 and therefore light blue. A white
        // background gives 765 and therefore the darker blue.
        int nColor = backgroundColor.getRed() + backgroundColor.getGreen() + backgroundColor.getBlue();
        if (nColor < 384) {
            numberLabel.setForeground(PredefinedColors.COLOR_LIGHTBLUE.getColor());
        }
        else {
            numberLabel.setForeground(PredefinedColors.COLOR_BLUE.getColor());
        }
        
        Font numberLabelFont = new Font(GUIsettings.getSystemFontName(), Font.BOLD, fontSize);
        numberLabel.setFont(numberLabelFont);

        // The reserved width is the measured string width plus 12 pixels of padding. If the bounds
        // of the string "7" were 10.5 pixels wide, the result would be (int)22.5 = 22.
        if (attachmentNumber > 0) {
            String labelCaption = String.valueOf(attachmentNumber);
            numberLabel.setText(labelCaption);
            try {
                AffineTransform affinetransform = new AffineTransform();
                FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
                numberLabelWidth = (int)(numberLabelFont.getStringBounds(labelCaption, frc).getWidth() + 12);
            }
            catch (Exception ex) {
                if (ExsoFormSession.getDebugMode()) {
                    ExsoFormSession.addDebugMessage(new StringBuilder().append("Exception computing font width for string ").append(String.valueOf(attachmentNumber)).append(": ").append(ex).toString());
                }
                // If measuring throws, 32 pixels are reserved instead, and the exception is only
                // logged in debug mode.
                numberLabelWidth = 32;
            }
        }
        else {
            numberLabel.setText("");
            // Without a running number, only the 12-pixel padding is reserved.
            numberLabelWidth = 12;
        }
        
        // The name label width is nWidth minus 33 minus the number width. For example, nWidth 300
        // and a number width of 22 give 300 - 1 - 32 - 22 = 245. setBinaryAttachment recomputes
        // this width for image attachments.
        nameLabel.setPreferredSize(new Dimension((nWidth - 1 - 32 - numberLabelWidth), 17));
        nameLabel.setForeground(colorScheme.getMouseOverForeground());
        // The file name font is a fixed 8 points and is not multiplied by the GUI scale, unlike
        // the number font.
        fileNameLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, 8));
        fileNameLabel.setForeground(colorScheme.getMouseOverForeground());
        fileNameLabel.setPreferredSize(new Dimension((nWidth - 1 - 32 - numberLabelWidth), 12));
        
        // Column 0 holds the toggle button and column 1 the number, each spanning both rows.
        // Column 2 stacks the name over the file name, and it is the only column with weightx 1,
        // so it alone takes up extra width.
        descriptionPanel.add(attachmentViewButton,
                             new GridBagConstraints(0, 0, 1, 2, 0, 0
                                                    , GridBagConstraints.WEST
                                                    , GridBagConstraints.HORIZONTAL
                                                    , new Insets(2, 0, 2, 0), 1, 1));
                             
        descriptionPanel.add(numberLabel,
                             new GridBagConstraints(1, 0, 1, 2, 0, 0
                                                    , GridBagConstraints.WEST
                                                    , GridBagConstraints.HORIZONTAL
                                                    , new Insets(2, 5, 2, 5), 1, 1));
        
        descriptionPanel.add(nameLabel,
                             new GridBagConstraints(2, 0, 1, 1, 1.0d, 0.0d
                                                    , GridBagConstraints.WEST
                                                    , GridBagConstraints.HORIZONTAL
                                                    , new Insets(2, 2, 2, 2), 1, 1));
        
        descriptionPanel.add(fileNameLabel,
                             new GridBagConstraints(2, 1, 1, 1, 1.0d, 0.0d
                                                    , GridBagConstraints.WEST
                                                    , GridBagConstraints.HORIZONTAL
                                                    , new Insets(2, 2, 2, 2), 1, 1));

        add(descriptionPanel, BorderLayout.NORTH);
        add(imagePanel, BorderLayout.CENTER);
        
        // The popup is checked on both press and release because Swing reports isPopupTrigger on
        // different events depending on the platform. Any click, whatever the button, is forwarded
        // to handleClick.
        addMouseListener(new MouseAdapter() {
            
            public void mouseReleased (MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    Point point = evt.getPoint();
                    popupAttachment.show(thisPanel, evt.getX(), evt.getY());
                    popupAttachment.repaint();
                    evt.consume();
                }
            }

            public void mousePressed (MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    Point point = evt.getPoint();
                    popupAttachment.show(thisPanel, evt.getX(), evt.getY());
                    popupAttachment.repaint();
                    evt.consume();
                }
            }

            public void mouseClicked(MouseEvent evt) {
                handleClick(evt.getX(), evt.getY());
            }
        });

        attachmentViewButton.setStatus(nColumnCount);
        // Each press advances the column count 1→2→3→1 and re-renders. The attachment path then
        // stores the new count on the attachment, and without an attachment the form snapshot is
        // redrawn through the formPanel field.
        attachmentViewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nColumnCount++;
                if (nColumnCount > 3) {
                    nColumnCount = 1;
                }
                attachmentViewButton.setStatus(nColumnCount);
                if (attachment != null) {
                    showBinaryAttachment();
                }
                else if (formPanel != null) {
                    showFormPanel(formPanel);
                }
            }
        });


        // The menu order is edit, then text and embedded files, then print and save, then delete
        // attachment and delete page, separated into groups.
        popupAttachment.add(editAttachment);
        popupAttachment.addSeparator();
        popupAttachment.add(showAttachmentText);
        popupAttachment.add(showAttachmentAttachments);
        popupAttachment.addSeparator();
        popupAttachment.add(printAttachment);
        popupAttachment.add(detachAttachment);
        popupAttachment.addSeparator();
        popupAttachment.add(dropAttachment);
        popupAttachment.addSeparator();
        popupAttachment.add(dropPage);
        
        // Every item except edit starts disabled and is enabled only in setBinaryAttachment.
        showAttachmentText.setEnabled(false);
        showAttachmentAttachments.setEnabled(false);
        printAttachment.setEnabled(false);
        detachAttachment.setEnabled(false);
        dropAttachment.setEnabled(false);
        dropPage.setEnabled(false);

        // Anlage bearbeiten.
        editAttachment.addActionListener(new ActionListener() {
            // PDFs open in the PDF tool window. Any other type is copied into a per-user edit
            // folder and registered as being edited.
            public void actionPerformed(ActionEvent e) {
                
                if (attachment == null) {
                    return;
                }
                if (attachment.getType() == BinaryAttachment.TYPE_PDF) {
                    
                    byte[] fileContent = attachment.getValue();
                    // The tool window is registered for closing on exit and gets its stored
                    // location and size for its class name. It is made visible and brought to
                    // front before the PDF bytes are added.
                    PDFToolFrame toolFrame = new PDFToolFrame();
                    toolFrame.setFormFrame(formFrame);
                    EXSOSystemFunctions.addFrameToCloseOnExit(toolFrame);
                    toolFrame.setLocation(EXSOSystemFunctions.getWindowLocation(toolFrame.getClass().getName()));
                    toolFrame.setSize(EXSOSystemFunctions.getWindowDimension(toolFrame.getClass().getName()));
                    toolFrame.setVisible(true);
                    toolFrame.toFront();
                    toolFrame.addPDF(fileContent, attachment.getFileName());
                }
                else {
                
                    // The target file name is the attachment UID followed by the original
                    // extension. For "scan.final.tiff" only ".tiff" is kept, while a name without
                    // a dot is appended in full after the UID.
                    try {
                        String fileName = attachment.getFileName();
                        if (fileName.indexOf(".") > -1) {
                            fileName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                        }

                        String editPath = EXSOSystemFunctions.getUserHomeSubFolder("edit");
                        String sSep = System.getProperty("file.separator");
        
                        // A separator is added only when the folder path does not already end with
                        // one.
                        if (!editPath.endsWith(sSep)) {
                            editPath += sSep;
                        }
        
                        editPath += attachment.getUID();
                        editPath += fileName;
                        File editFile = new File(editPath);

                        byte[] fileContent = attachment.getValue();
                        ContentManager contentManager = ContentManager.getInstance();
                        
                        // The edit record carries the form domain, the form UID, the full path and
                        // the current time as both start and modification time.
                        AttachmentEditInfo editInfo = new AttachmentEditInfo();
                        editInfo.setDomainName(contentManager.getFormTemplate().getDomain());
                        editInfo.setFormUID(contentManager.getFormUID().toString());
                        editInfo.setFileName(editPath);
                        editInfo.setStartTime(System.currentTimeMillis());
                        editInfo.setModificationTime(System.currentTimeMillis());
                        
                        // The cache entry is written before the file. An IOException from
                        // byteToFile is therefore reported after the entry already exists.
                        DataCacheUtilities.getInstance().writeAttachmentStartEditing(editInfo);
                        new FileManager().byteToFile(editFile, fileContent, true);
        
                    }
                    catch (SQLException exSql) {
                        new ErrorHandler(exSql).show();
                    }
                    catch (IOException ex) {
                        new ErrorHandler(ex).show();
                    }                    
                }   
            }
        });

        // Text aus der Anlage anzeigen.
        showAttachmentText.addActionListener(new ActionListener() {
            // Loads the bytes into an ICEpdf Document with an empty path. It collects the text of
            // each page that has page lines, separated by CRLF, and shows everything in one
            // message. Any Throwable ends up in the error dialog.
            public void actionPerformed(ActionEvent e) {

                StringBuffer sbText = new StringBuffer();
                Document pdfDocument = new Document();
                ByteBuffer buffer = ByteBuffer.wrap(attachment.getValue());
                
                try {
                    
                    pdfDocument.setByteArray(attachment.getValue(), 0, buffer.array().length, "");
                    int count = pdfDocument.getNumberOfPages();
                
                    for (int i = 0; i < count; i++) {
                        PageText pageText = pdfDocument.getPageText(i);
                        if (pageText != null && pageText.getPageLines() != null ) {
                            sbText.append(new StringBuilder().append(pageText.toString()).append("\r\n").toString());
                        }
                    }
                    
                    new Hinweis(sbText.toString()).show();
                    
                }
                catch (Throwable ex) {
                    new ErrorHandler(ex).show();
                }

            }
        });

        // In der Anlage enthaltene Anlagen anzeigen.
        showAttachmentAttachments.addActionListener(new ActionListener() {
            // Asks PDFAttachmentExtractor for the embedded files. A null result is replaced by a
            // translated "no attachments" text. After an exception, the error is shown and the
            // message box still opens with whatever the buffer holds.
            public void actionPerformed(ActionEvent e) {

                StringBuffer sbFiles = new StringBuffer();
                
                try {
                    byte[] attachmentValue = attachment.getValue();
                    String xmlContent = new PDFAttachmentExtractor().extract(attachmentValue);
                    if (xmlContent != null) {
                        sbFiles.append(xmlContent);
                    }
                    else {
                        sbFiles.append(translator.translate("Diese Datei besitzt keine Anhänge."));
                    }
                }   
                catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
                
                new Hinweis(sbFiles.toString()).show();
            } 
        });
        
        // Anlage drucken.
        printAttachment.addActionListener(new ActionListener() {
            // Only PDFs can be printed; other types only get a hint. Load errors are printed and
            // shown, but the print thread below is started after the try block in every PDF case.
            public void actionPerformed(ActionEvent e) {

                if (attachment.getType() == BinaryAttachment.TYPE_PDF) {
    
                    Document pdfDocument = new Document();
                    
                    try {
                        pdfDocument.setByteArray(attachment.getValue(), 0, attachment.getValue().length, "");
                    }
                    catch(IOException ex){
                        ex.printStackTrace();
                        new Hinweis(new StringBuilder().append("IOException ").append(ex).toString()).show();
                    }
                    catch(PDFException ex){
                        ex.printStackTrace();
                        new Hinweis(new StringBuilder().append("PDFException ").append(ex).toString()).show();
                    }
                    catch(PDFSecurityException ex){
                        ex.printStackTrace();
                        new Hinweis(new StringBuilder().append("PDFSecurityException ").append(ex).toString()).show();
                    }

                    // Printing runs in its own Thread, so this handler returns to the caller
                    // immediately.
                    PrintWithIcePdfThread printThread = new PrintWithIcePdfThread(pdfDocument);
                    printThread.start();
                }
                else {
                    new Hinweis(translator.translate("Es können nur pdf-Anlagen gedruckt werden.")).show();
                } 
            }
        });
    
        // Anlage löschen.
        dropAttachment.addActionListener(new ActionListener() {
            // Deletion is allowed only in the workflow step in which the attachment was added, and
            // it needs a confirmation first. Refreshing the list and redrawing the form happen
            // only when a list panel is present.
            public void actionPerformed(ActionEvent e) {

                ContentManager contentManager = ContentManager.getInstance();
                if (attachment.getAddedInStep() == contentManager.getCurrentStep()) {
                    
                    JRUSure ruSure = new JRUSure(formFrame, new StringBuilder().append(attachment.getName()).append(" ").append(translator.translate("löschen")).toString(), true, JRUSure.SURE_TO_DELETE);
                    
                    if (ruSure.getOk()) {
                        contentManager.dropBinaryAttachment(attachment.getUID());
                        if (thumbnailsPanel != null) {
                            // The shared selection is reset to no attachment, page 1, before the
                            // list is rebuilt.
                            thumbnailsPanel.setSelectedAttachmentPage(null, 1);
                            thumbnailsPanel.refresh();
                            try {
                                formFrame.showForm();
                            }
                            catch (Exception ex) {
                                new ErrorHandler(ex).show();
                            }
                        }
                    }
                }
                else {
                    new Hinweis(translator.translate("Anhänge können nur im gleichen Workflow-Schritt gelöscht werden\r\nin dem sie hinzugefügt wurden.")).show();
                } 
            }
        });
    
        // Anlage in Datei speichern.
        detachAttachment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
                // The file chooser opens in the last used path. A PDF or JPG filter is added and
                // preselected to match the type, and other types get no filter of their own.
                JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());

                SuffixAwareFilter pdfFilter = new SuffixAwareFilter("pdf", "(*.pdf)");
                SuffixAwareFilter jpgFilter = new SuffixAwareFilter("jpg", "(*.jpg)");
                
                // Filefilter auf den Anlagen-Typ setzen!
                if (attachment.getType() == BinaryAttachment.TYPE_PDF) {
                    fileChooser.addChoosableFileFilter(pdfFilter);
                    fileChooser.setFileFilter(pdfFilter);
                }
                else if (attachment.getType() == BinaryAttachment.TYPE_IMAGE) {
                    fileChooser.addChoosableFileFilter(jpgFilter);
                    fileChooser.setFileFilter(jpgFilter);
                }

                // Dateiauswahl-Dialog anzeigen.
                int state = fileChooser.showSaveDialog(formFrame);
                
                // Cancel or a dialog error leaves without writing anything.
                if (state != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                
                File file = fileChooser.getSelectedFile();
                String sFilename = file.getAbsolutePath();

                // Falls der Anwender keine Extension angegeben hat wird der Dateiname mit der
                // Extension des FileFilters ergänzt.
                if (fileChooser.getFileFilter().equals(pdfFilter)) {
                    if (!sFilename.endsWith(".pdf")) {
                        sFilename += ".pdf";
                        file = new File(sFilename);
                    }
                }
                else if (fileChooser.getFileFilter().equals(jpgFilter)) {
                    if (!sFilename.endsWith(".jpg")) {
                        sFilename += ".jpg";
                        file = new File(sFilename);
                    }
                }

                try {
                    // The target file and the UID go to ContentManager, which does the actual
                    // writing.
                    ContentManager.getInstance().detachAttachment(file, attachment.getUID(), true);
                }
                catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
            }
        });
    
        // Die ausgewählte Seite löschen.
        dropPage.addActionListener(new ActionListener() {
            // A page may be deleted only in the step in which the attachment was added. The page
            // number comes from the shared selection, and a negative value shows a hint to mark a
            // page first.
            public void actionPerformed(ActionEvent e) {        

                ContentManager contentManager = ContentManager.getInstance();
                if (attachment.getAddedInStep() == contentManager.getCurrentStep()) {
                    
                    int nPageToDrop = -1;
                    if (thumbnailsPanel != null) {
                        nPageToDrop = thumbnailsPanel.getSelectedAttachmentPage();
                    }
                    
                    if (nPageToDrop < 0) {
                        new Hinweis(translator.translate("Bitte markieren Sie zunächst die zu löschende Seite!")).show();
                        return;
                    }
                    
                    JRUSure ruSure = new JRUSure (formFrame,
                                                  new StringBuilder().append(attachment.getName()).append(" ")
                                                  .append(translator.translate(" - Seite löschen ")).append(String.valueOf(nPageToDrop)).toString(),
                                                  true, JRUSure.SURE_TO_DELETE);
                    if (ruSure.getOk()) {

                        try {
                            
                            byte[] pdfAsByteArray = attachment.getValue();
                            // PDFBox page indexes start at 0, while the selection starts at 1.
                            // Selected page 3 therefore removes index 2, and the document is then
                            // saved back into a byte array.
                            PDDocument pdfAttachment = PDDocument.load(new ByteArrayInputStream(pdfAsByteArray));
                            pdfAttachment.removePage(nPageToDrop-1);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            pdfAttachment.save(out);
                            pdfAsByteArray = out.toByteArray();
                            out.close();

                            // The values are cleared before the new bytes are added, so the
                            // attachment holds exactly the new PDF when it is passed to
                            // replaceBinaryAttachment.
                            attachment.clearValues();
                            attachment.addValue(pdfAsByteArray);
                            contentManager.replaceBinaryAttachment(attachment);
                            
                            // refresh(true) on the list panel rebuilds the entries from the
                            // changed content.
                            thumbnailsPanel.refresh(true);
                        }
                        catch (Exception ex) {
                            new ErrorHandler(ex).show();
                        }
                    }
                }
                else {
                    new Hinweis(translator.translate("Anhänge können nur im gleichen Workflow-Schritt geändert werden\r\nin dem sie hinzugefügt wurden.")).show();
                } 
            }
        });
    }

    
    /**
    * Setzt die Referenz auf das übergeordnete Hauptfenster.
    * @param formFrame <code>FormFrame</code>
    */
    public void setFormFrame(FormFrame formFrame) {
        // This frame is what showSelectedPage and the menu actions use to display pages and to own
        // their dialogs.
        this.formFrame = formFrame;
    }

    
    /**
    * Setzt das Thumbnail zur Anlage.
    * @param thumbnail <code>BinaryAttachmentThumbnail</code>-Objekt mit Thumbnail-Bild zur Anlage.
    */
    public void setBinaryAttachmentThumbnail(BinaryAttachmentThumbnail thumbnail) {
        // Only the field is stored here. It takes effect in the next showBinaryAttachment call, so
        // it has to be set before setBinaryAttachment for the first rendering to use it.
        this.thumbnail = thumbnail;
    }

    
    /**
    * Zeigt das übergebene Attachment in der Listenansicht an.
    * @param binaryAttachment Anlage als <code>BinaryAttachment</code>-Objekt.
    */
    public void setBinaryAttachment(BinaryAttachment binaryAttachment) {
        
        // Every call clears the shared selection to no UID and page 0.
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setSelectedAttachmentPage(null, 0);
        }
        
        // These four items are enabled before the null check, so they stay enabled even when the
        // attachment is null.
        printAttachment.setEnabled(true);
        detachAttachment.setEnabled(true);
        dropAttachment.setEnabled(true);
        dropPage.setEnabled(true);
        
        attachment = binaryAttachment;

        if (binaryAttachment == null) {
            return;
        }

        // Text extraction, embedded files and page deletion are offered only for PDFs.
        if (attachment.getType() != BinaryAttachment.TYPE_PDF) {
            showAttachmentText.setEnabled(false);
            showAttachmentAttachments.setEnabled(false);
            dropPage.setEnabled(false);
        }
        else {
            showAttachmentText.setEnabled(true);
            showAttachmentAttachments.setEnabled(true);
            dropPage.setEnabled(true);
        }
        
        // Bei Bild-Anlagen wird der Umschalt-Button ausgeblendet.
        if (attachment.getType() == BinaryAttachment.TYPE_IMAGE) {
            // Image attachments hide the column toggle and give its space to the name label. For
            // nWidth 300 and a number width of 22, the label grows from 245 to 300 - 16 - 22 = 262
            // pixels.
            attachmentViewButton.setVisible(false);
            nameLabel.setPreferredSize(new Dimension((nWidth - 16 - numberLabelWidth), 17));
        }
        else {
            attachmentViewButton.setVisible(true);
            nameLabel.setPreferredSize(new Dimension((nWidth - 1 - 32 - numberLabelWidth), 17));
        }
        
        // The column count stored on the attachment wins over the current value, with a minimum of
        // 1.
        nColumnCount = attachment.getColumns();
        if (nColumnCount < 1) {
            nColumnCount = 1;
        }
        
        attachmentViewButton.setStatus(nColumnCount);
        // The toggle button is enabled only after rendering has finished.
        showBinaryAttachment();
        attachmentViewButton.setEnabled(true); 
    }

    
    /**
    * Rendert die Anlage und zeigt sie an.
    */
    private void showBinaryAttachment() {

        // Refreshes the header texts from the attachment on every rendering.
        nameLabel.setText(attachment.getName());
        fileNameLabel.setText(attachment.getFileName());
        
        // The column count is written back so the attachment remembers the layout chosen with the
        // toggle button.
        attachment.setColumns(nColumnCount);
        // With zero rows, GridLayout computes the rows from the component count. For example, 5
        // pages in 2 columns give 3 rows.
        GridLayout gridLayout = new GridLayout(0, nColumnCount);
        imagePanel.removeAll();
        imagePanel.setLayout(gridLayout);
        
        if (attachment.getType() == BinaryAttachment.TYPE_PDF) {
            
            try {
                
                // new Boolean(String) is true only for "true", ignoring case. Any other value, or
                // the default "false", selects the in-memory path.
                boolean saveMem = new Boolean(EXSOSystemFunctions.getProperty("saveMemory", "false"));
                
                Image [] images = null;
                
                if (saveMem) {
                    byte[] value = attachment.getValue();
                    String domainName = ContentManager.getInstance().getFormTemplate().getDomain();
                    // In saveMemory mode, pre-rendered images are fetched by domain and UID first.
                    // The PDF bytes are rendered only when nothing comes back.
                    images = new DocumentReceiveUtilities().fetchAndRenderPDFAttachment(domainName, attachment.getUID().toString(), nWidth, nColumnCount);
                    if (images == null || images.length == 0) {
                    	images = new DocumentReceiveUtilities().renderPDF(domainName, value, nWidth, nColumnCount);
                    }
                    for (int i=0; i< images.length; i++) {
                    	Image image = images[i];
                    	// Zu breite Bilder auf die Spaltenbreite verkleinern.
                    	if (image.getWidth(this) > nWidth) {
                    		int nRealHeight = image.getHeight(this);
                        	int nRealWidth = image.getWidth(this);
                        	int nImageWidth = nWidth/nColumnCount;
                        	int nTargetHeight = (nRealHeight * nImageWidth)/ nRealWidth;
                        	// TYPE_INT_RGB has no alpha channel, so transparent areas of a scaled
                        	// page are drawn opaque.
                        	BufferedImage bi = new BufferedImage(nImageWidth, nTargetHeight, BufferedImage.TYPE_INT_RGB);
                        	Graphics2D g2d = bi.createGraphics();
                        	g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
                        	g2d.drawImage(image, 0, 0, nImageWidth, nTargetHeight, null);
                        	images[i] = bi;
                    	}
                    }
                }
                else {
                	AttachmentUtilities attachmentUtilities = AttachmentUtilities.getInstance();
                	String key = attachment.getUID().toString();
                		// Without a requested thumbnail, the PDF is rendered from its bytes. An
                		// OutOfMemoryError leaves images null, and the images.length below then
                		// throws a NullPointerException that the catch at the end of this branch
                		// swallows, so no pages appear.
                		if (thumbnail == null) {
                			// Thumbnail wurde für diese Anlage nicht angefordert.
	                        try {
	                        	images = attachmentUtilities.renderPDF(attachment.getValue(), nWidth, nColumnCount);	                        	
	                        }
	                        catch(java.lang.OutOfMemoryError oome) {
	                        	// Bei Speichermangel werden keine Bilder angezeigt.
	                        }
                		}
                		else {
                			// With a thumbnail, its stored images are scaled to the width and
                			// column count.
                			images = attachmentUtilities.getScaledAttachmentImages(thumbnail, nWidth, nColumnCount);
                		}  
                }
                
                JLabel imageLabel;
                Color startColor;
                Color endColor;
                
                // Each image becomes one label with a gradient border, added in page order, so the
                // index of a label plus 1 is its page number in handleClick.
                for(int i=0; i< images.length; i++) {
                    
                    imageLabel = new JLabel();
                    startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
                    endColor = colorScheme.getDesktopBackground();
                    imageLabel.setBorder(new GradientBorder(startColor, endColor, 4));
                    ImageIcon imageIcon = null;
                    if (images[i] == null) {
                        // A null page image is replaced by a placeholder. nHeight and the divisor
                        // are the same icon height, so nNewHeight equals nWidth: a 64-pixel-high
                        // icon with nWidth 300 gives 64*300/64 = 300, a square of nWidth.
                        ImageIcon testIcon = MyImage.getImageIcon("acro_gross.gif");
                        int nHeight = testIcon.getIconHeight();
                        int nNewHeight = (nHeight * nWidth) / testIcon.getIconHeight();
                        imageIcon = new ImageIcon(MyImage.getImage("acro_gross.gif", nWidth, nNewHeight));
                    }
                    else {
                        imageIcon = new ImageIcon(images[i]);
                    }
                    imageLabel.setIcon(imageIcon);
                    // The preferred size of the label is the icon size, which sets the height of
                    // its grid cell.
                    imageLabel.setPreferredSize(new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight()));
                    imagePanel.add(imageLabel);
                }
                
                // Sicherstellen das das Label neu gezeichnet wird.
                repaint();
                // Revalidating the list container lets it take over the new height of this entry.
                if (thumbnailsPanel != null) {
                    thumbnailsPanel.revalidate();
                }
            }
            catch (NullPointerException|ConcurrentModificationException ex) {
                // Fehler beim Rendern werden ignoriert.
            }
            catch (Throwable ex) {
            }
        }
        else if (attachment.getType() == BinaryAttachment.TYPE_IMAGE) {
            
            // Each value of an image attachment is one picture, decoded with ImageIO and shown as
            // one label.
            ArrayList<byte[]> valueList = attachment.getValues();
            Iterator<byte[]> valueIterator = valueList.iterator();
            
            while (valueIterator.hasNext()) {

                try {
                    
                    byte[] value = valueIterator.next();
                    // ImageIO.read returns null for formats it cannot decode. The following
                    // getWidth then throws, the error is shown, and the loop moves on to the next
                    // value.
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(value));
                    JLabel imageLabel = new JLabel();
                    Color startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
                    Color endColor = colorScheme.getDesktopBackground();
                    imageLabel.setBorder(new GradientBorder(startColor, endColor, 4));

                    int nImageWidth = image.getWidth(null);
                    int nRealHeight = image.getHeight(null);

                    // Pictures are scaled to the full entry width whatever the column count,
                    // keeping their aspect ratio. An 800×600 picture with nWidth 300 gets
                    // 600*300/800 = 225 pixels of height.
                    int nTargetHeight = (nRealHeight * nWidth) / nImageWidth;
                    Icon icon = ImageWrapperResizableIcon.getIcon(image, new Dimension(nWidth, nTargetHeight));
                    imageLabel.setIcon(icon);
                    imageLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
                    imagePanel.add(imageLabel);
                }
                catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
                
                // Repaint, revalidation and System.gc run once per picture, inside the loop.
                repaint();
                if (thumbnailsPanel != null) {
                    thumbnailsPanel.revalidate();
                }
                
                System.gc();
                
            }
        }
        else if (attachment.getType() == BinaryAttachment.TYPE_PLAINTEXT) {

            try {

                // The bytes are decoded with the platform default charset.
                byte[] value = attachment.getValue();
                String text = new String(value);
                
                // Each pair of CRLF is reduced to one. Because replace works left to right without
                // overlap, "a\r\n\r\nb" becomes "a\r\nb" and three CRLF in a row become two.
                text = text.replace("\r\n\r\n", "\r\n");
                
                // A copy stripped of all line breaks tells whether any visible text is left. Text
                // made only of line breaks adds no label at all.
                String testText = text;
                testText = testText.replace("\n", "");
                testText = testText.replace("\r", "");
                
                if (testText.length() > 0) {
                    
                    BufferedImage image = null;
                    // Text starting with "<html", in any case, is rendered as HTML, and everything
                    // else as plain lines.
                    if (text.toLowerCase().startsWith("<html")) {
                        HtmlImageGenerator imageGenerator = new HtmlImageGenerator();
                        imageGenerator.loadHtml(text);
                        image = imageGenerator.getBufferedImage();
                    }
                    else {
                        int fontHeight = 12;
                        // The font height scales from 12 points at a width of 600 using integer
                        // division: nWidth 300 gives 6, and nWidth 450 gives 9.
                        fontHeight = fontHeight * nWidth / 600;
                        Font imageFont = new Font(GUIsettings.getSystemFontName(), Font.PLAIN, fontHeight);
                        image = renderTextToImage(imageFont, Color.black, text, nWidth);
                    }
                    
                    JLabel imageLabel = new JLabel();
                    // The label is opaque white because renderTextToImage returns a translucent
                    // image with no background of its own.
                    imageLabel.setOpaque(true);
                    imageLabel.setBackground(Color.WHITE);
                    Color startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
                    Color endColor = colorScheme.getDesktopBackground();
                    imageLabel.setBorder(new GradientBorder(startColor, endColor, 4));

                    int nImageWidth = image.getWidth(null);
                    int nRealHeight = image.getHeight(null);

                    // For plain text the image is already nWidth wide, so the target height equals
                    // the image height.
                    int nTargetHeight = (nRealHeight * nWidth) / nImageWidth;
                    Icon icon = null;
                    // The icon is 20 pixels smaller in both directions than the label, which keeps
                    // its preferred size at nWidth × nTargetHeight. HTML images narrower than
                    // nWidth are scaled up with getScaledInstance instead of the resizable icon.
                    if (nWidth <= nImageWidth) {
                        icon = ImageWrapperResizableIcon.getIcon(image, new Dimension(nWidth - 20, nTargetHeight - 20));
                    }
                    else {
                        icon = new ImageIcon(image.getScaledInstance(nWidth - 20, nTargetHeight - 20, Image.SCALE_SMOOTH));
                    }
                    imageLabel.setIcon(icon);
                    imageLabel.setPreferredSize(new Dimension(nWidth, nTargetHeight));
                    imagePanel.add(imageLabel);
                }
            }
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            
            repaint();
            
            if (thumbnailsPanel != null) {
                thumbnailsPanel.revalidate();
            }
        }
        else {

            try {
                JLabel imageLabel = new JLabel();
                Color startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
                Color endColor = colorScheme.getDesktopBackground();
                imageLabel.setBorder(new GradientBorder(startColor, endColor, 4));
                // Attachment types without a renderer show a fixed 32×32 generic icon.
                imageLabel.setIcon(colorScheme.getSvgIcon("window_explorer.svg", new Dimension(32,32)));
                imagePanel.add(imageLabel);
            }
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            
            repaint();
            
            if (thumbnailsPanel != null) {
                thumbnailsPanel.revalidate();
            }
        }
    }

    
    /**
    * Behandelt einen Klick auf den Thumbnail.
    * @param x x-Position des Klicks
    * @param y y-Position des Klicks
    */
    public void handleClick(int x, int y) {
        // nPage stays 0 when no page is hit, and showSelectedPage then returns at its range check.
        int nPage = 0;
        try {
            // The top 40 pixels count as the header, so a click at y = 140 is looked up at y = 100
            // in the image grid. Clicks at y 40 or less are used unchanged.
            if (y > 40) {
                y = y - 40;
            }
            // getComponentAt returns the grid itself when the point hits no label. That never
            // matches a child, so the page stays 0, and failed casts or a null result end in the
            // empty catch.
            JComponent selectedComponent = (JComponent)imagePanel.getComponentAt(x, y);
            Component[] allComponents = imagePanel.getComponents();
            for (int i=0; i< allComponents.length; i++) {
                if (allComponents[i].equals(selectedComponent)) {
                    // Page numbers are the 1-based position of the label in the grid, which is the
                    // order the labels were added in.
                    nPage = i+1;
                    break;
                }
            }
        }
        catch (Exception ex) {}
        finally {
            // The finally block makes sure showSelectedPage runs even when the lookup threw.
            showSelectedPage(nPage);
        }
        repaint();
    }

    
    /**
    * Zeigt eine ausgwählte Seite der Anlage im Hauptfenster an.
    * @param nPage Seite, die angezeigt werden soll.
    */
    public void showSelectedPage(int nPage) {

        // Only pages from 1 up to the number of labels in the grid are accepted.
        if (nPage < 1 || nPage > imagePanel.getComponentCount()) {
            return;
        }
        
        if (formFrame == null) {
            return;
        }

        // Wenn das Eingabe-Fenster ausgewählt ist.
        if (attachment == null) {
            try {
                formFrame.showForm();
                // Markierung des Eingabe-Fensters anzeigen.
                if (thumbnailsPanel != null) {
                    thumbnailsPanel.setSelectedAttachmentPage(null, 0);
                    markSelectedPanel(1);
                }
            }
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        }

        // Wenn die Anlage-PDF ausgewählt ist.
        else if (attachment.getType() == BinaryAttachment.TYPE_PDF) {
            
            // Wenn bereits der gerendete Inhalt der Seite angezeigt wird.
            if (nPage == thumbnailsPanel.getSelectedAttachmentPage()
                && attachment.getUID().equals(thumbnailsPanel.getAttachmentUID())) {
                return;
            }
            
            // Gerenderten Inhalt des PDF anzeigen.
            try {
                if (thumbnailsPanel != null) {
                    // The selection is recorded on the shared panel before the page is outlined,
                    // so other entries and the page-delete action see the new page.
                    thumbnailsPanel.setSelectedAttachmentPage(attachment.getUID(), nPage);
                    // Markierung der entsprechenden Seite anzeigen.
                    markSelectedPanel(nPage);
                }
                
                // The page number is copied into a final local so that the Runnable below can use
                // it.
                final int pageToShow = nPage;
                
                // Anzeige auf dem Event-Dispatching-Thread ausführen.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        try {
                            formFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            formFrame.showBinaryAttachment(attachment, pageToShow);
                        }
                        catch(Exception ex){
                            new ErrorHandler(ex).show();
                        }
                        finally{
                            formFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            }
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        }

        // Wenn ein Bild ausgewählt ist.
        else if (attachment.getType() == BinaryAttachment.TYPE_IMAGE) {

            // Wenn bereits der gerendete Inhalt der Seite angezeigt wird.
            if (nPage == thumbnailsPanel.getSelectedAttachmentPage()
                && attachment.getUID().equals(thumbnailsPanel.getAttachmentUID())) {
                return;
            }
            
            // Gerenderten Inhalt des Bildes anzeigen.
            try {
                if (thumbnailsPanel != null) {
                    thumbnailsPanel.setSelectedAttachmentPage(attachment.getUID(), nPage);
                    // MArkierung der entsprechenden Seite anzeigen.
                    markSelectedPanel(nPage);
                }
                
                final int pageToShow = nPage;

                // Anzeige auf dem Event-Dispatching-Thread ausführen.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        try {
                            formFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            formFrame.showBinaryAttachment(attachment, pageToShow);
                        }
                        catch(Exception ex){
                            new ErrorHandler(ex).show();
                        }
                        finally{
                            formFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            }
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        }

        // Wenn eine Textanlage ausgewählt ist.
        else if (attachment.getType() == BinaryAttachment.TYPE_PLAINTEXT) {

            // Wenn bereits der gerendete Inhalt der Seite angezeigt wird.
            if (nPage == thumbnailsPanel.getSelectedAttachmentPage()
                && attachment.getUID().equals(thumbnailsPanel.getAttachmentUID())) {
                return;
            }
            
            // Gerenderten Inhalt des Textes anzeigen.
            try {
                if (thumbnailsPanel != null) {
                    thumbnailsPanel.setSelectedAttachmentPage(attachment.getUID(), nPage);
                    // MArkierung der entsprechenden Seite anzeigen.
                    markSelectedPanel(nPage);
                }
                
                final int pageToShow = nPage;

                // Anzeige auf dem Event-Dispatching-Thread ausführen.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        try {
                            formFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            formFrame.showBinaryAttachment(attachment, pageToShow);
                        }
                        catch(Exception ex){
                            new ErrorHandler(ex).show();
                        }
                        finally{
                            formFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            }
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        }

        // Wenn ein beliebiger unbekannter Anlagentyp ausgewählt ist (keine PDF-Seite).
        else {

            // Wenn bereits der gerendete Inhalt der Seite angezeigt wird.
            if (nPage == thumbnailsPanel.getSelectedAttachmentPage()
                && attachment.getUID().equals(thumbnailsPanel.getAttachmentUID())) {
                return;
            }
            
            // Seite als ausgewählt merken.
            try {
                if (thumbnailsPanel != null) {
                    thumbnailsPanel.setSelectedAttachmentPage(attachment.getUID(), nPage);
                    // Markierung der entsprechenden Seite anzeigen.
                    markSelectedPanel(nPage);
                }
            }
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        }
    }
    
    
    /**
    * Gibt die UID der dargestellten Anlage zurueck.
    * @return <code>UUID</code> der Anlage oder <code>null</code>, wenn keine Anlage dargestellt wird.
    */
    public UUID getAttachmentUID() {
        // Null also stands for input-form mode here.
        if (attachment != null) {
            return attachment.getUID();
        }
        else {
            return null;
        }
    }
    
    
    /*
    * Gibt das dargestellte BinaryAttachment-Objekt zureuck.
    * @return dargestellte Anlage als <code>BinaryAttachment</code> oder <code>null</code>, wenn das Eingabe-Fenster angezeigt wird.
    */
    public BinaryAttachment getBinaryAttachment() {
        // Returns the same object the entry displays, and menu actions change it in place.
        return attachment;
    }
    
    
    /**
    * Markiert die Seite als ausgewählte Seite der Anlage.
    * @param nPage Seite, die markiert werden soll.
    */
    public int markSelectedPanel (int nPage) {

        // A page beyond the last label returns the label count and changes no border. For 3 labels
        // and nPage 5, the result is 3.
        if (nPage > imagePanel.getComponentCount()) {
            return imagePanel.getComponentCount();
        }
        
        // The header goes back to the unselected colour first and switches to the selection colour
        // only if a label was marked below.
        descriptionPanel.setBackground(colorScheme.getMouseOverBackground());
        
        boolean selected = false;
        Color startColor;
        Color endColor;

        Component[] allComponents = imagePanel.getComponents();
        
        // Each child is cast to JLabel, which holds because this class fills the grid only with
        // labels. For 3 labels and nPage 2, labels 0 and 2 get the normal border and label 1 the
        // orange one.
        for (int i=0; i< allComponents.length; i++) {
            if (i != (nPage-1)) {
                startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
                endColor = colorScheme.getDesktopBackground();
                ((JLabel)allComponents[i]).setBorder(new GradientBorder(startColor, endColor, 4));
            }
            else {
                startColor = PredefinedColors.COLOR_ORANGE.getColor();
                endColor = colorScheme.getDesktopBackground();
                ((JLabel)allComponents[i]).setBorder(new GradientBorder(startColor, endColor, 4));
                // Höhe der Komponente ermitten und merken.
                markedPanelHeight = allComponents[i].getHeight();
                selected = true;
            }
        }
        
        if (selected) {
            descriptionPanel.setBackground(colorScheme.getSelectionBackground());
        }
        
        repaint();
        
        // A page below 1 marks no label, resets all borders and returns 1.
        if (nPage < 1) {
            return 1;
        }
        else {
            return nPage;
        }
    }
    
    
    /**
    * Zeigt das Eingabe-Fenster in der Listenansicht an.
    * @param formPanel <code>FormPanel</code>-Objekt, das ein Abbild des Eingabe-Fensters enthält.
    */
    private void showFormPanel(FormPanel formPanel) {

        // Without a form panel nothing is drawn.
        if (formPanel == null) {
            return;
        }
        
        // Only 0 is replaced by 1 here.
        if (nColumnCount == 0) {
            nColumnCount = 1;
        }


        GridLayout gridLayout = new GridLayout(0, nColumnCount);
        imagePanel.removeAll();
        imagePanel.setLayout(gridLayout);
        
        // The header shows the title of the form template and the content file name of the frame
        // that owns the form panel.
        nameLabel.setText(formPanel.getFormFrame().getFormTemplate().getTitle());
        fileNameLabel.setText(formPanel.getFormFrame().getContentFilename());
        
        JLabel imageLabel = new JLabel();
        // The form snapshot is requested at the entry width.
        Image formPanelImage = formPanel.getImage(nWidth);
        Color startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
        Color endColor = colorScheme.getDesktopBackground();
        imageLabel.setBorder(new GradientBorder(startColor, endColor, 4));
        
        // Einspaltige Ansicht.
        if (nColumnCount == 1) {
            // A local nWidth shadows the field, holding the width of the snapshot image itself.
            int nWidth = formPanelImage.getWidth(thisPanel);
            imageLabel.setPreferredSize(new Dimension(nWidth, formPanelImage.getHeight(thisPanel)));
            Icon icon = ImageWrapperResizableIcon.getIcon(formPanelImage, new Dimension(nWidth, formPanelImage.getHeight(thisPanel)));
            imageLabel.setIcon(icon);
            // The preferred size is set a second time from the icon, and this second value is the
            // one that stays.
            imageLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        }
        
        // Mehrspaltige Ansicht.
        else {
            // With several columns both dimensions are divided by the column count. A 600×800
            // snapshot in 3 columns becomes 200×266, with the integer division cutting 266.67
            // down.
            int nWidth = formPanelImage.getWidth(thisPanel) / nColumnCount;
            int nHeight = formPanelImage.getHeight(thisPanel) / nColumnCount;
            imageLabel.setPreferredSize(new Dimension(nWidth, nHeight));
            Icon icon = ImageWrapperResizableIcon.getIcon(formPanelImage, new Dimension(nWidth, nHeight));
            imageLabel.setIcon(icon);
            imageLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        }
        
        imagePanel.add(imageLabel);
        
        // Sicherstellen das das Label neu gezeichnet wird.
        try {
            // A repaint failure is ignored.
            repaint();
        }
        catch (Exception ex) {}
        
        if (thumbnailsPanel != null) {
            thumbnailsPanel.revalidate();
        }
    }

    
    /**
    * Setzt die Anzzahl der anzuzeigenden Spalten.
    * @param nColumnCount Anzahl der darzustellenden Spalten.
    */
    public void setColumnCount(int nColumnCount) {
        // Only stores the value, without re-rendering. setBinaryAttachment later replaces it with
        // the attachment's count, and the toggle button advances from the stored value, so 2
        // becomes 3 on the next press.
        this.nColumnCount = nColumnCount;
    }

    
    /**
    * Gibt die aktuelle Anzahl der darzustellenden Spalten zurueck.
    * @return Anzahl der darzustellenden Spalten.
    */
    public int getColumnCount() {
        return nColumnCount;
    }

    
    /**
    * Methode zur Entkopplung interner Objekt-Referenzen.
    */
    public void cleanUp() {
        // Only the attachment reference is dropped; the thumbnail, form panel and frame references
        // stay. With attachment null, showSelectedPage afterwards takes the input-form branch.
        attachment = null;
    }
    
    
    /**
    * Gibt die Höhe des markierten Panels in Pixel zurück.
    * @return Höhe des makierten Panels in Pixein.
    */
    public int getMarkedPanelHeight() {
        // Returns the value recorded by the last markSelectedPanel call that marked a label, or 0
        // before any such call.
        return markedPanelHeight;
    }
    
    
    /**
    * Hilfsklasse zum Drucken von PDF-Anlagen.
    */
    class PrintWithIcePdfThread extends Thread {  
        
        /**
         * The ICEpdf document whose page tree is printed. It is handed over by the print menu
         * action.
         */
        private Document pdfDocument;
        
        /**
        * Konstruktor.
        * @param pdfDocument zu druckendes <code>Document</code>-Objekt.
        */
        public PrintWithIcePdfThread(Document pdfDocument) {
            // The document is stored as given, and printing starts only when start() triggers run.
            this.pdfDocument = pdfDocument;
        }
        
        /**
        * Druckt die Anlage.
        */
        public void run() {
            //create a print helper to support common printing operations
            PrintHelper printHelper =
                        new PrintHelper(formFrame, //parent component for dialog position
                                        pdfDocument.getPageTree(), //pages to print
                                        0f, //zoom
                                        MediaSizeName.ISO_A4, //default paper size
                                        PrintQuality.HIGH); //print quality

            // Druckdienst für alle Seiten einrichten.
            printHelper.setupPrintService(0,
                                          pdfDocument.getNumberOfPages() - 1,
                                          1,
                                          true,
                                          true);

            // Validate prtinter service and print document.
            PrintService printService = printHelper.getPrintService();

            // Printing happens only when PrintHelper returned a print service after
            // setupPrintService, which is told to print from page index 0 to the last page with
            // one copy. A PrintException is logged and reported in a message dialog owned by
            // formFrame.
            if (printService != null) {
                try {
                    printHelper.print();
                } catch (PrintException pe) {
                    System.err.println(pe);
                    pe.printStackTrace();
                    JOptionPane.showMessageDialog(formFrame,
                                                  new StringBuilder().append("Printing Error: ").append(pe.getMessage()).toString(),
                                                  "Print Aborted",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    
    /**
    * Rendert den Text in ein BufferedImage.
    * @param font Font, der für das Rendering der Textanlage genutzt werden soll
    * @param textColor Schriftfarbe als AWT-<code>Color</code>-Objekt.
    * @param text Text, der gerendert werden soll.
    * @param width Breite, die nicht überschritten werden darf in Pixel.
    * @return <code>BufferedInage</code> in dem sich der gerenderte Text befindet.
    */
    @SuppressWarnings("unchecked")
    public BufferedImage renderTextToImage(Font font, Color textColor, String text, int width) {
         
        // Works in two passes over the same paragraphs: the first measures the total height, and
        // the second draws into an image of exactly that height. Both passes use the same
        // line-height formula, so the drawn text fits.
        Hashtable map = new Hashtable();
        map.put(TextAttribute.FONT, font);
        
        float drawPosY = 0;
        
        // Paragraphs are split on "\n" only. Empty paragraphs are skipped in both passes and take
        // no vertical space, so blank lines do not show in the image.
        String[] textParts = text.split("\n");
				
        for (int index = 0; index < textParts.length; index++) { 
    		
        	if (textParts[index].length() > 0) {
        		
	            AttributedString attributedString = new AttributedString(textParts[index], map);
	            AttributedCharacterIterator paragraph = attributedString.getIterator();
	            // Both passes measure with the same identity FontRenderContext without
	            // antialiasing or fractional metrics, so their line breaks agree.
	            FontRenderContext frc = new FontRenderContext(null, false, false);
	            int paragraphStart = paragraph.getBeginIndex();
	            int paragraphEnd = paragraph.getEndIndex();
	            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
	            
	            // LineBreakMeasurer breaks each paragraph into lines no wider than width. Each
	            // line adds ascent, descent, leading and 20 percent of ascent; with ascent 10,
	            // descent 3 and leading 1, that is 16 pixels, so 5 lines give 80.
	            while (lineMeasurer.getPosition() < paragraphEnd) {
	                TextLayout layout = lineMeasurer.nextLayout(width);
	                drawPosY += layout.getAscent() + layout.getDescent() + layout.getLeading() + layout.getAscent() * 0.2;
	            }
	        }
        }
 
        // Text with no visible paragraph measures 0 high. Since BufferedImage rejects a height of
        // 0, the minimum is 1 pixel.
        if (drawPosY < 1) {
        	drawPosY = 1;
        }
        
        // The float height is cut to an int, so a measured 80.6 gives an image 80 pixels high.
        BufferedImage image = createCompatibleImage(width, (int)drawPosY);
        Graphics2D graphics = (Graphics2D)image.getGraphics();
        graphics.setColor(textColor);
        // Text antialiasing is on for drawing even though it was off for measuring, and the line
        // breaks come from the measuring context in both passes.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
 
        drawPosY = 0;
        for (int index = 0; index < textParts.length; index++) {
        	
        	if (textParts[index].length() > 0) {
        		
	            AttributedString attributedString = new AttributedString(textParts[index], map);
	            AttributedCharacterIterator paragraph = attributedString.getIterator();
	            FontRenderContext frc = new FontRenderContext(null, false, false);
	            int paragraphStart = paragraph.getBeginIndex();
	            int paragraphEnd = paragraph.getEndIndex();
	            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
	            lineMeasurer.setPosition(paragraphStart);
	    		
	            while (lineMeasurer.getPosition() < paragraphEnd) {
	                TextLayout layout = lineMeasurer.nextLayout(width);
	                // TextLayout.draw takes the baseline, so the ascent is added before drawing
	                // and the rest of the line height after it.
	                drawPosY += layout.getAscent();
	                float drawPosX;
	                
	                // Right-to-left lines are aligned to the right edge. With width 300 and an
	                // advance of 120, drawing starts at x = 180.
	                if (layout.isLeftToRight()) {
	                    drawPosX = 0;
	                } else {
	                    drawPosX = width - layout.getAdvance();
	                }
	                
	                layout.draw(graphics, drawPosX, drawPosY);
	                drawPosY += layout.getDescent() + layout.getLeading() + layout.getAscent() * 0.2;
	            }
        	}
        }
        
        // The graphics context is released once all lines are drawn.
        graphics.dispose();
        return image;
    }

    /**
    * Erzeugt ein Bild mit der angegebenen Breite und Höhe.
    * @param width Breite in Pixel
    * @param height Höhe in Pixel
    * @return <code>BufferedImage</code>
    */
    public BufferedImage createCompatibleImage(int width, int height) {
        // Uses the configuration of the default screen, so in a headless environment
        // getDefaultScreenDevice throws HeadlessException.
        GraphicsConfiguration configuration = GraphicsEnvironment
                            .getLocalGraphicsEnvironment().getDefaultScreenDevice()
                            .getDefaultConfiguration();
            // A TRANSLUCENT image starts fully transparent, so only the drawn text is visible on
            // whatever background the caller provides.
            return configuration.createCompatibleImage(width, height,Transparency.TRANSLUCENT);
    }
}
