/*
 * Tests ScalingListCellRenderer and RegexListRenderer as DefaultListCellRenderers. The first test
 * gives the list a 10-point font and each renderer a 20-point font, asks twice for the same cell
 * and expects 20 points both times. The other two tests render a short and a long entry and
 * compare preferred widths. For the regex renderer, the long cell must also be at least as wide as
 * a label showing "description: pattern" in the renderer's font.
 */
package com.jaltelio.form.view.components.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

/**
 * The list cell renderers draw their cells in the font handed to setFont, not in the list's font.
 */
class ScalingListCellRendererTest {

	@Test
	void cellsUseTheFontSetOnTheRenderer() {
		JList<String> list = new JList<String>(new String[] { "Eintrag" });
		// 10 points differs from the renderer's 20 points, so a cell that took the list's font
		// would show up as size 10.
		list.setFont(new Font(Font.DIALOG, Font.PLAIN, 10));
		for (DefaultListCellRenderer renderer : new DefaultListCellRenderer[] { new ScalingListCellRenderer(), new RegexListRenderer() }) {
			renderer.setFont(new Font(Font.DIALOG, Font.PLAIN, 20));
			Component cell = renderer.getListCellRendererComponent(list, "Eintrag", 0, false, false);
			assertEquals(20, cell.getFont().getSize());
			// The second call catches a renderer that keeps the set font only the first time.
			cell = renderer.getListCellRendererComponent(list, "Eintrag", 0, false, false);
			assertEquals(20, cell.getFont().getSize());
		}
	}

	@Test
	void longerEntryGetsAWiderCell() {
		// The list model is empty; the renderer gets each value directly and the index is only
		// passed along.
		JList<String> list = new JList<String>();
		RegexListRenderer renderer = new RegexListRenderer();
		int shortWidth = renderer.getListCellRendererComponent(list, new RegexWithDescription("[0-9]*", "Zahl"), 0, false, false)
				.getPreferredSize().width;
		int longWidth = renderer.getListCellRendererComponent(list, new RegexWithDescription("[0-9]{5}", "Postleitzahl mit fünf Ziffern"), 1, false, false)
				.getPreferredSize().width;
		assertTrue(longWidth > shortWidth);
		// The description, a colon and the pattern; the cell must be at least this wide to show
		// the whole text.
		JLabel label = new JLabel("Postleitzahl mit fünf Ziffern: [0-9]{5}");
		label.setFont(renderer.getFont());
		assertTrue(longWidth >= label.getPreferredSize().width);
	}

	@Test
	void longerScalingEntryGetsAWiderCell() {
		JList<String> list = new JList<String>();
		ScalingListCellRenderer renderer = new ScalingListCellRenderer();
		int shortWidth = renderer.getListCellRendererComponent(list, "kurz", 0, false, false).getPreferredSize().width;
		int longWidth = renderer.getListCellRendererComponent(list, "ein deutlich längerer Eintrag", 1, false, false)
				.getPreferredSize().width;
		assertTrue(longWidth > shortWidth);
	}
}
