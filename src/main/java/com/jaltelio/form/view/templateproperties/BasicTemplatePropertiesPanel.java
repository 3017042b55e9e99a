/*
 * Swing panel for editing a form template's basic properties: title and QM number, UID, URL,
 * file-name and headline patterns, version data, orientation, allowed transport routes, mail
 * defaults, domain and organisation, and XML namespace, prefix and suffix. Callers push values in
 * through the setters and read them back through the getters. The widgets are the only place these
 * values are held. The domain combo is filled from the cached server list at construction, and
 * choosing a domain reloads the organisation combo for it, so setDomain has to run before
 * setOrganisation can find a match. The three transport checkboxes travel to and from callers as
 * one small integer bit set, and getFormTitle is the only getter that applies validation.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.view.ribbon.TemplateImageToolBox;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ValidationSet;
import com.jaltelio.swingx.common.ExtendedComboBox;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.jaltelio.swingx.svg.SvgBatikResizableIcon;
import com.jaltelio.swingx.translator.Translator;
import com.thoughtworks.xstream.XStream;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Each widget is created in a field initializer and then labelled, wired and placed by init. No
 * separate model object exists; every getter reads straight from a widget.
 */
public class BasicTemplatePropertiesPanel extends JPanel {
    /**
     * Resolved once per panel from the global settings. It sets the heading colours and provides
     * the SVG icons, so changing the scheme later does not recolour an open panel.
     */
    private ColorScheme colorScheme= SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    
    private Translator  translator = Translator.getInstance();
    
    private BasicTemplatePropertiesPanel   thisPanel = this;
    
