/*
 * Lets the user edit a datasource. The panel has a connection panel on top, the SQL text above a
 * table of result columns in a vertical split, and a bottom row for local replication with a
 * synchronization field. setDatasource copies a Datasource into these widgets and keeps a
 * reference to it. getDatasource writes the widget state back into that same object and returns
 * it, so edits reach the datasource only through that call. testDatasource runs on its own thread:
 * it calls getDatasource, opens a connection, reloads the column table and, if a data binding
 * panel was set, asks it to refresh.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.ProgressDialog;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

/**
 * Panel zum Editieren einer SQL-Abfrage
 *
 */
public class QueryEditorPanel extends JPanel {
	private Translator translator = Translator.getInstance();
	private JSplitPane querySplitPane = new JSplitPane();
	private JScrollPane queryScrollPane = new JScrollPane();
	private JTextPane queryTextPane = new JTextPane();
	private JScrollPane itemsScrollPane = new JScrollPane();
	private QueryItemsTable itemsTable = new QueryItemsTable();
	private DatabaseConnectionPanel connectionPanel = new DatabaseConnectionPanel();
	/**
	 * The object last passed to setDatasource; getDatasource and testDatasource change it in
	 * place, and both treat null as meaning no datasource is selected yet.
	 */
	private Datasource datasource = null;
	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
	private MetaDataManager metaManager = new MetaDataManager();
	private JFrame parentFrame = null;
	private DataBindingPanel dataBindingPanel = null;
	private JPanel synchronizationPanel = new JPanel();
	private JXCheckBox localCacheCheckBox = new JXCheckBox();
	/**
	 * Holds only the DATE and DATETIME columns of the current datasource; setDatasource refills it
	 * each time.
	 */
	private JComboBox synchronizationItemCombo = new JComboBox();
	// Model für synchronizationItemCombo
	private DefaultComboBoxModel synchronizationModel = new DefaultComboBoxModel();

	/**
	 * Layout errors are shown in a dialog instead of being thrown, so construction always returns,
	 * possibly with a partly built panel.
	 */
	public QueryEditorPanel(JFrame parentFrame) {
		this.parentFrame = parentFrame;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * @param dataBindingPanel
	 *            the dataBindingPanel to set
	 */
	public void setDataBindingPanel(DataBindingPanel dataBindingPanel) {
		this.dataBindingPanel = dataBindingPanel;
	}

	private void init() throws Exception {
		this.setLayout(new BorderLayout());

		this.add(connectionPanel, BorderLayout.NORTH);
		this.add(querySplitPane, BorderLayout.CENTER);
		
		localCacheCheckBox.setText(translator
				.translate("Datenquelle lokal replizieren, Synchronisations-Feld (DATE oder DATETIME):"));
		synchronizationItemCombo.setPreferredSize(new Dimension(200, 21));
		synchronizationItemCombo.setModel(synchronizationModel);
		synchronizationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 1));
		synchronizationPanel.add(localCacheCheckBox);
		synchronizationPanel.add(synchronizationItemCombo);
		this.add(synchronizationPanel, BorderLayout.SOUTH);

		querySplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		querySplitPane.setTopComponent(queryScrollPane);
		querySplitPane.setBottomComponent(itemsScrollPane);
		querySplitPane.setDividerLocation(150);
		queryScrollPane.getViewport().add(queryTextPane);
		itemsScrollPane.getViewport().setBackground(SystemColor.window);
		itemsScrollPane.getViewport().add(itemsTable);
	}
	
	/**
	 * Resets only the connection panel and the query text; the column table and the
	 * synchronization controls keep their content.
	 */
	public void clear() {
		connectionPanel.clear();
		queryTextPane.setText("");
	}

	public void setDatasource(Datasource datasource) {
		// A null argument is ignored, so the previous datasource and all widget content stay as
		// they were.
		if (datasource == null) {
			return;
		}
		this.datasource = datasource;
		clear();
		queryTextPane.setText(datasource.getQuery());
		DatabaseConnectionDescriptor connectionDescriptor = datasource.getConnectionDescriptor();
		connectionPanel.setConnectionDescriptor(connectionDescriptor);
		try {
			itemsTable.clear();
			itemsTable.setDatasource(datasource);
			// Must come after itemsTable.setDatasource, which can rebuild the column editors
			// through initColumns; a flag set before it would land on an editor that has already
			// been replaced.
			itemsTable.setNameColumnEditable(false);
			synchronizationModel.removeAllElements();
			// fuelle die ComboBox mit den DATE/DATETIME-Feldern fuer die lokale Cache-Replikation der Datasource
			Iterator<DBColumnDescriptor> itemIterator = datasource.getItems().iterator();
			while (itemIterator.hasNext()) {
				DBColumnDescriptor item = itemIterator.next();
				int intType = item.getDataTypeForValidatedTextField();
				// A column whose validated-field type is TYPE_DATE or TYPE_DATETIME is offered as
				// a synchronization field; string or number columns are left out.
				if (intType == JValidatedTextField.TYPE_DATE || intType == JValidatedTextField.TYPE_DATETIME) {
					synchronizationModel.addElement(item);
				}				
			}
			localCacheCheckBox.setSelected(datasource.getLocalCache());
			if (datasource.getLocalCache()) {
				// The stored synchronize item is selected only when local caching is on; otherwise
				// the combo keeps whatever selection the refill produced.
				synchronizationItemCombo.setSelectedItem(datasource.getSynchronizeItem());
			}
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Copies the connection, name, SQL text, key marks and cache settings from the widgets into
	 * the stored datasource and returns that same object, or null when none was set. The
	 * datasource name is taken from the connection descriptor's name, so renaming the connection
	 * also renames the datasource.
	 */
	public Datasource getDatasource() throws Exception {
		if (datasource != null) {
			DatabaseConnectionDescriptor connectionDescriptor = connectionPanel.getConnectionDescriptor();
			datasource.setConnectionSet(connectionDescriptor);
			datasource.setName(connectionDescriptor.getName());
			datasource.setQuery(queryTextPane.getText());
			itemsTable.applyKeyMarks(datasource);

			datasource.setLocalCache(localCacheCheckBox.isSelected());
			// With the checkbox cleared, the synchronize item already on the datasource is left
			// unchanged.
			if (localCacheCheckBox.isSelected()) {
				datasource.setSynchronizeItem((DBColumnDescriptor) synchronizationItemCombo.getSelectedItem());
			}
		}
		return datasource;
	}

	/**
	 * Shows a notice and returns at once when no datasource is set; otherwise the whole test,
	 * including the result dialogs, runs on a new thread so the caller is not blocked.
	 */
	public void testDatasource() {
		if (datasource == null) {
			new Hinweis("Bitte w\u00E4hlen Sie zun\u00E4chst eine Datenquelle aus!").show();
			return;
		}

		Thread thread = new Thread() {
			public void run() {
				QueryEditorPanel.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				QueryEditorPanel.this.revalidate();
				ProgressDialog progressDialog;

				Connection connection = null;
				java.util.Timer refreshTimer = null;
				progressDialog = new ProgressDialog(parentFrame, "Verbindung testen", false);
				// Progress is measured against 100, and the timer below adds one step per second.
				progressDialog.setTotalProgress(100);
				try {
					// Pushes the current editor contents into datasource, so the test uses unsaved
					// edits and leaves them applied.
					getDatasource();

					String sInfo = "Teste Verbindung " + QueryEditorPanel.this.datasource.getName() + ", bitte warten!.";
					progressDialog.setInfo(sInfo);
					progressDialog.setAlwaysOnTop(true);
					refreshTimer = new java.util.Timer();
					TimerTask refreshTask;
					refreshTask = new TimerTask() {
						public synchronized void run() {
							progressDialog.iterateProgress();
						}
					};
					// The first tick comes after 1000 ms and then every 1000 ms on the Timer's own
					// thread, until the finally block cancels it.
					refreshTimer.scheduleAtFixedRate(refreshTask, 1000, 1000);

					QueryEditorPanel.this.revalidate();
					QueryEditorPanel.this.repaint();
					// The connection is only opened to prove it can be reached; it is closed again
					// after the column table is reloaded.
					connection = connectionManager.getConnection(datasource.getConnectionDescriptor());
				} catch (Exception ex) {
					try {
						connection.close();
					} catch (Exception exi) {
					}
					QueryEditorPanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					try {
						progressDialog.dispose();
					} catch (Exception et) {
					}
					new Hinweis("Der Verbindungsaufbau ist fehlgeschlagen.\r\n" + "Die Meldung lautet:\r\n"
							+ ex.getMessage()).show();
					return;
				} finally {
					if (refreshTimer != null) {
						refreshTimer.cancel();
					}
					QueryEditorPanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					try {
						progressDialog.dispose();
					} catch (Exception et) {
					}
				}

				// Columns are reloaded only for a non-empty query; for a non-remote datasource
				// showContent reads them anew from the query's metadata.
				if (datasource.getQuery() != null && datasource.getQuery().length() > 0) {
					QueryEditorPanel.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					try {
						itemsTable.clear();
						itemsTable.setDatasource(datasource);
						itemsTable.showContent();
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					} finally {
						QueryEditorPanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				}
				try {
					connection.close();
				} catch (Exception exi) {
				}
				new Hinweis("Der Verbindungsaufbau war erfolgreich!").show();
				// Optional; set through setDataBindingPanel.
				if (dataBindingPanel != null) {
					dataBindingPanel.refreshFormTemplate();
				}
			}
		};
		thread.start();
	}

	/**
	 * Forwards to the connection panel's validate instead of running the inherited container
	 * validation.
	 */
	public void validate() {
		connectionPanel.validate();
	}
}
