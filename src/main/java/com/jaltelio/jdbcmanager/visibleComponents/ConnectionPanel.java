package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.jdbcmanager.Crypter;
import com.jaltelio.jdbcmanager.DriverInformationSet;
import com.jaltelio.jdbcmanager.JdbcConnectionSet;
import com.jaltelio.jdbcmanager.JdbcDriverManager;
import com.jaltelio.jdbcmanager.JdbcDriverManagerDialog;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Panel for choosing the default connection or a specific one (driver, server, database, login,
 * password). The connection data is exchanged as a JDOM document.
 */
public class ConnectionPanel extends SelectablePanel {
	protected JRadioButton jRB_Specific = new JRadioButton();
	protected JRadioButton jRB_Default = new JRadioButton();
	protected ButtonGroup buttonGroup1 = new ButtonGroup();
	protected JComboBox jCB_Conn = new JComboBox<Object>();
	protected JLabel jL_DB = new JLabel();
	protected JValidatedTextField jTF_DB = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	protected JLabel jL_Login = new JLabel();
	protected JValidatedTextField jTF_Login = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	protected JLabel jL_Pw = new JLabel();
	protected JPasswordField jPwF = new JPasswordField();
	protected JLabel jL_Server = new JLabel();
	protected JValidatedTextField jTF_Server = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	protected JButton jB_Server = new JButton();
	protected JButton jB_Info = new JButton();
	protected JButton jB_Apply = new JButton();
	protected JPanel connectionInfoPanel = new JPanel();
	protected FlowLayout connectionInfoLayout = new FlowLayout();
	protected JFrame parentFrame = null;
	protected MetaDataManager metaManager = new MetaDataManager();
	
	
	
