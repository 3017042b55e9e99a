package com.jaltelio.sqltools;

import com.jaltelio.iotools.FileManager;
import com.jaltelio.iotools.FileTypeFilter;
import com.jaltelio.iotools.Safe;
import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.jdbcmanager.JdbcDriverManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.translator.Translator;
import com.sun.security.auth.module.NTSystem;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Action;
import javax.swing.JFrame;

import java.util.Base64;

/**
 * Systemfunktionen: Verwaltung der Programmparameter, Benutzerverzeichnisse,
 * Sessions und Konfigurationsdateien.
 */
public class EXSOSystemFunctions {

	/**
	 * Enthält alle Parameter des Programms
	 * 
	 */
	static Properties pSystem = new Properties();

	/**
	 * Maschinenname
	 */
	static String machineName = new String();

	/**
	 * Windows-Domäne
	 */
	static String domainName = new String();

	/**
	 * Benutzername
	 */
	static String userName = System.getProperty("user.name");

	/**
	 * Typ des Datenbankservers
	 */
	static String dbTyp = new String();

	/**
	 * A connection string to be used instead
	 */
	static String sConnectionString = new String();

	/**
	 * Flag to show if password has to be saved
	 */
	static boolean bSavePassword = false;

	static String sLastPath = new String();

	static int nUserProperties = 0;

	static String sApplicationName = new String();

	static boolean useDomainName = false;

	static String propsFilename = new String();

	static String[] appArgs = new String[0];

	static boolean safeInitialized = false;

	private static ArrayList<JFrame> framesToCloseOnExit = new ArrayList<JFrame>();

	private static Action preShutdownAction = null;

	/**
	 * Ermittelt die Parameter des Programms. Diese werden aus der gleichnamigen
	 * Datei in der Anwenderumgebung gelesen.
	 * 
	 */
	public static void initProps() throws Exception {
		initProps(false);
	}

	/**
	 * Ermittelt die Parameter des Programms. Diese werden aus der gleichnamigen
	 * Datei in der Anwenderumgebung gelesen.
	 * 
	 */
	public static void initProps(boolean useDomainIfAvailable) throws Exception {

		// Stays true when conf already exists; it only becomes false if mkdir fails, and then the
		// user directory itself is used as the configuration directory.
		boolean bConf = true;

		String sSep = System.getProperty("file.separator");
		String sPath = System.getProperty("java.class.path");

		String sUserDir = EXSOSystemFunctions.getUserDir();
		if (!(new File(sUserDir + "conf")).exists()) {
			bConf = (new File(sUserDir + "conf")).mkdir();
		}
		if (bConf) {
			sUserDir += "conf" + sSep;
		}

		// The settings files, the backup and the domain file are all written here below, so
		// missing write rights abort initialisation before any file is touched.
		if (!(new File(sUserDir)).canWrite()) {
			throw new Exception(Translator.getInstance().translate(
					"Auf das Konfigurationsverzeichnis " + sUserDir + " bestehen keine Schreibrechte!"));
		}

		// Reduces the class path to its directory part, e.g. "/opt/app/app.jar" becomes
		// "/opt/app/"; the result is not used further in this method.
		int nIndex = sPath.lastIndexOf(sSep);
		if (nIndex > -1) {
			sPath = sPath.substring(0, nIndex + 1);
		}

		// Must run before the file name is built, because a non-empty domain replaces the machine
		// name in the name of the settings file when useDomainName is set.
		domainName = getWindowsDomainName();

		try {
			machineName = InetAddress.getLocalHost().getHostName();
		} catch (Exception ex) {
			machineName = "unknown";
			System.out.println("Problem bei Ermittlung des Maschinennamens: " + ex.getMessage());
		}

		try {
			userName = System.getProperty("user.name");
		} catch (Exception ex) {
			userName = "unknown";
			System.out.println("Problem bei Ermittlung des Benutzernamens: " + ex.getMessage());
		}

		boolean bUserFile = true;

		if (sApplicationName.length() == 0) {
			sApplicationName = "exsoproduct";
		}
		String domainBackupFileName = new String();
		// The static flag useDomainName decides here; the parameter useDomainIfAvailable is not
		// read. Example: user "anna", domain "CORP", application "exsoproduct" gives
		// "anna.CORP.exsoproduct.properties".
		if (useDomainName) {
			if (domainName != null && domainName.length() > 0) {
				propsFilename = sUserDir + userName + "." + domainName + "." + sApplicationName + ".properties";
				// The domain file is only named when a domain is known; otherwise its name stays
				// empty and the existence check below refers to an empty path.
				domainBackupFileName = sUserDir + userName + "." + machineName + "." + "domain.properties";
			} else
				propsFilename = sUserDir + userName + "." + machineName + "." + sApplicationName + ".properties";
		} else {
			propsFilename = sUserDir + userName + "." + machineName + "." + sApplicationName + ".properties";
		}
		FileManager fileManager = new FileManager();
		File fProps = new File(propsFilename);
		File backupFile = new File(propsFilename + ".bak");
		// An existing settings file is first copied to ".bak", so the last version read survives a
		// broken write in saveProps.
		if (fProps.exists()) {
			if (backupFile.exists())
				backupFile.delete();
			fileManager.copyFile(fProps, backupFile);
		} else if (backupFile.exists()) {
			fileManager.copyFile(backupFile, fProps);
		} else {
			File templateFile = new File(sUserDir + sApplicationName + ".properties");
			if (templateFile.exists()) {
				fileManager.copyFile(templateFile, fProps);
			}
			if (!fProps.exists())
				fProps.createNewFile();
			bUserFile = false;
		}

		File domainBackupFile = new File(domainBackupFileName);
		// Stores "user@domain" encrypted, so that getWindowsDomainName can still find the domain
		// later when NTSystem returns none. An existing file is never overwritten.
		if (!domainBackupFile.exists() && useDomainName && domainName != null && domainName.length() > 0) {
			try {
				String cryptedDomain = ExsoCrypt.encrypt(userName + "@" + domainName);
				BufferedWriter writer = new BufferedWriter(new FileWriter(domainBackupFile));
				writer.write(cryptedDomain);
				writer.close();
			} catch (Exception ex) {
				System.out.println(ex);
			}
		}

		try {
			// Properties.load adds to pSystem without removing earlier keys, so values from a
			// previous call remain unless the file sets them anew.
			pSystem.load(new FileInputStream(fProps));
		} catch (Exception ex) {
			throw new Exception("Properties could not be loaded: " + ex);
		}

		if (!bUserFile) {
			// Overwrites any password from a template with the encrypted form of "user@", which
			// getSqlPassword reads back as an empty password.
			setSqlPassword("");
		}

		try {
			// An error in the driver manager is only printed, so the settings stay usable without
			// it.
			JdbcDriverManager.init();
		} catch (Exception ex) {
			System.out.println("Fehler beim Initialisieren des JdbcDriverManagers: " + ex.getMessage());
		}

		checkDirs();
	}

	/**
	 * Ermittelt die Parameter des Programms. Diese werden aus einem String
	 * gelesen.
	 * 
	 */
	public static void initProps(boolean useDomainIfAvailable, String propertiesString) throws Exception {
		// Loads only when text is given; null or "" leaves pSystem as it is, and checkDirs still
		// runs.
		if (propertiesString != null && propertiesString.length() > 0) {
			pSystem.load(new StringReader(propertiesString));
		}
		checkDirs();
	}

