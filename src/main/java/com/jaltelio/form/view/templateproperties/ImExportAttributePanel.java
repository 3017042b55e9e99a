package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.imexport.ImExportDataEntry;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ValidatedValue;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * Dieses Panel zeigt die Attribute eines Import / Export Merkmals oder Elements
 * an
 */
public class ImExportAttributePanel extends SelectablePanel {
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme() );
	private JPanel namePanel = new JPanel();
	private JXLabel nameLabel = new JXLabel();
	private JValidatedTextField nameTextField = new JValidatedTextField();
	private AttributeTable attributeTable = new AttributeTable();
	private JScrollPane attributeScrollPane = new JScrollPane();
	private JPanel buttonsPanel = new JPanel();
	private JButton insertRowButton = new JButton();
	private JButton deleteRowButton = new JButton();

	/**
	 * Standardkonstruktor
	 */
	public ImExportAttributePanel() {
		try {
			this.init();
		}
		catch( Exception ex ) {
			new ErrorHandler( ex ).show();
		}
	}

	private void init() throws Exception {
		this.setLayout( new BorderLayout() );

		// Zuerst die Tabelle
		this.add( attributeScrollPane, BorderLayout.CENTER );
		// A click on the empty viewport area below the rows inserts a new row, the same action as
		// the insert button.
		attributeScrollPane.getViewport().add( attributeTable );

		attributeScrollPane.getViewport().addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent e ) {
				// Ein Klick in den freien Bereich fügt eine neue Zeile ein
				attributeTable.insertRow();
			}
		} );
		attributeScrollPane.getViewport().setBackground( colorScheme.getWindowBackground() );

		// Dann der Name
		namePanel.setLayout( new GridBagLayout() );
		namePanel.setOpaque( false );
		nameLabel.setText( translator.translate( "Name" ) );
		nameLabel.setFont( GUIsettings.getSystemFontBold() );
		namePanel.add( nameLabel, new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
		               GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 1, 1 ) );
		namePanel.add( nameTextField, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
		               GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 1, 1 ) );

		// Namensfeld oben
		this.add( namePanel, BorderLayout.NORTH );

		// Am Osten auch die Buttons für die Verwaltung der Member
		buttonsPanel.setLayout( new VerticalFlowLayout( FlowLayout.LEFT, 5, 5, false, false ) );
		buttonsPanel.setOpaque( false );
		insertRowButton.setIcon( MyImage.getImageIcon( "row_inserted.gif" ) );
		insertRowButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		// Alpha 0 makes the button background fully transparent, so the panel colour shows
		// through.
		insertRowButton.setBackground( new Color( 0, 0, 0, 0 ) );
		insertRowButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				attributeTable.insertRow();
			}
		} );

		buttonsPanel.add( insertRowButton );

		// Buttons
		deleteRowButton.setIcon( MyImage.getImageIcon( "row_deleted.gif" ) );
		deleteRowButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		deleteRowButton.setBackground( new Color( 0, 0, 0, 0 ) );
		deleteRowButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				attributeTable.deleteSelectedRow();
			}
		} );
		buttonsPanel.add( deleteRowButton );
		this.add( buttonsPanel, BorderLayout.EAST );

		// Halt auch den MouseListener anhängen
		super.initMouseListener();
	}

	/**
	 * Setzt den Eintrag, dessen Attribute bearbeitet werden sollen
	 * 
	 * @param imExportDataEntry
	 */
	public void setDataModelEntry( ImExportDataEntry imExportDataEntry ) {
		// Wir tauschen das Namensfeld vorher aus
		remove( namePanel );

		// For a non-null argument of the declared type this test is always false, so the name
		// panel stays hidden; a null argument enters the branch and fails on getName().
		if( !( imExportDataEntry instanceof ImExportDataEntry ) ) {
			// Nur in diesem Fall wird der Name angezeigt
			add( namePanel, BorderLayout.NORTH );
			nameTextField.setText( imExportDataEntry.getName() );
		}

		attributeTable.clear();

		// Nun holen wir uns alle Attribute und zeigen diese nach und nach in
		// der Tabelle
		ArrayList<String> attributes = imExportDataEntry.getAttributes();
		Iterator<String> attributeIterator = attributes.iterator();

		while( attributeIterator.hasNext() ) {
			String attribute = attributeIterator.next();
			// Only the first "=" splits name from value, so "a=b=c" gives name "a" and value
			// "b=c"; entries without "=" are skipped.
			int nIndex = attribute.indexOf( "=" );

			if( nIndex > -1 ) {
				// Wir bereiten die zwei Felder auf, und fügen sie in die
				// Tabelle ein, dann springen wir um einen weiter
				Object[] newRow = new Object[2];

				newRow[0] = new ValidatedValue( attribute.substring( 0, nIndex ) );

				// Wir nehmen aber nun noch den Teil hinter dem Gleichzeichen
				String sValue = attribute.substring( nIndex + 1 );

				// Alle Anführungszeichen vorne und hinten löschen
				while( sValue.startsWith( "\"" ) ) {
					sValue = sValue.substring( 1 );
				}

				while( sValue.endsWith( "\"" ) ) {
					sValue = sValue.substring( 0, sValue.length() - 1 );
				}

				newRow[1] = new ValidatedValue( sValue );
				attributeTable.insertRow( newRow );
			}
		}
	}

	/**
	 * Liefert alle Attribute als Array von Strings zurück
	 * 
	 * @return
	 */
	public ArrayList<String> getAttributes() {
		// stop editing in the current cell (important)
		try{
			// Commits the cell being edited so its value is included; with no active editor the
			// call fails and is ignored.
			attributeTable.getCellEditor().stopCellEditing();
		}
		catch(Exception stopEx)
		{
		    // not in Edit Mode	
		}
		ArrayList<String> attributes = new ArrayList<String>();

		// Wir holen uns die Items, und schreiben diese ab
		DefaultTableModel attributeModel = (DefaultTableModel) attributeTable.getModel();

		for( int i = 0; i < attributeModel.getRowCount(); i++ ) {
			// Wir ermitteln Name u. den Wert = und fügen diese in das
			// Ausgabearray ein
			ValidatedValue nameValue = (ValidatedValue) attributeModel.getValueAt( i, 0 );
			// Casts assume every table cell holds a ValidatedValue wrapping a String.
			String name = (String) nameValue.getValue();
			ValidatedValue valueValue = (ValidatedValue) attributeModel.getValueAt( i, 1 );
			String value = (String) valueValue.getValue();

			// Rows with an empty name or an empty value are dropped; values are re-quoted, e.g.
			// name=a, value=b gives a="b".
			if( name.length() > 0 && value.length() > 0 ) {
				attributes.add( name + "=\"" + value + "\"" );
			}
		}

		return attributes;
	}

	/**
	 * Aktualisiere den DataModelEntry mit den angezeigten Daten
	 * 
	 * @return
	 */
	public DataModelEntry refreshDataModelEntry( DataModelEntry imExportDataEntry ) {
		if( imExportDataEntry == null ) {
			return null;
		}
		// Felder behalten ihren Namen
		if( !( imExportDataEntry instanceof Datafield ) ) {
			imExportDataEntry.setName( nameTextField.getText() );
		}
		// We write the Attributes
		imExportDataEntry.setAttributes( this.getAttributes() );

		return imExportDataEntry;
	}
}
