package com.jaltelio.swingx.common;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Scrollable, read-only view of an XML text in a fixed-width font.
 */
public class XMLPanel extends JScrollPane
{
	private JTextArea textArea = new JTextArea();

	public XMLPanel()
	{
		textArea.setEditable(false);
		// Keeps the text area's font size and changes only the family to monospaced.
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		setViewportView(textArea);
	}

	public void setText(String text)
	{
		textArea.setText(text);
		// Moves the caret to the start, so a new text is shown from its top.
		textArea.setCaretPosition(0);
	}
}
