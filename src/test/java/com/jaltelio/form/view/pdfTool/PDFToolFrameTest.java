/*
 * Builds two two-page PDFs in memory with PDFBox, loads them into a PDFToolFrame as source tabs
 * and moves or copies pages into the destination panel with the divider buttons. It then saves the
 * result through "Datei Speichern". Pages are selected by dispatching a synthetic mouse press to
 * their AttachmentImageLabel. The save click is queued from a helper thread while the test thread
 * polls for the modal chooser and answers it. The saved file is read back page by page with
 * PDFTextStripper and checked for the order A2, B2, B1.
 */
package com.jaltelio.form.view.pdfTool;

import static com.jaltelio.form.view.dialog.Ui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.form.view.components.AttachmentImageLabel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.pushingpixels.flamingo.api.common.JCommandButton;

/**
 * The PDF tool as the attachment toolbox opens it: pages of two PDFs are put into a new PDF, which is
 * saved through the save button.
 */
@Timeout(60)
class PDFToolFrameTest {

	@TempDir
	Path folder;

	/**
	 * Creates one page per text, written in 24-point Helvetica at (100, 700); each content stream
	 * is closed before the next page, and the document is saved to bytes and then closed.
	 */
	private static byte[] pdf(String... pageTexts) throws Exception {
		PDDocument document = new PDDocument();
		for (String text : pageTexts) {
			PDPage page = new PDPage();
			document.addPage(page);
			PDPageContentStream content = new PDPageContentStream(document, page);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA, 24);
			content.moveTextPositionByAmount(100, 700);
			content.drawString(text);
			content.endText();
			content.close();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		document.save(out);
		document.close();
		return out.toByteArray();
	}

	private static void click(AttachmentImageLabel label) {
		// A press of button 1 at (1, 1) with a click count of 1, dispatched straight to the label;
		// the test relies on this selecting the page.
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
	}

	private static List<String> pageTexts(PDDocument document) throws Exception {
		List<String> texts = new ArrayList<String>();
		PDFTextStripper stripper = new PDFTextStripper();
		// Pages are numbered from 1; setting the same start and end page gives the text of one
		// page per list entry.
		for (int page = 1; page <= document.getNumberOfPages(); page++) {
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			texts.add(stripper.getText(document).trim());
		}
		return texts;
	}

	@Test
	void pagesOfTwoPdfsAreMovedIntoANewPdfAndSaved() throws Exception {
		// The name has no extension; the file read back at the end is this path with ".pdf"
		// appended.
		File target = folder.resolve("composed").toFile();
		byte[] pdfA = pdf("A1", "A2");
		byte[] pdfB = pdf("B1", "B2");
		PDFToolFrame toolFrame = new PDFToolFrame();
		SwingUtilities.invokeAndWait(() -> {
			toolFrame.setSize(900, 600);
			toolFrame.setVisible(true);
			// The file name in the second argument appears as the tab title, as the assertion on
			// "b.pdf" shows.
			toolFrame.addPDF(pdfA, folder.resolve("a.pdf").toString());
			toolFrame.addPDF(pdfB, folder.resolve("b.pdf").toString());
		});
		PDFToolSplitPane splitPane = find(toolFrame, PDFToolSplitPane.class).get(0);
		JTabbedPane sources = find(splitPane, JTabbedPane.class).get(0);
		assertEquals("b.pdf", sources.getTitleAt(1));
		PDFSourcePanel sourceA = (PDFSourcePanel) sources.getComponentAt(0);
		PDFSourcePanel sourceB = (PDFSourcePanel) sources.getComponentAt(1);
		PDFDestinationPanel destination = find(splitPane, PDFDestinationPanel.class).get(0);
		// copy mode, add page, add all pages, remove page, clear
		Component[] buttons = ((BasicSplitPaneUI) splitPane.getUI()).getDivider().getComponents();

		SwingUtilities.invokeAndWait(() -> {
			// Trace: "add all" moves A1 and A2, leaving A empty. Adding B's second label moves B2,
			// so the destination holds A1, A2, B2. Removing the first destination page leaves A2,
			// B2. Copy mode then adds B1 while B keeps it, giving A2, B2, B1.
			sources.setSelectedIndex(0);
			((AbstractButton) buttons[2]).doClick();
			sources.setSelectedIndex(1);
			// The label at index 1 is B2, the second page of b.pdf.
			click(find(sourceB, AttachmentImageLabel.class).get(1));
			((AbstractButton) buttons[1]).doClick();
			// the first page of the composition is taken out again
			click(find(destination, AttachmentImageLabel.class).get(0));
			((AbstractButton) buttons[3]).doClick();
			// in copy mode the page stays in its source
			((AbstractButton) buttons[0]).doClick();
			// B's only remaining label is now B1, at index 0.
			click(find(sourceB, AttachmentImageLabel.class).get(0));
			((AbstractButton) buttons[1]).doClick();
		});
		// The removed page A1 did not go back to source A, which ends up empty.
		assertEquals(0, find(sourceA, AttachmentImageLabel.class).size());
		assertEquals(1, find(sourceB, AttachmentImageLabel.class).size());
		// The third destination label reports page number 3, its position in the composition.
		assertEquals(3, find(destination, AttachmentImageLabel.class).get(2).getPageNumber());

		// the save button asks for the file in a chooser
		new Thread(() -> {
			// The click is queued with invokeLater because the save button opens a modal chooser,
			// which would block an invokeAndWait until it closed.
			for (JCommandButton button : find(toolFrame, JCommandButton.class)) {
				if (button.getText().equals("Datei Speichern")) {
					SwingUtilities.invokeLater(() -> button.doActionClick());
				}
			}
		}).start();
		JFileChooser chooser = null;
		// Polls up to 100 times with 100 ms pauses; if no chooser appears, chooser stays null and
		// the next step throws a NullPointerException.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && !find(window, JFileChooser.class).isEmpty()) {
					chooser = find(window, JFileChooser.class).get(0);
				}
			}
		}
		// The lambda below needs an effectively final variable.
		JFileChooser fileChooser = chooser;
		SwingUtilities.invokeAndWait(() -> {
			fileChooser.setSelectedFile(target);
			fileChooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> toolFrame.dispose());

		// The tool saved the file with ".pdf" added to the chosen name.
		PDDocument saved = PDDocument.load(new File(target.getPath() + ".pdf"));
		assertEquals(List.of("A2", "B2", "B1"), pageTexts(saved));
		saved.close();
	}
}
