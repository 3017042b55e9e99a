/*
 * Edits a table cell with the given check box, which gets the text field background, a flat border
 * and centred placement.
 */
package com.jaltelio.swingx;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * An editor for Checkboxes (a cell editor)
 *
 * @see CheckBoxRenderer
 */

//=========================================================================
public class CheckBoxEditor extends DefaultCellEditor
//=========================================================================
{
    public CheckBoxEditor (JCheckBox check)
    {
        // The editor uses this same check box as its editing component, so the look set below
        // applies while a cell is edited.
        super(check);
        check.setBackground(UIManager.getColor("TextField.background"));

        check.setBorderPaintedFlat(true);
        check.setHorizontalAlignment(JLabel.CENTER);
    }
}
