/*
 * Reads the text of an embedded XML attachment from a PDF using PDFBox. extract wraps a byte array
 * for extractLowLevel, which loads the document and gathers every embedded file from the name tree
 * with collectNames. It then decodes each attachment whose name ends in .xml, in any case. When
 * several match, the last one in collection order is returned. Null is returned when the PDF has
 * no embedded files or no XML attachment.
 */
package com.jaltelio.form.imexport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.COSObjectable;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public class PDFAttachmentExtractor {
	public PDFAttachmentExtractor() {
	}
	
	public String extract(byte[] exsoFormAttachment) throws IOException {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(exsoFormAttachment);
		return (extractLowLevel(byteArrayInputStream));		
	}	
	
	public String extractLowLevel(InputStream pdfStream) throws IOException {
		PDDocument doc = null;		
	    byte[] rawXML = null;
	    String xml = null;	    
	    boolean containsMeta = false;
	    try {
	      /*
	       * Load the PDF document.
	       */
	      doc = PDDocument.load(pdfStream);
	      PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
	      PDEmbeddedFilesNameTreeNode etn = names.getEmbeddedFiles();
	      // A PDF without an embedded-files tree yields null rather than an error.
	      if (etn == null) {
	        doc.close();
	        return xml;
	      }
	      // LinkedHashMap keeps name-tree order, which decides which .xml attachment comes last;
	      // putAll lets a name collected later replace an earlier one.
	      Map<String, COSObjectable> efMap = new LinkedHashMap<String, COSObjectable>();
	      collectNames(etn, efMap);
	      PDComplexFileSpecification fileSpec;
	      PDEmbeddedFile embeddedFile;
	      for (String filename : efMap.keySet()) {
	        if (filename.toUpperCase().endsWith(".XML")) {
	          containsMeta = true;
	          fileSpec = (PDComplexFileSpecification) efMap.get(filename);
	          embeddedFile = fileSpec.getEmbeddedFile();
	          rawXML = embeddedFile.getByteArray();	          
	          // Decoded as UTF-8, the encoding of XML without another declaration (and of ZUGFeRD
	          // invoices), whatever the platform default charset is.
	          xml = new String(rawXML, StandardCharsets.UTF_8);
	        } 
	      }
	    }
	    catch (IOException e1) {
	      // The IOException still propagates; the finally block closes the document first.
	      throw e1;
	    }
	    finally {
	      // A failure while closing is swallowed so it cannot hide the result or an earlier
	      // exception.
	      try {
	        if (doc != null) {
	          doc.close();
	        }
	      }
	      catch (IOException e) {
	        // ignored
	      }
	    }
	    return xml;
		
	}	

	/**
	 * Intermediate name-tree nodes hold kids and leaves hold names, so recursing through every kid
	 * gathers the whole tree into out.
	 */
	private static void collectNames(PDNameTreeNode node, Map<String, COSObjectable> out) throws IOException {
		Map<String, COSObjectable> names = node.getNames();
		if (names != null) {
			out.putAll(names);
		}
		List<?> kids = node.getKids();
		if (kids != null) {
			for (Object kid : kids) {
				collectNames((PDNameTreeNode) kid, out);
			}
		}
	}
}
