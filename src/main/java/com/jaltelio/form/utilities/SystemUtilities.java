package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.Version;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.scan.ScanService;
import com.jaltelio.scan.ScanServiceService;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.SystemInfo;
import com.jaltelio.swingx.translator.Translator;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Provides utilities for common system tasks
 * 
 */
public class SystemUtilities {

	private static SystemUtilities instance = null;	
	/**
	 * This is the default main port. The ScanService port is derived from it by adding 1000.
	 */
	private String localPort = new String("60103");
	private Translator translator = Translator.getInstance();
	
	/**
	 * Default constructor
	 */
	private SystemUtilities() {	
		super();
	}

	
	/**
	 * Gets instance of SystemUtilities
	 * 
	 * @return instance of SystemUtilities
	 */
	public static SystemUtilities getInstance() {
		// Creation is lazy, on the first call, and unsynchronized.
		if (instance == null) instance = new SystemUtilities();
		return instance;		
		
	} // end getInstance
	
	
	/**
	 * Replaces the shared instance, so localPort goes back to "60103". References obtained earlier
	 * still point to the old object.
	 */
	public static void reInit() {
		// Reinitializes instance
		instance = new SystemUtilities();
		
	} // end reInit

	
	
	/**
	 * Shows system info
	 * 
	 */	
	public void showSystemInfo() {
		
	
		String sInfo = new String();

		sInfo = "ExsoForm"+ (char) (174) + " \r\n" +
				   "   Version " + Version.getVersion() + " vom " +  Version.getReleaseDate() + ".\r\n";
		
		try {
			// A failure of the license lookup only goes to standard output, and the rest of the
			// report is still built.
			sInfo += "   Edition: " + LicenseChecker.getInstance().getEditionInfo() + "\r\n";
			sInfo += "   " +  LicenseChecker.getInstance().getCustomerInfo() + "\r\n\r\n";
			sInfo += "   Mehr Information zu ExsoForm" + (char) (174) + " auf www.formsuite.example\r\n\r\n";


		} catch (Exception ignore) {
			System.out.println(ignore);
		}
		
		
		
		
		
		sInfo += "Available processors (cores): " + Runtime.getRuntime().availableProcessors() + "\r\n";

        /* Total amount of free memory available to the JVM */
        sInfo += "Free memory (MB):    " + Runtime.getRuntime().freeMemory()/1048576 + "\r\n";

        /* This will return Long.MAX_VALUE if there is no preset limit */
        long maxMemory = Runtime.getRuntime().maxMemory();
        
        /* Maximum amount of memory the JVM will attempt to use */
        sInfo += "Maximum memory (MB): " +
        		(maxMemory == Long.MAX_VALUE ? "no limit" : maxMemory/1048576 + "\r\n");

        /* Total memory currently in use by the JVM */
        sInfo += "Total memory (MB):   " + Runtime.getRuntime().totalMemory()/1048576 + "\r\n";

        sInfo += new SystemInfo().getInfo();


        sInfo += "\r\n";

        Map<String, String> envMap = System.getenv();
        
        Iterator<String> envIterator = envMap.keySet().iterator();
        
        while (envIterator.hasNext()) {
        	String key = envIterator.next();
        	String value = envMap.get(key);
        	sInfo += key + ": " + value + "\r\n";
        } // end loop until iterator has no more elements
        
        String allUsersDir = System.getenv("%AllUsersProfile%");
        
        
        sInfo += allUsersDir + "\r\n";
        
        sInfo += "\r\n";

        
        try {
        	String sEXSOSwing = "user.domain: " + EXSOSystemFunctions.getWindowsDomainName();
        	sInfo += sEXSOSwing+ "\r\n\r\n";
        	
        } catch (Exception e) {
     	}
		
        
        try {
        	String sEXSOSwing = "SwingX-Library: " + com.jaltelio.swingx.Version.getVersion() + " vom " + com.jaltelio.swingx.Version.getVersionDate();
        	sInfo += sEXSOSwing+ "\r\n";
        	
        } catch (Exception e) {
     	}
		
        
        try {
        	String sJDBC = "JDBCManager-Library: " + com.jaltelio.jdbcmanager.Version.getVersion() + " vom " + com.jaltelio.jdbcmanager.Version.getReleaseDate();
        	sInfo += sJDBC+ "\r\n";
        	
        } catch (Exception e) {
     	}

        
        
        // If the address lookup fails, only the exception message is added and the MAC line is
        // left out.
        try {
        	
        	String sIP = getIPAddress();
        	
        	sInfo += "IPv4: " + sIP + "\r\n";
        	
        	String sMac = getMacAddress(sIP);
        	
        	sInfo += "MAC : " + sMac + "\r\n\r\n";
        	
        	
        } catch (Exception ignore) {
        	sInfo += ignore.getMessage();
        }
        
        try {
        	sInfo += "ExsoFlow-Server: " + EXSOSystemFunctions.getProperty("exsoflow.ip", "/127.0.0.1") + ":" +
        			EXSOSystemFunctions.getProperty("exsoflow.publicport", "8080") +
        			"\r\n";
        	
        } catch (Exception ignore) {
        	sInfo += "no ExsoFlow-Server settings found.\r\n";

        }
        
        
        

        
        
        

        
        
        
     	// analyze application arguments
	    	
     	if (EXSOSystemFunctions.getArgs().length > 0) {

 			// iterate through arguments...
 			sInfo += "Application-Arguments:\r\n";
 			for (int i=0; i < EXSOSystemFunctions.getArgs().length; i++) {
 				
 				sInfo += EXSOSystemFunctions.getArgs()[i] +"\r\n";
 				 				
 			}
		} 			
     	
     	

        
        try {
			sInfo += "\r\n\r\nlocal cache definition: \r\n'SA' is the system schema, other schemas are form-template specific.\r\n\r\n";
			sInfo += DataCacheUtilities.getInstance().getCacheDefinition().toString();

			
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
     	
        
        
        try {
 
	        //read logfile into string 
			String sSep = System.getProperty("file.separator");
			// The log is read from "<machine name>.exsoform.log" in the user's temp subfolder. If
			// reading fails, an error is shown but the dialog still opens.
			String sSystemOutFile = EXSOSystemFunctions.getUserHomeSubFolder("temp") + sSep +
										EXSOSystemFunctions.getMaschinenName() + ".exsoform.log";
			
	        String logFile = new FileManager().file2String(new File(sSystemOutFile));
	        
	        sInfo += "\r\n\r\nLogfile: \r\n" + logFile;
	        
						
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
        
        
        
		new Hinweis(sInfo).show();
		
		
	} // end showSystemInfo

	
	/**
	 * Returns the first non-loopback address whose string form has a length of 9-16
	 * @return IP address, "/127.0.0.1" if not found
	 * @throws Exception
	 */
	public String getIPAddress() throws Exception {
		
        String ip4Address = new String();
        
	    try {
	        boolean bFound = false;
	        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
	        while(networkInterfaces.hasMoreElements()){
	            NetworkInterface networkInterface = networkInterfaces.nextElement();
	            Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
	            while(inetAddresses.hasMoreElements()){
	                InetAddress inetAddress = inetAddresses.nextElement();
	                if(inetAddress!=null){
	                    if((!inetAddress.isLoopbackAddress())){
	                    	
	                    												
	                    	
	                        System.out.println(networkInterface.getName() + ": " + inetAddress + " length: " + inetAddress.toString().length());
	                        if (inetAddress.toString().length() > 8 && inetAddress.toString().length() < 17) {
	                        	ip4Address = inetAddress.toString();
	                        	bFound = true;
	                        	break;
	                        }
	                    }
	                }
	            }
	            if (bFound) break;
	        }
	    } catch (Exception ex) {
	    	throw new Exception("Exception getting IP-Adress: " + ex.getMessage());
	    }
	    
	    // The fallback uses the same "/a.b.c.d" form as a real hit, so callers strip the slash the
	    // same way in both cases.
	    if (ip4Address.length() < 9) {
	    	ip4Address = "/127.0.0.1"; 
	    }
	    
	    return ip4Address;

	} // end getIPAddress

	
	/**
	 * Gets MAC address for IP address
	 * 
	 * @param ipAddress IP address
	 * @return MAC-address
	 * @throws Exception
	 */
	public String getMacAddress(String ipAddress) throws Exception {
		
	    StringBuffer sbMac = new StringBuffer();
	    
	    // cut leading '/'
	    while (ipAddress.startsWith("/")) {
	    	ipAddress = ipAddress.substring(1); 
	    }
	        
	    try {
	    	
	        // Retrieve the address by name
	        InetAddress address = InetAddress.getByName(ipAddress);
	        // Get the network interface for this IP address:
	        NetworkInterface ni = NetworkInterface.getByInetAddress(address);
	        if(ni == null){
	            throw new Exception("Network Interface for the specified address is not found.");
	        } 
	        // Get the MAC address, which is stored as an array of bytes
	        byte[] mac = ni.getHardwareAddress();

	        if(mac == null) {
	            throw new Exception("Address doesn't exist or is not accessible.");
	        }

	        // Iterate through bytes and print in the hexadecimal format:
	        for(int i = 0; i < mac.length; i++) {
	        	// %02X on a byte prints its unsigned value as two upper-case hex digits, so bytes
	        	// 0x00, 0x1A, (byte) 0xFF give "00-1A-FF". The dash is left off after the last
	        	// byte.
	        	sbMac.append(
	            String.format("%02X%s",
	                    mac[i],
	                    (i < mac.length -1  ? "-" : "")
	            ));
	        }

	    } catch (UnknownHostException e) {
	    	throw new UnknownHostException(e.getMessage());

	    } catch (SocketException e){
	        throw new SocketException(e.getMessage());
	    }

	    return sbMac.toString();

	} // end getMacAddress

	
	/**
	 * Sets port (main port) for this application
	 * @param localPort
	 */
	public void setLocalPort(String localPort) {
		this.localPort = localPort;		
	} // end setLocalPort

	
	/**
	 * Gets port (main port) for this application
	 * @return localPort
	 */
	public String getLocalPort() {
		return localPort;		
	} // end getLocalPort

	
	/**
	 * Starts ScanService if not already started. Checks if a ScanService is available and 
	 * starts a new JVM-Process if necessary. 
	 *  
	 * @throws Exception
	 */
	public boolean startScanService() throws Exception {
		
		boolean isAlive = false;
		
		try {      
			ScanServiceService service = new ScanServiceService();		
			ScanService scanner = service.getScanServicePort();

			// if scanService is currently running, than everything is ok...
			
			if (scanner.isAlive().length() > 0) {
				// ScanService is running, localPort is otherwise not needed.
				isAlive = true;
			}
			
		} catch (Exception ex) {
			isAlive = false;
			// exception means that no ScanService is available
		}
		
		if (!isAlive) {
			String sProcess = "";
			String sSep = System.getProperty("file.separator");
			String sPathSep = System.getProperty("path.separator");
			String sUserDir = EXSOSystemFunctions.getUserDir();	
			String sOS = System.getProperty("os.name").toLowerCase();	
			
			// This check is reached only when no ScanService answered, so a service that is
			// already running is still used on other systems.
			if (!sOS.toLowerCase().startsWith("windows")) {
				throw new Exception(translator.translate("Scannen ist derzeit nur mit Microsoft Windows möglich."));
			}
			
			// is it a 64-Bit-operating-system?
			boolean is64Bit = (System.getenv("ProgramW6432") != null);
			
			String sJre32Path = sUserDir + "jre32";
			
			// Only 64-bit Windows sets ProgramW6432. There the jre32 folder under the user dir
			// must exist before a scanner process is started.
			if (is64Bit && ! new File(sJre32Path).exists()) {
				throw new Exception(translator.translate("Auf einem 64-Bit-System muss zum Scannen" + " " +
				"leider die ExsoForm-32-Bit-Java-Runtime installiert sein."));
			}
			
			
			File javaVM = new File(sJre32Path + sSep + "bin" + sSep +"javaw.exe");
			
			if (javaVM.exists()) {
				sProcess = sJre32Path + sSep + "bin" + sSep +"javaw.exe";
				sProcess += " -cp \""+ "exsoformScanService.jar" + sPathSep + sUserDir + "lib" + sSep + "*"+ sPathSep + "\" " +
						"com.jaltelio.scan.Start ";  

			} else {
				// no local java runtime found
				sProcess = "javaw.exe";
				// Without the bundled runtime, javaw.exe is resolved through the system path. The
				// classpath is the same as above: the ScanService jar relative to the working
				// directory plus every jar in the lib folder.
				sProcess += " -cp \""+ "exsoformScanService.jar" + sPathSep + sUserDir + "lib" + sSep + "*"+ sPathSep + "\" " +
						"com.jaltelio.scan.Start ";  
				
			}
			
			// if a process could be successfully determined, try to start it
			if (sProcess.length() > 0) {
				// The ScanService listens 1000 above this application's port, e.g. the default
				// 60103 gives 61103. A non-numeric localPort throws NumberFormatException here,
				// before any process is started.
				String localScannerPort = String.valueOf(new Integer(getLocalPort()) + 1000); // offset for ScanService-Port 
				sProcess += " -localPort=" + localScannerPort;
				ExsoFormSession.scannerProcess = Runtime.getRuntime().exec(sProcess);
			}
			
			// This is set as soon as exec returns, without waiting for the new process to answer,
			// so true means running or just launched.
			isAlive = true; // ScanService is alive now...
		} // end if scanService is not alive

		return isAlive;
			
	} // end startScanService

	
	/**
	 * Sets scanner device name
	 * @param scannerDeviceName
	 */
	public void setScannerDeviceName(String scannerDeviceName) {
		EXSOSystemFunctions.setProperty("scannerDevice", scannerDeviceName);
	}


	
	/**
	 * @return scannerDeviceName
	 */
	public String getScannerDeviceName() {
		return EXSOSystemFunctions.getProperty("scannerDevice");
	}


	/**
	 * Sets camera device name
	 * @param cameraDeviceName
	 */
	public void setCameraDeviceName(String cameraDeviceName) {
		EXSOSystemFunctions.setProperty("cameraDevice", cameraDeviceName);
	}


	
	/**
	 * @return cameraDeviceName
	 */
	public String getCameraDeviceName() {
		return EXSOSystemFunctions.getProperty("cameraDevice");
	}


	/**
	 * Discovers ExsoFlow servers in the network by UDP broadcast and returns their names
	 *  
	 * @return list of server names, empty if no server could be discovered (5 seconds timeout).
	 */
	public ArrayList<String> discoverExsoFlowServers() {
		

        DatagramSocket socket = null;
        String serverAddress = null;
        String serverName = null;
        ArrayList<String> exsoFlowServerList = new ArrayList<String>();
        
        try {
            // Sends the broadcast on the port you choose which is
            // the same port you want your server to listen.
            socket = new DatagramSocket();
            
            // Wait a maximum of 5 seconds for response
            socket.setSoTimeout(5000);

            
            int nPort = 8080;
            
            
            // Broadcast the message over all the network interfaces
            byte[] buf = new String("exsoflow rules!").getBytes();
            
            // This is a limited broadcast to UDP port 8080. Servers must listen there and answer
            // to the sender's address and port.
            InetAddress address = InetAddress.getByName("255.255.255.255");
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, nPort);
            socket.send(packet);               

            
            boolean bRun = true;
            
            while (bRun) {
	            try {
		            // Wait for a response (5 seconds)
		            buf = new byte[256];
		            packet = new DatagramPacket(buf, buf.length);
		            // Blocks at most 5 seconds. The timeout exception is caught below and ends the
		            // loop, as does any other failure while receiving.
		            socket.receive(packet);
		
		            // We have a response
		            String received = new String(packet.getData(), 0, packet.getLength());
		            if (received.startsWith("ExsoFlow")) {
		            	// Skips the "ExsoFlow" prefix and one separator character, e.g. "ExsoFlow
		            	// Server1" gives "Server1".
		            	serverName = received.substring(9);
						serverAddress = packet.getAddress().toString();
		            	exsoFlowServerList.add(serverName);
		            }
	            } catch (Exception ex) {
	            	// finished if a timeout occurs
	            	 bRun = false;
	            }
            }
            
		} catch (Exception ex) {
			new ErrorHandler(ex).show();

		} finally {
            socket.close();
		}
		return exsoFlowServerList;
		
	} // end discoverExsoFlowServers

   
	
	
	
	
	
	
	/**
	 * Creates 'length' random characters
	 * 
	 * @param length
	 * @return randomstring
	 */
	public  String createRandomString(int length) {
		
		String randomString = new String();
		for (int count=0; count < length ; count++) {
			// Math.random()*42 yields 0 to 41, so adding 48 gives codes '0' through 'Y'. That
			// range covers digits, the characters ':' ';' '<' '=' '>' '?' '@' and upper-case A to
			// Y.
			int randomNumber = (int)(Math.random()*42);
			randomNumber = randomNumber + 48;
			
			// Only ':', ';' and '?' are replaced, by a lower-case letter a to z (97 plus 0 to 25).
			// '<', '=', '>' and '@' can still appear. A length of 0 or less returns an empty
			// string.
			if ((char) randomNumber == '?' || (char) randomNumber == ':' || (char) randomNumber == ';') {
				randomNumber = (int)(Math.random()*26);
				randomNumber = randomNumber + 97; 
			}
			
			randomString = randomString + (char) randomNumber;
		}
		
		return randomString;
		
	} // end createRandomString

	
	
	public void createSnapshot(String exportFileName) throws Exception {

		XStream xstream = new XStream();
		xstream.denyTypes(new Class[] { Void.TYPE, Void.class });

		byte[] buffer = new byte[8192];
		
		File zipFile = new File(exportFileName);
		
		String sSep = System.getProperty("file.separator");
		
		DataCacheUtilities dataCacheUtilities = DataCacheUtilities.getInstance();
		ArrayList<ExsoFlowServerInfo> serverList = dataCacheUtilities.getExsoFlowServers();
		
		ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipFile));
		
