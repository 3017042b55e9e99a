package com.jaltelio.swingx;

import javax.swing.JPanel;

/**
 * Base of the panels whose items can be dragged (AutoFlowPanel); the drag source and the frame
 * that starts the drags are set on the subclass.
 */
public class DragDropPanel extends JPanel
{
}
