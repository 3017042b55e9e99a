package com.jaltelio.transport.plugin;

import javax.swing.Icon;

/**
 * 
 * Root interface for Options panels.
 *
 */
public interface OptionsPanel {
	/**
	 * Returns the name of the panel
	 * 
	 * @return Name of the panel
	 */
	public String toString();
	
	/**
	 * Persist the settings of the given node.
	 */
	public void persistSettings();
	
	/**
	 * Returns the icon for the node.
	 */
	public Icon getIcon();

}
