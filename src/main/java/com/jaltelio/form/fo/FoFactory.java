/*
 * Turns a form template and its XML data into printable output through XSL-FO. createStylesheet
 * builds an XSLT stylesheet from the template's grid of parts and elements, and createMetaEntries
 * adds header metadata to the data document. convertToFo applies that stylesheet to the data to
 * get FO text, which Apache FOP renders to PDF, RTF or a print job. For PDF, PDFBox then adds
 * attachments and the EFC string, and a certificate, if one is set, signs the result.
 * setFormTemplate and setFormData must run before any output method, because they fill the shared
 * template, data model and signature image state. Images written to temporary files are recorded
 * in filesToDelete and deleted after each output.
 */
package com.jaltelio.form.fo;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.BitmapImageFormTemplateElement;
import com.jaltelio.form.model.CheckBoxFormTemplateElement;
import com.jaltelio.form.model.CounterFormTemplateElement;
import com.jaltelio.form.model.DistributionFormTemplateElement;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplateElementSet;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.HTMLEditorFormTemplateElement;
import com.jaltelio.form.model.InfoTextFormTemplateElement;
import com.jaltelio.form.model.LabelFormTemplateElement;
import com.jaltelio.form.model.RadioButtonTemplateElement;
import com.jaltelio.form.model.TableFormTemplateElement;
import com.jaltelio.form.model.TextEditorFormTemplateElement;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.xmltools.XMLConverter;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FormattingResults;
import org.apache.fop.apps.PageSequenceResults;
import org.apache.fop.render.print.PageableRenderer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.util.Base64;

/**
 * Description: Fabrikklasse für generische .pdf-Formulardarstellung mit Apache FOP <br>
 * Abhängigkeiten:
 *  - AO: com.jaltelio.form
 *  - TS: javax.print, org.apache.fop
 */
public class FoFactory {

	/** ----------------------------------------------------------------------------------------
	 *  MEMBER-VARIABLEN DER KLASSE 
	 *  ----------------------------------------------------------------------------------------
	 */

	private FormTemplate formTemplate = null;
	/**
	 * Data document that createMetaEntries extends in place and that the stylesheet is applied to;
	 * setFormData also reads its signature image.
	 */
	private Document formData = null;

	/**
	 * Single FOP factory shared by the PDF, RTF and print paths and handed to the PDF converter
	 * helper.
	 */
	private FopFactory fopFactory = FopFactory.newInstance();
	/**
	 * Day-first timestamp pattern for the dateCreated entry, e.g. "05.03.2024 14:07";
	 * SimpleDateFormat is not thread-safe, so one factory instance should not be used from several
	 * threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy HH:mm" );
	/**
	 * Namespace for the XSL-FO layout elements; it is declared on the stylesheet root so FO
	 * elements can sit inside xsl:template bodies.
	 */
	private Namespace foNamespace = Namespace.getNamespace( "fo" , "http://www.w3.org/1999/XSL/Format" );
	/**
	 * Namespace of the XSLT instructions (template, value-of, if, for-each) the stylesheet is
	 * built from.
	 */
	private Namespace xslNamespace = Namespace.getNamespace( "xsl" , "http://www.w3.org/1999/XSL/Transform" );

	/**
	 * Page height in millimetres, set by createStylesheet from the page format and orientation.
	 */
	private int nPageHeight = 0;
	/**
	 * Page width in millimetres; createStylesheet sets it before it builds the parts, and
	 * createFormTemplatePart splits this width, minus 20mm of margin, into grid columns.
	 */
	private int nPageWidth = 0;

	/**
	 * Taken from the template in setFormTemplate; createElement looks up each datafield reference
	 * by name in it.
	 */
	private DataModel dataModel = null;
	/**
	 * Temporary files (element images and the signature image) that deleteTempFiles removes after
	 * an output run.
	 */
	private ArrayList<File> filesToDelete = new ArrayList<File>();
	/**
	 * Path of the decoded signature image, or null; createStylesheet checks it to choose between
	 * the image layout and the text-only layout of the signature block.
	 */
	private String signatureImageFile = null;
	/**
	 * Per-table column widths keyed by the table element's label; the table branch of
	 * createElement scales each entry by 0.26 to get millimetres.
	 */
	private Hashtable<String,Vector<Integer>> columnWidthHashtable = new Hashtable<String,Vector<Integer>>();
	/**
	 * When non-null, convertToPDFwithAttachments signs the finished PDF with these certificate
	 * details.
	 */
	private CertificateData certificateData = null;
	
	/** ----------------------------------------------------------------------------------------
	 *  PUBLIC METHODEN DER KLASSE 
	 *  ----------------------------------------------------------------------------------------
	 */
	
	/**
	 * Nx - Setzen des FormTemplates
	 * @param formTemplate
	 */
	public void setFormTemplate( FormTemplate formTemplate ) {
		// The data model is cached here so createElement can resolve datafield names without going
		// through the template each time.
		this.formTemplate = formTemplate;
		dataModel = formTemplate.getDataModel();
	}

	public void setFormData( Document formData ) {
		// The data is stored first and then scanned for a signature image; formData must not be
		// null, because the extraction reads its root element straight away.
		this.formData = formData;
		// Runs now so that signatureImageFile is known before createStylesheet decides on the
		// signature layout.
		extractImageDataFromSignature( formData );
	}

	public void setCertificateData( CertificateData certificateData ) {
		// Setting this switches convertToPDFwithAttachments from a plain save to the signing path.
		this.certificateData = certificateData;
	}
	
	/**
	 * Nx -- Erzeugt Metadaten und Stylesheet und räumt anschließend die temporären Dateien auf
	 * @param foOptions
	 */
	public void showPrintPreview( FoOptions foOptions ) {
		// Both steps run for their side effects (metadata added to formData, page size fields set,
		// image files written); the documents they return are not kept.
		createMetaEntries( formTemplate, formData );
		createStylesheet( formTemplate, foOptions );
		// Deletes the image files written while the stylesheet was built, since nothing is
		// rendered from them here.
		deleteTempFiles();
	}	

	/**
	 * Nx -- Textdarstellung eines Dokuments
	 * @param document
	 * @return
	 */
	private String convertToString( Document document ) {
		// Builds an indented text dump of the document by joining the dumps of its element and
		// text nodes.
		String ret = "";
		// getDescendants walks every node at every depth, not only the root's direct children.
		Iterator itDescendants = document.getDescendants();
		while( itDescendants.hasNext() ) {
			Object objDescendant = itDescendants.next();
			// Elements are dumped by the recursive overload below; comments and other node kinds
			// are skipped.
			if( objDescendant instanceof Element ) ret += convertToString( (Element)objDescendant , "" );
			else if( objDescendant instanceof Text ) ret += convertToString( (Text)objDescendant , "" );
		}
		return ret;
	}
	
	/**
	 * Nx -- Textdarstellung eines Textknotens
	 * @param text
	 * @param space
	 * @return
	 */
	private String convertToString( Text text , String space ) {
		// One line per text node: the indent, the raw value, then a newline.
		return ( space + text.getValue() + "\n" );
	}
	
	/**
	 * Nx -- Textdarstellung eines Elements mit seinen Kindern
	 * @param element
	 * @param space
	 * @return
	 */
	private String convertToString( Element element , String space ) {
		// Opening tag on its own line with no attributes; children are indented two more spaces
		// per nesting level, e.g. a child of the root gets "  ".
		String ret = space + "<" + element.getName() + ">\n";
		Iterator itChildren = element.getChildren().iterator();
		while( itChildren.hasNext() ) {
			Object objChild = itChildren.next();
			// getChildren returns only child elements in JDOM, so in practice only the Element
			// branch matches here.
			if( objChild instanceof Element ) ret += convertToString( (Element)objChild , ( space + "  " ) );
			else if( objChild instanceof Text ) ret += convertToString( (Text)objChild , ( space + "  " ) );
		}
		// The matching closing tag uses the same indent as the opening tag.
		ret += ( space + "</" + element.getName() + ">\n" );
		
		return ret;
	}

	/**
	 * Nx -- Erzeugt das aktuelle FO-Dokument
	 * @param foOptions
	 * @throws Exception
	 */
	private String createCurrentXMLFormAsString( FoOptions foOptions ) throws Exception {
		// Adds the metadata to the data document before the transform, because the header and
		// footer select qmNumber, formName, formVersion and dateCreated from it.
		Document xmlForm = createMetaEntries( formTemplate, formData );
		// Building the stylesheet also sets the page size fields and writes any element images to
		// temporary files that the FO output points to.
		Document stylesheet = createStylesheet( formTemplate, foOptions );
		String ret = "";

		// Applies the stylesheet to the data and returns the result as XSL-FO text for FOP.
		ret = convertToFo( xmlForm, stylesheet );
		return ret;
	}	

	/**
	 * Nx -- Erzeugt direkt ein PDF-Dokument aus dem aktuellen Formular
	 * @param foOptions
	 * @param file
	 * @param doStartFile bestimmt, ob die Datei direkt nach der Erzeugung angezeigt werden soll oder nicht
	 * @throws Exception
	 */
	public StringBuffer convertToPDF( String efcAsString , FoOptions foOptions , File file , boolean doStartFile ) throws Exception {
		// Same as convertToPDFwithAttachments with no attachments: the EFC string is embedded and
		// signing still happens if a certificate is set.
		return convertToPDFwithAttachments( efcAsString , foOptions , file , null , doStartFile );
	}
	
