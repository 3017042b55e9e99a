/*
 * Builds a ribbon panel of four command buttons in two groups that bring binary attachments into
 * the current form. Files are read from disk, and scanned pages come back as Base64 text from a
 * scan web service. Each source becomes a BinaryAttachment with a random UID, the current step and
 * an MD5 hash per stored value, and is handed to the ContentManager singleton. After each import
 * the FormFrame redraws its form and thumbnails. When the optional save checkbox is ticked, an
 * external attachment button is rewired to repeat the source just used.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.dialog.WebcamDialog;
import com.jaltelio.form.view.pdfTool.PDFToolFrame;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.scan.ScanService;
import com.jaltelio.scan.ScanServiceService;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;
import com.github.sarxos.webcam.Webcam;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.xml.bind.DatatypeConverter;

public class AttachmentToolBox extends JCommandButtonPanel{

	/**
	 * Declared before the button fields because their initialisers load icons from it; placed
	 * below them it would still be null when they run.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance()
			.getColorScheme(GUIsettings.getColorScheme());
	
	private Translator translator = Translator.getInstance();
	/**
	 * Self reference used by init to add groups and buttons.
	 */
	private AttachmentToolBox thisToolBox = this;
	
	/**
	 * Receives the form and thumbnail refresh after every import.
	 */
	private FormFrame formFrame = null;
	/**
	 * External button that addFileAttachment and scanAttachment rewire; may be null, in which case
	 * rewiring is skipped.
	 */
	private JCommandButton attachmentButton = null;
	private JCheckBox saveCheckBox = null;
	
	private JCommandButton fileButton = new JCommandButton(
			ExsoFormSession.translator.translate("Datei"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("paperclip2.svg", new Dimension(32, 32)), new Dimension(32, 32)));
	
	private JCommandButton toolboxButton = new JCommandButton(
			ExsoFormSession.translator.translate("PDF-Toolbox"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("toolbox.svg", new Dimension(32, 32)), new Dimension(32, 32)));
	
	private JCommandButton cameraButton = new JCommandButton(
			ExsoFormSession.translator.translate("Kamera"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("camera.svg", new Dimension(32, 32)), new Dimension(32, 32)));
	
	private JCommandButton scannerButton = new JCommandButton(
			ExsoFormSession.translator.translate("Scanner"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("scanner.svg", new Dimension(32, 32)), new Dimension(32, 32)));

	/**
	 * Device codes passed to scanAttachment; any other value gets no name prefix and no button
	 * rewiring.
	 */
	public static int DEVICE_SCANNER = 0;
	public static int DEVICE_CAMERA = 1;

	
	/**
	 * Either argument may be null: a null attachmentButton only disables rewiring, while formFrame
	 * is dereferenced by every import action.
	 */
	public AttachmentToolBox(FormFrame formFrame, JCommandButton attachmentButton){
		
		// 32 matches the 32x32 icons loaded for every button.
		super(32);
		this.formFrame = formFrame;
		this.attachmentButton = attachmentButton;
		
		// A failure in init is reported through ErrorHandler instead of propagating, so the
		// toolbox is still constructed, possibly with fewer buttons.
		try{
			init();
		}
		catch(Exception ex){
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception{
		
		// Groups are later looked up by these same translated titles, so both translate calls must
		// yield identical strings.
		thisToolBox.addButtonGroup(ExsoFormSession.translator.translate("Datei"), 0);
		thisToolBox.addButtonGroup(ExsoFormSession.translator.translate("Gerät"), 1);
		
		// Datei Button //
		fileButton.addActionListener(getFileActionListener());
		// Each add has its own empty catch, so a button that cannot be placed is silently left out
		// and the rest are still added.
		try{
			thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Datei"), 0, fileButton);
		}
		catch(Exception ex){}
		
		// Toolbox Button //
		toolboxButton.addActionListener(getToolboxActionListener());
		try{
			thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Datei"), 1, toolboxButton);
		}
		catch(Exception ex){}
		
		// Kamera Button //
		cameraButton.addActionListener(getCameraActionListener());
		try{
			thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Gerät"), 0, cameraButton);
		}
		catch(Exception ex){}
		
		// Scanner Button //
		scannerButton.addActionListener(getScannerActionListener());
		try{
			thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Gerät"), 1, scannerButton);
		}
		catch(Exception ex){}
		
	}
	
	/**
	 * Without a checkbox set here, imports never rewire the attachment button.
	 */
	public void setSaveCheckBox(JCheckBox saveCheckBox){
		this.saveCheckBox = saveCheckBox;
	}
	
	/**
	 * A new listener is built on each call, so the same factory can also wire the external
	 * attachment button.
	 */
	public ActionListener getFileActionListener(){
		
		ActionListener fileActionListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				addFileAttachment();
			}
		};
		return fileActionListener;
	}
	
	public ActionListener getToolboxActionListener(){
		
		ActionListener toolboxActionListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				showPDFToolBox();
			}
		};
		
		return toolboxActionListener;
	}
	
	public ActionListener getCameraActionListener(){
		
		ActionListener cameraActionListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The camera button opens the webcam dialog rather than calling scanAttachment
				// with DEVICE_CAMERA.
				getWebcamAttachment();
			}
		};
		
		return cameraActionListener;
	}
	
	public ActionListener getScannerActionListener(){
		
		ActionListener scannerActionListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				scanAttachment(DEVICE_SCANNER);
			}
		};
		
		return scannerActionListener;
	}
	
	/**
	 * Lets the user pick several files and turns each non-empty one into a separate attachment.
	 */
	public void addFileAttachment(){

		SuffixAwareFilter pdfFilter = new SuffixAwareFilter("pdf", translator.translate(formFrame, "pdf-Datei (.pdf)"));
		SuffixAwareFilter jpgFilter = new SuffixAwareFilter("jpg", translator.translate(formFrame, "JPEG-Bild (.jpg)"));

		JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.addChoosableFileFilter(pdfFilter);
		fileChooser.addChoosableFileFilter(jpgFilter);
		fileChooser.setMultiSelectionEnabled(true);
		// The PDF filter is preselected, but the user can still switch to the all-files filter.
		fileChooser.setFileFilter(pdfFilter);

		// A cancelled or closed dialog returns before anything is added or rewired.
		int state = fileChooser.showOpenDialog(formFrame);

		if(state!=JFileChooser.APPROVE_OPTION){
			return;
		}

		File[] file = fileChooser.getSelectedFiles();

		int nAttachmentType = 0;
		if(fileChooser.getFileFilter().equals(pdfFilter)){
			nAttachmentType = BinaryAttachment.TYPE_PDF;
		}
		else if(fileChooser.getFileFilter().equals(jpgFilter)){
			nAttachmentType = BinaryAttachment.TYPE_IMAGE;
		}

		FileManager fileManager = new FileManager();
		byte[] byteArray = null;

		// The first selected file's path is remembered as the starting point for the next chooser.
		EXSOSystemFunctions.setLastPath(file[0].getAbsolutePath());

		for(int i=0; i<file.length; i++){

			// Each file has its own try, so an unreadable file shows an error and the loop moves
			// on to the next one.
			try{

				String fileName = file[i].getAbsolutePath();
				
				// The type comes from the lower-cased extension: "Scan.PDF" gives TYPE_PDF, while
				// "photo.jpeg" gives TYPE_OTHER because only ".jpg" is matched.
				if(fileName.toLowerCase().endsWith(".pdf")) {
					nAttachmentType = BinaryAttachment.TYPE_PDF;
				}
				else if(fileName.toLowerCase().endsWith(".jpg")) {
					nAttachmentType = BinaryAttachment.TYPE_IMAGE;
				}
				else {
					nAttachmentType = BinaryAttachment.TYPE_OTHER;
				}

				byteArray = fileManager.fileToByte(file[i]);

				String md5Hash = fileManager.getMD5CheckSum(byteArray);

				// Zero-length files are skipped without any message, even though their hash has
				// already been computed.
				if(byteArray.length > 0){

					BinaryAttachment attachment = new BinaryAttachment();

					String sSep = System.getProperty("file.separator");
					String name = new String();
					// The display name is the text after the last platform separator:
					// "/home/u/a.pdf" gives "a.pdf". Without a separator the name stays empty.
					int nIndex = fileName.lastIndexOf(sSep);

					if(nIndex > -1){

						name = fileName.substring(nIndex + 1, fileName.length());
					}

					// The stored file name is the full absolute path, and exactly one value and
					// one hash are stored per file.
					attachment.setUID(UUID.randomUUID());
					attachment.setName(name);
					attachment.setFileName(fileName);
					attachment.setAddedInStep(ContentManager.getInstance().getCurrentStep());		
					attachment.setType(nAttachmentType);
					attachment.addMD5Hash(md5Hash);
					attachment.addValue(byteArray);
					ContentManager.getInstance().addBinaryAttachment(attachment);

				}
			}
			catch (Exception ex) {
				new ErrorHandler(ex).show();
			}
		}
		// The refresh runs even if every file was skipped or failed.
		try{
			formFrame.showFormComponent();
			formFrame.showAttachmentThumbnails();
		}
		catch(Exception ex){
			new ErrorHandler(ex).show();
		}
		
		// modify the attachment button if activated by checkbox //
		if(attachmentButton!=null && saveCheckBox!=null && saveCheckBox.isSelected()) {
			
			// Every existing listener is dropped first, so the button fires only the file chooser
			// and not its previous action as well.
			removeActionListeners(attachmentButton);
			
			attachmentButton.addActionListener(getFileActionListener());
			attachmentButton.setIcon(ImageWrapperResizableIcon.getIcon(
					MyImage.getImage("attachment_big.gif"), new Dimension(32, 32)));
			EXSOSystemFunctions.setProperty("attachmentType", "file");
		}

	}
	
	/**
	 * Every call opens a new PDF tool frame, registered to close on exit and placed at the
	 * location and size stored under its class name.
	 */
	public void showPDFToolBox(){
		try{
			PDFToolFrame toolFrame = new PDFToolFrame();
			toolFrame.setFormFrame(formFrame);
			EXSOSystemFunctions.addFrameToCloseOnExit(toolFrame);
			toolFrame.setLocation(EXSOSystemFunctions.getWindowLocation(toolFrame.getClass().getName()));
			toolFrame.setSize(EXSOSystemFunctions.getWindowDimension(toolFrame.getClass().getName()));
			toolFrame.setVisible(true);
			toolFrame.toFront();
		}
		catch(Exception ex){
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Imports all pages of one scan run into a single image attachment, then refreshes the form
	 * and optionally rewires the attachment button.
	 */
	public void scanAttachment(int nDevice) {
		
		try {
			
			// If the scan service cannot be started, nothing is added, but the refresh and
			// rewiring below still run.
			if(SystemUtilities.getInstance().startScanService()) {
			
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				
				ScanServiceService service = new ScanServiceService();
				ScanService scanner = service.getScanServicePort();
				FileManager fileManager = new FileManager();
				String device = new String();
				int nPages = 0;
				
				// A camera device requests 1 page and a scanner requests 0; the meaning of 0 is
				// left to the service.
				if(nDevice==DEVICE_SCANNER){
					device = SystemUtilities.getInstance().getScannerDeviceName();
				}
				else{
					device = SystemUtilities.getInstance().getCameraDeviceName();
					nPages = 1;
				}
				
				BinaryAttachment attachment = new BinaryAttachment();
				attachment.setUID(UUID.randomUUID());
				attachment.setType(BinaryAttachment.TYPE_IMAGE);
				
				// The name is a translated device prefix followed by the current time as
				// day.month.year hour:minute.
				String attachmentName = new String();
				if(nDevice==DEVICE_SCANNER) {
					attachmentName = translator.translate("Scanner ");
				}
				else if(nDevice==DEVICE_CAMERA) {
					attachmentName = translator.translate("Kamera ");
				}
				attachmentName += dateFormat.format(new Date());
				attachment.setName(attachmentName);
				attachment.setFileName(device);
				attachment.setAddedInStep(ContentManager.getInstance().getCurrentStep());
				// The device name doubles as the attachment's file name set above.
				List<String> base64imagesList = scanner.scanMultiPagesDevice(device, nPages);
				
				Iterator<String> base64imagesIterator = base64imagesList.iterator();
				while(base64imagesIterator.hasNext()) {
					String base64Image = base64imagesIterator.next();
					
					// additional computation of MD5-hashes //
					byte[] imageData = DatatypeConverter.parseBase64Binary(base64Image);
					// Empty decoded pages are skipped, so values and hashes stay paired
					// one-to-one.
					if(imageData.length > 0) {
						String md5Hash = fileManager.getMD5CheckSum(imageData);
						attachment.addValue(imageData);
						attachment.addMD5Hash(md5Hash);
					}
				}
				// The attachment is added even if no page produced data.
				ContentManager.getInstance().addBinaryAttachment(attachment);
				formFrame.showAttachmentThumbnails();
			}
		}
		catch(Exception ex) {
			new ErrorHandler(ex).show();
		}

		// The refresh runs even after a failed scan.
		try{
			formFrame.showFormComponent();
			formFrame.showAttachmentThumbnails();
		}
		catch(Exception ex){
			new ErrorHandler(ex).show();
		}
		
		// modify the attachment button if activated by checkbox //
		if(attachmentButton!=null && saveCheckBox!=null && saveCheckBox.isSelected()) {
			
			removeActionListeners(attachmentButton);
			
			// The button is rewired to repeat the device just used. The camera listener opens the
			// webcam dialog, not this method.
			if(nDevice == DEVICE_SCANNER) {
				
				attachmentButton.addActionListener(getScannerActionListener());
				attachmentButton.setIcon(ImageWrapperResizableIcon.getIcon(
						MyImage.getImage("scanner.png"), new Dimension(32, 32)));
				EXSOSystemFunctions.setProperty("attachmentType", "scanner");
			}
			else if(nDevice == DEVICE_CAMERA) {
				
				attachmentButton.addActionListener(getCameraActionListener());
				attachmentButton.setIcon(ImageWrapperResizableIcon.getIcon(
						MyImage.getImage("camera.png"), new Dimension(32, 32)));
				EXSOSystemFunctions.setProperty("attachmentType", "camera");
			}

		}
		
	}
	
	/**
	 * Opens the webcam dialog when a default webcam exists; this path never rewires the attachment
	 * button.
	 */
	public void getWebcamAttachment(){
		
		Webcam webcam = Webcam.getDefault();
		
		// With no webcam found, only a notice is shown and the form is not refreshed.
		if(webcam!=null) {
			
			WebcamDialog webcamDialog = new WebcamDialog(formFrame, "Webcam", true, true);
			webcamDialog.setVisible(true);
			
			try{
				formFrame.showFormComponent();
				formFrame.showAttachmentThumbnails();
			}
			catch(Exception ex){
				new ErrorHandler(ex).show();
			}
			finally {
				// The webcam is closed in finally, so it is released even if the refresh throws.
				webcam.close();
			}
		}
		else {
			new Hinweis("Keine Webcam gefunden!").show();
		}
	}
	
	/**
	 * Removes every ActionListener on the button, including ones not added by this class, working
	 * from a copied list of the listeners.
	 */
	private void removeActionListeners(JCommandButton attachmentButton) {
		
		ActionListener[] actionListeners = attachmentButton.getListeners(ActionListener.class);
		
		Vector<ActionListener> listenersToRemove = new Vector<ActionListener>();
		
		for(int i=0; i<actionListeners.length; i++) {
			listenersToRemove.addElement(actionListeners[i]);
		}
		
		Iterator<ActionListener> listenersIterator = listenersToRemove.iterator();
		while(listenersIterator.hasNext()) {
			attachmentButton.removeActionListener(listenersIterator.next());
		}
		
	}
	
	/**
	 * Replaces the button given to the constructor; null disables rewiring.
	 */
	public void setAttachmentButton(JCommandButton attachmentButton) {
		this.attachmentButton = attachmentButton;
	}
	
}
