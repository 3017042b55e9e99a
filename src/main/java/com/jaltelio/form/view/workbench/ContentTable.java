/*
 * Shows workflow index objects in a Swing table with twelve fixed columns plus one column per
 * configured index field. initModel, called directly or through setIndexFieldList or clearModel,
 * must run before rows are added. It builds the column names, a fresh DefaultTableModel wrapped in
 * a SortDecorator, and a HideableTableColumnModel that hides model column 0, where each row keeps
 * its whole index object. addIndexObject turns one object into a row in that same column order and
 * matches index values to columns by label. getSelectedIndexObject reads the object back from
 * column 0 and also clears its unread flag.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.form.view.workbench.ui.BooleanInfoCellRenderer;
import com.jaltelio.form.view.workbench.ui.StepInfo;
import com.jaltelio.form.view.workbench.ui.StepVisualizerCellRenderer;
import com.jaltelio.form.view.workbench.ui.WorkflowStatusCellRenderer;
import com.jaltelio.form.view.workbench.ui.WorkflowStatusInfo;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JTextFieldForValCelRenderer;
import com.jaltelio.swingx.JValidatedCellRenderer;
import com.jaltelio.swingx.SortDecorator;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseAdapter;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import com.jaltelio.swingx.common.HideableTableColumnModel;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tabelle zur Darstellung von Indexobjekten
 */
public class ContentTable extends JTable {

	/**
	 * Resolved once at construction from the scheme named in GUIsettings; init takes the grid
	 * color from it.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	/**
	 * Underlying row store that initModel replaces. Until initModel first runs it has no columns,
	 * so addIndexObject would build a zero-length row and fail.
	 */
	private DefaultTableModel tableModel = new DefaultTableModel();
	/**
	 * Sorting wrapper installed as the table's model; getSelectedIndexObject reads and writes
	 * through it using model column indices.
	 */
	private SortDecorator sortDecorator;
	
	/**
	 * Index field definitions whose labels become the columns after the fixed ones; null adds no
	 * extra columns.
	 */
	private ArrayList<IndexField> indexFieldList = null;	//Liste der Indexfelder
	/**
	 * Column names in model order: "indexObject" at 0, twelve translated fixed headers at 1 to 12,
	 * then one label per index field.
	 */
	private ArrayList<String> columnNameVector = null;
	private HideableTableColumnModel hideableTableColumnModel = null;

	/**
	 * A failure in init is shown through ErrorHandler instead of being thrown, so the table is
	 * still created. No data columns exist yet at this point.
	 */
	public ContentTable() {
		try {
			init();
		} catch (Exception ex) {
			ErrorHandler dEH = new ErrorHandler(ex);
			dEH.show();
		}
	}

