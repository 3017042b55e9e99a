/*
 * Builds the options window: an information header on top, an OptionsSplitPane in the centre that
 * lists the settings panels, and a right-aligned row of buttons below. The window size, location
 * and split divider position are stored through EXSOSystemFunctions under this class's name, and
 * the divider is restored from the same key when the window opens. OK has the split pane persist
 * every loaded panel and then saves the properties to the database, falling back to a file. Cancel
 * puts back the colour scheme read at construction and restarts the form frame. The snapshot
 * buttons export or import an .efx file through SystemUtilities, and a successful import ends the
 * process.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.common.InformationPane;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OptionsFrame extends JFrame {

	// Class members
	private ColorScheme colorScheme = 
		SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Lets the anonymous listeners below reach the frame, because inside them "this" means the
	 * listener.
	 */
	private OptionsFrame thisFrame;
	private OptionsSplitPane optionsSplitPane;

	private JPanel buttonsPanel;
	private JButton createSnapshotButton;
	private JButton restoreSnapshotButton;
	private JButton infoButton;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * May be null; OK and Cancel then skip all form-frame work, and OK also leaves the window
	 * open.
	 */
	private JRibbonFrame parentFrame;

	private InformationPane infoPane;
	/**
	 * Kept so Cancel can undo a scheme change that a panel may already have pushed into
	 * GUIsettings.
	 */
	private int oldColorScheme;

	// Singletons
	private Translator translator;


	public OptionsFrame(JRibbonFrame parentFrame) {
		thisFrame = this;
		// The split pane gets this frame before init runs, because its selection listener sets
		// this frame's cursor and its persistSettings asks this frame for the parent.
		optionsSplitPane = new OptionsSplitPane(thisFrame);

		buttonsPanel = new JPanel();
		createSnapshotButton = new JButton();
		restoreSnapshotButton = new JButton();
		infoButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();

		infoPane = new InformationPane();
		oldColorScheme = GUIsettings.getColorScheme();

		// Singletons
		translator = Translator.getInstance();

		try {
			// Assigned inside the try so that a failure in init is shown by ErrorHandler rather
			// than thrown to the caller, which then gets a partly built window.
			this.parentFrame = parentFrame;

			// Initialize the GUI
			init();
		}
		catch(Exception ex)	{
			new ErrorHandler(ex).show();
		}
	}

	public JRibbonFrame getParentFrame() {
		return parentFrame;
	}

	/**
	 *	Initializes the GUI
	 * @throws Exception
	 */
	private void init() throws Exception {
		setTitle("ExsoForm Optionen");
		setIconImage(colorScheme.getSynchronousLoadingSvgImage("gearwheel.svg", new Dimension(16, 16)));

		// Both callbacks store the same values: windowClosing covers closing from the title bar,
		// and windowClosed covers dispose() from OK or Cancel, which does not fire windowClosing.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				EXSOSystemFunctions.setWindowParameters(thisFrame.getClass().getName(),
						(int) thisFrame.getSize().getWidth(), (int) thisFrame.getSize().getHeight(),
						(int) thisFrame.getLocation().getX(), (int) thisFrame.getLocation().getY());
				EXSOSystemFunctions.setDividerPosition(thisFrame.getClass().getName(), optionsSplitPane.getDividerLocation());
			}
			public void windowClosed(WindowEvent e) {
				EXSOSystemFunctions.setWindowParameters(thisFrame.getClass().getName(),
						(int) thisFrame.getSize().getWidth(), (int) thisFrame.getSize().getHeight(),
						(int) thisFrame.getLocation().getX(), (int) thisFrame.getLocation().getY());
				EXSOSystemFunctions.setDividerPosition(thisFrame.getClass().getName(), optionsSplitPane.getDividerLocation());
			}
		});
		
		setLayout(new BorderLayout());

		// Info
		infoPane.setText("<html><body><font face=\"Sans-Serif\" " +
				"size=" + String.valueOf(GUIsettings.getHTMLFontSize() + 1) + ">" +
				"<b>Einstellen der Programm-Optionen</b><font>" +
				"<br>" +
				"<font face=\"Sans-Serif\" " +
				"size=" + String.valueOf(GUIsettings.getHTMLFontSize()) + ">" +
				"Sie k" + '\u00F6' + "nnen diverse Eigenschaften von ExsoForm einstellen. " +
				"Klicken Sie <b>links auf die Kategorie</b> und " +
				"w" + '\u00E4' + "hlen Sie <b>auf der rechten Seite die gew" + '\u00FC' + "nschten Einstelllungen</b>." +
				"</font></body></html>");
		
		add(infoPane, BorderLayout.NORTH);

		// Add the components
		optionsSplitPane.setDividerLocation(EXSOSystemFunctions.getDividerPosition(getClass().getName()));
		add(optionsSplitPane, BorderLayout.CENTER);

		// OK-Button
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton.setFont(GUIsettings.getSystemFont());
		okButton.setText(translator.translate("Ok"));
		okButton.setMnemonic('O');
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The split pane's persistSettings already saves the properties, and it may exit
				// the process or restart the form frame before the save below runs.
				optionsSplitPane.persistSettings();

                try {
                    String sProps = EXSOSystemFunctions.getProps();
                    DataCacheUtilities.getInstance().savePropertiesToDatabase(sProps, true);
                }
                catch (Exception ignore) {
                    // Saving to the database failed, save properties to file
                    EXSOSystemFunctions.saveProps();
                }

                // The cast throws if the parent is not a FormFrame; that exception is swallowed,
                // and the temporary data is still cleared and the window still disposed, since
                // those two calls sit after the try.
                if (parentFrame != null) {
                    try {
                        FormFrame formFrame = (FormFrame)parentFrame;

                        // Dispose optional attachment frame before applying color scheme
                        JFrame optionalAttachmentFrame = formFrame.getOptionalAttachmentFrame();
                        if (optionalAttachmentFrame != null)
                            optionalAttachmentFrame.dispose();

                        // Apply color scheme after disposing optional attachment frame
                        formFrame.applyColorScheme();
                    } catch (Exception ignore) {}

					// Resets the pending scheme and scale to -1 so that a later persistSettings
					// does not apply them again.
					optionsSplitPane.clearTemporaryData();
					dispose();
				}
			}
		});

		// Cancel-Button
		cancelButton.setFont(GUIsettings.getSystemFont());
		cancelButton.setText(translator.translate("Abbrechen"));
		cancelButton.setMnemonic('C');
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the colour scheme is rolled back; no panel's persistSettings runs, although
				// switching between panels has already persisted the panel that was left.
				GUIsettings.setColorScheme(oldColorScheme);
				ColorScheme tempScheme = SchemeManager.getInstance().getColorScheme(oldColorScheme);

				// Restart the form frame with the old color scheme
				if (parentFrame != null)
					ExsoFormSession.restartFormFrame((FormFrame)parentFrame, tempScheme.isUndecorated());

				dispose();
			}
		});

		// info button
		infoButton.setFont(GUIsettings.getSystemFont());
		// On success the dialog stays open; only its icon changes when the dialog is opened again.
		infoButton.setText(translator.translate("System-Info"));
		infoButton.setMnemonic('i');
		infoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SystemUtilities.getInstance().showSystemInfo();
				// Brought back to the front after the system information is shown, so the options
				// window is not left behind it.
				thisFrame.toFront();
			}
		});

		// create snapshot button
		createSnapshotButton.setFont(GUIsettings.getSystemFont());
		createSnapshotButton.setText(translator.translate("Konfiguration sichern"));
		createSnapshotButton.setMnemonic('k');
		createSnapshotButton.setIcon(colorScheme.getSvgIcon("download.svg", new Dimension(16, 16)));
		createSnapshotButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts in the configuration folder, or in the user directory if that folder does
				// not exist yet.
				String folderToView = EXSOSystemFunctions.getFolder("conf");

				if (!new File(folderToView).exists())
					folderToView = EXSOSystemFunctions.getUserDir();

				JFileChooser fileChooser = new JFileChooser(folderToView);

				SuffixAwareFilter efxFilter = new SuffixAwareFilter("efx", 
						ExsoFormSession.translator.translate("ExsoForm-Einstellungsexport-Datei (.efx)"));

				fileChooser.addChoosableFileFilter(efxFilter);
				fileChooser.setFileFilter(efxFilter);
				// With the accept-all filter off, the chooser offers only .efx files.
				fileChooser.setAcceptAllFileFilterUsed(false);

				int state = fileChooser.showSaveDialog(thisFrame);

				// Cancel or an error in the dialog leaves everything as it was.
				if(state != JFileChooser.APPROVE_OPTION)
					return;

				File exportFile = fileChooser.getSelectedFile();
				String exportFilePath = exportFile.getAbsolutePath();

				// Always export to efx file type
				if (!exportFilePath.endsWith(".efx"))
					exportFilePath += ".efx";

				try {
					// The wait cursor is reset in the finally block whether the snapshot succeeds
					// or fails.
					thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

					// Create the snapshot
					SystemUtilities.getInstance().createSnapshot(exportFilePath);

					new Hinweis(translator.translate("Konfiguration erfolgreich gesichert nach ") + exportFilePath + ".").show();
				} catch(Exception ex) {
					new ErrorHandler(ex).show();
				}
				finally {
					thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		buttonsPanel.add(createSnapshotButton);

		// restore snapshot button
		restoreSnapshotButton.setFont(GUIsettings.getSystemFont());
		restoreSnapshotButton.setText(translator.translate("Konfiguration wiederherstellen"));
		restoreSnapshotButton.setMnemonic('w');
		restoreSnapshotButton.setIcon(colorScheme.getSvgIcon("upload.svg", new Dimension(16, 16)));
		restoreSnapshotButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String folderToView = EXSOSystemFunctions.getFolder("conf");

				if (!new File(folderToView).exists())
					folderToView = EXSOSystemFunctions.getUserDir();

				JFileChooser fileChooser = new JFileChooser(folderToView);

				SuffixAwareFilter efxFilter = new SuffixAwareFilter("efx", 
						ExsoFormSession.translator.translate("ExsoForm-Einstellungsexport-Datei (.efx)"));

				fileChooser.addChoosableFileFilter(efxFilter);
				fileChooser.setFileFilter(efxFilter);
				fileChooser.setAcceptAllFileFilterUsed(false);

				int state = fileChooser.showOpenDialog(thisFrame);

				if(state != JFileChooser.APPROVE_OPTION)
					return;

				File importFile = fileChooser.getSelectedFile();
				// Unlike the export, no suffix is appended; the selected path is used as chosen.
				String importFilePath = importFile.getAbsolutePath();

				try {
					thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

					// Restore the snapshot
					SystemUtilities.getInstance().importSnapshot(importFilePath);

					String message = translator.translate("Konfiguration erfolgreich wiederhergestellt von ") + importFilePath + ".\r\n\r\n"
							 + translator.translate("Bitte starten Sie ExsoForm jetzt neu!");
					new Hinweis(message).show();

					// Exits right after the notice, and because System.exit does not return, the
					// finally block only runs when the import throws.
					System.exit(0);
				} catch(Exception ex) {
					new ErrorHandler(ex).show();
				}
				finally {
					thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		buttonsPanel.add(restoreSnapshotButton);

		// A transparent 20x5 spacer that separates the two snapshot buttons from System-Info, OK
		// and Cancel in the right-aligned FlowLayout.
		JPanel strut = new JPanel();
		strut.setOpaque(false);
		strut.setPreferredSize(new Dimension(20, 5));
		buttonsPanel.add(strut);
		
		buttonsPanel.add(infoButton);
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		add(buttonsPanel, BorderLayout.SOUTH);
		// Makes Enter trigger OK anywhere in the window.
		getRootPane().setDefaultButton(okButton);
		// Runs after the split pane is in place, because adding panels enables its selection
		// listener and selecting the first panel loads that panel.
		fillOptionsList();

		thisFrame.toFront();
	}

	/**
	 * Fills the OptionsList with the configuration panels
	 */
	private void fillOptionsList() {
		optionsSplitPane.addOptionsPanel(new GeneralOptionsPanel(thisFrame));
		optionsSplitPane.addOptionsPanel(new UserSettingsPanel(thisFrame));
		optionsSplitPane.addOptionsPanel(new LicenseOptionsPanel(thisFrame));
		
		// Insert ExsoFlow options panel for non editor edition only
		if (LicenseChecker.getInstance().getEdition() != LicenseChecker.EDITION_EDITOR)
			optionsSplitPane.addOptionsPanel(new ExsoFlowOptionsPanel(thisFrame));

		optionsSplitPane.addOptionsPanel(new SignaturePanel(thisFrame));
		optionsSplitPane.addOptionsPanel(new TemplateInfoPanel(thisFrame));
		optionsSplitPane.addOptionsPanel(new CounterPanel(thisFrame));
		optionsSplitPane.addOptionsPanel(new MailOptionsPanel(thisFrame));

		// Fires the now active selection listener, which loads the first panel and shows it on the
		// right.
		optionsSplitPane.selectFirstPanel();
	}

	/**
	 * Sets the selected options-index
	 * @param nIndex
	 */
	public void setSelectedOptionsIndex(int nIndex) {
		optionsSplitPane.setSelectedPanel(nIndex);
	}

	/**
	 *	Gets the OptionsSplitPane instance
	 * @return the OptionsSplitPane instance
	 */
	public OptionsSplitPane getOptionsSplitPane() {
		return optionsSplitPane;
	}
}
