/*
 * Shows a three-pane database browser: schemas (or catalogs), then the tables of the chosen
 * schema, then the columns of the chosen table. A table selection also opens a preview tab showing
 * the table's rows. Data flows through the list selection listeners: showSchemas fills the first
 * list, a schema selection calls showTables, and a table selection calls showColumns and then
 * showContent. showContent builds a select over the listed columns and passes it to a new
 * DatabasePreviewPanel. The shared isWorking flag stops this chain from cascading while lists are
 * being refilled. setConnection must run before showSchemas, which otherwise does nothing.
 */
package com.jaltelio.jdbcmanager.visibleComponents.DatabaseBrowser;

import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBSchemaDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.ClosableTabbedPane;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.jdbcmgrVisualizer.DBColumnDescriptorListRenderer;
import com.jaltelio.swingx.jdbcmgrVisualizer.DBSchemaDescriptorListRenderer;
import com.jaltelio.swingx.jdbcmgrVisualizer.DBTableDescriptorListRenderer;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class DatabaseSchemaPanel extends JPanel 
{
	/**
	 * One instance serves every metadata lookup made by this panel.
	 */
	private MetaDataManager          metaManager           = new MetaDataManager();
	private Connection               connection            = null;
	private ClosableTabbedPane       previewTabbedPane     = null;
	private JSplitPane               tableAndColumnsSplitPane = new JSplitPane();
	private JSplitPane               schemaAndTablesSplitPane = new JSplitPane();
	private DefaultListModel<DBSchemaDescriptor> schemaModel = new DefaultListModel<DBSchemaDescriptor>();
	private JList<DBSchemaDescriptor>    schemaList           = new JList<DBSchemaDescriptor>(schemaModel);
	private JScrollPane              schemaScrollPane      = new JScrollPane();
	private DefaultListModel<DBTableDescriptor> tableModel     = new DefaultListModel<DBTableDescriptor>();
	private JList<DBTableDescriptor>    tableList             = new JList<DBTableDescriptor>(tableModel);
	private JScrollPane              tableScrollPane       = new JScrollPane();
	private DefaultListModel<DBColumnDescriptor> columnModel    = new DefaultListModel<DBColumnDescriptor>();
	private JList<DBColumnDescriptor>    columnList            = new JList<DBColumnDescriptor>(columnModel);
	private JScrollPane              columnScrollPane      = new JScrollPane();
	/**
	 * Set by showSchemas when any descriptor reports itself as a catalog; showColumns reads it to
	 * pick how the selected name is used.
	 */
	private boolean                  bCatalog              = false;
	/**
	 * True while a list is being refilled or a preview is opening; showColumns and showContent
	 * return at once while it is set.
	 */
	private boolean                  isWorking    	         = false;

	/**
	 * Layout errors are shown through ErrorHandler rather than thrown, so the panel is still
	 * created.
	 */
	public DatabaseSchemaPanel() 
	{
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	public void setConnection(Connection connection) 
	{
		this.connection = connection;
	}

    /**
     * Optional; if it stays null, showContent builds the query but opens no tab.
     */
    public void setPreviewTabbedPane(ClosableTabbedPane previewTabbedPane) 
    {
        this.previewTabbedPane = previewTabbedPane;
    }

	/**
	 * Nested split panes put schemas and tables side by side on the left and columns on the right.
	 */
	private void init() throws Exception 
	{
		this.setLayout(new BorderLayout());
		this.schemaAndTablesSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		this.schemaAndTablesSplitPane.setLeftComponent(this.schemaScrollPane);
		this.schemaAndTablesSplitPane.setRightComponent(this.tableScrollPane);
		this.schemaScrollPane.getViewport().add(this.schemaList);
		this.tableScrollPane.getViewport().add(this.tableList);
		this.tableAndColumnsSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		this.tableAndColumnsSplitPane.setLeftComponent(this.schemaAndTablesSplitPane);
		this.tableAndColumnsSplitPane.setRightComponent(this.columnScrollPane);
		this.columnScrollPane.getViewport().add(this.columnList);
		this.add(this.tableAndColumnsSplitPane, java.awt.BorderLayout.CENTER);
		this.schemaList.setCellRenderer(new DBSchemaDescriptorListRenderer());
		this.schemaList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		this.schemaList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent e)
			{
				// Acts only once the selection has settled, so a drag triggers one reload.
				if (!e.getValueIsAdjusting()) {
					columnList.clearSelection();
					columnModel.clear();
					// With one schema or none, the table lookup gets the pattern "%" instead of a
					// selected name.
					if (schemaModel.getSize() > 1) {
						DBSchemaDescriptor schemaDescriptor = schemaList.getSelectedValue();
						showTables(schemaDescriptor.getName());				
					} else {
						showTables("%");
					}
				}
			}
		});
		this.tableList.setCellRenderer(new DBTableDescriptorListRenderer());
		// Several tables can be selected, but getSelectedValue yields only the one with the lowest
		// index, so only that table is loaded.
		this.tableList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.tableList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting()) {
					int nNumberOfTables = tableList.getSelectedIndices().length;
					columnList.clearSelection();
					columnModel.clear();
					DBTableDescriptor tableDescriptor = tableList.getSelectedValue();
					// selection is empty when the table list has just been cleared
					if (tableDescriptor == null) {
						return;
					}
					showColumns(tableDescriptor.getSchema(), tableDescriptor.getName(), false);				
					// The flag is still set if this event came from showTables clearing the list;
					// the preview opens only on a user selection.
					if (!isWorking) {
						showContent();
					}
				}
			}
		});
		this.columnList.setCellRenderer(new DBColumnDescriptorListRenderer());
		this.columnList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		this.columnList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent e)
			{
			}
		});
	}

	/**
	 * bAll also lists schemas that report no objects; exceptions from the lookup reach the caller
	 * after the cursor is restored.
	 */
	public void showSchemas(boolean bAll) throws Exception 
	{
		if (connection == null) return;
		setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			isWorking = true;
			this.schemaModel.clear();
			this.tableModel.clear();
			DBSchemaDescriptor[] schemaDescriptor = this.metaManager.getDatabaseSchemata(connection, true);
			for (int i = 0; i < schemaDescriptor.length; i++) {
				// A single catalog descriptor is enough to switch the panel to catalog mode.
				if (schemaDescriptor[i].getIsCatalog()) bCatalog = true;
				if (schemaDescriptor[i].getHasObjects() || bAll) {
					this.schemaModel.addElement(schemaDescriptor[i]);
				}
			}
		} finally {
			isWorking = false;
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	private void showTables(String sSchema) 
	{
		// Set first so that selection events fired by the clears below find isWorking true and
		// skip column loading.
		this.isWorking = true;
		try {
			// Clearing errors are ignored so that the reload still goes ahead.
			this.tableModel.clear();
		} catch(Exception e) { }
		// briefly show a multi-line placeholder entry so the list refreshes its cell layout
		DBTableDescriptor tempTableDescriptor = new DBTableDescriptor();
		tempTableDescriptor.setName(" ");
		tempTableDescriptor.setComment(" \r\n \r\n \r\n");
		this.tableModel.addElement(tempTableDescriptor);
		this.tableList.repaint();
		try {
			this.tableModel.clear();
		} catch(Exception e) { }
		try {
			this.columnModel.clear();
		} catch(Exception e) { }
		setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			DBTableDescriptor[] descriptors = new DBTableDescriptor[0];
			String sTableFilter = new String("");
			// An empty table filter is passed, so the list is not narrowed by table name here.
			descriptors = this.metaManager.getTableDescriptors(connection, sSchema, sTableFilter, true);
			for (int i = 0; i < descriptors.length; i++) {
				this.tableModel.addElement(descriptors[i]);
			}
		} catch(Exception ex) {
			// On failure the table list keeps whatever was added before the error.
			new ErrorHandler("Exception getting tabledescriptors", ex).show();
		} finally {
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			// Reset in finally so a failed load does not leave later selections blocked.
			this.isWorking = false;
		}
	}

	private void showColumns(String sSchema, String sTable, boolean bSorted) 
	{
		String sDbTyp = "";
		// Returns with no change while showTables or showContent runs.
		if (this.isWorking) return;
		this.columnModel.clear();
		// briefly show a multi-line placeholder entry so the list refreshes its cell layout
		DBColumnDescriptor tempDescriptor = new DBColumnDescriptor();
		tempDescriptor.setName("test");
		tempDescriptor.setComment(" \r\n \r\n \r\n \r\n");
		this.columnModel.addElement(tempDescriptor);
		this.columnList.repaint();
		this.columnModel.clear();
		try {
			setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
			String sCat = "";
			// In catalog mode the selected name is a catalog, so it goes into sCat and stays in
			// sSchema, which the lookup takes as the catalog when the driver reports no schemas.
			if (this.bCatalog) {
				sCat = sSchema; 
			} else {
				sCat = "%";
				try {
					// If the product name cannot be read, sDbTyp stays empty and neither special
					// case below applies.
					sDbTyp = this.connection.getMetaData().getDatabaseProductName();
				} catch(Exception e) { }
				if (sDbTyp.startsWith("Microsoft")) {
					sCat = ConnectionManager.getSqlDatabase();
				}
				// For a product named exactly "SQLBase", the lookup is made with an empty schema.
				if (sDbTyp.equals("SQLBase")) {
					sSchema = "";
				}
			}
			DBTableDescriptor tableDescriptor = this.metaManager.getTableDescriptor(this.connection, sSchema, sTable, false);
			// bSorted is passed straight through to choose the column order.
			LinkedList<DBColumnDescriptor> lColumnDescriptors = tableDescriptor.getColumns(bSorted);
			Iterator<DBColumnDescriptor> iColumnDescriptors = lColumnDescriptors.iterator();
			while (iColumnDescriptors.hasNext()) {
				DBColumnDescriptor columnDescriptor = iColumnDescriptors.next();
				this.columnModel.addElement(columnDescriptor);
			}
			// Validate and repaint so that cell heights are recalculated for the new entries.
			this.columnList.validate();
			this.columnList.repaint();


		} catch(Exception ex) {
			// Errors are only printed; the column list keeps what was added so far and the cursor
			// is still reset.
			System.out.println(ex);
		} finally {
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Public, and guarded by isWorking, so a call made during a reload or another preview is
	 * ignored.
	 */
	public void showContent() 
	{
		if (this.isWorking) return;
		this.isWorking = true;
		try {
			// With no columns loaded, no query is built and no tab opens.
			if (this.columnModel.getSize() > 0) {
				String sQuery = new String("select ");
				for (int i = 0; i < this.columnModel.getSize(); i++) {
					DBColumnDescriptor columnDescriptor = this.columnModel.get(i);
					String sItem = columnDescriptor.getName();
					sQuery += sItem + ", ";
				}
				// Drops the trailing ", "; for columns ID and NAME, "select ID, NAME, " becomes
				// "select ID, NAME".
				sQuery = sQuery.substring(0, sQuery.length()-2);
				DBTableDescriptor tableDescriptor = this.tableList.getSelectedValue();
				String sTable = tableDescriptor.getName();
				String sSchema = new String();
				// The name is schema-qualified only when several schemas are listed, e.g. "select
				// ID, NAME from S.T"; with one schema it is "from T".
				if (this.schemaList.getModel().getSize() > 1) {
					DBSchemaDescriptor schemaDescriptor = this.schemaList.getSelectedValue();
					sSchema = schemaDescriptor.getName();
					sQuery += " from " + sSchema + "." + sTable;
				} else {
					sSchema = "";
					sQuery += " from " + sTable;
				}
				if (this.previewTabbedPane != null) {
			        // Each call makes a new panel and tab, so selecting the same table twice opens
			        // two tabs.
			        DatabasePreviewPanel previewPanel = new DatabasePreviewPanel();
			        previewPanel.setConnection(this.connection);
			        previewPanel.executeQuery(sTable, sQuery, false);
			        previewTabbedPane.addClosableTab(tableDescriptor.getName(), MyImage.getImageIcon("table.gif"), previewPanel);
			        // The new tab was appended last, so this index brings it to the front.
			        previewTabbedPane.setSelectedIndex(previewTabbedPane.getTabCount()-1);
				}
			}
		} finally {
			// Reset in finally so a failed preview does not block later ones.
			this.isWorking = false;
		}
	}
}
