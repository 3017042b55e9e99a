/*
 * Builds the ribbon panel that sends the open form to a printer, a PDF (with or without
 * attachments), an RTF file, a JPG image, or any of the configured im/export targets. Each button
 * gets a listener from a factory method, and every successful run can rebind the shared
 * outputButton to that same action and store it under the "outputMethod" property, so outputButton
 * repeats the last used output when the save check box is ticked. Content comes from the
 * ContentManager singleton and the panel of formFrame, so both must refer to the same open form.
 * The "Exports" group is only filled when createExports is called.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.communications.ExsoFlowDomainProperties;
import com.jaltelio.form.fo.FoFactory;
import com.jaltelio.form.fo.FoOptions;
import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.imexport.ImExportExsoFormType;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.TemplateLibrary;
import com.jaltelio.form.utilities.TemplateLibraryEntry;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.xmltools.XMLConverter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

import org.w3c.dom.Document;

public class OutputToolBox extends JCommandButtonPanel {
	/**
	 * Alias of this, used in init and createExports to address the panel explicitly.
	 */
	private OutputToolBox thisToolBox = this;
	private FormFrame formFrame = null;
	/**
	 * Field initializers run before the constructor body, so the scheme is resolved first and the
	 * button fields below can take their icons from it.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Shared quick-output button owned by the ribbon; the listeners below replace its action
	 * listener and icon when the save check box is selected.
	 */
	private JCommandButton outputButton = null;

	/**
	 * Stays null until setSaveCheckBox is called; while null, no action ever rebinds outputButton.
	 */
	private JCheckBox saveCheckBox = null;

	private JCommandButton printerButton = new JCommandButton(ExsoFormSession.translator.translate("Drucker"),colorScheme.getSvgIcon("printer.svg", new Dimension(32,32)));
	private JCommandButton acroButton = new JCommandButton("Acrobat",colorScheme.getSvgIcon("document_orientation_portrait.svg", new Dimension(32,32)));
	private JCommandButton acroWithAttachmentsButton = new JCommandButton("Acrobat + Anlagen",colorScheme.getSvgIcon("document_orientation_portrait.svg", new Dimension(32,32)));
	private JCommandButton rtfButton = new JCommandButton("RichText",colorScheme.getSvgIcon("form.svg", new Dimension(32,32)));
	private JCommandButton jpgButton = new JCommandButton("Bild",colorScheme.getSvgIcon("painting_landscape.svg", new Dimension(32,32)));
	
	/**
	 * An exception from init is shown in an error dialog rather than thrown, so the panel is still
	 * built, possibly with fewer groups or buttons.
	 */
	public OutputToolBox (FormFrame formFrame, JCommandButton outputButton) {
		super(32);
		this.formFrame = formFrame;	
		this.outputButton = outputButton;
		
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Group indices fix the order: printer at 0, files at 1, and createExports later puts
	 * "Exports" at 2. The group names are translated both here and when buttons are added, so both
	 * calls must yield the same string.
	 */
	private void init() throws Exception{
		thisToolBox.addButtonGroup(ExsoFormSession.translator.translate("Drucker"), 0);
		thisToolBox.addButtonGroup(ExsoFormSession.translator.translate("Datei"), 1);
		
		printerButton.addActionListener(getPrintActionListener());
		acroButton.addActionListener(getPDFActionListener(false));
		acroWithAttachmentsButton.addActionListener(getPDFActionListener(true));
		rtfButton.addActionListener(getRTFActionListener());
		jpgButton.addActionListener(getJPGActionListener());

		// Each add has its own empty catch, so one failing button does not keep the ones after it
		// off the panel.
		try {thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Drucker"), 0, printerButton);} catch (Exception e) {};
		try {thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Datei"), 0, acroButton);} catch (Exception e) {};
		try {thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Datei"), 1, acroWithAttachmentsButton);} catch (Exception e) {};
		try {thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Datei"), 2, rtfButton);} catch (Exception e) {};
		try {thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Datei"), 3, jpgButton);} catch (Exception e) {};
		
	}
	
	public void setSaveCheckBox (JCheckBox saveCheckBox) {
		this.saveCheckBox = saveCheckBox;
	}

	public void setOutputButton (JCommandButton outputButton) {
		this.outputButton = outputButton;
	}

	/**
	 * Each call makes a new listener instance. That is how the print action can hand a fresh copy
	 * of itself to outputButton.
	 */
	public ActionListener getPrintActionListener() {
		ActionListener printActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (formFrame != null) {
					try {
						DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
						// Only services that can print a pageable document are listed, because the
						// dialog below offers this flavor.
						PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
						PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
						attributes.add(PrintQuality.HIGH);
						
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						// Places the dialog near the screen centre: on a 1920x1080 screen it opens
						// at x = 960 - 200 = 760, y = 540 - 100 = 440.
						int nWidth = (int) (screenSize.getWidth() / 2) - 200;
						int nHeight = (int) (screenSize.getHeight() / 2) - 100;
						
						// The name of the printer last used is kept under "printService". An empty
						// or unmatched name leaves index 0, so the first listed service is
						// preselected.
						String lastPrintService = EXSOSystemFunctions.getProperty("printService", "");
						int nLastPrintService = 0;
						if ((lastPrintService != null) && (lastPrintService.length() > 0)) {
							for (int i=0; i < services.length; i++) {
								if (services[i].getName().equals(lastPrintService)) {
									nLastPrintService = i;
									break;
								}
							}
						}
						
						// Returns null when the user cancels, and then nothing is printed.
						PrintService printService = ServiceUI.printDialog(formFrame.getGraphicsConfiguration(), nWidth, nHeight, services, services[nLastPrintService], DocFlavor.SERVICE_FORMATTED.PAGEABLE, attributes);
						if (printService != null) {
							FoFactory foFactory = new FoFactory();
							// The output-format content of the current panel is parsed into a JDOM
							// tree and handed to the factory together with the template.
							String sContent = ContentManager.getInstance().getCurrentContentAsString(formFrame.getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_OUTPUT);
							foFactory.setFormData(new XMLConverter().string2jdom(sContent));
							foFactory.setFormTemplate(formFrame.getFormTemplate());
							// Column widths come from the template library entry found by the
							// template UID; the RTF and PDF paths do not set them.
							TemplateLibraryEntry libraryEntry = TemplateLibrary.getInstance().getEntryByUID(UUID.fromString(formFrame.getFormTemplate().getTemplateUID()));
							foFactory.setColumnWidthHashtable(libraryEntry.getColumnWidthHashtable());
							FoOptions options = new FoOptions();
							options.setPageOrientation(formFrame.getFormTemplate().getOrientation());
							foFactory.print(options, printService.createPrintJob());
							// Stored only after the print call returns, so a failing print leaves
							// the earlier preselection in place.
							EXSOSystemFunctions.setProperty("printService", printService.getName());
						}
						
						// This block follows the print dialog, so it also runs when the dialog was
						// cancelled.
						if ((outputButton != null) && (saveCheckBox != null) && (saveCheckBox.isSelected())) {
							removeActionListeners(outputButton);
							outputButton.addActionListener(getPrintActionListener());
							outputButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("printer.gif"), new Dimension(32,32)));
							EXSOSystemFunctions.setProperty("outputMethod", "print");
						}
						
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
				}
			}
		};
		return printActionListener;
	}

	/**
	 * withAttachments is captured by the listener and passed again when the listener rebinds
	 * outputButton, so the quick button keeps the same variant.
	 */
	public ActionListener getPDFActionListener(final boolean withAttachments) {
		ActionListener pdfActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (formFrame != null) {
			        // The chooser opens in the last used directory, which exportPDFAction updates.
			        JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
			        SuffixAwareFilter pdfFilter = new SuffixAwareFilter("pdf", ExsoFormSession.translator.translate("pdf-Datei"));
			        fileChooser.addChoosableFileFilter(pdfFilter);
					fileChooser.setFileFilter(pdfFilter);
					int state = fileChooser.showSaveDialog(formFrame);
					if (state == JFileChooser.APPROVE_OPTION) {
				        File file = null;
						try {
							// The wait cursor is always reset in the finally block, even when the
							// export throws.
							formFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
							file = fileChooser.getSelectedFile();
					        // The suffix check is case-sensitive: "Report.PDF" becomes
					        // "Report.PDF.pdf", while "Report" becomes "Report.pdf".
					        if (!file.getAbsolutePath().endsWith(".pdf")) {
								String sFile = file.getAbsolutePath();
								sFile += ".pdf";
								file = new File(sFile);
					        }
							// Passes doStartFile as true, so this button always asks the factory
							// to start the written file.
							exportPDFAction(formFrame, ContentManager.getInstance(), file, true, withAttachments);
							
							if ((outputButton != null) && (saveCheckBox != null) && (saveCheckBox.isSelected())) {
								removeActionListeners(outputButton);
								outputButton.addActionListener(getPDFActionListener(withAttachments));
								outputButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("acro_gross.gif"), new Dimension(32,32)));
								EXSOSystemFunctions.setProperty("outputMethod", "pdf");
							}
							
						} catch (Exception ex) {
							new ErrorHandler(ex).show();
						} finally {
							formFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
					}
				}
			}
		};
		return pdfActionListener;
	}

	/**
	 * Follows the same steps as the PDF action but without a wait cursor and with no signing or
	 * attachments; the content goes straight into convertToRTF.
	 */
	public ActionListener getRTFActionListener() {
		ActionListener rtfActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (formFrame != null) {
			        JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
			        SuffixAwareFilter rtfFileFilter = new SuffixAwareFilter("rtf", "Rich-Text-Format (*.rtf)");
			        fileChooser.addChoosableFileFilter(rtfFileFilter);
					fileChooser.setFileFilter(rtfFileFilter);
					int state = fileChooser.showSaveDialog(formFrame);
					if (state == JFileChooser.APPROVE_OPTION) {
				        File file = null;
						try {
							file = fileChooser.getSelectedFile();
					        if (!file.getAbsolutePath().endsWith(".rtf")) {
								String sFile = file.getAbsolutePath();
								sFile += ".rtf";
								file = new File(sFile);
					        }
					        
							// Recording the last path here makes the next chooser of any of these
							// actions open in this file's location.
							EXSOSystemFunctions.setLastPath(file.getAbsolutePath());

							FoFactory foFactory = new FoFactory();
							String sContent = ContentManager.getInstance().getCurrentContentAsString(formFrame.getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_OUTPUT);
							foFactory.setFormData(new XMLConverter().string2jdom(sContent));
							foFactory.setFormTemplate(formFrame.getFormTemplate());
							FoOptions options = new FoOptions();
							options.setPageOrientation(formFrame.getFormTemplate().getOrientation());
							foFactory.convertToRTF(options, file);

							if ((outputButton != null) && (saveCheckBox != null) && (saveCheckBox.isSelected())) {
								removeActionListeners(outputButton);
								outputButton.addActionListener(getRTFActionListener());
								outputButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("bel_gross.gif"), new Dimension(32,32)));
								EXSOSystemFunctions.setProperty("outputMethod", "rtf");
							}
							
						} catch (Exception ex) {
							new ErrorHandler(ex).show();
						}
					}
				}
			}
		};
		return rtfActionListener;
	}

	/**
	 * Saves a picture of the form panel rather than rendered output content, so no FoFactory is
	 * involved.
	 */
	public ActionListener getJPGActionListener() {
		ActionListener jpgActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (formFrame != null) {
			        JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
			        SuffixAwareFilter jpgFileFilter = new SuffixAwareFilter("jpg", Translator.getInstance().translate("JPG-Bild (*.jpg)"));
			        fileChooser.addChoosableFileFilter(jpgFileFilter);
					fileChooser.setFileFilter(jpgFileFilter);
					int state = fileChooser.showSaveDialog(formFrame);
					if (state == JFileChooser.APPROVE_OPTION) {
				        File file = null;
						try {
							formFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
							file = fileChooser.getSelectedFile();
					        // As with PDF, only a lowercase ".jpg" suffix counts; "scan.JPG"
					        // becomes "scan.JPG.jpg".
					        if (!file.getAbsolutePath().endsWith(".jpg")) {
								String sFile = file.getAbsolutePath();
								sFile += ".jpg";
								file = new File(sFile);
					        }
							
					        FormPanel formpanel = formFrame.getFormScrollPane().getFormPanel();
					        // The zoom factor is a percentage: at zoom 150 and a panel width of
					        // 800 the image is (150 * 800) / 100 = 1200 wide. Integer division
					        // drops any fraction.
					        int nWidth = (formpanel.getZoomFactor() * formpanel.getWidth()) / 100;
					        BufferedImage screenShot = formpanel.getBufferedImage(nWidth,true);   
					        ImageIO.write(screenShot, "jpg", file);

					        if ((outputButton != null) && (saveCheckBox != null) && (saveCheckBox.isSelected())) {
								removeActionListeners(outputButton);
								outputButton.addActionListener(getJPGActionListener());
								outputButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("image_big.png"), new Dimension(32,32)));
								EXSOSystemFunctions.setProperty("outputMethod", "jpg");
							}
							
						} catch (Exception ex) {
							new ErrorHandler(ex).show();
						} finally {
							formFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
					}
				}
			}
		};
		return jpgActionListener;
	}

	/**
	 * Removes every action listener from the button, including any not added by this class, so
	 * afterwards it carries only the single listener the caller adds next.
	 */
	private void removeActionListeners(JCommandButton outputButton) {
		// The listeners are taken as an array before any removal starts, so removing them does not
		// disturb the loop.
		ActionListener[] actionListeners = outputButton.getListeners(ActionListener.class);
		Vector<ActionListener> listenersToRemove = new Vector<ActionListener>();
		for (int i=0; i < actionListeners.length; i++) {
			listenersToRemove.addElement(actionListeners[i]);			
		}
		Iterator<ActionListener> listenersIterator = listenersToRemove.iterator();
		while (listenersIterator.hasNext()) {
			outputButton.removeActionListener(listenersIterator.next());
		}
	}
	
	/**
	 * Shared by both PDF buttons and public for other callers. doStartFile is passed through to
	 * the factory, and it updates the last path before any conversion starts.
	 */
	public void exportPDFAction (FormFrame formFrame, ContentManager contentManager, File file, boolean doStartFile, boolean withAttachments) throws Exception {
		EXSOSystemFunctions.setLastPath(file.getAbsolutePath());

		FoFactory foFactory = new FoFactory();
		// The domain is read from the ContentManager singleton's template, not from the formFrame
		// parameter. Both must refer to the same form. A template without domain (the Hashtable takes
		// no null key) or a domain without properties gives an unsigned PDF.
		String domain = ContentManager.getInstance().getFormTemplate().getDomain();
		ExsoFlowDomainProperties domainProperties = domain == null ? null : ConnectivityManager.getInstance().getDomainProperties(domain);
		if (domainProperties != null)
			foFactory.setCertificateData(domainProperties.getCertificateData());
		// Two forms of the same content are built: the EFC string that goes to the converter with
		// the file, and the output format parsed into the form data.
		String efcAsString = contentManager.getEFCAsString(formFrame.getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_EFC);
		String sContent = contentManager.getCurrentContentAsString(formFrame.getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_OUTPUT);
		foFactory.setFormData(new XMLConverter().string2jdom(sContent));
		foFactory.setFormTemplate(formFrame.getFormTemplate());
		FoOptions options = new FoOptions();
		options.setPageOrientation(formFrame.getFormTemplate().getOrientation());
		// The attachment variant also gets the attachment list that the content manager holds at
		// this moment.
		if (withAttachments) {
			foFactory.convertToPDFwithAttachments(efcAsString, options, file, contentManager.getAttachments(), doStartFile);
		} else {
			foFactory.convertToPDF(efcAsString, options, file, doStartFile);
		}
	}

	/**
	 * The group is removed and then added again at index 2, so each call rebuilds the buttons from
	 * the current data model and does not stack duplicates.
	 */
	public void createExports  () {
		thisToolBox.removeButtonGroup(ExsoFormSession.translator.translate("Exports"));
		thisToolBox.addButtonGroup(ExsoFormSession.translator.translate("Exports"), 2);
		Map<String, ImExportDataModel> imExports = ContentManager.getInstance().getImExportDataModel();
		int i=0;
		// A null map leaves an empty "Exports" group.
		if (imExports != null) {
			JCommandButton importButton = null;
			Iterator<ImExportDataModel> exportsIterator = imExports.values().iterator();
			while (exportsIterator.hasNext()) {
				final ImExportDataModel imExport = exportsIterator.next(); 
				// Types that move data into another form are skipped here, so only file-based
				// exports get buttons. i counts only the added buttons, so their positions stay
				// gapless.
				if (!(imExport.getImExportType() instanceof ImExportExsoFormType)) {
					importButton = new JCommandButton(imExport.getName(),ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("inbox_out.svg", new Dimension(32,32)), new Dimension(32,32)));
					// Each button's listener captures its own final imExport entry, so a click
					// exports through the model it was built for.
					importButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							exportData (imExport);
						}
					});
					thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Exports"), i, importButton);
					i++;
				}
			}
		}
	}

	/**
	 * Errors from any step, including the chosen export itself, are shown in an error dialog and
	 * not passed on.
	 */
	private void exportData(ImExportDataModel imExport) {
		try {
			// The source document is the temporary version if any; failing that the current
			// version, with its exceptions ignored; failing that, content freshly built from the
			// panel in output format.
			Document currentDocument = ContentManager.getInstance().getTemporaryVersion();
			if (currentDocument == null) {
				try {currentDocument = ContentManager.getInstance().getCurrentVersion();} catch (Exception e) {};
				if (currentDocument == null) {
					currentDocument = ContentManager.getInstance().createContentFile(ContentManager.getInstance().getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_OUTPUT, false, false);
				}
			}
			
			// Transfer the current form's data into a new form of the target template
			if (imExport.getImExportType() instanceof ImExportExsoFormType) {
				ContentManager contentManager = ContentManager.getInstance(); 
				Vector <BinaryAttachment> attach = new Vector<BinaryAttachment>();
				// Expects the "copyAttach" and "deleteOldForm" options to be present; only the
				// exact values "1" and "0" trigger their branches.
				if (imExport.getCustomOptions("copyAttach").equals("1")) {
					attach.addAll(contentManager.getAttachments());
				}
				// Domain, UID and step are read before clear() below resets the content manager,
				// as they are needed later to delete the old form.
				String oldFormDomain = contentManager.getFormTemplate().getDomain();
				String oldFormUID = contentManager.getFormUID().toString();
				int oldCurrentStep = contentManager.getCurrentStep();
				// With "0" the old form is saved before it is cleared, so it stays on record
				// beside the new one.
				if (imExport.getCustomOptions("deleteOldForm").equals("0")) {
					formFrame.saveContentPlus(null);
				}
				contentManager.clear();
				formFrame.resetCurrentScrollPane();
				formFrame.setTemplateFilename(((ImExportExsoFormType)imExport.getImExportType()).getTemplateName());
				FormTemplate formTemplate = TemplateManager.getInstance().getTemplateByUID(UUID.fromString(((ImExportExsoFormType)imExport.getImExportType()).getTemplateUID()));
				if (formFrame.openTemplate(formTemplate, true)) {
					// A fresh random UID marks the copy as a new form, so saving it does not
					// overwrite the old one.
					ContentManager.getInstance().setFormUID(UUID.randomUUID());
					formFrame.getFormScrollPane().getFormPanel().setFormUID(contentManager.getFormUID());
					Document newDocument = ContentManager.getInstance().getTemporaryVersion();
					// If opening the template left no temporary version, a raw-format one is built
					// and stored, and the stored instance is read back so later steps work on the
					// one the manager keeps.
					if (newDocument == null) {
						newDocument = ContentManager.getInstance().createContentFile(ContentManager.getInstance().getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_RAW, false, true);
						ContentManager.getInstance().setTemporaryVersion(newDocument);
						newDocument = ContentManager.getInstance().getTemporaryVersion();
					} 
					// The export model writes data from currentDocument into newDocument and
					// returns the document that is then read, stored and applied to the panel.
					newDocument = (Document) imExport.exportData(imExport, newDocument, currentDocument);
					ContentManager.getInstance().readContent(newDocument);
					ContentManager.getInstance().setTemporaryVersion(newDocument);
					formFrame.getFormScrollPane().getFormPanel().applyContent(newDocument);
					formFrame.getFormScrollPane().getFormPanel().applyVersion(newDocument);
					// The list saved before clear() is restored, since the content manager was
					// reset in between.
					if (imExport.getCustomOptions("copyAttach").equals("1")) {
						contentManager.setAttachments(attach);
					}
					formFrame.showFormComponent();
					formFrame.showAttachmentThumbnails();
					// The old form is deleted on the server only when "deleteOldForm" is "1" and
					// it was at step 0; otherwise it is kept.
					if ((imExport.getCustomOptions("deleteOldForm").equals("1")) && (oldCurrentStep == 0)) {
								String[] contentUIDArray = new String [1];
								contentUIDArray [0] = oldFormUID;
								DocumentServerUtilities.getInstance().bulkDeleteDocuments(oldFormDomain, contentUIDArray );
					}
				}
			} else {
				JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
		        fileChooser.setAcceptAllFileFilterUsed(true);
		        // Several files may be picked, but only the first selected one is passed to the
		        // export.
		        fileChooser.setMultiSelectionEnabled(true);
				int state = fileChooser.showOpenDialog(formFrame);
				if (state == JFileChooser.APPROVE_OPTION) {
					File[] file = fileChooser.getSelectedFiles();
					imExport.exportData(imExport, file[0], currentDocument);
				}
			}
		} catch (Exception e) {
			new ErrorHandler(e).show();
		}
	}
}
