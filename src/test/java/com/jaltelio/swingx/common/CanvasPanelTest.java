/*
 * Tests for the drawing canvas, driven by mouse events sent straight to its listener methods. A
 * solid rectangle dragged from upper right to lower left must land in the rendered image. A line
 * drawn on a loaded image must survive a round trip through object serialization of the command
 * vector together with a background colour.
 */
package com.jaltelio.swingx.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CanvasPanelTest {

    @Test
    void rectangleDrawnToTheLowerLeftStaysOnTheCanvas() {
        CanvasPanel canvas = new CanvasPanel();
        canvas.setSize(200, 200);
        canvas.setForeGroundColor(Color.red);
        canvas.setSolidMode(true);
        canvas.setDrawMode(CanvasPanel.SQUARE);

        // Press at (150,50) and release at (50,150), so the rectangle spans x and y from 50 to
        // 150. In solid mode its centre pixel (100,100) must be red, which it is only if the
        // reversed corners are ordered correctly.
        canvas.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 150, 50));
        canvas.mouseDragged(mouse(canvas, MouseEvent.MOUSE_DRAGGED, 50, 150));
        canvas.mouseReleased(mouse(canvas, MouseEvent.MOUSE_RELEASED, 50, 150));
        // another tool, so only the committed rectangle is painted, not the preview of the gesture
        canvas.setDrawMode(CanvasPanel.FREE_HAND);

        BufferedImage image = canvas.myCreateImage();
        assertEquals(Color.red.getRGB(), image.getRGB(100, 100));
    }

    @Test
    void drawingOnALoadedImageIsWrittenAndReadBackAsTheCanvasFileHoldsIt() throws Exception {
        CanvasPanel canvas = new CanvasPanel();
        canvas.setSize(200, 200);
        // A 20 by 20 image becomes the background. The line then starts inside it and ends outside
        // it.
        canvas.setImage(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB));
        canvas.setCustomImage(true);
        canvas.setDrawMode(CanvasPanel.LINE);
        // No drag event is sent, so the line comes from the press and release points alone.
        canvas.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 10, 10));
        canvas.mouseReleased(mouse(canvas, MouseEvent.MOUSE_RELEASED, 50, 50));

        // what saveCanvasToFile writes and openCanvasFile reads: the commands and the background
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(file)) {
            // The vector holds the commands first and the background colour second, so read.get(0)
            // is the commands again.
            out.writeObject(new Vector<Object>(List.of(canvas.commandVector, Color.white)));
        }
        Vector<?> read = (Vector<?>) new ObjectInputStream(new ByteArrayInputStream(file.toByteArray())).readObject();
        // The commands are compared through their toString output after the round trip.
        assertEquals(canvas.commandVector.toString(), read.get(0).toString());
    }

    /**
     * A left-button event with one click, no modifiers and time 0.
     */
    private static MouseEvent mouse(CanvasPanel canvas, int id, int x, int y) {
        return new MouseEvent(canvas, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }
}
