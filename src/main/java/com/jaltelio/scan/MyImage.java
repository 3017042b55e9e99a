/*
 * Loads images from class-path resources beside MyImage and caches them by name, so repeated
 * requests return the same ImageIcon or Image.
 */
package com.jaltelio.scan;

import java.awt.Image;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class MyImage {
	private static Hashtable<String, Image> imageHashtable = new Hashtable<String, Image>();
	private static Hashtable<String, ImageIcon> iconHashtable = new Hashtable<String, ImageIcon>();


	public static ImageIcon getImageIcon (String sImage) {
		ImageIcon myIcon = iconHashtable.get(sImage);

		// If loading throws, nopic.gif is loaded instead. Either result is cached under the
		// requested name, so a failed name is not tried again.
		if (myIcon == null)
	
			try {
				myIcon = new ImageIcon(MyImage.class.getResource(sImage));		
			}
			catch (Exception e) {
				myIcon = new ImageIcon(MyImage.class.getResource("nopic.gif"));
			}
			finally {
				iconHashtable.put(sImage, myIcon);
			}

		return myIcon;
	}

	public static Image getImage (String sImage) {
		Image image = imageHashtable.get(sImage);
	
		if (image == null) {
			// Reuses the icon cache, so an image and its icon come from one load.
			ImageIcon imageIcon = getImageIcon (sImage);
			image = imageIcon.getImage();
			imageHashtable.put(sImage, image);
		}

		return image;
	}
}
