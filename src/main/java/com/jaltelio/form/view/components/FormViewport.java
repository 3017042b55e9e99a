/*
 * Viewport for the form view that accepts files dragged from the desktop and sends them to one of
 * two targets by drop position. While a drag hovers, paint splits the area into two halves, left
 * and right when wider than 300 pixels and top and bottom otherwise, and draws a paperclip and a
 * toolbox icon. A drop in the first half turns each file into a binary attachment stored through
 * ContentManager, and a drop in the second half opens a PDF tool frame and loads the files into
 * it. The hosting scroll pane supplies the form panel, the frame and the call to initDropTarget.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.dialog.NewFormDialog;
import com.jaltelio.form.view.pdfTool.PDFToolFrame;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.swing.JViewport;

/**
 * View-Container innerhalb einer FormFrame. Behandelt DrageEvents für 
 * Hinzufügen von Anhängen zu einem Vorgang.
 *
 */
@SuppressWarnings("serial")
public class FormViewport extends JViewport {
	
	
	// GUI:
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	// variables:
	private boolean mouseDragged = false;
	/**
	 * Both icons are loaded at 100 by 100 pixels, which is why paint offsets them by 50 to center
	 * them.
	 */
	private Image attachmentIcon = null;
	private Image toolsIcon = null;
	
	// control variables:
	private FormPanel formPanel = null;
	/**
	 * Passed to the PDF tool frame; createAttachment uses the session's frame for its dialog.
	 */
	private FormFrame formFrame = null;
	
	/**
	 * Constructor.
	 */
	public FormViewport() {
		super();
		
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/*
	 * Baut die GUI auf:
	 */
	private void init() throws Exception {
		attachmentIcon = colorScheme.getSynchronousLoadingSvgImage("paperclip2.svg", new Dimension(100,100));
		toolsIcon = colorScheme.getSynchronousLoadingSvgImage("toolbox.svg", new Dimension(100,100));
		this.setBackground(colorScheme.getDesktopBackground());
	}
	
	/**
	 * Registriert de FormPanel
	 * @param formPanel
	 */
	public void setFormPanel(FormPanel formPanel) {
		this.formPanel = formPanel;
	}
	
	/**
	 * Registriert das Parent-FormFrame
	 * @param formFrame
	 */
	public void setFormFrame(FormFrame formFrame) {
		this.formFrame = formFrame;
	}
	
	/**
	 * Registriert den DragDropListener
	 */
	public void initDropTarget() {
	    this.setDropTarget(new DropTarget() {

			private static final long serialVersionUID = 1L;

			@Override
			public void dragEnter(DropTargetDragEvent dtde) {
				// Set only while a drag hovers, so paint draws the two drop zones just then.
				mouseDragged = true;
				FormViewport.this.repaint();
			}

			@Override
			public void dragExit(DropTargetEvent dte) {
				mouseDragged = false;
				FormViewport.this.repaint();
			}

	        @Override
	        public synchronized void drop(DropTargetDropEvent evt) {
	        	// Cleared before dispatch so the zones disappear even if handling takes time or
	        	// fails.
	        	mouseDragged = false;
				FormViewport.this.repaint();
	        	Point mousePosition = evt.getLocation();
	        	// check, if we have the wide variant (300) or the high variant: 
	        	if (FormViewport.this.getWidth() > 300) {
	        		int halfWidth = FormViewport.this.getWidth() / 2;
	        		if (mousePosition.x < halfWidth) {
	        			createAttachment(evt);
	        		} else {
	        			showPDFToolFrame(evt);
	        		}
	        	} else {
	        		int halfHeight = FormViewport.this.getHeight() /2;
	        		if (mousePosition.y < halfHeight) {
	        			createAttachment(evt);
	        		} else {
	        			showPDFToolFrame(evt);
	        		}
	        	}
	        }
	    });
	}
	
	/*
	 * erzeugt aus den abgelegten Dateien Anhänge zum Vorgang
	 */
	public void createAttachment(DropTargetDropEvent evt) {
		// With no form loaded, a modal dialog for a new case is shown. The field is checked again
		// afterwards, and the files are only attached if a form panel is set by then.
		if (formPanel == null) {
			// create a new Dialog:
			FormFrame formFrame = ExsoFormSession.getFormFrame();
			NewFormDialog newFormDialog = new NewFormDialog(formFrame, Translator.getInstance().translate("neuer Vorgang"), true);
			newFormDialog.setVisible(true);
		}
		if (formPanel != null) {
			try {
				if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	                evt.acceptDrop(DnDConstants.ACTION_LINK);
	                List<File> droppedFiles = (List<File>) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
	                // Each file is handled in its own try block, so one unreadable file shows an
	                // error and the rest are still added.
	                for (File file : droppedFiles) {
	                	int nAttachmentType = 0;
	                	FileManager fileManager = new FileManager();
	                	BinaryAttachment attachment;
	    				byte[] byteArray = null;

	                	try {
		                	String fileName = file.getAbsolutePath();
		                	// The type comes from the file extension, ignoring case; only .pdf and
		                	// .jpg are recognized, and all other files become TYPE_OTHER.
		                	if (fileName.toLowerCase().endsWith(".pdf")) {
		                		nAttachmentType = BinaryAttachment.TYPE_PDF;
		                	} else if (fileName.toLowerCase().endsWith(".jpg")) {
		                		nAttachmentType = BinaryAttachment.TYPE_IMAGE;
		                	} else {
		                		nAttachmentType = BinaryAttachment.TYPE_OTHER;
		                	}
		                	byteArray = fileManager.fileToByte(file);
		                	String md5Hash = fileManager.getMD5CheckSum(byteArray);
		                	// Empty files are skipped with no message.
		                	if (byteArray.length > 0) {
		    					attachment = new BinaryAttachment();
		    				    String sSep = System.getProperty("file.separator");
		    				    String name = new String();
		    				    // The display name is the part of the path after the last
		    				    // separator; with no separator it stays empty.
		    				    int nIndex = fileName.lastIndexOf(sSep);
		    				    if(nIndex > -1){    
		    				    	name = fileName.substring(nIndex + 1, fileName.length());
		    				    }
		    					// name setzen:
		    					attachment.setUID(UUID.randomUUID());
		    					attachment.setName(name);
		    					attachment.setFileName(fileName);
		    					// Records the workflow step the attachment was added in.
		    					attachment.setAddedInStep(ContentManager.getInstance().getCurrentStep());
		    					attachment.setType(nAttachmentType);
		    					// hash erzeugen:
		    					attachment.addMD5Hash(md5Hash);
		    					// value setzen:
		    					attachment.addValue(byteArray);
		    					// an contentManager übergeben:
		    					ContentManager.getInstance().addBinaryAttachment(attachment);
		                	}
	                	} catch (Exception ex) {
	                		new ErrorHandler(ex).show();
	                	}
	                }
	                // After all files are processed, the frame switches back to the form and
	                // refreshes the thumbnails.
	                formPanel.getFormFrame().showFormComponent();
	                formPanel.getFormFrame().showAttachmentThumbnails();
	                return;
				}
			} catch (Exception ex) {
				new ErrorHandler(ex).show();
			}
		}
	}
	
