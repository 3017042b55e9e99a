/*
 * Keeps one ExsoFlowDomainProperties record per ExsoFlow domain and builds, checks and reads it
 * for the rest of the form client. init reads the configured servers from DataCacheUtilities and
 * runs initServerInfo for each one. That method loads the session certificate and the preferred
 * personality, checks the key files, builds a SessionInfo, pings the server and confirms it with a
 * UUID echo. checkExsoFlowServer later re-checks a domain, but answers from lastCheckHashtable
 * when the last check was less than a minute ago. pingExsoFlowServer tries the primary address and
 * then the fallback one, and records which address answered. All readers go through
 * domainPropertiesHashtable, keyed by domain name, and return null, false or a dummy signature
 * when a domain is absent.
 */
package com.jaltelio.form.communications;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.Version;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.restful.CertificateRestfulService;
import com.jaltelio.form.restful.DocumentControlRestfulService;
import com.jaltelio.form.restful.ExsoFormControlRestfulService;
import com.jaltelio.form.restful.SessionRestfulService;
import com.jaltelio.form.utilities.ConnectionStatistics;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.iotools.FileTypeFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.CertificateRestful;
import com.jaltelio.transport.restful.def.DocumentControlRestful;
import com.jaltelio.transport.restful.def.ExsoFormControlRestful;
import com.jaltelio.transport.restful.def.SessionRestful;
import com.thoughtworks.xstream.XStream;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.swing.filechooser.FileSystemView;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FilenameUtils;

/**
 * Reached only through getInstance; every instance method reads or changes the shared per-domain
 * tables below.
 */
public class ConnectivityManager {

	/**
	 * Set on the first successful getInstance call; stays null when the constructor throws, so the
	 * next call tries again.
	 */
	private static ConnectivityManager instance = null;

	private Translator translator = Translator.getInstance();

	/**
	 * True only while checkExsoFlowServerPrivate is running its ping; the finally block there sets
	 * it back to false.
	 */
	private boolean currentlyCheckingServer = false;


	/**
	 * Filled by addConnectionLogEntry in arrival order; getConnectionLog walks it backwards to
	 * print the newest entry first.
	 */
	private ArrayList<String> connectionLog = new ArrayList<>();



	/**
	 * Timestamp that heads each connection log entry, e.g. 05.03.2024 14:07:09 for day, month,
	 * year and 24-hour time.
	 */
	private SimpleDateFormat logTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	private boolean debugMode = false;

	/**
	 * Only stored and returned by its setter and getter in this class.
	 */
	private boolean useServerBasedRenderingInSession = false;


	/**
	 * Domain name to the System.currentTimeMillis() of the last full check; a missing entry counts
	 * as 0, so the next check always pings.
	 */
	private Hashtable<String, Long> lastCheckHashtable = new Hashtable<>();

	/**
	 * Domain name to its properties. Hashtable rejects null keys, which is why several readers
	 * test the domain name for null before calling get.
	 */
	private Hashtable<String, ExsoFlowDomainProperties> domainPropertiesHashtable = new Hashtable<>();



	/**
	 * Domain name to its Base64 certificate text, filled lazily by getBase64SessionCertificate and
	 * dropped for a domain when its personality changes.
	 */
	private Hashtable<String, String> base64CertHashtable = new Hashtable<>();

	/**
	 * Only stored and returned here; no other method reads it.
	 */
	private String currentFolderDomain = null;


	/**
	 * Reads server properties XML and writes SessionInfo and certificates as XML before Base64
	 * encoding; it must be configured before init uses it.
	 */
	private XStream xstream = new XStream();

	/**
	 * ArrayList, so adding the same domain twice keeps two entries, and removeRefreshingDomain
	 * removes one of them per call.
	 */
	private ArrayList<String> refreshingDomains = new ArrayList<>();

	/**
	 * Counts calls to getRefreshingDomainCount; the fourth call resets it to 0 and empties
	 * refreshingDomains.
	 */
	private int countCounter = 0;

	/**
	 * XStream security is set up first, limiting deserialisation to the default permissions plus
	 * com.jaltelio types. init runs last because initServerInfo already parses server XML with it.
	 */
	private ConnectivityManager() throws Exception {
		super();

		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**" });
		xstream.denyTypes(new Class[] {
		void.class, Void.class
		});

		init();
	}

	/**
	 * Rebuilds every domain entry from the local settings. Errors are shown in an ErrorHandler
	 * dialog and not thrown; the dialog carries sbLog, the progress text gathered up to the
	 * failure.
	 */
	public void init() {

		StringBuffer sbLog = new StringBuffer();

		try {

			// Emptied first, so only domains still in the settings, and whose certificate files
			// are found, are present afterwards.
			domainPropertiesHashtable.clear();

			DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();

			try {
				cacheUtilities.checkExsoFlowDomains();
				sbLog.append("domains checked.\r\n");
			} catch (Exception ex) {
				new ErrorHandler("Exception checking domains", ex).show();
			}

			ArrayList<ExsoFlowServerInfo> allServers = cacheUtilities.getExsoFlowServers();


			// With no servers configured, the settings are imported once and the list is read
			// again. If it is still null, the iterator call below throws and the outer catch shows
			// the log.
			if ((allServers == null) || (allServers.size() == 0)) {
				if (cacheUtilities.importExsoFlowSettings()) {
					allServers = cacheUtilities.getExsoFlowServers();
				}
			}

			sbLog.append("server read.\r\n");

			Iterator<ExsoFlowServerInfo> serverIterator = allServers.iterator();

			while (serverIterator.hasNext()) {

				ExsoFlowServerInfo serverInfo = serverIterator.next();

				// The catch sits outside the loop, so an exception for one server leaves every
				// later server in the list without an entry.
				initServerInfo(serverInfo, sbLog);

			}

		} catch (Exception ex) {
			new ErrorHandler(sbLog.toString(), ex).show();
		}

	}

	/**
	 * Normal path: initServerInfo pings the server itself before the echo check.
	 */
	private void initServerInfo(ExsoFlowServerInfo serverInfo, StringBuffer sbLog) throws Exception {
		initServerInfo(serverInfo, sbLog, false);
	}

