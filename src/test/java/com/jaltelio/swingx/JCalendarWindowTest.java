/*
 * Drives the calendar window on the Swing event thread, finding buttons in the component tree by
 * text or type and clicking them. The first test moves one month on, picks a day and takes it
 * over, then compares the field text and window value with a date computed from today. The second
 * test zooms to 200 percent, maps a button's centre through the layer's transform to where it is
 * painted, and sends mouse events there. It checks that the date moves by one day, both before and
 * after a quarter turn.
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.swingx.jxlayer.plaf.ext.TransformUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.junit.jupiter.api.Test;

class JCalendarWindowTest {

    @Test
    void dayButtonAndTakeOverPutTheDateIntoTheField() throws Exception {
        JValidatedTextField field = new JValidatedTextField(JValidatedTextField.TYPE_DATE);
        SwingUtilities.invokeAndWait(() -> {
            // The date field is passed in, so taking over the date writes its text into that
            // field.
            JCalendarWindow window = new JCalendarWindow(null, "Auswahl", false, field);
            window.setCalendarSelectionEnabled(true);
            window.pack();
            // a day other than the one selected now, so that the toggle button gets selected
            String day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 15 ? "16" : "15";
            // Moves the shown month forward, so the chosen day lies in next month, matching the
            // way the expected date is built below.
            button(window, "Monat +").doClick();
            // find returns the first match in tree order, so the visibility check keeps a hidden
            // day button with the same text from being chosen.
            button(window, b -> b instanceof JDateButton && b.isVisible() && day.equals(b.getText())).doClick();
            button(window, "Übernehmen").doClick();

            // Expected date is today plus one month, then day 15 or 16; for example, from 31
            // January, add(MONTH, 1) gives the last day of February, and setting the day gives 15
            // February.
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.MONTH, 1);
            expected.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            String date = new SimpleDateFormat("dd.MM.yyyy").format(expected.getTime());
            // getOk must be true after the take-over button was clicked.
            assertTrue(window.getOk());
            assertEquals(date, field.getText());
            assertEquals(date, new SimpleDateFormat("dd.MM.yyyy").format(window.getValue()));
        });
    }

    @Test
    void zoomedAndTurnedCalendarTakesClicksWhereItIsShown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JCalendarWindow window = new JCalendarWindow(null, "Auswahl", false, null);
            window.setCalendarSelectionEnabled(true);
            // Zoom 200 should make the layer twice as wide as the unscaled view; the delta of 1
            // allows for rounding.
            window.setZoomFactor(200);
            JXLayer<?> layer = (JXLayer<?>) find(window, c -> c instanceof JXLayer);
            JComponent view = (JComponent) layer.getView();
            assertEquals(2 * view.getPreferredSize().width, layer.getPreferredSize().width, 1);

            Calendar before = Calendar.getInstance();
            before.setTime(window.getValue());
            // The click goes through the glass pane at the painted position, so it only hits the
            // button if the layer maps that point back through its transform.
            click(layer, button(window, "Tag +"));
            Calendar after = Calendar.getInstance();
            after.setTime(window.getValue());
            before.add(Calendar.DATE, 1);
            assertEquals(before.get(Calendar.DAY_OF_YEAR), after.get(Calendar.DAY_OF_YEAR));

            // A quarter turn swaps width and height, so the layer's width is now compared with
            // twice the view's height.
            window.setQuadrantRotation(1);
            // The window is laid out again, so the preferred sizes and button bounds reflect the
            // rotation before they are measured.
            window.pack();
            assertEquals(2 * view.getPreferredSize().height, layer.getPreferredSize().width, 1);
            click(layer, button(window, "Tag -"));
            after.setTime(window.getValue());
            // before is stepped back one day to match the one-day step back made by Tag -.
            before.add(Calendar.DATE, -1);
            assertEquals(before.get(Calendar.DAY_OF_YEAR), after.get(Calendar.DAY_OF_YEAR));
            window.dispose();
        });
    }

    /** Presses and releases the mouse over the place where the layer shows the button. */
    @SuppressWarnings("unchecked")
    private static void click(JXLayer<?> layer, AbstractButton button) {
        // The cast gives the typed view that convertPoint and the transform lookup need.
        JXLayer<JComponent> l = (JXLayer<JComponent>) layer;
        // The button's centre in the view's own coordinates, which the layer's transform then maps
        // to where it is drawn.
        Point center = SwingUtilities.convertPoint(button, button.getWidth() / 2, button.getHeight() / 2, l.getView());
        Point2D shown = ((TransformUI) l.getUI()).getTransform(l).transform(center, null);
        // A move with no button held comes first, then press and release with the left button
        // down, in the order a real click produces; all go to the glass pane.
        for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
            l.getGlassPane().dispatchEvent(new MouseEvent(l.getGlassPane(), id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                    (int) shown.getX(), (int) shown.getY(), 1, false, MouseEvent.BUTTON1));
        }
    }

    /**
     * Returns the first button whose text equals the given string, or null when none does.
     */
    private static AbstractButton button(Container root, String text) {
        return button(root, b -> text.equals(b.getText()));
    }

    /**
     * The cast inside the predicate runs only after the instanceof check has passed.
     */
    private static AbstractButton button(Container root, Predicate<AbstractButton> test) {
        return (AbstractButton) find(root, c -> c instanceof AbstractButton && test.test((AbstractButton) c));
    }

    /**
     * Depth first: each child is tested before its own children, and the first match in component
     * order is returned, or null when nothing matches. Package-private so other tests in the
     * package reuse it.
     */
    static Component find(Container root, Predicate<Component> test) {
        for (Component child : root.getComponents()) {
            if (test.test(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
