/*
 * Shows the settings panels as a list on the left and the selected panel in a scroll pane on the
 * right. The selection listener persists the panel being left, loads the one chosen and swaps it
 * into the viewport, so panels load only when first shown. Panels can record a pending colour
 * scheme and manual scale through the setters, where -1 means no change. persistSettings writes
 * every loaded panel, applies those pending values, saves the properties, and then either exits if
 * any panel requires a restart or restarts the form frame. clearTemporaryData resets the pending
 * values afterwards.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.ui.RibbonListRenderer;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OptionsSplitPane extends JSplitPane {

	// class members
	private ColorScheme colorScheme = 
		SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	private JScrollPane listScrollPane;
	private JList optionsList;
	private DefaultListModel optionsDefModel;
	private JScrollPane panelScrollPane;
	private Vector panelsVector;

	private OptionsFrame optionsFrame;

	/**
	 * Null until the first selection; it is the panel that is persisted when the selection moves
	 * away from it.
	 */
	private BasicOptionsPanel currentOptionsPanel;

	private RibbonListRenderer listRenderer;
	private OptionsListSelectionListener optionsListSelectionListener;

	/**
	 * -1 means no pending change; otherwise it is the scheme index applied in persistSettings.
	 */
	private int temporaryColorScheme;
	/**
	 * A percentage: -1 means no pending change, 0 stores manualScale "0", and any other value is
	 * divided by 100.
	 */
	private int temporaryManualScale;
	
	
	public OptionsSplitPane(OptionsFrame optionsFrame) {
		listScrollPane = new JScrollPane();
		optionsList = new JList();
		optionsDefModel = new DefaultListModel();
		panelScrollPane = new JScrollPane();
		panelsVector = new Vector();
		
		currentOptionsPanel = null;
		
		listRenderer = new RibbonListRenderer(3, 0);
		optionsListSelectionListener = new OptionsListSelectionListener();
		
		temporaryColorScheme = -1;
		temporaryManualScale = -1;

		try {
			this.optionsFrame = optionsFrame;

			// Initialize the GUI
			init();
		}
		catch(Exception ex)	{
			new ErrorHandler(ex).show();
		}
	}
	
	
	/**
	 *	Initializes the GUI
	 * @throws Exception
	 */
	private void init() throws Exception {
		setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		setLeftComponent(listScrollPane);

		optionsList.setModel(optionsDefModel);
		listRenderer.setIcon(MyImage.getImageIcon("schema.gif"));
		optionsList.setCellRenderer(listRenderer);
		optionsList.setSelectionBackground(colorScheme.getListSelectionBackground());
		optionsList.setSelectionForeground(colorScheme.getListSelectionForeground());
		optionsList.addListSelectionListener(optionsListSelectionListener);
		listScrollPane.getViewport().add(optionsList);
		listScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		panelScrollPane.setBorder(BorderFactory.createEmptyBorder());
		setRightComponent(panelScrollPane);
	}
	
	/**
	 *	Adds an Optionspanel to the applications list
	 * @param panel -> The panel to add
	 */
	public void addOptionsPanel(BasicOptionsPanel panel) {
		// The listener is off while the element is added, so a selection event caused by the model
		// change cannot persist or load panels midway. Because the listener starts inactive, this
		// is also the point where it first becomes active.
		optionsListSelectionListener.setActive(false);
		optionsDefModel.addElement(panel);
		optionsListSelectionListener.setActive(true);
	}
	
	
	/**
	 * On an empty list nothing is selected; any exception from the selection, including from
	 * loading the panel, is ignored.
	 */
	public void selectFirstPanel() {
		if (optionsDefModel.size() > 0) {
			try {
				optionsList.setSelectedIndex(0);
			}
			catch(Exception ex) {
			}
		}
		
		listRenderer.revalidate();
	}

	/**
	 * Sets the selected panel
	 * @param nIndex
	 */
	public void setSelectedPanel(int nIndex) {
		if (optionsDefModel.size() >= nIndex)
			optionsList.setSelectedIndex(nIndex);
	}


	/**
	 * Enumerates panels of the model and persists settings
	 */
	public void persistSettings() {
		// restartRequired is asked of every panel, but only panels whose settings were loaded
		// persist, so panels never shown keep their stored values.
		Enumeration<BasicOptionsPanel> enPanels = optionsDefModel.elements();
		boolean bRestartRequired = false;
		
		while (enPanels.hasMoreElements()) {
			try {
				// An exception in one panel skips the rest of that panel's work; the loop
				// continues with the next panel.
				BasicOptionsPanel panel = enPanels.nextElement();

				if (panel.restartRequired())
					bRestartRequired = true;

				if (panel.getSettingsLoaded())
					panel.persistSettings();
			}
			catch (Exception ignore) {}

			// Update temporary color scheme
			if (temporaryColorScheme != -1) {
				GUIsettings.setColorScheme(temporaryColorScheme);
				EXSOSystemFunctions.setColorScheme(temporaryColorScheme);
			}

			// Update temporary manual scale
			if (temporaryManualScale != -1) {
				// Example: 125 becomes 1.25 and is stored as "1.25"; 0 stores "0" and sets the
				// scale to 0.0.
				if (temporaryManualScale != 0) {
					Double dManualScale = new Double(temporaryManualScale);
					dManualScale = dManualScale / 100;
					EXSOSystemFunctions.setProperty("manualScale", String.valueOf(dManualScale));
					GUIsettings.setManualScale(dManualScale);
				}
				else {
					EXSOSystemFunctions.setProperty("manualScale", "0");
					GUIsettings.setManualScale(0.0);
				}
			}
		}

        // The database save comes first; if it throws, the properties are written to a file
        // instead.
        try {
            String sProps = EXSOSystemFunctions.getProps();
            DataCacheUtilities.getInstance().savePropertiesToDatabase(sProps, true);
        }
        catch (Exception ignore) {
            // Saving to the database failed, save properties to file
            EXSOSystemFunctions.saveProps();
        }

		// If any panel requires a restart, a notice is shown and the process exits; otherwise the
		// form frame is restarted.
		if (bRestartRequired) {
			new Hinweis(Translator.getInstance().translate("Die \u00C4nderungen machen einen Neustart erforderlich.\r\n" +
					"ExsoForm wird beendet!")).show();
			System.exit(0);
		}
		else {
			try {
				// Get the current color scheme
				ColorScheme colorScheme = 
						SchemeManager.getInstance().getColorScheme(EXSOSystemFunctions.getColorScheme());

				// Any failure, such as a parent that is not a FormFrame, is shown through
				// ErrorHandler.
				ExsoFormSession.restartFormFrame((FormFrame)optionsFrame.getParentFrame(), colorScheme.isUndecorated());
			}
			catch(Exception ex) {
				new ErrorHandler(ex).show();
			}
		}
	}
	
	/**
	 *	The ListSelectionListener
	 */
	class OptionsListSelectionListener implements ListSelectionListener {

		// class members
		private boolean isActive;

		public OptionsListSelectionListener() {
			// Inactive until addOptionsPanel enables it, so no selection events are handled during
			// construction.
			isActive = false;
		}

		/**
		 *	Performs the action when the selection changes
		 */
		public void valueChanged(ListSelectionEvent e) {

			// Events that arrive while inactive are dropped without persisting or loading
			// anything.
			if (isActive) {
				if (optionsFrame != null)
					optionsFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

				try {
					// Persists current settings
					if (currentOptionsPanel != null)
						currentOptionsPanel.persistSettings();

					// Load new settings
					if (optionsList.getSelectedIndex() != -1) {
						BasicOptionsPanel optionsPanel = (BasicOptionsPanel)optionsList.getSelectedValue();
						currentOptionsPanel = optionsPanel;
						optionsPanel.loadSettings();

						// Clearing the viewport first leaves exactly one panel on the right.
						panelScrollPane.getViewport().removeAll();
						panelScrollPane.getViewport().add(optionsPanel);
					}
				}
				catch(Exception ignore) {
					new ErrorHandler(ignore).show();
				}
				finally {
					// The cursor is reset even when loading fails.
					optionsFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
		

		/**
		 *	Sets if the ListSelectionListener is active
		 * @param isActive -> If the ListSelectionListener is active
		 */
		public void setActive(boolean isActive) {
			this.isActive = isActive;
		}
		
		
		/**
		 *	@return If the ListSelectionListener is active
		 */
		public boolean getActive() {
			return isActive;
		}
	}



	/**
	 * Sets the temporary color scheme
	 * @param colorScheme
	 */
	public void setTemporaryColorScheme(int colorScheme) {
		temporaryColorScheme = colorScheme;
	}


	/**
	 * Gets the temporary color scheme
	 * @return the temporary color scheme
	 */
	public int getTemporaryColorScheme() {
		return temporaryColorScheme;
	}
	
	
	/**
	 * Sets the temporary manual scale
	 * @param manualScale
	 */
	public void setTemporaryManualScale(int manualScale) {
		temporaryManualScale = manualScale;
	}


	/**
	 * Gets the temporary manual scale
	 * @return the temporary manual scale
	 */
	public int getTemporaryManualScale() {
		return temporaryManualScale;
	}
	

	/**
	 * Clears temporary data
	 */
	public void clearTemporaryData() {
		// Back to the -1 sentinel, so the next persistSettings leaves the scheme and scale
		// unchanged.
		temporaryColorScheme = -1;
		temporaryManualScale = -1;
	}
}
