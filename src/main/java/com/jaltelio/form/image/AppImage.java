/*
 * Loads images from resources beside this class, using nopic.gif whenever the named one fails to
 * load.
 */
package com.jaltelio.form.image;

import java.awt.Image;

import javax.swing.ImageIcon;

public class AppImage {

	public static ImageIcon getImageIcon( String sImage )	{
		
		ImageIcon myIcon = new ImageIcon( );
		try {
			// A missing name makes getResource return null, which this constructor rejects,
			// sending control to the fallback.
			myIcon = new ImageIcon( AppImage.class.getResource( sImage ) );
		} catch ( Exception ignore )	{
			myIcon = new ImageIcon( AppImage.class.getResource( "nopic.gif" ) );
		}
		return myIcon;
	}
	
	public static Image getImage( String sImage )	{
		
		ImageIcon imageIcon = getImageIcon( sImage );
		return imageIcon.getImage( );
	}
}
