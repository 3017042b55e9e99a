/*
 * Renders a table cell as a gradient panel holding one centered label that shows the icon given at
 * construction when the cell value is Boolean true and no icon when it is false. Colors come from
 * the active color scheme and are read once when the renderer is built; each call then picks a
 * pair by selection and focus. The table gets back this same panel for every cell it paints.
 */
package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.GradientPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * BooleanInfoCellRenderer shows the given icon in a table cell whose value
 * is true
 */
public class BooleanInfoCellRenderer extends GradientPanel implements TableCellRenderer
{
    /**
     * The scheme is looked up once per renderer, so a scheme switched later is not seen by an
     * existing instance.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme() );
    private Color standardForeground = colorScheme.getTableCellForeground();
    private Color standardBackground = colorScheme.getTableCellBackground();
    private Color selectedBackground = colorScheme.getTableCellSelectionBackground();
    private Color selectedForeground = colorScheme.getTableCellSelectionForeground();
    private Color focusBackground = colorScheme.getTableCellFocusBackground();
    private Color focusForeground = colorScheme.getTableCellFocusForeground();

    private JLabel iconLabel = new JLabel();
    private Icon icon = null;

    public BooleanInfoCellRenderer( Icon icon )
    {
        this.icon = icon;

        // set layout
        setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );

        // create JLabel for Icon
        iconLabel.setOpaque( false );
        add( iconLabel );
    }


    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean sel,
            boolean foc,
            int row,
            int col)
    {
        // Any value that is not a Boolean leaves the label's icon as it was.
        if (value instanceof Boolean)
        {
            boolean booleanValue = (Boolean) value;

            if (booleanValue)
            {
                iconLabel.setIcon( icon );
            }
            else
            {
                iconLabel.setIcon( null );
            }
        }

        // Only a cell that is both selected and focused gets the focus colors; a focused but
        // unselected cell falls to the standard pair.
        if (sel)
        {
            if (foc)
            {
                setBackground( focusBackground );
                setForeground( focusForeground );
            }
            else
            {
                setBackground( selectedBackground );
                setForeground( selectedForeground );
            }
        }
        else
        {
            setBackground( standardBackground );
            setForeground( standardForeground );
        }

        // One shared component serves every cell, so all per-cell state must be set above before
        // it is returned.
        return this;
    }

}
