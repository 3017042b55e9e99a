package com.jaltelio.form.view.options;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Base for the option pages: subclasses override load, persist, icon and restart hints; the
 * defaults persist nothing and need no restart.
 */
public class BasicOptionsPanel extends JPanel {
	
//----------global variables
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private boolean settingsLoaded = false;
	
//----------constructor
	public BasicOptionsPanel() {
		super();
	}

//----------public methods
	//Unterklassen speichern hier ihre Einstellungen; standardmäßig wird nichts gespeichert
	public void persistSettings() {}
	
	//Unterklassen laden hier ihre Einstellungen und rufen dabei super.loadSettings() auf
	public void loadSettings() {
		// Overrides must call super.loadSettings() so getSettingsLoaded() reports true for their
		// page.
		settingsLoaded = true;
	}
	
	public boolean getSettingsLoaded() {
		return settingsLoaded;
	}
	
	//Icon in der Größe (32, 32)
	public Icon getIcon() {
		return new ImageIcon (colorScheme.getSynchronousLoadingSvgImage("gearwheel.svg", new Dimension(32, 32)));
	}
	
	//Gibt an, ob Änderungen einen Neustart erfordern
	public boolean restartRequired() {
		return false;
	}
}
