/*
 * Gathers host, network and installation facts for a server process and drives a local MongoDB
 * instance through its command-line tools and the Java driver. One shared instance keeps the
 * server IP, ports, database name, domain, a registry of web service entries and a cached Morphia
 * datastore. Most getters fill missing values lazily from DBUtilities server properties. Network
 * lookups walk every interface's addresses and work with the "/a.b.c.d" text that
 * InetAddress.toString produces, which getMongoClient strips before connecting. Backup and restore
 * run mongodump and mongorestore on background threads, zip or unpack the dump folders, and report
 * progress and failures as LogEntry records through LogUtilities.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.SystemInfo;
import com.jaltelio.swingx.mail.SMTPAccount;
import com.jaltelio.transport.TransportSession;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.MongoClusterInfo;
import com.jaltelio.transport.def.Version;
import com.jaltelio.transport.def.WebserviceInfo;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipFile;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Morphia;

import java.util.Base64;

public class SystemUtilities
{
	
	/**
	 * Created lazily by getInstance; the private constructor leaves every field at its initial
	 * value.
	 */
	private static SystemUtilities instance = null;
	/**
	 * Cache for getUserDir; an empty string means the directory has not been worked out yet.
	 */
	private String sUserDir = new String();
	private String serverIP = null ;
	/**
	 * The ports are kept as strings. Null means setServerSettings has not run, which makes the
	 * getters ask DBUtilities to initialise the settings.
	 */
	private String publicPort = null;
	private String managementPort =null;
	private String mongoDBName =null;
	private String domainName = null;
	/**
	 * Filled by addWebserviceInfo and by startWebservice, which appends each attempted service
	 * whether it started or failed.
	 */
	private ArrayList<WebserviceInfo> webserviceInfoList = new ArrayList<WebserviceInfo>();
	private String certificatePort = null;
	/**
	 * Set only once getDatastore has built a datastore from a non-null client. It is volatile so
	 * that a datastore published by one thread is seen by the others.
	 */
	private volatile Datastore cachedDatastore = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static SystemUtilities getInstance()
	{
		if (instance == null)
			instance = new SystemUtilities();
		
		return instance;
	}
	
	private SystemUtilities()
	{}
	
	/**
	 * Hands the stored account name and password to JavaMail whenever a session created with it
	 * needs to authenticate.
	 */
	private class SMTPAuthenticator extends Authenticator 
	{
		private String user = new String();
		private String password = new String();
		
		public SMTPAuthenticator( String user, String password)
		{
			this.user = user;
			this.password= password;
		}

		public PasswordAuthentication getPasswordAuthentication() 
		{
			return new PasswordAuthentication(user, password);
		}  
	}

	/**
	 * Works out the installation directory once and caches it with a trailing separator. It starts
	 * from the working directory and accepts it if the expected jar is there. Otherwise it takes
	 * the first class path entry, makes it absolute, strips a jar or exe file name and a trailing
	 * lib folder, and writes the result back to the user.dir system property.
	 */
	public String getUserDir()
	{
		if (sUserDir.length() > 0)
			return sUserDir;
		
		sUserDir = System.getProperty("user.dir");
		String sSep = System.getProperty("file.separator");
		String sPSet = System.getProperty("path.separator");
		String sPath = System.getProperty("java.class.path");
		
		// check for exe launcher
		int nIndex = sPath.indexOf(".exe");
		// When the class path contains ".exe" and a separator, it is cut back to its last
		// separator here. The shortened value is used below only if the working-directory check
		// fails.
		if (nIndex > -1 && sPath.lastIndexOf(sSep) > -1)
		{
			sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
		}
		
		if (!sUserDir.endsWith(sSep))
			sUserDir += sSep;
		
		// if sUserDir is not the correct ExsoFlow installation path ...
		// ... try to get installation path from the class path
		String sFile = sUserDir + "exsotransport.jar";
		if (!new File(sFile).exists())
		{
			
			// Only the first class path entry is considered. For "lib/a.jar;b.jar" with ";" as the
			// path separator, this leaves "lib/a.jar".
			nIndex = sPath.indexOf(sPSet);
			if ( nIndex > -1)
				sPath = sPath.substring(0, nIndex);
			// a relative entry such as "exsoform.jar" counts from the working directory
			sPath = new File(sPath).getAbsolutePath();
			
			if (sPath.endsWith(".jar"))
				sPath = sPath.substring(0,sPath.lastIndexOf(sSep));
			
			if (sPath.endsWith(".exe"))
				sPath = sPath.substring(0,sPath.lastIndexOf(sSep));
			
			// Example: "C:\inst\lib\a.jar" loses the jar name and becomes "C:\inst\lib". Cutting
			// at the last "lib" then gives "C:\inst\", with its separator kept.
			if (sPath.endsWith("lib") || sPath.endsWith("lib" + sSep))
				sPath = sPath.substring(0,sPath.lastIndexOf("lib"));
			
			if (!sPath.endsWith(sSep))
				sPath += sSep;
			
			// Updating the system property also changes what any other code reading user.dir sees
			// for the rest of the process.
			System.setProperty("user.dir", sPath);
			sUserDir = sPath;
		}
			
		return sUserDir;
	}
	
	/**
	 * Returns the local host name, or an empty string when the lookup fails; the error goes only
	 * to standard output.
	 */
	public String getMaschinenName()
	{
		String sName = new String();
		
		try
		{
			InetAddress iAddress = InetAddress.getLocalHost();
			sName = iAddress.getHostName();
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		
		return sName;
	}
	
	/**
	 * Falls back to "unknown" when reading the property throws, for example under a security
	 * manager that forbids it.
	 */
	public String getOSUserName()
	{
		String sName = new String();
		
		try
		{	
			sName = System.getProperty("user.name");
		}
		catch (Exception ex)
		{
			sName = "unknown";
			System.out.println(ex);
		}
		
		return sName;
	}
	
	/**
	 * Builds a text with the transport version, system details, the Windows domain and the
	 * versions of two helper libraries, then shows it in a Hinweis dialog. Each optional section
	 * is wrapped in its own try, so a failing lookup drops just that section.
	 */
	public static void showSystemInfo()
	{
		String sInfo = new String();
		sInfo = "ExsoFlow.Transport Version " + Version.getVersion() + " vom " + Version.getVersionDate() + ".\r\n\r\n";

		// System Info
		sInfo += new SystemInfo().getInfo();
		sInfo += "\r\n";

		// User Domain
		try	{
			String sEXSOSwing = "user.domain: "+ EXSOSystemFunctions.getWindowsDomainName();
			sInfo += sEXSOSwing + "\r\n\r\n";
		}
		catch (Exception ex)
		{}
		
		// Swing Info
		try
		{
			String sEXSOSwing = "SwingX-Library: " + com.jaltelio.swingx.Version.getVersion()	+ " vom "	+ com.jaltelio.swingx.Version.getVersionDate();
			sInfo += sEXSOSwing + "\r\n\r\n";
		}
		catch (Exception ex)
		{}

		
		// JDBCManager Info
		try
		{
			String sJDBC = "JDBCManager-Library: " + com.jaltelio.jdbcmanager.Version.getVersion()	+ " vom " + com.jaltelio.jdbcmanager.Version.getReleaseDate();
			sInfo += sJDBC + "\r\n\r\n";
		}
		catch (Exception ex)
		{}
		
		new Hinweis(sInfo).show();
	}

	/**
	 * Fills JavaMail properties from the account, adding user and password only when they are
	 * non-empty. Any failure is rethrown as a plain Exception with a prefixed message, so the
	 * original exception type is lost.
	 */
	public void sendLog(String recipients,SMTPAccount  smtpAccount) throws Exception
	{
		try
		{
			Session session = null;
			Properties props = new Properties();

			if (smtpAccount.getSMTPAccount().length() > 0)
				props.put("mail.send.user", smtpAccount.getSMTPAccount());
			
			if (String.valueOf(smtpAccount.getSMTPPassword()).length() > 0)
				props.put("mail.send.password", String.valueOf(smtpAccount.getSMTPPassword()));
			
			// The authentication flag decides the session kind. With it, an SMTPAuthenticator
			// supplies the credentials; without it, a session with no authenticator is created.
			if (smtpAccount.getUseAuthentification() == true)
			{
				props.put("mail.smtp.auth", "true" );
				SMTPAuthenticator authenticator = new SMTPAuthenticator(smtpAccount.getSMTPAccount(), String.valueOf(smtpAccount.getSMTPPassword()));
				session = Session.getInstance(props, authenticator);
			}
			else
			{
				props.put("mail.smtp.auth", "false");
				session = Session.getInstance(props); 
			}
			
			props.put("mail.smtp.host", smtpAccount.getSMTPServer());
			session.setDebug(false);

			new MimeMessage(session);
			return;
		}
		catch (Exception ex)
		{
			throw new Exception("Exception sending log: " + ex.getMessage());
		}
	}
	
	/**
	 * Defaults to IPv4 addresses only.
	 */
	public ArrayList<InetAddress> getAllIPAddresses() throws Exception
	{
		return getAllIPAddresses(true);
	}
	
	/**
	 * Collects every non-loopback address on every interface that answers a reachability probe
	 * within one second. Each probe can block for that second, so the call time grows with the
	 * number of addresses. With ipV4only set, IPv6 addresses are dropped after the probe.
	 */
	public ArrayList<InetAddress> getAllIPAddresses(boolean ipV4only) throws Exception
	{
		ArrayList<InetAddress> ipList = new ArrayList<InetAddress>();

		for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); )
		{
			NetworkInterface networkInterface = networkInterfaces.nextElement();
		  
			for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) 
			{
				InetAddress inetAddress = inetAddresses.nextElement();
				if(inetAddress.isReachable(1000) && !inetAddress.isLoopbackAddress())
				{
					boolean isV4 = false;
					
					if(inetAddress instanceof Inet4Address)
					{
						isV4 = true;
					}
					
					if(ipV4only)
					{
						if(isV4)
						{
							ipList.add(inetAddress);
						}
					}
					else
					{
						ipList.add(inetAddress);
					}
				}
			}
		}

		return ipList;
	}
	
	/**
	 * Returns the stored field unchecked, so it may be null or an address that is no longer
	 * assigned.
	 */
	public String getConfiguredIPAddress() throws Exception
	{
		return serverIP;
	}
	
	/**
	 * Prefers the configured address when an interface still carries it. Otherwise it scans the
	 * interfaces and takes the first non-loopback address of IPv4 length that is reachable within
	 * five seconds. The chosen value is stored in serverIP, so later calls start from it.
	 */
	public String getIPAddress() throws Exception
	{
	      boolean bFound = false;
	      String ip4Address = new String();
	      

	      try
	      {
	    	  ip4Address = serverIP;
	      }
	      catch (Exception e)
	      {}
	      
	      if(ip4Address != null && ip4Address.length() > 0)
	      {
	    	System.out.println("checking if configured ip-address " + ip4Address + " is currently assigned...");
	    	boolean isCurrentlyConfigured = false;
			for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); )
			{
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); )
				{
					InetAddress inetAddress = inetAddresses.nextElement();
					if (inetAddress.toString().equalsIgnoreCase(ip4Address))
					{
						isCurrentlyConfigured = true;
						System.out.println("... ip-address is assigned, using it.");
						// The break leaves only the inner loop; the outer loop keeps running, but
						// the flag stays set.
						break;
					}
				}
			}
			if(isCurrentlyConfigured)
			{
				return ip4Address;
			}
			else
			{
				System.out.println("... ip-address is NOT assigned, looking for alternative addresses...");
			}
	      }

      
      try
		{
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while(networkInterfaces.hasMoreElements())
			{
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while(inetAddresses.hasMoreElements())
				{
					InetAddress inetAddress = inetAddresses.nextElement();
					
					if(inetAddress != null && !inetAddress.isLoopbackAddress())
					{
						String addressType = new String();
						
						// The IPv4/IPv6 label only feeds the console line below; the address is
						// chosen by its length.
						if(inetAddress.toString().indexOf(':') > -1)
						{
							// IPv6
							addressType = "IPv6";
						}
						else if(inetAddress.toString().indexOf('.') > -1)
						{
							// IPv4
							addressType = "IPv4";
						}
						
						System.out.println("   " + networkInterface.getName() + ": " + inetAddress + " " + addressType);
						
						if(inetAddress.toString().length() > 8
						   && inetAddress.toString().length() < 17 )
						{
							// this should be an ip4-address
                            if(inetAddress.isReachable(5000))
                            {
                                ip4Address = inetAddress.toString();												   
                                bFound = true;
                                break;
                            }
                            else
                            {
                                System.out.println(inetAddress.toString() + " is not reachable.");
                            }
						}
					}
				}
				
				// Stops the outer scan once an address is taken, so the first reachable one wins.
				if(bFound)
				{
					break;
				}
			}
		}
		catch (Exception ex)
		{
			throw new Exception("Exception getting IP-Adress: " + ex.getMessage());
		}
		
		// Anything shorter than 9 characters, including a null configured value with nothing
		// found, falls back to the loopback address in the same slash form.
		if (ip4Address == null || ip4Address.length() < 9)
			ip4Address = "/127.0.0.1";
		
		System.out.println("found " + ip4Address);
		serverIP = ip4Address;
		
		return ip4Address;
	}
	
	/**
	 * Resolves the address with leading slashes removed, finds the interface bound to it, and
	 * formats its hardware address as upper-case hex pairs joined by dashes. Example: bytes 0, 26,
	 * -1 give "00-1A-FF", because %02X formats a negative byte as its unsigned value.
	 */
	public String getMacAddress(String ipAddress) throws Exception
	{
    	StringBuffer sbMac = new StringBuffer();

    	while (ipAddress.startsWith("/")) 
			ipAddress = ipAddress.substring(1);
    	
    	try
    	{
    		InetAddress address = InetAddress.getByName(ipAddress);
    		NetworkInterface ni = NetworkInterface.getByInetAddress(address);

    		// A missing interface or hardware address raises a plain Exception with a message. The
    		// catch blocks below rethrow only lookup and socket errors, keeping just their
    		// message.
    		if (ni == null) 
    		{
	    		throw new Exception("Network Interface for the specified address is not found.");
	    	}
	    	
    		byte[] mac = ni.getHardwareAddress();
    		if (mac == null)
    		{
	    		throw new Exception("Address doesn't exist or is not accessible.");
    		}
    		
    		// Convert the bytes to a string
    		for (int i = 0; i < mac.length; i++) 
    		{
            	sbMac.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));        
	    	}
    	} 
    	catch (UnknownHostException e) 
    	{
    		throw new UnknownHostException (e.getMessage());
	    } 
    	catch (SocketException e)
    	{
    		throw new SocketException (e.getMessage());
    	}
    	
      return sbMac.toString();
	}
	
	/**
	 * Starts mongod.exe from the installation's mongo\bin folder, with port, data and log paths
	 * taken from server properties, after creating missing folders and files. The launched process
	 * is stored in TransportSession.mongoProcess. The method returns true only if listing
	 * databases succeeds; the listed names are appended to the log text. With authentication and
	 * the master-check property both set, the cluster is configured afterwards.
	 */
	public boolean startMongoDB(StringBuffer sbLog, boolean useAuthentication) throws IOException, SQLException
	{
		boolean startedSuccessfully = false;
		
		String sSep = System.getProperty("file.separator");
		String mongoEnginePath = EXSOSystemFunctions.getUserDir() + "mongo" + sSep + "bin" + sSep;

		String mongoDBFallbackPath =  EXSOSystemFunctions.getUserDir() + "mongoData";
		String mongoDBPath = DBUtilities.getInstance().getServerProperty("mongoDBPath", mongoDBFallbackPath);
		String mongoLogPath =  mongoDBPath + sSep + "log";
		String mongoLogFile = mongoLogPath + sSep +  "mongolog.log";
		
		String mongoPortStr = DBUtilities.getInstance().getServerProperty("mongoPort", "27017");
		String mongoDBReplicaName = DBUtilities.getInstance().getServerProperty("replicaName", "");
		
		String mongoKeyFilePath = EXSOSystemFunctions.getUserDir() + "cert" + sSep + "server" + sSep;
		String mongoKeyFile = mongoKeyFilePath + "mongodbkeyfile";
		
		boolean mongoMasterCheckProperty = Boolean.parseBoolean(DBUtilities.getInstance().getServerProperty("mongoMasterCheck","false"));
		boolean mongoSecondaryCheckProperty = Boolean.parseBoolean(DBUtilities.getInstance().getServerProperty("mongoSecondaryCheck", "false"));
		
		int mongoDBPort;
		// A non-numeric mongoPort property falls back to 27017, so "27a17" still starts on 27017.
		try
		{
			mongoDBPort = Integer.parseInt(mongoPortStr);
		}
		catch ( Exception e)
		{
			mongoDBPort = 27017;
		}
		
		// The log paths are rebuilt here because they were first derived from the property before
		// it was known to be non-empty.
		if (mongoDBPath==null || mongoDBPath.length() == 0)
		{
			mongoDBPath =  mongoDBFallbackPath;
			mongoLogPath =  mongoDBPath + sSep + "log";
			mongoLogFile = mongoLogPath + sSep +  "mongolog.log";
		}
		
		// mkdir creates only one level, so the parent of each folder must already exist.
		if (!new File(mongoDBPath).exists())
			new File(mongoDBPath).mkdir();
		
		if (!new File(mongoLogPath).exists())
			new File(mongoLogPath).mkdir();
		
		if (!new File(mongoKeyFilePath).exists())
			new File(mongoKeyFilePath).mkdir();
			
		if (!new File(mongoLogFile).exists())
			new File(mongoLogFile).createNewFile();
		
		if (!new File(mongoKeyFile).exists())
			new File(mongoKeyFile).createNewFile();
				
		// A missing executable is only noted in the log; exec below then fails with an IOException
		// that leaves this method.
		if (!new File(mongoEnginePath + "mongod.exe").exists())
			sbLog.append("mongod.exe not found at " + mongoEnginePath + ".\r\n");
		
		ArrayList<String> commandList = new ArrayList<String>();
		commandList.add(mongoEnginePath + "mongod.exe");
		commandList.add("--port");
		commandList.add(String.valueOf(mongoDBPort));
		if(useAuthentication)
		{
			commandList.add("--auth");
			// --replSet and --keyFile are added only together, and only when authentication is on.
			// The replica name falls back to a fixed name when the property is empty.
			if(mongoMasterCheckProperty || mongoSecondaryCheckProperty)
			{
				commandList.add("--replSet");
				commandList.add((mongoDBReplicaName !=null && mongoDBReplicaName.length() > 0) ? mongoDBReplicaName : "exsoflow");
				
				// The key file is overwritten on every start with the MIME Base64 text of a fixed
				// word.
				Base64.Encoder enc = Base64.getMimeEncoder();
				String encKeyFile = enc.encodeToString("ExsoFlow".getBytes("UTF-8"));
				FileUtils.writeStringToFile(new File(mongoKeyFile), encKeyFile);
				commandList.add("--keyFile");
				commandList.add(mongoKeyFile);
			}
		}
		
		commandList.add("--dbpath");
		commandList.add(mongoDBPath);
		commandList.add("--logpath");
		commandList.add(mongoLogPath + sSep + "mongolog.log");
		commandList.add("--oplogSize");
		commandList.add("512");
		commandList.add("--journal");
		// The joined string is only for logging and the debug dialog. exec receives the list, so
		// paths containing spaces stay single arguments.
		String sProcess = String.join(" ", commandList);

		sbLog.append("attempting to start internal MongoDB with command " + sProcess + ".\r\n");
		System.out.println("attempting to start internal MongoDB with command " + sProcess);

		if(TransportSession.getDebugMode())
		{
			new Hinweis(sProcess).show();
		}

		TransportSession.mongoProcess =  Runtime.getRuntime().exec(commandList.toArray(new String[0]));
		String sMessage = "MongoDB started. \r\nPath = " +  mongoEnginePath + "\r\n" +
				  "DBPath = " +  mongoDBPath + "\r\n" +
				  "LogPath = " +  mongoLogPath + "\r\n" + 
				  "Authentication is " +  useAuthentication;
		
		// test if db is present ...
		try
		{
			// checkMongoDBs throws if the server cannot be reached, and that failure is what sets
			// startedSuccessfully to false.
			sMessage += checkMongoDBs();
			startedSuccessfully = true;
		}
		catch ( Exception ex )
		{
			sMessage += "\r\nno databases found!";
			startedSuccessfully = false;
		}
		
		// This parses as mongoMasterCheckProperty & (useAuthentication == true), so both flags
		// must be true; unlike &&, both sides are always evaluated.
		if (mongoMasterCheckProperty & useAuthentication == true)
		{
			MongoClusterUtilities.getInstance().configureCluster();
		}
		
		sbLog.append(sMessage);

		return startedSuccessfully;
	}
	
	/**
	 * Runs the default-path backup on a new thread and returns at once. Exceptions thrown while
	 * preparing the backup are dropped, and the dump itself runs on a further thread started
	 * inside createMongoBackup.
	 */
	public void createMongoOnlineBackup() throws Exception 
	{
		 Thread backupThread = new Thread()
		{
			public void run()
			{
				try
				{
					createMongoBackup();
				}
				catch(Exception e)
				{}
			}
		};
		backupThread.start();
		return ;       
	}
	
	/**
	 * Same as the no-argument form, but dumps into the given folder without creating it first.
	 */
	public void createMongoOnlineBackup(final String mongoDumpPath) throws Exception 
	{
		 Thread backupThread = new Thread()
		{
			public void run()
			{
				try
				{
					createMongoBackup(mongoDumpPath);
				}
				catch(Exception e)
				{}
			}
		};
		backupThread.start();
		return ;       
	}
	
	/**
	 * Reads mongoBackupPath, defaulting to a dump folder beside the mongo tools. It creates that
	 * folder when missing and delegates to the path form.
	 */
	private Thread createMongoBackup () throws SQLException
	{
		String sSep = System.getProperty("file.separator");
		String mongoEnginePath = EXSOSystemFunctions.getUserDir() + "mongo" + sSep + "bin" + sSep;
		String mongoDumpPath = DBUtilities.getInstance().getServerProperty("mongoBackupPath", mongoEnginePath + "dump");

		if (!new File(mongoDumpPath).exists())
			new File(mongoDumpPath).mkdir();
		
		return createMongoBackup (mongoDumpPath);
	}
	
	/**
	 * Builds the mongodump command with credentials from server properties, archives any dump
	 * folder left from an earlier run, prunes old backups and logs the start. It then runs the
	 * dump on a new thread and returns that thread so callers can join it. The thread zips the
	 * fresh dump and deletes the raw files.
	 */
	private Thread createMongoBackup (String mongoDumpPath) throws SQLException
	{
		String sSep = System.getProperty("file.separator");
		String mongoEnginePath = EXSOSystemFunctions.getUserDir() + "mongo" + sSep + "bin" + sSep;

		DBUtilities dbUtilities = DBUtilities.getInstance();
		// The property value read here is discarded.
		dbUtilities.getServerProperty("mongoDBPath", "");

		String mongoDBName = getMongoDBName();
		String mongoAdmin = dbUtilities.getServerProperty("mongoAdmin", "admin");
		String mongoPassword = dbUtilities.getServerProperty("mongoPassword", "ExsoFlow");

		ArrayList<String> commandList = new ArrayList<String>();
		commandList.add(mongoEnginePath + "mongodump.exe");
		commandList.add("--db");
		commandList.add(mongoDBName);
		commandList.add("--username");
		commandList.add(mongoAdmin);
		commandList.add("--password");
		commandList.add(mongoPassword);
		commandList.add("--authenticationDatabase");
		commandList.add("admin");
		commandList.add("--out");
		commandList.add(mongoDumpPath);

		final ProcessBuilder builder = new ProcessBuilder();
		builder.command(commandList);

		// command line for the log, with the password masked
		StringBuilder sbProcess = new StringBuilder();
		// Every token equal to the password is masked, so a user or database name that happens to
		// equal it is masked too.
		for (Iterator<String> processIterator = commandList.iterator(); processIterator.hasNext();)
		{
			String token = processIterator.next();
			if (token.equals(mongoPassword))
			{
				sbProcess.append("********");
			}
			else
			{
				sbProcess.append(token);
			}
			sbProcess.append(" ");
		}
		String sProcess = sbProcess.toString();

		final String mongoDumpFilesPath = mongoDumpPath + sSep + mongoDBName;
	
		try
		{
			// A leftover folder is zipped under a name stamped one minute before now. Its name
			// therefore differs from the one a new dump gets if it finishes within the same
			// minute.
			if(new File(mongoDumpFilesPath).exists())
			{
				File[] dumpFiles = new File(mongoDumpFilesPath).listFiles();
				
				SimpleDateFormat dateFormat =new SimpleDateFormat("ddMMyyyy_HHmm");
				String zipFileName = mongoDumpPath + sSep + mongoDBName + "_" + dateFormat.format(new java.util.Date(System.currentTimeMillis() - 1*60*1000)) + ".zip";
				new FileManager().file2Zip(dumpFiles, zipFileName);
        
				// Only the files are removed; the folder stays, and mongodump writes into it
				// again.
				for(int i = 0; i < dumpFiles.length; i++ )
				{
					dumpFiles[i].delete();
				}
			}

			// delete old backup files
			FileUtilities.getInstance().killOldBackupFiles(new File(mongoDumpPath));
			
			final StringBuffer outputBuffer = new StringBuffer();
			outputBuffer.append("backing up MongoDB to " + mongoDumpPath + "\r\n");
			outputBuffer.append("with command " + sProcess + "\r\n");
			
			try
			{
				LogEntry logEntry = new LogEntry();
				logEntry.setJobNr(0);
				logEntry.setJobName("MongoDB Backup Job");

				StringBuffer sbMessage =new StringBuffer();
				sbMessage.append("Backup started.\r\n" + outputBuffer.toString());
				logEntry.setMessage(sbMessage.toString());
				logEntry.setState(LogEntry.STATE_INFO);

				new LogUtilities().addLogEntry(logEntry);
			}
			catch (Exception e)
			{}			
		}
		catch (Exception ex)
		{}

		// Any failure in the preparation above is dropped, and the dump thread still starts.
		Thread backupThread = new Thread()
		{
			public void run()
			{
				try
				{
					
					StringBuffer outputBuffer = new StringBuffer();

					// Merging stderr into stdout lets one reader drain all output. Reading to the
					// end of the stream keeps the tool from blocking on a full pipe and waits
					// until it closes its output.
					builder.redirectErrorStream(true);
					final Process backupProcess = builder.start();
					BufferedReader outputReader = new BufferedReader(new InputStreamReader(backupProcess.getInputStream()));

			
					String line = new String();
					
					while ((line = outputReader.readLine()) != null)
					{
						outputBuffer.append(line + "\r\n");
					}
					
					if(new File(mongoDumpFilesPath).exists())
					{
						File[] dumpFiles = new File(mongoDumpFilesPath).listFiles();
						SimpleDateFormat dateFormat =new SimpleDateFormat("ddMMyyyy_HHmm");
						// With dump folder D and database "flow", finishing at 14:05 gives
						// D/flow_ddMMyyyy_1405.zip, with the day part filled in from the current
						// date.
						String zipFileName = mongoDumpFilesPath + "_" + dateFormat.format(new java.util.Date(System.currentTimeMillis())) + ".zip";
						new FileManager().file2Zip(dumpFiles, zipFileName);
						for(int i = 0; i < dumpFiles.length; i++ )
							dumpFiles[i].delete();
						// The folder is deleted only after its files, because File.delete removes
						// only empty folders.
						new File(mongoDumpFilesPath).delete();
					}

					try
					{
						LogEntry logEntry = new LogEntry();
						logEntry.setJobNr(0);
						logEntry.setJobName("MongoDB Backup Job");
						logEntry.setMessage("Backup successfully created.\r\n" + outputBuffer.toString());
						logEntry.setState(LogEntry.STATE_INFO);
						
						new LogUtilities().addLogEntry(logEntry);
					}
					catch (Exception e)
					{}			
				}
				catch (Exception ex)
				{
					// Failures of the dump or the zip go into an error LogEntry with the message
					// and every stack frame; a failure to log is dropped.
					try
					{
						LogEntry logEntry = new LogEntry();
						logEntry.setJobNr(0);
						logEntry.setJobName("MongoDB Backup Job");

						StringBuffer sbMessage =new StringBuffer();
						sbMessage.append("Exception in MongoDB BackupJob: " + ex.getMessage());
						    
						StackTraceElement[] stackTraceElement = ex.getStackTrace();
						for(int i = 0; i < stackTraceElement.length; i++)
						{
							sbMessage.append("\r\n" + stackTraceElement[i].toString());
						}
						    
						logEntry.setMessage(sbMessage.toString());
						logEntry.setState(LogEntry.STATE_ERROR);
						new LogUtilities().addLogEntry(logEntry);
					}
					catch(Exception e){}
				}
			}
		};
		backupThread.start();
		return backupThread;
	}
	
	/**
	 * Returns at once; the restore runs on its own thread and reports success or failure only
	 * through LogEntry records. The source, a zip file or a folder, is first copied into a fresh
	 * temp folder named by a random UUID. mongorestore reads that copy, not the given path.
	 */
	public void restoreBackup(final String pathToBackup, final boolean dropTable, final boolean saveBeforeRestore) throws IOException
	{	
		Thread restoreThread = new Thread()
		{
			public void run()
			{
				try
				{
					DBUtilities dbUtilities = DBUtilities.getInstance();
					
					String sSep = System.getProperty("file.separator");
					String mongoEnginePath = EXSOSystemFunctions.getUserDir() + "mongo" + sSep + "bin" + sSep;
					
					dbUtilities.getServerProperty("mongoDBPath", "");
					String mongoDBName = getMongoDBName();
					String mongoAdmin = dbUtilities.getServerProperty("mongoAdmin", "admin");
					String mongoPassword = dbUtilities.getServerProperty("mongoPassword", "ExsoFlow");
				
					String newPathToBackup = pathToBackup;
					if(new File(newPathToBackup).exists())
					{
						String subPath = UUID.randomUUID().toString();
						
						// The folder sits under the directory named by the "temp" environment
						// variable. If that variable is unset, Paths.get throws and the restore
						// ends in the error log.
						Path path = Paths.get(System.getenv("temp"), subPath);
						if (!path.toFile().mkdir())
						{
							throw new IOException("Verzeichnis " + path.toFile().getAbsolutePath() + " konnte nicht erstellt werden.");
						}
						// deleteOnExit removes the folder at JVM exit only if it is empty by then.
						path.toFile().deleteOnExit();
						
						if (newPathToBackup.toLowerCase().endsWith(".zip"))
							new FileManager().zip2File(new ZipFile(newPathToBackup), path.toFile());
						else
						{
							FileUtils.copyDirectory(new File(newPathToBackup), path.toFile());
						}
						newPathToBackup = path.toString();
						// mongorestore below starts only after the pre-restore dump has
						// completed.
						if (saveBeforeRestore)
						{
							// join makes the restore wait until the dump thread returned by
							// createMongoBackup has finished.
							createMongoBackup().join();
						}

						ProcessBuilder builder = new ProcessBuilder();
						ArrayList<String> commandList = new ArrayList<String>();
						commandList.add(mongoEnginePath + "mongorestore.exe");
						commandList.add("--db");
						commandList.add(mongoDBName);
						// --drop makes mongorestore drop each collection before restoring it.
						if (dropTable)
							commandList.add("--drop");
						commandList.add("--username");
						commandList.add(mongoAdmin);
						commandList.add("--password");
						commandList.add(mongoPassword);
						commandList.add("--authenticationDatabase");
						commandList.add("admin");
						// The temp copy is passed as the last, positional argument.
						commandList.add(newPathToBackup);

						builder.command(commandList);

						// command line for the log, with the password masked
						StringBuilder sbProcess = new StringBuilder();
						for (Iterator<String> processIterator = commandList.iterator(); processIterator.hasNext();)
						{
							String token = processIterator.next();
							if (token.equals(mongoPassword))
							{
								sbProcess.append("********");
							}
							else
							{
								sbProcess.append(token);
							}
							sbProcess.append(" ");
						}

						String sProcess = sbProcess.toString();

						StringBuffer outputBuffer = new StringBuffer();
						outputBuffer.append("restoring MongoDB from " + newPathToBackup + "\r\n");
						outputBuffer.append("with command:\r\n" +  sProcess + "\r\n\r\n");

						builder.redirectErrorStream(true);
						Process restoreProcess = builder.start();
						// The output is read to the end before the success entry is written, so
						// that entry carries the tool's full output.
						if (restoreProcess.getInputStream() != null)
						{
							BufferedReader outputReader = new BufferedReader(new InputStreamReader(restoreProcess.getInputStream()));
					
							String line = new String();
							while ((line = outputReader.readLine()) != null)
							{
								outputBuffer.append(line + "\r\n");
							}
						}
						
						LogEntry logEntry = new LogEntry();
						logEntry.setJobNr(0);
						logEntry.setJobName("MongoDB Restore");
						logEntry.setMessage("DB successfully restored.\r\n" + outputBuffer.toString());
						logEntry.setState(LogEntry.STATE_INFO);
						new LogUtilities().addLogEntry(logEntry);

						return;
					}
					else
					{
						// Throwing here routes a missing source into the same error LogEntry as
						// any other failure.
						throw new FileNotFoundException("Die Datei oder das Verzeichnis \"" + pathToBackup + "\" konnte auf dem Server nicht gefunden werden.");
					}
				}
				catch (Exception e)
				{
					try
					{
						LogEntry logEntry = new LogEntry();
						logEntry.setJobNr(0);
						logEntry.setJobName("MongoDB Restore");
				
						StringBuffer sbMessage =new StringBuffer();
						sbMessage.append("Exception in MongoDB Restore: " + e.getMessage());
				    
						StackTraceElement[] stackTraceElement = e.getStackTrace();
						
						for(int i = 0; i < stackTraceElement.length; i++)
						{
							sbMessage.append("\r\n" + stackTraceElement[i].toString());
						}
				    
						logEntry.setMessage(sbMessage.toString());
						logEntry.setState(LogEntry.STATE_ERROR);
						new LogUtilities().addLogEntry(logEntry);
					}
					catch(Exception e1){}}
			}
		};
		
		restoreThread.start();
	}

	/**
	 * Connects with the stored credentials and sends {shutdown: "1"} to the admin database. Any
	 * Throwable is swallowed. An empty result means the command did not complete normally;
	 * "MongoDB stopped." means it returned.
	 */
	public String shutdownMongo() throws UnknownHostException, SQLException
	{
		String sMessage = new String();
		try
		{
			// These two calls only touch the shared instances; their results are not used.
			SystemUtilities.getInstance();
			DBUtilities.getInstance();
			MongoClient mongoClient = getMongoClient();

			DB adminDB = mongoClient.getDB("admin");
			
			BasicDBObject shutdownObject = new BasicDBObject();
			shutdownObject.put("shutdown", "1");
		
			adminDB.command(shutdownObject);
			
			sMessage = "MongoDB stopped.";
		}
		catch (Throwable t)
		{}
		
		return sMessage;
	}

	/**
	 * Builds the client with throwException set, so a client that cannot be built surfaces as
	 * UnknownHostException. Errors while listing also propagate to startMongoDB. Each name is
	 * appended on its own line.
	 */
	private String checkMongoDBs() throws UnknownHostException
	{
		StringBuffer sMessage = new StringBuffer();
		
		MongoClient mongoClient = getMongoClient(true);

		for (String sDB : mongoClient.listDatabaseNames())
		{
			sMessage.append("\r\n"+sDB);
		}
		
		return sMessage.toString();
	}

	/**
	 * A null IP is replaced by getServerIP, which re-checks the currently stored address. The
	 * ports are stored as given, null included.
	 */
	public void setServerSettings(String serverIP, String publicPort, String managementPort, String certificatePort)
	{
		if(serverIP==null)
			serverIP=getServerIP();
		this.serverIP = serverIP;
		this.publicPort = publicPort;
		this.managementPort = managementPort;
		this.certificatePort = certificatePort;
	}

	/**
	 * Re-checks the stored address against the interfaces and stores the outcome. When the check
	 * throws, for instance on a null address, the field is returned unchanged.
	 */
	public String getServerIP() 
	{
		try
		{
			serverIP = checkIPAddress(serverIP);
		}
		catch (Exception e)
		{}
		
		return serverIP;
	}

	public String checkIPAddress(String ipAddress) throws Exception
	{
		if(ipAddress.equals("0.0.0.0"))
		{
			// "0.0.0.0" is not checked
			return ipAddress;
		}

		boolean bFound = false;
		try
		{
			for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); )
			{
				String ip4Address = null;
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); )
				{
					InetAddress inetAddress = inetAddresses.nextElement();
					if (inetAddress != null && inetAddress.getHostAddress().equals(ipAddress.replaceFirst("^/+", "")))
					{
						ip4Address = inetAddress.toString();
						
						bFound = true;
						break;
					}
				}
				if (bFound)
					break;
			}
		}
		catch (Exception ex)
		{
			throw new Exception("Exception getting IP-Adress: " + ex.getMessage());
		}
		
		if (!bFound)
			if (ipAddress.indexOf(":") == -1) // no IPv6-Address
				ipAddress = "0.0.0.0";
		
		return ipAddress;
	}

	/**
	 * When the port is unknown, asks DBUtilities to initialise the server settings, which is
	 * expected to fill the field. Any failure is ignored, and null is returned if the field is
	 * still unset.
	 */
	public String getPublicPort()
	{
		if (publicPort == null)
		{
			try
			{
				DBUtilities.getInstance().initServerSettings();
			}
			catch (Exception e)
			{}
		}
		return publicPort;
	}

	/**
	 * Works like getPublicPort, for the management port.
	 */
	public String getManagementPort()
	{
		if (managementPort == null)
		{
			try
			{
				DBUtilities.getInstance().initServerSettings();
			}
			catch (Exception e)
			{}
		}
		return managementPort;
	}

	/**
	 * Works like getPublicPort, except that the settings are initialised through a newly created
	 * DBUtilities rather than the shared instance.
	 */
	public String getCertificatePort()
	{
		if (certificatePort == null)
		{
			try
			{
				new DBUtilities().initServerSettings();
			}
			catch (Exception e)
			{}
		}
		return certificatePort;
	}

	public void setMongoDBName(String mongoDBName)
	{	
		this.mongoDBName = mongoDBName;
	}
	
	/**
	 * Loads the name from DBUtilities only while the field is null or empty. Once set, by this
	 * path or by setMongoDBName, it is returned without another lookup.
	 */
	public String getMongoDBName()
	{
		DBUtilities dbUtilities = DBUtilities.getInstance();
		if (mongoDBName == null || mongoDBName.length() == 0)
		{
			try
			{
				dbUtilities.initServerSettings();
				mongoDBName = dbUtilities.getMongoDBName();
			}
			catch (Exception e)
			{}
		}
		return mongoDBName;
	}

	public void setDomain(String domainName)
	{
		this.domainName = domainName;
	}

	/**
	 * The field is always overwritten with DBUtilities.getDomain, so a value from setDomain
	 * survives only when that call throws. Initialisation runs first only while the field is
	 * empty.
	 */
	public String getDomain()
	{
		DBUtilities dbUtilities = DBUtilities.getInstance();
		if (domainName == null || domainName.length() == 0)
		{
			try
			{
				dbUtilities.initServerSettings();
			}
			catch (Exception e)
			{}
		}
		try
		{
			domainName = dbUtilities.getDomain();
		}
		catch (Exception e)
		{
		}
		return domainName;
	}
	
	/**
	 * usesCompression comes from the dataCompression property, default "false", and is absent if
	 * reading it throws; serverVersion is always set.
	 */
	public Properties getServerProperties()
	{
		Properties properties = new Properties();
		DBUtilities dbUtilities = DBUtilities.getInstance();
		
		try
		{
			properties.setProperty("usesCompression", dbUtilities.getServerProperty("dataCompression", "false"));
		}
		catch(Exception e)
		{}
		
		properties.setProperty("serverVersion", Version.getVersion());
		
		return properties;	
	}
	
	public void addWebserviceInfo(WebserviceInfo webserviceInfo)
	{
		webserviceInfoList.add(webserviceInfo);
	}

	public void removeWebserviceInfo(WebserviceInfo webserviceInfo)
	{
		webserviceInfoList.remove(webserviceInfo);
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers show up in this registry.
	 */
	public ArrayList<WebserviceInfo> getWebserviceInfoList()
	{
		return webserviceInfoList;
	}
	
	/**
	 * Null or empty input does nothing; otherwise each entry goes through startWebservice in list
	 * order.
	 */
	public void startWebservices(ArrayList<WebserviceInfo> webserviceList) throws Exception
	{
		if(webserviceList == null || webserviceList.size() == 0)
		{
			return;
		}

		for (Iterator<WebserviceInfo> webserviceIterator = webserviceList.iterator(); webserviceIterator.hasNext();)
		{
			WebserviceInfo webserviceInfo = webserviceIterator.next();
			startWebservice(webserviceInfo);
		}
	}
	
	/**
	 * Loads the named class with this class's loader and creates an instance through its
	 * no-argument constructor; that instance is not kept. Success marks the entry running, any
	 * exception marks it as an error, and in both cases the entry is appended to the registry.
	 * Starting the same entry twice therefore lists it twice. An entry without a class name is
	 * neither started nor registered.
	 */
	public void startWebservice(WebserviceInfo webserviceInfo) throws Exception
	{
		ClassLoader classLoader = getClass().getClassLoader();
		String className = webserviceInfo.getServiceClass();
		
		if(className != null)
		{
			try
			{
				Class serviceClass = classLoader.loadClass(className);
				serviceClass.newInstance();
				webserviceInfo.setStatus(WebserviceInfo.STATUS_RUNNING);
				webserviceInfoList.add(webserviceInfo);
			}
			catch(Exception ex)
			{
				webserviceInfo.setStatus(WebserviceInfo.STATUS_ERROR);
				webserviceInfoList.add(webserviceInfo);
			}
		}
	}
	
	/**
	 * Treats Mongo as running when a full read of the Organisation collection succeeds; a null
	 * datastore or any query failure gives false.
	 */
	public boolean isMongoRunning()
	{
		boolean isRunning = false;
		try
		{
			Datastore datastore = getDatastore();
			datastore.find(Organisation.class).asList();
			isRunning = true;
		}
		catch (Exception ex)
		{
			isRunning = false;
		}

		return isRunning;
	}

	/**
	 * Maps the four entity classes and creates a Morphia datastore on the configured database.
	 * Failures are logged through handleException, and null is returned. The datastore is cached
	 * only when a client was obtained, so a failed attempt is retried on the next call.
	 */
	public Datastore getDatastore()
	{
		if (cachedDatastore != null)
			return cachedDatastore;
		Datastore datastore = null;
		try
		{
			SystemUtilities systemUtilities = SystemUtilities.getInstance();
			MongoClient mongoClient = getMongoClient();
			Morphia morphia = new Morphia();
			morphia.map(Organisation.class);
			morphia.map(BusinessUnit.class);
			morphia.map(Employee.class);
			morphia.map(ExsoFormFolderObject.class);
			
			datastore = morphia.createDatastore(mongoClient, systemUtilities.getMongoDBName());
			if (mongoClient != null)
				cachedDatastore = datastore;
		}
		catch (Exception ex)
		{
			handleException (ex);
		}
		
		return datastore;
	}

	public MongoClient getMongoClient() throws UnknownHostException
	{
		return getMongoClient(false);
	}

	public MongoClient getMongoClient(boolean throwException) throws UnknownHostException
	{
		MongoClient mongoClient = null;
		
		try
		{
			SystemUtilities systemUtilities = SystemUtilities.getInstance();
			DBUtilities dbUtilities = DBUtilities.getInstance();
			
			String mongoAdmin = dbUtilities.getServerProperty("mongoAdmin", "admin");
			String mongoPassword = dbUtilities.getServerProperty("mongoPassword", "ExsoFlow");
			String mongoPortStr = dbUtilities.getServerProperty("mongoPort", "27017");

			String serverIP = systemUtilities.getServerIP();
			while (serverIP.startsWith("/"))
				serverIP = serverIP.substring(1);
			
			int mongoDBPort;
			try
			{
				mongoDBPort = Integer.parseInt(mongoPortStr);
			}
			catch ( Exception e)
			{
				mongoDBPort = 27017;
			}

			ServerAddress serverAddress = new ServerAddress(serverIP, mongoDBPort);
			
			List<ServerAddress> mServers=getMongoServerAddresses(serverAddress);
			List<MongoCredential> credentialsList = new ArrayList<MongoCredential>();
			
			// The credential is authenticated against the admin database, whichever database is
			// used later.
			MongoCredential credential= MongoCredential.createCredential(mongoAdmin, "admin", mongoPassword.toCharArray());
			credentialsList.add(credential);
			 mongoClient = new MongoClient(mServers,credentialsList);
		}
		catch (Exception ex)
		{
			if (throwException)
				throw new UnknownHostException (ex.getMessage());
			else
				handleException (ex);
		}
		
		return mongoClient;
	}
	
	/**
	 * The given address always comes first, followed by each cluster entry in list order. An entry
	 * whose port is not a number is logged and skipped without stopping the others.
	 */
	private List<ServerAddress> getMongoServerAddresses(ServerAddress serverAddress)
	{
		List<ServerAddress> mServers=new ArrayList<ServerAddress>();

		mServers.add(serverAddress);
		
		DBUtilities dbUtilities = DBUtilities.getInstance();
		try
		{
			List<MongoClusterInfo> mongoClusters = dbUtilities.getMongoClusterInfoList();
			
			for (MongoClusterInfo mongoClusterInfo : mongoClusters)
			{
				try
				{
					String mongoIp = mongoClusterInfo.getClusterIP();
					int mongoPort = Integer.parseInt(mongoClusterInfo.getClusterPort());
					mServers.add(new ServerAddress(mongoIp, mongoPort));
				}
				catch (Exception ex)
				{
					handleException (ex);
				}
			}
		}
		catch (Exception ex)
		{
			handleException (ex);
		}
		return mServers;
	}

	/**
	 * Writes the exception as an error LogEntry for job 0 under the name "MongoDB", with its
	 * message and one line per stack frame. A failure while logging is swallowed, so callers never
	 * see it.
	 */
	private void handleException (Exception ex)
	{
		try	{
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr(0);
			logEntry.setJobName("MongoDB");
		
			StringBuffer sbMessage = new StringBuffer();
			sbMessage.append("Exception in job: " + ex.getMessage());
		    
			StackTraceElement[] stackTraceElement = ex.getStackTrace();
			for(int i = 0; i < stackTraceElement.length; i++)
			{
				sbMessage.append("\r\n" + stackTraceElement[i].toString());
			}
		    
			logEntry.setMessage(sbMessage.toString());
			logEntry.setState(LogEntry.STATE_ERROR);
			new LogUtilities().addLogEntry(logEntry);
		}
		catch(Exception e){}	
	}
	
}
