package com.jaltelio.form.view.ribbon;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.imexport.ImExportExsoFormType;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

/**
 * Ist die Toolbox für Transformationen unter "Daten" (ExsoForm)
 */
public class TransformToolBox extends JCommandButtonPanel {

	/**
	 * Contains a reference on this instance
	 */
	private TransformToolBox thisToolBox = this;

	/**
	 * Contains a reference to the parent frame
	 */
	private FormFrame formFrame = null;

	/**
	 * This is the color scheme to be used
	 */
	private ColorScheme	colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	/**
	 * This contains the reference on the button that usually will show one of the transform toolbox buttons, for instance as the KDAT transform button
	 */
	private JCommandButton transformButton = null;

	/**
	 * Contains the checkbox for 'always use this method'
	 */
	private JCheckBox saveCheckBox = null;

	/**
	 * This is the actionListener of the default method
	 */
	private ActionListener buttonListener = null;

	/**
	 * This is the button to make a copy of the current version
	 */
	private JCommandButton copyButton = null;

	/**
	 * Contructor for 'TransformToolBox'
	 *
	 * @param formFrame This is the current FormFrame.
	 * @param transformButton This is the button that will transform the data model (may be null)
	 */
	public TransformToolBox(FormFrame formFrame, JCommandButton transformButton) {
		super(32);

		this.formFrame = formFrame;
		this.transformButton = transformButton;

		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 *
	 * @exception Exception hochreichen des Fehlers.
	 */
	private void init() throws Exception{

		thisToolBox.addButtonGroup(ExsoFormSession.translator.translate("Kopie"));

		copyButton = new JCommandButton(
				ExsoFormSession.translator.translate("Kopieren"),
				colorScheme.getSvgIcon("copy.svg", new Dimension(32,32)));
			copyButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					if (formFrame != null) {
						formFrame.copyContent();
					}
				}
			});

		thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Kopie"),0, copyButton);

	}

	/**
	 * This sets the SaveCheckBox by the parent panel that as controlled from ActionListener over here
	 * @param saveCheckBox SaveCheckBox to set.
	 */
	public void setSaveCheckBox(JCheckBox saveCheckBox) {
		this.saveCheckBox = saveCheckBox;
	}

	/**
	 * This sets the main transform button of the TransformToolBox by the parent panel that as controlled from ActionListener over here
	 * @param transformButton Button to set.
	 */
	public void setTransformButton(JCommandButton transformButton) {
		this.transformButton = transformButton;
	}

	/**
	 * Returns the listener of the default plug-in chosen in createTransforms, or null before that
	 * method has run or when no plug-in matched.
	 */
	public ActionListener getActionListener(){
		return buttonListener;
	}

	/**
	 * Remove any action listeners of the parameter button
	 * @param outputButton Button to alter.
	 */
	private void removeActionListeners(JCommandButton outputButton){
		ActionListener[] actionListeners = outputButton.getListeners(ActionListener.class);

		//collect all listeners first, then remove them
		Vector<ActionListener> listenersToRemove = new Vector<ActionListener>();
		for (int i=0; i<actionListeners.length; i++){
			listenersToRemove.addElement(actionListeners[i]);
		}

		Iterator<ActionListener> listenersIterator = listenersToRemove.iterator();
		while (listenersIterator.hasNext()){
			outputButton.removeActionListener(listenersIterator.next());
		}
	}

	/**
	 * This searches for registered plug-ins of type ImExportExsoFormType and makes buttons for these plug-ins
	 */
	public void createTransforms(){

		// Removing the group before adding it again lets this method run repeatedly without
		// leaving a second "Transforms" group or duplicate buttons behind.
		thisToolBox.removeButtonGroup(ExsoFormSession.translator.translate("Transforms"));
		thisToolBox.addButtonGroup(ExsoFormSession.translator.translate("Transforms"));

		Map<String, ImExportDataModel> imExports = ContentManager.getInstance().getImExportDataModel();

		int i = 0;
		// The stored transform method is keyed per template UID. When nothing is stored, the
		// marker "exsofirst" makes the first exsoForm plug-in the default.
		String defImportButton = EXSOSystemFunctions.getProperty("transformMethod:--:"+ContentManager.getInstance().getFormTemplate().getTemplateUID(),"exsofirst");

		if (imExports != null){
			//make toolbox buttons for that stuff

			for (final ImExportDataModel imExport: imExports.values()){
				JCommandButton importButton = null;

				if (imExport.getImExportType() instanceof ImExportExsoFormType){
					importButton = new JCommandButton(imExport.getName(),
							ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("objects_exchange.svg", new Dimension(32,32)),
							new Dimension(32,32)));
					ActionListener listener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// saveCheckBox is only set through setSaveCheckBox. Until then a click
							// here throws a NullPointerException.
							if (thisToolBox.saveCheckBox.isSelected()){
								EXSOSystemFunctions.setProperty("transformMethod:--:"+ContentManager.getInstance().getFormTemplate().getTemplateUID(), imExport.getName());
							}
							exportData(imExport);
						}
						};
					importButton.addActionListener(listener);

					thisToolBox.addButtonToGroup(ExsoFormSession.translator.translate("Transforms"),i, importButton);

					// On the first matching plug-in the marker becomes "exsofirstDone", so later
					// plug-ins are not taken as default. That value never equals a plug-in name
					// unless a plug-in is named that way.
					if (defImportButton.equals("exsofirst")){
						buttonListener = listener;
						defImportButton = "exsofirstDone";
					} else {
						// A stored name picks the listener of the plug-in with that name. If no
						// plug-in matches, buttonListener keeps its previous value, which may be
						// null.
						if(defImportButton.equals(imExport.getName())){
							buttonListener = listener;
						}
					}
					// The index counts only exsoForm plug-ins, so button positions stay dense. For
					// example, three models of which the second is not an exsoForm type give
					// positions 0 and 1.
					i++;
				}
			}
		}
	}

	/**
	 * This method does make an export of the current data
	 * @param imExport Plugin to use.
	 */
	private void exportData(ImExportDataModel imExport){
		Document currentDocument = null;

		try {
			currentDocument = ContentManager.getInstance().getTemporaryVersion();

			//wenn kein TempContent da ist, Versuch den letzten Content zu holen
			if (currentDocument==null){
				//check the version of the current Document
				try {
					currentDocument = ContentManager.getInstance().getCurrentVersion();
				} catch (Exception ex){
				}

				//eigenen Content erzeugen, falls gar nichts vorhanden ist
				if (currentDocument == null) {
					currentDocument = ContentManager.getInstance().createContentFile(
							ContentManager.getInstance().getFormTemplate(),
							formFrame.getFormScrollPane().getFormPanel(),
							ContentManager.FORMAT_OUTPUT,
							false, false);
				}
			}

			if (imExport.getImExportType() instanceof ImExportExsoFormType){
				ContentManager contentManager = ContentManager.getInstance();

				Vector<BinaryAttachment> attach = new Vector<BinaryAttachment>();

				// getCustomOptions is compared with "1"/"0" through equals on its result. A
				// missing option would have to come back non-null for this to work.
				if (imExport.getCustomOptions("copyAttach").equals("1")){
					attach.addAll(contentManager.getAttachments());
				}


				// Domain, UID and step of the old form are captured before clear(), which resets
				// the content manager they are read from.
				String oldFormDomain = contentManager.getFormTemplate().getDomain();
				String oldFormUID = contentManager.getFormUID().toString();
				int oldCurrentStep = contentManager.getCurrentStep();
				// With "deleteOldForm" set to "0" the old form is saved before it is cleared. Any
				// other value skips saving it.
				if (imExport.getCustomOptions("deleteOldForm").equals("0")){
					formFrame.saveContentPlus(null);
				}
				contentManager.clear();
				formFrame.resetCurrentScrollPane();
				formFrame.setTemplateFilename(((ImExportExsoFormType)imExport.getImExportType()).getTemplateName());

				FormTemplate formTemplate = TemplateManager.getInstance().getTemplateByUID(
						UUID.fromString(((ImExportExsoFormType)imExport.getImExportType()).getTemplateUID())
					);

				// Everything after this depends on the new template opening. If it fails, the old
				// content is already cleared and nothing is restored.
				if (formFrame.openTemplate(
						formTemplate, true)){


				// The transformed form gets a fresh UID so it does not overwrite the source
				// document. The panel is given the same UID next.
				ContentManager.getInstance().setFormUID(UUID.randomUUID());
					formFrame.getFormScrollPane().getFormPanel().setFormUID(contentManager.getFormUID());

					Document newDocument = ContentManager.getInstance().getTemporaryVersion();
					//eigenen Content erzeugen, falls gar nichts vorhanden ist
					if (newDocument == null) {
						newDocument = ContentManager.getInstance().createContentFile(
								ContentManager.getInstance().getFormTemplate(),
								formFrame.getFormScrollPane().getFormPanel(),
								ContentManager.FORMAT_RAW,
								false, true);

						// The raw content is stored and read back so newDocument is the instance
						// the content manager holds.
						ContentManager.getInstance().setTemporaryVersion(newDocument);
						newDocument = ContentManager.getInstance().getTemporaryVersion();
					}

					// The plug-in receives the empty target document and the source document
					// captured before clear().
					newDocument = (Document) imExport.exportData(imExport, newDocument, currentDocument);

					ContentManager.getInstance().readContent(newDocument);
					ContentManager.getInstance().setTemporaryVersion(newDocument);
					formFrame.getFormScrollPane().getFormPanel().applyContent(newDocument);
					//apply sigs and stuff
					formFrame.getFormScrollPane().getFormPanel().applyVersion(newDocument);

					// Attachments collected before clear() are put back only when "copyAttach" is
					// "1", the same option that decided whether they were collected.
					if (imExport.getCustomOptions("copyAttach").equals("1")){
						contentManager.setAttachments(attach);
					}

					formFrame.showFormComponent();
					formFrame.showAttachmentThumbnails();

					// The old document is deleted on the server only if it was still at step 0.
					// Forms past the first step are kept.
					if (imExport.getCustomOptions("deleteOldForm").equals("1") && oldCurrentStep == 0){
						String[] contentUIDArray = new String[1];
						contentUIDArray[0] = oldFormUID;

						DocumentServerUtilities.getInstance().bulkDeleteDocuments(oldFormDomain, contentUIDArray);
					}
				}
			}

		}catch (Exception ex){
			new ErrorHandler(ex).show();
		}
	}
}