	/**
	 * Nx -- Erzeugt direkt ein PDF-Dokument aus dem aktuellen Formular
	 * @param foOptions
	 * @param targetPdfFile
	 * @param attachments eventuell übergebene Attachments
	 * @throws Exception
	 */
	public StringBuffer convertToPDFwithAttachments( String efcAsString , FoOptions foOptions , File targetPdfFile , List<BinaryAttachment> attachments , boolean doStartFile ) throws Exception {
		
		// Progress log that grows step by step; it goes into every exception message and is
		// returned on success.
		StringBuffer sbMessage = new StringBuffer();
		File temporaryPDF1 = null;
		File temporaryPDF2 = null;
		String xmlForm = null;
		// Helper that creates the temporary PDF, renders FO into it and adds the extra PDF
		// content.
		FoFactoryPDFConverter pdfTool = new FoFactoryPDFConverter( fopFactory );
		
		// Teil 1 Erzeuge das PDF ohne die eft-Daten
		try {
			// The first temporary file gets the bare FOP output before any PDFBox changes.
			temporaryPDF1 = pdfTool.createTemporaryPDFFile();
			sbMessage.append( "temporary pdf file " + temporaryPDF1.getAbsolutePath() + "created.\r\n" );
			// Builds the FO text from the current template, data and options; this is where
			// temporary image files appear.
			xmlForm = createCurrentXMLFormAsString( foOptions );
			sbMessage.append( "xml form created.\r\n" );
			// 1.1. füllt das PDF
			pdfTool.fillPDFWithXMLForm( temporaryPDF1 , xmlForm );
			sbMessage.append( "xml form embedded.\r\n" );
		} catch( Exception e ) {
			// nun, innen beginnt sofort das Aufräumen, und nach außen geht ne Exception
			if( temporaryPDF1 != null ) {
				temporaryPDF1.delete();
			}
			deleteTempFiles();
			
			// Rethrows with the original exception text followed by the progress log, so the
			// caller can see which step failed.
			throw( new Exception( e + "\r\n" + sbMessage.toString() ) );
		}
		
		// Teil 2 
		PDDocument pdf = null;
		// The second stage works on the rendered file with PDFBox; its finally block closes the
		// document and deletes every temporary file, whether or not this stage succeeds.
		try {
			// 2.1. Lädt das PDF
			pdf = PDDocument.load( temporaryPDF1 );
			// 2.2.1 Bindet ggf. Attachments ein
			if( attachments != null && attachments.size() > 0 ) {
				// Attachments are added only when the list is non-null and non-empty.
				pdfTool.addBinaryAttachmentToPDF( pdf , attachments );
			}
			// 2.2.2 Bettet den EFC-String in das PDF ein
			pdfTool.embedEFCStringToPDF( pdf , efcAsString );
			
			// 2.2.3 Signiere das PDF, falls ein Zertifikat mitgegeben wurde
			if( pdf != null && certificateData != null ) {
				// Signing reads from a file, so the changed document is first saved to a second
				// temporary file, and the signer writes the signed copy to the target path.
				try {
					// hole einen temporärer Dateinamen für die signierte pdf-Datei
					temporaryPDF2 = pdfTool.createTemporaryPDFFile();
					// speichere nun den Dateninhalt von pdf in der temp-file 2
					pdf.save( temporaryPDF2 );
					// Logs where the unsigned intermediate PDF was saved.
					sbMessage.append( "gespeichert in " + temporaryPDF2.getAbsolutePath() + "\r\n" );

					// bereite den Signer vor ..
					PDFSigner signer = new PDFSigner( certificateData );
					// Construction of the signer is logged separately so a failure while loading
					// the certificate can be told apart from a failure while signing.
					sbMessage.append( "signer initialisiert.\r\n" );
					// .. signiere das PDF gemäß der vorgelegten Datei
					signer.signPDF( temporaryPDF2 , targetPdfFile , sbMessage );
					// Marks that signing finished.
					sbMessage.append( "fertig.\r\n" );
				} catch( Exception e ) {
					// Clean-up for a signing failure before the wrapped exception is thrown; the
					// outer catch wraps it again.
					temporaryPDF2.delete();
					// Deletes the recorded image files before the signing exception leaves this
					// block.
					deleteTempFiles();
					// Wraps the signing failure with the progress log; the outer catch then wraps
					// this message once more.
					throw( new Exception( "Exception signing pdf: " + e + "\r\n" + sbMessage.toString() ) );
				}
			} else {
				// ohne Signatur einfach nur der finale speicherort
				pdf.save( targetPdfFile );
			}
		} catch( Exception e ) {
			// Any failure in loading, embedding or signing arrives here wrapped with the log; the
			// finally block below still runs.
			throw( new Exception( "Exception preparing and creating pdf: " + e + sbMessage.toString() ) );
		} finally { 
			if( pdf != null ) {
				// The PDFBox document is closed before its source file is deleted.
				pdf.close();
			}
			if( temporaryPDF1 != null ) {
				// The unsigned intermediate file is removed whether or not the output was written.
				temporaryPDF1.delete();
			}
			if( temporaryPDF2 != null ) {
				// Only set when the signing path ran.
				temporaryPDF2.delete();
			}
			// Image files from stylesheet creation are deleted last, after FOP has read them.
			deleteTempFiles();
		}
		
		// The target file is only opened in the desktop viewer after every temporary file is gone
		// and no exception was thrown.
		if( doStartFile ) {
			startFile( targetPdfFile );
		}
		
		// On success the caller gets the full log of the run.
		return sbMessage;
	}

	/**
	 * liest den Stream vollständig in ein Byte-Array ein
	 */
	private static byte[] readFully(InputStream stream) throws IOException
	{
	        // Reads in 8 KB chunks into a growing in-memory buffer until read returns -1 at end of
	        // stream; the stream is not closed here.
	        byte[] buffer = new byte[8192];
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	        int bytesRead;
	        // A read of 0 bytes just loops again; only -1 ends the loop.
	        while ((bytesRead = stream.read(buffer)) != -1)
	        {
	            baos.write(buffer, 0, bytesRead);
	        }
	        // Returns every byte read; an empty stream gives an empty array.
	        return baos.toByteArray();
	}

	/**
	 * Reads a whole file into memory; a missing file fails with the FileInputStream exception
	 * before anything is read.
	 */
	private static byte[] loadFile(String sourcePath) throws IOException
	{
	        // Declared outside the try so the finally block can close it even if readFully throws.
	        InputStream inputStream = null;
	        try
	        {
	            inputStream = new FileInputStream(sourcePath);
	            return readFully(inputStream);
	        }
	        finally
	        {
	            // Null when opening the file failed, in which case there is nothing to close.
	            if (inputStream != null)
	            {
	                inputStream.close();
	            }
	        }
	}

	
	/**
	 * Nx -- Erzeugt direkt ein PDF-Dokument aus dem aktuellen Formular
	 * @param foOptions
	 * @param file
	 * @throws Exception
	 */
	public void former_convertToPDF( FoOptions foOptions , File file ) throws Exception {
		// Metadata and stylesheet are built before the output file is opened, so errors in them
		// leave no file behind.
		Document xmlForm = createMetaEntries( formTemplate, formData );
		Document stylesheet = createStylesheet( formTemplate, foOptions );
		OutputStream out = null;

		try {
			// Creating the stream creates or truncates the target file at once.
			out = new FileOutputStream(file);
			// Buffering is layered on top; the close in the finally block flushes it, so the file
			// is complete only after close.
			out = new BufferedOutputStream(out);
			// Transforms the data with the generated stylesheet into FO text.
			String sFO = convertToFo( xmlForm, stylesheet );
			
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			// Sets the creator string that FOP writes into the document metadata.
			foUserAgent.setCreator( "ExsoForm." );
			// FOP writes PDF bytes straight into the buffered file stream as it receives SAX
			// events.
			Fop fop = fopFactory.newFop( "application/pdf" , foUserAgent , out );

			TransformerFactory factory = TransformerFactory.newInstance();
			// A transformer built without a stylesheet copies its input unchanged, here from the
			// FO text into FOP's SAX handler.
			Transformer transformer = factory.newTransformer();
			Source src = new StreamSource( new StringReader( sFO ) );
			Result res = new SAXResult( fop.getDefaultHandler() );
			// Parsing the FO text drives FOP's handler, which lays out and writes the PDF.
			transformer.transform(src, res);

			// Per-page-sequence results FOP produced during the run.
			FormattingResults foResults = fop.getResults();
			List pageSequences = foResults.getPageSequences();
			Iterator it = pageSequences.iterator();
			while (it.hasNext()) {
				PageSequenceResults results = (PageSequenceResults)it.next();
			}
			
		} catch( Exception ex ) { 
			throw( new Exception( ex.getMessage() ) );
		} finally {
			// The stream is closed before opening the file so all buffered bytes are written.
			if( out != null ) out.close();
			// Runs in finally, so the file is opened with the desktop application and temporary
			// images are deleted even after a failed render.
			startFile( file );
			deleteTempFiles();
		}
	}	
	
