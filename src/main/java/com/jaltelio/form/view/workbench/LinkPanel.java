/*
 * Empty panel type with no behavior beyond a plain JPanel.
 */
package com.jaltelio.form.view.workbench;

import javax.swing.JPanel;

public class LinkPanel extends JPanel {
}
