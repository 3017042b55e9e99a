package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.NakedButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Ein Editor für Eigenschaften von Feldern oder Boxen
 * 
 ****************************************************************************************
 */
public class PropertiesEditor extends JPanel implements TableCellEditor
{
	/** A vector of EventListeners. */
	protected transient Vector<CellEditorListener>	listeners;
	
	/** Das ColorScheme für das Oberflächendesign */
	private	ColorScheme						colorScheme			= 
			SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	/** Ein Hashtable welches die Panels zum Editieren beinhaltet. */
	private	Hashtable<String, PropertiesEditorPanel>	panelHashtable	= new Hashtable<String, PropertiesEditorPanel>();
	
	/** Das Eltern-Frame. */
	private	JFrame							parentFrame			= null;
	
	/** Der Dialog in dem das Bearbeitungs-Panel angezeigt wird. */
	private	JDialog							editorDialog		= null;
	
	/** Das Bearbeitungs-Panel. */
	private	PropertiesEditorPanel			editorPanel			= null;
	
	/** Der Zellinhalt. */
	private	Object							value				= null;
	
	/** Ein Textfeld für die Eingabe des Wertes. */
	private	JTextField						valueTextField		= new JTextField();
	
	/** Die Editier Komponente. 
	*	Steht hier valueTextField ist das Editieren über die Zelle möglich.
	*	Steht hier eine ComboBox, so erfolgt das Editieren über die Auswahl
	*	in dieser ComboBox. */
	private	JComponent						editingComponent		= null;
	
	/** Buttons-Panel mit OK und CANCEL (editorDialog). */
	private	JPanel							buttonsPanel			= createButtonsPanel();
	
	/**
	 * Konstruktor
	 * 
	 */
	public PropertiesEditor()
	{
		listeners = new Vector<CellEditorListener>();
		try
		{
			init();
		}
		catch ( Exception ex )
		{
			new ErrorHandler(ex).show();		
		}
	}
	
	/**
	 * Initialisierung
	 * 
	 */
	private void init() throws Exception
	{
		// Mit BorderLayout
		this.setLayout(new BorderLayout());
		
        // Die Panels zum Laden von Bildern
		panelHashtable.put("image", new ImageLoaderPanel());
        panelHashtable.put("background-image", new ImageLoaderPanel());
        // Das ColorMixer Panel für die Hintergrundfarbe
        panelHashtable.put("background-color", new ColorMixerPanel());
        // Das ColorMixer Panel für die Vordergrundfarbe
        panelHashtable.put("foreground-color", new ColorMixerPanel());
        // Das FontFamilyChooser Panel 
        panelHashtable.put("font-family", new FontFamilyChooserPanel());
        
        valueTextField.setFont(GUIsettings.getSystemFont());
        editingComponent = valueTextField;
	}
	
	/**
     * Returns the component that should be added to the client's 
     * <code>Component</code> hierarchy. Depending on the property name
     * in the first column of the row, the value is edited in a dialog
     * with an editor panel, in a combo box or in a text field.
     *
     * @param   table        the <code>JTable</code> that is asking the
     *                       editor to edit
     * @param   value        the value of the cell to be edited;
     *                       <code>null</code> is a valid value
     * @param   isSelected   true if the cell is to be rendered with
     *                       highlighting
     * @param   row          the row of the cell being edited
     * @param   column       the column of the cell being edited
     * @return  the component for editing
     */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		// Clears the combo box or text field added for the previous cell, so only this call's
		// component is shown.
		this.removeAll();
		this.value = value;
		// Reset first so a null value, or the string "null", leaves the field empty.
		this.valueTextField.setText("");
		
		// Stays empty unless the value is non-null and not "null", so an empty value never opens a
		// dialog panel and falls through to the text field.
		String propertyName = new String();
		
		if ( value != null && !value.equals("null") )
		{
			valueTextField.setText(value.toString());
			try
			{
				// Column 0 holds the property name; if it cannot be read as a String, the bare
				// panel is returned without an editing component.
				propertyName = (String) table.getValueAt(row, 0);
			}
			catch (Exception ignore){
				return this;
			}
		}
		
		// Only the five names registered in init have a dialog panel; the lookup is case
		// sensitive, unlike the equalsIgnoreCase branches below.
		editorPanel = panelHashtable.get(propertyName);
		if ( editorPanel != null )
		{
			if ( parentFrame != null ) parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			table.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			editorPanel.prepareContent();
			editorPanel.setValue(value);
			
			// A new listener is added on every edit and none is removed, so the same panel gathers
			// one more stopCellEditing call each time it is opened.
			editorPanel.addActionListener(new ActionListener(){
				
				@Override
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
				}
				
			});
			
