/*
 * Renders list entries by reusing this one content panel, pushing selection, focus, the hover flag
 * and the entry value into it before returning it. The hovered row is supplied from outside
 * through setMouseOverRow; its initial -1 matches no index.
 */
package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ContentListCellRenderer extends ExsoFormContentIndexObjectPanel implements ListCellRenderer {
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private int mouseOverRow = -1;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.setSelected(isSelected);
        super.setHasFocus(cellHasFocus);
        // Hover is derived by comparing the rendered index with the stored row.
        super.setIsMouseOver(index == mouseOverRow);
        super.applyContent(value);

        return this;
    }
    
    @Override
    public void setSmallViewEnabled(boolean bSmallView) {
        super.setSmallViewEnabled(bSmallView);
    }

    public void setMouseOverRow(int mouseOverRow) {
        this.mouseOverRow = mouseOverRow;
    }

}
