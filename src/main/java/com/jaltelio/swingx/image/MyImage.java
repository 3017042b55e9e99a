/*
 * Loads images stored as class-path resources beside this class and keeps one ImageIcon and one
 * Image per name in static Hashtable caches, so repeated lookups reuse them. getImage builds on
 * getImageIcon, while the scaled variant is recomputed on every call.
 */
package com.jaltelio.swingx.image;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class MyImage
{
    private static Hashtable<String, Image> imageHashtable = new Hashtable<String, Image>();
    private static Hashtable<String, ImageIcon> iconHashtable = new Hashtable<String, ImageIcon>();

    public static ImageIcon getImageIcon(String sImage)
    {
        ImageIcon myIcon = iconHashtable.get(sImage);
        if (myIcon == null)
        {
            try
            {
                // Names resolve relative to this package unless they start with a slash.
                myIcon = new ImageIcon(MyImage.class.getResource(sImage));
            }
            catch (Exception ignore)
            {
                myIcon = new ImageIcon(MyImage.class.getResource("nopic.gif"));

            }
            finally
            {
                // Runs after success or fallback, so a failed name caches the placeholder and is
                // not retried.
                iconHashtable.put(sImage, myIcon);

            }
        }

        return myIcon;
    }

    public static Image getImage(String sImage)
    {
        Image image = imageHashtable.get(sImage);

        if (image == null)
        {
            ImageIcon imageIcon = getImageIcon(sImage);

            image = imageIcon.getImage();
            imageHashtable.put(sImage, image);
        }

        return image;
    }

    public static Image getImage(String sImage, int nWidth, int nHeight) throws Exception
    {
        Image image = getImage(sImage);
        // Scaled copies are not cached.
        return image.getScaledInstance(nWidth, nHeight, Image.SCALE_SMOOTH);
    }

    public static InputStream getImageAsStream(String sImage) throws IOException
    {
        return MyImage.class.getResourceAsStream(sImage);
    }

}