	/**
	 * Nx -- Erzeugt Druck direkt aus Formular und benutzt dazu einen pageable renderer
	 * @param foOptions
	 * @param printJob
	 * @throws Exception
	 */
	public void print( FoOptions foOptions , DocPrintJob printJob) throws Exception {
		// Same preparation as the file outputs; the data and stylesheet are built before any print
		// resource is touched.
		Document xmlForm = createMetaEntries( formTemplate, formData );
		Document stylesheet = createStylesheet( formTemplate, foOptions );

		try {
			String sFO = convertToFo( xmlForm, stylesheet );
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();

			// A pageable renderer keeps the laid-out pages in memory instead of writing bytes, so
			// the Java print service can request them page by page.
			PageableRenderer renderer = new PageableRenderer();
			renderer.setUserAgent( foUserAgent );
			// The override makes FOP use this renderer instance, which is then wrapped as the
			// printable document below.
			foUserAgent.setRendererOverride( renderer );
			foUserAgent.setCreator( "ExsoForm." );
			// The print MIME type needs no output stream because the renderer above holds the
			// output.
			Fop fop = fopFactory.newFop( "application/X-fop-print" , foUserAgent );
			
			Result res = new SAXResult( fop.getDefaultHandler() );
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			Source src = new StreamSource( new StringReader( sFO ) );
			// Once the transform ends, the renderer holds every page.
			transformer.transform( src , res );

			// SERVICE_FORMATTED.PAGEABLE tells the print service that the renderer lays out its
			// own pages; no attributes are passed.
			Doc doc = new SimpleDoc( renderer, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
			// Sends the document to the caller's print job with no request attributes.
			printJob.print( doc, null );

		} catch( Exception ex ) {
			throw( new Exception( ex.getMessage() ) );
		} finally {
			// Temporary images are deleted only after printing is handed off, because the renderer
			// uses them during layout.
			deleteTempFiles();
		}
	}

	/**
	 * Nx -- Erzeugt direkt ein RTF (Rich Text Format) - Dokument (Textdokument) aus dem aktuellen Formular
	 * @param foOptions
	 * @param file
	 * @throws Exception
	 */
	public void convertToRTF( FoOptions foOptions , File file ) throws Exception {
		// Same structure as the PDF file path; only the FOP output format differs.
		Document xmlForm = createMetaEntries( formTemplate, formData );
		Document stylesheet = createStylesheet( formTemplate, foOptions );
		OutputStream out = null;

		try {
			// Creates or truncates the target RTF file.
			out = new FileOutputStream(file);
			out = new BufferedOutputStream(out);

			String sFO = convertToFo( xmlForm, stylesheet );
			
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			foUserAgent.setCreator( "ExsoForm." );

			// FOP's RTF output writes straight to the stream as events arrive.
			Fop fop = fopFactory.newFop( "application/rtf", foUserAgent , out );			
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			Source src = new StreamSource( new StringReader( sFO ) );
			Result res = new SAXResult( fop.getDefaultHandler() );
			// Runs the FO text through FOP, which writes the RTF.
			transformer.transform(src, res);

			FormattingResults foResults = fop.getResults();
			// Any error while reading the page results is only printed, so it cannot fail an RTF
			// that was already written.
			try {
				List pageSequences = foResults.getPageSequences();
				Iterator it = pageSequences.iterator();
				while (it.hasNext()) {
					PageSequenceResults results = (PageSequenceResults)it.next();
				}
			} catch( Exception ignore ) {
				System.out.println( "pageSequenceResults: " + ignore );
			}
			
		} catch( Exception ex ) { 
			throw( new Exception( ex.getMessage() ) );
		} finally {
			// Close before opening so the buffered RTF is fully written.
			if( out != null ) out.close();
			// In finally, so the file is opened and images deleted even after a failed conversion.
			startFile( file );
			deleteTempFiles();
		}
	}	

	/**
	 * Nn - Fm Erstellt das XSL-Template des übergebenen FormTemplates und gibt dieses als String zurück
	 * @param formTemplate
	 * @param foOptions
	 * @return
	 */
	public String createStylesheetAsString( FormTemplate formTemplate, FoOptions foOptions ) {
		// A null template gives an empty string instead of a stylesheet.
		if( formTemplate == null ) return "";
		// Sets the template through the setter so the data model used by createElement matches the
		// template given here.
		setFormTemplate( formTemplate );
		Document stylesheet = createStylesheet( formTemplate, foOptions );
		new XMLConverter();
		// Serialises the stylesheet with the shared XML converter; the stylesheet's building side
		// effects (page size, image files) have already happened.
		return XMLConverter.jdom2string( stylesheet, false );
	}
	
	/**
	 * Nx - Erzeugung eines generischen Stylesheets zur Formular-Darstellung mittels FOP
	 * @param formTemplate
	 * @param foOptions
	 * @return Document
	 */
	@SuppressWarnings("unchecked")
	public Document createStylesheet( FormTemplate formTemplate, FoOptions foOptions ) {
		// Root xsl:stylesheet element; the fo prefix is declared on it so every FO element below
		// serialises with that prefix.
		Element eRoot = new Element( "stylesheet", xslNamespace );
		eRoot.addNamespaceDeclaration( foNamespace );
		eRoot.setAttribute( "version", "1.0" );

		Document stylesheet = new Document( eRoot );

		/* ----------------------------------------------------------------------------------------
    	 * 1 Initialisieren
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element eDec = new Element( "decimal-format", xslNamespace );
		// Named decimal format "f1": comma as decimal separator, dot for grouping, and NaN printed
		// as empty text, e.g. 1234.5 shows as "1.234,5".
		eDec.setAttribute( "name", "f1" );
		eDec.setAttribute( "decimal-separator", "," );
		eDec.setAttribute( "grouping-separator", "." );
		eDec.setAttribute( "NaN", "" );
		eRoot.addContent( eDec );

		Element eBold = new Element( "template", xslNamespace );
		// Template that renders HTML-style b or strong elements in the data as a bold inline and
		// keeps processing their content.
		eBold.setAttribute( "match", "b|strong" );
		Element eBoldInline = new Element( "inline", foNamespace );
		eBoldInline.setAttribute( "font-weight", "bold" );
		Element eBoldApply = new Element( "apply-templates", xslNamespace );
		eBoldInline.addContent( eBoldApply );
		eBold.addContent( eBoldInline );
		eRoot.addContent( eBold );

		// Textknoten mit 'JOHNNY' werden an dieser Stelle durch einen Block umbrochen
		Element eXslBreak = new Element( "template", xslNamespace );
		// A text node that contains the literal marker is split: text before the first marker, an
		// empty block that forces a line break, then text after the first marker.
		eXslBreak.setAttribute( "match", "text()[contains(., 'JOHNNY')]" );
		Element eValueOf1 = new Element( "value-of", xslNamespace );
		// Only the first marker in a node is replaced; any later markers stay in the output text
		// after the break.
		eValueOf1.setAttribute( "select", "substring-before(., 'JOHNNY')");
		eXslBreak.addContent( eValueOf1 );
		Element eBlock = new Element( "block", foNamespace );
		eXslBreak.addContent( eBlock );
		Element eValueOf2 = new Element( "value-of", xslNamespace );
		eValueOf2.setAttribute( "select", "substring-after(., 'JOHNNY')");
		eXslBreak.addContent( eValueOf2 );
		eRoot.addContent( eXslBreak );		
		
		
		/* ----------------------------------------------------------------------------------------
    	 * 2. Erzeugen der Hauptsektion, hier erfolgt die Verarbeitung. Beachte: der
    	 * Stylesheet-Prozess wird sich NUR an der einmal im Stylesheet vorkommenden
    	 * /root-Angabe orientieren!
    	 * --------------------------------------------------------------
    	 */

		Element eTemplateRoot = new Element( "template", xslNamespace );
		// The only template matching "root"; all FO output comes from this one template, so the
		// data document's root element must be named root.
		eTemplateRoot.setAttribute( "match", "root" );
		eRoot.addContent( eTemplateRoot );

		// 2.1 Die Hauptelement, hier werden Content und Header/Footer erzeugt
		Element eFoRoot = new Element( "root", foNamespace );
		// fo:root is emitted as the literal result of the root template, so each transform yields
		// one FO document.
		eTemplateRoot.addContent( eFoRoot );

		/* ----------------------------------------------------------------------------------------
    	 * 2.2. Das Layout definieren
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element eLayoutMasterSet = new Element( "layout-master-set", foNamespace );
		eFoRoot.addContent( eLayoutMasterSet );
		
		/* ----------------------------------------------------------------------------------------
    	 * define the page masters
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element eSimplePageMasterFirst = new Element( "simple-page-master", foNamespace );
		// Two page masters are defined: "first" with a taller header area and "rest" for every
		// following page.
		Comment firstPageComment = new Comment( "this ist the page-master for the first page" );
		eSimplePageMasterFirst.addContent( firstPageComment );
		eSimplePageMasterFirst.setAttribute( "master-name", "first" );
		Element eSimplePageMasterRest = new Element( "simple-page-master", foNamespace );
		Comment nextPageComment = new Comment( "this ist the page-master for all the other pages" );
		eSimplePageMasterRest.addContent( nextPageComment );
		eSimplePageMasterRest.setAttribute( "master-name", "rest" );
		
		// Both branches below give A4 sizes; landscape only swaps height and width (portrait 297 x
		// 210 mm, landscape 210 x 297 mm).
		int nPageOrientation = foOptions.getPageOrientation();
		if( foOptions.getPageFormat() == FoOptions.PAGE_FORMAT_A4 ) {
			if( nPageOrientation == FoOptions.PAGE_ORIENTATION_PORTRAIT ) {
				// These fields outlive this call: createFormTemplatePart, called further down in
				// this method, reads nPageWidth to size its columns.
				this.nPageHeight = 297;
				this.nPageWidth = 210;
			} else {
				this.nPageHeight = 210;
				this.nPageWidth = 297;
			}
		} else {
			// Anderes Format wird als A4 betrachtet ...
			if( nPageOrientation == FoOptions.PAGE_ORIENTATION_PORTRAIT ) {
				this.nPageHeight = 297;
				this.nPageWidth = 210;
			} else {
				this.nPageHeight = 210;
				this.nPageWidth = 297;
			}
		}
		eSimplePageMasterFirst.setAttribute( "page-height", nPageHeight + "mm" );
		eSimplePageMasterFirst.setAttribute( "page-width", nPageWidth  + "mm" );
		// The first page has a 6mm top margin; the later pages use 4mm.
		eSimplePageMasterFirst.setAttribute( "margin-top", "6mm" );
		eSimplePageMasterFirst.setAttribute( "margin-bottom", "4mm" );
		eSimplePageMasterFirst.setAttribute( "margin-left", "10mm" );
		eSimplePageMasterFirst.setAttribute( "margin-right", "10mm" );
		eLayoutMasterSet.addContent( eSimplePageMasterFirst );
		
		Element eRegionBodyFirst = new Element( "region-body", foNamespace );
		// The body is kept 10mm clear at the top and bottom so the 15mm header and 6mm footer
		// regions do not overlap the content.
		eRegionBodyFirst.setAttribute( "margin-top", "10mm" );
		eRegionBodyFirst.setAttribute( "margin-bottom", "10mm" );
		eSimplePageMasterFirst.addContent( eRegionBodyFirst );
		Element eRegionBeforeFirst = new Element( "region-before", foNamespace );
		// The region name must match the flow-name of the first page's header static content
		// defined below.
		eRegionBeforeFirst.setAttribute( "region-name", "header_first" );
		eRegionBeforeFirst.setAttribute( "extent", "15mm" );
		eSimplePageMasterFirst.addContent( eRegionBeforeFirst );
		Element eRegionAfterFirst = new Element( "region-after", foNamespace );
		eRegionAfterFirst.setAttribute( "region-name", "footer_first" );
		eRegionAfterFirst.setAttribute( "extent", "6mm" );
		eSimplePageMasterFirst.addContent( eRegionAfterFirst );
		
		eSimplePageMasterRest.setAttribute( "page-height", nPageHeight + "mm" );
		eSimplePageMasterRest.setAttribute( "page-width", nPageWidth   + "mm" );
		eSimplePageMasterRest.setAttribute( "margin-top", "4mm" );
		eSimplePageMasterRest.setAttribute( "margin-bottom", "4mm" );
		eSimplePageMasterRest.setAttribute( "margin-left", "10mm" );
		eSimplePageMasterRest.setAttribute( "margin-right", "10mm" );
		eLayoutMasterSet.addContent( eSimplePageMasterRest );
		Element eRegionBodyRest = new Element( "region-body", foNamespace );
		eRegionBodyRest.setAttribute( "margin-bottom", "10mm" );
		eSimplePageMasterRest.addContent( eRegionBodyRest );
		Element eRegionBeforeRest = new Element( "region-before", foNamespace );
		// The later pages' header region gets no extent, so it takes the FO default size.
		eRegionBeforeRest.setAttribute( "region-name", "header_rest" );
		eSimplePageMasterRest.addContent( eRegionBeforeRest );
		Element eRegionAfterRest = new Element( "region-after", foNamespace );
		eRegionAfterRest.setAttribute( "region-name", "footer_rest" );
		// The 6mm footer area for later pages, matching footer_rest below.
		eRegionAfterRest.setAttribute( "extent", "6mm" );
		eSimplePageMasterRest.addContent( eRegionAfterRest );

		Element ePageSequenceMaster = new Element( "page-sequence-master", foNamespace );
		// "document" is the master the page sequence refers to; it picks the first-page master for
		// page one and the rest master for every page after that.
		ePageSequenceMaster.setAttribute( "master-name", "document" );
		Element eRepeatablePageMaster = new Element( "repeatable-page-master-alternatives", foNamespace );
		Element eConditionalPageMasterFirst = new Element( "conditional-page-master-reference", foNamespace );
		// page-position "first" matches only the first page of the sequence.
		eConditionalPageMasterFirst.setAttribute( "page-position", "first" );
		eConditionalPageMasterFirst.setAttribute( "master-reference", "first" );
		eRepeatablePageMaster.addContent( eConditionalPageMasterFirst );
		Element eConditionalPageMasterRest = new Element( "conditional-page-master-reference", foNamespace );
		// page-position "rest" matches every page except the first.
		eConditionalPageMasterRest.setAttribute( "page-position", "rest" );
		eConditionalPageMasterRest.setAttribute( "master-reference", "rest" );
		eRepeatablePageMaster.addContent( eConditionalPageMasterRest );
		ePageSequenceMaster.addContent( eRepeatablePageMaster );
		
		eLayoutMasterSet.addContent( ePageSequenceMaster );

		/* ----------------------------------------------------------------------------------------
    	 * 2.3 Die page-sequence für inhaltliche Inhalte und Header/Footer definieren
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element ePageSequence = new Element( "page-sequence", foNamespace );
		Comment pageSequenceComment = new Comment( "page-sequence manages the content on the page" );
		ePageSequence.addContent( pageSequenceComment );
		ePageSequence.setAttribute( "master-reference", "document" );
		// German language with hyphenation on lets FOP break long words.
		ePageSequence.setAttribute( "language", "de" );
		ePageSequence.setAttribute( "hyphenate", "true" );
		eFoRoot.addContent( ePageSequence );


		/* ----------------------------------------------------------------------------------------
    	 * 2.3.1 Den Kopf der ersten Seite bearbeiten
    	 * ----------------------------------------------------------------------------------------
    	 */
		String sReportFont = "sans-serif";
		Element eStaticContentHeaderFirst = new Element( "static-content", foNamespace );
		eStaticContentHeaderFirst.setAttribute( "flow-name", "header_first" );
		Element eTitle = new Element( "block", foNamespace );
		eTitle.setAttribute( "font-family", sReportFont );
		eTitle.setAttribute( "font-size", "8pt" );
		Element eTitleValue = new Element( "value-of", xslNamespace );
		// The first-page header reads the metadata from the data root, e.g. qmNumber "Q7",
		// formName "Order", formVersion "3" gives "Q7 Order v3".
		eTitleValue.setAttribute( "select", "concat( qmNumber, ' ', formName, ' v', formVersion )" );
		eTitle.addContent( eTitleValue );
		eStaticContentHeaderFirst.addContent( eTitle );
		Element eTitleBlock = new Element( "block", foNamespace );
		// A tiny white underscore acts as an invisible spacer line below the title.
		eTitleBlock.setText( "_" );
		eTitleBlock.setAttribute( "font-size", "2pt" );
		eTitleBlock.setAttribute( "color", "rgb(255,255,255)" );
		eStaticContentHeaderFirst.addContent( eTitleBlock );
		ePageSequence.addContent( eStaticContentHeaderFirst );

		/* ----------------------------------------------------------------------------------------
    	 * 2.3.2 Den Fuss der ersten Seite bearbeiten
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element eStaticContentBottomFirst = new Element( "static-content", foNamespace );
		eStaticContentBottomFirst.setAttribute( "flow-name", "footer_first" );
		Element eTitleBlock2 = new Element( "block", foNamespace );
		// Another invisible 1pt spacer above the footer table.
		eTitleBlock2.setText( "_" );
		eTitleBlock2.setAttribute( "font-size", "1pt" );
		eTitleBlock2.setAttribute( "color", "rgb(255,255,255)" );
		eStaticContentBottomFirst.addContent( eTitleBlock2 );		
		Element ePageFooterTable = new Element( "table", foNamespace );
		// Two-cell footer table: left cell shows the creation date, right cell "Seite" followed by
		// the page number.
		ePageFooterTable.setAttribute( "space-before", "2mm" );
		eStaticContentBottomFirst.addContent( ePageFooterTable );
		Element ePageFooterColumn1 = new Element( "table-column", foNamespace );
		ePageFooterTable.addContent( ePageFooterColumn1 );
		Element ePageFooterColumn2 = new Element( "table-column", foNamespace );
		ePageFooterTable.addContent( ePageFooterColumn2 );
		Element ePageFooterTableBody = new Element( "table-body", foNamespace );
		ePageFooterTable.addContent( ePageFooterTableBody );
		Element ePageFooterTableRow = new Element( "table-row", foNamespace );
		ePageFooterTableBody.addContent( ePageFooterTableRow );
		Element ePageFooterCell1 = new Element( "table-cell", foNamespace );
		ePageFooterTableRow.addContent( ePageFooterCell1 );
		Element ePageFooterCell2 = new Element( "table-cell", foNamespace );
		ePageFooterTableRow.addContent( ePageFooterCell2 );
		Element eDatumBlock = new Element( "block", foNamespace );
		eDatumBlock.setAttribute( "text-align", "left" );
		eDatumBlock.setAttribute( "font-family", sReportFont );
		eDatumBlock.setAttribute( "font-size", "8pt" );
		Element eReportDatum = new Element( "value-of", xslNamespace );
		// dateCreated comes from createMetaEntries, formatted "dd.MM.yyyy HH:mm".
		eReportDatum.setAttribute( "select", "dateCreated" );
		eDatumBlock.addContent( eReportDatum );
		ePageFooterCell1.addContent( eDatumBlock );
		Element ePageFooter = new Element( "block", foNamespace );
		ePageFooter.setAttribute( "text-align", "right" );
		ePageFooter.setAttribute( "font-family", sReportFont );
		ePageFooter.setAttribute( "font-size", "8pt" );
		ePageFooter.setText( "Seite " );
		// fo:page-number is filled in by FOP at layout time with the current page's number.
		Element ePageNumber = new Element( "page-number", foNamespace );
		ePageFooter.addContent( ePageNumber );
		ePageFooterCell2.addContent( ePageFooter );
		ePageSequence.addContent( eStaticContentBottomFirst );
		
		/* ----------------------------------------------------------------------------------------
    	 * 2.3.3 Den restlichen Seiten Kopf bearbeiten
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element eStaticContentHeaderRest = new Element( "static-content", foNamespace );
		eStaticContentHeaderRest.setAttribute( "flow-name", "header_rest" );
		Element eTitleRest = new Element( "block", foNamespace );
		eTitleRest.setAttribute( "font-family", sReportFont );
		eTitleRest.setAttribute( "font-size", "8pt" );
		Element eTitleValueRest = new Element( "value-of", xslNamespace );
		// Later-page header text holds only the form name, without the number and version.
		eTitleValueRest.setAttribute( "select", "formName" );
		eTitleRest.addContent( eTitleValueRest );
		eStaticContentHeaderRest.addContent( eTitleRest );
		Element eTitleBlockRest = new Element( "block", foNamespace );
		eTitleBlockRest.setText( "_" );
		eTitleBlockRest.setAttribute( "font-size", "2pt" );
		// This spacer is not set to white, unlike the other underscore spacers.
		eStaticContentHeaderRest.addContent( eTitleBlockRest );

		/* ----------------------------------------------------------------------------------------
    	 * 2.3.4 Definition des Fusses für den restlichen Seiten
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element eStaticContentBottomRest = new Element( "static-content", foNamespace );
		eStaticContentBottomRest.setAttribute( "flow-name", "footer_rest" );
		Element eTitleBlock2Rest = new Element( "block", foNamespace );
		// White 1pt spacer above the later-page footer.
		eTitleBlock2Rest.setText( "_" );
		eTitleBlock2Rest.setAttribute( "color", "rgb(255,255,255)" );
		eTitleBlock2Rest.setAttribute( "font-size", "1pt" );
		eStaticContentBottomRest.addContent( eTitleBlock2Rest );		

		Element ePageFooterTableRest = new Element( "table", foNamespace );
		ePageFooterTableRest.setAttribute( "space-before", "2mm" );
		eStaticContentBottomRest.addContent( ePageFooterTableRest );
		Element ePageFooterColumn1Rest = new Element( "table-column", foNamespace );
		ePageFooterTableRest.addContent( ePageFooterColumn1Rest );
		Element ePageFooterColumn2Rest = new Element( "table-column", foNamespace );
		ePageFooterTableRest.addContent( ePageFooterColumn2Rest );
		Element ePageFooterTableBodyRest = new Element( "table-body", foNamespace );
		ePageFooterTableRest.addContent( ePageFooterTableBodyRest );
		Element ePageFooterTableRowRest = new Element( "table-row", foNamespace );
		ePageFooterTableBodyRest.addContent( ePageFooterTableRowRest );
		Element ePageFooterCell1Rest = new Element( "table-cell", foNamespace );
		ePageFooterTableRowRest.addContent( ePageFooterCell1Rest );
		Element ePageFooterCell2Rest = new Element( "table-cell", foNamespace );
		ePageFooterTableRowRest.addContent( ePageFooterCell2Rest );
		Element eDatumBlockRest = new Element( "block", foNamespace );
		eDatumBlockRest.setAttribute( "text-align", "left" );
		eDatumBlockRest.setAttribute( "font-family", sReportFont );
		eDatumBlockRest.setAttribute( "font-size", "8pt" );
		Element eReportDatumRest = new Element( "value-of", xslNamespace );
		// On later pages the left footer cell shows the form name instead of the creation date.
		eReportDatumRest.setAttribute( "select", "formName" );
		eDatumBlockRest.addContent( eReportDatumRest );
		ePageFooterCell1Rest.addContent( eDatumBlockRest );
		Element ePageFooterRest = new Element( "block", foNamespace );
		ePageFooterRest.setAttribute( "text-align", "right" );
		ePageFooterRest.setAttribute( "font-family", sReportFont );
		ePageFooterRest.setAttribute( "font-size", "8pt" );
		ePageFooterRest.setText( "Seite " );
		Element ePageNumberRest = new Element( "page-number", foNamespace );
		ePageFooterRest.addContent( ePageNumberRest );
		ePageFooterCell2Rest.addContent( ePageFooterRest );
		ePageSequence.addContent( eStaticContentBottomRest );

		/* ----------------------------------------------------------------------------------------
    	 * 2.3.5 Erzeuge den Hauptbereich für die Body-Daten
    	 * ----------------------------------------------------------------------------------------
    	 */
		Element eFlow = new Element( "flow", foNamespace );
		// Main content goes into the body region; the apply-templates first runs the templates
		// above on the data root's children, so any text they produce appears before the form
		// tables.
		eFlow.setAttribute( "flow-name", "xsl-region-body" );
		Element eApplyTemplates = new Element( "apply-templates", xslNamespace );
		eFlow.addContent( eApplyTemplates );
		ePageSequence.addContent( eFlow );

		/* ----------------------------------------------------------------------------------------
    	 * 2.4 Die Formularteile in den Body-Bereich einfügen
    	 * --------------------------------------------------------------
    	 */
		Vector<FormTemplatePart> templateParts = formTemplate.getTemplateParts();
		Iterator<FormTemplatePart> templatePartIterator = templateParts.iterator();
		while( templatePartIterator.hasNext() ) {
			FormTemplatePart templatePart = templatePartIterator.next();
			// Called after the page width was set above, so the column widths are computed from
			// the current page format.
			eFlow.addContent( createFormTemplatePart( templatePart ) );
		}
		
		/* ----------------------------------------------------------------------------------------
		 * 3. JFK: Konnte ein Zeichen ermittelt werden?
		 * ----------------------------------------------------------------------------------------
		 */
		Element signatureTest = new Element( "if", xslNamespace );
		// The whole signature block is emitted only when SignatureInfo has a non-empty sName in
		// the data.
		signatureTest.setAttribute( "test", "SignatureInfo/sName != ''" );
		eFlow.addContent( signatureTest );

		Element signatureMemoElement = new Element( "block", foNamespace );
		// The memo block is built once here and added in whichever branch runs below.
		signatureMemoElement.setAttribute( "space-after", "3mm" );
		Element signatureMemo = new Element( "value-of", xslNamespace );
		signatureMemoElement.setAttribute( "font-size", "8pt" );
		signatureMemo.setAttribute( "select", "SignatureInfo/memo" );
		signatureMemoElement.addContent( signatureMemo );
		
		// With an extracted signature image the block shows the image, the memo and
		// "Sachbearbeiter" with the name; without one it shows the memo and "Unterschrift" with
		// the name.
		if( this.signatureImageFile != null ) {
			Element imageBlock = new Element( "block", foNamespace );
			signatureTest.addContent( imageBlock );
			Element imageElement = new Element( "external-graphic", foNamespace );
			try {
				// The source is the temporary file path written by extractImageDataFromSignature.
				imageElement.setAttribute( "src", this.signatureImageFile );
				imageElement.setAttribute( "content-height", "20mm" );
				imageElement.setAttribute( "content-width", "50mm" );
				// Uniform scaling keeps the aspect ratio within the 50 x 20 mm box.
				imageElement.setAttribute( "scaling", "uniform" );
				imageElement.setAttribute( "text-align", "start" );
				imageElement.setAttribute( "display-align", "center" );
				imageBlock.addContent( imageElement );
			} catch( Exception ex ) {
				// A problem while setting up the image element is shown to the user and the
				// stylesheet is still built.
				new ErrorHandler( ex ).show();
			}
			signatureTest.addContent( signatureMemoElement );
			
			Element signatureNameElement = new Element( "block", foNamespace );
			signatureNameElement.setAttribute( "font-size", "8pt" );
			signatureTest.addContent( signatureNameElement );
			Element signatureName = new Element( "value-of", xslNamespace );
			signatureName.setAttribute( "select", "concat( 'Sachbearbeiter ', SignatureInfo/sName )" );		
			signatureNameElement.addContent( signatureName );
		} else {
			signatureTest.addContent( signatureMemoElement );
			Element signatureNameElement = new Element( "block", foNamespace );
			signatureNameElement.setAttribute( "font-size", "8pt" );
			signatureTest.addContent( signatureNameElement );
			Element signatureName = new Element( "value-of", xslNamespace );
			// Text-only variant: the signer name is printed after the word "Unterschrift".
			signatureName.setAttribute( "select", "concat( 'Unterschrift ', SignatureInfo/sName )" );		
			signatureNameElement.addContent( signatureName );
		}
		
		Element signatureStatusElement = new Element( "block", foNamespace );
		signatureStatusElement.setAttribute( "font-size", "8pt" );
		signatureTest.addContent( signatureStatusElement );
		Element signatureStatus = new Element( "value-of", xslNamespace );
		// Signature state and date follow in both variants, read straight from the SignatureInfo
		// children.
		signatureStatus.setAttribute( "select", "SignatureInfo/sStateDescription" );		
		signatureStatusElement.addContent( signatureStatus );
		
		Element signatureDateElement = new Element( "block", foNamespace );
		signatureDateElement.setAttribute( "font-size", "8pt" );
		signatureTest.addContent( signatureDateElement );
		Element signatureDate = new Element( "value-of", xslNamespace );
		signatureDate.setAttribute( "select", "SignatureInfo/sDate" );		
		signatureDateElement.addContent( signatureDate );
		
		
		// The finished stylesheet; nPageWidth, nPageHeight and filesToDelete have also been
		// changed as side effects.
		return stylesheet;
	}

	/**
	 * -- Nx Erzeugt ein Formular-Element, also quasi einfach nur eine Tabelle als (statische?) Übersicht
	 * @param templatePart Das Generic Form enthaltende FormTemplatePart
	 * @return Das Element der Format Objekte.
	 */
	@SuppressWarnings("unchecked")
	private Element createFormTemplatePart( FormTemplatePart templatePart ) {
		// Lays out one part as a grid table: usable width split evenly into columns, one row per
		// grid Y position that holds at least one element.
		Element partElement = new Element( "table", foNamespace );
		partElement.setAttribute( "margin-top", "1mm" );

		if( templatePart.getElementProperties() != null ) {
			if( templatePart.getPropertyValue( "background-color" ) != null ) {
				// The part's own background colour, if set, applies to the whole table.
				partElement.setAttribute( "background-color", (String)templatePart.getPropertyValue( "background-color" ) );
			}
		}
		// die Anzahl der Spalten
		int nColumns = templatePart.getColumnCount();
		// die nutzbare Seitenbreite (abzüglich 20mm Rand) auf die Spalten aufteilen
		int nColumnWidth = ( nPageWidth - 20 ) / nColumns;
		// Tracks what is left after each column so the last column takes the rounding remainder.
		int nRestWidth = nPageWidth - 20;
		
		for( int i = 0; i < nColumns; i++ ) {
			Element columnElement = new Element( "table-column", foNamespace );
			nRestWidth -= nColumnWidth;
			String sColumnWidth = nColumnWidth + "mm";
			// die hinterste Spalte nimmt dann die Restbreite auf
			if( i == nColumns - 1 ) sColumnWidth = ( nColumnWidth + nRestWidth ) + "mm";
			columnElement.setAttribute( "column-width", sColumnWidth );
			partElement.addContent( columnElement );
		}

		// prüfe, wie hoch wir sind
		int nMaxY = 0;
		Vector<FormTemplateElementSet> templateElements = templatePart.getElements();
		Iterator<FormTemplateElementSet> templateElementIterator = templateElements.iterator();
		while( templateElementIterator.hasNext() ) {
			FormTemplateElementSet templateElementSet = templateElementIterator.next();
			ElementPositionProperties positionProperties = templateElementSet.getPositionProperties();
			int nTempY = positionProperties.getPositionY();
			if( nTempY > nMaxY ) nMaxY = nTempY; 
		}

		Element bodyElement = new Element( "table-body", foNamespace );
		partElement.addContent( bodyElement );

		// Rows 0 to nMaxY inclusive; an element at Y 4 means five rows are scanned.
		for( int y = 0; y <= nMaxY; y++ ) {
			Element rowElement = new Element( "table-row", foNamespace );
			boolean rowHasContent = false;
			for( int x = 0; x < nColumns; x++ ) {
				// Each grid position is queried; positions without an element get an empty cell
				// below.
				FormTemplateElement templateElement = templatePart.getElementAt( x, y );
				// Zelle für das Rasterfeld erzeugen
				Element cellElement = new Element( "table-cell", foNamespace );
				rowElement.addContent( cellElement );
				if( templateElement != null ) {
					ElementPositionProperties positionProperties = templatePart.getPositionProperties( templateElement );
					int nWidth = positionProperties.getWidth();
					// Width in millimetres for the element's content, e.g. spanning 2 columns of
					// 63mm gives 126mm; passed to createElement for inner tables and images.
					int nCellWidth = nWidth * nColumnWidth;
					Element contentElement;
					try {
						contentElement = createElement( templateElement, nCellWidth );
						// Grid insets become millimetre margins as 0.3 + 5 * inset / 7; with int
						// insets the division truncates, e.g. inset 3 gives 0.3 + 15 / 7 = 2.3mm.
						double nMarginTop = 0.3 + 5 * positionProperties.getTopInset() / 7;
						double nMarginBottom = 0.3 + 5 * positionProperties.getBottomInset() / 7;
						contentElement.setAttribute( "margin-top", nMarginTop + "mm" );
						contentElement.setAttribute( "margin-bottom", nMarginBottom + "mm" );
						cellElement.addContent( contentElement );
					} catch( Exception ex ) {
							// If building the element fails, the user is told which element class
							// and label could not be shown, and the cell stays without content.
							String elementName = templateElement.getClass().getName();
							Object label = templateElement.getPropertyValue( "label" );
							if( label != null ) elementName += "  " + (String)label;
							new Hinweis( "Element konnte nicht dargestellt werden: \n\t" + elementName + "\n\t" + ex ).show();
					}					
					
					// ist das Feld x-fach breit?
					if( positionProperties.getWidth() > 1 ) {
						// A multi-column element spans its grid columns in one cell.
						cellElement.setAttribute( "number-columns-spanned", String.valueOf( nWidth ) );

						// überspringe nun x-1 felder in unserem Raster
						x = x + nWidth - 1;
					}
					rowHasContent = true;
				} else {
					// FO table cells need block content, so empty grid positions get an empty
					// block.
					Element contentElement = new Element( "block", foNamespace );
					cellElement.addContent( contentElement );
				}
			}
			// Rows with no element are dropped, so empty grid lines take no vertical space.
			if( rowHasContent ) bodyElement.addContent( rowElement );
		}
		return partElement;
	}
	
	private Element createElement( FormTemplateElement templateElement , int nWidth ) throws Exception {
		
		// A null element gives null, which addContent in the caller would reject, so callers pass
		// only non-null elements.
		if( templateElement == null ) return null;
		Element element; 
		
		/**-----------------------------------------------------------------
		 * JFK: Beschriftung
		 *-----------------------------------------------------------------
		 */
		if( templateElement instanceof LabelFormTemplateElement ) {
			element = new Element( "block", foNamespace );
			Object label = templateElement.getPropertyValue( "label" );
			if( label != null ) {
				element.setText( (String)label );
			} else {
				element.setText( "" );
			}
			
			// direkt übernehmen der Formatierung, falls vorhanden
			convertAttributes( element, templateElement );

		/**-----------------------------------------------------------------
		 * JFK: Textfelder werden als umrandete Felder ('Eingabeboxen') dargestellt
		 *-----------------------------------------------------------------
		 */
		} else if( templateElement instanceof TextEditorFormTemplateElement || templateElement instanceof HTMLEditorFormTemplateElement ) {
			// Text and HTML editor fields render as a grey-bordered box holding the data value,
			// with line breaks in the value kept.
			element = new Element( "block", foNamespace );
			convertAttributes( element, templateElement );
			element.setAttribute( "border-width", "0.3mm" );
			element.setAttribute( "border-top-style", "solid" );
			element.setAttribute( "border-left-style", "solid" );
			element.setAttribute( "border-bottom-style", "solid" );
			element.setAttribute( "border-right-style", "solid" );
			element.setAttribute( "border-top-color", "rgb(180,180,180)" );
			element.setAttribute( "border-left-color", "rgb(180,180,180)" );
			element.setAttribute( "border-bottom-color", "rgb(180,180,180)" );
			element.setAttribute( "border-right-color", "rgb(180,180,180)" );
			element.setAttribute( "margin-left", "0.4mm" );
			element.setAttribute( "margin-right", "0.4mm" );
			element.setAttribute( "linefeed-treatment", "preserve" );
			Element valueElement = new Element( "value-of", xslNamespace );

			Datafield datafield = new Datafield();
			// Only the first datafield reference is used; an element with an empty reference list
			// throws here and the caller shows its notice.
			String reference = templateElement.getDatafieldReferences().get( 0 );
			DataModelEntry entry = dataModel.findEntryByName( reference );
			// A reference not found in the data model falls back to a blank Datafield.
			if( entry != null ) datafield = (Datafield)entry;
			String sRoot = formTemplate.getDataModel().getRootEntry().getName();
			// The data model root named "root" (any case) is mapped to "dataRoot", the element the
			// XPath then expects under the data root; other names are used as they are, e.g. root
			// "order" and field "amount" give order/amount.
			if( sRoot.toLowerCase().equals( "root" ) ) sRoot = "dataRoot";
			String sAttribute = sRoot + "/" + datafield.getName();

			valueElement.setAttribute( "select" , sAttribute );
			element.addContent( valueElement );
			// falls nix drin ist, stelle einen ganz unsichtbaren strich rein
			Element elseElement = new Element( "if", xslNamespace );
			// When the value is missing or empty, a white underscore keeps the box one line tall
			// instead of collapsing.
			elseElement.setAttribute( "test", "not(" + sRoot + "/" + datafield.getName() + "!='')" );
			element.addContent( elseElement );
			Element elseValueElement = new Element( "block", foNamespace );
			elseValueElement.setAttribute( "color", "rgb(255,255,255)" );
			elseValueElement.setText( "_" );
			elseElement.addContent( elseValueElement );

		/**-----------------------------------------------------------------
		 * JFK: Checkbox-Felder
		 *-----------------------------------------------------------------
		 */
		} else if( ( templateElement instanceof CheckBoxFormTemplateElement ) || ( templateElement instanceof RadioButtonTemplateElement ) ) {
			// Check boxes and radio buttons use the same two-column layout: a 5mm bordered box and
			// the label beside it.
			String sRoot = formTemplate.getDataModel().getRootEntry().getName();
			if( sRoot.toLowerCase().equals( "root" ) ) sRoot = "dataRoot";
			Datafield datafield = new Datafield();
			String reference = templateElement.getDatafieldReferences().get( 0 );
			DataModelEntry entry = dataModel.findEntryByName( reference );
			if( entry != null ) datafield = (Datafield)entry;
			element = new Element( "table", foNamespace );
			Element valueColumnElement = new Element( "table-column", foNamespace );
			valueColumnElement.setAttribute( "column-width", "5mm" );

			Element labelColumnElement = new Element( "table-column", foNamespace );
			// The label column takes the rest of the cell width, e.g. 63mm - 5mm = 58mm.
			labelColumnElement.setAttribute( "column-width", ( nWidth - 5 ) + "mm" );
			element.addContent( valueColumnElement );
			element.addContent( labelColumnElement );
			Element bodyElement = new Element( "table-body", foNamespace );
			element.addContent( bodyElement );
			Element rowElement = new Element( "table-row", foNamespace );
			bodyElement.addContent( rowElement );
			Element valueCellElement = new Element( "table-cell", foNamespace );
			rowElement.addContent( valueCellElement );
			Element valueBlockElement = new Element( "block", foNamespace );
			valueBlockElement.setAttribute( "border-top-style", "solid" );
			valueBlockElement.setAttribute( "border-left-style", "solid" );
			valueBlockElement.setAttribute( "border-width", "0.3mm" );
			valueBlockElement.setAttribute( "border-bottom-style", "solid" );
			valueBlockElement.setAttribute( "border-right-style", "solid" );
			valueBlockElement.setAttribute( "border-top-color", "rgb(180,180,180)" );
			valueBlockElement.setAttribute( "border-left-color", "rgb(180,180,180)" );
			valueBlockElement.setAttribute( "border-bottom-color", "rgb(180,180,180)" );
			valueBlockElement.setAttribute( "border-right-color", "rgb(180,180,180)" );
			valueBlockElement.setAttribute( "margin-right", "1.6mm" );
			valueBlockElement.setAttribute( "margin-left", "0.4mm" );
			valueCellElement.addContent( valueBlockElement );
			Element ifElement = new Element( "if", xslNamespace );
			// An X is shown only when the data value is the string 'true'; any other value, or
			// none, gives the invisible underscore.
			ifElement.setAttribute( "test", sRoot + "/" + datafield.getName() + "='true'" );
			valueBlockElement.addContent( ifElement );
			Element valueElement = new Element( "block", foNamespace );
			valueElement.setAttribute( "text-align", "center" );
			valueElement.setText( "X" );
			ifElement.addContent( valueElement );
			Element elseElement = new Element( "if", xslNamespace );
			elseElement.setAttribute( "test", "not(" + sRoot + "/" + datafield.getName() + "='true')" );
			valueBlockElement.addContent( elseElement );
			Element elseValueElement = new Element( "block", foNamespace );
			elseValueElement.setAttribute( "color", "rgb(255,255,255)" );
			elseValueElement.setText( "_" );
			elseElement.addContent( elseValueElement );
			Element labelCellElement = new Element( "table-cell", foNamespace );
			rowElement.addContent( labelCellElement );
			Element labelBlockElement = new Element( "block", foNamespace );
			labelCellElement.addContent( labelBlockElement );
			Object label = templateElement.getPropertyValue( "label" );
			if( label != null ) {
				labelBlockElement.setText( (String)label );
			} else {
				labelBlockElement.setText( "" );
			}
			// The template's formatting is applied to the outer table, so font settings reach both
			// the box and the label.
			convertAttributes( element, templateElement );
			
			// The X mark is always bold, set after the attribute copy.
			valueElement.setAttribute( "font-weight", "bold" );

			
		/**-----------------------------------------------------------------
		 * JFK: Infotext
		 *-----------------------------------------------------------------
		 */
		} else if( templateElement instanceof InfoTextFormTemplateElement ) {
			// Info text: plain text is set as one block; text starting with an html tag (any case)
			// is split into one block per paragraph tag.
			element = new Element( "block", foNamespace );
			String sInfoText = "";
			Object main = templateElement.getPropertyValue( "main" );
			if( main != null ) sInfoText = (String)main;
			// Only text that starts with an html tag is converted into blocks; other text is set as
			// it is.
			if( sInfoText.toUpperCase().startsWith( "<HTML" ) ) {
				if( sInfoText.indexOf( "<p" ) > -1 ) {
					// Everything before the first paragraph tag, such as the html and body opening
					// tags, is dropped.
					sInfoText = sInfoText.substring( sInfoText.indexOf( "<p" ) );
					// Splits on the literal "<p" start of each paragraph tag; since the string now
					// begins with it, the first token is empty.
					String[] tokens = sInfoText.split( Pattern.quote( "<p" ) );
					for( int i = 0; i < tokens.length; i++ ) {
						String token = tokens[i];

						// The tag's attribute part up to ">" is removed from the token so only the
						// paragraph text is converted.
						int gtIndex = token.indexOf( ">" );
						String textAttributes = new String();
						if( gtIndex > -1 ) {
							textAttributes = token.substring( 0, gtIndex );
							token = token.substring( gtIndex + 1 );
						}
						// HTML2FO turns the remaining markup of the paragraph into text for the
						// block.
						token = new HTML2FO().convert( token );
						Element block = new Element( "block", foNamespace );
						block.setText( token );
						// Each paragraph block gets the element's formatting itself, besides the
						// outer block getting it below.
						convertAttributes( block, templateElement );						
						element.addContent( block );

					}
				} else {
					// HTML without paragraph tags is converted as a whole into the single block.
					sInfoText = new HTML2FO().convert( sInfoText );
					element.setText( sInfoText );					
				}
			} else {
				element.setText( sInfoText );
			}
			convertAttributes( element, templateElement );

		/* ----------------------------------------------------------------------------------------
		 * JFK: Tabellenfeld
		 * ----------------------------------------------------------------------------------------
		 */
		} else if( templateElement instanceof TableFormTemplateElement ) {
			// Table elements are looked up in the column width map by their label; without a label
			// the empty-string key is used.
			String tableName = "";
			Object label = templateElement.getPropertyValue( "label" );
			if( label != null ) tableName = (String)label;
			Vector<Integer> columnWidthVector = columnWidthHashtable.get( tableName );
			
			int nColumnCount = 1;
			// One column per datafield reference, at least one.
			if(  templateElement.getDatafieldReferences() != null && templateElement.getDatafieldReferences().size() > 0 ) {
				nColumnCount = templateElement.getDatafieldReferences().size();
			}
			element = new Element( "table", foNamespace );
			for( int i = 0; i < nColumnCount; i++ ) {
				try {				
					Element columnElement = new Element( "table-column", foNamespace );
					int nColumnWidth = 0;
					if( columnWidthVector == null ) {
						// Without configured widths the columns share the cell width evenly, e.g.
						// 126mm over 3 references gives 42mm each.
						nColumnWidth = nWidth / nColumnCount;
					} else {
						// Umrechnung der übergebenen Spaltenbreite mit Faktor 0.26
						nColumnWidth = (int)( columnWidthVector.get(i) * 0.26 );
					}
					columnElement.setAttribute( "column-width", String.valueOf( nColumnWidth + "mm" ) );
					columnElement.setAttribute( "border-left-style", "solid" );
					columnElement.setAttribute( "border-left-color", "rgb(160,160,160)" );
					columnElement.setAttribute( "border-right-style", "solid" );
					columnElement.setAttribute( "border-right-color", "rgb(160,160,160)" );
					element.addContent( columnElement );
				} catch( Exception ex ) {}
			}
			Element bodyElement = new Element( "table-body", foNamespace );
			element.addContent( bodyElement );

			Vector<Datafield> datafields = new Vector<Datafield>();
			ArrayList<String> datafieldReferences = templateElement.getDatafieldReferences();
			Iterator<String> datafieldReferenceIterator = datafieldReferences.iterator();
			while( datafieldReferenceIterator.hasNext() ) {
				String reference = datafieldReferenceIterator.next();
				DataModelEntry entry = dataModel.findEntryByName(reference);
				// Only references that resolve to a Datafield and are not hidden become table
				// columns with a header and cells.
				if( entry != null && entry instanceof Datafield ) {
					Datafield datafield = (Datafield)entry;
					if( !datafield.getHidden() ) { // dann fügen wir es hinzu
						datafields.addElement( datafield );
					}
				}
			}
			
			// Header row and data rows are built only when at least one visible field remains;
			// otherwise the table has only column definitions.
			if(	datafields != null &&  datafields.size() > 0 ) {
				Element headerRowElement = new Element( "table-row", foNamespace );
				bodyElement.addContent( headerRowElement );
				Iterator<Datafield> datafieldIterator = datafields.iterator();
				int nCount = 0;
				while( datafieldIterator.hasNext() ) {
					nCount++;
					Datafield datafield = datafieldIterator.next();
					Element cellElement = new Element( "table-cell", foNamespace );
					headerRowElement.addContent( cellElement );
					Element blockElement = new Element( "block", foNamespace );
					blockElement.setAttribute( "font-weight", "bold" );
					blockElement.setAttribute( "background-color", "rgb(200,200,200)" );
					blockElement.setAttribute( "border-top-style", "solid" );
					blockElement.setAttribute( "border-left-style", "solid" );
					blockElement.setAttribute( "border-bottom-style", "solid" );
					blockElement.setAttribute( "border-right-style", "solid" );
					blockElement.setAttribute( "border-top-color", "rgb(200,200,200)" );
					blockElement.setAttribute( "border-bottom-color", "rgb(200,200,200)" );
					// The first header cell's left border matches its grey fill, and later cells
					// get a darker divider on the left.
					if( nCount == 1 ) {
						blockElement.setAttribute( "border-left-color", "rgb(200,200,200)" );
					} else {
						blockElement.setAttribute( "border-left-color", "rgb(160,160,160)" );
					}
					// The darker right divider is used while the count is below the column count,
					// which counts every reference including hidden ones.
					if( nCount < nColumnCount ) {
						blockElement.setAttribute( "border-right-color", "rgb(160,160,160)" );
					} else {
						blockElement.setAttribute( "border-right-color", "rgb(200,200,200)" );
					}
					cellElement.addContent( blockElement );
					// Header text is the datafield name with a leading space.
					blockElement.setText( " " + datafield.getName() );
				}
				// die Zeilen werden über die Datengruppe des ersten Datenfeldes ausgehend vom Root ermittelt
				Datafield aDatafield = datafields.get( 0 );
				String sDataGroup = aDatafield.getDatagroup();
				String sRoot = formTemplate.getDataModel().getRootEntry().getName();
				if( sRoot.toLowerCase().equals( "root" ) ) sRoot = "dataRoot";

				// With an empty group the for-each selects the root path itself, giving a single
				// data row.
				if( sDataGroup.length() > 0 ) sRoot = sRoot + "/" + sDataGroup;
				Element xslForEachElement = new Element( "for-each", xslNamespace );
				xslForEachElement.setAttribute( "select", sRoot );
				bodyElement.addContent( xslForEachElement );
				Element rowElement = new Element( "table-row", foNamespace );
				rowElement.setAttribute( "border-bottom-style", "solid" );
				rowElement.setAttribute( "border-bottom-color", "rgb(160,160,160)" );
				// The row template inside xsl:for-each is repeated once per selected node.
				xslForEachElement.addContent( rowElement );
				datafieldIterator = datafields.iterator();
				while( datafieldIterator.hasNext() ) {
					Datafield datafield = datafieldIterator.next();
					Element cellElement = new Element( "table-cell", foNamespace );
					rowElement.addContent( cellElement );
					Element blockElement = new Element( "block", foNamespace );
					cellElement.addContent( blockElement );
					blockElement.setAttribute( "margin-right", "0.5mm" );
					blockElement.setAttribute( "margin-left", "0.5mm" );
					// Numeric types are right-aligned in a monospace font so digits line up in the
					// column.
					if( datafield.getDataType() == Datafield.TYPE_BIGDECIMAL
							|| datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL
							|| datafield.getDataType() == Datafield.TYPE_NUMBER ) {
						blockElement.setAttribute( "text-align", "right" );
						blockElement.setAttribute( "font-family", "monospace" );
					} else {
						blockElement.setAttribute( "text-align", "left" );
					}
					String sAttribute = datafield.getName();
					Element ifElement = new Element( "if", xslNamespace );
					// Inside the for-each the field name is relative to the current row node,
					// unlike the root-based paths used for single fields.
					ifElement.setAttribute( "test", sAttribute + "!=''" );
					blockElement.addContent( ifElement );
					Element valueElement = new Element( "value-of", xslNamespace );
					valueElement.setAttribute( "select" , sAttribute );
					ifElement.addContent( valueElement );
					Element elseElement = new Element( "if", xslNamespace );
					// An empty or missing value gets a white underscore so the row keeps its
					// height.
					elseElement.setAttribute( "test", "not(" + sAttribute + "!='')" );
					blockElement.addContent( elseElement );
					Element elseValueElement = new Element( "block", foNamespace );
					elseValueElement.setAttribute( "color", "rgb(255,255,255)" );
					elseValueElement.setText( "_" );
					elseElement.addContent( elseValueElement );					
				}
			}
			// direkt übernehmen der Formatierung, falls vorhanden
			convertAttributes( element, templateElement );
		/* ----------------------------------------------------------------------------------------
		 * JFK: Bitmapbild
		 * ----------------------------------------------------------------------------------------
		 */
		} else if( templateElement instanceof BitmapImageFormTemplateElement) {
			// Images are written from the template property to a temporary file that FOP reads by
			// path.
			element = new Element( "block", foNamespace );
			Element imageElement = new Element( "external-graphic", foNamespace );
			try {
				String originalFilename = null;
				byte[] imageData = new byte[0];
				// Without an image property the block stays empty.
				if( templateElement.getPropertyValue( "image" ) != null ) {
					// ggf. liegt nur der reine byte[] im property-feld als image
					if( templateElement.getPropertyValue( "image" ) instanceof byte[] ) {
						imageData = (byte[])templateElement.getPropertyValue( "image" );
					} else {
						// sonst liegt ein Object-Array aus Bilddaten und ursprünglichem Dateinamen vor
						Object[] valueArray = (Object[])templateElement.getPropertyValue( "image" );
						imageData = (byte[])valueArray[0];
						originalFilename = (String)valueArray[1];
					}
					FileManager fileManager = new FileManager();
					String sSep = System.getProperty( "file.separator" );
		
					// Uses the user temp path when it exists, otherwise a "temp" folder under the
					// user directory.
					String fileName = EXSOSystemFunctions.getUserTempPath();	
					if( !new File( fileName ).exists() ) {
						fileName = EXSOSystemFunctions.getUserDir();
						if( !fileName.endsWith( sSep ) ) fileName += sSep;
						fileName += "temp";
					}
					if( !fileName.endsWith( sSep ) ) fileName += sSep;					
	
					if( originalFilename == null ) {
						// A random UUID name avoids clashes; the original file's suffix is kept
						// when known, otherwise ".jpg" is used.
						fileName += UUID.randomUUID().toString() + ".jpg";
					} else {
						int nIndex = originalFilename.lastIndexOf( "." );
						if( nIndex > -1 ) {
							String sSuffix = originalFilename.substring( nIndex );
							fileName += UUID.randomUUID().toString() + sSuffix;
						} else {
							fileName += UUID.randomUUID().toString() + ".jpg";
						}
					}
					File file = new File( fileName );
					fileManager.byteToFile( file, imageData, false );
					// zum späteren Löschen vormerken
					this.filesToDelete.add( file );
					
					String sScale = "100";
					Object scale = templateElement.getPropertyValue( "scale" );
					if( scale != null ) sScale = (String)scale;
					int nScale = Integer.parseInt( sScale );
					// Scale is a percent string: width 63mm at scale "50" gives 100 * 63 / 50 =
					// 126mm, at "200" gives 31mm; scale "0" or non-numeric text throws and the
					// catch below leaves the block without an image.
					int nImageWidth = ( 100 * nWidth ) / nScale;
					String sImageWidth = String.valueOf( nImageWidth );
	
					// im src-Attribut wird "/" statt Backslash verwendet
					fileName = fileName.replace( "\\", "/" );
					imageElement.setAttribute( "src", fileName );
					imageElement.setAttribute( "content-height", "15mm" );
					imageElement.setAttribute( "content-width", sImageWidth + "mm" );
					imageElement.setAttribute( "scaling", "uniform" );
					String sAlignment = "left"; 
					Object alignment = templateElement.getPropertyValue( "alignment" );
					if( alignment != null ) sAlignment = (String)alignment;
					// Alignment "left" maps to start and "right" to end (any case); any other
					// value centres the image.
					if( sAlignment.toLowerCase().equals( "left" ) ) {
						imageElement.setAttribute( "text-align", "start" );
					} else if( sAlignment.toLowerCase().equals( "right" ) ) {
						imageElement.setAttribute( "text-align", "end" );
					} else {
						imageElement.setAttribute( "text-align", "center" );
					}
					imageElement.setAttribute( "display-align", "center" );
					element.addContent( imageElement );
				}
			} catch( Exception e ) {}
		/* ----------------------------------------------------------------------------------------
		 * JFK: Verteiler
		 * ----------------------------------------------------------------------------------------
		 */
		} else if( templateElement instanceof DistributionFormTemplateElement ) {
			// Distribution elements render as an empty block.
			element = new Element( "block", foNamespace );

		
		/* ----------------------------------------------------------------------------------------
		 * Datafield-Control, auch und bei mehreren Feldern
		 * ----------------------------------------------------------------------------------------
		 */
		} else {
			
			// Default for other data-bound elements: a label column followed by one column per
			// datafield reference.
			int nColumnCount = 1;
			if(  templateElement.getDatafieldReferences() != null && templateElement.getDatafieldReferences().size() > 0 ) {
				nColumnCount = templateElement.getDatafieldReferences().size();
			}
			element = new Element( "table", foNamespace );
			// Bearbeitung der (Label)spalte
			Element labelColumnElement = new Element( "table-column", foNamespace );
			String sLabelWidth = "0";
			Object labelWidth = templateElement.getPropertyValue( "labelwidth" );
			// labelwidth defaults to "0", which gives a 0mm label column and leaves the whole
			// width to the data columns.
			if( labelWidth != null ) sLabelWidth = (String)labelWidth;

			int nLabelWidth = 0;
			if( sLabelWidth != null ) {
				if( !sLabelWidth.equals( "0" ) ) {
					nLabelWidth = Integer.parseInt( sLabelWidth );
					// Label-Breite mit Faktor 0.23 umrechnen
					nLabelWidth = (int)(nLabelWidth * 0.23);
				}
			} else {
				nLabelWidth = nWidth / ( nColumnCount + 1 );
			}
			String columnWidth = String.valueOf( nLabelWidth + "mm" );
			labelColumnElement.setAttribute( "column-width", columnWidth );
			element.addContent( labelColumnElement );
			// The data columns share the rest evenly, e.g. 126mm - 46mm = 80mm over 2 references
			// gives 40mm each.
			int nRestWidth = nWidth - nLabelWidth;
			// Bearbeitung der Datenfeldspalten
			for( int i = 0; i < nColumnCount; i++ ) {
				Element columnElement = new Element( "table-column", foNamespace );
				int nColumnWidth = nRestWidth / nColumnCount;
				columnElement.setAttribute( "column-width", String.valueOf( nColumnWidth + "mm" ) );
				element.addContent( columnElement );
			}
			Element bodyElement = new Element( "table-body", foNamespace );
			element.addContent( bodyElement );
			// Builds exactly one table row.
			for( int y = 0; y < 1; y++ ) {
				Element rowElement = new Element( "table-row", foNamespace );
				bodyElement.addContent( rowElement );
				Element labelCellElement = new Element( "table-cell", foNamespace );
				Element labelBlockElement = new Element( "block", foNamespace );
				rowElement.addContent( labelCellElement );
				labelCellElement.addContent( labelBlockElement );
				Object label = templateElement.getPropertyValue( "label" );
				if( label != null ) {
					labelBlockElement.setText( (String)label );
				} else {
					labelBlockElement.setText( "" );
				}
				Vector<Datafield> datafields = new Vector<Datafield>();
				ArrayList<String> datafieldReferences = templateElement.getDatafieldReferences();
				Iterator<String> datafieldReferenceIterator = datafieldReferences.iterator();
				while( datafieldReferenceIterator.hasNext() ) {
					String reference = datafieldReferenceIterator.next();
					DataModelEntry entry = dataModel.findEntryByName( reference );
					// Unlike the table branch, hidden datafields are included here.
					if( entry != null && entry instanceof Datafield ) {
						Datafield datafield = (Datafield)entry;
						datafields.addElement( datafield );
					}
				}
				if( datafields != null && datafields.size() > 0 ) {
					Iterator<Datafield> datafieldIterator = datafields.iterator();
					while( datafieldIterator.hasNext() ) {
						Datafield datafield = datafieldIterator.next();
						Element cellElement = new Element( "table-cell", foNamespace );
						rowElement.addContent( cellElement );
						Element blockElement = new Element( "block", foNamespace );
						if( datafield.getDataType() == Datafield.TYPE_NUMBER || datafield.getDataType() == Datafield.TYPE_BIGDECIMAL || datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL ) {
							blockElement.setAttribute( "text-align", "right" );
							blockElement.setAttribute( "font-family", "monospace" );
						}
						blockElement.setAttribute( "background-color", "rgb(255,255,255)" );
						// Counter elements are shown as plain right-aligned monospace text without
						// the input box border.
						if( templateElement instanceof CounterFormTemplateElement ) {
							blockElement.setAttribute( "text-align", "right" );
							blockElement.setAttribute( "font-family", "monospace" );
						} else {
							blockElement.setAttribute( "border-width", "0.3mm" );
							blockElement.setAttribute( "border-top-style", "solid" );
							blockElement.setAttribute( "border-left-style", "solid" );
							blockElement.setAttribute( "border-bottom-style", "solid" );
							blockElement.setAttribute( "border-right-style", "solid" );
							blockElement.setAttribute( "border-top-color", "rgb(180,180,180)" );
							blockElement.setAttribute( "border-left-color", "rgb(180,180,180)" );
							blockElement.setAttribute( "border-bottom-color", "rgb(180,180,180)" );
							blockElement.setAttribute( "border-right-color", "rgb(180,180,180)" );
							blockElement.setAttribute( "margin-left", "0.6mm" );
							blockElement.setAttribute( "margin-right", "1.4mm" );							
						}
						cellElement.addContent( blockElement );
						Element valueElement = new Element( "value-of", xslNamespace );
						String sRoot = formTemplate.getDataModel().getRootEntry().getName();
						if( sRoot.toLowerCase().equals( "root" ) ) sRoot = "dataRoot";
						String sAttribute = sRoot + "/" + datafield.getName();
						Element elseElement = new Element( "if", xslNamespace );
						// The invisible underscore is added before the value, so an empty value
						// still yields a line-height block.
						elseElement.setAttribute( "test", "not(" + sRoot + "/" + datafield.getName() + "!='')" );
						blockElement.addContent( elseElement );
						Element elseValueElement = new Element( "block", foNamespace );
						elseValueElement.setAttribute( "color", "rgb(255,255,255)" );
						elseValueElement.setText( "_" );
						elseElement.addContent( elseValueElement );
						// The value path starts at the data root, e.g. dataRoot/amount.
						valueElement.setAttribute( "select", sAttribute );
						blockElement.addContent( valueElement );
					}
				}
			}
			// direkt übernehmen der Formatierung, falls vorhanden
			convertAttributes( element, templateElement );
		}
		
		// The element returned to the grid cell, or an exception propagated from the branches that
		// do not catch their own errors.
		return element;
	}
	
	/**
	 * Nx -- überträgt die Formatierungs-Eigenschaften des Template-Elements auf das FO-Element
	 * @param element
	 * @param templateElement
	 * @return element
	 */
	private Element convertAttributes( Element element , FormTemplateElement templateElement ) {
		// Copies a fixed set of template properties onto the FO element; unset properties are left
		// off so FO defaults apply.
		ElementProperties elementProperties = templateElement.getElementProperties();
		String sFontSize = "12pt";
		if( elementProperties.getPropertyValue( "font-size" ) != null ) {
			sFontSize = (String)elementProperties.getPropertyValue( "font-size" );
			// The font size must be a whole number; it is scaled by 0.7 and truncated, e.g. 12
			// gives 8pt and 10 gives 7pt.
			int nFontSize = Integer.parseInt( sFontSize );
			nFontSize = (int)( nFontSize * 0.7 );
			sFontSize = nFontSize + "pt";
			element.setAttribute( "font-size", sFontSize );
		}
		if( elementProperties.getPropertyValue( "font-weight" ) != null ) {
			element.setAttribute( "font-weight", (String)elementProperties.getPropertyValue( "font-weight" ) );
		}
		if( elementProperties.getPropertyValue( "foreground-color" ) != null ) {
			element.setAttribute( "color", (String)elementProperties.getPropertyValue( "foreground-color" ) );
		}
		if( elementProperties.getPropertyValue( "background-color" ) != null ) {
			element.setAttribute( "background-color", (String)elementProperties.getPropertyValue( "background-color" ) );
		}
		if( elementProperties.getPropertyValue( "alignment" ) != null ) {
			// The alignment value is used as the FO text-align value exactly as stored.
			element.setAttribute( "text-align", (String)elementProperties.getPropertyValue( "alignment" ) );
		}
		return element;
	}
	
	/** -------------------------------------------------------------------------
	 * Nx -- ergänzt die Formulardaten um Metadaten (QM-Nummer, Titel, Version, Erstellungsdatum)
	 * @param formTemplate
	 * @param formData
	 * @return formData
	**/
	@SuppressWarnings("unchecked")
	private Document createMetaEntries( FormTemplate formTemplate, Document formData ) {
	
		Element eQMNumber;
		Element eFormName;
		Element eFormVersion;
		Element eCreationDate;
		Element rootElement = null;
		
		// ohne Formulardaten wird ein neues Dokument mit root-Knoten angelegt
		if( formData == null ) {
			rootElement = new Element ( "root" );
			formData = new Document( rootElement );
		} else {
			// With data, the entries are added to the given document itself, so each call adds
			// another set of them.
			rootElement = formData.getRootElement();
		}
		
		eQMNumber = new Element( "qmNumber" );
		// Metadata children are added directly under the root element, where the header and footer
		// select them by plain name.
		eQMNumber.setText( formTemplate.getQualityManagementNumber() );
		rootElement.addContent( eQMNumber );
		
		eFormName = new Element( "formName" );
		eFormName.setText( formTemplate.getTitle() );
		rootElement.addContent( eFormName );
		
		eFormVersion = new Element( "formVersion" );
		String sVersion = formTemplate.getFormatVersion();
		eFormVersion.setText( sVersion );
		rootElement.addContent( eFormVersion );
		
		eCreationDate = new Element( "dateCreated" );
		// Creation time is the moment of this call, formatted with dateFormat.
		String sDate = dateFormat.format( new Date( System.currentTimeMillis() ) );
		eCreationDate.setText( sDate );
		rootElement.addContent( eCreationDate );
		
		return formData;
	}
	
	/**
	 * Nx -- Erzeugt zu einem XML-Dokument das gemäß eines Stylesheets übergeben wird das entsprechende
	 * Fop-Dokument
	 * @param docXML
	 * @param docXSL
	 * @return FO-(Text)Dokument
	 * @throws Exception
	 */
	private String convertToFo( Document docXML, Document docXSL ) throws Exception {
	
		// Both documents are serialised with the same encoding settings and whitespace removal
		// before the XSLT step.
		String sXML = jdom2String( docXML );
		String sXSL = jdom2String( docXSL );		
		return convertToFo( sXML, sXSL );
	}

	/**
	 * Nx -- Erzeugt zu einem XML-Dokument das gemäß eines Stylesheets übergeben wird das entsprechende
	 * Fop-Dokument
	 * @param sXML
	 * @param sXSL
	 * @return FO-Dokument
	 * @throws Exception
	 */
	private String convertToFo( String sXML, String sXSL ) throws Exception {
	
		String sFO = new String();
		
		StringWriter writer = new StringWriter();
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Source xslSource = new StreamSource( new StringReader( sXSL ) );
			// Compiles the generated stylesheet; a stylesheet that does not compile fails here and
			// the message is rethrown.
			Transformer transformer = factory.newTransformer( xslSource );
			Source xmlSource = new StreamSource( new StringReader( sXML ) );
			Result result = new StreamResult( writer );			
			transformer.transform(xmlSource, result);
		} catch( Exception ex ) { 
			// Only the message of the original exception is kept, not its type or stack trace.
			throw( new Exception( ex.getMessage() ) );
		} finally {
			// Closing a StringWriter has no effect on its content, so the text is still read
			// afterwards.
			writer.close();
		}
		// The FO text produced by the transform.
		sFO = writer.toString();
		
		return sFO;
	}