	/**
	 * Builds a fresh properties object and stores it only when the session certificate, the
	 * preferred personality and both key file types are found. Otherwise the domain gets no entry.
	 * dontPingAgain=true means the caller has just pinged successfully.
	 */
	private void initServerInfo(ExsoFlowServerInfo serverInfo, StringBuffer sbLog, boolean dontPingAgain)
			throws Exception {


		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();

		ExsoFlowDomainProperties domainProperties = new ExsoFlowDomainProperties();

		domainProperties.setDomain(serverInfo.getDomain());
		domainProperties.setServerInfo(serverInfo);

		boolean certificateFilesFound = false;

		try {


			sbLog.append("checking domain certificates.\r\n");

			// A null certificate skips everything below, so certificateFilesFound stays false and
			// the domain is not stored.
			X509Certificate sessionCertificate = cacheUtilities.getSessionCertificate(domainProperties.getDomain());

			sbLog.append("session certificate loaded." + "\r\n");

			domainProperties.setDomainCertificate(sessionCertificate);

			CertificateData certificateData = null;

			if (sessionCertificate != null) {

				certificateData = cacheUtilities.getPreferredPersonality(domainProperties.getDomain());

				domainProperties.setCertificateData(certificateData);

				if (certificateData != null) {

					sbLog.append("checking certificate files for domain " + domainProperties.getDomain() + " ... \r\n");

					// Missing key files are treated as fatal: the cached certificate is deleted, a
					// notice is shown and the process ends.
					certificateFilesFound = checkCertificate(sbLog, serverInfo);

					if (certificateFilesFound) {
						sbLog.append("... succesful.\r\n");
					} else {
						sbLog.append("... NOT succesful!!!\r\n");

						// The delete key is the organisation's string form, a dot, then the
						// employee's string form.
						String name = certificateData.getOrganisation() + "." + certificateData.getEmployee().toString();

						DataCacheUtilities.getInstance().deleteCertificate(name, serverInfo.getDomain());

						new Hinweis(translator.translate(
								"Es gibt ein Problem mit den Zertifikatsdateien \r\n f\u00fcr den Server-Zugriff."
										+ "\r\n Bitte starten Sie ExsoForm neu.")).show();

						// Ends the JVM, so no later step of init or of the caller runs.
						System.exit(0);
					}

					sbLog.append("Certificate for " + certificateData.getEmployee().toString()
							+ " fetched, converting to signatureInfo..." + "\r\n");

					SignatureInfo signatureInfo = convertCertificateDataToSignatureValue(certificateData);
					domainProperties.setSignatureInfo(signatureInfo);

					// Stored as organisation name plus employee, e.g. organisation OrgA and
					// employee EmpB give "OrgA.EmpB"; setCurrentPersonality receives strings in
					// the same form.
					String currentPersonality = certificateData.getOrganisation().getName();
					currentPersonality = currentPersonality + "." + certificateData.getEmployee().toString();
					domainProperties.setCurrentPersonality(currentPersonality);

					sbLog.append("done... (" + currentPersonality + ")" + "\r\n");

					try {

						// Any failure while building the SessionInfo is only logged, and the
						// domain is then stored without session info.
						SessionInfo sessionInfo = new SessionInfo();
						String sValue = new String();

						// checkLicense runs before getEditionInfo, which supplies the edition part
						// of the product name.
						LicenseChecker.getInstance().checkLicense();

						String productName = "ExsoForm " + LicenseChecker.getInstance().getEditionInfo();
						sessionInfo.setProductName(productName);
						sessionInfo.setProductVersion(Version.getVersion());

						sbLog.append("SessionInfo created for " + productName + "\r\n");

						sessionInfo.setCN(certificateData.getEmployee().toString());

						// Falls back to "unknown" when the user.name property cannot be read.
						try {
							sValue = System.getProperty("user.name");
							sessionInfo.setOsUser(sValue);
						} catch (Exception ex) {
							sValue = "unknown";
							sessionInfo.setOsUser(sValue);
						}

						SystemUtilities systemUtilities = SystemUtilities.getInstance();
						try {
							// The MAC address of the current IP address is used; "?" marks a
							// lookup failure.
							String sMac = systemUtilities.getMacAddress(systemUtilities.getIPAddress());
							sessionInfo.setMacAddress(sMac);
						} catch (Exception ex) {
							sessionInfo.setMacAddress("?");
						}

						try {
							// A failure here leaves the user path unset and does not stop the
							// session setup.
							sessionInfo.setPathUser(checkMappedFolder(EXSOSystemFunctions.getUserDir()));
						} catch (Exception ignore) {

						}

						try {

							sbLog.append("creating session..." + "\r\n");

							// One session UID per process, created on first need and reused for
							// every domain that is initialised later.
							if (ExsoFormSession.sessionUID == null) {
								ExsoFormSession.sessionUID = EXSOSystemFunctions.createSession();
							}

							sessionInfo.setSessionUID(ExsoFormSession.sessionUID.toString());

							sbLog.append("created session with UID " + ExsoFormSession.sessionUID.toString() + "\r\n");

						} catch (Exception ex) {
							sbLog.append("no session created: " + ex.toString());

						}

						try {
							sessionInfo.setLoginTime(new Date(System.currentTimeMillis()));
							sessionInfo.setLastActionTime(new Date(System.currentTimeMillis()));
						} catch (Exception ignore) {
						}

						domainProperties.setSessionInfo(sessionInfo);


					} catch (Exception ignore) {
						sbLog.append("no sessionInfo created: " + ignore.getMessage() + "\r\n");
					}

				}

			}

		} catch (Exception ex) {
			new ErrorHandler(sbLog.toString(), ex).show();
			throw new Exception(sbLog.toString() + ex);
		}

		// pingExsoFlowServer dereferences the stored entry without a null check, so the put must
		// come before the ping.
		if (certificateFilesFound) {

			// the ping reads the domain properties (which address to use)
			domainPropertiesHashtable.put(domainProperties.getDomain(), domainProperties);

			sbLog.append(
					"testing server " + serverInfo.getDomain() + "/" + serverInfo.getServerName() + "." + "\r\n");

			boolean bConnected = false;

			try {

				// A caller that has already pinged passes true, and its result stands in for a new
				// ping.
				boolean pingResult = dontPingAgain;

				if (!pingResult) {
					pingResult = pingExsoFlowServer(serverInfo);
				}

				if (pingResult) {

					ExsoFormControlRestfulService exsoFormControlRestfulService = new ExsoFormControlRestfulService(
							serverInfo);
					ExsoFormControlRestful exsoFormControlRestful = exsoFormControlRestfulService.getInterface();

					// The server must echo the random UUID exactly; reachability alone leaves
					// bConnected false.
					UUID checkUID = UUID.randomUUID();
					String exsoFlowResponse = exsoFormControlRestful.checkServer(checkUID.toString());
					if (exsoFlowResponse.equals(checkUID.toString())) {
						bConnected = true;
					}

					// Set whenever the ping succeeded, even when the echo did not match. This
					// per-object timestamp is separate from lastCheckHashtable.
					domainProperties.setLastChecked(System.currentTimeMillis());

					if (bConnected) {

						domainProperties.setConnectionStatus(ExsoFlowDomainProperties.CONNECTION_STATUS_FAST_CONNECTION);

						try {
							String sXML = exsoFormControlRestful.getServerProperties();
							// The missing-key defaults are "false" for compression and "0.0" for
							// the version. On a parse failure the version stays unset, and
							// checkExsoFlowServerPrivate fetches it later. The
							// ConnectionStatistics object is only created on this success path.
							Properties serverProperties = (Properties) xstream.fromXML(sXML);
							String sCompression = serverProperties.getProperty("usesCompression", "false");
							Boolean serverUsesCompression = new Boolean(sCompression);
							domainProperties.setServerUsesCompression(serverUsesCompression);
							String serverVersion = serverProperties.getProperty("serverVersion", "0.0");
							domainProperties.setServerVersion(serverVersion);
							domainProperties.setConnectionStatistics(new ConnectionStatistics());
						} catch (Exception ignore) {
						}

					}

					exsoFormControlRestfulService.close();

				}

			} catch (Exception ex) {
				// The failure goes to the connection log, and the domain is still stored below
				// with whatever status it has.
				sbLog.append(ex + "\r\n");
				addConnectionLogEntry(sbLog.toString());
				bConnected = false;
			}

			sbLog.append("servers checked.\r\n");

			domainPropertiesHashtable.put(domainProperties.getDomain(),
					domainProperties);

		}

	}

