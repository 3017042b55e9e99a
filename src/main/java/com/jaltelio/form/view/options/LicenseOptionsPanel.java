/*
 * Displays the current license data in a single-row table and lets the user import a license file.
 * The import button opens a file chooser filtered to .properties and copies the chosen file to a
 * fixed name in the user directory. It then asks LicenseChecker to refresh and calls loadSettings,
 * which clears the table and refills it from LicenseChecker. Field initializers depend on each
 * other in declaration order: the translator feeds the column names and button labels, the names
 * feed the model, and the model feeds the table.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.InformationPane;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LicenseOptionsPanel extends BasicOptionsPanel { 

//----------global variables
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Serves as parent for the file chooser and notices, and as context for translations in the
	 * import handler.
	 */
	private OptionsFrame optionsFrame = null;
	private InformationPane infoPane = new InformationPane();
	private Translator translator = Translator.getInstance();
	private JScrollPane licenseScrollPane = new JScrollPane();
	/**
	 * This field must stay below translator and above licenseModel: field initializers run top to
	 * bottom, so moving it would hand null to one of them.
	 */
	private Object oColumnNames[] = {
			translator.translate("Produkt"), 
			translator.translate("Kunde"), 
			translator.translate("Seriennummer"), 
			translator.translate("Anzahl Benutzer")
	};
	private DefaultTableModel licenseModel = new DefaultTableModel (oColumnNames, 0);
	/**
	 * The table is built directly on licenseModel, so loadSettings only has to change the model.
	 */
	private JTable licenseTable = new JTable(licenseModel);
	private JPanel buttonsPanel = new JPanel ();
	private JCommandButton importLicenseButton = new JCommandButton (
			translator.translate("Lizenz einlesen"), 
			colorScheme.getSvgIcon("add.svg", new Dimension (32, 32)));
	@SuppressWarnings("unused")
	private JCommandButton dropLicenseButton = new JCommandButton (
			translator.translate("Lizenz entfernen"), 
			colorScheme.getSvgIcon("error.svg", new Dimension (32, 32)));
		
