/*
 * Builds two ribbon tasks and drives them by clicking their command buttons in code. The scribble
 * task is bound to a canvas panel, and clicks on colour, stroke and form buttons must change the
 * panel's colour, stroke width and draw mode. The table editor task is bound to a table, and
 * inserting or duplicating a row must act at the selected row. Buttons are located by a recursive
 * search over each band's components.
 */
package com.jaltelio.swingx.ribbon.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.common.CanvasPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonStrip;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;

public class RibbonFactoriesTest {

    @Test
    void scribbleBandsDrawWithTheChosenColourAndStroke() {
        CanvasPanel canvasPanel = new CanvasPanel();
        RibbonTask task = new ScribbleRibbonFactory().getRibbonTask(null, canvasPanel);
        assertEquals("Zeichnung", task.getTitle());
        // The three bands must appear in this order with these titles.
        assertEquals(List.of("Datei", "Zeichnen", "Bild"), List.of(task.getBand(0).getTitle(), task.getBand(1).getTitle(), task.getBand(2).getTitle()));

        // strips of the paint band: forms, fill, colours (black, white, red ...), strokes (1, 2, 4, 8)
        List<JCommandButtonStrip> strips = find(task.getBand(1), JCommandButtonStrip.class);
        assertEquals(4, strips.size());
        // Indexes count from 0, so these clicks pick the third colour, the fourth stroke and the
        // second form strip button.
        strips.get(2).getButton(2).doActionClick();
        strips.get(3).getButton(3).doActionClick();
        strips.get(0).getButton(1).doActionClick();
        assertEquals(PredefinedColors.COLOR_RED.getColor(), canvasPanel.getForeGroundColor());
        assertEquals(8, canvasPanel.getStroke());
        assertEquals(1, canvasPanel.getDrawMode());
    }

    @Test
    void tableEditorBandAddsAndDuplicatesRowsAtTheSelection() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}}, new Object[] {"Spalte"});
        JTable table = new JTable(model);
        RibbonTask task = new TableEditorRibbonFactory().getRibbonTask(null, table, null, null);
        assertEquals("Tabelle", task.getTitle());

        // The button is found by its text; get throws when no such button exists, which fails the
        // test.
        AbstractCommandButton newButton = find(task.getBand(0), AbstractCommandButton.class).stream()
                .filter(b -> "Neue Zeile".equals(b.getText())).findFirst().get();
        // With row 1 selected, the new empty row goes in at index 1 and pushes "b" down, giving a,
        // null, b.
        table.setRowSelectionInterval(1, 1);
        newButton.doActionClick();
        assertEquals(3, model.getRowCount());
        assertEquals(null, model.getValueAt(1, 0));
        assertEquals("b", model.getValueAt(2, 0));

        AbstractCommandButton duplicateButton = find(task.getBand(0), AbstractCommandButton.class).stream()
                .filter(b -> "Zeile duplizieren".equals(b.getText())).findFirst().get();
        // Duplicating row 2 ("b") puts the copy right after it at index 3, giving a, null, b, b.
        table.setRowSelectionInterval(2, 2);
        duplicateButton.doActionClick();
        assertEquals(4, model.getRowCount());
        assertEquals("b", model.getValueAt(2, 0));
        assertEquals("b", model.getValueAt(3, 0));
    }

    /** All components of the type below the container, in the order they were added. */
    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) found.add(type.cast(component));
            if (component instanceof Container) found.addAll(find((Container)component, type));
        }
        return found;
    }
}
