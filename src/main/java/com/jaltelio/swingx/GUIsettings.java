package com.jaltelio.swingx;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JLabel;

/**
 * Static helpers for OS detection, font choice and the screen scaling factor.
 */
public class GUIsettings {
	protected static int nColorScheme = 6;
	protected static String sSystemFont = new String("Dialog");
	protected static int nSystemFontSize = 0;
	// mögliche Werte für osTyp sind: 0 = nicht gesetzt, OS_WINDOWS, OS_MAC,
	// OS_LINUX
	protected static int osType = 0;
	/**
	 * Null means detection has not run yet; detectOS fills it once and caches the results.
	 */
	protected static String sOS = null;
	protected static int osVersion = 0;

	//als Liste der nutzbaren Größenangaben für Fonts
	private static int[] availableSizes = new int[] { 9, 11, 13, 15, 17, 18, 22, 24, 28, 32 };

	//Skalierfaktor
	private static double fontFactor = 0;

	//Anpassung SchriftartGröße für HTML-Texte
	private static int htmlFontSize = 3;
	
	//um Werte per Hand vorzugeben
	private static double manualScale = 0;

	//Liste aller verfügbaren Schriftarten
	private static volatile ArrayList<String> allAvailableFontsList = new ArrayList<String>();

	/**
	 * setzt die Typisierungen
	 */
	public static int OS_WINDOWS = 10;
	public static int OS_MAC = 20;
	public static int OS_LINUX = 30;

	/**
	 * Setter für den Farbschema
	 * @param aNumber int
	 */
	static public void setColorScheme(int aNumber) {
		nColorScheme = aNumber;
	}

	/**
	 * Getter für den Farbschema
	 * @return int
	 */
	static public int getColorScheme() {
		return nColorScheme;
	}

	/**
	 * setzt den Namen der Systemschriftart
	 * @param aString String
	 */
	static public void setSystemFontName(String aString) {
		sSystemFont = aString;
	}

	/**
	 * liefert den Namen der Systemschriftart
	 * @return String
	 */
	static public String getSystemFontName() {
		detectOS();
		return sSystemFont;
	}

	/**
	 * liefert einen Identifier für Windows, MAC oder Linux
	 * @return int
	 */
	public int getOSType() {
		detectOS();
		return osType;
	}

	/**
	 * Heraussuchen welches Betriebssystem vorhanden ist
	 * @return int
	 */
	public static int detectOS() {
		if (sOS == null) {
			sOS = System.getProperty("os.name");
			if (sOS.toLowerCase().contains("windows")) {
				osType = OS_WINDOWS;
			} else if (sOS.toLowerCase().contains("mac os")) {
				osType = OS_MAC;
			} else {
				osType = OS_LINUX;
			}
			
			String sVersion = System.getProperty("os.version");
			// Only the first character of os.version is parsed, e.g. "10.0" gives 1; a non-digit
			// start throws NumberFormatException.
			sVersion = sVersion.substring(0, 1);
			osVersion = Integer.parseInt(sVersion);
		}

		return osType;
	}

	/**
	 * Setter für die Systemschriftgröße
	 * @param aNumber int
	 */
	@Deprecated
	static public void setSystemFontSize(int aNumber) {
		nSystemFontSize = aNumber;
	}

	/**
	 * Ermittlung der Einstellungen unter Windows speziell der Scaleinstellung<p>
	 * Problem in Java ist, dass Javas generischen Fontsettings (11 Pixel Höhe für die Schriftart typischerweise) nicht mit den Systemeinstellungen übereinstimmen
	 * daher kommt es bei manueller Änderung der Schriftartgröße und deren Anpassung in den Systemeinstellungen zu extremen Mißstimmungen
	 * @return int
	 */
	static public int getSystemFontSize() {
		detectOS();
		
		
		// A manual scale overrides detection with base size 11, e.g. scale 1.5 returns 16.
		if(manualScale != 0) {
			nSystemFontSize = 11;
			return (int)(11*manualScale);
		}
		
		if(osType == OS_WINDOWS) {
			//Testlabel mit ungesetzem zu testendem Fonts
			JLabel textLabel = new JLabel();
			Font testFont = textLabel.getFont();
								
			nSystemFontSize = testFont.getSize();
			
			textLabel = null;
			
			//welche HTMl-Font-Größe, um optisch richtig so groß zu erscheinen wie 11 Pixel Schriftart
			for(int i=0;i<availableSizes.length;i++) {
				// Picks the first listed size at least as large as the system font and the HTML
				// size at the same index, e.g. 12 maps to 13 and HTML size 4.
				if (availableSizes[i]>=nSystemFontSize) {
					// availableHTMLSizes must keep the same length and order as availableSizes.
					htmlFontSize = availableHTMLSizes[i];
					break;
				}
			}
		} else {
			nSystemFontSize = 11;
		}
		
		return nSystemFontSize;
	}

	/**
	 * liefert die systemweite Schriftart
	 * @return Font
	 */
	static public Font getSystemFont() {
		return new Font(getSystemFontName(), Font.PLAIN, getSystemFontSize());
	}
	/**
	 * liefert die systemweite Schriftart in Fett
	 * @return Font
	 */
	static public Font getSystemFontBold() {
		detectOS();
		String sBoldFont = "SansSerif";
		Font boldFont = new Font(sBoldFont, Font.BOLD, getSystemFontSize());
		Hashtable<TextAttribute, Object> map = new	Hashtable<TextAttribute, Object>();
		map.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
		boldFont = boldFont.deriveFont(map);
		
		return boldFont;
	}

