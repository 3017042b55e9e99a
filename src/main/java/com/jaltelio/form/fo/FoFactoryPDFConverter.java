package com.jaltelio.form.fo;

import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FormattingResults;
import org.apache.fop.apps.PageSequenceResults;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.COSObjectable;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.util.PDFMergerUtility;

public class FoFactoryPDFConverter
{
	private FopFactory fopFactory;

	/**
	 * Key for the embedded ExsoForm EFC within the PDF Documents. These files are
	 * clearly identifyable as the start and beginning with "ExsoForm".
	 */
	public static final String TYPE_EMBEDDED_EFC = "ExsoForm Embedded EFC";

	/**
	 * Constructor.
	 *
	 * @param fopFactory The inner Factory.
	 */
	public FoFactoryPDFConverter(FopFactory fopFactory)
	{
		this.fopFactory = fopFactory;
	}

	/**
	 * Creates and returns a temporary file.
	 *
	 * @return				A temporary File which should be used for a document creation. Please note that the file does not
	 * 						exist yet.
	 * @throws IOException
	 */
	public synchronized File createTemporaryPDFFile() throws IOException
	{
		// Der Separator
		String fileSeparator = System.getProperty("file.separator");

		// Wohin speichern wir das PDF?
		String temporaryFolderPath = EXSOSystemFunctions.getUserHomeSubFolder("temp");
		// Falls back to a "temp" folder under the working directory when the home temp folder is
		// missing. That fallback folder is not checked or created here.
		if (!new File(temporaryFolderPath).exists())
		{
			// Alternativen prüfen
			temporaryFolderPath = EXSOSystemFunctions.getUserDir();
			if (!temporaryFolderPath.endsWith(fileSeparator))
				temporaryFolderPath += fileSeparator;
			temporaryFolderPath += "temp";
		}
		// Guarantees the trailing separator before the file name is appended, for both the home
		// path and the fallback path.
		if (!temporaryFolderPath.endsWith(fileSeparator))
			temporaryFolderPath += fileSeparator;

		// PDF Dateinamen erstmal setzen
		int index = 0;
		// Candidate names run FOFactoryTemp0.pdf, FOFactoryTemp1.pdf and so on; the first name
		// with no existing file wins. The file is not created here, so two callers can get the
		// same name unless the first writes it before the second asks.
		String temporaryPDFPath = temporaryFolderPath + "FOFactoryTemp" + index + ".pdf";
		while (new File(temporaryPDFPath).exists())
		{
			index++;
			temporaryPDFPath = temporaryFolderPath + "FOFactoryTemp" + index + ".pdf";
		}

		return new File(temporaryPDFPath);
	}

	/**
	 * Erzeugt das PDF mit den implementierten Daten.
	 *
	 * @param xmlForm							XML String, der in ein PDF umgewandelt werden soll.
	 * @throws Exception						wird eine Exception geworfen, wenn die Datei nicht von der Engine geöffnet werden kann.
	 */
	public void fillPDFWithXMLForm(File pdf, String xmlForm)	throws Exception
	{
		OutputStream out = null;

		try
		{
			// Create outputStream on the PDF
			out = new FileOutputStream(pdf);
			// The buffered wrapper replaces the raw stream in out, so the finally block closes the
			// buffer, which flushes it and closes the file.
			out = new BufferedOutputStream(out);

			// Set Options
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			foUserAgent.setCreator("ExsoForm.");

			// Der FOP Change:
			Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);

			// Identity Transformer
			TransformerFactory factory = TransformerFactory.newInstance();
			// A transformer with no stylesheet copies the FO text unchanged into FOP's SAX
			// handler, and FOP renders it straight into out.
			Transformer transformer = factory.newTransformer();

			Source src = new StreamSource(new StringReader(xmlForm));
			Result res = new SAXResult(fop.getDefaultHandler());

			transformer.transform(src, res);
			FormattingResults foResults = fop.getResults();
			@SuppressWarnings("rawtypes")
			List pageSequences = foResults.getPageSequences();
			Iterator it = pageSequences.iterator();
			// The page sequence results are walked but not used, so this loop has no effect on the
			// output.
			while (it.hasNext())
			{
				@SuppressWarnings("unused")
				PageSequenceResults pageSequenceResults = (PageSequenceResults)it.next();
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			// Closing here also runs when rendering fails, so a partly written PDF can be left on
			// disk.
			if (out != null)
				out.close();
		}
	}

