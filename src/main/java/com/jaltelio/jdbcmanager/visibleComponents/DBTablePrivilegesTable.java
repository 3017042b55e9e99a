/*
 * Builds a grid of table privileges, one row per descriptor, with grantor, grantee and four
 * Boolean flags for select, update, insert and delete. The constructor sets fonts and the header's
 * sort listeners, installs renderers and editors for each column, and then hides the catalog,
 * schema and table columns from view. Rows are written to modGrantees, a nine-column
 * DefaultTableModel that the SortDecorator wraps and that the JTable shows through the decorator.
 * Callers empty the model with clear and then append rows with addPrivilegeDescriptor, whose array
 * order has to follow the header order in oRowDef.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.jdbcmanager.DBTablePrivilegeDescriptor;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.CheckBoxEditor;
import com.jaltelio.swingx.CheckBoxRenderer;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JTextFieldForValCelRenderer;
import com.jaltelio.swingx.JValidatedCellEditor;
import com.jaltelio.swingx.JValidatedCellRenderer;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.SortDecorator;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseAdapter;
import com.jaltelio.swingx.TableMouseMotionAdapter;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DBTablePrivilegesTable extends JTable {

	// Object for TableModel (table headers)
	protected Object[] oRowDef = { "Catalog", "Schema", "Table", "Grantor", "Grantee", "select", "update", "insert", "delete" };

	// TableModel
	protected DefaultTableModel modGrantees = new DefaultTableModel( oRowDef, 0 ) ;

	// SortDecorator
	protected SortDecorator decorator = new SortDecorator( modGrantees );

	// DataManager
	protected MetaDataManager metaManager = new MetaDataManager();
	
	
	
	// Constructor ///////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------------------------
	
	public DBTablePrivilegesTable() {
		
		// Init JTable
		initTable();
		
	}
	

	// GUI building functions ////////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------------------------------
	
	/** 
	 * Konfiguriere Schriftart und TableModel, versehe TableHeader mit 
	 * TableMouseListenern (wie Tabellen-Sortierung jeweils über Headerclick)
	*/
	private void initTable(){

		// The grid lines are light gray and the vertical ones are hidden, so rows are set apart by
		// horizontal lines only.
		this.setGridColor( Color.lightGray );
		this.setShowVerticalLines( false );
		this.setFont( GUIsettings.getSystemFont() ) ;

		setRowHeight( 19 );
		
		JTableHeader header = getTableHeader();

		// The tooltip describes sorting by header clicks: left button sorts alphanumerically,
		// right button numerically, one click ascending, two clicks descending. The mouse adapters
		// registered below do the handling.
		header.setToolTipText( "Sortieren: linke Maustaste alphanumerisch, rechte Taste numerisch, 1x Klicken = aufw\u00e4rts 2x Klicken = abw\u00e4rts" ) ;
		header.setFont( GUIsettings.getSystemFont() ) ;

		// The same motion adapter instance is registered on the header and passed to the
		// TableMouseAdapter, so the click adapter refers to the one the header uses.
		TableMouseMotionAdapter tmma_this = new TableMouseMotionAdapter( this ) ;
		header.addMouseMotionListener( tmma_this ) ;

		header.addMouseListener( new TableMouseAdapter( this, tmma_this ) ) ;

		setSelectionMode( ListSelectionModel.SINGLE_SELECTION ) ;

		// With JTable's default of creating columns from the model, setModel rebuilds the column
		// model from the decorator. All column setup below must therefore come after this call, or
		// it would be replaced.
		setModel( decorator ) ;
		
		// Jeder Spaltenheader mit TableCellRendererDecorator versehen
		TableColumnModel tcm = this.getColumnModel();
    	// A column's header renderer is null unless one was set, so most columns wrap a new
    	// DefaultTableCellRenderer in the decorator.
    	for( int i=0; i<tcm.getColumnCount(); i++ ) {
    	TableColumn column = tcm.getColumn( i );
    	TableCellRenderer renderer = column.getHeaderRenderer();
    	if ( renderer != null ) {
    		column.setHeaderRenderer( new TableCellRendererDecorator( renderer ) ) ;
    	} else {
    		column.setHeaderRenderer( new TableCellRendererDecorator( new DefaultTableCellRenderer() ) ) ;
    	}
        }
		
		
		// Render-/Editor-Definition
    	TableColumn column = tcm.getColumn( 0 ) ;
    	// Columns 0 to 2 are fetched and overwritten at once, so the text editor and renderer
    	// below go only to column 3, Grantor.
    	column = tcm.getColumn( 1 ) ;
    	column = tcm.getColumn( 2 ) ;
    	column = tcm.getColumn( 3 ) ;
    	
    	JValidatedTextField textField = new JValidatedTextField( JValidatedTextField.TYPE_STRING, 0, "" ) ;
        textField.setBorder( null ) ;
        // The editor's text field is not editable, so the Grantor cell cannot be changed through
        // it.
        textField.setEditable( false ) ;
        cellEditor = new JValidatedCellEditor( textField ) ;
        column.setCellEditor( cellEditor ) ;
        JTextFieldForValCelRenderer rendererTextField = new JTextFieldForValCelRenderer( JTextFieldForValCelRenderer.TYPE_STRING ) ;
        rendererTextField.setEditable( true ) ;
        column.setCellRenderer( new JValidatedCellRenderer( rendererTextField ) ) ;
		
    	// Grantee (column 4) gets the same editor and renderer pair, but its editor field is left
    	// editable.
    	column = tcm.getColumn( 4 ) ;
    	textField = new JValidatedTextField( JValidatedTextField.TYPE_STRING, 0, "" ) ;
        textField.setBorder( null ) ;
        cellEditor = new JValidatedCellEditor( textField ) ;
        column.setCellEditor( cellEditor ) ;
        rendererTextField = new JTextFieldForValCelRenderer( JTextFieldForValCelRenderer.TYPE_STRING ) ;
        rendererTextField.setEditable( true ) ;
        column.setCellRenderer( new JValidatedCellRenderer( rendererTextField ) ) ;
		
    	// Columns 5 to 8 (select, update, insert, delete) get a disabled checkbox renderer and a
    	// disabled checkbox editor. The flags are shown but cannot be toggled, and each column is
    	// capped at 50 pixels wide.
    	column = tcm.getColumn( 5 ) ;
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer( false ) ;
        checkBoxRenderer.setCheckBoxEnabled( false ) ;
        column.setCellRenderer( checkBoxRenderer ) ;
        JCheckBox checkBox = new JCheckBox();
        checkBox.setEnabled( false );
        CheckBoxEditor newEditor = new CheckBoxEditor(checkBox);
        column.setCellEditor( newEditor ) ;
        column.setMaxWidth( 50 ) ;
		
    	// Same read-only checkbox setup for the update column.
    	column = tcm.getColumn( 6 ) ;
        checkBoxRenderer = new CheckBoxRenderer( false ) ;
        checkBoxRenderer.setCheckBoxEnabled( false ) ;
        column.setCellRenderer( checkBoxRenderer ) ;
        checkBox = new JCheckBox();
        checkBox.setEnabled( false );
        newEditor = new CheckBoxEditor(checkBox);
        column.setCellEditor( newEditor ) ;
        column.setMaxWidth( 50 ) ;
		
    	// Same read-only checkbox setup for the insert column.
    	column = tcm.getColumn( 7 ) ;
        checkBoxRenderer = new CheckBoxRenderer( false ) ;
        checkBoxRenderer.setCheckBoxEnabled( false ) ;
        column.setCellRenderer( checkBoxRenderer ) ;
        checkBox = new JCheckBox();
        checkBox.setEnabled( false );
        newEditor = new CheckBoxEditor(checkBox);
        column.setCellEditor( newEditor ) ;
        column.setMaxWidth( 50 ) ;
		
    	// Same read-only checkbox setup for the delete column.
    	column = tcm.getColumn( 8 ) ;
        checkBoxRenderer = new CheckBoxRenderer( false ) ;
        checkBoxRenderer.setCheckBoxEnabled( false ) ;
        column.setCellRenderer( checkBoxRenderer ) ;
        checkBox = new JCheckBox();
        checkBox.setEnabled( false );
        newEditor = new CheckBoxEditor(checkBox);
        column.setCellEditor( newEditor ) ;
        column.setMaxWidth( 50 ) ;
		
        
    	// Remove columns, which are not to display
    	column = tcm.getColumn( 0 ) ;
    	// removeColumn hides a column from view only; the model keeps all nine. Each removal
    	// shifts the rest left, so index 0 removes Catalog, then Schema, then Table, leaving six
    	// visible columns from Grantor to delete.
    	tcm.removeColumn( column ) ;
 
 		column = tcm.getColumn( 0 ) ;
    	tcm.removeColumn( column ) ;
 
 		column = tcm.getColumn( 0 ) ;
    	tcm.removeColumn( column ) ;
        
		
	}
	
	
	// Table functions /////////////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------------------------------
	
	public void clear() {
		
		try {
			
			// Ending any active edit before rows disappear keeps an editor from staying attached
			// to a deleted row.
			this.getCellEditor().stopCellEditing() ;
			
		} catch ( Exception e ) {
			// no editor active
		}
		
		// Removes the first row until none remain; with three rows this is three removals, each
		// firing a model event.
		while ( modGrantees.getRowCount() > 0 ) {
			modGrantees.removeRow( 0 ) ;
		}
		
	}
	
	public void addPrivilegeDescriptor( DBTablePrivilegeDescriptor privilegeDescriptor ) {
		
		// Neue Zeile erzeugen
		Object[] newRow = new Object[9];
		// Indexes 0 to 8 must match the order of oRowDef. A null descriptor throws
		// NullPointerException before any row is added.
		newRow[0] = privilegeDescriptor.getCatalog() ;
		newRow[1] = privilegeDescriptor.getSchema() ;
		newRow[2] = privilegeDescriptor.getTable() ;
		
		newRow[3] = privilegeDescriptor.getGrantor() ;
		newRow[4] = privilegeDescriptor.getGrantee() ;
		// Boolean objects are stored so the checkbox renderers in columns 5 to 8 receive Boolean
		// cell values.
		newRow[5] = new Boolean(privilegeDescriptor.getSelect()) ;
		newRow[6] = new Boolean(privilegeDescriptor.getUpdate()) ;
		newRow[7] = new Boolean(privilegeDescriptor.getInsert()) ;
		newRow[8] = new Boolean(privilegeDescriptor.getDelete()) ;
		
		// Neue Zeile an Tabelle anhängen
		modGrantees.addRow( newRow ) ;
		
	}

}
