/*
 * Edits one database connection descriptor in a collapsible panel: a headline label sits above a
 * grid of fields for name, driver class, URL, driver file, domain, server, database, login and
 * password. Choosing a combo entry fills the driver class, URL and file with presets and enables
 * or disables the file and domain fields. The connection name is mirrored into the headline's
 * auxiliary text. setConnectionDescriptor loads a descriptor into the fields and keeps it, and
 * getConnectionDescriptor writes the fields back into that same object, so a descriptor must be
 * set before it is read. validate reapplies the current color scheme to the headline.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.jdbcmanager.DatabaseConnectionDescriptor;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.JFileChooserTextField;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ValidationSet;
import com.jaltelio.swingx.common.ColoredPanel;
import com.jaltelio.swingx.common.ExtendedComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

/**
 * 
 * DatabaseConnectionPanel
 * 
 */
public class DatabaseConnectionPanel extends JPanel
{
	/**
	 * Read once here for the initial headline colors and read again in validate, so a scheme
	 * changed in the settings takes effect the next time the panel is validated.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	private HeadlineLabel headlineLabel = new HeadlineLabel();
	
	private ColoredPanel jdbcPanel = new ColoredPanel();
	/**
	 * Collects the error text of the validated fields registered in init, which
	 * getConnectionDescriptor checks before writing anything.
	 */
	private ValidationSet validationSet = new ValidationSet();
	
	private JXLabel templateLabel = new JXLabel(ExsoFormSession.translator.translate("Vorlage"));
	private ExtendedComboBox templateComboBox = new ExtendedComboBox();
	
	private JXLabel nameLabel = new JXLabel(ExsoFormSession.translator.translate("Name"));
	private JValidatedTextField nameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

	private JXLabel classLabel = new JXLabel(ExsoFormSession.translator.translate("Treiberklasse"));
	private JValidatedTextField classTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

	private JXLabel urlLabel = new JXLabel(ExsoFormSession.translator.translate("URL"));
	private JValidatedTextField urlTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

	private JXLabel domainLabel = new JXLabel(ExsoFormSession.translator.translate("Domäne"));
	private JXLabel fileLabel = new JXLabel(ExsoFormSession.translator.translate("Datei"));
	private JFileChooserTextField fileTextField = new JFileChooserTextField();
	private JValidatedTextField domainTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	
	private JXLabel serverLabel = new JXLabel(ExsoFormSession.translator.translate("Server"));
	private JValidatedTextField serverTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	
	private JXLabel databaseLabel = new JXLabel(ExsoFormSession.translator.translate("Datenbank"));
	private JValidatedTextField databaseTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

	private JXLabel loginLabel = new JXLabel(ExsoFormSession.translator.translate("Login"));
	private JValidatedTextField loginTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

	private JXLabel passwordLabel = new JXLabel(ExsoFormSession.translator.translate("Passwort"));
	private JPasswordField passwordField = new JPasswordField();