		// zips additional folders

		FileOutputStream  fileWriter = null;
		
		
		try {
			
	      	String sCertFolder = EXSOSystemFunctions.getUserHomeSubFolder("cert");
						
	      	fileWriter = new FileOutputStream(exportFileName);
						
		     
	      	zipFolder(sCertFolder, outputStream, fileWriter);
			

			// copy serverInfo
			Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
			
			while (serverIterator.hasNext()) {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				String fileName = serverInfo.getServerName() + ".serverInfo";
				String serverXML = xstream.toXML(serverInfo);
				ZipEntry serverEntry = new ZipEntry(fileName);
				outputStream.putNextEntry(serverEntry);
				// Every entry is written in ISO-8859-1, and importSnapshot reads all entries with
				// the same charset. Both sides must change together.
				outputStream.write(serverXML.getBytes("ISO-8859-1"));
			}
						

			// copy personality and certificate

			ArrayList<CertificateData> allPersonalities = dataCacheUtilities.getAllPersonalities();
			
			Iterator<CertificateData> allPersonalitiesIterator = allPersonalities.iterator();

			
			while (allPersonalitiesIterator.hasNext()) {
				CertificateData certificateData = allPersonalitiesIterator.next();
				String organisation = certificateData.getOrganisation().getName();
				String employee = organisation + "." + certificateData.getEmployee().toString();
				String sFilename = ExsoCertificateUtils.createCleanedCommonName(certificateData.getOrganisation().getName()) + "." +
						ExsoCertificateUtils.createCleanedCommonName(certificateData.getEmployee().toString());
				String domain = certificateData.getDomain();
				
				String certDataXML = xstream.toXML(certificateData);

				// The personality entry uses the raw organisation and employee names. On import,
				// the pairing key is built from the deserialized data, not from this entry name.
				ZipEntry certDataEntry = new ZipEntry(employee + "@" + domain + ".personality");
				outputStream.putNextEntry(certDataEntry);
				outputStream.write(certDataXML.getBytes("ISO-8859-1"));
				
				// write certificate
				
				X509Certificate certificate  = dataCacheUtilities.getSessionCertificate(employee, domain);
				String x509XML = xstream.toXML(certificate);
				
				// The certificate entry is named with the cleaned names so the import can pair it
				// with its personality by cutting at "@".
				ZipEntry certEntry = new ZipEntry(sFilename + "@" + domain + ".x509");
				outputStream.putNextEntry(certEntry);
				outputStream.write(x509XML.getBytes("ISO-8859-1"));
				
			} // end loop through all personalities
			
						
			// write exsoform.properties
			String properties = dataCacheUtilities.getPropertiesFromDatabase(true);
			
			if (properties != null && properties.length() > 0) {
				
				ZipEntry propsEntry = new ZipEntry("exsoform.properties");
				outputStream.putNextEntry(propsEntry);
				outputStream.write(properties.getBytes("ISO-8859-1"));
			}			
			
			// write checkedOut ExsoFormContentIndexObjects

			List<ExsoFormContentIndexObject> checkedOutIndexes = dataCacheUtilities.getCheckedOutIndexObjects();

			// Iterate through all checkedOutIndexes...

			Iterator<ExsoFormContentIndexObject> checkedOutIterator = checkedOutIndexes.iterator();
			
			while (checkedOutIterator.hasNext()) {
				 
				ExsoFormContentIndexObject indexObject = checkedOutIterator.next();
				String fileName = indexObject.getFileName();
				String indexXML = xstream.toXML(indexObject);
				ZipEntry indexEntry = new ZipEntry(fileName + ".indexObject");
				outputStream.putNextEntry(indexEntry);
				outputStream.write(indexXML.getBytes("ISO-8859-1"));
				
				Document document = dataCacheUtilities.getContentFromLocalCache(fileName);
				
				TransformerFactory tFactory = TransformerFactory.newInstance();
	    		Transformer transformer = tFactory.newTransformer();
	    		// The declared encoding matches the ISO-8859-1 bytes the import reads back before
	    		// parsing.
	    		transformer.setOutputProperty("encoding", "ISO-8859-1");
	    		DOMSource source = new DOMSource(document);
	    		// Written right after its .indexObject entry under the same file name. The import
	    		// pairs the two by that name.
	    		ZipEntry efcEntry = new ZipEntry(fileName + ".efc");
				outputStream.putNextEntry(efcEntry);
	    		// The transformer writes into the zip entry opened just above.
	    		StreamResult result = new StreamResult(outputStream);
	    		transformer.transform(source, result);
	    		
			}
			
		} catch (Exception ex) {
			new ErrorHandler(ex).show();

		} finally { 
			
			fileWriter.close();
			outputStream.close();
		}

	} // end createSnapshot


	    /**
	     * Zips all the files belonging to the directory <u><b>srcFolder</b></u><br/>
	     * into the given <i><b>zip</b></i> stream
	     *
	     * @param srcFolder the path of the folder which will be compressed
	     * @param zip the ZipOutputStream
	     * @return true if the zip file successfully created. False if there is any 
	     * exception in the process
	     */
	    public boolean zipFiles(String srcFolder, ZipOutputStream zip, FileOutputStream fileWriter) {
	        boolean result = false;
	        try {
	            System.out.println("Program Start zipping the given files");
	            zipFolder(srcFolder, zip, fileWriter);
	            // Errors of any kind are swallowed here, and only the returned boolean reports
	            // them.
	            result = true;
	            System.out.println("Given files are successfully zipped");
	        } catch (Exception e) {
	            System.out.println("Some Errors happned during the zip process");
	        } catch (Throwable e) {
	        }

	        return result;
	    }
	   
	    
	    /**
	     * Compress (zips) all the files in the a particular folder
	     * belongs to the directory given through <i><b>srcFolder</b></i> and
	     * write the compressed file to the <i><b>zip</b></i>
	     *
	     * @param srcFolder the path of the folder which will be compressed
	     * @param zip the ZipOutputStream
	     * @throws Exception
	     */
	    private void zipFolder(String srcFolder, ZipOutputStream zip, FileOutputStream fileWriter) throws Exception {
	        addFolderToZip("", srcFolder, zip);
	        // Flushes after the whole tree is added. The stream stays open so the caller can add
	        // further entries.
	        zip.flush(); // finaly flush the data
	    }
	    

	    
	    /**
	     * @param path relative folder path
	     * @param srcFile path of the file which should be added to the zip target file
	     * @param zip the instance of the ZipOutputStream which used to add the files to zip
	     * @param flag just folder name will be added
	     * @throws Exception
	     */
	    private void addFileToZip(String path, String srcFile, ZipOutputStream zip, boolean flag) throws Exception {
	        
	        File folder = new File(srcFile);
	        if (flag) {
	            // write only folder name if method calls for folder
	            zip.putNextEntry(new ZipEntry(path + "/" +folder.getName() + "/"));
	        } else {    // write file or subfolder might have more files to add
	            if (folder.isDirectory()) {
	                addFolderToZip(path, srcFile, zip);
	            } else {
	                byte[] buf = new byte[1024];
	                int len;
	                FileInputStream in = new FileInputStream(srcFile);
	                zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
	                while ((len = in.read(buf)) > 0) {
	                    zip.write(buf, 0, len);
	                }
	            }
	        }

	    }

	    /*
	     * add a folder to the zip file
	     */
	    
	    /**
	     * @param path folder path will be modified for each sub directory
	     * @param srcFolder folder path
	     * @param zip the instance of ZipOutputStream
	     * @throws Exception
	     */
	    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
	        File folder = new File(srcFolder);
	        /**
	         * Scenario Empty Folder
	         */
	        if (folder.list().length == 0) {
	            System.out.println(folder.getName());
	            // An empty folder is kept as a directory entry ending in "/".
	            addFileToZip(path, srcFolder, zip, true);
	        } else {
	            /**
	             * Otherwise we should recursively write the files
	             */
	            for (String fileName : folder.list()) {
	                if (path.equals("")) {
	                    // At the top level, entries are prefixed with the source folder's own
	                    // name; deeper levels append each folder name. For example, file x in
	                    // ".../cert/d1" becomes "cert/d1/x".
	                    addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip, false);
	                } else {
	                    addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip, false);
	                }
	            }
	        }
	    }
	
	

	// -------------------------------
	// Snapshot import
	// -------------------------------
	
	public StringBuffer importSnapshot(String importFileName) throws Exception {

		DataCacheUtilities dataCacheUtilities = DataCacheUtilities.getInstance();

		ZipFile zipFile = new ZipFile(importFileName);

		XStream xstream = new XStream();
		// Only types under com.jaltelio and java.security.cert may be built by fromXML. Any other
		// type throws, and the per-entry catch blocks below log it and go on with the next entry.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**", "java.security.cert.**" });

		StringBuffer certLog = new StringBuffer();

		try {

			ArrayList<ExsoFlowServerInfo> serverList = new ArrayList<ExsoFlowServerInfo>();	
			ArrayList<CertificateData> certList = new ArrayList<CertificateData>();
			Hashtable<String, X509Certificate> x509Hashtable = new Hashtable<String, X509Certificate>();
			Hashtable<String, String> documentHashtable = new Hashtable<String, String>();
			Hashtable<String, ExsoFormContentIndexObject> indexHashtable = new Hashtable<String, ExsoFormContentIndexObject>();
		
			String certDestination =EXSOSystemFunctions.getUserHomeSubFolder("cert");
			
			String sSep = System.getProperty("file.separator");
			
				
				// All entries are collected first and stored only after the loop. Certificates are
				// paired with personalities by name, and documents with index objects, while entry
				// order in the zip is not fixed. Properties are the exception: they are applied as
				// soon as their entry is read.
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
	
				while (entries.hasMoreElements()) {				
					
					ZipEntry entry = entries.nextElement();
										
					
					if (entry.getName().endsWith(".serverInfo")) {
						
						try {
							InputStream stream = zipFile.getInputStream(entry);
							String serverXML = IOUtils.toString(stream, "ISO-8859-1");
							ExsoFlowServerInfo serverInfo = (ExsoFlowServerInfo)xstream.fromXML(serverXML);
							serverList.add(serverInfo);
							
						} catch (Exception ex) {
							certLog.append("Exception reading serverInfo. \r\n" + ex);
						}

					} else if (entry.getName().endsWith(".personality")) {
												
						try {
							InputStream stream = zipFile.getInputStream(entry);
							String certDataXML = IOUtils.toString(stream, "ISO-8859-1");
							CertificateData certificateData = (CertificateData)xstream.fromXML(certDataXML);
							certList.add(certificateData);

						} catch (Exception ex) {
							certLog.append("Exception reading personality. \r\n" + ex);
						}
						
					} else if (entry.getName().endsWith(".x509")) {
						
						try {
							InputStream stream = zipFile.getInputStream(entry);
							String x509XML = IOUtils.toString(stream, "ISO-8859-1");
							X509Certificate certificate  = (X509Certificate) xstream.fromXML(x509XML);
							
							String entryName = entry.getName();
							
							int nIndex = entryName.indexOf("@");
							
							if (nIndex > -1) entryName = entryName.substring(0, nIndex);
							
							certLog.append(entryName + ", " + certificate.getSubjectDN().getName() + "\r\n");
							
							x509Hashtable.put(entryName, certificate);
							
						} catch (Exception ex) {
							certLog.append("Exception reading certificate. \r\n" + ex);
						}			
						
					} else if (entry.getName().endsWith(".efc")) {
												
						try {
							String entryName = entry.getName();
							// Removes the 4-character ".efc" suffix, e.g. "form1.efc" becomes
							// "form1". The result must equal the index object's file name for the
							// two to be paired below.
							entryName = entryName.substring(0, entryName.length() - 4);
							InputStream stream = zipFile.getInputStream(entry);
							String efcDocument = IOUtils.toString(stream, "ISO-8859-1");
							documentHashtable.put(entryName, efcDocument);

						} catch (Exception ex) {
							certLog.append("Exception reading content file. \r\n" + ex);
						}

					} else if (entry.getName().endsWith(".indexObject")) {
						
						try {
							InputStream stream = zipFile.getInputStream(entry);
							String indexXML = IOUtils.toString(stream, "ISO-8859-1");
							ExsoFormContentIndexObject indexObject = (ExsoFormContentIndexObject)xstream.fromXML(indexXML);
							indexHashtable.put(indexObject.getFileName(), indexObject);
							
						} catch (Exception ex) {
							certLog.append("Exception reading indexObject. \r\n" + ex);
						}	
						
					} else if (entry.getName().endsWith(".properties")) {
						
						try {
							InputStream stream = zipFile.getInputStream(entry);
							String properties = IOUtils.toString(stream, "ISO-8859-1");
							
							// The properties are saved to the database and loaded into the running
							// system at once, before servers, certificates and content are stored.
							dataCacheUtilities.savePropertiesToDatabase(properties, true);
							EXSOSystemFunctions.initProps(true, properties);
							
						} catch (Exception ex) {
							certLog.append("Exception reading properties. \r\n" + ex);
						}	

					} else { // write everything else to the additional content folder
						
							try {
								String entryName = entry.getName();
								String dirs[] = entryName.split("/");
								String certRoot = new File(certDestination).getCanonicalPath() + sSep;
								if (dirs.length > 0) {
									
									// certificate folder found
									String folder = certDestination + sSep + dirs[1];
									// Both checks compare canonical paths with the cert folder
									// plus a separator. A name that resolves outside that folder
									// is refused before any folder or file is created.
									if (!(new File(folder).getCanonicalPath() + sSep).startsWith(certRoot)) {
										throw new IOException("Invalid entry name: " + entry.getName());
									}
									if (!new File(folder).exists()) {
										new File(folder).mkdir();
									}	
								   
									
								}
								
								entryName = certDestination + sSep + dirs[1] + sSep + dirs[2];
								if (!new File(entryName).getCanonicalPath().startsWith(certRoot)) {
									throw new IOException("Invalid entry name: " + entry.getName());
								}
								
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(entryName));

								int read = 0;
								byte[] bytesIn = new byte[8192];

								InputStream inputStream = zipFile.getInputStream(entry);
								
								while ((read = inputStream.read(bytesIn)) != -1) {
									bos.write(bytesIn, 0, read);
								}

								bos.close();
								
							} catch (Exception ex) {
								certLog.append("Exception reading additional content. \r\n" + ex);
							}
						
					} // end additional file				
				

				} // end loop everything found in zipfile
				
				
				
				
				// store exsoFlowServers
				dataCacheUtilities.persistExsoFlowServers(serverList);

				
				
				// store certificates
				Iterator<CertificateData> certIterator = certList.iterator();
				
				while (certIterator.hasNext()) {
					
					try {
						CertificateData certificateData = certIterator.next();
						
						String organisation = certificateData.getOrganisation().getName();
						String employee = organisation + "." + certificateData.getEmployee().toString();
					
						// This must be built exactly like sFilename in createSnapshot and like the
						// key cut from the .x509 entry name, or the lookup below returns null.
						String fileName = ExsoCertificateUtils.createCleanedCommonName(certificateData.getOrganisation().getName()) + "." +
								ExsoCertificateUtils.createCleanedCommonName(certificateData.getEmployee().toString());
						
						X509Certificate certificate = x509Hashtable.get(fileName);
						
						if (certificate != null) {
							dataCacheUtilities.persistCertificate(employee, certificateData, certificate, true);
						} else {
							// A personality without a matching certificate is not stored. The
							// dialog lists what was read up to this point.
							new Hinweis("Zertifikat für " + fileName + " konnte nicht gefunden werden! \r\n" +
										"Vorhandene Einträge sind:\r\n"+
										certLog.toString()).show();
						}

					} catch (Exception ex) {
						certLog.append("Zertifikat konnte nicht eingelesen werden. \r\n" + ex);
					}		
					
				} // end loop until iterator has no more element
				
				
				// store checked out content

				Enumeration<String> documentKeys = documentHashtable.keys();

				while (documentKeys.hasMoreElements()) {
										
					try {
						String documentKey = documentKeys.nextElement();
						String efcDocument = documentHashtable.get(documentKey);
						// A document whose .indexObject entry is missing gets null here. The call
						// below then fails, and the case is logged without stopping the import.
						ExsoFormContentIndexObject indexObject = indexHashtable.get(documentKey);
						
						// check out content
						
						Document documentToCheckOut = null;
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						// imported content must not resolve external entities
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docBuilderFactory.setExpandEntityReferences(false);
					    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					    documentToCheckOut = docBuilder.parse (new InputSource(new StringReader(efcDocument)));
						
					    // cache content and indexObject as checked out, save as file and create .info
					    dataCacheUtilities.addIndexObjectToLocalCache(indexObject.getCurrentDomain(), indexObject, documentToCheckOut, DataCacheUtilities.CACHESTATUS_CHECKEDOUT);

					} catch (Exception ex) {
						certLog.append("Vorgänge konnten nicht eingelesen werden. \r\n" + ex);
					}					
					
					
				}
							
				
		  		
		} catch (Exception ex) {
			// Only failures outside the per-entry catch blocks reach this point. The message
			// carries the log gathered so far.
			throw new Exception("Exception parsing XML: " + ex+"\r\n"+certLog.toString());
		}

		return certLog;

	} // end importSnapshot
	
	
	
	
	
	// -------------------------------
	// Private certificates
	// -------------------------------

	
	/**
	 * Deletes public and private key if present for this signature's user and domain
	 * @param signatureInfo

	 * @throws IOException
	 */
	public void deleteCertificateFile(SignatureInfo signatureInfo) throws IOException {

		// A null signature deletes nothing.
		if (signatureInfo == null) return;
		
		String localPath = "";
		
		String sSep = System.getProperty("file.separator");
		
		String domainName = signatureInfo.getDomain();
		signatureInfo.getOrganisation();
		String userName = signatureInfo.getName();
		
		String fileName = ExsoCertificateUtils.createCleanedCommonName(userName);
		
		try {
			// The domain folder is created if missing. File.delete returns false rather than
			// throwing, so key files that do not exist are ignored.
			if (EXSOSystemFunctions.createUserHomeSubFolder("cert"+sSep+domainName)) {
				localPath = EXSOSystemFunctions.getUserHomeSubFolder("cert"+sSep+domainName);
				
			}	
		} catch (IOException e) {
			throw new IOException(translator.translate("Verzeichnis " + localPath + " kann nicht erstellt werden: ") +
					e);
		}
		
		fileName = localPath + sSep + fileName;

		new File(fileName+".privatekey").delete();
		new File(fileName+".publickey").delete();
		
	} // end deleteCertificateFile
	
	
	 
	/**
	 * Deletes local public and private key if present for this signature's user
	 * @param signatureInfo

	 * @throws IOException
	 */
	public void deleteLocalCertificateFile(SignatureInfo signatureInfo) throws IOException {

		if (signatureInfo == null) return;
		
		String localPath = "";
		
		String sSep = System.getProperty("file.separator");
		
		signatureInfo.getDomain();
		signatureInfo.getOrganisation();
		String userName = signatureInfo.getName();
		
		String fileName = ExsoCertificateUtils.createCleanedCommonName(userName);
		
		try {
			// Same as for the domain folder, but under the fixed "local" subfolder.
			if (EXSOSystemFunctions.createUserHomeSubFolder("cert"+sSep+"local")) {
				localPath = EXSOSystemFunctions.getUserHomeSubFolder("cert"+sSep+"local");
				
			}	
		} catch (IOException e) {
			throw new IOException(translator.translate("Verzeichnis " + localPath + " kann nicht erstellt werden: ") +
					e);
		}
		
		fileName = localPath + sSep + fileName;

		new File(fileName+".privatekey").delete();
		new File(fileName+".publickey").delete();
		
	} // end deleteLocalCertificateFile
	
	
	
	
} // end SystemUtilities