	/**
	 * Geometrie und Zeilenhöhe
	 * @throws Exception
	 */
	private void init() throws Exception {
		this.setGridColor(colorScheme.getBorderColor());
		double scale = GUIsettings.getScale();
		// Row height scales with the GUI scale and is truncated, e.g. scale 1.5 gives 31 pixels
		// from 31.5.
		this.setRowHeight((int)(21 * scale));
		this.setShowVerticalLines(false);
		this.setFont(GUIsettings.getSystemFont());
		
		// Header drags cannot reorder columns, so view positions stay where initModel puts them.
		this.getTableHeader().setReorderingAllowed(false);
		// Columns keep the widths set in initModel instead of being stretched to fit the viewport.
		this.setAutoResizeMode(AUTO_RESIZE_OFF);
		
		JTableHeader header = this.getTableHeader();
		// The mouse adapter is given this same motion adapter instance, so both header listeners
		// use one shared object.
		TableMouseMotionAdapter tmma_Table = new TableMouseMotionAdapter(this);
		header.addMouseMotionListener(tmma_Table);
		header.addMouseListener(new TableMouseAdapter(this, tmma_Table));
	}
	 
	
	/**
	 * Rebuilds all columns at once. The new model has no rows, so existing rows are dropped and
	 * must be added again.
	 */
	public void setIndexFieldList(ArrayList<IndexField> indexFieldList) {
		this.indexFieldList = indexFieldList;
		initModel();
	}

	
	public void initModel() {
		
		// A new list on each rebuild, so getColumnHeaders reflects the latest columns.
		columnNameVector = new ArrayList<String>();
		
		// Model column 0 holds the index object itself; its name is not translated and the column
		// is hidden below.
		columnNameVector.add("indexObject");
		columnNameVector.add(translator.translate("Überschrift"));
		columnNameVector.add(translator.translate("Neu"));
		columnNameVector.add(translator.translate("Erl."));
		columnNameVector.add(translator.translate("ChOut"));
		columnNameVector.add(translator.translate("Att."));
		columnNameVector.add(translator.translate("Formular"));
		columnNameVector.add(translator.translate("QM"));
		columnNameVector.add(translator.translate("Status"));
		columnNameVector.add(translator.translate("Arbeitsschritt"));
		columnNameVector.add(translator.translate("Datum"));
		columnNameVector.add(translator.translate("Workflow"));
		columnNameVector.add(translator.translate("Bearbeiter"));
	
		// Each index field adds a column named by its untranslated label. addIndexObject finds
		// values for these columns by comparing against this same name.
		if (indexFieldList != null) {
			Iterator<IndexField> indexFieldIterator = indexFieldList.iterator();
			while (indexFieldIterator.hasNext()) {
				IndexField indexField = indexFieldIterator.next();
				columnNameVector.add(indexField.getLabel());
			}
		}
		
		Object[] oColumnNames = columnNameVector.toArray();
		
		// Zero rows, so every rebuild starts empty.
		tableModel = new DefaultTableModel(oColumnNames, 0);
		try {
			// If the sort wrapper cannot be built, the raw model is installed instead and the
			// table runs without sorting.
			sortDecorator = new SortDecorator(this.tableModel);
			setModel(sortDecorator);
		} catch (Exception ex) {
			//Ohne Sortierung fortfahren
			try {
				setModel(tableModel);
			} catch (Exception e) {}
		}
		
		// Any exception in this block ends the fixed-column setup silently. Columns configured
		// before it keep their renderers, and the rest keep the defaults.
		try {
			// This local holds the column model that setModel built for the new data, before it is
			// wrapped. It shadows the JTable field of the same name, which holds the wrapper after
			// setColumnModel.
			TableColumnModel columnModel = getColumnModel();
			hideableTableColumnModel = new HideableTableColumnModel(columnModel);
			setColumnModel(hideableTableColumnModel);
			
			//Das IndexObject wird nur in der Spalte 0 im JTable gespeichert
			hideableTableColumnModel.setColumnVisible(0,false);
			
			//Überschrift
			TableColumn headlineColumn = columnModel.getColumn(0);
			// From here on, each column index is one below the model index that addIndexObject
			// fills: the headline is model column 1 but index 0 here. This matches the view only
			// once model column 0 is hidden.
			JTextFieldForValCelRenderer headlineField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
			JValidatedCellRenderer headlineRenderer = new JValidatedCellRenderer(headlineField);
			headlineColumn.setCellRenderer(headlineRenderer);
			// Headline width is a preference, not a fixed width: 120 scaled, e.g. 180 at scale
			// 1.5.
			headlineColumn.setPreferredWidth((int)(120*GUIsettings.getScale()));
			TableCellRendererDecorator headlineColumnDecorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
			headlineColumn.setHeaderRenderer(headlineColumnDecorator);
			
			//Read
			TableColumn readColumn = columnModel.getColumn(1);
			// The icon stays 19x19 at every scale, while the column's maximum width is 23 scaled,
			// e.g. 34 at scale 1.5.
			BooleanInfoCellRenderer readRenderer = new BooleanInfoCellRenderer(ImageWrapperResizableIcon.getIcon(MyImage.getImage("birne.png"), new Dimension(19,19)));
			readColumn.setCellRenderer(readRenderer);
			readColumn.setMaxWidth((int)(23*GUIsettings.getScale()));
			TableCellRendererDecorator readColumnDecorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
			// The header shows only the icon, not the column name.
			readColumnDecorator.hideIdentifier(true);
			readColumnDecorator.setIcon("birne.png");
			readColumn.setHeaderRenderer(readColumnDecorator);
			
			//Completed
			TableColumn doneColumn = columnModel.getColumn(2);
			BooleanInfoCellRenderer doneRenderer = new BooleanInfoCellRenderer(ImageWrapperResizableIcon.getIcon(MyImage.getImage("document_completed.png"), new Dimension(19,19)));
			doneColumn.setCellRenderer(doneRenderer);
			doneColumn.setMaxWidth((int)(23*GUIsettings.getScale()));
			TableCellRendererDecorator doneColumnDecorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
			doneColumnDecorator.hideIdentifier(true);
			doneColumnDecorator.setIcon("document_completed.png");
			doneColumn.setHeaderRenderer(doneColumnDecorator);
			
			//Checked Out
			TableColumn checkedOutColumn = columnModel.getColumn(3);
			BooleanInfoCellRenderer checkedOutRenderer = new BooleanInfoCellRenderer(ImageWrapperResizableIcon.getIcon(MyImage.getImage("checkout.png"), new Dimension(19,19)));
			checkedOutColumn.setCellRenderer(checkedOutRenderer);
			checkedOutColumn.setMaxWidth((int)(23*GUIsettings.getScale()));
			TableCellRendererDecorator checkedOutColumnDecorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
			checkedOutColumnDecorator.hideIdentifier(true);
			checkedOutColumnDecorator.setIcon("checkout.png");
			checkedOutColumn.setHeaderRenderer(checkedOutColumnDecorator);
			
			//Attachment
			TableColumn attachmentColumn = columnModel.getColumn(4);
			BooleanInfoCellRenderer attachmentRenderer = new BooleanInfoCellRenderer(ImageWrapperResizableIcon.getIcon(MyImage.getImage("attachment_big.gif"), new Dimension(19,19)));
			attachmentColumn.setCellRenderer(attachmentRenderer);
			attachmentColumn.setMaxWidth((int)(23*GUIsettings.getScale()));
			TableCellRendererDecorator attachmentColumnDecorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
			attachmentColumnDecorator.hideIdentifier(true);
			attachmentColumnDecorator.setIcon("attachment_big.gif");
			attachmentColumn.setHeaderRenderer(attachmentColumnDecorator);
		
			//Vorlagentyp
			TableColumn templateColumn = columnModel.getColumn(5);
			JTextFieldForValCelRenderer templateField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
			JValidatedCellRenderer templateRenderer = new JValidatedCellRenderer(templateField);
			templateColumn.setCellRenderer(templateRenderer);
			TableCellRendererDecorator templateColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
			templateColumn.setHeaderRenderer(templateColumnDecorator);
			
			//QM-Nummer
			TableColumn qmColumn = columnModel.getColumn(6);
			JTextFieldForValCelRenderer qmField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
			JValidatedCellRenderer qmRenderer = new JValidatedCellRenderer(qmField);
			qmColumn.setCellRenderer(qmRenderer);
			TableCellRendererDecorator qmColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
			qmColumn.setHeaderRenderer(qmColumnDecorator);
			
			//Status
			TableColumn statusColumn = columnModel.getColumn(7);
			// Cells in this column hold the WorkflowStatusInfo that addIndexObject builds.
			WorkflowStatusCellRenderer statusRenderer = new WorkflowStatusCellRenderer();
			statusColumn.setCellRenderer(statusRenderer);
			TableCellRendererDecorator statusColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
			statusColumn.setHeaderRenderer(statusColumnDecorator);
			
			//Aktueller Arbeitsschritt
			TableColumn stepColumn = columnModel.getColumn(8);
			JTextFieldForValCelRenderer stepField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
			JValidatedCellRenderer stepRenderer = new JValidatedCellRenderer(stepField);
			stepColumn.setCellRenderer(stepRenderer);
			TableCellRendererDecorator stepColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
			stepColumn.setHeaderRenderer(stepColumnDecorator);
			
			//Datum
			TableColumn dateColumn = columnModel.getColumn(9);
			// This column uses the date-time type, while index-field date columns below use the
			// plain date type.
			JTextFieldForValCelRenderer dateField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_DATETIME);
			JValidatedCellRenderer dateRenderer = new JValidatedCellRenderer(dateField);
			dateColumn.setCellRenderer(dateRenderer);
			TableCellRendererDecorator dateColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
			dateColumn.setHeaderRenderer(dateColumnDecorator);
			
			//Workflow-Visualisierung
			TableColumn workflowColumn = columnModel.getColumn(10);
			// Cells in this column hold the StepInfo that addIndexObject builds.
			workflowColumn.setCellRenderer(new StepVisualizerCellRenderer());
			TableCellRendererDecorator workflowColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
			workflowColumn.setHeaderRenderer(workflowColumnDecorator);
			
			//Aktueller Bearbeiter
			TableColumn editorColumn = columnModel.getColumn(11);
			JTextFieldForValCelRenderer editorField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
			JValidatedCellRenderer editorRenderer = new JValidatedCellRenderer(editorField);
			editorColumn.setCellRenderer(editorRenderer);
			TableCellRendererDecorator editorColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
			editorColumn.setHeaderRenderer(editorColumnDecorator);
			
		} catch (Exception e) {}
		
