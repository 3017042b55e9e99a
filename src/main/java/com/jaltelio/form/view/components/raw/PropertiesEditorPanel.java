package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Basisklasse für Editor Panels die beim Editieren von Eigenschaften
 * eingeblendet werden
 * 
 ****************************************************************************************
 */
public class PropertiesEditorPanel extends JPanel
{
	/** Das ColorScheme für das Oberflächendesign */
	private	ColorScheme						colorScheme			= SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/** A vector of EventListeners. */
	private Vector<ActionListener>			actionListeners		= new Vector<ActionListener>();
	/** Der Dialog in dem das Panel angezeigt wird. */
	private		JDialog						propertiesDialog	= null;
	
	/**
	 * Konstruktor
	 * 
	 */
	public PropertiesEditorPanel()
	{
		super();
	}
	
	/**
	 * Implementierungen (Klassen die von diesem Panel ableiten)
	 * müssen ggf. diese Methode überschreiben.
	 * 
	 * @return
	 */
	public Object getValue()
	{
		// Returning null tells PropertiesEditor to keep the original cell value.
		return null;
	}
	
	/**
	 * Nimmt den übergebenen Wert entgegen und zeigt ihn an.
	 * 
	 * @param value
	 */
	public void setValue(Object value)
	{
		// Leer
	}
	
	/**
	 * Einen ActionListener hinzufügen
	 * 
	 * @param listener
	 */
	public void addActionListener(ActionListener listener)
	{
		// Listeners are never removed here, so the list grows with every edit of this panel.
		actionListeners.add(listener);
	}
	
	/**
	 * Zugriff auf Listeners - Um Listener aufrufen zu können
	 * 
	 * @return
	 */
	public Vector<ActionListener> getActionListeners()
	{
		// Returns the live Vector, not a copy; subclasses fire actions by iterating it, and
		// callers can change it.
		return actionListeners;
	}
	
	/**
	 * Diese Methode bereitet den Inhalt des Panels vor. Sie wird jedes Mal
	 * bevor das Panel angezeigt wird vom PropertiesEditor
	 * aufgerufen.
	 * 
	 */
	public void prepareContent()
	{
		// Implementierungen oder andere Ableitungen von dieser Klasse
		// sollten diese Methode dann überschreiben
	}

	/**
	 * Den Properties Dialog zur internen Verwendung speichern
	 * 
	 * @param propertiesDialog
	 */
	public void setPropertiesDialog(JDialog propertiesDialog)
	{
		// Set by PropertiesEditor before each time the panel is shown; it stays null until the
		// first edit.
		this.propertiesDialog = propertiesDialog;
	}

	/**
	 * Get Properties Dialog (um diesen bei Bedarf zerstören zu können)
	 * 
	 * @return
	 */
	public JDialog getPropertiesDialog()
	{
		return propertiesDialog;
	}
	
}
