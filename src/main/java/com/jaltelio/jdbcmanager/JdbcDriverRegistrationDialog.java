/*
 * Provides a dialog that creates or edits one JDBC driver entry in JDBC_RegDrivers.xml in the
 * working directory. While building its form, the dialog loads that file into a JDOM document.
 * When it is given an entry name, it fills the fields from the matching entry. The user can type
 * values, fill them from a database template, or pick driver files, which are copied into the
 * Drivers folder under the working directory. On Ok the form replaces any entry with the same name
 * in the shared document, with the URL placeholders replaced by the server and database fields,
 * and the whole document is written back to the file.
 */
package com.jaltelio.jdbcmanager;

import com.jaltelio.jdbcmanager.image.MyImage;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The left side holds the entry form; the right side holds the template buttons, the hint area and
 * Ok/Cancel. All widgets are fields so that the handlers below can read and reset them.
 */
public class JdbcDriverRegistrationDialog extends JDialog {
	protected JPanel settingsPanel = new JPanel();
	protected JPanel buttonsPanel = new JPanel();
	protected JButton jB_Ok = new JButton();
	protected JButton jB_Cancel = new JButton();
	protected GridBagLayout gridBagLayout1 = new GridBagLayout();
	protected JLabel jL_Name = new JLabel();
	protected JLabel jL_Connection = new JLabel();
	protected JValidatedTextField jTF_Name = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	protected JValidatedTextField jTF_Connection = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	protected JLabel jLFiles = new JLabel();
	protected JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Holds only file names, not paths; on Ok the names are joined with semicolons into the files
	 * element. jB_Fill replaces the model behind this list, so code must read the mod_Files field
	 * rather than keep its own reference.
	 */
	protected JList jList_Files = new JList();
	protected DefaultListModel mod_Files = new DefaultListModel();
	protected JButton jB_Files = new JButton();
	protected JLabel jL_Treiber = new JLabel();
	protected JValidatedTextField jTF_Treiber = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	protected JPanel templateBackPanel = new JPanel();
	protected JLabel jL_Hinweis = new JLabel();
	protected JPanel templatePanel = new JPanel();
	protected GridBagLayout gridBagLayout2 = new GridBagLayout();
	protected JRadioButton jRB_Oracle = new JRadioButton();
	protected JRadioButton jRB_Microsoft = new JRadioButton();
	protected JRadioButton jRB_MySql = new JRadioButton();
	protected JRadioButton jRB_DB2 = new JRadioButton();
	protected JRadioButton jRB_Centura = new JRadioButton();
	protected JRadioButton jRB_Access = new JRadioButton();
	protected JButton jB_Fill = new JButton();
	protected ButtonGroup buttonGroup1 = new ButtonGroup();
	protected JLabel jL_Muster = new JLabel();
	protected JScrollPane jScrollPane2 = new JScrollPane();
	protected JTextArea jTA_Hinweis = new JTextArea();
	protected JPanel jPanel5 = new JPanel();
	protected FlowLayout flowLayout1 = new FlowLayout();
	protected GridBagLayout gridBagLayout3 = new GridBagLayout();
	protected GridBagLayout gridBagLayout5 = new GridBagLayout();
	/**
	 * Name of the entry to edit, which loadProps matches against a driver element's own text; it
	 * is empty for a new entry.
	 */
	protected String sTreiber = new String();
	/**
	 * Parsed registry document shared by loading, editing and saving; it stays null until
	 * loadRegisteredDrivers parses a non-empty file.
	 */
	protected Document dRegDrivers = null;
	protected JLabel jL_Domain = new JLabel();
	protected JLabel jL_Server = new JLabel();
	protected JLabel jL_Database = new JLabel();
	protected JValidatedTextField jTF_Domain = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	protected JValidatedTextField jTF_Server = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	protected JValidatedTextField jTF_Database = new JValidatedTextField(
			JValidatedTextField.TYPE_STRING, 0, "");
	JRadioButton jRB_AS400 = new JRadioButton();

