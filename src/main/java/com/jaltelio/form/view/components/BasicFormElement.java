package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.communications.DatabaseCommunications;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.DataController;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.dialog.KeyBoardDialog;
import com.jaltelio.form.view.lookup.BasicLookupDialog;
import com.jaltelio.form.view.lookup.LookupDialog;
import com.jaltelio.form.view.lookup.TabletLookupDialog;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.common.DashedBorder;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.LineBorder;

/**
 * Class to process, design and show the visualisation of the form elements.<br>
 * Essential for every kind of form element.
 * Every form element extends from this class.
 * 
 */
public class BasicFormElement extends JPanel implements Serializable {
	/** to refer to the instance of this class */
	private BasicFormElement thisElement = this;
	
	/**
	 * Flag indicating whether this form element might have several datasources or datafields of the same kind.
	 */
	private boolean isMultiRowCapable = false;
	
	/** Label of this element */
	private String sLabel = new String();

	/** The containing <code>FormPanelPart</code> instance */
	private FormPanelPart panelPart = null;
	
	/** to indicate whether this element is selected */
	protected boolean isSelected = false;
	
	/** to indicate whether this element is in edit mode */
	boolean isInEditMode = false;
	
	/** the <code>ElementProperties</code> instance */
	private ElementProperties properties = null;
	
	/** the <code>Datasource</code> for a possible lookup */
	private Datasource lookupDatasource = null;
	
	/** the DataController to send and fetch datasets */
	private DataController dataController = null;
	
	/** the list of datasources of the corresponding <code>FormPanelPart</code> */
	private Vector<Datasource> allDatasources = new Vector<Datasource>();
	
	/** the list of datafields current handled herein */
	private Vector<Datafield> oldDatafields = new Vector<Datafield>();
	
	/** the list of datafield reference values */
	private Vector<String> datafields = new Vector<String>();
	
	/** the table of <code>DatafieldValue</code> instances */
	private Vector<DatafieldValue> values = new Vector<DatafieldValue> ();
	
	/** the <code>JFrame</code> instance for a possible lookup */
	private JFrame parentFrame = null;
	
	/** the instance to receive datasets from database */
	private DatabaseCommunications dbcomm = new DatabaseCommunications();
	
	/** the maximum row id */
	private int maxRowId = 0;
	
	/** zoom factor to restore the correct visualisation 
	 *  for this form element and all its parts */
	private int zoomFactor = 100;
	
	/** StringBuffer instance for possible error text during processing */
	private StringBuffer errorText = new StringBuffer();
	
	/** indicates an overwritten value */
	private boolean overwritten = false;
	
	/** the translator instance */
	private Translator translator = Translator.getInstance();
	
	/** Lookup errors */
	private Hashtable<Integer, ArrayList<String>> lookupErrorHashtable = new Hashtable<Integer, ArrayList<String>>();
	
	/** Flag indicating that a lookup from this element is currently processed */
	private boolean lookupActive = false;
	
	/** the UID of this element */
	private String elementUID = null;
	
