package com.jaltelio.swingx;

import java.awt.Component;

import javax.swing.Icon;

/**
 * class collects descriptoring info about one tab
 * 
 *
 */
public class TabDescriptor {
	
	/** the name */
	protected String sName;
	/** an icon */
	protected Icon icon;
	/** and the component */
	protected Component component;
	/** a tip text */
	protected String tip;
	
	
	/** std constructor */
	public TabDescriptor(String sName, Icon icon, Component component, String tip) {
		// Plain holder: the references are stored as given, with no checks, so nulls are accepted.
		this.sName = sName;
		this.icon = icon;
		this.component = component;
		this.tip = tip;
	}
	
	public void setName(String sName) {
		this.sName = sName;
	}
	
	public String getName() {
		return (sName);
	}
	
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	
	public Icon getIcon() {
		return (icon);
	}
	
	public void setComponent(Component component) {
		this.component = component;
	}
	
	public Component getComponent() {
		return (component);
	}
	
	public void setTip(String tip) {
		this.tip = tip;
	}
	
	public String getTip() {
		return (tip);
	}
}
