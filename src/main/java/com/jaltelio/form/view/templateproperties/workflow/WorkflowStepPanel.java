/*
 * Swing panel for viewing and editing one workflow step: its name, distribution entries, business
 * units with access, a fast-forward lock flag, advanced settings and the states it uses. Each edit
 * is written straight into the held step object, either at once (name on focus loss, lock
 * checkbox) or after a modal dialog closes with OK. After dialog edits, refresh() rebuilds the
 * list models from the step, so the step, not the lists, is the source of truth. setFormFrame
 * supplies the owner window for the dialogs, setWorkflowStep swaps the step and redraws, and
 * getStep returns it after syncing the typed name.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.view.AccessBUDialog;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.dialog.DefaultWorkflowStatiDialog;
import com.jaltelio.form.view.dialog.DistributionDialog;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.common.icon.WaxSeal;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.objectBrowser.ExtendedListRenderer;
import com.jaltelio.swingx.objectBrowser.ObjectBrowserObject;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Dieses Panel repräsentiert einen Schritt im Workflow.
 */
public class WorkflowStepPanel extends SelectablePanel
{	
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	private WorkflowStepPanel thisPanel = this;
	private JPanel northPanel = new JPanel();
	private JPanel namePanel = new JPanel();
	private JXLabel stepLabel = new JXLabel();
	private JValidatedTextField nameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel statusPanel = new JPanel();
	private JPanel statusButtonsPanel = new JPanel();
	private JPanel distributionPanel = new JPanel();
	private JXLabel distributionLabel = new JXLabel();
	private NakedButton distributionButton = new NakedButton();
	private NakedButton dropDistributionEntryButton = new NakedButton();
	private JScrollPane distributionScrollPane = new JScrollPane();
	private DefaultListModel<String> distributionModel = new DefaultListModel<String>();
	private JList distributionList = new JList<>();
	private JPanel accessPanel = new JPanel();
	private JXLabel accessLabel = new JXLabel();
	private JCheckBox publicAccessCheckBox = new JCheckBox();
	private NakedButton accessButton  = new NakedButton();
	private NakedButton dropAccessButton  = new NakedButton();
	private JScrollPane accessScrollPane = new JScrollPane();
	private JList<BusinessUnit> accessList = new JList<>();
	private DefaultListModel accessModel = new DefaultListModel<>();
	private JXCheckBox fastForwardCheckBox = new JXCheckBox();
	private JPanel advancedSettingsPanel = new JPanel();
	private JLabel advancedSettingsLabel = new JLabel();
	private NakedButton advancedSettingsButton = new NakedButton();
	private JPanel statusInfoPanel = new JPanel();
	
	private JScrollPane statusScrollPane = new JScrollPane();
	private JList statusList = new JList<>();
	/**
	 * Renders each status entry with its title and large icon; the status list is set to use it in
	 * init().
	 */
	private ExtendedListRenderer extendedListRenderer = new ExtendedListRenderer(); // statusScrollPane
	private DefaultListModel statusModel = new DefaultListModel<>();
	
	/**
	 * Owner of every modal dialog opened here; it stays null until setFormFrame is called, so
	 * dialogs opened earlier get a null owner.
	 */
	private FormFrame formFrame = null;
	
	/**
	 * The step being edited; it may be null, in which case refresh() shows no step data and the
	 * name and lock listeners do nothing.
	 */
	private WorkflowStep step = null;

	/**
	 * Erzeugt eine WorkflowStepPanel
	 */	
	public WorkflowStepPanel() {
		// Builds an empty panel; a step can be attached later with setWorkflowStep.
		this(null);
	}

