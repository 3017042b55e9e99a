/*
 * Renders a small order form through FoFactory and checks the results. createTemplate builds a
 * data model and a two-column template part, createFormData supplies matching values, and
 * createFoFactory joins the two. The tests convert the form to PDF and read its text back with
 * PDFBox, print it to an in-memory PostScript stream, and sign a PDF with a self-made certificate
 * before checking it with SignatureValidator. All files are written to one temporary folder, which
 * replaces user.home for the whole class.
 */
package com.jaltelio.form.fo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.HTMLEditorFormTemplateElement;
import com.jaltelio.form.model.InfoTextFormTemplateElement;
import com.jaltelio.form.model.TableFormTemplateElement;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoFactoryTest {

	/**
	 * Static, so JUnit creates the folder before the BeforeAll method runs and every test in the
	 * class shares it.
	 */
	@TempDir
	static Path home;
	private static String previousHome;

	@BeforeAll
	static void useTemporaryHome() throws Exception {
		// Kept so that restoreHome can put the property back after the last test.
		previousHome = System.getProperty( "user.home" );
		// Set before any path is derived, so folders that EXSOSystemFunctions computes from
		// user.home resolve inside the temporary folder.
		System.setProperty( "user.home", home.toString() );
		// Creates the user temp folder below the new home before any conversion runs.
		new File( EXSOSystemFunctions.getUserTempPath() ).mkdirs();
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty( "user.home", previousHome );
	}

	/** Bestellformular: Textfeld, Positionstabelle und HTML-Editor auf einem Formularteil */
	static FormTemplate createTemplate() throws Exception {
		DataModel dataModel = new DataModel();
		Datagroup root = new Datagroup();
		root.setName( "root" );
		dataModel.setRootEntry( root );
		Datagroup position = new Datagroup();
		position.setName( "position" );
		root.addEntry( position );
		// A dotted name belongs to the position group. For "position.menge" the substring after
		// the dot gives "menge"; for "kunde", indexOf returns -1, so the substring starts at 0 and
		// keeps the whole name.
		for( String name : new String[] { "kunde", "notiz", "position.artikel", "position.menge" } ) {
			Datafield datafield = new Datafield();
			datafield.setName( name.substring( name.indexOf( '.' ) + 1 ) );
			if( name.contains( "." ) ) datafield.setDatagroup( "position" );
			dataModel.addDatafield( datafield );
		}
		FormTemplate template = new FormTemplate();
		template.setTitle( "Bestellung" );
		template.setDataModel( dataModel );
		FormTemplatePart part = new FormTemplatePart();
		// position gives every element width 2, so on this two-column part each element fills its
		// own row at the y it is given.
		part.setColumnCount( 2 );
		part.addTemplateElement( element( new TextFieldFormTemplateElement(), "kunde" ), position( 0 ) );
		// The table is bound to both fields of the position group, so each position element in the
		// data becomes one table row.
		part.addTemplateElement( element( new TableFormTemplateElement(), "position.artikel", "position.menge" ), position( 1 ) );
		part.addTemplateElement( element( new HTMLEditorFormTemplateElement(), "notiz" ), position( 3 ) );
		template.addTemplatePart( part );
		return template;
	}

	private static FormTemplateElement element( FormTemplateElement element, String... references ) {
		// Clears whatever references the element already holds, so it ends up bound only to the
		// references passed in.
		element.removeAllDatafieldReferences();
		for( String reference : references ) element.addDatafieldReference( reference );
		return element;
	}

	private static ElementPositionProperties position( int y ) {
		ElementPositionProperties positionProperties = new ElementPositionProperties();
		positionProperties.setPositionY( y );
		positionProperties.setWidth( 2 );
		return positionProperties;
	}

	/** die Ausgabedaten, wie ContentManager sie für FORMAT_OUTPUT liefert (HTML über HTML2FO) */
	static Document createFormData() {
		// The structure mirrors the data model: field values sit directly under dataRoot, with one
		// position element per table row.
		Element dataRoot = new Element( "dataRoot" );
		dataRoot.addContent( new Element( "kunde" ).setText( "Max Mustermann" ) );
		String[][] positions = { { "Schraube M4", "100" }, { "Mutter M4", "250" } };
		for( String[] values : positions ) {
			Element position = new Element( "position" );
			position.addContent( new Element( "artikel" ).setText( values[0] ) );
			position.addContent( new Element( "menge" ).setText( values[1] ) );
			dataRoot.addContent( position );
		}
		String html = "<html><body><p>Lieferung <b>bis Freitag</b></p><p>an Tor 3</p></body></html>";
		// The note is stored as the FO markup that HTML2FO produces, not as HTML. The first test
		// expects its two paragraphs on separate lines of the PDF.
		dataRoot.addContent( new Element( "notiz" ).setText( new HTML2FO().convert( html ) ) );
		return new Document( new Element( "root" ).addContent( dataRoot ) );
	}

	static FoFactory createFoFactory() throws Exception {
		FoFactory foFactory = new FoFactory();
		foFactory.setFormData( createFormData() );
		foFactory.setFormTemplate( createTemplate() );
		return foFactory;
	}

	static String text( File pdfFile ) throws Exception {
		// The document is closed in finally, so the PDF is released even when text extraction
		// fails.
		PDDocument pdf = PDDocument.load( pdfFile );
		try {
			return new PDFTextStripper().getText( pdf );
		} finally {
			pdf.close();
		}
	}

	@Test
	void formBecomesPdfWithEnteredValuesAndEmbeddedEfc() throws Exception {
		File pdfFile = home.resolve( "bestellung.pdf" ).toFile();
		String efc = "<efc>Bestellung</efc>";
		// Converts with default FoOptions and embeds the efc string. The checks below read both
		// the visible text and that embedded string back from the same file.
		createFoFactory().convertToPDF( efc, new FoOptions(), pdfFile, false );

		String text = text( pdfFile );
		assertTrue( text.contains( "Bestellung" ), text );
		assertTrue( text.contains( "Max Mustermann" ), text );
		// (?s) lets .* cross line breaks. The pattern requires both table rows in order, each
		// article followed by its quantity after whitespace.
		assertTrue( text.matches( "(?s).*Schraube M4\\s+100.*Mutter M4\\s+250.*" ), text );
		// \R+ requires at least one line break between the two HTML paragraphs, while the bold run
		// must stay inline within its paragraph.
		assertTrue( text.matches( "(?s).*Lieferung bis Freitag\\R+an Tor 3.*" ), text );
		// trim removes whitespace around the embedded string before it is compared with the string
		// that was passed in.
		assertEquals( efc, FoFactoryPDFConverter.getEmbeddedEFCStringFromPDF( pdfFile ).trim() );
	}

	@Test
	void plainInfoTextIsInThePdf() throws Exception {
		FormTemplate template = createTemplate();
		InfoTextFormTemplateElement infoText = new InfoTextFormTemplateElement();
		infoText.setPropertyValue( "main", "Lieferung nur werktags" );
		// Placed at y 4, below the HTML editor at y 3, on the first and only template part.
		template.getTemplateParts().get( 0 ).addTemplateElement( infoText, position( 4 ) );
		FoFactory foFactory = createFoFactory();
		// Replaces the template set by createFoFactory with the one that carries the info text.
		foFactory.setFormTemplate( template );
		File pdfFile = home.resolve( "infotext.pdf" ).toFile();
		foFactory.convertToPDF( "<efc/>", new FoOptions(), pdfFile, false );

		String text = text( pdfFile );
		assertTrue( text.contains( "Lieferung nur werktags" ), text );
	}

	@Test
	void formIsPrintedThroughThePageableRenderer() throws Exception {
		ByteArrayOutputStream postscript = new ByteArrayOutputStream();
		// Takes the first factory that turns a Pageable into PostScript; index 0 assumes the
		// runtime provides at least one.
		StreamPrintServiceFactory printServiceFactory = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript" )[0];
		createFoFactory().print( new FoOptions(), printServiceFactory.getPrintService( postscript ).createPrintJob() );
		// der PostScript-Druck setzt die Zeichen als Hex-Strings: "<4d34> 7.2 0.0 0.0 S"
		StringBuilder printed = new StringBuilder();
		// ISO-8859-1 maps every byte to exactly one char, so the PostScript bytes survive
		// unchanged as text for the regular expression.
		Matcher glyph = Pattern.compile( "<([0-9a-f]+)> \\S+ \\S+ \\S+ S" ).matcher( new String( postscript.toByteArray(), StandardCharsets.ISO_8859_1 ) );
		while( glyph.find() ) {
			// Each pair of hex digits becomes one character code. Only glyph strings are
			// collected, so the expected strings below carry no blanks between words.
			for( int i = 0; i < glyph.group( 1 ).length(); i += 2 ) printed.append( (char)Integer.parseInt( glyph.group( 1 ).substring( i, i + 2 ), 16 ) );
		}
		assertTrue( printed.toString().contains( "MaxMustermann" ), printed.toString() );
		assertTrue( printed.toString().contains( "SchraubeM4100" ), printed.toString() );
	}

	@Test
	void signedPdfValidatesAndAChangedOneFailsValidation() throws Exception {
		// Personalität der Domäne mit einem Zertifikat, das der Test selbst macht; der KeyStore liegt,
		// wo X509SignDocument ihn liest: cert/<Domäne>/<bereinigter CN>.privatekey
		CertificateData certificateData = new CertificateData();
		certificateData.setDomain( "sign.example" );
		certificateData.setCity( "Köln" );
		Employee employee = new Employee();
		employee.setFirstName( "Max" );
		employee.setLastName( "Mustermann" );
		certificateData.setEmployee( employee );
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance( "RSA" );
		// A 2048-bit RSA key pair for a self-signed certificate, whose subject name also serves as
		// its issuer.
		keyPairGenerator.initialize( 2048 );
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		X500Name subject = new X500Name( "CN=Max Mustermann" );
		// The certificate is valid from 60000 ms before now until 86400000 ms (one day) after, so
		// it is already valid when the signing starts.
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate( new JcaX509v3CertificateBuilder( subject, BigInteger.ONE,
				new Date( System.currentTimeMillis() - 60000 ), new Date( System.currentTimeMillis() + 86400000 ), subject, keyPair.getPublic() )
				.build( new JcaContentSignerBuilder( "SHA256WithRSA" ).build( keyPair.getPrivate() ) ) );
		KeyStore keyStore = KeyStore.getInstance( "JKS" );
		// Loading with null creates an empty in-memory key store, ready for the entry added next.
		keyStore.load( null, null );
		// The same password protects the key entry and the store file written below.
		keyStore.setKeyEntry( "maxmustermann", keyPair.getPrivate(), "ExsoFlow".toCharArray(), new Certificate[] { certificate } );
		// Derived from user.home, so the key store lands inside the temporary home folder set up
		// for this class.
		File certFolder = new File( EXSOSystemFunctions.getUserHomeSubFolder( "cert" ), "sign.example" );
		certFolder.mkdirs();
		try( FileOutputStream out = new FileOutputStream( new File( certFolder, "maxmustermann.privatekey" ) ) ) {
			keyStore.store( out, "ExsoFlow".toCharArray() );
		}
		// Registers the personality in the local cache; the last argument marks it as active.
		DataCacheUtilities.getInstance().persistCertificate( "Firma.Max Mustermann", certificateData, certificate, true );

		File pdfFile = home.resolve( "signiert.pdf" ).toFile();
		FoFactory foFactory = createFoFactory();
		foFactory.setCertificateData( certificateData );
		foFactory.convertToPDF( "<efc/>", new FoOptions(), pdfFile, false );
		// Three checks on the intact file: the last signature alone, the last signature against
		// the certificate made above, and all signatures together.
		assertEquals( SignatureValidator.VALSTATE_SELF_VALID, new SignatureValidator().validateLastSignature( pdfFile ) );
		assertEquals( SignatureValidator.VALSTATE_OWN_CERT_VALID, new SignatureValidator().validateLastSignature( pdfFile, certificate ) );
		assertEquals( SignatureValidator.VALSTATE_SELF_VALID, new SignatureValidator( pdfFile ).validateAll() );

		// eine Änderung im signierten Bereich (erstes Zeichen des Creators im Info-Dictionary) bricht die Signatur
		byte[] bytes = Files.readAllBytes( pdfFile.toPath() );
		// "/Creator (" is 10 characters long, so adding 10 to its index points at the first
		// character of the Creator string.
		int index = new String( bytes, StandardCharsets.ISO_8859_1 ).indexOf( "/Creator (" ) + 10;
		// Incrementing one byte in place changes the signed content but keeps the file length and
		// every byte offset the same.
		bytes[index]++;
		File changedFile = home.resolve( "geaendert.pdf" ).toFile();
		Files.write( changedFile.toPath(), bytes );
		assertEquals( SignatureValidator.VALSTATE_CORRUPT, new SignatureValidator().validateLastSignature( changedFile ) );
	}
}
