/*
 * Puts a toolbar of six command buttons above a PDFToolSplitPane and hands each button's work to
 * that split pane, which holds all PDF state. Opening a file adds it as a new source, and the
 * remaining buttons re-render the PDFs or show the XML attachment or the text of the selected
 * source. The composed destination PDF is read back as bytes and either stored as a binary
 * attachment of the open form, after which the destination is cleared, or written to a chosen
 * file. Call setFormFrame before creating an attachment so the form view can be refreshed, and
 * call enablePropertyChangeListener once the panel has a width. Resizing the panel rescales the
 * page images through refresh(false).
 */
package com.jaltelio.form.view.pdfTool;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PDFToolPanel extends JPanel {

	/**
	 * Resolved once from the GUI settings and used only for the toolbar icons.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	/**
	 * May be null, as with the no-argument constructor; it serves as dialog owner and as
	 * translation context.
	 */
	private JFrame parentFrame = null;
	
	private PDFToolSplitPane toolSplitPane = new PDFToolSplitPane();
	private JPanel northPanel = new JPanel();
	private JCommandButton openFileButton;
	private JCommandButton addAttachmentButton;
	private JCommandButton saveToFileButton;
	private JCommandButton refreshButton;
	private JCommandButton showXmlAttachmentButton;
	private JCommandButton showPdfTextButton;
	
	/**
	 * Stays null until setFormFrame is called; the attachment button checks it after storing the
	 * attachment.
	 */
	private FormFrame formFrame = null;
	
	public PDFToolPanel() {
		this(null);
	}
	
	/**
	 * Create the panel.
	 */
	public PDFToolPanel(JFrame parentFrame) {
		// Set before init so the button labels and file dialogs already see it.
		this.parentFrame = parentFrame;
		// An exception from init is shown in an error dialog instead of thrown, so the constructor
		// still returns a panel whose toolbar may be incomplete.
		try {
			init();			
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		setLayout(new BorderLayout());
		openFileButton = new JCommandButton(translator.translate(parentFrame, "Datei öffnen"),
				colorScheme.getSvgIcon("folder_open.svg", new Dimension(32, 32)));
		openFileButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Starts in the directory last remembered through EXSOSystemFunctions, which is
				// updated after each successful open.
				JFileChooser chooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
				SuffixAwareFilter pdfFilter = new SuffixAwareFilter("pdf", ExsoFormSession.translator.translate("pdf-Datei"));
				chooser.addChoosableFileFilter(pdfFilter);
				// Making the PDF filter the active one lists only PDF files by default.
				chooser.setFileFilter(pdfFilter);
				int state = chooser.showOpenDialog(parentFrame);
				
				// Cancel or a dialog error leaves the split pane untouched.
				if(state == JFileChooser.APPROVE_OPTION) {
					try {
						File file = chooser.getSelectedFile();						
						
						FileManager fileManager = new FileManager();
						byte[] pdfValue = fileManager.fileToByte(file);
						// The full path is passed on; the split pane cuts it down to the file name
						// for the tab title.
						toolSplitPane.addPDF(pdfValue, file.getAbsolutePath());

						// Reached only after the file was read, so a failed read leaves the
						// remembered directory unchanged.
						EXSOSystemFunctions.setLastPath(file.getAbsolutePath());						
					} catch(Exception ex) {
						new ErrorHandler(ex).show();
					}					
				}				
			}
		});		
				
		addAttachmentButton = new JCommandButton(translator.translate(parentFrame, "Anlage erstellen"),
				colorScheme.getSvgIcon("paperclip2.svg", new Dimension(32, 32)));
		addAttachmentButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty array means the destination has no pages; getDestinationPDF returns
				// that instead of an empty document.
				byte[] value = toolSplitPane.getDestinationPDF();
				if(value.length == 0) {
					new Hinweis(translator.translate("Keine Zieldatei vorhanden!")).show();
				} else {
					FileManager fileManager = new FileManager();
					ContentManager contentManager = ContentManager.getInstance();
					// A form UID marks an open form; without one nothing is stored.
					if(contentManager.getFormUID() != null) {						
						try {
							BinaryAttachment attachment = new BinaryAttachment();
							// The checksum is taken from the same bytes that are stored as the
							// value.
							String md5Hash = fileManager.getMD5CheckSum(value);
							// Every press creates a new random UID, so storing the same
							// composition twice yields two attachments.
							attachment.setUID(UUID.randomUUID());
							attachment.setName("PDF-Toolbox");
							attachment.setFileName("composedPDF.pdf");
							attachment.setAddedInStep(ContentManager.getInstance().getCurrentStep());
							attachment.setType(BinaryAttachment.TYPE_PDF);
							attachment.addMD5Hash(md5Hash);
							attachment.addValue(value);							
							// Added before the form view refresh so the thumbnails include the new
							// attachment.
							contentManager.addBinaryAttachment(attachment);
							if(formFrame != null) {
								formFrame.showFormComponent();	
								formFrame.showAttachmentThumbnails();
							} else {
								new Hinweis("Kein FormFrame gefunden!").show();
							}
							// Cleared only after the attachment was added; on an exception the
							// pages stay for another try.
							toolSplitPane.clearDestinationPanel();
						} catch(Exception ex) {
							new ErrorHandler(ex).show();							
						}
					} else {
						new Hinweis(translator.translate("Kein Vorgang geöffnet!")).show();
					}						
				}	
			}
		});
				
		saveToFileButton = new JCommandButton(translator.translate(parentFrame, "Datei Speichern"),
				colorScheme.getSvgIcon("floppy_disk.svg", new Dimension(32, 32)));
		saveToFileButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same empty check as the attachment button: no pages, no dialog.
				byte[] value = toolSplitPane.getDestinationPDF();
				if(value.length == 0) {
					new Hinweis(translator.translate("Keine Zieldatei vorhanden!")).show();
				} else {
					JFileChooser chooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
					SuffixAwareFilter pdfFilter = new SuffixAwareFilter("pdf", ExsoFormSession.translator.translate("pdf-Datei"));
					chooser.addChoosableFileFilter(pdfFilter);
					chooser.setFileFilter(pdfFilter);
					int state = chooser.showSaveDialog(parentFrame);
					
					if(state == JFileChooser.APPROVE_OPTION) {
						try {
							File file = chooser.getSelectedFile();
							// Appends the suffix when it is missing, e.g. a chosen name "report"
							// becomes "report.pdf".
							if(!file.getAbsolutePath().endsWith(".pdf")) {
								String sFile = file.getAbsolutePath();
								sFile += ".pdf";
								file = new File(sFile);
							}
							// An existing file of that name is overwritten without asking.
							FileOutputStream fos = new FileOutputStream(file);
							fos.write(value);
							fos.close();
							fos.flush();
						} catch(Exception ex) {
							new ErrorHandler(ex).show();
						}				
					}							
				}
			}
		});						
		
		refreshButton = new JCommandButton(translator.translate(parentFrame, "Neu rendern"),
				colorScheme.getSvgIcon("refresh.svg", new Dimension(32, 32)));
		refreshButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				toolSplitPane.reRenderPDFs();			
			}
		});
		
		showXmlAttachmentButton = new JCommandButton(translator.translate(parentFrame, "XML-Anhang anzeigen"),
				colorScheme.getSvgIcon("document_tag.svg", new Dimension(32, 32)));
		showXmlAttachmentButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				toolSplitPane.showXmlAttachmentOfSelectedSource();
			}
		});
		
		showPdfTextButton = new JCommandButton(translator.translate(parentFrame, "Text anzeigen"),
				colorScheme.getSvgIcon("text.svg", new Dimension(32, 32)));
		showPdfTextButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				toolSplitPane.showTextContentOfSelectedSource();
			}
		});		
		
		// Left alignment with zero gaps packs the buttons side by side in the order they are
		// added.
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		northPanel.add(openFileButton);
		northPanel.add(addAttachmentButton);
		northPanel.add(saveToFileButton);
		northPanel.add(refreshButton);
		northPanel.add(showXmlAttachmentButton);
		northPanel.add(showPdfTextButton);
		add(northPanel, BorderLayout.NORTH);
		
		add(toolSplitPane, BorderLayout.CENTER);
		
		setPreferredSize(new Dimension(200, 200));
		
		// Only resizing is handled; the other events are ignored.
		addComponentListener(new ComponentListener() {			
			@Override
			public void componentShown(ComponentEvent arg0) {
			}		
			@Override
			public void componentResized(ComponentEvent e) {
				// False keeps the divider where it is and only relays out and rescales the page
				// images.
				toolSplitPane.refresh(false);				
			}			
			@Override
			public void componentMoved(ComponentEvent e) {
			}			
			@Override
			public void componentHidden(ComponentEvent arg0) {
			}
		});
	}
	
	/**
	 * Same effect as the open-file button, without a dialog and without remembering the path.
	 */
	public void addPDF(final byte[] pdfValue, final String fileName) {
		toolSplitPane.addPDF(pdfValue, fileName);
	}
	
	/**
	 * Needed by the attachment button to show the form and its thumbnails after storing.
	 */
	public void setFormFrame(FormFrame formFrame) {
		this.formFrame = formFrame;
	}
	
	/**
	 * The split pane centers its divider from its current width, so this must be called after the
	 * panel is laid out.
	 */
	public void enablePropertyChangeListener() {
		toolSplitPane.enablePropertyChangeListener();
	}	
}
