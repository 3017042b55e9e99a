package com.jaltelio.form.fo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HTML2FOTest {

	@Test
	void blocksAndBreaksBecomeLineFeedsAndTagsGo() {
		// so liefert der HTML-Editor (Swing) seinen Inhalt
		String html = "<html>\n  <head>\n\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      Lieferung <b>bis   Freitag</b>\n    </p>\n"
				+ "    <p>an Tor 3<br>Rampe &amp; Halle</p>\n    <ul><li>eins</li><li>zwei</li></ul>\n  </body>\n</html>\n";
		// Runs of whitespace from the editor's indenting collapse to one space, paragraphs, br and
		// list items each end a line, entities are decoded, and no line break trails.
		assertEquals( "Lieferung bis Freitag\nan Tor 3\nRampe & Halle\neins\nzwei", new HTML2FO().convert( html ) );
	}

	@Test
	void infoTextParagraphRestKeepsItsText() {
		// FoFactory schneidet Infotexte bei "<p" und übergibt den Rest eines Absatzes
		assertEquals( "Bitte <unterschreiben>", new HTML2FO().convert( "Bitte &lt;unterschreiben&gt;</p>\n  </body>\n</html>" ) );
		assertEquals( "", new HTML2FO().convert( "" ) );
	}
}
