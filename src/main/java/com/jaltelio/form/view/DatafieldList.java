/*
 * A form-editor panel that lists a form's data fields as stacked rows in a scrollable PanelList
 * under a headline and a datagroup combo. Computed field types get a FormulaPanel row, and all
 * other types get a DatafieldPanel row. The group combo holds one group for the whole list. Its
 * selection is written into every field when the combo loses focus, and again whenever
 * getDatafields collects the fields. fillDatagroups reloads the group names from ContentManager's
 * data model; init, addDatafield, setDatafields and clear all call it before they change the list.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.ExtendedComboBox;
import com.jaltelio.swingx.common.JIconListRenderer;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DatafieldList extends JPanel
{
	private JPanel headlinePanel = new JPanel();
	private HeadlineLabel headlineLabel = new HeadlineLabel();
	private JViewport viewport = new JViewport();
	private PanelList listPanel = new PanelList();
	private VerticalFlowLayout listLayout = new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false);
	private JScrollPane listScrollPane = new JScrollPane();
	/**
	 * The colours come from the scheme that GUIsettings names, and they are applied to the
	 * headline in init.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * The grid position is only stored here and handed back by getElementPosition; nothing in this
	 * class lays itself out with it.
	 */
	private int nGridX = 0;
	private int nGridY = 0;

	private JPanel groupPanel = new JPanel();
	private JXLabel groupLabel = new JXLabel();
	private DefaultComboBoxModel<String> groupModel = new DefaultComboBoxModel<String>();
	/**
	 * The combo starts with the group names from fillDatagroups, and whatever it has selected is
	 * treated as the datagroup of every listed field.
	 */
	private ExtendedComboBox groupCombo = new ExtendedComboBox(groupModel);

	private DatafieldPositionButtonsPanel positionPanel = new DatafieldPositionButtonsPanel(this);

	public DatafieldList()
	{
		try
		{
			this.init();
		}
		catch(Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception
	{
		this.setLayout(new BorderLayout());
		headlineLabel.setText("Datenfeld(er)");
		headlineLabel.setBackground(colorScheme.getBackgroundColor2());
		headlineLabel.setForeground(colorScheme.getForegroundColor2());
		headlinePanel.setLayout(new BorderLayout());
		JPanel auxPanel = new JPanel();
		auxPanel.setOpaque(false);
		// The transparent panel keeps at least 30 pixels of minimum width in front of the position
		// buttons inside the headline.
		auxPanel.setMinimumSize(new Dimension(30,0));
		headlineLabel.add(auxPanel);
		headlineLabel.add(positionPanel);

		groupLabel.setText(ExsoFormSession.translator.translate("Datengruppe"));
		groupLabel.setFont(GUIsettings.getSystemFontBold());
		groupCombo.setEditable(false);
		groupCombo.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}
			// Leaving the combo copies its current group into every field in the list, so a group
			// change takes effect without a separate save step.
			public void focusLost(FocusEvent e)
			{
				Vector<Datafield> datafields = getDatafields();
				// no panels in the list yet
				if(datafields == null)
					return;
				Iterator<Datafield> iDatafields = datafields.iterator(); 
				while(iDatafields.hasNext() == true)
				{
					Datafield datafield = iDatafields.next();
					datafield.setDatagroup((String)groupCombo.getSelectedItem());
				}
			}
		});
		groupCombo.setRenderer(new JIconListRenderer(MyImage.getImageIcon("xml.gif")));
		groupPanel.setLayout(new GridBagLayout());

		// Only the width is set to 110; the height keeps the combo's natural preferred height.
		groupCombo.setPreferredSize(new Dimension(110, (int)groupCombo.getPreferredSize().getHeight()));
		groupPanel.add(groupLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,3,5), 0, 0));
		groupPanel.add(groupCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,3,5), 0, 0));

		headlinePanel.add(headlineLabel, BorderLayout.NORTH);
		headlinePanel.add(groupPanel, BorderLayout.CENTER);
		this.add(headlinePanel, BorderLayout.NORTH);

		viewport.setBackground(SystemColor.window);
		listPanel.setOpaque(false);
		listPanel.setLayout(listLayout);
		listScrollPane.setViewport(viewport);
		// The PanelList is the viewport's view, so rows stacked by the top-aligned vertical layout
		// scroll together.
		viewport.add(listPanel);
		this.add(listScrollPane, BorderLayout.CENTER);
		this.fillDatagroups();
	}

	public void addDatafieldPanel(DatafieldPanel datafieldPanel)
	{
		// Each row is given the containing list before it is added. The revalidate call makes the
		// scroll pane pick up the new height.
		datafieldPanel.setPanelList(listPanel);
		listPanel.add(datafieldPanel);
		this.revalidate();
		this.repaint();
	}

	public void fillDatagroups()
	{
		// Clearing first keeps repeated calls from duplicating names. With no data model the combo
		// stays empty; otherwise the first group is selected, so groups "A" and "B" leave "A"
		// selected.
		groupModel.removeAllElements();
		DataModel dataModel = ContentManager.getInstance().getDataModel();
		if(dataModel != null)
		{
			ArrayList<DataModelEntry> datagroups = dataModel.getDatagroups();
			Iterator<DataModelEntry> datagroupsIterator = datagroups.iterator();
			while(datagroupsIterator.hasNext() == true)
			{
				DataModelEntry entry = datagroupsIterator.next();
				groupModel.addElement(entry.getName());
			}
		}
		if(groupModel.getSize() > 0)
			groupCombo.setSelectedIndex(0);
	}

	public void addFormulaPanel(FormulaPanel formulaPanel)
	{
		formulaPanel.setPanelList(listPanel);
		listPanel.add(formulaPanel);
		this.revalidate();
		this.repaint();
	}

	public void addDatafield(Datafield datafield)
	{
		this.fillDatagroups();
		String datagroupName = datafield.getDatagroup();
		// Selecting through the model accepts any value; if the name is not among the groups the
		// index is -1 and the first group is used. With no groups the selection is left as it
		// is.
		groupModel.setSelectedItem(datagroupName);
		if(groupCombo.getSelectedIndex() == -1 && groupModel.getSize() > 0)
			groupCombo.setSelectedIndex(0);

		// Any of the three computed types gets a formula row, and every other type gets an
		// ordinary field row built with the current data model.
		if(datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL || datafield.getDataType() == Datafield.TYPE_COMPUTED_STRING || datafield.getDataType() == Datafield.TYPE_COMPUTED_NUMBER)
		{
			FormulaPanel formulaPanel = new FormulaPanel(datafield);
			this.addFormulaPanel(formulaPanel);
		}
		else
		{
			DatafieldPanel datafieldPanel = new DatafieldPanel();
			DataModel dataModel = ContentManager.getInstance().getDataModel();
			datafieldPanel.setDatafield(dataModel, datafield);
			this.addDatafieldPanel(datafieldPanel);
		}
	}

	public void setDatafields(Vector<Datafield> datafields)
	{
		this.fillDatagroups();
		Iterator<Datafield> iDatafields = datafields.iterator(); 
		while(iDatafields.hasNext() == true)
		{
			Datafield datafield = iDatafields.next();
			String datagroupName = datafield.getDatagroup();
			// The combo is re-selected for each field, so after the loop it shows the group of the
			// last field. For example, fields in groups "A" then "B" leave "B" selected. An empty
			// vector keeps the first group chosen by fillDatagroups.
			groupModel.setSelectedItem(datagroupName);
			if(groupCombo.getSelectedIndex() == -1 && groupModel.getSize() > 0)
				groupCombo.setSelectedIndex(0);

			if(datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL || datafield.getDataType() == Datafield.TYPE_COMPUTED_STRING || datafield.getDataType() == Datafield.TYPE_COMPUTED_NUMBER)
			{
				FormulaPanel formulaPanel = new FormulaPanel(datafield);
				this.addFormulaPanel(formulaPanel);
			}
			else
			{
				// Unlike addDatafield, this path builds the row from the field alone, without
				// passing the data model.
				DatafieldPanel datafieldPanel = new DatafieldPanel(datafield);
				this.addDatafieldPanel(datafieldPanel);
			}
		}
	}

	/**
	 * An empty list returns null, not an empty vector, and callers such as the focus listener
	 * check for that. Fields are returned in row order.
	 */
	public Vector<Datafield> getDatafields()
	{
		if(listPanel.getComponentCount() == 0)
			return null;

		Vector<Datafield> datafields = new Vector<Datafield>();
		ContentManager.getInstance().getDataModel();
		Component[] component = listPanel.getComponents();
		for(int i = 0; i < component.length; i++)
		{
			Datafield datafield = null;
			if(component[i] instanceof DatafieldPanel)
			{
				DatafieldPanel datafieldPanel = (DatafieldPanel)component[i];
				datafield = datafieldPanel.getDatafield();
			}
			else if(component[i] instanceof FormulaPanel)
			{
				FormulaPanel formulaPanel = (FormulaPanel)component[i];
				datafield = formulaPanel.getDatafield();
			}
			// A non-empty group selection overwrites each field's own datagroup, so after this
			// call all returned fields share one group.
			if(groupCombo.getSelectedItem() != null && ((String)groupCombo.getSelectedItem()).length() > 0)
			{
				String datagroupName = (String)groupCombo.getSelectedItem();
				datafield.setDatagroup(datagroupName); 
			}
			datafields.addElement(datafield);
		}
		return datafields;
	}

	public void clear()
	{
		// The group names are reloaded before the rows are removed, so the combo again reflects
		// the current data model.
		this.fillDatagroups();
		listPanel.clear();
		this.repaint();
	}

	public void setElementPosition(int nGridX, int nGridY)
	{
		this.nGridX = nGridX;
		this.nGridY = nGridY;
	}

	public Point getElementPosition()
	{
		return new Point(nGridX, nGridY);
	}

	/**
	 * Only ordinary field rows receive the datasources; formula rows are skipped.
	 */
	public void setDatasources(Vector<Datasource> datasources)
	{
		Component[] component = listPanel.getComponents();
		for(int i = 0; i < component.length; i++)
		{
			if(component[i] instanceof DatafieldPanel)
			{
				DatafieldPanel datafieldPanel = (DatafieldPanel)component[i];
				datafieldPanel.setDatasources(datasources);
			}
		}
	}

	public void dropSelectedDataField()
	{
		Datafield datafieldToDrop = null;

		// The selected component is read before the list drops it, so the field removed from the
		// model is the one that was dropped.
		Component component = listPanel.getSelectedComponent();
		listPanel.dropSelectedDataField();
		if(component instanceof DatafieldPanel)
		{
			DatafieldPanel datafieldPanel = (DatafieldPanel)component;
			datafieldToDrop = datafieldPanel.getDatafield();
		}
		else if(component instanceof FormulaPanel)
		{
			FormulaPanel formulaPanel = (FormulaPanel)component;
			datafieldToDrop = formulaPanel.getDatafield();
		}
		// Nothing is removed from the data model when no row was selected or when the selected
		// component is neither row type.
		if(datafieldToDrop != null)
			ContentManager.getInstance().getDataModel().removeDatafield(datafieldToDrop);

		this.revalidate();
		this.repaint();
	}

	public Component getSelectedComponent()
	{
		return listPanel.getSelectedComponent();
	}

	/**
	 * The combo is not editable, so a name that is not in the list leaves the current selection
	 * unchanged, whereas addDatafield falls back to the first group.
	 */
	public void setDatagroupName(String dataGroupName)
	{
		groupCombo.setSelectedItem(dataGroupName);
	}

	/**
	 * The inner PanelList is returned itself, so changes made through it bypass this class's
	 * revalidate and repaint calls.
	 */
	public PanelList getPanelList()
	{
		return listPanel;
	}
}
