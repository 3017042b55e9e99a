package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.BinaryAttachment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

class MailMultiPartUtilitiesTest {

	/**
	 * The bytes are only compared as their base64 text in the data URI.
	 */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
	private static final byte[] PDF = "%PDF-1.4 test".getBytes(StandardCharsets.US_ASCII);

	private Message parse(String raw) throws Exception {
		// Lines are turned into CRLF as MIME needs, so headers and boundaries are found; the empty
		// Properties mean no mail server is contacted.
		return new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(raw.replace("\n", "\r\n").getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	void splitsMixedMailIntoHtmlWithInlineImageAndAttachment() throws Exception {
		// Structure: mixed of (related of html and png) and a pdf attachment; the image has no
		// Content-ID, so the cid: reference must be matched by its file name.
		String raw = "From: Anna <anna@example.org>\n"
				+ "To: bob@example.org, carl@example.org\n"
				+ "Cc: dora@example.org\n"
				+ "Subject: Test\n"
				+ "MIME-Version: 1.0\n"
				+ "Content-Type: multipart/mixed; boundary=\"outer\"\n\n"
				+ "--outer\n"
				+ "Content-Type: multipart/related; boundary=\"inner\"\n\n"
				+ "--inner\n"
				+ "Content-Type: text/html; charset=us-ascii\n\n"
				+ "<html><body><p>Hallo</p><img src=\"cid:logo.png\"></body></html>\n"
				+ "--inner\n"
				+ "Content-Type: image/png; name=\"logo.png\"\n"
				+ "Content-Disposition: inline; filename=\"logo.png\"\n"
				+ "Content-Transfer-Encoding: base64\n\n"
				+ Base64.getEncoder().encodeToString(PNG) + "\n"
				+ "--inner--\n\n"
				+ "--outer\n"
				+ "Content-Type: application/pdf; name=\"a.pdf\"\n"
				+ "Content-Disposition: attachment; filename=\"a.pdf\"\n"
				+ "Content-Transfer-Encoding: base64\n\n"
				+ Base64.getEncoder().encodeToString(PDF) + "\n"
				+ "--outer--\n";
		Message message = parse(raw);

		assertEquals("Anna <anna@example.org>", MailMultiPartUtilities.getMailFrom(message));
		// Recipients are joined by a comma with no space.
		assertEquals("bob@example.org,carl@example.org", MailMultiPartUtilities.getMailTo(message));
		assertEquals("dora@example.org", MailMultiPartUtilities.getMailCC(message));

		String html = MailMultiPartUtilities.getContentAsHTML(message);
		// The cid: reference is replaced by a data URI holding the image bytes in base64.
		assertTrue(html.contains("src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(PNG) + "\""), html);
		// The plain text is the HTML with its tags and surrounding white space removed.
		assertEquals("Hallo", MailMultiPartUtilities.getContentAsPlaintext(message));

		List<BinaryAttachment> attachments = MailMultiPartUtilities.getMailAttachments(message);
		// The inline image is not an attachment; only the part with disposition attachment is
		// counted.
		assertEquals(1, attachments.size());
		assertEquals("a.pdf", attachments.get(0).getFileName());
		assertArrayEquals(PDF, attachments.get(0).getValue());
	}

	@Test
	void plainTextMailHasNoAttachmentsAndNoCc() throws Exception {
		Message message = parse("From: anna@example.org\nTo: bob@example.org\nSubject: x\n"
				+ "Content-Type: text/plain; charset=us-ascii\n\nNur Text\n");
		// A single text/plain body comes back as its text, compared after trimming.
		assertEquals("Nur Text", MailMultiPartUtilities.getContentAsHTML(message).trim());
		// A mail without a Cc header gives null, not an empty string.
		assertEquals(null, MailMultiPartUtilities.getMailCC(message));
		assertTrue(MailMultiPartUtilities.getMailAttachments(message).isEmpty());
	}

	@Test
	void nestedAlternativeBodyWithContentIdImageAndTextAttachment() throws Exception {
		// Structure: mixed of (related of (alternative of plain and html) and a png found by
		// Content-ID) and a text attachment.
		String raw = "From: anna@example.org\nTo: bob@example.org\nSubject: x\nMIME-Version: 1.0\n"
				+ "Content-Type: multipart/mixed; boundary=\"outer\"\n\n"
				+ "--outer\n"
				+ "Content-Type: multipart/related; boundary=\"rel\"\n\n"
				+ "--rel\n"
				+ "Content-Type: multipart/alternative; boundary=\"alt\"\n\n"
				+ "--alt\n"
				+ "Content-Type: text/plain; charset=us-ascii\n\nHallo Welt\n"
				+ "--alt\n"
				+ "Content-Type: text/html; charset=us-ascii\n\n"
				+ "<html><body><p>Hallo Welt</p><img src=\"cid:part1.abc@example.org\"></body></html>\n"
				+ "--alt--\n\n"
				+ "--rel\n"
				+ "Content-Type: image/png; name=\"bild.png\"\n"
				+ "Content-ID: <part1.abc@example.org>\n"
				+ "Content-Disposition: inline; filename=\"bild.png\"\n"
				+ "Content-Transfer-Encoding: base64\n\n"
				+ Base64.getEncoder().encodeToString(PNG) + "\n"
				+ "--rel--\n\n"
				+ "--outer\n"
				+ "Content-Type: text/plain; charset=us-ascii; name=\"notiz.txt\"\n"
				+ "Content-Disposition: attachment; filename=\"notiz.txt\"\n\n"
				+ "Notiz\n"
				+ "--outer--\n";
		Message message = parse(raw);

		String html = MailMultiPartUtilities.getContentAsHTML(message);
		assertTrue(html.contains("src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(PNG) + "\""), html);
		// Both alternatives read "Hallo Welt", so this holds whichever of them the text is taken
		// from.
		assertEquals("Hallo Welt", MailMultiPartUtilities.getContentAsPlaintext(message));

		List<BinaryAttachment> attachments = MailMultiPartUtilities.getMailAttachments(message);
		// A text/plain part with disposition attachment counts as an attachment, not as body text.
		assertEquals(1, attachments.size());
		assertEquals("notiz.txt", attachments.get(0).getFileName());
	}

	@Test
	void relatedMailReplacesImageByContentId() throws Exception {
		// A related mail without a mixed wrapper; the angle brackets of the Content-ID must be
		// dropped to match the cid: reference.
		String raw = "From: anna@example.org\nTo: bob@example.org\nSubject: x\nMIME-Version: 1.0\n"
				+ "Content-Type: multipart/related; boundary=\"rel\"\n\n"
				+ "--rel\n"
				+ "Content-Type: text/html; charset=us-ascii\n\n"
				+ "<html><body><p>Hallo</p><img src=\"cid:logo-1@example.org\"></body></html>\n"
				+ "--rel\n"
				+ "Content-Type: image/png; name=\"logo.png\"\n"
				+ "Content-ID: <logo-1@example.org>\n"
				+ "Content-Transfer-Encoding: base64\n\n"
				+ Base64.getEncoder().encodeToString(PNG) + "\n"
				+ "--rel--\n";
		String html = MailMultiPartUtilities.getContentAsHTML(parse(raw));
		assertTrue(html.contains("src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(PNG) + "\""), html);
	}
}
