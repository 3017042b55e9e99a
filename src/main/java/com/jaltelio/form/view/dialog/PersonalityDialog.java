/*
 * Lets the user pick an ExsoFlow domain from the cached server list and then one of that domain's
 * personalities. Selecting a list entry immediately makes it the current personality in the
 * ConnectivityManager and the data cache, and shows it in a FormFrame parent. OK and Cancel only
 * record the result for getOk and save the window geometry. The combo is filled before its action
 * listener is registered, and the list is then filled once explicitly; later combo changes refill
 * the list.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.view.EmployeePanel;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.ColoredPanel;
import com.jaltelio.swingx.common.JIconListRenderer;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog zur Auswahl der Persönlichkeit, die in ExsoFlow verwendet werden soll.
 */
public class PersonalityDialog extends JDialog {

	/**
	 * Lets the anonymous listeners refer to the dialog and its class name.
	 */
	private PersonalityDialog thisDialog = this;
	private JSplitPane mainSplitPane = new JSplitPane();
	
	private EmployeePanel employeePanel = new EmployeePanel();
	
	private JScrollPane personalityScrollPane = new JScrollPane();
	/**
	 * Replaced by fillList on every refill; the selection listener always reads through this
	 * field, so it stays in step with the list's current model.
	 */
	private DefaultListModel<Employee> personalityModel = new DefaultListModel<Employee>();
	private JList personalityList = new JList<Employee>(personalityModel);
	
	private JCheckBox preferredCheckBox = new JCheckBox();
	
	private ColoredPanel buttonsPanel = new ColoredPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private boolean bOk = false;
	private JPanel domainPanel = new JPanel();
	private JXLabel domainLabel = new JXLabel();
	private DefaultComboBoxModel<ExsoFlowServerInfo> domainModel = new DefaultComboBoxModel<ExsoFlowServerInfo>();
	private JComboBox<ExsoFlowServerInfo> domainCombo = new JComboBox<ExsoFlowServerInfo>(domainModel);
	
	private Translator translator = Translator.getInstance();
	private ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
	/**
	 * Kept so the selection listener can push the chosen personality to a FormFrame parent.
	 */
	private JFrame parentFrame = null;
	
