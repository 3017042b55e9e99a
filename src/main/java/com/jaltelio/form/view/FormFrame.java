package com.jaltelio.form.view;

import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.view.components.FormScrollPane;
import com.jaltelio.form.view.workbench.ServerSplitPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.JFrame;

import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.w3c.dom.Document;

/**
 * Hauptfenster von ExsoForm
 */
public class FormFrame extends JRibbonFrame
{
	private FormScrollPane formScrollPane = new FormScrollPane();
	private ExsoFormContentPanel contentPanel = new ExsoFormContentPanel();
	private AttachmentThumbnailsScrollPane attachmentThumbnailsScrollPane = null;
	private TemplatePartEditorPanel templatePartEditorPanel = null;
	private OptionalAttachmentFrame optionalAttachmentFrame = null;
	private ServerSplitPane serverSplitPane = null;
	private FormTemplate formTemplate = null;
	private String templateFilename = null;
	private String contentFilename = null;
	private boolean showAttachmentInOptionalFrame = false;
	private boolean restarting = false;
	private boolean contentUnsaved = false;
	private boolean sendButtonEnabled = false;
	private String personalityInfo = null;
	private int quadrantRotationForLookup = 0;

	public FormFrame(boolean unDecorated)
	{
		this(unDecorated, null);
	}

	public FormFrame(boolean unDecorated, SplashFrame splashFrame)
	{
		super();
		setUndecorated(unDecorated);
	}

	public FormScrollPane getFormScrollPane()
	{
		return formScrollPane;
	}

	public FormTemplate getFormTemplate()
	{
		return formTemplate;
	}

	public void setFormTemplate(FormTemplate formTemplate)
	{
		this.formTemplate = formTemplate;
	}

	public void insertNewFormElement(FormTemplateElement element)
	{
	}

	public void setSelectedFormElement(FormTemplateElement element)
	{
	}

	public ServerSplitPane getServerSplitPane()
	{
		return serverSplitPane;
	}

	public void setStatus(String status)
	{
	}

	public void showAttachmentThumbnails()
	{
	}

	public void showFormComponent()
	{
	}

	public void showForm()
	{
	}

	public void showBinaryAttachment(BinaryAttachment attachment, int nPage)
	{
	}

	public void setSendButtonEnabled(boolean enabled)
	{
		sendButtonEnabled = enabled;
	}

	public void setContentUnsaved(boolean unsaved)
	{
		contentUnsaved = unsaved;
	}

	public void registerContextualTaskGroup(RibbonContextualTaskGroup taskGroup)
	{
	}

	public void hideAllContextualTaskGroups(Component focusedComponent)
	{
	}

	public void moveFocusToNextField(Component component)
	{
	}

	public void refreshFocusTraversalPolicy(ArrayList<Component> componentsOrderList)
	{
	}

	public TemplatePartEditorPanel getTemplatePartEditorPanel()
	{
		return templatePartEditorPanel;
	}

	public boolean openTemplate(FormTemplate formTemplate, boolean bNewContent)
	{
		return false;
	}

	public void openData(File file)
	{
	}

	public void openData(String formUID)
	{
		openData(formUID, true);
	}

	public void openData(String formUID, boolean bLock)
	{
	}

	public void openData(Document document, String domainName, UUID dataModelUID, boolean bLock)
	{
	}

	public void closeData()
	{
		closeData(false);
	}

	public void closeData(boolean bForce)
	{
	}

	public void saveContentPlus(File file)
	{
	}

	public void copyContent()
	{
	}

	public void sendContentAsMail(int format)
	{
	}

	public void sendContentToExsoFlow(ActionEvent e)
	{
	}

	public void showAutographDialog(int nStatus)
	{
	}

	public void refreshSignatureGallery()
	{
	}

	public void setTemplateFilename(String templateFilename)
	{
		this.templateFilename = templateFilename;
	}

	public String getContentFilename()
	{
		return contentFilename;
	}

	public void resetCurrentScrollPane()
	{
	}

	public void showEditorPanel(boolean bShow)
	{
	}

	public void showElementProperties(String elementUID, boolean saveRecent)
	{
	}

	public void repaintMemos()
	{
	}

	public ExsoFormContentPanel getContentPanel()
	{
		return contentPanel;
	}

	public AttachmentThumbnailsScrollPane getAttachmentThumbNailsScrollPane()
	{
		return attachmentThumbnailsScrollPane;
	}

	public boolean getShowAttachmentInOptionalFrame()
	{
		return showAttachmentInOptionalFrame;
	}

	public void setShowAttachmentInOptionalFrame(boolean show)
	{
		showAttachmentInOptionalFrame = show;
	}

	public JFrame getOptionalAttachmentFrame()
	{
		return optionalAttachmentFrame;
	}

	public void applyColorScheme()
	{
	}

	public void setRestarting(boolean restarting)
	{
		this.restarting = restarting;
	}

	public int getScrollValue()
	{
		return formScrollPane.getVerticalScrollBar().getValue();
	}

	public void setScrollValue(int nValue)
	{
		formScrollPane.getVerticalScrollBar().setValue(nValue);
	}

	public int getQuadrantRotationForLookup()
	{
		return quadrantRotationForLookup;
	}

	public void setPersonalityInfo(String personality)
	{
		personalityInfo = personality;
	}

	public BufferedImage getScreenshot()
	{
		BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		paint(image.getGraphics());
		return image;
	}
}
