/*
 * Builds a Flamingo ribbon task whose action band inserts a blank row, duplicates the selected row
 * or deletes the selected rows of a JTable backed by a DefaultTableModel. An optional one-column
 * row-header table is kept in step. getRibbonTask stores the translator, the tables and the delete
 * action in fields, then calls getActionBand, which reads those fields to build and label the
 * buttons. The button listeners read the table fields only when clicked, so a later getRibbonTask
 * call retargets buttons that were built earlier.
 */
package com.jaltelio.swingx.ribbon.tools;

import com.jaltelio.swingx.JRUSure;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TableEditorRibbonFactory {
	private Translator translator = null;
	/**
	 * Must hold a DefaultTableModel, since every listener casts its model to that type.
	 */
	private JTable table = null;
	private JTable rowHeaderTable = null;
	private JCommandButton deleteButton = null;
	private Action deleteAction = null; 
	
	public TableEditorRibbonFactory() {
		
	}
	
	/**
	 * Passes a null delete action, so the delete button uses the built-in confirmed row removal.
	 */
	public RibbonTask getRibbonTask( final Translator translator, final JTable table, final JTable rowHeaderTable, final JRibbonBand additionalBand ) {
		return this.getRibbonTask(translator, table, rowHeaderTable, additionalBand, null);
	}
	
	public RibbonTask getRibbonTask( final Translator translator, final JTable table, final JTable rowHeaderTable, final JRibbonBand additionalBand, final Action deleteAction ) {
		this.translator = translator;
		this.table = table;
		this.rowHeaderTable = rowHeaderTable;
		// With no translator given, the shared instance is used and loaded for the JVM's
		// user.language; any failure while loading is ignored.
		if(this.translator == null) {
			this.translator = Translator.getInstance();
			try {
				this.translator.loadLexicon(System.getProperty("user.language"));
			} catch (Exception e) {
			}
		}
		this.deleteAction = deleteAction;
		
		// Must run after the fields above are set, because getActionBand translates labels through
		// this.translator.
		JRibbonBand actionBand = this.getActionBand();
		
		RibbonTask tableEditorTask = null;
		
		// The task gets one band or two, depending on whether an extra band was supplied.
		if(additionalBand != null) 
			tableEditorTask = new RibbonTask(this.translator.translate("Tabelle"), actionBand, additionalBand );
		else 
			tableEditorTask = new RibbonTask(this.translator.translate("Tabelle"), actionBand );
		
		tableEditorTask.setKeyTip("T");
		return tableEditorTask;
		
	}

	public JRibbonBand getActionBand() {
		final JRibbonBand actionBand = new JRibbonBand(this.translator.translate("Aktion"), new EmptyResizableIcon(32));
		
		// create NewRow command button
		final JCommandButton newButton = new JCommandButton(
				this.translator.translate("Neue Zeile"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("table_insertrow.png"), new Dimension(32, 32)));
		newButton.setActionKeyTip("N");
		newButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Commits a pending edit before the rows shift; when no cell is being edited
					// getCellEditor returns null and the exception is swallowed.
					table.getCellEditor().stopCellEditing();
				} catch (Exception e1) {}

				// insert new row with blank entries
				DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
		    	// With row 3 selected, the blank row is inserted at index 3, the old row moves to
		    	// 4, and the selection is then set to 3, the new row; with nothing selected, nRow
		    	// is -1 and the row is appended.
		    	int nRow = table.getSelectedRow();
		    	int nColumns = tableModel.getColumnCount();
		    	Object[] newRow = new Object[nColumns];
		    	if(nRow > -1)
		    		tableModel.insertRow(nRow, newRow);
		    	else
		    		tableModel.addRow(newRow);
		    	if(rowHeaderTable != null) {
		    		Object[] newHeaderRow = new Object[1];
		    		// Header rows always get the value 0 rather than a row number.
		    		newHeaderRow[0] = new Integer(0);
			    	if(nRow > -1)
			    		((DefaultTableModel)rowHeaderTable.getModel()).insertRow(nRow, newHeaderRow);
			    	else
			    		((DefaultTableModel)rowHeaderTable.getModel()).addRow(newHeaderRow);
		    	}
		    	table.getSelectionModel().clearSelection();
		    	table.getSelectionModel().setSelectionInterval(nRow, nRow);
			}
			
		});
		
		actionBand.addCommandButton(newButton, RibbonElementPriority.TOP);

		// create duplicate row command button
		final JCommandButton duplicateButton = new JCommandButton(
				this.translator.translate("Zeile duplizieren"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("table_duplicaterow.png"), new Dimension(32, 32)));
		duplicateButton.setActionKeyTip("D");
		duplicateButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					table.getCellEditor().stopCellEditing();
				} catch (Exception e1) {}

				// insert a copy of the selected row
		    	int nRow = table.getSelectedRow();
		    	// Nothing happens unless a row is selected.
		    	if(nRow > -1) {
					DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
			    	int nColumns = tableModel.getColumnCount();
			    	Object[] newRow = new Object[nColumns];
			    	for (int i=0; i < newRow.length; i++)
			    		try {
			    			Object value = tableModel.getValueAt(nRow, i);
			    			// Copies only references, so mutable cell objects are shared between
			    			// the original and its duplicate.
			    			newRow[i] = value;
			    		}catch (Exception e1) {}
			    	// The copy is inserted at the selected index, above the original row.
			    	tableModel.insertRow(nRow, newRow);
			    	if(rowHeaderTable != null) {
			    		Object[] newHeaderRow = new Object[1];
			    		newHeaderRow[0] = new Integer(0);
				    	if(nRow > -1)
				    		((DefaultTableModel)rowHeaderTable.getModel()).insertRow(nRow, newHeaderRow);
				    	else
				    		((DefaultTableModel)rowHeaderTable.getModel()).addRow(newHeaderRow);
			    	}
		    	}
			}
			
		});
		
		actionBand.addCommandButton(duplicateButton, RibbonElementPriority.TOP);

		// create delete Row command button
		deleteButton = new JCommandButton(
				this.translator.translate("Zeile löschen"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("table_deleterow.png"), new Dimension(32, 32)));
		deleteButton.setActionKeyTip("L");
		// Tests the field set by getRibbonTask; a supplied action replaces the built-in delete
		// entirely, including the confirmation and the row-header update.
		if(deleteAction == null) {
			deleteButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Cancels rather than stops editing, so a pending edit on a row about to
						// be removed is discarded.
						table.getCellEditor().cancelCellEditing();
					} catch (Exception e1) {}
	
					DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
			    	int[] nRow = table.getSelectedRows();
			    	if(nRow.length > 0) {
			        	// The modal dialog shows the count, e.g. "2 Zeile(n) löschen"; rows are
			        	// removed only if it is confirmed.
			        	JRUSure ruSure = new JRUSure(null, String.valueOf(nRow.length) + " Zeile(n) löschen", true, JRUSure.SURE_TO_DELETE);
			        	if(ruSure.getOk()) {
					    	// Removes from the last selected index to the first so earlier
					    	// removals don't shift rows still pending; selection {1,4} removes 4,
					    	// then 1.
					    	for(int i = nRow.length; i > 0; i--) {
					    		tableModel.removeRow(nRow[i-1]);
					    		if(rowHeaderTable != null) 
					    			((DefaultTableModel)rowHeaderTable.getModel()).removeRow(nRow[i-1]);
					    	}
			        	}
			    	}
				}
				
			});
		}else{
			deleteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					deleteAction.actionPerformed(e);
				}

			});
			
		}
		actionBand.addCommandButton(deleteButton, RibbonElementPriority.TOP);
	
		// Policies are listed from the widest layout down to the band collapsed to its icon.
		List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
		resizePolicies.add(new CoreRibbonResizePolicies.Mirror(actionBand
				.getControlPanel()));
		resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(actionBand
				.getControlPanel()));
		resizePolicies.add(new IconRibbonBandResizePolicy(actionBand
				.getControlPanel()));
		actionBand.setResizePolicies(resizePolicies);

		return actionBand;
	}
	
}
