/*
 * Holds two square icon buttons that move the selected entry of a DatafieldList's panel list up or
 * down. Both the icon and the button size scale with the GUI scale factor. The list is looked up
 * only when a button is clicked, so it must be non-null by the first click.
 */
package com.jaltelio.form.view;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.NakedButton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class DatafieldPositionButtonsPanel extends JPanel
{
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(
            GUIsettings.getColorScheme());
    private DatafieldList datafieldList = null;

    private NakedButton upButton;
    private NakedButton downButton;

    /**
     * Keeps the list whose panel list the buttons act on; build errors are shown through
     * ErrorHandler instead of being thrown.
     */
    public DatafieldPositionButtonsPanel(DatafieldList datafieldList)
    {
        this.datafieldList = datafieldList;

        try
        {
            init();
        }
        catch (Exception ex)
        {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception
    {
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Sizes derive from the scale factor and are truncated by the int cast: at a scale of
        // 1.25, 18 × 1.25 = 22.5 gives a 22-pixel icon and 22 × 1.25 = 27.5 gives a 27-pixel
        // button.
        int iconSize=(int)(18*GUIsettings.getScale());
        this.upButton = new NakedButton(
                this.colorScheme.getWhiteSvgIcon("navigate_up.svg", new Dimension(iconSize, iconSize)));
        this.downButton = new NakedButton(
                this.colorScheme.getWhiteSvgIcon("navigate_down.svg", new Dimension(iconSize, iconSize)));

        int buttonSize=(int)(22*GUIsettings.getScale());

        this.upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // true moves the selected component up; the down button passes false.
                DatafieldPositionButtonsPanel.this.datafieldList.getPanelList().moveSelectedComponent(true);
            }
        });
        // Setting the same preferred, minimum and maximum size keeps the button square whatever
        // the parent layout asks for.
        this.upButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
        this.upButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
        this.upButton.setMaximumSize(new Dimension(buttonSize, buttonSize));
        this.add(this.upButton);

        this.downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DatafieldPositionButtonsPanel.this.datafieldList.getPanelList().moveSelectedComponent(false);
            }
        });
        this.downButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
        this.downButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
        this.downButton.setMaximumSize(new Dimension(buttonSize, buttonSize));
        this.add(this.downButton);
    }
}
