/*
 * Keeps the current colour only in three sliders. Palette buttons and setColor write into them, a
 * shared change listener repaints the swatch, and getColor rebuilds the colour from their values.
 * The palette lies across the top, the sliders in the centre and the swatch on the right.
 */
package com.jaltelio.swingx.ColorScheme;

import com.jaltelio.swingx.common.icon.ColorIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Chooses a colour from the predefined colours or mixes it from red, green and blue; a swatch
 * shows the current colour.
 */
public class ColorChooserPanel extends JPanel {
    /**
     * The 0 to 255 range matches Color's components, so getColor never builds an out-of-range
     * colour. All three sliders start at 0, so the panel opens on black.
     */
    private JSlider redSlider = new JSlider(0, 255, 0);
    private JSlider greenSlider = new JSlider(0, 255, 0);
    private JSlider blueSlider = new JSlider(0, 255, 0);
    private JLabel previewLabel = new JLabel();

    public ColorChooserPanel() {
        setLayout(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // With two rows and 0 columns, GridLayout derives the column count from the number of
        // buttons; for example, 10 colours give 5 columns.
        JPanel palettePanel = new JPanel(new GridLayout(2, 0, 2, 2));
        for (Iterator i = new PredefinedColors().getPredefinedColors().iterator(); i.hasNext();) {
            // Declared inside the loop and final, so each button's listener captures its own
            // definition.
            final ColorDefinition colorDefinition = (ColorDefinition)i.next();
            JButton button = new JButton(new ColorIcon(colorDefinition.getColor()));
            button.setMargin(new Insets(1, 1, 1, 1));
            button.setFocusPainted(false);
            button.setToolTipText(colorDefinition.getName());
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setColor(colorDefinition);
                }
            });
            palettePanel.add(button);
        }

        JPanel mixPanel = new JPanel(new GridLayout(3, 2, 2, 0));
        // One listener serves all three sliders and reads all of them, so whichever slider moved,
        // the swatch shows the full mix.
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                previewLabel.setBackground(getColor());
            }
        };
        addSlider(mixPanel, "Rot", redSlider, changeListener);
        addSlider(mixPanel, "Grün", greenSlider, changeListener);
        addSlider(mixPanel, "Blau", blueSlider, changeListener);

        // A JLabel paints its background only when it is opaque; without this line the swatch
        // would stay blank.
        previewLabel.setOpaque(true);
        previewLabel.setPreferredSize(new Dimension(60, 60));
        previewLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
        // Slider listeners fire only on a change, so the starting colour has to be set by hand.
        previewLabel.setBackground(getColor());

        add(palettePanel, BorderLayout.NORTH);
        add(mixPanel, BorderLayout.CENTER);
        add(previewLabel, BorderLayout.EAST);
    }

    private void addSlider(JPanel panel, String sLabel, JSlider slider, ChangeListener changeListener) {
        slider.addChangeListener(changeListener);
        panel.add(new JLabel(sLabel));
        panel.add(slider);
    }

    /**
     * Sets the sliders one after another, so the listener may fire up to three times with
     * in-between mixes; the swatch ends on the final colour. The alpha of the given colour is
     * dropped.
     */
    public void setColor(Color color) {
        redSlider.setValue(color.getRed());
        greenSlider.setValue(color.getGreen());
        blueSlider.setValue(color.getBlue());
    }

    public void setColor(ColorDefinition colorDefinition) {
        setColor(colorDefinition.getColor());
    }

    public Color getColor() {
        return new Color(redSlider.getValue(), greenSlider.getValue(), blueSlider.getValue());
    }

}
