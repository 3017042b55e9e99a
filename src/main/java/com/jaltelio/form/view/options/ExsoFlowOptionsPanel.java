/*
 * Shows the registered ExsoFlow servers as a seven-column table that the user edits, fills by
 * network discovery and tests, and writes back as a list of ExsoFlowServerInfo. loadSettings fills
 * the table from DataCacheUtilities, and persistSettings drops rows with no name, converts the
 * rest back and re-initialises ConnectivityManager. While the table is filled, editing the name or
 * public port of a row starts a UDP connection test. The test sends a datagram to the public port
 * and writes the domain and the management and certificate ports from the server's reply into that
 * row. In the demo edition the management buttons are disabled and clicking empty table space adds
 * no row.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.restful.StatusInfoRestfulService;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JTextFieldForValCelRenderer;
import com.jaltelio.swingx.JValidatedCellEditor;
import com.jaltelio.swingx.JValidatedCellRenderer;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.ProgressDialog;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import com.jaltelio.swingx.ValidatedValue;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.InformationPane;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.StatusInfoRestful;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ExsoFlowOptionsPanel extends BasicOptionsPanel {
	
	/**
	 * Resolved once at construction from the configured scheme name; the button icons, the
	 * viewport background and getIcon all take their images and colours from it.
	 */
	private ColorScheme 		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private OptionsFrame		optionsFrame = null;

	private InformationPane		infoPane = new InformationPane();
	
	private Translator			translator = Translator.getInstance();

	private String				oldServerIP = null;
		
	private SystemUtilities		systemUtilities = SystemUtilities.getInstance();
	
	/**
	 * The column order here fixes the indices used throughout: 0 primary name, 1 secondary name, 2
	 * domain, 3 public port, 4 management port, 5 certificate port, 6 comment.
	 */
	private Object[]			oColumnNames = {translator.translate("Name/IP primär"),
													  translator.translate("Name/IP sekundär (optional)"),
													  translator.translate("Domäne"),
													  translator.translate("'Öffentlicher' Port"),
													  translator.translate("Management-Port"),
													  translator.translate("Zertifikate-Port"),
													  translator.translate("Kommentar")};
	
	/**
	 * Starts empty; every cell this class puts in it is a ValidatedValue, which is why reads
	 * unwrap with getValue.
	 */
	private DefaultTableModel	serverModel = new DefaultTableModel(oColumnNames, 0);
	
	private JTable				serverTable = new JTable(serverModel);
		
	/**
	 * Added only at the end of fillTable, so rows loaded from storage are not tested one by one
	 * while the table is filled.
	 */
	private TableModelListener	serverModelListener = new TableModelListener() {
		
		@Override
		public void tableChanged(TableModelEvent e) {

			int nColumn =  e.getColumn();
			final int nRow =  e.getFirstRow();
			
			// Only edits to the name (column 0) or public port (column 3) start a test; nRow is -1
			// for header events. Row inserts, deletes and fireTableDataChanged report column -1
			// (ALL_COLUMNS), so adding rows and the write-back in checkExsoFlowServer start no
			// test.
			if (nRow > -1 && (nColumn == 0 || nColumn == 3)) {
				
				// The test runs later on the event thread, after the edit event is finished.
				// checkExsoFlowServer blocks that thread for its receive timeout, and it writes
				// back into the same row, so the row's current index is looked up when this runs.
				final Object rowData = serverModel.getDataVector().get(nRow);
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// Returns -1 if the row was removed between the edit and this run, for
						// example by the unregister button, and then nothing is tested.
						final int nCurrentRow = findRow(rowData);
						if (nCurrentRow < 0) {
							return;
						}
						Long publicPort = null;
						try {

							setCursor (new Cursor(Cursor.WAIT_CURSOR));
							ValidatedValue serverValue = (ValidatedValue) serverModel.getValueAt(nCurrentRow, 0);
							final String serverAddress = (String) serverValue.getValue();
							ValidatedValue publicValue = (ValidatedValue) serverModel.getValueAt(nCurrentRow, 3);
							// The public port in column 3 is a Long, either the default 8080 from
							// newRow or the number from its editor, and it is passed on as the UDP
							// target port.
							publicPort = (Long) publicValue.getValue();
							
							// An empty name gives no test and no message, so a freshly added blank
							// row stays quiet until a name is typed.
							if (serverAddress != null && serverAddress.length() > 0) {
								boolean bChecked = checkExsoFlowServer(serverAddress, publicPort, nCurrentRow);
								if (bChecked) {
									Hinweis hinweis = new Hinweis(translator.translate("Verbindungstest für Server ") + serverAddress + ":" + String.valueOf(publicPort) + translator.translate(" erfolgreich."));
									hinweis.show();
								}
								else {
									String message = translator.translate("Verbindungstest für Server ") + serverAddress + ":" + String.valueOf(publicPort) + 
									translator.translate(" nicht erfolgreich.\r\n") +
									translator.translate("Bitte prüfen Sie Servernamen und Port, gegebenenfalls auch die Firewall.");
									Hinweis hinweis = new Hinweis(message);
									hinweis.show();
								}
							}
						} 
						catch (Exception ex) {
							new ErrorHandler(ex).show();
						}
						finally {
							setCursor (new Cursor(Cursor.DEFAULT_CURSOR));						
						}
					}
				});
			}
		}
	};
	
	private JScrollPane			serverScrollPane = new JScrollPane();
	
	private JPanel				buttonsPanel = new JPanel();
	
	private JCommandButton		findAndRegisterServerButton = new JCommandButton(translator.translate("Server suchen"), colorScheme.getSvgIcon("magnifying_glass.svg", new Dimension(32, 32))); 
	
	private JCommandButton		registerServerButton = new JCommandButton(translator.translate("Server registrieren"), colorScheme.getSvgIcon("add.svg", new Dimension(32, 32))); 
		
	private JCommandButton		unregisterServerButton = new JCommandButton(translator.translate("Server deregistrieren"), colorScheme.getSvgIcon("error.svg", new Dimension(32, 32))); 

	private JCommandButton		exportSettingsButton = new JCommandButton(translator.translate("Einstellungen exportieren"), colorScheme.getSvgIcon("download.svg", new Dimension(32, 32))); 

	private JCommandButton		exsoFlowStatusButton = new JCommandButton(translator.translate("Status aller Server"), colorScheme.getSvgIcon("information.svg", new Dimension(32, 32))); 
	
	/**
	 * Errors from init are shown rather than thrown, so the panel can be built only partly while
	 * the constructor still returns.
	 */
	public ExsoFlowOptionsPanel(OptionsFrame optionsFrame) {
		this.optionsFrame = optionsFrame;
		try {
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		String message = "";
		
		this.setLayout(new BorderLayout());
		
		buttonsPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 5, false, false));

		message = "<html><body><font face=\"Sans-Serif\" size=" + 
							String.valueOf(GUIsettings.getHTMLFontSize() + 1)+ "><b>ExsoFlow-Server</b><font><br/>" +
							"<font face=\"Sans-Serif\" size=" + String.valueOf(GUIsettings.getHTMLFontSize())+ ">Der ExsoFlow-Server stellt die <b>Vorgangs-Datenbank</b> sowie zahlreiche Methoden zur automatisierten<br/>" +
							"Bearbeitung von Vorgängen zur Verfügung. <br/> " + 
							"Achten Sie bitte auf <b>Freigabe</b> der Ports (TCP <b>und</b> UDP) in der Firewall auf Server und Client! <br/>";
		// The demo edition gets a note that server management is off; other editions get a hint
		// that discovery relies on broadcasts reaching the network.
		if (LicenseChecker.getInstance().getEdition() == LicenseChecker.EDITION_DEMO) {
			message = message + "<b>In dieser Demo-Version sind die Versionen zum Verwalten von Servern deaktiviert.</b>";
		}
		else {
			message = message + "Wenn der Button 'Server suchen' nicht funktioniert kann das an den Einstellungen in Ihrem Netzwerk liegen, <br/>das dann vermutlich keine Broadcast-Mitteilungen akzeptiert.";
		}
		message = message + "</font></body></html>";
		infoPane.setText(message);
		infoPane.setImage(null);
		
		EXSOSystemFunctions.getProperty("serverIP", systemUtilities.getIPAddress());
		
		oldServerIP = EXSOSystemFunctions.getProperty("exsoflow.ip", "/127.0.0.1");
		
		initTable();
		serverScrollPane.getViewport().add(serverTable);
		// In non-demo editions a click on the empty viewport below the rows adds a blank row, the
		// same as the register button.
		if (LicenseChecker.getInstance().getEdition() != LicenseChecker.EDITION_DEMO) {
			serverScrollPane.getViewport().addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent arg0) {
					newRow();
				}
			});
		}
		
		
		registerServerButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				newRow();				
			}
		});
		
		findAndRegisterServerButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// JTable.getCellEditor returns null when no cell is being edited; the empty catch
				// absorbs that case. Cancelling drops an unfinished edit so it cannot be committed
				// into the table while rows are being added.
				try {
					serverTable.getCellEditor().cancelCellEditing();
				}
				catch (Exception ex) {
				}
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Collects the names present before discovery; the loops below use it
							// both to skip known servers and to pick out the rows this click has
							// added.
							ArrayList<String> registeredServer = new ArrayList<String>();
							for (int i = 0; i < serverModel.getRowCount(); i++) {
								Object nameValue = serverModel.getValueAt(i, 0);
								if (nameValue instanceof ValidatedValue)
									nameValue = ((ValidatedValue) nameValue).getValue();
								String serverName = (String) nameValue;
								registeredServer.add(serverName);
							}
							ArrayList<String> serverList = discoverExsoFlowServer();
							if (serverList != null) {
								Iterator<String>iterator = serverList.iterator();
								while (iterator.hasNext()) {
									String newServerName = iterator.next();
									// Example: with rows named alpha and beta and a discovery
									// result of beta and gamma, only gamma gets a new row, with
									// the default ports 8080, 60103 and 60104.
									if (!registeredServer.contains(newServerName)) {
										Object[] newRow = new Object[7];
										newRow[0] = new ValidatedValue(newServerName);
										newRow[1] = new ValidatedValue("");
										newRow[2] = new ValidatedValue("");
										newRow[3] = new ValidatedValue(new Long(8080));
										newRow[4] = new ValidatedValue(new Long(60103));
										newRow[5] = new ValidatedValue(new Long(60104));
										newRow[6] = new ValidatedValue("");

										serverModel.addRow(newRow);
									}
								}
								// Rows added by addRow start no test through the listener, so each
								// new row is tested here; that fills in its domain and its
								// management and certificate ports from the server's reply.
								for (int nRow = 0; nRow < serverModel.getRowCount(); nRow ++) {
									ValidatedValue serverValue = (ValidatedValue) serverModel.getValueAt(nRow, 0);
									String serverAddress = (String) serverValue.getValue();
									if (serverAddress != null && serverAddress.length() > 0 && !registeredServer.contains(serverAddress)) {
										ValidatedValue publicValue = (ValidatedValue) serverModel.getValueAt(nRow, 3);
										Long publicPort = (Long) publicValue.getValue();
										checkExsoFlowServer(serverAddress, publicPort, nRow);
									}
								}
								
							}
						}
						catch (Exception ex) {
							new ErrorHandler(ex).show();
						}			
					}
				});
			}
		});
		
		unregisterServerButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Ends any active edit before removal, so the editor does not write its value
					// into a row that is gone; the empty catch covers the no-editor case.
					serverTable.getCellEditor().cancelCellEditing();
				}
				catch (Exception ex) {
				}
				// The selected view row is used as the model index directly; no sorter is
				// installed on this table, so the two match.
				int nRow = serverTable.getSelectedRow();
				if (nRow == -1) {
					Hinweis hinweis = new Hinweis(translator.translate("Bitte wählen Sie zunächst eine Zeile in der Tabelle aus"));
					hinweis.show();
				}
				else {
					serverModel.removeRow(nRow);
				}
			}
		});
		
		exportSettingsButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The null argument is passed through as it stands; the returned name of the
					// written file is shown to the user.
					String exportFilename = DataCacheUtilities.getInstance().exportExsoFlowSettings(null);
					new Hinweis(translator.translate("ExsoFlow-Serverdaten erfolgreich exportiert nach\r\n") + exportFilename).show();
				}
				catch (Exception ex) {
					new ErrorHandler(ex).show(); 
				}
			}
		});

		exsoFlowStatusButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each server's status gets a line of its own, separated by CRLF. If a query
				// fails, the error is shown and then the lines gathered before it are still
				// displayed.
				StringBuffer sbStatus = new StringBuffer();
				
				try {
					ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
					Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
					while (serverIterator.hasNext()) {
						ExsoFlowServerInfo serverInfo = serverIterator.next();
						StatusInfoRestfulService service = new StatusInfoRestfulService(serverInfo);
						StatusInfoRestful statusInfo = service.getInterface();
						sbStatus.append(statusInfo.getStatus() + "\r\n");
					}
				}
				catch (Exception ex) {
					new ErrorHandler(ex).show(); 
				}
				
				new Hinweis(sbStatus).show();
			}
		});
		
		buttonsPanel.add(registerServerButton);
		buttonsPanel.add(findAndRegisterServerButton);
		buttonsPanel.add(unregisterServerButton);
		buttonsPanel.add(exportSettingsButton);
		buttonsPanel.add(exsoFlowStatusButton);
		
		// The status button is the only one that stays enabled in the demo edition.
		if (LicenseChecker.getInstance().getEdition() == LicenseChecker.EDITION_DEMO) {
			registerServerButton.setEnabled(false);
			findAndRegisterServerButton.setEnabled(false);
			unregisterServerButton.setEnabled(false);
			exportSettingsButton.setEnabled(false);
		}
		
		this.add(infoPane, BorderLayout.NORTH);
		this.add(buttonsPanel, BorderLayout.EAST);
		this.add(serverScrollPane, BorderLayout.CENTER);
	}
	
	private void initTable() {

		serverScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
		
		serverTable.setGridColor(Color.lightGray);
		serverTable.setShowVerticalLines(false);
		
		// Row height grows with the UI scale and is truncated to an int; at scale 1.5 it is 31.5,
		// which becomes 31.
		serverTable.setRowHeight((int) (21.0*GUIsettings.getScale()));
		
		TableColumnModel columnModel = serverTable.getColumnModel();
		TableColumn nameColumn = columnModel.getColumn(0);
		nameColumn.setMaxWidth(640);
		JTextFieldForValCelRenderer nameTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
		JValidatedCellRenderer nameRenderer = new JValidatedCellRenderer(nameTextField);
		nameColumn.setCellRenderer(nameRenderer);
		JValidatedTextField		nameEditorField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
		JValidatedCellEditor 	nameEditor = new JValidatedCellEditor(nameEditorField);
		nameColumn.setCellEditor(nameEditor);
		
		TableColumn secNameColumn = columnModel.getColumn(1);
		secNameColumn.setMaxWidth(640);
		JTextFieldForValCelRenderer secNameTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
		JValidatedCellRenderer secNameRenderer = new JValidatedCellRenderer(secNameTextField);
		secNameColumn.setCellRenderer(secNameRenderer);
		JValidatedTextField		secNameEditorField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
		JValidatedCellEditor 	secNameEditor = new JValidatedCellEditor(secNameEditorField);
		secNameColumn.setCellEditor(secNameEditor);
		
		TableColumn domainColumn = columnModel.getColumn(2);
		domainColumn.setMaxWidth(640);
		JTextFieldForValCelRenderer domainTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
		JValidatedCellRenderer domainRenderer = new JValidatedCellRenderer(domainTextField);
		domainColumn.setCellRenderer(domainRenderer);
		// The domain column gets no validated editor like the other columns; its value is filled
		// from the server's reply in checkExsoFlowServer or loaded from storage.
		domainColumn.setCellEditor(new TableCellNullEditor(new JTextField()));
					
		TableColumn publicPortColumn = columnModel.getColumn(3);
		publicPortColumn.setMaxWidth(140);
		JTextFieldForValCelRenderer publicTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_NUMBER);
		JValidatedCellRenderer publicRenderer = new JValidatedCellRenderer(publicTextField);
		publicPortColumn.setCellRenderer(publicRenderer);
		// The port columns use numeric editors with the same arguments, so their cells hold
		// numbers that checkExsoFlowServer and persistSettings read back.
		JValidatedTextField		publicEditorField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 5, "");
		JValidatedCellEditor	publicEditor = new JValidatedCellEditor(publicEditorField);
		publicPortColumn.setCellEditor(publicEditor);
		
		TableColumn managementPortColumn = columnModel.getColumn(4);
		managementPortColumn.setMaxWidth(140);
		JTextFieldForValCelRenderer managementTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_NUMBER);
		JValidatedCellRenderer managementRenderer = new JValidatedCellRenderer(managementTextField);
		managementPortColumn.setCellRenderer(managementRenderer);
		JValidatedTextField		managementEditorField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 5, "");
		JValidatedCellEditor	managementEditor = new JValidatedCellEditor(managementEditorField);
		managementPortColumn.setCellEditor(managementEditor);
		
		TableColumn certificatePortColumn = columnModel.getColumn(5);
		certificatePortColumn.setMaxWidth(140);
		JTextFieldForValCelRenderer certificateTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_NUMBER);
		JValidatedCellRenderer  certificateRenderer = new JValidatedCellRenderer(certificateTextField);
		certificatePortColumn.setCellRenderer(certificateRenderer);
		JValidatedTextField		certificateEditorField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 5, "");
		JValidatedCellEditor	certificateEditor = new JValidatedCellEditor(certificateEditorField);
		certificatePortColumn.setCellEditor(certificateEditor);
		
		TableColumn commentColumn = columnModel.getColumn(6);
		commentColumn.setMaxWidth(640);
		JTextFieldForValCelRenderer commentTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
		JValidatedCellRenderer commentRenderer = new JValidatedCellRenderer(commentTextField);
		commentColumn.setCellRenderer(commentRenderer);
		JValidatedTextField		commentEditorField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
		JValidatedCellEditor 	commentEditor = new JValidatedCellEditor(commentEditorField);
		commentColumn.setCellEditor(commentEditor);
		
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
		}
		
		JTableHeader 			header = serverTable.getTableHeader();
		// The adapter follows mouse motion over the header; the listener below clears its column
		// selection once the pointer leaves the header.
		final TableMouseMotionAdapter tmma_Table1 = new TableMouseMotionAdapter(serverTable);
		header.addMouseMotionListener(tmma_Table1);
		header.addMouseListener( new MouseAdapter()
						{
							@Override
							public void mouseExited ( MouseEvent e )
							{
								tmma_Table1.deselectColumns();
							}
						});
				
	}

	/**
	 * Matches by identity against the model's row vectors, so a row is found again at its new
	 * index after rows above it were removed. It returns -1 once the row itself is gone.
	 */
	private int findRow(Object rowData) {
		Vector<?> data = serverModel.getDataVector();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) == rowData) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A blank name with the default ports; nothing is tested until a name is entered, and
	 * persistSettings drops the row if it is still blank then.
	 */
	private void newRow() {
		Object[] newRow = new Object[7];
		newRow[0] = new ValidatedValue(""); 
		newRow[1] = new ValidatedValue("");
		newRow[2] = new ValidatedValue("");
		newRow[3] = new ValidatedValue(new Long(8080));
		newRow[4] = new ValidatedValue(new Long(60103));
		newRow[5] = new ValidatedValue(new Long(60104));
		newRow[6] = new ValidatedValue("");
	
		serverModel.addRow(newRow);
	}
	
	@Override
	public void loadSettings() {
		// The base class loads first, then the table is rebuilt from the cached server list.
		super.loadSettings();

		fillTable();
	}

	private void fillTable() {
		try {
			// The listener is removed first so setRowCount and addRow during the reload cannot
			// start tests; removing a listener that is not registered does nothing.
			serverModel.removeTableModelListener(serverModelListener);
		}
		catch (Exception e) {
		}
		try {
			serverModel.setRowCount(0);

			ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
			Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
			while (serverIterator.hasNext()) {
				ExsoFlowServerInfo server = serverIterator.next();
				Object[] newRow = new Object[7];
				newRow[0] = new ValidatedValue(server.getServerName()); 
				newRow[1] = new ValidatedValue(server.getFallbackIP()); 
				newRow[2] = new ValidatedValue(server.getDomain());
				// Port values are wrapped as Long so they match the Long that the listener and
				// checkExsoFlowServer cast column 3 to.
				newRow[3] = new ValidatedValue(new Long(server.getPublicPort()));
				newRow[4] = new ValidatedValue(new Long(server.getManagementPort()));
				newRow[5] = new ValidatedValue(new Long(server.getCertificatePort()));
				newRow[6] = new ValidatedValue(server.getComment());
			
				serverModel.addRow(newRow);
				
			}
			// Added only after a successful load; if the load throws, the listener stays off and
			// edits start no tests until the next fillTable.
			serverModel.addTableModelListener(serverModelListener);
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}

	}
	
	@Override
	public String toString() {
		return "ExsoFlow";
	}
	

	@Override
	public Icon getIcon() {
		Image image = colorScheme.getSynchronousLoadingSvgImage("exsoflow.svg", new Dimension(32, 32));
		return new ImageIcon(image);
	}

	@Override
	public void persistSettings() {
		try {
			// Commits a pending edit so the value being typed is saved too; with no active editor
			// getCellEditor returns null and the catch absorbs it.
			serverTable.getCellEditor().stopCellEditing();
		}
		catch (Exception e) {
		}
			
		ArrayList<Integer> rowsToDrop = new ArrayList<Integer>();
		// Walks bottom to top, so the indices collected are in descending order. Removing them in
		// that order keeps the remaining indices valid: with rows 1 and 3 empty, the list is [3,
		// 1], and deleting row 3 first leaves row 1 where it was.
		for (int row = serverModel.getRowCount() - 1; row > -1; row--) {
			Object nameValue = serverModel.getValueAt(row, 0);
			if (nameValue == null) {
				rowsToDrop.add(new Integer(row));
			}
			if (nameValue != null) {
				if (nameValue instanceof ValidatedValue)
					nameValue = ((ValidatedValue) nameValue).getValue();
				if (((String) nameValue).length() == 0) {
					rowsToDrop.add(new Integer(row));
				}
			}
		}
	
		Iterator<Integer> rowsToDropIterator = rowsToDrop.iterator();
		while (rowsToDropIterator.hasNext()) {
			int nRow = rowsToDropIterator.next();
			serverModel.removeRow(nRow);
		}
		
		// Each remaining row becomes one ExsoFlowServerInfo in table order; null cells leave the
		// matching field unset.
		ArrayList<ExsoFlowServerInfo> serverList = new ArrayList<ExsoFlowServerInfo>();
		
		for (int row = 0; row < serverModel.getRowCount(); row++) {
			
			ExsoFlowServerInfo server = new ExsoFlowServerInfo();
			
			Object nameValue = serverModel.getValueAt(row, 0);
			if (nameValue != null) {
				if (nameValue instanceof ValidatedValue)
					nameValue = ((ValidatedValue) nameValue).getValue();
				server.setServerName((String) nameValue);
			}
			Object secNameValue = serverModel.getValueAt(row, 1);
			if (secNameValue != null) {
				if (secNameValue instanceof ValidatedValue)
					secNameValue = ((ValidatedValue) secNameValue).getValue();
				server.setFallbackIP((String) secNameValue);
			}
			Object domainValue = serverModel.getValueAt(row, 2);
			if (domainValue != null) {
				if (domainValue instanceof ValidatedValue)
					domainValue = ((ValidatedValue) domainValue).getValue();
				// An empty domain is stored as an empty string, not null.
				if (domainValue == null) {
					domainValue = "";
				}
				server.setDomain((String) domainValue);
			}
			Object publicValue = serverModel.getValueAt(row, 3);
			if (publicValue != null) {
				if (publicValue instanceof ValidatedValue)
					publicValue = ((ValidatedValue) publicValue).getValue();
				// Ports are stored as strings; a Long 8080 becomes "8080".
				server.setPublicPort(publicValue.toString());
			}
			Object managementValue = serverModel.getValueAt(row, 4);
			if (managementValue != null) {
				if (managementValue instanceof ValidatedValue)
					managementValue = ((ValidatedValue) managementValue).getValue();
				server.setManagementPort(managementValue.toString());
			}
			Object certificateValue = serverModel.getValueAt(row, 5);
			if (certificateValue != null) {
				if (certificateValue instanceof ValidatedValue)
					certificateValue = ((ValidatedValue) certificateValue).getValue();
				server.setCertificatePort(certificateValue.toString());
			}
			Object commentValue = serverModel.getValueAt(row, 6);
			if (commentValue != null) {
				if (commentValue instanceof ValidatedValue)
					commentValue = ((ValidatedValue) commentValue).getValue();

				server.setComment((String) commentValue);
			}
			
			serverList.add(server);
		}

		try {
			DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
			cacheUtilities.persistExsoFlowServers(serverList);

			// Re-initialised only after a successful persist, so connections are set up again from
			// the newly saved list; a failure in either step is reported under one message.
			ConnectivityManager.getInstance().init();
		}
		catch (Exception ex) {
			new ErrorHandler("Exception persisting servers", ex).show();
			
		}
	}

	@Override
	public boolean restartRequired() {
		return false;
	}

	/**
	 * Runs on the calling thread, which is the event thread when called from the find button, so
	 * the window does not respond until systemUtilities returns. The progress dialog is shown
	 * before the scan and disposed after it, and a null list means no rows are added.
	 */
	public ArrayList<String> discoverExsoFlowServer() throws Exception {
		ArrayList<String> serverList = null;
		ProgressDialog progressDialog = null;

		setCursor (new Cursor(Cursor.WAIT_CURSOR));

		progressDialog = new ProgressDialog(null, "Scanning network", false);
		progressDialog.setInfo("scanning network for ExsoFlow-Servers...");
		progressDialog.autoProgress(5000L);

		progressDialog.setVisible(true);
		progressDialog.toFront();

		serverList = systemUtilities.discoverExsoFlowServers();

		progressDialog.dispose();
		
		setCursor (new Cursor(Cursor.DEFAULT_CURSOR));

		return serverList;
	}

	/**
	 * Writes into row nRow of the model, so the caller has to pass the row's current index. The
	 * call blocks for at least the 5-second receive timeout even after a reply, because only a
	 * failed receive ends the loop. It returns true if at least one reply contained a colon and
	 * was parsed.
	 */
	public boolean checkExsoFlowServer(String serverAddress, Long publicPort, int nRow) throws Exception {
		setCursor (new Cursor(Cursor.WAIT_CURSOR));
		boolean bFound = false;
		
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// The 5000 ms timeout bounds each receive; a timeout throws, and that is what stops
			// the read loop below.
			socket.setSoTimeout(5000);
			byte[] buf = new String("gimme data!").getBytes();
			InetAddress address = InetAddress.getByName(serverAddress);
			DatagramPacket packet = new DatagramPacket(buf, buf.length, address, publicPort.intValue());
			socket.send(packet);

			String serverResponse = null;
			
			// reads answers until the receive timeout ends the loop
			boolean bRun = true;
			while (bRun) {
				try {
					// Each answer is read into a fresh 256-byte buffer, and bytes of a longer
					// datagram do not fit into it.
					buf = new byte[256];
					packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					
					String received = new String(packet.getData(), 0, packet.getLength());
					

					String managementString;
					String certificateString;
					String domain;
					Long managementPort;
					Long certificatePort;
					
					// answer format: managementPort:certificatePort:domain
					int nIndex = received.indexOf(":");
					// An answer without a colon is ignored and the loop keeps waiting. Example:
					// "60103:60104:corp.local" gives management port 60103, certificate port 60104
					// and domain "corp.local".
					if (nIndex > -1) {
						managementString = received.substring(0, nIndex); 
						managementPort = new Long(managementString);
						received = received.substring(nIndex + 1);

						nIndex = received.indexOf(":");
						certificateString = received.substring(0, nIndex); 
						certificatePort = new Long(certificateString);

						domain = received.substring(nIndex + 1); 
						
						// These writes touch columns 2, 4 and 5 only, so the listener does not
						// start another test for this row.
						serverModel.setValueAt(new ValidatedValue(domain), nRow, 2);
						serverModel.setValueAt(new ValidatedValue(managementPort), nRow, 4);
						serverModel.setValueAt(new ValidatedValue(certificatePort), nRow, 5); 
						
						serverModel.fireTableDataChanged();
						
						
						bFound = true;
					}
				}
				catch (Exception ex) {
					// Any failure, whether the timeout or an answer that cannot be parsed, ends
					// the loop; answers parsed before it still count for bFound.
					bRun = false;
				}
			}
			
			return bFound;
		}
		catch (Exception ex) {
			// Errors from creating the socket, resolving the name or sending are wrapped and
			// thrown, and the caller shows them.
			throw new Exception(ex);
		}
		finally {
			socket.close();
			setCursor (new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

}
