package com.jaltelio.form.fo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Description: Wandelt den HTML-Inhalt (HTML-Editor, Infotext) in den Text eines FO-Blocks um <br>
 * Tags fallen weg, Entities werden aufgelöst, Leerraum wird wie im Browser zusammengefasst.
 * Zeilenumbrüche (br) und das Ende von Blockelementen (p, div, li, h1 ...) werden zu
 * Zeilenvorschüben, die der FO-Block mit linefeed-treatment="preserve" erhält.
 */
public class HTML2FO {

	/**
	 * Nx -- liefert den Text des HTML-Inhalts für einen FO-Block
	 * @param sHTML vollständiges HTML-Dokument oder HTML-Fragment
	 * @return Text mit Zeilenvorschüben
	 */
	public String convert( String sHTML ) {
		// Null input gives an empty string.
		if( sHTML == null ) return "";
		final StringBuilder sbText = new StringBuilder();
		new NodeTraversor( new NodeVisitor() {
			public void head( Node node, int depth ) {
				if( node instanceof TextNode ) {
					String sText = ( (TextNode)node ).text();
					// am Zeilenanfang keinen Leerraum aus der HTML-Einrückung übernehmen
					if( sbText.length() == 0 || sbText.charAt( sbText.length() - 1 ) == '\n' ) {
						// After a line break, "<br>  Zeile" gives "Zeile" and not " Zeile".
						sText = sText.replaceFirst( "^\\s+", "" );
					}
					sbText.append( sText );
				} else if( node instanceof Element && ( (Element)node ).tagName().equals( "br" ) ) {
					// "a<br>b" gives "a\nb".
					sbText.append( "\n" );
				}
			}
			public void tail( Node node, int depth ) {
				// A block end adds a line feed only if the text does not already end with one.
				// Nested blocks therefore add no blank lines, and leading blocks add none.
				// "<p>a</p><p>b</p>" gives "a\nb".
				if( node instanceof Element && ( (Element)node ).isBlock() && sbText.length() > 0
						&& sbText.charAt( sbText.length() - 1 ) != '\n' ) {
					sbText.append( "\n" );
				}
			}
		} ).traverse( Jsoup.parse( sHTML ).body() );
		// Leerraum am Zeilenende und abschließende Zeilenvorschübe entfernen
		return sbText.toString().replaceAll( "[ \\t]+\n", "\n" ).replaceFirst( "\\s+$", "" );
	}
}
