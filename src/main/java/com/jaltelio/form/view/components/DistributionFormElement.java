/*
 * Provides a form element for picking employees and business units for a distribution. Each pick
 * is stored as a row of the "ef:instance" datafield. fillLists loads the available names for the
 * current domain into two tabbed lists. Double clicks or the arrow buttons move names between
 * those lists and the selected list, and each move calls writeValues, which rewrites every
 * selected row through the superclass with a CN= or OU= prefix. setValue works the other way: it
 * strips prefixed stored values and places them in the selected list. The employees and
 * businessUnits lists loaded by fillLists decide each entry's prefix and home tab.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Multi-row element in which each row of the selected list becomes one row of the single
 * "ef:instance" string datafield.
 */
public class DistributionFormElement extends BasicFormElement {
	
	// Translator Instance
	private Translator translator = Translator.getInstance();

	private JXLabel headline = new JXLabel();
	private JXLabel availableInstancesLabel = new JXLabel();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel buttonsPanel = new JPanel();
	private NakedButton buttonRight = new NakedButton();
	private NakedButton buttonLeft = new NakedButton();
	private JPanel employeesPanel = new JPanel();
	private JScrollPane employeesScrollPane = new JScrollPane(); 
	private DefaultListModel employeesModel = new DefaultListModel();
	private JList employeesList = new JList(employeesModel);
	private JPanel businessUnitsPanel = new JPanel();
	private JScrollPane businessUnitsScrollPane = new JScrollPane(); 
	private DefaultListModel businessUnitsModel = new DefaultListModel();
	private JList businessUnitsList = new JList(businessUnitsModel);
	private JPanel selectedPanel = new JPanel();
	private JXLabel selectedInstancesLabel = new JXLabel();
	private JScrollPane selectedScrollPane = new JScrollPane(); 
	private DefaultListModel selectedModel = new DefaultListModel();
	private JList selectedList = new JList(selectedModel);
	
