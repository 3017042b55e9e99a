/*
 * Wraps a free-hand drawing canvas as a form element and stores the drawing as the value of the
 * element's first data field. Element properties set the scale, the alignment and a background
 * image. Clicking or focusing the element registers a green contextual ribbon group with the
 * drawing tools, and losing focus hides all contextual groups of the form frame. The ribbon's
 * camera and scanner buttons put a captured picture on the canvas. Whenever the mouse leaves the
 * element or the canvas, and after each capture, writeValues sends the canvas value through
 * setValue, which also hands it back to the canvas.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.dialog.WebcamDialog;
import com.jaltelio.scan.ScanService;
import com.jaltelio.scan.ScanServiceService;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.common.CanvasPanel;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.jaltelio.swingx.ribbon.tools.ScribbleRibbonFactory;
import com.github.sarxos.webcam.Webcam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.UIManager;
import javax.xml.bind.DatatypeConverter;

/**
 * Komponente für Scribble.</br>
 * In den Elementeigenschaften kann die Skalierung (Property <code>scale</code> in Prozent)
 * die Ausrichtung (Property <code>alignment</code>) und das Hintergrundbild 
 * (Property <code>background-image</code>) angegeben werden.
 *
 */
public class ScribbleFormElement extends BasicFormElement {

	/**
	 * Drawing surface holding the current picture, scale and alignment; writeValues stores its
	 * getValue result in the data field.
	 */
	private CanvasPanel canvasPanel = new CanvasPanel();
	/**
	 * Last image loaded from the background-image property or the scanner; while it is non-null,
	 * applyProperty sizes the element from it.
	 */
	private BufferedImage image = null;
	/**
	 * Scale in percent, where 100 is original size; applyProperty combines it with image to
	 * compute the preferred size.
	 */
	private int nScale = 100;
	private int nAlignment = 0;
    /**
     * Built in init against canvasPanel, so its tools act on this canvas; contextualTaskGroup
     * wraps it as its only task.
     */
    private RibbonTask scribbleTask = null;
    private RibbonContextualTaskGroup contextualTaskGroup = null;
    