	/**
	 * Nx -- gibt das übergebene Jdom-Dokument als String zurück
	 * @param doc
	 * @return String (Text Inhalt eines XML Documents)
	 */
	public static String jdom2String( Document doc )  {
	
		String sXML = new String();
		
		Format formout = null;
		try {
			XMLOutputter xmlout = new XMLOutputter();
			// Raw format adds no indentation or line breaks between elements.
			formout = Format.getRawFormat();
			// Only the encoding named in the XML declaration changes; the output is still a Java
			// string.
			formout.setEncoding( "ISO-8859-1" );
			xmlout.setFormat( formout );
			sXML = xmlout.outputString( doc );
		} catch( Exception ex ) {
			// Serialisation errors are shown to the user and an empty string continues through.
			new ErrorHandler( ex ).show();
		}
		// Line breaks with a space on both sides are removed from the serialised text before it is
		// used.
		sXML = removeReturnsQuickly( sXML );
		
		return sXML;
	}

	/**
	 * Nx -- entfernt von Leerzeichen umgebene Zeilenumbrüche
	 * @param sXML
	 * @return der quick'n'dirty bereinigte String
	 */
	public static String removeReturnsQuickly( String sXML ) {
	
		// Regex replace: space, CRLF, space becomes one space, e.g. "a \r\n b" gives "a b".
		sXML = sXML.replaceAll( " \r\n ", " " );
		// Space, LF, space is removed completely, e.g. "a \n b" gives "ab"; other line breaks
		// stay.
		sXML = sXML.replaceAll( " \n ", "" );

		return sXML;
	}
	
