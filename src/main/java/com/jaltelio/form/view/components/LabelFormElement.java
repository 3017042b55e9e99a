/*
 * Shows a form element's label text in an inner JXLabel laid out in a BorderLayout, and turns
 * named ElementProperty values into font, color, alignment and hyperlink settings on that inner
 * label. The constructor runs init, which fills in the text; failures there are reported through
 * ErrorHandler rather than thrown. applyProperty picks a branch by property name and ignores null
 * values. Most font branches then recompute the element's preferred height from the label. After
 * every non-null property the stored alignment is applied to the label again.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Class implements the form element "label" for FORMS
 */
public class LabelFormElement extends BasicFormElement
{
    /**
     * Holds the visible text and all styling; properties change this label, not the surrounding
     * panel.
     */
    private JXLabel label = new JXLabel();

    /**
     * Remembered between applyProperty calls, so properties other than alignment apply the same
     * value again instead of resetting it.
     */
    private int nAlignment = SwingConstants.LEFT;

    public LabelFormElement()
    {
        try
        {
            init();
        }
        catch(Exception ex)
        {
            // show the error message to the user if something went wrong
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Method initializes this component
     */
    private void init()
    {
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);

        // Ensures the label text is never empty; setLabel stores the single space in the
        // superclass as well as on the inner label.
        if (getLabel().length() == 0 )
        {
            setLabel(" ");
        }

        label.setText(getLabel());

        registerMouseAdapter();

    }

    @Override
    public void setLabel(String sLabel)
    {
        // The superclass value and the shown text are updated together, so getLabel returns the
        // displayed string.
        super.setLabel(sLabel);
        label.setText(sLabel);
    }

    /**
     * Method applies the propety to the element
     * @param property
     */
    @Override
    void applyProperty(ElementProperty property)
    {
        String sName = property.getName();

        Object value = property.getValue();

        // A null value skips every branch, including the alignment update at the end.
        if (value != null)
        {
            if (sName.equals("label"))
            {
                // The "label" value must be a String; any other type throws ClassCastException,
                // which is not caught here.
                String sValue = (String) property.getValue();
                setLabel(sValue);
            }
            else if (sName.equals("font-size"))
            {
                // String.valueOf accepts both numeric and string values, e.g. Integer 12 or "12".
                String sValue = String.valueOf(property.getValue());

                if (sValue.length() == 0)
                {
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                }

                try
                {
                    int nFontSize = Integer.parseInt(sValue);

                    // The size is scaled and truncated toward zero; for example, 12 at scale 1.25
                    // gives 15, and 11 at 1.25 gives 13 (13.75 truncated).
                    nFontSize = (int) (nFontSize * GUIsettings.getScale());

                    Font font = label.getFont();

                    label.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));

                    // Width stays at 10 so the layout decides the real width; only the height
                    // follows the new font.
                    setPreferredSize(new Dimension(10, (int)label.getPreferredSize().getHeight()));
                }
                catch (Exception ignore)
                {
                    // A non-numeric value such as "12px" throws NumberFormatException here, which
                    // is printed, and the font stays unchanged.
                    System.out.println(ignore);
                }
            }
            else if (sName.equals("font-weight"))
            {
                String sValue = String.valueOf(property.getValue());

                if (sValue.length() == 0)
                {
                    sValue = String.valueOf(GUIsettings.getSystemFontSize());
                }

                try
                {
                    Font font = label.getFont();

                    // Values are compared case-insensitively; anything unrecognised falls back to
                    // PLAIN, while family and size are kept.
                    int fontWeight = Font.PLAIN;

                    if (sValue.toLowerCase().equals("bold-italic"))
                    {
                        // BOLD (1) plus ITALIC (2) gives 3, the same as combining the two flags
                        // bitwise.
                        fontWeight = Font.BOLD + Font.ITALIC;
                    }
                    else if (sValue.toLowerCase().equals("bold"))
                    {
                        fontWeight = Font.BOLD;
                    }
                    else if (sValue.toLowerCase().equals("italic"))
                    {
                        fontWeight = Font.ITALIC;
                    }

                    label.setFont(new Font(font.getFamily(), fontWeight, font.getSize()));
                    setPreferredSize(new Dimension(10, (int)label.getPreferredSize().getHeight()));
                }
                catch (Exception ignore)
                {
                    System.out.println(ignore);
                }
            }
            else if (sName.equals("hyperlink"))
            {
                final String sValue = String.valueOf(property.getValue());

                // An empty hyperlink leaves the font and the mouse handling unchanged.
                if (sValue.length() > 0)
                {
                    try
                    {
                        Font font = label.getFont();

                        Map attributes = font.getAttributes();

                        // Underline is added to the current font's attributes, so the derived font
                        // keeps its family, size and style.
                        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

                        label.setFont(font.deriveFont(attributes));
                        setPreferredSize(new Dimension(10, (int)label.getPreferredSize().getHeight()));
                    }
                    catch (Exception ignore)
                    {
                        System.out.println(ignore);
                    }

                    // Releasing the mouse opens the value as a URI in the desktop browser. A
                    // malformed URI, or a desktop without browse support, ends in ErrorHandler.
                    label.addMouseListener(new MouseAdapter()
                    {
                        @Override
                        public void mouseReleased(MouseEvent e)
                        {
                            try
                            {
                                if (ExsoFormSession.getDebugMode())
                                {
                                    ExsoFormSession.addDebugMessage("trying to open " + sValue);
                                }
                                URI uri = new URI(sValue);
                                Desktop.getDesktop().browse(uri);
                            }
                            catch(Exception ex)
                            {
                                // show the error message to the user if something went wrong
                                new ErrorHandler(ex).show();
                            }
                        }

                        @Override
                        public void mouseEntered(MouseEvent e)
                        {
                            // The hand cursor is set on the whole element, not only on the inner
                            // label.
                            LabelFormElement.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                        }

                        @Override
                        public void mouseExited(MouseEvent e)
                        {
                            LabelFormElement.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
                }
            }
            else if (sName.equals("background-color"))
            {
                String sValue = (String) property.getValue();

                // Only values starting with "rgb" are applied; anything else leaves the colors as
                // they were.
                if (sValue.startsWith("rgb"))
                {
                    label.setOpaque(true);

                    Color backgroundColor = (new ElementUtilities()).composeColor(sValue);

                    label.setBackground(backgroundColor);
                    // The one-pixel border uses the same color as the background.
                    label.setBorder(BorderFactory.createLineBorder(backgroundColor, 1));
                }
            }
            else if (sName.equals("foreground-color"))
            {
                String sValue = (String) property.getValue();

                if (sValue.startsWith("rgb"))
                {
                    label.setOpaque(true);

                    Color foregroundColor = (new ElementUtilities()).composeColor(sValue);

                    label.setForeground(foregroundColor);
                }
            }
            else if (sName.equals("font-family"))
            {
                String sFont = String.valueOf(property.getValue());

                // CSS generic family names are mapped to Java's logical font names. Other names go
                // to Font unchanged, and Java falls back to its default font if no such family
                // exists.
                if (sFont.equals("sans-serif"))
                {
                    sFont = "SansSerif";
                }
                else if (sFont.equals("serif"))
                {
                    sFont = "Serif";
                }
                else if (sFont.equals("monospace"))
                {
                    sFont = "Monospaced";
                }
                Font font = label.getFont();
                Font newFont = new Font(sFont, font.getStyle(), font.getSize());
                label.setFont(newFont);
            }
            else if(sName.equals("alignment"))
            {
                // Case-insensitive; an unrecognised value keeps the previous alignment, which is
                // then applied again.
                if(((String)value).toLowerCase().equals("left"))
                {
                    nAlignment = SwingConstants.LEFT;
                }
                else if(((String)value).toLowerCase().equals("right"))
                {
                    nAlignment = SwingConstants.RIGHT;
                }

                if(((String)value).toLowerCase().equals("center"))
                {
                    nAlignment = SwingConstants.CENTER;
                }
            }

            // sets the horizontal alignment
            label.setHorizontalAlignment(nAlignment);
        }
    }
}
