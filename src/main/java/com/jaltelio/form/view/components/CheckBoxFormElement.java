/*
 * Shows one checkbox whose caption follows the element's label and whose selection is stored as
 * the text "true" or "false" in the element's first datafield. The selection is written back when
 * the checkbox loses focus and when check runs, both through setValue. setValue also records the
 * key value it is given, so later write-backs reuse it. An incoming value selects the box only
 * when its text equals "true", ignoring case. Form-model properties adjust the caption and font,
 * and gaining focus asks the owning form frame to hide its contextual task groups.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;

public class CheckBoxFormElement extends BasicFormElement {

    /**
     * The only child component; it takes focus, shows the caption and holds the selection.
     */
    private JCheckBox checkBox = new JCheckBox();

    /**
     * Key value from the most recent setValue call, passed back by focusLost and check so
     * write-backs target the same key; null until setValue first runs.
     */
    private Object keyValue = null;

    public CheckBoxFormElement() {
        super();

        // Setup failures are shown through ErrorHandler instead of being thrown, so the element is
        // still constructed.
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        this.setLayout(new BorderLayout());
        this.add(checkBox, BorderLayout.CENTER);

        // Uses the label the base class holds at construction; setLabel keeps the caption in step
        // afterwards.
        checkBox.setText(this.getLabel());
        checkBox.setOpaque(false);

        this.registerMouseAdapter();

        checkBox.addFocusListener(new FocusListener() {

            // Casts the panel part to FormPanelPart to reach the form frame, passing the checkbox
            // as the component that gained focus.
            @Override
            public void focusGained(FocusEvent e) {
                ((FormPanelPart) getPanelPart()).getFormPanel().getFormFrame().hideAllContextualTaskGroups(checkBox);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Writes into the first datafield; String.valueOf turns the selection into "true"
                // or "false".
                Datafield thisDatafield = getDatafields().get(0);
                setValue(thisDatafield.getName(), String.valueOf(checkBox.isSelected()), keyValue);
            }

        });

    }

    @Override
    public void setLabel(String sLabel) {
        super.setLabel(sLabel);
        checkBox.setText(sLabel);
    }

    /**
     * Applies one form-model property by name; a null value is ignored entirely.
     */
    @Override
    void applyProperty(ElementProperty property) {
        String sName = property.getName();
        Object value = property.getValue();

        if (value != null) {
            if (sName.equals("label")) {
                String sValue = (String) property.getValue();
                setLabel(sValue);
            } else if (sName.equals("font-size")) {
                String sValue = (String) property.getValue();
                Font font = checkBox.getFont();
                // An empty size falls back to the system font size before scaling.
                if (sValue.length() == 0) {
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                }
                try {
                    int nFontSize = Integer.parseInt(sValue);
                    // Truncates after scaling, e.g. "11" at scale 1.5 gives 16.5, stored as 16.
                    nFontSize = (int) (nFontSize * GUIsettings.getScale());
                    checkBox.setFont(new Font(font.getName(), font.getStyle(), nFontSize));
                } catch (Exception ignore) {
                    System.out.println(ignore);
                }
            } else if (sName.equals("font-family")) {
                String sFont = String.valueOf(property.getValue());
                // Maps CSS generic family names to Java's logical font names; any other name is
                // handed to Font as given.
                if (sFont.equals("sans-serif")) {
                    sFont = "SansSerif";
                } else if (sFont.equals("serif")) {
                    sFont = "Serif";
                } else if (sFont.equals("monospace")) {
                    sFont = "Monospaced";
                }

                Font font = checkBox.getFont();
                Font newFont = new Font(sFont, font.getStyle(), font.getSize());
                checkBox.setFont(newFont);
            } else if (sName.equals("font-weight")) {
                String sValue = String.valueOf(property.getValue());
                if (sValue.length() == 0) {
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                }
                try {
                    Font font = checkBox.getFont();
                    font.getStyle();
                    // Text other than the three names leaves PLAIN (0), so e.g. "normal" clears
                    // bold and italic; BOLD + ITALIC equals BOLD | ITALIC because the flags are
                    // separate bits.
                    int fontWeight = 0;
                    if (sValue.toLowerCase().equals("bold-italic")) {
                        fontWeight = Font.BOLD + Font.ITALIC;
                    } else if (sValue.toLowerCase().equals("bold")) {
                        fontWeight = Font.BOLD;
                    } else if (sValue.toLowerCase().equals("italic")) {
                        fontWeight = Font.ITALIC;
                    }
                    checkBox.setFont(new Font(font.getFamily(), fontWeight, font.getSize()));

                    // Height follows the checkbox's new preferred height while the preferred width
                    // is set to 10.
                    int nPreferredHeight = (int) (checkBox.getPreferredSize().getHeight());
                    setPreferredSize(new Dimension(10, nPreferredHeight));
                } catch (Exception ignore) {
                    System.out.println(ignore);
                }
            }

            // Layout and paint are refreshed for every non-null property, whether or not its name
            // matched.
            this.checkBox.revalidate();
            this.checkBox.repaint();
        }
    }

    /**
     * Returns the selection state of the checkbox as "true" or "false".
     *
     */
    @Override
    public String getValue() {
        return String.valueOf(checkBox.isSelected());
    }

    /**
     * Delegates with row 0 and current set to true.
     */
    @Override
    public void setValue(String datafieldName, Object value, Object keyValue) {
        setValue(datafieldName, value, keyValue, 0, true);
    }

    @Override
    public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, boolean current) {
        // The base class records the value first; keyValue is then kept for the write-backs in
        // focusLost and check.
        super.setValue(datafieldName, value, keyValue, nRowId, current);
        this.keyValue = keyValue;

        try {
            // String.valueOf turns null into "null", so null and any text but "true" in some case
            // clear the box, e.g. "TRUE" selects and "1" does not.
            String sValue = String.valueOf(value);
            if (sValue.toLowerCase().equals("true")) {
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }
        } catch (Exception ignore) {
            checkBox.setSelected(false);
        }
    }

    @Override
    void setDatafield(Datafield datafield) {
        super.setDatafield(datafield);
        // The checkbox is enabled only when the datafield is editable.
        checkBox.setEnabled(datafield.getEditable());
    }

    @Override
    public Component getFocusableComponent() {
        // Focus requests go to the inner checkbox rather than to the panel.
        return checkBox;
    }

    /**
     * Writes the current selection state into the first datafield, if any.
     * Always returns true.
     */
    @Override
    public boolean check() {
        // With no datafield attached nothing is written.
        if (this.getDatafields() != null && this.getDatafields().size() > 0) {
            Datafield thisDatafield = this.getDatafields().get(0);
            setValue(thisDatafield.getName(), String.valueOf(checkBox.isSelected()), keyValue);
        }
        return true;
    }

}