	/**
	 * Nx -- Extrahiert die Unterschriftsbilddaten, schreibt diese in eine eigene Datei und merkt sich deren Dateinamen
	 * @param formData
	 */
	public void extractImageDataFromSignature( Document formData ) {

		// Looks for SignatureInfo/base64ImageData under the data root; without it
		// signatureImageFile keeps its previous value.
		Element formRoot = formData.getRootElement();
		Element eSignature = formRoot.getChild( "SignatureInfo" );
		if( eSignature != null ) {
			Element imageElement = eSignature.getChild( "base64ImageData" );
			if( imageElement != null ) {
				String base64Image = imageElement.getText();
				try {
					String sSep = System.getProperty( "file.separator" );
					String sTempPath = EXSOSystemFunctions.getUserTempPath();
					// Same temp folder rule as element images: user temp path, otherwise "temp"
					// under the user directory.
					if( !new File( sTempPath ).exists() ) {
						sTempPath = EXSOSystemFunctions.getUserDir();
						if( !sTempPath.endsWith( sSep ) ) sTempPath += sSep;
						sTempPath += "temp";
					}
					if( !sTempPath.endsWith( sSep ) ) sTempPath += sSep;

					// Random UUID name with ".jpg" whatever the real image format is.
					String fileName = sTempPath + UUID.randomUUID().toString() + ".jpg";
					// The MIME decoder ignores line breaks and other characters outside the Base64
					// alphabet in the element text.
					byte[] bytes = Base64.getMimeDecoder().decode( base64Image );

					File imageFile = new File( fileName );
					new FileManager().byteToFile( imageFile, bytes, false );
					// Recorded both for the stylesheet's image reference and for deletion after
					// output.
					this.signatureImageFile = fileName;
					// zum späteren Löschen vormerken
					this.filesToDelete.add( imageFile );
					
				} catch( Exception ex ) {
					// Decoding or write errors are shown to the user; the signature block then
					// uses the text-only variant unless a previous image is still set.
					new ErrorHandler( ex ).show();
				}				
			}
		}
	}
	
	/**
	 * opens the file with the application associated on the desktop
	 * @param file
	 */
	public void startFile( File file ) throws Exception {
		// Opens the file with the desktop application registered for its type; fails where the
		// desktop API is not supported.
		Desktop.getDesktop().open( file );
	}
	
	private void deleteTempFiles() {
		// Removes every file written for images during stylesheet creation; the result of each
		// delete is not checked.
		Iterator<File> fileIterator = filesToDelete.iterator();
		while( fileIterator.hasNext() ) {
			File file = fileIterator.next();
			new Hinweis( "File to delete = \n\t" + file.getAbsolutePath() );
			file.delete();
		}
	}

	public void addColumnWidthVector( String tableName, Vector<Integer> columnWidthVector ) {
		// Registers widths for the table element whose label equals tableName, replacing any
		// earlier vector for that label.
		this.columnWidthHashtable.put( tableName, columnWidthVector );		
	}

	public void setColumnWidthHashtable( Hashtable<String,Vector<Integer>> columnWidthHashtable ) {
		// Replaces the whole width map, including entries added earlier with addColumnWidthVector.
		this.columnWidthHashtable = columnWidthHashtable;
		
	}
	
}
