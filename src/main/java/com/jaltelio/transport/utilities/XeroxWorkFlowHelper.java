/*
 * Handles multipart form uploads for a Xerox workflow endpoint, and every path answers with HTTP
 * 200 and a short status string as the entity: empty for success, an XRX code for failure. putFile
 * reads named parts, keeps the uploaded bytes as either an XST or a PDF buffer depending on size,
 * and then either extracts a UUID from the XST text or records the destination name as the import
 * file name. The byte buffers, UUID and import name are instance state, so one helper carries the
 * result of putFile to later getter calls, and a later upload overwrites it. getDisposition
 * supplies the form field name of each part.
 */
package com.jaltelio.transport.utilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;

public class XeroxWorkFlowHelper {
	/**
	 * Form field names, compared against the name taken from each part's Content-Disposition
	 * header.
	 */
	private static String att_constFormVarNameTheOperation  = "theOperation";
	private static String att_constFormVarNameDestinationName = "destName";	    
	private static String att_constFormVarNameDestinationDirectory = "destDir";	    
	private static String att_constFormVarNameDeleteDirectory = "delDir";	  
	/**
	 * Status strings sent back as the response body.
	 */
	public  static String att_constError = "XRXERROR";
	public  static String att_constErrorBadName = "XRXBADNAME";
	public  static String att_constErrorNotFound = "XRXNOTFOUND";
	public  static String att_constErrorDirExists = "XRXDIREXISTS";
	public  static String att_constOK = "";
	/**
	 * An upload must be longer than this many bytes for putFile to accept it.
	 */
	public  static int    att_constMinByteLength = 30;
	
	/**
	 * Set only by getFormularUUID, when a matching XST line is found.
	 */
	private  String uuid;
    private  byte[] xstAsByte = null;
    private  byte[] pdfAsByte = null;
    private  String importFileName;


	public  Response getFile(List<InputPart> input) {
		try {
			String destName = "";
			String destDir = "";
			
			// only the first part is evaluated
			for (InputPart inputPart : input) {
				MultivaluedMap<String, String> headers = inputPart.getHeaders();
				String inputValue = getDisposition(headers);
				if (inputValue != null) {
				    if (inputValue.equals( att_constFormVarNameDestinationName)) {
				        destName = inputPart.getBodyAsString();
				    }
				    if (inputValue.equals( att_constFormVarNameDestinationDirectory)) {
				        destDir = inputPart.getBodyAsString();
				    }				        
			    }
				String filePath = destDir + destName;
				return Response.status(200).entity(XeroxWorkFlowHelper.att_constErrorNotFound).build();
			}
			
        } catch (Exception e) {
    		// Any exception while reading parts ends in the generic error code, for example when a
    		// part has no Content-Disposition header and getFirst yields null.
    		return Response.status(200).entity( XeroxWorkFlowHelper.att_constError).build();
        }

		return Response.status(200).entity( XeroxWorkFlowHelper.att_constOK).build();
	}
	public  Response makeDir(List<InputPart> input) {		
		return Response.status(200).entity( XeroxWorkFlowHelper.att_constOK).build();
	}
	public  Response listDir(List<InputPart> input) {		
		return Response.status(200).entity( XeroxWorkFlowHelper.att_constOK).build();
	}
		

	/**
	 * Returns the field name from a header such as form-data; name="destName"; filename="a.XST".
	 * The header is split on ';', the segment that starts with "name" after trimming is split on
	 * '=', and its quotes are removed, giving destName. The filename segment starts with
	 * "filename", so it is not matched.
	 */
	private String getDisposition(MultivaluedMap<String, String> headers) {
		String[] contentDisposition = headers.getFirst("Content-Disposition").split(";");

		for (String string : contentDisposition) {
			if ((string.trim().startsWith("name"))) {
				String[] name = string.split("=");
				if (name[1] != null) {
					return name[1].trim().replaceAll("\"", "");
				}
			}
		}
		return null;
	}
	
