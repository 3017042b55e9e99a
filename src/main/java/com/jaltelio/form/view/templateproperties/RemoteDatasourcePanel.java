/*
 * Lets the user pick a datasource published on a remote server and copy its settings and column
 * items into a datasource object the caller supplies. setDatasource must come first: it fills the
 * domain combo from the cached server list, loads that domain's remote datasources and preselects
 * the one with a matching name. Choosing a domain reloads the list, and selecting a list entry
 * copies that entry into the held datasource and shows its items in the table. testDatasource
 * opens a database connection on a worker thread and, on success, shows the query's content.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.restful.RemoteSQLRestfulService;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.view.templateproperties.ui.RemoteSQLListRenderer;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ProgressDialog;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.RemoteSQLRestful;
import com.thoughtworks.xstream.XStream;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoteDatasourcePanel extends JPanel {
	private Translator translator = Translator.getInstance();
	private Datasource datasource = null;
	private JFrame parentFrame = null;
	private DataBindingPanel dataBindingPanel = null;
	private JPanel namePanel = new JPanel();
	private JSplitPane mainSplitPane = new JSplitPane();
	private JPanel domainAndDatasourcePanel = new JPanel();
	private JPanel domainPanel = new JPanel();
	private JXLabel domainLabel = new JXLabel();
	private JComboBox<String> domainCombo = new JComboBox<String>();
	private JScrollPane remoteDatasourceScrollPane = new JScrollPane();
	private DefaultListModel<Datasource> remoteDatasourceModel = new DefaultListModel<Datasource>();
	private JList<Datasource> remoteDatasourceList = new JList<Datasource>(remoteDatasourceModel);
	private JScrollPane tableItemsScrollPane = new JScrollPane();
	private QueryItemsTable tableItemsTable = new QueryItemsTable();
	private JPanel synchronizationPanel = new JPanel();
	private JXCheckBox localCacheCheckBox = new JXCheckBox();

	private class RemoteDatasourceListSelectionListener
			implements
				ListSelectionListener {
		/**
		 * Set to false while the list model is cleared and refilled, so the selection changes this
		 * causes do not copy anything into the datasource.
		 */
		private boolean isActive = true;
		public void valueChanged(ListSelectionEvent e) {
			if (!isActive) {
				return; // ignorieren
			}
			parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				Datasource selectedDatasource = remoteDatasourceList
						.getSelectedValue();
				// the selection is cleared while the list is emptied
				if (selectedDatasource != null) {
					fillDatasourceTable(selectedDatasource);
				}
			} catch (Exception ex) {
				new ErrorHandler(ex).show();
			} finally {
				parentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}

		public void setActive(boolean active) {
			isActive = active;
		}

	}

	private RemoteDatasourceListSelectionListener datasourceListSelectionListener;

	private ActionListener domainSelectionListener = new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
			try {
				// Clearing first means the old domain's entries are gone even if the remote call
				// below fails.
				remoteDatasourceModel.removeAllElements();
				String domainName = (String) domainCombo.getSelectedItem();
				fillDatasourceList(domainName);
			} catch (Exception e) {
				new ErrorHandler(e).show();
			}
		}
	};

	private void fillDatasourceList(String domainName) throws Exception {
		// Removing all elements also clears the selection, which would otherwise fire valueChanged
		// with a stale or null entry.
		datasourceListSelectionListener.setActive(false);
		remoteDatasourceModel.removeAllElements();
		// The reply is XML, which XStream turns back into a list of Datasource objects.
		XStream xstream = RemoteSQLRestfulService.getReplyXStream();

		// The chosen domain name selects which server is asked for its datasources.
		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(
				domainName);
		RemoteSQLRestfulService remoteSQLService = new RemoteSQLRestfulService(serverInfo);
		RemoteSQLRestful remoteSQL = remoteSQLService.getInterface();
		String xml = remoteSQL.getAllRemoteSQL();
		@SuppressWarnings({"unchecked"})
		ArrayList<Datasource> datasourceList = (ArrayList<Datasource>) xstream.fromXML(xml);
		Iterator<Datasource> datasourceIterator = datasourceList.iterator();
		while (datasourceIterator.hasNext()) {
			Datasource datasource = datasourceIterator.next();
			remoteDatasourceModel.addElement(datasource);
		}
		// The service is closed only after the whole list has been copied into the model.
		remoteSQLService.close();
		// Listening is switched back on only after the model is complete, so only user selections
		// trigger fillDatasourceTable.
		datasourceListSelectionListener.setActive(true);
		remoteDatasourceList.revalidate();

	}

	public RemoteDatasourcePanel(JFrame parentFrame) {
		// Created before init, because init registers this listener on the list's selection model.
		datasourceListSelectionListener = new RemoteDatasourceListSelectionListener();
		this.parentFrame = parentFrame;
		try {
			init();
		} catch (Exception e) {
			new ErrorHandler(e).show();
		}
	}

	private void init() throws Exception {
		setLayout(new BorderLayout());
		mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		domainAndDatasourcePanel.setLayout(new BorderLayout());
		domainPanel.setLayout(new GridBagLayout());
		domainLabel.setText(translator.translate("Domäne"));
		domainPanel.add(domainLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 1, 1));
		domainPanel.add(domainCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 1, 1));
		domainAndDatasourcePanel.add(domainPanel, BorderLayout.NORTH);
		domainAndDatasourcePanel.add(remoteDatasourceScrollPane,
				BorderLayout.CENTER);
		remoteDatasourceList.setCellRenderer(new RemoteSQLListRenderer());
		remoteDatasourceScrollPane.getViewport().add(remoteDatasourceList);
		tableItemsScrollPane.getViewport().add(tableItemsTable);
		mainSplitPane.setRightComponent(tableItemsScrollPane);
		mainSplitPane.setLeftComponent(domainAndDatasourcePanel);
		add(namePanel, BorderLayout.NORTH);
		add(mainSplitPane, BorderLayout.CENTER);
		remoteDatasourceList.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		// The selection listener is the only path from a list click to fillDatasourceTable.
		remoteDatasourceList.getSelectionModel().addListSelectionListener(
				datasourceListSelectionListener);
		localCacheCheckBox
				.setText(translator.translate("Datenquelle lokal replizieren"));
		synchronizationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 1));
		synchronizationPanel.add(localCacheCheckBox);
		add(synchronizationPanel, BorderLayout.SOUTH);
	}

	/**
	 * Copies the selected remote entry into the datasource held by this panel field by field, so
	 * the object passed to setDatasource is changed in place rather than replaced. That object
	 * must already be set.
	 */
	private void fillDatasourceTable(Datasource selectedDatasource)
			throws Exception {
		// Items are removed first so the copied items replace the old ones instead of being
		// appended to them.
		datasource.removeAllItems();
		datasource.setConnectionSet(selectedDatasource.getConnectionDescriptor());
		datasource.setExsoFlowDomain(selectedDatasource.getExsoFlowDomain());
		datasource.setIsEmbedded(selectedDatasource.getIsEmbedded());
		// Always marked remote, whatever the remote entry says.
		datasource.setIsRemote(true);
		datasource.setLocalCache(selectedDatasource.getLocalCache());
		datasource.setName(selectedDatasource.getName());
		datasource.setQuery(selectedDatasource.getQuery());
		datasource.setSchemaName(selectedDatasource.getSchemaName());
		datasource.setSynchronizeItem(selectedDatasource.getSynchronizeItem());
		Vector<DBColumnDescriptor> itemList = selectedDatasource.getItems();
		Iterator<DBColumnDescriptor> itemIterator = itemList.iterator();
		while (itemIterator.hasNext()) {
			DBColumnDescriptor columnDescriptor = itemIterator.next();
			datasource.addItem(columnDescriptor);
		}
		// An index of -1 means no domain is selected. Otherwise the combo's domain overrides the
		// one copied from the remote entry.
		if (domainCombo.getSelectedIndex() != -1) {
			datasource.setExsoFlowDomain((String) domainCombo.getSelectedItem());
		}
		tableItemsTable.clear();
		tableItemsTable.setDatasource(datasource);
	}

	public void setDatasource(Datasource newDatasource) {
		try {
			// The action listener is removed while the combo is refilled and preselected below, so
			// those programmatic changes do not trigger domainSelectionListener and reload the
			// list a second time.
			if (domainCombo.getActionListeners().length > 0) {
				domainCombo.removeActionListener(domainSelectionListener);
			}
		} catch (Exception e) {
			// ignorieren
		}
		this.datasource = newDatasource;
		// Domains are gathered from every cached server. The datasource's own domain is added only
		// when it is missing, so it can still be selected even if no cached server lists it.
		// Repeats among the server domains are kept.
		ArrayList<String> domains = new ArrayList<String>();
		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
		try {
			ArrayList<ExsoFlowServerInfo> allServers = cacheUtilities
					.getExsoFlowServers();
			Iterator<ExsoFlowServerInfo> serverIterator = allServers.iterator();
			while (serverIterator.hasNext()) {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				String domain = serverInfo.getDomain();
				domains.add(domain);
			}
			if (newDatasource.getExsoFlowDomain() != null
					&& !domains.contains(newDatasource.getExsoFlowDomain())) {
				domains.add(newDatasource.getExsoFlowDomain());
			}
			domainCombo.removeAllItems();
			Iterator<String> domainIterator = domains.iterator();
			while (domainIterator.hasNext()) {
				domainCombo.addItem(domainIterator.next());
			}
			String domain = newDatasource.getExsoFlowDomain();
			if (domain != null) {
				domainCombo.setSelectedItem(domain);
				fillDatasourceList(domain);
				// The first remote entry whose name equals the datasource's name is selected and
				// copied. If no name matches, the list stays unselected and the table is left
				// unchanged.
				for (int dsCount = 0; dsCount < remoteDatasourceModel.size(); dsCount++) {
					Datasource tempDatasource = remoteDatasourceModel
							.getElementAt(dsCount);
					if (tempDatasource.getName().equals(newDatasource.getName())) {
						// The selection listener is active again at this point, and the next line
						// copies the same entry again.
						remoteDatasourceList.setSelectedIndex(dsCount);
						fillDatasourceTable(tempDatasource);
						break;
					}
				}
			}
			// Re-added only after all programmatic combo changes are done.
			domainCombo.addActionListener(domainSelectionListener);
			localCacheCheckBox.setSelected(newDatasource.getLocalCache());
		} catch (Exception e) {
			new ErrorHandler(e).show();
		}
	}

	/**
	 * Writes the remote flag and the checkbox's local-cache state into the held datasource before
	 * returning it. Returns null if setDatasource was never called.
	 */
	public Datasource getDatasource() throws Exception {
		if (datasource != null) {
			datasource.setIsRemote(true);
			datasource.setLocalCache(localCacheCheckBox.isSelected());
		}
		return datasource;
	}

	public void testDatasource() {
		if (datasource == null) {
			new Hinweis("Bitte wählen Sie zunächst eine Datenquelle aus!").show();
			return;
		}

		// Runs on its own thread, so the panel does not block while the connection is opened.
		Thread worker = new Thread() {
			public void run() {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				revalidate();
				Connection connection = null;
				ProgressDialog progressDialog = new ProgressDialog(parentFrame,
						"Verbindung testen", false);
				// The progress total is 100, and the dialog is advanced once per second by
				// refreshTimer.
				progressDialog.setTotalProgress(100L);
				Timer refreshTimer = new Timer();
				try {
					// Called for its side effect of writing the local-cache checkbox state into
					// datasource.
					getDatasource();
					String sInfo = "Teste Verbindung " + datasource.getName()
							+ ", bitte warten!.";
					progressDialog.setInfo(sInfo);
					progressDialog.setAlwaysOnTop(true);
					TimerTask refreshTask = new TimerTask() {
						public synchronized void run() {
							progressDialog.iterateProgress();
						}
					};
					// The first tick comes after 1000 ms and then every 1000 ms until the finally
					// block cancels the timer.
					refreshTimer.scheduleAtFixedRate(refreshTask, 1000, 1000);
					revalidate();
					repaint();
					connection = new DatabaseConnectionManager().getConnection(datasource.getConnectionDescriptor());
				} catch (Exception e) {
					// If connecting fails, connection may still be null. Any error from close is
					// swallowed, as are dispose errors below.
					try {
						connection.close();
					} catch (Exception ex) {
					}
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					try {
						progressDialog.dispose();
					} catch (Exception ex) {
					}
					new Hinweis(
							"Der Verbindungsaufbau ist fehlgeschlagen.\r\nDie Meldung lautet:\r\n"
									+ e.getMessage()).show();
					// Returning here still runs the finally block, which cancels the timer and
					// disposes the dialog again.
					return;
				} finally {
					refreshTimer.cancel();
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					try {
						progressDialog.dispose();
					} catch (Exception ex1) {
					}
				}
				// Content is loaded only for a non-empty query. An empty or null query skips
				// straight to closing the connection.
				if (datasource.getQuery() != null
						&& datasource.getQuery().length() > 0) {
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					try {
						tableItemsTable.clear();
						tableItemsTable.setDatasource(datasource);
						tableItemsTable.showContent();
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					} finally {
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				}
				try {
					// The test connection is closed before the success message. The table loads
					// its content through its own calls.
					connection.close();
				} catch (Exception e) {
				}
				new Hinweis("Der Verbindungsaufbau war erfolgreich!").show();
				if (dataBindingPanel != null) {
					dataBindingPanel.refreshFormTemplate();
				}
			}
		};
		worker.start();
	}

	public void clear() {
		tableItemsTable.clear();
	}

}
