/*
 * Shows a list of table privilege descriptors in a scrollable dialog centered on the screen. The
 * constructor builds the layout through jbInit, packs the window and centers it. Any setup failure
 * is reported through ErrorHandler and is not thrown to the caller. Callers then pass a Vector to
 * setPrivilegesVector, which replaces the contents of the embedded DBTablePrivilegesTable one row
 * at a time.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.jdbcmanager.DBTablePrivilegeDescriptor;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class DBTablePrivilegesDialog extends JDialog implements ClipboardOwner {

	protected boolean bOk = false;

	/**
	 * Holds the frame passed to the constructor, which is also the dialog's owner.
	 */
	protected JFrame parentFrame = null;
	
	
	// GUI-components
	protected BorderLayout borderLayout1 = new BorderLayout();
	protected JScrollPane granteeTableScrollPane = new JScrollPane();
	/**
	 * Created when the field is initialized, so it already exists when jbInit places it in the
	 * scroll pane.
	 */
	protected DBTablePrivilegesTable granteeTable = new DBTablePrivilegesTable();
	

	// Constructors ///////////////////////////////////////////////////////////////////////////
	// -----------------------------------------------------------------------------------------
	
	public DBTablePrivilegesDialog(JFrame frame, 
								   String title, 
								   boolean modal) {
		
		super(frame, title, modal);
		
		// A failure in jbInit, pack or positioning is caught here, and the dialog is still
		// constructed, possibly without its table.
		try {
			
			parentFrame = frame;
			
			// Init GUI components
			jbInit();
			
			// Size the dialog
			pack();
			// pack must run first, because getSize reads the packed size; with a zero size, the
			// dialog's corner, not its center, would land at the middle of the screen.
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// The cast applies to the difference before the integer division: with a 1280-pixel
			// screen and a 400-pixel dialog, x = (int)880 / 2 = 440.
			setLocation( ( int )( screen.width - getSize().getWidth() ) / 2, ( int )( screen.height - getSize().getHeight() ) / 2 );
			
		} catch( Exception e ) {
			new ErrorHandler( e ).show() ;
		}
		
	}

    // building GUI ////////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------------------------------
	
	/**
	 * Component initialization.
	 *
	 * @exception Exception
    */
	void jbInit() throws Exception {
		
		getContentPane().setLayout( borderLayout1 );
		
		// granteeTableScrollPane
		getContentPane().add( granteeTableScrollPane, BorderLayout.CENTER );
		granteeTableScrollPane.getViewport().setBackground( SystemColor.window );
		// Because the table is the viewport's view, JTable puts its header into the scroll pane's
		// column header when it is shown.
		granteeTableScrollPane.getViewport().add( granteeTable );
		
	}
	
	
	// GUI helper functions ////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------------------------------
	
	public void setPrivilegesVector( Vector vPrivileges ) {
		
		// A null vector leaves the current rows untouched, while an empty vector clears the table.
		if ( vPrivileges == null ) {
			return ;
		}
		
		// Clearing first makes repeated calls replace the rows rather than append to them.
		granteeTable.clear() ;
		
		Iterator iPrivileges = vPrivileges.iterator() ;
		while( iPrivileges.hasNext() ) {
			// Each element must be a DBTablePrivilegeDescriptor. Any other type throws
			// ClassCastException after the earlier rows were added, which leaves the table partly
			// filled.
			DBTablePrivilegeDescriptor privilegesDescriptor = 
								(DBTablePrivilegeDescriptor)iPrivileges.next() ;
			granteeTable.addPrivilegeDescriptor( privilegesDescriptor ) ;
		}
		
		
	}

	
	// Interface ClipboardOwner ///////////////////////////////////////////////////////////////
	// -----------------------------------------------------------------------------------------
	
	/**
	 * @see java.awt.datatransfer.ClipboardOwner
	*/
	public void lostOwnership(Clipboard clip, Transferable t) { }
	
}
