/*
 * Manages signature certificates in an options panel. The user can create a self-signed local
 * certificate, fetch a server-issued certificate from a registered ExsoFlow server, and validate
 * or delete installed certificates, all of which are listed in a selectable column on the left.
 * Construction builds the info text, the two tab panels, the certificate list, the color list and
 * the domain list, then calls applyCertificateData. Every create, fetch and delete path calls
 * applyCertificateData again, which rebuilds the list from ConnectivityManager.loadSignatures.
 * Selecting a list entry enables only the delete button that matches that entry's kind, and a
 * successful fetch triggers reorganizeTemplates, which rebuilds the template library on a
 * background thread.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.restful.CertificateRestfulService;
import com.jaltelio.form.restful.ExsoFormControlRestfulService;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.components.SignatureFormElement;
import com.jaltelio.iotools.SuffixAwareFilenameFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JFileChooserTextField;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ProgressDialog;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.common.VerticalLabelTabbedPane;
import com.jaltelio.swingx.common.icon.WaxSeal;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.objectBrowser.ExtendedListRenderer;
import com.jaltelio.swingx.objectBrowser.ObjectBrowserObject;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.CertificateRestful;
import com.jaltelio.transport.restful.def.ExsoFormControlRestful;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.ws.rs.core.Response;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * The server tab and its extra info text are added only for the professional editor and developer
 * editions. In other editions the tabbed pane holds just the local tab at index 0, so
 * setDefaultButton always chooses the local create button there.
 */
public class SignaturePanel extends BasicOptionsPanel {
  
  /**
   * Owning frame, used as parent of the delete confirmation and the progress dialog and as the
   * target of the wait cursor during validation; it is null when the no-argument constructor is
   * used.
   */
  private OptionsFrame optionsFrame;
  private Translator translator = Translator.getInstance();
  private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
  private VerticalLabelTabbedPane tabbedPane = new VerticalLabelTabbedPane();
  private JPanel localCertificatePanel = new JPanel();
  private JPanel serverCertificatePanel = new JPanel();
  private JPanel installedCertificatesPanel = new JPanel();
  private JScrollPane signatureScrollPane = new JScrollPane();
  private HeadlineLabel installedCertificatesHeadline = new HeadlineLabel();
  private PanelList signatureElementPanel = new PanelList();
  /**
   * Signature data edited by this panel: the color list listener writes its icon file name here,
   * fillValue copies the name, unit and organisation fields into it, and persistSettings gives it
   * a random name UID when it has none.
   */
  private SignatureInfo value = new SignatureInfo();
  private InformationPane infoPane = new InformationPane();
  private JXLabel nameLabel = new JXLabel();
  private JValidatedTextField nameTextField = new JValidatedTextField(); 
  private JXLabel unitLabel = new JXLabel();
  private JValidatedTextField unitTextField = new JValidatedTextField(); 
  private JXLabel orgaLabel = new JXLabel(); 
  private JValidatedTextField orgaTextField = new JValidatedTextField(); 
  private JXLabel pathLabel = new JXLabel(); 
  private JFileChooserTextField pathTextField = new JFileChooserTextField(); 
  private JXLabel colorLabel = new JXLabel(); 
  private JScrollPane colorScrollPane = new JScrollPane();
  /**
   * Shows the four color entries built by fillColorList; the type code of the selected entry
   * drives both the icon stored in value and the color code of a new local certificate.
   */
  private JList colorList = new JList();
  private ExtendedListRenderer extendedListRenderer = new ExtendedListRenderer(); 
  private DefaultListModel colorModel = new DefaultListModel();
  private JXLabel localPasswordLabel = new JXLabel();
  private JPasswordField localPasswordField = new JPasswordField();
  private JXLabel localPasswordRepeatLabel = new JXLabel();
  private JPasswordField localPasswordRepeatField = new JPasswordField();
  private JButton createLocalCertificateButton = new JButton();
  private JButton deleteLocalCertificateButton = new JButton();
  private JXLabel domainLabel = new JXLabel();
  /**
   * Holds the registered ExsoFlow servers, filled by fillDomainList at construction and again on
   * each loadSettings; the selected entry is the server that fetchCertificate contacts.
   */
  private DefaultComboBoxModel<ExsoFlowServerInfo> domainModel = new DefaultComboBoxModel<ExsoFlowServerInfo>();
  private JComboBox<ExsoFlowServerInfo> domainCombo = new JComboBox<ExsoFlowServerInfo>(domainModel);
  private JXLabel commonNameLabel = new JXLabel();
  private JValidatedTextField commonNameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  private JXLabel passwordLabel = new JXLabel();
  private JPasswordField passwordField = new JPasswordField();
  /**
   * Becomes the root pane's default button whenever tab index 1, the server tab, is selected, so
   * Enter requests a certificate there.
   */
  private JButton orderButton = new JButton();
  private JButton validateButton = new JButton();
  private JButton deleteServerCertificateButton = new JButton();
  
  
  /** Constructor */
  public SignaturePanel() {
    this(null);
  }
  
  /**
   * 
   * @param frame                      owning options frame
   */
  public SignaturePanel(OptionsFrame frame) {
    optionsFrame = frame;
    // Exceptions thrown while building the interface are shown in an error dialog instead of
    // propagating, so construction always completes, though widgets after the failing step may
    // stay unconfigured.
    try {
      init();
    } catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }
  