	/**
	 * Adds the submitted String of the XML File to the PDF as an attachment. The string is encoded as "ISO-8859-1".
	 *
	 * @param pdf							PDF to add the attachment to. Attachment will be added at the end of the PDF.
	 * @param xmlForm						XML String for the Attachment.
	 * @throws Exception					wird aufgerufen, wenn das XML Daten String nicht in ISO-8859-1 konvertiert werden kann.
	 */
	@SuppressWarnings("unchecked")
	public void embedXMLFormToPDF(PDDocument pdf, String xmlForm) throws Exception
	{
		try
		{
			// Create the InputStream for the Attachment. Encoding is ISO-8859-1
			byte[] embeddedXML = xmlForm.getBytes("ISO-8859-1");
			// Bytes are encoded as ISO-8859-1, so characters outside Latin-1 become replacement
			// bytes. Readers must decode with the same charset.
			ByteArrayInputStream embeddedXMLInputStream = new ByteArrayInputStream(embeddedXML);

			// Create a PDEmbeddedFile from the InputStream
			PDEmbeddedFile embeddedXMLFile = new PDEmbeddedFile(pdf, embeddedXMLInputStream);
			embeddedXMLFile.setSubtype("text/xml");
			embeddedXMLFile.setSize(embeddedXML.length);
			embeddedXMLFile.setModDate(new GregorianCalendar());

			// Create a file specification for it
			PDComplexFileSpecification complexXMLSpecification = new PDComplexFileSpecification();
			complexXMLSpecification.setEmbeddedFile(embeddedXMLFile);

			// Add entry into the embedded file tree
			PDEmbeddedFilesNameTreeNode embeddedXMLTree = new PDEmbeddedFilesNameTreeNode();
			// Stored under the key "ExsoForm Embedded XML", which is not TYPE_EMBEDDED_EFC, so
			// getEmbeddedEFCStringFromPDF does not find this entry.
			embeddedXMLTree.setNames(Collections.singletonMap("ExsoForm Embedded XML", complexXMLSpecification));

			// Get Names from PDF. If no Names dictionary existst, it must be created
			PDDocumentNameDictionary namesDict = new PDDocumentNameDictionary(pdf.getDocumentCatalog());

			// Finally, insert it into the PDF file.
			namesDict.setEmbeddedFiles(embeddedXMLTree);
			// A new names dictionary with a one-entry tree is set on the catalog. If
			// embedEFCStringToPDF also runs on the same document, the later call replaces the
			// earlier attachment.
			pdf.getDocumentCatalog().setNames(namesDict);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Add a new A4 page with the JPG as content. If the JPG does not fit, it is rotated by 270 degrees and/or scaled down to fit the page.
	 *
	 * @param pdf							PDF to insert the picture into.
	 * @param jpgAsByteArray				byte [] of the JPG Image. It is detected automatically if it must be rotated, etc.
	 * @throws Exception
	 */
	public void addPageWithImageToPDF(PDDocument pdf, byte[] jpgAsByteArray) throws Exception
	{
		// Prepare some Data and Transform the byte[] of the JPG into a BufferedImage
		BufferedImage jpgImage = ImageIO.read(new ByteArrayInputStream(jpgAsByteArray));
		// The margin is in PDF units, 1/72 inch, and the checks compare it directly with image
		// pixels, so one pixel counts as one point.
		float BORDER_SIZE = 10;

		// Add a new Page with size A4:
		PDPage newPageWithJPG = new PDPage(PDPage.PAGE_SIZE_A4);
		// The page is appended before any size checks, so every call adds a page even if a later
		// step throws.
		pdf.addPage(newPageWithJPG);

		// Fit image into page
		if (!fitImageIntoPageWithBorder(jpgImage, newPageWithJPG, BORDER_SIZE))
		{
			boolean fitsImageIntoPage = false;

			// Maybe they forgot to rotate and the width is bigger than hight?
			if (jpgImage.getWidth() > jpgImage.getHeight())
			{
				// Rotate 270 Degrees and try again
				jpgImage = get270DegreesRotatedImage(jpgImage);
				if (fitImageIntoPageWithBorder(jpgImage, newPageWithJPG, BORDER_SIZE))
					fitsImageIntoPage = true;
			}

			// scale image.
			if (!fitsImageIntoPage)
				jpgImage = getScaledToMaxWidthAndHeightImage(jpgImage, newPageWithJPG.getMediaBox().getWidth() - (2 * BORDER_SIZE), newPageWithJPG.getMediaBox().getHeight() - (2 * BORDER_SIZE));
		}

		// Creating the XObjectImage from the final image.
		PDXObjectImage pdJPG = null;
		pdJPG = new PDJpeg(pdf, jpgImage);

		// Now just draw the image onto the page stream. A PDPageContentStream must be opened for each page.
		PDPageContentStream contentStream = new PDPageContentStream(pdf, newPageWithJPG);
		// Drawn from the lower-left corner plus the margin at the image's pixel size, so the image
		// sits at the bottom left and is not centred.
		contentStream.drawImage(pdJPG, BORDER_SIZE, BORDER_SIZE);

		// Close contentStream
		contentStream.close();
	}

	/**
	 * Adds the list of BinaryAttachment as pages to the PDF. It is assumed that the PDF and the Attachments are DIN A4.
	 *
	 * @param pdf							PDF to add pages to.
	 * @param attachments					List of unrotated BinaryAttachment with Images and PDF as content.
	 * @throws Exception
	 */
	public void addBinaryAttachmentToPDF(PDDocument pdf, List<BinaryAttachment> attachments) throws Exception
	{
		try
		{
			// The attachments are separated into jpgs and pdfs.
			// This makes a difference.
			PDFMergerUtility pdfMerger = new PDFMergerUtility();

			PDDocument pdfWithJPGs = new PDDocument();
			PDDocument pdfWithPDFs = new PDDocument();

			// Loop and add
			for (BinaryAttachment binaryAttachment : attachments)
			{
				// Types are compared with ==, so this relies on them being primitive or shared
				// constants. Attachments of any other type are silently skipped.
				if (binaryAttachment.getType() == BinaryAttachment.TYPE_PDF)
				{
					// Get byte array version of PDF and load into temporary PDDocument
					byte[] pdfAsByteArray = binaryAttachment.getValue();
					PDDocument pdfAttachment = PDDocument.load(new ByteArrayInputStream(pdfAsByteArray));

					// merge them together with the others.
					pdfMerger.appendDocument(pdfWithPDFs, pdfAttachment);
				}
				else if (binaryAttachment.getType() == BinaryAttachment.TYPE_IMAGE)
				{
					addPageWithImageToPDF(pdfWithJPGs, binaryAttachment.getValue());
				}
			}

			// Add all new PDF pages to pdf. After this, add the jpgs.
			pdfMerger.appendDocument(pdf, pdfWithPDFs);
			// All PDF attachments come before all images, whatever their order in the list.
			pdfMerger.appendDocument(pdf, pdfWithJPGs);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Tests if the given image fits into the given page. The margin between the page and the image is set in sizeOfBorder on each side.
	 *
	 * @param image				Image to test.
	 * @param page				Page to test.
	 * @param sizeOfBorder		Border between page and image
	 * @return					true if image fits into page and has at least sizeOfBorder Pixels on each side.
	 */
	private boolean fitImageIntoPageWithBorder(BufferedImage image, PDPage page, float sizeOfBorder)
	{
		// The margin counts twice per axis. For example, a 575-pixel-wide image on a
		// 595-point-wide page fits exactly with a margin of 10.
		if ((image.getWidth() + 2 * sizeOfBorder <= page.getMediaBox().getWidth()) && (image.getHeight() + 2 * sizeOfBorder <= page.getMediaBox().getHeight()))
			return true;

		return false;
	}

	/**
	 * Returns a rotated BufferedImage.
	 *
	 * @param src			The image which must be rotated.
	 * @return				270 degrees rotated version of the given image.
	 */
	private static BufferedImage get270DegreesRotatedImage(BufferedImage src)
	{
		// Fill a new image with a 1px white border
		// Less problems with colors
		BufferedImage imageWithBorder = new BufferedImage(src.getWidth() + 2, src.getHeight() + 2, src.getType());
		Graphics2D g = (Graphics2D)imageWithBorder.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, imageWithBorder.getWidth(), imageWithBorder.getHeight());
		g.drawImage(src, 1, 1, null);
		g.dispose();

		// Rotation preparations
		// Find biggest side and make square sized image.
		// We must rotate around the center of the image for the image to keep its bounds. This can be reached by using a square image as source.
		int length = Math.max(imageWithBorder.getHeight(), imageWithBorder.getWidth());
		// The square side equals the longer edge, so the image drawn at 0,0 leaves a white strip
		// along the shorter side.
		BufferedImage squaredImage = new BufferedImage(length, length, imageWithBorder.getType());

		// Draw source image into squared image.
		g = (Graphics2D)squaredImage.getGraphics();
		g.setColor(Color.WHITE);	// background color
		g.fillRect(0, 0, length, length);
		g.drawImage(imageWithBorder, 0, 0, null);
		g.dispose();

		// create rotated version of squared image.
		BufferedImage rotatedSquaredImage = new BufferedImage(length, length, imageWithBorder.getType());
		// The pivot is the centre of the square, using integer division, so for an odd length the
		// centre is truncated by half a pixel.
		AffineTransform rotateTransform = AffineTransform.getRotateInstance(Math.toRadians(270), length / 2, length / 2);
		g = (Graphics2D)rotatedSquaredImage.getGraphics();
		g.setColor(Color.WHITE);	// background color
		g.fillRect(0, 0, length, length);
		g.setTransform(rotateTransform);
		g.drawImage(squaredImage, 0, 0, null);
		g.dispose();

		// Crop in new image
		BufferedImage rotatedImageWithBorder = new BufferedImage(imageWithBorder.getHeight(), imageWithBorder.getWidth(), imageWithBorder.getType());
		g = (Graphics2D)rotatedImageWithBorder.getGraphics();
		g.setColor(Color.WHITE);	// background color
		g.fillRect(0, 0, rotatedImageWithBorder.getWidth(), rotatedImageWithBorder.getHeight());
		g.drawImage(rotatedSquaredImage, 0, 0, null);
		g.dispose();

		return rotatedImageWithBorder;
	}

	/**
	 * Returns a smaller version of the given image if it is bigger than the boundaries. If the image already has a size smaller than the boundaries, it will be returned
	 * as it was given as a parameter.
	 *
	 * @param src			Image which must be resized.
	 * @param maxWidth		Maximum width.
	 * @param maxHeight		Maximum height.
	 * @return				Image which fits given boundaries.
	 */
	private static BufferedImage getScaledToMaxWidthAndHeightImage(BufferedImage src, float maxWidth, float maxHeight)
	{
		// Check sizes
		if (src.getWidth() <= maxWidth && src.getHeight() <= maxHeight)
			return src;

		// Resize
		float scale = (float)Math.min((double)maxWidth / src.getWidth(), (double)maxHeight / src.getHeight());
		maxWidth = scale * src.getWidth();
		maxHeight = scale * src.getHeight();

		// Draw original image in scaled image
		BufferedImage scaled = new BufferedImage((int)maxWidth, (int)maxHeight, src.getType());
		Graphics2D g = (Graphics2D)scaled.getGraphics();
		g.drawImage(src, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		g.dispose();


		return scaled;
	}

	/**
	 * Tries to extract the embedded EFC File (-String) from the given PDF file.
	 *
	 * @param pdfFile			The PDF with the possible EFC within it.
	 * @return					EFC as a String; <code>null</code> if there is no such EFC.
	 */
	public static String getEmbeddedEFCStringFromPDF(File pdfFile) throws IOException
	{
		PDDocument pdf = null;
		try
		{
			// Loads the whole PDF, and the finally block always closes it, even when returning
			// early.
			pdf = PDDocument.load(pdfFile);

			// Load the EFC file from the embedded attachments
			PDDocumentCatalog catalog = pdf.getDocumentCatalog();
			PDDocumentNameDictionary nameDictionary = catalog.getNames();
			PDEmbeddedFilesNameTreeNode embeddedFiles = nameDictionary.getEmbeddedFiles();

			// getValue also searches the kids of the name tree
			Object embeddedEFC = embeddedFiles.getValue(FoFactoryPDFConverter.TYPE_EMBEDDED_EFC);
			if ( (embeddedEFC != null) && (embeddedEFC instanceof PDComplexFileSpecification) )
			{
				PDComplexFileSpecification complexSpec = (PDComplexFileSpecification)embeddedEFC;
				PDEmbeddedFile embeddedFile = complexSpec.getEmbeddedFile();
				// Only an entry under TYPE_EMBEDDED_EFC is read. The string is decoded by PDFBox,
				// not explicitly as ISO-8859-1.
				return embeddedFile.getInputStreamAsString();
			}

			return null;
		}
		catch (NullPointerException e)
		{
			// if the namedict/names-tree is null, just return null.
			return null;
		}
		finally
		{
			if (pdf != null)
				pdf.close();
		}
	}

	/**
	 * Adds the EFC data to the PDF.
	 *
	 * @param pdf				PDF to add the efc String to.
	 * @param efcAsString		ExsoForm Case.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void embedEFCStringToPDF(PDDocument pdf, String efcAsString) throws Exception
	{
		try
		{
			// Create the InputStream for the EFC Attachment. Encoding is ISO-8859-1
			byte[] embeddedEFC = efcAsString.getBytes("ISO-8859-1");
			ByteArrayInputStream embeddedXMLInputStream = new ByteArrayInputStream(embeddedEFC);

			// Create a PDEmbeddedFile from the InputStream
			PDEmbeddedFile embeddedXMLFile = new PDEmbeddedFile(pdf, embeddedXMLInputStream);
			embeddedXMLFile.setSubtype("text/xml");
			embeddedXMLFile.setSize(embeddedEFC.length);
			embeddedXMLFile.setModDate(new GregorianCalendar());

			// Create a file specification for it
			PDComplexFileSpecification complexXMLSpecification = new PDComplexFileSpecification();
			complexXMLSpecification.setEmbeddedFile(embeddedXMLFile);

			// Add entry into the embedded file tree
			PDEmbeddedFilesNameTreeNode embeddedXMLTree = new PDEmbeddedFilesNameTreeNode();
			// Replaces any names dictionary and embedded files set earlier, so only the last embed
			// call survives.
			embeddedXMLTree.setNames(Collections.singletonMap(TYPE_EMBEDDED_EFC, complexXMLSpecification));

			// Get Names from PDF. If no Names dictionary existst, it must be created
			PDDocumentNameDictionary namesDict = new PDDocumentNameDictionary(pdf.getDocumentCatalog());

			// Finally, insert it into the PDF file.
			namesDict.setEmbeddedFiles(embeddedXMLTree);
			pdf.getDocumentCatalog().setNames(namesDict);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
}