	/**
	 * Konstruktor
	 */
	public ConnectionPanel() {
		try {
			jbInit();
			
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	
	/**
	 * Methode zum Erzeugen der grafischen Komponenten
	 */
	private void jbInit() throws Exception {
		//ActionListener setzen
		jB_Server.addActionListener(new ConnectionPanel_jB_Server_actionAdapter(this));		//Diese Sequenz wird ausgeführt wenn jB_Server gedrückt wird
		jB_Info.addActionListener(new ConnectionPanel_jB_Info_actionAdapter(this));			//Diese Sequenz wird ausgeführt wenn jB_Info gedrückt wird
		jCB_Conn.addActionListener(new ConnectionPanel_jCB_Conn_actionAdapter(this));		//Diese Sequenz wird ausgeführt wenn jCB_Conn gedrückt wird
		jRB_Default.addActionListener(new ConnectionPanel_jRB_Default_actionAdapter(this));	//Diese Sequenz wird ausgeführt wenn jRB_Default gedrückt wird
		
		jRB_Default.setFont(GUIsettings.getSystemFont());
		jRB_Specific.addActionListener(new ConnectionPanel_jRB_Specific_actionAdapter(this));	//Diese Sequenz wird ausgeführt wenn jRB_Specific gedrückt wird
		jRB_Specific.setFont(GUIsettings.getSystemFont());
		jB_Apply.setFont(GUIsettings.getSystemFont());
		jB_Apply.setMnemonic('V');
		jB_Apply.addActionListener(new ConnectionPanel_jB_Apply_actionAdapter(this));		//Diese Sequenz wird ausgeführt wenn jB_Apply gedrückt wird
		jB_Info.setFont(GUIsettings.getSystemFont());
		jB_Info.setMnemonic('I');
		buttonGroup1.add(jRB_Default);
		buttonGroup1.add(jRB_Specific);
		//Optionsbutton für Verbindungsdaten setzen
		jRB_Specific.setText("spezifisch");
		// Default is selected at start, so the specific fields must begin disabled.
		jRB_Default.setSelected(true);
		//alle Textfelder und Eingabefelder für die Verbindungsdaten disablen
		disableSpecificConnection();
		jRB_Default.setText("default");
		jL_DB.setMaximumSize(new Dimension(160, 15));
		jL_DB.setMinimumSize(new Dimension(60, 15));
		jL_DB.setPreferredSize(new Dimension(60, 15));
		jL_DB.setFont(GUIsettings.getSystemFont());
		jL_DB.setText("Datenbank");
		jTF_DB.setMinimumSize(new Dimension(80, 20));
		jTF_DB.setPreferredSize(new Dimension(80, 20));
		jCB_Conn.setMinimumSize(new Dimension(60, 19));
		jCB_Conn.setPreferredSize(new Dimension(60, 19));
		jCB_Conn.setFont(GUIsettings.getSystemFont());
		jL_Login.setMaximumSize(new Dimension(160, 15));
		jL_Login.setMinimumSize(new Dimension(60, 15));
		jL_Login.setPreferredSize(new Dimension(60, 15));
		jL_Login.setFont(GUIsettings.getSystemFont());
		jL_Login.setText("Login");
		jTF_Login.setMinimumSize(new Dimension(80, 20));
		jTF_Login.setPreferredSize(new Dimension(80, 20));
		jL_Pw.setMaximumSize(new Dimension(60, 15));
		jL_Pw.setMinimumSize(new Dimension(160, 15));
		jL_Pw.setPreferredSize(new Dimension(60, 15));
		jL_Pw.setFont(GUIsettings.getSystemFont());
		jL_Pw.setText("Passwort");
		jPwF.setMinimumSize(new Dimension(80, 20));
		jPwF.setPreferredSize(new Dimension(80, 20));
		jL_Server.setFont(GUIsettings.getSystemFont());
		jL_Server.setText("Server");
		jB_Server.setMargin(new Insets(2, 2, 2, 2));
		jB_Server.setFocusPainted(false);
		jB_Server.setIcon(MyImage.getImageIcon("connect.gif"));
		jB_Info.setMargin(new Insets(2, 2, 2, 2));
		jB_Info.setText("Info");
		jB_Info.setFocusPainted(false);
		jB_Info.setIcon(MyImage.getImageIcon("birne.gif"));
		jB_Apply.setIcon(MyImage.getImageIcon("connect.gif"));
		jB_Apply.setPressedIcon(MyImage.getImageIcon("connect_fault.gif"));
		jB_Apply.setFocusPainted(false);
		jB_Apply.setText("verbinden");
		connectionInfoPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		connectionInfoPanel.setMinimumSize(new Dimension(83, 27));
		connectionInfoPanel.setPreferredSize(new Dimension(83, 27));
		connectionInfoPanel.setLayout(connectionInfoLayout);
		connectionInfoLayout.setAlignment(FlowLayout.LEFT);
		connectionInfoLayout.setHgap(5);
		connectionInfoLayout.setVgap(2);
		connectionInfoPanel.add(jB_Server, null);
		connectionInfoPanel.add(jB_Apply, null);
		connectionInfoPanel.add(jB_Info, null);
		this.setLayout(new GridBagLayout());
		//alle Komponenten in dem Panel positionieren
		this.add(jRB_Specific, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jRB_Default, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jCB_Conn, new GridBagConstraints(2, 1, 3, 1, 0.25, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jL_DB, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		this.add(jTF_DB, new GridBagConstraints(4, 2, 2, 1, 0.25, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
		this.add(jTF_Login, new GridBagConstraints(2, 3, 1, 1, 0.25, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 10), 0, 0));
		this.add(jL_Pw, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		this.add(jPwF, new GridBagConstraints(4, 3, 2, 1, 0.25, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
		this.add(jL_Server, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 22, 0, 0), 0, 0));
		this.add(jL_Login, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 22, 0, 0), 0, 0));
		this.add(jTF_Server, new GridBagConstraints(2, 2, 1, 1, 0.25, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 10), 0, 0));
		this.add(connectionInfoPanel, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		//MouseListener setzen
		super.initMouseListener();
	}

	/**
	 * dient zur Aufnahme des Hauptfensters (Frame) der Applikation, um damit beispielsweise den JDBC-Manager aufrufen zu können
	 * 
	 * @param parentFrame enthält das Hauptfenster (Frame)
	 */
	public void setParentFrame(JFrame parentFrame){
		this.parentFrame = parentFrame;
	}
	
	/**
	 * dient zum Anzeigen der Verbindungsinformationen aus dem als Parameter übergebenen Dokument
	 * 
	 * @param dConn enthält die Daten, die angezeigt werden sollen
	 */
	public void setConnectionInfo(Document dConn){

		// Loading connection data always switches the panel to a specific connection.
		jRB_Default.setSelected(false);
		jRB_Specific.setSelected(true);
		enableSpecificConnection();
		
		Element eConn = dConn.getRootElement();
		
		// The root element's text holds the driver name. The child elements hold server, database,
		// login and the encrypted password.
		String sConn = eConn.getText();
		sConn = sConn.trim();
		
		getDriverInformation(sConn);
		
		// If the driver is not among the activated drivers, the user is told and the fields keep
		// their previous contents.
		if(!JdbcDriverManager.getActivatedDrivers().contains(sConn)){
			new Hinweis("Bitte pflegen Sie die spezifische Verbindung nach!").show();
			return;
		}
		try{
			jCB_Conn.setSelectedItem(sConn);
		} catch(Exception ignore){}

		jTF_Server.setText(eConn.getChildText("server"));
		jTF_DB.setText(eConn.getChildText("database"));
		jTF_Login.setText(eConn.getChildText("login"));
		String password = "";
		
		try{
			// If decryption fails, the password field is left empty.
			password = new Crypter().decrypt(eConn.getChildText("password"));
		} catch(Exception ignore) {}
		
		jPwF.setText(password);
	}

	/**
	 * dient zur Ermittlung der im Panel eingegebenen Verbindungsdaten
	 * 
	 * @return enthält die im Panel eingegebenen Verbindungsdaten
	 */
	public Document getConnectionInfo(){
		// Returns null when the default connection is selected. Otherwise it builds a "connection"
		// root whose text is the driver name, with server, database, login and password children.
		if(hasSpecificConnection()){
			Document dConn = new Document();
			Element eConn = new Element("connection");
			String sConn = (String) jCB_Conn.getSelectedItem();
			if(sConn != null){
				eConn.setText(sConn);
			}

			Element eServer = new Element("server");
			String sServer = jTF_Server.getText();
			if(sServer != null){
				eServer.setText(sServer);
			}
			
			Element eDatabase = new Element("database");
			String sDatabase = jTF_DB.getText();
			if(sDatabase != null){
				eDatabase.setText(sDatabase);
			}
			
			Element eLogin = new Element("login");
			String sLogin = jTF_Login.getText();
			if(sLogin != null){
				eLogin.setText(sLogin);
			}
			
			Element ePw = new Element("password");
			char[] cPw = jPwF.getPassword();

			if(cPw != null){
				String sPw = String.valueOf(cPw);
				String encryptedPassword = "";
				try{
					// The password is stored encrypted; if encryption fails it is written as an
					// empty string.
					encryptedPassword = new Crypter().encrypt(sPw);
				} catch(Exception ignore) {}
				
				ePw.setText(encryptedPassword);
			}
			
			dConn.setRootElement(eConn);
			eConn.addContent(eServer);
			eConn.addContent(eDatabase);
			eConn.addContent(eLogin);
			eConn.addContent(ePw);
			
			return dConn;
		}
		return null;
	}


	/**
	 * Funktion zum Einschalten aller Eingabe- und Textfelder in der Gruppe 'spezifische Verbindung'
	 */
	public void enableSpecificConnection(){
		jCB_Conn.setEnabled(true);
		jL_DB.setEnabled(true);
		jTF_DB.setEnabled(true);
		jTF_DB.setEditable(true);
		jL_Server.setEnabled(true);
		jTF_Server.setEnabled(true);
		jL_Login.setEnabled(true);
		jTF_Login.setEnabled(true);
		jL_Pw.setEnabled(true);
		jPwF.setEnabled(true);
	}

	/**
	 * Funktion zum Ausschalten aller Eingabe- und Textfelder in der Gruppe 'spezifische Verbindung'
	 */
	public void disableSpecificConnection(){
		jCB_Conn.setEnabled(false);
		jL_DB.setEnabled(false);
		jTF_DB.setEnabled(false);
		jTF_DB.setEditable(false);
		jL_Server.setEnabled(false);
		jTF_Server.setEnabled(false);
		jL_Login.setEnabled(false);
		jTF_Login.setEnabled(false);
		jL_Pw.setEnabled(false);
		jPwF.setEnabled(false);
	}

	/**
	 * dient zum Sperren bzw. Freigeben des Panels
	 * 
	 * @param bEnabled enthält den Wert, der angibt, ob das Panel gesperrt oder freigegeben werden soll
	 */
	public void setEnabled(boolean bEnabled){
		// Overridden so the child components follow the panel's state. jB_Info is not included and
		// stays usable.
		super.setEnabled(bEnabled);
		jRB_Default.setEnabled(bEnabled);
		jRB_Specific.setEnabled(bEnabled);
		jCB_Conn.setEnabled(bEnabled);
		jL_DB.setEnabled(bEnabled);
		jTF_DB.setEnabled(bEnabled);
		jTF_DB.setEditable(bEnabled);
		jL_Server.setEnabled(bEnabled);
		jTF_Server.setEnabled(bEnabled);
		jL_Login.setEnabled(bEnabled);
		jTF_Login.setEnabled(bEnabled);
		jL_Pw.setEnabled(bEnabled);
		jPwF.setEnabled(bEnabled);
		jB_Server.setEnabled(bEnabled);
		jB_Apply.setEnabled(bEnabled);

	}

	/**
	 * dient zum Löschen der anzuzeigenden Verbindungsdaten
	 */
	public void clearConnectionInfo(){

		// Resets the panel to the default connection.
		jRB_Specific.setSelected(false);
		jRB_Default.setSelected(true);

		// Preselects the current SQL type.
		fillDrivers(ConnectionManager.getSqlTyp());

		disableSpecificConnection();
		jTF_Server.setText("");
		jTF_DB.setText("");
		jTF_Login.setText("");
		jPwF.setText("");
	}
	
	/**
	 * dient zur Ermittlung von Standardinformationen über einen Treiber
	 * 
	 * Es wird geprüft, ob
	 * 	- der Server ein Pflichtfeld ist und ggf. aktiviert
	 * 	- bzw. deaktiviert werden muss
	 * 	- die Datenbank ein Pflichtfeld ist und ggf. aktiviert
	 * 	- bzw. deaktiviert werden muss
	 * 
	 * @param sKey enthält den Treibernamen, der abgefragt wird
	 */
	public void getDriverInformation(String sKey){
		// Driver properties decide whether the server and database fields apply. A field that is
		// not needed is cleared and disabled.
		DriverInformationSet dis = JdbcDriverManager.getDriverInformationSet(sKey);
		
		if(dis.needsServer()){
			jL_Server.setEnabled(true);
			jTF_Server.setEnabled(true);
		}
		else{
			jTF_Server.setText("");
			jL_Server.setEnabled(false);
			jTF_Server.setEnabled(false);			
		}

		if(dis.needsDatabase()){
			jL_DB.setEnabled(true);
			jTF_DB.setEnabled(true);
		}
		else{
			jTF_DB.setText("");
			jL_DB.setEnabled(false);
			jTF_DB.setEnabled(false);			
		}
		
		repaint();
	}
		
	
	void jB_Server_actionPerformed(ActionEvent e) {

		// Modal dialog: this call blocks until the driver manager is closed.
		JdbcDriverManagerDialog jman = new JdbcDriverManagerDialog(parentFrame, "JDBC-Treiber Manager", true);
		jman.show();
		// the driver manager may have activated or removed drivers
		fillDrivers((String) jCB_Conn.getSelectedItem());
		// selecting a driver enables its fields, which stay off for the default connection
		if(!hasSpecificConnection()){
			disableSpecificConnection();
		}
	}

	/**
	 * The combo box is refilled from the activated drivers, so it reflects the current driver
	 * configuration. sDriver is selected again; if it is missing, the first entry stays selected.
	 */
	private void fillDrivers(String sDriver){
		try{
			jCB_Conn.removeAllItems();
		} catch(Exception ignore){}

		LinkedList lDrivers = JdbcDriverManager.getActivatedDrivers();
		Iterator iDrivers = lDrivers.iterator();
		while(iDrivers.hasNext()){
			jCB_Conn.addItem((String) iDrivers.next());
		}

		try{
			jCB_Conn.setSelectedItem(sDriver.trim());
		} catch(Exception ignore){}
	}
	
	void jB_Info_actionPerformed(ActionEvent e) {

		//Einige Infos über die Datenbank anzeigen
		new Hinweis(metaManager.getDatabaseInfo(getConnectionInfo())).show();

	}


	/**
	 * dient zur Überprüfung, ob das Panel eine spezifische Verbindung enthält
	 * 
	 * @return enthält den Wert, ob das Panel eine spezifische Verbindung enthält
	 */
	public boolean hasSpecificConnection(){
		return jRB_Specific.isSelected();
	}


	/**
	 * method for adding action listeners to the ConnectionComboBox
	 */
	public void addConnectionComboActionListener(ActionListener actionListener) {
		jCB_Conn.addActionListener(actionListener);
	}
	
	/**
	 * method for removing action listeners of the ConnectionComboBox
	 */
	public void removeConnectionComboActionListener(ActionListener actionListener) {
		jCB_Conn.removeActionListener(actionListener);
	}	
	
	void jCB_Conn_actionPerformed(ActionEvent e) {
		
		getDriverInformation( (String) jCB_Conn.getSelectedItem() );
		
	}
	
	void jRB_Specific_actionPerformed(ActionEvent e) {
		
		if(jRB_Specific.isSelected()){
			enableSpecificConnection();
		}
		else{
			disableSpecificConnection();
			clearConnectionInfo();
		}
	}
	
	void jRB_Default_actionPerformed(ActionEvent e) {

		// Both radio buttons share a button group, so the handler checks the specific button's
		// state rather than its own.
		if(jRB_Specific.isSelected()){
			enableSpecificConnection();
		}
		else{
			disableSpecificConnection();
			clearConnectionInfo();
		}
		
	}
	
	/**
	 * Only tests the connection: a connection that opens successfully is closed again at once in
	 * the finally block.
	 */
	void jB_Apply_actionPerformed(ActionEvent e) {

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The failure icon stays in place unless the connection attempt succeeds.
		setButtonIcon("connect_fault.gif");
		jB_Apply.setEnabled(false);
		Document dConn = getConnectionInfo();
		Connection conn = null;

		if(hasSpecificConnection()){
			try{
				conn = new JdbcConnectionSet(dConn).getConnection();
				setButtonIcon("connect.gif");
			} catch(Exception ex){
				new ErrorHandler("Verbindung konnte nicht aufgebaut werden!", ex).show();
			} finally{
				try{
					// conn stays null when the connection failed; the resulting exception is
					// swallowed here.
					conn.close();
				} catch(Exception ignore){}

				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		else{
			dConn = null;
			setButtonIcon("connect.gif");
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jB_Apply.setEnabled(true);

	}


	/**
	 * The icon is set on a newly started thread, not in the current event handler.
	 */
	private void setButtonIcon(final String sIcon){
		Thread t = new Thread(){
			public void run(){
				jB_Apply.setIcon(MyImage.getImageIcon(sIcon));
				repaint();
			}
		};
		t.start();
	}
	

	/**
	 * method for adding action listeners to the connect button
	 */
	public void addConnectButtonActionListener(ActionListener actionListener) {
		jB_Apply.addActionListener(actionListener);
	}
	
	/**
	 * method for removing action listeners of the connect button
	 */
	public void removeConnectButtonActionListener(ActionListener actionListener) {
		jB_Apply.removeActionListener(actionListener);
	}


	
	
}
