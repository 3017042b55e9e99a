/*
 * Shows a label beside an autocompleting combo box of employee names. At construction fillList
 * fills the list for a domain, taken from the current form template or else from the current
 * folder domain, always with a blank entry first. Values arrive through the setValue overloads,
 * which end in the six-argument version: it stores the key and selects the name while the
 * settingValue flag keeps the combo's listener quiet. A choice made by the user goes back through
 * setValue with the first datafield's name and a null key. Styling arrives as named properties
 * through applyProperty.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.view.components.raw.ScalingListCellRenderer;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.QueryUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class EmployeeFieldFormElement extends BasicFormElement
{
  private Translator translator = Translator.getInstance();
  private JXLabel label;
  private JComboBox<String> employeeCombo;
  private DefaultComboBoxModel<String> employeesModel = new DefaultComboBoxModel<String>();
  /**
   * Last name list returned for the domain; stays null when no domain could be found or the fetch
   * failed before returning.
   */
  private ArrayList<String> employees  = null;
  /**
   * Key passed with the latest setValue call; a selection made by the user stores null here.
   */
  private Object keyValue = null;
  /**
   * Reset to false by setValue and clearChangedValues; no code in this class sets it to true.
   */
  private boolean valueChanged = false;
  /**
   * True only while setValue changes the combo's selection, so the action listener doesn't send
   * that change back into setValue.
   */
  private boolean settingValue = false;
  /**
   * One renderer instance, so font changes made in applyProperty and setDatafield reach the popup
   * list entries as well as the field.
   */
  private ScalingListCellRenderer comboRenderer = new ScalingListCellRenderer();

  public EmployeeFieldFormElement()
  {
    try
    {
      // A failure while building is shown in an error dialog instead of being thrown, so the
      // constructor always returns, possibly with parts not yet created.
      init();
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  //******************************************************************
  private void init() throws Exception
  {
    setLayout( new GridBagLayout() );

    // create panels
    label = new JXLabel();
    label.setText(getLabel());
    // The combo is backed by employeesModel, so fillList refills it in place without replacing the
    // model.
    employeeCombo = new JComboBox<String>(employeesModel);
    employeeCombo.setRenderer(comboRenderer);

    // add employeeCombo autocompletion
    AutoCompleteDecorator.decorate(employeeCombo);

    // layout panels
    add( label, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    // The label sits in column 0 with weight 0 and keeps its natural width; the combo in column 1
    // with weight 1.0 takes all extra horizontal space.
    add(employeeCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    // The list is filled before the listener is attached, so the selection change caused by adding
    // the first entry doesn't reach the listener's setValue call.
    fillList();

    employeeCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Selection changes made by setValue are skipped; a selection made by the user stores the
        // shown name without a key value; only the first datafield is used.
        if (settingValue) return;
        setValue(getDatafields().get(0).getName(), (String)employeeCombo.getSelectedItem(), null);
      }
    }
    );

    registerMouseAdapter();
  }

  @Override
  public void setLabel(String sLabel)
  {
    // Keeps the base class's label text and the visible JXLabel in step.
    super.setLabel(sLabel);
    label.setText(sLabel);
  }

  //******************************************************************
  @Override
  void applyProperty(ElementProperty property)
  {
    String sName = property.getName();
    Object value = property.getValue();

    // Properties whose value is null are skipped entirely; names are matched exactly, and unknown
    // names change nothing.
    if(value != null)
    {
      if (sName.equals("label"))
      {
        setLabel((String)value);
      }
      else if (sName.equals("font-size"))
      {
        String sValue = String.valueOf(property.getValue());
        // An empty size falls back to the system font size; a number that fails to parse is caught
        // below and printed, leaving every font unchanged.
        if (sValue.length() == 0) sValue = String.valueOf(GUIsettings.getSystemFontSize());
        try
        {
          int nFontSize = Integer.parseInt(sValue);
          nFontSize *= GUIsettings.getScale();
          Font font = label.getFont();
          label.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
          font = employeeCombo.getFont();
          Font newFont = new Font(font.getFamily(), font.getStyle(), nFontSize);
          employeeCombo.setFont(newFont);
          // The renderer gets the same font so the dropdown entries match the field.
          comboRenderer.setFont(newFont);

          Toolkit toolkit = Toolkit.getDefaultToolkit();
          FontMetrics fontMetrics = toolkit.getFontMetrics(newFont);
          int fontHeightInPixels = fontMetrics.getHeight();
          // Row height is the font's pixel height plus a padding of 6 scaled by (100 + scale)/100,
          // minus one; for example a height of 16 with a scale of 1 gives 16 + 6 - 1 = 21.
          int nTextFieldHeight = fontHeightInPixels + (int) (6.0 * ((100.0 + GUIsettings.getScale()) / 100.0));
          nTextFieldHeight--;
          label.setPreferredSize(new Dimension((int)label.getPreferredSize().getWidth(), nTextFieldHeight));
          employeeCombo.setPreferredSize(new Dimension((int)employeeCombo.getPreferredSize().getWidth(), nTextFieldHeight));

          int nPreferredHeight =  nTextFieldHeight + 2;
          // Overall width is the sum of both parts' preferred widths; the height adds 2 pixels, so
          // 21 becomes 23.
          setPreferredSize(new Dimension((int)(label.getPreferredSize().getWidth() + employeeCombo.getPreferredSize().getWidth()), nPreferredHeight));
        }
        catch (Exception ignore) {System.out.println(ignore);}                                    
      }
        else if (sName.equals("font-family"))
        {
          String sFont = String.valueOf(property.getValue());
          // The generic family names sans-serif, serif and monospace map to Java's logical font
          // names; any other name is used as given. Only the label's font changes here, not the
          // combo's.
          if (sFont.equals("sans-serif")) sFont = "SansSerif";
          else if (sFont.equals("serif")) sFont = "Serif";
          else if (sFont.equals("monospace")) sFont = "Monospaced";
          Font font = label.getFont();
          Font newFont = new Font(sFont, font.getStyle(), font.getSize());
          label.setFont(newFont);
        }
        else if (sName.equals("font-weight"))
        {
          String sValue = String.valueOf(property.getValue());
          if (sValue.length() == 0) sValue = String.valueOf(GUIsettings.getSystemFontSize());
          try
          {
            Font font = label.getFont();
            int nStyle = font.getStyle();
            // Matching is case-insensitive; any value other than bold removes bold.
            if (sValue.toLowerCase().equals("bold"))
            {
              // Font.BOLD is 1, so adding or subtracting 1 toggles only the bold bit, and the
              // isBold guard keeps it from being applied twice; ITALIC (2) plus 1 gives 3, bold
              // italic.
              if (!font.isBold()) label.setFont(new Font(font.getFamily(), font.getStyle() + 1, font.getSize()));
            }
            else
            {
              if (font.isBold()) label.setFont(new Font(font.getFamily(), font.getStyle() - 1, font.getSize()));
            }
            // Preferred width is set to 10 while the height follows the label.
            setPreferredSize(new Dimension(10, (int) label.getPreferredSize().getHeight()));
        
          }
          catch (Exception ignore) {System.out.println(ignore);}                                            
      }
      else if (sName.equals("labelwidth"))
      {
        try
        {
          // The value must be a String holding an integer; a non-String value or a bad number is
          // caught and printed, and the label keeps its size.
          int nWidth = Integer.parseInt((String)value);
          nWidth *= GUIsettings.getScale();
          // The label's preferred height matches the combo's current preferred height, while its
          // minimum height is fixed at 17.
          label.setPreferredSize(new Dimension(nWidth, (int)employeeCombo.getPreferredSize().getHeight()));
          label.setMinimumSize(new Dimension(nWidth, 17));
        }
        catch (Exception ex)
        {
          System.out.println(ex);
        }
      }
    }
  }

  //******************************************************************
  @Override
  void setDatafield(Datafield datafield)
  {
    super.setDatafield(datafield);

    String sDatasourceName = datafield.getDatasourceName();

    // The datafield's editable flag decides whether the user may type free text into the combo.
    employeeCombo.setEditable(datafield.getEditable());

    // change font
    int nFontSize = employeeCombo.getFont().getSize();
    // Keeps the current size, which a font-size property may already have set, but replaces the
    // combo's family with the system font and its style with plain.
    Font newFont = new Font(GUIsettings.getSystemFontName(), Font.PLAIN, nFontSize);
    employeeCombo.setFont(newFont);
    comboRenderer.setFont(newFont);

    // The default value is applied only when non-empty, for row 0 as the current row and with no
    // key; getDefaultValue must not return null here.
    if(datafield.getDefaultValue().length() > 0)
    {
      setValue(datafield.getName(), datafield.getDefaultValue(), null, 0, true);
    }

    if (getDatasources() != null)
    {
      Iterator<Datasource> iDatasources = getDatasources().iterator();
      while (iDatasources.hasNext())
      {
        Datasource datasource = iDatasources.next();
        if (datasource.getName().equals(datafield.getDatasourceName()))
        {
          String sKeyName = sDatasourceName.toLowerCase() + "." + datafield.getVisibleValueItem().toLowerCase();
          String sKeyNameGlobal = "global." + datafield.getVisibleValueItem().toLowerCase();
          String sOriginalColumnName = datafield.getVisibleValueItem().toLowerCase();
          QueryUtilities queryUtilities = new QueryUtilities();


          // get the needed information:
          ArrayList<String> namedFields = queryUtilities.getNamedVariables(datasource.getQuery());
        }
      }
    }
  }

  //******************************************************************
  @Override
  public String getValue()
  {
    // Returns the selected item, which is null when nothing is selected, for example after
    // clearData.
    return (String)employeeCombo.getSelectedItem();
  }

  //******************************************************************
  @Override
  public void setValue(String datafieldName, Object value, Object keyValue)
  {
    setValue(datafieldName, value, keyValue, false);
  }

  //******************************************************************
  public void setValue(String datafieldName, Object value, Object keyValue, boolean overwritten)
  {
    // Only the first datafield decides the path; an empty datafield vector makes get(0) throw.
    Datafield datafield = getDatafields().get(0);

    // A name equal to the key name is treated as a key: only setKeyValue runs, for row 0, and the
    // combo's selection is not changed on this path.
    if(datafield.getKeyName().equals(datafieldName))
    {
      // only set key value
      setKeyValue(datafieldName, value, 0);
    }
    else
    {
      // just set the value
      setValue(datafieldName, value, keyValue, 0, true);
    }
  }

  //******************************************************************
  @Override
  public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, boolean current)
  {
    setValue(datafieldName, value, keyValue, nRowId, current, false);
  }

  //******************************************************************
  @Override
  public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, boolean current, boolean overwritten)
  {
    // The base class records the value first; the key is then stored even when it is null.
    super.setValue(datafieldName,value, keyValue, nRowId, current, overwritten);
    this.keyValue = keyValue;

    Vector datafieldVector = getDatafields();
    Datafield datafield = null;
    if(datafieldVector != null && datafieldVector.size() > 0) datafield = getDatafields().get(0);


    // The flag is raised before the selection changes and cleared in finally, so an exception
    // can't leave the listener silenced.
    settingValue = true;
    try
    {
      // A null value clears the selection.
      employeeCombo.setSelectedItem(value == null ? null : String.valueOf(value));
    }
    catch (Exception e) {}
    finally
    {
      settingValue = false;
    }
    // Any value set from code counts as unchanged.
    valueChanged = false;
  }

  //******************************************************************
  @Override
  public void clearData()
  {
    super.clearData();
    try
    {
      // Index -1 clears the selection without removing any entry.
      employeeCombo.setSelectedIndex(-1);
    }
    catch (Exception e) {}
  }

  //******************************************************************
  @Override
  public JComponent getTextComponent()
  {
    // The combo is both the text component and, below, the focus component.
    return employeeCombo;
  }

  //**********************************************************
  @Override
  public boolean check()
  {
    return check(false);
  }

  //**********************************************************
  @Override
  public boolean check(boolean softCheck)
  {
    // Checking always passes, whatever softCheck is, and removes any earlier error text.
    clearErrorText();
    return true;
  }


  //**************************************************************
  public void fillList()
  {
    employeesModel.removeAllElements();
    // The blank entry lets the user choose no employee; as the first element added to the empty
    // model it also becomes the selected item.
    employeesModel.addElement(new String(""));

    String domainName = null;

    try
    {
      // The template's domain is preferred; an exception here is swallowed and the folder domain
      // is tried next.
      if(ContentManager.getInstance().getFormTemplate() != null)
      {
        domainName = ContentManager.getInstance().getFormTemplate().getDomain();
      }
    }
    catch (Exception e) {}

    if(domainName == null) domainName = ConnectivityManager.getInstance().getCurrentFolderDomain();
    // With no domain at all the list holds only the blank entry.
    if(domainName == null) return;

    try
    {
      // A failed fetch is shown in an error dialog; names added before the failure stay in the
      // list.
      employees = DocumentServerUtilities.getInstance().getEmployeesNames(domainName);
      if(employees != null)
      {
        Iterator<String> employeeIterator = employees.iterator();
        while(employeeIterator.hasNext())
        {
          employeesModel.addElement(employeeIterator.next());
        }
      }
    }
    catch (Exception ignore)
    {
      new ErrorHandler(ignore).show();
    }
  }

  @Override
  public void addMouseMotionListener(MouseMotionListener mouseMotionListener)
  {
    super.addMouseMotionListener(mouseMotionListener);
    // Motion over the label reaches the same listener; the combo is not given it.
    label.addMouseMotionListener(mouseMotionListener);
  }

  @Override
  public void clearChangedValues(int nRowId)
  {
    // The row id is ignored; the flag is cleared for the whole element.
    valueChanged = false;
  }

  @Override
  public Component getFocusableComponent()
  {
    return employeeCombo;
  }
}
