/*
 * Edits one DataModelEntry: an optional name and a list of attribute strings of the form
 * name="value". setDataModelEntry fills the name field and splits each stored attribute into a
 * name/value row of the AttributeTable. The insert and delete buttons, and clicks on the empty
 * viewport, change the table rows. getAttributes turns the rows back into quoted strings, and
 * refreshDataModelEntry writes the name and those strings into an entry. The name row is shown and
 * written back only for entries that are not a Datafield, so both directions follow the same rule.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ValidatedValue;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * Panel to set attributes for the given <code>DataModelEntry</code>.
 */
public class AttributePanel extends SelectablePanel
{
  private Translator        translator        = Translator.getInstance();
  private ColorScheme       colorScheme       = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  private DataModelEntry    entry             = null;
  private JPanel            namePanel         = new JPanel();
  private JXLabel           nameLabel         = new JXLabel();
  private JValidatedTextField nameTextField   = new JValidatedTextField();
  /**
   * Holds the rows as pairs of ValidatedValue (name, value); setDataModelEntry, getAttributes and
   * the buttons all work on this one table.
   */
  private AttributeTable    attributeTable    = new AttributeTable();
  private JScrollPane       attributeScrollPane = new JScrollPane();
  private JPanel            buttonsPanel      = new JPanel();
  private JButton           insertRowButton   = new JButton();
  private JButton           deleteRowButton   = new JButton();

  public AttributePanel()
  {
    try
    {
      init();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  private void init() throws Exception
  {
    setLayout(new BorderLayout());

    add(attributeScrollPane, BorderLayout.CENTER);
    attributeScrollPane.getViewport().add(attributeTable);
    // The listener is on the viewport, not the table, so only clicks on the empty area below the
    // last row reach it, because the table consumes clicks on its own rows. Such a click appends a
    // blank row.
    attributeScrollPane.getViewport().addMouseListener(
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          attributeTable.insertRow();
        }
      }
    );
    attributeScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());

    namePanel.setLayout(new GridBagLayout());
    namePanel.setOpaque(false);

    nameLabel.setText(translator.translate("Name"));
    nameLabel.setFont(GUIsettings.getSystemFontBold());
    namePanel.add(nameLabel,
                  new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    namePanel.add(nameTextField,
                  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    add(namePanel, BorderLayout.NORTH);

    buttonsPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 5, false, false));
    buttonsPanel.setOpaque(false);

    insertRowButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
    insertRowButton.setMargin(new Insets(2, 2, 2, 2));
    // Alpha 0 makes the button background fully transparent, so only the icon and border show
    // against the panel.
    insertRowButton.setBackground(new Color(0, 0, 0, 0));
    insertRowButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          attributeTable.insertRow();
        }
      }
    );
    buttonsPanel.add(insertRowButton);

    deleteRowButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
    deleteRowButton.setMargin(new Insets(2, 2, 2, 2));
    deleteRowButton.setBackground(new Color(0, 0, 0, 0));
    deleteRowButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          attributeTable.deleteSelectedRow();
        }
      }
    );
    buttonsPanel.add(deleteRowButton);
    add(buttonsPanel, BorderLayout.EAST);

    super.initMouseListener();
  }

  public void setDataModelEntry(DataModelEntry entry)
  {
    // The name row is removed first so that repeated calls never add it twice. Container.remove
    // does nothing if the panel is not currently a child.
    remove(namePanel);
    this.entry = entry;
    // Datafield entries get no name row; for any other entry the name field is refilled. The entry
    // must not be null, because getName or getAttributes is called on it.
    if (!(entry instanceof Datafield))
    {
      add(namePanel, BorderLayout.NORTH);
      nameTextField.setText(entry.getName());
    }
    // The old rows are cleared before loading, so rows from the previous entry never mix with the
    // new ones.
    attributeTable.clear();
    ArrayList<String> attributes = entry.getAttributes();
    Iterator<String> attributeIterator = attributes.iterator();
    while(attributeIterator.hasNext())
    {
      String attribute = attributeIterator.next();
      // The split is at the first '=' only: size="12" gives name size and value "12", and a=b=c
      // gives name a and value b=c. Strings without '=' are skipped and never shown.
      int nIndex = attribute.indexOf("=");
      if (nIndex > -1)
      {
        Object[] newRow = new Object[2];
        newRow[0] = new ValidatedValue(attribute.substring(0, nIndex));
        String sValue = attribute.substring(nIndex + 1);
        // Every leading and trailing quote is stripped, not just one: ""x"" becomes x, and a value
        // made only of quotes becomes empty.
        while(sValue.startsWith("\""))
          sValue = sValue.substring(1);
        while(sValue.endsWith("\""))
          sValue = sValue.substring(0, sValue.length() - 1);
        newRow[1] = new ValidatedValue(sValue);
        attributeTable.insertRow(newRow);
      }
    }
  }

  public ArrayList<String> getAttributes()
  {
    try
    {
      // Stopping the editor commits text still being typed into the model so it is included. When
      // no cell is being edited, getCellEditor returns null, and the empty catch swallows the
      // resulting exception.
      attributeTable.getCellEditor().stopCellEditing();
    }
    catch(Exception e)
    {}
    ArrayList<String>     attributes = new ArrayList<String>();
    DefaultTableModel attributeModel = (DefaultTableModel)attributeTable.getModel();
    for(int i = 0; i < attributeModel.getRowCount(); i++)
    {
      // The casts require every cell to hold a ValidatedValue whose value is a String, which is
      // what both insertRow paths store.
      ValidatedValue  nameValue = (ValidatedValue)attributeModel.getValueAt(i, 0);
      String                name = (String)nameValue.getValue();
      ValidatedValue valueValue = (ValidatedValue)attributeModel.getValueAt(i, 1);
      String               value = (String)valueValue.getValue();
      // Rows with an empty name or empty value are dropped, and the value is always wrapped in
      // quotes. For example, loading size=12 shows 12, and saving writes size="12".
      if (name.length() > 0 && value.length() > 0)
        attributes.add(name + "=\"" + value + "\"");
    }
    return attributes;
  }

  /**
   * Writes into the entry passed in, not the stored one, and returns that same instance; a null
   * entry returns null. As in setDataModelEntry, the name is written only for entries that are not
   * a Datafield.
   */
  public DataModelEntry refreshDataModelEntry(DataModelEntry entry)
  {
    if (entry == null) return null;
    if (!(entry instanceof Datafield))
      entry.setName(nameTextField.getText());
    entry.setAttributes(getAttributes());
    return entry;
  }
}
