package com.jaltelio.form.view;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplateElementSet;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.form.view.components.BasicFormElement;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.form.view.components.FormPanelPart;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Creates the client-side representation of the form based <br>
 * on the given formtemplate. It finds the registered formelements in <br>
 * the repository, instantiates them and configurates them
 * using the given template.
 * 
 * @see com.jaltelio.form.view.ClientElementRepository
 * @see com.jaltelio.form.view.components.FormPanel
 */

public class FormFactory
{
	private FormTemplate formTemplate = null;
	private ValueSet valueSet = new ValueSet();
	/**
	 * Zoom in per cent, handed to each created form element.
	 */
	private int zoomFactor = 100;
	private ClientElementRepository repository = ClientElementRepository.getInstance();
	private UUID workflowStepUID = null;
	private ArrayList<Component> componentsOrderList = null;
	
	/**
	 * Width of the page for each orientation.
	 * The array constitutes the width for portrait (vertical)
	 * and landscape (horizontal).
	 */
	public static int[] PAGEWIDTH = { 700, 1050 };
	
	/**
	 * Constructor with a template.<br>
	 * The template provides the formstructure which <br>
	 * the resulting formpanel will provide in ui use.
	 * @param formTemplate the formtemplate to use
	 */
	public FormFactory(FormTemplate formTemplate)
	{
		this.valueSet = new ValueSet();
		this.formTemplate = formTemplate;
		componentsOrderList = new ArrayList<Component>();
	}
	
	/**
	 * Constructor.
	 */
	public FormFactory()
	{
		this(null);
	}
	
	/**
	 * Sets the template to use in this factory.
	 * @param formTemplate
	 */
	public void setFormTemplate(FormTemplate formTemplate)
	{
		this.valueSet = new ValueSet();
		this.formTemplate = formTemplate;
		componentsOrderList = new ArrayList<Component>();
	}
	
	/**
	 * Creates the formpanel structure based <br>
	 * on the given template in the constructor.
	 * @return formPanel the created formpannel based on the given template.
	 * @throws Exception occurrs if the formpanel cannot be created
	 */
	public FormPanel getForm() throws Exception
	{
		if (formTemplate == null)
			throw new Exception("No form without template!");
		FormPanel formPanel = new FormPanel();
		formPanel.setValueSet(valueSet);
		formPanel.setFormFactory(this);
		// Parts are created in template order, and their focusable components are added to
		// componentsOrderList in that same order.
		Vector<FormTemplatePart> vParts = formTemplate.getTemplateParts();
		Iterator<FormTemplatePart> iParts = vParts.iterator();
		while (iParts.hasNext())
		{
			FormTemplatePart templatePart = iParts.next();
			FormPanelPart panelPart = createPanelPart(formPanel, templatePart);
			formPanel.addFormPanelPart(panelPart);
		}
		// A selected part index of -1 means no part is selected for design.
		if (formTemplate.getSelectedPartIndex() > -1)
		{
			formPanel.selectPartForDesign(formTemplate.getSelectedPartIndex());
		}
		//setting the formtitle
		StringBuffer formTitle = new StringBuffer();
		// The title reads as the QM number, the title and then the version, for example "QM-7
		// Report (2.3)"; the number is left out when it is null or empty.
		if (formTemplate.getQualityManagementNumber() != null && formTemplate.getQualityManagementNumber().length() > 0)
			formTitle.append(formTemplate.getQualityManagementNumber() + " ");
		formTitle.append(formTemplate.getTitle());
		formTitle.append(" (");
		formTitle.append(String.valueOf(formTemplate.getMajorVersion()));
		formTitle.append(".");
		formTitle.append(String.valueOf(formTemplate.getMinorVersion()));
		formTitle.append(")");
		formPanel.setFormTitle(formTitle.toString());
		return formPanel;
	}
	
	/**
	 * Creates a single form panel part for a known form template identifier
	 * @param formPanel the form panel the part belongs to
	 * @param templatePartIdentifier the identifier of the template part
	 * @return the form panel part, or null if no template part has the identifier
	 * @throws Exception
	 */
	public FormPanelPart createPanelPart(FormPanel formPanel, String templatePartIdentifier) throws Exception
	{
		FormPanelPart partToCreate = null;
		Vector<FormTemplatePart> vParts = formTemplate.getTemplateParts();
		Iterator<FormTemplatePart> iParts = vParts.iterator();
		while (iParts.hasNext())
		{
			FormTemplatePart templatePart = iParts.next();
			if (templatePart.getIdentifier().equals(templatePartIdentifier))
			{
				partToCreate = createPanelPart(formPanel, templatePart);
				break;
			}
		}
		return partToCreate;
	}
	
