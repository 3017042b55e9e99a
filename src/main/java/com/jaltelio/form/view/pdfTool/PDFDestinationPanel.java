package com.jaltelio.form.view.pdfTool;

import com.jaltelio.flow.utilities.AttachmentUtilities;
import com.jaltelio.form.view.components.AttachmentImageLabel;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * The PDF being composed in the PDF tool: the pages taken from the sources, in the order they
 * were added, each shown with its new page number.
 */
public class PDFDestinationPanel extends ThumbnailsScrollPane {

	/**
	 * The source pages, parallel to the images in the column.
	 */
	private ArrayList<PDPage> pages = new ArrayList<PDPage>();
	/**
	 * The last document built by getPDF; it is closed when the next one is built.
	 */
	private PDDocument composedDocument = null;

	public PDFDestinationPanel() {
		super();
	}

	public void addPage(AttachmentImageLabel imageLabel, PDPage page) {
		// nothing selected in the source
		if (imageLabel == null || page == null) {
			return;
		}
		// The label arrives here unselected.
		imageLabel.setSelected(false);
		// Adding the label takes it away from the source column, unless the source handed out a copy.
		addImageLabel(imageLabel);
		// The page is added right after its label, so index i of pages and of the labels holds the
		// same page.
		pages.add(page);
		renumber();
		adjustImageSize();
	}

	public void dropSelectedPage() {
		AttachmentImageLabel selectedLabel = getSelectedImageLabel();
		if (selectedLabel == null) {
			return;
		}
		// The index is taken before the label leaves the panel, while it still matches pages.
		pages.remove(getImageLabels().indexOf(selectedLabel));
		pagesPanel.remove(selectedLabel);
		renumber();
	}

	public void clear() {
		pages.clear();
		pagesPanel.removeAll();
		pagesPanel.revalidate();
		pagesPanel.repaint();
	}

	private void renumber() {
		ArrayList<AttachmentImageLabel> imageLabels = getImageLabels();
		for (int index = 0; index < imageLabels.size(); index++) {
			// Numbering starts at 1 and follows position, so it closes the gap after a drop.
			imageLabels.get(index).setPageNumber(index + 1);
		}
		pagesPanel.repaint();
	}

	/**
	 * A new document of copies of the pages; the source documents must still be open when it is
	 * saved, since the copies share their resources.
	 */
	public PDDocument getPDF() {
		try {
			// Closing the previous document affects any document returned by an earlier call.
			if (composedDocument != null) {
				composedDocument.close();
			}
			composedDocument = new PDDocument();
			for (PDPage page : pages) {
				PDPage importedPage = composedDocument.importPage(page);
				// attributes a page may inherit from its page tree in the source
				importedPage.setResources(page.findResources());
				importedPage.setMediaBox(page.findMediaBox());
				importedPage.setCropBox(page.findCropBox());
				importedPage.setRotation(page.findRotation());
			}
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
		return composedDocument;
	}

	/**
	 * Renders the composed pages again.
	 */
	public void refresh() {
		if (pages.isEmpty()) {
			return;
		}
		// Builds a new composed document. Image i belongs to label i, since both follow the order
		// of pages.
		ArrayList<BufferedImage> images = AttachmentUtilities.getInstance().renderPDFwithPDFBox(getPDF());
		ArrayList<AttachmentImageLabel> imageLabels = getImageLabels();
		for (int index = 0; index < imageLabels.size(); index++) {
			imageLabels.get(index).setImage(images.get(index));
		}
		adjustImageSize();
	}
}
