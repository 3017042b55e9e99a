/*
 * Shows a preview row for one binary attachment: a 32x32 type icon, the attachment's name in an
 * enlarged bold font, its file name and, for PDFs only, thumbnail images that are made on a
 * background thread. The constructor builds the grid layout once. setBinaryAttachment stores the
 * attachment and calls refresh, which clears the old thumbnails and fills the labels again. Each
 * thumbnail label is added to imagePanel through SwingUtilities.invokeLater, and only while the
 * same attachment is still the current one, so switching attachments quickly does not mix the
 * previews of two of them.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.flow.utilities.AttachmentUtilities;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.BinaryAttachmentThumbnail;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/*
 * Darstellung in der Vorschau einer Anlage.
 *
 */

public class DefaultAttachmentPanel extends SelectablePanel 
{
	/**
	 * Resolved once from the GUI settings when the panel is created; it gives the color of the
	 * bottom border and of each thumbnail border.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator;
	
	/**
	 * Stays null until setBinaryAttachment is called. refresh does nothing while it is null, and
	 * getFilename needs it to be set.
	 */
	private BinaryAttachment attachment = null;

	private JPanel fileMetadataPanel = new JPanel();
	private JXLabel attachmentName = new JXLabel();
	private JXLabel fileName = new JXLabel();
	private JXLabel fileDate = new JXLabel();
	private JLabel iconLabel = new JLabel();
	private JScrollPane imageScrollPane = new JScrollPane();
	private JPanel imagePanel = new JPanel();
	
	/**
	 * Errors while building the layout are shown through ErrorHandler and not thrown, so the panel
	 * is still created, possibly only partly laid out.
	 */
	public DefaultAttachmentPanel() 
	{
		try
		{
			init();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception 
	{
		setLayout(new BorderLayout());
		// Draws a one-pixel line along the bottom edge only.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, colorScheme.getBorderColor()));

		// The size is 1.4 times the system font size, truncated by the int cast: for example 12
		// gives 16.8, which becomes 16.
		attachmentName.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, (int)(GUIsettings.getSystemFontSize()*1.4)));
		
		imagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		fileMetadataPanel.setOpaque(false);
		fileMetadataPanel.setLayout(new GridBagLayout());
		// The icon sits in column 0 and spans three rows, filling them vertically. The name spans
		// columns 1 and 2 of row 1, the file name and date share row 2, and the thumbnails go in
		// row 3 under the file name.
		fileMetadataPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 3, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 5), 1, 1));
		fileMetadataPanel.add(attachmentName, new GridBagConstraints(1, 1, 2, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));
		fileMetadataPanel.add(fileName, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));
		fileMetadataPanel.add(fileDate, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));
		
		
		imagePanel.setOpaque(false);
		fileMetadataPanel.add(imagePanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));
		
		// Placed in NORTH so the grid keeps its preferred height and is not stretched to fill the
		// panel.
		add(fileMetadataPanel, BorderLayout.NORTH);

		// Event-Listener
		initMouseListener();
	}
	
	public void setBinaryAttachment(BinaryAttachment attachment)
	{
		this.attachment = attachment;
		refresh();
	}
	
	/*
	 * Neudarstellung. 
	 */
	private void refresh() 
	{
		// A null attachment leaves the previously shown content as it is.
		if (attachment != null)
		{
			// Old thumbnails are removed first. For image attachments the panel then stays empty,
			// because only the PDF branch adds labels.
			imagePanel.removeAll();
			
			// Dokument
			if (attachment.getType() == BinaryAttachment.TYPE_PDF) 
			{
				// Target thumbnail width in pixels, used both to create the thumbnail and to scale
				// its images.
				int nWidth = 90;
				
				// PDF-Icon
				iconLabel.setIcon(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("document_orientation_portrait.svg", new Dimension(32, 32)), new Dimension(32, 32)));
				
				// restliche Vorschau im Hintergrund erzeugen
				final AttachmentUtilities au = AttachmentUtilities.getInstance();
				// The thread works on the attachment it was started for, even when another one is
				// set meanwhile.
				final BinaryAttachment pdfAttachment = attachment;
				// The PDF icon is set at once on the calling thread, and the slower thumbnail work
				// runs on this separate thread.
				Thread t = new Thread()
				{
					public void run() 
					{
						BinaryAttachmentThumbnail thumbNail = null;
						try 
						{
							// An IOException is shown as an error dialog. In both failure cases
							// thumbNail stays null, so no preview labels are made.
							thumbNail = au.createAttachmentThumbnail(pdfAttachment, nWidth);
						}
						catch (IOException ioException) 
						{
							new ErrorHandler(ioException).show();
						}
						catch (OutOfMemoryError me) 
						{}  // bei Speichermangel keine Vorschau
						
						Image[] previewImages = null;
						if (thumbNail != null) 
						{
							// skaliere Vorschaubilder
							previewImages = au.getScaledAttachmentImages(thumbNail, nWidth, 1);
						}
												
						// erzeuge Labels für Vorschau-Bilder
						if (previewImages != null)
						{
							// One label with a one-pixel border is made for each scaled image. A
							// null entry gets the placeholder GIF at its own size instead.
							for (int i=0; i<previewImages.length; i++)
							{
								JLabel previewImageLabel = new JLabel();
								Color border = colorScheme.getBorderColor();
								previewImageLabel.setBorder(BorderFactory.createLineBorder(border, 1));
								
								ImageIcon icon = null;
								if (previewImages[i] == null)
								{
									// PDF Dummy-Image anzeigen
									ImageIcon imgIcon = MyImage.getImageIcon("acro_gross.gif");
									int nHeight = imgIcon.getIconHeight();
									int nScaledWidth = nHeight * nWidth / imgIcon.getIconHeight();
									icon = imgIcon;
								}
								else
								{
									icon = new ImageIcon(previewImages[i]);
								}
								previewImageLabel.setIcon(icon);
								// The preferred size is the icon's pixel size, so FlowLayout lays
								// out each preview at its natural size.
								previewImageLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
								
								// The label is added on the Swing event thread, not on this worker
								// thread.
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										// Previews of an attachment replaced meanwhile are left out.
										if (attachment == pdfAttachment)
											imagePanel.add(previewImageLabel);
									}
								});
							}
						}
						revalidate();
						repaint();
					}
				};
				t.start();
			}
			else 
			if (attachment.getType() == BinaryAttachment.TYPE_IMAGE) 
			{
				// Bild
				iconLabel.setIcon(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("painting_portrait.svg", new Dimension(32, 32)), new Dimension(32, 32)));
			}

			// Set for every non-null attachment of any type, right away, while a PDF thread may
			// still be running.
			attachmentName.setText(attachment.getName());
			fileName.setText(attachment.getFileName());			
		}
	}
	
	/*
	 * Ermittle den Dateinamen. 
	 */
	public String getFilename() 
	{
		// Needs an attachment to have been set; with the field still null this throws
		// NullPointerException.
		return attachment.getFileName();
	}
}
