/*
 * Edits a single folder object: its name, description, public flag, unread-issue counting, offline
 * availability with a timeout in days, and which business units may access it. setFolderObject
 * copies a folder into the fields, and getFolderObject writes the fields back into that same
 * object, or into a new one if none was loaded. setBusinessUnitList and setFolderObject must both
 * be called before fillBULists, because it returns without doing anything while either is null.
 * The public check box and the loaded data decide together whether the access panel's buttons are
 * enabled.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class FolderDefinitionPanel extends JPanel 
{
	/**
	 * Supplies the border color for the line drawn under the panel in init.
	 */
	private ColorScheme colorScheme = null;
	
	/**
	 * Self reference passed to the translator as the context for the label texts in init.
	 */
	private FolderDefinitionPanel thisPanel = null;
	
	private JLabel iconLabel = null;
	private JXLabel nameLabel = null;
	private JValidatedTextField nameTextField = null;
	private JXLabel descriptionLabel = null;
	private JTextArea descriptionArea = null;
	private JXCheckBox publicCheckBox = null;
	private JLabel idLabel = null;
	private JXCheckBox offlineCheckBox = null;
	private JValidatedTextField offlineTimeoutField = null;
	private JXCheckBox countUnreadIssuesCheckBox = null;
	/**
	 * Holds the available and the selected business units; its buttons are enabled only while the
	 * folder is not public.
	 */
	private AccessBUPanel accessBUPanel = null;
	
	private Translator translator = null;
	/**
	 * Stays null until setFolderObject or getFolderObject assigns it; isExisting reports whether
	 * it is set, and getFolderObject writes the edited values into it.
	 */
	private ExsoFormFolderObject folderObject = null;
	/**
	 * Full list of units to offer, read only by fillBULists.
	 */
	private ArrayList<BusinessUnit> businessUnitList = null;
	
	/**
	 * Folder Definition Panel
	 */
	public FolderDefinitionPanel()
	{
		colorScheme = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme());

		thisPanel = this;
		
		iconLabel = new JLabel();
		nameLabel = new JXLabel();
		nameTextField = new JValidatedTextField();
		descriptionLabel = new JXLabel();
		descriptionArea = new JTextArea();
		publicCheckBox = new JXCheckBox();
		idLabel = new JLabel();
		offlineCheckBox = new JXCheckBox();
		// Typed as a number field so the timeout text is validated as numeric input.
		offlineTimeoutField = new JValidatedTextField( JValidatedTextField.TYPE_NUMBER, 4, "");
		countUnreadIssuesCheckBox = new JXCheckBox();
		accessBUPanel = new AccessBUPanel();
		
		// Init failures are reported through ErrorHandler instead of being thrown, so the
		// constructor always returns a panel, possibly only partly set up.
		try
		{
			init();
		}
		catch ( Exception ex )
		{
			new ErrorHandler( ex).show();
		}
	}

   /**
    * Initializes the Panel
    *
    */
	private void init() throws Exception 
	{
		translator = Translator.getInstance();

		// Create the Layout Manager
		setLayout( new GridBagLayout());

		// Labels
		nameLabel.setText( translator.translate( thisPanel, "Name"));
		descriptionLabel.setText( translator.translate( thisPanel, "Beschreibung"));

		descriptionArea.setFont( GUIsettings.getSystemFont());
		// Reuses the name field's border so the description area looks like the text field above
		// it.
		descriptionArea.setBorder( nameTextField.getBorder());
		
		// Public check box: access restriction only applies when not public
		publicCheckBox.setText( translator.translate( thisPanel, "öffentlich"));
		publicCheckBox.setSelected( true);
		publicCheckBox.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				// Keeps the access buttons in step with the flag: a public folder needs no unit
				// restriction, so editing it is disabled.
				if ( publicCheckBox.isSelected())
				{
					accessBUPanel.setButtonsEnabled( false);
				}
				else
				{
					accessBUPanel.setButtonsEnabled( true);
				}
			}
		});
		
		// ID-Label
		idLabel.setFont( new Font( GUIsettings.getSystemFontName(), Font.PLAIN, 9));
		idLabel.setHorizontalAlignment( SwingConstants.RIGHT);
		idLabel.setForeground( Color.gray);

		// These two texts are translated without the panel context, unlike the labels above.
		offlineCheckBox.setText( translator.translate( "offline verfügbar für (Anzahl Tage, 0 = immer)"));
		countUnreadIssuesCheckBox.setText( translator.translate( "ungelesene Vorgänge anzeigen"));

		// Draws a one-pixel line along the bottom edge only.
		setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, colorScheme.getBorderColor()));

		// Add the objects to the Panel
		add( iconLabel, new GridBagConstraints( 0, 0, 1, 2, 0.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 1, 1));
		// Grid rows used are 0, 1, 7, 8 and 20; GridBagLayout gives empty rows no height, so the
		// gaps only fix the order. The description area and the access panel both carry weighty
		// 1.0 and share the extra vertical space.
		add( nameLabel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 1, 1));
		add( nameTextField, new GridBagConstraints( 2, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 1, 1));
		add( idLabel, new GridBagConstraints( 3, 0, 1, 1, 0.3, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5), 1, 1));
		add( descriptionLabel, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5), 1, 1));
		add( descriptionArea, new GridBagConstraints( 2, 1, 3, 2, 1.0, 1.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5), 1, 1));
		add( offlineCheckBox, new GridBagConstraints( 1, 7, 2, 1, 0.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5), 1, 1));
		add( offlineTimeoutField, new GridBagConstraints( 3, 7, 1, 1, 1.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5), 1, 1));
		add( countUnreadIssuesCheckBox, new GridBagConstraints( 1, 8, 2, 1, 1.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5), 1, 1));
		add( publicCheckBox, new GridBagConstraints( 1, 20, 1, 1, 0.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5), 1, 1));
		add( accessBUPanel, new GridBagConstraints( 2, 20, 2, 2, 1.0, 1.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5), 1, 1));
		
		// Only listeners already registered on this panel at this point are passed on; listeners
		// added later do not reach the access panel.
		MouseListener[] mouseListeners = getMouseListeners();
		accessBUPanel.setMouseListeners( mouseListeners);
	}
	
	/**
	 * Loads the fields from the folder but does not fill the business unit lists; fillBULists must
	 * be called for that.
	 */
	public void setFolderObject( ExsoFormFolderObject folderObject)
	{
		this.folderObject = folderObject;
		
		// The icon is the same for every folder and does not depend on its data.
		iconLabel.setIcon( new ExsoFormFolderIcon( 40, 40, 
												"folder-open_b.png",
												false,
												ExsoFormFolderObject.TYPE_VIEW,
												1));
		
		nameTextField.setText( folderObject.getFolderName());
		descriptionArea.setText( folderObject.getFolderDescription());
		// The folder must already carry an id, because toString is called on it directly.
		idLabel.setText( folderObject.get_id().toString());
		publicCheckBox.setSelected( folderObject.getPublic());
		// Enabled exactly when the folder is not public, matching the check box listener.
		accessBUPanel.setButtonsEnabled( !folderObject.getPublic());
		
		countUnreadIssuesCheckBox.setSelected( folderObject.getCountUnreadIssues());
		
		offlineCheckBox.setSelected( folderObject.getIsAccessableInOfflineMode());
		// When offline is off, the timeout field keeps whatever text it had before.
		if ( offlineCheckBox.isSelected())
		{
			offlineTimeoutField.setText( String.valueOf( folderObject.getOfflineTimeoutDays()));
		}
		
		revalidate();
	}
	
	/**
	 * Also becomes true after the first getFolderObject call, since that call creates an object
	 * when none was loaded.
	 */
	public boolean isExisting()
	{
		if ( folderObject == null)
		{
			return false;			
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Mutates and returns the loaded folder object itself, so any caller holding that reference
	 * sees the edits. The id label is display-only and is never written back.
	 */
	public ExsoFormFolderObject getFolderObject()
	{
		if ( folderObject == null)
		{
			folderObject = new ExsoFormFolderObject();
		}
		
		folderObject.setFolderName( nameTextField.getText());
		folderObject.setFolderDescription( descriptionArea.getText());
		folderObject.setPublic( publicCheckBox.isSelected());
		folderObject.setCountUnreadIssues( countUnreadIssuesCheckBox.isSelected());
		
		// Clears the old access list first so that units deselected in the panel are removed, not
		// kept.
		folderObject.clearAccessBUs();
		ArrayList<BusinessUnit> selectedBUList = accessBUPanel.getSelectedBUs();
		for ( int i=0; i<selectedBUList.size(); i++)
		{	
			folderObject.addAccessBU( selectedBUList.get( i));
		}
		
		folderObject.setIsAccessableInOfflineMode( offlineCheckBox.isSelected());
		
		if ( folderObject.getIsAccessableInOfflineMode())
		{
			String sOfflineTimeout = offlineTimeoutField.getText();
			
			// "14" gives 14 days and empty text gives 0; non-numeric text makes Integer.parseInt
			// throw NumberFormatException, which is not caught here.
			if ( sOfflineTimeout != null && sOfflineTimeout.length() > 0)
			{
				int offlineTimeout = Integer.parseInt( sOfflineTimeout);
				folderObject.setOfflineTimeoutDays( offlineTimeout);
			}
			else
			{
				folderObject.setOfflineTimeoutDays( 0);
			}
		}
		else
		{
			// With offline switched off the stored timeout is always 0, whatever the field shows.
			folderObject.setOfflineTimeoutDays( 0);
		}
		
		return folderObject;
	}
	
	public void setBusinessUnitList( ArrayList<BusinessUnit> businessUnitList)
	{
		this.businessUnitList = businessUnitList;
	}
	
	/**
	 * Splits businessUnitList by name: units whose name appears in the folder's access list go to
	 * the selected side, the rest to the available side. With available A, B, C and folder access
	 * B, B is selected and A and C are available. Access entries whose names are missing from
	 * businessUnitList are not shown at all.
	 */
	public void fillBULists()
	{
		if ( folderObject == null || businessUnitList == null)
		{
			return;
		}
		
		accessBUPanel.clear();
		// A folder with no access list is treated as having an empty one.
		ArrayList<BusinessUnit> selectedBUs = folderObject.getAccessBU();
		
		if ( selectedBUs == null)
		{
			selectedBUs = new ArrayList<BusinessUnit>();
		}
		
		Iterator<BusinessUnit> availableBUIterator = businessUnitList.iterator();
		while ( availableBUIterator.hasNext())
		{
			BusinessUnit availableUnit = availableBUIterator.next();
		
			boolean bFound = false;
			for ( int i=0; i<selectedBUs.size(); i++)
			{
				BusinessUnit selectedUnit = selectedBUs.get( i);
				if ( selectedUnit.getName().equals( availableUnit.getName()))
				{
					// Adds the instance from businessUnitList, not the folder's own copy.
					accessBUPanel.addSelectedBU( availableUnit);
					bFound = true;
					break;
				}
			}
			
			if ( !bFound)
			{
				accessBUPanel.addAvailableBU( availableUnit);
			}
		}
		
		// Any selected unit forces public off and enables editing. With no selected units the
		// public state loaded by setFolderObject is left unchanged.
		if ( accessBUPanel.getSelectedBUCount() > 0)
		{
			publicCheckBox.setSelected( false);
			accessBUPanel.setButtonsEnabled( true);
		}
	}
}