	/**
	 * Konstruktor
	 * 
	 * @param frame Parent
	 * @param title Titel
	 * @param modal modal / nicht modal
	 */
	public PersonalityDialog(JFrame frame, String title, boolean modal) {
		super(frame, title, modal);
		parentFrame = frame;
		
		try {
			init();
		}
		
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Grafische Oberfläche initialisieren.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		
		// Auswahl der Domäne, in der die Persönlichkeit gesucht werden soll
		domainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		domainLabel.setFont(GUIsettings.getSystemFontBold());
		// The translation is looked up with this dialog's class as context.
		domainLabel.setText(translator.translate(thisDialog.getClass(), "ExsoFlow-Domäne"));
		domainPanel.add(domainLabel);
		domainPanel.add(domainCombo);
		add(domainPanel, BorderLayout.NORTH);
			
		// darunter den Auswahlschirm ...
		add(mainSplitPane, BorderLayout.CENTER);
		mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		
		// rechts neben der Liste ausgewählte Persönlichkeit ...
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		rightPanel.add(employeePanel, BorderLayout.CENTER);
		preferredCheckBox.setText(translator.translate(thisDialog.getClass(), "präferierte Persönlichkeit für diese Domäne"));
		rightPanel.add(preferredCheckBox, BorderLayout.SOUTH);
		
		mainSplitPane.setLeftComponent(personalityScrollPane);
		mainSplitPane.setRightComponent(rightPanel);

		personalityScrollPane.getViewport().add(personalityList);
		add(buttonsPanel, BorderLayout.SOUTH);
		
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton.setPreferredSize(new Dimension(94, 21));
		// OK is sized 94 x 21 like Cancel and is made the default button below, so Enter confirms.
		okButton.setText(ExsoFormSession.translator.translate("Ok"));
		okButton.setFocusPainted(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk = true;
				// Saves the size and screen position under the class name. The next construction
				// reads the size back through getWindowDimension.
				EXSOSystemFunctions.setWindowParameters(thisDialog.getClass().getName(), getWidth(), getHeight(), getLocationOnScreen().x, getLocationOnScreen().y);
				dispose();
			}
		});
		okButton.setMnemonic('o');

    	cancelButton.setPreferredSize(new Dimension(94, 21));
    	cancelButton.setText(ExsoFormSession.translator.translate("Abbrechen"));
    	cancelButton.setFocusPainted(false);
    	cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closing with the window's X button also leaves bOk false, but saves no geometry.
				bOk = false;
				EXSOSystemFunctions.setWindowParameters(thisDialog.getClass().getName(), getWidth(), getHeight(), getLocationOnScreen().x, getLocationOnScreen().y);
				dispose();
			}
    	});
    	
    	cancelButton.setMnemonic('c');

    	buttonsPanel.add(okButton);
    	buttonsPanel.add(cancelButton);
    	
    	// rendering des Listeneintrags
    	JIconListRenderer personalityRenderer = new JIconListRenderer(ImageWrapperResizableIcon.getIcon(MyImage.getImage("user.png"), new Dimension(16, 16)), 0, 4);
		personalityList.setCellRenderer(personalityRenderer);

		personalityList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events while the selection is still changing are ignored.
				if (!e.getValueIsAdjusting()) {
					int nIndex = personalityList.getSelectedIndex();
					// keine Auswahl, z.B. nach dem Leeren der Liste
					if (nIndex < 0) {
						return;
					}
					Employee employee = personalityModel.getElementAt(nIndex);

					try {
						// Errors while showing the employee details are ignored, so the
						// personality is still applied below.
						employeePanel.clear();
						employeePanel.setEmployee(employee);
						employeePanel.setEnabled(false);
						
					}
					
					catch (Exception ex) {}
					
					try {
						ExsoFlowServerInfo serverInfo = (ExsoFlowServerInfo) domainCombo.getSelectedItem();
						// The folder domain is set before the matching certificate is searched
						// for, so it changes even if no certificate matches.
						connectivityManager.setCurrentFolderDomain(serverInfo.getDomain());
						
						ArrayList<CertificateData> certificateList = DataCacheUtilities.getInstance().getPersonalitiesForDomain(serverInfo.getDomain());
						Iterator<CertificateData> certificateIterator = certificateList.iterator();
						
						while (certificateIterator.hasNext()) {
							CertificateData certificateData = certificateIterator.next();
							Employee refEmployee = certificateData.getEmployee();
							
							// Matches by employee id and uses only the first certificate found.
							// The personality string is organisation, a dot, then the employee's
							// toString text, e.g. "Org" and "Emp" give "Org.Emp".
							if (refEmployee.get_id().equals(employee.get_id())) {
								String personality = certificateData.getOrganisation() + "." + refEmployee.toString();
								connectivityManager.setCurrentPersonality(serverInfo, personality);
								
								// aktive Persönlichkeit für die Domäne im Cache vermerken
								DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
								cacheUtilities.setActivePersonality(serverInfo.getDomain(), personality);
								
								if (parentFrame instanceof FormFrame) {
									((FormFrame)parentFrame).setPersonalityInfo(personality);
								}
								
								break;
							}
						}
					}
					
					catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
				}
			}
		});
		
		// Filled before the action listener is added, so selecting the first domain here does not
		// trigger a refill; fillList is called explicitly afterwards.
		this.fillDomainCombo();
		
		domainCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillList();
			}
		});
		
		this.fillList();
		
		/**
		 * Default-Button, so dass ohne Maus die Auswahl übernommen werden kann ...
		 */
		getRootPane().setDefaultButton(okButton);
    	
		// Uses the stored size for this class; pack then lays the dialog out at that preferred
		// size before it is centred.
		setPreferredSize(EXSOSystemFunctions.getWindowDimension(thisDialog.getClass().getName()));
    	pack();
    	
    	// Dialog zentrieren
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}
	
	/**
	 * Gibt an, ob der Dialog mit OK geschlossen wurde.
	 * 
	 * @return true - ok / False - Abbruch|X
	 */
	public boolean getOk() {
		// True only after OK was pressed.
		return bOk;
	}
	
	/**
	 * Liste der verfügbaren Persönlichkeiten füllen.
	 */
	private void fillList() {
		try {
			// Uses a fresh model instead of clearing the old one; the field and the list are
			// switched together.
			personalityModel = new DefaultListModel<Employee>();
			personalityList.setModel(personalityModel);
		}
		
		catch (Exception ex) {}
		
		try {
			// With no selected domain this throws and the exception is swallowed, which leaves the
			// list empty.
			ExsoFlowServerInfo serverInfo = (ExsoFlowServerInfo)domainCombo.getSelectedItem();
			String domainName = serverInfo.getDomain();
			
			ArrayList<CertificateData> certificateList = DataCacheUtilities.getInstance().getPersonalitiesForDomain(domainName);
	        Iterator<CertificateData> certificateIterator = certificateList.iterator();
	        
	        while (certificateIterator.hasNext()) {
	        	CertificateData certificateData = certificateIterator.next();
	            Employee employee = certificateData.getEmployee();
	            // Certificates without an employee add a null element, which the list shows as an
	            // empty row.
	            personalityModel.addElement(employee);
	        }
		}
		
		catch (Exception ex) {}
	}
	
	/**
	 * Liste der Serververbindungen aus dem Datencache.
	 */
	private void fillDomainCombo() {
		ArrayList<ExsoFlowServerInfo> domainList = null;
		// Clears old entries, so repeated calls do not duplicate domains.
		domainModel.removeAllElements();

		try {
			domainList = DataCacheUtilities.getInstance().getExsoFlowServers();
			
			Iterator<ExsoFlowServerInfo> domainIterator = domainList.iterator();
			while (domainIterator.hasNext()) {
				domainModel.addElement(domainIterator.next());
			}
			
			// Explicitly selects the first domain, so the list starts filled for it when there is
			// at least one server.
			if (domainList.size() > 0) {
				domainCombo.setSelectedIndex(0);
			}
		}
		
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
}
