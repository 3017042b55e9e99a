/*
 * Builds a Flamingo ribbon task whose buttons turn clicks into calls on a CanvasPanel, in three
 * bands: a file band for clearing, undo and redo; a flow band for choosing shape, fill, colour and
 * stroke width; and an image band for loading pictures. getRibbonTask stores the translator and
 * canvas in fields and then builds each band in turn. The band builders read those fields, so
 * getRibbonTask has to run before any of them. The paint buttons and their toggle groups are
 * fields created with the factory, so each group lets only one shape, one colour and one stroke
 * width be chosen at a time. The camera and scanner buttons get no behaviour here; callers attach
 * listeners through the two setters once the image band exists.
 */
package com.jaltelio.swingx.ribbon.tools;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.CanvasPanel;
import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonStrip;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.jaltelio.swingx.common.icon.ColorIcon;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class ScribbleRibbonFactory {


	/**
	 * Resolved once, when the factory is constructed, from the scheme name in GUIsettings; every
	 * SVG icon in the file and image bands comes from it.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Set by getRibbonTask; the band builders call translate on it, so building a band before
	 * getRibbonTask runs dereferences null.
	 */
	private Translator translator = null;

	/**
	 * Target of every button listener; the listeners read this field when clicked, not when they
	 * are created.
	 */
	private CanvasPanel canvasPanel = null;


	/**
	 * The shape, fill, colour and stroke strips and buttons are created with the factory, so
	 * getPaintBand adds listeners to these same instances; calling it a second time would register
	 * a second listener on each button.
	 */
	private JCommandButtonStrip formStrip = new JCommandButtonStrip(JCommandButtonStrip.StripOrientation.HORIZONTAL);
	private JCommandToggleButton freeHandButton = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("freehand.gif"), new Dimension(32, 32)));
	private JCommandToggleButton lineButton = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("line.gif"), new Dimension(32, 32)));
	private JCommandToggleButton squareButton = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("square.gif"), new Dimension(32, 32)));
	private JCommandToggleButton roundRectButton = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("roundrect.gif"), new Dimension(32, 32)));
	private JCommandToggleButton ovalButton = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("oval.gif"), new Dimension(32, 32)));
	/**
	 * Exclusive group over the five shape buttons, so choosing one shape deselects the previous
	 * one.
	 */
	private CommandToggleButtonGroup formGroup = new CommandToggleButtonGroup();

	private JCommandButtonStrip solidStrip = new JCommandButtonStrip(JCommandButtonStrip.StripOrientation.HORIZONTAL);
	/**
	 * Kept out of any group, so it toggles on and off by itself, independent of the shape chosen.
	 */
	private JCommandToggleButton solidButton = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("fill.gif"), new Dimension(32, 32)));

	private JCommandButtonStrip colorStrip = new JCommandButtonStrip(JCommandButtonStrip.StripOrientation.HORIZONTAL);
	private JCommandToggleButton blackButton = new JCommandToggleButton(new ColorIcon(PredefinedColors.COLOR_BLACK.getColor()));
	private JCommandToggleButton redButton = new JCommandToggleButton(new ColorIcon(PredefinedColors.COLOR_RED.getColor()));
	private JCommandToggleButton greenButton = new JCommandToggleButton(new ColorIcon(PredefinedColors.COLOR_GREEN.getColor()));
	private JCommandToggleButton blueButton = new JCommandToggleButton(new ColorIcon(PredefinedColors.COLOR_BLUE.getColor()));
	private JCommandToggleButton yellowButton = new JCommandToggleButton(new ColorIcon(PredefinedColors.COLOR_YELLOW.getColor()));
	private JCommandToggleButton whiteButton = new JCommandToggleButton(new ColorIcon(PredefinedColors.COLOR_WHITE.getColor()));
	/**
	 * Exclusive group over the six colour buttons.
	 */
	private CommandToggleButtonGroup colorGroup = new CommandToggleButtonGroup();

	private JCommandButtonStrip strokeStrip = new JCommandButtonStrip(JCommandButtonStrip.StripOrientation.HORIZONTAL);
	private JCommandToggleButton stroke1Button = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("stroke1.gif"), new Dimension(32, 32)));
	private JCommandToggleButton stroke2Button =new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("stroke2.gif"), new Dimension(32, 32)));
	private JCommandToggleButton stroke4Button = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("stroke4.gif"), new Dimension(32, 32)));
	private JCommandToggleButton stroke8Button = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(MyImage.getImage("stroke8.gif"), new Dimension(32, 32)));
	private CommandToggleButtonGroup strokeGroup = new CommandToggleButtonGroup();

	/**
	 * These stay null until getImageBand creates them; the two setters below check for that.
	 */
	private JCommandButton cameraButton = null;
	private JCommandButton scannerButton = null;
	private JCommandButton imageButton = null;

	/**
	 * Returns a task titled by the translated key, holding the file, paint and image bands in that
	 * order. If translator is null, the shared Translator instance is used instead, loaded for the
	 * JVM's user.language.
	 */
	public RibbonTask getRibbonTask(Translator translator, CanvasPanel canvasPanel) {
		this.translator = translator;
		this.canvasPanel = canvasPanel;
		if (translator == null) {
			translator = Translator.getInstance();
            // Any exception from loading the lexicon is caught, so the task is still built with
            // whatever the shared translator already holds.
            try {
   				translator.loadLexicon(System.getProperty("user.language"));
        	} 
        	catch (Exception e) {
           	}
			// The parameter was reassigned to the singleton above, so the field is copied again
			// here; the band builders called next read the field, not the parameter.
			this.translator = translator;
		}
		
		JRibbonBand fileBand = getFileBand();
		JFlowRibbonBand paintBand = getPaintBand();
		JRibbonBand imageBand = getImageBand();

		// Uses the local translator, which is non-null on both paths by this point.
		RibbonTask scribbleTask
        	= new RibbonTask(translator.translate("Zeichnung"), fileBand, paintBand, imageBand);

		return scribbleTask;
	}

	/**
	 * The new button is TOP priority and keeps its label, while undo and redo have empty labels
	 * and LOW priority, so they are the first to shrink when space runs out.
	 */
	public JRibbonBand getFileBand() {
		JRibbonBand fileBand = new JRibbonBand(translator.translate("Datei"), new EmptyResizableIcon(32));
		JCommandButton newButton = new JCommandButton(translator.translate("Neu"), colorScheme.getSvgIcon("document_empty.svg", new Dimension(32, 32)));
		newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.clearCanvas();
            }
        });
		fileBand.addCommandButton(newButton, RibbonElementPriority.TOP);
		JCommandButton undoButton = new JCommandButton("", colorScheme.getSvgIcon("undo.svg", new Dimension(32, 32)));
		undoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.undo();
            }
        });
		fileBand.addCommandButton(undoButton, RibbonElementPriority.LOW);
		JCommandButton redoButton = new JCommandButton("", colorScheme.getSvgIcon("redo.svg", new Dimension(32, 32)));
		redoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.redo();
            }
        });
		fileBand.addCommandButton(redoButton, RibbonElementPriority.LOW);
		// Policies go from widest to narrowest: Mirror shows each button at its own priority,
		// Mid2Low demotes medium buttons to low, and the icon policy collapses the whole band to
		// one icon.
		List<RibbonBandResizePolicy> resizePolicies = new ArrayList<>();
		resizePolicies.add(new CoreRibbonResizePolicies.Mirror(fileBand.getControlPanel()));
		resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(fileBand.getControlPanel()));
		resizePolicies.add(new IconRibbonBandResizePolicy(fileBand.getControlPanel()));
		fileBand.setResizePolicies(resizePolicies);
		return fileBand;

	}

	/**
	 * The buttons are grouped into four strips: shape, solid fill, colour and stroke width. Each
	 * strip becomes one flow component, so the band can wrap them onto rows.
	 */
	public JFlowRibbonBand getPaintBand() {
		JFlowRibbonBand paintBand = new JFlowRibbonBand(translator.translate("Zeichnen"), new EmptyResizableIcon(32));

		// draw mode codes as understood by CanvasPanel
		formStrip.setDisplayState(CommandButtonDisplayState.MEDIUM);
		formStrip.setVGapScaleFactor(2.0);
		formStrip.setHGapScaleFactor(2.0);
		// Each shape button passes a different CanvasPanel mode constant; the toggle group only
		// manages which button looks selected.
		freeHandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				// No button sends POLYGON.
				canvasPanel.setDrawMode(CanvasPanel.FREE_HAND);
            }
        });
        formStrip.add(freeHandButton);
		lineButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setDrawMode(CanvasPanel.LINE);
            }
        });
        formStrip.add(lineButton);
		squareButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setDrawMode(CanvasPanel.SQUARE);
            }
        });
        formStrip.add(squareButton);
		roundRectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setDrawMode(CanvasPanel.ROUND_RECT);
            }
        });
        formStrip.add(roundRectButton);
		ovalButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setDrawMode(CanvasPanel.OVAL);
            }
        });
        formStrip.add(ovalButton);
		// The buttons must be in formStrip and in formGroup; the strip lays them out and the group
		// enforces a single selection.
		formGroup.add(freeHandButton);
		formGroup.add(lineButton);
		formGroup.add(squareButton);
		formGroup.add(roundRectButton);
		formGroup.add(ovalButton);
		// Marks freehand as the starting shape, so the ribbon shows one shape chosen from the
		// start.
		formGroup.setSelected(freeHandButton, true);
		paintBand.addFlowComponent(formStrip);

		solidStrip.setDisplayState(CommandButtonDisplayState.MEDIUM);
		solidStrip.setVGapScaleFactor(2.0);
		solidStrip.setHGapScaleFactor(2.0);
		solidButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				// Reads the button's state after the click has toggled it, so selected means
				// filled shapes and deselected means outlines.
				canvasPanel.setSolidMode(solidButton.getActionModel().isSelected());
            }
        });
		solidStrip.add(solidButton);
		paintBand.addFlowComponent(solidStrip);

		colorStrip.setDisplayState(CommandButtonDisplayState.MEDIUM);
		colorStrip.setVGapScaleFactor(2.0);
		// Black and white pass the AWT constants, while the other colours pass the same
		// PredefinedColors values that draw their icons. The buttons appear in the order black,
		// white, red, green, blue, yellow, which differs from the order the fields are declared
		// in.
		blackButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setForeGroundColor(Color.black);
            }
        });
        colorStrip.add(blackButton);
		whiteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setForeGroundColor(Color.white);
            }
        });
        colorStrip.add(whiteButton);
		redButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setForeGroundColor(PredefinedColors.COLOR_RED.getColor());
            }
        });
        colorStrip.add(redButton);
		greenButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setForeGroundColor(PredefinedColors.COLOR_GREEN.getColor());
            }
        });
        colorStrip.add(greenButton);
		blueButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setForeGroundColor(PredefinedColors.COLOR_BLUE.getColor());
            }
        });
        colorStrip.add(blueButton);
		yellowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setForeGroundColor(PredefinedColors.COLOR_YELLOW.getColor());
            }
        });
        colorStrip.add(yellowButton);
		colorGroup.add(blackButton);
		colorGroup.add(whiteButton);
		colorGroup.add(redButton);
		colorGroup.add(greenButton);
		colorGroup.add(blueButton);
		colorGroup.add(yellowButton);
		// Black is marked as the starting colour.
		colorGroup.setSelected(blackButton, true);
		paintBand.addFlowComponent(colorStrip);

		strokeStrip.setDisplayState(CommandButtonDisplayState.MEDIUM);
		strokeStrip.setVGapScaleFactor(2.0);
		// Each button passes its width to setStroke: 1, 2, 4 or 8.
		stroke1Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setStroke(1);
            }
        });
		strokeStrip.add(stroke1Button);
		stroke2Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setStroke(2);
            }
        });
		strokeStrip.add(stroke2Button);
		stroke4Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setStroke(4);
            }
        });
		strokeStrip.add(stroke4Button);
		stroke8Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
				canvasPanel.setStroke(8);
            }
        });
		strokeStrip.add(stroke8Button);
		strokeGroup.add(stroke1Button);
		strokeGroup.add(stroke2Button);
		strokeGroup.add(stroke4Button);
		strokeGroup.add(stroke8Button);
		// The 2-pixel stroke, not the 1-pixel one, is marked as the starting width.
		strokeGroup.setSelected(stroke2Button, true);
		paintBand.addFlowComponent(strokeStrip);

		return paintBand;

	}

	/**
	 * All three buttons are TOP priority and use the same resize policies as the file band. Only
	 * the image-file button gets a listener here; camera and scanner are left for the setters.
	 */
	public JRibbonBand getImageBand() {


        JRibbonBand imageBand = new JRibbonBand(translator.translate("Bild"), new EmptyResizableIcon(32));
		// The camera and scanner buttons are assigned to fields rather than locals so that the
		// setters can reach them later.
		cameraButton = new JCommandButton(translator.translate(this, "Bild holen"), colorScheme.getSvgIcon("camera.svg", new Dimension(32, 32)));
		imageBand.addCommandButton(cameraButton, RibbonElementPriority.TOP);
		scannerButton = new JCommandButton(translator.translate(this, "Bild scannen"), colorScheme.getSvgIcon("scanner.svg", new Dimension(32, 32)));
		imageBand.addCommandButton(scannerButton, RibbonElementPriority.TOP);
		imageButton = new JCommandButton(translator.translate(this, "Bilddatei"), colorScheme.getSvgIcon("painting_landscape.svg", new Dimension(32, 32)));
		imageButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(final ActionEvent e) {
				// Any exception from opening the image is caught and shown in an error dialog, so
				// it does not escape into the event dispatch thread.
				try {
					canvasPanel.openImage();
				} 
				catch (Exception ex) {
            		new ErrorHandler(ex).show();
				}
            }
        });
		imageBand.addCommandButton(imageButton, RibbonElementPriority.TOP);
		List<RibbonBandResizePolicy> resizePolicies = new ArrayList<>();
		resizePolicies.add(new CoreRibbonResizePolicies.Mirror(imageBand.getControlPanel()));
		resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(imageBand.getControlPanel()));
		resizePolicies.add(new IconRibbonBandResizePolicy(imageBand.getControlPanel()));
		imageBand.setResizePolicies(resizePolicies);
		return imageBand;

	}

	/**
	 * Has no effect if getImageBand has not run yet, because cameraButton is still null. Listeners
	 * are added rather than replaced, so calling this twice attaches both.
	 */
	public void setActionListenerForCameraButton(ActionListener actionListener) {
		if (cameraButton != null) {
			cameraButton.addActionListener(actionListener);
		}
	}

	/**
	 * Same rule as the camera setter: has no effect before getImageBand, and each call adds one
	 * more listener.
	 */
	public void setActionListenerForScannerButton(ActionListener actionListener) {
		if (scannerButton != null) {
			scannerButton.addActionListener(actionListener);
		}
	}	



}
