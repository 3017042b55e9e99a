/*
 * Lets the user bind the datafields of a form template to the items of one datasource at a time.
 * setFormTemplate gathers the template's datafields by name into datafieldHashtable. refresh then
 * splits them between the left list and the seven-column mapping table: a field gets a row when
 * the current source is its main or its default source, and goes to the left list otherwise. The
 * right list holds the current source's items, and the buttons move fields between list and table
 * or write source and item names into the selected row. Table edits reach the Datafield objects
 * only when refreshFormTemplate copies them back, which setDatasource does for the previous source
 * before switching.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplateElementSet;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.common.ColoredBackgroundTableCellRenderer;
import com.jaltelio.swingx.common.ColoredPanel;
import com.jaltelio.swingx.common.InformationPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DataBindingPanel extends ColoredPanel
{


	private InformationPane infoPane = new InformationPane();

	private JScrollPane allQueryfieldsScrollPane = new JScrollPane();
	/**
	 * Raw list model holding the DBColumnDescriptor items of the current datasource; only
	 * setDatasource fills it and clear empties it.
	 */
	private DefaultListModel allQueryfieldsModel = new DefaultListModel();
	private JList allQueryfields = new JList(allQueryfieldsModel);

	private JScrollPane allDatafieldsScrollPane = new JScrollPane();
	/**
	 * Datafields of the template that are not shown in the table; refresh fills it, and the
	 * activate button and removeMappingRow move entries between it and the table.
	 */
	private DefaultListModel<Datafield> allDatafieldsModel = new DefaultListModel<Datafield>();
	private JList<Datafield> allDatafields = new JList<Datafield>(allDatafieldsModel);

	private JScrollPane mappingTableScrollPane = new JScrollPane();
	private JTable mappingTable = new JTable();
	/**
	 * Column order is fixed: every getValueAt and setValueAt in this class uses indices 0 to 6 in
	 * exactly this order (field name, source, visible item, key item, default source, default
	 * visible item, default key item), so changing the headers means changing all of those
	 * indices.
	 */
	private Object[] oColumns = {"Daten-Feld", "Quelle", "Item sichtbar", "Item Schlüssel*", "Default-Quelle**", "Item Default**", "Item Schlüssel Default**"};
	/**
	 * Starts with no rows; DefaultTableModel cells are editable, so besides the buttons the user
	 * can type into any cell, and refreshFormTemplate reads whatever text the cells hold.
	 */
	private DefaultTableModel mappingModel = new DefaultTableModel(oColumns, 0);

	private JToolButton activateDatafieldButton = new JToolButton(27, "navigate_right.svg", 'A', "Datenfeld aktivieren");
	private JToolButton deactivateDatafieldButton = new JToolButton(27, "navigate_left.svg", 'A', "Datenfeld deaktivieren");
	private JToolButton activateValueItemButton = new JToolButton(27, "navigate_left.svg", 'A', "Queryfeld aktivieren");
	private JToolButton deactivateValueItemButton = new JToolButton(27, "navigate_right.svg", 'A', "Queryfeld deaktivieren");
	private JToolButton activateKeyItemButton = new JToolButton(27, "primekey.gif", 'A', "Queryfeld aktivieren");
	private JToolButton deactivateKeyItemButton = new JToolButton(27, "primekeyde.gif", 'A', "Queryfeld deaktivieren");
	private JToolButton activateDefaultButton = new JToolButton(27, "default.png", 'D', "Default aktivieren");
	private JToolButton deactivateDefaultButton = new JToolButton(27, "defaultde.png", 'A', "Default deaktivieren");
	private JToolButton activateKeyDefaultButton = new JToolButton(27, "keydefault.png", 'D', "Defaultschlüssel aktivieren");
	private JToolButton deactivateKeyDefaultButton = new JToolButton(27, "keydefaultde.png", 'A', "Defaultschlüssel deaktivieren");

	/**
	 * Current datasource; null means none is selected, in which case refresh offers every field in
	 * the left list and refreshFormTemplate returns at once.
	 */
	private Datasource datasource = null;
	private FormTemplate formTemplate = null;

	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	private HeadlineLabel datafieldHeadline = new HeadlineLabel();
	private HeadlineLabel queryfieldHeadline = new HeadlineLabel();


	private JXLabel infoLabel = new JXLabel();
	/**
	 * All datafields of the current template keyed by name; two references with the same name
	 * collapse into one entry. refresh, removeMappingRow and refreshFormTemplate look fields up
	 * here by the name held in table column 0.
	 */
	private Hashtable<String, Datafield> datafieldHashtable = new Hashtable<String, Datafield>();


	public DataBindingPanel()
	{
		super();
		try
		{
			// Any exception from init is caught and shown in an error dialog, so construction
			// never throws but the panel may then be only partly built.
			init();
		}
		catch(Exception ex)
		{
			new ErrorHandler( ex ).show();
		}
	}

	private void init() throws Exception
	{
		mappingTable.setModel(mappingModel);
		mappingTable.setGridColor(colorScheme.getBorderColor());
		mappingTable.setShowVerticalLines(false);
		// Row height follows the GUI scale: at scale 1.5 the height is 21 * 1.5 = 31.5, cast down
		// to 31 pixels.
		mappingTable.setRowHeight((int)(21 * GUIsettings.getScale()));
		TableColumnModel columnModel = mappingTable.getColumnModel();

		// Daten-Feld
		TableColumn column0 = columnModel.getColumn(0);
		// Each of the seven columns gets a decorated header and its own cell renderer; the main
		// binding columns 1 to 3 use the table cell colours, while column 0 is bold on white.
		TableCellRendererDecorator column0decorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		column0.setHeaderRenderer(column0decorator);
		ColoredBackgroundTableCellRenderer column0Renderer = new ColoredBackgroundTableCellRenderer();
		column0Renderer.setBackgroundColor(Color.white);
		column0Renderer.setForegroundColor(UIManager.getColor("table.foreground"));
		column0Renderer.setFont(GUIsettings.getSystemFontBold());
		column0.setCellRenderer(column0Renderer);

		// Quelle
		TableColumn column1 = columnModel.getColumn(1);
		TableCellRendererDecorator column1decorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		column1.setHeaderRenderer(column1decorator);
		ColoredBackgroundTableCellRenderer column1Renderer = new ColoredBackgroundTableCellRenderer();
		column1Renderer.setBackgroundColor(colorScheme.getTableCellBackground());
		column1Renderer.setForegroundColor(colorScheme.getTableCellForeground());
		column1Renderer.setFont(GUIsettings.getSystemFontItalic());
		column1.setCellRenderer(column1Renderer);

		// Item sichtbar
		TableColumn column2 = columnModel.getColumn(2);
		TableCellRendererDecorator column2decorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		column2decorator.setIcon("primekey.gif");
		column2.setHeaderRenderer(column2decorator);
		ColoredBackgroundTableCellRenderer column2Renderer = new ColoredBackgroundTableCellRenderer();
		column2Renderer.setBackgroundColor(colorScheme.getTableCellBackground());
		column2Renderer.setForegroundColor(colorScheme.getTableCellForeground());
		column2.setCellRenderer(column2Renderer);

		// Item Schlüssel*
		TableColumn column3 = columnModel.getColumn(3);
		TableCellRendererDecorator column3decorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		column3decorator.setIcon("row_edited.gif");
		column3.setHeaderRenderer(column3decorator);
		ColoredBackgroundTableCellRenderer column3Renderer = new ColoredBackgroundTableCellRenderer();
		column3Renderer.setBackgroundColor(colorScheme.getTableCellBackground());
		column3Renderer.setForegroundColor(colorScheme.getTableCellForeground());
		column3.setCellRenderer(column3Renderer);

		// Default-Quelle**
		TableColumn column4 = columnModel.getColumn(4);
		TableCellRendererDecorator column4decorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		column4.setHeaderRenderer(column4decorator);
		ColoredBackgroundTableCellRenderer column4Renderer = new ColoredBackgroundTableCellRenderer();
		// The default columns 4 to 6 use the mouse-over colours so they stand apart from the main
		// binding columns 1 to 3.
		column4Renderer.setBackgroundColor(colorScheme.getMouseOverBackground());
		column4Renderer.setForegroundColor(colorScheme.getMouseOverForeground());
		column4Renderer.setFont(GUIsettings.getSystemFontItalic());
		column4.setCellRenderer(column4Renderer);

		// Item Default**
		TableColumn column5 = columnModel.getColumn(5);
		TableCellRendererDecorator column5decorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		column5decorator.setIcon("row_edited.gif");
		column5.setHeaderRenderer(column5decorator);
		ColoredBackgroundTableCellRenderer column5Renderer = new ColoredBackgroundTableCellRenderer();
		column5Renderer.setBackgroundColor(colorScheme.getMouseOverBackground());
		column5Renderer.setForegroundColor(colorScheme.getMouseOverForeground());
		column5.setCellRenderer(column5Renderer);

		// Item Schlüssel Default**
		TableColumn column6 = columnModel.getColumn(6);
		TableCellRendererDecorator column6decorator = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		column6decorator.setIcon("keydefault.png");
		column6.setHeaderRenderer(column6decorator);
		ColoredBackgroundTableCellRenderer column6Renderer = new ColoredBackgroundTableCellRenderer();
		column6Renderer.setBackgroundColor(colorScheme.getMouseOverBackground());
		column6Renderer.setForegroundColor(colorScheme.getMouseOverForeground());
		column6.setCellRenderer(column6Renderer);

		setBackground(UIManager.getColor("RibbonBand.background"));

		mappingTableScrollPane.getViewport().setBackground(SystemColor.window);

		allQueryfieldsScrollPane.setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor()));
		allDatafieldsScrollPane.setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor()));
		mappingTableScrollPane.setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor()));

		// Grid plan: column 0 the field list, column 1 its two buttons, columns 2 and 3 the table,
		// column 4 the item buttons, column 5 the item list; row 0 the help text, row 1 the
		// headlines, rows 2 to 11 lists and table, row 13 the footnote.
		this.setLayout(new GridBagLayout());

		// The heading is drawn one HTML size larger than the text: with a configured size of 3 the
		// heading uses size 4 and the body size 3.
		infoPane.setText(
				new StringBuilder("<html><body><font face=\"Sans-Serif\" size=")
				.append(String.valueOf(GUIsettings.getHTMLFontSize() + 1))
				.append("><b>Verbinden der Datenfelder mit den Datenquellen</b><font><br>")
				.append("<font face=\"Sans-Serif\" size=")
				.append(String.valueOf(GUIsettings.getHTMLFontSize()))
				.append(">Wählen Sie eine <b> vorhandene Datenquelle</b> aus (Liste oben) und weisen Sie den <b>Datenfeldern des Formulars</b>")
				.append(" (Liste links) die <b>Items der Datenquellen</b> (Liste rechts) zu.<br/>")
				.append("Jedes Item kann entweder als <b>sichtbarer Inhalt</b>, als (unsichtbarer) <b>Schlüssel</b>,")
				.append(" als vorgeschlagener ('default-') sichtbarer Inhalt oder vorgeschlagener Schlüssel dienen.")
				.append("</font></body></html>").toString());
		add(infoPane,
				new GridBagConstraints(0, 0, 6, 1, 0.5, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		datafieldHeadline.setText("Felder des Formulars");
		datafieldHeadline.setBackground(colorScheme.getBackgroundColor1());
		datafieldHeadline.setForeground(colorScheme.getForegroundColor1());
		add(datafieldHeadline,
				new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));

		allDatafields.setFont(GUIsettings.getSystemFont());
		allDatafieldsScrollPane.getViewport().add(allDatafields);
		add(allDatafieldsScrollPane,
				new GridBagConstraints(0, 2, 1, 10, 0.5, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));

		// This transparent spacer and the one in rows 8 to 11 share the spare height equally
		// (weight 0.5 each), keeping the two field buttons in rows 6 and 7 centred beside the
		// list.
		JPanel dummyPanelLeft = new JPanel();
		dummyPanelLeft.setOpaque(false);
		add(dummyPanelLeft,
				new GridBagConstraints(1, 2, 1, 4, 0.0, 0.5,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		add(activateDatafieldButton,
				new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 5, 0, 5), 0, 0));

		add(deactivateDatafieldButton,
				new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 5, 5, 5), 0, 0));

		JPanel dummyPanelLeft2 = new JPanel();
		dummyPanelLeft2.setOpaque(false);
		add(dummyPanelLeft2,
				new GridBagConstraints(1, 8, 1, 4, 0.0, 0.5,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		mappingTable.setFont(GUIsettings.getSystemFont());
		mappingTableScrollPane.getViewport().add(mappingTable);
		add(mappingTableScrollPane,
				new GridBagConstraints(2, 1, 2, 11, 1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		JPanel dummyPanelRight = new JPanel();
		dummyPanelRight.setOpaque(false);
		// This spacer in row 2 and the one in row 11 each take weight 0.2 of the spare height, so
		// the eight item buttons in rows 3 to 10 stay grouped in the middle.
		add(dummyPanelRight,
				new GridBagConstraints(4, 2, 1, 1, 0.0, 0.2,
						GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
						new Insets(5, 5, 5, 5), 0, 0));

		add(activateValueItemButton,
				new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		add(deactivateValueItemButton,
				new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 5, 5, 5), 0, 0));

		add(activateKeyItemButton,
				new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		add(deactivateKeyItemButton,
				new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 5, 5, 5), 0, 0));

		add(activateDefaultButton,
				new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		add(deactivateDefaultButton,
				new GridBagConstraints(4, 8, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 5, 5, 5), 0, 0));

		add(activateKeyDefaultButton,
				new GridBagConstraints(4, 9, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));

		add(deactivateKeyDefaultButton,
				new GridBagConstraints(4, 10, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(3, 5, 5, 5), 0, 0));

		JPanel dummyPanelRight2 = new JPanel();
		dummyPanelRight2.setOpaque(false);
		add(dummyPanelRight2,
				new GridBagConstraints(4, 11, 1, 1, 0.0, 0.2,
						GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
						new Insets(5, 5, 5, 5), 0, 0));

		queryfieldHeadline.setText("Items der Datenquelle");
		queryfieldHeadline.setBackground(colorScheme.getBackgroundColor2());
		queryfieldHeadline.setForeground(colorScheme.getForegroundColor2());
		add(queryfieldHeadline,
				new GridBagConstraints(5, 1, 1, 1, 0.5, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));


		allQueryfields.setFont(GUIsettings.getSystemFont());
		allQueryfieldsScrollPane.getViewport().add(allQueryfields);
		add(allQueryfieldsScrollPane,
				new GridBagConstraints(5, 2, 1, 10, 0.5, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));

		// Both lists get a fixed preferred width of 200; the height is the list's preferred height
		// at this moment, when both lists are still empty.
		allQueryfieldsScrollPane.setPreferredSize(new Dimension(200, (int)allQueryfields.getPreferredSize().getHeight()));
		allDatafieldsScrollPane.setPreferredSize(new Dimension(200, (int)allDatafields.getPreferredSize().getHeight()));

		// The footnote explains the * and ** marks in the column headers and is passed through the
		// session translator before display.
		infoLabel.setText(ExsoFormSession.translator.translate(this,"*) Wenn kein Schlüssel-Item definiert ist wird das sichtbare Item als Schlüssel verwendet."
		    + "  **) Default-Werte können auch aus anderen Datenquellen stammen."));
		add(infoLabel,
				new GridBagConstraints(0, 13, 5, 1, 0.5, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));


		// ################### BUTTONS ####################
		activateDatafieldButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The selected field is appended as a table row with empty cells and taken out of
				// the left list; its binding is written into the Datafield only later by
				// refreshFormTemplate.
				Datafield datafield = allDatafields.getSelectedValue();
				if (datafield == null)
				{
					return;
				}
				addMappingRow(datafield.getName());
				allDatafieldsModel.removeElement(datafield);
			}
		});

		deactivateDatafieldButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				removeMappingRow();
			}
		});


		activateValueItemButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Acts only when both a table row and an item are selected. The item list holds
				// entries only after setDatasource received a non-null source, so datasource is
				// set whenever an item can be selected. The selected row index is used as model
				// index, which holds while the table is unsorted.
				int nRow = mappingTable.getSelectedRow();
				if ((allQueryfields.getSelectedIndex() > -1) && (nRow > -1))
				{
					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)allQueryfields.getSelectedValue();
					mappingModel.setValueAt(datasource.getName(), nRow, 1);
					// Column 1 gets the current source name and column 2 the item name; the key
					// item and the default columns are left as they are.
					mappingModel.setValueAt(columnDescriptor.getName(), nRow, 2);
				}
			}
		});

		deactivateValueItemButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int nRow = mappingTable.getSelectedRow();
				if (nRow > -1)
				{
					// Clears source and visible item only; a key item left in column 3 still binds
					// an unbound field to the current source when refreshFormTemplate runs.
					mappingModel.setValueAt("", nRow, 1);
					mappingModel.setValueAt("", nRow, 2);
				}
			}
		});


		activateKeyItemButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int nRow = mappingTable.getSelectedRow();
				if ((allQueryfields.getSelectedIndex() > -1) && (nRow > -1))
				{
					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)allQueryfields.getSelectedValue();
					// Only the key item is written; if column 1 stays empty, refreshFormTemplate
					// still binds an unbound field to the current source because the key cell is
					// filled.
					mappingModel.setValueAt(columnDescriptor.getName(), nRow, 3);
				}
			}
		});

		deactivateKeyItemButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int nRow = mappingTable.getSelectedRow();
				if (nRow > -1)
				{
					mappingModel.setValueAt("", nRow, 3);
				}
			}
		});

		activateDefaultButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int nRow = mappingTable.getSelectedRow();
				if ((allQueryfields.getSelectedIndex() > -1) && (nRow > -1))
				{
					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)allQueryfields.getSelectedValue();
					// Writes the current source into column 4 and the item into column 5; the main
					// binding in columns 1 to 3 is not touched.
					mappingModel.setValueAt(datasource.getName(), nRow, 4);
					mappingModel.setValueAt(columnDescriptor.getName(), nRow, 5);
				}
			}
		});

		deactivateDefaultButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int nRow = mappingTable.getSelectedRow();
				if (nRow > -1)
				{
					mappingModel.setValueAt("", nRow, 4);
					mappingModel.setValueAt("", nRow, 5);
				}
			}
		});


		activateKeyDefaultButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int nRow = mappingTable.getSelectedRow();
				if ((allQueryfields.getSelectedIndex() > -1) && (nRow > -1))
				{
					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)allQueryfields.getSelectedValue();
					// Only the default key item is written; when column 4 is empty,
					// refreshFormTemplate makes the current source the default source.
					mappingModel.setValueAt(columnDescriptor.getName(), nRow, 6);
				}
			}
		});

		deactivateKeyDefaultButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int nRow = mappingTable.getSelectedRow();
				if (nRow > -1)
				{
					// Clears the default key item alone; the default source and default visible
					// item in columns 4 and 5 remain.
					mappingModel.setValueAt("", nRow, 6);
				}
			}
		});

	}



	public void setDatasource(Datasource datasource)
	{
		try
		{
			// The table rows of the previous source are copied into the datafields before clear
			// below discards them; any exception there is swallowed and the switch goes ahead.
			if (this.datasource != null)
			{
				refreshFormTemplate();
			}

		}
		catch (Exception ex) {}


		clear();
		this.datasource = datasource;
		if (datasource == null)
		{
			return;
		}

		// refresh must run before the items are added, because refresh calls clear, which also
		// empties the item list.
		refresh();


		// Items appear in the order the datasource's item collection returns them.
		Iterator<DBColumnDescriptor> iColumns = datasource.getItems().iterator();
		while (iColumns.hasNext())
		{
			DBColumnDescriptor columnDescriptor = iColumns.next();
			allQueryfieldsModel.addElement(columnDescriptor);
		}

	}



	public void setFormTemplate(FormTemplate formTemplate)
	{
		// The datasource is reset to null without copying the table back, so refresh below lists
		// every field on the left and the table ends up empty.
		datasource = null;
		this.formTemplate = formTemplate;
    datafieldHashtable.clear();
    allDatafieldsModel.removeAllElements();
    allDatafieldsModel.clear();

		// formTemplate must not be null; its parts are iterated directly.
		Vector<FormTemplatePart> vParts = formTemplate.getTemplateParts();
		Iterator<FormTemplatePart> iParts = vParts.iterator();
		while (iParts.hasNext())
		{
			FormTemplatePart templatePart = iParts.next();
			collectPartDatafields(templatePart);
		}
		refresh();
	}



	/**
	 * Takes the template element of each element set in the part and collects the datafields it
	 * references.
	 */
	private void collectPartDatafields(FormTemplatePart templatePart)
	{
		Vector<FormTemplateElementSet> vSets = templatePart.getElements();
		Iterator<FormTemplateElementSet> iSets = vSets.iterator();
		while (iSets.hasNext())
		{
			FormTemplateElementSet set = iSets.next();
			FormTemplateElement element = set.getTemplateElement();
			collectElementDatafields(element);
		}
	}



	/**
	 * Resolves each referenced name through the shared data model; names with no entry, or whose
	 * entry is not a Datafield, are skipped, and a null reference list counts as empty. Found
	 * fields are stored by name, a later one replacing an earlier one with the same name.
	 */
	private void collectElementDatafields(FormTemplateElement element)
	{
	    DataModel dataModel = ContentManager.getInstance().getDataModel();

		Vector<Datafield> datafields = new Vector<Datafield>();
		ArrayList<String> datafieldReferences = element.getDatafieldReferences();
		if (datafieldReferences == null)
		{
			datafieldReferences = new ArrayList<String>();
		}

		Iterator<String> datafieldReferenceIterator = datafieldReferences.iterator();
		while (datafieldReferenceIterator.hasNext())
		{
			String reference = datafieldReferenceIterator.next();
			DataModelEntry entry = dataModel.findEntryByName(reference);
			if ((entry != null) && (entry instanceof Datafield))
			{
				Datafield datafield = (Datafield)entry;
				datafields.addElement(datafield);
			}
		}

		Iterator<Datafield> iFields = datafields.iterator();
		while (iFields.hasNext())
		{
			Datafield datafield = iFields.next();
			datafieldHashtable.put(datafield.getName(), datafield);
		}
	}


	public void refresh()
	{
		// Rebuilds table and left list from datafieldHashtable. Keys are sorted first, so with
		// fields Ort, Name and PLZ and a current source that is the main source of Name and the
		// default source of Ort, the table shows Name then Ort, and PLZ goes to the left list.
		clear();
		ArrayList<String> usedFields = new ArrayList<String>();

		Enumeration<String> keyEnumeration = datafieldHashtable.keys();
		ArrayList<String> keyList = Collections.list(keyEnumeration);
		Collections.sort(keyList);

		Iterator<String> keyIterator = keyList.iterator();
		while (keyIterator.hasNext())
		{
			String key = keyIterator.next();
			Datafield datafield = datafieldHashtable.get(key);
			// While a source is set, every field is expected to hold a non-null source name, since
			// equals is called on it directly.
			if (datasource != null)
			{
				if ((datafield.getDatasourceName().equals(datasource.getName())))
				{
					usedFields.add(datafield.getName());
					Object[] newRow = new Object[7];
					newRow[0] = datafield.getName();
					newRow[1] = datafield.getDatasourceName();
					newRow[2] = datafield.getVisibleValueItem();
					newRow[3] = datafield.getKeyValueItem();
					newRow[4] = datafield.getLookupDatasourceName();
					newRow[5] = datafield.getLookupVisibleValueItem();
					newRow[6] = datafield.getLookupKeyValueItem();
					mappingModel.addRow(newRow);
				}

				// Für verwendung als Lookupfeld erfassen
				if ((datafield.getLookupDatasourceName() != null) && (datafield.getLookupDatasourceName().length() > 0))
				{
					// The usedFields check keeps a field whose main and default source are both
					// the current source from getting a second row.
					if ((datafield.getLookupDatasourceName().equals(datasource.getName())) && (!usedFields.contains(datafield.getName())))
					{
						usedFields.add(datafield.getName());
						Object[] newRow = new Object[7];
						newRow[0] = datafield.getName();
						newRow[1] = datafield.getDatasourceName();
						newRow[2] = datafield.getVisibleValueItem();
						newRow[3] = datafield.getKeyValueItem();
						newRow[4] = datafield.getLookupDatasourceName();
						newRow[5] = datafield.getLookupVisibleValueItem();
						newRow[6] = datafield.getLookupKeyValueItem();
						mappingModel.addRow(newRow);
					}
				}


				// Nicht zugewiesene Datenfelder in Feldliste eintragen ...
				if (!usedFields.contains(datafield.getName()))
				{
					// Fields tied to the current source neither as main nor as default source go
					// to the left list, including fields bound to other sources.
					allDatafieldsModel.addElement(datafield);
					datafieldHashtable.put(datafield.getName(), datafield);
				}
			}
			else
			{
				// With no source every field is offered on the left and the table stays empty.
				allDatafieldsModel.addElement(datafield);
				datafieldHashtable.put(datafield.getName(), datafield);
			}
		}
	}



	public void addMappingRow(String datafield)
	{
		// Empty strings rather than nulls, the same value the deactivate buttons write, so
		// refreshFormTemplate treats these cells as unset.
		Object[] newRow = new Object[7];
		newRow[0] = datafield;
		newRow[1] = "";
		newRow[2] = "";
		newRow[3] = "";
		newRow[4] = "";
		newRow[5] = "";
		newRow[6] = "";
		mappingModel.addRow(newRow);
		// Selecting the new last row lets the item buttons act on it at once.
		mappingTable.getSelectionModel().setSelectionInterval(mappingModel.getRowCount()-1, mappingModel.getRowCount()-1);
		mappingTable.revalidate();
	}

	public void removeMappingRow()
	{
		// Does nothing when no row is selected.
		int nRow = mappingTable.getSelectedRow();
		if (nRow < 0)
		{
			return;
		}
		// The name in column 0 is the key into datafieldHashtable; the field must be found there
		// and datasource must be set for the comparisons below.
		String sValue = (String)mappingModel.getValueAt(nRow, 0);
		mappingModel.removeRow(nRow);
		Datafield datafield = datafieldHashtable.get(sValue);
		// The binding is cleared only when it is to the current data source; a row shown for its
		// default alone keeps the binding to another source.
		if (datafield.getDatasourceName().equals(datasource.getName()))
		{
			datafield.setDatasourceName("");
			datafield.setVisibleValueItem("");
			datafield.setKeyValueItem("");
		}

		// The default binding is cleared by the same rule, only when the current source is the
		// default source; a field tied to the current source both ways loses both bindings.
		if (datafield.getLookupDatasourceName().equals(datasource.getName()))
		{
			datafield.setLookupDatasourceName("");
			datafield.setLookupVisibleValueItem("");
			datafield.setLookupKeyValueItem("");
		}


		// The field is appended at the end of the left list rather than in sorted position; the
		// next refresh restores alphabetical order.
		allDatafieldsModel.addElement(datafield);

	}



	public void refreshFormTemplate()
	{
		// Without a current source there are no rows to copy back.
		if (datasource == null)
		{
			return;
		}

		try
		{
			// Commits a cell the user is still typing in; getCellEditor returns null when no cell
			// is being edited, and the resulting exception is ignored.
			mappingTable.getCellEditor().stopCellEditing();
		}
		catch(Exception ex)
		{}

		// Nimmt die Daten aus der Datenbindungstabelle und überträgt diese
		// in die Datenfelder
		Collection<Datafield> cDatafields = datafieldHashtable.values();

		Iterator<Datafield> iDatafields = cDatafields.iterator();
		while (iDatafields.hasNext())
		{
			// Every field of the template is visited, including fields without a table row; those
			// keep their bindings unless they are normalized below.
			Datafield datafield = iDatafields.next();
			if (datasource.getName() == null)
			{
				// A source without a name takes the name of its connection descriptor, so the
				// comparisons below and the names written into fields have a value.
				datasource.setName(datasource.getConnectionDescriptor().getName());
			}

			// Eintrag löschen, wenn es sich um den aktuellen Datenport handelt.
			// Danach wird er gegebenenfalls wieder eingetragen
			if ((datafield.getDatasourceName() != null) && (datafield.getDatasourceName().length() != 0))
			{
                // For a field bound to the current source the items are emptied first, so an item
                // cleared in the table ends up empty instead of keeping its old value; the source
                // name itself stays.
                if (datafield.getDatasourceName().equals(datasource.getName()))
				{
					datafield.setVisibleValueItem("");
					datafield.setKeyValueItem("");
				}
			}
			else
			{
				// A null or empty source name becomes "", so the equals and length checks below
				// never run on null.
				datafield.setDatasourceName("");
				datafield.setVisibleValueItem("");
				datafield.setKeyValueItem("");
			}



			for (int i=0; i < mappingModel.getRowCount(); i++)
			{
				if (mappingModel.getValueAt(i, 0) != null)
				{
					// Rows are matched to the field by the name in column 0.
					String sField = (String)mappingModel.getValueAt(i, 0);
					if (sField.equals(datafield.getName()))
					{
						// Datenquelle
						String datasourceName = null;
						if ((mappingModel.getValueAt(i, 1) != null) && (mappingModel.getValueAt(i, 1).toString().length() > 0))
						{
							datasourceName = (String)mappingModel.getValueAt(i, 1);
						}

					  // Nur bearbeiten, wenn es der aktuelle Datenport oder noch nicht zugeordnet ist...
					  if ((datafield.getDatasourceName().equals(datasource.getName())) || (datafield.getDatasourceName().length() == 0))
					  {
						  // Visible Item
						  if ((mappingModel.getValueAt(i, 2) != null) && (mappingModel.getValueAt(i, 2).toString().length() > 0))
							{
								// Reached only for fields bound to the current source or to none,
								// so a row shown for its default alone never changes a main
								// binding to another source. Example: an unbound field whose row
								// holds CITY in column 2 gets visible item CITY and, because its
								// source name is empty, the current source name.
								datafield.setVisibleValueItem((String)mappingModel.getValueAt(i, 2));
								if (datafield.getDatasourceName().length() == 0)
								{
									datafield.setDatasourceName(datasource.getName());
								}
							}

						//Key Item
						if ((mappingModel.getValueAt(i, 3) != null) && (mappingModel.getValueAt(i, 3).toString().length() > 0))
						{
							// A key item alone is enough to bind a field that had no source to the
							// current one.
							datafield.setKeyValueItem((String)mappingModel.getValueAt(i, 3));
							if (datafield.getDatasourceName().length() == 0)
							{
								datafield.setDatasourceName(datasource.getName());
							}
					    }
					  }

						// LookupDatasourceName
            String lookupDatasourceName = "";
						// The default source and items are written back from columns 4 to 6, an
						// empty cell as "", so a deactivated default leaves the field.
						if (((String)mappingModel.getValueAt(i, 4) != null) && (((String)mappingModel.getValueAt(i, 4)).length() > 0))
						{
							lookupDatasourceName = (String)mappingModel.getValueAt(i, 4); 
						}
						// The default columns are copied for every matching row, whichever source
						// holds the field's main binding.
						datafield.setLookupDatasourceName(lookupDatasourceName);
						// LookupVisibleValueItem
						if (((String)mappingModel.getValueAt(i, 5) != null) && (((String)mappingModel.getValueAt(i, 5)).length() > 0))
						{
							datafield.setLookupVisibleValueItem((String)mappingModel.getValueAt(i, 5));
						}
						else
						{
							datafield.setLookupVisibleValueItem("");
						}

						// LookupKeyValueItem
						if (((String)mappingModel.getValueAt(i, 6) != null) && (((String)mappingModel.getValueAt(i, 6)).length() > 0))
						{
							// The lookup source was set just above from column 4, so an empty
							// column 4 with a default key such as ID makes the current source the
							// default source.
							datafield.setLookupKeyValueItem((String)mappingModel.getValueAt(i, 6));
							if (datafield.getLookupDatasourceName().length() == 0)
							{
								datafield.setLookupDatasourceName(datasource.getName());
							}
						}
						else
						{
							datafield.setLookupKeyValueItem("");
						}
					}
				}
			}
			// The field is stored again under its own name, so the table still reflects every
			// Datafield after this method.
			datafieldHashtable.put(datafield.getName(), datafield);
		}
	}



  /**
   * Empties the table and both lists and sets formTemplate to null, without copying table rows
   * back; datafieldHashtable and datasource are kept, so refresh can rebuild the view from them.
   */
  public void clear()
	{
		formTemplate = null;
		mappingModel.setRowCount(0);
		allDatafieldsModel.removeAllElements();
		allDatafieldsModel.clear();
		allQueryfieldsModel.removeAllElements();
		allQueryfieldsModel.clear();
		revalidate();
	}




}
