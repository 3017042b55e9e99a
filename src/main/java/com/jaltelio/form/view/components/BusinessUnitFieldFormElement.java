/*
 * Shows a label beside an autocompleting combo box of business unit names, which is filled at
 * construction for a domain taken from the current form template or, failing that, from the
 * current folder domain. A user's choice goes to the base class as the value of the first
 * datafield, paired with the key from the last setValue call. setValue and clearData raise the
 * settingValue flag while they change the combo, so the action listener does not echo those
 * changes back. Form properties adjust the label text, fonts and sizes, and check reports the
 * field as valid.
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

public class BusinessUnitFieldFormElement extends BasicFormElement {
    private Translator translator = Translator.getInstance();

    private JXLabel label;
    private JComboBox<String> buCombo;

    private DefaultComboBoxModel<String> buModel = new DefaultComboBoxModel<String>();
    /**
     * Holds the names from the last successful fetch in fillList, and stays null until a fetch
     * returns a list.
     */
    private ArrayList<String> businessUnits = null;

    /**
     * The key passed to the last setValue call, possibly null; the action listener sends it again
     * with each new selection.
     */
    private Object keyValue = null;
    private boolean valueChanged = false;
    /**
     * True only while this class changes the combo itself, so that the action events this causes
     * are not taken as user edits.
     */
    private boolean settingValue = false;

    private ScalingListCellRenderer comboRenderer = new ScalingListCellRenderer();

    /**
     * Any failure while building is shown in an error dialog rather than thrown, so the element
     * can exist half built.
     */
    public BusinessUnitFieldFormElement() {
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * The label sits in column 0 with no extra weight, and the combo in column 1 with weightx 1.0
     * takes any spare width.
     */
    private void init() throws Exception {
        this.setLayout(new GridBagLayout());

        label = new JXLabel();
        label.setText(getLabel());

        buCombo = new JComboBox<String>(buModel);
        buCombo.setRenderer(comboRenderer);
        AutoCompleteDecorator.decorate(buCombo);

        this.add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                0, 0));

        this.add(buCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                0, 0));

        // The list is filled before the listener is added, so filling the model is never written
        // back as a value, and the listener needs no datafield yet.
        fillList();

        // Every selection change made by the user or by autocomplete is written back
        // under the first datafield's name together with the last known key value.
        buCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (settingValue)
                    return;
                // the first datafield is the primary value
                setValue(getDatafields().get(0).getName(),
                        (String) buCombo.getSelectedItem(), keyValue);
            }
        });


        this.registerMouseAdapter();
    }

    @Override
    public void setLabel(String sLabel) {
        // Keeps the base class's label and the visible label the same.
        super.setLabel(sLabel);
        label.setText(sLabel);
    }

    @Override
    void applyProperty(ElementProperty property) {
        String sName = property.getName();
        Object value = property.getValue();
        if (value != null) {
            if (sName.equals("label")) {
                this.setLabel((String) value);
            }
            else if (sName.equals("font-size")) {
                String sValue = String.valueOf(property.getValue());
                // An empty size falls back to the system font size.
                if (sValue.length() == 0)
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                try {
                    int nFontSize = Integer.parseInt(sValue);
                    nFontSize *= GUIsettings.getScale();

                    Font font = label.getFont();
                    label.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));

                    font = buCombo.getFont();
                    Font newFont = new Font(font.getFamily(), font.getStyle(), nFontSize);
                    buCombo.setFont(newFont);
                    // The renderer gets the same font, so the drop-down entries match the edited
                    // text.
                    comboRenderer.setFont(newFont);

                    // adjust the field height to the new font size
                    int fontHeightInPixels = Toolkit.getDefaultToolkit().getFontMetrics(newFont).getHeight();
                    // For example, a metrics height of 16 and a scale of 50 give 16 + (int)(6 ×
                    // 1.5) = 25, then 24 after the decrement; the whole element is then 26 pixels
                    // high.
                    int nTextFieldHeight = fontHeightInPixels + (int) (6.0 * ((100 + GUIsettings.getScale()) / 100.0));
                    --nTextFieldHeight;
                    label.setPreferredSize(new Dimension((int) label.getPreferredSize().getWidth(), nTextFieldHeight));
                    buCombo.setPreferredSize(new Dimension((int) buCombo.getPreferredSize().getWidth(), nTextFieldHeight));

                    int nPreferredHeight = nTextFieldHeight + 2;

                    // The preferred width is the sum of the label and combo widths, with the
                    // height two pixels above the field.
                    setPreferredSize(new Dimension(
                            (int) (label.getPreferredSize().getWidth() + buCombo.getPreferredSize().getWidth()), nPreferredHeight));

                } catch (Exception ignore) {
                    System.out.println(ignore);
                }
            }
            else if (sName.equals("font-family")) {
                String sFont = String.valueOf(property.getValue());
                // Maps the CSS generic family names to Java's logical font names; any other name
                // is passed through unchanged, and only the label's font changes.
                if (sFont.equals("sans-serif"))
                    sFont = "SansSerif";
                else if (sFont.equals("serif"))
                    sFont = "Serif";
                else if (sFont.equals("monospace"))
                    sFont = "Monospaced";
                Font font = label.getFont();
                Font newFont = new Font(sFont, font.getStyle(), font.getSize());
                label.setFont(newFont);
            }
            else if (sName.equals("font-weight")) {
                String sValue = String.valueOf(property.getValue());
                if (sValue.length() == 0)
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                try {
                    Font font = label.getFont();
                    int style = font.getStyle();
                    // Font.BOLD is bit value 1, so adding 1 to a non-bold style sets it and
                    // subtracting 1 from a bold style clears it, keeping italic: ITALIC (2) + 1 =
                    // 3, which is bold italic.
                    if (sValue.toLowerCase().equals("bold")) {
                        if (!font.isBold()) {
                            label.setFont(new Font(font.getFamily(), font.getStyle() + 1, font.getSize()));
                        }
                    }
                    else {
                        if (font.isBold()) {
                            label.setFont(new Font(font.getFamily(), font.getStyle() - 1, font.getSize()));
                        }
                    }

                    // The preferred width is fixed at 10 and the height follows the label.
                    setPreferredSize(
                            new Dimension(10, (int) (label.getPreferredSize().getHeight())));
                } catch (Exception ignore) {
                    System.out.println(ignore);
                }
            }
            else if (sName.equals("labelwidth")) {
                try {
                    // The value must be a numeric String; any other type throws
                    // ClassCastException, which is caught and printed below.
                    int nWidth = Integer.parseInt((String) value);
                    nWidth *= GUIsettings.getScale();
                    label.setPreferredSize(
                            new Dimension(nWidth, (int) buCombo.getPreferredSize().getHeight()));
                    // The label keeps the scaled width as its minimum, with a minimum height of 17
                    // pixels.
                    label.setMinimumSize(new Dimension(nWidth, 17));
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        }
    }

    @Override
    void setDatafield(Datafield datafield) {
        super.setDatafield(datafield);
        // set editable property ..
        String datasourceName = datafield.getDatasourceName();

        // The editable state follows the datafield, and the font is reset to the plain system font
        // at the current size.
        buCombo.setEditable(datafield.getEditable());

        int nFontSize = buCombo.getFont().getSize();
        Font newFont = new Font(GUIsettings.getSystemFontName(), Font.PLAIN, nFontSize);
        buCombo.setFont(newFont);
        comboRenderer.setFont(newFont);

        if (datafield.getDefaultValue().length() > 0) {
            // A default value is applied as the current value of row 0 with no key, through the
            // overload that skips the key-name test.
            setValue(datafield.getName(), datafield.getDefaultValue(), null, 0, true);
        }

        if (getDatasources() != null) {
            Iterator<Datasource> iDatasources = getDatasources().iterator();
            while (iDatasources.hasNext()) {
                Datasource datasource = iDatasources.next();
                if (datasource.getName().equals(datafield.getDatasourceName())) {
                    String fieldName = "";

                    fieldName = datafield.getDatasourceName().toLowerCase() + "." +
                            datafield.getVisibleValueItem().toLowerCase();

                    fieldName = "global." + datafield.getVisibleValueItem().toLowerCase();
                    fieldName = datafield.getVisibleValueItem().toLowerCase();


                    QueryUtilities utilities = new QueryUtilities();
                    ArrayList<String> datafieldNames = utilities.getNamedVariables(datasource.getQuery());
                }
            }
        }
    }


    public String getValue() {
        // Returns null when nothing is selected; it returns the empty string when the blank first
        // entry is chosen.
        return (String) buCombo.getSelectedItem();
    }

    public void setValue(String datafieldName, Object value, Object keyValue) {
        setValue(datafieldName, value, keyValue, false);
    }

    public void setValue(String datafieldName, Object value, Object keyValue,
                         boolean bLoadedDataValue) {
        Datafield datafield = getDatafields().get(0);
        // A name equal to the first datafield's key name is treated as a key and passed to
        // setKeyValue, leaving the combo untouched; any other name sets the current value of row
        // 0.
        if (datafield.getKeyName().equals(datafieldName)) {
            setKeyValue(datafieldName, value, 0);
        }
        else {
            setValue(datafieldName, value, keyValue, 0, true, bLoadedDataValue);
        }
    }

    public void setValue(String datafieldName, Object value, Object keyValue,
                         int nRowID, boolean bCurrent) {
        setValue(datafieldName, value, keyValue, nRowID, bCurrent, false);
    }

    public void setValue(String datafieldName, Object value, Object keyValue,
                         int nRowID, boolean bCurrent, boolean bLoadedDataValue) {
        // The base class records the value before the combo shows it.
        super.setValue(datafieldName, value, keyValue, nRowID, bCurrent, bLoadedDataValue);

        // Stored even when null, so it replaces any key from an earlier call.
        this.keyValue = keyValue;

        Datafield datafield;
        Vector datafieldVector = getDatafields();
        if (datafieldVector != null && datafieldVector.size() > 0) {
            datafield = getDatafields().get(0);
        }

        try {
            // A null value clears the selection.
            settingValue = true;
            // On a non-editable combo, Swing ignores an item that is not in the list, while an
            // editable combo displays it as typed text.
            buCombo.setSelectedItem(value == null ? null : String.valueOf(value));

        } catch (Exception ignore) {
        }
        // The flag is reset outside the try block, so a failure cannot leave the listener muted.
        settingValue = false;
        valueChanged = false;
    }

    public void clearData() {
        super.clearData();
        try {
            settingValue = true;
            // Index -1 clears the selection, and the flag keeps that from being written back as a
            // user edit.
            buCombo.setSelectedIndex(-1);
        } catch (Exception ignore) {
        }
        settingValue = false;
    }

    public JComponent getTextComponent() {
        return buCombo;
    }

    public boolean check() {
        return check(false);
    }

    public boolean check(boolean bSoftCheck) {
        // Clears any error text and reports the field as valid, whatever bSoftCheck is.
        clearErrorText();
        return true;
    }

    public void fillList() {
        buModel.removeAllElements();
        // A blank entry comes first, so that an empty choice is always in the list.
        buModel.addElement(new String(""));

        String domainName = null;

        try {
            if (ContentManager.getInstance().getFormTemplate() != null) {
                domainName = ContentManager.getInstance().getFormTemplate().getDomain();
            }
        }
        catch (Exception ignore) {
        }

        // The folder domain is used when the template is absent, has no domain, or its lookup
        // threw; if both are null, the list holds only the blank entry.
        if (domainName == null)
            domainName = ConnectivityManager.getInstance().getCurrentFolderDomain();

        if (domainName == null) {
            return;
        }
        try {

            businessUnits = DocumentServerUtilities.getInstance().getBusinessUnitNames(domainName);
            if (businessUnits != null) {
                Iterator<String> employeeIterator = businessUnits.iterator();
                while (employeeIterator.hasNext()) {
                    buModel.addElement(employeeIterator.next());
                }
            }
        }
        catch (Exception ignore) {
            // On a fetch error the dialog is shown and the list keeps the blank entry plus any
            // names added before the failure.
            new ErrorHandler(ignore).show();
        }
    }

    public void addMouseMotionListener(MouseMotionListener listener) {
        // The listener is also added to the label, so motion over the label reaches it too; the
        // combo is not included.
        super.addMouseMotionListener(listener);
        label.addMouseMotionListener(listener);
    }

    public void clearChangedValues(int nRowID) {
        // Only resets the change flag, the same way for every nRowID.
        valueChanged = false;
    }

    public Component getFocusableComponent() {
        return (buCombo);
    }
}
