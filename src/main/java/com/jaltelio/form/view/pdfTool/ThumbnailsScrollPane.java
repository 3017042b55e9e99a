package com.jaltelio.form.view.pdfTool;

import javax.swing.JScrollPane;

/**
 * Scroll pane type that adds nothing to JScrollPane.
 */
public class ThumbnailsScrollPane extends JScrollPane {

}
