/*
 * Builds the application's main window as a ribbon frame and routes every ribbon command to the
 * template, document, view and sending methods below. The constructor calls init, which lays out
 * the content area, the element/part editor and the status bar, then builds the ribbon from the
 * tool boxes. Opening a template, a document file, a server document or an import all pass through
 * openTemplate and showTemplate, which register the template with the shared ContentManager and
 * rebuild the FormPanel through FormFactory. Editor input lives only in the editor until
 * applyEditorToTemplate writes it back, so that call must come before any rebuild or save. Closing
 * goes through closeData, which guards unsaved changes; after that, dispose and then
 * exitApplication run unless the frame is restarting.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.Version;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplateElementSet;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.Memo;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentReceiveUtilities;
import com.jaltelio.form.utilities.DocumentSendUtilities;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.components.AttachmentScrollPane;
import com.jaltelio.form.view.components.BasicFormElement;
import com.jaltelio.form.view.components.ContentScrollPane;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.form.view.components.FormPanelPart;
import com.jaltelio.form.view.components.FormScrollPane;
import com.jaltelio.form.view.components.HTMLPanel;
import com.jaltelio.form.view.components.ImagePanel;
import com.jaltelio.form.view.components.MemoDialog;
import com.jaltelio.form.view.components.PdfPanel;
import com.jaltelio.form.view.dialog.AutographDialog;
import com.jaltelio.form.view.dialog.NewFormDialog;
import com.jaltelio.form.view.options.OptionsFrame;
import com.jaltelio.form.view.ribbon.AttachmentToolBox;
import com.jaltelio.form.view.ribbon.ElementsToolBox;
import com.jaltelio.form.view.ribbon.NewTemplatePartToolBox;
import com.jaltelio.form.view.ribbon.OutputToolBox;
import com.jaltelio.form.view.ribbon.SendToolBox;
import com.jaltelio.form.view.ribbon.SignatureToolBox;
import com.jaltelio.form.view.ribbon.TransformToolBox;
import com.jaltelio.form.view.templateproperties.TemplatePropertiesPanel;
import com.jaltelio.form.view.workbench.ServerSplitPane;
import com.jaltelio.form.view.workbench.WorkbenchPanel;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.translator.Translator;
import com.jniwrapper.win32.mapi.MailContact;
import com.jniwrapper.win32.mapi.MapiMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.xml.bind.DatatypeConverter;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Hauptfenster von ExsoForm: ein Ribbon-Fenster, dessen Aufgaben die Werkzeugkisten aus
 * form.view.ribbon sind. Es hält das ExsoFormMainPanel (Arbeitsfläche und Inhalt mit Formular und
 * Anlagen-Miniaturen) und rechts daneben den Editor für Elemente und Bereiche.
 * Vorlagen und Dokumente werden über den TemplateManager und den ContentManager geöffnet und
 * gespeichert.
 */
public class FormFrame extends JRibbonFrame
{
	/**
	 * Lets the anonymous listeners hand this frame to other windows, where `this` would mean the
	 * listener itself.
	 */
	private FormFrame thisFrame = this;
	private Translator translator = Translator.getInstance();
	/**
	 * Read once here for the icons built in createRibbon; applyColorScheme fetches it again but
	 * only re-colors the backgrounds and the status label.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Shared singleton holding the current template, form UID, attachments, memos and temporary
	 * version; closeData clears it and the methods below read it back.
	 */
	private ContentManager contentManager = ContentManager.getInstance();

	// Inhalt
	private FormScrollPane formScrollPane = new FormScrollPane();
	/**
	 * The pane shown in the content area: formScrollPane, or an AttachmentScrollPane built by
	 * showBinaryAttachment. Zoom and rotation are applied to whichever pane this is.
	 */
	private ContentScrollPane currentScrollPane = formScrollPane;
	private ExsoFormContentPanel contentPanel = new ExsoFormContentPanel();
	/**
	 * Built in init because its constructor needs the finished frame.
	 */
	private AttachmentThumbnailsScrollPane attachmentThumbnailsScrollPane = null;
	private ExsoFormMainPanel mainPanel = new ExsoFormMainPanel();
	/**
	 * Built in init; getServerSplitPane returns null until then.
	 */
	private WorkbenchPanel workbenchPanel = null;
	/**
	 * Built lazily by the first showTemplateProperties call and then handed to the main panel.
	 */
	private TemplatePropertiesPanel templatePropertiesPanel = null;
	/**
	 * Exists only while the thumbnails are shown in a separate window; disposed and set back to
	 * null when they return inline.
	 */
	private OptionalAttachmentFrame optionalAttachmentFrame = null;
	/**
	 * Memo dialogs currently open over the form; closeMemos disposes them and empties the list, so
	 * the list only holds dialogs that are still open.
	 */
	private ArrayList<MemoDialog> memoDialogs = new ArrayList<MemoDialog>();

	// Editor
	private EditorPanel editorPanel = new EditorPanel();
	/**
	 * Built in init; it is the "Element" tab of editorPanel.
	 */
	private EditorSplitPane editorSplitPane = null;
	private TemplatePartEditorPanel templatePartEditorPanel = new TemplatePartEditorPanel();
	/**
	 * UID of the element whose properties the editor shows; applyEditorToTemplate writes the
	 * editor input back to it. Null means nothing is pending, and showTemplate resets it because a
	 * rebuilt form no longer matches the editor.
	 */
	private String recentElementUID = null;
	private FormTemplateElement selectedFormElement = null;

	// Statuszeile
	private JLabel statusLabel = new JLabel(" ");
	/**
	 * Shown at the right end of the status bar; setPersonalityInfo fills it.
	 */
	private JLabel personalityLabel = new JLabel(" ");

	// Ribbon
	private JCommandButton outputButton = null;
	/**
	 * These buttons get their main action later: bindStoredActions binds output, send and
	 * attachment, and openTemplate may replace the transform action.
	 */
	private JCommandButton sendButton = null;
	private JCommandButton attachmentButton = null;
	private JCommandButton transformButton = null;
	private JCommandButton signatureButton = null;
	private JCommandButton designButton = null;
	/**
	 * Each tool box supplies the popup of its button and the action listeners that
	 * bindStoredActions picks from.
	 */
	private OutputToolBox outputToolBox = null;
	private SendToolBox sendToolBox = null;
	private AttachmentToolBox attachmentToolBox = null;
	private TransformToolBox transformToolBox = null;
	private SignatureToolBox signatureToolBox = null;
	private NewTemplatePartToolBox newTemplatePartToolBox = null;
	/**
	 * One check box is shared by the output, send, transform and attachment tool boxes and is also
	 * placed in the output band.
	 */
	private JCheckBox saveCheckBox = new JCheckBox();
	/**
	 * Each contextual group is added to the ribbon once and kept here, so it can be hidden when
	 * another field takes the focus.
	 */
	private ArrayList<RibbonContextualTaskGroup> contextualTaskGroups = new ArrayList<RibbonContextualTaskGroup>();
	/**
	 * Tab order of the current form, rebuilt by refreshFocusTraversalPolicy each time a form is
	 * built; null until then.
	 */
	private FocusTraversalDefinition focusTraversalDefinition = null;

	// Zustand
	private FormTemplate formTemplate = null;
	/**
	 * Set when a template is opened from an .efd file or saved; saveTemplate reuses it without
	 * asking only when it ends in ".efd".
	 */
	private String templateFilename = null;
	/**
	 * File of the current document; saveContentPlus(null) writes there, and refreshTitle shows it
	 * in brackets.
	 */
	private String contentFilename = null;
	/**
	 * Starts from the "attachmentFrame" property in init and is toggled from the view band.
	 */
	private boolean showAttachmentInOptionalFrame = false;
	/**
	 * Set by setRestarting; when true, windowClosed skips exitApplication so the process keeps
	 * running.
	 */
	private boolean restarting = false;
	/**
	 * When true, closeData asks before discarding; saving, opening and closing reset it.
	 */
	private boolean contentUnsaved = false;
	/**
	 * Percent. The ribbon steps it by 10; reducing works only above 30, so from 100 it goes 90,
	 * 80, … 30 and stops there.
	 */
	private int zoomFactor = 100;
	/**
	 * Quarter turns 0 to 3; the rotate button computes (3 + 1) % 4 = 0 to wrap back to upright.
	 */
	private int rotation = 0;

	/**
	 * Hauptfenster anlegen und anzeigen
	 * @param unDecorated rahmenloses Fenster
	 */
	public FormFrame(boolean unDecorated)
	{
		// No splash window, so init reports no progress.
		this(unDecorated, null);
	}

	/**
	 * Hauptfenster anlegen und anzeigen, der Fortschritt wird im Splash-Fenster gemeldet
	 * @param unDecorated rahmenloses Fenster
	 * @param splashFrame Splash-Fenster oder null
	 */
	public FormFrame(boolean unDecorated, SplashFrame splashFrame)
	{
		// The window is made visible even if init fails; the error is shown by ErrorHandler, and
		// the frame may be only partly built.
		super();
		setUndecorated(unDecorated);
		try
		{
			init(splashFrame);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		setVisible(true);
	}

	/**
	 * Builds the window in a fixed order: frame settings, content area, editor, status bar,
	 * ribbon, window listener, colors. createRibbon comes after the content because the tool boxes
	 * and button actions use the panels built before it.
	 */
	private void init(SplashFrame splashFrame) throws Exception
	{
		setTitle("ExsoForm " + Version.getVersion());
		// Closing is left to the windowClosing listener below, so a Cancel in closeData keeps the
		// window open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setIconImage(colorScheme.getSynchronousLoadingSvgImage("exsoform_icon.svg", new Dimension(32, 32)));
		// Size and place are stored under the class name; dispose writes them back under the same
		// key.
		setSize(EXSOSystemFunctions.getWindowDimension(getClass().getName()));
		setLocation(EXSOSystemFunctions.getWindowLocation(getClass().getName()));
		// new Boolean(String) is true only for "true" in any letter case; any other value,
		// including a missing property, gives false.
		showAttachmentInOptionalFrame = new Boolean(EXSOSystemFunctions.getProperty("attachmentFrame", "false")).booleanValue();

		if (splashFrame != null)
			splashFrame.setInfo(translator.translate("Erzeuge Arbeitsfläche"));

		// Inhalt: Formular rechts, Anlagen-Miniaturen links
		formScrollPane.setFormFrame(this);
		// The thumbnail pane needs the frame in its constructor; setFormFrame is also called on
		// it.
		attachmentThumbnailsScrollPane = new AttachmentThumbnailsScrollPane(this);
		attachmentThumbnailsScrollPane.setFormFrame(this);
		contentPanel.setFormFrame(this);
		contentPanel.setAttachmentThumbnailsScrollPane(attachmentThumbnailsScrollPane);
		// The form pane is the first content shown; showBinaryAttachment later swaps it out.
		contentPanel.setContentScrollPane(formScrollPane);

		workbenchPanel = new WorkbenchPanel(this);
		mainPanel.setWorkbenchPanel(workbenchPanel);
		mainPanel.setContentPanel(contentPanel);

		// Editor für Elemente und Bereiche
		editorSplitPane = new EditorSplitPane(this);
		editorSplitPane.getPropertiesPanel().setParentFrame(this);
		// die Element-Eigenschaften bekommen ihre Höhe über den Positions-Eigenschaften
		editorSplitPane.setPropertiesSplitPaneDividerLocation(editorSplitPane.getPropertiesPanel().getPreferredSize().height);
		editorSplitPane.setElementPositionButtons(new ElementPositionButtonsPanel(this));
		editorPanel.addTab(translator.translate("Element"), editorSplitPane);
		editorPanel.addTab(translator.translate("Bereich"), templatePartEditorPanel);
		// The width scales with the GUI scale: at 1.5 it is 480 pixels, while the height request
		// stays at 400.
		editorPanel.setPreferredSize(new Dimension((int) (320 * GUIsettings.getScale()), 400));
		// Hidden until showEditorPanel(true) is called for design work.
		editorPanel.setVisible(false);

		// Statuszeile
		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 6, 2, 6));
		statusLabel.setFont(GUIsettings.getSystemFont());
		personalityLabel.setFont(GUIsettings.getSystemFont());
		statusPanel.add(statusLabel, BorderLayout.CENTER);
		statusPanel.add(personalityLabel, BorderLayout.EAST);