	/**
	 * Lazily creates the singleton. If construction fails, the error is printed and shown and null
	 * is returned, so callers must expect null.
	 */
	public static ConnectivityManager getInstance() {

		if (instance == null) {
			try {
				instance = new ConnectivityManager();
			} catch (Exception ex) {
				System.out.println(ex);
				instance = null;
				new ErrorHandler(ex).show();
			}

		}
		return instance;
	}

	/**
	 * Live enumeration over the Hashtable values, in the table's own iteration order.
	 */
	public Enumeration<ExsoFlowDomainProperties> getDomainProperties() {
		return domainPropertiesHashtable.elements();
	}

	public ExsoFlowDomainProperties getDomainProperties(String domainName) {
		return domainPropertiesHashtable.get(domainName);
	}

	/**
	 * Keyed by the object's own domain; replaces any existing entry for that domain.
	 */
	public void setDomainProperties(ExsoFlowDomainProperties domainProperties) {
		domainPropertiesHashtable.put(domainProperties.getDomain(), domainProperties);
	}

	/**
	 * Null when the domain has no entry, i.e. when it was never initialised or its certificate
	 * files were missing.
	 */
	public ExsoFlowServerInfo getServerInfo(String domainName) {

		ExsoFlowServerInfo serverInfo = null;

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		if (domainProperties != null) {
			serverInfo = domainProperties.getServerInfo();
		}
		return serverInfo;
	}

	/**
	 * Switches the signing identity of a domain. It stores the new active personality, reloads its
	 * certificate and signature, re-registers the session on the server under the new CN, and
	 * resets lastChecked to 0. The domain must already have an entry, because get returns null for
	 * an unknown domain and the next line dereferences it.
	 */
	public void setCurrentPersonality(ExsoFlowServerInfo serverInfo, String currentPersonality) throws Exception {

		if ((serverInfo == null) || (currentPersonality == null)) {
			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("You want to change your personality without data??? No way." + "\r\n");
			}

			return;
		}

		String domainName = serverInfo.getDomain();

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		// Read before clearPersonality runs, and reused below to drop and re-add the session.
		SessionInfo sessionInfo = domainProperties.getSessionInfo();

		domainProperties.clearPersonality();

