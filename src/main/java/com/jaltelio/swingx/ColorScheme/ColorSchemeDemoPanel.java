/*
 * Panel that previews a color scheme. A heading label sits above a row of four labels, one for
 * each numbered background and foreground pair. refresh(n) looks up scheme n through SchemeManager
 * and applies its border and colors, and paint keeps the label row's background in step with the
 * UIManager panel color.
 */
package com.jaltelio.swingx.ColorScheme;

import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.JXLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ColorSchemeDemoPanel extends JPanel {
    
    private HeadlineLabel color1Label = new HeadlineLabel();
    private HeadlineLabel color2Label = new HeadlineLabel();
    private HeadlineLabel color3Label = new HeadlineLabel();
    private HeadlineLabel color4Label = new HeadlineLabel();
    
    private JXLabel label = new JXLabel();

    private JPanel auxPanel = new JPanel();
    

    public ColorSchemeDemoPanel() {
        setLayout(new BorderLayout());
        auxPanel.setOpaque(true);
        auxPanel.setLayout(new GridBagLayout());
        add(label, BorderLayout.NORTH);
        add(auxPanel, BorderLayout.CENTER);
        // All four labels share row 0 with weightx 1.0, so extra width is split equally; only the
        // first has a left inset, which leaves 5 px between neighbours.
        auxPanel.add(color1Label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
        auxPanel.add(color2Label, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 1, 1));
        auxPanel.add(color3Label, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 1, 1));
        auxPanel.add(color4Label, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 1, 1));
    }


    /**
     * The label texts are set here rather than in the constructor, so the labels are empty until
     * the first refresh call.
     */
    public void refresh(int nColorScheme) {

        ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(nColorScheme);

        auxPanel.setBackground(UIManager.getColor("Panel.background"));
        // The outline of the label row takes the scheme's border color.
        auxPanel.setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor()));

        label.setOpaque(false);
        label.setMinimumSize(new Dimension(100, 25));
        label.setText("Vorschau");
        
        color1Label.setText("Farbe 1");
        color1Label.setBackground(colorScheme.getBackgroundColor1());
        color1Label.setForeground(colorScheme.getForegroundColor1());

        color2Label.setText("Farbe 2");
        color2Label.setBackground(colorScheme.getBackgroundColor2());
        color2Label.setForeground(colorScheme.getForegroundColor2());

        color3Label.setText("Farbe 3");
        color3Label.setBackground(colorScheme.getBackgroundColor3());
        color3Label.setForeground(colorScheme.getForegroundColor3());

        color4Label.setText("Farbe 4");
        color4Label.setBackground(colorScheme.getBackgroundColor4());
        color4Label.setForeground(colorScheme.getForegroundColor4());

        // Text and colors can change the labels' preferred sizes, so the layout is marked invalid
        // to recompute it.
        revalidate();
    }    
    
    
    /**
     * The Panel.background color is read again on every paint, so the row follows the current look
     * and feel even without a new refresh.
     */
    public void paint(Graphics g) {
        auxPanel.setBackground(UIManager.getColor("Panel.background"));        
        super.paint(g);
    }
    
}