	/**
	 * Opens the form for an existing entry. jbInit must run first because it loads dRegDrivers,
	 * which loadProps then searches for sTreiber. Any exception during setup is printed and the
	 * dialog is still created, possibly with an empty form.
	 */
	public JdbcDriverRegistrationDialog(Frame frame, String title,
			boolean modal, String sTreiber) {
		super(frame, title, modal);

		try {
			this.sTreiber = sTreiber;
			jbInit();

			loadProps(sTreiber);

			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Creates a non-modal dialog for a new entry, with no owner and an empty title.
	 */
	public JdbcDriverRegistrationDialog()
	{
		this(null, "", false); 
	}

	/**
	 * Creates the form for a new entry; jbInit still loads the registry document, so Ok has
	 * something to add to.
	 */
	public JdbcDriverRegistrationDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);

		try {
			jbInit();

			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the widgets and layouts, centers the dialog, loads the registry document and groups
	 * the template radio buttons. It runs before pack, so the preferred sizes set here decide the
	 * packed size.
	 */
	void jbInit() throws Exception {
		jB_Ok.setFont(GUIsettings.getSystemFont());
		jB_Ok.setMaximumSize(new Dimension(94, 23));
		jB_Ok.setMinimumSize(new Dimension(94, 23));
		jB_Ok.setPreferredSize(new Dimension(94, 23));
		jB_Ok.setMnemonic('O');
		jB_Ok.setText("Ok");
		jB_Ok.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_Ok_actionPerformed(e);
			}
		});