	/**
	 * liefert die systemweite Schriftart kursiv
	 * @return Font
	 */
	static public Font getSystemFontItalic() {
		return new Font(getSystemFontName(), Font.ITALIC, getSystemFontSize());
	}

	/**
	 * liefert die systemweite Schriftart in Fett und Kursiv
	 * @return Font
	 */
	static public Font getSystemFontBoldItalic() {
		detectOS();
		String boldFont = "SansSerif";
		
		return new Font(boldFont, Font.ITALIC+Font.BOLD, getSystemFontSize());
	}

	/**
	 * liefert alle auf dem OS nutzbaren Fonts
	 * @return ArrayList
	 */
	public static ArrayList<String> getAvailableFonts() {
		return allAvailableFontsList;
	}


	/**
	 * zusätzlicher Abstand Höhe in Bezug auf die Systemschriftart
	 * @return int
	 */
	public static int getAdditionalMargin() {
		detectOS();
		int nMargin = 15;
		
		if(osType == OS_MAC) {
			nMargin = 25;
		}
		return nMargin;
	}
	
		
	/**
	 * jedes Bild wird in 96dpi erzeugt... falls Schriftarten in anderem Maßstab angezeigt werden ist hier der Skalierfaktor (Wert nahe 1-4, falls nur 1 gibt es keine Vergrößerung)
	 * zum Skalieren der Bilder sinnvoll, im Vergleich der systemweiten vorhandenen Schriftart...
	 * @return double
	 */
	public static double getScale() {
		detectOS();
		
		if(osType == OS_WINDOWS) {
			// Computed once; setManualScale resets it to 0 to force recalculation.
			if(fontFactor == 0) {
				//Java-Standard
				Font defaultFont = new Font("Dialog", Font.PLAIN, 11);			
				double defaultHeight = Toolkit.getDefaultToolkit().getFontMetrics(defaultFont).getHeight();
								
				//Systemschriftart
				int scaledFontSize = getSystemFontSize();
				Font scaledFont = new Font("Dialog", Font.PLAIN, scaledFontSize);
				
				systemFontHeightInPixels = Toolkit.getDefaultToolkit().getFontMetrics(scaledFont).getHeight();
				double scaledHeight = systemFontHeightInPixels;
				// Ratio of system to default font height in percent, then divided by 96; e.g.
				// heights 16 and 13 give about 1.28.
				fontFactor = (100 * scaledHeight)/defaultHeight;
				fontFactor = fontFactor/96;
			}
			// Only reached after fontFactor is computed, so systemFontHeightInPixels is filled on
			// Windows even when a manual scale is set.
			if(manualScale != 0) {
				return manualScale;
			}
			return fontFactor;
		} else {
			if(manualScale != 0) {
				return manualScale;
			}
			return 1;
		}
	}
	
	/**
	 * findet zu einen Größe die passende nächst größere Systemschriftart, um nicht im allgemein gehaltenen Raster über zu bleiben
	 * @param size int
	 * @return int
	 */
	public static int getNextSize(int size) {
		int nextSize = 11;
		//zunächst zur Fontgröße die nächst größere...
		for(int i=0;i<availableSizes.length;i++) {
			// Returns the first listed size larger than the requested size.
			if (availableSizes[i]>size) {
				nextSize = availableSizes[i];
				break;
			}
		}
		return nextSize;
	}
	
	/**
	 * zur Merkung für die Systemschriftpixelhöhe
	 */
	private static int systemFontHeightInPixels = 0;

	public static int getSystemFontHeightInPixels() {
		// Filled as a side effect of getScale, which sets it only on Windows; elsewhere it stays
		// 0.
		if(systemFontHeightInPixels == 0) {
			getScale();
		}
		return systemFontHeightInPixels;
	}
	
	
	/**
	 * liefert die normgerechte FontsizeAngabe für HTML Texte<p>
	 * Das ist leider nur bei Windows notwendig
	 * @return int
	 */
	public static int getHTMLFontSize() {
		return htmlFontSize;
	}
	
	/*
	 * Anpassung für HTML-Texte
	 * Werte sind die HTML-Fontgrößen passend zu den Einträgen in availableSizes
	 */
	private static int[] availableHTMLSizes = new int[] { 3, 3, 4, 4, 5, 5, 5, 5,6,6 };
	
	
	/**
	 * setzt einen festen Skalierfaktor (0 = automatisch ermitteln)
	 * @param scale double
	 */
	public static void setManualScale(double scale) {
		manualScale = scale;
		fontFactor = 0;
	}
	
	/**
	 * aktualisiert die Liste der in dieser VM vorhandenen Schriftarten...
	 */
	public static void refreshFontList() {
		// The list is built asynchronously in a new list and swapped in once complete.
		
	    Thread fontThread = new Thread() {
	      @Override
	      public void run() {
	        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
			String[] sFontNames = env.getAvailableFontFamilyNames();
			ArrayList<String> fontList = new ArrayList<String>();
			for (int i=0;i<sFontNames.length;i++) {
				fontList.add(sFontNames[i]);
			}
			allAvailableFontsList = fontList;
	      }
	    }; 
	    fontThread.setPriority(Thread.MIN_PRIORITY);
	    fontThread.start(); // das Run() bei gegebenen Thread wird nicht direkt ausgeführt
	}
}