//----------constructor
	public LicenseOptionsPanel (OptionsFrame optionsFrame) {
		super();
		
		this.optionsFrame = optionsFrame;
		
		try {
		  // Errors while building the panel are shown instead of thrown, so construction always
		  // completes.
		  init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

//----------private methods
	private void init()
	throws Exception {		
		setLayout (new BorderLayout());
		buttonsPanel.setLayout (new VerticalFlowLayout (0, 5, 5, false, false));
		
		// The heading is one HTML size above the body text, for example 4 against 3 when
		// getHTMLFontSize() returns 3.
		infoPane.setText(new StringBuilder("<html><body><font face=\"Sans-Serif\" size=")
				.append(String.valueOf(GUIsettings.getHTMLFontSize()+1))
				.append("><b>ExsoForm-Lizenzen</b><font><br/>")
				.append("<font face=\"Sans-Serif\" size=").append(String.valueOf(GUIsettings.getHTMLFontSize()))
				.append(">Der einfache Editor muss nicht lizensiert werden, für die Versionen \"Editor Plus!\" und \"Designer\" erhalten Sie <br/>") 
				.append("eine Lizenzdatei, die Sie hier einlesen können. ")
				.append("</font></body></html>")
				.toString());
		infoPane.setImage(null);
		// Only the import button goes into the side panel.
		buttonsPanel.add (importLicenseButton);
			
		licenseScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
		licenseScrollPane.getViewport().add (licenseTable);
		add (licenseScrollPane, BorderLayout.CENTER);
		add (infoPane, BorderLayout.NORTH);
		add (buttonsPanel, BorderLayout.EAST);
		
		licenseTable.setGridColor (colorScheme.getBorderColor());
		licenseTable.setShowVerticalLines(false);
		// Row height is 21 times the GUI scale, truncated: a scale of 1.25 gives 26.25, so 26
		// pixels.
		licenseTable.setRowHeight((int)(21.0 * GUIsettings.getScale()));
		licenseTable.setFont(GUIsettings.getSystemFont());
		
        TableColumnModel columnModel = licenseTable.getColumnModel();
        TableColumn column;
        
		//Initialisiere Spaltenüberschriften und ggf. deren Sensitivität
		for (int i=0; i<columnModel.getColumnCount(); i++) {
            column = columnModel.getColumn(i);
            column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
		}
		
		//Initialisiere Headerzurodnung
		JTableHeader table1Header = licenseTable.getTableHeader();
		
		// Shared by the header's motion listener and the exit handler, so it is final for capture
		// by the anonymous class.
		final TableMouseMotionAdapter tmma_Table1 = new TableMouseMotionAdapter(licenseTable);
		
		table1Header.addMouseMotionListener(tmma_Table1);
		table1Header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				// Clears the adapter's column selection when the pointer leaves the header.
				tmma_Table1.deselectColumns();
		    }
		}); 

		//Initialisiere Verhalten der Buttons
		importLicenseButton.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				// Starts in the last used directory; the .properties filter is both added and
				// preselected.
				JFileChooser fileChooser = new JFileChooser (EXSOSystemFunctions.getLastPath());
				SuffixAwareFilter licenseFilter = new SuffixAwareFilter ("properties", translator.translate(optionsFrame, "Lizenzdatei (*.properties)"));
				fileChooser.addChoosableFileFilter (licenseFilter);
				fileChooser.setFileFilter (licenseFilter);
				
				int state = fileChooser.showOpenDialog(optionsFrame);
				// Cancel, closing the dialog or a chooser error all end the action without any
				// change.
				if (state != JFileChooser.APPROVE_OPTION) {
				      return;
				}
				File sourceFile = fileChooser.getSelectedFile();			
				String destinationPath = EXSOSystemFunctions.getUserDir();
				String sSep = System.getProperty ("file.separator");
				// A separator is appended only when missing, so a user dir of /home/u and one of
				// /home/u/ both yield /home/u/ExsoForm.licence.properties.
				if (!destinationPath.endsWith(sSep)) {
					destinationPath = new StringBuilder (destinationPath).append(sSep).toString();
				}
				destinationPath = new StringBuilder (destinationPath).append("ExsoForm.licence.properties").toString();
				
				//Quell- und Ziel-Pfad vergleichen, wenn gleich unbedingt sofort stoppen!
				String sourcePath = sourceFile.getAbsolutePath();
				// The comparison ignores case, so a source that differs from the destination only
				// in letter case is also rejected.
				if (sourcePath.equalsIgnoreCase(destinationPath)) {
					new Hinweis (translator.translate(optionsFrame, "Quelle und Ziel stimmen überein, bitte wählen Sie eine andere Datei aus.")).show();
				} else {
					//Prüfen Sie die vorhandenße der entsprechenden Datei / Pfades und dessen Schreibrechte
					try {
						// Only a destination that exists and is not writable is blocked; a missing
						// destination goes on to the copy.
						if ((new File(destinationPath)).exists() && !(new File(destinationPath)).canWrite()) {
							new Hinweis (translator.translate(optionsFrame, "Keine Schreibberechtigung auf " + destinationPath)).show();
						} else {	
							FileManager fileManager = new FileManager ();
							fileManager.copyFile(sourcePath, destinationPath);
							
							//Lizenzdaten nach dem Einlesen der Lizenzdatei neu laden
							LicenseChecker.getInstance().refresh();
							
							// Runs after the refresh, so the table is refilled from
							// LicenseChecker's updated data.
							loadSettings();
						}
					} catch (Exception ex) {
						// A copy or refresh failure is shown, and the table is left without being
						// reloaded.
						new ErrorHandler (ex).show();
					}
				}
			}
		});
	}
	
	@Override
	public String toString() {
		return translator.translate("Lizenz");
	}
	
	@Override
	public Icon getIcon() {
		return new ImageIcon (colorScheme.getSynchronousLoadingSvgImage("tags.svg", new Dimension (32, 32)));
	}
	
	@Override
	public void loadSettings() {
		super.loadSettings();
		// Clearing first keeps exactly one row however often the settings are loaded.
		licenseModel.setRowCount(0);
		Object newRow[] = new Object [4];
		
		LicenseChecker licenseChecker = LicenseChecker.getInstance();
		newRow[0] = licenseChecker.getEditionInfo();
		newRow[1] = licenseChecker.getCustomerInfo();
		newRow[2] = licenseChecker.getSerialNumber();
		// The user count is boxed as an Integer, so the column holds a number and not text.
		newRow[3] = new Integer(licenseChecker.getUserLicense());
		
		licenseModel.addRow(newRow);
	}
}
