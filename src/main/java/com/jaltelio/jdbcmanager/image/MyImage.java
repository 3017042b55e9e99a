package com.jaltelio.jdbcmanager.image;

import java.awt.Image;

import javax.swing.ImageIcon;

public class MyImage {

	/**
	 * Lädt ein ImageIcon aus dem Package; fehlt die Ressource, wird "nopic.gif" geliefert
	 */
	public static ImageIcon getImageIcon(String sImage){
		ImageIcon myIcon = new ImageIcon();
		try{
			myIcon = new ImageIcon(MyImage.class.getResource(sImage));
		} catch (Exception ignore){
			myIcon = new ImageIcon(MyImage.class.getResource("nopic.gif"));
		}
		return myIcon;
	}

	/**
	 * Liefert das Image des über getImageIcon geladenen Icons
	 */
	public static Image getImage(String sImage){
		ImageIcon imageIcon = getImageIcon(sImage);
		return imageIcon.getImage();
	}
	

}
