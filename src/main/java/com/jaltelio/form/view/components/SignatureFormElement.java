/*
 * Shows one signature as a small bordered tile: a wax-seal icon on the left, a colored status bar
 * on top, and a painted block with the signature image, date, domain, name, unit and organisation.
 * Clicking a regular tile has the form panel add a temporary version, loads the signed version
 * into the panel and selects the tile. Clicking the temporary tile restores the temporary content,
 * removes the tile and clears the temporary state. Only SignatureInfo values passed to setValue
 * have any effect.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.icon.WaxSeal;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.w3c.dom.Document;

import java.util.Base64;

public class SignatureFormElement extends BasicFormElement {
	
	/**
	 * Lets the anonymous click listener remove this tile from its panel part.
	 */
	private SignatureFormElement thisElement = this;
	/**
	 * Scheme from the GUI settings, used for the hover and selection backgrounds.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JLabel signatureLabel = new JLabel();
	private JXLabel statusLabel = new JXLabel();
	private SignatureInfo signatureInfo = null;
	/**
	 * Day.month.year hour:minute pattern used for the painted signing date.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	/**
	 * True for the tile that stands for the saved working state, which changes what a click does.
	 */
	private boolean isTemporary = false;
	
	
	public SignatureFormElement() {
		super();
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		setLayout(new BorderLayout());
		setOpaque(false);
		setBackground(SystemColor.window);
		setMaximumSize(new Dimension(195, 80));
		// Fixed 195x80 size, which fits the painted text rows that end at y 74.
		setPreferredSize(new Dimension(195, 80));
		// The red border stays until setValue replaces it with the signature's own color.
		setBorder(BorderFactory.createLineBorder(PredefinedColors.COLOR_RED.getColor(), 2));

		signatureLabel.setOpaque(true);
		signatureLabel.setBackground(SystemColor.window);
		signatureLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		add(signatureLabel, BorderLayout.WEST);

		statusLabel.setOpaque(true);
		statusLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize() - 1));
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		add(statusLabel, BorderLayout.NORTH);

		addMouseListener(new MouseAdapter() {
			
			public void mouseEntered(MouseEvent e) {
				setBackground(colorScheme.getMouseOverBackground()); 
			}
			
			public void mouseExited(MouseEvent e) {
				// Leaving the tile restores the background that matches the current selection
				// state.
				setSelected(isSelected, false);
			}
			
			public void mouseClicked(MouseEvent e) {
				ContentManager contentManager = ContentManager.getInstance();
				FormPanelPart panelPart = (FormPanelPart)getPanelPart();
				if(panelPart != null) {
					FormPanel formPanel = panelPart.getFormPanel();

					if(!getTemporary()) {
						// The current state is saved as a temporary version before the signed
						// version is applied, so it can be restored later.
						formPanel.addTemporaryVersion();

						Document dContent = contentManager.getVersion(signatureInfo);
						formPanel.applyVersion(dContent);

						panelPart.deselectAllElements();
						setSelected(true, false);
					} else {
						// Consumed so that no other listener acts on this click.
						e.consume();

						Document dContent = contentManager.getTemporaryVersion();
						formPanel.applyVersion(dContent);
						
						try {
							// A failed removal is shown rather than thrown, so the temporary
							// version is still deleted afterwards.
							panelPart.remove(thisElement);
						} catch(Exception ignore) {
							new ErrorHandler(ignore).show();
						}

						formPanel.deleteTemporaryVersion();
						panelPart.deselectAllElements();
					}
				}
				
			}
			
		});
	}

	/**
	 * Values that are not SignatureInfo are ignored; a signature is stored as row 0, current,
	 * whatever rowId and current were passed.
	 */
	public void setValue(String datafieldName, Object value, Object keyValue, int rowId, boolean current) {
		if(value instanceof SignatureInfo) {

			signatureInfo = (SignatureInfo)value;
			
			super.setValue(datafieldName, signatureInfo, keyValue, 0, true);
			
			setBorder(BorderFactory.createLineBorder(signatureInfo.getBorderColor(), 2));
			statusLabel.setBackground(signatureInfo.getBorderColor());
			statusLabel.setForeground(Color.white);
			
			String sStatus = signatureInfo.getStateDescription();
			// With a step name, the status reads "step: state", for example "A: B".
			if(signatureInfo.getStepName() != null) {
				sStatus = signatureInfo.getStepName() + ": " + sStatus;
			}
			statusLabel.setText(sStatus);

			String color = signatureInfo.getIcon();
			if(color == null) {
				// Fallback seal color when the signature has no icon color.
				color = "#cc0000";
			}
			WaxSeal waxSeal = new WaxSeal(32, 36, color, signatureInfo.getState(), false);
			signatureLabel.setIcon(waxSeal);
			
			signatureLabel.addMouseListener(new MouseAdapter() {
				
				public void mouseClicked(MouseEvent e)  
			    {  
			        // Right-click (BUTTON3) shows the memo only when it is non-empty.
			        if (e.getButton() == java.awt.event.MouseEvent.BUTTON3 && signatureInfo.getMemo() != null && signatureInfo.getMemo().length() > 0) {
			        	new Hinweis(signatureInfo.getMemo()).show();
			        }  
			    } 
				
			});

			String sMemo = signatureInfo.getMemo();
			// The tooltip hint is added only when a memo exists.
			if(sMemo != null) {
				String sInfo = Translator.getInstance().translate("Rechtsklick f\u00fcr Information!");
				signatureLabel.setToolTipText(sInfo);
			}

		}
	}
	
	public SignatureInfo getSignatureInfo() {
		return signatureInfo;
	}
	
	/**
	 * Only the seal label's background shows the selection; the tile's own background is left
	 * unchanged.
	 */
	public void setSelected(boolean isSelected, boolean isInEditMode) {
		this.isSelected = isSelected;
		if(isSelected) {
			signatureLabel.setBackground(colorScheme.getSelectionBackground()); 
		} else {
			signatureLabel.setBackground(SystemColor.window);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		
		if(signatureInfo != null) {
			// The 36-pixel icon column is reserved on the left, and the signature image is drawn
			// 58 pixels high.
			int nIconWidth = 36;
			int nImageHeight = 58;

			if(signatureInfo.getImageData() != null) {
				BufferedImage image = null;

				try {
					String base64ImageData = signatureInfo.getImageData();
				    byte[] imageData = Base64.getMimeDecoder().decode(base64ImageData);
				    image = ImageIO.read(new ByteArrayInputStream(imageData));

				    // Width keeps the aspect ratio, and the image is centred in the area right of
				    // the icon: a 200x100 image gets width 116, and on a 195-wide tile it starts
				    // at (159/2 + 36) - 58 = 57.
				    int nImageWidth = image.getWidth() * nImageHeight / image.getHeight();
				    int nImageStart = ((getWidth() - nIconWidth) / 2 + nIconWidth) - (nImageWidth / 2);
				    Image shownImage = image.getScaledInstance(nImageWidth, nImageHeight, Image.SCALE_SMOOTH);
					// Drawn at y 17, below the status bar; any decoding or drawing error just
					// leaves the image out.
					g.drawImage(shownImage, nImageStart, 17, shownImage.getWidth(null), shownImage.getHeight(null), null);

				} catch(Exception e) {
				}
			}
			
			g.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, 10));
			// Translucent gray text drawn over the tile.
			g.setColor(new Color(64, 64, 64, 128));
			
			if(signatureInfo.getDate() != null) {
				String sDate = dateTimeFormat.format(signatureInfo.getDate());
				// Text rows sit right of the icon at baselines 28, 44, 54, 64 and 74, and a
				// missing field leaves its row empty.
				g.drawString(sDate, nIconWidth + 6, 28); 
			}
				
			if(signatureInfo.getDomain() != null) {
				g.drawString(signatureInfo.getDomain(), nIconWidth + 6, 44); 
			}
			
			if(signatureInfo.getName() != null) {
				g.drawString(signatureInfo.getName(), nIconWidth + 6, 54); 
			}
			
			if(signatureInfo.getUnit() != null) {
				g.drawString(signatureInfo.getUnit(), nIconWidth + 6, 64); 
			}
			
			if(signatureInfo.getOrganisation() != null) {
				g.drawString(signatureInfo.getOrganisation(), nIconWidth + 6, 74); 
			}

			g.dispose();
		}		
	}
	
	/**
	 * Must be set before the tile is clicked, because the click handler branches on it.
	 */
	public void setTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	public boolean getTemporary() {
		return isTemporary;
	}

	public Component getFocusableComponent() {
		return this;
	}

}
