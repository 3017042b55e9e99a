/*
 * Tests for reading and writing DTAUS files: an A record as header, C records as payments, and an
 * E record with counts and sums. f and cRecord build fixed-width fields and records; read wraps a
 * C record between a standard header and a trailer in a temporary file. The tests check parsed
 * fields, a checksum error, a round trip of written records, a third 128-byte section, and
 * accounts above the int range.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DtausReadTest {

	/** Feld fester Breite: Zahlen rechtsbündig mit Nullen, Texte linksbündig mit Leerstellen */
	private static String f(Object value, int width) {
		// Numbers are padded on the left with zeros and text on the right with spaces: f(42, 4)
		// gives "0042" and f("AB", 4) gives "AB  ". A value longer than the width makes repeat
		// throw IllegalArgumentException.
		String s = String.valueOf(value);
		if (value instanceof Number)
			return "0".repeat(width - s.length()) + s;
		return s + " ".repeat(width - s.length());
	}

	/** C-Satz (187 Bytes + 29 je Erweiterung), aufgefüllt auf zwei Abschnitte zu 128 Bytes */
	private static String cRecord(long blz, long kto, long betrag, String name, String zweck, String... extensions) {
		StringBuilder c = new StringBuilder();
		// The fixed part adds up to 187 characters. The extension count sits at positions 185 to
		// 186, and each extension adds "02" plus 27 characters.
		c.append(f(187 + 29 * extensions.length, 4)).append("C").append(f(0, 8)).append(f(blz, 8)).append(f(kto, 10))
			.append(f(0, 13)).append("05000").append(" ").append(f(0, 11)).append(f(10020030, 8)).append(f(1234567, 10))
			.append(f(betrag, 11)).append("   ").append(f(name, 27)).append(f("", 8)).append(f("EINREICHER GMBH", 27))
			.append(f(zweck, 27)).append("1").append("  ").append(f(extensions.length, 2));
		for (String extension : extensions)
			c.append("02").append(f(extension, 27));
		// With one extension the record is 216 characters long and is padded to 256. Three
		// extensions would need 274 characters, so f would throw; that case is built by hand
		// further down.
		return f(c.toString(), 256);
	}

	@Test
	void dtausFileIsReadWithItsPaymentsAndChecksums() throws Exception {
		String a = "0128A" + "LK" + f(10020030, 8) + f(0, 8) + f("EINREICHER GMBH", 27) + "010224" + "    "
			+ f(1234567, 10) + f(0, 10) + f("", 15) + "01022024" + f("", 24) + "1";
		String c1 = cRecord(50010517, 111, 12345, "MUELLER", "RECHNUNG 1");
		String c2 = cRecord(37040044, 222, 500, "SCHMIDT", "RECHNUNG 2", "KUNDE 42");
		// Two payments: account sum 111 + 222 = 333, amount sum 12345 + 500 = 12845 in cents, plus
		// the sum of both bank codes.
		String e = "0128E" + f("", 5) + f(2, 7) + f(0, 13) + f(333, 17) + f(50010517L + 37040044L, 17) + f(12845, 13) + f("", 51);
		File file = Files.createTempFile("dtaus", ".txt").toFile();
		Files.write(file.toPath(), (a + c1 + c2 + e).getBytes(StandardCharsets.ISO_8859_1));

		DtausRead dtaus = new DtausRead(new FileInputStream(file));

		assertNull(dtaus.getMessage());
		assertTrue(dtaus.getFileFound());
		assertEquals("EINREICHER GMBH            ", dtaus.getPartA().getName());
		assertEquals("EUR", dtaus.getPartA().getWaehrung());
		assertEquals(2, dtaus.getPartC().size());
		DtausC second = dtaus.getPartC().get(1);
		assertEquals(37040044, second.getDstBlz());
		assertEquals(222, second.getDstKto());
		// 500 cents are shown as "5,00".
		assertEquals("5,00", second.getBetrag());
		assertEquals("RECHNUNG 2                 ", second.getVZweck().get(0));
		assertEquals("KUNDE 42                   ", second.getVZweck().get(1));
		// The C record carries 1234567 as its source account.
		assertEquals(1234567, second.getSrcKto());
		// Each payment row holds one value per item of its data source.
		assertEquals(second.getDatasource().getItems().size(), second.getRow().size());
		assertEquals(2, dtaus.getPartE().getDatenAnzahl());
		assertEquals(0, new BigDecimal(333).compareTo(dtaus.getPartE().getSUMKto()));
		assertEquals(0, new BigDecimal(12845).compareTo(dtaus.getPartE().getSUMBetrag()));
	}

	@Test
	void wrongChecksumIsReported() throws Exception {
		String a = "0128A" + "GK" + f(10020030, 8) + f(0, 8) + f("EINREICHER GMBH", 27) + "010224" + "    "
			+ f(1234567, 10) + f(0, 10) + f("", 15) + "01022024" + f("", 24) + "1";
		String c = cRecord(50010517, 111, 12345, "MUELLER", "RECHNUNG 1");
		// The amount sum 99999 does not match the payment's 12345, so the reader reports a
		// checksum error instead of throwing.
		String e = "0128E" + f("", 5) + f(1, 7) + f(0, 13) + f(111, 17) + f(50010517L, 17) + f(99999, 13) + f("", 51);
		File file = Files.createTempFile("dtaus", ".txt").toFile();
		Files.write(file.toPath(), (a + c + e).getBytes(StandardCharsets.ISO_8859_1));

		assertEquals("Fehler Pr\u00fcfsumme stimmt nicht \u00fcberein.!", new DtausRead(new FileInputStream(file)).getMessage());
	}

	@Test
	void headerCarriesTheOneLetterCodeAndAPaddedName() {
		DtausA header = new DtausA();
		header.setKz("LK");
		header.setBlz(10020030);
		header.setName("Einreicher GmbH");
		header.setKto(1234567L);

		// The header is written as one 128-character record.
		String record = header.toString();

		assertEquals(128, record.length());
		// The name is written in capitals and padded to 27 characters. The account follows at
		// positions 60 to 69.
		assertEquals("0128ALK" + f(10020030, 8) + f(0, 8) + f("EINREICHER GMBH", 27), record.substring(0, 50));
		assertEquals(f(1234567, 10), record.substring(60, 70));
		// setKz takes the two-letter code, but getKz returns the long label.
		assertEquals("Lastschriften", header.getKz());
	}

	/** A-Satz einer Gutschrift, E-Satz mit Summen und die daraus geschriebene, wieder eingelesene Datei */
	/** a payment from the submitter's account 1234567 at 10020030, key 05000, with the purpose lines given */
	private static DtausC payment(int dstBlz, long dstKto, String betrag, String dstName, String... zwecke) {
		// Only the fields given here are set. Names and purpose lines are passed in mixed case.
		DtausC payment = new DtausC();
		payment.setDstBlz(dstBlz);
		payment.setDstKto(dstKto);
		payment.setSrcBlz(10020030);
		payment.setSrcKto(1234567L);
		payment.setTextSchl\u00fcssel("05000");
		payment.setBetrag(betrag);
		payment.setDstName(dstName);
		payment.setSrcName("Einreicher GmbH");
		for (String zweck : zwecke)
			payment.addVZweck(zweck);
		return payment;
	}

	private static DtausRead read(String c, int count, long kto, long blz, long betrag) throws Exception {
		// The header always uses "GK" and the submitter's account 1234567. The trailer takes the
		// payment count, account sum, bank code sum and amount sum, in that order.
		String a = "0128A" + "GK" + f(10020030, 8) + f(0, 8) + f("EINREICHER GMBH", 27) + "010224" + "    "
			+ f(1234567, 10) + f(0, 10) + f("", 15) + "01022024" + f("", 24) + "1";
		String e = "0128E" + f("", 5) + f(count, 7) + f(0, 13) + f(kto, 17) + f(blz, 17) + f(betrag, 13) + f("", 51);
		File file = Files.createTempFile("dtaus", ".txt").toFile();
		Files.write(file.toPath(), (a + c + e).getBytes(StandardCharsets.ISO_8859_1));
		return new DtausRead(new FileInputStream(file));
	}

	@Test
	void paymentReadFromAFileIsWrittenBackAsTheSameRecord() throws Exception {
		String c = cRecord(50010517, 111, 12345, "MUELLER", "RECHNUNG 1", "KUNDE 42");

		// The C record has one extension, so only its first 216 characters carry data and the rest
		// is padding.
		DtausC payment = read(c, 1, 111, 50010517L, 12345).getPartC().get(0);

		assertEquals(c.substring(0, 187 + 29), payment.toString().substring(0, 187 + 29));
	}

	@Test
	void paymentWithThreeExtensionsIsReadFromItsThirdSection() throws Exception {
		String twoExtensions = cRecord(50010517, 111, 12345, "MUELLER", "RECHNUNG 1", "KUNDE 42", "VERTRAG 7");
		// dritte Erweiterung im dritten Abschnitt zu 128 Bytes, dahinter Leerstellen
		String c = f(187 + 29 * 3, 4) + twoExtensions.substring(4, 185) + f(3, 2) + twoExtensions.substring(187)
			+ "02" + f("MAI 2024", 27) + f("", 128 - 29);

		DtausRead dtaus = read(c, 1, 111, 50010517L, 12345);

		assertNull(dtaus.getMessage());
		// Index 3 is the fourth purpose line, the first line plus three extensions, and it is read
		// from the third section.
		assertEquals(f("MAI 2024", 27), dtaus.getPartC().get(0).getVZweck().get(3));
	}

	@Test
	void paymentWithFourPurposeLinesIsWrittenSoThatItIsReadBack() throws Exception {
		// "123,45" must match the 12345 cents in the trailer. Four purpose lines need three
		// extensions, so the written record spans three sections.
		DtausC payment = payment(50010517, 111L, "123,45", "Mueller", "Rechnung 1", "Kunde 42", "Vertrag 7", "Mai 2024");

		DtausRead dtaus = read(payment.toString(), 1, 111, 50010517L, 12345);

		assertNull(dtaus.getMessage());
		assertEquals(4, dtaus.getPartC().get(0).getVZweck().size());
		assertEquals(f("MAI 2024", 27), dtaus.getPartC().get(0).getVZweck().get(3));
	}

	@Test
	void paymentToATenDigitAccountAboveTheIntRangeIsRead() throws Exception {
		// 9876543210 is larger than Integer.MAX_VALUE, 2147483647, so the account and the account
		// sum must be read as long values.
		String c = cRecord(50010517, 9876543210L, 12345, "MUELLER", "RECHNUNG 1");

		DtausRead dtaus = read(c, 1, 9876543210L, 50010517L, 12345);

		assertNull(dtaus.getMessage());
		assertEquals(Long.valueOf(9876543210L), dtaus.getPartC().get(0).getDstKto());
		assertEquals(0, new BigDecimal(9876543210L).compareTo(dtaus.getPartE().getSUMKto()));
	}

	@Test
	void submitterWithATenDigitAccountAboveTheIntRangeIsRead() throws Exception {
		// Only the header carries the large account; cRecord still writes 1234567 as the payment's
		// source account.
		String a = "0128A" + "GK" + f(10020030, 8) + f(0, 8) + f("EINREICHER GMBH", 27) + "010224" + "    "
			+ f(9876543210L, 10) + f(0, 10) + f("", 15) + "01022024" + f("", 24) + "1";
		String c = cRecord(50010517, 111, 12345, "MUELLER", "RECHNUNG 1");
		String e = "0128E" + f("", 5) + f(1, 7) + f(0, 13) + f(111, 17) + f(50010517L, 17) + f(12345, 13) + f("", 51);
		File file = Files.createTempFile("dtaus", ".txt").toFile();
		Files.write(file.toPath(), (a + c + e).getBytes(StandardCharsets.ISO_8859_1));

		DtausRead dtaus = new DtausRead(new FileInputStream(file));

		assertNull(dtaus.getMessage());
		assertEquals(Long.valueOf(9876543210L), dtaus.getPartA().getKto());
		// The payment's source account is expected to equal the header's account, not the 1234567
		// written in its C record.
		assertEquals(Long.valueOf(9876543210L), dtaus.getPartC().get(0).getSrcKto());
	}

	@Test
	void paymentWithShortNamesKeepsItsFieldWidths() {
		DtausC payment = payment(37040044, 222L, "5,00", "Schmidt", "Rechnung 2");

		String record = payment.toString();

		// Names and purpose lines are written in capitals and padded, so the record keeps its
		// length of 256.
		assertEquals(256, record.length());
		// Positions 93 to 182 hold the payee's name, 8 blanks, the submitter's name, the first
		// purpose line and one more character.
		assertEquals(f("SCHMIDT", 27) + f("", 8) + f("EINREICHER GMBH", 27) + f("RECHNUNG 2", 27) + "1", record.substring(93, 183));
	}
}
