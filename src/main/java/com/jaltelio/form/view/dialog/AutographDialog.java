/*
 * Captures a handwritten signature on a canvas together with a memo text, in a dialog that may
 * also offer a column of signature status toggles. The constructor given a list of status values
 * builds one toggle per value and preselects the first; the other constructor fixes the status and
 * shows no toggles. OK validates the chosen status against the memo with checkStatus and only then
 * closes with getOk true. After the dialog closes, the caller reads getOk, getImage,
 * getSignatureStatus and getMemo. Placement on screen comes from the autographDialogPosition
 * property, and setStatusText repacks and repositions the dialog whenever the status banner
 * changes.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.ApplicationBorder;
import com.jaltelio.swingx.common.CanvasPanel;
import com.jaltelio.swingx.common.icon.WaxSeal;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class AutographDialog extends JDialog {
	private JFrame parentFrame = null;
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JPanel northPanel = new JPanel();
	private JScrollPane statusScrollPane = new JScrollPane();
	private JPanel statusPanel = new JPanel();
	private JLabel statusLabel = new JLabel();
	private JPanel mainPanel = new JPanel();
	private CanvasPanel canvasPanel = new CanvasPanel();
	private JEditorPane textEditorPane = new JEditorPane();
	private JScrollPane textEditorScrollPane = new JScrollPane();
	private JPanel buttonsPanel = new JPanel();
	private JButton sweepButton = new JButton();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private ApplicationBorder frameBorder = new ApplicationBorder(new Color(100, 100, 100, 200), new Color(100, 100, 100, 160), 4);
	/**
	 * Stays null when OK is pressed on an empty canvas; cancel always captures the canvas.
	 */
	private BufferedImage image = null;
	/**
	 * Only set true by OK after checkStatus passes, so callers should test this before using
	 * image, status or memo.
	 */
	private boolean bOk = false;
	private Vector<Integer> signatureValues = new Vector<>();
	private String domainName = null;
	/**
	 * Replaced by the constructor argument or by the first value of the status list.
	 */
	private int signatureStatus = SignatureInfo.STATE_NONE;
	private Translator translator = Translator.getInstance();

	public AutographDialog(JFrame frame, String title, boolean modal, Vector<Integer> signatureValues,String domainName) {
		super(frame, title, modal,null);
		parentFrame = frame;
		this.signatureValues = signatureValues;
		this.domainName=domainName;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	public AutographDialog(JFrame frame, String title, boolean modal, int signatureStatus, String domainName) {
		super(frame, title, modal);
		parentFrame = frame;
		// A null list is what makes init skip the status column.
		this.signatureValues = null;
		this.signatureStatus = signatureStatus;
		this.domainName = domainName;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		// The borderless, translucent look is used only where per-pixel translucency is available.
		// A failure here is printed and the dialog keeps its normal decorations.
		if (java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isWindowTranslucencySupported(java.awt.GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
			try {
				setUndecorated(true);
				this.setBackground(new Color(0, 0, 0, 0));
				getRootPane().setBorder(frameBorder);
				this.setBackground(new Color(0, 0, 0, 0));
				this.getRootPane().setBackground(new java.awt.Color(0, 0, 0, 0));
			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}
		}

		// Pixel sizes below are scaled, e.g. a scale of 1.5 gives a 900x600 canvas and 135x45
		// buttons.
		double scale = GUIsettings.getScale();
		this.setLayout(new BorderLayout());

		northPanel.setOpaque(false);
		northPanel.setLayout(new BorderLayout());
		statusPanel.setOpaque(true);
		statusPanel.setBackground(SwingXUtilities.getWindowsTransparentBackground());
		statusPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 2, 10, true, false));
		statusLabel.setOpaque(true);
		// The banner borrows the memo scroll pane's border so both have the same frame.
		statusLabel.setBorder(this.textEditorScrollPane.getBorder());
		statusLabel.setForeground(Color.black);
		statusLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize() + 2));
		statusLabel.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());

		statusScrollPane.getViewport().setBackground(new Color(0, 0, 0, 0));
		statusScrollPane.setBackground(new Color(0, 0, 0, 0));
		statusScrollPane.getViewport().add(statusPanel);

		add(northPanel, BorderLayout.NORTH);

		canvasPanel.setPreferredSize(new Dimension((int) (600 * scale), (int) (400 * scale)));
		canvasPanel.setMinimumSize(new Dimension((int) (600 * scale), (int) (400 * scale)));
		canvasPanel.setStroke(4);
		canvasPanel.setSignatureLinePainted(true);
		canvasPanel.setForeGroundColor(PredefinedColors.COLOR_BLUE.getColor());
		canvasPanel.setDrawMode(CanvasPanel.FREE_HAND);

		sweepButton.setText(translator.translate("Leeren"));
		sweepButton.setFont(GUIsettings.getSystemFont());
		sweepButton.setBackground(new Color(0, 0, 0, 0));
		sweepButton.setFocusPainted(false);
		sweepButton.setPreferredSize(new Dimension((int) (90 * scale), (int) (30 * scale)));
		sweepButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing affects both the drawing and the memo text.
				canvasPanel.clearCanvas();
				textEditorPane.setText("");
			}
		});

		okButton.setText(translator.translate("Ok"));
		okButton.setFont(GUIsettings.getSystemFont());
		okButton.setBackground(new Color(0, 0, 0, 0));
		okButton.setFocusPainted(false);
		okButton.setPreferredSize(new Dimension((int) (90 * scale), (int) (30 * scale)));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (canvasPanel.hasDrawCommands()) {
					image = canvasPanel.myCreateImage();
				}
				// On failure the dialog stays open and shows a hint, so the user can add a memo or
				// change the status.
				if (checkStatus()) {
					bOk = true;
					dispose();
				} else {
					new Hinweis(translator.translate("Wenn Sie einen Vorgang zurückverweisen oder ablehnen müssen Sie einen Grund angeben.")).show();
				}
			}
		});

		cancelButton.setText(translator.translate("Abbrechen"));
		cancelButton.setFont(GUIsettings.getSystemFont());
		cancelButton.setBackground(new Color(0, 0, 0, 0));
		cancelButton.setFocusPainted(false);
		cancelButton.setPreferredSize(new Dimension((int) (90 * scale), (int) (30 * scale)));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The drawing is captured even on cancel, but bOk is false.
				image = canvasPanel.myCreateImage();
				bOk = false;
				dispose();
			}
		});

		buttonsPanel.setOpaque(true);
		buttonsPanel.setBackground(SwingXUtilities.getWindowsTransparentBackground());
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		buttonsPanel.add(sweepButton);

		JPanel fillPanel = new JPanel();
		fillPanel.setOpaque(false);
		fillPanel.setPreferredSize(new Dimension(50, 2));
		buttonsPanel.add(fillPanel);

		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);

		northPanel.add(buttonsPanel, BorderLayout.CENTER);

		textEditorPane.setPreferredSize(new Dimension((int) (200 * scale), (int) (100 * scale)));
		int fontSize = (int) (14d * scale);
		textEditorPane.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, fontSize));
		textEditorPane.setBackground(PredefinedColors.COLOR_SAND.getColor());

		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(statusLabel, BorderLayout.NORTH);
		mainPanel.add(canvasPanel, BorderLayout.CENTER);
		mainPanel.add(textEditorScrollPane, BorderLayout.SOUTH);
		textEditorScrollPane.getViewport().add(textEditorPane);

		add(mainPanel, BorderLayout.CENTER);

		// Each value is resolved to a SignatureInfo for the domain and shown as a wax-seal toggle.
		// The ButtonGroup keeps at most one selected, and its listener stores that value as the
		// current status.
		if (signatureValues != null) {
			add(statusScrollPane, BorderLayout.WEST);
			ButtonGroup buttonGroup = new ButtonGroup();
			Iterator<Integer> iValues = signatureValues.iterator();
			int nCount = 0;
			while (iValues.hasNext()) {
				Integer value = iValues.next();
				int nState = value.intValue();
				SignatureInfo signatureInfo = new ElementUtilities().getSignatureInfo(domainName, nState);
				WaxSeal waxSeal = new WaxSeal(36, 32, signatureInfo.getIcon(), signatureInfo.getState(), false);
				JToggleButton button = new JToggleButton(signatureInfo.getStateDescription(), waxSeal);
				button.setHorizontalAlignment(SwingConstants.CENTER);
				// Copied into an effectively final local so each listener keeps its own value.
				int nActionStatus = nState;
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							signatureStatus = nActionStatus;
						} catch (Exception ex) {
							new ErrorHandler(ex).show();
						}
					}
				});
				buttonGroup.add(button);
				statusPanel.add(button);
				// the first status is preselected
				if (nCount == 0) {
					button.setSelected(true);
					// setSelected fires no ActionEvent, so the status is set directly here.
					signatureStatus = nActionStatus;
				}
				nCount++;
			}
		}

		// Packing first lets setLocationAndSize read the dialog's preferred size.
		this.pack();
		this.setLocationAndSize();
	}

	public BufferedImage getImage() {
		return this.image;
	}

	public boolean getOk() {
		return bOk;
	}

	public int getSignatureStatus() {
		return signatureStatus;
	}

	public String getMemo() {
		return textEditorPane.getText();
	}

	/**
	 * Takes the middle digit of a three-digit status: 312 gives 1, which needs a non-empty memo;
	 * 325 gives 2 and passes without one. Any status whose decimal form is not three characters
	 * long fails.
	 */
	private boolean checkStatus() {
		boolean statusChecked = true;
		int nStatus = this.getSignatureStatus();
		String sStatus = String.valueOf(nStatus);
		String sAction = new String();

		// a valid status has three digits; a middle digit below 2 requires a memo text
		if (sStatus.length() == 3) {
			sAction = sStatus.substring(1, 2);
			nStatus = Integer.parseInt(sAction);
			if (nStatus < 2 && this.getMemo().length() == 0) {
				statusChecked = false;
			} else {
				statusChecked = true;
			}
		} else {
			statusChecked = false;
		}

		return statusChecked;
	}

	public void setStatusText(String sStatus) {
		// An empty text hides the banner instead of showing an empty bar.
		if (sStatus.length() == 0) {
			this.statusLabel.setVisible(false);
		} else {
			// Only CRLF pairs become HTML line breaks; a lone newline stays as is.
			sStatus = sStatus.replace("\r\n", "<br/>");
			sStatus = new StringBuilder().append("<html><body marginwidth=\"5\" marginheight=\"3\" leftmargin=\"5\" topmargin=\"3\" ><font face=\"Sans-Serif\" size=").append(String.valueOf(GUIsettings.getHTMLFontSize())).append("><b>").append(sStatus).append("</b></font></body></html>").toString();
			this.statusLabel.setVisible(true);
			this.statusLabel.setText(sStatus);
			this.statusLabel.repaint();
		}

		// The banner's size changes, so the dialog is repacked and placed again.
		this.pack();
		this.setLocationAndSize();
		if (this.parentFrame == null) {
			this.repaint();
		} else {
			this.parentFrame.repaint();
		}
	}

	/**
	 * A property value that is not a number throws NumberFormatException. Values outside 2 to 9
	 * (including 1) leave the dialog at 0,0. Example: on a 1920x1080 screen, a 600x400 dialog at
	 * position 5 goes to 660,340, and at position 8 to 660,650.
	 */
	public void setLocationAndSize() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// screen position 1..9: rows top, middle, bottom; columns left, center, right
		int nPosition = Integer.parseInt(EXSOSystemFunctions.getProperty("autographDialogPosition", "5"));
		// getSize returns a copy, so the clamping below only affects the position computed here
		// and never resizes the dialog.
		Dimension frameSize = this.getSize();

		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		int nX = 0;
		int nY = 0;

		switch (nPosition) {
			case 2: {
				nX = (screenSize.width - frameSize.width) / 2;
				break;
			}
			case 3: {
				nX = screenSize.width - frameSize.width;
				break;
			}
			case 4: {
				nY = (screenSize.height - frameSize.height) / 2;
				break;
			}
			case 5: {
				nX = (screenSize.width - frameSize.width) / 2;
				nY = (screenSize.height - frameSize.height) / 2;
				break;
			}
			case 6: {
				nX = screenSize.width - frameSize.width;
				nY = (screenSize.height - frameSize.height) / 2;
				break;
			}
			case 7: {
				// The bottom row keeps a 30-pixel gap above the screen's lower edge.
				nY = screenSize.height - frameSize.height - 30;
				break;
			}
			case 8: {
				nX = (screenSize.width - frameSize.width) / 2;
				nY = screenSize.height - frameSize.height - 30;
				break;
			}
			case 9: {
				nX = screenSize.width - frameSize.width;
				nY = screenSize.height - frameSize.height - 30;
			}
		}

		this.setLocation(nX, nY);
	}

}