	/**
	 * Zeigt den PDF-Editor an
	 * @param evt
	 */
	public void showPDFToolFrame(DropTargetDropEvent evt) {
		// The wait cursor is reset in the finally block on every exit path, including the early
		// return.
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			PDFToolFrame toolFrame = new PDFToolFrame();
			toolFrame.setFormFrame(formFrame);
			EXSOSystemFunctions.addFrameToCloseOnExit(toolFrame);
			
			// Position and size come from settings stored under the frame's class name.
			toolFrame.setLocation(EXSOSystemFunctions.getWindowLocation(toolFrame.getClass().getName()));
			toolFrame.setSize(EXSOSystemFunctions.getWindowDimension(toolFrame.getClass().getName()));
			
			// The frame is shown before the files are read, so it appears even if reading fails or
			// the drop carries no file list.
			toolFrame.setVisible(true);
			toolFrame.toFront();
			if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                evt.acceptDrop(DnDConstants.ACTION_LINK);
                List<File> droppedFiles = (List<File>) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                for (File file : droppedFiles) {
                	int nAttachmentType = 0;
                	FileManager fileManager = new FileManager();
    				byte[] byteArray = null;
                	try {
	                	String fileName = file.getAbsolutePath();
	                	if (fileName.toLowerCase().endsWith(".pdf")) {
	                		nAttachmentType = BinaryAttachment.TYPE_PDF;
	                	} else if (fileName.toLowerCase().endsWith(".jpg")) {
	                		nAttachmentType = BinaryAttachment.TYPE_IMAGE;
	                	} else {
	                		nAttachmentType = BinaryAttachment.TYPE_OTHER;
	                	}
	                	byteArray = fileManager.fileToByte(file);
	                	// Each file's bytes are passed with its absolute path; any file type is
	                	// passed on.
	                	toolFrame.addPDF(byteArray, fileName);
                	} catch (Exception ex) {
                		new ErrorHandler(ex).show();
                	}
                }
                return;
			}
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		} finally {
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
    public void paint(Graphics g) {
    	// The view is painted first so the drop-zone overlay appears on top of it.
    	super.paint(g);
    	if (mouseDragged) {
    		Graphics2D g2d = (Graphics2D)g;
        	int topPositionLeft;
        	int topPositionRight;
        	int leftPosition;
        	int rightPosition;
        	// check, if we have the wide variant (300) or the high variant: 
        	if (this.getWidth() > 300) {
            	int halfHeight = this.getHeight() / 2;
            	topPositionLeft = halfHeight - 50;
            	topPositionRight = halfHeight - 50 ;

            	int halfWidth = this.getWidth() / 2;
            	leftPosition = (halfWidth / 2) - 50;
            	rightPosition = halfWidth + leftPosition;

        		g2d.drawImage(attachmentIcon, leftPosition, topPositionLeft, this);
        		g2d.drawImage(toolsIcon, rightPosition, topPositionRight, this);
        		
            	g2d.setStroke(new BasicStroke(5.0f));
            	g2d.setColor(colorScheme.getControlBackground());
            	g2d.drawLine(halfWidth, 0, halfWidth, this.getHeight());
        	} else {
            	int halfHeight = this.getHeight() / 2;
            	
            	// Narrow layout: icons are drawn only when the height exceeds 300. For example, at
            	// height 600 they appear at y 100 and y 400, centered horizontally. At smaller
            	// heights only the divider line is drawn.
            	if (this.getHeight() > 300 ) {
	            	topPositionLeft = (halfHeight / 2) - 50;
	            	topPositionRight = ((halfHeight / 2) - 50) + halfHeight;
	
	            	int halfWidth = this.getWidth() / 2;
	            	leftPosition = halfWidth - 50;
	            	rightPosition = leftPosition;
	
	        		g2d.drawImage(attachmentIcon, leftPosition, topPositionLeft, this);
	        		g2d.drawImage(toolsIcon, rightPosition, topPositionRight, this);
            	}
            	
            	g2d.setStroke(new BasicStroke(5.0f));
            	g2d.setColor(colorScheme.getControlBackground());
            	g2d.drawLine(0, halfHeight, this.getWidth(), halfHeight);
        	}
    	}
    }
}
