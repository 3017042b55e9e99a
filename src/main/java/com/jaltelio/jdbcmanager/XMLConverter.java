/*
 * Converts between XML text and JDOM documents. Parsing uses the Xerces SAX parser with external
 * entity and DTD loading turned off where the parser accepts those features, and it reports errors
 * through ErrorHandler instead of throwing. Serialising writes with CRLF line ends and a chosen
 * encoding and indent, then passes the text through removeReturns to strip trailing blanks and
 * empty lines. xmlReplace is the literal replacement those cleanups use.
 */
package com.jaltelio.jdbcmanager;

import com.jaltelio.swingx.ErrorHandler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLConverter{

	/**
	*  Umwandeln eines Strings in ein Jdom-Dokument
	*/
	public static Document string2jdom(String sDoc)
			   throws JDOMException, IOException{
							
		Document doc = new Document();	
		// An empty string, or any parse failure after ErrorHandler has shown it, yields an empty
		// Document.
		if (sDoc.length() > 0){
			try{
				Reader cat = new StringReader(sDoc);

	            String tmpDir = System.getProperty("file.separator");
				URL[] url = new URL[1];
				
				SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
				
				try{
				  	// Feature failures are swallowed, so parsing still proceeds if the parser
				  	// rejects one of them.
				  	builder.setIgnoringElementContentWhitespace(true);
				  	// keine externen Entities / DTDs nachladen
				  	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				  	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				  	builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				}
				catch(Exception e){
				}
				doc = builder.build(cat);
			}
			catch(Exception ex){
				new ErrorHandler(ex).show();
			}
		return doc;
		}
		else return new Document();
	}

	/**
	*  Umwandeln eines Jdom-Dokumentes in einen String
	*/
	public static String jdom2string(Document doc, boolean bNewLines) 
							throws Exception
	{
		return jdom2string(doc, bNewLines, "ISO-8859-1", "  ");
	}

	public static String jdom2string(Document doc, boolean bNewLines, String sEncoding) 
							throws Exception
	{
		return jdom2string(doc, bNewLines, sEncoding, "  ");
	}

	public static String jdom2string(Document doc, boolean bNewLines, String sEncoding, String Indent) 
							throws Exception
	{
		String sXML = new String();
		
		if (doc == null) return sXML;
		
		try{
			XMLOutputter xmlout = new XMLOutputter();
			Format formout = Format.getRawFormat();
			
			try{
				// A null encoding makes trim throw, so the catch falls back to ISO-8859-1.
				sEncoding = sEncoding.trim();
				formout.setEncoding(sEncoding);
			}
			catch(Exception ex){
				formout.setEncoding("ISO-8859-1");
			}

			formout.setIndent(Indent);
			formout.setLineSeparator("\r\n");
			xmlout.setFormat(formout);
			sXML = xmlout.outputString(doc);
			
			sXML = removeReturns(sXML);
				
			return sXML;
		}
		catch(Exception ex){
			throw new Exception(ex);
		}
	}


	/**
	*  Zeilenumbrueche entfernen
	*/
	public static String removeReturns(String sXML){
		//leerzeichen vor cr /nl entfernen 
		while ( sXML.indexOf("    \r\n") > -1){
			// Runs of four blanks before a line end are collapsed first, then runs of two; each
			// loop repeats until none remain, since one replace can expose a new match.
			sXML = sXML.replaceAll("    \r\n", "\r\n");
		}
		//leerzeichen vor cr /nl entfernen 
		while ( sXML.indexOf("  \r\n") > -1){
			sXML = sXML.replaceAll("  \r\n", "\r\n");
		}

		StringBuffer sbXML = new StringBuffer(sXML);		
		// Each pass removes one blank directly before a CR or LF, taking " \n" when it lies
		// earlier, so "a \r\nb" becomes "a\r\nb". The inner scan starts at the blank and stops at
		// the first line-break character.
		while( (sbXML.indexOf(" \r") > -1) || (sbXML.indexOf(" \n") > -1) ){
			int nCount = sbXML.indexOf(" \r");
			if ( (sbXML.indexOf(" \n") >1 )
				  && (sbXML.indexOf(" \n") < sbXML.indexOf(" \r")   )){ 
				nCount = sbXML.indexOf(" \n");
			}
			
			if (nCount < 0) break;
			nCount--;
			while(nCount < sbXML.length()){
				nCount ++;
				char cTest = sbXML.charAt(nCount);
				if ( (cTest != '\r') && (cTest != '\n') ) continue;
				if (nCount == 0){
					sbXML.deleteCharAt(nCount);
					continue;
				}
				else{
					if ( sbXML.charAt(nCount-1) != ' ') continue;
					sbXML.deleteCharAt(nCount-1);
				}
				break;
			}
		}
		
		sXML = sbXML.toString();
		// Blank lines are then collapsed, so "<a>\r\n\r\n<b/>" becomes "<a>\r\n<b/>". The patterns
		// hold no regex metacharacters, so replaceAll acts literally here.
		while( sXML.indexOf("\r\n\r\n") > -1){
			sXML = sXML.replaceAll("\r\n\r\n", "\r\n");
		}
		while( sXML.indexOf("\r\n\n") > -1){
			sXML = xmlReplace(sXML,"\r\n\n", "\r\n");
		}
		while( sXML.indexOf("\n\r\n") > -1){
			sXML = xmlReplace(sXML,"\n\r\n", "\r\n");
		}
		while( sXML.indexOf("\n\n") > -1){
			sXML = xmlReplace(sXML,"\n\n", "\n");
		}
		while( sXML.indexOf("\r\r") > -1){
			sXML = xmlReplace(sXML,"\r\r", "\r");
		}
		return sXML;
	}

	/**
	*  Zeilenumbrueche EXTREM schnell entfernen
	*/
	public static String removeReturnsQuickly(String sXML){
		// Blanks on both sides of the break go too: "a \n b" becomes "ab", while "a \r\n b"
		// becomes "a b".
		sXML = sXML.replaceAll(" \r\n ", " ");
		sXML = sXML.replaceAll(" \n ", "");
		return sXML;
	}

	/**
	*  Search einen String in Xml suchen und ersetzen
	*/
	public static String xmlReplace(String xmlInput, String Search, String Replace){

		String xmlInputRest = new String(xmlInput);
		String xmlReplaced 	= new String();

		int 		nIndex;
		int 		nXmlInputLength = xmlInputRest.length();
		int 		nSearchLength = Search.length();
		String 		xmlTrans;
				
		// Replaces left to right without rescanning the inserted text, so xmlReplace("x\n\n\ny",
		// "\n\n", "\n") gives "x\n\ny"; removeReturns therefore calls it in a loop.
		while ( xmlInputRest.indexOf(Search) > -1){
			nIndex = xmlInputRest.indexOf(Search);
			if (nIndex == -1) break;
			xmlTrans = new String(xmlInputRest.substring(0, nIndex) + Replace);
			xmlInputRest = xmlInputRest.substring(nIndex + nSearchLength , xmlInputRest.length());
			xmlReplaced += xmlTrans;
		}
		
		xmlReplaced += xmlInputRest;
		return xmlReplaced;
	}
}