			// The dialog is modeless and rebuilt for each edit; its owner may be null if
			// setParentFrame was never called.
			editorDialog = new JDialog(parentFrame, "", false);
			// Lets the panel reach its own dialog, for example to dispose it.
			editorPanel.setPropertiesDialog(editorDialog);
			editorDialog.setUndecorated(true);
			editorDialog.getRootPane().setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor()));
			editorDialog.add(editorPanel, BorderLayout.CENTER);
			// The single buttonsPanel instance moves into each new dialog, since Swing takes a
			// component out of its previous parent when it is added.
			editorDialog.add(buttonsPanel, BorderLayout.SOUTH);
			editorDialog.pack();
			Point p1 = table.getLocationOnScreen();
			Point p2 = table.getCellRect(row, column, true).getLocation();
			// Aligns the dialog's right edge with the table's right edge, level with the top of
			// the edited cell.
			editorDialog.setLocation((int)(p1.getX() + table.getWidth() - editorDialog.getWidth()), (int)(p1.getY() + p2.getY()));
			if ( parentFrame != null ) parentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			table.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			editorDialog.setVisible(true);
			editorDialog.toFront();
		}
		else if ( propertyName.equalsIgnoreCase("alignment") ) 
		{
			String[] values = new String[] { "left", "right", "center" };
			
			JComboBox<String> alignmentCombo = createComboWithValues(values, false);
			if ( value != null && value.toString().length() > 0 )
				alignmentCombo.setSelectedItem(value.toString());
			this.add(alignmentCombo, BorderLayout.CENTER);
			editingComponent = alignmentCombo;
		}
		else if ( propertyName.equalsIgnoreCase("font-weight") ) 
		{
			String[] values = new String[] { "normal", "bold", "italic", "bold-italic" };

			
			JComboBox<String> weightCombo = createComboWithValues(values, false);
			if ( value != null && value.toString().length() > 0 )
				weightCombo.setSelectedItem(value.toString());
			this.add(weightCombo, BorderLayout.CENTER);
			editingComponent = weightCombo;
		}
		else if ( propertyName.equalsIgnoreCase("font-size") ) 
		{
			String[] values = new String[] { "6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "24", "28", "32", "48", "54", "60", "72"};
			
			
			// Font size is editable, so values outside the list can be typed in.
			JComboBox<String> sizeCombo = createComboWithValues(values, true);
			if ( value != null && value.toString().length() > 0 )
				try { sizeCombo.setSelectedItem(value.toString()); } catch (Exception ignore) {} 
			this.add(sizeCombo, BorderLayout.CENTER);
			editingComponent = sizeCombo;
		}
		else if ( propertyName.equalsIgnoreCase("counter-name") ) 
		{
			String domainName = ContentManager.getInstance().getFormTemplate().getDomain();
			String[] values = new String[] {};
			JComboBox<String> counterCombo = null;
			
			if ( domainName != null && domainName.length() != 0 ) 
			{
				// Any failure while fetching names leaves the combo empty instead of stopping the
				// edit.
				try { values = DocumentServerUtilities.getInstance().getCentralCounterNames(domainName); } catch (Exception ignore) {}
				counterCombo = createComboWithValues(values, false);
			}
			else counterCombo = createComboWithValues(values, false);			
			if ( value != null && value.toString().length() > 0 )
				counterCombo.setSelectedItem(value.toString());
			this.add(counterCombo, BorderLayout.CENTER);
			editingComponent = counterCombo;
		}
		else
		{
			this.add(valueTextField, BorderLayout.CENTER);
			// String.valueOf makes a null value show as "null".
			valueTextField.setText(String.valueOf(value));
			editingComponent = valueTextField;
		}
		
		this.setBackground(colorScheme.getMouseOverBackground());
		this.setForeground(colorScheme.getMouseOverForeground());
		
		return this;
	}
	
	/**
	 * Das Editieren wird abgebrochen. Darauf hinweisen und ggf. das Editier-Panel zerstören.
	 * 
	 */
	@Override
	public void cancelCellEditing()
	{
		if ( editorDialog != null )
		{
			editorDialog.dispose();
			editorDialog = null;
		}
		
		fireEditingCancelled();		
	}
	
	/**
     * Returns the value contained in the editor.
     *
     * @return the value contained in the editor
     */
	@Override
	public Object getCellEditorValue()
	{
		// editorPanel is set on every call, so it is null here for the combo and text field cases;
		// a panel returning null keeps the original cell value.
		if ( editorPanel != null )
		{
			if ( editorPanel.getValue() != null )
				value = editorPanel.getValue();			
		}
		else if ( editingComponent == valueTextField )
		{
			value = valueTextField.getText();
		}
		else if ( editingComponent instanceof JComboBox )
		{
			@SuppressWarnings("rawtypes")
			JComboBox comboBox = (JComboBox) editingComponent;
			// The cast assumes String items; typed text in the editable size combo is also a
			// String.
			value = (String) comboBox.getSelectedItem();
		}
		return value;
	}
	
	/**
     * Every cell may be edited, regardless of the event.
     * 
     * @param   eo         the event
     * @return  always true
     * @see #shouldSelectCell
     */
	@Override
	public boolean isCellEditable(EventObject eo)
	{
		return true;
	}
	
	/**
     * Returns true to indicate that the editing cell may be selected.
     *
     * @param   eo         the event
     * @return  true
     * @see #isCellEditable
     * @see #stopCellEditing
     * @see #cancelCellEditing
     */
	@Override
	public boolean shouldSelectCell(EventObject eo)
	{
		return true;
	}
	
	/**
	 * Das Editieren ist abgeschlossen. Der Vorgang wird beendet und der 
	 * Bearbeitungs-Dialog zerstört. Außerdem wird der Wert als Model Objekt übernommen.
	 * 
	 */
	@Override
	public boolean stopCellEditing()
	{
		if ( editorDialog != null )
		{			
			// Inside this branch editorPanel is the dialog panel, so the text field and combo
			// branches run only when the panel returns null.
			if ( editorPanel.getValue() != null )
				value = editorPanel.getValue();
			else if ( editingComponent == valueTextField )
			{
				value = valueTextField.getText();
			}
			else if ( editingComponent instanceof JComboBox )
			{
				@SuppressWarnings("rawtypes")
				JComboBox comboBox = (JComboBox) editingComponent;
				value = (String) comboBox.getSelectedItem();
			}
			editorDialog.dispose();
			editorDialog = null;			
			// Puts the chosen value into the cell's text field so the cell shows it after the
			// dialog closes.
			valueTextField.setText(String.valueOf(value));
			this.add(valueTextField, BorderLayout.CENTER);
			this.revalidate();
		}
		fireEditingStopped();
		return true;
	}
	
	/**	Adds a listener to the list that's notified when the editor stops,
     * or cancels editing. */
	@Override
	public void addCellEditorListener(CellEditorListener cel)
	{
		// Duplicates are allowed, so a listener added twice is notified twice.
		listeners.addElement(cel);
	}
	
	/**
     * Removes a listener from the list that's notified
     * @see #addCellEditorListener */
	@Override
	public void removeCellEditorListener(CellEditorListener cel)
	{
		listeners.removeElement(cel);
	}

    /**
     * Notifies all registered listeners that editing was cancelled.
     * The editingCanceled() message will be sent to the cell editor's listeners. 
     */
	protected void fireEditingCancelled()
	{
		// Event erzeugen
		ChangeEvent ce = new ChangeEvent(this);
		 
		// Alle Listener mit NEUEM Event informieren
		for ( int i = listeners.size()-1; i >= 0; --i )
			listeners.elementAt(i).editingCanceled(ce);
	}
	
	/**
     * Notifies all registered listeners that editing was stopped.
     * The editingStopped() message will be sent to the cell editor's listeners. 
     */
	public void fireEditingStopped()
	{
		// Event erzeugen
		ChangeEvent ce = new ChangeEvent(this);
		 
		// Alle Listener mit NEUEM Event informieren
		for ( int i = listeners.size()-1; i >= 0; --i )
			listeners.elementAt(i).editingStopped(ce);
	}
	
	/**
	 * Sets the parent frame, used as owner of the properties dialog
	 * 
	 * @param parentFrame
	 */
	public void setParentFrame(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}
	
	/**
	 * Erzeugt eine ComboBox mit Werten
	 * 
	 * @param values
	 * @param isEditable
	 * @return
	 */
	private JComboBox createComboWithValues(String[] values, boolean isEditable)
	{
		DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<String>();
		JComboBox<String> comboBox = new JComboBox<String>(comboBoxModel);
		// Items are added after the combo is built; for a non-editable combo the first item
		// becomes selected, so an empty array yields a null selection.
		comboBox.setEditable(isEditable);
		for ( int index = 0; index < values.length; index++ )
		{
			comboBoxModel.addElement(values[index]);
		}
		return comboBox;
	}
	
	/**
	 * Erzeugt ein Panel mit den Buttons OK & CANCEL
	 * 
	 * @return
	 */
	private	JPanel createButtonsPanel()
	{
		// Der OK-Button
		NakedButton okButton = new NakedButton(colorScheme.getSvgIcon("check.svg", new Dimension(16,16)));
		// OK and Cancel call back into this editor, whatever dialog the panel is currently in.
		okButton.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}			
		});
		okButton.setFocusable(false);
		// Der CANCEL-Button
		NakedButton cancelButton = new NakedButton(colorScheme.getSvgIcon("delete.svg", new Dimension(16,16)));
		cancelButton.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelCellEditing();
			}			
		});
		cancelButton.setFocusable(false);
		// Und die eigentlichen Buttons
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		
		return buttonsPanel;
	}
}