	/**
	 * Creates the folder "lib" below the user directory; a missing folder without write rights is
	 * only printed, and the collected message is not passed on.
	 */
	private static void checkDirs() throws Exception {

		System.getProperty("file.separator");
		String sError = new String();

		File file = new File(getUserDir() + "lib");
		if (file.mkdir()) {
			System.out.println("Ordner lib angelegt");
		} else {
			if (!file.canWrite()) {
				System.out.println("Keine Schreibberechtigung!");
				sError += "Ordner lib konnte nicht angelegt werden! \r\n";
			}
		}
	}

	/**
	 * Ermittelt das Safe zu diesem User. Es wird aus einer Datei (encrypted) in
	 * dem Verzeichnis /conf geladen. Schlägt das Laden fehl, bleibt das
	 * bestehende Safe unverändert.
	 * 
	 * 
	 * @throws Exception
	 */
	public static void initSafe() throws Exception {

		String sSep = System.getProperty("file.separator");
		createUserSubFolder("conf", true);

		// DomDriver parses with the JDK's own DOM parser, so no extra XML library is needed.
		XStream xstream = new XStream(new DomDriver());
		// Only types matching the wildcard "com.jaltelio.**" may be built from the file; other classes
		// in the XML fail to load.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**" });
		xstream.alias("Safe", Safe.class);

		String safeFile = EXSOSystemFunctions.getUserSubFolder("conf");
		if (!safeFile.endsWith(sSep))
			safeFile += sSep;
		safeFile += "safe.sys";
		// Reading undoes saveSafe step by step: decrypt, then Base64-decode, then read the XML.
		// Any error leaves the current Safe in place, as the method comment says.
		try {

			String sCryptedSafe = new FileManager().file2String(new File(safeFile));
			String base64Safe = ExsoCrypt.decrypt(sCryptedSafe);
			String sSafe = new String(Base64.getMimeDecoder().decode(base64Safe));
			Safe safeInstance = (Safe) xstream.fromXML(sSafe);
			Safe.setInstance(safeInstance);

		} catch (Exception e) {
		}
		// Set even when loading failed, so saveProps will then write the current Safe to safe.sys.
		safeInitialized = true;

	}

	/**
	 * Erzeugt ein Unterverzeichnis der Template-Liste unter Berücksichtigung
	 * von Windows-Domäne und Rechnernamen.
	 * 
	 * @param sFolder
	 *            Verzeichnis, das erzeugt werden soll. Das erzeugte Verzeichnis
	 *            befindet sich im Konfigurationsverzeichnis
	 * @param useDomainIfAvailable
	 *            wird nicht ausgewertet
	 * @return true, wenn die Erzeugung erfolgreich war <BR>
	 *         false, bei irgendeinem Fehler
	 */
	public static boolean createUserSubFolder(String sFolder, boolean useDomainIfAvailable) throws Exception {
		// Builds "<userDir><sFolder>/<user>.<domain>", or ".<machine>" without a domain; the same
		// rule as getUserSubFolder, so both yield the same path.
		boolean bSuccess = true;
		String sDomain = getWindowsDomainName();
		String sMachine = getMaschinenName();
		String sUser = System.getProperty("user.name");
		String sUserDir = EXSOSystemFunctions.getUserDir();
		if (!(new File(sUserDir)).canWrite()) {
			throw new Exception(Translator.getInstance().translate("Auf das Verzeichnis ") + sUserDir
					+ " bestehen keine Schreibrechte!");
		}

		String newFolder = sUserDir + sFolder;
		File file = new File(newFolder);
		// An existing folder counts as success; only the two levels shown are created, since mkdir
		// makes no missing parents.
		if (!file.exists()) {
			bSuccess = file.mkdir();
		} else {
			bSuccess = true;
		}
		if (bSuccess) {
			if (sDomain != null && sDomain.length() > 0) {
				newFolder += System.getProperty("file.separator") + sUser + "." + sDomain;
			} else
				newFolder += System.getProperty("file.separator") + sUser + "." + sMachine;
			file = new File(newFolder);
			if (!file.exists()) {
				bSuccess = file.mkdir();
			}
		}
		return bSuccess;
	}

	public static String getPublicSubFolder(String sFolder) throws IOException {
		String sSep = System.getProperty("file.separator");

		// The environment variable PUBLIC is normally set only on Windows; without it the folder
		// goes under the user's home via createUserHomeSubFolder.
		String baseFolder = System.getenv("PUBLIC");
		if (baseFolder != null) {
			if (!baseFolder.endsWith(sSep)) {
				baseFolder += sSep;
			}
			String sAppFolder = new String();
			String sOS = System.getProperty("os.name");
			// On Windows the application folder gets a leading dot, e.g. ".exsoproduct\";
			// elsewhere it is "exsoproduct/".
			if (sOS.startsWith("Windows"))
				sAppFolder = ".";
			sAppFolder += getApplicationName() + sSep;

			baseFolder += sAppFolder;

			File folderFile = new File(baseFolder);
			if (!folderFile.exists()) {
				// Return values of mkdir are ignored; the path is returned even if the folder
				// could not be created.
				folderFile.mkdir();
			}

			baseFolder += sFolder;

			folderFile = new File(baseFolder);
			if (!folderFile.exists()) {
				folderFile.mkdir();
			}

		} else {
			// If creating fails, the return value stays null, which getCurrentSessions checks for.
			if (createUserHomeSubFolder(sFolder)) {
				baseFolder = getUserHomeSubFolder(sFolder);
			}
		}
		return baseFolder;
	}

	/**
	 * Ermittelt ein Unterverzeichnis der Template-Liste
	 * 
	 * @param sFolder
	 *            Verzeichnis, das erzeugt werden soll. Das erzeugte Verzeichnis
	 *            befindet sich im Konfigurationsverzeichnis
	 * @return Pfad des Ordners <BR>
	 */
	public static String getUserSubFolder(String sFolder) {
		// Computes the same path as createUserSubFolder but creates nothing.
		String sDomain = getWindowsDomainName();
		String sMachine = getMaschinenName();
		String sUser = System.getProperty("user.name");
		String sUserDir = EXSOSystemFunctions.getUserDir();
		String newFolder = sUserDir + sFolder;
		if (sDomain != null && sDomain.length() > 0)
			newFolder += System.getProperty("file.separator") + sUser + "." + sDomain;
		else
			newFolder += System.getProperty("file.separator") + sUser + "." + sMachine;
		return newFolder;
	}