  /**
   * initializes panel
   * @throws Exception
   */
  private void init() throws Exception {
    setLayout(new BorderLayout());
    // info pane
    infoPane.setImage(null);
    // The HTML uses the user-configured font size so the text matches the rest of the GUI; the
    // closing font, body and html tags are appended only after the optional edition-specific
    // paragraph.
    String sInfo = "<html><body><font face=\"Sans-Serif\" size="
                 + String.valueOf(GUIsettings.getHTMLFontSize())
                 + ">"
                 + "Sie können <b>ein lokales Zertifikat erstellen</b> und <b>zentrale Serverzertifikate anfordern</b>.<br/>" + "<b><i>Es darf je Kombination Organisation/Mitarbeiter nur ein einziges Zertifikat für ExsoForm/ExsoFlow existieren.</i></b><br/><br/>"
                 + "<b>Lokale Zertifikate</b> dienen der Authentifizierung, wenn Sie auf keinen ExsoFlow-Server zugreifen.<br/>";

    // The edition check is repeated below when tabs are added; both must agree so the extra
    // instructions about server certificates appear exactly when the server tab exists.
    if((LicenseChecker.getInstance().getEdition() == LicenseChecker.EDITION_PROFESSIONAL_EDITOR) ||
       (LicenseChecker.getInstance().getEdition() == LicenseChecker.EDITION_DEVELOPER)) {
      sInfo +=   "<br/>Beim Einsatz <b>innerhalb eines Unternehmens mit ExsoFlow-Server</b>, egal ob Innendienst oder Außendienst, "
               + "sollten <b>ausschließlich <br/>Serverzertifikate</b> verwendet werden, da damit die <b>Authentifizierung</b> und "
               + "<b>Verifizierung des Zertifikats</b> erfolgt."
               + "<br/>"
               + "<b>Serverzertifikate müssen zunächst auf einem ExsoFlow-Server erzeugt werden</b>. Dies geschieht über die "
               + "Consolensoftware des Servers.<br/>"
               + "Sie können diese Zertifikate dann abholen, indem Sie in der Karteikarte <b>Server-Zertifikat</b><br/>"
               + "den <b>Mitarbeiter-Namen</b> (Common-Name [CN] des Zertifikats) und das <b>auf dem Server vergebene Passwort</b> angeben.";
    }

    sInfo += "</font></body></html>";
    infoPane.setText(sInfo);
    add(infoPane, BorderLayout.NORTH);
    //
    tabbedPane.setTabPlacement(SwingConstants.RIGHT);
    add(tabbedPane, BorderLayout.CENTER);
    // init panels
    initSignatureElementPanel();
    initLocalCertificatePanel();
    initServerCertificatePanel();
    // local certificates tab
    tabbedPane.addTab("lokales Zertifikat", new WaxSeal(16, 18, "signature_big_red.png", 120, false),
                      localCertificatePanel);
    tabbedPane.setMnemonicAt(0, 76);
    // server certificates tab
    if((LicenseChecker.getInstance().getEdition() == LicenseChecker.EDITION_PROFESSIONAL_EDITOR) ||
       (LicenseChecker.getInstance().getEdition() == LicenseChecker.EDITION_DEVELOPER)) {
      tabbedPane.addTab("Serverzertifikat", new WaxSeal(16, 18, "signature_big_blue.png", 120, false),
                        serverCertificatePanel);
      tabbedPane.setMnemonicAt(1, 83);
      // Selecting index 1 makes the server tab the first view for these editions; setDefaultButton
      // relies on index 1 meaning this tab.
      tabbedPane.setSelectedIndex(1);
    }
    // signatures panel
    installedCertificatesPanel.setLayout(new BorderLayout());
    installedCertificatesHeadline.setText(translator.translate("installierte Zertifikate"));
    installedCertificatesHeadline.setForeground(colorScheme.getForegroundColor1());
    installedCertificatesHeadline.setBackground(colorScheme.getBackgroundColor1());
    // Runs whenever a certificate entry in the list is selected and decides which delete button
    // applies to it.
    signatureElementPanel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Both buttons are disabled first, so an entry without SignatureInfo, such as the sample
        // placeholder, leaves both disabled.
        deleteLocalCertificateButton.setEnabled(false);
        deleteServerCertificateButton.setEnabled(false);
        SelectablePanel selectablePanel = (SelectablePanel)signatureElementPanel.getSelectedComponent();
        Component[] components = selectablePanel.getComponents();
        for(int i = 0; i < components.length; i++) {
          if(components[i] instanceof SignatureFormElement) {
            SignatureFormElement element = (SignatureFormElement)components[i];
            SignatureInfo signatureInfo = element.getSignatureInfo();
            if(signatureInfo != null) {
              // Self-signed entries can only be removed through the local delete button, and
              // server-issued ones only through the server delete button, because the two delete
              // paths remove different keystore entries and files.
              if(signatureInfo.getSelfSigned()) {
                deleteServerCertificateButton.setEnabled(false);
                deleteLocalCertificateButton.setEnabled(true);
              } else {
                deleteServerCertificateButton.setEnabled(true);
                deleteLocalCertificateButton.setEnabled(false);
              }
            }
          }
        }
      }
    });
    signatureScrollPane.getViewport().add(signatureElementPanel);
    installedCertificatesPanel.add(installedCertificatesHeadline, BorderLayout.NORTH);
    installedCertificatesPanel.add(signatureScrollPane, BorderLayout.CENTER);
    // The installed-certificate column sits at WEST so it stays visible whichever tab is selected.
    add(installedCertificatesPanel, BorderLayout.WEST);
    // fill lists
    fillColorList();
    // fill server combo
    fillDomainList();
    
    // Builds the installed-certificate list once at startup; creation, fetch and deletion call it
    // again to refresh the list.
    applyCertificateData();
    
    // Registered after the initial setSelectedIndex(1), so that programmatic selection does not
    // call setDefaultButton while the panel has no root pane yet; later tab switches move the
    // default button.
    tabbedPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        setDefaultButton();
      }
    });
  }
  
  /**
   * inits signature element panel
   */
  private void initSignatureElementPanel() {
    // Stacks the certificate entries from the top with no gaps between them.
    signatureElementPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, false, false));
    signatureElementPanel.setBackground(colorScheme.getWindowBackground());
  }

  /**
   * inits local certificate panel
   */
  private void initLocalCertificatePanel() {
    localCertificatePanel.setLayout(new GridBagLayout());
    // labels & textfields
    nameLabel.setText(ExsoFormSession.translator.translate("Ihr Name"));
    unitLabel.setText(ExsoFormSession.translator.translate("Einheit/Abteilung"));
    orgaLabel.setText(ExsoFormSession.translator.translate("Organisation"));
    nameTextField.setNullable(false);
    unitTextField.setNullable(false);
    orgaTextField.setNullable(false);
    pathLabel.setText(ExsoFormSession.translator.translate("Bilddatei"));
    colorLabel.setText("Farbe");
    colorScrollPane.getViewport().add(colorList);
    // Keeps the width the scroll pane computes but fixes its preferred height at 100 pixels, so
    // the four color entries scroll instead of stretching the form.
    colorScrollPane.setPreferredSize(new Dimension(colorScrollPane.getPreferredSize().width, 100));
    colorList.setModel(colorModel);
    colorList.setCellRenderer(extendedListRenderer);
    colorList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Maps the selected entry's one-letter type code to the large icon file stored in value;
        // for example "G" stores signature_big_green.png, and a code outside R, G, B and Y leaves
        // the icon unchanged.
        int nIndex = colorList.getSelectedIndex();
        ObjectBrowserObject selectedElement = (ObjectBrowserObject)colorModel.getElementAt(nIndex);
        String sValue = selectedElement.getType();
        if(sValue.equals("R")) {
          value.setIcon("signature_big_red.png");
        } else
        if(sValue.equals("G")) {
          value.setIcon("signature_big_green.png");
        } else
        if(sValue.equals("B")) {
          value.setIcon("signature_big_blue.png");
        } else
        if(sValue.equals("Y")) {
          value.setIcon("signature_big_yellow.png");
        }
      }
    });
    //
    createLocalCertificateButton.setIcon(new WaxSeal(32, 36, "signature_big_red.png", 120, false));
    createLocalCertificateButton.setText(translator.translate("Lokales Zertifikat erzeugen"));
    // Validates the local form, builds self-signed CertificateData from it, creates the
    // certificate under the user's cert/local folder and persists it, then refreshes the list.
    createLocalCertificateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Error texts from the three required fields and the checks below are collected into one
        // buffer, so the user sees every problem in one notice.
        StringBuffer sbMessage = new StringBuffer();
        sbMessage.append(nameTextField.getErrorText());
        sbMessage.append(unitTextField.getErrorText());
        sbMessage.append(orgaTextField.getErrorText());
        if(colorList.getSelectedIndex() < 0) {
          sbMessage.append(translator.translate("Bitte wählen Sie eine Farbe aus.")
                           + "\r\n");
        }
        // Requires at least three characters; for example "ab" adds the message, while "abc"
        // passes.
        if(localPasswordField.getText().length() < 3) {
          sbMessage.append(translator.translate("Das Passwort sollte mindestens 3 Stellen haben.")
                           + "\r\n");
        }
        // The two password fields must match exactly, so a typing difference is caught before a
        // certificate is created.
        if(!localPasswordField.getText().equals(localPasswordRepeatField.getText())) {
          sbMessage.append(translator.translate("Die Passwörter stimmen nicht überein.")
                           + "\r\n");
        }
        // A non-empty buffer blocks creation entirely, and nothing is written.
        if(sbMessage.toString().length() > 0) {
          new Hinweis(sbMessage.toString()).show();
        } else {
          // Builds the certificate data as self-signed, with the organisation, a single business
          // unit and an employee whose last name holds the entered name.
          CertificateData certificateData = new CertificateData();
          certificateData.setSelfSigned(true);
          Organisation organisation = new Organisation();
          organisation.setName(orgaTextField.getText());
          certificateData.setOrganisation(organisation);
          BusinessUnit unit = new BusinessUnit();
          unit.setName(unitTextField.getText());
          certificateData.addBusinessUnit(unit);
          Employee employee = new Employee();
          employee.setLastName(nameTextField.getText());
          certificateData.setEmployee(employee);
          // The selected index is at least 0 here, because an empty selection would have added a
          // message and stopped before this branch.
          ObjectBrowserObject selectedElement = (ObjectBrowserObject)colorModel.getElementAt(colorList.getSelectedIndex());
          String sValue = selectedElement.getType();
          certificateData.setColorCode(sValue);
          certificateData.setStartDate(new Date(System.currentTimeMillis()));
          // Validity is two 365-day years from now: 365*24*60*60 = 31,536,000 fits in an int, the
          // 1000L step turns the product into a long of 31,536,000,000 ms, and doubling gives
          // 63,072,000,000 ms, about 730 days.
          certificateData.setExpirationDate(new Date(System.currentTimeMillis() + (2 * (365 * 24 * 60 * 60 * 1000L))));
          // The password is handed over as the char array from the field, not as a String.
          certificateData.setPassword(localPasswordField.getPassword());
          try {
            String sSep = System.getProperty("file.separator");
            String sCertFile = EXSOSystemFunctions.getUserHomeSubFolder("cert");
            if(!sCertFile.endsWith(sSep)) {
              sCertFile += sSep;
            }
            try {
              // Local certificates live in a "local" subfolder of the user's cert folder.
              String sFolder = EXSOSystemFunctions.getUserHomeSubFolder("cert") + sSep + "local";
              File localFile = new File(sFolder);
              if(!localFile.exists()) {
                // File.mkdir creates only the last folder level, so this step depends on the cert
                // folder already existing.
                localFile.mkdir();
              }
              sFolder += sSep;
              // ExsoCertificateUtils receives the folder with a trailing separator. The created
              // certificate is then persisted with its data under the key organisation name, a
              // dot, and employee.toString().
              ExsoCertificateUtils exsoCertificateUtils = new ExsoCertificateUtils(sFolder);
              X509Certificate newCertificate = exsoCertificateUtils.createLocalCertificate(certificateData);
              // speichere Daten im Keystore
              DataCacheUtilities.getInstance().persistCertificate(organisation.getName() + "." + employee.toString(),
                                                                  certificateData, newCertificate, false);
            } catch(IOException ex) {
              // A folder failure is rewrapped with a translated message and reaches the outer
              // catch, which shows it.
              throw new Exception(translator.translate("Verzeichnis kann nicht erstellt werden: ") + ex);
            }
          } catch(Exception ex) {
            new ErrorHandler(ex).show();
          } finally {
            // The list is rebuilt in finally, so it reflects the keystore state after both success
            // and failure.
            applyCertificateData();
          }
        }
      }
    });
    //
    deleteLocalCertificateButton.setText(translator.translate("Lokales Zertifikat löschen"));
    deleteLocalCertificateButton.setIcon(colorScheme.getSvgIcon("garbage.svg", new Dimension(32, 36)));
    deleteLocalCertificateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Deletes the local certificate behind the selected list entry after the user confirms.
        SelectablePanel selectablePanel = (SelectablePanel)signatureElementPanel.getSelectedComponent();
        Component[] components = selectablePanel.getComponents();
        for(int i = 0; i < components.length; i++) {
          if(components[i] instanceof SignatureFormElement) {
            SignatureFormElement element = (SignatureFormElement)components[i];
            SignatureInfo signatureInfo = element.getSignatureInfo();
            if(signatureInfo != null) {
              // The keystore key is organisation plus dot plus name, for example "Sales.Lee"; this
              // is the same shape used when certificates are persisted.
              String sName = signatureInfo.getOrganisation() + "." +
                             signatureInfo.getName();
              // Modal confirmation; if the user cancels, nothing is deleted and the list is not
              // rebuilt.
              JRUSure ruSure = new JRUSure(optionsFrame, "Zertifikat löschen", true, JRUSure.SURE_TO_DELETE);
              if(ruSure.getOk()) {
                // Passes no domain to the keystore delete, unlike the server path, and removes the
                // keystore entry before the file; a failure in the first step skips the file
                // deletion and is shown.
                try {
                  // delete from keystore
                  DataCacheUtilities.getInstance().deleteCertificate(sName, null);
                  // delete from filesystem
                  SystemUtilities.getInstance().deleteLocalCertificateFile(signatureInfo);
                } catch(Exception ex) {
                  new ErrorHandler(ex).show();
                }
                // Rebuilds the list even after a failed delete, so the display matches what
                // actually remains.
                applyCertificateData();
              }
              // Stops after the first element that carries SignatureInfo, so one selection never
              // triggers more than one confirmation.
              break;
            }
          }
        }
      }
    });
    //
    localPasswordLabel.setText(translator.translate("Password"));
    localPasswordRepeatLabel.setText(translator.translate("Passwort wiederholen"));
    //
    localCertificatePanel.add(nameLabel,
                              new GridBagConstraints(1, 2, 1, 1, 0.3, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    // Rows 2 to 7 pair a label in column 1 (weight 0.3) with a field in column 2 (weight 1.0), so
    // extra width goes mostly to the fields; only the first row has a top inset.
    localCertificatePanel.add(nameTextField,
                              new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    localCertificatePanel.add(unitLabel,
                              new GridBagConstraints(1, 3, 1, 1, 0.3, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(unitTextField,
                              new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(orgaLabel,
                              new GridBagConstraints(1, 4, 1, 1, 0.3, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(orgaTextField,
                              new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(pathLabel,
                              new GridBagConstraints(1, 5, 1, 1, 0.3, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(pathTextField,
                              new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(localPasswordLabel,
                              new GridBagConstraints(1, 6, 1, 1, 0.3, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(localPasswordField,
                              new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(localPasswordRepeatLabel,
                              new GridBagConstraints(1, 7, 1, 1, 0.3, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(localPasswordRepeatField,
                              new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    // The color label spans two rows and is anchored NORTHWEST so it stays level with the top of
    // the taller list, which gets weighty 2.0 and fills both ways.
    localCertificatePanel.add(colorLabel,
                              new GridBagConstraints(1, 8, 1, 2, 0.3, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    localCertificatePanel.add(colorScrollPane,
                              new GridBagConstraints(2, 8, 1, 1, 1.0, 2.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 1, 1));
    // The create and delete buttons share row 10 across both columns, left-aligned, and are
    // transparent to the panel background.
    JPanel localButtonsPanel = new JPanel();
    localButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    localButtonsPanel.setOpaque(false);
    localButtonsPanel.add(createLocalCertificateButton);
    localButtonsPanel.add(deleteLocalCertificateButton);
    localCertificatePanel.add(localButtonsPanel,
                              new GridBagConstraints(1, 10, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    JPanel verticalFillPanel = new JPanel();
    verticalFillPanel.setOpaque(false);
    // A transparent filler at row 255 with weighty 5.0 absorbs leftover height, keeping the form
    // pinned to the top; the next filler does the same for leftover width.
    localCertificatePanel.add(verticalFillPanel,
                              new GridBagConstraints(0, 255, 1, 1, 0.0, 5.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1, 1));
    JPanel horizontalFillPanel = new JPanel();
    horizontalFillPanel.setOpaque(false);
    localCertificatePanel.add(horizontalFillPanel,
                              new GridBagConstraints(2, 255, 1, 1, 5.0, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1, 1));
  }
  
  /**
   * inits server certificate panel
   */
  private void initServerCertificatePanel() {
    // Lays out the server tab: domain, common name and password rows, a button row, and a vertical
    // filler.
    serverCertificatePanel.setLayout(new GridBagLayout());
    // labels & textfields & buttons
    domainLabel.setText(translator.translate("ExsoFlow-Domäne"));
    commonNameLabel.setText(translator.translate("Name"));
    passwordLabel.setText(translator.translate("Passwort"));
    //
    orderButton.setIcon(new WaxSeal(32, 36, "signature_big_red.png", 120, false));
    orderButton.setText(translator.translate("Zertifikat anfordern"));
    orderButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Templates are reorganized only after a successful fetch; an error from that step is
        // shown without undoing the installed certificate.
        if(fetchCertificate()) {
          try {
            reorganizeTemplates();
          } catch(Exception ex) {
            new ErrorHandler(ex).show();
          }
        }
      }
    });
    //
    validateButton.setText(translator.translate("Installierte Zertifikate überprüfen"));
    validateButton.setIcon(new WaxSeal(32, 36, "signature_big_red.png", 116, false));
    validateButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        StringBuffer sbResponse = new StringBuffer();
        try {
          // Shows a wait cursor on the owning frame while each certificate is checked against its
          // server; finally restores it even on error.
          optionsFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
          sbResponse = validateCertificates();
        } catch (Exception ex) {
          new ErrorHandler(ex).show();
        } finally {
          optionsFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // The report is shown after the cursor is back to normal, listing one result block per
        // stored certificate.
        new Hinweis(sbResponse).show();
      }
    });
    //
    deleteServerCertificateButton.setText(translator.translate("Zertifikat löschen"));
    deleteServerCertificateButton.setIcon(colorScheme.getSvgIcon("garbage.svg", new Dimension(32, 36)));
    // Deletes the server-issued certificate behind the selected entry; it follows the local delete
    // flow but passes the certificate's domain and removes the file through deleteCertificateFile.
    deleteServerCertificateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SelectablePanel selectablePanel = (SelectablePanel)signatureElementPanel.getSelectedComponent();
        Component[] components = selectablePanel.getComponents();
        for(int i = 0; i < components.length; i++) {
          if(components[i] instanceof SignatureFormElement) {
            SignatureFormElement element = (SignatureFormElement)components[i];
            SignatureInfo signatureInfo = element.getSignatureInfo();
            if(signatureInfo != null) {
              String sName = signatureInfo.getOrganisation() + "." +
                             signatureInfo.getName();
              JRUSure ruSure = new JRUSure(optionsFrame, "Zertifikat löschen", true, JRUSure.SURE_TO_DELETE);
              if(ruSure.getOk()) {
                // The keystore entry is removed under its domain before the file; a failure shows
                // an error, and the list is still rebuilt afterwards.
                try {
                  // delete from keystore
                  DataCacheUtilities.getInstance().deleteCertificate(sName, signatureInfo.getDomain());
                  // delete from filesystem
                  SystemUtilities.getInstance().deleteCertificateFile(signatureInfo);
                } catch(Exception ex) {
                  new ErrorHandler(ex).show();
                }
                applyCertificateData();
              }
              break;
            }
          }
        }
      }
    });
    //
    serverCertificatePanel.add(domainLabel,
                               new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 1, 1));
    // The domain row has a larger bottom inset than the rows below, which visually separates the
    // server choice from the credentials.
    serverCertificatePanel.add(domainCombo,
                               new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 5), 1, 1));
    serverCertificatePanel.add(commonNameLabel,
                               new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
    serverCertificatePanel.add(commonNameTextField,
                               new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    serverCertificatePanel.add(passwordLabel,
                               new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
    serverCertificatePanel.add(passwordField,
                               new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    JPanel serverButtonsPanel = new JPanel();
    serverButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    serverButtonsPanel.setOpaque(false);
    serverButtonsPanel.add(orderButton);
    serverButtonsPanel.add(validateButton);
    serverButtonsPanel.add(deleteServerCertificateButton);
    serverCertificatePanel.add(serverButtonsPanel,
                               new GridBagConstraints(0, 4, 2, 1, 0.5, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    JPanel verticalFillPanel = new JPanel();
    verticalFillPanel.setOpaque(false);
    // Filler at row 10 with weighty 3.0 takes the spare height so the server form stays at the
    // top.
    serverCertificatePanel.add(verticalFillPanel, new GridBagConstraints(1, 10, 1, 1, 0.0, 3.0,
                               GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                               new Insets(0, 0, 0, 0), 1, 1));
  }
  
  /**
   * fills domain list
   */
  private void fillDomainList() {
    ArrayList<ExsoFlowServerInfo> domainList = null;
    // The model is cleared first, so repeated calls from loadSettings do not duplicate servers.
    domainModel.removeAllElements();
    try {
      // If loading fails, the error is shown and the combo keeps whatever was added before the
      // failure, possibly nothing, which fetchCertificate then reports as no registered server.
      domainList = DataCacheUtilities.getInstance().getExsoFlowServers();
      Iterator<ExsoFlowServerInfo> domainIterator = domainList.iterator();
      while(domainIterator.hasNext()) {
        domainModel.addElement(domainIterator.next());
      }
    } catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }
  
  /**
   * fills color list
   */
  private void fillColorList() {
    // Clearing first lets the list be rebuilt without duplicates.
    colorModel.removeAllElements();
    // Builds four entries whose type codes R, G, B and Y are matched by the color selection
    // listener and stored as the certificate color code; they differ in large icon and title and
    // share one small icon.
    ObjectBrowserObject oTypeRed = new ObjectBrowserObject();
    oTypeRed.setID(1);
    oTypeRed.setType("R");
    oTypeRed.setLargeIcon(new WaxSeal(32, 36, "signature_big_red.png", 120, false));
    oTypeRed.setSmallIcon(MyImage.getImageIcon("signature_small.gif"));
    oTypeRed.setTitle("rot");
    oTypeRed.setSubtitle("");
    colorModel.addElement(oTypeRed);
    ObjectBrowserObject oTypeGreen = new ObjectBrowserObject();
    oTypeGreen.setID(2);
    oTypeGreen.setType("G");
    oTypeGreen.setLargeIcon(new WaxSeal(32, 36, "signature_big_green.png", 120, false));
    oTypeGreen.setSmallIcon(MyImage.getImageIcon("signature_small.gif"));
    oTypeGreen.setTitle("grün");
    oTypeGreen.setSubtitle("");
    colorModel.addElement(oTypeGreen);
    ObjectBrowserObject oTypeBlue = new ObjectBrowserObject();
    oTypeBlue.setID(3);
    oTypeBlue.setType("B");
    oTypeBlue.setLargeIcon(new WaxSeal(32, 36, "signature_big_blue.png", 120, false));
    oTypeBlue.setSmallIcon(MyImage.getImageIcon("signature_small.gif"));
    oTypeBlue.setTitle("blau");
    oTypeBlue.setSubtitle("");
    colorModel.addElement(oTypeBlue);
    ObjectBrowserObject oTypeYellow = new ObjectBrowserObject();
    oTypeYellow.setID(3);
    oTypeYellow.setType("Y");
    oTypeYellow.setLargeIcon(new WaxSeal(32, 36, "signature_big_yellow.png", 120, false));
    oTypeYellow.setSmallIcon(MyImage.getImageIcon("signature_small.gif"));
    oTypeYellow.setTitle("gelb");
    oTypeYellow.setSubtitle("");
    colorModel.addElement(oTypeYellow);
  }
  
  /** {@inheritDoc} */
  public String toString() {
    // Title of this options page, translated with the panel as context.
    return ExsoFormSession.translator.translate(this, "Unterschriften verwalten");
  }
  
  /** {@inheritDoc} */
  public Icon getIcon() {
    // Loads the 32 by 32 page icon synchronously, so the image is complete when the icon is
    // returned.
    return new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("wax_seal.svg",
                                                                   new Dimension(32, 32)));
  }
  
  /** {@inheritDoc} */
  public void persistSettings() {
    // Gives value a random name UID only when it has none, so an existing UID is kept across
    // saves; then re-initialises the ConnectivityManager singleton.
    if(value != null) {
      if(value.getNameUID() == null) {
        value.setNameUID(UUID.randomUUID());
      }
      ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
      connectivityManager.init();
    }
  }
  
  /**
   * fills value
   */
  private void fillValue() {
    // Uses the first SignatureFormElement found among the panel's direct children and ignores any
    // later ones.
    Component[] components = signatureElementPanel.getComponents();
    SignatureFormElement signatureFormElement = null;
    for(int i = 0; i < components.length; i++) {
      if(components[i] instanceof SignatureFormElement) {
        signatureFormElement = (SignatureFormElement)components[i];
        break;
      }
    }
    if(signatureFormElement != null) {
      // Each field is copied only when it differs or was unset, and each copy pushes value to the
      // element; for example, changing the name from "Lee" to "Kim" also draws a new UUID, while
      // an unchanged unit causes no push.
      if(value.getName() != null) {
        if(!value.getName().equals(nameTextField.getText())) {
          value.setName(nameTextField.getText());
          value.setNameUID(UUID.randomUUID());
          signatureFormElement.setValue(null, value, null, 0, true);
        }
      } else {
        value.setName(nameTextField.getText());
        value.setNameUID(UUID.randomUUID());
        signatureFormElement.setValue(null, value, null, 0, true);
      }
      // Unit and organisation follow the same rule as the name but keep the existing name UID.
      if(value.getUnit() != null) {
        if(!value.getUnit().equals(unitTextField.getText())) {
          value.setUnit(unitTextField.getText());
          signatureFormElement.setValue(null, value, null, 0, true);
        }
      } else {
        value.setUnit(unitTextField.getText());
        signatureFormElement.setValue(null, value, null, 0, true);
      }
      if(value.getOrganisation() != null) {
        if(!value.getOrganisation().equals(orgaTextField.getText())) {
          value.setOrganisation(orgaTextField.getText());
          signatureFormElement.setValue(null, value, null, 0, true);
        }
      } else {
        value.setOrganisation(orgaTextField.getText());
        signatureFormElement.setValue(null, value, null, 0, true);
      }
    }
  }
  
  /**
   * fetches a certificate from an ExsoFlow server
   * @return                           true on success
   */
  private boolean fetchCertificate() {
    boolean bSuccess = false;
    ExsoFlowServerInfo serverInfo;
    // get the domain from the combo
    serverInfo = (ExsoFlowServerInfo)domainCombo.getSelectedItem();
    if(serverInfo == null) {
      new Hinweis("Bitte registrieren Sie zunächst einen ExsoFlow-Server!").show();
      return false;
    }
    // An empty common name only shows a notice, and bSuccess stays false, so the caller skips
    // template reorganization.
    if((commonNameTextField.getText() == null) || (commonNameTextField.getText().length() == 0)) {
      new Hinweis("Sie müssen einen Namen angeben, \r\n"
                + "zu dem auf Ihrem ExsoFlow-Server ein Zertifikat existiert!")
                .show();
    } else {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      StringBuffer sbLog = new StringBuffer();
      try {
        SystemUtilities systemUtilities = SystemUtilities.getInstance();
        // The MAC address of the interface with the current IP is sent both with the order and
        // with the later certificate data request. The result of fetchSSLCertificate becomes this
        // method's return value.
        String sMac = systemUtilities.getMacAddress(systemUtilities.getIPAddress());
        // get common name
        String commonName = commonNameTextField.getText();
        // fetch from webservice
        bSuccess = fetchSSLCertificate(serverInfo, sMac, commonName, sbLog);
      } catch (Exception ex) {
        // Any exception from the lookup or the fetch counts as failure and is shown; finally
        // always restores the cursor.
        bSuccess = false;
        new ErrorHandler(ex).show();
      } finally {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
    return bSuccess;
  }
  
  /**
   * gets a certificate via the REST interface and stores it in the keystore
   * @param serverInfo                 base server info
   * @param sMac                       MAC address
   * @param commonName                 CN of requested certificate
   * @param sbLog                      log buffer
   * @return                           true on success
   * @throws Exception                 on error
   */
  private boolean fetchSSLCertificate(ExsoFlowServerInfo serverInfo, String sMac,
                                      String commonName, StringBuffer sbLog) throws Exception {
    // Flow: ensure cert/<domain> exists, order the certificate, download the zip to the temp
    // folder, end the server session, unzip into the domain folder, load both key stores, then
    // fetch the certificate data from the server and persist each record. The return value is true
    // only when the last record processed carried a domain.
    boolean bSuccess = false;
    // make sure target folder exists
    String localPath = "";
    String sSep = System.getProperty("file.separator");
    try {
      // The domain's certificate folder under the user's home receives the unpacked key files; the
      // path is taken from the helper after creation.
      if(EXSOSystemFunctions.createUserHomeSubFolder("cert"+sSep+serverInfo.getDomain())) {
        localPath = EXSOSystemFunctions.getUserHomeSubFolder("cert" + sSep +
                                                              serverInfo.getDomain());
      }
    } catch(IOException e) {
      throw new Exception(translator.translate("Verzeichnis " + localPath 
                                                + " kann nicht erstellt werden: ") + e);
    }
    // sbLog collects progress lines that are appended to the failure notices below, so the user
    // sees how far the fetch got.
    sbLog.append("Verzeichnis "
                + EXSOSystemFunctions.getUserHomeSubFolder("cert" + sSep +
                                                            serverInfo.getDomain())
                + " geprüft, bestelle Zertifikat.\r\n");
    CertificateRestfulService certificateRestfulService = new CertificateRestfulService(serverInfo);
    CertificateRestful certificateRestful = certificateRestfulService.getInterface();
    // The order call returns an order UID; a null UID skips the download and persistence entirely,
    // and the method returns false.
    String orderUID = certificateRestful.orderUserCertificate(sMac, commonName);
    sbLog.append("Zertifikat für " + commonName + " beantragt, Bestellnummer ist " + orderUID
                 + "\r\n");
    // The cleaned common name is used for the key file names and for the certificate alias in the
    // truststore.
    String cleanedCommonName = ExsoCertificateUtils.createCleanedCommonName(commonName);
    // the password is sent to the server as hex encoded md5 hash
    String certPassword =  String.valueOf(passwordField.getPassword());
    // setupDefaultSecurity plus the allow rules limit fromXML to instantiating CertificateData and
    // classes in its package and its subpackages.
    XStream xStream = new XStream(new DomDriver());
    XStream.setupDefaultSecurity(xStream);
    xStream.allowTypes(new Class[] { CertificateData.class });
    xStream.allowTypesByWildcard(new String[] { CertificateData.class.getPackage().getName() + ".**" });
    if(orderUID != null) {
      KeyStore keystore_server = null;
      KeyStore truststore_server = null;
      InputStream is = null;
      OutputStream os = null;
      InputStream in = null;
      try {
        // The server expects the password as an MD5 digest in hex: 16 digest bytes become 32
        // lowercase hex characters.
        String hexpass = new String(Hex.encodeHex(DigestUtils.md5(certPassword)));
        Response response = certificateRestful.getUserCertificateFile(commonName, hexpass);
        in = response.readEntity(InputStream.class);
        // find filename
        String filename = UUID.randomUUID().toString()+".zip";
        // The header list is turned into a String and the quoted filename is cut out; for
        // "[attachment; filename="a.zip"]", "filename=\"" starts at 13, its 10 characters end at
        // 23, the next quote is at 28, and substring(23, 28) gives "a.zip". Otherwise a random
        // UUID name ending in .zip is used.
        String header = response.getHeaders().get("Content-Disposition").toString();
        if(header.indexOf("filename=\"") > 0 && header.indexOf("filename=\"") > 0){
          filename = header.substring(header.indexOf("filename=\"")+10, 
                          header.indexOf("\"",header.indexOf("filename=\"")+10));
        }
        // getName keeps only the last path component of the server-supplied name, so "../x.zip" is
        // written as "x.zip" inside the temp folder.
        File certZip = new File(EXSOSystemFunctions.getUserHomeSubFolder("temp" + sSep +
                                                                         new File(filename).getName()));
        // Copies the response body to the zip file in 4096-byte chunks until read returns -1.
        final int BUFFER = 4096;
        int count;
        byte data[] = new byte[BUFFER];
        OutputStream outputStream = new FileOutputStream(certZip);
        while((count = in.read(data)) != -1){
          outputStream.write(data, 0, count);
        }
        outputStream.flush();
        outputStream.close();
        in.close();
        // delete the certificate session on the server
        certificateRestful.deleteUserCertificateSession(filename);
        // unzip the certificate file
        ZipFile certArchive = new ZipFile(certZip);
        // Canonical form of the target folder, so the entry check compares resolved paths.
        File targetFolder = new File(localPath, ".").getCanonicalFile();
        for(ZipEntry entry : Collections.list(certArchive.entries())) {
          File file = new File(localPath, entry.getName());
          // Every entry must resolve inside the domain folder; an entry such as "../other.key"
          // aborts the whole fetch through the outer catch before anything outside is written.
          if(!isInsideFolder(targetFolder, file)) {
            certArchive.close();
            throw new IOException("Ungültiger Eintrag im Zertifikatsarchiv: " + entry.getName());
          }
          // Directory entries are created as folders; for file entries the parent folders are
          // created first, because zip entries can arrive without their directory entries.
          if(entry.isDirectory()) {
              // if its a directory, create it
              file.mkdirs();
          } else {
            // else create the parent directory first
            new File(file.getParent()).mkdirs();
            try {
              is = certArchive.getInputStream(entry);
              os = new FileOutputStream(file);
              // Streams are closed in the inner finally after each entry, so one entry's handles
              // do not stay open while the next is written.
              byte[] buffer = new byte[65535];
              int len;
              while((len = is.read(buffer)) != -1) {
                  os.write(buffer, 0, len);
              }
            } finally {
              if(os != null) {
                  os.close();
              }
              if(is != null) {
                  is.close();
              }
            }
          }
        }
        // The downloaded archive is closed and deleted once all entries are unpacked.
        certArchive.close();
        certZip.delete();
        // Both JKS stores are opened with the same fixed store password, the private key file
        // first and then the public key file.
        keystore_server = KeyStore.getInstance("JKS");
        keystore_server.load(new FileInputStream(localPath + sSep + 
                                          cleanedCommonName + ".privatekey"),
                             "ExsoFlow".toCharArray());
        truststore_server = KeyStore.getInstance("JKS");
        truststore_server.load(new FileInputStream(localPath + sSep + 
                                          cleanedCommonName + ".publickey"),
                    "ExsoFlow".toCharArray());
        sbLog.append("Schreibvorgang abgeschlossen.\r\n");
      } catch(Exception ex) {
        // A failed download, unpack or store load shows the exception, its stack trace and the
        // progress log in one notice.
        StringBuffer exceptionBuffer = new StringBuffer();
        StackTraceElement[] stackTraceElement = ex.getStackTrace();
        for(int i = 0; i < stackTraceElement.length; i++) {
          exceptionBuffer.append("\r\n" + stackTraceElement[i].toString());
        }
        new Hinweis("Zertifikat konnte nicht abgeholt werden!\r\n"
                    + ex + "\r\n"
                    + exceptionBuffer.toString() + "\r\n\r\n"
                    + sbLog.toString()).show();
      } finally {
        // close all streams
        if(os != null) {
          os.close();
        }
        if(is != null) {
          is.close();
        }
        if(in != null) {
          in.close();
        }
      }
      // Both stores null means the download or load step failed before either store was loaded.
      if((keystore_server == null) &&
         (truststore_server == null)) {
        new Hinweis("Probleme mit lokalen Keystore!").show();
      } else {
        try {
          // persist in keystore
          ExsoFormSession.getDebugMode();
          // The user certificate is looked up in the public key store under the cleaned common
          // name.
          X509Certificate userCert = (X509Certificate)
                                     truststore_server.getCertificate(cleanedCommonName);
          if(userCert == null) {
            sbLog.append("Zertifikat für " + cleanedCommonName + " nicht gefunden.\r\n");
          } else {
            // fetch additional information about the certificate from the server and 
            // store it
            sbLog.append("Hole zusätzliche Informationen.\r\n");
            ExsoFormControlRestfulService exsoFormControlRestfulService = 
                                              new ExsoFormControlRestfulService(serverInfo);
            ExsoFormControlRestful exsoFormControlRestful = exsoFormControlRestfulService.getInterface();
            // The additional records are requested with the same MAC and order UID that were used
            // when ordering.
            List<String> certificateDatas = exsoFormControlRestful.getCertificateData(sMac, orderUID);
            if(certificateDatas != null) {
              // The alias lets XML whose root element is named CertificateData map to the class.
              xStream.alias("CertificateData", CertificateData.class);
              for(String sCertificateData : certificateDatas) {
                // ignoreUnknownElements makes XStream skip elements without a matching field
                // instead of failing.
                xStream.ignoreUnknownElements();
                CertificateData certificateData = (CertificateData)xStream.fromXML(sCertificateData);
                String organisationName = certificateData.getOrganisation().getName();
                // must have domain for storing!!!
                String domainName = certificateData.getDomain();
                // A record without a domain is not stored, because the keystore entry is keyed by
                // domain.
                if((domainName == null) ||
                    (domainName.length() == 0)) {
                  sbLog.append("Achtung, des wurde kein Domäneneintrag im Zertifikat für "
                               + organisationName + "." + commonName + " gefunden!\r\n"
                               + "Das Zertifikat muss auf dem ExsoFlow-Server neu ausgestellt werden!\r\n");
                  bSuccess = false;
                } else {
                  // Records with a domain are persisted with the user certificate under
                  // organisation name, dot, common name.
                  sbLog.append("Speichere "
                               + organisationName + "." + commonName
                               + "in domain " + domainName + "\r\n");
                  // put certificate data into keystore
                  DataCacheUtilities.getInstance().persistCertificate(organisationName + "." + commonName,
                                                                      certificateData,
                                                                      userCert, false);
                  // bSuccess is reassigned for every record, so the last one decides the result;
                  // with two records where only the first has a domain, the method returns false.
                  bSuccess = true;
                }
              }
            } else {
              sbLog.append("Zusätzliche Informationen konnten nicht geholt werden!\r\n");
            }
            exsoFormControlRestfulService.close();
            // Rebuilds the installed-certificate list so the new certificate appears at once.
            applyCertificateData();
          }
        } catch(Exception ex) {
          StringBuffer exceptionBuffer = new StringBuffer();
          StackTraceElement[] stackTraceElement = ex.getStackTrace();
          for(int i = 0; i < stackTraceElement.length; i++) {
            exceptionBuffer.append("\r\n" + stackTraceElement[i].toString());
          }
          new Hinweis("Zertifikat konnte nicht gespeichert werden!\r\n"
                      + ex + "\r\n"
                      + exceptionBuffer.toString() + "\r\n\r\n"
                      + sbLog.toString()).show();
        }
      }
    }
    return bSuccess;
  }
  
  /**
   * checks whether a file lies within a folder
   * @param folder                     canonical base folder
   * @param file                       file to check
   * @return                           true if the file is the folder or lies below it
   * @throws IOException               on error
   */
  private static boolean isInsideFolder(File folder, File file) throws IOException {
    // Compares canonical paths with a separator-terminated prefix; for folder /h/cert/dom, the
    // entry "../x" becomes /h/cert/x and fails, and /h/cert/dom2/x also fails because the prefix
    // is "/h/cert/dom/".
    String folderPath = folder.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
    return filePath.equals(folderPath) || filePath.startsWith(prefix);
  }
  
  /**
   * applys the installed certificates
   */
  public void applyCertificateData() {
    try {
      // Exceptions from clearing the list are deliberately ignored, so loading still proceeds.
      signatureElementPanel.removeAll();
    } catch(Exception ex) { }
    try {
      // Each loaded signature gets its own selectable wrapper bound to the panel list, so clicks
      // reach the selection listener set up in init.
      SignatureInfo[] signatureInfos = ConnectivityManager.getInstance().loadSignatures();
      if(signatureInfos.length > 0) {
        for(int i = 0; i < signatureInfos.length; i++) {
          // only one state and an "example date" atm
          signatureInfos[i].setState(SignatureInfo.STATE_NONE);
          signatureInfos[i].setStateDescription(translator.translate("Beispiel"));
          signatureInfos[i].setDate(new Date(System.currentTimeMillis()));
          signatureInfos[i].setBorderColor(Color.gray);
          SelectablePanel selectablePanel = new SelectablePanel();
          selectablePanel.setPanelList(signatureElementPanel);
          SignatureFormElement signatureElement = new SignatureFormElement();
          signatureElement.setValue(null, signatureInfos[i], null, 0, true);
          selectablePanel.add(signatureElement);
          selectablePanel.initMouseListener();
          signatureElementPanel.add(selectablePanel);
        }
      } else {
        // sample certificate
        SelectablePanel selectablePanel = new SelectablePanel();
        // With no installed certificates, one empty element is shown as a sample; it carries no
        // SignatureInfo, so selecting it enables neither delete button.
        selectablePanel.setPanelList(signatureElementPanel);
        SignatureFormElement signatureElement = new SignatureFormElement();
        selectablePanel.add(signatureElement);
        selectablePanel.initMouseListener();
        signatureElementPanel.add(selectablePanel);
      }
    } catch(Exception ex) {
      new ErrorHandler(ex).show();
    } finally {
      // Revalidate and repaint run in finally, so the list updates even when loading failed part
      // way.
      signatureElementPanel.revalidate();
      signatureElementPanel.repaint();
    }
  }
  
  /**
   * validates the installed certificates
   * @return                           validation report
   * @throws Exception                 on error
   */
  private StringBuffer validateCertificates() throws Exception {
    DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
    // Walks every stored certificate record and appends one result block per record to the report.
    ArrayList<CertificateData> personalitiesList = cacheUtilities.getAllPersonalities();
    Iterator<CertificateData> personalitiesIterator = personalitiesList.iterator();
    StringBuffer sbResponse = new StringBuffer();
    while(personalitiesIterator.hasNext()) {
      CertificateData certificateData = personalitiesIterator.next();
      // The key is built from the organisation and employee string values, joined with a dot.
      String keyUser = certificateData.getOrganisation() + "." + certificateData.getEmployee().toString();
      sbResponse.append(translator.translate("Prüfe Zertifikat für") + " " + keyUser + ":\r\n");
      // Only server-issued certificates are sent for verification; self-signed ones get a note
      // that they were created locally.
      if(!certificateData.getSelfSigned()) {
        try {
          // The certificate is looked up by user key and domain, and its domain also selects the
          // server to ask.
          X509Certificate userCert = cacheUtilities.getSessionCertificate(keyUser, certificateData.getDomain());
          if(userCert != null) {
            ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(certificateData.getDomain());
            ExsoFormControlRestfulService controlService = new ExsoFormControlRestfulService(serverInfo);
            ExsoFormControlRestful control = controlService.getInterface();
            // convert it to XML
            XStream xstream = new XStream(new DomDriver());
            // The certificate is serialized to XStream XML and then Base64-encoded from the
            // platform default charset bytes before being sent.
            String sXML = xstream.toXML(userCert);
            String base64Certificate = DatatypeConverter.printBase64Binary(sXML.getBytes());
            sbResponse.append(control.verifyCertificate(base64Certificate) + "\r\n");
          } else {
            sbResponse.append(translator.translate("Zertifikat nicht gefunden.") + "\r\n");
          }
        } catch (Exception ex) {
          // A failure for one certificate is shown, and the loop continues with the next record.
          new ErrorHandler(ex).show();
        }
      } else {
        sbResponse.append(translator.translate("Das Zertifikat ")
                          + certificateData.toString()
                          + translator.translate(" ist lokal erzeugt.") + "\r\n");
      }
    }
    return sbResponse;
  }
  
  /** {@inheritDoc} */
  public void loadSettings() {
    super.loadSettings();
    // Reloads the server combo, so servers registered since the panel was built become selectable.
    fillDomainList();
    // Deferred to the event queue, so the default button is set after the current event has been
    // handled.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setDefaultButton();
      }
    });
  }
  
  /**
   * sets the default button
   */
  private void setDefaultButton() {
    // Index 1 exists only in editions with the server tab; every other index, including -1, falls
    // back to the local create button.
    int nTab = tabbedPane.getSelectedIndex();
    if(nTab == 1) {
      getRootPane().setDefaultButton(orderButton);
    } else {
      getRootPane().setDefaultButton(createLocalCertificateButton);
    }
  }
  
  /**
   * reorganizes the form templates by dropping all template library entries
   * and registering the templates found in the forms folder again
   * @throws Exception                 on error
   */
  private void reorganizeTemplates() throws Exception {
    DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
    String formsFolderName = EXSOSystemFunctions.getUserHomeSubFolder("forms");
    File formsFolder = new File(formsFolderName);
    SuffixAwareFilenameFilter formDefinitionFilter = new SuffixAwareFilenameFilter("efd");
    // Only files with the "efd" suffix in the user's forms folder are considered.
    File[] formTemplateFiles = formsFolder.listFiles(formDefinitionFilter);
    // listFiles returns null when the folder is missing or cannot be read; both null and an empty
    // result return before anything is dropped, so the library stays intact.
    if(formTemplateFiles == null ||
       formTemplateFiles.length == 0) {
      return;
    }
    // The library is emptied before the thread starts, so it stays incomplete until every template
    // has been registered again.
    cacheUtilities.dropAllTemplateLibraryEntries();
    final ProgressDialog progressDialog = new ProgressDialog(optionsFrame,
                                                             translator.translate("Reorganisation der Formularvorlagen"),
                                                             false);
    progressDialog.setAlwaysOnTop(true); 
    progressDialog.setTotalProgress(formTemplateFiles.length);
    // The work runs on its own thread and this method returns immediately; callers do not wait for
    // completion.
    Thread thread = new Thread() {
      public void run() {
        TemplateManager templateManager = TemplateManager.getInstance();
        DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
        StringBuffer sbException = new StringBuffer();
        try {
          // Date(0) is the epoch, so the template manager is asked for all templates; a failure is
          // only recorded and the loop still runs.
          TemplateManager.getInstance().getFormTemplatesUpdatedAfter(new Date(0));
        } catch (Exception ex) {
          sbException.append(ex);
        }
        // Each readable template is parsed and registered; failures are collected per file with
        // its path, and directories are skipped.
        for(int i = 0; i < formTemplateFiles.length; i++) {
          if(!formTemplateFiles[i].isDirectory()) {
            FormTemplate formTemplate;
            try {
              formTemplate = templateManager.getTemplateByFilename(formTemplateFiles[i], true);
              cacheUtilities.registerFormTemplate(formTemplate);
            } catch (Exception ex) {
              sbException.append(formTemplateFiles[i].getAbsolutePath() + ": " + ex + "\r\n");
            }
          }
          progressDialog.setInfo(formTemplateFiles[i].getAbsolutePath());
          // Progress is set to the index before increment and to the total after the loop, so the
          // bar ends full.
          progressDialog.setProgress(i);
        }
        progressDialog.setProgress(formTemplateFiles.length);
        if(sbException.length() > 0) {
          // Collected errors are shown together in one notice before the progress dialog is
          // closed.
          new Hinweis(sbException).show();
        }
        progressDialog.dispose();
      }
    };
    thread.start();
  }
  
}
