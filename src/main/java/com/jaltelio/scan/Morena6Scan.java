/*
 * Scans pages from a TWAIN source through the Morena library and returns each page as JPEG bytes.
 * The single-page overloads narrow down to scanMultiPages. Those without a device name take the
 * first listed source or one picked in a dialog, and pass its toString, which scanMultiPages
 * matches again against the listed sources. The static resolution and autorotate fields apply to
 * every scan. TwainManager is closed after each multi-page scan, whether it succeeds or throws.
 */
package com.jaltelio.scan;

import SK.gnome.morena.MorenaImage;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class Morena6Scan {
	public static int resolution = 300;
	public static boolean autorotate = true;	
	
	static public byte[] scan () 
        throws TwainException, IOException {
		return scan(false, false);
	}
	
	static public byte[] scan (boolean showSelection)
        throws TwainException, IOException {
		return scan(showSelection, false);
	}
	
	static public byte[] scan (boolean showSelection, boolean showUserInterface) 
		throws TwainException, IOException {
		
		TwainSource source = null;
		
		// Otherwise the first listed source is used, or null if there are none.
		if (showSelection) {
			source = TwainManager.selectSource(null,null);
		} else {
			TwainSource[] sources = TwainManager.listSources();
			source = sources.length > 0 ?  sources[0] : null;
		}
			
		return scan(source != null ?  source.toString() : null, showUserInterface);  
	}
	
	static public byte[] scan (final String deviceName, boolean showUserInterface) 
		throws TwainException, IOException {
		// Asks for one page. If no source matches, the empty list makes get(0) throw
		// IndexOutOfBoundsException.
		return scanMultiPages(deviceName, showUserInterface, 1).get (0);
	}
	
	static public List<String> getDevices () throws IOException {
		List<String> result = new ArrayList<String> ();
		try {
			for (TwainSource ts : TwainManager.listSources()) {
				result.add(ts.toString());
			}
			return result;
		}
		catch (Exception e) {
			// Any failure while listing sources is rethrown wrapped in an IOException.
			throw new IOException(e);
		}
	}
	
	static public List<byte[]> scanMultiPages (final String deviceName, boolean showUserInterface, int maxPages) 
	    throws TwainException, IOException {
		try {
		TwainSource source = null;				
		for (TwainSource ts : TwainManager.listSources()) {
			// Matching uses the exact toString, so a null deviceName never matches and the result
			// stays empty.
			if (ts.toString().equals(deviceName)) {
				source = ts;
				break;
			}
		}
		final List<Byte> bList = new ArrayList<Byte> ();
		List<byte[]> result = new ArrayList<byte[]> ();
		if (source != null) {			
			// transform MorenaImage to BufferedImage and convert to jpg-format
			MorenaImage morenaImage;
			source.setVisible (showUserInterface);
			source.setAutomaticBorderDetection (true);
			source.setUndefinedImageSize (true);
			source.setAutomaticRotate (autorotate);
			source.setResolution (resolution);
			// At least one page is scanned. With maxPages 2 the count drops to 1, then 0, and the
			// loop stops. A start of 0 or less never reaches 0, so scanning continues while the
			// source has more images.
			do {													
				morenaImage = new MorenaImage (source);	
				Image image = Toolkit.getDefaultToolkit().createImage(morenaImage);
		        // The image is redrawn into an opaque RGB image before JPEG encoding.
		        BufferedImage bImg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		        bImg.createGraphics().drawImage (image, 0,  0, null);
				// The encoder's bytes are collected one at a time in bList.
				ImageIO.write (bImg, "jpg", new OutputStream () {
					
					@Override
					public void write(int b) throws IOException {
						bList.add((byte)b);
					}
				});
				byte[] bytes = new byte[bList.size()];
				for (int i =  0; i < bList.size();i++) {
					bytes [i] = bList.get(i);
				}
				result.add(bytes);
				// Clearing bList keeps each page's bytes separate.
				bList.clear();
				maxPages--;
			}
			while (source.hasMoreImages() && maxPages != 0);																
		}
		return result;
		} finally {
			// Reached whether the scan succeeds or throws.
			TwainManager.close();
		}
	}
}