		// Main panel in the center, editor on the right, status bar at the bottom.
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(editorPanel, BorderLayout.EAST);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		if (splashFrame != null)
			splashFrame.setInfo(translator.translate("Erzeuge Menüband"));
		// The ribbon comes after the panels because several button actions and tool boxes refer to
		// them.
		createRibbon();

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// closeData(false) may ask to save; dispose runs only once the document is really
				// closed, and dispose records the window size and place.
				if (closeData(false))
					dispose();
			}

			public void windowClosed(WindowEvent e)
			{
				// a restarted frame is replaced by a new one, the session goes on
				if (!restarting)
					exitApplication();
			}
		});

		// Sets the background and status colors from the scheme read at construction.
		applyColorScheme();
	}

	/**
	 * Baut das Menüband aus den Werkzeugkisten auf
	 */
	private void createRibbon()
	{
		// Label of the shared check box that lets a chosen tool box method become the button's
		// main action.
		saveCheckBox.setText(translator.translate("Auswahl merken"));
		saveCheckBox.setOpaque(false);
		saveCheckBox.setFont(GUIsettings.getSystemFont());

		// --- Start: Datei, Ausgabe, Senden, Anlagen, Signatur, Ansicht ---
		JRibbonBand fileBand = createBand(translator.translate("Datei"));
		// newDocument first closes the current document, which may ask to save.
		fileBand.addCommandButton(createButton(translator.translate("Neu"), "document_new.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newDocument();
			}
		}), RibbonElementPriority.TOP);
		fileBand.addCommandButton(createButton(translator.translate("Öffnen"), "folder_open.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openDocument();
			}
		}), RibbonElementPriority.MEDIUM);
		fileBand.addCommandButton(createButton(translator.translate("Speichern"), "disk_blue.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// With null, saveContentPlus reuses contentFilename or asks for a file when there
				// is none.
				saveContentPlus(null);
			}
		}), RibbonElementPriority.MEDIUM);
		fileBand.addCommandButton(createButton(translator.translate("Speichern unter"), "disks.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// chooseFile appends ".efc" and asks before overwriting; a successful save makes
				// the chosen file the new document file.
				File file = chooseFile(true, "efc", translator.translate("ExsoForm-Dokument (*.efc)"));
				if (file != null)
					saveContentPlus(file);
			}
		}), RibbonElementPriority.MEDIUM);
		fileBand.addCommandButton(createButton(translator.translate("Schließen"), "document_delete.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The result is ignored: after a Cancel the document simply stays open.
				closeData(false);
			}
		}), RibbonElementPriority.MEDIUM);

		JRibbonBand outputBand = createBand(translator.translate("Ausgabe"));
		// Created without a listener; bindStoredActions adds the main action after all tool boxes
		// exist.
		outputButton = createButton(translator.translate("Ausgabe"), "printer.svg", null);
		outputToolBox = new OutputToolBox(this, outputButton);
		outputToolBox.setSaveCheckBox(saveCheckBox);
		bindPopup(outputButton, outputToolBox);
		outputBand.addCommandButton(outputButton, RibbonElementPriority.TOP);

		sendButton = createButton(translator.translate("Senden"), "mail.svg", null);
		sendToolBox = new SendToolBox(this, sendButton);
		sendToolBox.setSaveCheckBox(saveCheckBox);
		bindPopup(sendButton, sendToolBox);
		outputBand.addCommandButton(sendButton, RibbonElementPriority.TOP);

		// openTemplate removes this button's listeners and binds the template's transform whenever
		// the template supplies one.
		transformButton = createButton(translator.translate("Übertragen"), "objects_exchange.svg", null);
		transformToolBox = new TransformToolBox(this, transformButton);
		transformToolBox.setSaveCheckBox(saveCheckBox);
		bindPopup(transformButton, transformToolBox);
		outputBand.addCommandButton(transformButton, RibbonElementPriority.TOP);
		// The check box goes into a separate group of the output band, after the three buttons.
		outputBand.startGroup();
		outputBand.addRibbonComponent(new JRibbonComponent(saveCheckBox));

		JRibbonBand attachmentBand = createBand(translator.translate("Anlagen"));
		attachmentButton = createButton(translator.translate("Anlage"), "paperclip2.svg", null);
		attachmentToolBox = new AttachmentToolBox(this, attachmentButton);
		attachmentToolBox.setSaveCheckBox(saveCheckBox);
		bindPopup(attachmentButton, attachmentToolBox);
		attachmentBand.addCommandButton(attachmentButton, RibbonElementPriority.TOP);

		JRibbonBand signatureBand = createBand(translator.translate("Signatur"));
		// Built without a button because its popup is created in the callback below and not
		// through bindPopup.
		signatureToolBox = new SignatureToolBox(this);
		signatureButton = createButton(translator.translate("Unterschreiben"), "wax_seal.svg", null);
		signatureButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		signatureButton.setPopupCallback(new PopupPanelCallback()
		{
			public JPopupPanel getPopupPanel(JCommandButton commandButton)
			{
				// the gallery is rebuilt after every signature, so it is read anew each time
				return new JCommandPopupMenu(toButtonPanel(signatureToolBox.getToolBox()), 4, 3);
			}
		});
		signatureBand.addCommandButton(signatureButton, RibbonElementPriority.TOP);

		JRibbonBand viewBand = createBand(translator.translate("Ansicht"));
		viewBand.addCommandButton(createButton(translator.translate("Arbeitsfläche"), "window_split_hor.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Toggles the work-area split of the main panel between its two states.
				mainPanel.split(!mainPanel.getSplit());
			}
		}), RibbonElementPriority.TOP);
		viewBand.addCommandButton(createButton(translator.translate("Anlagen separat"), "window_split_ver.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Moves the thumbnails between the main window and a separate window.
				setShowAttachmentInOptionalFrame(!showAttachmentInOptionalFrame);
			}
		}), RibbonElementPriority.MEDIUM);
		viewBand.addCommandButton(createButton(translator.translate("Vergrößern"), "zoom_in.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// There is no upper limit; setZoomFactor may still refuse the change.
				setZoomFactor(zoomFactor + 10);
			}
		}), RibbonElementPriority.MEDIUM);
		viewBand.addCommandButton(createButton(translator.translate("Verkleinern"), "zoom_out.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The lower stop: at 40 the step goes to 30, and at 30 nothing happens.
				if (zoomFactor > 30)
					setZoomFactor(zoomFactor - 10);
			}
		}), RibbonElementPriority.MEDIUM);
		viewBand.addCommandButton(createButton(translator.translate("Drehen"), "rotate_right.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Quarter turns wrap around after four clicks.
				rotation = (rotation + 1) % 4;
				// Only the pane shown now is rotated; getQuadrantRotationForLookup returns the
				// same counter.
				currentScrollPane.setRotation(rotation);
			}
		}), RibbonElementPriority.MEDIUM);
		viewBand.addCommandButton(createButton(translator.translate("Optionen"), "gearwheel.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// the options window keeps its size and place under its class name when it closes
				OptionsFrame optionsFrame = new OptionsFrame(thisFrame);
				// The window is placed from the values stored under the OptionsFrame class name.
				optionsFrame.setSize(EXSOSystemFunctions.getWindowDimension(OptionsFrame.class.getName()));
				optionsFrame.setLocation(EXSOSystemFunctions.getWindowLocation(OptionsFrame.class.getName()));
				optionsFrame.setVisible(true);
			}
		}), RibbonElementPriority.MEDIUM);

		// The start task is added first and the design task second; enableDesignMode selects the
		// design task by index 1, so this order must be kept.
		getRibbon().addTask(new RibbonTask(translator.translate("Start"), fileBand, outputBand, attachmentBand, signatureBand, viewBand));

		// --- Entwurf: Vorlage, Bereich und die Werkzeugkiste der Elemente ---
		JRibbonBand templateBand = createBand(translator.translate("Vorlage"));
		templateBand.addCommandButton(createButton(translator.translate("Neue Vorlage"), "form.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// newTemplate closes the current document first and opens the new template in
				// design mode.
				newTemplate();
			}
		}), RibbonElementPriority.TOP);
		templateBand.addCommandButton(createButton(translator.translate("Vorlage öffnen"), "folder_open.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only .efd files are offered, but openData decides how to open by the file
				// suffix.
				File file = chooseFile(false, "efd", translator.translate("ExsoForm-Vorlage (*.efd)"));
				if (file != null)
					openData(file);
			}
		}), RibbonElementPriority.MEDIUM);
		templateBand.addCommandButton(createButton(translator.translate("Vorlage speichern"), "disk_blue.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// false reuses the stored .efd file name; true below always asks for a file.
				saveTemplate(false);
			}
		}), RibbonElementPriority.MEDIUM);
		templateBand.addCommandButton(createButton(translator.translate("Vorlage speichern unter"), "disks.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveTemplate(true);
			}
		}), RibbonElementPriority.MEDIUM);
		// Toggles design mode on the displayed form; with no form built, the click does nothing.
		designButton = createButton(translator.translate("Entwurfsmodus"), "pencil.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FormPanel formPanel = formScrollPane.getFormPanel();
				if (formPanel != null)
					enableDesignMode(!formPanel.isInDesignMode());
			}
		});
		templateBand.addCommandButton(designButton, RibbonElementPriority.TOP);
		templateBand.addCommandButton(createButton(translator.translate("Eigenschaften"), "gearwheels.svg", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A second click while the properties are showing takes them over and shows the
				// form again.
				showTemplateProperties();
			}
		}), RibbonElementPriority.MEDIUM);

		JRibbonBand partBand = createBand(translator.translate("Bereich"));
		// The part button is switched to POPUP_ONLY before bindPopup, so bindPopup keeps that kind
		// and adds no main action.
		JCommandButton partButton = createButton(translator.translate("Neuer Bereich"), "document_selection.svg", null);
		newTemplatePartToolBox = new NewTemplatePartToolBox(this, partButton);
		partButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		bindPopup(partButton, newTemplatePartToolBox);
		partBand.addCommandButton(partButton, RibbonElementPriority.TOP);

		// The template and part bands come first, then one band per group of the element tool box.
		ArrayList<JRibbonBand> designBands = new ArrayList<JRibbonBand>();
		designBands.add(templateBand);
		designBands.add(partBand);
		ElementsToolBox elementsToolBox = new ElementsToolBox(this);
		// Each group's key becomes the band title, and its buttons are added at medium priority in
		// list order.
		Iterator<StringValuePair<List<JCommandButton>>> groups = elementsToolBox.getToolBox().iterator();
		while (groups.hasNext())
		{
			StringValuePair<List<JCommandButton>> group = groups.next();
			JRibbonBand elementsBand = createBand(group.getKey());
			Iterator<JCommandButton> buttons = group.getValue().iterator();
			while (buttons.hasNext())
				elementsBand.addCommandButton(buttons.next(), RibbonElementPriority.MEDIUM);
			designBands.add(elementsBand);
		}
		// The design task holds all bands collected above; it must stay the second task for
		// enableDesignMode.
		getRibbon().addTask(new RibbonTask(translator.translate("Entwurf"), designBands.toArray(new JRibbonBand[designBands.size()])));

		// Hilfe
		getRibbon().configureHelp(colorScheme.getSvgIcon("help2.svg", new Dimension(16, 16)), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The help broker is a static of the session; without it the user gets a notice.
				if (ExsoFormSession.helpBroker != null)
					ExsoFormSession.helpBroker.setDisplayed(true);
				else
					new Hinweis(translator.translate("Die Hilfe ist nicht verfügbar.")).show();
			}
		});

		// Runs last because it needs the output, send and attachment tool boxes built above.
		bindStoredActions();
	}

	private JRibbonBand createBand(String title)
	{
		// The empty 32-pixel icon stands in when the band is collapsed; the resize policies go
		// from the mirrored full layout to the medium-to-low one.
		JRibbonBand band = new JRibbonBand(title, new EmptyResizableIcon(32));
		List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
		resizePolicies.add(new CoreRibbonResizePolicies.Mirror(band.getControlPanel()));
		resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(band.getControlPanel()));
		band.setResizePolicies(resizePolicies);
		return band;
	}

	private JCommandButton createButton(String text, String iconName, ActionListener listener)
	{
		// The 32x32 icon comes from the current color scheme; a null listener leaves the button
		// without an action, for callers that bind one later.
		JCommandButton button = new JCommandButton(text, colorScheme.getSvgIcon(iconName, new Dimension(32, 32)));
		if (listener != null)
			button.addActionListener(listener);
		return button;
	}

	/**
	 * Die Werkzeugkiste erscheint als Popup des Knopfs; mit "Auswahl merken" wird die gewählte
	 * Methode zur Hauptaktion des Knopfs.
	 */
	private void bindPopup(JCommandButton button, final JCommandButtonPanel toolBox)
	{
		// A button already set to POPUP_ONLY keeps that kind; any other becomes a main action plus
		// a popup arrow.
		if (button.getCommandButtonKind() != JCommandButton.CommandButtonKind.POPUP_ONLY)
			button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		button.setPopupCallback(new PopupPanelCallback()
		{
			public JPopupPanel getPopupPanel(JCommandButton commandButton)
			{
				// The same tool box panel is handed out each time the popup opens, in four columns
				// and three rows.
				return new JCommandPopupMenu(toolBox, 4, 3);
			}
		});
	}

	private JCommandButtonPanel toButtonPanel(List<StringValuePair<List<JCommandButton>>> toolBox)
	{
		// Turns the signature tool box's list of groups into a button panel: each pair's key names
		// a group, and its buttons join that group in order.
		JCommandButtonPanel buttonPanel = new JCommandButtonPanel(32);
		Iterator<StringValuePair<List<JCommandButton>>> groups = toolBox.iterator();
		while (groups.hasNext())
		{
			StringValuePair<List<JCommandButton>> group = groups.next();
			buttonPanel.addButtonGroup(group.getKey());
			Iterator<JCommandButton> buttons = group.getValue().iterator();
			while (buttons.hasNext())
				buttonPanel.addButtonToGroup(group.getKey(), buttons.next());
		}
		return buttonPanel;
	}

	/**
	 * Die mit "Auswahl merken" gespeicherten Methoden werden wieder Hauptaktion der Knöpfe
	 */
	private void bindStoredActions()
	{
		// Stored choice for the output button; "print", "rtf" and "jpg" pick their listener, and
		// any other value, including the default "pdf", binds the PDF export.
		String outputMethod = EXSOSystemFunctions.getProperty("outputMethod", "pdf");
		if (outputMethod.equals("print"))
			outputButton.addActionListener(outputToolBox.getPrintActionListener());
		else if (outputMethod.equals("rtf"))
			outputButton.addActionListener(outputToolBox.getRTFActionListener());
		else if (outputMethod.equals("jpg"))
			outputButton.addActionListener(outputToolBox.getJPGActionListener());
		else
			outputButton.addActionListener(outputToolBox.getPDFActionListener(false));

		// Send choice: "eMailXML" and "exsoFlow" pick their listener, and any other value,
		// including the default, binds the form mail.
		String sendMethod = EXSOSystemFunctions.getProperty("sendMethod", "eMailForm");
		if (sendMethod.equals("eMailXML"))
			sendButton.addActionListener(sendToolBox.getRawMailActionListener());
		else if (sendMethod.equals("exsoFlow"))
			sendButton.addActionListener(sendToolBox.getExsoFlowActionListener());
		else
			sendButton.addActionListener(sendToolBox.getExsoFormActionListener());

		// Attachment source: "scanner" and "camera" pick their listener, and any other value binds
		// the file chooser.
		String attachmentType = EXSOSystemFunctions.getProperty("attachmentType", "file");
		if (attachmentType.equals("scanner"))
			attachmentButton.addActionListener(attachmentToolBox.getScannerActionListener());
		else if (attachmentType.equals("camera"))
			attachmentButton.addActionListener(attachmentToolBox.getCameraActionListener());
		else
			attachmentButton.addActionListener(attachmentToolBox.getFileActionListener());
	}

	// ---------------------------------------------------------------------------------------
	// Vorlagen
	// ---------------------------------------------------------------------------------------

	/**
	 * Legt eine leere Vorlage mit einem Bereich an und öffnet sie im Entwurfsmodus
	 */
	private void newTemplate()
	{
		// If the user cancels closing the current document, no template is created.
		if (!closeData(false))
			return;
		FormTemplate newTemplate = new FormTemplate();
		newTemplate.setTitle(translator.translate("Neues Formular"));
		// A new random template UID and version 1.0, dated now.
		newTemplate.setTemplateUID(UUID.randomUUID().toString());
		newTemplate.setVersion(1, 0);
		newTemplate.setVersionDate(new Date(System.currentTimeMillis()));
		// The workflow and data model come from the ConnectivityManager, so the template has a
		// data model for insertNewFormElement to add fields to.
		newTemplate.setWorkflowModel(ConnectivityManager.getInstance().createBasicWorkflowModel());
		newTemplate.setDataModel(ConnectivityManager.getInstance().createDataModel());
		// One empty part, so design mode has a part to select at index 0.
		newTemplate.addTemplatePart(new FormTemplatePart());
		if (openTemplate(newTemplate, true))
		{
			// A new form UID is given to both the ContentManager and the panel just built, because
			// showTemplate gave the panel the UID held before.
			contentManager.setFormUID(UUID.randomUUID());
			formScrollPane.getFormPanel().setFormUID(contentManager.getFormUID());
			// A new template opens in design mode, which asks for no password because a new
			// template has none set.
			enableDesignMode(true);
		}
	}

	/**
	 * Öffnet eine Vorlage im Fenster
	 * @param formTemplate die Vorlage
	 * @param bNewContent true: ein neues, leeres Dokument; false: der Inhalt im ContentManager bleibt
	 * @return true, wenn die Vorlage geöffnet wurde
	 */
	public boolean openTemplate(FormTemplate formTemplate, boolean bNewContent)
	{
		// A null template returns false without touching the window.
		if (formTemplate == null)
			return false;
		// The wait cursor is reset in the finally block on every path.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// For a new document, the memos of the old one are closed and the document file is
			// forgotten; with false, the content in the ContentManager is kept.
			if (bNewContent)
			{
				closeMemos();
				setContentFilename(null);
			}
			// The template opens for filling in, not for design.
			formTemplate.enableEditMode(false);
			showTemplate(formTemplate);
			// Reset after showTemplate, and only for new content.
			if (bNewContent)
				contentManager.setTemporaryVersion(null);
			// Transforms and exports are rebuilt from the new template.
			transformToolBox.createTransforms();
			outputToolBox.createExports();
			if (transformToolBox.getActionListener() != null)
			{
				// All existing listeners are removed first, so a click runs only the template's
				// transform.
				removeActionListeners(transformButton);
				transformButton.addActionListener(transformToolBox.getActionListener());
			}
			// Refreshed after the form exists, because the statuses are read from the form panel.
			refreshSignatureGallery();
			showFormComponent();
			showAttachmentThumbnails();
			// Opening leaves nothing to send or save until the user changes or signs something.
			setSendButtonEnabled(false);
			setContentUnsaved(false);
			refreshTitle();
			return true;
		}
		catch (Exception ex)
		{
			// Any failure is shown to the user, and the caller gets false.
			new ErrorHandler(ex).show();
			return false;
		}
		finally
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Baut das Formular aus der (geänderten) Vorlage neu auf; Entwurfsmodus und gewählter Bereich
	 * bleiben erhalten.
	 * @param formTemplate die Vorlage
	 */
	public void setFormTemplate(FormTemplate formTemplate)
	{
		// Design mode and the selected part are read before showTemplate replaces the panel.
		FormPanel oldPanel = formScrollPane.getFormPanel();
		boolean isInDesignMode = oldPanel != null && oldPanel.isInDesignMode();
		int nPartIndex = formTemplate.getSelectedPartIndex();
		try
		{
			showTemplate(formTemplate);
			if (isInDesignMode)
			{
				FormPanel formPanel = formScrollPane.getFormPanel();
				formTemplate.enableEditMode(true);
				formPanel.enableDesignMode(true);
				formScrollPane.applyWriteProtection(false);
				// The saved index is used only if it still exists: with two parts left, index 2 is
				// skipped and no part is selected.
				if (nPartIndex > -1 && nPartIndex < formPanel.getParts().size())
					formPanel.selectPartForDesign(nPartIndex);
			}
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	private void showTemplate(FormTemplate formTemplate) throws Exception
	{
		// The template is registered with the ContentManager and this frame before the form is
		// built from it.
		contentManager.setFormTemplate(formTemplate);
		this.formTemplate = formTemplate;
		// Editor input still pending must be applied before this call, because the editor no
		// longer matches the rebuilt form.
		recentElementUID = null;
		// The factory builds the panel at the current zoom; the scroll pane gets the same zoom
		// below.
		FormFactory formFactory = new FormFactory(formTemplate);
		formFactory.setZoomFactor(zoomFactor);
		FormPanel formPanel = formFactory.getForm();
		formPanel.setFormFrame(this);
		formPanel.setFormScrollPane(formScrollPane);
		// The panel takes the form UID the ContentManager holds now; callers that need a new UID
		// set it afterwards.
		formPanel.setFormUID(contentManager.getFormUID());
		formScrollPane.clear();
		formScrollPane.addFormPanel(formPanel);
		formScrollPane.setZoomFactor(zoomFactor);
		// Tab order follows the component order the factory reports for this form.
		refreshFocusTraversalPolicy(formFactory.getComponentsOrderList());
		formScrollPane.revalidate();
		formScrollPane.repaint();
	}

	public FormTemplate getFormTemplate()
	{
		return formTemplate;
	}

	public void setTemplateFilename(String templateFilename)
	{
		this.templateFilename = templateFilename;
	}

	/**
	 * Schaltet den Entwurfsmodus; eine Vorlage mit Kennwort fragt es vorher ab
	 */
	private void enableDesignMode(boolean bDesign)
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		// Without a form or template the call does nothing.
		if (formPanel == null || formTemplate == null)
			return;
		// The password is asked only when switching design mode on and the template has a
		// non-empty edit password.
		if (bDesign && formTemplate.getEditPassword() != null && formTemplate.getEditPassword().length() > 0)
		{
			PasswordDialog passwordDialog = new PasswordDialog(this, translator.translate("Kennwort für den Entwurf"), true);
			passwordDialog.setVisible(true);
			// Cancel or a wrong password shows a notice and leaves the mode unchanged.
			if (!passwordDialog.getOk() || !formTemplate.getEditPassword().equals(new String(passwordDialog.getPassword())))
			{
				new Hinweis(translator.translate("Das Kennwort ist nicht richtig.")).show();
				return;
			}
		}
		// When leaving design mode, editor input is written into the template first, so the
		// rebuild below includes it.
		if (!bDesign)
			applyEditorToTemplate();
		formTemplate.enableEditMode(bDesign);
		formPanel.enableDesignMode(bDesign);
		// Write protection is lifted in both modes.
		formScrollPane.applyWriteProtection(false);
		if (bDesign)
		{
			// The first part is selected so the part editor has something to show.
			if (formPanel.getParts().size() > 0)
				formPanel.selectPartForDesign(0);
			// Index 1 is the design task added second in createRibbon.
			getRibbon().setSelectedTask(getRibbon().getTask(1));
		}
		else
		{
			// Leaving design mode: the filled-in values are saved to a DOM, the form is rebuilt
			// from the changed template, and the values and version data are applied again, so the
			// user's entries survive the rebuild.
			showEditorPanel(false);
			try
			{
				Document document = contentManager.createContent(formTemplate, formPanel, ContentManager.FORMAT_EFC);
				setFormTemplate(formTemplate);
				formScrollPane.getFormPanel().applyContent(document);
				formScrollPane.getFormPanel().applyVersion(document);
			}
			catch (Exception ex)
			{
				new ErrorHandler(ex).show();
			}
		}
		formScrollPane.revalidate();
		formScrollPane.repaint();
	}

	/**
	 * Fügt ein neues Element unter den Elementen des gewählten Bereichs ein und wählt es aus
	 * @param element das neue Vorlagen-Element
	 */
	public void insertNewFormElement(FormTemplateElement element)
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		// Elements can only be inserted into a displayed form in design mode; otherwise a notice
		// is shown.
		if (formTemplate == null || formPanel == null || !formPanel.isInDesignMode())
		{
			new Hinweis(translator.translate("Elemente können nur im Entwurfsmodus eingefügt werden.")).show();
			return;
		}
		// Editor input is written back first, because the rebuild below resets recentElementUID.
		applyEditorToTemplate();
		// With no part selected, the first part is selected so the element has a place.
		if (formTemplate.getSelectedPartIndex() < 0)
			formPanel.selectPartForDesign(0);
		int nPartIndex = formTemplate.getSelectedPartIndex();
		FormTemplatePart templatePart = formTemplate.getSelectedTemplatePart();
		FormPanelPart panelPart = formPanel.getSelectedPart();

		// each new element gets datafields of its own in the data model of the template
		DataModelEntry rootEntry = formTemplate.getDataModel().getRootEntry();
		ArrayList<String> references = new ArrayList<String>();
		Iterator<String> iReferences = element.getDatafieldReferences().iterator();
		while (iReferences.hasNext())
		{
			String name = iReferences.next();
			// Makes the name unique under the root entry. With root R, where R.Text and R.Text2
			// exist, the loop tries Text2 and then Text3, since nCount starts at 1 and is raised
			// before use.
			String uniqueName = name;
			int nCount = 1;
			while (formTemplate.getDataModel().findEntryByName(rootEntry.getName() + "." + uniqueName) != null)
				uniqueName = name + String.valueOf(++nCount);
			Datafield datafield = new Datafield();
			datafield.setName(uniqueName);
			datafield.setDatagroup(rootEntry.getName());
			// If adding the field fails, the error is shown but the reference is still kept.
			try
			{
				rootEntry.addEntry(datafield);
			}
			catch (Exception ex)
			{
				new ErrorHandler(ex).show();
			}
			// References are stored as the root name, a dot and the field name.
			references.add(rootEntry.getName() + "." + uniqueName);
		}
		// The element's original references are replaced by the new, unique ones.
		element.setDatafieldReferences(references);

		// The position comes from the displayed part; the size and vertical fill come from the
		// element's defaults.
		java.awt.Point point = panelPart.getPointForNewElement(templatePart);
		ElementPositionProperties positionProperties = new ElementPositionProperties();
		positionProperties.setPositionX(point.x);
		positionProperties.setPositionY(point.y);
		positionProperties.setWidth(element.getDefaultWidth());
		positionProperties.setHeight(element.getDefaultHeight());
		positionProperties.setVerticalFill(element.getVerticalFill());
		templatePart.addTemplateElement(element, positionProperties);

		// Rebuilding the form is needed for the element to appear; the panel is fetched again
		// because the old one was replaced.
		setFormTemplate(formTemplate);
		formPanel = formScrollPane.getFormPanel();
		formPanel.selectPartForDesign(nPartIndex);
		FormPanelPart newPanelPart = formPanel.getSelectedPart();
		// Finds the new element in the rebuilt part by UID and selects it.
		Iterator<BasicFormElement> iElements = newPanelPart.getElements().iterator();
		while (iElements.hasNext())
		{
			BasicFormElement formElement = iElements.next();
			if (formElement.getElementUID().equals(element.getElementUID()))
				newPanelPart.selectElement(formElement, false);
		}
		// The status bar shows the new element's "label" property.
		setStatus(translator.translate("Element eingefügt") + ": " + element.getPropertyValue("label"));
	}

	/**
	 * Das aktuelle Element der Werkzeugkiste
	 */
	public void setSelectedFormElement(FormTemplateElement element)
	{
		selectedFormElement = element;
	}

	/**
	 * Zeigt die Eigenschaften eines Elements im Editor; die Eingaben zum zuvor gezeigten Element
	 * werden dabei übernommen
	 * @param elementUID das Element
	 * @param saveRecent die Eingaben zum zuvor gezeigten Element übernehmen
	 */
	public void showElementProperties(String elementUID, boolean saveRecent)
	{
		if (formTemplate == null)
			return;
		// With saveRecent, the previous element's editor input is written back before the editor
		// is filled with the new one.
		if (saveRecent)
			applyEditorToTemplate();
		// An unknown UID returns and leaves the editor as it was.
		FormTemplatePart templatePart = findTemplatePart(elementUID);
		if (templatePart == null)
			return;
		FormTemplateElement templateElement = templatePart.getElement(elementUID);
		ElementPositionProperties positionProperties = templatePart.getPositionProperties(templateElement);
		// The editor is cleared, then filled with the element's properties and its position.
		editorSplitPane.clear();
		editorSplitPane.setElementProperties(templateElement.getElementProperties(), positionProperties.getPositionX(), positionProperties.getPositionY(), elementUID);
		editorSplitPane.setPositionProperties(positionProperties);
		// Datafields come from the displayed element; if it is not found, the datafield list stays
		// empty.
		BasicFormElement formElement = findFormElement(elementUID);
		if (formElement != null)
			editorSplitPane.setDatafields(formElement.getDatafields(), positionProperties.getPositionX(), positionProperties.getPositionY());
		// die Datenquellen der Vorlage stehen jedem Datenfeld zur Wahl
		editorSplitPane.getDatafieldList().setDatasources(formTemplate.getDatasources());
		editorPanel.setSelectedComponent(editorSplitPane);
		// Set last, so the next applyEditorToTemplate writes into this element.
		recentElementUID = elementUID;
	}

	/**
	 * Übernimmt die Eingaben des Editors in das zuletzt gezeigte Element (Vorlage und Anzeige)
	 */
	private void applyEditorToTemplate()
	{
		// With nothing shown in the editor, or no template, there is nothing to write back.
		if (recentElementUID == null || formTemplate == null)
			return;
		FormTemplatePart templatePart = findTemplatePart(recentElementUID);
		if (templatePart == null)
			return;
		FormTemplateElement templateElement = templatePart.getElement(recentElementUID);
		// The edited properties replace the element's properties in the template.
		templateElement.setElementProperties(editorSplitPane.getPropertiesPanel().getElementProperties());

		// A null list is treated as no datafields, which clears the element's references.
		Vector<Datafield> datafields = editorSplitPane.getDatafieldList().getDatafields();
		if (datafields == null)
			datafields = new Vector<Datafield>();
		ArrayList<String> references = new ArrayList<String>();
		for (int i = 0; i < datafields.size(); i++)
		{
			Datafield datafield = datafields.get(i);
			String datagroup = datafield.getDatagroup();
			// A field with a datagroup is moved under it in the data model and referenced as
			// group.name; a field "Name" in group "Person" gives "Person.Name". A field without a
			// group is referenced by its bare name.
			if (datagroup != null && datagroup.length() > 0)
			{
				try
				{
					datafield = moveToDatagroup(datafield);
				}
				catch (Exception ex)
				{
					// If the move fails, the error is shown and the original field is kept and
					// referenced.
					new ErrorHandler(ex).show();
				}
				// The list gets the field the element is now bound to, which may be an existing
				// field of the same name.
				datafields.set(i, datafield);
				references.add(datagroup + "." + datafield.getName());
			}
			else
				references.add(datafield.getName());
		}
		templateElement.setDatafieldReferences(references);

		// The position from the editor goes to the element set whose template element is this
		// exact instance.
		ElementPositionProperties positionProperties = editorSplitPane.getPositionPropertiesPanel().getPositionProperties();
		Iterator<FormTemplateElementSet> iSets = templatePart.getElements().iterator();
		while (iSets.hasNext())
		{
			FormTemplateElementSet elementSet = iSets.next();
			if (elementSet.getTemplateElement() == templateElement)
			{
				// The element's UID is written into the position properties before they are
				// stored.
				positionProperties.setElementUID(recentElementUID);
				elementSet.setPositionProperties(positionProperties);
			}
		}

		// The displayed element is updated as well, so the change shows without rebuilding the
		// form.
		BasicFormElement formElement = findFormElement(recentElementUID);
		if (formElement != null)
		{
			// was im Element selbst geschrieben wurde (ein Hinweistext), ist seine Haupteigenschaft
			ElementProperty mainProperty = formElement.getMainProperty();
			if (mainProperty != null)
				templateElement.setPropertyValue(mainProperty.getName(), mainProperty.getValue());
			// The element's properties, including the main property just taken back, are applied
			// to the display.
			formElement.applyElementProperties(templateElement.getElementProperties());
			formElement.setDatafields(datafields);
			formElement.revalidate();
		}
	}

	/**
	 * Stellt das Datenfeld eines Elements im Datenmodell unter die im Editor gewählte Datengruppe;
	 * hat die Gruppe schon ein Datenfeld dieses Namens, wird das Element an jenes gebunden
	 * @return das Datenfeld, an das das Element gebunden ist
	 */
	private Datafield moveToDatagroup(Datafield datafield) throws Exception
	{
		// Rebinds a datafield to the datagroup chosen in the editor.
		DataModel dataModel = formTemplate.getDataModel();
		DataModelEntry parentEntry = dataModel.getParent(datafield);
		// A field with no parent, or already under the chosen group, is returned unchanged.
		if (parentEntry == null || parentEntry.getName().equals(datafield.getDatagroup()))
			return datafield;
		// The field is removed from its old parent before the target group is searched.
		parentEntry.removeEntry(datafield);
		// If the target group already has a field of that name, the element is bound to that field
		// and the removed one is dropped.
		DataModelEntry entry = dataModel.findEntryByName(datafield.getDatagroup() + "." + datafield.getName());
		if (entry instanceof Datafield)
			return (Datafield) entry;
		// Otherwise the field itself is added to the data model.
		dataModel.addDatafield(datafield);
		return datafield;
	}

	private FormTemplatePart findTemplatePart(String elementUID)
	{
		// Returns the first part that holds the UID, or null if none does.
		Iterator<FormTemplatePart> iParts = formTemplate.getTemplateParts().iterator();
		while (iParts.hasNext())
		{
			FormTemplatePart templatePart = iParts.next();
			if (templatePart.getElement(elementUID) != null)
				return templatePart;
		}
		return null;
	}

	private BasicFormElement findFormElement(String elementUID)
	{
		// Searches the displayed form, not the template; returns null without a form or on no
		// match.
		FormPanel formPanel = formScrollPane.getFormPanel();
		if (formPanel == null)
			return null;
		Iterator<FormPanelPart> iParts = formPanel.getParts().iterator();
		while (iParts.hasNext())
		{
			Iterator<BasicFormElement> iElements = iParts.next().getElements().iterator();
			while (iElements.hasNext())
			{
				BasicFormElement formElement = iElements.next();
				// elementUID must not be null, since it is the receiver of equals.
				if (elementUID.equals(formElement.getElementUID()))
					return formElement;
			}
		}
		return null;
	}

	public void showEditorPanel(boolean bShow)
	{
		editorPanel.setVisible(bShow);
		// Opened with no element shown in the editor, the editor starts on the part tab.
		if (bShow && recentElementUID == null)
			editorPanel.setSelectedComponent(templatePartEditorPanel);
		// The content pane is revalidated because the panel on its east side appears or
		// disappears.
		getContentPane().revalidate();
		repaint();
	}

	public TemplatePartEditorPanel getTemplatePartEditorPanel()
	{
		return templatePartEditorPanel;
	}

	/**
	 * Zeigt die Eigenschaften der Vorlage; ein zweiter Aufruf übernimmt sie und zeigt wieder das Formular
	 */
	private void showTemplateProperties()
	{
		if (formTemplate == null)
			return;
		try
		{
			// Built on first use and handed to the main panel once.
			if (templatePropertiesPanel == null)
			{
				templatePropertiesPanel = new TemplatePropertiesPanel(this);
				mainPanel.setTemplatePropertiesPanel(templatePropertiesPanel);
			}
			// If the properties are showing, they are taken into the template, the form is
			// rebuilt, and the main panel returns to its split layout; otherwise the editor input
			// is saved and the properties are shown.
			if (templatePropertiesPanel.isShowing())
			{
				templatePropertiesPanel.refreshFormTemplate(formTemplate);
				setFormTemplate(formTemplate);
				// Passing the current split state shows the form area again in the same layout.
				mainPanel.split(mainPanel.getSplit());
				refreshTitle();
			}
			else
			{
				applyEditorToTemplate();
				templatePropertiesPanel.applyTemplate(formTemplate);
				mainPanel.showProperties();
			}
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Speichert die Vorlage unter ihrem Dateinamen oder einem gewählten
	 * @param bChooseFile immer nach dem Dateinamen fragen
	 */
	private void saveTemplate(boolean bChooseFile)
	{
		if (formTemplate == null)
			return;
		// Editor input and open template properties are written into the template before saving.
		applyEditorToTemplate();
		if (templatePropertiesPanel != null && templatePropertiesPanel.isShowing())
			templatePropertiesPanel.refreshFormTemplate(formTemplate);
		File file = null;
		// The stored name is reused only for an .efd file; otherwise, or when asked, the file
		// chooser opens.
		if (!bChooseFile && templateFilename != null && templateFilename.toLowerCase().endsWith(".efd"))
			file = new File(templateFilename);
		else
			file = chooseFile(true, "efd", translator.translate("ExsoForm-Vorlage (*.efd)"));
		// A cancelled file chooser saves nothing.
		if (file == null)
			return;
		try
		{
			// The version date is stamped with the save time.
			formTemplate.setVersionDate(new Date(System.currentTimeMillis()));
			TemplateManager.getInstance().saveFormTemplate(formTemplate, file);
			// Later plain saves go to this file.
			templateFilename = file.getAbsolutePath();
			setStatus(translator.translate("Vorlage gespeichert") + ": " + templateFilename);
			refreshTitle();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Dokumente
	// ---------------------------------------------------------------------------------------

	/**
	 * Neues Dokument aus einer Vorlage der Bibliothek
	 */
	private void newDocument()
	{
		// The modal dialog runs only after the current document is closed.
		if (!closeData(false))
			return;
		NewFormDialog newFormDialog = new NewFormDialog(this, translator.translate("neues Formular"), true);
		newFormDialog.setVisible(true);
	}

	/**
	 * Dokument oder Vorlage aus einer Datei öffnen
	 */
	private void openDocument()
	{
		// The chooser filters for .efc, but openData also handles other suffixes.
		File file = chooseFile(false, "efc", translator.translate("ExsoForm-Dokument (*.efc)"));
		if (file != null)
			openData(file);
	}

	/**
	 * Öffnet eine Datei: ein Dokument (.efc) mit seiner Vorlage, eine Vorlage (.efd) als neues Dokument,
	 * jede andere Datei über eine Import-Definition als neues Dokument
	 * @param file die Datei
	 */
	public void openData(File file)
	{
		// A missing file shows a notice with the path and leaves the current document open.
		if (file == null || !file.exists())
		{
			new Hinweis(translator.translate("Die Datei wurde nicht gefunden") + ": " + file).show();
			return;
		}
		// The current document is closed first; a Cancel stops the open.
		if (!closeData(false))
			return;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// An .efd file is opened as a template for a new document with a new form UID and its
			// file name kept for saving.
			if (file.getName().toLowerCase().endsWith(".efd"))
			{
				FormTemplate template = TemplateManager.getInstance().getTemplateByFilename(file);
				setTemplateFilename(file.getAbsolutePath());
				if (openTemplate(template, true))
				{
					contentManager.setFormUID(UUID.randomUUID());
					formScrollPane.getFormPanel().setFormUID(contentManager.getFormUID());
				}
			}
			else if (!file.getName().toLowerCase().endsWith(".efc"))
				importData(file);
			else
			{
				// An .efc file is read as a DOM, and its template is looked up from the content.
				Document document = contentManager.readContent(file);
				FormTemplate template = TemplateManager.getInstance().getTemplateByContent(document);
				if (template == null)
				{
					new Hinweis(translator.translate("Zu diesem Dokument wurde keine Vorlage gefunden.")).show();
					return;
				}
				// The document file is remembered only when the content was shown.
				if (showContent(template, document))
				{
					setContentFilename(file.getAbsolutePath());
					refreshTitle();
				}
			}
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		finally
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Legt ein neues Dokument aus einer fremden Datei an: der Anwender wählt eine Vorlage, deren
	 * Import-Definition zur Datei passt, und deren Import füllt das neue Dokument
	 * @param file die Datei
	 */
	private void importData(File file) throws Exception
	{
		// The modal dialog lets the user pick a template and an import definition for this file.
		NewFormDialog newFormDialog = new NewFormDialog(this, translator.translate("Import") + ": " + file.getName(), true, true, file);
		newFormDialog.setVisible(true);
		// An empty definition name means the user cancelled.
		if (newFormDialog.getImExportModel().length() == 0)
			return;
		// The definition is read by name from the template now open in this frame.
		ImExportDataModel imExport = formTemplate.getImExports().get(newFormDialog.getImExportModel());
		FormPanel formPanel = formScrollPane.getFormPanel();
		// every field of the new form as an empty element, for the import to fill
		Document document = contentManager.createContentFile(formTemplate, formPanel, ContentManager.FORMAT_EFC, false, true);
		// The import fills the empty content document from the file, and the result is applied to
		// the form.
		formPanel.applyContent(imExport.importData(imExport, file, document));
		showAttachmentThumbnails();
		// The imported document exists in no file yet, so closing it asks to save.
		setContentUnsaved(true);
	}

	/**
	 * Öffnet ein Dokument vom Server (oder aus dem lokalen Speicher)
	 * @param formUID die UID des Dokuments
	 */
	public void openData(String formUID)
	{
		// Documents opened by UID are locked on the server by default.
		openData(formUID, true);
	}

	/**
	 * Öffnet ein Dokument vom Server (oder aus dem lokalen Speicher)
	 * @param formUID die UID des Dokuments
	 * @param bLock das Dokument auf dem Server sperren
	 */
	public void openData(String formUID, boolean bLock)
	{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// Fetches the document with a null first argument; null means not found and gives a
			// notice.
			Document document = new DocumentReceiveUtilities().fetchDocument(null, formUID);
			if (document == null)
			{
				new Hinweis(translator.translate("Das Dokument wurde nicht gefunden") + ": " + formUID).show();
				return;
			}
			FormTemplate template = TemplateManager.getInstance().getTemplateByContent(document);
			// The domain and data-model UID come from the document's template; without a template,
			// nulls are passed and the called method shows the notice.
			openData(document, template != null ? template.getDomain() : null, template != null ? template.getDataModel().getUID() : null, bLock);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		finally
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Zeigt ein gelesenes Dokument mit seiner Vorlage, ohne es zu sperren
	 * @param document das Dokument (schon vom ContentManager gelesen)
	 */
	public void openData(Document document)
	{
		// A document already in hand is shown without a domain and without locking.
		openData(document, null, null, false);
	}

	/**
	 * Zeigt ein gelesenes Dokument mit seiner Vorlage
	 * @param document das Dokument (schon vom ContentManager gelesen)
	 * @param domainName Domäne des Dokuments
	 * @param dataModelUID Datenmodell des Dokuments
	 * @param bLock das Dokument auf dem Server sperren
	 */
	public void openData(Document document, String domainName, UUID dataModelUID, boolean bLock)
	{
		try
		{
			FormTemplate template = TemplateManager.getInstance().getTemplateByContent(document);
			if (template == null)
			{
				new Hinweis(translator.translate("Zu diesem Dokument wurde keine Vorlage gefunden.")).show();
				return;
			}
			// If the template cannot be opened, nothing is locked.
			if (!showContent(template, document))
				return;
			// The server lock is tried only when asked for, with a known domain and a form UID.
			if (bLock && domainName != null && contentManager.getFormUID() != null)
			{
				DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
				String formUID = contentManager.getFormUID().toString();
				boolean gotLock = serverUtilities.lockDocument(domainName, formUID);
				// The ContentManager records that the lock was checked and whether someone else
				// holds it.
				contentManager.setLockChecked(true);
				contentManager.setLocked(!gotLock);
				if (!gotLock)
				{
					// Without the lock, the form is write-protected and the user sees who holds
					// the document.
					formScrollPane.applyWriteProtection(true);
					new Hinweis(translator.translate("Das Dokument wird gerade bearbeitet von") + " " + serverUtilities.getDocumentLockers(domainName, formUID)).show();
				}
			}
			refreshTitle();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Öffnet die Vorlage und trägt den Inhalt des Dokuments ein
	 */
	private boolean showContent(FormTemplate template, Document document) throws Exception
	{
		// The template opens without new content, so the memos and the document file are left to
		// this method and its caller.
		if (!openTemplate(template, false))
			return false;
		FormPanel formPanel = formScrollPane.getFormPanel();
		// Content first, then the version data, both from the same DOM.
		formPanel.applyContent(document);
		formPanel.applyVersion(document);
		// the document keeps its form UID, so that it is saved and sent as the same document
		NodeList formUIDs = document.getElementsByTagName("ef:formUID");
		// Only the first ef:formUID element is read; without one, the panel keeps the UID it was
		// built with.
		if (formUIDs.getLength() > 0)
			formPanel.setFormUID(UUID.fromString(formUIDs.item(0).getTextContent()));
		// The ContentManager takes its UID from the panel, so the two stay equal.
		contentManager.setFormUID(formPanel.getFormUID());
		contentManager.setTemporaryVersion(null);
		// the statuses offered for signing depend on the signatures just read with the document
		refreshSignatureGallery();
		showAttachmentThumbnails();
		// Memos are shown after the form is filled, so they can be placed over it.
		showMemos();
		setSendButtonEnabled(false);
		// A freshly opened document has no unsaved changes.
		setContentUnsaved(false);
		return true;
	}

	/**
	 * Schließt das aktuelle Dokument
	 * @return true, wenn es geschlossen ist
	 */
	public boolean closeData()
	{
		// Closes with the usual question about unsaved changes.
		return closeData(false);
	}

	/**
	 * Schließt das aktuelle Dokument
	 * @param bForce ohne Rückfrage nach ungesicherten Änderungen
	 * @return true, wenn es geschlossen ist
	 */
	public boolean closeData(boolean bForce)
	{
		// The question is asked only when not forced, changes are unsaved and a form is shown.
		if (!bForce && contentUnsaved && formScrollPane.getFormPanel() != null)
		{
			int answer = JOptionPane.showConfirmDialog(this, translator.translate("Das Dokument wurde geändert. Sollen die Änderungen gespeichert werden?"), "ExsoForm", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Cancel or closing the dialog keeps the document open and returns false.
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
				return false;
			// Yes with a failed or cancelled save also keeps it open; No discards the changes.
			if (answer == JOptionPane.YES_OPTION && !saveContentPlus(null))
				return false;
		}
		// Everything tied to the document is reset: ribbon contexts, editor, ContentManager,
		// display, template, file names and flags.
		hideAllContextualTaskGroups(null);
		showEditorPanel(false);
		contentManager.clear();
		resetCurrentScrollPane();
		formTemplate = null;
		templateFilename = null;
		setContentFilename(null);
		setSendButtonEnabled(false);
		setContentUnsaved(false);
		// The thumbnails are rebuilt from the now-cleared ContentManager.
		showAttachmentThumbnails();
		refreshTitle();
		return true;
	}

	/**
	 * Speichert das Dokument in die angegebene Datei, ohne Angabe in die Datei, aus der es kam
	 * (oder eine gewählte), und merkt sich diese Datei als Dokument-Datei
	 * @param file Zieldatei oder null
	 * @return true, wenn gespeichert wurde
	 */
	public boolean saveContentPlus(File file)
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		if (formPanel == null || formTemplate == null)
			return false;
		// Target order: the given file, then the document's file, then a file chosen by the user.
		if (file == null && contentFilename != null)
			file = new File(contentFilename);
		if (file == null)
			file = chooseFile(true, "efc", translator.translate("ExsoForm-Dokument (*.efc)"));
		if (file == null)
			return false;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// In design mode, editor input is written into the template before the content is
			// written.
			if (formPanel.isInDesignMode())
				applyEditorToTemplate();
			contentManager.writeContent(formTemplate, formPanel, file, ContentManager.FORMAT_EFC);
			// The file becomes the document file, so later plain saves and the title use it.
			setContentFilename(file.getAbsolutePath());
			setContentUnsaved(false);
			setStatus(translator.translate("Dokument gespeichert") + ": " + contentFilename);
			refreshTitle();
			return true;
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
			// A failed write is shown and returns false, which lets closeData keep the document
			// open.
			return false;
		}
		finally
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Legt eine Kopie des Dokuments als neues Dokument an (mit neuer UID, ohne Signaturen)
	 */
	public void copyContent()
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		if (formPanel == null || formTemplate == null)
			return;
		try
		{
			FormTemplate template = formTemplate;
			// The current values are captured as a DOM before the form is cleared.
			Document document = contentManager.createContent(template, formPanel, ContentManager.FORMAT_EFC);
			// The attachments are taken into a list of their own before the ContentManager is
			// cleared.
			Vector<BinaryAttachment> attachments = new Vector<BinaryAttachment>(contentManager.getAttachments());
			contentManager.clear();
			resetCurrentScrollPane();
			// The template opens as a new document; a new random UID makes the copy a separate
			// document.
			if (openTemplate(template, true))
			{
				contentManager.setFormUID(UUID.randomUUID());
				formScrollPane.getFormPanel().setFormUID(contentManager.getFormUID());
				// The captured values and the attachments are put into the new form.
				formScrollPane.getFormPanel().applyContent(document);
				contentManager.setAttachments(attachments);
				showAttachmentThumbnails();
				// The copy has no file yet, so it counts as unsaved.
				setContentUnsaved(true);
				setStatus(translator.translate("Kopie angelegt"));
			}
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Versendet das Dokument als Mail-Anhang (MAPI: Mail-Programm, sonst SMTP nach den Mail-Optionen)
	 * @param nFormat ContentManager.FORMAT_EFC oder FORMAT_RAW_WITH_PREFIX
	 */
	public void sendContentAsMail(int nFormat)
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		if (formPanel == null || formTemplate == null)
			return;
		try
		{
			// With no target file, writeContent returns the file it wrote in the given format.
			File file = contentManager.writeContent(formTemplate, formPanel, null, nFormat);
			String recipient = formTemplate.getDefaultMailRecipient();
			String subject = formTemplate.getTitle();
			// A non-empty subject pattern has its variables filled from the form; otherwise the
			// template title is the subject.
			if (formTemplate.getMailSubjectPattern() != null && formTemplate.getMailSubjectPattern().length() > 0)
				subject = contentManager.replaceVariables(formPanel, formTemplate.getMailSubjectPattern());
			// A template without a mail message sends an empty text.
			String text = formTemplate.getMailMessage() != null ? formTemplate.getMailMessage() : "";

			// The "MailSendMethod" property is compared in upper case, so "mapi" also selects
			// MAPI; any other value uses SMTP.
			if (EXSOSystemFunctions.getProperty("MailSendMethod", "MAPI").toUpperCase().equals("MAPI"))
			{
				MapiMessage mapiMessage = new MapiMessage();
				// The recipient is added only if the template names one; the body ends with the
				// written file's path after an empty line.
				if (recipient != null && recipient.length() > 0)
					mapiMessage.addRecipient(new MailContact(MailContact.Type.RECIPIENT, recipient));
				mapiMessage.setSubject(subject);
				mapiMessage.setText(text + "\r\n\r\n" + file.getAbsolutePath());
				mapiMessage.send(true);
			}
			else
			{
				// SMTP host, port (default 25), STARTTLS and authentication all come from the
				// properties.
				Properties props = new Properties();
				props.put("mail.smtp.host", EXSOSystemFunctions.getProperty("SMTPHost", ""));
				props.put("mail.smtp.port", EXSOSystemFunctions.getProperty("SMTPPort", "25"));
				if (Boolean.parseBoolean(EXSOSystemFunctions.getProperty("SMTPTLS", "false")))
					props.put("mail.smtp.starttls.enable", "true");
				boolean useAuthentication = new Boolean(EXSOSystemFunctions.getProperty("SMTPAuthentication", "false")).booleanValue();
				props.put("mail.smtp.auth", String.valueOf(useAuthentication));
				Session session = Session.getInstance(props);
				MimeMessage message = new MimeMessage(session);
				message.setFrom(new InternetAddress(EXSOSystemFunctions.getProperty("SMTPSender", "")));
				// Without a default recipient, an empty address string is parsed.
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient != null ? recipient : ""));
				message.setSubject(subject);
				// The message has two parts: the text first, then the written file attached.
				MimeMultipart multipart = new MimeMultipart();
				MimeBodyPart textPart = new MimeBodyPart();
				textPart.setText(text);
				multipart.addBodyPart(textPart);
				MimeBodyPart filePart = new MimeBodyPart();
				filePart.attachFile(file);
				multipart.addBodyPart(filePart);
				message.setContent(multipart);
				if (useAuthentication)
				{
					// A stored password is decrypted with Crypter and its first character dropped;
					// an empty one is used as it is.
					String password = EXSOSystemFunctions.getProperty("SMTPPassword", "");
					if (password.length() > 0)
						password = new com.jaltelio.jdbcmanager.Crypter().decrypt(password).substring(1);
					Transport.send(message, EXSOSystemFunctions.getProperty("SMTPUser", ""), password);
				}
				else
					Transport.send(message);
			}
			// The status bar reports the subject after sending without an exception.
			setStatus(translator.translate("Mail versandt") + ": " + subject);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Sendet das Dokument an den ExsoFlow-Server
	 */
	public void sendContentToExsoFlow(ActionEvent e)
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		if (formPanel == null || formTemplate == null)
			return;
		try
		{
			// The content DOM is built from the template and the form and handed to
			// DocumentSendUtilities.
			Document document = contentManager.createContentFile(formTemplate, formPanel, ContentManager.FORMAT_EFC);
			new DocumentSendUtilities().sendContentToExsoFlow(document, true);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Unterschrift mit Status erfassen und als neue Version an das Formular anhängen
	 * @param nStatus der Status der Signatur
	 */
	public void showAutographDialog(int nStatus)
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		if (formPanel == null || formTemplate == null)
			return;
		try
		{
			AutographDialog autographDialog = new AutographDialog(this, translator.translate("Unterschrift"), true, nStatus, formTemplate.getDomain());
			autographDialog.setVisible(true);
			// If the dialog is cancelled, nothing is signed.
			if (!autographDialog.getOk())
				return;
			// The signature info is built for the template's domain and the status chosen in the
			// dialog.
			SignatureInfo signatureInfo = new ElementUtilities().getSignatureInfo(formTemplate.getDomain(), autographDialog.getSignatureStatus());
			// The state UID is a type-1 UUID made from the local host address; it also keys the
			// row lock below.
			signatureInfo.setStateUID(com.jaltelio.flow.utilities.UUIDGenerator.makeType1UUIDFromHost(InetAddress.getLocalHost()));
			signatureInfo.setDate(new Date(System.currentTimeMillis()));
			signatureInfo.setMemo(autographDialog.getMemo());
			// A drawn signature is stored as PNG bytes in Base64; without an image, no image data
			// is set.
			BufferedImage image = autographDialog.getImage();
			if (image != null)
			{
				ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
				ImageIO.write(image, "png", imageStream);
				signatureInfo.setImageData(DatatypeConverter.printBase64Binary(imageStream.toByteArray()));
			}
			// Rows are locked under the state UID before the signature is added.
			formPanel.lockRows(signatureInfo.getStateUID().toString());
			formPanel.addSignature(signatureInfo);
			// the signed document can be sent (in the editor edition signing does not send it)
			setSendButtonEnabled(true);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Die Signaturen-Auswahl nach den im aktuellen Schritt möglichen Status neu aufbauen
	 */
	public void refreshSignatureGallery()
	{
		// Rebuilds the statuses offered by the signature button; its popup reads them each time it
		// opens.
		FormPanel formPanel = formScrollPane.getFormPanel();
		// the statuses depend on the user's place in the domain; a template without domain has none
		if (formPanel != null && formTemplate != null && formTemplate.getDomain() != null)
			signatureToolBox.setAvailableWorkflowStati(contentManager.getAvailableWorkflowStati(formPanel));
		else
			signatureToolBox.setAvailableWorkflowStati(null);
	}

	public String getContentFilename()
	{
		return contentFilename;
	}

	private void setContentFilename(String contentFilename)
	{
		this.contentFilename = contentFilename;
	}

	public void setContentUnsaved(boolean unsaved)
	{
		contentUnsaved = unsaved;
	}

	public void setSendButtonEnabled(boolean enabled)
	{
		// Changes only the send button; disabling does not clear contentUnsaved.
		sendButton.setEnabled(enabled);
		// a changed document is unsaved until it is sent or saved
		if (enabled)
			contentUnsaved = true;
	}

	// ---------------------------------------------------------------------------------------
	// Anzeige
	// ---------------------------------------------------------------------------------------

	public FormScrollPane getFormScrollPane()
	{
		return formScrollPane;
	}

	public ExsoFormContentPanel getContentPanel()
	{
		return contentPanel;
	}

	public AttachmentThumbnailsScrollPane getAttachmentThumbNailsScrollPane()
	{
		return attachmentThumbnailsScrollPane;
	}

	public ServerSplitPane getServerSplitPane()
	{
		// Null before init has built the work area.
		return workbenchPanel != null ? workbenchPanel.getServerSplitPane() : null;
	}

	/**
	 * Leert die aktuelle Anzeige (Formular oder Anlage) und zeigt wieder das Formular
	 */
	public void resetCurrentScrollPane()
	{
		// Memos are closed first; if an attachment is shown, the form pane is cleared too before
		// it is shown again.
		closeMemos();
		currentScrollPane.clear();
		if (currentScrollPane != formScrollPane)
			formScrollPane.clear();
		currentScrollPane = formScrollPane;
		contentPanel.setContentScrollPane(formScrollPane);
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 * Zeigt wieder das Formular statt einer Anlage
	 */
	public void showFormComponent()
	{
		// Puts the form back into the content area without clearing it; the attachment pane is
		// just dropped.
		currentScrollPane = formScrollPane;
		contentPanel.setContentScrollPane(formScrollPane);
		formScrollPane.revalidate();
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 * Zeigt das Formular und markiert es in den Anlagen-Miniaturen
	 */
	public void showForm()
	{
		showFormComponent();
		// Marks the form's entry in the thumbnails and moves the memos back over it.
		attachmentThumbnailsScrollPane.markSelectedPanel();
		repaintMemos();
	}

	/**
	 * Baut die Anlagen-Miniaturen neu auf (im Fenster oder im separaten Anlagen-Fenster)
	 */
	public void showAttachmentThumbnails()
	{
		// the thumbnail of the form is drawn in the background from the form's size, which it
		// gets from the layout
		formScrollPane.validate();
		// The thumbnails get the current form and the ContentManager's attachments, then the
		// separate window or the inline pane is refreshed.
		attachmentThumbnailsScrollPane.setFormPanel(formScrollPane.getFormPanel());
		attachmentThumbnailsScrollPane.setAttachmentVector(contentManager.getAttachments());
		if (showAttachmentInOptionalFrame && optionalAttachmentFrame != null)
			optionalAttachmentFrame.refresh();
		else
			attachmentThumbnailsScrollPane.refresh();
	}

	/**
	 * Zeigt eine Seite einer Anlage an Stelle des Formulars
	 * @param attachment die Anlage
	 * @param nPage die Seite (ab 1)
	 */
	public void showBinaryAttachment(BinaryAttachment attachment, int nPage)
	{
		try
		{
			// A new pane is built for each page shown; it replaces currentScrollPane below.
			AttachmentScrollPane attachmentScrollPane = new AttachmentScrollPane();
			byte[] value = attachment.getValue();
			if (attachment.getType() == BinaryAttachment.TYPE_PDF)
			{
				PdfPanel pdfPanel = new PdfPanel();
				pdfPanel.setFormFrame(this);
				// PDF pages are shown at a fixed size of 800x1131 pixels.
				Dimension pageSize = new Dimension(800, 1131);
				pdfPanel.setSize(pageSize);
				pdfPanel.setPreferredSize(pageSize);
				org.icepdf.core.pobjects.Document pdfDocument = new org.icepdf.core.pobjects.Document();
				// The PDF is loaded from the attachment's bytes, with its file name.
				pdfDocument.setByteArray(value, 0, value.length, attachment.getFileName());
				// the thumbnails count pages from 1
				pdfPanel.showPage(pdfDocument, nPage - 1);
				attachmentScrollPane.setAttachmentPanel(pdfPanel);
			}
			else if (attachment.getType() == BinaryAttachment.TYPE_IMAGE)
			{
				ImagePanel imagePanel = new ImagePanel();
				imagePanel.setFormFrame(this);
				// each page of an image attachment (a scan of several pages) is a value of its own
				imagePanel.showImage(ImageIO.read(new ByteArrayInputStream(attachment.getValues().get(nPage - 1))));
				attachmentScrollPane.setAttachmentPanel(imagePanel);
			}
			else
			{
				HTMLPanel htmlPanel = new HTMLPanel();
				htmlPanel.setFormFrame(this);
				JEditorPane editorPane = new JEditorPane();
				editorPane.setEditable(false);
				// Other types are decoded with the platform's default charset; text starting with
				// "<html" in any case is shown as HTML, anything else as plain text.
				String text = new String(value);
				if (text.toLowerCase().startsWith("<html"))
					editorPane.setContentType("text/html");
				editorPane.setText(text);
				htmlPanel.add(editorPane, BorderLayout.CENTER);
				// The panel is 800 wide and at least 400 high, or taller if the text needs it.
				htmlPanel.setPreferredSize(new Dimension(800, Math.max(editorPane.getPreferredSize().height, 400)));
				attachmentScrollPane.setAttachmentPanel(htmlPanel);
			}
			// The attachment takes the current zoom.
			attachmentScrollPane.setZoomFactor(zoomFactor);
			// Memos belong to the form, so they are closed while an attachment is shown.
			closeMemos();
			currentScrollPane = attachmentScrollPane;
			contentPanel.setContentScrollPane(attachmentScrollPane);
			contentPanel.revalidate();
			contentPanel.repaint();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		finally
		{
			// Resets the cursor even though this method does not set a wait cursor itself, so a
			// caller's wait cursor ends here.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public boolean getShowAttachmentInOptionalFrame()
	{
		return showAttachmentInOptionalFrame;
	}

	/**
	 * Die Anlagen-Miniaturen in einem eigenen Fenster oder im Hauptfenster zeigen
	 */
	public void setShowAttachmentInOptionalFrame(boolean show)
	{
		showAttachmentInOptionalFrame = show;
		if (show)
		{
			// The separate window is built once, with its own thumbnail pane fed from the same
			// form and attachments.
			if (optionalAttachmentFrame == null)
			{
				optionalAttachmentFrame = new OptionalAttachmentFrame();
				optionalAttachmentFrame.setFormFrame(this);
				AttachmentThumbnailsScrollPane optionalScrollPane = new AttachmentThumbnailsScrollPane(this);
				optionalScrollPane.setFormFrame(this);
				optionalScrollPane.setFormPanel(formScrollPane.getFormPanel());
				optionalScrollPane.setAttachmentVector(contentManager.getAttachments());
				optionalAttachmentFrame.setAttachmentThumbnailsScrolPane(optionalScrollPane);
			}
			// split(false) here and split(true) below switch the content panel between its layout
			// with the thumbnails and its layout without them.
			contentPanel.split(false);
			optionalAttachmentFrame.setVisible(true);
			optionalAttachmentFrame.refresh();
		}
		else
		{
			// The window is disposed and forgotten; showing it again builds a new one.
			if (optionalAttachmentFrame != null)
				optionalAttachmentFrame.dispose();
			optionalAttachmentFrame = null;
			contentPanel.split(true);
			showAttachmentThumbnails();
		}
	}

	public JFrame getOptionalAttachmentFrame()
	{
		return optionalAttachmentFrame;
	}

	private void setZoomFactor(int zoomFactor)
	{
		// When the "zoom" property is "true", zooming is refused and the factor stays unchanged.
		if (new Boolean(EXSOSystemFunctions.getProperty("zoom", "false")).booleanValue())
			return;
		this.zoomFactor = zoomFactor;
		// Only the pane shown now is zoomed; showBinaryAttachment and showTemplate take the stored
		// factor for later panes.
		currentScrollPane.setZoomFactor(zoomFactor);
		repaintMemos();
	}

	public int getQuadrantRotationForLookup()
	{
		// Quarter turns from 0 to 3, as counted by the rotate button.
		return rotation;
	}

	public int getScrollValue()
	{
		// Reads the form pane even while an attachment is shown.
		return formScrollPane.getVerticalScrollBar().getValue();
	}

	public void setScrollValue(int nValue)
	{
		formScrollPane.getVerticalScrollBar().setValue(nValue);
	}

	public void setStatus(String status)
	{
		// Null or empty text is shown as one space, so the label keeps its line height.
		statusLabel.setText(status == null || status.length() == 0 ? " " : status);
	}

	public void setPersonalityInfo(String personality)
	{
		// Null is shown as one space.
		personalityLabel.setText(personality == null ? " " : personality);
	}

	private void refreshTitle()
	{
		// The title is the version, then " - " and the template title if a template is open, then
		// the document file in brackets if there is one.
		StringBuffer title = new StringBuffer("ExsoForm " + Version.getVersion());
		if (formTemplate != null)
			title.append(" - " + formTemplate.getTitle());
		if (contentFilename != null)
			title.append(" [" + contentFilename + "]");
		setTitle(title.toString());
	}

	/**
	 * Legt die Tabulator-Reihenfolge der Formular-Elemente fest
	 */
	public void refreshFocusTraversalPolicy(ArrayList<Component> componentsOrderList)
	{
		FormPanel formPanel = formScrollPane.getFormPanel();
		// A missing form or an empty order list leaves the previous policy in place.
		if (formPanel == null || componentsOrderList == null || componentsOrderList.size() == 0)
			return;
		focusTraversalDefinition = new FocusTraversalDefinition();
		focusTraversalDefinition.addComponents(componentsOrderList);
		// The form becomes a focus cycle root, so Tab moves only within the form, in the given
		// order.
		formPanel.setFocusCycleRoot(true);
		formPanel.setFocusTraversalPolicy(focusTraversalDefinition);
	}

	/**
	 * Setzt den Fokus in das nächste Feld nach der Tabulator-Reihenfolge
	 */
	public void moveFocusToNextField(Component component)
	{
		if (focusTraversalDefinition == null)
			return;
		// Asks the stored order for the component after the given one; null means none and nothing
		// happens.
		Component nextComponent = focusTraversalDefinition.getComponentAfter(formScrollPane.getFormPanel(), component);
		if (nextComponent != null)
			nextComponent.requestFocusInWindow();
	}

	/**
	 * Nimmt eine kontextabhängige Aufgabengruppe (z.B. Tabelle) ins Menüband und zeigt sie
	 */
	public void registerContextualTaskGroup(RibbonContextualTaskGroup taskGroup)
	{
		if (taskGroup == null)
			return;
		// A group is added to the ribbon only the first time; later calls just show it again.
		if (!contextualTaskGroups.contains(taskGroup))
		{
			getRibbon().addContextualTaskGroup(taskGroup);
			contextualTaskGroups.add(taskGroup);
		}
		// Other contextual groups are hidden, so only this one is visible, and its first task is
		// selected.
		hideAllContextualTaskGroups(null);
		getRibbon().setVisible(taskGroup, true);
		if (taskGroup.getTaskCount() > 0)
			getRibbon().setSelectedTask(taskGroup.getTask(0));
	}

	/**
	 * Blendet alle kontextabhängigen Aufgabengruppen aus (ein anderes Feld hat den Fokus)
	 * @param focusedComponent das Feld mit dem Fokus oder null
	 */
	public void hideAllContextualTaskGroups(Component focusedComponent)
	{
		Iterator<RibbonContextualTaskGroup> iGroups = contextualTaskGroups.iterator();
		while (iGroups.hasNext())
		{
			RibbonContextualTaskGroup taskGroup = iGroups.next();
			// Hides every registered group that is visible now.
			if (getRibbon().isVisible(taskGroup))
				getRibbon().setVisible(taskGroup, false);
		}
	}

	/**
	 * Zeigt die Notizen des Dokuments über dem Formular
	 */
	private void showMemos()
	{
		// Open dialogs are closed first, so opening the same document twice does not duplicate
		// them.
		closeMemos();
		FormPanel formPanel = formScrollPane.getFormPanel();
		Iterator<Memo> iMemos = contentManager.getMemos().iterator();
		while (iMemos.hasNext())
		{
			MemoDialog memoDialog = new MemoDialog(this, formPanel, iMemos.next());
			memoDialogs.add(memoDialog);
			// Each dialog places itself over the form before it becomes visible.
			memoDialog.setLocation();
			memoDialog.setVisible(true);
		}
	}

	private void closeMemos()
	{
		Iterator<MemoDialog> iMemos = memoDialogs.iterator();
		while (iMemos.hasNext())
			iMemos.next().dispose();
		// The list is emptied, so the disposed dialogs are not moved or disposed again.
		memoDialogs.clear();
	}

	/**
	 * Rückt die Notizen an ihre Stelle über dem Formular
	 */
	public void repaintMemos()
	{
		Iterator<MemoDialog> iMemos = memoDialogs.iterator();
		while (iMemos.hasNext())
		{
			MemoDialog memoDialog = iMemos.next();
			// Only dialogs still displayable are moved.
			if (memoDialog.isDisplayable())
				memoDialog.setLocation();
		}
	}

	/**
	 * Übernimmt ein geändertes Farbschema
	 */
	public void applyColorScheme()
	{
		// The scheme is read anew from the settings; only backgrounds and the status color are set
		// here.
		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
		getContentPane().setBackground(colorScheme.getDesktopBackground());
		editorPanel.setBackground(colorScheme.getDesktopBackground());
		statusLabel.setForeground(colorScheme.getForegroundColor1());
		validate();
		repaint();
	}

	public void setRestarting(boolean restarting)
	{
		this.restarting = restarting;
	}

	/**
	 * Bild des Fensters (Bildschirmfoto der Suchdialoge)
	 */
	public BufferedImage getScreenshot()
	{
		// The image has the frame's current size and holds the frame painted into it.
		BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		paint(image.getGraphics());
		return image;
	}

	private File chooseFile(boolean bSave, String suffix, String description)
	{
		// The chooser starts in the last folder used and offers only the given suffix.
		JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
		fileChooser.setFileFilter(new SuffixAwareFilter(suffix, description));
		int result = bSave ? fileChooser.showSaveDialog(this) : fileChooser.showOpenDialog(this);
		if (result != JFileChooser.APPROVE_OPTION)
			return null;
		File file = fileChooser.getSelectedFile();
		// A save target without the suffix gets it appended: "letter" becomes "letter.efc";
		// "A.EFC" is kept, since the check ignores letter case.
		if (bSave && !file.getName().toLowerCase().endsWith("." + suffix))
			file = new File(file.getAbsolutePath() + "." + suffix);
		// Declining to overwrite an existing file returns null, as if cancelled.
		if (bSave && file.exists() && !new JRUSure(this, file.getName(), true, JRUSure.SURE_TO_OVERWRITE).getOk())
			return null;
		// The chosen folder becomes the start folder for the next chooser.
		EXSOSystemFunctions.setLastPath(file.getParent());
		return file;
	}

	private void removeActionListeners(AbstractCommandButton button)
	{
		// Removes every ActionListener currently on the button.
		ActionListener[] actionListeners = button.getListeners(ActionListener.class);
		for (int i = 0; i < actionListeners.length; i++)
			button.removeActionListener(actionListeners[i]);
	}

	/**
	 * Regulär beenden: Fenstergröße merken, Session herunterfahren
	 */
	private void exitApplication()
	{
		try
		{
			// Memos and the separate attachment window close first, then the session shuts down
			// and the remaining frames close.
			closeMemos();
			if (optionalAttachmentFrame != null)
				optionalAttachmentFrame.dispose();
			ExsoFormSession.showShutdownFrame();
			ExsoFormSession.shutDown(true);
			EXSOSystemFunctions.closeFramesToExit();
		}
		catch (Throwable ex)
		{
			// Any error during shutdown is only printed, so the exit below still happens.
			System.err.println(ex);
		}
		// The process ends with code 0 in every case.
		System.exit(0);
	}

	@Override
	public void dispose()
	{
		// Size and place are stored under the class name before the window is released; init reads
		// them back on the next start.
		EXSOSystemFunctions.setWindowParameters(getClass().getName(), getWidth(), getHeight(), getX(), getY());
		super.dispose();
	}
}
