/*
 * Shows an undecorated lookup dialog that runs an SQL query and lists the rows in a sortable
 * table, with an optional parameter table above it and a checkbox column for picking several rows.
 * Callers configure it through the setters (parameter defaults, main parameter, row limit,
 * multiple selection, preselected values) and then call fill(). fill() builds parameter rows from
 * the where clause via fillParameter and then runs the query in fillTable, which rebuilds the
 * result model through initLookupTable, binds parameter values in row order and sizes columns by
 * text length. Once the dialog is disposed, getOk tells whether the user accepted, and
 * getSelectedValue or getSelectedValues read the chosen rows.
 */
package com.jaltelio.swingx;

import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.sqltools.XQuery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JLookupWindow extends JDialog {
	/**
	 * When null, fillTable uses ConnectionManager's standard connection; otherwise it connects
	 * through this datasource's descriptor, and the query is taken from the datasource too.
	 */
	private Datasource datasource = null;
	private String sQuery = new String();
	/**
	 * Default values keyed by parameter name, filled by addParameterValue and copied into the
	 * value column when fillParameter extracts a matching name from the where clause.
	 */
	private Hashtable ht_parameter = new Hashtable();

	private JPanel jPanel1 = new JPanel(); 
	private JSplitPane jSplitPane1 = new JSplitPane();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTable jTab_Result = new JTable();
	/**
	 * Replaced on every initLookupTable call; the table shows it wrapped in a SortDecorator, so
	 * reads through jTab_Result.getModel() follow the sorted order.
	 */
	private DefaultTableModel mod_Set; 
	private JScrollPane jScrollPane2 = new JScrollPane();
	private JTable jTab_Para = new JTable();
	/**
	 * Row order matches the order of the ? placeholders, and fillTable binds row i to placeholder
	 * i+1.
	 */
	private DefaultTableModel mod_Para;
	private JToolBar jToolBar1 = new JToolBar();
	private JToolButton jB_Ok = new JToolButton
		 (27, "return.gif", 'N', "Auswahl übernehmen (Alt + n)");
	private JToolButton jB_Fill = new JToolButton
		 (27, "aktual.gif", 'F', "Liste neu füllen (Alt + f)");
	private JToolButton jB_SelectAll = new JToolButton
		 (27, "discard.gif", 'A', "alle auswählen (Alt + a)");
	private JButton jB_Cancel = new JButton();
	/**
	 * Set true by OK, Enter or double click and false by Cancel or Escape; it starts true, and
	 * closing the dialog any other way leaves it as it was.
	 */
	private boolean bOk = true;
	private boolean bParameterVisible = false;
	/**
	 * Zero or negative means no limit; with a positive limit n, fillTable adds n+1 rows, shows a
	 * notice and stops reading.
	 */
	private int nRowLimit = -1;
	private String sMainParameterValue = new String();
	/**
	 * 1-based parameter row that falls back to sMainParameterValue when its value is empty or
	 * null; 0 matches no row.
	 */
	private int nMainParameterNumber = 0;
	/**
	 * Longest string length per result column, keyed by 1-based field index; it is not cleared
	 * between fills, so lengths from earlier fills still count.
	 */
	private Hashtable ht_length = new Hashtable();
	/**
	 * Multiple-selection flag; when false, fillTable removes the checkbox column from the view
	 * after filling.
	 */
	private boolean bIn = false;
	/**
	 * Each select-all press writes the negation of this flag into every checkbox and then flips
	 * it.
	 */
	private boolean bAllSelected = false;
    /**
     * Values to preselect: a row is checked when any of its non-null fields, wrapped in
     * ValidatedValue, is contained in this vector. Set it before fill().
     */
    protected Vector vValues = null;

	
	
	/**  
	Lookup-Dialog mit SQL String
	*/
	public JLookupWindow
		(JFrame frame_Parent, String sTitle, boolean bModal, String sQuery) {
		super(frame_Parent, sTitle, bModal);
		try {
			// Setup errors are shown through ErrorHandler instead of reaching the caller.
			this.sQuery = sQuery;
			jbInit();
			pack();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	
	/**
	Lookup-Dialog mit Datenquelle
	*/
	public JLookupWindow
		(JFrame frame_Parent, String sTitle, boolean bModal, Datasource datasource) {
		super(frame_Parent, sTitle, bModal);
		try {
			this.datasource = datasource;
			// A null datasource throws here, and the exception is shown by ErrorHandler like any
			// setup error.
			sQuery = datasource.getQuery();
			jbInit();
			pack();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}



	public JLookupWindow(JFrame parent) {
	   this(parent, "", false, "");
	 }

	public JLookupWindow() {
	   this(null, "", false, "");
	 }


	/**
	 * Builds the component tree and wires the listeners; both models start empty and are replaced
	 * later by fillParameter and initLookupTable.
	 */
	private void jbInit() throws Exception {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Without a title bar, closing is done through the toolbar buttons, Enter/Escape or a
		// double click.
		this.setUndecorated(true);
		jPanel1.setLayout(borderLayout1);

		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jB_Ok.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_Ok_actionPerformed(e);
			}
		});
		jScrollPane1.getViewport().setBackground(SystemColor.window);
		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
		jTab_Result.setFont(new Font("SansSerif", Font.PLAIN, 11));
		jTab_Result.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		jTab_Result.setGridColor(Color.lightGray);
		jTab_Result.setRowHeight(20);
		jTab_Result.setShowVerticalLines(false);
		jTab_Result.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// A double click accepts the current selection and closes; single clicks only
				// change the selection.
				switch (e.getClickCount()) {
					case 2:
				        bOk = true;
				        dispose();
				      	break;	

				    default:
				        break;
				}
			}

		});
		jScrollPane2.getViewport().setBackground(Color.white);
		jScrollPane2.setBorder(BorderFactory.createEtchedBorder());
		jScrollPane2.setMinimumSize(new Dimension(100, 40));
		jB_Fill.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_Fill_actionPerformed(e);
			}
		});
		jTab_Para.setFont(new Font("SansSerif", Font.PLAIN, 11));
		jTab_Para.setGridColor(Color.lightGray);
		jTab_Para.setRowHeight(20);
		jTab_Para.setShowVerticalLines(false);
		jToolBar1.setFont(new Font("SansSerif", Font.PLAIN, 11));
		jToolBar1.setBorder(null);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jB_Cancel.setMaximumSize(new Dimension(94, 21));
		jB_Cancel.setMinimumSize(new Dimension(80, 21));
		jB_Cancel.setPreferredSize(new Dimension(86, 27));
		jB_Cancel.setMargin(new Insets(2, 2, 2, 2));
		jB_Cancel.setMnemonic('A');
		jB_Cancel.setText("Abbrechen");
		jB_Cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_Cancel_actionPerformed(e);
			}
		});
		jB_SelectAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_SelectAll_actionPerformed(e);
			}
		});
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.add(jScrollPane1, JSplitPane.RIGHT);
		// In a vertical split LEFT is the top pane, so parameters appear above the results.
		jSplitPane1.add(jScrollPane2, JSplitPane.LEFT);
		jScrollPane2.getViewport().add(jTab_Para, null);
		jPanel1.add(jToolBar1, BorderLayout.NORTH);
		jScrollPane1.getViewport().add(jTab_Result, null);
		jTab_Result.addKeyListener(new KeyAdapter() {
			public void keyPressed( KeyEvent e)
			{ 
				if ( e.getKeyCode() == KeyEvent.VK_ENTER)
			   	{
			     	// Consuming Enter keeps the table's own Enter action from moving the selection
			     	// to the next row before getSelectedValue reads it.
			     	e.consume();
				    bOk = true;
				    dispose(); 
			      	
			    }
			    else if( e.getKeyCode() == KeyEvent.VK_ESCAPE)
			    {
			      bOk = false;
			      dispose();
			    }
			    
			    
			}

		});

		//Toolbar
		jToolBar1.setRollover(true);
		jToolBar1.setFloatable(false);
		jToolBar1.add(jB_SelectAll, null);
		jToolBar1.add(jB_Fill, null);
		jToolBar1.add(jB_Ok, null);
		jToolBar1.add(jB_Cancel, null);

		// Temporary; fill() and fillParameter reset the divider once the parameter count is known.
		jSplitPane1.setDividerLocation(80);
		//Default-Button
		this.getRootPane().setDefaultButton(jB_Ok);

		//Tabellen
		mod_Para = new DefaultTableModel();
		// Empty placeholders so fillTable can read mod_Para row counts even when fillParameter
		// never ran.
		mod_Set = new DefaultTableModel();
	}
	


	public void setRowLimit(int nRowLimit) {
		this.nRowLimit = nRowLimit;
	}
	/** set mögliche MultipleSelection*/

	public void setMultipleSelection(boolean bIn) {
		this.bIn = bIn;
	}
	/** Ermittelt den Mod von Selektieren*/
	public boolean getMultipleSelection(){
		return this.bIn;
	}



	void jB_Ok_actionPerformed(ActionEvent e) {
		bOk = true;
		dispose();
	}
	
	/**
	Gibt den selektierten Wert zurück
	*/
	public Object getSelectedValue(int nColumn) {
		// Reads the SortDecorator at the selected view row, so it follows the sorted order.
		// nColumn is a model index: 0 is the checkbox column even in single-selection mode, since
		// that column is only removed from the view. Any exception yields an empty string.
		Object oValue = new Object();

		try {
			int nRow = jTab_Result.getSelectedRow();
			oValue = jTab_Result.getModel().getValueAt(nRow,nColumn);
		}		
		catch (Exception ex) {
			oValue = "";
		}	
		return oValue;
	} 

	/** Gibt selectierte Werte als Vector zurück*/
	public Vector getSelectedValues(int nColumn){

		Vector vValues = new Vector();

		// Collects column nColumn of every row whose model column 0 equals Boolean true, in
		// current sort order, with the same column numbering as getSelectedValue.
		for (int nRow = 0; nRow < jTab_Result.getModel().getRowCount(); nRow++)
		  {
			if (jTab_Result.getModel().getValueAt(nRow,0).equals(new Boolean(true))) {
				vValues.addElement(jTab_Result.getModel().getValueAt(nRow,nColumn));
				
		      }
		}

		
	return vValues;	
	}







	
	/**
	Lookup-Tabelle initialisieren
	*/
	private int initLookupTable(String sQuery) {
		jTab_Result.repaint();
		// The select list runs from index 7 up to the first "from " in a lowercased copy, so the
		// query must begin with a seven-character prefix such as "select ". Example: "SELECT id,
		// name FROM t" gives "id, name ".
		String sSelect = sQuery.substring(7,sQuery.toLowerCase().indexOf("from "));
		String[] sFelder = (new XQuery(sSelect)).getQueryItems(true,false);
		int nFieldCount = sFelder.length;
		Object[] oRowNames = new Object[nFieldCount+1];
		// Header 0 is blank for the checkbox column, so result field i lands in model column i.
		oRowNames[0] = "";
		for (int i=1; i < oRowNames.length; i++) {
			oRowNames[i] = sFelder[i-1];
		}
		mod_Set = new DefaultTableModel(oRowNames,0 );

		SortDecorator decorator = new SortDecorator(mod_Set);
    	// From here on jTab_Result.getModel() returns the decorator, not mod_Set; rows are still
    	// added to mod_Set.
    	jTab_Result.setModel(decorator);

		JTableHeader header = jTab_Result.getTableHeader();
        TableMouseMotionAdapter tmma_jTab_Result = new TableMouseMotionAdapter( jTab_Result );
        header.addMouseMotionListener( tmma_jTab_Result );
		header.addMouseListener(new java.awt.event.MouseAdapter() {
        	public void mouseExited(MouseEvent e)
        	{
        		tmma_jTab_Result.deselectColumns();
        	}
        
			public void mouseClicked(MouseEvent e) {

				setWaitCursor();
				TableColumnModel tcm = jTab_Result.getColumnModel();
				int ncols = tcm.getColumnCount();
			   
 				// Clears every header's sort indicator before marking the clicked one; a header
 				// whose renderer is not a TableCellRendererDecorator makes the cast throw, and the
 				// empty catch skips it.
 				for (int i=0; i<ncols; i++) {
					TableColumn column = tcm.getColumn(i);
					try {
						((TableCellRendererDecorator)column.getHeaderRenderer()).setSortMode(0);
					}
					catch (Exception ex) {}
				}

				// The decorator sorts by model column, so the view column under the pointer is
				// converted first.
				int vc = tcm.getColumnIndexAtX(e.getX());
			   	int mc = jTab_Result.convertColumnIndexToModel(vc);
   
			   	SortDecorator decorator = (SortDecorator)jTab_Result.getModel();
				String sColumn = (String)tcm.getColumn(vc).getHeaderValue();				
		   	
				int nButton = e.getButton();
			   
			   	// Left single click sorts ascending, left double descending, right single
			   	// numerically ascending, right double numerically descending. A double click
			   	// delivers a click count of 1 before the 2, so it sorts ascending and then
			   	// descending.
			   	if ((nButton == MouseEvent.BUTTON1) && e.getClickCount() == 1) {
					TableColumn column = tcm.getColumn(vc);
          try {
             ((TableCellRendererDecorator)column.getHeaderRenderer()).setSortMode(TableCellRendererDecorator.MODE_UP);
          } catch (Exception ex) {}
					decorator.sortUp(mc);
		   		}
				else if ((nButton == MouseEvent.BUTTON1) && e.getClickCount() == 2) {
						TableColumn column = tcm.getColumn(vc);
					try {
             ((TableCellRendererDecorator)column.getHeaderRenderer()).setSortMode(TableCellRendererDecorator.MODE_DOWN);
          } catch (Exception ex) {}
						decorator.sortDown(mc);		   
				}
				else if ((nButton == MouseEvent.BUTTON3) && e.getClickCount() == 1) {
						TableColumn column = tcm.getColumn(vc);
            try {
             ((TableCellRendererDecorator)column.getHeaderRenderer()).setSortMode(TableCellRendererDecorator.MODE_UP_NUM);
          } catch (Exception ex) {}
              decorator.sortUpNum(mc);
				}
				else if ((nButton == MouseEvent.BUTTON3) && e.getClickCount() == 2) {
						TableColumn column = tcm.getColumn(vc);
            try {
            ((TableCellRendererDecorator)column.getHeaderRenderer()).setSortMode(TableCellRendererDecorator.MODE_DOWN_NUM);
          } catch (Exception ex) {}
						decorator.sortDownNum(mc);
            
				}
				setDefaultCursor();
			 }
		});
		
		TableColumnModel tcm = jTab_Result.getColumnModel();
		TableColumn column0 = tcm.getColumn(0);
		column0.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
		// Column 0 holds the checkbox Booleans that fillTable writes and getSelectedValues reads,
		// capped at 40 pixels.
		column0.setCellEditor(new CheckBoxEditor(new JCheckBox())); 
        column0.setCellRenderer(new CheckBoxRenderer(true));
		column0.setMaxWidth(40);

		for (int i=1; i < oRowNames.length; i++) {
			TableColumn column = tcm.getColumn(i);
      column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
			// Data columns are read-only through NullEditor; only the first one gets a preferred
			// width of 120.
			column.setCellEditor(new NullEditor(new JTextField()));
			if (i == 1) {column.setPreferredWidth(120);}
      } 
		return nFieldCount;
	}

	/**
	JTable füllen
	*/
	void fillTable(String sQuery) {

		// The model is rebuilt before connecting, so a failing query leaves the headers with no
		// rows.
		int nFieldCount = initLookupTable(sQuery);
		Connection conn=null;
		try {
          // Commits a pending edit so typed parameter values reach mod_Para before binding; when
          // nothing is being edited the exception is ignored.
          try { jTab_Para.getCellEditor().stopCellEditing(); }
          catch (Exception e) {}
			if (datasource == null) {
				conn = ConnectionManager.getStandardConnection();
			}
			else {
				conn = new DatabaseConnectionManager().getConnection(datasource.getConnectionDescriptor());
			}
			PreparedStatement st_set = conn.prepareStatement(sQuery);
          // Row i is bound as a string to placeholder i+1. Example: with main number 2 and row 1
          // empty, placeholder 2 gets sMainParameterValue.
          if (sQuery.indexOf("?") > -1) {
			for (int i = 0; i < mod_Para.getRowCount(); i++) {
				String sValue = (String)mod_Para.getValueAt(i,1);
				if (sValue == null || sValue.length() == 0) {
					if (nMainParameterNumber == (i+1)) {
						sValue = sMainParameterValue;						
					}
				}
				st_set.setString(i+1,sValue);  
			}
          }
			ResultSet rs_set = st_set.executeQuery();
			int nCount = 0;
			while (rs_set.next()) {
				Object[] oResult = new Object[nFieldCount+1];
				oResult[0] = new Boolean(false);
				for (int i=1; i <= nFieldCount; i++) {
					String sWert = rs_set.getString(i);
					if (sWert != null) {
						try {
							int nLength = sWert.length();
							try {
								// With no entry yet, intValue on null throws and the catch stores
								// this first length instead.
								int nLengthCompare = ((Integer)ht_length.get(new Integer(i))).intValue();
								if (nLength > nLengthCompare) {
									ht_length.put(new Integer(i),new Integer(nLength));
								}
							}
							catch (Exception ex) {
								ht_length.put(new Integer(i),new Integer(nLength));
							}
						}
						catch (Exception ex) {}
						oResult[i] = sWert;
                          if (vValues != null && vValues.contains(new ValidatedValue(oResult[i])))
                              oResult[0] = new Boolean(true);
					}
					else {
						try {
							// For a null value the length is not used; this only makes sure the
							// column has an entry, 0 if new.
							int nLength = ((Integer)ht_length.get(new Integer(i))).intValue();
						}
						catch (Exception ex) {
							ht_length.put(new Integer(i),new Integer(0));
						}
					}
						
				}
				mod_Set.addRow(oResult);
				if (nRowLimit > 0) {
					++nCount;
					if (nCount > nRowLimit) {
						new Hinweis("Mehr als "+String.valueOf(nRowLimit)+" Datensätze gefunden, bitte näher eingrenzen!").show();
						break;
					}
				}
			}
			rs_set.close();
			conn.close();
			// Preferred width is length times the dialog width divided by the total length, and
			// the maximum is 50 more. Example: lengths 10 and 30 with width 400 give 100 and 300,
			// maximum 150 and 350. A total of 0 makes the division throw, and the catch leaves the
			// widths as they were.
			if (ht_length.size() > 0) {
				try {
					int nTotalWidth = 0;
					// The dialog's current width, which is the packed size until the dialog is
					// resized.
					int nTableWidth = this.getWidth();
					for (int i=1; i <= nFieldCount; i++) {
						try {
							int nColumnWidth = ((Integer)ht_length.get(new Integer(i))).intValue();
							nTotalWidth = nTotalWidth + nColumnWidth;
						}
						catch (Throwable t) {}
					}
					TableColumnModel tcm = jTab_Result.getColumnModel();
					for (int i=1; i <= nFieldCount; i++) {
						try {
							TableColumn column = tcm.getColumn(i);
							int nColumnWidth = ((Integer)ht_length.get(new Integer(i))).intValue();
							int nPreferredWidth = nColumnWidth * nTableWidth / nTotalWidth;
							column.setMaxWidth(nPreferredWidth+50);
							column.setPreferredWidth(nPreferredWidth);
						}
		  				catch (Throwable t) {}
					}
				}
				catch (Throwable t) {}
			}
		}
		catch (Exception ex) {
			// On any failure the connection is closed if open and the error is shown; whatever
			// rows were already added stay in the model.
			try { if (conn != null) conn.close(); }
			catch (Exception ex2) {}
			new ErrorHandler(ex).show();
		}	
		/** wenn einzel Selektion die erste Spalte (SelSpalte) entfernen */
		if(!this.bIn){
		TableColumnModel tcm = jTab_Result.getColumnModel();
		tcm.removeColumn(tcm.getColumn(0));	
		}

		
	}
	
	/**
	Parametertabelle füllen
	*/
	void fillParameter(String sQuery) {
		jTab_Result.repaint();
		Object[] oRowNames = {
			"Parameter",
			"Wert"
		};
		mod_Para = new DefaultTableModel(oRowNames,0 );
		jTab_Para.setModel(mod_Para);
		TableColumnModel tableColumnModel = jTab_Para.getColumnModel();

		TableColumn column = tableColumnModel.getColumn(0);
		column.setCellEditor(new NullEditor(new JTextField()));
		column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
		column = tableColumnModel.getColumn(1);
		JTextField jTF_Value = new JTextField();
		jTF_Value.setBorder(null);
		jTF_Value.setFont(new Font("SansSerif", Font.PLAIN, 11));
		DefaultCellEditor valueCellEditor = new DefaultCellEditor(jTF_Value);
		valueCellEditor.setClickCountToStart(1);
		column.setCellEditor(valueCellEditor);
		column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));


		String sWhere = new String();
		// The search is case-sensitive for "where" and "order"; the clause ends before the next
		// "order" or at the end. Example: "... where a.name = ? and b.id > ? order by 1" gives
		// "a.name = ? and b.id > ?".
		int nWhere = sQuery.indexOf("where");
		if (nWhere > -1) {
			int nOrder = sQuery.indexOf("order", nWhere);
			if (nOrder > -1) {
				sWhere = sQuery.substring(nWhere+5,nOrder).trim();
			}
			else {
				sWhere = sQuery.substring(nWhere+5,sQuery.length()).trim();
			}
		}
		
		String sNewWhere = sWhere;
		
		// For each ?, the text before it is trimmed, its last word (the operator) is dropped, and
		// leading words are stripped one per loop pass, leaving the column name. Example: "a.name
		// =" becomes "a.name", and "and b.id >" becomes "b.id".
		while (sWhere.indexOf("?") > -1) {
			int nQ = sWhere.indexOf("?");
			String sParameter = sWhere.substring(0,nQ).trim();
			sWhere = sWhere.substring(nQ+1,sWhere.length());				
			int nB = sParameter.lastIndexOf(" ");
			if (nB > -1) {
				sParameter = sParameter.substring(0,nB);
			}
			
			for (int i=0; i < sParameter.length(); i++) {
				if (sParameter.indexOf(" ") > -1) {
					nB = sParameter.indexOf(" ");
					sParameter = sParameter.substring(nB+1);
				}
			}
			Object[] newRow = new Object[2];
			newRow[0] = sParameter;
			// Null when no default was registered; fillTable treats it like an empty value.
			newRow[1] = (String)ht_parameter.get(sParameter);
			mod_Para.addRow(newRow);			

			if (sWhere.indexOf("?") == -1) {
				break;
			}
		}
		if (bParameterVisible) {
			// 20 pixels per row plus 25 for the header; three parameters give 85. With the pane
			// hidden the divider sits at 0, and either way it is locked.
			jSplitPane1.setDividerLocation(mod_Para.getRowCount()*20+25);
		}
		else {
			jSplitPane1.setDividerLocation(0);
		}
		jSplitPane1.setEnabled(false);
	}
	

	class NullEditor extends DefaultCellEditor {
		public NullEditor(JTextField jTF) {
			super(jTF);
		}
		/**
		 * Refuses to start any edit, so every column using this editor is read-only.
		 */
		public boolean isCellEditable(EventObject e) {
			return false;
		}
	}
	
	
	void jB_Fill_actionPerformed(ActionEvent e) {
		fillTable(sQuery);
	}
	
	
	void jB_Cancel_actionPerformed(ActionEvent e) {
		bOk = false;
		dispose();
	}
	
	public boolean getOk() {
	    return bOk;
	}
	private void setWaitCursor() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	private void setDefaultCursor() {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	Parameter-Value zufügen
	*/
	public void addParameterValue(String sParameter, String sValue) {
		ht_parameter.put(sParameter, sValue);
	}

	public void setMainParameterNumber(int nMainParameterNumber) {
		this.nMainParameterNumber = nMainParameterNumber;
	}
	public void setMainParameterValue(String sMainParameterValue) {
		this.sMainParameterValue = sMainParameterValue;
	}

	public void fill() {
		// Without placeholders the parameter pane is collapsed and its divider hidden; otherwise
		// parameter rows are built first so fillTable can bind them.
		if (sQuery.indexOf("?") == -1) {
			jSplitPane1.setDividerLocation(0);
			jSplitPane1.setDividerSize(0);
		}
		else {
			fillParameter(sQuery);
		}
		fillTable(sQuery);
    // Focus on the results lets Enter and Escape close the dialog at once.
    jTab_Result.requestFocus();
	}
	public int getColumnCount() {
		return jTab_Result.getColumnCount();
	}

	/*Select All*/
	void jB_SelectAll_actionPerformed(ActionEvent e) {
		for (int nRow = 0; nRow < jTab_Result.getModel().getRowCount(); nRow++)
		  {
			// Writes through the decorator into model column 0, which exists even when the
			// checkbox column is hidden from the view.
			jTab_Result.getModel().setValueAt(new Boolean(!bAllSelected),nRow,0);
		  }
		  this.bAllSelected=!this.bAllSelected;

	}
    public void setValueVector(Vector vValues) {
        this.vValues = vValues;
    }

	/**
	 * @param bParameterVisible The bParameterVisible to set.
	 */
	public void setParameterVisible(boolean bParameterVisible) {
		this.bParameterVisible = bParameterVisible;
	}
	/**
	 * @return Returns the bParameterVisible.
	 */
	public boolean getParameterVisible() {
		return bParameterVisible;
	}
}
