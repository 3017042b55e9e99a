package com.jaltelio.form.view.pdfTool;

import com.jaltelio.flow.utilities.AttachmentUtilities;
import com.jaltelio.form.view.components.AttachmentImageLabel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * One source PDF of the PDF tool: its pages as images, numbered from 1. In copy mode the images
 * handed out are copies, so the pages stay here; otherwise the images themselves are handed out
 * and leave this column when the destination adds them.
 */
public class PDFSourcePanel extends ThumbnailsScrollPane {

	/**
	 * The bytes as given to setPDF; getPDF returns them unchanged.
	 */
	private byte[] pdfValue = null;
	private PDDocument pdfDocument = null;
	private boolean copyMode = false;

	public PDFSourcePanel() {
		super();
	}

	public void setPDF(byte[] pdfValue) throws Exception {
		this.pdfValue = pdfValue;
		pdfDocument = PDDocument.load(new ByteArrayInputStream(pdfValue));
		// Old labels go before the new pages are added, and numbering restarts at 1.
		pagesPanel.removeAll();
		ArrayList<BufferedImage> images = AttachmentUtilities.getInstance().renderPDFwithPDFBox(pdfDocument);
		for (int index = 0; index < images.size(); index++) {
			AttachmentImageLabel imageLabel = new AttachmentImageLabel();
			imageLabel.setImage(images.get(index));
			imageLabel.setPageNumber(index + 1);
			addImageLabel(imageLabel);
		}
		adjustImageSize();
	}

	public byte[] getPDF() {
		return pdfValue;
	}

	public PDDocument getPdfDocument() {
		return pdfDocument;
	}

	/**
	 * Checked on each hand-out, so it applies from the next getSelectedPageImage or
	 * getAllPageImages.
	 */
	public void setCopyMode(boolean copyMode) {
		this.copyMode = copyMode;
	}

	/**
	 * Renders the pages still shown here again.
	 */
	public void refresh() {
		if (pdfDocument == null) {
			return;
		}
		// Each label takes the image of its page number, not of its position. In move mode pages
		// leave this column and the positions shift.
		ArrayList<BufferedImage> images = AttachmentUtilities.getInstance().renderPDFwithPDFBox(pdfDocument);
		for (AttachmentImageLabel imageLabel : getImageLabels()) {
			imageLabel.setImage(images.get(imageLabel.getPageNumber() - 1));
		}
		adjustImageSize();
	}

	/**
	 * All pages of the source document; page number n stands at index n-1.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<PDPage> getAllPages() {
		// A new list on each call; changing it leaves the document's pages alone. This needs a
		// loaded document.
		return new ArrayList<PDPage>((List<PDPage>) pdfDocument.getDocumentCatalog().getAllPages());
	}

	/**
	 * The page of the selected image, or null when none is selected.
	 */
	public PDPage getSelectedPage() {
		AttachmentImageLabel selectedLabel = getSelectedImageLabel();
		if (selectedLabel == null) {
			return null;
		}
		// The label's page number picks the page: number 3 gives index 2.
		return getAllPages().get(selectedLabel.getPageNumber() - 1);
	}

	public AttachmentImageLabel getSelectedPageImage() {
		AttachmentImageLabel selectedLabel = getSelectedImageLabel();
		if (selectedLabel == null) {
			return null;
		}
		return handOut(selectedLabel);
	}

	public ArrayList<AttachmentImageLabel> getAllPageImages() {
		ArrayList<AttachmentImageLabel> pageImages = new ArrayList<AttachmentImageLabel>();
		for (AttachmentImageLabel imageLabel : getImageLabels()) {
			pageImages.add(handOut(imageLabel));
		}
		return pageImages;
	}

	private AttachmentImageLabel handOut(AttachmentImageLabel imageLabel) {
		if (!copyMode) {
			return imageLabel;
		}
		// The copy shares the image object and the page number but not the selection, and the
		// original stays here.
		AttachmentImageLabel copyLabel = new AttachmentImageLabel();
		copyLabel.setImage(imageLabel.getImage());
		copyLabel.setPageNumber(imageLabel.getPageNumber());
		return copyLabel;
	}
}
