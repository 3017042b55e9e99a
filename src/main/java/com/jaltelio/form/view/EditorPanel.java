/*
 * A tabbed pane with vertical labels and its tabs on the right, filled with the color scheme's
 * desktop background.
 */
package com.jaltelio.form.view;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.VerticalLabelTabbedPane;

public class EditorPanel extends VerticalLabelTabbedPane
{
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(
            GUIsettings.getColorScheme());
    
    public EditorPanel()
    {
        super();
        setTabPlacement(VerticalLabelTabbedPane.RIGHT);

        // Opaque is required for Swing to actually paint this background color.
        setOpaque(true);
        setBackground(this.colorScheme.getDesktopBackground());
    }
}