		jB_Cancel.setFont(GUIsettings.getSystemFont());
		jB_Cancel.setMaximumSize(new Dimension(94, 23));
		jB_Cancel.setMinimumSize(new Dimension(94, 23));
		jB_Cancel.setPreferredSize(new Dimension(94, 23));
		jB_Cancel.setMnemonic('A');
		jB_Cancel.setText("Abbrechen");
		jB_Cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_Cancel_actionPerformed(e);
			}
		});

		settingsPanel.setLayout(gridBagLayout1);
		jL_Name.setFont(GUIsettings.getSystemFont());
		jL_Name.setMaximumSize(new Dimension(55, 17));
		jL_Name.setMinimumSize(new Dimension(55, 17));
		jL_Name.setPreferredSize(new Dimension(55, 17));
		jL_Name.setText("Name");
		jL_Connection.setFont(GUIsettings.getSystemFont());
		jL_Connection.setMaximumSize(new Dimension(30, 17));
		jL_Connection.setMinimumSize(new Dimension(30, 17));
		jL_Connection.setPreferredSize(new Dimension(30, 17));
		jL_Connection.setText("URL");

		jTF_Name.setMinimumSize(new Dimension(100, 21));
		jTF_Name.setPreferredSize(new Dimension(160, 21));
		jTF_Name.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jTF_Name_focusGained(e);
			}
		});

		jTF_Connection.setMinimumSize(new Dimension(100, 21));
		jTF_Connection.setPreferredSize(new Dimension(160, 21));
		jTF_Connection.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jTF_Connection_focusGained(e);
			}
		});
		jLFiles.setFont(GUIsettings.getSystemFont());
		jLFiles.setText("Dateien");
		jB_Files.setMaximumSize(new Dimension(27, 27));
		jB_Files.setMinimumSize(new Dimension(27, 27));
		jB_Files.setPreferredSize(new Dimension(27, 27));
		jB_Files.setIcon(new ImageIcon(MyImage.class.getResource("open.gif")));
		jB_Files.setVerticalAlignment(SwingConstants.TOP);
		jB_Files.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_Files_actionPerformed(e);
			}
		});
		jL_Treiber.setFont(GUIsettings.getSystemFont());
		jL_Treiber.setMaximumSize(new Dimension(70, 14));
		jL_Treiber.setMinimumSize(new Dimension(70, 14));
		jL_Treiber.setPreferredSize(new Dimension(70, 14));
		jL_Treiber.setText("Treiberklasse");
		jTF_Treiber.setMinimumSize(new Dimension(100, 21));
		jTF_Treiber.setPreferredSize(new Dimension(160, 21));
		jTF_Treiber.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jTF_Treiber_focusGained(e);
			}
		});
		jList_Files.setFont(GUIsettings.getSystemFont());
		templateBackPanel.setLayout(gridBagLayout3);
		jL_Hinweis.setOpaque(true);
		jL_Hinweis.setBackground(new Color(255, 130, 0));
		jL_Hinweis.setForeground(Color.white);
		jL_Hinweis.setFont(GUIsettings.getSystemFontBold());
		jL_Hinweis.setBorder(BorderFactory.createEtchedBorder());
		jL_Hinweis.setText(" Hinweise");
		jRB_Oracle.setFont(GUIsettings.getSystemFont());
		jRB_Oracle.setMnemonic('C');
		jRB_Oracle.setSelected(true);
		jRB_Oracle.setText("Oracle\u00ae RDBMS");
		templatePanel.setLayout(gridBagLayout2);
		jRB_Microsoft.setFont(GUIsettings.getSystemFont());
		jRB_Microsoft.setMnemonic('Q');
		jRB_Microsoft.setText("Microsoft\u00ae SQL-Server\u00ae");
		jB_Fill.setFont(GUIsettings.getSystemFont());
		jB_Fill.setMnemonic('E');
		jB_Fill.setText("Eintragen");
		jB_Fill.setVerticalTextPosition(SwingConstants.BOTTOM);
		jB_Fill.setHorizontalTextPosition(SwingConstants.CENTER);
		jB_Fill.setIcon(MyImage.getImageIcon("blaulinks.gif"));
		jB_Fill.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jB_Fill_actionPerformed(e);
			}
		});

		jRB_MySql.setFont(GUIsettings.getSystemFont());
		jRB_MySql.setMnemonic('Y');
		jRB_MySql.setText("MySql\u00ae");
		jL_Muster.setOpaque(true);
		jL_Muster.setBackground(new Color(0, 145, 0));
		jL_Muster.setForeground(Color.white);
		jL_Muster.setFont(GUIsettings.getSystemFontBold());
		jL_Muster.setBorder(BorderFactory.createEtchedBorder());
		jL_Muster.setText(" Muster-Eintr\u00e4ge");
		jTA_Hinweis.setBackground(new Color(255, 220, 120));
		jTA_Hinweis.setFont(GUIsettings.getSystemFont());
		buttonsPanel.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		jScrollPane1.setPreferredSize(new Dimension(160, 130));
		jScrollPane1.setRequestFocusEnabled(true);
		jScrollPane2.setMinimumSize(new Dimension(25, 80));
		jScrollPane2.setPreferredSize(new Dimension(160, 80));
		settingsPanel.setMinimumSize(new Dimension(240, 300));
		settingsPanel.setPreferredSize(new Dimension(260, 300));
		templatePanel.setMinimumSize(new Dimension(170, 200));
		templatePanel.setPreferredSize(new Dimension(170, 220));
		getContentPane().setLayout(gridBagLayout5);
		jRB_Centura.setFont(GUIsettings.getSystemFont());
		jRB_Centura.setMnemonic('G');
		jRB_Centura.setText("Gupta/Centura\u00ae");
		templateBackPanel.setMinimumSize(new Dimension(240, 300));
		templateBackPanel.setPreferredSize(new Dimension(260, 300));
		jL_Domain.setFont(GUIsettings.getSystemFontItalic());
		jL_Domain.setMaximumSize(new Dimension(140, 14));
		jL_Domain.setMinimumSize(new Dimension(140, 14));
		jL_Domain.setPreferredSize(new Dimension(140, 14));
		jL_Domain.setText("Dom\u00e4ne (Windows)");
		jL_Server.setFont(GUIsettings.getSystemFontItalic());
		jL_Server.setMaximumSize(new Dimension(140, 14));
		jL_Server.setMinimumSize(new Dimension(140, 14));
		jL_Server.setPreferredSize(new Dimension(140, 14));
		jL_Server.setText("Servername/IP (optional)");
		jL_Database.setFont(GUIsettings.getSystemFontItalic());
		jL_Database.setMaximumSize(new Dimension(120, 14));
		jL_Database.setMinimumSize(new Dimension(120, 14));
		jL_Database.setPreferredSize(new Dimension(120, 14));
		jL_Database.setText("Datenbank (optional)");
		jRB_Access.setFont(GUIsettings.getSystemFont());
		jRB_Access.setText("Microsoft Access");
		jRB_DB2.setFont(GUIsettings.getSystemFont());
		jRB_DB2.setMnemonic('2');
		jRB_DB2.setText("IBM\u00ae DB/2\u00ae");
		jRB_AS400.setFont(GUIsettings.getSystemFont());
		jRB_AS400.setMnemonic('4');
		jRB_AS400.setText("IBM\u00ae AS/400\u00ae");

		// settingsPanel rows are 0 name, 1 driver class, 2 URL, 3 domain, 4 server, 5 database
		// (added further down) and 6 the file list, with the open button in column 3. Most text
		// fields start in column 1 and span two columns; domain, server and database start in
		// column 2 because their labels span two.
		settingsPanel.add(jL_Name, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		settingsPanel.add(jL_Connection, new GridBagConstraints(0, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		settingsPanel.add(jTF_Connection, new GridBagConstraints(1, 2, 2, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		settingsPanel.add(jLFiles, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 0));
		// The file list spans four rows and takes all extra space in both directions; the 38-pixel
		// bottom inset keeps a gap below it.
		settingsPanel.add(jScrollPane1, new GridBagConstraints(1, 6, 2, 4, 1.0,
				2.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 38, 0), 0, 0));
		settingsPanel.add(jB_Files, new GridBagConstraints(3, 6, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		settingsPanel.add(jL_Treiber, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 0), 0, 0));
		settingsPanel.add(jTF_Treiber, new GridBagConstraints(1, 1, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		settingsPanel.add(jTF_Name, new GridBagConstraints(1, 0, 2, 1, 0.0,
				0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 0), 0, 0));
		settingsPanel.add(jPanel5, new GridBagConstraints(4, 4, 1, 3, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 3), 0, 0));
		jScrollPane1.getViewport().add(jList_Files, null);
		buttonsPanel.add(jB_Ok, null);
		buttonsPanel.add(jB_Cancel, null);
		// The content pane puts the form in column 0 with weight 1.0 and the template side in
		// column 1 with weight 0.7, so extra width is shared in that ratio. For example, 170 extra
		// pixels give 100 to the form and 70 to the templates.
		getContentPane().add(
				settingsPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(
				templateBackPanel,
				new GridBagConstraints(1, 0, 1, 1, 0.7, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		templateBackPanel.add(
				templatePanel,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		templatePanel.add(jL_Hinweis, new GridBagConstraints(0, 11, 3, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));
		templatePanel.add(jRB_Oracle, new GridBagConstraints(1, 2, 2, 1, 0.4,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		templatePanel.add(jRB_Microsoft, new GridBagConstraints(1, 3, 2, 1, 0.4,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		templatePanel.add(jRB_MySql, new GridBagConstraints(1, 4, 2, 1, 0.4,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		templatePanel.add(jRB_Centura, new GridBagConstraints(1, 7, 2, 1, 0.4,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		templatePanel.add(jRB_Access, new GridBagConstraints(1, 9, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		templatePanel.add(jRB_DB2, new GridBagConstraints(1, 5, 1, 1, 0.2, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// The Eintragen button fills column 0 over rows 2 to 9, beside the radio buttons; jRB_DB2
		// and jRB_AS400 share row 5 in columns 1 and 2.
		templatePanel.add(jB_Fill, new GridBagConstraints(0, 2, 1, 8, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		templatePanel.add(jL_Muster, new GridBagConstraints(0, 1, 4, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));
		// Only the hint area has vertical weight in templatePanel, so it takes all of that panel's
		// extra height.
		templatePanel.add(jScrollPane2, new GridBagConstraints(0, 12, 3, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 5), 0, 0));
		templatePanel.add(jRB_AS400, new GridBagConstraints(2, 5, 1, 1, 0.2,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		templateBackPanel.add(
				buttonsPanel,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		jScrollPane2.getViewport().add(jTA_Hinweis, null);
		// Binds the list to the initial model; jB_Fill later swaps in new models and binds each
		// one to the list.
		jList_Files.setModel(mod_Files);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog using preferred sizes, because pack has not run yet: x uses both
		// panels' widths, y only the form's height. With a 1920x1080 screen and 260x300 panels, x
		// = (1920 - 260 - 260) / 2 = 700 and y = (1080 - 300) / 2 = 390.
		this.setLocation((int) (screenSize.width
				- settingsPanel.getPreferredSize().getWidth() - templateBackPanel
				.getPreferredSize().getWidth()) / 2,
				(int) (screenSize.height - settingsPanel.getPreferredSize()
						.getHeight()) / 2);
		// By the end of jbInit all seven template buttons are in this one group, so only one can
		// be selected; the last three join after the registry is loaded.
		buttonGroup1.add(jRB_Oracle);
		buttonGroup1.add(jRB_Microsoft);
		buttonGroup1.add(jRB_MySql);
		buttonGroup1.add(jRB_Centura);
		settingsPanel.add(jL_Domain, new GridBagConstraints(0, 3, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 3));
		settingsPanel.add(jL_Server, new GridBagConstraints(0, 4, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 3));
		settingsPanel.add(jL_Database, new GridBagConstraints(0, 5, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 3));
		settingsPanel.add(jTF_Domain, new GridBagConstraints(2, 3, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		settingsPanel.add(jTF_Server, new GridBagConstraints(2, 4, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		settingsPanel.add(jTF_Database, new GridBagConstraints(2, 5, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		// Server and database start out editable; loadProps disables either field when the stored
		// URL lacks its placeholder.
		jTF_Server.setEnabled(true);
		jTF_Server.setEditable(true);
		jTF_Database.setEnabled(true);
		jTF_Database.setEditable(true);

		// The document is loaded here so that both constructors have it before loadProps or Ok
		// need it. If this throws, the constructor's catch prints the exception and the rest of
		// setup is skipped.
		loadRegisteredDrivers();
		buttonGroup1.add(jRB_DB2);
		buttonGroup1.add(jRB_Access);
		buttonGroup1.add(jRB_AS400);
	}

	/**
	 * Closes the dialog without writing anything to the file.
	 */
	void jB_Cancel_actionPerformed(ActionEvent e) {
		dispose();
	}

	void jB_Ok_actionPerformed(ActionEvent e) {
		// Alten Element-Eintrag loeschen

		// An emptied file was deleted on loading; loading again starts a new list.
		if (dRegDrivers == null) {
			try {
				loadRegisteredDrivers();
			} catch (Exception ex) {
			}
		}
		// If loading still fails there is no document to add to, so the dialog stays open and
		// shows a message.
		if (dRegDrivers == null) {
			new Hinweis("Problem mit Laden der registrierten Treiber").show();
			return;
		}
		Element eRegDriversRoot = dRegDrivers.getRootElement();
		String sName = jTF_Name.getText().trim();
		// Vielleicht ist der Eintrag schon vorhanden
		List lDrivers = eRegDriversRoot.getChildren();
		Iterator iDrivers = lDrivers.iterator();
		while (iDrivers.hasNext()) {
			Element eDriver = (Element) iDrivers.next();
			if (eDriver.getText().trim().equals(sName)) {
				eRegDriversRoot.removeContent(eDriver);
				// Stops right after the removal, so the iterator is not advanced over the changed
				// child list.
				break;
			}
		}

		// Zeichenkette erzeugen und in Datei schreiben
		try {
			sName.length();
			String sDriver = jTF_Treiber.getText().trim();
			String sConnection = jTF_Connection.getText().trim();
			String sDomain = jTF_Domain.getText().trim();
			// The domain is appended only to URLs starting with jdbc:jtds, compared
			// case-insensitively; for example, domain CORP adds ;domain=CORP. This happens before
			// the placeholders are substituted.
			if (sDomain != null
					&& sDomain.length() > 0
					&& sConnection.toLowerCase().startsWith("jdbc:jtds"))
				sConnection += ";domain=" + sDomain;
			String sServer = jTF_Server.getText().trim();
			String sDatabase = jTF_Database.getText().trim();
			// Replaces the first <SERVER> with the server field, and 8 is that placeholder's
			// length. An empty server field leaves the placeholder in the URL.
			int nIndex = sConnection.indexOf("<SERVER>");
			if (nIndex > -1 && sServer.length() > 0) {
				String sTemp = sConnection.substring(nIndex + 8);
				sConnection = sConnection.substring(0, nIndex) + sServer
						+ sTemp;
			}
			nIndex = sConnection.indexOf("<DATENBANK>");
			if (nIndex > -1 && sDatabase.length() > 0) {
				String sTemp = sConnection.substring(nIndex + 11);
				sConnection = sConnection.substring(0, nIndex) + sDatabase
						+ sTemp;
			}
			String sFiles = new String();
			// Builds a list with a leading semicolon; for example, a.jar and b.jar give
			// ;a.jar;b.jar.
			for (int i = 0; i < mod_Files.getSize(); i++) {
				try {
					String sFile = (String) mod_Files.getElementAt(i);
					sFiles += ";" + sFile;
				} catch (Exception ignore) {
					new Hinweis("Sie haben keine Treiberdatei angegeben!")
							.show();
				}
			}
			try {
				// Drops the leading semicolon. For an empty list, substring(1, 0) throws and the
				// catch stores an empty string, so an entry can be saved without files.
				sFiles = sFiles.substring(1, sFiles.length());
			} catch (Exception ex) {
				sFiles = new String("");
			}

			if (sName != null && sDriver != null && sConnection != null) {
				// Each entry is stored as a name element whose own text is the entry name, with
				// class, url and files children, which is the shape loadProps and the duplicate
				// check expect.
				Element eDriver = new Element("name");
				eDriver.setText(sName);
				Element eClass = new Element("class");
				eClass.setText(sDriver);
				eDriver.addContent(eClass);
				Element eURL = new Element("url");
				eURL.setText(sConnection);
				eDriver.addContent(eURL);
				Element eFiles = new Element("files");
				eFiles.setText(sFiles);
				eDriver.addContent(eFiles);

				// New entries are appended at the end, so an edited entry moves to the end of the
				// file.
				eRegDriversRoot.addContent(eDriver);

				try {
					// A save error is shown here without returning, so the dialog still closes
					// below.
					save(dRegDrivers);
				} catch (Exception ex) {
					new ErrorHandler(ex).show();
				}
			} else {
				new Hinweis(
						"Bitte f\u00fcllen Sie alle Felder (incl. Dateien) aus, sonst kann der Treiber nicht abgespeichert werden")
						.show();
				return;
			}
		} catch (Exception ex) {
			new ErrorHandler(
					"Bitte f\u00fcllen Sie alle Felder (incl. Dateien) aus, ansonsten kann der Treiber nicht abgespeichert werden",
					ex).show();
			return;
		}

		dispose();
	}

	/**
	 * Serializes the whole document as ISO-8859-1 and writes it to JDBC_RegDrivers.xml in the
	 * working directory; a null document writes nothing. A false result from FileManager only
	 * shows a notice, while an exception is rethrown with the target path added to its message.
	 */
	public void save(Document dRegDrivers) throws Exception {
		if (dRegDrivers != null) {
			String sSep = System.getProperty("file.separator"); // "\\" oder "/"
			String sUserDir = System.getProperty("user.dir");

			try {
				// Registrierte Treiber als XML-Struktur ins Arbeitsverzeichnis
				// schreiben
				String sRegDriversFile = XMLConverter.jdom2string(
						dRegDrivers, false, "ISO-8859-1", "");
				if (!FileManager.String2File(sRegDriversFile, sUserDir + sSep
						+ "JDBC_RegDrivers.xml", true)) {
					new Hinweis("Problem mit Abspeichern der registrierten Treiber")
					.show();
				}
			} catch (Exception ex) {
				throw new Exception("Exception saving driver settings to "
						+ sUserDir + sSep + "JDBC_RegDrivers.xml: \r\n"
						+ ex.getMessage());
			}
		}
	}

	/**
	 * Fills the form from the first entry whose own text equals sTreiber exactly, without
	 * trimming. A null or empty sTreiber leaves the form untouched. Any exception, such as one
	 * from a null dRegDrivers or a missing url child, is caught, which can leave the form partly
	 * filled or empty.
	 */
	void loadProps(String sTreiber) {
		if (sTreiber == null || sTreiber.length() == 0)
			return;
		try {
			Element eRegDriversRoot = dRegDrivers.getRootElement();
			List lDrivers = eRegDriversRoot.getChildren();
			Iterator iDrivers = lDrivers.iterator();
			while (iDrivers.hasNext()) {
				Element eDriver = (Element) iDrivers.next();
				if (eDriver.getText().equals(sTreiber)) {
					String sName = eDriver.getText();
					String sClass = eDriver.getChildText("class");
					String sURL = eDriver.getChildText("url");
					// A saved URL keeps a placeholder only if its field was empty on save, so each
					// field is editable exactly when a value can still be substituted into it.
					if (sURL.indexOf("<DATENBANK>") == -1) {
						jTF_Database.setEnabled(false);
						jTF_Database.setEditable(false);
					} else {
						jTF_Database.setEnabled(true);
						jTF_Database.setEditable(true);
					}
					if (sURL.indexOf("<SERVER>") == -1) {
						jTF_Server.setEnabled(false);
						jTF_Server.setEditable(false);
					} else {
						jTF_Server.setEnabled(true);
						jTF_Server.setEditable(true);
					}
					String sFiles = eDriver.getChildText("files");

					jTF_Name.setText(sName);
					jTF_Connection.setText(sURL);
					jTF_Treiber.setText(sClass);
					// Splits the stored list on semicolons, skipping empty tokens, and appends the
					// names to the current model; for example, a.jar;b.jar adds two names.
					StringTokenizer tokenizer = new StringTokenizer(sFiles,
							";", false);
					while (tokenizer.hasMoreTokens()) {
						mod_Files.addElement(tokenizer.nextToken());
					}
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies each chosen file into the Drivers folder under the working directory and lists its
	 * bare name. A cancelled chooser returns an empty array, so nothing is added. A copy error is
	 * shown, but the name is still listed.
	 */
	void jB_Files_actionPerformed(ActionEvent e) {
		Frame frame = new Frame();
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.showDialog(frame, "Auswahl");
		File[] file = chooser.getSelectedFiles();
		for (int i = 0; i < file.length; i++) {
			System.out.println(file[i].getName());
			// Treiberdatei in den Driver-Ordner kopieren
			String sName = file[i].getName();
			String sSep = System.getProperty("file.separator"); // "\\" oder "/"
			String sDriverDir = System.getProperty("user.dir") + sSep
					+ "Drivers" + sSep;
			try {
				String sSource = file[i].getAbsolutePath();
				String sDestination = sDriverDir + sName;
				// A file picked from the Drivers folder itself is not copied (copyFile compares
				// the files, not the path strings).
				if (!sSource.equalsIgnoreCase(sDestination))
					JdbcDriverManager.copyFile(sSource, sDestination);
			} catch (Exception ex) {
				new ErrorHandler(ex).show();
			}

			mod_Files.addElement(sName);
		}
	}

	/**
	 * These focus handlers show help in the hint area for the field just entered; the URL help
	 * mentions the <SERVER> and <DATENBANK> placeholders that Ok substitutes.
	 */
	void jTF_Treiber_focusGained(FocusEvent e) {
		jTA_Hinweis
				.setText("Hier bitte die Treiberklasse eintragen oder\r\nDatenbanktyp ausw\u00e4hlen und 'Eintragen' w\u00e4hlen. \r\nF\u00fcr andere Datenbanken bitte in der jeweiligen \r\nDokumentation zum JDBC-Treiber nachschauen.");
	}

	void jTF_Connection_focusGained(FocusEvent e) {
		jTA_Hinweis
				.setText("Verbindungs-Sequenz (URL) eintragen oder\r\nDatenbanktyp ausw\u00e4hlen und 'Eintragen'. \r\nOptional: <SERVER> (Servername/IP-Adresse)\r\nund <DATENBANK> (Datenbankname).\r\nF\u00fcr andere Datenbanken bitte in der jeweiligen \r\nDokumentation zum JDBC-Treiber nachschauen.");
	}

	void jTF_Name_focusGained(FocusEvent e) {
		jTA_Hinweis.setText("Hier k\u00f6nnen Sie einen beliebigen Namen eingeben.");
	}

	/**
	 * Fills name, class, URL and files from the selected template. It first re-enables server and
	 * database and resets the server label, which undoes changes from loadProps or an earlier
	 * jRB_Access fill.
	 */
	void jB_Fill_actionPerformed(ActionEvent e) {
		jTF_Server.setEnabled(true);
		jTF_Server.setEditable(true);
		jTF_Database.setEnabled(true);
		jTF_Database.setEditable(true);
		jL_Server.setText("Servername/IP (optional)");
		if (jRB_Oracle.isSelected()) {
			jTF_Name.setText("Oracle\u00ae");
			jTF_Treiber.setText("oracle.jdbc.driver.OracleDriver");
			jTF_Connection
					.setText("jdbc:oracle:thin:@<SERVER>:1521:<DATENBANK>");
			// A new model, bound to the list, replaces any earlier files; because mod_Files is
			// reassigned, Ok reads the new model.
			mod_Files = new DefaultListModel();
			jList_Files.setModel(mod_Files);
			mod_Files.addElement("ojdbc7.jar");
		} else if (jRB_Microsoft.isSelected()) {
			jTF_Name.setText("Microsoft\u00ae SQL-Server\u00ae");
			jTF_Treiber.setText("net.sourceforge.jtds.jdbc.Driver");
			jTF_Connection.setText("jdbc:jtds:sqlserver://<SERVER>:1433/<DATENBANK>");
			mod_Files = new DefaultListModel();
			jList_Files.setModel(mod_Files);
			mod_Files.addElement("jtds.jar");
		} else if (jRB_MySql.isSelected()) {
			jTF_Name.setText("MySql\u00ae");
			jTF_Treiber.setText("com.mysql.jdbc.Driver");
			jTF_Connection.setText("jdbc:mysql://<SERVER>/<DATENBANK>");
			mod_Files = new DefaultListModel();
			jList_Files.setModel(mod_Files);
			mod_Files.addElement("mysql-connector-java-3.0.15-ga-bin.jar");
		} else if (jRB_DB2.isSelected()) {
			jTF_Name.setText("DB2");
			jTF_Treiber.setText("com.ibm.db2.jcc.DB2Driver");
			jTF_Connection.setText("jdbc:db2://<SERVER>/<DATENBANK>");
			mod_Files = new DefaultListModel();
			jList_Files.setModel(mod_Files);
			mod_Files.addElement("db2jcc4.jar");
		} else if (jRB_AS400.isSelected()) {
			jTF_Name.setText("AS400");
			jTF_Treiber.setText("com.ibm.as400.access.AS400JDBCDriver");
			jTF_Connection.setText("jdbc:as400://<SERVER>");
			mod_Files = new DefaultListModel();
			jList_Files.setModel(mod_Files);
			mod_Files.addElement("jt400.jar");
		} else if (jRB_Access.isSelected()) {
			jTF_Name.setText("Microsoft Access");
			jTF_Treiber.setText("net.ucanaccess.jdbc.UcanaccessDriver");
			jTF_Connection.setText("jdbc:ucanaccess://<SERVER>");
			mod_Files = new DefaultListModel();
			jList_Files.setModel(mod_Files);
			mod_Files.addElement("ucanaccess-2.0.9.3.jar");
			// For this template the <SERVER> placeholder stands for the database file path, so the
			// server label asks for that path instead.
			jL_Server.setText("Pfad zur Datenbankdatei (notwendig)");
		} else if (jRB_Centura.isSelected()) {
			jTF_Name.setText("Gupta/Centura\u00ae");
			jTF_Treiber.setText("jdbc.gupta.sqlbase.SqlbaseDriver");
			jTF_Connection.setText("jdbc:sqlbase://<SERVER>:2155/<DATENBANK>");
			mod_Files = new DefaultListModel();
			jList_Files.setModel(mod_Files);
			mod_Files.addElement("SQLBaseJDBC.jar");

		}
	}

	/**
	 * Reads JDBC_RegDrivers.xml from the working directory into dRegDrivers, first creating the
	 * file with an empty RegisteredJDBCDrivers root if it does not exist. The local variable
	 * shadows the field, so the field changes only after a successful parse.
	 */
	void loadRegisteredDrivers() throws Exception {
		Document dRegDrivers = null;
		String sSep = System.getProperty("file.separator"); // "\\" oder "/"
		String sPfad = System.getProperty("user.dir"); // "user.dir" -->
														// Arbeitsverzeichnis
														// der Anwendung

		File regDriversFile = new File(sPfad + sSep + "JDBC_RegDrivers.xml");
		if (!regDriversFile.exists()) {
			dRegDrivers = new Document();
			Element eRegDriversRoot = new Element("RegisteredJDBCDrivers");
			dRegDrivers.setRootElement(eRegDriversRoot);
			save(dRegDrivers);
		}

		String sRegDrivers = FileManager.File2String(regDriversFile);

		// When the content is null or empty, the file is deleted and the field keeps its old
		// value, so the next call finds no file and creates a fresh one.
		if (sRegDrivers == null || sRegDrivers.length() == 0) {
			new Hinweis(regDriversFile.getAbsolutePath() + "\r\nist leer!");
			regDriversFile.delete();
			return;
		} else {
			dRegDrivers = XMLConverter.string2jdom(sRegDrivers);
			this.dRegDrivers = dRegDrivers;
		}
	}
}
