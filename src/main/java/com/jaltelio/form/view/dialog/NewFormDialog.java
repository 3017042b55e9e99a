/*
 * Shows a dialog that lists the form templates of the template library, grouped under the domain
 * of each cached server, and opens the chosen template in the owning FormFrame. init lays out the
 * info pane, the scrolling list built by showLibraryEntries and a cancel button, then centres the
 * dialog. With an import file, each template is offered once for every im/export model that
 * accepts the file's extension and structure. Each button's handler (createButton) resets the
 * content, opens the template and gives it a new form UID. In import mode it also records the
 * chosen model, which getImExportModel returns.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.TemplateLibrary;
import com.jaltelio.form.utilities.TemplateLibraryEntry;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Dialog zur Auswahl des Formulartyps, der nun bearbeitet werden soll.
 */
public class NewFormDialog extends JDialog {
	
	/**
	 * The colour scheme is resolved once, when the dialog is built, from the scheme name in the
	 * GUI settings.
	 */
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private FormFrame formFrame = null;
	/**
	 * Escape closes the dialog. This listener is attached only to the children of each domain's
	 * button grid.
	 */
	private KeyListener keyListener = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				dispose();
			}
		}
		public void keyReleased(KeyEvent e) {}
		public void keyTyped(KeyEvent e) {}
	};
	
	private InformationPane infoPane = new InformationPane();
	private JScrollPane mainScrollPane = new JScrollPane();
	private JPanel mainPanel = new JPanel();
	private JButton cancelButton;
	
	/**
	 * Import file and flag are read by showLibraryEntries during construction. Import filtering
	 * happens only when bImport is true and file is non-null; otherwise every library entry is
	 * listed.
	 */
	private File file = null;
	private boolean bImport = false;
	/**
	 * Stays empty unless a button is clicked in import mode and its template opens successfully.
	 */
	private String imExportModel = "";
	
	/**
	 * Konstruktor
	 * 
	 * @param formFrame FormFrame
	 * @param title Dialogtitel
	 * @param modal modal / nicht modal
	 */
	public NewFormDialog(FormFrame formFrame, String title, boolean modal) {
		this(formFrame, title, modal, false, null);
	}

	/**
	 * Exceptions from init are reported through ErrorHandler and not rethrown, so the dialog still
	 * exists but may be only partly built.
	 */
	public NewFormDialog(FormFrame formFrame, String title, boolean modal, boolean bImport, File file) {
		super(formFrame, title, modal);
		this.file = file;
		this.bImport = bImport;
		
		try {
			this.formFrame = formFrame;
			init();
		}
		
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Initialisierung der grafischen Oberfläche.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		setLayout(new BorderLayout());
		
		// Infoleiste mit Vorgabe der Systemschriftgröße
		infoPane.setText("<html><body><font face=\"Sans-Serif\" size=" + String.valueOf(GUIsettings.getHTMLFontSize() + 1) + "><b>Anlegen eines neuen Vorgangs</b><font><br>" +
						 "<font face=\"Sans-Serif\" size= " + String.valueOf(GUIsettings.getHTMLFontSize()) + ">Wählen Sie hier den Formulartyp aus. <b>Neue Formularvorlagen</b> werden im Hintergrund <br>" +	
						 "abgefragt und <b>stehen bei erneutem Aufruf zur Auswahl</b>." + "</font></body></html>");
		add(infoPane, BorderLayout.NORTH);
		
		// Mit Gruppenliste beginnen, dann Einzeltemplates der Gruppe eintragen ...
		mainPanel.setLayout(new VerticalFlowLayout());
		mainPanel.setBackground(colorScheme.getWindowBackground());
		
		// Base size of 560 x 320 scaled by the GUI scale, e.g. scale 1.5 gives 840 x 480.
		int width = (int)(560.0 * GUIsettings.getScale());
		int height = (int)(320.0 * GUIsettings.getScale());
		mainScrollPane.setPreferredSize(new Dimension(width, height));
		mainScrollPane.getViewport().add(mainPanel);
		// A unit increment of 24 pixels makes wheel and arrow scrolling move roughly one row at a
		// time instead of one pixel.
		mainScrollPane.getVerticalScrollBar().setUnitIncrement(24);
		add(mainScrollPane, BorderLayout.CENTER);
		
		// Einträge der Bibliothek anzeigen ...
		showLibraryEntries();
		
		this.cancelButton = new JButton(translator.translate(formFrame, "Abbrechen"),
							            ImageWrapperResizableIcon.getIcon(
						            		    colorScheme.getSynchronousLoadingSvgImage("error.svg", new Dimension(32, 32)), 
								                new Dimension(32, 32)));
		cancelButton.setMnemonic('C');
		cancelButton.setBackground(colorScheme.getWindowBackground());
		cancelButton.setHorizontalAlignment(SwingConstants.LEFT);
		cancelButton.setFont(GUIsettings.getSystemFontBold());
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.setOpaque(false);
		wrapperPanel.setBackground(colorScheme.getWindowBackground());
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		wrapperPanel.add(cancelButton, BorderLayout.NORTH);
		add(wrapperPanel, BorderLayout.SOUTH);
		
		// pack has to precede adjustLocation because centring uses the packed size.
		pack();
		this.adjustLocation();
	}
	
	/**
	 * Zeigt alle Einträge der Bibliothek für die Auswahl.
	 */
	private void showLibraryEntries() {
		// Builds one panel per server domain: a bold blue heading above a two-column grid of
		// template buttons.
		TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
		
		try {
			/** Alle Exso-Server! */
			ArrayList<ExsoFlowServerInfo> allServers = cacheUtilities.getExsoFlowServers(); // aus dem Cache ist doch auch okay, oder?
			
			Iterator<ExsoFlowServerInfo> serverIterator = allServers.iterator();
			while (serverIterator.hasNext()) {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				String domain = serverInfo.getDomain();
				
				// Servers without a domain are skipped entirely, so their templates are never
				// offered.
				if (domain != null) {
					JPanel domainPanel = new JPanel();
					domainPanel.setOpaque(false);
					domainPanel.setLayout(new BorderLayout());
					
					JLabel domainLabel = new JLabel();
					domainLabel.setOpaque(false);
	    			domainLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getNextSize(GUIsettings.getSystemFontSize())));
	    			domainLabel.setForeground(PredefinedColors.COLOR_BLUE.getColor());
	    			domainLabel.setText(domain);
	    			domainPanel.add(domainLabel, BorderLayout.NORTH);
					
					JPanel buttonsPanel = new JPanel();
					buttonsPanel.setLayout(new GridLayout(0, 2));
					domainPanel.add(buttonsPanel, BorderLayout.CENTER);
					mainPanel.add(domainPanel);
					
					ArrayList<TemplateLibraryEntry> entriesList = templateLibrary.getEntriesForDomain(domain);
					Iterator<TemplateLibraryEntry> entriesIterator = entriesList.iterator();
					
					while (entriesIterator.hasNext()) {
						TemplateLibraryEntry entry = entriesIterator.next();
						String sEntry = entry.getTemplateName();
						String sFile = entry.getFilename();
						
						// Import mode: loads the full template to read its im/export models and
						// adds one button per model whose file-type list contains the file's
						// extension and whose type accepts the file. Failures for one entry are
						// reported and the loop continues with the next entry.
						if (bImport && file != null) {
							try {
								FormTemplate formTemplate =  TemplateManager.getInstance().getTemplateByLibraryEntry(entry); // das Template brauchen wir für die Import-Modelle
								Map<String, ImExportDataModel> imExports = formTemplate.getImExports();
								
								if (imExports != null) {
									for (ImExportDataModel imExport : imExports.values()) {
										// iterate over all allowed file types and check if there is a match
										String fileTypes = imExport.getFileTypes();
										// The comma-separated list is compared trimmed and
										// case-insensitively. For example, "csv, xml" against
										// "data.CSV" gives "CSV", which matches the first item.
										String[] arrFileTypes = fileTypes.split(",");

										for (int i = 0; i < arrFileTypes.length; i++) {
											// Takes the text after the last dot. A name without a
											// dot yields the whole name, because lastIndexOf
											// returns -1.
											String fileType = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
											// the import must match the file type and be allowed for this file structure
											if (arrFileTypes[i].trim().toUpperCase().equals(fileType.toUpperCase())
													&& imExport.getImExportType().isCorrectType(file, imExport)) {
												createButton(entry, sEntry + " - " + imExport.getName(), sFile, imExport.getName(), buttonsPanel);
												// Stops checking further file types for this model
												// only, so each matching model yields exactly one
												// button.
												break;
											}
										} // end for
									}
								}
							}
							
							catch (Exception x) {
								new ErrorHandler(x).show();
							}
						}
						
						else {
							// herkömmlich!
							createButton(entry, sEntry, sFile, "", buttonsPanel);
						}
					}
					
					// The grid's direct children are the wrapper panels from createButton, not the
					// buttons themselves.
					Component[] allComponents = buttonsPanel.getComponents();
					for (int i = 0; i < allComponents.length; i++) {
						allComponents[i].addKeyListener(keyListener);
					}
				}
			}
		}

		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Dialog zentrieren.
	 */
	private void adjustLocation() {
		// Centres the dialog on the primary screen.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = getSize();
		
		// The size is clamped to the screen only for this calculation, so an oversized dialog is
		// placed at 0 instead of a negative coordinate. getSize returns a copy, so the dialog
		// itself is not resized.
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		
    	if (frameSize.width > screenSize.width)
    		frameSize.width = screenSize.width;
    	
		// For example, a 600 x 400 dialog on a 1920 x 1080 screen is placed at (660, 340).
		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
	
	/**
	 * Button mit Ereignisverarbeitung, um neue Formulare aus der Vorlagenbibliothek anlegen zu können.
	 * 
	 * @param entry Eintrag der Vorlagenbibliothek
	 * @param sEntry Name des Eintrags
	 * @param sFile Dateiname, der dahinter liegt
	 * @param imExportName name of the actual import model
	 * @param panelToAddButton Panel, zu dem der Button hinzugefügt wird
	 */
	private void createButton(final TemplateLibraryEntry entry, final String sEntry, final String sFile, final String imExportName, JPanel panelToAddButton) {
		// Icon edge length of 32 pixels scaled, e.g. 48 at scale 1.5.
		int iconWidth = (int)(32.0 * GUIsettings.getScale());
		ImageWrapperResizableIcon templateIcon = null;
		
		// Entries without their own icon file get the generic empty-document icon.
		if (entry.getIconFilename() == null) {
			templateIcon = ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("document_empty.svg", new Dimension(iconWidth, iconWidth)), new Dimension(iconWidth, iconWidth));
		}
		
		else {
			templateIcon = ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage(entry.getIconFilename(), new Dimension(iconWidth, iconWidth)), new Dimension(iconWidth, iconWidth));
		}
		
		JButton entryButton = new JButton(sEntry, templateIcon);
		entryButton.setBackground(colorScheme.getWindowBackground());
		entryButton.setHorizontalAlignment(SwingConstants.LEFT);
		entryButton.setFont(GUIsettings.getSystemFontBold());
		entryButton.setFocusPainted(false);
		
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(entryButton, BorderLayout.NORTH);
		wrapperPanel.setOpaque(false);
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));
		
		panelToAddButton.add(wrapperPanel);
		
		final NewFormDialog thisPanel = this;
		entryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This local file is the template path from the library entry and hides the import
				// file field.
				File file = new File(sFile);
				
				if (file.exists()) {
					try {
						ContentManager contentManager = ContentManager.getInstance();
						// Existing content and the current scroll pane are cleared before the new
						// template is loaded, so nothing from the previous form carries over.
						contentManager.clear();
						formFrame.resetCurrentScrollPane();
						
						formFrame.setTemplateFilename(file.getAbsolutePath());
						FormTemplate formTemplate = TemplateManager.getInstance().getTemplateByFilename(file);
						
						// The new form UID is set only if openTemplate reports success. It is
						// stored in ContentManager first and then handed to the form panel.
						if (formFrame.openTemplate(formTemplate, true)) {
							ContentManager.getInstance().setFormUID(UUID.randomUUID()); // setting a new form UID
							
							// neue Vorgangs-UID an das Formpanel übergeben
							formFrame.getFormScrollPane().getFormPanel().setFormUID(contentManager.getFormUID());
							
							// Records which im/export model was chosen, so the caller can read it
							// through getImExportModel.
							if (bImport) {
								thisPanel.imExportModel = imExportName;
							}
						}
					}

					catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
					
					finally {
						// The dialog closes whether opening succeeded or failed.
						dispose();
					}
				}

				else {
					// If the template file no longer exists, removeEntry is called with the
					// button's label, a notice is shown and the dialog closes without opening
					// anything.
					TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
					templateLibrary.removeEntry(sEntry);
					
					new Hinweis(translator.translate(formFrame, "Die ausgewählte Formulardatei ") + sEntry + "\r\n" +
							    translator.translate(formFrame, "kann nicht geöffnet werden.")).show();
					
					dispose();
				}
			}
		});
	}

	/**
	 * Returns the im/export model name chosen in import mode, or an empty string if none was
	 * chosen.
	 */
	public String getImExportModel() {
		return imExportModel;
	}
	
}