	private FormTemplate formTemplate = null;
	/**
	 * The descriptor last passed to setConnectionDescriptor, null until then;
	 * getConnectionDescriptor updates and returns this same instance rather than a new one.
	 */
	private DatabaseConnectionDescriptor connectionDescriptor = null;
	/**
	 * Konstruktor
	 */
	public DatabaseConnectionPanel()
	{
		try
		{
			init();
		}
		catch (Exception ex)
		{
			// A failure while building the panel is shown through ErrorHandler instead of being
			// thrown to the caller.
			new ErrorHandler(ex).show();
		}
	}
	/**
	 * init
	 * @throws Exception
	 */
	private void init() throws Exception
	{
		this.setLayout(new BorderLayout());
		this.add(headlineLabel, BorderLayout.NORTH);
		this.add(jdbcPanel, BorderLayout.CENTER);
		// The headline collapses jdbcPanel, so only the grid hides while the headline stays
		// visible.
		headlineLabel.setPanelToMinimize(jdbcPanel);
		headlineLabel.setComponentToValidate(this);
		headlineLabel.setBackground(colorScheme.getBackgroundColor1());
		headlineLabel.setForeground(colorScheme.getForegroundColor1());		
		headlineLabel.setText(ExsoFormSession.translator.translate("Datenbank-Verbindung"));

		// Only these seven fields take part in validation; the file chooser and the password field
		// are not registered.
		validationSet.addJValidatedTextField(nameTextField);
		validationSet.addJValidatedTextField(classTextField);
		validationSet.addJValidatedTextField(urlTextField);
		validationSet.addJValidatedTextField(domainTextField);
		validationSet.addJValidatedTextField(serverTextField);
		validationSet.addJValidatedTextField(databaseTextField);
		validationSet.addJValidatedTextField(loginTextField);
		
		// Each input gets a preferred width of 200 but keeps its own preferred height, so all
		// fields start at a common width.
		nameTextField.setPreferredSize(new Dimension(200, (int)nameTextField.getPreferredSize().getHeight()));
		classTextField.setPreferredSize(new Dimension(200, (int)classTextField.getPreferredSize().getHeight()));
		fileTextField.setPreferredSize(new Dimension(200, (int)fileTextField.getPreferredSize().getHeight()));
		urlTextField.setPreferredSize(new Dimension(200, (int)urlTextField.getPreferredSize().getHeight()));
		domainTextField.setPreferredSize(new Dimension(200, (int)domainTextField.getPreferredSize().getHeight()));
		serverTextField.setPreferredSize(new Dimension(200, (int)serverTextField.getPreferredSize().getHeight()));
		databaseTextField.setPreferredSize(new Dimension(200, (int)databaseTextField.getPreferredSize().getHeight()));
		loginTextField.setPreferredSize(new Dimension(200, (int)loginTextField.getPreferredSize().getHeight()));
		passwordField.setPreferredSize(new Dimension(200, (int)passwordField.getPreferredSize().getHeight()));
		
		// Two label/field column pairs: columns 0-1 hold template, name, class, file, URL and
		// domain in rows 0-5, and columns 2-3 hold server, database, login and password in rows
		// 1-4. Fields get weightx 1 and take the extra width, while labels get 0. The last row of
		// each pair (domain, password) has a bottom inset of 5 instead of 0.
		jdbcPanel.setLayout(new GridBagLayout());
		jdbcPanel.add(templateLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(templateComboBox, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		jdbcPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(nameTextField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		jdbcPanel.add(classLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(classTextField, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		jdbcPanel.add(fileLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(fileTextField, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		
		jdbcPanel.add(urlLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(urlTextField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		jdbcPanel.add(domainLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		jdbcPanel.add(domainTextField, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		jdbcPanel.add(serverLabel, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(serverTextField, new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		jdbcPanel.add(databaseLabel, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(databaseTextField, new GridBagConstraints(3, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		jdbcPanel.add(loginLabel, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jdbcPanel.add(loginTextField, new GridBagConstraints(3, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		jdbcPanel.add(passwordLabel, new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		jdbcPanel.add(passwordField, new GridBagConstraints(3, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// Items are added before the action listener is attached, so filling the combo does not
		// run applyConnectionTemplate and overwrite the fields.
		fillTemplateCombo();
		templateComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The index picks the preset, and the displayed (translated) text becomes the
				// connection name.
				applyConnectionTemplate(templateComboBox.getSelectedIndex(), (String)templateComboBox.getSelectedItem());
			}
		});
		// Pressing Enter in the name field and leaving it both copy the typed name into the
		// headline, so the headline shows the current name either way.
		nameTextField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				headlineLabel.setAuxText(nameTextField.getText());
			}
		});
		nameTextField.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}
			public void focusLost(FocusEvent e)
			{
				headlineLabel.setAuxText(nameTextField.getText());
			}
		});
	}
	/**
	 * fillTemplateCombo
	 *
	 */
	private void fillTemplateCombo()
	{
		// Removing all items first lets the method run again without duplicates. The order of the
		// addItem calls fixes the indices that applyConnectionTemplate tests: 0 is the custom
		// entry and 1 to 6 are presets in the order added.
		templateComboBox.removeAllItems();
		templateComboBox.addItem(ExsoFormSession.translator.translate("benutzerdefiniert"));
		templateComboBox.addItem(ExsoFormSession.translator.translate("Microsoft® SQL-Server®"));
		templateComboBox.addItem(ExsoFormSession.translator.translate("Oracle®"));
		templateComboBox.addItem(ExsoFormSession.translator.translate("MySql®"));
		templateComboBox.addItem(ExsoFormSession.translator.translate("JDBC:ODBC"));
		templateComboBox.addItem(ExsoFormSession.translator.translate("IBM® DB2® iSeries®"));
		templateComboBox.addItem(ExsoFormSession.translator.translate("IBM® DB2® Windows"));
	}
	/**
	 * applyConnectionTemplate
	 */
	private void applyConnectionTemplate(int nIndex, String selectedEntry)
	{
		// The chosen entry's displayed text replaces the name on every selection, including the
		// custom entry at index 0.
		nameTextField.setText(selectedEntry);
		headlineLabel.setAuxText(selectedEntry);
		if (nIndex == 2)
		{
			classTextField.setText("oracle.jdbc.driver.OracleDriver");
			urlTextField.setText("jdbc:oracle:thin:@<SERVER>:1521:<DATENBANK>");
			fileTextField.setText("ojdbc7.jar");
			fileTextField.setEnabled(false);
			domainTextField.setEnabled(false);
		}
		else if (nIndex == 1)
		{
			classTextField.setText("net.sourceforge.jtds.jdbc.Driver");
			urlTextField.setText("jdbc:jtds:sqlserver://<SERVER>:1433/<DATENBANK>");
			fileTextField.setText("jtds.jar");
			fileTextField.setEnabled(false);
			domainTextField.setEnabled(true);
		}
		else if (nIndex == 3)
		{
			classTextField.setText("com.mysql.jdbc.Driver");
			urlTextField.setText("jdbc:mysql://<SERVER>/<DATENBANK>");
			fileTextField.setText("mysql-connector-java-3.0.15-ga-bin.jar");
			fileTextField.setEnabled(false);
			domainTextField.setEnabled(false);
		}
		else if (nIndex == 6)
		{
			classTextField.setText("com.ibm.db2.jcc.DB2Driver");
			urlTextField.setText("jdbc:db2://<SERVER>/<DATENBANK>");
			fileTextField.setText("db2jcc4.jar");
			fileTextField.setEnabled(false);
			domainTextField.setEnabled(false);
		}
		else if (nIndex == 5)
		{
			classTextField.setText("com.ibm.as400.access.AS400JDBCDriver");
			urlTextField.setText("jdbc:as400://<SERVER>");
			fileTextField.setText("jt400.jar");
			fileTextField.setEnabled(false);
			domainTextField.setEnabled(false);
		}
		else if (nIndex == 4)
		{
			classTextField.setText("sun.jdbc.odbc.JdbcOdbcDriver");
			urlTextField.setText("jdbc:odbc:<SERVER>");
			// Index 4 names no driver file, so the file field is emptied instead of filled but is
			// still disabled.
			fileTextField.clear();
			fileTextField.setEnabled(false);
			domainTextField.setEnabled(false);
		}
		else
		{
			// Index 0 and any index not tested above land here: class, URL and file are emptied,
			// and the file and domain fields become editable for a user-defined driver.
			classTextField.clear();
			urlTextField.clear();
			fileTextField.clear();
			fileTextField.setEnabled(true);
			domainTextField.setEnabled(true);
		}
	}
	/**
	 * clear
	 */
	public void clear()
	{
		// The file chooser and the password field are cleared separately because they are not
		// registered with validationSet. The stored descriptor and the combo selection are kept.
		validationSet.clear();
		fileTextField.clear();
		passwordField.setText("");
	}
	/**
	 * setConnectionDescriptor
	 * @param connectionDescriptor
	 */
	public void setConnectionDescriptor(DatabaseConnectionDescriptor connectionDescriptor)
	{
		// The reference is kept so that getConnectionDescriptor later writes into this same
		// object. The combo selection and the enabled state of the file and domain fields are not
		// changed here.
		this.connectionDescriptor = connectionDescriptor;
		nameTextField.setText(connectionDescriptor.getName());
		headlineLabel.setAuxText(connectionDescriptor.getName());
		classTextField.setText(connectionDescriptor.getClassname());
		urlTextField.setText(connectionDescriptor.getURL());
		fileTextField.setText(connectionDescriptor.getFilename());
		domainTextField.setText(connectionDescriptor.getDomain());
		serverTextField.setText(connectionDescriptor.getServer());
		databaseTextField.setText(connectionDescriptor.getDatabase());
		loginTextField.setText(connectionDescriptor.getLogin());
		passwordField.setText(String.valueOf(connectionDescriptor.getPassword()));
	}
	/**
	 * getConnectionDescriptor
	 * @return DatabaseConnectionDescriptor
	 * @throws Exception
	 */
	public DatabaseConnectionDescriptor getConnectionDescriptor() throws Exception
	{
		// A non-empty error text throws with that text as the message before any setter runs, so a
		// failed call leaves the descriptor unchanged.
		if (validationSet.getErrorText().length() > 0)
			throw new Exception(validationSet.getErrorText());
		connectionDescriptor.setName(nameTextField.getText());
		connectionDescriptor.setClassname(classTextField.getText());
		connectionDescriptor.setURL(urlTextField.getText());
		connectionDescriptor.setFilename(fileTextField.getText());
		connectionDescriptor.setDomain(domainTextField.getText());
		connectionDescriptor.setServer(serverTextField.getText());
		connectionDescriptor.setDatabase(databaseTextField.getText());
		connectionDescriptor.setLogin(loginTextField.getText());
		// The password is not covered by the validation check above, so any value, including an
		// empty one, is copied.
		connectionDescriptor.setPassword(passwordField.getPassword());
		return connectionDescriptor;
	}
	/**
	 * validate
	 * @see java.awt.Container#validate()
	 */
	public void validate()
	{
		// The scheme is looked up again on each validation so the headline follows the current
		// setting. This panel is reset to the look-and-feel's Panel.background, and the inner grid
		// is revalidated before the standard container validation.
		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
		headlineLabel.setBackground(colorScheme.getBackgroundColor1());
		headlineLabel.setForeground(colorScheme.getForegroundColor1());		
		setBackground(UIManager.getColor("Panel.background"));
		jdbcPanel.revalidate();
		super.validate();
	}
}