    private JXLabel jXLabel1 = new JXLabel();
    /**
     * The title field is the only field registered with validationSet (see init), so it alone
     * decides whether getFormTitle throws.
     */
    private JValidatedTextField titleTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    private JValidatedTextField qmNoTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    private JXLabel jXLabel2 = new JXLabel();
    /**
     * Disabled in init, so the UID is shown but the user cannot edit it; only setTemplateUID and
     * clear change it.
     */
    private JValidatedTextField uidTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 36, "");
    private JXLabel jXLabel3 = new JXLabel();
    private JValidatedTextField urlTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    private JXLabel jXLabel4 = new JXLabel();
    private JValidatedTextField fileNameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    private JButton checkURLButton = new JButton();
    private JXLabel transport = new JXLabel();
    private JXCheckBox flowCheckBox = new JXCheckBox();
    private JXCheckBox mailCheckBox = new JXCheckBox();
    private JXCheckBox fileCheckBox = new JXCheckBox();
    private JXCheckBox checkOutCheckBox = new JXCheckBox();
    private JXLabel jXLabel6 = new JXLabel();
    /**
     * Holds plain domain strings taken from the cached server list, plus any unknown name that
     * setDomain appends.
     */
    private DefaultComboBoxModel<String>    domainModel = new DefaultComboBoxModel<String>();
    private ExtendedComboBox    domainCombo = new ExtendedComboBox(domainModel);
    /**
     * Raw model holding Organisation objects; it is emptied and refilled by the domain combo's
     * listener, and setOrganisation and getOrganisation cast its elements back to Organisation.
     */
    private DefaultComboBoxModel organisationModel = new DefaultComboBoxModel();
    private ExtendedComboBox organisationCombo = new ExtendedComboBox(organisationModel);
    private JXLabel jXLabel7 = new JXLabel();
    private JValidatedTextField mailRecipientTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING);
    private JXLabel jXLabel8 = new JXLabel();
    private JValidatedTextField mailSubjectTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING);
    private JXLabel jXLabel9 = new JXLabel();
    private JScrollPane mailMessageScrollPane = new JScrollPane();
    private JEditorPane mailMessageEditorPane = new JEditorPane();
    /**
     * Collects the validated fields whose error text getFormTitle checks; init registers only
     * titleTextField.
     */
    private ValidationSet   validationSet = new ValidationSet();
    
    private JXLabel versionLabel = new JXLabel();
    /**
     * Version numbers are number-typed fields declared as plain JTextField, so callers exchange
     * them as strings, and clear resets both to "0".
     */
    private JTextField majorVersionTextField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 3, "");
    private JTextField minorVersionTextField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 3, "");
    private JXLabel versionLabel2 = new JXLabel();
    /**
     * The date field's pattern matches dateFormat below, so text the field accepts is the text
     * getVersionDate parses and setVersionDate writes.
     */
    private JTextField versionDateTextField = new JValidatedTextField(JValidatedTextField.TYPE_DATE, 0, "dd.MM.yyyy");
    private JTextField versionResponsibleTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

    
    /**
     * Field initializers run in textual order, so this line depends on colorScheme having been
     * assigned above; the same file name is the fallback in setIconFileName.
     */
    private SvgBatikResizableIcon defaultIcon = colorScheme.getSvgIcon("document_empty.svg", new Dimension(32,32));
    private JCommandButton imageButton = new JCommandButton(defaultIcon);  
    /**
     * The toolbox is tied to the image button and holds the chosen icon file name that
     * getIconFilename returns; setIconFileName updates both the button and the toolbox.
     */
    private TemplateImageToolBox    imageToolBox = new TemplateImageToolBox(imageButton);

    private JXLabel headlinePatternLabel = new JXLabel();
    private JValidatedTextField headlinePatternField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    private JXLabel headlineInfoLabel = new JXLabel();
    
    private JXLabel orientationLabel = new JXLabel();
    private JRadioButton portraitButton = new JRadioButton();
    private JRadioButton landscapeButton = new JRadioButton();
    private JXCheckBox noSendCheckBox = new JXCheckBox();
    /**
     * Grouping makes the two orientation buttons mutually exclusive. Until setOrientation runs,
     * neither is selected, and getOrientation then reports landscape.
     */
    private ButtonGroup orientationButtonGroup = new ButtonGroup();
    
    private JXLabel namespaceLabel = new JXLabel();
    private JValidatedTextField namespaceTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    
    private JXLabel prefixLabel = new JXLabel();
    private JScrollPane prefixScrollPane = new JScrollPane();
    private JTextPane prefixTextPane = new JTextPane();
    private JXLabel suffixLabel = new JXLabel();
    private JScrollPane suffixScrollPane = new JScrollPane();
    private JTextPane suffixTextPane = new JTextPane();

    private HeadlineLabel    mainLabel = new HeadlineLabel();
    private HeadlineLabel    mailLabel = new HeadlineLabel();
    private HeadlineLabel    xmlLabel = new HeadlineLabel();
    
    /**
     * Shared by setVersionDate and getVersionDate; SimpleDateFormat is not thread-safe, so both
     * should be called on the Swing event thread.
     */
    private SimpleDateFormat   dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    
    /** Creates new form BasicTemplatePropertiesPanel */
    public BasicTemplatePropertiesPanel() {
        // A failure inside init is reported to the user instead of thrown, so the constructor
        // still returns a panel, which may be only partly built.
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Builds the whole UI in a fixed order: texts and colours, listeners, GridBag placement, then
     * the domain list. The domain listener is attached only after the combo is filled, so filling
     * it does not trigger an organisation lookup.
     */
    private void init() throws Exception {
        this.setBackground(SystemColor.window);

        this.setLayout(new GridBagLayout());
         
        mainLabel.setForeground(colorScheme.getForegroundColor1());
        mainLabel.setBackground(colorScheme.getBackgroundColor1());
        mainLabel.setText(translator.translate("Name, Version etc."));
        
        mailLabel.setForeground(colorScheme.getForegroundColor2());
        mailLabel.setBackground(colorScheme.getBackgroundColor2());
        mailLabel.setText(translator.translate("Transport"));

        xmlLabel.setForeground(colorScheme.getForegroundColor3());
        xmlLabel.setBackground(colorScheme.getBackgroundColor3());
        xmlLabel.setText(translator.translate("XML"));

        // A non-nullable title makes an empty title a validation error, which getFormTitle turns
        // into an exception.
        titleTextField.setNullable(false);
        titleTextField.setName(translator.translate("Formular-Name"));
        
        jXLabel2.setText(translator.translate("Formular-UID"));
        uidTextField.setEnabled(false);
        uidTextField.setName(translator.translate("Formular-UID"));
        
        jXLabel3.setText(translator.translate("Formular-URL"));
        
        checkURLButton.setText(translator.translate("URL prüfen"));
        checkURLButton.setOpaque(false);
        // Checks the URL by downloading it into a temporary file named after the URL's last path
        // segment, then deleting that file. For a URL ending in /forms/a.html, the download goes
        // to the user directory + "temp" + separator + "a.html".
        checkURLButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String sURL = urlTextField.getText();
                // Empty or missing input skips the download and only shows a notice asking for a
                // URL.
                if((sURL != null) && (sURL.length() != 0)){
                    try {
                        // Constructing the URL first makes a malformed address fail here, landing
                        // in the catch below with the parser's message.
                        URL url = new URL(sURL);
                        int nIndex = sURL.lastIndexOf("/");
                        String sFile = sURL;
                        if(nIndex > -1){
                            sFile = sURL.substring(nIndex+1);
                        }
                        String sSep = System.getProperty("file.separator");
                        sFile = EXSOSystemFunctions.getUserDir()+"temp"+sSep+sFile;
                        File file = new File(sFile);
                        // The download itself is the test; any exception from it ends in the
                        // failure notice instead of the success notice.
                        file = new FileManager().getFileFromURL(url, file);
                        if(file != null){
                            String sHinweis = translator.translate("URL-Prüfung erfolgreich.");
                            new Hinweis(sHinweis).show();
                        }
                            
                        // The downloaded copy is only needed as proof that the URL can be reached,
                        // so it is removed straight away.
                        file.delete();
                    } catch (Exception ex) {
                        String sHinweis = translator.translate("URL-Prüfung fehlgeschlagen. Meldung: "+ex.getMessage());
                        new Hinweis(sHinweis).show();
                    }
                }else{
                 new Hinweis("Sie müsen eine URL angeben um sie testen zu können!").show();   
                }
            }
        });
        
        validationSet.addJValidatedTextField(titleTextField);

        jXLabel4.setText(translator.translate("Dateiname für Datendatei"));
        
        headlinePatternLabel.setText(translator.translate("Muster für Überschrift"));
        headlineInfoLabel.setText(translator.translate("Sie können Datenfelder mit vorgestelltem ':' verwenden."));
        
        transport.setText(translator.translate("erlaubte Wege"));
        
        flowCheckBox.setText(translator.translate("ExsoFlow"));
        
        mailCheckBox.setText(translator.translate("eMail"));
        // Keeps the three mail-default widgets enabled only while the eMail route is ticked;
        // setTransport sets the same enablement directly when it changes the checkbox from code.
        mailCheckBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(mailCheckBox.isSelected()){
                    mailRecipientTextField.setEnabled(true);
                    mailSubjectTextField.setEnabled(true);
                    mailMessageEditorPane.setEnabled(true);
                 }else{
                    mailRecipientTextField.setEnabled(false);
                    mailSubjectTextField.setEnabled(false);
                    mailMessageEditorPane.setEnabled(false);
                 }
            }
        });
        
        fileCheckBox.setText(translator.translate("Datei"));
        
        checkOutCheckBox.setText(translator.translate("Check-Out erlaubt"));
        
        jXLabel6.setText(translator.translate("Domäne/Organisation"));
        
        jXLabel7.setText(translator.translate("Standard eMail-Empfänger"));
        
        jXLabel8.setText(translator.translate("Standard eMail-Betreff"));
        
        jXLabel9.setText(translator.translate("eMail-Nachricht"));
        mailMessageEditorPane.setContentType("text/plain");
        mailMessageScrollPane.getViewport().add(mailMessageEditorPane);
        
        jXLabel1.setText(translator.translate("Formular-Name/QM-Nummer"));
        versionLabel.setText(translator.translate("Version"));
        majorVersionTextField.setPreferredSize(new Dimension(40,19));
        minorVersionTextField.setPreferredSize(new Dimension(40,19));
        versionLabel2.setText(translator.translate("Datum/Freigebender"));
        
        portraitButton.setOpaque(false);
        portraitButton.setFont(GUIsettings.getSystemFont());
        landscapeButton.setOpaque(false);
        landscapeButton.setFont(GUIsettings.getSystemFont());
        orientationButtonGroup.add(portraitButton);
        orientationButtonGroup.add(landscapeButton);
        orientationLabel.setText(translator.translate("Ausrichtung"));
        noSendCheckBox.setText(translator.translate("Senden nur nach vorheriger Signatur"));
        portraitButton.setText(translator.translate("Hochformat (700px)"));
        landscapeButton.setText(translator.translate("Querformat (1050px)"));
        
        namespaceLabel.setText(translator.translate("Daten-Namespace (optional)"));

        prefixLabel.setText(translator.translate("XML-Prefix"));
        suffixLabel.setText(translator.translate("XML-Suffix"));
        prefixScrollPane.getViewport().add(prefixTextPane);
        suffixScrollPane.getViewport().add(suffixTextPane);
        
        domainCombo.setFont(GUIsettings.getSystemFont());
        organisationCombo.setFont(GUIsettings.getSystemFont());
        imageButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
        // The image button has no direct action of its own. Each click builds a fresh popup menu
        // around the shared imageToolBox, so a choice made in the popup goes into the same toolbox
        // that getIconFilename reads.
        imageButton.setPopupCallback(new PopupPanelCallback(){
            public JPopupPanel getPopupPanel(JCommandButton  commandButton){
                
                //build the image selection popup menu
                JCommandPopupMenu imagePopupMenu = 
                new JCommandPopupMenu(imageToolBox, 4, 0);
                // The popup size scales with the GUI scale factor; at a scale of 1.5 it becomes
                // 600 x 450 pixels.
                imagePopupMenu.setPreferredSize(new Dimension((int)(400*GUIsettings.getScale()), (int)(300*GUIsettings.getScale())));
                return imagePopupMenu;
            }
        });

        JScrollPane imageScrollPane = new JScrollPane();
        imageScrollPane.setPreferredSize(new Dimension((int)(300*GUIsettings.getScale()), (int)(300*GUIsettings.getScale())));
        imageScrollPane.getViewport().add(imageToolBox);      
        
        
        
        // Headings span all five grid columns. The left column holds labels with weightx 0.2; most
        // fields span columns 1 to 3, and column 4 carries the image button (rows 1 and 2) and the
        // URL check button.
        this.add(mainLabel, new GridBagConstraints(0, 0, 5, 1, 1.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        
        
        this.add(jXLabel1, new GridBagConstraints(0, 1, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(titleTextField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(qmNoTextField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(jXLabel2, new GridBagConstraints(0, 2, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(uidTextField, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Spans two rows so the 32-pixel icon button sits beside both the title row and the UID
        // row without stretching them.
        this.add(imageButton, new GridBagConstraints(4, 1, 1, 2, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(jXLabel3, new GridBagConstraints(0, 3, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(urlTextField, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(checkURLButton, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(jXLabel4, new GridBagConstraints(0, 4, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(fileNameTextField, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        this.add(headlinePatternLabel, new GridBagConstraints(0, 5, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(headlinePatternField, new GridBagConstraints(1, 5, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(headlineInfoLabel, new GridBagConstraints(1, 6, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5), 0, 0));
        
        this.add(versionLabel, new GridBagConstraints(0, 7, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(majorVersionTextField, new GridBagConstraints(1, 7, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(minorVersionTextField, new GridBagConstraints(2, 7, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // An empty label fills columns 3 and 4 with most of the row's horizontal weight, which
        // keeps the two small version fields narrow on the left.
        this.add(new JLabel(), new GridBagConstraints(3, 7, 2, 1, 0.8, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));


        this.add(versionLabel2, new GridBagConstraints(0, 8, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(versionDateTextField, new GridBagConstraints(1, 8, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(versionResponsibleTextField, new GridBagConstraints(2, 8, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        this.add(orientationLabel, new GridBagConstraints(0, 10, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(portraitButton, new GridBagConstraints(1, 10, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(landscapeButton, new GridBagConstraints(2, 10, 1, 1, 0.1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Starts at column 0 and spans three columns, so the checkbox text lines up with the
        // labels instead of the fields.
        this.add(noSendCheckBox, new GridBagConstraints(0, 11, 3, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        
        this.add(mailLabel, new GridBagConstraints(0, 12, 5, 1, 1.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));


        // Gaps in the row numbers (9, 13, 14, 17, 18) hold no components; GridBagLayout gives
        // empty rows no height, so they add no space.
        this.add(transport, new GridBagConstraints(0, 15, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(flowCheckBox, new GridBagConstraints(1, 15, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(mailCheckBox, new GridBagConstraints(2, 15, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(fileCheckBox, new GridBagConstraints(3, 15, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        this.add(checkOutCheckBox, new GridBagConstraints(1, 16, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        
        this.add(jXLabel6, new GridBagConstraints(0, 19, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(domainCombo, new GridBagConstraints(1, 19, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(organisationCombo, new GridBagConstraints(3, 19, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(jXLabel7, new GridBagConstraints(0, 20, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(mailRecipientTextField, new GridBagConstraints(1, 20, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(jXLabel8, new GridBagConstraints(0, 21, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(mailSubjectTextField, new GridBagConstraints(1, 21, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        this.add(jXLabel9, new GridBagConstraints(0, 22, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The message editor spans three rows with weight 2.0 in both directions, so it takes a
        // larger share of extra space than the XML prefix and suffix panes, which have weighty
        // 1.0.
        this.add(mailMessageScrollPane, new GridBagConstraints(1, 22, 4, 3, 2.0, 2.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        
        this.add(xmlLabel, new GridBagConstraints(0, 25, 5, 1, 1.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        this.add(namespaceLabel, new GridBagConstraints(0, 26, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(namespaceTextField, new GridBagConstraints(1, 26, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        this.add(prefixLabel, new GridBagConstraints(0, 27, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(prefixScrollPane, new GridBagConstraints(1, 27, 4, 2 , 2.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        this.add(suffixLabel, new GridBagConstraints(0, 29, 1, 1, 0.2, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(suffixScrollPane, new GridBagConstraints(1, 29, 4, 2 , 2.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                
        JPanel verticalFillPanel = new JPanel();
        verticalFillPanel.setOpaque(false);
        // Placed at row 256, below every real row, with the largest vertical weight. It takes most
        // of the spare height, so the form stays packed toward the top when the panel is taller
        // than needed.
        this.add(verticalFillPanel, new GridBagConstraints(0, 256, 4, 1, 0.0, 3.0 ,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, 
                new Insets(0, 0, 0, 0), 1, 1));        

        //-----  Domain combo box
        domainCombo.removeAllItems();  
        // Domains come from the shared data cache in server-list order; duplicates in that list
        // would appear twice in the combo.
        DataCacheUtilities dataCacheUtilities = DataCacheUtilities.getInstance();
        ArrayList<ExsoFlowServerInfo>   allServers = dataCacheUtilities.getExsoFlowServers();
        Iterator<ExsoFlowServerInfo>   allServersIterator = allServers.iterator();
        ExsoFlowServerInfo  serverInfo;
        while(allServersIterator.hasNext()){
            serverInfo = allServersIterator.next();
            domainCombo.addItem(serverInfo.getDomain());
        }
        // Runs on every selection change of the domain combo, including changes made by setDomain
        // and clear, and reloads organisations for the selected domain.
        domainCombo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Clearing first means a null or empty domain, or a failed lookup, leaves an empty
                // organisation list and never one that belongs to the previous domain.
                organisationModel.removeAllElements();
                
                XStream xstream = new XStream();
                xstream.denyTypes(new Class[]{void.class, Void.class});
                String  domainName = (String)domainCombo.getSelectedItem();
                if((domainName != null) && (domainName.length() > 0)){
                    try {
                        // The lookup runs synchronously inside the event, so the organisation list
                        // is already filled when setDomain returns.
                        ArrayList<Organisation>   organisationList = DocumentServerUtilities.getInstance().getOrganisations(domainName);
                        
                        Iterator<Organisation>   organisationIterator = organisationList.iterator();
                        Organisation  organisation;
                        while(organisationIterator.hasNext()){
                            organisation = organisationIterator.next();
                            organisationModel.addElement(organisation);
                        }
                    } catch (Exception ex) {
                        // A lookup failure is shown to the user and leaves the organisation list
                        // empty, since it was cleared before the call.
                        new ErrorHandler(ex).show();
                    }
                }
            }
        });


        this.revalidate();
    }

    public void setTemplateUID(String templateUID){
        uidTextField.setText(templateUID);
    }
    
    public String getTemplateUID(){
        return uidTextField.getText();
    }
    
    public void setFormURL(String  formURL){
        urlTextField.setText(formURL); 
    }
    
    public String getFormURL(){
        return urlTextField.getText();
    }
    
    public void setFormTitle(String title){
        titleTextField.setText(title);
    }
    
    /**
     * Throws with the collected validation text when any registered field is invalid. In practice
     * this means an empty title, since titleTextField is the only registered field and is
     * non-nullable.
     */
    public String getFormTitle() throws Exception {
        if(this.validationSet.getErrorText().length() > 0){
            throw new Exception(validationSet.getErrorText());
        }
        return titleTextField.getText();
    }
    
    public String getQMNumber(){
        return qmNoTextField.getText();
    }

    public void setQMNumber(String qmNumber){
        qmNoTextField.setText(qmNumber);
    }

    public void setDefaultMailRecipient(String defaultMailRecipient){
        mailRecipientTextField.setText(defaultMailRecipient);
    }
    
    public String getDefaultMailRecipient(){
        return mailRecipientTextField.getText();
    }
    
    public void setMailMessage(String mailMessage){
        mailMessageEditorPane.setText(mailMessage);
    }
    
    public String getMailMessage(){
        return mailMessageEditorPane.getText();
    }
    
    public void setMajorVersion(String majorVersion){
        majorVersionTextField.setText(majorVersion);
    }
    
    public String getMajorVersion(){
        return majorVersionTextField.getText();
    }

    public void setMinorVersion(String minorVersion){
        minorVersionTextField.setText(minorVersion);
    }
    
    public String getMinorVersion(){
        return minorVersionTextField.getText();
    }
    
    /**
     * A null date returns without changing the field, so any earlier text stays; clear is the only
     * method that empties it.
     */
    public void setVersionDate(Date versionDate){
        if(versionDate == null){
            return;
        }
        versionDateTextField.setText(dateFormat.format(versionDate));
    }
    
    /**
     * Empty text gives null. Text that dateFormat cannot parse does not raise an error and returns
     * the current date and time instead.
     */
    public Date getVersionDate(){
        Date    versionDate = null;
        String  versionDateText = versionDateTextField.getText();
        if((versionDateText != null) && (versionDateText.length()>0)){
            try{
                versionDate = dateFormat.parse(versionDateText);
            }catch (Exception ignore){
                versionDate = new Date();
            }
        }
        return versionDate;
    }

    public void setVersionResponsible(String versionResponsible){
        versionResponsibleTextField.setText(versionResponsible);
    }
    
    public String getVersionResponsible(){
        return versionResponsibleTextField.getText();
    }
    
    public void setHeadlinePattern(String headlinePattern){
        headlinePatternField.setText(headlinePattern);
    }
    
    public String getHeadlinePattern(){
        return headlinePatternField.getText();
    }

    /**
     * Any value other than 0 selects landscape; 0 selects portrait.
     */
    public void setOrientation(int nOrientation){
        if(nOrientation == 0){
            portraitButton.setSelected(true);
        }else{
            landscapeButton.setSelected(true);
        }
    }
    
    /**
     * Returns 1 whenever portrait is not selected, which includes the state where neither button
     * has been selected yet.
     */
    public int getOrientation(){
        if(portraitButton.isSelected()){
            return 0;
        }else{
            return 1;
        }
    }

    public void setNoSendingWithoutSignature(boolean noSendingWithoutSignature){
        noSendCheckBox.setSelected(noSendingWithoutSignature);
    }
    
    public boolean getNoSendingWithoutSignature(){
        return noSendCheckBox.isSelected();
    }
    
    public void setXMLPrefix(String xmlPrefix){
        prefixTextPane.setText(xmlPrefix);
    }
    
    public String getXMLPrefix(){
        return prefixTextPane.getText();
    }

    public void setXMLSuffix(String xmlSuffix){
        suffixTextPane.setText(xmlSuffix);
    }
    
    public String getXMLSuffix(){
        return suffixTextPane.getText();
    }

    public void setDataNamespace(String dataNamespace){
        namespaceTextField.setText(dataNamespace);
    }
    
    public String getDataNamespace(){
        return namespaceTextField.getText();
    }
    
    public void setMailSubjectPattern(String mailSubjectPattern){
        mailSubjectTextField.setText(mailSubjectPattern);
    }
    
    public String getMailSubjectPattern(){
        return mailSubjectTextField.getText();
    }
    
    public void setFileNamePattern(String fileNamePattern){
        fileNameTextField.setText(fileNamePattern);
    }
    
    public String getFileNamePattern(){
        return fileNameTextField.getText();
    }

    /**
     * Selects the matching domain. An unknown name is appended and selected, so the stored value
     * is kept even when the server list lacks it. Either path fires the domain listener and
     * reloads organisations. A template without a domain adds and selects a null item once.
     */
    public void setDomain(String domainName){
        boolean bFound = false;
        for(int i=0; i<domainCombo.getItemCount(); i++){
            // Objects.equals also matches null, so a template without a domain finds the null item
            // added on an earlier call and does not add another.
            if(Objects.equals(domainCombo.getItemAt(i), domainName)){
                bFound = true;
                domainCombo.setSelectedIndex(i);
                break;
            }
        }
        if(!bFound){
            domainCombo.addItem(domainName);
            domainCombo.setSelectedItem(domainName);
        }
    }

    /**
     * Returns null after clear, or when no domain has been chosen yet.
     */
    public String getDomain(){
        return (String)domainCombo.getSelectedItem();
    }
    
    // bit set: 1 = ExsoFlow, 2 = eMail, 4 = file
    public int getTransport(){
        // The flow route adds 1, so a panel with all three boxes ticked yields 1 + 2 + 4 = 7.
        int transport = 0;
        if(flowCheckBox.isSelected()){
            transport++;
        }
        if(mailCheckBox.isSelected()){
            transport += 2;
        }
        if(fileCheckBox.isSelected()){
            transport += 4;
        }
        return transport;
    }
    
    /**
     * Decodes the bit set from the highest value down, deselecting everything first. For 5: 5 > 3
     * ticks file and leaves 1, 1 is not > 1 so eMail stays off, and 1 > 0 ticks ExsoFlow.
     */
    public void setTransport(int transport){
        flowCheckBox.setSelected(false);
        mailCheckBox.setSelected(false);
        // Mail widgets are disabled together with the checkbox, because the mailCheckBox listener
        // reacts to action events from user clicks and is not relied on here.
        mailRecipientTextField.setEnabled(false);
        mailSubjectTextField.setEnabled(false);
        mailMessageEditorPane.setEnabled(false);
        fileCheckBox.setSelected(false);
        if(transport > 3){
            fileCheckBox.setSelected(true);
            transport -= 4;
        }
        if(transport > 1){
            mailCheckBox.setSelected(true);
            mailRecipientTextField.setEnabled(true);
            mailSubjectTextField.setEnabled(true);
            mailMessageEditorPane.setEnabled(true);
            transport -= 2;
        }
        if(transport > 0){
            flowCheckBox.setSelected(true);
            transport -= 1;
        }
    }
    
    public void setCheckOutAllowed(boolean checkOutAllowed){
        checkOutCheckBox.setSelected(checkOutAllowed);
    }
    
    public boolean getCheckOutAllowed(){
        return checkOutCheckBox.isSelected();
    }
    
    /**
     * Finds nothing until setDomain has loaded the organisations; on an empty list it returns at
     * once and leaves the selection unchanged. The first element whose name matches ignoring case,
     * or whose UID string matches exactly, is selected.
     */
    public void setOrganisation(String organisationName, String organisationUID){
        if((organisationModel == null) || (organisationModel.getSize() <1)){
            return;
        }
        for(int index=0; index<organisationModel.getSize(); index++){
            Organisation organisation = (Organisation)organisationModel.getElementAt(index);
            if(organisation.getName().equalsIgnoreCase(organisationName) 
            || organisation.getUID().toString().equals(organisationUID)){
                organisationCombo.setSelectedIndex(index);
                return;
            }
        }
    }
    
    /**
     * Returns null when nothing is selected, for example after a domain change that produced an
     * empty list.
     */
    public Organisation getOrganisation(){
        Organisation    organisation = null;
        if(this.organisationCombo.getSelectedIndex() > -1){
            organisation = (Organisation)this.organisationCombo.getSelectedItem();
        }
        return organisation;
    }
    
    /**
     * A null or empty name falls back to the default document icon, so the button always shows an
     * icon and the toolbox always holds a file name.
     */
    public void setIconFileName(String iconFilename){
        if((iconFilename == null) || (iconFilename.length() ==0)){
            iconFilename = "document_empty.svg";
        }
        imageButton.setIcon(colorScheme.getSvgIcon(iconFilename, new Dimension(32,32)));
        imageToolBox.setIconFilename(iconFilename);
    }

    /**
     * Read from the toolbox rather than the button, so it reflects the last name set here or
     * chosen in the image popup.
     */
    public String getIconFilename(){
        return imageToolBox.getIconFileName();
    }



    /**
     * Resets the edit fields for a new template. Version numbers go back to "0", not empty, and
     * selecting index -1 in the domain combo fires its listener, which empties the organisation
     * list.
     */
    public void clear(){
        titleTextField.clear();
        qmNoTextField.clear();
        uidTextField.clear();
        urlTextField.clear();
        fileNameTextField.clear();
        flowCheckBox.setSelected(false);
        mailCheckBox.setSelected(false);
        fileCheckBox.setSelected(false);
        // With no domain selected, getDomain returns null until a domain is chosen again.
        domainCombo.setSelectedIndex(-1);
        mailRecipientTextField.clear();
        mailSubjectTextField.clear();
        mailMessageEditorPane.setText("");
        // Both version fields restart at "0", so a cleared panel reports version 0.0 and not blank
        // text.
        majorVersionTextField.setText("0");
        minorVersionTextField.setText("0");
        versionDateTextField.setText("");
        versionResponsibleTextField.setText("");
        headlinePatternField.clear();
        noSendCheckBox.setSelected(false);
        namespaceTextField.clear();
        prefixTextPane.setText("");
        suffixTextPane.setText("");
    }
}
