/*
 * Edits an embedded datasource: a name field and a column definition table on the Definition tab,
 * with the captured rows held by an EmbeddedDataPanel on the Data tab. setDatasource fills the
 * name, the table and the data panel from a Datasource and remembers that object. getDatasource
 * writes the edited name, columns and data back into the same object and rebuilds its select query
 * from the columns. The save button joins the two tabs: it hands the rebuilt datasource to the
 * data panel, then clears the row status flags in the table.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Zeigt die Eigenschaften einer eingebetteten Datenquelle an.
 */
public class EmbeddedDatasourcePanel extends JPanel {
	private Translator translator = Translator.getInstance();
	/**
	 * The datasource last passed to setDatasource; getDatasource edits and returns this same
	 * instance instead of creating a new one.
	 */
	private Datasource datasource = null;
	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
	private MetaDataManager metaManager = new MetaDataManager();
	private JFrame parentFrame = null;
	private DataBindingPanel dataBindingPanel = null;
	private JPanel namePanel = new JPanel();
	private JXLabel nameLabel = new JXLabel();
	private JValidatedTextField nameTextField = new JValidatedTextField( JValidatedTextField.TYPE_STRING );
	private JTabbedPane mainTabbedPane = new JTabbedPane();
	private JPanel tableEditorPanel = new JPanel();
	private JToolBar tableItemsToolBar = new JToolBar();
	private JToolButton addColumnButton = new JToolButton( 27, "row_inserted.gif", 'N', "Neue Spalte" );
	private JToolButton deleteColumnButton = new JToolButton( 27, "row_deleted.gif", 'L', "Spalte l\u00f6schen" );
	private JToolButton saveButton = new JToolButton( 27, "disk.gif", 'S', "Speichern" );
	private JScrollPane tableItemsScrollPane = new JScrollPane();
	private QueryItemsTable tableItemsTable = new QueryItemsTable();
	private EmbeddedDataPanel embeddedDataPanel = null;
	private InformationPane infoPane = new InformationPane();

	/**
	 * Standardkonstruktor
	 * 
	 * @param parentFrame
	 */
	public EmbeddedDatasourcePanel( JFrame parentFrame ) {
		// Stored before init runs, because init hands it to the EmbeddedDataPanel it creates.
		this.parentFrame = parentFrame;

		try {
			this.init();
		}
		catch( Exception ex ) {
			// Errors during setup are shown to the user rather than rethrown, so the panel can end
			// up only partly built.
			new ErrorHandler( ex ).show();
		}
	}

