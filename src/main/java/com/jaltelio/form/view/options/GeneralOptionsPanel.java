/*
 * Builds the "general" tab of the options window, with controls for colour scheme, UI scaling,
 * zoom, attachment rendering, PDF quality, language, public holidays and scan devices. init lays
 * out the controls and fills the fixed lists. loadSettings copies stored properties, temporary
 * values held by the options split pane, and devices reported by the scan service into the
 * controls. persistSettings writes the controls back. Some controls also act at once through
 * listeners: picking a colour scheme applies it to the open options window, and picking a country
 * refills the list of states.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.flow.utilities.AttachmentUtilities;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.components.raw.ScalingListCellRenderer;
import com.jaltelio.scan.ScanService;
import com.jaltelio.scan.ScanServiceService;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.ColorSchemeDemoPanel;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.StringWithStringKey;
import com.jaltelio.swingx.common.tools.HolidayInfo;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.swingx.translator.view.LexiconEditorPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

public class GeneralOptionsPanel extends BasicOptionsPanel {

	/**
	 * Owning window; used to repaint after a scheme change, to reach the split pane's temporary
	 * scheme and scale values, and to find the parent form frame.
	 */
	private OptionsFrame optionsFrame;
	private JXLabel colorSchemeLabel = new JXLabel();
	private JXLabel colorSchemeInfo = new JXLabel();
	private JComboBox colorSchemeCombo = new JComboBox();
	private ScalingListCellRenderer colorSchemeRenderer = new ScalingListCellRenderer();
	private ColorSchemeDemoPanel colorSchemeDemo = new ColorSchemeDemoPanel();
	private JPanel verticalFillPanel = new JPanel();
	/**
	 * Looked up once when the panel is built, so getIcon keeps drawing with this scheme even after
	 * the user picks another one in the combo.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JXCheckBox attachmentFrameCheckBox = new JXCheckBox();
	private JXLabel guiLanguageLabel = new JXLabel();
	private DefaultComboBoxModel guiLanguageModel = new DefaultComboBoxModel();
	private JComboBox guiLanguageCombo = new JComboBox(guiLanguageModel);
	private ScalingListCellRenderer guiLanguageRenderer = new ScalingListCellRenderer();
	private JXCheckBox saveLexicaCheckBox = new JXCheckBox();
	private JXCheckBox manualScaleCheckBox = new JXCheckBox();
	/**
	 * Slider value is a percentage; loadSettings converts the stored scaling factor to it, and
	 * persistSettings hands it to the split pane unchanged.
	 */
	private JSlider manualScaleSlider = new JSlider();
	private SystemUtilities systemUtilities = SystemUtilities.getInstance();
	
	private JXLabel scannerLabel = new JXLabel();
	/**
	 * Scanner and camera lists are filled from the same device list in loadSettings, so both offer
	 * the same choices.
	 */
	private DefaultComboBoxModel<String> scannerModel = new DefaultComboBoxModel<String>();
	private JComboBox<String> scannerCombo = new JComboBox<String>(scannerModel);
	private ScalingListCellRenderer scannerRenderer = new ScalingListCellRenderer();
	
	private JXLabel cameraLabel = new JXLabel();
	private DefaultComboBoxModel<String> cameraModel = new DefaultComboBoxModel<String>();
	private JComboBox<String> cameraCombo = new JComboBox<String>(cameraModel);
	private ScalingListCellRenderer cameraRenderer = new ScalingListCellRenderer();
	
	private JXLabel holidayLabel = new JXLabel();
	
	/**
	 * Items pair a translated country name for display with a short key, which is what is stored
	 * and passed to HolidayInfo.
	 */
	private DefaultComboBoxModel<StringWithStringKey> holidayCountryModel = new DefaultComboBoxModel<StringWithStringKey>();
	private JComboBox<StringWithStringKey> holidayCountryCombo = new JComboBox<StringWithStringKey>(holidayCountryModel);
	private ScalingListCellRenderer holidayCountryRenderer = new ScalingListCellRenderer();
	
	/**
	 * Contents depend on the selected country and are replaced whenever the country combo fires an
	 * action.
	 */
	private DefaultComboBoxModel<StringWithStringKey> holidayStateModel = new DefaultComboBoxModel<StringWithStringKey>();
	private JComboBox<StringWithStringKey> holidayStateCombo = new JComboBox<StringWithStringKey>(holidayStateModel);
	private ScalingListCellRenderer holidayStateRenderer = new ScalingListCellRenderer();
	
	private JXCheckBox disableZoomCheckBox = new JXCheckBox();
	private JXCheckBox saveMemoryCheckBox = new JXCheckBox();
	
	private Translator translator = Translator.getInstance();
	private boolean restartRequired = false;
	private HolidayInfo holidayInfo = HolidayInfo.getInstance();
	private JXLabel pdfQualityLabel = new JXLabel();
	private JComboBox<String> pdfThumbnailCombo = new JComboBox<String>();
	private ScalingListCellRenderer thumbnailRenderer = new ScalingListCellRenderer();
	private JComboBox<String> pdfPreviewCombo = new JComboBox<String>();
	private ScalingListCellRenderer previewRenderer = new ScalingListCellRenderer();

	/**
	 * If init throws, the error is shown in a dialog and the half-built panel is still returned
	 * rather than the exception reaching the caller.
	 */
	public GeneralOptionsPanel(OptionsFrame optionsFrame) {
		super();
		this.optionsFrame = optionsFrame;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Places components on a GridBagLayout in rows 1 to 8, then 16 to 19, with a filler in row
	 * 255. The gaps in row numbers are harmless because GridBagLayout leaves empty rows with no
	 * height.
	 */
	private void init() throws Exception {
		setLayout(new GridBagLayout());
		
		// Each combo gets the system font on both the combo and its renderer, so the closed box
		// and the drop-down entries share the same scaled font.
		colorSchemeLabel.setText(translator.translate(this, "Farbschema"));
		colorSchemeDemo.refresh(GUIsettings.getColorScheme());
		colorSchemeCombo.setFont(GUIsettings.getSystemFont());
		colorSchemeRenderer.setFont(GUIsettings.getSystemFont());
		colorSchemeCombo.setRenderer(colorSchemeRenderer);
		
		scannerCombo.setFont(GUIsettings.getSystemFont());
		scannerRenderer.setFont(GUIsettings.getSystemFont());
		scannerCombo.setRenderer(scannerRenderer);
		
		cameraCombo.setFont(GUIsettings.getSystemFont());
		cameraRenderer.setFont(GUIsettings.getSystemFont());
		cameraCombo.setRenderer(cameraRenderer);	
		
		guiLanguageCombo.setFont(GUIsettings.getSystemFont());
		guiLanguageRenderer.setFont(GUIsettings.getSystemFont());
		guiLanguageCombo.setRenderer(guiLanguageRenderer);

		pdfThumbnailCombo.setFont(GUIsettings.getSystemFont());
		thumbnailRenderer.setFont(GUIsettings.getSystemFont());
		pdfThumbnailCombo.setRenderer(thumbnailRenderer);

		pdfPreviewCombo.setFont(GUIsettings.getSystemFont());
		previewRenderer.setFont(GUIsettings.getSystemFont());
		pdfPreviewCombo.setRenderer(previewRenderer);
		
		holidayCountryCombo.setFont(GUIsettings.getSystemFont());
		holidayCountryRenderer.setFont(GUIsettings.getSystemFont());
		holidayCountryCombo.setRenderer(holidayCountryRenderer);
		
		holidayStateCombo.setFont(GUIsettings.getSystemFont());
		holidayStateRenderer.setFont(GUIsettings.getSystemFont());
		holidayStateCombo.setRenderer(holidayStateRenderer);
		
		manualScaleCheckBox.setText(translator.translate("Manuelle Skalierung (übersteuert Skalierung des OS)"));
		// The slider is editable only while manual scaling is ticked; loadSettings sets both
		// controls to match the stored value.
		manualScaleCheckBox.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				manualScaleSlider.setEnabled(manualScaleCheckBox.isSelected());
			}
		});
		
		// Range 100 to 200 with snap to ticks every 25, so the only values the user can pick are
		// 100, 125, 150, 175 and 200.
		manualScaleSlider.setMinimum(100);
		manualScaleSlider.setMaximum(200);
		manualScaleSlider.setMajorTickSpacing(25);
		manualScaleSlider.setPaintLabels(true);
		manualScaleSlider.setPaintTicks(true);
		manualScaleSlider.setSnapToTicks(true);
		manualScaleSlider.setEnabled(false);
		manualScaleSlider.setFocusable(false);
		manualScaleSlider.setFont(GUIsettings.getSystemFont());
		
		add(colorSchemeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));
		
		add(colorSchemeCombo, new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));
		
		add(colorSchemeDemo, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));
		
		add(colorSchemeInfo, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 5), 0, 0));
		
		// The manual scaling row is added only on Windows. Elsewhere the controls exist but are
		// not shown, and persistSettings still reads the checkbox, which stays unticked unless
		// loadSettings finds a non-zero scale.
		if( GUIsettings.detectOS() == GUIsettings.OS_WINDOWS ) {
		add(manualScaleCheckBox, new GridBagConstraints(0, 4, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 1, 1));
		
		add(manualScaleSlider, new GridBagConstraints(1, 4, 2, 1, 2, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 1, 1));
		}
		disableZoomCheckBox.setText(translator.translate("Zoom deaktivieren"));
		add(disableZoomCheckBox, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));	

		saveMemoryCheckBox.setText(translator.translate("Anhänge möglichst auf dem Server rendern (hohe Bandbreite erforderlich)"));
		add(saveMemoryCheckBox, new GridBagConstraints(0, 6, 3, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));	
		
		pdfQualityLabel.setText(translator.translate("Darstellungsqualität pdf (Thumbnail/Preview)"));
		add(pdfQualityLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 5), 0, 0));	
		add(pdfThumbnailCombo, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 5), 0, 0));	
		add(pdfPreviewCombo, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 5), 0, 0));		
		// Must run before loadSettings, because loadSettings selects entries in these combos by
		// index.
		fillPdfQualityCombos();
		
		attachmentFrameCheckBox.setText(translator.translate("separates Fenster für Anlagen (2-Monitore-Konfiguration)"));
		add(attachmentFrameCheckBox, new GridBagConstraints(0, 8, 3, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));	
		
		guiLanguageLabel.setText(translator.translate(this, "GUI-Sprache"));
		// Hidden entry point to the lexicon editor. It opens only on a double click whose modifier
		// mask equals exactly 18; other clicks do nothing.
		guiLanguageLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if( e.getClickCount() == 2 ) {
					if( e.getModifiers() == 18 ) {
						try {
							// Any error while saving the lexica is dropped, and the editor opens
							// anyway.
							translator.saveAllLexica();
						} catch (Exception ex) {
						}
						JFrame lexiconFrame = new JFrame();
						lexiconFrame.setIconImage(MyImage.getImage("text.gif"));
						// Edits the language selected in the combo, or the JVM's user.language
						// (default "de") when nothing is selected.
						String guiLanguage = (String) guiLanguageCombo.getSelectedItem();
						if( guiLanguage == null ) {
							guiLanguage = System.getProperty("user.language", "de");
						}
						lexiconFrame.setTitle("Übersetzung '"+guiLanguage+"' bearbeiten");
						lexiconFrame.add(new LexiconEditorPanel(lexiconFrame, translator, guiLanguage), BorderLayout.CENTER);
						lexiconFrame.setPreferredSize(new Dimension(200, 200));
						lexiconFrame.setSize(new Dimension(600, 400));
						// Closing the editor restarts the parent form frame, so the edited
						// translations are used. The options window itself is disposed straight
						// after the editor opens, without saving this tab.
						lexiconFrame.addWindowListener( new WindowAdapter() {
							@Override
							public void windowClosed(WindowEvent e) {
								ExsoFormSession.restartFormFrame((FormFrame)optionsFrame.getParentFrame());
							}
						});
						lexiconFrame.setVisible(true);
						optionsFrame.dispose();
					}
				}
			}
		});
		saveLexicaCheckBox.setText(translator.translate("Übersetzungen aktualisieren"));
		add(guiLanguageLabel, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		add(guiLanguageCombo, new GridBagConstraints(1, 16, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		add(saveLexicaCheckBox, new GridBagConstraints(2, 16, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		holidayLabel.setText(translator.translate("Feiertage Land/Bundesland"));
		// Fires for user picks and also for programmatic selection, including the first element
		// added to the empty model in fillCombos and the selection made in loadSettings. The state
		// list is therefore always rebuilt for whichever country is current.
		holidayCountryCombo.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				fillHolidayStateCombo(((StringWithStringKey) holidayCountryCombo.getSelectedItem()).getKey());
			}
		});
		add(holidayLabel, new GridBagConstraints(0, 17, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		add(holidayCountryCombo, new GridBagConstraints(1, 17, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		add(holidayStateCombo, new GridBagConstraints(2, 17, 1, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		scannerLabel.setText(translator.translate("Scanner"));
		add(scannerLabel, new GridBagConstraints(0, 18, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		add(scannerCombo, new GridBagConstraints(1, 18, 2, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		cameraLabel.setText(translator.translate("Kamera"));
		add(cameraLabel, new GridBagConstraints(0, 19, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		add(cameraCombo, new GridBagConstraints(1, 19, 2, 1, 0.5, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 5, 5, 5), 0, 0));
		
		verticalFillPanel.setOpaque(false);
		// Weighted filler in a far-down row that takes up the spare vertical space, so the real
		// rows stay packed at the top of the panel.
		add(verticalFillPanel, new GridBagConstraints(1, 255, 1, 1, 0.0, 5.0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL, 
				new Insets(0, 0, 0, 0), 0, 0));

		guiLanguageCombo.setModel(guiLanguageModel);
		fillCombos();
	}
	
	/**
	 * The translated tab title, used wherever this panel is shown as text.
	 */
	@Override
	public String toString() {
		return translator.translate(this, "Allgemein");
	}
	
	/**
	 * Schemes are added before the action listener is registered. Filling the combo therefore does
	 * not change the global scheme; only later selections, by the user or by loadSettings, run the
	 * listener.
	 */
	private void fillCombos() {
		Vector vSchemes = SchemeManager.getInstance().getSchemesList();
		Iterator iSchemes = vSchemes.iterator();
		while( iSchemes.hasNext() ) {
			colorSchemeCombo.addItem( (ColorScheme) iSchemes.next() );
		}
		colorSchemeCombo.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The combo index is used directly as the scheme number for GUIsettings and
				// SchemeManager, so the combo order must match SchemeManager's list order.
				GUIsettings.setColorScheme(colorSchemeCombo.getSelectedIndex());
				colorSchemeDemo.refresh(colorSchemeCombo.getSelectedIndex());
				ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(colorSchemeCombo.getSelectedIndex());
				if( colorScheme.isUndecorated() ) {
					colorSchemeInfo.setText(translator.translate("ExsoForm Look & Feel"));
				} else {
					colorSchemeInfo.setText(translator.translate("Look & Feel des Betriebssystems"));
				}
				// Redraws the whole options window in the new scheme right away. The choice is
				// also stored in GUIsettings at this point, before any save.
				SwingUtilities.updateComponentTreeUI(optionsFrame);
				optionsFrame.validate();
			}
		});
		
		// The first element added to the empty model becomes selected. Through the country
		// listener this fills the state combo for "D" before loadSettings runs.
		holidayCountryModel.addElement(new StringWithStringKey(translator.translate("Deutschland"), "D"));
		holidayCountryModel.addElement(new StringWithStringKey(translator.translate("Niederlande"), "NL"));
		holidayCountryModel.addElement(new StringWithStringKey(translator.translate("Österreich"), "A"));
	}

	/**
	 * Split into guarded sections. A failure in the first try-block shows an error dialog, but the
	 * holiday state, scanner, PDF and scaling sections still run.
	 */
	@Override
	public void loadSettings() {
		super.loadSettings();

        try {
            int nScheme = GUIsettings.getColorScheme();
            // -1 means the split pane holds no unsaved scheme; any other value is a scheme picked
            // earlier in this options session and takes precedence. Selecting the index fires the
            // scheme listener, which applies it.
            if( optionsFrame.getOptionsSplitPane().getTemporaryColorScheme() != -1 ) {
                nScheme = optionsFrame.getOptionsSplitPane().getTemporaryColorScheme();
            }
            colorSchemeCombo.setSelectedIndex( nScheme );

            String sUserLanguage = System.getProperty("user.language", "de");
            // Offered languages are the lexica found by the translator, then the JVM language, the
            // stored language, "en" and "de", each appended only if missing. Example: lexica [de,
            // fr], JVM "en", stored "fr" gives [de, fr, en]. If reading the lexica fails, the list
            // starts empty.
            Vector<String> availableLexica = new Vector<String>();
            try {
                availableLexica = translator.getAvailabeLexica();
            } catch (Exception e) {
            }
            if( ! availableLexica.contains(sUserLanguage)) {
                availableLexica.addElement(sUserLanguage);
            }
            String sCustomLanguage = EXSOSystemFunctions.getProperty("user.language");
            if( ! availableLexica.contains(sCustomLanguage)) {
                availableLexica.addElement(sCustomLanguage);
            }
            if( ! availableLexica.contains("en")) {
                availableLexica.addElement("en");
            }
            if( ! availableLexica.contains("de")) {
                availableLexica.addElement("de");
            }
            guiLanguageModel.removeAllElements();
            Iterator<String> iLexica = availableLexica.iterator();
            while (iLexica.hasNext()) {
                guiLanguageModel.addElement(iLexica.next());
            }
            // Selects the stored language, falling back to "de" when nothing is stored.
            guiLanguageCombo.setSelectedItem(EXSOSystemFunctions.getProperty("user.language", "de"));
            
            // The Boolean constructor yields true only for the text "true", ignoring case, so a
            // missing property or any other text unticks the box.
            disableZoomCheckBox.setSelected(new Boolean(EXSOSystemFunctions.getProperty("zoom", "false")));
            attachmentFrameCheckBox.setSelected(new Boolean(EXSOSystemFunctions.getProperty("attachmentFrame", "false")));
            saveMemoryCheckBox.setSelected(new Boolean(EXSOSystemFunctions.getProperty("saveMemory", "false")));

            saveLexicaCheckBox.setSelected(new Boolean(EXSOSystemFunctions.getProperty("refreshLexica", "false")));
            
            // Choosing a matching country fires the country listener, which rebuilds the state
            // list. That is why the state is looked up only after this step. If no key matches,
            // the current country and its states stay.
            String sCountry = EXSOSystemFunctions.getHolidayCountry();
            for( int i = 0; i < holidayCountryModel.getSize(); i++ ) {
            	StringWithStringKey country = holidayCountryModel.getElementAt(i);
            	if( country.getKey().equals(sCountry) ) {
            		holidayCountryCombo.setSelectedIndex(i);
            		break;
            	}
            }
            
        } catch (Exception ex) {
            new ErrorHandler("Exception beim Laden der Farb- und Spracheinstellungen", ex).show();
        }
        
    	// Outside the first try-block: it searches whatever states the country listener last
    	// loaded and leaves the current selection alone if the stored key is not among them.
    	String sState = EXSOSystemFunctions.getHolidayState();
    	for( int i = 0; i < holidayStateModel.getSize(); i++ ) {
    		StringWithStringKey state = holidayStateModel.getElementAt(i);
        	if( state.getKey().equals(sState) ) {
        		holidayStateCombo.setSelectedIndex(i);
        		break;
        	}
    	}
    	
        try {
        	
        	// Device lists are rebuilt only when the scan service starts. If it does not, the
        	// combos keep their previous contents and stay enabled.
        	if( systemUtilities.startScanService() ) {
    			scannerModel.removeAllElements();
    			cameraModel.removeAllElements();
    			
    			ScanServiceService service = new ScanServiceService();
    			ScanService scanner = service.getScanServicePort();
    			Iterator<String> deviceIterator = scanner.getDevices().iterator();
    			while( deviceIterator.hasNext() ) {
    				String device = deviceIterator.next();
    				scannerModel.addElement(device);
    				cameraModel.addElement(device);
    			}
    			// Selects the stored device names. A name that is not in the list is still set as
    			// the model's selected item.
    			scannerModel.setSelectedItem(systemUtilities.getScannerDeviceName());
    			cameraModel.setSelectedItem(systemUtilities.getCameraDeviceName());
    		}
    	} catch (Exception ex) {
    		// Any failure while querying devices disables both combos for the rest of the panel's
    		// life, since nothing here enables them again.
    		scannerCombo.setEnabled(false);
    		cameraCombo.setEnabled(false);
    	}
    	
    	// The stored quality is an index into the four entries added by fillPdfQualityCombos, 0
    	// meaning the first; "0" is used when nothing is stored.
    	String sQualityThumbnail = EXSOSystemFunctions.getProperty("PDF_QUALITY_THUMBNAIL", "0");
    	pdfThumbnailCombo.setSelectedIndex(Integer.parseInt(sQualityThumbnail));
    	
    	String sQualityPreview = EXSOSystemFunctions.getProperty("PDF_QUALITY_PREVIEW", "0");
    	pdfPreviewCombo.setSelectedIndex(Integer.parseInt(sQualityPreview));
        
    	// The stored value is a scaling factor where 0 means no manual scaling. Example: "1.25"
    	// becomes 125 on the slider.
    	String sManualScale = EXSOSystemFunctions.getProperty("manualScale", "0");
    	Double dManualScale = Double.parseDouble(sManualScale);
    	
    	// A temporary percentage from this options session overrides the stored factor. Example:
    	// 150 becomes 1.5, and then 150 again on the slider; -1 means no temporary value.
    	int temporaryManualScale = optionsFrame.getOptionsSplitPane().getTemporaryManualScale();
    	if( temporaryManualScale != -1 ) {
    		dManualScale = new Double(temporaryManualScale);
    		dManualScale = dManualScale/100;
    	}
    	
    	if( dManualScale != 0.0 ) {
    		manualScaleCheckBox.setSelected(true);
    		manualScaleSlider.setEnabled(true);
    		manualScaleSlider.setValue((int)(dManualScale*100));
    	} else {
    		// The checkbox is not cleared here, so it keeps whatever state it had before this
    		// load.
    		manualScaleSlider.setEnabled(false);
    	}
	}


	/**
	 * Language, zoom, attachment, memory, lexicon and holiday settings are written to stored
	 * properties at once. The colour scheme and manual scale only go to the split pane's temporary
	 * fields as a scheme index and a percentage.
	 */
	@Override
	public void persistSettings() {
		pdfQualityLabel.requestFocus();
		optionsFrame.getOptionsSplitPane().setTemporaryColorScheme(colorSchemeCombo.getSelectedIndex());
        // The language goes both into the running JVM's system properties and into the stored
        // properties.
        System.setProperty("user.language", (String) guiLanguageCombo.getSelectedItem());
        EXSOSystemFunctions.setProperty("user.language", (String) guiLanguageCombo.getSelectedItem());
        EXSOSystemFunctions.setProperty("zoom", String.valueOf(disableZoomCheckBox.isSelected()));
		EXSOSystemFunctions.setProperty("attachmentFrame", String.valueOf(attachmentFrameCheckBox.isSelected()));
		EXSOSystemFunctions.setProperty("saveMemory", String.valueOf(saveMemoryCheckBox.isSelected()));
        EXSOSystemFunctions.setProperty("refreshLexica", String.valueOf(saveLexicaCheckBox.isSelected()));
        // Reads the selected country and state keys without a null check, so both combos must have
        // a selection when this runs.
        String sCountry = ((StringWithStringKey) holidayCountryCombo.getSelectedItem()).getKey();
        String sState = ((StringWithStringKey) holidayStateCombo.getSelectedItem()).getKey();
        EXSOSystemFunctions.setHolidayConstraints(sCountry, sState);
        
        // Device names are saved only when something is selected, so an empty or disabled list
        // leaves the stored names as they were.
        String selectedScanner = (String) scannerCombo.getSelectedItem();
        if( selectedScanner != null ) {
			systemUtilities.setScannerDeviceName(selectedScanner);
		}

        String selectedCamera = (String) cameraCombo.getSelectedItem();
		if( selectedCamera != null ) {
			systemUtilities.setCameraDeviceName(selectedCamera);
		}
		
		AttachmentUtilities attachmentUtilities = AttachmentUtilities.getInstance();
        // PDF quality is saved as the combo index, the same 0 to 3 scale that loadSettings reads.
        attachmentUtilities.setPdfThumbnailQuality(pdfThumbnailCombo.getSelectedIndex());
		attachmentUtilities.setPdfPreviewQuality(pdfPreviewCombo.getSelectedIndex());
		
		if( manualScaleCheckBox.isSelected() ) {
			int manualScale = manualScaleSlider.getValue();
			optionsFrame.getOptionsSplitPane().setTemporaryManualScale(manualScale);
		} else {
			// 0 passed as the temporary scale means "manual scaling off", unlike -1, which
			// loadSettings treats as "no temporary value".
			optionsFrame.getOptionsSplitPane().setTemporaryManualScale(0);
		}
        
	}

	@Override
	public Icon getIcon() {
		// Rendered as a 32 by 32 SVG with the scheme captured when the panel was created.
		return new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("gearwheel.svg", new Dimension(32, 32)));
	}

	@Override
	public boolean restartRequired() {
		return restartRequired;
	}
	
	/**
	 * Clears the model and appends the states HolidayInfo returns for the key. Adding the first
	 * state to the cleared model makes it the selection, so a state is selected whenever the list
	 * is not empty.
	 */
	private void fillHolidayStateCombo(String countryKey) {
		holidayStateModel.removeAllElements();
		Iterator<StringWithStringKey> statesIterator = holidayInfo.getAllStates(countryKey).iterator();
		while( statesIterator.hasNext() ) {
			holidayStateModel.addElement(statesIterator.next());
		}
	}
	
	/**
	 * Both combos get the same four levels in the same order; their indexes 0 to 3 are the quality
	 * values read and written by loadSettings and persistSettings.
	 */
	private void fillPdfQualityCombos() {
		pdfThumbnailCombo.removeAllItems();
		pdfPreviewCombo.removeAllItems();
		pdfThumbnailCombo.addItem(translator.translate("niedrig"));
		pdfThumbnailCombo.addItem(translator.translate("mittel"));
		pdfThumbnailCombo.addItem(translator.translate("gut"));
		pdfThumbnailCombo.addItem(translator.translate("hoch"));
		pdfPreviewCombo.addItem(translator.translate("niedrig"));
		pdfPreviewCombo.addItem(translator.translate("mittel"));
		pdfPreviewCombo.addItem(translator.translate("gut"));
		pdfPreviewCombo.addItem(translator.translate("hoch"));
	}
}
