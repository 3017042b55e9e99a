/*
 * Lets the user pick a JPEG or GIF file in a file chooser text field, then reads and decodes it
 * and shows it scaled in an ImagePanel inside a scroll pane, with its pixel size below. The text
 * field's action listener is the only code that changes imageData and image, and it changes them
 * only after decoding succeeds. getValue hands the stored bytes and the current field text to the
 * surrounding properties editor. Clicking the preview closes the owning properties dialog.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JFileChooserTextField;
import com.jaltelio.swingx.JXLabel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class ImageLoaderPanel extends PropertiesEditorPanel
{
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JXLabel fileLabel = new JXLabel();
	private JFileChooserTextField fileTextField = new JFileChooserTextField();
	private JScrollPane imageScrollPane = new JScrollPane();
	private ImagePanel imagePanel = new ImagePanel();
	private JXLabel imageSizeLabel = new JXLabel();
	/**
	 * Raw bytes of the last file that decoded successfully; this stays null until the first good
	 * load and is what getValue returns.
	 */
	private byte[] imageData = null;
	private BufferedImage image = null;

	public ImageLoaderPanel()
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
		this.setLayout(new GridBagLayout());
		fileLabel.setText(ExsoFormSession.translator.translate("Datei"));
		fileTextField.addSuffixFilter("jpg", "JPEG-Dateien (*.jpg)");
		fileTextField.addSuffixFilter("gif", "GIF-Dateien (*.gif)");
		fileTextField.setPreferredSize(new Dimension(200, 19));
		// Runs when the field fires an action; paths that do not exist are ignored without any
		// message.
		fileTextField.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (fileTextField.getText() != null)
				{
					File file = new File(fileTextField.getText());
					if (file.exists())
					{					
						try
						{
							// The wait cursor covers both reading and decoding; the finally block
							// restores the default cursor on success and on failure.
							setCursor(new Cursor(Cursor.WAIT_CURSOR));
							
							byte[] data = new ElementUtilities().readImage(file);							
							// ImageIO.read returns null for bytes it cannot decode. The fields
							// are only replaced once the new bytes have been decoded.
							BufferedImage newImage = ImageIO.read(new ByteArrayInputStream(data));
							if (newImage == null)
							{
								throw new IOException(file.getName());
							}
							imageData = data;
							image = newImage;
							
							imagePanel.setImage(image);
							imageSizeLabel.setText(image.getWidth() + " x " + image.getHeight() + "Pixel");
							
							repaint();
						}
						catch (Exception ex)
						{
							// unreadable image: keep the previous state
							new ErrorHandler(ex).show();
						}
						finally
						{
							setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
					}
				}
			}
		});
		imageScrollPane.setPreferredSize(new Dimension(280, 280));
		imageScrollPane.setViewportView(imagePanel);
		imageScrollPane.setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor()));
		
		
		// Row 0 holds the label and the field, row 1 holds the preview spanning both columns, and
		// row 3 holds the size label.
		this.add(fileLabel, new GridBagConstraints(0, 0, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(fileTextField, new GridBagConstraints(1, 0, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(imageScrollPane, new GridBagConstraints(0, 1, 2, 1, 0.7, 0.7, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		this.add(imageSizeLabel, new GridBagConstraints(0, 3, 2, 1, 0.7, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		imagePanel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Clicking the preview only closes something when this panel is hosted in a
				// properties dialog.
				if (getPropertiesDialog() != null)
				{
					getPropertiesDialog().dispose();
				}				
			}
		});
	}
	
	@Override
	public Object getValue()
	{
		// Index 0 holds the image bytes, or null if nothing has loaded, and index 1 holds the
		// field's current text, which may name a file that failed to load.
		Object[] value = new Object[2];
		value[0] = imageData;
		value[1] = getFilename();
		
		return value;
	}
	
	public String getFilename()
	{
		return fileTextField.getText();
	}
}