	/**
	 * Erzeugt ein Unterverzeichnis des Anwendungsordners im
	 * Benutzer-Home-Verzeichnis.
	 * 
	 * @param sFolder
	 *            Verzeichnis, das erzeugt werden soll. Das erzeugte Verzeichnis
	 *            befindet sich im Benutzerverzeichnis
	 * @return true, wenn die Erzeugung erfolgreich war <BR>
	 *         false, bei irgendeinem Fehler
	 */
	public static boolean createUserHomeSubFolder(String sFolder) throws IOException {
		boolean bSuccess = false;
		String sSep = System.getProperty("file.separator");

		String sHome = System.getProperty("user.home");
		if (!sHome.endsWith(sSep))
			sHome += sSep;
		String sAppFolder = new String();
		String sOS = System.getProperty("os.name");
		if (sOS.startsWith("Windows"))
			sAppFolder = ".";
		sAppFolder += getApplicationName() + sSep;

		sHome += sAppFolder;
		sHome += sFolder;
		File newFolder = new File(sHome);
		if (!newFolder.exists()) {
			// The application folder is created with it on the first run.
			bSuccess = newFolder.mkdirs();
		} else {
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * Ermittelt ein Unterverzeichnis des Windows-BenutzerHome-Verzeichnisses
	 * 
	 * @param sFolder
	 *            Verzeichnis, das erzeugt werden soll.
	 * @return Pfad des Ordners <BR>
	 */
	public static String getUserHomeSubFolder(String sFolder) throws IOException {
		String sSep = System.getProperty("file.separator");

		// Gives the same path as createUserHomeSubFolder without touching the file system.
		String sHome = System.getProperty("user.home");
		if (!sHome.endsWith(sSep))
			sHome += sSep;
		String sAppFolder = new String();
		String sOS = System.getProperty("os.name");
		if (sOS.startsWith("Windows"))
			sAppFolder = ".";
		sAppFolder += getApplicationName() + sSep;

		sHome += sAppFolder;
		sHome += sFolder;
		return sHome;
	}

	/**
	 * Erzeugt ein Unterverzeichnis der Templare-Liste
	 * 
	 * @param sFolder
	 *            Verzeichnis, das erzeugt werden soll. Das erzeugte Verzeichnis
	 *            befindet sich im Konfigurationsverzeichnis
	 * @return true, wenn die Erzeugung erfolgeich war <BR>
	 *         false, bei irgendeinem Fehler
	 */
	public static boolean createFolder(String sFolder) {
		boolean bSuccess = false;
		String sUserDir = EXSOSystemFunctions.getUserDir();

		// sFolder is appended directly to getUserDir(), which normally ends in a separator.
		String newFolder = sUserDir + sFolder;
		File file = new File(newFolder);
		if (!file.exists()) {
			bSuccess = file.mkdir();
		} else {
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * Ermittelt ein Unterverzeichnis der Templare-Liste
	 * 
	 * @param sFolder
	 *            Verzeichnis, das erzeugt werden soll. Das erzeugte Verzeichnis
	 *            befindet sich im Konfigurationsverzeichnis
	 * @return Pfad des Ordners <BR>
	 */
	public static String getFolder(String sFolder) {
		String sUserDir = EXSOSystemFunctions.getUserDir();
		return sUserDir + sFolder;
	}

	/**
	 * Stellt die Daten des Systems in einem Hinweisfenster dar.
	 * 
	 * @see Hinweis
	 */
	public static void showSystemInfo() {

		Properties p = System.getProperties();
		Enumeration en = p.propertyNames();

		String sInfo = new String();

		// Every system property, including paths and user name, goes into the text shown.
		while (en.hasMoreElements()) {
			String sEl = en.nextElement().toString();

			sInfo += sEl + ": ";
			sInfo += System.getProperty(sEl) + "\r\n\r\n";
		}

		new Hinweis(sInfo).show();
	}

	/**
	 * Ermittelt die Parameter in Form eines Strings.
	 * 
	 */
	public static String getProps() throws java.io.IOException {

		StringWriter stringWriter = new StringWriter();
		// The empty comment still writes a "#" line and a date line before the entries.
		pSystem.store(stringWriter, "");
		return stringWriter.toString();
	}

	/**
	 * Reverse order of initSafe: XML, then Base64, then encryption; both methods must keep these
	 * steps in step.
	 */
	public static void saveSafe() throws java.io.IOException {
		String sSep = System.getProperty("file.separator");
		// Writing needs no security setup; only reading needs the type check set in initSafe.
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("Safe", Safe.class);
		String safeFile = EXSOSystemFunctions.getUserSubFolder("conf");
		if (!safeFile.endsWith(sSep))
			safeFile += sSep;
		safeFile += "safe.sys";
		String sSafe = xstream.toXML(Safe.getInstance());
		String base64Safe = Base64.getMimeEncoder().encodeToString(sSafe.getBytes());
		String sCryptedSafe = ExsoCrypt.encrypt(base64Safe);
		new FileManager().string2File(sCryptedSafe, safeFile, false);
	}

	/**
	 * Speichert die Parameter des Programms in der gleichnamigen Datei in der
	 * Anwenderumgebung.
	 * 
	 */
	public static void saveProps() {
		String sSep = System.getProperty("file.separator");
		String sUserDir = EXSOSystemFunctions.getUserDir();
		boolean bConf = true;
		if (!(new File(sUserDir + "conf")).exists()) {
			bConf = (new File(sUserDir + "conf")).mkdir();
		}
		if (bConf) {
			sUserDir += "conf" + sSep;
		}

		// The password is kept aside and the property emptied, so the settings file never holds
		// it. It is restored after JdbcDriverManager.save().
		String sTemp = getSqlPassword();
		pSystem.setProperty("password", "");
		if (sApplicationName.length() == 0) {
			sApplicationName = "exsoproduct";
		}

		try {

			if (useDomainName) {
				if (domainName != null && domainName.length() > 0) {
					propsFilename = sUserDir + userName + "." + domainName + "." + sApplicationName + ".properties";
				} else
					propsFilename = sUserDir + userName + "." + machineName + "." + sApplicationName + ".properties";
			} else {
				propsFilename = sUserDir + userName + "." + machineName + "." + sApplicationName + ".properties";
			}
			File fProps = new File(propsFilename);
			// The stream passed to store is not closed here.
			pSystem.store(
					new FileOutputStream(fProps),
					"Login-Initialisierung.");
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
		try {
			JdbcDriverManager.save();
			// Only runs when JdbcDriverManager.save() succeeds; if save throws, the property stays
			// "" until the password is set again.
			setSqlPassword(sTemp);
		} catch (Exception ex) {
			System.out.println("Fehler beim Speichern im JdbcDriverManager: " + ex.getMessage());
		}
		sTemp = "";

		// The Safe is only written after initSafe has run, so a Safe that was never loaded cannot
		// overwrite safe.sys.
		if (safeInitialized) {
			XStream xstream = new XStream(new DomDriver());
			xstream.alias("Safe", Safe.class);
			String safeFile = EXSOSystemFunctions.getUserSubFolder("conf");
			if (!safeFile.endsWith(sSep))
				safeFile += sSep;
			safeFile += "safe.sys";
			String sSafe = xstream.toXML(Safe.getInstance());
			String base64Safe = Base64.getMimeEncoder().encodeToString(sSafe.getBytes());
			String sCryptedSafe = ExsoCrypt.encrypt(base64Safe);
			new FileManager().string2File(sCryptedSafe, safeFile, false);
		}

	}

	/**
	 * Liefert den Maschinennamen zurück
	 */
	public static String getMaschinenName() {
		// Caches the host name; on failure the field keeps its old value, which may be empty.
		if (machineName == null || machineName.length() == 0) {
			try {
				machineName = java.net.InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
			}
		}
		return machineName;
	}

	/**
	 * Setzt den DBMS-Typ
	 */
	public static void setDbTyp(String sDbTyp) {
		dbTyp = sDbTyp;
		ConnectionManager.setDbTyp(sDbTyp);
	}

	/**
	 * Liefert den DBMS-Typ zurück
	 */
	public static String getDbTyp() {
		return dbTyp;
	}

	/**
	 * Liefert den SQL-User zurück
	 */
	public static String getSqlUser() {
		return pSystem.getProperty("login");
	}

	/**
	 * Setzt den SQL-User
	 */
	public static void setSqlUser(String s) {
		pSystem.setProperty("login", s);
		// The property is set even if ConnectionManager throws; that error is dropped.
		try {
			ConnectionManager.setSqlUser(s);
		} catch (Exception e) {
		}
	}

	public static String getSqlServerName() {
		return pSystem.getProperty("servername", "");
	}

	public static void setSqlServerName(String s) {
		pSystem.setProperty("servername", s);
		try {
			ConnectionManager.setSqlServerName(s);
		} catch (Exception e) {
		}
	}

	/**
	 * Setzt den Namen des DBMS im Property-System.
	 * 
	 * @param s
	 *            Name des DBMS
	 */
	public static void setSqlTyp(String s) {
		if (s == null)
			return;
		pSystem.setProperty("sqlname", s);
		try {
			ConnectionManager.setSqlTyp(s);
		} catch (Exception e) {
		}
	}

	/**
	 * Liefert den Namen des DBMS zurück.
	 * 
	 * @return Name des DBMS
	 */
	public static String getSqlTyp() {
		return pSystem.getProperty("sqlname", "n.n.");
	}

	/**
	 * Liefert den Namen der Datenbank zurück
	 * 
	 * @return Name der Datenbank
	 */
	public static String getSqlDatabase() {
		return pSystem.getProperty("database", "n.n.");
	}

	/**
	 * Setzt den Namen der Datenbank im Property-System.
	 * 
	 * @param s
	 *            Name der Datenbank
	 */
	public static void setSqlDatabase(String s) {
		if (s == null)
			return;
		// A new database name empties sConnectionString.
		sConnectionString = "";
		pSystem.setProperty("database", s);
		try {
			ConnectionManager.setSqlDatabase(s);
		} catch (Exception e) {
		}
	}

	/**
	 * Liefert das SQL-Kennwort zurück
	 */
	public static String getSqlPassword() {
		String s = pSystem.getProperty("password");
		// The stored value is "user@password" in encrypted form. It is only accepted if the prefix
		// matches the current user, e.g. "anna@secret" read by "anna" gives "secret"; any other
		// user gets "".
		s = ExsoCrypt.decrypt(s);
		if (s.startsWith(userName + "@"))
			s = s.substring(userName.length() + 1, s.length());
		else
			s = "";
		return s;
	}

	/**
	 * Setzt das SQL-Kennwort im Property-System.
	 * 
	 * @param s
	 *            SQL-Kennwort
	 */
	public static void setSqlPassword(String s) {
		if (s == null)
			return;
		try {
			ConnectionManager.setSqlPassword(s);
		} catch (Exception e) {
		}
		// The user name is added before encryption so getSqlPassword can tell who stored it.
		s = userName + "@" + s;
		s = ExsoCrypt.encrypt(s);
		pSystem.setProperty("password", s);
	}

	/**
	 * Setzt die Position des Dividers im Property-System.
	 * 
	 * @param sWindow
	 *            Fenster-Konstante
	 */
	public static void setDividerPosition(String sWindow, int nLoc) {
		pSystem.setProperty(sWindow + "Div", String.valueOf(nLoc));
	}

	/**
	 * Liefert die Position des Dividers eines Fensters zurück.
	 * 
	 * @param sWindow
	 *            Fenster-Konstante
	 */
	public static int getDividerPosition(String sWindow) {
		// 150 is returned if the key is missing or not a number.
		int nLoc = 150;
		try {
			String sLoc = pSystem.getProperty(sWindow + "Div");
			nLoc = Integer.parseInt(sLoc);
		} catch (Exception e) {
		}
		return nLoc;

	}

	/**
	 * Setzt den Font im Property-System.
	 * 
	 * @param sWindow
	 *            aktuelles Fenster
	 * @param sFontname
	 *            Fontname
	 */
	public static void setFontname(String sWindow, String sFontname) {
		pSystem.setProperty(sWindow + "Fontname", sFontname);
	}

	/**
	 * Liefert den Font zurück
	 * 
	 * @param sWindow
	 *            aktuelles Fenster
	 * @return Fontname
	 */
	public static String getFontname(String sWindow) {
		String sFontname = new String();
		try {
			sFontname = pSystem.getProperty(sWindow + "Fontname");
		} catch (Exception e) {
		}
		if (sFontname == null)
			sFontname = new String("Monospaced");
		return sFontname;
	}

	/**
	 * Setzt die Fontgröße im Property-System.
	 * 
	 * @param nSize
	 *            Fontgröße
	 */
	public static void setFontsize(String sWindow, int nSize) {
		pSystem.setProperty(sWindow + "Fontsize", String.valueOf(nSize));
	}

	/**
	 * Liefert die Fontgröße zurück
	 * 
	 * @param sWindow
	 *            aktuelles Fenster
	 * @return Fontgröße
	 */
	public static int getFontsize(String sWindow) {
		int nFontsize = 12;
		try {
			nFontsize = Integer.parseInt(pSystem.getProperty(sWindow + "Fontsize"));
		} catch (Exception ex) {
			nFontsize = 12;
		}
		return nFontsize;
	}

	/**
	 * Setzt den Status eines Trees im Property-System.
	 * 
	 * @param sTreename
	 *            Tree-ID
	 */
	public static void setTreeStatus(String sTreename, LinkedList lStatus) {
		try {
			String sStatus = new String();
			Object[] oStatus = lStatus.toArray();
			for (int i = 0; i < oStatus.length; i++) {
				Integer iStatus = (Integer) oStatus[i];
				sStatus += iStatus.toString() + ";";
			}
			// Cuts the trailing ";", e.g. [3, 7] becomes "3;7". An empty list makes substring(0,
			// -1) throw; this is only printed and the property stays unchanged.
			sStatus = sStatus.substring(0, sStatus.length() - 1);
			pSystem.setProperty(sTreename, sStatus);
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Liefert einen Status eines Trees im Property-System.
	 * 
	 * @param sTreename
	 *            Tree-ID
	 */
	public static LinkedList getTreeStatus(String sTreename) {
		LinkedList lStatus = null;
		try {
			lStatus = new LinkedList();
			String sStatus = pSystem.getProperty(sTreename, "");
			StringTokenizer stt = new StringTokenizer(sStatus, ";");
			while (stt.hasMoreTokens()) {
				String sToken = stt.nextToken();
				// A non-number token stops the loop; the tokens read until then are returned.
				Integer iRow = new Integer(sToken);
				lStatus.addLast(iRow);
			}
		} catch (NumberFormatException e) {
		}
		return lStatus;
	}

	/**
	 * Speichert die Parameter eines Fensters
	 * 
	 * @param sWindow
	 *            Fenster
	 * @param nDimX
	 *            Dimension X des Fensters
	 * @param nDimY
	 *            Dimension Y des Fensters
	 * @param nLocX
	 *            Position X des Fensters
	 * @param nLocY
	 *            Position Y des Fensters
	 */
	public static void setWindowParameters(String sWindow, int nDimX, int nDimY, int nLocX, int nLocY) {
		// Format "width,height;x,y", e.g. 800, 600, 10, 20 gives "800,600;10,20". getWindowSize
		// and getWindowLoc split on ";".
		String sParameters = String.valueOf(nDimX) + "," + String.valueOf(nDimY) + ";" + String.valueOf(nLocX) + ","
				+ String.valueOf(nLocY);
		pSystem.setProperty(sWindow, sParameters);
	}

	/**
	 * Ermittelt die Dimension des Fensters
	 * 
	 * @param sWindow
	 *            Konstante des anzupassenden Fensters
	 * @return Dimension Dimension des Fensters
	 */
	public static Dimension getWindowDimension(String sWindow) {
		String sDimension = getWindowSize(sWindow);
		int nX = getX(sDimension);
		int nY = getY(sDimension);
		return new Dimension(nX, nY);
	}

	/**
	 * Ermittelt die Größe des Fensters
	 * 
	 * @param sWindow
	 *            Konstante des anzupassenden Fensters
	 * @return String Größe
	 */
	public static String getWindowSize(String sWindow) {
		String sSize = new String();
		try {
			// A missing key makes indexOf throw on null, and the catch gives the default
			// "800,600". A value without ";" is returned whole.
			sSize = pSystem.getProperty(sWindow);
			int nSemikolon = sSize.indexOf(";");
			if (nSemikolon > -1)
				sSize = sSize.substring(0, nSemikolon);
		} catch (Exception ex) {
			sSize = "800,600";
		}
		return sSize;
	}

	/**
	 * Ermittelt die Position des Fensters
	 * 
	 * @param sWindow
	 *            Konstante des anzupassenden Fensters
	 * @return Point Position des Fensters
	 */
	public static Point getWindowLocation(String sWindow) {
		Point p = new Point();
		String sLocation = getWindowLoc(sWindow);
		int nX = getX(sLocation);
		int nY = getY(sLocation);
		p = new Point(nX, nY);
		return p;
	}

	/**
	 * Ermittelt die Position des Fensters
	 * 
	 * @param sWindow
	 *            Konstante des anzupassenden Fensters
	 * @return String Position
	 */
	public static String getWindowLoc(String sWindow) {
		String sSize = new String();
		try {
			sSize = pSystem.getProperty(sWindow);
			int nSemikolon = sSize.indexOf(";");
			if (nSemikolon > -1)
				sSize = sSize.substring(nSemikolon + 1, sSize.length());
		} catch (Exception ex) {
			// Default when the key is missing. A value without ";" is returned whole, so size and
			// position are then read from the same numbers.
			sSize = new String("100,100");
		}
		return sSize;
	}

	/**
	 * Liefert die Größe des für die Vorschau benötigen Speichers zurück.
	 * 
	 * @return Speichergröße
	 */
	public static String getPreviewMem() {
		return pSystem.getProperty("PreviewMem");
	}

	/**
	 * Setzt die Größe des für die Vorschau benötigen Speichers im
	 * Property-System.
	 * 
	 * @param sMem
	 *            Speichergröße
	 */
	public static void setPreviewMem(String sMem) {
		pSystem.setProperty("PreviewMem", sMem);
	}

	/**
	 * Liefert die Größe des für Kap-Hoorn benötigen Speichers zurück.
	 * 
	 * @return Speichergröße
	 */
	public static String getKapHoornMem() {
		return pSystem.getProperty("KapHoornMem");
	}

	/**
	 * Setzt die Größe des für Kap-Hoorn benötigen Speichers im
	 * Property-System.
	 * 
	 * @param sMem
	 *            Speichergröße
	 */
	public static void setKapHoornMem(String sMem) {
		pSystem.setProperty("KapHoornMem", sMem);
	}

	/**
	 * Liefert die Einstellung des Garbage-Collectors zurück. Ist keine
	 * gesetzt, wird "0" gesetzt und geliefert.
	 * 
	 * @return GC-Einstellung
	 */
	public static String getKapHoornGC() {
		String sGC = pSystem.getProperty("KapHoornGC");
		// The default "0" is also written to pSystem, so it is saved with the next saveProps.
		if (sGC == null) {
			sGC = "0";
			EXSOSystemFunctions.setKapHoornGC(sGC);
		}
		return sGC;
	}

	/**
	 * Setzt das GC-Flag für Kap-Hoorn im Property-System
	 * 
	 * @param sGC
	 *            GC-Einstellung
	 */
	public static void setKapHoornGC(String sGC) {
		pSystem.setProperty("KapHoornGC", sGC);
	}

	/**
	 * Setzt den Pfad im TabKal-Verzeichnis im Property-System.
	 * 
	 * @param sPath
	 *            der Pfad
	 */
	public static void setTabKalPath(String sPath) {
		pSystem.setProperty("TabKalPath", sPath);
	}

	/**
	 * Liefert den TabKal-Pfad zurück.
	 * 
	 * @return Pfad zum TabKal-Ordner
	 */
	public static String getTabKalPath() {
		return pSystem.getProperty("TabKalPath");
	}

	/**
	 * Setzt den Pfad im WordProc-Verzeichnis im Property-System.
	 * 
	 * @param sPath
	 *            der Pfad
	 */
	public static void setWordProcPath(String sPath) {
		pSystem.setProperty("WordProcPath", sPath);
	}

	/**
	 * Liefert den WordProc-Pfad zurück.
	 * 
	 * @return Pfad zum WordProc-Ordner
	 */
	public static String getWordProcPath() {
		return pSystem.getProperty("WordProcPath");
	}

	/**
	 * Setzt den temporären Pfad im Property-System.
	 * 
	 * @param sPath
	 *            der Pfad
	 */
	public static void setTempPath(String sPath) {
		pSystem.setProperty("TempPath", sPath);
	}

	/**
	 * Liefert den temporären Pfad zurück, in dem Hilsdateien gespeichert
	 * werden.
	 * 
	 * @return Pfad zum TempOrdner
	 */
	@Deprecated
	public static String getTempPath() {
		String sPath = pSystem.getProperty("TempPath");
		String sSep = System.getProperty("file.separator");
		if (sPath == null)
			sPath = new String(EXSOSystemFunctions.getUserDir() + "temp" + sSep);
		return sPath;
	}

	/**
	 * Liefert den Pfad für die Temp Ordner im Benutzerverzeichnis.
	 * 
	 * 
	 * @return String Pfad zum Temp Ordner
	 */
	public static String getUserTempPath() throws IOException {
		return EXSOSystemFunctions.getUserHomeSubFolder("temp");
	}

	/**
	 * Überprüft, ob der Dateiname das erwartete Suffix hat, und hängt es
	 * andernfalls an.
	 * 
	 * @param sFilename
	 *            Filename
	 * @param sSuffix
	 *            Erwartetes Suffix
	 * @return Filename mit Suffix
	 */
	public static String checkSuffix(String sFilename, String sSuffix) {
		sSuffix = sSuffix.toLowerCase();
		int nSuffix = sFilename.lastIndexOf(".");
		if (nSuffix == -1) {
			sFilename += "." + sSuffix;
		} else {
			// Compared without regard to case: "a.SQL" with "sql" stays as it is, and "a.txt"
			// becomes "a.txt.sql".
			if (sFilename.substring(nSuffix + 1, sFilename.length()).toLowerCase().compareTo(sSuffix) != 0)
				sFilename += "." + sSuffix;
		}
		return sFilename;
	}

	/**
	 * Ermittelt den X-Wert (die Breite) aus String-Koordinaten
	 * 
	 * @param sSize
	 *            Koordinaten als String "x,y"
	 * @return Integer X-Koordinate
	 */
	public static int getX(String sSize) {
		try {
			int nKomma = sSize.indexOf(",");
			// 100 is also returned for null and for text that is not a number.
			if (nKomma == -1)
				return 100;
			return Integer.parseInt(sSize.substring(0, nKomma));

		} catch (Exception ex) {
			return 100;
		}
	}

	/**
	 * Ermittelt den Y-Wert (die Höhe) aus String-Koordinaten
	 * 
	 * @param sSize
	 *            Koordinaten als String "x,y"
	 * @return Integer Y-Koordinate
	 */
	public static int getY(String sSize) {
		try {
			int nKomma = sSize.indexOf(",");
			if (nKomma == -1)
				return 100;
			return Integer.parseInt(sSize.substring(nKomma + 1, sSize.length()));

		} catch (Exception ex) {
			return 100;
		}
	}

	/**
	 * setzt des Flag, ob Passwörter gespeichert werden sollen.
	 * 
	 * @param bTrue
	 *            true oder false
	 */
	public static void setSavePassword(boolean bTrue) {
		bSavePassword = bTrue;
	}

	/**
	 * Setzt den zuletzt benutzten Pfad im Property-System.
	 * 
	 * 
	 * @param s
	 *            Dateiname aus dem der Pfad entnommen wird
	 */
	public static void setLastPath(String s) {
		String sSeparator = System.getProperty("file.separator");
		// Keeps only the directory, e.g. "/home/a/x.sql" becomes "/home/a". A name without a
		// separator is stored as it is. s must not be null, since lastIndexOf is called on it
		// first.
		int nIndex = s.lastIndexOf(sSeparator);
		if (nIndex > -1)
			s = s.substring(0, nIndex);
		sLastPath = s;
		if (s != null) {
			pSystem.setProperty("LastUsedPath", s);
		}
	}

	/**
	 * Liefert den zuletzt benutzten Pfad zurück
	 * 
	 * @return zuletzt benutzter Pfad
	 */
	public static String getLastPath() {
		sLastPath = pSystem.getProperty("LastUsedPath");
		return sLastPath;
	}

	/**
	 * Setzt das Pattern für die Anzeige des kurzen Datums im Property-System.
	 * 
	 * @param sPattern
	 *            Pattern für das kurze Datum
	 */
	public static void setShortDatePattern(String sPattern) {
		pSystem.setProperty("ShortDatePattern", sPattern);
	}

	/**
	 * Liefert das Pattern für die Anzeige des kurzen Datums zurück
	 * 
	 * @return Pattern für das kurze Datum
	 */
	public static String getShortDatePattern() {
		String sPattern = pSystem.getProperty("ShortDatePattern");
		if (sPattern == null)
			sPattern = "dd.MM.yyyy";
		return sPattern;
	}

	/**
	 * Setzt das Pattern für die Anzeige von Dezimalzahlen im Property-System.
	 * 
	 * @param sPattern
	 *            Pattern für Dezimalzahlen
	 */
	public static void setDecimalPattern(String sPattern) {
		pSystem.setProperty("DecimalPattern", sPattern);
	}

	/**
	 * Liefert das Pattern für die Anzeige von Dezimalzahlen zurück
	 * 
	 * @return Pattern für Dezimalzahlen
	 */
	public static String getDecimalPattern() {
		String sPattern = pSystem.getProperty("DecimalPattern");
		if (sPattern == null)
			sPattern = "###,###,###.00";
		return sPattern;
	}

	/**
	 * Setzt den verwendeten Dezimaltrenner im Property-System.
	 * 
	 * @param cSep
	 *            Trenner für Dezimalzahlen
	 */
	public static void setDecimalSeparator(char cSep) {
		pSystem.setProperty("DecimalSeparator", String.valueOf(cSep));
	}

	/**
	 * Liefert den Dezimaltrenner zurück
	 * 
	 * @return Trenner für Dezimalzahlen
	 */
	public static char getDecimalSeparator() {
		DecimalFormat decForm = new DecimalFormat();
		char cDefaultSep = decForm.getDecimalFormatSymbols().getDecimalSeparator();
		String sSep = pSystem.getProperty("DecimalSeparator", String.valueOf(cDefaultSep));
		// charAt(0) throws if the property is stored as an empty string.
		return sSep.charAt(0);
	}

	/**
	 * Setzt den verwendeten Zifferngruppierungstrenner im Property-System.
	 * 
	 * @param cSep
	 *            Trenner für Zifferngruppierung
	 */
	public static void setGroupingSeparator(char cSep) {
		pSystem.setProperty("GroupingSeparator", String.valueOf(cSep));
	}

	/**
	 * Liefert den Zifferngruppierungstrenner zurück
	 * 
	 * @return Trenner für Zifferngruppierung
	 */
	public static char getGroupingSeparator() {
		DecimalFormat decForm = new DecimalFormat();
		char cDefaultSep = decForm.getDecimalFormatSymbols().getGroupingSeparator();
		String sSep = pSystem.getProperty("GroupingSeparator", String.valueOf(cDefaultSep));
		return sSep.charAt(0);
	}

	/**
	 * Setzt das Pattern für die Anzeige des langen Datums im Property-System.
	 * 
	 * @param sPattern
	 *            Pattern für das lange Datum
	 */
	public static void setLongDatePattern(String sPattern) {
		pSystem.setProperty("LongDatePattern", sPattern);
	}

	/**
	 * Liefert das Pattern für die Anzeige des langen Datums zurück
	 * 
	 * @return Pattern für das lange Datum
	 */
	public static String getLongDatePattern() {
		String sPattern = pSystem.getProperty("LongDatePattern");
		if (sPattern == null)
			sPattern = "dd.MM.yyyy HH:mm:ss";
		return sPattern;
	}

	public static void setCSVDelimiter(String sDelimiter) {
		// A tab is stored as "TAB", and getCSVDelimiter turns it back into a tab, so the value can
		// be read in the properties file.
		if (sDelimiter.compareTo("\t") == 0)
			sDelimiter = "TAB";
		pSystem.setProperty("CSVDelimiter", sDelimiter);
	}

	public static String getCSVDelimiter() {
		String sDelimiter = pSystem.getProperty("CSVDelimiter");
		if (sDelimiter == null)
			sDelimiter = ";";
		else {
			if (sDelimiter.toUpperCase().compareTo("TAB") == 0)
				sDelimiter = new String("\t");
		}

		return sDelimiter;
	}

	public static void setExtendedFOPEditor(boolean bExtended) {
		pSystem.setProperty("ExtendedFOPEditor", String.valueOf(bExtended));
	}

	public static boolean getExtendedFOPEditor() {
		String sExtended = pSystem.getProperty("ExtendedFOPEditor", "false");
		// Boolean parsing gives true only for "true" in any case; any other text gives false.
		return new Boolean(sExtended);
	}

	public static void setMetalLook(boolean bMetal) {
		pSystem.setProperty("Metal", String.valueOf(bMetal));
	}

	public static boolean getMetalLook() {
		String sMetal = pSystem.getProperty("Metal", "false");
		return new Boolean(sMetal);
	}

	public static String getFontPath() {
		return new String();
	}

	public static void setFontPath(String sPath) {
		pSystem.setProperty("FontPath", sPath);
	}

	public static void setUserProperties(int nProps) {
		nUserProperties = nProps;
	}

	public static int getUserProperties() {
		return nUserProperties;
	}

	public static String getLicenseInformation() {
		String sUserDir = EXSOSystemFunctions.getUserDir();
		File fLicense = new File(sUserDir + "EULA.txt");
		String sLicense = new String();
		try {
			sLicense = new FileManager().file2String(fLicense);
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
		return sLicense;
	}

	public static String getUserDir() {
		String sUserDir = System.getProperty("user.dir");
		String sSep = System.getProperty("file.separator");
		String sPSep = System.getProperty("path.separator");
		String sPath = System.getProperty("java.class.path");
		// Callers append folder names directly, e.g. getUserDir() + "conf".
		if (!sUserDir.endsWith(sSep))
			sUserDir += sSep;
		// When started from an ".exe", the class path is cut back to its directory.
		int nIndex = sPath.indexOf(".exe");
		if (nIndex > -1) {
			if (sPath.lastIndexOf(sSep) > -1)
				sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
		}
		String sFile = sUserDir;
		if (sPath.endsWith(".jar"))
			sFile += sPath.substring(sPath.lastIndexOf(sSep) + 1, sPath.length());
		// If user.dir plus the jar name does not exist, the installation directory is taken from
		// the first class path entry instead. A trailing "lib" or "drivers" folder is dropped,
		// e.g. "C:\app\lib\x.jar" becomes "C:\app\".
		if (!new File(sFile).exists()) {
			nIndex = sPath.indexOf(sPSep);
			if (nIndex > -1)
				sPath = sPath.substring(0, nIndex);
			// a relative entry such as "exsoform.jar" counts from the working directory
			sPath = new File(sPath).getAbsolutePath();
			if (sPath.endsWith(".jar"))
				sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
			if (sPath.toUpperCase().endsWith("DRIVERS")
					|| sPath.toUpperCase().endsWith("DRIVERS" + sSep)) {
				sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
			} else if (sPath.toUpperCase().endsWith("LIB") || sPath.toUpperCase().endsWith("LIB" + sSep)) {
				sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
			}
			if (!sPath.endsWith(sSep))
				sPath += sSep;
			// Sets user.dir for the whole JVM, so later calls and other code see this path.
			System.setProperty("user.dir", sPath);
			sUserDir = sPath;
		}
		return sUserDir;
	}

	public static void setCheckboxStatus(String sName, boolean bStatus) {
		pSystem.setProperty(sName, String.valueOf(bStatus));
	}

	public static boolean getCheckboxStatus(String sName) {
		Boolean bStatus = new Boolean("false");
		String sStatus = pSystem.getProperty(sName, "false");
		try {
			bStatus = new Boolean(sStatus);
		} catch (Exception e) {
		}
		return bStatus;
	}

	public static void setApplicationName(String sName) {
		sApplicationName = sName;
	}

	public static String getApplicationName() {
		return sApplicationName;
	}

	public static void setColorScheme(int nScheme) {
		pSystem.setProperty("ColorScheme", String.valueOf(nScheme));
	}

	public static int getColorScheme() {
		int nScheme = 0;
		String sScheme = pSystem.getProperty("ColorScheme", "0");
		// A stored value that is not a number throws NumberFormatException to the caller.
		nScheme = Integer.parseInt(sScheme);
		return nScheme;
	}

	public static void setHolidayConstraints(String holidayCountry, String holidayState) {
		pSystem.setProperty("holidayCountry", holidayCountry);
		pSystem.setProperty("holidayState", holidayState);
	}

	public static String getHolidayCountry() {
		return pSystem.getProperty("holidayCountry", "D");
	}

	public static String getHolidayState() {
		return pSystem.getProperty("holidayState", "NW");
	}

	public static void setProperty(String sPropertyKey, String sPropertyValue) {
		pSystem.setProperty(sPropertyKey, sPropertyValue);
	}

	public static String getProperty(String sPropertyKey) {
		return pSystem.getProperty(sPropertyKey, "");
	}

	public static String getProperty(String sPropertyKey, String sDefault) {
		return pSystem.getProperty(sPropertyKey, sDefault);
	}

	/**
	 * Ermittelt die aktuelle Domain, wenn möglich
	 * 
	 * @return String Windows Domain
	 */
	public static String getWindowsDomainName() {
		String domainName = new String();
		// NTSystem exists only on Windows JDKs; Throwable also catches the class-loading error
		// elsewhere.
		try {
			NTSystem system = new NTSystem();
			domainName = system.getDomain();
		} catch (Throwable ignore) {
			System.out.println("error receiving windows domain-name: " + ignore.getMessage());
		}
		if (domainName == null || domainName.length() == 0) {

			try {
				String sSep = System.getProperty("file.separator");
				// Overwrites the static machineName and userName as a side effect.
				machineName = java.net.InetAddress.getLocalHost().getHostName();
				userName = System.getProperty("user.name");
				String sUserDir = EXSOSystemFunctions.getUserDir();
				sUserDir += "conf" + sSep;
				String domainBackupFileName = new String();
				domainBackupFileName = sUserDir + userName + "." + machineName + "." + "domain.properties";
				File domainBackupFile = new File(domainBackupFileName);
				if (domainBackupFile.exists()) {
					FileInputStream stream = new FileInputStream(domainBackupFile);
					try {
						FileChannel fc = stream.getChannel();
						MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
						String cryptedDomainName = Charset.defaultCharset().decode(bb).toString();
						domainName = ExsoCrypt.decrypt(cryptedDomainName);
						int nIndex = domainName.indexOf("@");
						// If "@" is missing, substring(0, -1) throws before the check nIndex > -1
						// runs; the catch then returns the decrypted text unchanged. A name for
						// another user is also returned whole.
						String sTest = domainName.substring(0, nIndex);
						if (sTest.equalsIgnoreCase(userName) && nIndex > -1)
							domainName = domainName.substring(nIndex + 1);
					} finally {
						stream.close();
					}
				}

			} catch (Exception ex) {
				System.out.println("error receiving backup domain-name: " + ex.getMessage());
			}
		}
		return domainName;
	}

	public static void setArgs(String[] args) {
		appArgs = args;
	}

	public static String[] getArgs() {
		return appArgs;
	}

	/**
	 * Ermittelt eine eindeutige Session-UID, legt dafür eine Datei im
	 * öffentlichen temp-Verzeichnis an und liefert sie zurück
	 * 
	 * @return UUID Session-UID
	 */
	public static UUID createSession() throws IOException {
		UUID sessionUID = UUID.randomUUID();
		String sSep = System.getProperty("file.separator");
		String sessionPath = EXSOSystemFunctions.getPublicSubFolder("temp");
		if (!sessionPath.endsWith(sSep))
			sessionPath += sSep;
		try {
			// The file only marks a running session; failure to create it is ignored, and the UUID
			// is still returned.
			File sessionFile = new File(sessionPath + sessionUID.toString() + ".session");
			sessionFile.createNewFile();
		} catch (Exception e) {
		}
		return sessionUID;
	}

	/**
	 * Löscht die Session-Datei mit der angegebenen UID
	 * 
	 * 
	 * @param sessionUID
	 */
	public static void deleteSession(UUID sessionUID) throws IOException {
		String sSep = System.getProperty("file.separator");
		String sessionPath = EXSOSystemFunctions.getPublicSubFolder("temp");
		if (!sessionPath.endsWith(sSep))
			sessionPath += sSep;
		File sessionFile = new File(sessionPath + sessionUID.toString() + ".session");
		sessionFile.delete();
	}

	/**
	 * Von verfallenen Sessions zurückgelassene Sperreinträge löschen, wenn der
	 * Sperreintrag älter als (derzeit) 8 Stunden ist
	 * 
	 * @throws IOException
	 */
	public static void deleteOldSessionFiles() throws IOException {
		try {
			String sSep = System.getProperty("file.separator");
			String sSessionPath = EXSOSystemFunctions.getPublicSubFolder("temp");
			if (!sSessionPath.endsWith(sSep))
				sSessionPath += sSep;
			File sessionPath = new File(sSessionPath);
			if (sessionPath.isDirectory()) {
				FileTypeFilter fileTypeFilter = new FileTypeFilter(".session");
				String[] fileNames = sessionPath.list(fileTypeFilter);
				for (int i = 0; i < fileNames.length; i++) {
					File tempFile = new File(sessionPath + sSep + fileNames[i]);
					long tempDate = tempFile.lastModified();
					// Files changed more than 8 hours ago (28,800,000 ms) count as expired
					// sessions and are deleted.
					if (tempDate < System.currentTimeMillis() - 1000L * 60 * 60 * 8)
						tempFile.delete();
				}
			}
		} catch (Exception ex) {
			throw new IOException("Exception deleting old session entries: " + ex);
		}

	}

	/**
	 * Ermittelt die Anzahl aktueller Sessions dadurch, dass die
	 * Session-Verzeichnis-Einträge gezählt werden. Vorher findet ein Löschen
	 * alter Verzeichnis-Einträge statt.
	 * 
	 * @return int Anzahl der aktuellen Sessions
	 */
	public static int getCurrentSessions() {
		// -1 means the session folder could not be found or is not a directory.
		int nSessions = -1;
		try {
			deleteOldSessionFiles();
		} catch (Exception e) {
		}
		String sSep = System.getProperty("file.separator");
		String sSessionPath = null;
		try {
			sSessionPath = EXSOSystemFunctions.getPublicSubFolder("temp");
		} catch (Exception e) {
		}
		if (sSessionPath == null)
			return nSessions;
		if (!sSessionPath.endsWith(sSep))
			sSessionPath += sSep;
		File sessionPath = new File(sSessionPath);
		if (sessionPath.isDirectory()) {

			FileTypeFilter fileTypeFilter = new FileTypeFilter(".session");
			String[] fileNames = sessionPath.list(fileTypeFilter);
			nSessions = fileNames.length;
		}
		return nSessions;
	}

	/**
	 * packt alle im Benutzerverzeichnis (rekursiv) befindlichen XML- (bis 1 MB),
	 * LOG- und Properties-Dateien und schreibt sie in die übergebene zip-Datei
	 * 
	 * @param zipFile
	 */
	public static void writeConfigurationsZip(String zipFile) throws IOException {
		// Any older zip is replaced; the parent folders are created first.
		Files.deleteIfExists(Paths.get(zipFile));
		Files.createDirectories(Paths.get(zipFile).getParent());
		Files.createFile(Paths.get(zipFile));
		String userDir = EXSOSystemFunctions.getUserDir();
		List<File> files = getConfigurationFiles(userDir);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		for (File file : files) {
			// Entry names are paths relative to the user directory, e.g. "conf\a.properties" on
			// Windows, which is the prefix readConfigurationsZip expects.
			ZipEntry entry = new ZipEntry(file.getAbsolutePath().replace(userDir, ""));
			zos.putNextEntry(entry);
			zos.write(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
			zos.closeEntry();
		}
		zos.close();
	}

	private static List<File> getConfigurationFiles(String path) {
		List<File> files = new ArrayList<File>();
		File f = new File(path);
		if (f.exists()) {
			File[] fileNames = f.listFiles();
			if (fileNames != null) {
				for (final File file : fileNames) {
					try {
						if (file.isDirectory())
							files.addAll(getConfigurationFiles(file.getAbsolutePath()));
						else if (file.isFile()
								&& ((file.getName().toLowerCase().endsWith(".xml") && Files.size(Paths.get(file
										.getAbsolutePath())) <= 1048576) || (file.getName().toLowerCase()
										.endsWith(".properties"))
										|| (file.getName().toLowerCase().endsWith(".log"))))
							files.add(file);
					} catch (IOException e) {
					}
				}
				return files;
			}
		}
		return files;
	}

	/**
	 * extrahiert alle Einträge unter "conf\" aus der übergebenen zip-Datei und
	 * schreibt sie in das Userverzeichnis
	 * 
	 * @param zipFile
	 * @return Namen der Einträge, die nicht geschrieben werden konnten
	 */
	public static List<String> readConfigurationsZip(String zipFile) throws IOException {
		List<String> failedFiles = new ArrayList<String>();
		ZipFile zip = new ZipFile(zipFile);
		try {
			// Creating and removing a test folder checks write access to conf before anything is
			// extracted. This fails if conf itself does not exist.
			if (!Files.exists(Paths.get(getUserDir(), "conf", "dummy"))) {
				Files.createDirectory(Paths.get(getUserDir(), "conf", "dummy"));
			}
			Files.deleteIfExists(Paths.get(getUserDir(), "conf", "dummy"));
		} catch (Exception ex) {
			throw new IOException("Keine Schreibrechte auf dem Verzeichnis: " + getUserDir());
		}
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			// Only entries with the Windows prefix "conf\" are extracted; all others are skipped
			// without being reported.
			if (entry.getName().startsWith("conf\\")) {
				Path path = Paths.get(EXSOSystemFunctions.getUserDir(), entry.getName());
				// Einträge, die aus dem Userverzeichnis herausführen, werden nicht geschrieben
				if (!path.normalize().startsWith(Paths.get(EXSOSystemFunctions.getUserDir()).normalize())) {
					failedFiles.add(entry.getName());
					continue;
				}
				try {
					InputStream is = zip.getInputStream(entry);
					// Streams are only closed on success; entries whose target folder is missing
					// end up in failedFiles.
					FileOutputStream os = new FileOutputStream(path.toFile());
					byte[] buffer = new byte[2048];
					int length;
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					os.flush();
					os.close();
					is.close();
				} catch (IOException exception) {
					failedFiles.add(entry.getName());
				}
			}
		}
		return failedFiles;
	}

	public static void addFrameToCloseOnExit(JFrame frame) {
		framesToCloseOnExit.add(frame);
	}

	public static void closeFramesToExit() {
		if (preShutdownAction != null) {
			preShutdownAction.actionPerformed(null);
		}
		Iterator<JFrame> framesIterator = framesToCloseOnExit.iterator();
		while (framesIterator.hasNext()) {
			try {
				JFrame frameToClose = framesIterator.next();
				// Errors while disposing one frame are dropped, so the remaining frames are still
				// closed. The list is not emptied.
				frameToClose.dispose();
			} catch (Throwable t) {
			}
		}
	}

	public static void setPreShutdownAction(Action action) {
		preShutdownAction = action;
	}

}