	public ScribbleFormElement() {
		super();
		// Setup errors are shown in a dialog instead of being thrown, so the element is still
		// created, possibly only partly set up.
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler("Scribble", ex).show();
		}
	}
	
	private void init() throws Exception {
		setLayout(new BorderLayout());

		// Default size until a background image makes applyProperty resize the element.
		setPreferredSize(new Dimension(400, 400));
		canvasPanel.setBorder(UIManager.getBorder("ScrollPane.border"));
		canvasPanel.setDrawMode(CanvasPanel.FREE_HAND);
        canvasPanel.setParentPanel(this);
		registerMouseAdapter();
		add(canvasPanel, BorderLayout.CENTER);
		
		// A click on the element's own area takes focus, and the focus listener below then
		// registers the ribbon group.
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(!hasFocus()) {
					requestFocus();
				}
			}
			
			// Saving on mouse exit updates the data field after each drawing pass rather than
			// after each stroke.
			public void mouseExited(MouseEvent e) {
				writeValues();
			}
		});
		
		// Swing delivers clicks on the canvas to the canvas's own listeners, so the group is
		// registered here directly.
		canvasPanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				registerContextualTaskGroup();
			}
			
			public void mouseExited(MouseEvent e) {
				writeValues();
			}
		});
		
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				registerContextualTaskGroup();
			}
			
			// Hides every contextual group of the frame, not only this element's group.
			public void focusLost(FocusEvent e) {
		        ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().hideAllContextualTaskGroups(null);
			}
			
		});
		
        /* Scribble Task erzeugen */
        
        ScribbleRibbonFactory ribbonFactory = new ScribbleRibbonFactory();
        scribbleTask = ribbonFactory.getRibbonTask(ExsoFormSession.translator, canvasPanel);

        ribbonFactory.setActionListenerForCameraButton(new ActionListener() {
        	
            public void actionPerformed(ActionEvent e) {
                // getDefault returns null when no camera is available, and the user then gets a
                // notice.
                Webcam webcam = Webcam.getDefault();
                if(webcam == null) {
                	new Hinweis("Keine Webcam gefunden!").show();
                	return;
                }
                FormFrame formFrame = ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame();
                // The dialog receives canvasPanel as the place for its picture; writeValues and
                // webcam.close only run once setVisible returns.
                WebcamDialog webcamDialog = new WebcamDialog(formFrame, webcam.getName(), true, canvasPanel);
                webcamDialog.setVisible(true);
                writeValues();
                webcam.close();
            }
        	
        });
        
        ribbonFactory.setActionListenerForScannerButton(new ActionListener() {
	    	 
	         public void actionPerformed(ActionEvent e) {
	             
	         	try {
	     			SystemUtilities systemUtilities = SystemUtilities.getInstance();
	     			// If the scan service does not start, the button does nothing and shows no
	     			// message.
	     			if(systemUtilities.startScanService()) {
	     		         ScanServiceService service = new ScanServiceService();
	     		         ScanService scanner = service.getScanServicePort();
	     		         
	     				// The scanner returns the picture as a Base64 string, which is decoded
	     				// next.
	     				String base64Image = scanner.scanDevice(systemUtilities.getScannerDeviceName());
	     				
	     				byte[] imageData = DatatypeConverter.parseBase64Binary(base64Image);

	     			    // Empty scan data is ignored and leaves the canvas unchanged.
	     			    if(imageData.length > 0) {
	     					image = ImageIO.read(new ByteArrayInputStream(imageData));

	     					/* Bild an die Zeichenfläche anpassen */
	     					
	     					double scaleX = 100 * canvasPanel.getWidth() / image.getWidth();
	     					// The smaller ratio is used so the whole picture fits: a 400x300
	     					// canvas and an 800x1200 scan give scaleX 50 and scaleY 25, so 25 is
	     					// chosen.
	     					double scaleY = 100 * canvasPanel.getHeight() / image.getHeight();

	     					double scale = scaleX;
	     					if(scaleY < scaleX) {
	     						scale = scaleY;
	     					}

	     					/* Bild auf Canvas intitialisieren und skalieren */
	     					
	     					BufferedImage scaledImage = new BufferedImage(canvasPanel.getWidth(),
	     							canvasPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);

	     					/* Skaliert render op */

	     					AffineTransform at = new AffineTransform();
	     					// The percentage becomes a factor, for example 25 becomes 0.25.
	     					at.scale(scale / 100d, scale / 100d);
	     					AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
	     					
	     					// The result is drawn into a canvas-sized ARGB image, and any area the
	     					// scaled picture does not cover stays transparent.
	     					scaledImage = scaleOp.filter(image, scaledImage);
	     					
	     					canvasPanel.setImage(scaledImage);
	     					// The custom-image flag makes writeValues copy the canvas scale into
	     					// nScale.
	     					canvasPanel.setCustomImage(true);
	     					
	     					writeValues();
	     			    }
	     			}
	     		} catch (Exception ex) {
	     			// Any failure in starting, scanning or decoding is shown to the user.
	     			new ErrorHandler(ex).show();
	     		}
	    		 	
	         }
	     	 
  
        });


        // The group title is translated, and the group holds only the scribble task.
        contextualTaskGroup = new RibbonContextualTaskGroup(ExsoFormSession.translator.translate("Zeichnung"), PredefinedColors.COLOR_GREEN.getColor(), new RibbonTask[] {scribbleTask});
		
	}

    /**
     * Requires the element to sit in a FormPanelPart that has a form panel and frame; otherwise
     * the cast or the call chain fails.
     */
    private void registerContextualTaskGroup() {
    	((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().registerContextualTaskGroup(contextualTaskGroup);
    }
	
	/**
	 * A null value skips all three branches, but the resize at the end still runs whenever image
	 * is set.
	 */
	void applyProperty(ElementProperty property) {
		String sName = property.getName();
		Object value = property.getValue();

		if(value != null) {
			if(sName.equals("scale")) {
				String sScale = (String)value;
				// A scale of "auto" leaves the current scale unchanged.
				if(!sScale.equals("auto")) {
					try {
						nScale = new Integer(sScale).intValue();
						canvasPanel.setScale(new Integer(sScale).intValue());
					} catch(Exception ignore) {
						// A scale that is not a number falls back to 100 percent.
						nScale = 100;
						canvasPanel.setScale(100);
					}
				} 
			}
			
			else if(sName.equals("alignment")) {
				// Matching ignores case, and any other value leaves the alignment unchanged.
				if(((String)value).toLowerCase().equals("left")) {
					nAlignment = CanvasPanel.ALIGNMENT_LEFT;
					canvasPanel.setAlignment(CanvasPanel.ALIGNMENT_LEFT);
				} else if(((String)value).toLowerCase().equals("right")) {
					nAlignment = CanvasPanel.ALIGNMENT_RIGHT;
					canvasPanel.setAlignment(CanvasPanel.ALIGNMENT_RIGHT);
				}
				if(((String)value).toLowerCase().equals("center")) {
					nAlignment = CanvasPanel.ALIGNMENT_CENTER;
					canvasPanel.setAlignment(CanvasPanel.ALIGNMENT_CENTER);
				}
			}
			
			else if(sName.equals("background-image")) {
				try {
				    // Unlike scale and alignment, this value is expected as a byte array; if
				    // decoding fails, image is cleared so no resize happens, but the canvas keeps
				    // what it had.
				    byte[] imageData = (byte[])property.getValue();

				    if(imageData.length > 0) {
						image = ImageIO.read(new ByteArrayInputStream(imageData));
						canvasPanel.setImage(image);
				    }

				} catch(Exception ignore) {
					image = null;
				}
			}
		}

		if(image != null) {
			// For example, scale 50 and an 800x600 image give a preferred size of 400x300; a later
			// scale property resizes the element again.
			setPreferredSize(new Dimension(nScale * image.getWidth() / 100, (nScale * image.getHeight() / 100)));
			repaint();
		}
	}
	
	public void setZoomFactor(int zoomFactor) {
		super.setZoomFactor(zoomFactor);
	}

	/**
	 * Copies the canvas scale only when the canvas holds a custom image, then writes the canvas
	 * value to the first data field, so at least one data field must exist.
	 */
	private void writeValues() {
		if(canvasPanel.hasCustomImage()) {
			setScale(canvasPanel.getScale());
		}
		setValue(getDatafields().get(0).getName(), canvasPanel.getValue());
	}
		
	/**
	 * Always writes row 0 as the current row.
	 */
	public void setValue(String datafieldName, Object value) {
		setValue(datafieldName, value, 0, true);
	}

	/**
	 * keyValue is ignored; the call is the same as the two-argument form.
	 */
	public void setValue(String datafieldName, Object value, Object keyValue) {
		setValue(datafieldName, value, 0, true);
	}
	
	public void setValue(String datafieldName, Object value, int rowId, boolean current) {
		super.setValue(datafieldName, value, rowId, current, false);

		/* Wert an die Zeichenfläche geben */

		String sValue = String.valueOf(value);
		// String.valueOf turns a null value into the text "null" before the canvas receives it.
		canvasPanel.setValue(sValue);
	}
	
	/**
	 * Only records the value; the canvas scale is not changed here.
	 */
	public void setScale(int nScale) {
		this.nScale = nScale;
	}

	/**
	 * The canvas, not the wrapper, receives focus.
	 */
	public Component getFocusableComponent() {
		return canvasPanel;
	}

}
