package com.jaltelio.form.fo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.imexport.ImExportZUGFeRDType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class ZugFerdWriterTest {

	@Test
	void embeddedInvoiceIsImportedBackIntoTheForm( @TempDir Path dir ) throws Exception {
		PDDocument pdf = new PDDocument();
		pdf.addPage( new PDPage() );
		ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream();
		pdf.save( pdfBytes );
		pdf.close();

		ZugFerdWriter writer = new ZugFerdWriter();
		writer.setNumber( "RE-2024-17" );
		writer.setCurrency( "EUR" );
		writer.setIssueDate( new GregorianCalendar( 2024, 2, 15 ).getTime() );
		writer.setOwnOrganisationName( "Muster GmbH" );
		writer.setOwnTaxID( "201/123/45678" );
		writer.setOwnVATID( "DE123456789" );
		writer.setRecipient( writer.new Contact( "DE", "Berlin", "Hauptstr. 1", "DE987654321", "10115", "Kunde AG" ) );
		writer.addItemEntry( "Schraube", "C62", "0.50", "100", "19", "M4x20" );
		writer.addItemEntry( "Beratung", "HUR", "90.00", "2", "7", "vor Ort" );
		File invoice = dir.resolve( "rechnung.pdf" ).toFile();
		writer.writeToFile( new ByteArrayInputStream( pdfBytes.toByteArray() ), invoice.getPath() );

		// Import-Definition vom Typ ZUGFeRD: Rechnungsfelder auf Formularfelder abbilden
		ImExportDataModel imExport = new ImExportDataModel();
		imExport.setImExportType( new ImExportZUGFeRDType() );
		imExport.setRootEntry( imExport.getImExportType().getFields() );
		String[][] mapping = { { "InvoiceNumber", "nummer" }, { "issueDate", "datum" }, { "sellerTaxID", "steuernummer" },
				{ "sellerVATID", "ustid" }, { "buyerName", "kunde" }, { "ItemName", "position.artikel" },
				{ "ItemQuantity", "position.menge" }, { "ItemVATPercent", "position.mwst" } };
		for( String[] fields : mapping ) imExport.findEntryByName( fields[0] ).setFormFieldID( fields[1] );
		Document form = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader(
				"<root><nummer/><datum/><steuernummer/><ustid/><kunde/><position><artikel/><menge/><mwst/></position></root>" ) ) );

		form = imExport.importData( imExport, invoice, form );

		assertEquals( "RE-2024-17", value( form, "nummer", 0 ) );
		assertEquals( "15.03.2024", value( form, "datum", 0 ) );
		assertEquals( "201/123/45678", value( form, "steuernummer", 0 ) );
		assertEquals( "DE123456789", value( form, "ustid", 0 ) );
		assertEquals( "Kunde AG", value( form, "kunde", 0 ) );
		assertEquals( 2, form.getElementsByTagName( "position" ).getLength() );
		assertEquals( "Schraube 100 19.00", value( form, "artikel", 0 ) + " " + value( form, "menge", 0 ) + " " + value( form, "mwst", 0 ) );
		assertEquals( "Beratung 2 7.00", value( form, "artikel", 1 ) + " " + value( form, "menge", 1 ) + " " + value( form, "mwst", 1 ) );
	}

	private static String value( Document form, String field, int index ) {
		return form.getElementsByTagName( field ).item( index ).getTextContent();
	}
}