		//Indexfeldspaltenformat
		if ((columnModel.getColumnCount() > 10) && (indexFieldList != null)) {
			//Die ersten 12 sichtbaren Spalten sind feste Spalten
			for (int i = 12; i < columnModel.getColumnCount(); i++) {
				// Outside the try block, columnModel is the JTable field, i.e. the hideable
				// wrapper set above. View index 12 maps to indexFieldList.get(0), which
				// addIndexObject fills at model column 13. An exception here skips only this
				// column, and the loop continues with the next.
				try {
					TableColumn modelColumn = columnModel.getColumn(i);
					JTextFieldForValCelRenderer modelField = null;
					IndexField indexField = indexFieldList.get(i-12);
					// Number index fields use the BigDecimal type, date index fields the plain
					// date type.
					if (indexField instanceof StringIndexField) {
						modelField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
					}
					else if (indexField instanceof NumberIndexField) {
						modelField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_BIGDECIMAL);
					}
					else if (indexField instanceof DateIndexField) {
						modelField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_DATE);
					}
					JValidatedCellRenderer modelRenderer = new JValidatedCellRenderer(modelField);
					modelColumn.setCellRenderer(modelRenderer);
					TableCellRendererDecorator modelColumnDecorator =  new TableCellRendererDecorator(new DefaultTableCellRenderer());
					modelColumn.setHeaderRenderer(modelColumnDecorator);
				} catch (Exception e) {}
			}
		}
	}
	
	
	/**
	 * Rebuilds the model from the current indexFieldList, leaving an empty table with fresh
	 * columns and renderers.
	 */
	public void clearModel() {
		// With the JTable field cleared, setModel in initModel finds no previous model to compare
		// with or detach from.
		this.dataModel = null;
		initModel();
	}
	
	
	/**
	 * The row layout must follow the column order built in initModel. The array length comes from
	 * the current model so that every index column gets a slot.
	 */
	public void addIndexObject(ExsoFormContentIndexObject indexObject) {
		
		int nColumnCount = tableModel.getColumnCount();
		Object[] newRow = new Object[nColumnCount];
		newRow[0] = indexObject;
		newRow[1] = indexObject.getHeadline();
		// The "new" column holds the inverse of the read flag, so an unread object gives true.
		newRow[2] = new Boolean(!indexObject.getRead());		//Neu!
		newRow[3] = new Boolean(indexObject.getCompleted());
		newRow[4] = new Boolean(indexObject.getCheckedOut());
		newRow[5] = new Boolean(indexObject.getHasAttachments());
		newRow[6] = indexObject.getFormType();
		newRow[7] = indexObject.getQMNumber();
		
		WorkflowStatusInfo statusInfo = new WorkflowStatusInfo();
		statusInfo.setBorderColor(indexObject.getBorderColor());
		statusInfo.setStatusText(indexObject.getStatusDescription());
		newRow[8] = statusInfo;
		
		newRow[9] = indexObject.getCurrentStepName();
		newRow[10] = indexObject.getDate();
		
	    StepInfo stepInfo = new StepInfo();
		stepInfo.setTotalSteps(indexObject.getTotalSteps());
		stepInfo.setMaxStep(indexObject.getMaxStep());
		stepInfo.setCurrentStep(indexObject.getCurrentStep());
		newRow[11] = stepInfo;
	
		newRow[12] = indexObject.getLastEditor();
		
		//Indizes einsetzen
		if (indexFieldList != null) {
			// Index columns start at model column 13. A value is found by comparing the column
			// name with each index label, and the cell stays null when nothing matches.
			for (int i=13; i<tableModel.getColumnCount(); i++) {
				
				newRow[i] = null;
				String sColumn = tableModel.getColumnName(i);
				Iterator<StringIndexField> stringIndexIterator = indexObject.getIndexes().iterator();
				// The string loop stops at its first match, but the number and date loops have no
				// break. So the last match wins and overrides an earlier one: a string and a date
				// index both labelled X end with the date value.
				while (stringIndexIterator.hasNext()) {
					StringIndexField obIndexField = stringIndexIterator.next();
					if (obIndexField.getLabel().equals(sColumn)) {
						newRow[i] = obIndexField.getValue();
						break;
					}
				}
				Iterator<NumberIndexField> numberIndexIterator = indexObject.getNumericIndexes().iterator();
				while (numberIndexIterator.hasNext()) {
					NumberIndexField obIndexField = numberIndexIterator.next();
					if (obIndexField.getLabel().equals(sColumn)) {
						newRow[i] = obIndexField.getValue();
					}
				}
			
				Iterator<DateIndexField> dateIndexIterator = indexObject.getDateIndexes().iterator();
				while (dateIndexIterator.hasNext()) {
					DateIndexField obIndexField = dateIndexIterator.next();
					if (obIndexField.getLabel().equals(sColumn)) {
						newRow[i] = obIndexField.getValue();
					}
				}
			}
		}
		// The row goes into the underlying model, not through the sort wrapper.
		tableModel.addRow(newRow);
	}
	
	
	/**
	 * Returns a copy of the names in model order, including the hidden "indexObject" entry first.
	 * Returns null until initModel has run.
	 */
	public String[] getColumnHeaders() {
		if (this.columnNameVector == null) return null;
		
		String[] headers = new String[this.columnNameVector.size()];
		for (int i=0; i<headers.length; i++) {
			headers[i] = this.columnNameVector.get(i);
		}
		
		return headers;
	}
	
	public ExsoFormContentIndexObject getSelectedIndexObject() {
		ExsoFormContentIndexObject selectedObject = null;
		
		// Returns -1 when nothing is selected, which gives a null result.
		int nRow = this.getSelectedRow();
		// Getting the selection also writes false to model column 2, the "new" flag. So this call
		// marks the document read and is not a pure lookup.
		if (nRow > -1) {
			// Reads model column 0, the hidden column holding the object, through the sort
			// wrapper.
			selectedObject = (ExsoFormContentIndexObject)this.sortDecorator.getValueAt(nRow, 0);
			
			//Markiere das gelesene Dokument
			sortDecorator.setValueAt(false, nRow, 2);
		}
		return selectedObject;
	}
	
	
	public void clearContent() {
		// Removes all rows but keeps the columns, renderers and index field list.
		tableModel.setRowCount(0);
	}
	
	
	
} // end: ContentTable
