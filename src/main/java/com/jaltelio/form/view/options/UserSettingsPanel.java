/*
 * Options page for program behaviour that ties five checkboxes and a signature-dialog position
 * selector to string properties read and written through EXSOSystemFunctions. loadSettings copies
 * the stored values into the controls, with defaults "false" and "5", and persistSettings writes
 * the control states back under the same keys. The keys in those two methods must stay paired or a
 * setting will not survive a restart. init arranges the page in a GridBagLayout where filler
 * panels absorb spare width and height.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.DialogPositionSelector;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class UserSettingsPanel extends BasicOptionsPanel
{
	// Controls
	private OptionsFrame optionsFrame;
	private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private DialogPositionSelector positionSelector=new DialogPositionSelector();
	private JXCheckBox wildCardCheckBox=new JXCheckBox();
	private JXCheckBox tabletLookupCheckBox=new JXCheckBox();
	private JXCheckBox manualRefreshCheckBox=new JXCheckBox();
	private JXCheckBox noAutomaticRemindersCheckBox=new JXCheckBox();
	private InformationPane infoPane=new InformationPane();
	private JXCheckBox dataCacheCheckBox=new JXCheckBox();

	// local variables
	private Translator translator=Translator.getInstance();


	public UserSettingsPanel()
	{
		// Passes a null owner frame to the main constructor.
		this(null);
	}


	public UserSettingsPanel(OptionsFrame optionsFrame)
	{
		super();

		this.optionsFrame=optionsFrame;

		try
		{
			// Layout errors are shown through ErrorHandler instead of being thrown, so
			// construction still returns a panel even if init fails.
			init();
		}
		catch (Exception ex)
		{
			(new ErrorHandler(ex)).show();
		}
	}


	private void init() throws Exception
	{
		setLayout(new GridBagLayout());

		wildCardCheckBox.setText(translator.translate("In Datenbank-Suchfeldern '*' als '%' werten"));
		tabletLookupCheckBox.setText(translator.translate("Bedienung für Tablet-PC optimieren"));
		manualRefreshCheckBox.setText(translator.translate("keine automatische Aktualisierung des ausgewählten Ordners."));
		noAutomaticRemindersCheckBox.setText(translator.translate("kein automatischer Hinweis auf ungelesene Vorgänge."));

		infoPane.setImage(null);

		infoPane.setText("<html><body>"
					    +"<font face=\"Sans-Serif\" size="+String.valueOf(GUIsettings.getHTMLFontSize()+1)+"><b>Lokale Datenquellen</b><font><br>"
					    +"<font face=\"Sans-Serif\" size="+String.valueOf(GUIsettings.getHTMLFontSize())+">ExsoForm bietet die Möglichkeit, "
					    +"Datenquellen lokal zu spiegeln, um <b>offline</b> auf größere Datenmengen zugreifen zu können."
					    +"</font></body></html>");

		dataCacheCheckBox.setText(ExsoFormSession.translator.translate("Lokale Datenquellen-Spiegelung aktivieren"));

		JXLabel positionLabel=new JXLabel(translator.translate("Position des Signaturdialogs"));
		JPanel horizontalFillPanel=new JPanel();

		horizontalFillPanel.setOpaque(false);

		// The label spans both grid columns; the selector sits below it in column 0 at its
		// preferred size, since its fill is NONE.
		add(positionLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));
		add(positionSelector,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
		// Takes the spare width beside the selector through its 0.5 weights, keeping the selector
		// from stretching.
		add(horizontalFillPanel, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.5, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 1, 1));
		// Row numbers have gaps; GridBagLayout gives empty rows no height, so the gaps add no
		// space.
		add(tabletLookupCheckBox, new GridBagConstraints(0,6, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 1, 1));
		add(manualRefreshCheckBox, new GridBagConstraints(0,10, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 1, 1));
		add(noAutomaticRemindersCheckBox, new GridBagConstraints(0,11, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 1, 1));
		// The 20-pixel top inset sets the offline data source section apart; its checkbox follows
		// directly in row 13.
		add(infoPane, new GridBagConstraints(0, 12, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 1, 1));
		add(dataCacheCheckBox, new GridBagConstraints(0,13, 2, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));

		// To pad the panel, create a vertically filling panel:
		JPanel verticalFillPanel=new JPanel();

		verticalFillPanel.setOpaque(false);

		// Row 255 places this filler below every row in use; its weighty of 5.0 takes the
		// remaining height so the rows above stay packed at the top.
		add(verticalFillPanel, new GridBagConstraints(0, 255, 1, 1, 0.0, 5.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 1, 1));
	}


	public String toString()
	{
		return ExsoFormSession.translator.translate(this,"Programmverhalten");
	}


	public Icon getIcon()
	{
		return new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("user_monitor.svg",new Dimension(32,32)));
	}


	public void loadSettings()
	{
		super.loadSettings();

		// Boolean built from a string is true only for "true", ignoring case; any other stored
		// text, like the "false" default, leaves the box unchecked.
		wildCardCheckBox.setSelected((new Boolean(EXSOSystemFunctions.getProperty("wildCardTranslation","false"))).booleanValue());
		tabletLookupCheckBox.setSelected((new Boolean(EXSOSystemFunctions.getProperty("tabletLookup","false"))).booleanValue());
		manualRefreshCheckBox.setSelected((new Boolean(EXSOSystemFunctions.getProperty("manualRefresh","false"))).booleanValue());
		noAutomaticRemindersCheckBox.setSelected((new Boolean(EXSOSystemFunctions.getProperty("noReminders","false"))).booleanValue());
		dataCacheCheckBox.setSelected((new Boolean(EXSOSystemFunctions.getProperty("dataCache","false"))).booleanValue());
		// Defaults to position 5 when unset; a stored value that is not a decimal integer makes
		// Integer.parseInt throw NumberFormatException.
		positionSelector.setSelectedPosition(Integer.parseInt(EXSOSystemFunctions.getProperty("autographDialogPosition","5")));
	}


	public void persistSettings()
	{
		// String.valueOf writes "true" or "false", the exact text loadSettings turns back into a
		// checkbox state.
		EXSOSystemFunctions.setProperty("wildCardTranslation",String.valueOf(wildCardCheckBox.isSelected()));
		EXSOSystemFunctions.setProperty("tabletLookup",String.valueOf(tabletLookupCheckBox.isSelected()));
		EXSOSystemFunctions.setProperty("manualRefresh",String.valueOf(manualRefreshCheckBox.isSelected()));
		EXSOSystemFunctions.setProperty("noReminders",String.valueOf(noAutomaticRemindersCheckBox.isSelected()));
		EXSOSystemFunctions.setProperty("dataCache",String.valueOf(dataCacheCheckBox.isSelected()));
		// Stored as a decimal string so loadSettings can parse it back with Integer.parseInt.
		EXSOSystemFunctions.setProperty("autographDialogPosition",String.valueOf(positionSelector.getSelectedPosition()));
	}
}
