package com.jaltelio.swingx;

import java.awt.dnd.DragGestureListener;

import javax.swing.JFrame;

/**
 * Frame that starts the drags of the items of its AutoFlowPanels: a concrete frame decides in
 * dragGestureRecognized what a dragged item carries.
 */
public abstract class DragDropFrame extends JFrame implements DragGestureListener
{
}
