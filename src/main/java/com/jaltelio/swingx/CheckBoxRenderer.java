/*
 * Draws boolean table cells with one check box that is returned for every cell, so its colour and
 * state are set again on each call. Flat mode follows the list colours, with optional grey shading
 * on alternate rows. The default mode uses fixed green shades.
 */
package com.jaltelio.swingx;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A customizable CheckBox Renderer implementation
 */

//=========================================================================
public class CheckBoxRenderer extends DefaultTableCellRenderer
//=========================================================================
{
    /**
     * The single component shared by all cells.
     */
    private JCheckBox check = new JCheckBox();
    private boolean isFlat = false;
    private boolean bAlternating = false;

   //=========================================================================
    public CheckBoxRenderer (boolean bFlat)
   //=========================================================================
    {
        isFlat = bFlat;
        setOpaque(true);
        if (bFlat)
        {
            check.setBackground(UIManager.getColor ("List.background"));
        }
        else
        {
            check.setBackground(new Color (200,255,200));
        }
        check.setBorderPaintedFlat(bFlat);
        check.setHorizontalAlignment(JLabel.CENTER);
    }

   //=========================================================================
    public CheckBoxRenderer()
   //=========================================================================
    {
       this (false);
    }

    //--------------------------------------------------------------------------
    // Gets the renderer component for a given cell.
    // Returns the check box itself
    //--------------------------------------------------------------------------
    public Component getTableCellRendererComponent(
        JTable table, Object value,
        boolean isSelected, boolean HasFocus, int row, int column)
    {

        // This sets the renderer's own background, while the check box is what gets returned and
        // painted.
        setBackground(UIManager.getColor("List.background"));

        // In flat mode, a selected cell uses the list selection background. An unselected cell
        // uses the list background, or, with alternation on, light grey on even rows such as 0 and
        // 2. In the other mode, dark green marks selected cells and light green all others.
        if (isFlat)
        {
            if (isSelected)
            {
                check.setBackground(UIManager.getColor("List.selectionBackground"));
            }
            else
            {
                check.setBackground(UIManager.getColor("List.background"));
                if (bAlternating)
                {
                    try
                    {
                        if ((row % 2)==0)
                        {
                            check.setBackground(new Color (224,224,224));
                        }
                        else
                        {
                            check.setBackground(UIManager.getColor("List.background"));
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }
        else
        {
            if (isSelected)
            {
                check.setBackground(new Color(100,127,100));
            }
            else
            {
                check.setBackground(new Color(200,255,200));
            }
        }

        try
        {
            // A null or non-Boolean value fails here, prints a message to standard output, and
            // leaves the check box as the previous cell set it.
            Boolean b = (Boolean)value;
            check.setSelected(b.booleanValue());
        }
        catch (Exception ex)
        {
            System.out.println("Problem bei Wandlung von Value in Boolean");
        }

        check.validate();
        return check;
    }

    /**
     * Takes effect only in flat mode and only for unselected rows.
     */
    public void setAlternating (boolean bAlternating)
    {
        this.bAlternating = bAlternating;
    }

    /**
     * Applies to every cell, since all cells share the check box.
     */
    public void setCheckBoxEnabled (boolean bEnabled)
    {
        this.check.setEnabled (bEnabled);
    }

}
