/*
 * A webcam dialog that lists the cameras found as toggle buttons, shows a live preview of the
 * selected one, and offers resolution and mirror switches. Pressing the shutter grabs one frame.
 * The frame is then stored as a JPEG binary attachment or scaled into a canvas panel, depending on
 * the constructor used, and the dialog is disposed. The camera and resolution handlers share the
 * fields webcam, webcamPanel and webcamName. Each switch stops the current preview, closes the
 * camera and puts a new preview panel in the centre.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.common.CanvasPanel;
import org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;
import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class WebcamDialog extends JDialog {
	
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Lets the anonymous listeners dispose the dialog itself rather than the listener object.
	 */
	private WebcamDialog thisDialog = this;
	/**
	 * Gives the day.month.year hours:minutes suffix of the attachment name.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private FormFrame formFrame = null;
	private String webcamName = null;
	private Webcam webcam = null;
	/**
	 * Set only by the attachment constructor; the shutter handler checks it before canvasPanel, so
	 * it decides the mode.
	 */
	private boolean saveAttachment = false;
	private WebcamPanel webcamPanel = null;
	private JPanel buttonsPanel = new JPanel();
	private CommandToggleButtonGroup resolutionGroup = null;
	private JCommandButton clickButton = new JCommandButton(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("shutter.svg", 
			new Dimension(64, 64)), new Dimension(64, 64)));
	private JCommandToggleButton mirrorButton = new JCommandToggleButton(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("mirror_horizontally.svg", 
			new Dimension(32, 32)), new Dimension(32, 32)));
	private BufferedImage bufferedImage = null;
	private CanvasPanel canvasPanel = null;
	private JPanel resolutionsPanel = new JPanel();
	
	/**
	 * Attachment mode. Failures in init are shown through ErrorHandler and not rethrown, so the
	 * caller still gets a dialog.
	 */
	public WebcamDialog(FormFrame formFrame, String title, boolean modal, boolean saveAttachment) {
		super(formFrame, title, modal);
		this.formFrame = formFrame;
		this.saveAttachment = saveAttachment;
		try {
			init();
		} catch (Exception ex) { new ErrorHandler(ex).show(); } 
	}
	
	/**
	 * Canvas mode: saveAttachment stays false, so the shutter scales the frame into the given
	 * canvas.
	 */
	public WebcamDialog(FormFrame formFrame, String title, boolean modal, CanvasPanel canvasPanel) {
		super(formFrame, title, modal);
		this.formFrame = formFrame;
		this.canvasPanel = canvasPanel;
		try {
			init();
		} catch (Exception ex) { new ErrorHandler(ex).show(); } 
	}

	private void init() throws Exception {
		setLayout(new BorderLayout());
		resolutionsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JPanel cameraPanel = new JPanel();
		cameraPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		CommandToggleButtonGroup cameraGroup = new CommandToggleButtonGroup();
		StringBuffer sbDebug = new StringBuffer();
		// Camera discovery has three stages: a plain lookup, then one that waits up to 10000 ms,
		// then the default camera alone.
		List<Webcam> webcamList = Webcam.getWebcams();
		if (webcamList == null || webcamList.size() == 0) {
			sbDebug.append("trying to find webcams with timeout.\r\n");
			webcamList = Webcam.getWebcams(10000L);
		}
		if (webcamList == null || webcamList.size() == 0) {
			sbDebug.append("trying to find default webcam.\r\n");
			try {
				// Swaps a null result for an empty list, so a missing default camera ends in the
				// "no webcam" branch below, after its own notice.
				webcamList = new ArrayList<Webcam>();
				Webcam defaultWebcam = Webcam.getDefault();
				if (defaultWebcam != null) {
					webcamList.add(defaultWebcam);
				} else {
					new Hinweis(translator.translate("Keine Default-Webcam gefunden!")).show();
				}
			} catch (Exception ex) {
				new Hinweis(translator.translate("Keine Default-Webcam gefunden!")).show();
				// Disposing does not end init; the rest of the dialog is still built.
				thisDialog.dispose();
			}
		}
		// Read before the panel has been laid out, so the height is normally 0 and the preferred
		// size stays 680 by 680.
		int cameraPanelHeight = 0;
		if (webcamList != null && webcamList.size() > 0) {
			Iterator<Webcam> webcamIterator = webcamList.iterator();
			while (webcamIterator.hasNext()) {
				Webcam listWebcam = webcamIterator.next();
				String caption = listWebcam.getName();
				sbDebug.append("Found camera: " + caption + ".\r\n");
				JCommandToggleButton cameraButton = new JCommandToggleButton(caption, ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("camera.svg", 
						new Dimension(32, 32)), new Dimension(32, 32)));
				cameraGroup.add(cameraButton);
				cameraButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Toggle actions are handled only on selection. The new camera is looked
						// up by the captured name and its resolutions are rebuilt, which selects
						// 1920x1080 again. The mirror state carries over to the new panel.
						if (cameraButton.getActionModel().isSelected()) {
							webcamPanel.stop();
							webcam.close();
							webcam = Webcam.getWebcamByName(caption);
							webcamName = webcam.getName();
							showResolutions();
							remove(webcamPanel);
							webcamPanel = new WebcamPanel(webcam);
							webcamPanel.setFPSDisplayed(false);
							webcamPanel.setDisplayDebugInfo(false);
							webcamPanel.setImageSizeDisplayed(true);
							webcamPanel.setMirrored(mirrorButton.getActionModel().isSelected());
							add(webcamPanel, BorderLayout.CENTER);
							webcamPanel.start();
							revalidate();
						}
					}
				});
				cameraPanel.add(cameraButton);
				// The camera whose name matches the default becomes the starting camera and its
				// button is preselected. If none matches, webcam stays null and the shutter and
				// mirror buttons are disabled.
				if (listWebcam.getName().equals(Webcam.getDefault().getName())) {
					webcam = listWebcam;
					webcamName = webcam.getName() ;
					sbDebug.append("Default webcamera is " + webcamName + ".\r\n");
					cameraButton.getActionModel().setSelected(true);
				}
			}
			cameraPanelHeight = cameraPanel.getHeight();
			add(cameraPanel, BorderLayout.NORTH);
		} else {
			new Hinweis(translator.translate("Keine Webcam gefunden.")).show();
			thisDialog.dispose();
		}
		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage(sbDebug.toString());
		}
		setPreferredSize(new Dimension(680, 680 + cameraPanelHeight));
		
		clickButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the camera just for one grab and closes it again, which also ends the
				// preview before the dialog goes away.
				webcam.open();
				bufferedImage = webcam.getImage();
				webcam.close();
				if (saveAttachment) {
					BinaryAttachment attachment = new BinaryAttachment();
					attachment.setUID(UUID.randomUUID());
					attachment.setType(BinaryAttachment.TYPE_IMAGE);
					// Camera name plus the capture time, for example "<camera name> dd.MM.yyyy
					// HH:mm".
					String attachmentName = webcamName + " " + dateFormat.format(new Date());
					attachment.setName(attachmentName);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						ImageIO.write(bufferedImage, "jpg", baos);
						byte[] imageInByte = baos.toByteArray();
						attachment.addValue(imageInByte);
						ContentManager.getInstance().addBinaryAttachment(attachment);
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
				} else if (canvasPanel != null) {
					try {
						// Integer arithmetic gives whole percentages, and the smaller one keeps
						// the aspect ratio. For a 400x300 canvas and a 1920x1080 frame, scaleX =
						// 40000/1920 = 20 and scaleY = 30000/1080 = 27. With 20 the result is
						// 384x216, which fits the canvas.
						double scaleX = 100 * canvasPanel.getWidth() / bufferedImage.getWidth();
						double scaleY = 100 * canvasPanel.getHeight() / bufferedImage.getHeight();
						double scale = scaleX;
						if (scaleY < scaleX)
							scale = scaleY;
						int nWidth = (int) (scale * bufferedImage.getWidth());
						int nHeight = (int) (scale * bufferedImage.getHeight());
						nWidth /= 100;
						nHeight /= 100;
						// A canvas of zero size gives a 0 width here; BufferedImage rejects that,
						// and the catch below shows it.
						BufferedImage scaledImage = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
						Graphics g = scaledImage.createGraphics();
						g.drawImage(bufferedImage, 0, 0, nWidth, nHeight, null);
						g.dispose();
						canvasPanel.setImage(scaledImage);
						canvasPanel.setCustomImage(true); 
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
				} 
				// Runs in every mode, also after a failed save or scale.
				thisDialog.dispose();
			}
		});
		mirrorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Changes the live preview only; later panels copy this state from the button.
				webcamPanel.setMirrored(mirrorButton.getActionModel().isSelected());
			}
		});
		// Closing the window stops the preview and closes the camera, as the shutter does.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (webcamPanel != null) {
					webcamPanel.stop();
					webcam.close();
				}
			}
		});
		buttonsPanel.setLayout(new GridBagLayout());
		buttonsPanel.add(clickButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 1, 1));
		buttonsPanel.add(mirrorButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 1, 1));
		buttonsPanel.add(resolutionsPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 5), 1, 1));
		
		// The first panel is unmirrored, matching the unselected mirror button.
		if (webcam != null) {
			showResolutions();
			webcamPanel = new WebcamPanel(webcam);
			webcamPanel.setFPSDisplayed(false);
			webcamPanel.setDisplayDebugInfo(false);
			webcamPanel.setImageSizeDisplayed(true);
			webcamPanel.setMirrored(false);
			add(webcamPanel, BorderLayout.CENTER);
		}
		// Without a camera there is nothing to take or mirror, also when the caller shows the
		// dialog that init disposed.
		clickButton.setEnabled(webcam != null);
		mirrorButton.setEnabled(webcam != null);
		add(buttonsPanel, BorderLayout.SOUTH);
		// pack sets the size that adjustLocation centres, so it must come first.
		pack();
		adjustLocation();
	}
	
	/**
	 * Rebuilds the resolution buttons for the current camera in a fresh group, so old buttons no
	 * longer toggle against the new ones.
	 */
	private void showResolutions() {
		resolutionGroup = new CommandToggleButtonGroup();
		resolutionsPanel.removeAll();
		Dimension[] customDimensions = new Dimension[3];
		customDimensions[0] = new Dimension(1280, 720);
		customDimensions[1] = new Dimension(1600, 1200);
		customDimensions[2] = new Dimension(1920, 1080);
		if (webcam != null) {
			// The custom sizes are registered on the camera before any of them is set as its view
			// size.
			webcam.setCustomViewSizes(customDimensions);
			Dimension[] builtinDimensions = webcam.getViewSizes();
			// If the camera reports no sizes, no buttons are added and its view size is left as it
			// was.
			if (builtinDimensions.length > 0) {
				for (Dimension dimension: builtinDimensions) {
					// Sizes 300 pixels wide or narrower get no button.
					if (dimension.getWidth() > 300) {
						addResolutionButton(webcam, dimension, false);
					}
				}
				addResolutionButton(webcam, customDimensions[0], false);
				addResolutionButton(webcam, customDimensions[1], false);
				addResolutionButton(webcam, customDimensions[2], true);
				// Each rebuild ends on 1920x1080, matching the one preselected button.
				webcam.setViewSize(customDimensions[2]);
			}
		}
		revalidate();
	}
	
	private void addResolutionButton(Webcam webcam, Dimension viewSize, boolean setSelected) {
		// Whole-pixel caption such as "1280x720".
		String caption = String.valueOf((int) viewSize.getWidth()) + "x" + String.valueOf((int) viewSize.getHeight());
		JCommandToggleButton resolutionButton = new JCommandToggleButton(caption, ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("film.svg", 
				new Dimension(32, 32)), new Dimension(32, 32)));
		resolutionGroup.add(resolutionButton);
		resolutionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The preview is stopped and the camera closed before setViewSize, so the size is
				// changed on a closed camera.
				if (resolutionButton.getActionModel().isSelected()) {
					webcamPanel.stop();
					webcam.close();
					remove(webcamPanel);
					webcamPanel = null;
					webcam.setViewSize(viewSize);
					webcamPanel = new WebcamPanel(webcam);
					webcamPanel.setFPSDisplayed(false);
					webcamPanel.setDisplayDebugInfo(false);
					webcamPanel.setImageSizeDisplayed(true);
					webcamPanel.setMirrored(mirrorButton.getActionModel().isSelected());
					add(webcamPanel, BorderLayout.CENTER);
					webcamPanel.start();
					revalidate();
				}
			}
		});
		resolutionButton.getActionModel().setSelected(setSelected);		
		resolutionsPanel.add(resolutionButton);
	}
	
	/**
	 * Null until the shutter has been pressed; it holds the unscaled frame in both modes.
	 */
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}
	
	/**
	 * Centres the dialog on screen, clamping its size to the screen first so the offsets never go
	 * negative. A 680x680 dialog on a 1920x1080 screen goes to (620, 200).
	 */
	private void adjustLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

}