	/**
	 * Creates a single form panel part
	 * @param formPanel the form panel the part belongs to
	 * @param templatePart the template part to create the panel part for
	 * @return the created form panel part
	 * @throws Exception
	 */
	private FormPanelPart createPanelPart(FormPanel formPanel, FormTemplatePart templatePart) throws Exception
	{
		FormPanelPart panelPart = new FormPanelPart(formPanel);
		// The part width follows the page width and the UI scale, for example 1050 pixels in
		// landscape at scale 1.2 gives 1260.
		panelPart.setMaxWidth((int)(PAGEWIDTH[formTemplate.getOrientation()] * GUIsettings.getScale()));
		try
		{
			// Each setting is applied in its own try block, so a failure is reported and the
			// remaining settings are still applied.
			panelPart.setColumnCount(templatePart.getColumnCount());
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		try
		{
			//if the template part has an identifier, use it
			String identifier = templatePart.getIdentifier();
			//if not, create a random identifier for this part
			if (identifier == null || identifier.length() == 0)
			{
				// Parts without an identifier get a random 4-character identifier, which is also
				// written back to the template so later lookups by identifier find the part.
				identifier = SystemUtilities.getInstance().createRandomString(4);
				//and set it to the template part
				templatePart.setIdentifier(identifier);
			}
			panelPart.setIdentifier(identifier);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		try
		{
			panelPart.setIterable(templatePart.getIterable());
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		try
		{
			panelPart.applyElementProperties(templatePart.getElementProperties());
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		// This table is used only to put the elements into row and column order for focus
		// traversal.
		Object[] oColumns = { "x", "y", "formElement" };
		DefaultTableModel tableModel = new DefaultTableModel(oColumns, 0);
		int maxRow = 0;
		Vector<FormTemplateElementSet> elements = templatePart.getElements();
		Iterator<FormTemplateElementSet> iElements = elements.iterator();
		while (iElements.hasNext())
		{
			FormTemplateElementSet elementSet = iElements.next();
			FormTemplateElement templateElement = elementSet.getTemplateElement();
			ElementPositionProperties positionProperties = elementSet.getPositionProperties();
			//find the client-side form element that fits the template element
			BasicFormElement formElement = getFormElementByTemplateElement(templateElement, panelPart);
			int nColumnCount = panelPart.getColumnCount();
			
			// A column count of 0 is treated as 2 so the division below cannot fail.
			if (nColumnCount == 0)
				nColumnCount = 2;
			int nElementWidth  = (PAGEWIDTH[formTemplate.getOrientation()] / nColumnCount);
			// Integer division happens first, for example 700 / 3 = 233, then 233 / 100 = 2, then
			// 2 * width; sizes therefore grow in steps of whole hundredths of the column width.
			formElement.setPreferredSize(new Dimension(nElementWidth/100*positionProperties.getWidth(), (int)formElement.getPreferredSize().getHeight()));
			panelPart.addFormElement(formElement, positionProperties);
			int row = positionProperties.getPositionY();
			if (row > maxRow)
				maxRow = row;
			Object[] newRow = new Object[3];
			newRow[0] = new Integer(positionProperties.getPositionX());
			newRow[1] = new Integer(row);
			newRow[2] = formElement;
			tableModel.addRow(newRow);
		}
		//collect the focusable components row by row and column by column
		for (int row = 0; row <= maxRow; row++)
		{
			for (int column = 0; column < templatePart.getColumnCount(); column++)
			{
				try
				{
					for (int modelRow = 0; modelRow < tableModel.getRowCount(); modelRow++)
					{
						if (((Integer)tableModel.getValueAt(modelRow, 0)).intValue() == column && ((Integer)tableModel.getValueAt(modelRow, 1)).intValue() == row)
						{
							BasicFormElement formElement = (BasicFormElement)tableModel.getValueAt(modelRow, 2);
							//Add component to table order list in order to have a proper traversal
							if (formElement != null)
							{
								if (formElement.getFocusableComponent() != null)
								{
									componentsOrderList.add(formElement.getFocusableComponent());
								}
							}
						}
					}
				}
				catch (Exception e){}
			}
		}
		panelPart.enableDesignMode(false);
		return panelPart;
	}
	
	/**
	 * Sets the index of the selected template part
	 * @param nIndex the index of the selected template part
	 */
	public void setSelectedFormPartIndex(int nIndex)
	{
		if (formTemplate != null)
			formTemplate.setSelectedPartIndex(nIndex);
	}
	
	/**
	 * Returns the selected form part index.
	 * @return the selected form part index.
	 */
	public int getSelectedFormPartIndex()
	{
		// Throws if no template is set.
		return formTemplate.getSelectedPartIndex();
	}
	
	/**
	 * Returns the selected template part.
	 * @return the selected template part.
	 */
	public FormTemplatePart getSelectedTemplatePart()
	{
		return formTemplate.getSelectedTemplatePart();
	}
	
	/**
	 * Searches for the client-side form element that fits the template element
	 * @param templateElement the template element to find the form element for
	 * @param panelPart the panel the part belongs to
	 * @return the resulting form element
	 */
	private BasicFormElement getFormElementByTemplateElement(FormTemplateElement templateElement,
			FormPanelPart panelPart)
	{
		BasicFormElement newElement = null;
		try
		{
			// instantiate the form element
			newElement = repository.getFormElement(templateElement);
			//set the formpanelpart to the form element
			newElement.setPanelPart(panelPart);
			//set the zoom factor
			newElement.setZoomFactor(this.getZoomFactor());
			
			
			// set the properties to the form element
			ElementProperties properties = templateElement.getElementProperties();
			newElement.applyElementProperties(properties);
			// set the datasources to the form element
			if (formTemplate != null)
			{
				newElement.setAllDatasources(formTemplate.getDatasources());
			}
			DataModel dataModel = ContentManager.getInstance().getDataModel();
			ArrayList<String> datafieldReferences = templateElement.getDatafieldReferences();
			Iterator<String> datafieldReferenceIterator = datafieldReferences.iterator();
			Vector<Datafield> datafieldVector = new Vector<Datafield>();
			while (datafieldReferenceIterator.hasNext())
			{
				String reference = datafieldReferenceIterator.next();
				// A known entry that is not a Datafield is skipped; an unknown name gets a new
				// Datafield with that name, so each reference still has a field to bind to.
				DataModelEntry entry = dataModel.findEntryByName(reference);
				if (entry != null)
				{
					if (entry instanceof Datafield)
					{
						Datafield datafield = (Datafield)entry;
						datafieldVector.addElement(datafield);
					}
				}
				else
				{
					Datafield datafield = new Datafield();
					datafield.setName(reference);
					datafieldVector.addElement(datafield);
				}
			}
			newElement.setDatafields(datafieldVector);
			//set the values of the template element to the value set
			Iterator<DatafieldValue> iValues = newElement.getValues().iterator();
			while (iValues.hasNext())
			{
				valueSet.addValue(iValues.next());
			}
			newElement.refreshRenderersAndEditors();
			return newElement;
		}
		catch (NullPointerException e)
		{
			return newElement;
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		return newElement;
	}
	
	/**
	 * Sets the zoom factor used for the created formelements.
	 * @param zoomFactor the zoomfactor for the formelement in per cent.
	 */
	public void setZoomFactor(int zoomFactor)
	{
		this.zoomFactor = zoomFactor;
	}
	
	/**
	 * Returns the zoom factor that the formelements use.
	 * @return aZoomFactor the zoomfactor for the formelements.
	 */
	public int getZoomFactor()
	{
		return this.zoomFactor;
	}
	
	/**
	 * Sets the <code>workflowStepUID</code> of the workflow.
	 * @param workflowStepUID of the workflow corresponding to the server.
	 */
	public void setWorkflowStepUID(UUID workflowStepUID)
	{
		this.workflowStepUID = workflowStepUID;
	}
	
	/**
	 * Returns the <code>workflowStepUID</code> of the workflow.
	 * @return workflowStepUID of the workflow corresponding to the server.
	 */
	public UUID getWorkflowStepUID()
	{
		return this.workflowStepUID;
	}
	
	public int getPageWidth()
	{
		if (formTemplate != null)
			return PAGEWIDTH[formTemplate.getOrientation()];
		else
			return PAGEWIDTH[0];
	}
	
	/**
	 * Returns the components in tabbing order
	 * @return list of components in tabbing order
	 */
	public ArrayList<Component> getComponentsOrderList()
	{
		return componentsOrderList;
	}
	
	/**
	 * Gives back the first element to focus on
	 * @return first element to set the focus on
	 */
	public Component getInitialFocusComponent()
	{
		Component component = null;
		if (componentsOrderList.size() > 0)
			component = componentsOrderList.get(0);
		return component;
	}
}
