/*
 * Converts between XML strings and JDOM documents, and turns a W3C DOM element into a string.
 * string2jdom parses with the Xerces SAX parser with external entity expansion switched off, and
 * it wraps any failure in a JDOMException that carries the input text. The jdom2string overloads
 * all lead to the four-argument version, which defaults to ISO-8859-1 and a two-space indent and
 * writes CRLF line separators. On request it also tidies the output by stripping spaces before
 * line breaks and collapsing blank lines through xmlReplace. w3cElement2String copies the element
 * into a new DOM document and serializes it with a default Transformer.
 */
package com.jaltelio.xmltools;

import com.jaltelio.swingx.ErrorHandler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;

/** Contains some handy functions to work with XML.
 */
public class XMLConverter {
    
    /**
     * An empty string skips parsing and yields a new empty Document.
     */
    public static Document string2jdom(String sDoc) throws JDOMException, IOException
    {
        Document doc = new Document();
        if(sDoc.length() > 0)
        {
            Reader reader = new StringReader(sDoc);
            String separator = System.getProperty("file.separator");
            URL[] url = new URL[1];

            try
            {
                SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
                // do not resolve external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Whitespace that the parser reports as ignorable between elements is left out of
                // the built tree.
                builder.setIgnoringElementContentWhitespace(true);
                doc = builder.build(reader);
            }
            catch (Exception ex)
            {
                // The whole source text goes into the message so that the failing document can be
                // seen in the error.
                throw new JDOMException("Exception parsing document: \r\n" + sDoc + "\r\n" + ex.getMessage());
            }
        }
        else
            doc = new Document();
        
        return doc;
    }
    
    public static String jdom2string(Document doc,boolean bNewLines)
    {
        // Uses ISO-8859-1 encoding and a two-space indent as defaults.
        return jdom2string(doc,bNewLines,"ISO-8859-1","  ");
    }
   
    public static String jdom2string(Document doc,boolean bNewLines,String sEncoding)
    {
        return jdom2string(doc,bNewLines,sEncoding,"  ");
    }
    /**
     * Exceptions are shown through ErrorHandler and not rethrown, so on failure the caller gets
     * whatever sXML held at that point. That is the empty string if the failure came before
     * serialization.
     */
    public static String jdom2string(Document doc,boolean bNewLines,String sEncoding,String Indent)
    {
        String sXML = new String();
        try {
            XMLOutputter xmlout = new XMLOutputter();
            // Raw format leaves text content as it is; the given indent and the CRLF separator are
            // added on top of it.
            Format formout = Format.getRawFormat();
            try {
                // A blank encoding, or one that makes trim or setEncoding throw (such as null),
                // falls back to ISO-8859-1.
                sEncoding = sEncoding.trim();
                if(sEncoding.length() == 0)sEncoding = "ISO-8859-1";
                formout.setEncoding(sEncoding);
            }
            catch(Exception ex)
            {
                formout.setEncoding("ISO-8859-1");
            }
            formout.setIndent(Indent);
            formout.setLineSeparator("\r\n");
            xmlout.setFormat(formout);

            sXML = xmlout.outputString(doc);

            // Example: "<a> \r\n\r\n<b/>" becomes "<a>\r\n<b/>". The space loop removes one space
            // before a break per pass and then rescans, and the blank-line loops fold the doubled
            // break.
            if(bNewLines)
            {
                // remove spaces directly before line breaks
                while((sXML.indexOf(" \r") > -1) || (sXML.indexOf(" \n") > -1))
                {
                    for(int i=0;i<sXML.length();i++)
                    {
                        char cTest = sXML.charAt(i);
                        if((i > 0) && ((cTest == '\r') || (cTest == '\n')) && (sXML.charAt(i-1) == ' ')) {
                            String sXML_Rest = sXML.substring(i,sXML.length());
                            sXML = sXML.substring(0,i-1) + sXML_Rest;
                            break;
                        }
                    }
                }
                // Each collapse repeats until its pattern is gone, because one xmlReplace pass
                // turns three breaks into two. Mixed CRLF/LF pairs are folded to CRLF first, and
                // after that any leftover LF or CR pairs.
                while(sXML.indexOf("\r\n\r\n") > -1)
                {
                    sXML = xmlReplace(sXML,"\r\n\r\n","\r\n");
                }
                while(sXML.indexOf("\r\n\n") > -1)
                {
                    sXML = xmlReplace(sXML,"\r\n\n","\r\n");
                }
                while(sXML.indexOf("\n\r\n") > -1)
                {
                    sXML = xmlReplace(sXML,"\n\r\n","\r\n");
                }
                while(sXML.indexOf("\n\n") > -1)
                {
                    sXML = xmlReplace(sXML,"\n\n","\n");
                }
                while(sXML.indexOf("\r\r") > -1)
                {
                    sXML = xmlReplace(sXML,"\r\r","\r");
                }
            }
        }
        catch(Exception ex)
        {
            new ErrorHandler(ex).show();
        }

        return sXML;
    }
    /**
     * Replaces each non-overlapping occurrence of Search from left to right by cutting the
     * remainder after every match. Example: xmlReplace("a--b--c","--","-") builds "a-", then "b-",
     * then appends the rest "c", giving "a-b-c".
     */
    public static String xmlReplace(String xmlInput,String Search,String Replace)
    {
        String xmlInputRest = new String(xmlInput);
        String xmlTrans;
        String xmlReplaced = new String();

        int nInputLength = xmlInputRest.length();
        int nSearchLength = Search.length();

        int nIndex;
        while(xmlInputRest.indexOf(Search) > -1)
        {
            //Suchen der Textstelle innerhalb des Strings
            nIndex = xmlInputRest.indexOf(Search);
            if(nIndex == -1)
            {
                break;
            }

            //Kopieren des Strings bis zur zu ersetzenden Stelle
            xmlTrans = new String(xmlInputRest.substring(0,nIndex) + Replace);

            //Entfernen des kopierten und des zu ersetzenden Strings aus Ursprungsstring
            xmlInputRest = xmlInputRest.substring(nIndex + nSearchLength,xmlInputRest.length());

            //Zusammensetzen des ersetzten Ursprungsstrings
            xmlReplaced += xmlTrans;
        }

        //Anhängen des Reststrings
        xmlReplaced += xmlInputRest;
        
        return xmlReplaced;
    }
    
    /**
     * converts W3C Element to a String representation
     *
     * @return string representation of element
     * @param elementToConvert top element to convert
     */
    public String w3cElement2String(Element elementToConvert) throws Exception
    {
        String sDoc = null;
        org.w3c.dom.Document document = null;
        try
        {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            document = docBuilder.newDocument();
            // The element is deep-cloned so the caller's node stays in its own document. adoptNode
            // then moves the copy into the new document before it becomes the root.
            Element eRoot = (Element)elementToConvert.cloneNode(true);
            document.adoptNode(eRoot);
            document.appendChild(eRoot);
            Writer stringWriter = new StringWriter( );
            StreamResult result = new StreamResult(stringWriter);
            TransformerFactory tf = TransformerFactory.newInstance();
            // A Transformer with no stylesheet copies the DOM unchanged to the writer, using
            // default output settings.
            Transformer trans = tf.newTransformer();
            trans.transform(new DOMSource(document), result);
            sDoc = stringWriter.toString();
        }
        catch(Exception ex)
        {
            // Any failure is wrapped in a plain Exception with the original as its cause.
            throw new Exception(ex);
        }

        return sDoc;
    }

}
