/*
 * Lays out one search command as a grid of labelled inputs. The inputs are the variable to fill,
 * the search text, two optional character limits with their own search text (one before and one
 * after the match), and a combo box that picks which occurrence to use. The rows sit at grid rows
 * 2 to 5 in four columns, and the labels are German keys passed through the translator. Only the
 * variable and search fields are registered with the ValidationSet and set to non-nullable; the
 * limit fields and checkboxes take no validation here.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ValidationSet;
import com.jaltelio.swingx.common.ExtendedComboBox;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

/**
 * To set a command pattern in the pdf-form.
 */
public class AutoIndexCommandPanel extends SelectablePanel
{
  private Translator translator = Translator.getInstance();
  private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  /**
   * Groups the two required text fields so they can be validated together.
   */
  private ValidationSet validationSet = new ValidationSet();
  private JXLabel itemLabel = new JXLabel();
  private JValidatedTextField itemField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  private JXLabel searchLabel = new JXLabel();
  private JValidatedTextField searchField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  private JXCheckBox prefixCheckBox = new JXCheckBox();
  private JXLabel charactersAfterLabel = new JXLabel();
  private JValidatedTextField charactersAfterField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 3, "");
  private JValidatedTextField searchAfterField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  private JXCheckBox suffixCheckBox = new JXCheckBox();
  private JXLabel charactersBeforeLabel = new JXLabel();
  private JValidatedTextField charactersBeforeField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 3, "");
  private JValidatedTextField searchBeforeField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  private JXLabel optionsLabel = new JXLabel();
  private ExtendedComboBox optionsCombo = new ExtendedComboBox();

  public AutoIndexCommandPanel()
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
    setLayout(new GridBagLayout());
    // A 2-pixel line on the bottom edge only, drawn in the scheme's border color.
    setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, colorScheme.getBorderColor()));

    validationSet.addJValidatedTextField(itemField);
    validationSet.addJValidatedTextField(searchField);

    itemLabel.setFont(GUIsettings.getSystemFontBold());
    itemLabel.setText(translator.translate("Befülle Variable"));
    itemField.setNullable(false);
    // The grid starts at row 2. GridBagLayout gives rows with no components zero height, so the
    // first row still appears at the top.
    add(itemLabel
       ,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
    // Columns 1 and 3 each contain a field with weight 1.0, so they share the extra width equally.
    // Columns 0 and 2 hold labels and checkboxes with weight 0 and stay at their preferred width.
    add(itemField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

    searchLabel.setText(translator.translate("mit Suchergebnis nach"));
    searchField.setNullable(false);
    add(searchLabel
       ,new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
    add(searchField, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

    // Both checkboxes use the same translation key. They are told apart only by their row and by
    // the label that follows.
    prefixCheckBox.setText(translator.translate("bis zu"));
    charactersAfterLabel.setText(translator.translate("Zeichen nach"));
    suffixCheckBox.setText(translator.translate("bis zu"));
    charactersBeforeLabel.setText(translator.translate("Zeichen vor"));

    // Row 3, and the rows after it, use a top inset of 0 instead of 5, so they sit closer to the
    // row above.
    add(prefixCheckBox
       ,new GridBagConstraints(0,3,1,1,0.0,0.0
        ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,5,5),1,1));
    // Set to TYPE_NUMBER, unlike the string fields around it. It is placed after the checkbox so
    // the row reads as checkbox, count, label, search text.
    add(charactersAfterField, new GridBagConstraints(1, 3, 1, 1, 0.2, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    add(charactersAfterLabel
       ,new GridBagConstraints(2,3,1,1,0.0,0.0
        ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,5,5),1,1));
    add(searchAfterField,new GridBagConstraints(3,3,1,1,1.0,0.0
        ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),1,1));

    add(suffixCheckBox,new GridBagConstraints(0,4,1,1,0.0,0.0
        ,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,5,5,5),1,1));
    add(charactersBeforeField, new GridBagConstraints(1, 4, 1, 1, 0.2, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    add(charactersBeforeLabel, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
    add(searchBeforeField, new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));

    optionsLabel.setText(translator.translate("und verwende"));
    add(optionsLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST
        ,GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
    // The combo shares column 1 with the fields above, so it gets the same width; its items come
    // from fillCombo below.
    add(optionsCombo, new GridBagConstraints(1, 5, 1, 1, 0.2, 0.0, GridBagConstraints.WEST
        ,GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
    fillCombo();

    super.initMouseListener();
  }

  /**
   * Clears the combo before adding, so calling it again never duplicates items. The three choices
   * get indexes 0, 1 and 2 in the order added, so any code reading the index depends on this
   * order.
   */
  private void fillCombo()
  {
    optionsCombo.removeAllItems();
    optionsCombo.addItem(translator.translate("alle Vorkommen"));
    optionsCombo.addItem(translator.translate("das erste Vorkommen"));
    optionsCombo.addItem(translator.translate("das letzte Vorkommen"));
  }

}