	public  Response     putFile(List<InputPart> input) {
		     String   destName = "";
             String   destDir  = "";
             int      MAX_FILE_SIZE = 0; // maximum file size
             byte[]   bytes    = null;
             InputStream  inputStream = null;
             
             try {
                 for (InputPart inputPart : input) {
                	 MultivaluedMap<String, String> headers = inputPart.getHeaders();
            		 String inputValue = getDisposition(headers);
            		 
            		// Each name is checked on its own, so the parts may come in any order, and the
            		// loop collects all of them before validation.
            		if ("destName".equals(inputValue)) {
            			destName = inputPart.getBodyAsString();
            		}
            		if ("MAX_FILE_SIZE".equals(inputValue)) {
            			MAX_FILE_SIZE = inputPart.getBody(Integer.class, null);
            		}
            		
                     if ("sendfile".equals(getDisposition(headers))) {
                    	inputStream = inputPart.getBody(InputStream.class, null);                    	
	                    bytes = IOUtils.toByteArray( inputStream);
	                    // Payloads under 10000 bytes go to the XST buffer and larger ones to the
	                    // PDF buffer. The checks below see only the last sendfile part.
	                    if (bytes.length < 10000) // the thin xst
	                    	xstAsByte = bytes;
	                    else
	                    	pdfAsByte = bytes;
                     }
                 }

                 // If no sendfile part was seen, bytes is null and the length check throws, which
                 // the catch turns into XRXERROR. A zero or missing MAX_FILE_SIZE is rejected just
                 // like an empty name.
                 if  (destName.length() > 0 && MAX_FILE_SIZE > 0 && bytes.length > att_constMinByteLength) {
                	 // The match on the last three characters is case-sensitive: "form.XST" takes
                	 // the UUID path, while "form.xst" or "doc.pdf" is stored as the import file
                	 // name. A name shorter than three characters throws and yields XRXERROR.
                	 String checkFileExtension = destName.substring(destName.length() - 3, destName.length());
                	 if (checkFileExtension.equals("XST")) {
                		 // The returned UUID is ignored here because the method already stores it
                		 // through setUUID.
                		 getFormularUUID();
                	 }
                	 else {
                		 setImportFileName(destName);
                	 }
                 }
                 else {
                	 return Response.status(200).entity( XeroxWorkFlowHelper.att_constError).build();
                 }
             } catch (Exception e) {
            	 return Response.status(200).entity( XeroxWorkFlowHelper.att_constError).build();
             }	
	
		return Response.status(200).entity( XeroxWorkFlowHelper.att_constOK).build();
	}

	public Response deleteFile(List<InputPart> input) {
		return Response.status(200).entity( XeroxWorkFlowHelper.att_constOK).build();
	}
	public Response removeDir(List<InputPart> input) {
		return Response.status(200).entity( XeroxWorkFlowHelper.att_constOK).build();
	}

 // search the ThinXST for the UUID of the component to import
    private  String getFormularUUID() {
    	// Returns null when no XST was uploaded, when no line matches, or when reading fails.
    	if (xstAsByte != null) {
	         BufferedReader bfReader = null;    	 
	    	 InputStream byteStream= new ByteArrayInputStream(getXstAsByte());
	    	 
	         bfReader = new BufferedReader(new InputStreamReader(byteStream));
 		     String line = null;
	         try {        
	         	 while ((line = bfReader.readLine()) != null) {
	             System.out.println(line);
	             // A line like     * string MetaDataDefaultValue = "abc"; yields abc: the text
	             // after the first '=' loses its quotes and semicolons and is then trimmed.
	             if (line.startsWith("    * string MetaDataDefaultValue")) {
	            	 String[] metaDataValue  = line.split("=");
	            	 
	            	 if (metaDataValue[1] != null) {
	            		 String uuid = metaDataValue[1].replaceAll("\"", "");
	            		 uuid = uuid.replace(";","").trim();
	            		 setUUID(uuid);
	            		 return uuid;
	            	 }
	             }
	         }
	        }
	        catch (Exception ex) {
	        		return null;
	        		}
    	}
    	return null;
    }  
    private void writeFile(byte[] content, String filename) throws IOException {

        File file = new File(filename);

        if (!file.exists()) {
            file.createNewFile();
        }

        // The stream is opened without append, so content replaces any existing file entirely.
        FileOutputStream fop = new FileOutputStream(file);

        fop.write(content);
        fop.flush();
        fop.close();

    }
	/**
	 * @return the uuid
	 */
	public String getUUID() {
		return uuid;
	}
	/**
	 * @param uuid the uuid to set
	 */
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * @return the xstAsByte
	 */
	public byte[] getXstAsByte() {
		return xstAsByte;
	}
	/**
	 * @param xstAsByte the xstAsByte to set
	 */
	public void setXstAsByte(byte[] xstAsByte) {
		this.xstAsByte = xstAsByte;
	}
	/**
	 * @return the pdfAsByte
	 */
	public byte[] getPdfAsByte() {
		return pdfAsByte;
	}
	/**
	 * @param pdfAsByte the pdfAsByte to set
	 */
	public void setPdfAsByte(byte[] pdfAsByte) {
		this.pdfAsByte = pdfAsByte;
	}
	/**
	 * @return the importFileName
	 */
	public String getImportFileName() {
		return importFileName;
	}
	/**
	 * @param importFileName the importFileName to set
	 */
	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

}
