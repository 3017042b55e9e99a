/*
 * Edits the default attachments of a form template. It shows an information text on top, a
 * scrolling list of attachment panels in the centre, and add and delete buttons on the right. An
 * ArrayList of BinaryAttachment is kept beside the PanelList, and add, drop, setAttachments and
 * clear each change both, so the data and the shown panels stay in step. setAttachments stores the
 * given list itself and rebuilds the panels from it. getAttachments returns that same list with
 * any later changes.
 */
package com.jaltelio.form.view.templateproperties;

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
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.InformationPane;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.common.PanelList;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AttachmentPropertiesPanel extends JPanel {

	/**
	 * Enthält eine Referenz auf das parent-Frame
	 */
	private FormFrame parentFrame = null;

	/**
	 * Enthält den Translator
	 */
	private Translator translator = Translator.getInstance();

	/**
	 * This is the color scheme to be used
	 */
	private ColorScheme		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	/**
	 * Enthält eine Anzeige
	 */
	private InformationPane	infoPane = new InformationPane();

	/**
	 * Enthält die Buttons des AttachmentPropertiesPanel
	 */
	private JPanel buttonsPanel = new JPanel();

	/**
	 * Contains the addAttachment button
	 */
	private JCommandButton addAttachmentButton = new JCommandButton(ExsoFormSession.translator.translate("Neue Anlage"),
			ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("add.svg",
			new Dimension(32,32)), new Dimension(32,32)));

	/**
	 * Contains the dropAttachment button
	 */
	private JCommandButton dropAttachmentButton = new JCommandButton(ExsoFormSession.translator.translate("Anlage löschen"),
			ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("error.svg",
			new Dimension(32,32)), new Dimension(32,32)));

	 /**
	  * Enthält die Hauptscrollbars des AttachmentPropertiesPanel
	  */
	private JScrollPane	mainScrollPane = new JScrollPane();

	/**
	 * Enthält die PanelList
	 */
	private PanelList panelList = new PanelList();

	/**
	 * Enthält alle Attachments.
	 */
	private ArrayList<BinaryAttachment> attachments = new ArrayList<BinaryAttachment>();


	/**
	 * Constructor für AttachmentPropertiesPanel
	 *
	 * @param formFrame Contains the parent frame
	 */
	public AttachmentPropertiesPanel(FormFrame formFrame) {
		parentFrame = formFrame;

		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Initialisiert das Panel.
	 *
	 * @exception Exception Fehlerweiterreichung
	 */
	private void init() throws Exception {
		setBackground(colorScheme.getWindowBackground());
		setLayout(new BorderLayout());

		infoPane.setText("<html><body><font face=\"Sans-Serif\" size=4><b>Festlegen von Standard-Anlagen zum Vorgang</b><font>"
			+"<br><font face=\"Sans-Serif\" size=3>Hier verwaltete Anlagen werden bei neuen Vorgängen automatisch hinzugefügt und werden<br/>über die Versionsverwaltung der Vorlage automatisch versioniert.</font></body></html>" );

		add(infoPane, BorderLayout.NORTH);

		// PanelList is the viewport's view, so a long list of attachments scrolls.
		mainScrollPane.getViewport().add(panelList);

		add(mainScrollPane, BorderLayout.CENTER);


		 addAttachmentButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					addFileAttachment();
				}
			}
		);

		dropAttachmentButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
				   dropSelectedAttachment();
				}
			}
		);

		buttonsPanel.setOpaque(false);
		buttonsPanel.setLayout(new VerticalFlowLayout());
		buttonsPanel.add(addAttachmentButton);
		buttonsPanel.add(dropAttachmentButton);

		add(buttonsPanel, BorderLayout.EAST);
	}


	/**
	 * adds a workflow attachment file
	 *
	 */
	public void addFileAttachment(){


		SuffixAwareFilter pdfFilter = new SuffixAwareFilter("pdf", translator.translate(parentFrame, "pdf-Datei (.pdf)"));
		SuffixAwareFilter jpgFilter = new SuffixAwareFilter("jpg", translator.translate(parentFrame, "JPEG-Bild (.jpg)"));

		JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());

		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.addChoosableFileFilter(pdfFilter);
		fileChooser.addChoosableFileFilter(jpgFilter);
		fileChooser.setMultiSelectionEnabled(true);
		// The PDF filter is preselected. Several files can be chosen at once, and the dialog
		// starts in the last folder used.
		fileChooser.setFileFilter(pdfFilter);

		int state = fileChooser.showOpenDialog(parentFrame);

		// Cancel or an error leaves the list unchanged.
		if (state != JFileChooser.APPROVE_OPTION){return;}

		File[] file = fileChooser.getSelectedFiles();

		// The type chosen here from the active filter is replaced for every file by the extension
		// check in the loop below.
		int nAttachmentType = 0;
		if (fileChooser.getFileFilter().equals(pdfFilter)){
			nAttachmentType = BinaryAttachment.TYPE_PDF;
		} else if (fileChooser.getFileFilter().equals(jpgFilter)){
			nAttachmentType = BinaryAttachment.TYPE_IMAGE;
		}

		FileManager fileManager = new FileManager();

		byte[] byteArray = null;

		// The first selected file's path is remembered as the start folder for the next file
		// chooser.
		EXSOSystemFunctions.setLastPath(file[0].getAbsolutePath());

		// Each file has its own try, so a file that cannot be read shows an error and the
		// remaining files are still added.
		for (int i = 0; i < file.length; i++){
			try {

				String fileName = file[i].getAbsolutePath();

				// The extension check ignores case: "Scan.PDF" becomes TYPE_PDF, while
				// "photo.jpeg" becomes TYPE_OTHER because only ".jpg" counts as an image.
				if (fileName.toLowerCase().endsWith(".pdf")){
					nAttachmentType = BinaryAttachment.TYPE_PDF;
				}else {
					if (fileName.toLowerCase().endsWith(".jpg")){
						nAttachmentType = BinaryAttachment.TYPE_IMAGE;
					} else{
						nAttachmentType = BinaryAttachment.TYPE_OTHER;
					}
				}

				byteArray = fileManager.fileToByte(file[i]);
				String md5Hash = fileManager.getMD5CheckSum(byteArray);
				// Empty files are skipped: no attachment and no panel is made for them, though the
				// MD5 sum was already computed.
				if (byteArray.length>0){
					BinaryAttachment attachment = new BinaryAttachment();

					String sSep = System.getProperty("file.separator");
					String name = new String();
					// The display name is the part after the last platform separator; on Unix
					// "/data/scan.pdf" gives "scan.pdf".
					int nIndex = fileName.lastIndexOf(sSep);

					if( nIndex > -1 )
					{
						name = fileName.substring(nIndex + 1, fileName.length());
					}

					attachment.setUID(UUID.randomUUID());
					attachment.setName(name);
					// The full path is kept as file name; dropSelectedAttachment finds the list
					// entry by comparing this value.
					attachment.setFileName(fileName);
					// Records the workflow step that is current in ContentManager at the time the
					// file is added.
					attachment.setAddedInStep(ContentManager.getInstance().getCurrentStep());
					attachment.setType(nAttachmentType);
					attachment.addMD5Hash(md5Hash);
					attachment.addValue(byteArray);

					DefaultAttachmentPanel attachmentPanel = new DefaultAttachmentPanel();
					attachmentPanel.setPanelList(panelList);
					attachmentPanel.setBinaryAttachment(attachment);
					panelList.add(attachmentPanel);
					// the list is already shown: without revalidate the new panel does not appear
					panelList.revalidate();

					// The attachment joins the list only after its panel is added, and only for a
					// file that was read without error.
					attachments.add(attachment);
				}
			} catch (Exception ex){
				new ErrorHandler(ex).show();
			}
		}
	}


	/**
	 * Deletes the selected attachment from the form
	 *
	 */
	public void dropSelectedAttachment() {

		DefaultAttachmentPanel attachmentPanel = (DefaultAttachmentPanel)panelList.getSelectedComponent();

		// The error shows when no panel is selected. The list's last selected index is the one
		// before the current selection, so it is -1 after the first selection and is not checked.
		if (attachmentPanel == null){
			new Hinweis(translator.translate("Bitte wählen Sie zunächst eine Anlage aus.")).show();
			return;
		}

		int indexToDrop = -1;

		// The entry is matched by full path against the selected panel's file name. If two
		// attachments share a path, the first in the list is removed.
		String attachmentFileName = attachmentPanel.getFilename();

		for (int index=0; index<attachments.size(); index++){
			BinaryAttachment attachment = attachments.get(index);
			if (attachment.getFileName().equals(attachmentFileName)){
				indexToDrop = index;
				break;
			}
		}

		//remove binary attachment
		if (indexToDrop>-1){
			// The list entry is removed first, then the selected panel, so the data and the panels
			// stay in step.
			attachments.remove(indexToDrop);

			//remove panel
			panelList.dropSelectedDataField();
			// Lays out the panel again so the removed entry disappears.
			revalidate();
		} else {
			new Hinweis(translator.translate("Die gesuchte Anlage wurde nicht gefunden.")).show();
		}

	}
	/**
	 * Setzt alle Attachments des Formtemplates
	 *
	 * @param attachments Contains attachments to set.
	 */
	public void setAttachments(ArrayList<BinaryAttachment> attachments) {
		if (ExsoFormSession.getDebugMode()) {
			// Logs the number of attachments shown, only in debug mode.
			ExsoFormSession.addDebugMessage("showing " + String.valueOf(String.valueOf(attachments.size()) + " attachments."));
		}

		// Old panels are cleared before rebuilding. The list stored next is the caller's own
		// object, so later adds and drops change it too.
		panelList.clear();
		this.attachments = attachments;

		for (Iterator<BinaryAttachment> attachmentIterator = attachments.iterator(); attachmentIterator.hasNext();) {
			BinaryAttachment attachment = attachmentIterator.next();

			DefaultAttachmentPanel attachmentPanel = new DefaultAttachmentPanel();
			attachmentPanel.setPanelList(panelList);
			attachmentPanel.setBinaryAttachment(attachment);

			panelList.add(attachmentPanel);
		}
	}

	/**
	* liefert alle Attachments
	*
	* @return ArrayList
	*/
	public ArrayList<BinaryAttachment> getAttachments(){
		return attachments;
	}

	/**
	 * clears the panel.
	 */
	public void clear(){

		// Empties both the panels and the list; after setAttachments this also empties the list
		// that was passed in.
		panelList.clear();
		attachments.clear();
	}
}
