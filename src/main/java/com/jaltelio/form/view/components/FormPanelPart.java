/*
 * Lays out the form elements of one part of a form on a GridBagLayout grid, passes clicks and
 * selection to the owning FormPanel, and loads XML content into the elements. addFormElement
 * places each element and indexes it by datafield name and key name in elementHashtable. It also
 * registers computed fields with the formula model. applyContent and setContent later use that
 * table to find the element for each XML node. selectedElement and lastSelectedElement link
 * selection to the property and datafield editors, which write to the last selected element. A
 * part with a row index can show add and delete buttons that ask FormPanel to duplicate or drop
 * it.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.components.raw.FormulaModel;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A JPanel that holds BasicFormElement children plus filler panels and an iterator button panel,
 * so code that walks getComponents filters with instanceof BasicFormElement.
 */
public class FormPanelPart extends JPanel {

	private FormPanel formPanel = null;
	/**
	 * Gives the anonymous listeners in this class a reference to the panel itself, since this
	 * inside them is the listener.
	 */
	private FormPanelPart thisPanelPart = this;
	/**
	 * The scheme is read once at construction and supplies the button icons, the design-mode grid
	 * colour and the selection strip colour.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private GridBagLayout layout = new GridBagLayout();
	private boolean isSelected = false;
	private BasicFormElement selectedElement = null;
	private BasicFormElement lastSelectedElement = null;
	private boolean isInDesignMode = false;
	/**
	 * Spacers at grid row 256, one per column, that keep the column widths; arrangeColumns
	 * replaces them on every call.
	 */
	private Vector<JPanel> fillPanels = new Vector<JPanel>();
	/**
	 * Holds the elements with computed datafields so their formulas can be evaluated per row.
	 */
	private FormulaModel formulaModel = new FormulaModel(this);
	/**
	 * Node name that marks repetitions of this part in the XML content; also passed to FormPanel
	 * when duplicating or dropping the part.
	 */
	private String identifier = null;
	/**
	 * maxWidth is divided by this value, so it must stay positive; with 780 and 2 columns each
	 * column is 390 pixels wide.
	 */
	private int columnCount = 2; // Default
    private boolean isIterable = false;
    private int maxWidth = 780;
    private ElementProperties properties = null;
    /**
     * Index of this repetition among parts with the same identifier; it selects which XML
     * repetition setContent loads and whether a separator line is painted.
     */
    private int row = 0;
    /**
     * Maps both datafield names and key names to elements; a later element with the same name
     * replaces the earlier entry.
     */
    private Hashtable<String, BasicFormElement> elementHashtable = new Hashtable<String, BasicFormElement>();
    /**
     * Placed in grid column columnCount + 1 by arrangeColumns.
     */
    private JPanel iteratorPanel = new JPanel();
    private NakedButton addButton = new NakedButton(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("add.svg", new Dimension(20,20)), new Dimension(20,20)));
    private NakedButton deleteButton = new NakedButton(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("error.svg", new Dimension(20,20)), new Dimension(20,20)));
    /**
     * Every radio button element added to this part joins this group, so only one of them can be
     * checked at a time.
     */
    private ButtonGroup radioButtonGroup = new ButtonGroup();

	/**
	 * Creates a part without an owner; addFormElement and selectElement outside design mode skip
	 * their calls to the owner when it is null.
	 */
	public FormPanelPart() {
		this(null);
	}
	
	/**
	 * Errors from init are shown through ErrorHandler instead of being thrown, so construction
	 * always returns a panel.
	 */
	public FormPanelPart(FormPanel formPanel) {
		super();
		this.formPanel = formPanel;
		try {
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// getModifiersEx is compared with ==, so only Ctrl alone or Shift alone match; a
				// Ctrl+Shift click falls through to the design-mode check.
				if (e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
					// A Ctrl click only deselects; it does nothing on a part that is not selected.
					if (isSelected) 
						formPanel.deselectPart(thisPanelPart);
				}
				else if (e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK)
					formPanel.selectPartForDesign(thisPanelPart);
				else if (formPanel.isInDesignMode())
					formPanel.selectPartForDesign(thisPanelPart);
				else
					formPanel.setSelectedPanelPart(thisPanelPart);		
			}
		});
		
		this.setBackground(SystemColor.window);
		this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.setLayout(layout);
		
		// iteratorPanel is generated in arrangeColumns()
		addButton.addActionListener(new ActionListener() {
			
			// The handler reads identifier and row when clicked, so a later setRow or
			// setIdentifier changes which part is duplicated.
			@Override
			public void actionPerformed(ActionEvent e) {
				// Add rows to FormView and FormModel
				formPanel.duplicatePart(identifier, row);
			}
		});
		
		deleteButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Like the add button, this passes the identifier and row current at click time.
				formPanel.dropPart(identifier, row);
			}
		});
	}

	/**
	 * Builds the bottom filler row and the iterator buttons; setColumnCount calls it whenever the
	 * column count changes.
	 */
	public void arrangeColumns() {
		// Clear old fillPanels
		Iterator<JPanel> iFillPanels = fillPanels.iterator();
		// Old fillers must be removed first, otherwise fillers for the previous column count would
		// stay in row 256.
		while (iFillPanels.hasNext())
			this.remove(iFillPanels.next());
		fillPanels = new Vector<JPanel>();

		for (int i=0;i<columnCount;i++) {
			JPanel fillPanel = new JPanel();
			// Integer division, so 780 pixels over 3 columns gives fillers 260 pixels wide.
			fillPanel.setPreferredSize(new Dimension(maxWidth/columnCount, 4));
			fillPanel.setMaximumSize(new Dimension(maxWidth/columnCount, 4));
			fillPanel.setOpaque(false);
			// Row 256 puts the fillers below elements placed on lower rows, and weighty 5.0 gives
			// this row most of the spare vertical space.
			this.add(fillPanel,new GridBagConstraints(i,256,1,1,1.0,5.0
					,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
			fillPanels.add(fillPanel);
		}
		JPanel rightFillPanel = new JPanel();
		rightFillPanel.setPreferredSize(new Dimension(10, 1));
		rightFillPanel.setMaximumSize(new Dimension(10, 1));
		rightFillPanel.setOpaque(false);
		// A narrow column with zero weight between the form columns and the iterator buttons.
		this.add(rightFillPanel,new GridBagConstraints(columnCount,256,1,1,0.0,0.0
				,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		
		// Add iterator buttons
		iteratorPanel.setOpaque(false);
		iteratorPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,5,false,false));
		iteratorPanel.add(addButton);
		iteratorPanel.add(deleteButton);
		// The button panel spans grid rows 0 to 2 next to the top of the part.
		int iteratorHeight = 3;
		this.add(iteratorPanel,new GridBagConstraints(columnCount + 1,0,1,iteratorHeight,0.0,0.0
				,GridBagConstraints.NORTH,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		revalidate();
	}
	
	/**
	 * Uses selectedElement, so an element must have been selected first.
	 */
	public void refreshSelectedFormElement(ElementPositionProperties positionProperties) {
		refreshFormElement(selectedElement, positionProperties);
	}
	
	/**
	 * Removing and re-adding is how new grid constraints are applied; the re-add also registers
	 * the element again in elementHashtable and, for computed fields, in the formula model.
	 */
	public void refreshFormElement(BasicFormElement element, ElementPositionProperties positionProperties) {
		this.remove(element);
		layout.layoutContainer(thisPanelPart);
		addFormElement(element, positionProperties);
		revalidate();
	}

    /**
     * Saves the scroll position before adding and restores it afterwards, so the view does not
     * jump to the top after the relayout.
     */
    public void addFormElement(BasicFormElement element, ElementPositionProperties positionProperties) {
        int nScrollValue = 0;
        if (formPanel != null) {
            try {
                // Any failure while reading the scroll bar leaves the value at 0, and 0 is never
                // restored.
                nScrollValue = formPanel.getFormScrollPane().getVerticalScrollBar().getValue();
            }
            catch (Exception ex) {}
        }

        // Elements stretch horizontally, and vertically as well only when vertical fill is set.
        int nFill = GridBagConstraints.HORIZONTAL;
        if (positionProperties.getVerticalFill())
            nFill = GridBagConstraints.BOTH;

		// weighty equals the row span, so an element spanning 3 rows gets weight 3.0; the left and
		// right insets are fixed at 4 pixels.
		GridBagConstraints constraints = new GridBagConstraints(positionProperties.getPositionX(),positionProperties.getPositionY(),positionProperties.getWidth(),
				positionProperties.getHeight(),1.0,1.0 * positionProperties.getHeight(),GridBagConstraints.WEST,nFill,
                new Insets(positionProperties.getTopInset(), 4, positionProperties.getBottomInset(), 4),0,0);
		this.add(element, constraints);
		layout.layoutContainer(thisPanelPart);

		Vector<Datafield> datafields = element.getDatafields();
		Iterator<Datafield> iDatafields = datafields.iterator();
		while (iDatafields.hasNext()) {
			Datafield datafield = iDatafields.next();
			// The element is added to the formula model once for each computed datafield it has.
			if (datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL
					|| datafield.getDataType() == Datafield.TYPE_COMPUTED_NUMBER
					|| datafield.getDataType() == Datafield.TYPE_COMPUTED_STRING) 
				formulaModel.addFormElement(element);
			
			// Put new element to hashtable for fast access by datafield name
			if (datafield.getName() != null) 
				elementHashtable.put(datafield.getName(), element);
			// Registering the key name too lets lookups by either name find the element.
			if (datafield.getKeyName() != null)
				elementHashtable.put(datafield.getKeyName(), element);
		}
        if (formPanel != null) {
            // A saved value of 0 is not written back, since it is already the top position.
            if (nScrollValue != 0)
                formPanel.getFormScrollPane().getVerticalScrollBar().setValue(nScrollValue);
            formPanel.revalidate();
        }
		if (element instanceof RadioButtonFormElement) {
			RadioButtonFormElement radioButtonFormElement = (RadioButtonFormElement) element;
			// The focusable component of a radio element is cast to JRadioButton so it can join
			// the part's button group.
			radioButtonGroup.add((JRadioButton) radioButtonFormElement.getFocusableComponent());
		}
    }

	/**
	 * Finds an element either by UID or, when the UID is null, by its top-left grid cell; returns
	 * the first match in component order or null.
	 */
	public BasicFormElement getElementAt(ElementPositionProperties positionProperties) {
		int nX = positionProperties.getPositionX();
		int nY = positionProperties.getPositionY();
		String elementUID = positionProperties.getElementUID();
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++) {
			if (component[i] instanceof BasicFormElement) {
                BasicFormElement element = (BasicFormElement)component[i];
                if (elementUID != null) {
                    if (element.getElementUID().equals(elementUID))
                        return element;
                }
                else {
                    // Only the cell where the element starts matches; cells covered by its width
                    // or height span do not.
                    GridBagConstraints constraints = layout.getConstraints(component[i]);
                    if (constraints.gridx == nX && constraints.gridy == nY)
                        return element;
                }
			}
		}
		return null;
	}
	
	/**
	 * Borders change only in design mode; outside it only the flag changes, which controls the
	 * selection strip painted on the right.
	 */
	public void setSelected(boolean isSelected) {
		if (isInDesignMode) {
			if (isSelected) 
				setBorder(BorderFactory.createLineBorder(PredefinedColors.COLOR_LIGHTGREEN.getColor(),2));
			else {
				setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
				// Remembers the element selected before the part lost focus, so the property
				// editors still write to it afterwards.
				lastSelectedElement = getSelectedElement();
			}
		}
		this.isSelected = isSelected;
	}
	
	public void selectElement(BasicFormElement selectedElement) {
		selectElement(selectedElement, true);
	}

	/**
	 * Null or already selected elements are ignored; saveRecent is passed on to FormPanel when it
	 * shows the element properties.
	 */
	public void selectElement(BasicFormElement selectedElement, boolean saveRecent) {
		if (selectedElement == null) {
			return;
		}
		if (selectedElement.isSelected)
			return;
			
		// Must run before selectedElement is overwritten so lastSelectedElement keeps the previous
		// selection.
		saveLastSelectedElement();	
		
        this.selectedElement = selectedElement;
        
		// In design mode the element with the matching UID is marked selected and all other
		// elements are unmarked.
		if (isInDesignMode) {
			formPanel.selectPartForDesign(thisPanelPart);
			Component component[] = getComponents();
			for (int i=0;i<component.length;i++) {
				if (component[i] instanceof BasicFormElement) {
					BasicFormElement tempElement = (BasicFormElement)component[i];
					String elementUID = tempElement.getElementUID();
					if (elementUID.equals(selectedElement.getElementUID())) {
                        if (ExsoFormSession.getDebugMode()) 
                            ExsoFormSession.addDebugMessage("---> " + elementUID + " found!\r\n");                            
						tempElement.setSelected(true, isInDesignMode);
						formPanel.showElementProperties(elementUID, saveRecent);
					}
					else {
                        if (ExsoFormSession.getDebugMode()) 
                            ExsoFormSession.addDebugMessage(tempElement.getElementUID() + "\r\n");                            
						tempElement.setSelected(false, isInDesignMode);
					}
				}
			}
		}
		else if (formPanel != null)
			formPanel.setSelectedPanelPart(thisPanelPart);		
	}
	
	/**
	 * Copies the current selection into lastSelectedElement before a new one is set.
	 */
	private void saveLastSelectedElement() {
		lastSelectedElement = selectedElement;
	}
	
	public void clearLastSelectedElement() {
		lastSelectedElement = null;
	}
	
	/**
	 * Writes to lastSelectedElement, not selectedElement, and does nothing when it is null.
	 */
	public void applyPropertiesToLastSelectedElement(ElementProperties properties) {
		if (lastSelectedElement != null) {
			lastSelectedElement.applyElementProperties(properties);
			revalidate();
		}
	}
	
	/**
	 * Builds references as group plus dot plus name, so group order and name total give
	 * order.total; elementHashtable is not updated here.
	 */
	public void applyDatafields(Vector<Datafield> datafields) {
		if (lastSelectedElement != null) {
			lastSelectedElement.setDatafields(datafields);
			Vector<String> datafieldReferences = new Vector<String>();
			Iterator<Datafield> iDatafields = datafields.iterator();
			while (iDatafields.hasNext()) {
				Datafield datafield = iDatafields.next();
				String reference = datafield.getDatagroup() + "." + datafield.getName();
				datafieldReferences.addElement(reference);
			}
			lastSelectedElement.setDatafieldReferences(datafieldReferences);
		}
	}

	public void deselectAllElements() {
		deselectAllElements(false);
	}
	
	/**
	 * By default selectedElement is kept, which lets switchSelection reselect it after deselecting
	 * all elements.
	 */
	public void deselectAllElements(boolean clearSelectedElement) {
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++) {
			if (component[i] instanceof BasicFormElement) {
				BasicFormElement tempElement = (BasicFormElement)component[i];
				tempElement.setSelected(false, isInDesignMode);
			}
		}
		if (clearSelectedElement) 
			this.selectedElement = null;
	}

	public BasicFormElement getSelectedElement() {
		return selectedElement;
	}

	/**
	 * Rebuilds position properties from the element's grid constraints; the insets are not copied,
	 * and vertical fill is only set when the fill is BOTH.
	 */
	public ElementPositionProperties getPositionProperties(BasicFormElement element) {
		ElementPositionProperties positionProperties = new ElementPositionProperties();
		GridBagConstraints constraints = layout.getConstraints(element);
		positionProperties.setPositionX(constraints.gridx);
		positionProperties.setPositionY(constraints.gridy);
		positionProperties.setWidth(constraints.gridwidth  );
		positionProperties.setHeight(constraints.gridheight);
		if (constraints.fill == GridBagConstraints.BOTH) 
			positionProperties.setVerticalFill(true);
		
		return positionProperties;
	}
	
	/**
	 * Passes the mode to every element and turns the fillers into visible grid-coloured strips, so
	 * the column widths show while designing.
	 */
	public void enableDesignMode(boolean isInDesignMode) {
		this.isInDesignMode = isInDesignMode;
		
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++)
			if (component[i] instanceof BasicFormElement) 
				((BasicFormElement)component[i]).enableDesignMode(isInDesignMode);
		
		Iterator<JPanel> iFillPanels = this.fillPanels.iterator();
		while (iFillPanels.hasNext()) {
			JPanel fillPanel = iFillPanels.next();
			if (this.isInDesignMode) {
				fillPanel.setOpaque(true);
				fillPanel.setBorder(BorderFactory.createLineBorder(this.getBackground(), 1));
				fillPanel.setBackground(colorScheme.getTableGridColor());
			}
			else {
				fillPanel.setOpaque(false);
				fillPanel.setBorder(null);
				
			}
		}
	}

	public boolean getDesignMode() {
		return isInDesignMode;
	}
	
	/**
	 * Copies values from the first row of a lookup result into every element datafield bound to
	 * the result's datasource or lookup datasource, then recomputes formulas for row 0.
	 */
	public void broadcastLookupData(Dataset lookupResultSet) {
		// Moves the dataset to its first row before any value is read.
		lookupResultSet.next();
		Datasource datasource = lookupResultSet.getDatasource();
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++) {
			if (component[i] instanceof BasicFormElement) {
				BasicFormElement formElement = (BasicFormElement)component[i];
				Vector<Datafield> datafields = formElement.getDatafields();
				Iterator<Datafield> iDatafields = datafields.iterator();
				while (iDatafields.hasNext()) {
					Datafield datafield = iDatafields.next();
					// For datafields from the same datasource, lookup errors and changed values
					// for the current row are cleared even when no value was found.
					if (datafield.getDatasourceName().equals(datasource.getName())) {
						Object value = null;
						Object keyValue = null;
						if (lookupResultSet.contains(datafield.getVisibleValueItem()))
							value = lookupResultSet.getValue(datafield.getVisibleValueItem());
						if (datafield.getKeyValueItem() != null
								&& lookupResultSet.contains(datafield.getKeyValueItem()))
							keyValue = lookupResultSet.getValue(datafield.getKeyValueItem());

						if (value != null || keyValue != null)
							formElement.setValue(datafield.getName(), value, keyValue);
						formElement.clearLookupErrors(formElement.getCurrentRowId());
                        formElement.clearChangedValues(formElement.getCurrentRowId());
					}
					
					// Set value to datafield of LookupDatasource
					if (datafield.getLookupDatasourceName() != null
							&& datafield.getLookupDatasourceName().equals(datasource.getName())) {
						Object value = null;
						Object keyValue = null;
						if (datafield.getLookupVisibleValueItem() != null
								&& lookupResultSet.contains(datafield.getLookupVisibleValueItem()))
							value = lookupResultSet.getValue(datafield.getLookupVisibleValueItem());
						// The key value is taken from the lookup only when the datafield itself
						// has a key item.
						if (datafield.getLookupKeyValueItem() != null
								&& datafield.getKeyValueItem() != null
								&& lookupResultSet.contains(datafield.getLookupKeyValueItem()))
							keyValue = lookupResultSet.getValue(datafield.getLookupKeyValueItem());

						// For lookup datasources, errors are cleared and shown again only when a
						// value or key was found.
						if (value != null || keyValue != null) {
							formElement.setValue(datafield.getName(), value, keyValue);
							formElement.clearLookupErrors(formElement.getCurrentRowId());
                            formElement.clearChangedValues(formElement.getCurrentRowId());
							formElement.showLookupErrors();
                        }
					}
				}
			}
		}
		computeAllFormulas(0);
	}
	
	/**
	 * Negative row ids are ignored, so calling this for a table with no rows does nothing.
	 */
	public void computeAllFormulas(int nRowId) {
		if (nRowId < 0)
			return;
		formulaModel.computeAllFormulas(nRowId);
	}

	public FormPanel getFormPanel() {
		return formPanel;
	}
	
	/**
	 * Empties every datafield that shares the source's datasource, the source datafield included,
	 * setting the text to "" and the key to null.
	 */
	public void clearCorrespondendingData(Datafield sourceDatafield) {
		String datasourceName = sourceDatafield.getDatasourceName();
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++) {
			if (component[i] instanceof BasicFormElement) {
				BasicFormElement formElement = (BasicFormElement)component[i];
				Vector<Datafield> datafields = formElement.getDatafields();
				Iterator<Datafield> iDatafields = datafields.iterator();
				while (iDatafields.hasNext()) {
					Datafield datafield = iDatafields.next();
					if (datafield.getDatasourceName().equals(datasourceName))
						formElement.setValue(datafield.getName(), "", null);
				}
			}
		}
	}
	
	/**
	 * Clears every element, fills them from the XML document and then handles the distribution
	 * list; the fresh count table makes table rows start at 0 on each load.
	 */
	public void applyContent(Document dContent) {
		Component component[] = thisPanelPart.getComponents(); 
		if (component == null)
			return;
		for (int i=0;i<component.length;i++) 
			if (BasicFormElement.class.isAssignableFrom(component[i].getClass())) {
				BasicFormElement formElement = (BasicFormElement)component[i];
				// Clearing first stops values missing from the new document from staying on
				// screen.
				formElement.clearData();
			}
		
		Hashtable<String, Integer> valueCountHashtable = new Hashtable<String, Integer>();
		Element eRoot = dContent.getDocumentElement();
		setContent(eRoot, elementHashtable, valueCountHashtable);
		
		// Code area for non-standard elements
		// ...Instances
		NodeList nodeList = eRoot.getElementsByTagName("ef:distribution");
		// Only the first distribution element is read, and its children go to the element
		// registered under ef:instance.
		if (nodeList.getLength() > 0) {
			BasicFormElement formElement = elementHashtable.get("ef:instance");
			if (formElement != null) {
				formElement.clearData();
				Element eDistribution = (Element)nodeList.item(0);
				NodeList instances = eDistribution.getChildNodes();
				for (int i=0;i<instances.getLength();i++) {
					Node node = instances.item(i);
					if (node instanceof Element) {
						Element instance = (Element)node;
						String sValue = instance.getTextContent();
						// The row index is the child node index, and text nodes count too, so
						// whitespace between instances shifts the rows.
						formElement.setValue("instance", sValue, null, i, false);
					}
				}
			}
		}
		
		revalidate();
	}
	
	/**
	 * Walks the DOM recursively and writes each node's text to the element registered under the
	 * node name; the count table numbers repeated names so they fill consecutive table rows.
	 */
	public void setContent(Node eValue, Hashtable<String, BasicFormElement> elementHashtable, Hashtable<String, Integer> valueCountHashtable) {
		String datafieldName = eValue.getNodeName();
		// The first occurrence of a name gets count 0 and each later one adds 1, so three price
		// nodes go to rows 0, 1 and 2.
		if (valueCountHashtable.get(datafieldName) == null) 
			valueCountHashtable.put(datafieldName, new Integer(0));
		else {
			int nCount = valueCountHashtable.get(datafieldName);
			nCount++;
			valueCountHashtable.put(datafieldName, new Integer(nCount));
		}

		BasicFormElement formElement = elementHashtable.get(datafieldName);
		if (formElement != null) {
			if (TableFormElement.class.isAssignableFrom(formElement.getClass())) {
				TableFormElement tableElement = (TableFormElement) formElement;
				// A table without rows gets an empty one first, so there is a row to write into.
				if (tableElement.getMaxRowId() < 0)
					tableElement.addEmptyRow();
				int nRowId = valueCountHashtable.get(datafieldName);
				String sContent = eValue.getTextContent();
				// The value is overwritten only for editable computed decimal fields or when no
				// datafield matches the name; all other known fields are not overwritten.
				boolean isValueOverwritten = true;
				if (tableElement.getDatafields() != null) {
					Datafield datafield = tableElement.getDatafield(datafieldName);
					if (datafield != null) {
						// Only editable computed decimal datafields are overwritten
						if (datafield.getDataType() != Datafield.TYPE_COMPUTED_DECIMAL)
							isValueOverwritten = false;
						else if (!datafield.getEditable())
							isValueOverwritten = false;
					}
				}
				tableElement.setValue(datafieldName, sContent, null, nRowId, false, isValueOverwritten);
				// Formulas for that row are recomputed right away so computed cells follow each
				// loaded value.
				computeAllFormulas(nRowId);
				tableElement.adjustHeight();
			}
			else {
                String sContent = eValue.getTextContent();
                if (ExsoFormSession.getDebugMode())
                    ExsoFormSession.addDebugMessage(formElement.getLabel() +  " - setContent: " + datafieldName + ": " + sContent);
				// Non-table elements take each value as it comes, so for a repeated name the last
				// one stays.
				formElement.setValue(datafieldName, sContent, null);
			}
		}

		// Iterable check
		String nodeName = eValue.getNodeName();
		// A node named like this part's identifier is a repetition, and only the repetition at
		// index row is loaded into this part.
		if (nodeName != null && nodeName.length() > 0 && nodeName.equals(getIdentifier())) {
            if (ExsoFormSession.getDebugMode())
                ExsoFormSession.addDebugMessage("node " + nodeName + " is iterable! Row = " + String.valueOf(row));

            Node parentNode = eValue.getParentNode();
			if (parentNode == null) 
				if (ExsoFormSession.getDebugMode())
					ExsoFormSession.addDebugMessage("parentNode is NULL!");
			Element parentElement = (Element)parentNode;
            // getElementsByTagName searches all descendants in document order, so the part with
            // row 1 takes the second matching node and skips the others.
            NodeList nodeList = parentElement.getElementsByTagName(getIdentifier());
            if (ExsoFormSession.getDebugMode())
                ExsoFormSession.addDebugMessage("parentNode " + parentNode.getNodeName() + " has " + String.valueOf(nodeList.getLength()) + "entries.");
			if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(row) == eValue) {
				Node node = nodeList.item(row);			
				NodeList detailContent = node.getChildNodes();
				for (int i=0;i<detailContent.getLength();i++) {
					Node nodeToApply = detailContent.item(i);
                    if (ExsoFormSession.getDebugMode()) {
                        try {
                            ExsoFormSession.addDebugMessage("applying " + nodeToApply.getNodeName() + " = " + nodeToApply.getTextContent());
                        }
                        catch (Exception ignore) {
                            // A single exception shall not stop processing the whole file
                            ExsoFormSession.addDebugMessage("Exception: " + ignore);
                        }
                    }
                    // Children of the chosen repetition are applied through the same counter, so
                    // its table rows are numbered in document order.
                    setContent(nodeToApply, elementHashtable, valueCountHashtable);
				}
			}
		}
		else { // Not iterable element
			// Any other node passes all of its children through the same walk.
			NodeList lContent = eValue.getChildNodes();
			for (int i=0;i<lContent.getLength();i++) {
				Node node = lContent.item(i);
				setContent(node, elementHashtable, valueCountHashtable);
			}
		}
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Rebuilds the fillers at once for the new column count.
	 */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		arrangeColumns();
	}
	
	public int getColumnCount() {
		return columnCount;
	}
	
	/**
	 * Sets each element's preferred width to the column width times its grid width; with 780
	 * pixels, 2 columns and width 2 that gives 780. The height is the element's own preferred
	 * height after zooming.
	 */
	public void setZoomFactor(int zoomFactor) {
		Component component[] = getComponents(); 
		// Resets 0 to the default of 2 before maxWidth is divided by the column count.
		if (getColumnCount() == 0)
			setColumnCount(2); // Default-Wert setzen, falls 0
				Iterator<JPanel> iFillPanels;
				for (int i=0;i<component.length;i++) 
					if (component[i] instanceof BasicFormElement) {
				BasicFormElement formElement = (BasicFormElement)component[i];
				formElement.setZoomFactor(zoomFactor);
				int nWidth = layout.getConstraints(component[i]).gridwidth;
				int nElementWidth = maxWidth / getColumnCount();
				formElement.setPreferredSize(new Dimension(nElementWidth * nWidth, (int) formElement.getPreferredSize().getHeight()));
			}
			
			iFillPanels = this.fillPanels.iterator();
			while (iFillPanels.hasNext()) {
				JPanel fillPanel = iFillPanels.next();
				// Filler height here is 5 pixels, against 4 in arrangeColumns.
				fillPanel.setPreferredSize(new Dimension(maxWidth/columnCount, 5));
			}
            layout.layoutContainer(thisPanelPart);
        revalidate();
		repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		int nHeight = this.getHeight();
		int nWidth = this.getWidth();
		if (isInDesignMode) {
			for (int y=0;y < nHeight;y+=20)
				for (int x=0;x < nWidth;x+=20) {
					// Dots are every 20 pixels, and those where both coordinates are multiples of
					// 100 are darker to mark larger steps.
					if (x%100 == 0 && y%100 == 0)
						g.setColor(Color.gray);
					else
						g.setColor(Color.lightGray);
    				// A zero-size rectangle draws a single pixel.
    				g.drawRect(x, y, 0, 0);
                }
		}
		
		if (isSelected) {
			g.setColor(colorScheme.getSelectionBackground());
			// A 13-pixel strip along the right edge marks the selected part.
			g.fillRect(getWidth() - 13, 0, 13, getHeight());
		}
		
		// Row 0 gets no top line, so lines only separate one repetition from the next.
		if (row > 0) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.setColor(colorScheme.getTableGridColor());
			g2d.setStroke(new BasicStroke(2));
			g2d.drawLine(0, 0, nWidth, 0);
		}
	}

	/**
	 * Selects the first element, in component order, whose UID differs from the current one; with
	 * no such element it deselects all elements and selects the current one again.
	 */
	public void switchSelection() {
		BasicFormElement elementToSelect = null;
		BasicFormElement elementToDeselect = getSelectedElement();
		if (elementToDeselect != null) {
			String elementUID = elementToDeselect.getElementUID();
			if (elementUID == null || elementUID.length() == 0)
				new Hinweis("ElementUID leer!").show();
			Component component[] = getComponents();
			for (int i=0;i<component.length;i++)
				if (component[i] instanceof BasicFormElement) {
				BasicFormElement formElement = (BasicFormElement)component[i];
				if (!formElement.getElementUID().equals(elementUID)) {
					elementToSelect = formElement;
					break;
				}
			}
		}
		if (elementToSelect != null) 
			selectElement(elementToSelect);
		else {
			deselectAllElements();
			selectElement(elementToDeselect);
		}
	}			

	/**
	 * Enables or disables every element in the part.
	 */
	public void setEditable(boolean isEditable) {
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++)
			if (component[i] instanceof BasicFormElement)
				((BasicFormElement)component[i]).setEnabled(isEditable);
	}
	
	/**
	 * Also attaches the listener to the children present now, so drags over elements reach it;
	 * children added later do not get it.
	 */
	@Override
	public void addMouseMotionListener(MouseMotionListener listener) {
		super.addMouseMotionListener(listener);
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++)
			component[i].addMouseMotionListener(listener);
	}
	
	/**
	 * Returns a new list of the elements in component order on each call.
	 */
	public ArrayList<BasicFormElement> getElements() {
		ArrayList<BasicFormElement> elementList = new ArrayList<BasicFormElement>();
		Component component[] = getComponents();
		for (int i=0;i<component.length;i++)
			if (component[i] instanceof BasicFormElement) {
				BasicFormElement formElement = (BasicFormElement)component[i];
				elementList.add(formElement);
			}			
		return elementList;
	}
	
	/**
	 * Only takes effect on the next arrangeColumns or setZoomFactor.
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	
	public int getMaxWidth() {
		return maxWidth;
	}
	
	/**
	 * Shows or hides both buttons; the button panel itself stays in the layout.
	 */
	public void setIterable(boolean isIterable) {
		this.isIterable = isIterable;
		addButton.setVisible(isIterable);
		deleteButton.setVisible(isIterable);
	}
	
	public boolean getIterable() {
		return isIterable;
	}
	
	/**
	 * Stores the properties even when null and applies each one in order.
	 */
	public void applyElementProperties(ElementProperties properties) {
		this.properties = properties;
		if (properties != null) {
			Iterator<ElementProperty> iProperties = properties.getProperties().iterator();
			while (iProperties.hasNext()) {
				ElementProperty property = iProperties.next();
				applyProperty(property);
			}
		}
	}
	
	public ElementProperties getElementProperties() {
		return properties;
	}
	
	/**
	 * Only background-color is handled: any other colour value makes the panel transparent, and a
	 * value starting with rgb makes it opaque with the parsed colour.
	 */
	void applyProperty(ElementProperty property) {
		String sName = property.getName();
		Object value = property.getValue();
		if (value != null && sName.equals("background-color")) {
			this.setOpaque(false);
			String sValue = (String)value;
			if (sValue.startsWith("rgb")) {
				this.setOpaque(true);
				Color backgroundColor = new ElementUtilities().composeColor(sValue);
				this.setBackground(backgroundColor);
			}
		}
	}

	/**
	 * Changing the row changes which XML repetition setContent loads, which part the buttons act
	 * on and whether the separator line is painted.
	 */
	public void setRow(int row) {
		this.row = row;
	}
	
	public int getRow() {
		return row;
	}
	
	/**
	 * The column is always 0 and the row comes from the template's next free row counted from 0.
	 */
	public Point getPointForNewElement(FormTemplatePart templatePart) {
		int nRow = 0;
		int nColumn = 0;
		
		nRow = templatePart.getNextRow(0);
		return new Point(nColumn, nRow);
	}
	
	/**
	 * Finds an element by datafield name or key name, as registered by addFormElement.
	 */
	public BasicFormElement getElement(String datafieldName) {
		return elementHashtable.get(datafieldName);
	}
	
	/**
	 * Returns null when no element is registered under the name.
	 */
	public String getElementValue(String datafieldName) {
		String value = null;
		BasicFormElement element = elementHashtable.get(datafieldName);
		if (element != null)
			value = element.getValue();
		return value;
	}
	
	public void adjustHeights() {
		Iterator<BasicFormElement> elementsIterator = getElements().iterator();
		while (elementsIterator.hasNext()) {
			BasicFormElement element = elementsIterator.next();
			element.adjustHeight();
		}
		// Lays out the part immediately so the new heights apply without waiting for revalidation.
		getLayout().layoutContainer(this);
	}
	
}