	/**
	 * Names loaded by fillLists, kept apart from the list models so an entry can still be
	 * classified after it has moved to the selected list; both stay null until a load succeeds.
	 */
	private ArrayList<String> employees = null;
	private ArrayList<String> businessUnits = null;

	
	public DistributionFormElement() {
		try {
			// Any setup failure is shown through ErrorHandler instead of being thrown, so the
			// element may still be built with only part of its layout.
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	
	private void init() throws Exception {
		// Make the element rowId capable
		super.setMultiRowCapable(true);
		
		// Declares the single string datafield that writeValues and setValue address by the name
		// "ef:instance".
		Datafield datafield = new Datafield();
		datafield.setName("ef:instance");
		datafield.setDataType(Datafield.TYPE_STRING);
		Vector<Datafield> datafieldVector = new Vector<Datafield>();
		datafieldVector.addElement(datafield);
		setDatafields(datafieldVector);

		this.setLayout(new GridBagLayout());

		tabbedPane.setOpaque(true);
		
		// Grid layout: the headline spans all three columns of row 0, the available tabs sit in
		// column 0, the arrow buttons in column 1 and the selected list in column 2. Rows 2 to 4
		// carry the vertical stretch.
		this.add(headline, new GridBagConstraints(0,0, 3,1, 2,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 1,1));
		
		this.add(availableInstancesLabel, new GridBagConstraints(0,1, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,0), 1,1));
		this.add(selectedInstancesLabel, new GridBagConstraints(2,1, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,5), 1,1));
		this.add(tabbedPane, new GridBagConstraints(0,2, 1,3, 1,1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,5,5,0), 1,1));
		// The button column starts at row 1 and spans four rows, so it runs alongside both the
		// labels and the lists and centers the arrows against them.
		this.add(buttonsPanel, new GridBagConstraints(1,1, 1,4, 0,1.2, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0,0,5,0), 1,1));
		this.add(selectedPanel, new GridBagConstraints(2,2, 1,3, 1,1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,5,5), 1,1));

		availableInstancesLabel.setText(translator.translate("verfügbar"));
		selectedInstancesLabel.setText(translator.translate("ausgewählt"));
		
		//Layout Employee TabbedPane
		employeesPanel.setOpaque(true);
		employeesPanel.setLayout(new BorderLayout());
		employeesPanel.add(employeesScrollPane, BorderLayout.CENTER);
		
		// A double click moves the clicked employee to the selected list through the same path as
		// the right arrow button.
		employeesList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					addDistribution();
				}
			}
		});
		employeesScrollPane.setBorder(null);
		employeesScrollPane.getViewport().add(employeesList);
		tabbedPane.addTab(translator.translate("Mitarbeiter"),ImageWrapperResizableIcon.getIcon(MyImage.getImage("user.png"), new Dimension(16, 16)), employeesPanel);

		//Layout Business Units TabbedPane
		businessUnitsPanel.setOpaque(true);
		businessUnitsPanel.setLayout(new BorderLayout());
		businessUnitsPanel.add(businessUnitsScrollPane, BorderLayout.CENTER);
		// A double click on a business unit behaves the same way as a double click in the
		// employees tab.
		businessUnitsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					addDistribution();
				}
			}
		});
		businessUnitsScrollPane.setBorder(null);
		businessUnitsScrollPane.getViewport().add(businessUnitsList);
		tabbedPane.addTab(translator.translate("Abteilung"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("import_gross.gif") , new Dimension(16, 16)), businessUnitsPanel);
		
		//Layout ButtonsPanel (Add and Remove Selections)
		buttonsPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 5, false, false));	
		buttonRight.setIcon(MyImage.getImageIcon("panel_right.png"));
		buttonRight.setBackground(new Color(0, 0, 0, 0));
		buttonLeft.setIcon(MyImage.getImageIcon("panel_left.png"));
		buttonLeft.setBackground(new Color(0, 0, 0, 0));
		buttonRight.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addDistribution();
			}
		});
		buttonLeft.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeDistribution();
			}
		});
		buttonsPanel.add(buttonRight);
		buttonsPanel.add(buttonLeft);

		//Layout Selected Panel
		selectedPanel.setOpaque(true);
		selectedPanel.setLayout(new BorderLayout());
		selectedPanel.add(selectedScrollPane, BorderLayout.CENTER);

		// A double click on a selected entry returns it to its source tab, as the left arrow
		// button does.
		selectedList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					removeDistribution();
				}
			}
		});
		selectedScrollPane.getViewport().add(selectedList);

		headline.setText(this.getLabel());
		// Fixes the preferred height at 140 and keeps the current width, which is usually 0 before
		// the element is laid out.
		this.setPreferredSize(new Dimension(this.getWidth(), 140));
		
		registerMouseAdapter();
		
		// Lists are filled last, after all models and tabs exist; this needs a domain from the
		// form template or the current folder.
		fillLists();
	}
	
	
	/**
	 * Moves the selected entry from whichever tab is showing into the selected list. The entry is
	 * appended at the end, and every row is written again afterwards, even when nothing was
	 * selected.
	 */
	private void addDistribution() {
		// unrelated to the method, but reassuring a good datafield
		if (this.getDatafields()==null || this.getDatafields().size()==0) {
			Datafield datafield = new Datafield();
			datafield.setName("ef:instance");
			datafield.setDataType(Datafield.TYPE_STRING);
			Vector<Datafield> datafieldVector = new Vector<Datafield>();
			datafieldVector.addElement(datafield);
			setDatafields(datafieldVector);
		}
		
		// Only the visible tab is consulted, so a selection left in the hidden tab is ignored.
		Component selectedComponent = tabbedPane.getSelectedComponent();
		if ( selectedComponent.equals(employeesPanel) ) {
			int nIndex = employeesList.getSelectedIndex();
			if (nIndex > -1) {
				String sEmployee = (String) employeesModel.getElementAt(nIndex);
				employeesModel.removeElementAt(nIndex);
				selectedModel.addElement(sEmployee);
			}
		}
		else if ( selectedComponent.equals(businessUnitsPanel) ) {
			int nIndex = businessUnitsList.getSelectedIndex();
			if (nIndex > -1) {
				String sBusinessUnit = (String) businessUnitsModel.getElementAt(nIndex);
				businessUnitsModel.removeElementAt(nIndex);
				selectedModel.addElement(sBusinessUnit);
			}
		}
		writeValues();
	}
	
	
	/**
	 * Returns the selected entry to the employees tab if the loaded employee names contain it,
	 * otherwise to the business units tab. It is appended at the end of that list rather than at
	 * its old position. An entry found in neither list simply disappears from view.
	 */
	private void removeDistribution() {
		String sEntry = (String) selectedList.getSelectedValue();
		if (sEntry!=null) {
			selectedModel.removeElement(sEntry);
			if (employees != null && employees.contains(sEntry)) {
				employeesModel.addElement(sEntry);
			}
			else if (businessUnits != null && businessUnits.contains(sEntry)) {
				businessUnitsModel.addElement(sEntry);
			}
		}
		// Writes all remaining rows again. A removed row is not written here, so only rows still
		// present in the selected list are updated.
		writeValues();
	}
	
	
	@Override
	public void setLabel(String sLabel) {
		super.setLabel(sLabel);
		// Keeps the headline in step with the label stored by the superclass.
		headline.setText(sLabel);
	}
	
	
	/**
	 * Applies one style or visibility property by name. Properties with a null value, and names
	 * not listed here, are ignored.
	 */
	void applyProperty(ElementProperty property) {
		String sName = property.getName();
		Object value = property.getValue();
		if (value != null) {
			if ( sName.equals("label") ) {
				String sValue = (String) property.getValue();
				setLabel(sValue);
			}
			else if ( sName.equals("font-size") ){
				// An empty value falls back to the system font size. The number is then multiplied
				// by the GUI scale; for example 12 at scale 1.5 gives 18 for the headline and
				// (int)(18 * 0.9) = 16 for the labels, tabs and lists.
				String sValue = String.valueOf(property.getValue());
				if (sValue.length()==0)
					sValue = String.valueOf(GUIsettings.getSystemFontSize());
				try {
					int nFontSize = Integer.parseInt(sValue);
					nFontSize = (int)(nFontSize * GUIsettings.getScale());
					Font font = headline.getFont();
					headline.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
					availableInstancesLabel.setFont(new Font(font.getFamily(), font.getStyle(),  (int)(nFontSize * 0.9)));
					selectedInstancesLabel.setFont(new Font(font.getFamily(), font.getStyle(),  (int)(nFontSize * 0.9)));
					tabbedPane.setFont(new Font(font.getFamily(), font.getStyle(),  (int)(nFontSize * 0.9)));
					Font listFont = selectedList.getFont();
					selectedList.setFont(new Font(font.getFamily(), listFont.getStyle(),  (int)(nFontSize * 0.9)));
					employeesList.setFont(new Font(font.getFamily(), listFont.getStyle(),  (int)(nFontSize * 0.9)));
					businessUnitsList.setFont(new Font(font.getFamily(), listFont.getStyle(),  (int)(nFontSize * 0.9)));
				}
				catch(Exception ignore) {
					// A non-numeric size is only printed, and the fonts stay as they were.
					System.out.println(ignore);
				}
			}
			else if ( sName.equals("font-weight") ){
				// An empty value is replaced by the system font size, which is never "bold", so it
				// ends up removing bold.
				String sValue = String.valueOf(property.getValue());
				if (sValue.length()==0)
					sValue = String.valueOf(GUIsettings.getSystemFontSize());
				try {
					Font font = headline.getFont();
					font.getStyle();
					// Adding or subtracting 1 sets or clears the bold bit, because Font.BOLD is 1.
					// The isBold checks keep this from changing any other style bit. Only the
					// headline is affected.
					if (sValue.toLowerCase().equals("bold")){
						if (!font.isBold())
							headline.setFont(new Font(font.getFamily(), font.getStyle()+1, font.getSize()));
					}
					else {
						if (font.isBold())
							headline.setFont(new Font(font.getFamily(), font.getStyle()-1, font.getSize()));
					}
				}
				catch(Exception ignore) {
					System.out.println(ignore);
				}
			}
			else if ( sName.equals("background-color") ){
				String sValue = (String) property.getValue();
				// Only values starting with "rgb" are applied; anything else leaves the colors
				// unchanged. Labels are made opaque so that their background actually paints.
				if (sValue.startsWith("rgb")){
					headline.setOpaque(true);
					availableInstancesLabel.setOpaque(true);
					selectedInstancesLabel.setOpaque(true);
					Color backgroundColor = new ElementUtilities().composeColor(sValue);
					headline.setBackground(backgroundColor);
					headline.setBorder(BorderFactory.createLineBorder(backgroundColor, 1));
					availableInstancesLabel.setBackground(backgroundColor);
					availableInstancesLabel.setBorder(BorderFactory.createLineBorder(backgroundColor, 1));
					selectedInstancesLabel.setBackground(backgroundColor);
					selectedInstancesLabel.setBorder(BorderFactory.createLineBorder(backgroundColor, 1));
					buttonsPanel.setBackground(backgroundColor);
					// The matte borders paint in the background color only along the outer and
					// bottom edges of each panel, so the three columns read as one framed block.
					buttonsPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, backgroundColor));
					tabbedPane.setBackground(backgroundColor);
					tabbedPane.setBorder(BorderFactory.createMatteBorder(0, 2, 2, 0, backgroundColor));
					selectedPanel.setBackground(backgroundColor);
					selectedPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 2, backgroundColor));
				}
			}
			else if ( sName.equals("foreground-color") ){
				String sValue = (String) property.getValue();
				if (sValue.startsWith("rgb")){
					headline.setOpaque(true);
					Color foregroundColor = new ElementUtilities().composeColor(sValue);
					headline.setForeground(foregroundColor);
					availableInstancesLabel.setForeground(foregroundColor);
					selectedInstancesLabel.setForeground(foregroundColor);
					//do not set the foregrounds in the tabbed pane
				}
			}
			else if ( sName.equals("font-family") ){
				String sFont = String.valueOf(property.getValue());
				// Maps the CSS generic family names to Java's logical font names; other names are
				// passed to Font unchanged.
				if (sFont.equals("sans-serif"))
					sFont = "SansSerif";
				else if (sFont.equals("serif"))
					sFont = "Serif";
				else if (sFont.equals("monospace"))
					sFont = "Monospaced";
				
				// Sizes come from the headline's current font, so the other parts keep their 0.9
				// ratio; for example a 20 point headline gives 18 points elsewhere.
				Font font = headline.getFont();
				Font newFont = new Font(sFont, font.getStyle(), font.getSize());
				headline.setFont(newFont);
				availableInstancesLabel.setFont(new Font(sFont, font.getStyle(), (int)(font.getSize() * 0.9)));
				selectedInstancesLabel.setFont(new Font(sFont, font.getStyle(), (int)(font.getSize() * 0.9)));
				tabbedPane.setFont(new Font(sFont, font.getStyle(), (int)(font.getSize() * 0.9)));
				Font listFont = selectedList.getFont();
				employeesList.setFont(new Font(sFont, listFont.getStyle(), (int)(font.getSize() * 0.9)));
				businessUnitsList.setFont(new Font(sFont, listFont.getStyle(), (int)(font.getSize() * 0.9)));
				selectedList.setFont(new Font(sFont, listFont.getStyle(), (int)(font.getSize() * 0.9)));
			}
			else if ( sName.equals("employeesVisible") ){
				// The tab is always removed first and added back only for "true" (any case).
				// Re-adding puts it after the other tab, so the tab order can change.
				tabbedPane.remove(employeesPanel);
				String sVisible = String.valueOf(property.getValue());
				try {
					boolean bEmployee = new Boolean(sVisible).booleanValue();
					if (bEmployee)
						tabbedPane.addTab(translator.translate("Mitarbeiter"),ImageWrapperResizableIcon.getIcon(MyImage.getImage("user.png"), new Dimension(16, 16)), employeesPanel);
				}
				catch (Exception ex) {
					new ErrorHandler(ex).show();
				}
			}
			else if ( sName.equals("businessUnitsVisible") ){
				// Same remove-then-re-add handling as the employees tab.
				tabbedPane.remove(businessUnitsPanel);
				String sVisible = String.valueOf(property.getValue());
				try {
					boolean bUnit = new Boolean(sVisible).booleanValue();
					if (bUnit)
						tabbedPane.addTab(translator.translate("Abteilung"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("import_gross.gif") , new Dimension(16, 16)), businessUnitsPanel);
				}
				catch (Exception ex) {
					new ErrorHandler(ex).show();
				}
			}
		}
	}
	
	
	/**
	 * Reloads both available lists for the current domain. This does not touch the selected list,
	 * so entries already chosen can appear in both places after a reload.
	 */
	public void fillLists() {
		employeesModel.clear();

		String domainName = null;

		// Try to get the Domain (Einzelaufgabe)
		try {
			// The form template's domain is preferred. Any exception while reading it is swallowed
			// and treated as no domain.
			if (ContentManager.getInstance().getFormTemplate() != null)
				domainName = ContentManager.getInstance().getFormTemplate().getDomain();
		}
		catch (Exception e) {}
		
		// Tries to get the Domain from Session (Serienaufgabe)
		if (domainName == null) {
			domainName = ConnectivityManager.getInstance().getCurrentFolderDomain();
		}
		
		// If the Domain is still not found
		if (domainName == null) 
			return;

		try {
			// Each load has its own try block, so a failure fetching employees still lets business
			// units load. A failed load leaves the field holding its previous value.
			employees = DocumentServerUtilities.getInstance().getEmployeesNames(domainName);
			if (employees != null) {
				Iterator<String> employeeIterator = employees.iterator();
				while (employeeIterator.hasNext()) {
					employeesModel.addElement(employeeIterator.next());
				}
			}
		}
		catch (Exception ignore) {
			new ErrorHandler(ignore).show();
		}
		
		businessUnitsModel.clear();
		try {
			businessUnits = DocumentServerUtilities.getInstance().getBusinessUnitNames(domainName);
			if (businessUnits != null) {
				Iterator<String> buIterator = businessUnits.iterator();
				while (buIterator.hasNext()) {
					businessUnitsModel.addElement(buIterator.next());
				}
			}
		}
		catch (Exception ignore) {
			new ErrorHandler(ignore).show();
		}
	}
	
	/**
	 * Returns -1 when no entry is selected.
	 */
	public int getCurrentRowId () {
		return selectedList.getSelectedIndex();
	}
	
	
	/**
	 * Also pushes the value to the superclass; an empty selected list gives -1.
	 */
	public int getMaxRowId () {
		super.setMaxRowId(selectedModel.getSize()-1);
		return selectedModel.getSize()-1;
	}
	
	
	/**
	 * Treats the selected row as current, or the last row when nothing is selected; with an empty
	 * list the current row is -1 and no row is written.
	 */
	public void writeValues() {
		int nRow = selectedList.getSelectedIndex();
		if (nRow==-1) {
			nRow = selectedModel.size() - 1;
		}
		writeValues(nRow);
	}
	
	/**
	 * Writes every row of the selected list with the given row marked as current. For example,
	 * with loaded employees containing "Smith", that row is stored as "CN=Smith".
	 */
	public void writeValues(int currentRow) {
		
		this.setCurrentValue(currentRow);

		// Employees are stored with a CN= prefix, business units with OU=
		for (int row = 0; row < selectedModel.size(); row++) {
			boolean current = false;
			if (row == currentRow)
				current = true;
			String value = (String) selectedModel.getElementAt(row);
			// An entry matching neither loaded list is written without any prefix.
			if (employees != null && employees.contains(value))
				value = "CN=" + value; 
			if (businessUnits != null && businessUnits.contains(value))
				value = "OU=" + value; 

			// Calls the superclass setter directly. This class's setValue would add the entry to
			// the selected list again and duplicate it.
			super.setValue("ef:instance", value, null, row , current);
		}
		
	}
	
	
	/**
	 * Restores the default "ef:instance" datafield whenever the superclass holds none, so callers
	 * always get at least one datafield.
	 */
	public Vector<Datafield> getDatafields() {
		Vector<Datafield> oldDatafields = super.getDatafields();
		if (oldDatafields == null || oldDatafields.size()==0) {
			Datafield datafield = new Datafield();
			datafield.setName("ef:instance");
			datafield.setDataType(Datafield.TYPE_STRING);
			
			oldDatafields = new Vector<Datafield>();
			oldDatafields.addElement(datafield);
			
			super.setDatafields(oldDatafields);
		}
		return oldDatafields;
	}
	
	
	/**
	 * Stores the value, then shows it. For example, "CN=Smith" adds "Smith" to the selected list
	 * and removes it from the employees tab, and "OU=" works the same way for business units.
	 * Values without either prefix are stored but not shown.
	 */
	public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, boolean current) {
		super.setValue(datafieldName, value, keyValue, nRowId, current);
		
		String sValue = String.valueOf(value);
		// The entry is added without checking the selected list, so the same stored value set
		// twice appears twice.
		if (sValue.startsWith("CN=")){
			sValue = sValue.substring(3);
			selectedModel.addElement(sValue);
			employeesModel.removeElement(sValue);
		}
		else if (sValue.startsWith("OU=")){
			sValue = sValue.substring(3);
			selectedModel.addElement(sValue);
			businessUnitsModel.removeElement(sValue);
		}
	}
	
	
	/**
	 * Only the selected list is emptied; entries that were moved out of the available tabs are not
	 * put back until fillLists runs again.
	 */
	public void clearData(){
		selectedModel.clear();
		super.clearData();
	}
	
	
	@Override
	public boolean check() {
		// Flushes the selection into the datafield before the form is checked. The element itself
		// never fails the check.
		this.writeValues();
		return true;
	}

}