		// Without this, getBase64SessionCertificate would keep returning the previous
		// personality's certificate.
		base64CertHashtable.remove(domainName);

		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession
					.addDebugMessage("changing personality for domain " + domainName + " to " + currentPersonality + "...\r\n");
		}

		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();

		cacheUtilities.setActivePersonality(serverInfo.getDomain(), currentPersonality);
		domainProperties.setCurrentPersonality(currentPersonality);


		// Unlike init, the certificate is looked up by personality and domain, not by domain
		// alone.
		domainProperties.setDomainCertificate(cacheUtilities.getSessionCertificate(currentPersonality, domainName));

		CertificateData certificateData = cacheUtilities.getPreferredPersonality(domainName);

		domainProperties.setCertificateData(certificateData);

		if (certificateData != null) {

			SignatureInfo signatureInfo = convertCertificateDataToSignatureValue(certificateData);
			domainProperties.setSignatureInfo(signatureInfo);

			SessionRestfulService sessionService = new SessionRestfulService(serverInfo);
			SessionRestful sessionControl = sessionService.getInterface();

			if (sessionInfo != null) {

				// Order matters: the drop request carries the old CN, so the CN is changed only
				// after dropSession and before addSession. Both requests send Base64 of the
				// XStream XML, using the platform default charset for the bytes.
				String sXML = xstream.toXML(sessionInfo);
				String base64SessionInfo = DatatypeConverter.printBase64Binary(sXML.getBytes());

				sessionControl.dropSession(base64SessionInfo);

				sessionInfo.setCN(certificateData.getEmployee().toString());
				domainProperties.setSessionInfo(sessionInfo);

				String sNewXML = xstream.toXML(sessionInfo);
				base64SessionInfo = DatatypeConverter.printBase64Binary(sNewXML.getBytes());

				sessionControl.addSession(base64SessionInfo);

				if (ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage("new session registered." + "\r\n");
				}

			} else {
				if (ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage("no sessioninfo found, no session registered." + "\r\n");
				}
			}

			sessionService.close();
		} else {
			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("CertificateData is NULL!" + "\r\n");
			}
		}

		domainProperties.setLastChecked(0);

		domainPropertiesHashtable.put(domainName, domainProperties);

		try {
			getCurrentCN(serverInfo.getDomain());
		} catch (Exception ignore) {
		}

	}

	/**
	 * Returns only the employee's string form, not the "organisation.employee" form that
	 * setCurrentPersonality stores. There is no null guard here, and Hashtable.get throws a
	 * NullPointerException for a null key.
	 */
	public String getCurrentPersonality(String domainName) {

		String currentPersonality = null;
		CertificateData certificateData = null;

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		if (domainProperties != null) {
			certificateData = domainProperties.getCertificateData();
			currentPersonality = certificateData.getEmployee().toString();
		}

		return currentPersonality;
	}

	public String getCurrentCN(String domainName) {
		String currentCN = null;

		// a template without domain has no domain properties (the Hashtable takes no null key)
		ExsoFlowDomainProperties domainProperties = domainName == null ? null : domainPropertiesHashtable.get(domainName);

		if (domainProperties != null) {
			CertificateData certificateData = domainProperties.getCertificateData();
			currentCN = certificateData.getEmployee().toString();
		}

		return currentCN;
	}

	/**
	 * Collects the OU values of the session certificate's subject. The DN is split on commas and
	 * each token is trimmed of spaces, e.g. "CN=EmpB, OU=Dev, ou=Ops, O=OrgA" gives ["Dev", "Ops"]
	 * because the prefix test ignores case. On an error the dialog is shown and the values found
	 * so far are returned.
	 */
	public String[] getCurrentOU(String domainName) {

		ArrayList<String> ouList = new ArrayList<String>();

		try {
			X509Certificate certificate = getSessionCertificate(domainName);

			if (certificate != null) {

				String sDN = certificate.getSubjectDN().getName();
				String[] sTokens = sDN.split(",");

				for (int i = 0; i < sTokens.length; i++) {

					while (sTokens[i].startsWith(" ")) {
						sTokens[i] = sTokens[i].substring(1);
					}

					while (sTokens[i].endsWith(" ")) {
						sTokens[i] = sTokens[i].substring(0, sTokens[i].length() - 1);
					}

					if (sTokens[i].toUpperCase().startsWith("OU=")) {
						String ouName = sTokens[i].substring(3);

						ouList.add(ouName);
					}
				}
			}
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}

		String[] ouArray = new String[ouList.size()];
		for (int i = 0; i < ouArray.length; i++) {
			ouArray[i] = ouList.get(i);
		}

		return ouArray;
	}

	/**
	 * Null for a null or unknown domain; a stored entry is expected to carry certificate data.
	 */
	public Employee getCurrentEmployee(String domainName) {

		Employee employee = null;
		CertificateData certificateData = null;

		ExsoFlowDomainProperties domainProperties = domainName == null ? null : domainPropertiesHashtable.get(domainName);

		if (domainProperties != null) {
			employee = domainProperties.getCertificateData().getEmployee();
		}

		return employee;
	}

	/**
	 * Prefers the certificate held in memory and falls back to the local cache. The fallback also
	 * runs for a null or unknown domain name.
	 */
	public X509Certificate getSessionCertificate(String domainName) throws Exception {

		X509Certificate sessionCertificate = null;

		ExsoFlowDomainProperties domainProperties = domainName == null ? null : domainPropertiesHashtable.get(domainName);
		if (domainProperties != null) {
			sessionCertificate = domainProperties.getDomainCertificate();
		}

		if (sessionCertificate == null) {
			sessionCertificate = DataCacheUtilities.getInstance().getSessionCertificate(domainName);
		}

		return sessionCertificate;
	}

	/**
	 * Cached per domain after the first encoding; a null domain skips the cache lookup. Returns
	 * null when no certificate is found.
	 */
	public String getBase64SessionCertificate(String domainName) throws Exception {

		String base64SessionCertificate = null;

		if (domainName != null) {
			base64SessionCertificate = base64CertHashtable.get(domainName);
		}

		if (base64SessionCertificate == null) {

			X509Certificate sessionCertificate = getSessionCertificate(domainName);
			if (sessionCertificate != null) {
				String sXML = xstream.toXML(sessionCertificate);
				base64SessionCertificate = DatatypeConverter.printBase64Binary(sXML.getBytes());
				base64CertHashtable.put(domainName, base64SessionCertificate);
			}
		}

		return base64SessionCertificate;

	}

	/**
	 * A null server is answered with false before any lookup.
	 */
	public boolean checkExsoFlowServer(ExsoFlowServerInfo serverInfo) throws Exception {
		if (serverInfo == null) {
			return false;
		}
		return checkExsoFlowServerPrivate(serverInfo);
	}

	/**
	 * False for a null domain or a domain without an entry; otherwise the check uses the stored
	 * server info.
	 */
	public boolean checkExsoFlowServer(String domainName) throws Exception {

		if (domainName == null) {
			return false;
		}

		ExsoFlowServerInfo serverInfo = getServerInfo(domainName);
		if (serverInfo == null) {
			return false;
		}
		return checkExsoFlowServer(serverInfo);
	}

	/**
	 * Every status other than DISCONNECTED counts as connected, including SLOW_CONNECTION.
	 */
	public boolean getExsoFlowConnectionStatus(String domainName) {

		if (domainName == null) {
			return false;
		}

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		if (domainProperties == null) {
			return false;
		}


		if (domainProperties.getConnectionStatus() != ExsoFlowDomainProperties.CONNECTION_STATUS_DISCONNECTED) {
			return true;
		}

		return false;

	}

	/**
	 * Only a false argument has an effect. It marks the domain DISCONNECTED and removes its
	 * last-check time, so the next checkExsoFlowServer really pings. Passing true changes nothing.
	 */
	public void setExsoFlowConnectionStatus(String domainName, boolean isConnected) {

		if (!isConnected) {

			ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

			if (domainProperties != null) {
				domainProperties.setConnectionStatus(ExsoFlowDomainProperties.CONNECTION_STATUS_DISCONNECTED);
				domainPropertiesHashtable.put(domainName, domainProperties);
			}

			lastCheckHashtable.remove(domainName);
		}
	}

	/**
	 * Returns false without any network access when the domain has no preferred personality or no
	 * entry. Within 60 s of the last check, the stored status is returned. Otherwise it pings,
	 * reinitialises a domain coming back from DISCONNECTED, rates its speed and fetches a missing
	 * server version.
	 */
	private boolean checkExsoFlowServerPrivate(ExsoFlowServerInfo serverInfo) throws Exception {

		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("Prüfe Erreichbarkeit des Servers " + serverInfo.getServerName()
					+ ", Domäne " + serverInfo.getDomain());
		}

		CertificateData preferredCertificateData = DataCacheUtilities.getInstance()
				.getPreferredPersonality(serverInfo.getDomain());

		if (preferredCertificateData == null) {

			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage(
						"Keine präferierte Persönlichkeit in Domäne " + serverInfo.getDomain());
			}

			return false;
		}

		StringBuffer sbCheck = new StringBuffer();
		String exceptionHeader = "Exception checking connectivitity to ExsoFlow: ";

		if (serverInfo == null) {
			sbCheck.append("no serverinfo given!\r\n");
			throw new Exception(exceptionHeader + sbCheck.toString());
		}

		boolean bConnected = false;

		String domainName = serverInfo.getDomain();

		if (domainName == null) {
			sbCheck.append("no domain fouond in serverinfo!\r\n");
			throw new Exception(exceptionHeader + sbCheck.toString());
		}

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		if (domainProperties == null) {

			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("Domäneninfo für " + serverInfo.getDomain() + " nicht gefunden.");
			}

			return false;
		}


		// Example: last check at 1,000,000 ms and now at 1,030,000 ms gives 30,000 < 60,000, so
		// the cached status is returned. A domain never checked uses 0 and always pings.
		Long lastCheck = lastCheckHashtable.get(domainName);

		if (lastCheck == null) {
			lastCheck = new Long(0);
		}

		// checks within the last minute are answered from the cache
		if ((System.currentTimeMillis() - lastCheck) < 60000) {


			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("Letzter Zugriff noch frisch, gebe Verbindungsdaten aus dem Cache zurück.");
			}

			return getExsoFlowConnectionStatus(serverInfo.getDomain());
		}

		try {

			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("Prüfe Verbindung zum Server " + serverInfo.getServerName()
						+ ", Domäne " + serverInfo.getDomain());
			}

			currentlyCheckingServer = true;

			try {
				bConnected = pingExsoFlowServer(serverInfo);
			} catch (Exception ignore) {

				addConnectionLogEntry("checking connection to server " + serverInfo.getDomain() + "."
						+ serverInfo.getServerName() + "\r\n" + ignore);

				bConnected = false;
			}

			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("Ergebnis: " + String.valueOf(bConnected));
			}

			if (bConnected) {

				if ((domainProperties == null) || (domainProperties.getConnectionStatus() == ExsoFlowDomainProperties.CONNECTION_STATUS_DISCONNECTED)) {

					// Only a domain marked DISCONNECTED is rebuilt. true skips a second ping,
					// since the ping above has just succeeded.
					initServerInfo(serverInfo, sbCheck, true);

					if (ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage("Prüfe Verbindungsgeschwindigkeit.");
					}

					// The speed test decides between SLOW and FAST after reconnecting; see
					// checkIfConnectionIsSlow for the thresholds.
					if (checkIfConnectionIsSlow(domainProperties.getDomain())) {
						domainProperties.setConnectionStatus(ExsoFlowDomainProperties.CONNECTION_STATUS_SLOW_CONNECTION);
					} else {
						domainProperties.setConnectionStatus(ExsoFlowDomainProperties.CONNECTION_STATUS_FAST_CONNECTION);
					}

					if (ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage("Prüfung abgeschlossen.");
					}
				}

				// Runs when initServerInfo could not read the server properties. A failure here
				// also makes the method return false.
				if ((domainProperties.getServerVersion() == null) || (domainProperties.getServerVersion().length() == 0)) {
					try {
						CertificateRestfulService certificateRestfulService = new CertificateRestfulService(serverInfo);
						CertificateRestful certificateRestful = certificateRestfulService.getInterface();
						String sServerProperties = certificateRestful.getServerProperties();
						Properties serverProperties = (Properties) xstream.fromXML(sServerProperties);
						String sCompression = serverProperties.getProperty("usesCompression", "false");
						boolean serverUsesCompression = new Boolean(sCompression);
						domainProperties.setServerUsesCompression(serverUsesCompression);
						String serverVersion = serverProperties.getProperty("serverVersion", "0.0");
						domainProperties.setServerVersion(serverVersion);
						certificateRestfulService.close();
					} catch (Exception ex) {
						addConnectionLogEntry("checking connection to server " + serverInfo.getDomain() + "."
								+ serverInfo.getServerName() + "\r\n" + ex);
						bConnected = false;
					}
				}

			} else {
				// A failed ping marks the domain DISCONNECTED, so getExsoFlowConnectionStatus
				// reports false until a later check succeeds.
				domainProperties.setConnectionStatus(ExsoFlowDomainProperties.CONNECTION_STATUS_DISCONNECTED);
			}

		} finally {

			// Runs on success, failure and exception alike, so a failed check is also cached for
			// 60 s by the timestamp stored here.
			addConnectionLogEntry("checking connection to server " + serverInfo.getDomain() + "."
					+ serverInfo.getServerName() + "\r\n");

			domainPropertiesHashtable.put(domainProperties.getDomain(), domainProperties);

			lastCheckHashtable.put(serverInfo.getDomain(), new Long(System.currentTimeMillis()));

			currentlyCheckingServer = false;
		}

		return bConnected;

	}

	/**
	 * One SignatureInfo for every personality in the local cache, across all domains, in the order
	 * getAllPersonalities returns them.
	 */
	public SignatureInfo[] loadSignatures() throws Exception {

		ArrayList<SignatureInfo> values = new ArrayList<>();

		ArrayList<CertificateData> personalityList = DataCacheUtilities.getInstance().getAllPersonalities();

		Iterator<CertificateData> personalityIterator = personalityList.iterator();

		while (personalityIterator.hasNext()) {

			CertificateData certificateData = personalityIterator.next();

			SignatureInfo signatureInfo = convertCertificateDataToSignatureValue(certificateData);

			values.add(signatureInfo);

		}

		SignatureInfo[] signatureValue = new SignatureInfo[values.size()];

		for (int i = 0; i < signatureValue.length; i++) {
			try {
				signatureValue[i] = values.get(i);
			} catch (Exception ignore) {
			}
		}

		return signatureValue;

	}

	/**
	 * A null domain takes whichever entry the Hashtable enumeration yields first. With no stored
	 * signature, a gray "Dummy" placeholder is returned.
	 */
	public SignatureInfo getCurrentSignatureInfo(String domainName) throws Exception {

		SignatureInfo signatureInfo = null;
		ExsoFlowDomainProperties domainProperties = null;

		if (domainName == null) {
			if (!domainPropertiesHashtable.isEmpty())
				domainProperties = domainPropertiesHashtable.elements().nextElement();
		} else {
			domainProperties = domainPropertiesHashtable.get(domainName);
		}

		if (domainProperties != null) {
			signatureInfo = domainProperties.getSignatureInfo();
		}

		if (signatureInfo == null) {

			signatureInfo = new SignatureInfo();

			signatureInfo.setName("Dummy");
			signatureInfo.setState(SignatureInfo.STATE_NONE);
			signatureInfo.setBorderColor(Color.lightGray);
			signatureInfo.setStateDescription("temporäre Version");
			signatureInfo.setStatusIcon("wf_none.png");
			signatureInfo.setDate(new Date(System.currentTimeMillis()));
			signatureInfo.setIcon("signature_big_gray.png");

		}

		return signatureInfo;

	}

	/**
	 * Uses the first entry in Hashtable enumeration order, which is not a chosen domain. Falls
	 * back to the same gray "Dummy" placeholder as getCurrentSignatureInfo.
	 */
	public SignatureInfo getRandomSignatureInfo() throws Exception {

		SignatureInfo signatureInfo = null;

		boolean createInfo = true;

		if (domainPropertiesHashtable.size() > 0) {
			try {
				ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.elements().nextElement();
				if (domainProperties != null) {
					signatureInfo = domainProperties.getSignatureInfo();

					if (signatureInfo != null) {
						createInfo = false;
					}
				}
			} catch (Exception ignore) {
				createInfo = true;
			}

		}

		if (createInfo) {

			signatureInfo = new SignatureInfo();

			signatureInfo.setName("Dummy");
			signatureInfo.setState(SignatureInfo.STATE_NONE);
			signatureInfo.setBorderColor(Color.lightGray);
			signatureInfo.setStateDescription("temporäre Version");
			signatureInfo.setStatusIcon("wf_none.png");
			signatureInfo.setDate(new Date(System.currentTimeMillis()));
			signatureInfo.setIcon("signature_big_gray.png");

		}

		return signatureInfo;

	}

	/**
	 * Keeps the domain signature's name, but sets the state, colour, description, status icon,
	 * icon and date to the temporary gray values. Without a stored signature, a new one named
	 * "temporär" is built.
	 */
	public SignatureInfo createTemporarySignature(String domainName) throws Exception {

		SignatureInfo signatureInfo = null;

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		if (domainProperties != null) {
			signatureInfo = domainProperties.getSignatureInfo();
		}

		if (signatureInfo != null) {

			signatureInfo.setState(SignatureInfo.STATE_NONE);
			signatureInfo.setBorderColor(Color.lightGray);
			signatureInfo.setStateDescription("temporäre Version");
			signatureInfo.setStatusIcon("wf_none.png");
			signatureInfo.setDate(new Date(System.currentTimeMillis()));
			signatureInfo.setIcon("signature_big_gray.png");
		} else {

			signatureInfo = new SignatureInfo();

			signatureInfo.setName("temporär");
			signatureInfo.setState(SignatureInfo.STATE_NONE);
			signatureInfo.setBorderColor(Color.lightGray);
			signatureInfo.setStateDescription("temporäre Version");
			signatureInfo.setStatusIcon("wf_none.png");
			signatureInfo.setDate(new Date(System.currentTimeMillis()));
			signatureInfo.setIcon("signature_big_gray.png");

		}

		return signatureInfo;

	}

	/**
	 * A model with one step, number 1, that allows only STATE_NONE.
	 */
	public WorkflowModel createBasicWorkflowModel() {

		WorkflowModel workflowModel = new WorkflowModel();

		WorkflowStep creatorStep = new WorkflowStep();

		creatorStep.setNumber(1);
		creatorStep.setName("Bearbeiten");
		creatorStep.addState(SignatureInfo.STATE_NONE);

		workflowModel.addStep(creatorStep);

		return workflowModel;

	}

	/**
	 * Each call gets a new random UID and an empty root group named "formdata".
	 */
	public DataModel createDataModel() {

		DataModel dataModel = new DataModel();
		dataModel.setUID(UUID.randomUUID());

		Datagroup rootEntry = new Datagroup();
		rootEntry.setName("formdata");

		dataModel.setRootEntry(rootEntry);

		return dataModel;

	}

	/**
	 * Business units are joined with commas after the last comma is cut off, e.g. units A and B
	 * give "A,B", and no units give "". The colour code picks the icon: R, G, B and Y have
	 * self-signed variants, V, W and O do not, and any other code gets gray. The colour code and
	 * the unit list must not be null.
	 */
	public SignatureInfo convertCertificateDataToSignatureValue(CertificateData certificateData) {

		SignatureInfo signatureInfo = new SignatureInfo();


		signatureInfo.setDomain(certificateData.getDomain());

		Employee employee = certificateData.getEmployee();

		if (employee != null) {
			signatureInfo.setName(employee.toString());
		}

		Organisation organisation = certificateData.getOrganisation();

		if (organisation != null) {
			signatureInfo.setOrganisation(organisation.getName());
		}

		ArrayList<BusinessUnit> units = certificateData.getBusinessUnits();
		String sUnit = new String();

		for (int i = 0; i < units.size(); i++) {
			BusinessUnit unit = units.get(i);
			sUnit = sUnit + unit.getName() + ",";
		}

		if (sUnit.length() > 0)
			sUnit = sUnit.substring(0, sUnit.length() - 1);

		signatureInfo.setUnit(sUnit);

		String colorCode = certificateData.getColorCode();


		signatureInfo.setSelfSigned(certificateData.getSelfSigned());


		if (colorCode.equals("R")) {
			if (certificateData.getSelfSigned()) {
				signatureInfo.setIcon("signature_big_red_self.png");
			} else {
				signatureInfo.setIcon("signature_big_red.png");
			}
		} else if (colorCode.equals("G")) {
			if (certificateData.getSelfSigned()) {
				signatureInfo.setIcon("signature_big_green_self.png");
			} else {
				signatureInfo.setIcon("signature_big_green.png");
			}
		} else if (colorCode.equals("B")) {
			if (certificateData.getSelfSigned()) {
				signatureInfo.setIcon("signature_big_blue_self.png");
			} else {
				signatureInfo.setIcon("signature_big_blue.png");
			}
		} else if (colorCode.equals("Y")) {
			if (certificateData.getSelfSigned()) {
				signatureInfo.setIcon("signature_big_yellow_self.png");
			} else {
				signatureInfo.setIcon("signature_big_yellow.png");
			}
		} else if (colorCode.equals("V")) {
			signatureInfo.setIcon("signature_big_violett.png");
		} else if (colorCode.equals("W")) {
			signatureInfo.setIcon("signature_big_brown.png");
		} else if (colorCode.equals("O")) {
			signatureInfo.setIcon("signature_big_orange.png");
		} else {
			signatureInfo.setIcon("signature_big_gray.png");
		}

		signatureInfo.setStatusIcon("wf_none.png");

		return signatureInfo;

	}

	/**
	 * Each entry is stored as the timestamp line, the text and a line break.
	 */
	public void addConnectionLogEntry(String entry) {
		String sTimestamp = new String(logTimeFormat.format(new Date(System.currentTimeMillis())));
		entry = sTimestamp + "\r\n" + entry + "\r\n";
		connectionLog.add(entry);
	}

	/**
	 * Newest entry first, with a blank line after each entry.
	 */
	public String getConnectionLog() {

		StringBuffer logBuffer = new StringBuffer();

		for (int i = connectionLog.size() - 1; i >= 0; i--) {
			logBuffer.append(connectionLog.get(i));
			logBuffer.append("\r\n");
		}

		return logBuffer.toString();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean getDebugMode() {
		return debugMode;
	}

	/**
	 * False for a domain without an entry.
	 */
	public boolean getServerUsesCompression(String domainName) {

		boolean serverUsesCompression = false;

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);
		if (domainProperties != null) {
			serverUsesCompression = domainProperties.getServerUsesCompression();
		}
		return serverUsesCompression;

	}

	public void setUseServerBasedRenderingInSession(boolean useServerBasedRenderingInSession) {
		this.useServerBasedRenderingInSession = useServerBasedRenderingInSession;
	}

	public boolean getUseServerBasedRenderingInSession() {
		return useServerBasedRenderingInSession;
	}

	/**
	 * The manualRefresh property set to true always reports slow. Stored statistics above 0 decide
	 * with a limit of 50. Without statistics, a test download is timed. Example: 1,500 ms is slow,
	 * 800 ms is fast, and a failed download returns -1 and so counts as fast.
	 */
	public boolean checkIfConnectionIsSlow(String domainName) {


		if (new Boolean(EXSOSystemFunctions.getProperty("manualRefresh", "false"))) {
			return true;
		}

		double kilobytesPerSecond = 0;

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		if (domainProperties != null) {
			ConnectionStatistics connectionStatistics = domainProperties.getConnectionStatistics();
			if (connectionStatistics != null) {
				kilobytesPerSecond = connectionStatistics.getCurrentSpeed();
			}
		}


		boolean isSlow = false;

		if (kilobytesPerSecond > 0) {

			if (kilobytesPerSecond < 50) {
				isSlow = true;
			}

		} else {

			// no statistics yet, measure a test download instead
			long lTime = checkConnectionBandwith(domainName);

			if (lTime > 1000) {
				isSlow = true;
			}
		}


		return isSlow;
	}

	public void setCurrentFolderDomain(String currentFolderDomain) {
		this.currentFolderDomain = currentFolderDomain;
	}

	@Deprecated
	public String getCurrentFolderDomain() {
		return currentFolderDomain;
	}

	/**
	 * Only transfers above 10,000 bytes change the status, using integer bytes per millisecond
	 * with a limit of 100. Example: 20,000 bytes in 400 ms gives 50, which is slow; in 100 ms it
	 * gives 200, which is fast. 0 ms throws an ArithmeticException, which is caught and leaves the
	 * status unchanged. The entry must already hold statistics.
	 */
	public void addSpeedData(String domainName, long bytes, long milliseconds) {

		ExsoFlowDomainProperties domainProperties = domainPropertiesHashtable.get(domainName);

		if (domainProperties != null) {
			ConnectionStatistics connectionStatistics = domainProperties.getConnectionStatistics();
			connectionStatistics.addSpeedData(bytes, milliseconds);
			domainProperties.setConnectionStatistics(connectionStatistics);

			if (bytes > 10000) {
				try {
					long speed = bytes / milliseconds;

					if (speed < 100) {
						domainProperties.setConnectionStatus(ExsoFlowDomainProperties.CONNECTION_STATUS_SLOW_CONNECTION);
					} else {
						domainProperties.setConnectionStatus(ExsoFlowDomainProperties.CONNECTION_STATUS_FAST_CONNECTION);
					}
				} catch (Exception ignore) {
				}
			}

			domainPropertiesHashtable.put(domainName, domainProperties);
		}

	}

	/**
	 * Times one getTestData call and feeds the character count and the elapsed time into
	 * addSpeedData. Returns -1 on any exception, including an unknown domain.
	 */
	public long checkConnectionBandwith(String domainName) {

		long lTime = 0;

		try {
			ExsoFlowServerInfo serverInfo = getServerInfo(domainName);

			DocumentControlRestfulService documentService = new DocumentControlRestfulService(serverInfo);
			DocumentControlRestful documentControl = documentService.getInterface();

			long startTime = System.currentTimeMillis();
			String sTest = documentControl.getTestData();
			long endTime = System.currentTimeMillis();

			lTime = endTime - startTime;


			ConnectivityManager.getInstance().addSpeedData(domainName, sTest.length(), lTime);

			documentService.close();

		} catch (Exception ex) {
			lTime = -1;
		}

		return lTime;
	}

	public boolean pingExsoFlowServer(ExsoFlowServerInfo serverInfo) throws Exception {

		boolean pingSuccessful = false;
		ExsoFlowDomainProperties domainProperties = getDomainProperties(serverInfo.getDomain());
		String primaryAddress = serverInfo.getServerName();
		String secondaryAddress = serverInfo.getFallbackIP();


		if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
			primaryAddress = serverInfo.getFallbackIP();
			secondaryAddress = serverInfo.getServerName();
		}

		String primaryURL = "https://" + primaryAddress + ":" + serverInfo.getPublicPort() + "/"
				+ "documentControl";
		String secondaryURL = "https://" + secondaryAddress + ":" + serverInfo.getPublicPort() + "/"
				+ "documentControl";

		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("Pinging " + primaryURL);
		}

		try {

			URL url = new URL(primaryURL);
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
			HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

			// Delegates to the default verifier and only adds a debug message on success, so the
			// result is unchanged.
			httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {

				public boolean verify(String arg0, SSLSession arg1) {

					boolean verified = defaultVerifier.verify(arg0, arg1);

					if (verified && ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage(primaryURL + " successful with certificate.");
					}

					return verified;
				}
			});

			httpsURLConnection.setRequestMethod("HEAD");
			httpsURLConnection.setConnectTimeout(1000);
			httpsURLConnection.connect();
			pingSuccessful = true;
		} catch (Exception ex) {


			// a certificate error still means the server answered
			if (ex.getMessage().endsWith("unable to find valid certification path to requested target")
					|| ex.getMessage().endsWith("No subject alternative names present")
					|| ex.getMessage().contains("java.security.cert.CertificateException: No name matching")) {

				if (ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage(primaryURL + " successful without certificate.");
				}

				pingSuccessful = true;

			}
			else if (ex instanceof SocketTimeoutException || ex instanceof ConnectException
					|| ex instanceof NoRouteToHostException) {

				// Without a fallback address, a connection failure on the first address ends the
				// ping with false.
				if ((serverInfo.getFallbackIP() == null) || serverInfo.getFallbackIP().trim().equals("")) {
					pingSuccessful = false;

					if (ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage("Exception pinging " + primaryURL + ex);
					}
				} else {
					try {
						URL url = new URL(secondaryURL);
						HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
						HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

						httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {

							public boolean verify(String arg0, SSLSession arg1) {

								boolean verified = defaultVerifier.verify(arg0, arg1);

								if (verified && ExsoFormSession.getDebugMode()) {
									ExsoFormSession.addDebugMessage(
											"Fallback address " + secondaryURL + " successful with certificate.");
								}

								return verified;
							}
						});

						httpsURLConnection.setRequestMethod("HEAD");
						httpsURLConnection.setConnectTimeout(2000);
						httpsURLConnection.connect();

						// remember the address that answered
						if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
							domainProperties.setServerAddressToUse(ExsoFlowDomainProperties.USE_PRIMARY_ADDRESS);
						} else {
							domainProperties.setServerAddressToUse(ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS);
						}

						// Stored back so the next ping starts with the address that just answered.
						setDomainProperties(domainProperties);

						pingSuccessful = true;
					} catch (Exception exfallback) {
						// On the fallback address only these two certificate messages count as
						// reachable; the "No name matching" case from the first attempt falls
						// through to failure here.
						if (exfallback.getMessage().endsWith("unable to find valid certification path to requested target")
								|| exfallback.getMessage().endsWith("No subject alternative names present")) {

							if (ExsoFormSession.getDebugMode()) {
								ExsoFormSession.addDebugMessage(primaryURL + " successful without certificate.");
							}

							if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
								domainProperties.setServerAddressToUse(ExsoFlowDomainProperties.USE_PRIMARY_ADDRESS);
							} else {
								domainProperties.setServerAddressToUse(ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS);
							}

							setDomainProperties(domainProperties);

							pingSuccessful = true;

						} else if (exfallback.getMessage().equals("connect timed out")
								|| exfallback.getMessage().equals("Connection refused: connect")
								|| exfallback.getMessage().equals("No route to host: connect")) {
							pingSuccessful = false;
						} else {
							if (ExsoFormSession.getDebugMode()) {
								ExsoFormSession.addDebugMessage("Last attempt failed: " + exfallback);
							}
							pingSuccessful = false;
						}

					}

				}

			}
			else {

				// Any other error counts as unreachable and is printed to standard output as well.
				pingSuccessful = false;

				String message = "Exception pinging server " + serverInfo.getServerName()
						+ ": " + ex + "\r\nMessage is: '" + ex.getMessage() + "'";

				System.out.println(message);

				if (ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage(message);
				}
			}
		}

		return pingSuccessful;
	}

	/**
	 * Forces the next checkExsoFlowServer call to ping instead of answering from the one-minute
	 * cache.
	 */
	public void resetExsoFlowConnectionStatus(String domainName) {
		lastCheckHashtable.remove(domainName);
	}

	/**
	 * Returns paths starting with \\ unchanged. Otherwise the display name of the path's drive
	 * prefix is split on spaces; with more than two parts, the second part without parentheses
	 * becomes the root and the first part follows it. Example: display name "share (\\host) (Z:)"
	 * and path Z:\apps\exso give \\host\share\exso. Shorter names return "".
	 */
	public String checkMappedFolder(String appDir) throws Exception {

		String result = "";
		String sSep = System.getProperty("file.separator");

		try {
			if (appDir.startsWith("\\\\")) {
				return appDir;
			}

			FileSystemView fsv = FileSystemView.getFileSystemView();
			String mappedFolder = fsv.getSystemDisplayName(new File(FilenameUtils.getPrefix(appDir)));

			String[] mappedPath = mappedFolder.split(" ");

			if (mappedPath.length > 2) {
				String root = mappedPath[1].replace("(", "").replace(")", "");
				File folder = new File(appDir);
				result = root + sSep + mappedPath[0] + sSep + folder.getName();
			}

		} catch (Exception e) {
			throw new Exception(e);
		}
		return result;
	}

	public void addRefreshingDomain(String domain) {
		refreshingDomains.add(domain);
	}

	public void removeRefreshingDomain(String domain) {
		refreshingDomains.remove(domain);
	}

	public boolean isDomainRefreshing(String domain) {
		return (refreshingDomains.contains(domain));
	}

	/**
	 * Every fourth call empties the list first: calls 1 to 3 return the current size, and call 4
	 * resets the counter and returns 0.
	 */
	public int getRefreshingDomainCount() {

		countCounter++;

		if (countCounter > 3) {
			countCounter = 0;
			clearRefreshingDomains();
		}

		return refreshingDomains.size();
	}

	public void clearRefreshingDomains() {
		refreshingDomains.clear();
	}

	/**
	 * Lists each configured domain without a preferred personality, one per line; a lookup error
	 * also counts as missing.
	 */
	public StringBuffer getDomainsWithoutCertificate() throws Exception {

		StringBuffer sbMessage = new StringBuffer();

		ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
		Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();

		while (serverIterator.hasNext()) {

			ExsoFlowServerInfo serverInfo = serverIterator.next();

			boolean hasCertificate = false;
			try {
				CertificateData preferredCertificateData = DataCacheUtilities.getInstance()
						.getPreferredPersonality(serverInfo.getDomain());
				if (preferredCertificateData != null) {
					hasCertificate = true;
				}
			} catch (Exception ex) {
				hasCertificate = false;
			}

			if (!hasCertificate) {
				sbMessage.append(serverInfo.getDomain());
				sbMessage.append("\r\n");
			}

		}

		return sbMessage;
	}

	/**
	 * The domain folder under the user-home cert folder must hold at least one .privatekey and one
	 * .publickey file. Both tests always run, so both messages can be logged. A missing folder
	 * makes list return null, which counts as no files.
	 */
	public boolean checkCertificate(StringBuffer sbLog, ExsoFlowServerInfo serverInfo) {

		boolean checked = true;
		String sCertFolder = null;

		try {
			sCertFolder = EXSOSystemFunctions.getUserHomeSubFolder("cert");
		} catch (IOException e1) {

			sbLog.append(translator.translate("Problem beim Erzeugen des Verzeichisses ") + sCertFolder + "!\r\n");

			checked = false;

			return checked;
		}

		String sSep = System.getProperty("file.separator");

		if (!sCertFolder.endsWith(sSep)) {
			sCertFolder += sSep;
		}

		sCertFolder += serverInfo.getDomain() + sSep;

		sbLog.append("Untersuche Ordner " + sCertFolder + "...\r\n");

		File certFolderFile = new File(sCertFolder);
		FileTypeFilter fileTypeFilter = new FileTypeFilter(".privatekey");

		String[] allFiles = certFolderFile.list(fileTypeFilter);

		if ((allFiles == null) || (allFiles.length == 0)) {
			sbLog.append(translator.translate("Zertifikatsdatei(en) (*.privatekey) nicht gefunden!\r\n"));
			checked = false;
		}

		fileTypeFilter = new FileTypeFilter(".publickey");
		allFiles = certFolderFile.list(fileTypeFilter);

		if ((allFiles == null) || (allFiles.length == 0)) {
			sbLog.append(translator.translate("Zertifikatsdatei(en) (*.publickey) nicht gefunden!\r\n"));
			checked = false;
		}

		return checked;

	}

	/**
	 * Takes the text after the first "cn=", in any case, up to the next comma. Example:
	 * "CN=EmpB,OU=Dev,O=OrgA" gives "EmpB". Without any cn=, the first RDN is returned whole, e.g.
	 * "OU=Dev".
	 */
	public String getCN(X509Certificate certificate) {
		String sSubject = certificate.getSubjectX500Principal().getName();

		int nIndex = sSubject.toLowerCase().indexOf("cn=");
		if (nIndex > -1) {
			sSubject = sSubject.substring(nIndex + 3);
		}

		nIndex = sSubject.indexOf(",");
		if (nIndex > -1) {
			sSubject = sSubject.substring(0, nIndex);
		}

		return sSubject;
	}
}
