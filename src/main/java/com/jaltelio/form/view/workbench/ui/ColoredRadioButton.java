/*
 * A radio button whose text color shows its state: the look-and-feel highlighted foreground when
 * selected, a contrast color while the mouse is over it, and a muted color otherwise. A mouse
 * listener keeps the hover flag, and the hover and muted colors are chosen once from the
 * brightness of the list background.
 */
package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class ColoredRadioButton extends JRadioButton
{
    private boolean mouseOver = false;
    private Color mouseOverColor = null;
    private Color foregroundColor = null;

    public ColoredRadioButton()
    {
        setFocusable( false );
        setIconTextGap( 0 );

        // A placeholder image replaces the default radio indicator, so the state is shown by text
        // color alone.
        setIcon( MyImage.getImageIcon( "null.png" ) );

        setOpaque( false );
        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseEntered( MouseEvent e )
            {
                mouseOver = true;
            }

            @Override
            public void mouseExited( MouseEvent e )
            {
                mouseOver = false;
            }
        } );

        Color backgroundColor = UIManager.getColor( "List.background" );
        // The RGB sum runs from 0 to 765 and 384 is about its middle; for example white gives 765
        // (light) and a background of 60,60,60 gives 180 (dark).
        int nColor = backgroundColor.getRed() + backgroundColor.getGreen() + backgroundColor.getBlue();
        if (nColor < 384) // Dark
        {
            mouseOverColor = PredefinedColors.COLOR_LIGHTBLUE.getColor();
            foregroundColor = Color.gray;
        }
        else // light
        {
            mouseOverColor = Color.black;
            foregroundColor = PredefinedColors.COLOR_DARKGRAY.getColor();
        }
    }

    @Override
    protected void paintComponent( Graphics g )
    {
        // Selection wins over hover, so a selected button keeps its highlight color even under the
        // mouse.
        if (isSelected())
        {
            setForeground( UIManager.getColor( "Button.highlightedForeground" ) );
        }
        else
        {
            if( mouseOver )
            {
                setForeground( mouseOverColor );
            }
            else
            {
                setForeground( foregroundColor );
            }
        }

        // The foreground is set before the superclass paints, so the text is drawn in the color
        // picked for the current state.
        super.paintComponent( g );
    }
}
