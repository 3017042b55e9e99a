package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.BinaryAttachmentThumbnail;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

class AttachmentUtilitiesTest {

	private BinaryAttachment attachment(int type, byte[] value) {
		BinaryAttachment attachment = new BinaryAttachment();
		attachment.setUID(UUID.randomUUID());
		attachment.setType(type);
		attachment.addValue(value);
		return attachment;
	}

	@Test
	void pdfAttachmentGetsOneThumbnailImagePerPage() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		PDDocument document = new PDDocument();
		document.addPage(new PDPage());
		document.addPage(new PDPage());
		document.save(pdf);
		document.close();
		BinaryAttachment attachment = attachment(BinaryAttachment.TYPE_PDF, pdf.toByteArray());

		BinaryAttachmentThumbnail thumbnail = AttachmentUtilities.getInstance().createAttachmentThumbnail(attachment, 400);
		assertEquals(attachment.getUID().toString(), thumbnail.getAttachmentUID());
		assertEquals(2, thumbnail.getImageList().size());
		assertNotNull(thumbnail.getImageList().get(1));
		assertTrue(thumbnail.getImageList().get(0).getWidth() > 100);
	}

	@Test
	void imageAttachmentIsScaledToColumnWidthKeepingItsAspect() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		BinaryAttachment attachment = attachment(BinaryAttachment.TYPE_IMAGE, png.toByteArray());

		AttachmentUtilities utilities = AttachmentUtilities.getInstance();
		BinaryAttachmentThumbnail thumbnail = utilities.createAttachmentThumbnail(attachment, 200);
		Image[] scaled = utilities.getScaledAttachmentImages(thumbnail, 200, 2);
		ImageIcon icon = new ImageIcon(scaled[0]);
		assertEquals(100, icon.getIconWidth());
		assertEquals(50, icon.getIconHeight());
	}
}
