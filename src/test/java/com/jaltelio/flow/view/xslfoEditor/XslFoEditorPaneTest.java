/*
 * Tests the XSL-FO stylesheet editor: editing the attributes and text of a block chosen in the
 * pane's tree, inserting a decimal-format under the root, and the label the tree renderer gives a
 * node that has no element. findTree locates the pane's JTree by a depth-first search of nested
 * containers. flat collapses whitespace, so the checks do not depend on line breaks or indentation
 * in the written stylesheet.
 */
package com.jaltelio.flow.view.xslfoEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.report.XslFoStylesheetDescriptor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class XslFoEditorPaneTest {

	@Test
	void editedBlockKeepsItsTextBeforeTheValue() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			XslFoEditorPane pane = new XslFoEditorPane();
			XslFoStylesheetDescriptor descriptor = new XslFoStylesheetDescriptor();
			descriptor.setName("rechnung");
			pane.setStylesheet("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
				+ " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\">"
				+ "<fo:block font-size=\"12pt\">Kunde: <xsl:value-of select=\"kunde\"/></fo:block>"
				+ "</xsl:template></xsl:stylesheet>", descriptor);
			// rows: stylesheet, template, block
			findTree(pane).setSelectionRow(2);

			// Changing the font size must keep the mixed content of the block: the text "Kunde: "
			// stays before the xsl:value-of child.
			pane.setAttributes(new String[] {"font-size"}, new String[] {"14pt"});
			assertTrue(flat(pane).contains("<fo:block font-size=\"14pt\">Kunde: <xsl:value-of"), flat(pane));
			// no table row selected: the value goes into row 0, the text
			pane.setAttributeValue("text", "Kundin: ");
			// Only the leading text is replaced. The new font size and the value-of child stay as
			// they were.
			assertTrue(flat(pane).contains("<fo:block font-size=\"14pt\">Kundin: <xsl:value-of"), flat(pane));
		});
	}

	@Test
	void newDecimalFormatKeepsTheRootAttributes() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			XslFoEditorPane pane = new XslFoEditorPane();
			XslFoStylesheetDescriptor descriptor = new XslFoStylesheetDescriptor();
			descriptor.setName("rechnung");
			pane.setStylesheet("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
				+ " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\"/></xsl:stylesheet>", descriptor);
			// Row 0 is the stylesheet root, which becomes the parent of the inserted node.
			findTree(pane).setSelectionRow(0);

			pane.insertNode(new org.jdom.Element("decimal-format", "xsl", "http://www.w3.org/1999/XSL/Transform"), true);
			// The root's start tag must end with its version attribute and be followed directly by
			// the new xsl:decimal-format element.
			assertTrue(flat(pane).contains(" version=\"1.0\"><xsl:decimal-format"), flat(pane));
		});
	}

	@Test
	void cellWithoutElementIsMarkedInsteadOfShowingThePreviousLabel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = new JTree();
			XslFoTreeRenderer renderer = new XslFoTreeRenderer();
			org.jdom.Element block = new org.jdom.Element("block", "fo", "http://www.w3.org/1999/XSL/Format");
			// A NameNode wrapping an ElementNode is labelled with the element's prefixed name.
			renderer.getTreeCellRendererComponent(tree, new NameNode(new ElementNode(block)), false, false, true, 1, false);
			assertEquals("fo:block", renderer.label.getText());

			// the tree's root holds the stylesheet's name
			renderer.getTreeCellRendererComponent(tree, new NameNode("rechnung"), false, true, false, 0, false);
			// A NameNode made from a plain name has no element. The renderer marks it with " (!)"
			// instead of keeping the label from the previous call.
			assertEquals("rechnung (!)", renderer.label.getText());
		});
	}

	private static String flat(XslFoEditorPane pane) {
		// Runs of whitespace, including newlines, become a single space.
		return pane.getStylesheet().replaceAll("\\s+", " ");
	}

	/**
	 * Searches depth-first and returns null when no tree exists, which makes the caller's
	 * setSelectionRow throw.
	 */
	private static JTree findTree(Container container) {
		for (Component child : container.getComponents()) {
			JTree tree = child instanceof JTree ? (JTree) child
				: child instanceof Container ? findTree((Container) child) : null;
			if (tree != null)
				return tree;
		}
		return null;
	}
}
