package com.jaltelio.form.view.pdfTool;

import com.jaltelio.form.view.components.AttachmentImageLabel;
import com.jaltelio.swingx.VerticalFlowLayout;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Scroll pane with a vertical column of page images; a click selects one image of the column.
 * Base of the source and destination panels of the PDF tool.
 */
public class ThumbnailsScrollPane extends JScrollPane {

	protected JPanel pagesPanel = new JPanel();

	/**
	 * Selects the clicked image among the images of the column it is in now, since an image may
	 * have been moved from a source column into the destination column.
	 */
	protected static MouseAdapter selectionAdapter = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			AttachmentImageLabel clickedLabel = (AttachmentImageLabel) e.getSource();
			if (clickedLabel.getParent() == null) {
				return;
			}
			Component[] components = clickedLabel.getParent().getComponents();
			for (int index = 0; index < components.length; index++) {
				if (components[index] instanceof AttachmentImageLabel) {
					((AttachmentImageLabel) components[index]).setSelected(components[index] == clickedLabel);
				}
			}
			clickedLabel.getParent().repaint();
		}
	};

	public ThumbnailsScrollPane() {
		pagesPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 4, true, false));
		setViewportView(pagesPanel);
		getVerticalScrollBar().setUnitIncrement(16);
		// An image taken away by another column leaves a gap until this one is laid out again.
		pagesPanel.addContainerListener(new ContainerAdapter() {
			public void componentRemoved(ContainerEvent e) {
				pagesPanel.revalidate();
				pagesPanel.repaint();
			}
		});
	}

	protected void addImageLabel(AttachmentImageLabel imageLabel) {
		imageLabel.removeMouseListener(selectionAdapter);
		imageLabel.addMouseListener(selectionAdapter);
		pagesPanel.add(imageLabel);
	}

	/**
	 * The images shown, top to bottom.
	 */
	protected ArrayList<AttachmentImageLabel> getImageLabels() {
		ArrayList<AttachmentImageLabel> imageLabels = new ArrayList<AttachmentImageLabel>();
		Component[] components = pagesPanel.getComponents();
		for (int index = 0; index < components.length; index++) {
			if (components[index] instanceof AttachmentImageLabel) {
				imageLabels.add((AttachmentImageLabel) components[index]);
			}
		}
		return imageLabels;
	}

	/**
	 * The selected image, or null when none is selected.
	 */
	protected AttachmentImageLabel getSelectedImageLabel() {
		for (AttachmentImageLabel imageLabel : getImageLabels()) {
			if (imageLabel.isSelected()) {
				return imageLabel;
			}
		}
		return null;
	}

	/**
	 * Scales every image to the width of the visible column.
	 */
	public void adjustImageSize() {
		int nWidth = getViewport().getWidth() - 8;
		// Not laid out yet: nothing to scale to.
		if (nWidth < 16) {
			return;
		}
		for (AttachmentImageLabel imageLabel : getImageLabels()) {
			imageLabel.adjustSize(nWidth);
		}
		pagesPanel.revalidate();
		pagesPanel.repaint();
	}
}