	/**
	 * Erzeugt ein WorkflowStepPanel aus einem WorkflowStep
	 *   
	 * @param step WorkflowStep, der im Panel dargestellt wird
	 */
	public WorkflowStepPanel(WorkflowStep step) {
		// The step must be assigned before init(), because init() ends with refresh(), which reads
		// it.
		this.step = step;

		// Any exception while building the UI is shown to the user instead of being thrown, so the
		// constructor always returns, possibly with a partly built panel.
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}		
	}

	/**
	 * Initialisiert das WorkflowStepPanel.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
		// Scales the status button icons to the UI scale, truncated to an int: a scale of 1.25
		// gives 20 pixels, 1.5 gives 24.
		int iconSize = (int)(16 * GUIsettings.getScale());
		this.setPreferredSize(new Dimension(195, 320));
		this.setMaximumSize(new Dimension(210, Short.MAX_VALUE));

		northPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 3, true, false));

		namePanel.setLayout(new BorderLayout());
		namePanel.setOpaque(false);
		stepLabel.setFont(GUIsettings.getSystemFontBoldItalic());
		stepLabel.setIcon(colorScheme.getSvgIcon("step.svg", new Dimension(16, 16)));
		stepLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stepLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		stepLabel.setOpaque(false);
		namePanel.add(stepLabel, BorderLayout.NORTH);
		nameTextField.setBold();
		// The name is written back to the step only when the field loses focus; getStep() also
		// copies it, to cover edits made while the field still has focus.
		nameTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				if(step != null) {
					step.setName(nameTextField.getText());
				}
			}
		});
		namePanel.add(nameTextField, BorderLayout.CENTER);
		
		distributionPanel.setLayout(new GridBagLayout());
		distributionPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, colorScheme.getBorderColor()));
		distributionLabel.setText(translator.translate("Verteiler"));
		distributionButton.setIcon(colorScheme.getSvgIcon("share.svg", new Dimension(16, 16)));
		distributionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Snapshot of the entries currently shown; it seeds the dialog and is later used
				// to remove exactly these entries from the step.
				String[] sDistribution = new String[distributionModel.size()];
				for(int i = 0; i < sDistribution.length; i++) {
					sDistribution[i] = distributionModel.elementAt(i);
				}
				DistributionDialog distributionDialog = new DistributionDialog(formFrame, translator.translate("Verteiler festlegen"), true);
				distributionDialog.setDistribution(sDistribution);
				distributionDialog.setVisible(true);
				// Cancelling leaves the step and the list unchanged.
				if(distributionDialog.getOk() == false) return;
				
				// Erst die alten Verteilerangaben löschen
				for(int i = 0; i < sDistribution.length; i++) {
					// Removing the old entries before adding the dialog's list makes the step end
					// up with exactly the dialog's result: old {a, b} and new {b, c} first removes
					// a and b, then adds b and c.
					step.removeDistributionInstance(sDistribution[i]);
				}
				
				// Dann die neuen Verteilerangaben hinzufügen
				ArrayList<String> distribution = distributionDialog.getDistribution();
				Iterator<String> distributionIterator = distribution.iterator();
				while(distributionIterator.hasNext() == true) {
					String sInstance = distributionIterator.next();
					step.addDistributionInstance(sInstance);
				}
				// Rebuilds distributionModel from the step, so the list shows what the step now
				// holds.
				refresh();
			}		
		});
		distributionPanel.add(distributionLabel, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(1, 1, 1, 1), 1, 1));
		distributionPanel.add(distributionButton, 
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(1, 1, 1, 1), 1, 1));
		northPanel.add(distributionPanel);
		
		distributionList.setModel(distributionModel);
		distributionScrollPane.setPreferredSize(new Dimension(80, 60));
		distributionScrollPane.getViewport().add(distributionList);
		northPanel.add(distributionScrollPane);
		
		accessPanel.setLayout(new GridBagLayout());
		accessPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, colorScheme.getBorderColor()));
		accessLabel.setText("Zugriff");
		publicAccessCheckBox.setFocusPainted(false);
		// Disabled, so it only displays state; refresh() ticks it when the step has no access
		// business units.
		publicAccessCheckBox.setEnabled(false);
		publicAccessCheckBox.setText("öffentlich");
		accessButton.setIcon(colorScheme.getSvgIcon("window_key.svg", new Dimension(16, 16)));
		accessButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AccessBUDialog accessBUDialog = new AccessBUDialog(formFrame, translator.translate("Zugriff steuern"), true);
				
				// Alle existierenden Business-Units an den AccessBUDialog übergeben:
				try {
					// Loads every business unit of the current form template's domain from the
					// document server; a failure here shows an error and returns before the dialog
					// opens.
					ArrayList<BusinessUnit> allBUs = DocumentServerUtilities.getInstance().getBusinessUnits(ContentManager.getInstance().getFormTemplate().getDomain());
					ArrayList<BusinessUnit> availableBUs = new ArrayList<BusinessUnit>();
					ArrayList<BusinessUnit> selectedBUs = step.getAccessBU();
					// A step without an access list is treated as having none selected.
					if(selectedBUs == null) selectedBUs = new ArrayList<BusinessUnit>();
					
					accessBUDialog.setSelectedBUs(selectedBUs);
					// Available units are all units minus the selected ones, matched by name
					// rather than object identity: all {A, B, C} with B selected gives available
					// {A, C}.
					for(int i = 0; i < allBUs.size(); i++) {
						boolean bFound = false;
						BusinessUnit businessUnit = allBUs.get(i);
						
						for(int j = 0; j < selectedBUs.size(); j++) {
							BusinessUnit refUnit = selectedBUs.get(j);
							if(refUnit.getName().equals(businessUnit.getName()) == true) {
								bFound = true;
								break;
							}
						}
						if(bFound == false) availableBUs.add(businessUnit);
					}
					accessBUDialog.setAvailableBUs(availableBUs);
				} catch (Exception ex) {
					new ErrorHandler("Business-Units konnten nicht geholt werden!", ex).show();
					return;
				}
				
				accessBUDialog.setVisible(true);

				if(accessBUDialog.getOk()) {
					// Transportlisten müssen geleert und dann neu gefüllt werden:
					step.clearAccessBUs();
					ArrayList<BusinessUnit> selectedBUList = accessBUDialog.getSelectedBUs();
					Iterator<BusinessUnit> selectedBUIterator = selectedBUList.iterator();
					while(selectedBUIterator.hasNext() == true) {
						step.addAccessBU(selectedBUIterator.next());
					}
				}
				// Runs on OK and on cancel alike; after a cancel it only redraws the unchanged
				// step.
				refresh();
			}
		});
		accessPanel.add(accessLabel, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(1, 1, 1, 1), 1, 1));
		accessPanel.add(publicAccessCheckBox, 
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(1, 1, 1, 1), 1, 1));
		accessPanel.add(accessButton, 
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(1, 1, 1, 1), 1, 1));
		northPanel.add(accessPanel);
		
		accessList.setModel(accessModel);
		accessScrollPane.setPreferredSize(new Dimension(80, 80));
		accessScrollPane.getViewport().add(accessList);
		northPanel.add(accessScrollPane);

		fastForwardCheckBox.setText(translator.translate("Durchschieben blockieren"));
		// The lock flag follows the checkbox at once on every click, without a dialog.
		fastForwardCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(step != null) {
					step.setFastForwardLock(fastForwardCheckBox.isSelected());					
				}
			}
		});
		northPanel.add(fastForwardCheckBox);

		
		advancedSettingsPanel.setLayout(new GridBagLayout());
		
		advancedSettingsLabel.setIcon(MyImage.getImageIcon("null.gif"));
		advancedSettingsButton.setFont(GUIsettings.getSystemFont());
		advancedSettingsButton.setIcon(MyImage.getImageIcon("formel.gif"));
		advancedSettingsButton.setMargin(new Insets(2, 2, 2, 2));
		advancedSettingsButton.setHorizontalAlignment(SwingConstants.RIGHT);
		advancedSettingsButton.setText(translator.translate("erweitert"));
		advancedSettingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String sTitle = translator.translate("Erweiterte Einstellungen");
				if(step != null) {
					// With a step, the title gets the translated step word, the step name and its
					// number in brackets, for a step named Review with number 3 roughly "… Schritt
					// Review [3]".
					sTitle += translator.translate(" Schritt ");
					sTitle += step.getName();
					sTitle += " [";
					sTitle += step.getStepNumber() + "]";
				}
				
				WorkflowStepAdvancedSettingsDialog settingsDialog = new WorkflowStepAdvancedSettingsDialog(formFrame, sTitle, true);
				settingsDialog.setWorkflowStep(step);
				settingsDialog.setVisible(true);
				if(settingsDialog.getOk() == true) {
					// On OK the dialog's step object replaces the field; the panel is not
					// refreshed here, so the displayed fields keep their earlier values until the
					// next refresh().
					step = settingsDialog.getWorkflowStep();
				}
			}
		});
		
		advancedSettingsPanel.add(advancedSettingsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 1, 1));
		
		advancedSettingsPanel.add(advancedSettingsButton, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 1, 1));
		northPanel.add(advancedSettingsPanel);
		
		statusInfoPanel.setOpaque(false);
		statusInfoPanel.setMinimumSize(new Dimension(20, 17));

		statusPanel.setLayout(new BorderLayout());
		
		statusButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JCommandButton addStatusButton = new JCommandButton(
				colorScheme.getSvgIcon("add.svg", new Dimension(iconSize, iconSize)));
		JCommandButton deleteStatusButton = new JCommandButton(
				colorScheme.getSvgIcon("error.svg", new Dimension(iconSize, iconSize)));
		addStatusButton.getActionModel().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				DefaultWorkflowStatiDialog statiDialog = new DefaultWorkflowStatiDialog(
						formFrame, "neuer Status", true);
				statiDialog.setVisible(true);
				
				if(statiDialog.getOk() == false) {
					return;
				}
				
				// getStep() also stores the current name field text into the step; this local
				// shadows the field of the same name.
				WorkflowStep step = getStep();
				ObjectBrowserObject[] selectedObjects = statiDialog.getSelectedObjects();
				
				// Each state selected in the dialog is added to the step by its object ID.
				for(int i = 0; i < selectedObjects.length; i++) {
					step.addState(selectedObjects[i].getID());
				}
				
				refresh();
			}
		});
		
		deleteStatusButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				WorkflowStep step = getStep();
				// Uses the ID of the selected status entry; with nothing selected,
				// getSelectedStatus() yields -1, and that value is passed on.
				step.removeState(new Integer(getSelectedStatus()));
				refresh();
			}
		});
		
		statusButtonsPanel.add(addStatusButton);
		statusButtonsPanel.add(deleteStatusButton);

		statusPanel.add(statusButtonsPanel, BorderLayout.NORTH);
		statusPanel.add(statusScrollPane, BorderLayout.CENTER);

		tabbedPane.setFont(GUIsettings.getSystemFont());
		
		this.add(namePanel, BorderLayout.NORTH);
		this.add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.addTab("Einstellungen", northPanel);
		tabbedPane.addTab("Stati", statusPanel);
		this.add(statusInfoPanel, BorderLayout.SOUTH);
		
		extendedListRenderer.setPanelBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor(), 3));
		statusList.setAlignmentY(0.5f);
		statusList.setCellRenderer(extendedListRenderer);
		statusList.setModel(statusModel);
		statusScrollPane.getViewport().add(statusList);
		statusScrollPane.getViewport().setOpaque(false);
		statusList.setOpaque(false);
		statusScrollPane.setBorder(null);
		// Registers the superclass's selection adapter on the status list and the name field as
		// well, so clicks on these child components reach it and not only clicks on the panel
		// itself.
		statusList.addMouseListener(super.getSelectionAdapter());
		nameTextField.addMouseListener(super.getSelectionAdapter());
		statusScrollPane.setOpaque(false);

		initMouseListener();
		// Fills all fields from the step given to the constructor once every component is wired
		// up.
		refresh();
	}
	
	/**
	 * Setzt die Instanz des FormFrame, die als Elternfenster der Dialoge dient.
	 * 
	 * @param formFrame
	 */
	public void setFormFrame(FormFrame formFrame) {
		this.formFrame = formFrame;
	}
	
	/**
	 * Aktualisiert das Panel.
	 */
	private void refresh() {
		// The status list is emptied before the null check, but the distribution and access lists
		// are cleared only further down, so with a null step they keep their previous entries.
		statusModel.clear();

		if(step == null) {
			return;
		}

		// Header reads the translated step word followed by the step number, for example "Schritt
		// 2".
		stepLabel.setText(Translator.getInstance().translate("Schritt ") + step.getStepNumber());
		nameTextField.setText(step.getName());
		fastForwardCheckBox.setSelected(step.getFastForwardLock());
		
		// Alle Stati, die in diesem Schritt vorkommen
		// mit Icons anzeigen:
		Integer[] states = step.getStates();
		int nStatus;
		SignatureInfo value;
		String color;
		WaxSeal waxSeal;
		ObjectBrowserObject object;
		
		// Builds one list entry per state ID, looking up its signature info in the current
		// template's domain.
		for(int i = 0; i < states.length; i++) {
			nStatus = states[i];
			value = null;
			try {
				value = new ElementUtilities().getSignatureInfo(ContentManager.getInstance().getFormTemplate().getDomain(), nStatus);
			} catch (Exception ex) {
				// A failed lookup is reported to the user and that state is then skipped, so one
				// bad state does not stop the others from showing.
				new ErrorHandler(ex).show();
			}
			if(value == null) {
				continue;
			}
			color = value.getIcon();
			
			if(color == null) {
				// States without an icon colour get a default seal colour.
				color = "#cc0000";
			}
			
			// The seal is 42 by 42 and shows the state's colour and state value; the entry's ID is
			// the state number, which getSelectedStatus() later reads back.
			waxSeal = new WaxSeal(42, 42, color, value.getState(), false);
			object = new ObjectBrowserObject();
			
			object.setID(nStatus);
			object.setTitle(value.getStateDescription());
			object.setLargeIcon(waxSeal);

			statusModel.addElement(object);
		}
		
		// Verteilerdaten darstellen
		distributionModel.clear();
		// Copies the step's distribution entries into the list model in their stored order; a null
		// list leaves the model empty.
		ArrayList<String> distribution = step.getDistribution();
		
		if(distribution != null) {
			Iterator<String> distributionIterator = distribution.iterator();
			while(distributionIterator.hasNext() == true) {
				String sInstance = distributionIterator.next();
				distributionModel.addElement(sInstance);
			}					
		}
		
		// Zugriffsrechte darstellen
		accessModel.clear();
		ArrayList<BusinessUnit> accessBUs = step.getAccessBU();
		if(accessBUs != null) {
			Iterator<BusinessUnit> accessBUIterator = accessBUs.iterator();
			while(accessBUIterator.hasNext() == true) {
				accessModel.addElement(accessBUIterator.next());
			}
		}
		
		// An empty access list means public access, so the disabled checkbox is ticked exactly
		// when no business unit is listed.
		if(accessModel.getSize() > 0) {
			publicAccessCheckBox.setSelected(false);
		} else {
			publicAccessCheckBox.setSelected(true);			
		}

		int nSignatureCount = step.getAcceptsForNextStep();
		if(nSignatureCount == 0) nSignatureCount = 1;
		
		// Relayout and repaint are needed because the list contents and label texts changed.
		revalidate();
		repaint();
	}

	/**
	 * Gibt den WorkflowStep zurück.
	 * 
	 * @return
	 */
	public WorkflowStep getStep() {
		// Copies the name field into the step first, so callers get the typed name even if the
		// field never lost focus.
		step.setName(nameTextField.getText());
		return step;
	}

	/**
	 * Setzt den WorkflowStep, der im WorkflowStepPanel dargestellt wird.
	 * 
	 * @param step
	 */
	public void setWorkflowStep(WorkflowStep step) {
		// Replacing the step always redraws the panel from the new step.
		this.step = step;
		refresh();
	}

	/**
	 * Gibt den Status zurück, der gerade in der Liste ausgewählt ist.
	 * 
	 * @return
	 */
	public int getSelectedStatus() {
		// -1 is returned when no status entry is selected; otherwise the ID stored on the selected
		// ObjectBrowserObject, which refresh() set to the state number.
		int nStatus = -1;
		ObjectBrowserObject object = (ObjectBrowserObject) statusList.getSelectedValue();
		
		if(object != null) {
			nStatus = object.getID();
		}
		
		return nStatus;
	}
}