	/**
	 * Default constructor
	 */
	public BasicFormElement() {
		super();
		try {
			init();
		}catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Initializes this instance.
	 * @throws Exception if any error occurs
	 */
	private void init()  throws Exception{
		setOpaque(false);
		addMouseListener(mouseAdapter);
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				if (getPanelPart() != null) {
					panelPart.selectElement(thisElement);
				}
			}
			@Override
			public void focusLost(FocusEvent e) {
			}
		});
	}
	/**
	 * Sets the <code>DataController</code>.
	 * @param dataController the <code>DataController</code> instance
	 */
	public void setDataController(DataController dataController) {
		this.dataController = dataController;
	}
	
	/**
	 * Returns the data controller instance
	 * @return the data controller
	 */
	public DataController getDataController() {
		return dataController;
	}
	
	/**
	 * Sets the label.
	 * @param sLabel the label
	 */
	public void setLabel(String sLabel) {
		this.sLabel = sLabel;
	}
	/**
	 * Returns the label of this form element
	 * @return the label of this form element
	 */
	public String getLabel() {
		return sLabel;
	}
	/**
	 * Sets the parent <code>FormPanelPart</code> instance.
	 * @param panelPart the parent <code>FormPanelPart</code>
	 */
	public void setPanelPart(FormPanelPart panelPart) {
		this.panelPart = panelPart;
	}
	/**
	 * Returns the containing <code>FormPanelPart</code> instance if this element
	 * is a part of such one
	 * @return the <code>FormPanelPart</code> if it exists
	 */
	public Component getPanelPart() {
		return panelPart;
	}
	/**
	 * Sets this element to the <code>isSelected</code> and <code>isInEditMode</code> state.
	 * @param isSelected flag indicating the selected state
	 * @param isInEditMode flag indicating the edit mode state
	 */
	public void setSelected(boolean isSelected, boolean isInEditMode) {
		this.isSelected = isSelected;
		this.isInEditMode = isInEditMode;
		// In edit mode a dashed border shows selection, green when selected and grey otherwise.
		// Outside edit mode a selected element gets a one-pixel line border in its background
		// colour, and an unselected one gets an empty one-pixel border, so the layout size stays
		// the same.
		if (this.isInEditMode) {
			if (this.isSelected) {
				this.setOpaque(true);
				DashedBorder dashedBorder = new DashedBorder(PredefinedColors.COLOR_LIGHTGREEN.getColor(), 2, 2);
				setBorder(dashedBorder);
			}
			else {
				this.setOpaque(false);
				DashedBorder dashedBorder = new DashedBorder(Color.lightGray, 2, 2);
				setBorder(dashedBorder);
			}
		}
		else {
			if (this.isSelected) {
				this.setOpaque(true);
				LineBorder border = (LineBorder)BorderFactory.createLineBorder(getBackground(), 1);
				setBorder(border);				
			}
			else {
				this.setOpaque(false);	
				this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}
		}
		this.revalidate();
	}
	
	/**
	 * Returns the JComponent that this instance extends for correct handling of input.
	 * This method is to be overwritten by subclasses if necessary for correct processing
	 * of the listeners.
	 * @return the JComponent that this element actually is
	 */
	public JComponent getTextComponent() {
		return null;
	}
	
	/**
	 * Also registers the shared listener on the children and on the content of scroll panes,
	 * because clicks on child components do not reach this panel.
	 */
	public void registerMouseAdapter() {
		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++) {
			components[i].addMouseListener(mouseAdapter);
			if (components[i] instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane)components[i];
				JViewport viewport = scrollPane.getViewport();
				Component[] vpComponents = viewport.getComponents();
				for (int vpc = 0; vpc < vpComponents.length; vpc++) {
					vpComponents[vpc].addMouseListener(mouseAdapter);
				}
			}
		}
	}

	/**
	 * Mouse listener selecting this element on click and showing the
	 * keyboard dialog on double click when the tablet lookup is enabled.
	 */
	private MouseAdapter mouseAdapter = new MouseAdapter()  {
		public void mouseClicked(MouseEvent e) {
			if(panelPart != null){
				panelPart.getFormPanel().getFormFrame().setSendButtonEnabled(true);
			}
			
			if (getPanelPart() != null) {
				// Ctrl-click reselects only an element that is already selected. Both the Shift
				// and the plain branch select it unconditionally.
				if (e.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK) {
					if (isSelected) {
						panelPart.selectElement(thisElement);
					}
				}
				else if (e.getModifiersEx() == MouseEvent.SHIFT_DOWN_MASK) {
					panelPart.selectElement(thisElement);
				}
				else {
					panelPart.selectElement(thisElement);
				}
			}
			if (e.getClickCount() == 2) {
				// Casts the panel part without a null check; a double click on an element with no
				// panel part throws here.
				if (!((FormPanelPart)getPanelPart()).getDesignMode()) {
					// do only, if tabletLookup is enabled
					if (new Boolean(EXSOSystemFunctions.getProperty("tabletLookup", "false"))) {
						// show the keyboard dialog at its last stored location
						KeyBoardDialog keyboardDialog = new KeyBoardDialog(parentFrame, "Tastatur", true, getTextComponent());
						// The keyboard position is stored as "x,y" and written back after the
						// modal dialog closes, so it reopens where the user left it. A malformed
						// value throws here.
						String locationString = EXSOSystemFunctions.getProperty("KeyboardLocation", "20,20");
						String[] location = locationString.split(",");
						Point keyboardPoint = new Point(Integer.parseInt(location[0]), Integer.parseInt(location[1]));
						keyboardDialog.setLocation(keyboardPoint);
						keyboardDialog.setVisible(true);
						
						keyboardPoint = keyboardDialog.getLocation();
						locationString = String.valueOf(keyboardPoint.x) + "," + String.valueOf(keyboardPoint.y);
						EXSOSystemFunctions.setProperty("KeyboardLocation", locationString);
					}
				}
			}
			e.consume();
		}

	};

	/**
	 * Applies an <code>ElementProperties</code> instance with its various <code>ElementProperty</code>
	 * elements. This method is normally called at least once even if no predefined properties exist
	 * for this elements datafield. Normally the first applied property is the datafield's main property.
	 * @param properties the <code>ElementProperties</code> to apply
	 */
	public void applyElementProperties(ElementProperties properties) {
		this.properties = properties;
		if (properties != null) {
			Iterator<ElementProperty> iProps = properties.getProperties().iterator();
			while (iProps.hasNext()) {
				ElementProperty property = iProps.next();
				this.applyProperty(property);
			}
		}
	}
	
	/**
	 * To be overwritten by its subclasses, for it does nothing by default.
	 * This method applies a single property.
	 * @param property the property to apply
	 */
	void applyProperty(ElementProperty property) {
		
	}
	
	/**
	 * Sets the list of assigned <code>Datafield</code> instances
	 * @param datafields the list of <code>Datafield</code> instances
	 */
	public void setDatafields(Vector<Datafield> datafields) {
		// Replaces, rather than appends to, the previous datafields and values. Each datafield
		// gets one fresh value with row id 0 and may be disabled by its master field reference.
		removeDatafields();
		if (datafields != null) {
			oldDatafields = datafields;
			Iterator<Datafield> iDatafields = datafields.iterator();
			while (iDatafields.hasNext()) {
				Datafield datafield = iDatafields.next();
				DatafieldValue datafieldValue = new DatafieldValue(datafield.getName());
				datafieldValue.setType(datafield.getDataType());
				datafieldValue.setDatasourceName(datafield.getDatasourceName());
				datafieldValue.setItemName(datafield.getVisibleValueItem());
				datafieldValue.setDatagroup(datafield.getDatagroup());

				values.add(datafieldValue);
				this.setDatafield(datafield);
			}
		}
	}
	
	public void setDatafieldReferences(Vector<String> datafieldReferences) {
		this.datafields = datafieldReferences;
	}
	
	/**
	 * Re-creates one empty value per datafield after all rows have been removed, so the element
	 * and the shared value set still hold an entry for each field. Requires panelPart to be set.
	 */
	private void setInitialDatafieldValues() {
		Iterator<Datafield> iDatafields = this.oldDatafields.iterator();
		while (iDatafields.hasNext()) {
			Datafield datafield = iDatafields.next();
			DatafieldValue datafieldValue = new DatafieldValue(datafield.getName());
			datafieldValue.setType(datafield.getDataType());
			datafieldValue.setDatasourceName(datafield.getDatasourceName());
			datafieldValue.setItemName(datafield.getVisibleValueItem());
			datafieldValue.setDatagroup(datafield.getDatagroup());
			values.add(datafieldValue);
			panelPart.getFormPanel().getValueSet().addValue(datafieldValue);
		}
	}
	
	public void clearData() {
		if (panelPart != null) {
			Iterator<DatafieldValue> iValues = values.iterator();
			while (iValues.hasNext()) {
				panelPart.getFormPanel().getValueSet().removeValue(iValues.next());
			}
		}
		values = new Vector<DatafieldValue>();
	}

	/**
	 * Processes a single <code>Datafield</code> instance to check whether this
	 * datafield has a master field reference. If so, this element is disabled and a 
	 * corresponding tooltip is set getting informed about the fact you have to complete
	 * the master field first.
	 * @param datafield the <code>Datafield</code> instance
	 */
	void setDatafield(Datafield datafield) {
		// A datafield with a master reference is registered with the form panel as dependent on
		// that master field. It stays disabled until the master field has a value.
		if (datafield.getMasterFieldReference() != null && datafield.getMasterFieldReference().length()> 0) {
			try {
				if (panelPart != null) {
					if (panelPart.getFormPanel() != null) {
						panelPart.getFormPanel().addDetailReference(datafield.getMasterFieldReference(), elementUID);
					}
				}
				else {
					if (ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage("PanelPart is null!");
					}
				}
				thisElement.setEnabled(false);
				String toolTipText = translator.translate("Element ist gesperrt bis das Feld @@1 befüllt ist.");
				toolTipText = toolTipText.replace("@@1", datafield.getMasterFieldReference());
				thisElement.setToolTipText(toolTipText);
				if (ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage(toolTipText);
				}
			}
			catch (Exception ex) {
				new ErrorHandler(ex).show();
			}
		}
	}
	
	/**
	 * Removes all entries within the vector of datafields.
	 */
	void removeDatafields() {
		oldDatafields = new Vector<Datafield>();
		values = new Vector<DatafieldValue>();
	}
	
	/**
	 * Returns the table of <code>DatafieldValue</code> instances
	 * @return the table of <code>DatafieldValue</code> instances
	 */
	public Vector<DatafieldValue> getValues() {
		return values;
	}
	
	public Vector<DatafieldValue> getValues(int nRowId) {
		Vector<DatafieldValue> newValues = new Vector<DatafieldValue>();
		Iterator<DatafieldValue> iValues = getValues().iterator();
		while (iValues.hasNext()) {
			DatafieldValue value = iValues.next();
			if (value.getRowId() == nRowId) {
				newValues.addElement(value);
			}
		}
		return newValues;
	}
	
	/**
	 * Returns the list of assigned <code>Datafield</code> instances
	 * @return the list of assigned <code>Datafield</code> instances
	 */
	public Vector<Datafield> getDatafields() {
		return oldDatafields;
	}
	
	/**
	 * Sets the list of datasources to apply for this form elements server communication.
	 * It is essential that this method is invoked when assigning datafields as well to 
	 * retrieve the datasource corresponding to the datafield.
	 * @param allDatasources the list of datasources
	 */
	public void setAllDatasources(Vector<Datasource> allDatasources) {
		this.allDatasources = allDatasources;
	}
	
	/**
	 * Returns the list of <code>Datasource</code> instances
	 * @return the list of <code>Datasource</code> instances
	 */
	public Vector<Datasource> getDatasources() {
		return allDatasources;
	}
	
	public void setValue(String datafieldName, Object value, Object keyValue) {
		setValue(datafieldName, value, keyValue, 0, true);
	}

	public void setValue(String datafieldName, Object value, int rowId, boolean current, boolean overwritten) {
		setValue(datafieldName, value, null, rowId, current, overwritten);
	}
	
	public void setValue(String datafieldName, Object value, Object keyValue, int rowId, boolean current) {
		setValue(datafieldName, value, keyValue, rowId, current, false);
	}
	
	public void setValue(String datafieldName, Object value, Object keyValue, int rowId, boolean current, boolean overwritten) {
		if (datafieldName == null) {
			return;
		}
		String sKeyName = new String();
		String sItemName = new String();
		String sKeyItemName = new String();
		Datafield datafield = getDatafield(datafieldName);
		if (datafield != null) {
			sKeyName = datafield.getKeyName();
			sItemName = datafield.getVisibleValueItem();
			sKeyItemName = datafield.getKeyValueItem();
		}
		// When the name is this datafield's key name, only the key value is stored.
		// Dependent-field enabling and new value creation are skipped in that case.
		if (sKeyName != null && sKeyName.equals(datafieldName)) {
			setKeyValue(datafieldName, value, rowId);
			return;
		}
		boolean enabled = true;
		// A value that prints as an empty string counts as no input. Dependent (detail) elements
		// are then disabled. A null value leaves them enabled unless the key check below disables
		// them.
		if (value != null) {
			try {
				String sValue = String.valueOf(value);
				if (sValue.length() == 0) {
					enabled = false;
				}
			}
			catch (Exception ex) {
				// do nothing
			}
		}
		if (enabled) {
			// A keyed datafield also needs a non-null, non-empty key value before its dependents
			// are enabled.
			if (sKeyName != null && sKeyName.length() > 0) {
				try {
					if (keyValue == null) {
						enabled = false;
					}
					else {
						String sKeyValue = String.valueOf(keyValue);
						if (ExsoFormSession.getDebugMode()) {
							ExsoFormSession.addDebugMessage("key value form Item " + datafield.getName() + " is " + sKeyValue);
						}
						if (sKeyValue.length() == 0) {
							enabled = false;
						}
					}
				}
				catch (Exception ex) {
					// do nothing
				}
			}
		}
		if (panelPart != null) {
			if (datafield != null) {
				try {
					panelPart.getFormPanel().enableDetailReferences(datafield.getName(), enabled);
					if (sKeyName != null) {
						panelPart.getFormPanel().enableDetailReferences(sKeyName, enabled);
					}
				}
				catch (Exception ex) {
					new ErrorHandler(ex).show();
				}
			}
		}
		Iterator<DatafieldValue> iValues = getValues().iterator();
		boolean bFound = false;
		String sDatasourceName = new String();
		String sGroupName = new String();
		while (iValues.hasNext()) {
			DatafieldValue datafieldValue = iValues.next();
			// Updates every entry with this name and row id. The datasource and group are kept
			// from the last entry with a matching name, so a new row inherits them.
			if (datafieldValue.getName().equals(datafieldName)) {
				sDatasourceName = datafieldValue.getDatasourceName();
				sGroupName = datafieldValue.getDatagroup();
				if (datafieldValue.getRowId() == rowId) {
					bFound = true;
					datafieldValue.setValue(value);
					datafieldValue.setKeyName(sKeyName);
					datafieldValue.setKeyItemName(sKeyItemName);
					datafieldValue.setKeyValue(keyValue);
					datafieldValue.setCurrent(current);
					datafieldValue.setOverwritten(overwritten);
					if (sGroupName.length() == 0) {
						// This line and the next dereference the datafield, which is null when the
						// name is not among this element's datafields.
						datafieldValue.setDatagroup(datafield.getDatagroup());
					}
					datafieldValue.setDatasourceName(datafield.getDatasourceName());
					datafieldValue.setType(datafield.getDataType());
				}
			}
		}
		if (!bFound) {
			// Unknown datafields are never added as new values; only existing entries can be
			// updated for them.
			if (datafield == null) {
				return;
			}
			if (sGroupName.length() == 0) {
				sGroupName = datafield.getDatagroup();
				sKeyName = datafield.getKeyName();
				sKeyItemName = datafield.getKeyValueItem();
			}
			DatafieldValue newValue = new DatafieldValue();
			newValue.setDatasourceName(sDatasourceName);
			newValue.setName(datafieldName);
			newValue.setItemName(sItemName);
			newValue.setKeyName(sKeyName);
			newValue.setKeyItemName(sKeyItemName);
			newValue.setValue(value);
			newValue.setRowId(rowId);
			newValue.setCurrent(current);
			newValue.setDatagroup(sGroupName);
			newValue.setDatasourceName(datafield.getDatasourceName());
			// A new value goes both into this element's list and into the form panel's shared
			// value set, which are kept in sync.
			values.addElement(newValue);
			if (panelPart != null) {
				FormPanel formPanel = panelPart.getFormPanel();
				formPanel.getValueSet().addValue(newValue);
			}
		}
	}
	
	/**
	 * Sets the <code>datafieldKeyName</code> to it's given <code>value</code> in the corresponding <code>DatafieldKeyValue</code>.
	 * @param datafieldKeyName the name of the update <code>DatafieldKeyValue</code>
	 * @param keyValue the value to set
	 * @param rowId the id of the row
	 */
	public void setKeyValue(String datafieldKeyName, Object keyValue, int rowId) {
		if (datafieldKeyName != null && keyValue != null) {
			Iterator<DatafieldValue> iValues = getValues().iterator();
			while (iValues.hasNext()) {
				DatafieldValue datafieldValue = iValues.next();
				if (datafieldValue.getKeyName() != null && datafieldValue.getKeyName().equals(datafieldKeyName)) {
					if (datafieldValue.getRowId() == rowId) {
						datafieldValue.setKeyValue(keyValue);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the key value for the given <code>datafieldKeyName</code>.
	 * @param datafieldKeyName the name of the datafield value
	 * @param rowId the id of the row
	 * @return the key value for the <code>datafieldKeyName</code>
	 */
	public Object getKeyValue(String datafieldKeyName, int rowId) {
		Object keyValue = null;
		if (datafieldKeyName == null) {
			return keyValue;
		}
		Iterator<DatafieldValue> iValues = getValues().iterator();
		while (iValues.hasNext()) {
			DatafieldValue datafieldValue = iValues.next();
			if (datafieldValue.getKeyName() != null && datafieldValue.getKeyName().equals(datafieldKeyName)) {
				if (datafieldValue.getRowId() == rowId) {
					keyValue = datafieldValue.getKeyValue();
				}
			}
		}
		return keyValue;
	}
	
	/**
	 * Returns the value of this element. Returns an empty string by default
	 * and is to be overwritten by subclasses.
	 * @return the value of this element
	 */
	public String getValue() {
		return new String();
	}
	
	/**
	 * Fetches the datasource for this element depending on it's datafields and
	 * general properties.
	 * This method does a lookup for the first <code>datafieldValue</code>.
	 */
	public void lookup() {
		this.lookup(null);
	}

	public void lookup(String sDatafieldName) {
		lookup(sDatafieldName, 0, 0);
	}
	
	/**
	 * Fetches the datasource for this element depending on it's datafields and
	 * <code>datafieldValues</code> for the <code>FormPanelPart</code>.
	 * The <code>sDatafieldName</code> gives information about the datafieldValue
	 * to use for lookup.
	 * 
	 * @param sDatafieldName the name of the <code>datafieldValue</code> to use for lookup
	 */
	public void lookup(String sDatafieldName, int verticalOffset, int rowHeight) {
		ValueSet valueSet = panelPart.getFormPanel().getValueSet();
		lookup(valueSet, sDatafieldName, verticalOffset, rowHeight);
	}
	
	public void lookup(ValueSet valueSet, String sDatafieldName, int verticalOffset, int rowHeight) {
		// Re-entrancy guard: a lookup started while another is still running on this element, for
		// example from the modal dialog below, returns at once. Every exit path below must reset
		// lookupActive, or later lookups on this element are silently ignored.
		if (lookupActive) {
			return;
		}
		if (this.getDatafields() == null) {
			return;
		}
		lookupActive = true;
		
		Datafield datafield;
		if (sDatafieldName == null) {
			// A null name means the first assigned datafield; this throws when the datafield list
			// is empty, because only a null list is caught above.
			datafield = this.getDatafields().get(0);
		}
		else {
			datafield = this.getDatafield(sDatafieldName);
		}
		// Asks the user whether dependent elements may be cleared before the lookup runs. If the
		// user declines, the lookup ends here.
		if (!checkMasterReference(datafield)) {
			lookupActive = false;
			return;
		}
		String sDatasourceName = datafield.getDatasourceName();
		Datasource lookupDatasource = null;
		// The datasource is matched to the datafield by name; the first datasource with that name
		// wins. If none matches, the lookup does nothing beyond the master check.
		Iterator<Datasource> iDatasources = getDatasources().iterator();
		while (iDatasources.hasNext()) {
			Datasource datasource = iDatasources.next();
			if (datasource.getName().equals(sDatasourceName)) {
				lookupDatasource = datasource;
				break;				
			}
		}
		if (ConnectivityManager.getInstance().getDebugMode()) {
			new Hinweis("Lookup mit " + datafield.getName() + ", lookup datasource is " +  lookupDatasource.getName()).show();
		}
		if (lookupDatasource != null) {
			Dataset dataset = null;
			try {
				dataset = dbcomm.getDataset(lookupDatasource, valueSet);
			}
			catch (Exception ex) {
				new ErrorHandler(ex).show();
			}
			// A failed query has already been reported by the ErrorHandler; the guard flag is
			// reset before this early return.
			if (dataset == null) {
				lookupActive = false;
				return;
			}
			// No rows marks a lookup error for the current row. Exactly one row is broadcast
			// without showing a dialog. Two or more rows open a selection dialog.
			if (dataset.getRowCount() == 0) {
				setLookupError(getCurrentRowId(), datafield.getName(), true);
				showLookupErrors();
			}
			else if (dataset.getRowCount() == 1) {
				Dataset lookupResultSet = dataset.getRow(0);
				panelPart.broadcastLookupData(lookupResultSet);
				setLookupError(getCurrentRowId(), datafield.getName(), false);
			}
			else {
				try {
					int nHeight = getHeight();
					Point screenPoint = getLocationOnScreen();
					screenPoint = new Point(screenPoint.x, screenPoint.y + verticalOffset);
					Point lookupPoint = new Point();
					int nY = screenPoint.y;
					// With no vertical offset, the dialog opens just below the element. Otherwise
					// it opens at the given offset, which is a row position inside a multi-row
					// element.
					if (verticalOffset  == 0) {
						nY = screenPoint.y + nHeight;
					}
					
					int nX = screenPoint.x;
					lookupPoint.setLocation(nX, nY);
					
					int nScreenHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
					int nScreenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
					int nLookupWidth = 600;
					// The dialog is assumed to be 600 pixels wide. If it would run past the right
					// edge of the screen, its right edge is aligned with the element's right edge
					// instead. Example: x=1500, width 200, screen 1920 gives x = 1500+200-600 =
					// 1100.
					if (nX + nLookupWidth > nScreenWidth) {
						nX = nX + getWidth() - nLookupWidth;
						lookupPoint.setLocation(nX, nY);
					}
				
					((FormPanelPart)getPanelPart()).getColumnCount();
					BasicLookupDialog lookupDialog = null;
					if (new Boolean(EXSOSystemFunctions.getProperty("tabletLookup", "false"))) {
						// The tablet dialog ignores the computed point. It is placed just inside
						// the form scroll pane, shifted 3 pixels right and 3 pixels up, or at the
						// frame origin when the frame is not a FormFrame.
						lookupDialog = new TabletLookupDialog(getParentFrame(), "Auswahl", true, lookupDatasource, valueSet);
						if (parentFrame instanceof FormFrame) {
							lookupPoint.setLocation(((FormFrame)parentFrame).getFormScrollPane().getLocationOnScreen());
							int pX = lookupPoint.x + 3;
							int pY = lookupPoint.y - 3;
							lookupPoint.setLocation(pX, pY);
						}
						else {
							lookupPoint.setLocation(this.parentFrame.getLocation());
						}
						lookupDialog.setLocation(lookupPoint);
					}
					else {
						lookupDialog = new LookupDialog(getParentFrame(), "Auswahl", true, lookupDatasource);
						// If the dialog would extend below the screen, it is moved above the
						// element or row. When there is not enough room above, it is shrunk to the
						// height above the row and pinned to y=0.
						if (lookupPoint.getY() + lookupDialog.getHeight() > nScreenHeight) {
							if (verticalOffset == 0) {
								nY -= nHeight;
							}
							else {
								nY -= rowHeight;
							}
							if (nY - lookupDialog.getHeight() - nHeight > 0) {
								lookupPoint.setLocation(nX, nY - lookupDialog.getHeight());
							}
							else {
								lookupDialog.setSize(new Dimension(lookupDialog.getWidth(), nY));
								lookupPoint.setLocation(nX, 0);
							}
						}
						lookupDialog.setLocation(lookupPoint);
					}
					lookupDialog.setZoomFactor(this.getZoomFactor());
					// The quadrant rotation is taken from the parent frame only when it is a
					// FormFrame.
					if (parentFrame instanceof FormFrame) {
						lookupDialog.setQuadrantRotation(((FormFrame)parentFrame).getQuadrantRotationForLookup());
					}
					lookupDialog.setDataset(dataset);
					lookupDialog.setVisible(true);
					setLookupError(getCurrentRowId(), datafield.getName(), false);
					// Nothing is applied on cancel or with no selection. On a choice, data tied to
					// this datafield is cleared first, so the broadcast values do not mix with the
					// old ones.
					if (lookupDialog.getOk()) {
						int nSelectedRow = lookupDialog.getSelectedRow();
						if (nSelectedRow > -1) {
							dataset = lookupDialog.getDataset();
							Dataset lookupResultSet = dataset.getRow(nSelectedRow);
							this.panelPart.clearCorrespondendingData(datafield);
							this.panelPart.broadcastLookupData(lookupResultSet);
						}
					}
				}
				catch (Exception ex) {
					lookupActive = false;
					new ErrorHandler(ex).show();
				}
			}
		}
		lookupActive = false;
	}
	
	public boolean fetchKeyValueByVisibleValue(String sDatafieldName) {
		return fetchKeyValueByVisibleValue(sDatafieldName, 0);
	}
	
	public boolean fetchKeyValueByVisibleValue(String sDatafieldName, int rowId) {
		boolean bError = false;
		if (this.getDatafields() == null) {
			return bError;
		}
		
		Datafield datafield;
		if (sDatafieldName == null) {
			datafield = this.getDatafields().get(0);
		}
		else {
			datafield = this.getDatafield(sDatafieldName);
		}
		// Marks only this element's values in the shared set as current for the row id, so the
		// query below is filtered by that row.
		ValueSet valueSet = panelPart.getFormPanel().getValueSet();
		Iterator<DatafieldValue> iValues = valueSet.getValues().iterator();
		while (iValues.hasNext()) {
			DatafieldValue value = iValues.next();
			if (this.getDatafield(value.getName()) != null) {
				value.setCurrent(false);
				if (value.getRowId() == rowId) {
					value.setCurrent(true);
				}
			}
		}

		
		String sDatasourceName = datafield.getDatasourceName();
		Datasource lookupDatasource = null;
		Iterator<Datasource> iDatasources = getDatasources().iterator();
		while (iDatasources.hasNext()) {
			Datasource datasource = iDatasources.next();
			if (datasource.getName().equals(sDatasourceName)) {
				lookupDatasource = datasource;
				break;				
			}
		}
		if (lookupDatasource != null) {
			try {
				String keyValueItem = datafield.getKeyValueItem();
				if (keyValueItem != null && keyValueItem.length() > 0) {
					Dataset dataset = dbcomm.getDataset(lookupDatasource, valueSet);
					// Takes the key from the first row only. An empty result, a missing key item
					// or a null key is reported through the error text and returns true.
					if (dataset != null && dataset.getRowCount() > 0) {
						Dataset rowSet = dataset.getRow(0);
						if (rowSet.contains(keyValueItem)) {
							rowSet.next();
							Object keyValue = rowSet.getValue(keyValueItem);
							this.setKeyValue(datafield.getKeyName(), keyValue, rowId);
							if (keyValue == null) {
								bError = true;
								this.addErrorText(translator.translate("Kein Schlüssel zum Feldinhalt für Datenfeld ") + datafield.getName() + translator.translate(" gefunden!"));
							}
						}
						else {
							bError = true;
							this.addErrorText(translator.translate("Kein Schlüssel zum Feldinhalt für Datenfeld ") + datafield.getName() + translator.translate(" gefunden!"));
						}
					}
					else {
						bError = true;
						this.addErrorText(translator.translate("Kein Schlüssel zum Feldinhalt für Datenfeld ") + datafield.getName() + translator.translate(" gefunden!"));
					}
				}
				else {
					bError = true;
					this.addErrorText(translator.translate("Kein Schlüssel-Item zugewiesen für Datenfeld ") + datafield.getName() + ".");
				}
			}
			catch (Exception ex) {
				bError = true;
				this.addErrorText(translator.translate("Schlüssel für Datenfeld ") + datafield.getName() + translator.translate(" kann nicht ermittelt werden.\r\n" + ex));
			}
		}
		return bError;
	}
	
	public JFrame getParentFrame() {
		// Finds the nearest enclosing JFrame once and caches it. It stays null if the element is
		// not yet inside a frame.
		if (parentFrame == null) {
			Container container = getParent();
			while (container != null) {
				if (container instanceof JFrame) {
					parentFrame = (JFrame)container;
					break;
				}
				container = container.getParent();
			}
		}
		return parentFrame;
	}
	
	/**
	 * Do nothing per default. Must be overwritten by subclasses with
	 * own renderer and editors.
	 */
	public void refreshRenderersAndEditors() {
	}
	
	/**
	 * Tests this elements <code>Vector</code> of datafields for
	 * the <code>Datafield</code> with the given <code>datafieldName</code>.
	 * If found, the <code>Datafield</code> instance is returned. Null otherwise.
	 * 
	 * @param datafieldName	the name of the <code>Datafield</code> to search for
	 * @return the matching <code>Datafield</code> or null
	 */
	public Datafield getDatafield(String datafieldName) {
		Datafield datafieldToReturn = null;
		Iterator<Datafield> iDatafields = this.getDatafields().iterator();
		while (iDatafields.hasNext()) {
			Datafield datafield = iDatafields.next();
			String sName = datafield.getName();
			if (sName.equals(datafieldName)) {
				datafieldToReturn = datafield;
				break;
			}
		}
		return datafieldToReturn;
	}
	
	public void setMaxRowId(int maxRowId) {
		this.maxRowId = maxRowId;
	}
	
	public int getMaxRowId() {
		return maxRowId;
	}
	
	/**
	 * Removes every value whose row id is in the array, from both this element and the shared
	 * value set. If nothing remains, the empty initial values are restored.
	 */
	public void removeDeletedData(int[] rowId) {
		Vector<DatafieldValue> dataToRemove = new Vector<DatafieldValue>();
		Iterator<DatafieldValue> iValues = values.iterator();
		while (iValues.hasNext()) {
			DatafieldValue value = iValues.next();
			for (int i = 0; i < rowId.length; i++) {
				if (value.getRowId() == rowId[i]) {
					dataToRemove.add(value);
				}
			}
		}
		Iterator<DatafieldValue> iRemove = dataToRemove.iterator();
		while (iRemove.hasNext()) {
			DatafieldValue valueToRemove = iRemove.next();
			values.remove(valueToRemove);
			panelPart.getFormPanel().getValueSet().removeValue(valueToRemove);
		}
		if (values.size() == 0) {
			setInitialDatafieldValues();
		}
	}
	
	public void removeDeletedDataFromRow(int maxRowId) {
		Vector<DatafieldValue> dataToRemove = new Vector<DatafieldValue>();
		// A maxRowId of zero or less removes all rows. Otherwise only rows with an id at or above
		// maxRowId are removed.
		if (maxRowId <= 0) {
			Iterator<DatafieldValue> iValues = values.iterator();
			while (iValues.hasNext()) {
				dataToRemove.addElement(iValues.next());
			}
		}
		else {
			Iterator<DatafieldValue> iValues = values.iterator();
			while (iValues.hasNext()) {
				DatafieldValue value = iValues.next();
				if (value.getRowId() >= maxRowId) {
					dataToRemove.add(value);
				}
			}
		}
		Iterator<DatafieldValue> iRemove = dataToRemove.iterator();
		while (iRemove.hasNext()) {
			DatafieldValue valueToRemove = iRemove.next();
			values.remove(valueToRemove);
			panelPart.getFormPanel().getValueSet().removeValue(valueToRemove);
		}
		if (values.size() == 0) {
			setInitialDatafieldValues();
		}
	}
	
	public void setZoomFactor(int zoomFactor) {
		this.zoomFactor = zoomFactor;
	}
	
	public int getZoomFactor() {
		return zoomFactor;
	}
	
	public void setCurrentValue(int nCurrentValue) {
		boolean bFound = false;
		Iterator<DatafieldValue> iValues = values.iterator();
		while (iValues.hasNext()) {
			DatafieldValue value = iValues.next();
			if (value.getRowId() != nCurrentValue) {
				value.setCurrent(false);
			}
			else {
				value.setCurrent(true);
				bFound = true;
			}
		}
		if (!bFound) {
			iValues = values.iterator();
			while (iValues.hasNext()) {
				DatafieldValue value = iValues.next();
				if (value.getRowId() == 0) {
					value.setCurrent(true);
				}
			}
		}
	}
	
	/**
	 * Validates every non-empty value against its datafield's regex, which must match the whole
	 * string. Any mismatch makes the check fail, and every mismatch is
	 * appended to the error text.
	 */
	public boolean check() {
		boolean bCheck = true;
		Vector<Datafield> datafields = this.getDatafields();
		Iterator<Datafield> datafieldIterator = datafields.iterator();
		while (datafieldIterator.hasNext()) {
			Datafield datafield = datafieldIterator.next();
			if (datafield.getRegex() != null && datafield.getRegex().length() > 0) {
				String regex = datafield.getRegex();
				Iterator<DatafieldValue> valueIterator = values.iterator();
				while (valueIterator.hasNext()) {
					DatafieldValue datafieldValue = valueIterator.next();
					if (datafieldValue.getName().equals(datafield.getName())) {
						Object value = datafieldValue.getValue();
						if (value == null) {
							continue;
						}
						String sValue = value.toString();
						if (sValue != null && sValue.length() > 0) {
							if (Pattern.matches(regex, sValue)) {
								// a match keeps the outcome of earlier values
							}
							else {
								bCheck = false;
								this.addErrorText("Der Inhalt entspricht nicht dem regulären Ausdruck " + regex);
							}
							if (ExsoFormSession.getDebugMode()) {
								ExsoFormSession.addDebugMessage("regular expression '" + regex + "' matches value '" + sValue + "? " + bCheck);
							}
							
						}
					}
				}
			}
		}
		return bCheck;
	}
	
	public boolean check(boolean softCheck) {
		return true;
	}
	
	public void enableDesignMode(boolean isInDesignMode) {
		setSelected(false, isInDesignMode);
	}
	
	public ElementProperty getMainProperty() {
		return null;
	}
	
	/**
	 * Sets the flag indicating whether this element might contain several <code>Datasources</code> or <code>Datafields</code>.
	 * @param isMultiRowCapable the flag to indicate multi record capability
	 */
	public void setMultiRowCapable(boolean isMultiRowCapable) {
		this.isMultiRowCapable  = isMultiRowCapable;
	}
	
	/**
	 * Returns the flag indicating whether this element might contain multiple records or datafields.
	 * @return the flag indicating multiple records
	 */
	public boolean getMultiRowCapable() {
		return isMultiRowCapable;
	}
	
	/***
	 * Utility method to store text messages currently this might be an error message
	 * @param errorTextString
	 */
	public void addErrorText(String errorTextString) {
		this.errorText.append(errorTextString);
		this.errorText.append("\r\n");
	}
	
	/**
	 * Returns the current row id. Is 0 by default and must be overwritten for other usage.
	 * Applies only to multi record capable instances.
	 * @return the current row id
	 */
	public int getCurrentRowId() {
		return 0;
	}
	
	/**
	 * Returns the error text concatenated from all single errors on checking
	 * @return the error text
	 */
	public String getErrorText() {
		return this.errorText.toString();
	}
	
	/**
	 * Clears any stored error messages
	 */
	public void clearErrorText() {
		this.errorText = new StringBuffer();
	}
	
	/**
	 * Tracks the datafield names with lookup errors for each row; names are never duplicated. A
	 * null name may be stored or removed the same way as any other name.
	 */
	public void setLookupError(int nRow, String datafieldName, boolean bError) {
		ArrayList<String> rowErrors = lookupErrorHashtable.get(new Integer(nRow));
		if (rowErrors == null) {
			rowErrors = new ArrayList<String>();
		}
		if (bError) {
			if (!rowErrors.contains(datafieldName)) {
				rowErrors.add(datafieldName);
			}
		}
		else {
			if (rowErrors.contains(datafieldName)) {
				rowErrors.remove(datafieldName);
			}
		}
		lookupErrorHashtable.put(new Integer(nRow), rowErrors);
		showLookupErrors();
	}
	
	public void clearLookupErrors(int nRow) {
		lookupErrorHashtable.put(new Integer(nRow), new ArrayList<String>());
		showLookupErrors();
	}
	
	public ArrayList<String> getLookupErrors(int nRow) {
		return lookupErrorHashtable.get(new Integer(nRow));
	}
	
	public void showLookupErrors() {
		
	}
	
	public void clearChangedValues(int nRowId) {
		
	}
	
	MouseWheelEvent cloneEvent(MouseWheelEvent e) {
		// Re-targets a wheel event to the form scroll pane at position 1,1, so scrolling over this
		// element scrolls the whole form.
		MouseWheelEvent event = new MouseWheelEvent(
			((FormPanelPart)getPanelPart()).getFormPanel().getFormScrollPane(),	
			e.getID(),
		    e.getWhen(), 
		    e.getModifiers(),
		    1,
		    1, 
		    e.getClickCount(),
		    false,
		    e.getScrollType(),
		    e.getScrollAmount(),
		    e.getWheelRotation());
		return event;
	}
	
	public Component getFocusableComponent() {
		return null;
	}
	
	public void setElementUID(String elementUID) {
		this.elementUID = elementUID;
	}
	
	public String getElementUID() {
		return elementUID;
	}
	
	public int getPreferredDatatype() {
		return Datafield.TYPE_STRING;
	}
	
	public boolean hasContent() {
		boolean hasContent = false;
		Iterator<DatafieldValue> valueIterator = values.iterator();
		while (valueIterator.hasNext()) {
			DatafieldValue value = valueIterator.next();
			if (value.getValue() != null || value.getKeyValue() != null) {
				hasContent = true;
				break;
			}
		}
		return hasContent;
	}
	
	/**
	 * Returns true, if it is allowed to change data of the detail references.
	 * Important for changes of the master field values, while this element
	 * is a dependent one <b>and</b> has already data.
	 * @param datafield the datafield to check, the first datafield if null
	 * @return true if the depending data may be changed
	 */
	public boolean checkMasterReference(Datafield datafield) {
		// Returns true when there are no dependents, or when the user agrees to clear them.
		// Dependents are found by this datafield's name. On an exception the method returns false
		// after reporting it.
		boolean clearDependingData = false;
		if (datafield == null) {
			datafield = this.getDatafields().get(0);
		}
		try {
			String masterFieldReference = datafield.getName();
			ArrayList<BasicFormElement> dependingElements = panelPart.getFormPanel().detectMasterFieldDependencies(masterFieldReference);
			if (dependingElements != null && dependingElements.size() > 0) {
				StringBuffer sbMessage = new StringBuffer();
				sbMessage.append(translator.translate("Es gibt abhängige Felder, deren Inhalt bei Änderungen in diesem Feld gelöscht werden: \r\n"));
				Iterator<BasicFormElement> elementIterator = dependingElements.iterator();
				while (elementIterator.hasNext()) {
					BasicFormElement formElement = elementIterator.next();
					String sLabel = formElement.getLabel();
					if (sLabel != null && sLabel.length() > 0) {
						sbMessage.append("- ");
						sbMessage.append(sLabel);
						sbMessage.append("\r\n");
					}
				}
				JRUSure ruSure = new JRUSure(panelPart.getFormPanel().getFormFrame(), "Inhalte ändern", true, sbMessage.toString());
				if (ruSure.getOk()) {
					clearDependingData = true;
					Iterator<BasicFormElement> clearElementIterator = dependingElements.iterator();
					while (clearElementIterator.hasNext()) {
						BasicFormElement elementToClear = clearElementIterator.next();
						elementToClear.clearData();
					}
				}
				else {
					clearDependingData = false;
				}
			}
			else {
				clearDependingData = true;
			}
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
		return clearDependingData;
	}

	/**
	 * Passes the enabled state down to the direct children so their inputs follow the panel.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		Component[] allComponents = this.getComponents();
		for (int i = 0; i< allComponents.length; i++) {
			allComponents[i].setEnabled(enabled);
		}
		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage(thisElement.getLabel() + " is enabled? " + String.valueOf(enabled));
		}
	}
	
	public void setToolTipText(String toolTipText) {
		super.setToolTipText(toolTipText);
		Component[] allComponents = this.getComponents();
		for (int i = 0; i < allComponents.length; i++) {
			if (allComponents[i] instanceof JComponent) {
				JComponent component = (JComponent)allComponents[i];
				component.setToolTipText(toolTipText);
			}
		}
	}
	
	public void adjustHeight() {
		
	}
}
