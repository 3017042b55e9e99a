/*
 * Shows a caption on the left and a counter value on the right in a bold monospaced label, in one
 * GridBagLayout row where only the value column takes extra width. The value arrives through
 * setValue or, when check finds it empty, from DataCacheUtilities as the next counter value for
 * this element's name and the data model's UID. check then writes the shown text into the first
 * datafield. clearData empties the value so the next check fetches a new one, and form-model
 * properties set the name, caption, fonts and caption width.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class CounterFormElement extends BasicFormElement {

    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

    /**
     * Caption shown in the left column.
     */
    private JXLabel label = new JXLabel();

    /**
     * Shows the counter value; its text is what getValue returns and what check writes to the
     * datafield.
     */
    private JXLabel valueLabel = new JXLabel();

    public CounterFormElement() {
        super();

        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() {
        label.setHorizontalAlignment(JXLabel.LEFT);

        valueLabel.setHorizontalAlignment(JXLabel.RIGHT);
        // Keeps the default size but switches to bold Monospaced; a font-size property rebuilds
        // the same face at the new size.
        valueLabel.setFont(new Font("Monospaced", Font.BOLD, valueLabel.getFont().getSize()));

        this.setLayout(new GridBagLayout());

        // Column 0 has weight 0 and column 1 weight 1.0, so any extra width goes to the value
        // label.
        this.add(label, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(valueLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // An empty label is replaced by a single space before it is copied into the caption, so
        // the caption still has text height.
        if (getLabel().length() == 0) {
            this.setLabel(" ");
        }

        label.setText(getLabel());

        this.registerMouseAdapter();
    }

    /**
     * Sets the label for this FormElement
     *
     * @param sLabel
     */
    @Override
    public void setLabel(String sLabel) {
        super.setLabel(sLabel);

        label.setText(sLabel);
    }

    @Override
    void applyProperty(ElementProperty property) {
        String sName = property.getName();
        Object value = property.getValue();

        if (value != null) {
            // This is a separate if, so the else-if chain below still runs; "name" matches none of
            // its branches.
            if (sName.equals("name")) {
                super.setName((String) value);
            }
            if (sName.equals("label")) {
                this.setLabel((String) value);
            } else if (sName.equals("font-size")) {
                String sValue = String.valueOf(property.getValue());
                if (sValue.length() == 0) {
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                }

                try {
                    int nFontSize = Integer.parseInt(sValue);
                    // Truncates after scaling, e.g. "13" at scale 1.5 gives 19.5, stored as 19.
                    nFontSize = (int) (nFontSize * GUIsettings.getScale());
                    Font font = label.getFont();
                    label.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
                    // The value label takes the new size but stays bold Monospaced.
                    valueLabel.setFont(new Font("Monospaced", Font.BOLD, nFontSize));

                    int nPreferredHeight = (int) (label.getPreferredSize().getHeight());
                    // Preferred width is the sum of both labels' widths; height is the caption's.
                    this.setPreferredSize(new Dimension((int) (label.getPreferredSize().getWidth() + valueLabel.getPreferredSize().getWidth()), nPreferredHeight));
                } catch (Exception ignore) {
                    System.out.println(ignore);
                }
            } else if (sName.equals("font-family")) {
                String sFont = String.valueOf(property.getValue());
                if (sFont.equals("sans-serif")) {
                    sFont = "SansSerif";
                } else if (sFont.equals("serif")) {
                    sFont = "Serif";
                } else if (sFont.equals("monospace")) {
                    sFont = "Monospaced";
                }

                // Only the caption changes family; the value label stays Monospaced.
                Font font = label.getFont();
                Font newFont = new Font(sFont, font.getStyle(), font.getSize());
                label.setFont(newFont);
            } else if (sName.equals("font-weight")) {
                String sValue = String.valueOf(property.getValue());
                if (sValue.length() == 0) {
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                }
                try {
                    Font font = label.getFont();
                    font.getStyle();
                    // Text other than the three names leaves PLAIN, and only the caption's style
                    // changes.
                    int fontWeight = 0;
                    if (sValue.toLowerCase().equals("bold-italic")) {
                        fontWeight = Font.BOLD + Font.ITALIC;
                    } else if (sValue.toLowerCase().equals("bold")) {
                        fontWeight = Font.BOLD;
                    } else if (sValue.toLowerCase().equals("italic")) {
                        fontWeight = Font.ITALIC;
                    }
                    label.setFont(new Font(font.getFamily(), fontWeight, font.getSize()));

                    int nPreferredHeight = (int) (label.getPreferredSize().getHeight());
                    // Height follows the caption's new preferred height while the preferred width
                    // is set to 10.
                    this.setPreferredSize(new Dimension(10, nPreferredHeight));
                } catch (Exception ignore) {
                    System.out.println(ignore);
                }
            } else if (sName.equals("labelwidth")) {
                try {
                    // Parsed and scaled, e.g. "100" at scale 1.25 gives 125, with a fixed minimum
                    // height of 17; non-numeric text or a non-String value is printed and ignored.
                    int nWidth = Integer.parseInt((String) value);
                    nWidth = (int) (nWidth * GUIsettings.getScale());
                    label.setPreferredSize(new Dimension(nWidth, (int) label.getPreferredSize().getHeight()));
                    label.setMinimumSize(new Dimension(nWidth, 17));
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        }
    }

    /**
     * Runs the base check, fetches the next counter value if none is shown
     * yet and writes the shown value into the first datafield, if any.
     * Returns the result of the base check.
     */
    @Override
    public boolean check() {
        // This result is returned unchanged, so fetching or writing the counter value never makes
        // check fail.
        boolean bCheck = super.check();

        // Fetches only when the label is empty, so a value already shown or loaded survives
        // repeated checks.
        if (valueLabel.getText() == null || valueLabel.getText().length() == 0) {
            try {
                // A failed fetch is reported through ErrorHandler and leaves the label empty, and
                // that empty text is then written to the datafield.
                String sValue = DataCacheUtilities.getInstance().getNextCounterValue(this.getName(), ContentManager.getInstance().getDataModel().getUID());
                valueLabel.setText(sValue);
                this.revalidate();
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        }

        if (this.getDatafields() != null && this.getDatafields().size() > 0) {
            Datafield thisDatafield = this.getDatafields().get(0);
            // Writes with a null key value; setValue also sets the label again to the same text.
            setValue(thisDatafield.getName(), valueLabel.getText(), null);
        }

        return bCheck;
    }

    /**
     * Returns the text of the value label
     *
     */
    @Override
    public String getValue() {
        return valueLabel.getText();
    }

    @Override
    public void setValue(String datafieldName, Object value, Object keyValue) {
        // Delegates with row 0 and current set to true.
        setValue(datafieldName, value, keyValue, 0, true);
    }

    @Override
    public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, boolean current) {
        super.setValue(datafieldName, value, keyValue, nRowId, current);
        // A null value is shown as empty text, so check will fetch a counter value for it.
        valueLabel.setText(value == null ? "" : String.valueOf(value));
    }

    @Override
    public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, boolean current, boolean overwritten) {
        super.setValue(datafieldName, value, keyValue, nRowId, current, overwritten);
        // Same display rule as the five-argument form, with the overwritten flag passed on to the
        // base class.
        valueLabel.setText(value == null ? "" : String.valueOf(value));
    }

    @Override
    public void clearData() {
        super.clearData();

        // Emptying the value label makes the next check fetch a new counter value.
        valueLabel.setText("");
    }
}
