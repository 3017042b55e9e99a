/*
 * Turns the rows that a datasource returns for one search value into an XML document, and
 * optionally into an XML string. getIndexDataAsXML wraps the search value in a one-entry ValueSet
 * and fetches a dataset through DBUtilities. It then builds a root element holding one group
 * element per row, with one child per datasource item plus an optional filename element. The
 * configured flags decide whether values land in attributes or in element text. Progress and error
 * text is collected in the caller's StringBuffer and written as log entries, and docToString
 * serialises the result, optionally swapping the root tags for a configured prefix and suffix.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.transport.def.LogEntry;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IndexDataCreator 
{
	/**
	 * Supplies both the query run for the search value and the column list that shapes each row
	 * element; when null, getIndexDataAsXML builds no document and returns null.
	 */
	private Datasource datasource					= null;
    /**
     * Used for datetime columns: day, month and four-digit year followed by 24-hour time with
     * seconds; dateFormat below is used for plain date columns.
     */
    private SimpleDateFormat dateTimeFormat       	= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private SimpleDateFormat dateFormat       		= new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * set true to get the field value as an attribute
	 */
	private boolean valueAsAttribute				= false;
	
	/**
	 * attribute name, if value set as attribute
	 */
	private String attributeName                    = null;	
	
	/**
	 * Constructor
	 * @param datasource
	 */
	public IndexDataCreator(Datasource datasource)
	{
		this.datasource							   = datasource;
	}
	
	/**
	 * Set if the field value be set as an attribute
	 * @param valueAsAttribute
	 */
	public void setValueAsAttribute(boolean valueAsAttribute)
	{
		this.valueAsAttribute					 = valueAsAttribute;
	}
	
	/**
	 * Returns true if the field value will be set as an attribute
	 */
	public boolean getValueAsAttribute()
	{
		return valueAsAttribute;
	}
	
	/**
	 * Set attribute name to get the value assigned to an attribute name
	 * @param attributeName
	 */
	public void setAttributeName(String attributeName)
	{
		this.attributeName 						= attributeName;
	}
	
	/**
	 * Returns the field name the value is assigned to
	 */
	public String getAttributeName()
	{
		return attributeName;
	}
	
    /**
     * Replaces the literal <root> start tag in the docToString output, and only takes effect when
     * xmlSuffix is also non-empty.
     */
    private String xmlPrefix                     = null;    
    
    /**
     * Set an xml prefix (e.g. <somexml>)
     * @param xmlPrefix
     */
    public void setXmlPrefix(String xmlPrefix)
    {
    	this.xmlPrefix                 			 = xmlPrefix;
    }
    
    /**
     * Returns the xml prefix
     */
    public String getXmlPrefix()
    {
    	return xmlPrefix;
    }

    /**
     * Replaces the literal </root> end tag in the docToString output, and only takes effect when
     * xmlPrefix is also non-empty.
     */
    private String xmlSuffix                     = null;    
    
    /**
     * Set an xml suffix (e.g. </somexml>)
     * @param xmlSuffix
     */
    public void setXmlSuffix(String xmlSuffix)
    {
    	this.xmlSuffix                 			 = xmlSuffix;
    }
    
    /**
     * Returns the xml suffix
     */
    public String getXmlSuffix()
    {
    	return xmlSuffix;
    }

    /**
     * When non-empty, names an extra element appended to every row element to carry the filename
     * value.
     */
    private String filenameTag                      = null;    
    
    /**
     * Set filename container elementname (e.g. regular elementname)
     * @param filenameTag
     */
    public void setFilenameTag(String filenameTag)
    {
    	this.filenameTag				   		 	 = filenameTag;
    }
    
    /**
     * Returns the filename container elementname (e.g. regular elementname)  
     */
    public String getFilenameTag()
    {
    	return filenameTag;
    }

    private String filename                      = null;    
    
    /**
     * Set filename container elementname value 
     * @param filename
     */
    public void setFilename(String filename)
    {
    	this.filename				   		 	 = filename;
    }
    
    /**
     * Returns the  filename container elementname value 
     */
    public String getFilename()
    {
    	return filename;
    }

    /**
     * When non-empty and values go into attributes, names the attribute that holds filename on the
     * filename element; otherwise attributeName is used.
     */
    private String filenameAttribute               = null;    
    
    /**
     * Set to filename container elementname attribute (e.g. regular attribute)
     * @param filenameAttribute
     */
    public void setFilenameAttribute(String filenameAttribute)
    {
    	this.filenameAttribute				   	   = filenameAttribute;
    }
    
    /**
     * Returns the filename container elementname attribute (e.g. regular attribute)  
     */
    public String getFilenameAttribute()
    {
    	return filenameAttribute;
    }
 
    /**
     * Creates an xml document with the data requested from the data source
     * @param sbMessage
     * @param jobId
     * @param jobName
     * @param searchValue
     * @param groupTag
     */
	public Document getIndexDataAsXML(StringBuffer sbMessage, int jobId, String jobName, String searchValue, String groupTag) throws Exception
	{
		DBUtilities dbUtilities						= new DBUtilities();
		LogUtilities logUtilities					= new LogUtilities();
		Document document							= null;
		
		// With no datasource the whole fetch is skipped and null is returned, though the info log
		// entry below may still be written.
		if (datasource != null)
		{
			try
			{
				// The search value reaches the dataset query as a single current string value
				// named Global.VALUE in the Global datasource.
				ValueSet valueSet					= new ValueSet();
				DatafieldValue value				= new DatafieldValue();
				value.setCurrent(true);
				value.setDatasourceName("Global");
				value.setItemName("Global.VALUE");
				value.setValue(searchValue);
				value.setType(Datafield.TYPE_STRING);
				valueSet.addValue(value);
				
				sbMessage.append("Looking for " + value.getItemName() + " = " + searchValue + "\r\n");
				
				// sbMessage is passed on so the fetch can add its own progress text to the same
				// message.
				LocalDataset localDataset			= dbUtilities.getDataset(sbMessage, datasource, jobName, valueSet);
	
				sbMessage.append("Dataset fetched, " + localDataset.getRowCount() + " rows.");

				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder          = docBuilderFactory.newDocumentBuilder();
				document                            = docBuilder.newDocument();

				if (document == null)
				{
					throw new Exception("Document could not be created!");
				}
	            
				// Every row element hangs under one element named root; docToString depends on
				// that name when swapping in the prefix and suffix.
				Element root                        = document.createElement("root");
	            document.appendChild(root);
	            
	            int nRows							= 0;

	            Vector<DBColumnDescriptor> itemVector = null;
	            // The datasource's item list, not the dataset's own columns, decides which child
	            // elements each row gets and in what order.
	            itemVector							= datasource.getItems();
				StringBuffer sbRow                  = null;

				while (localDataset.next())
				{
					// A null or empty group tag falls back to index. The parameter itself is
					// overwritten, so the fallback only changes it on the first row.
					if (groupTag == null || groupTag.length() == 0) {
						groupTag                        = "index";
					}
		            Element row                         = document.createElement(groupTag);
		            root.appendChild(row);
		            nRows++;

					for (int i = 0; i < itemVector.size(); i++)
					{
						DBColumnDescriptor columnDescriptor = itemVector.get(i);
						String columnName   		= columnDescriptor.getName();
						// Column names are used directly as element names, so each must be a valid
						// XML name, or createElement throws and the error path below runs.
						Element column      		= document.createElement(columnName);
			            row.appendChild(column);
			            
						// The column's data type selects the getter and the formatting. Strings
						// are written as read, numbers come through getInt, decimals through
						// getBigDecimal, and dates and datetimes through formatDate with the
						// matching pattern. Anything else goes through String.valueOf on the raw
						// value.
						int dataType				= columnDescriptor.getDataTypeForValidatedTextField();

						if (valueAsAttribute)
						{
							// A null attributeName is replaced by value and stored in the field,
							// so it stays set for later rows, later calls and getAttributeName.
							// For example, a string column NAME holding Smith becomes <NAME
							// value="Smith"/>.
							if (attributeName == null)
							{
								attributeName			= "value";
							}
							if (dataType == JValidatedTextField.TYPE_STRING)
							{
								column.setAttribute(attributeName, localDataset.getString(columnName));
							}
							else if (dataType == JValidatedTextField.TYPE_NUMBER)
							{
								column.setAttribute(attributeName, String.valueOf(localDataset.getInt(columnName)));
							}
							else if (dataType == JValidatedTextField.TYPE_BIGDECIMAL)
							{
								// If the getter returns null, String.valueOf writes the text null
								// instead of an empty value.
								column.setAttribute(attributeName, String.valueOf(localDataset.getBigDecimal(columnName)));
							}
							else if (dataType == JValidatedTextField.TYPE_DATE)
							{
								column.setAttribute(attributeName, formatDate(dateFormat, localDataset.getDate(columnName)));
							}
							else if (dataType == JValidatedTextField.TYPE_DATETIME)
							{
								column.setAttribute(attributeName, formatDate(dateTimeFormat, localDataset.getDate(columnName)));
							}
							else
							{
								column.setAttribute(attributeName, String.valueOf(localDataset.getValue(columnName)));
							}
						}
						else
						{
							// In text mode the same string column becomes <NAME>Smith</NAME>.
							if (dataType == JValidatedTextField.TYPE_STRING)
							{
								column.setTextContent(localDataset.getString(columnName));
							}
							else if (dataType == JValidatedTextField.TYPE_NUMBER)
							{
								column.setTextContent(String.valueOf(localDataset.getInt(columnName)));
							}
							else if (dataType == JValidatedTextField.TYPE_BIGDECIMAL)
							{
								column.setTextContent(String.valueOf(localDataset.getBigDecimal(columnName)));
							}
							else if (dataType == JValidatedTextField.TYPE_DATE)
							{
								column.setTextContent(formatDate(dateFormat, localDataset.getDate(columnName)));
							}
							else if (dataType == JValidatedTextField.TYPE_DATETIME)
							{
								column.setTextContent(formatDate(dateTimeFormat, localDataset.getDate(columnName)));
							}
							else
							{
								column.setTextContent(String.valueOf(localDataset.getValue(columnName)));
							}
						}
					}
					
					// The filename element comes after the item columns of each row, and every row
					// gets the same filename value.
					if (filenameTag != null && filenameTag.length() > 0)
					{
			            Element filenameElement         = document.createElement(filenameTag);
			            
			            if (valueAsAttribute) 
			            {
			            	if (filenameAttribute != null && filenameAttribute.length() > 0)
			            	{
			            		filenameElement.setAttribute(filenameAttribute, filename);
			            	}
			            	else
			            	{
			            		// Without a filenameAttribute the column attribute name is reused;
			            		// attributeName is only defaulted to value inside the column loop
			            		// above.
			            		filenameElement.setAttribute(attributeName, filename);
			            	}
			            }
			            else
			            {
			            	filenameElement.setTextContent(filename);
			            }
			            row.appendChild(filenameElement);
					}					

				}
			}
			catch (Exception ex)
			{
				// On any failure, the exception message and each stack frame are appended on new
				// lines and the whole message is logged as an error entry. The original exception
				// is then rethrown to the caller.
				sbMessage.append("\r\n" + ex.getMessage());
				
				StackTraceElement [] stackTraceElement = ex.getStackTrace();
				for (int i = 0; i < stackTraceElement.length; i++)
				{
					sbMessage.append("\r\n" + stackTraceElement[i].toString());
				}
				
				LogEntry logEntry				= new LogEntry();
				logEntry.setJobNr(jobId);
				logEntry.setJobName(jobName);
				logEntry.setMessage(sbMessage.toString());
				logEntry.setState(LogEntry.STATE_ERROR);
				
				// A failure to write the log entry is ignored so that it cannot replace the
				// original exception.
				try
				{
					logUtilities.addLogEntry(logEntry);
				}
				catch (Exception ex2)
				{
				}
				throw ex;
			}
		}

		// At full or debug log level the whole message is also logged as an info entry.
		if (logUtilities.getLogLevel() == LogUtilities.LOG_LEVEL_FULL || logUtilities.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
		{
			LogEntry logEntry					= new LogEntry();
			logEntry.setJobNr(jobId);
			logEntry.setJobName(jobName);
			logEntry.setMessage(sbMessage.toString());
			logEntry.setState(LogEntry.STATE_INFO);
			
			// Logging failures are ignored here as well, so the document is still returned.
			try
			{
				logUtilities.addLogEntry(logEntry);
			}
			catch (Exception ex2)
			{
			}
		}
		
		return document;
	}

	// A null date gives an empty value instead of a NullPointerException
	private String formatDate(SimpleDateFormat format, java.util.Date date)
	{
		return date == null ? "" : format.format(date);
	}
	
	/**
	 * Returns the index data as an xml string format
	 * @param sbMessage
	 * @param jobId
	 * @param jobName
	 * @param searchValue
	 * @param groupTag
	 */
	public String getIndexDataAsXMLString(StringBuffer sbMessage, int jobId, String jobName, String searchValue, String groupTag) throws Exception
	{
		String xmlData                          = null;
		// Exceptions from building the document pass through unchanged; only serialisation errors
		// are wrapped as TransformerException.
		Document document 						= getIndexDataAsXML(sbMessage, jobId, jobName, searchValue, groupTag);
		
		xmlData 								=  docToString(document);
		
		return xmlData;
	}

	
    /**
     * Returns the document as a string (xml) format
     * @param doc
     */
    public String docToString(Document doc) throws TransformerException
    {
        ByteArrayOutputStream baos              = null;
        String xmlData							= null;
        
        try
        {
            baos 								= new ByteArrayOutputStream();
            StreamResult result 				= new StreamResult(baos);
            
            TransformerFactory tf 				= TransformerFactory.newInstance(); 
            Transformer trans 					= tf.newTransformer();
            // The output is indented and declared as ISO-8859-1, and the bytes are later decoded
            // with that same charset.
            trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.transform(new DOMSource(doc), result);
        }
        catch (Exception ex)
        {
            // Any serialisation failure is rethrown as a TransformerException that carries only
            // the original message.
            throw new TransformerException(ex.getMessage());
        }
        finally
        {
            // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read below.
            try { baos.close(); } catch (Exception e1) {}    
        }

        // The bytes are decoded as ISO-8859-1, the encoding named in the XML declaration.
        xmlData								= new String(baos.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        
        // Both the prefix and the suffix must be non-empty, or neither is applied. Only the
        // literal tags <root> and </root> are matched, so a prefix <somexml> with a suffix
        // </somexml> renames the wrapper, while any other spelling of the root tag is left as it
        // is.
        if (xmlPrefix != null && xmlPrefix.length() > 0 && xmlSuffix != null && xmlSuffix.length() > 0)
        {
        	xmlData							= xmlData.replace("<root>", xmlPrefix);
        	xmlData							= xmlData.replace("</root>", xmlSuffix);
        }
        
        return xmlData;
    }
    
}