	private void init() throws Exception {
		infoPane.setText( "<html>" +
		          "<body>" +
                  "<font face=\"Sans-Serif\" size=4>" +
                  "<b>Embedded Datasource (eingebettete Datenquelle)</b>" +
                  "<font><br/>" +
                  "<font face=\"Sans-Serif\" size=3>" +
                  "Definieren Sie zunächst die Datenfelder und deren Eigenschaften im Reiter <b>Definition</b>.<br/>" +
                  "<b>Danach</b> k\u00f6nnen Sie <b>Daten</b> erfassen. <i>Beachten Sie, dass erfasste Daten beim \u00c4ndern der Datenfelder verlorengehen</i>.</font>" +
                  "</body>" +
                  "</html>" );
		infoPane.setImage( null );

		embeddedDataPanel = new EmbeddedDataPanel( parentFrame );

		this.setLayout( new BorderLayout() );

		namePanel.setLayout( new GridBagLayout() );
		nameLabel.setText( translator.translate( "Name" ) );

		// The label keeps its natural size while the text field carries the horizontal weight and
		// stretches over the remaining width.
		namePanel.add( nameLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
		               GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		namePanel.add( nameTextField, new GridBagConstraints( 1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
		               GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

		nameTextField.setBlanksAllowed( false );
		tableEditorPanel.setLayout( new BorderLayout() );
		tableItemsToolBar.setFloatable( false );
		tableItemsToolBar.setRollover( true );

		addColumnButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();

				// The default name numbers the new column by the current row count, e.g. with
				// three rows the new one is newColumn_3; it is a VARCHAR of length 50 inserted
				// with the ROW_INSERTED status.
				columnDescriptor.setName( "newColumn_" + String.valueOf( tableItemsTable.getRowCount() ) );
				columnDescriptor.setDataType( Types.VARCHAR );
				columnDescriptor.setLength( 50 );

				try {
					tableItemsTable.insertColumnDescriptor( columnDescriptor, QueryItemsTable.ROW_INSERTED );
				}
				catch( Exception ex ) {
					new ErrorHandler( ex ).show();
				}
			}
		} );

		deleteColumnButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				int nRow = tableItemsTable.getSelectedRow();

				// JTable gives -1 when no row is selected, so the click does nothing then;
				// otherwise the row is only flagged in column 0, not removed from the table.
				if( nRow >= 0 ) {
					// Wir setzten ein Löschkennzeichen
					tableItemsTable.setValueAt( new Integer( QueryItemsTable.ROW_DELETED ), nRow, 0 );
				}
			}
		} );

		saveButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				try {
					// getDatasource commits pending cell edits and rewrites the remembered
					// datasource; it returns null when no data model is loaded.
					Datasource datasource = getDatasource();

					embeddedDataPanel.setDatasource( datasource );

					// The status flags are cleared only after the datasource was rebuilt and
					// passed on; an exception skips this step, so the inserted and deleted markers
					// stay visible.
					resetTableStatus();
				}
				catch( Exception ex ) {
					new ErrorHandler( ex ).show();
				}
			}
		} );

		tableItemsToolBar.add( addColumnButton );
		tableItemsToolBar.add( deleteColumnButton );
		tableItemsToolBar.addSeparator();
		tableItemsToolBar.add( saveButton );

		tableEditorPanel.add( tableItemsToolBar, BorderLayout.NORTH );
		tableEditorPanel.add( tableItemsScrollPane, BorderLayout.CENTER );
		tableItemsScrollPane.getViewport().add( tableItemsTable );

		mainTabbedPane.addTab( translator.translate( "Definition" ),
		                       MyImage.getImageIcon( "tools_small.png" ), tableEditorPanel );
		mainTabbedPane.addTab( translator.translate( "Daten" ), MyImage.getImageIcon( "table_open.gif" ), embeddedDataPanel );

		JPanel auxPanel = new JPanel();

		auxPanel.setLayout( new BorderLayout() );

		auxPanel.add( infoPane, BorderLayout.NORTH );
		auxPanel.add( namePanel, BorderLayout.SOUTH );

		// The info text and name field sit above the tabs, and the tabs take all remaining space.
		this.add( auxPanel, BorderLayout.NORTH );
		this.add( mainTabbedPane, BorderLayout.CENTER );
	}

	/**
	 * Setzt das Bezugspanel für die Datenbindung
	 * 
	 * @param dataBindingPanel
	 */
	public void setDataBindingPanel( DataBindingPanel dataBindingPanel ) {
		this.dataBindingPanel = dataBindingPanel;
	}

	/**
	 * Empties only the name field and the column table; the data panel and the remembered
	 * datasource are left as they are.
	 */
	public void clear() {
		nameTextField.clear();
		tableItemsTable.clear();
	}

	/**
	 * Lädt die Datenquelle in das Panel
	 * 
	 * @param datasource
	 */
	public void setDatasource( Datasource datasource ) {
		// A null datasource is ignored, leaving the shown content and the remembered datasource
		// unchanged.
		if( datasource == null ) {
			return;
		}

		this.datasource = datasource;

		// Clearing first keeps columns from an earlier datasource out of the table.
		clear();

		nameTextField.setText( datasource.getName() );

		// table Items
		Vector<DBColumnDescriptor> itemVector = datasource.getItems();
		Iterator<DBColumnDescriptor> itemIterator = itemVector.iterator();

		while( itemIterator.hasNext() ) {
			DBColumnDescriptor columnDescriptor = itemIterator.next();

			try {
				// A column that fails to insert is reported and skipped; the remaining columns are
				// still loaded.
				tableItemsTable.insertColumnDescriptor( columnDescriptor );
			}
			catch( Exception ex ) {
				new ErrorHandler( ex ).show();
			}
		}

		// The data panel gets the datasource before its rows, and rows are passed only when the
		// datasource has data.
		embeddedDataPanel.setDatasource( datasource );

		if( datasource.getData() != null ) {
			embeddedDataPanel.setData( datasource.getData() );
		}
	}

	/**
	 * Liefert eine Datenstruktur von einer Embedded Datenquelle zur\u00fcck
	 * 
	 * @return @throws Exception
	 */
	public Datasource getDatasource() throws Exception {
		// ensure that the cell editor is stopped:
		try{
			// Commits a cell still being edited so its value is part of the column descriptors
			// read below; JTable returns null here when no cell is being edited, and the resulting
			// exception is ignored.
			tableItemsTable.getCellEditor().stopCellEditing();
		}
		catch(Exception excStop)
		{
		    // the cell is not in editing Mode 
		}
		ContentManager contentManager = ContentManager.getInstance();
		DataModel dataModel = contentManager.getDataModel();
		
		// the embedded datamodel:
		if( dataModel == null ) {
			// Without a data model no schema name can be built, so the datasource is not touched
			// and null is returned.
			return null;
		}
		
		// schema name derived from the current DataModel:
		String dataModelUID = dataModel.getUID().toString();
		// The schema is EF followed by the model UID with hyphens replaced by underscores, e.g.
		// UID a-b gives EFa_b.
		String schemaName = new StringBuilder( "EF" ).append( dataModelUID.replaceAll( "-", "_" ) ).toString();

		datasource.setName( nameTextField.getText() );
		datasource.setIsEmbedded( true );
		datasource.setName( nameTextField.getText() );
		// The item list is rebuilt from the table's descriptors on each call rather than merged
		// with the old items.
		datasource.removeAllItems();

		StringBuffer sbSQLQuery = new StringBuffer();

		sbSQLQuery.append( "select " );

		StringBuffer sbSQLOrder = new StringBuffer();

		sbSQLOrder.append( "order by " );

		String sWhere = new String();

		ArrayList<DBColumnDescriptor> itemsList = tableItemsTable.getColumnDescriptors();
		Iterator<DBColumnDescriptor> itemsIterator = itemsList.iterator();

		while( itemsIterator.hasNext() ) {
			DBColumnDescriptor columnDescriptor = itemsIterator.next();

			datasource.addItem( columnDescriptor );

			// Each name is followed by a comma and a space; the last two characters of both
			// buffers are cut off after the loop.
			sbSQLQuery.append( columnDescriptor.getName() + ", " );
			sbSQLOrder.append( columnDescriptor.getName() + ", " );

			// Where-Bedingung auf das erste Feld, das kein Schlüssel ist
			if( sWhere.length() == 0 && !columnDescriptor.isPrimaryKey() ) {
				sWhere = columnDescriptor.getName() + " like :" + datasource.getName() + "." +
				         columnDescriptor.getName() + " ";
			}
		}
		// add the current data to the datasource
		datasource.setData( embeddedDataPanel.getData() );

		// With no columns this call sets no query. Example: columns id (key), name and city,
		// datasource Kunden, schema EFa_b give select id, name, city from EFa_b.Kunden where name
		// like :Kunden.name order by id, name, city.
		if( itemsList.size() > 0 ) {
			String sQuery = sbSQLQuery.substring( 0, sbSQLQuery.length() - 2 );

			// Wir benutzen nun die Datenquelle als From
			sQuery = sQuery + " from " + schemaName + "." + datasource.getName();
			// The trailing space of sWhere, or the lone space when there is no filter, keeps order
			// by apart from the preceding part.
			sQuery = sQuery + ( sWhere.length() > 0 ? " where " + sWhere : " " );
			sQuery = sQuery + sbSQLOrder.substring( 0, sbSQLOrder.length() - 2 );

			datasource.setQuery( sQuery );
		}

		return datasource;
	}

	/**
	 * Testet die Datenquelle
	 */
	public void testDatasource() {
		// Warns when no datasource has been loaded through setDatasource.
		if( datasource == null ) {
			new Hinweis( "Bitte wählen Sie zunächst eine Datenquelle aus!" ).show();

			return;
		}
	}

	@Override
	public void validate() {
	}
	
	/**
	 * Sets column 0 of each row, the same status column the delete button flags, to ROW_NOSTATUS
	 * so saved rows no longer show as inserted or deleted.
	 */
	private void resetTableStatus() {
		for( int i = 0; i < tableItemsTable.getRowCount(); i++ ) {
			tableItemsTable.setValueAt( new Integer( QueryItemsTable.ROW_NOSTATUS ), i, 0 );
		}
	}
}
