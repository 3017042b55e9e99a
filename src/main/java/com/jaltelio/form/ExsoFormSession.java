/*
 * Starts and stops the desktop form client. init reads the command-line switches, shows an
 * optional splash screen, loads user settings from the local cache database and creates the user
 * folders. It then adjusts the native library path, sends console output to a log file, starts the
 * local web and scan services and calls initGUI. initGUI builds the main FormFrame and opens
 * whatever the arguments name. Static fields hold the main window, the debug state and the
 * shutdown flags, so the other methods work on one session per JVM. shutDown ends server sessions,
 * saves settings, clears temporary files and stops the embedded Derby database, either when called
 * directly or through the JVM shutdown hook.
 */
package com.jaltelio.form;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.flow.webservices.LocalWebService;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.communications.ExsoFlowDomainProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.restful.SessionRestfulService;
import com.jaltelio.form.restful.UpdateControlService;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.utilities.VersionChecker;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.ShutdownFrame;
import com.jaltelio.form.view.SplashFrame;
import com.jaltelio.iotools.FileTypeFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.swingx.utils.DebugFrame;
import com.jaltelio.transport.restful.def.SessionRestful;
import com.jaltelio.transport.restful.def.UpdateControlRestful;
import com.jaltelio.update.ExsoUpdate;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.WindowPresentation;
import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.bind.DatatypeConverter;

import org.jdom.Namespace;
import org.w3c.dom.Document;

/**
 * Hauptklasse des Projekts
 */
public class ExsoFormSession
{
	/**
	 * The Namespace object and exsoformNamespaceURI repeat the same URI as two separate literals,
	 * so a change to one has to be made to the other as well.
	 */
	public static Namespace exsoformNamespace = Namespace.getNamespace("ef", "http://www.exso.de/exsoform/2010/format");
	public static String exsoformNamespaceURI = "http://www.exso.de/exsoform/2010/format";
	
	public static Translator translator = Translator.getInstance();
	/**
	 * helpSet and helpBroker are assigned by the background thread that initHelp starts. They stay
	 * null until that thread finishes, and they remain null if loading the help set fails.
	 */
	public static HelpSet helpSet;
	public static DefaultHelpBroker helpBroker;
	private String[] args;
	// debug-mode?
	private static boolean bDebug = false;
	/**
	 * Set by the -noupdate switch. It suppresses checkUpdate, and it also forces the splash screen
	 * to appear even when more than one argument was given.
	 */
	private boolean noUpdate = false;
	
	/**
	 * The single main window. initGUI creates it and restartFormFrame replaces it, and
	 * getFormFrame returns whichever instance is current.
	 */
	private static FormFrame formFrame;
	// Session-Nr
	public static UUID sessionUID = null; 
	
	private SplashFrame splashFrame = null;
	
	/**
	 * Resolved once, when the class loads, from the scheme GUIsettings reports at that moment.
	 * That is before init applies the stored scheme, so configureTrayIcon uses this early value,
	 * while initGUI fetches the scheme again.
	 */
	private static ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private static TrayIcon trayIcon = null;
	/**
	 * Filled from -formuid or an efcp argument. When it is non-empty, initGUI opens that document
	 * by its UID and ignores any file arguments.
	 */
	private String formUID = null;

	// True per Default
	private static boolean saveProps = true;
	
	private static boolean fastStart = false;
	
	// Prozess für den nativen Scan
	public static Process scannerProcess = null;
	public static String screenShotPath = null;
	
	/**
	 * Created hidden in init. showShutdownFrame therefore needs init to have run, and only a
	 * regular shutDown disposes of it.
	 */
	private static ShutdownFrame shutdownFrame = null;
	
	// shutDown-Routine wurde durchlaufen
	private static boolean shutdownActionsDone = false;
	
	/**
	 * Created only on Windows systems, in init.
	 */
	private static EditWatcherThread editWatcherThread = null;
	private static boolean editNotification = false;
	
	/**
	 * Registered as the JVM shutdown hook in init. It runs the non-regular shutDown only when no
	 * earlier call has finished the teardown, so an explicit shutDown before exit keeps the
	 * cleanup from running twice.
	 */
	private static Thread shutdownThread = new Thread()
	{
		public void run()
		{
			if (!shutdownActionsDone)
				ExsoFormSession.shutDown();
		}
	};
	
	
	private static DebugFrame debugFrame = null;
	
	
	/**
	 * Handed to EXSOSystemFunctions as the pre-shutdown action. Performing it only switches debug
	 * mode off, which makes addDebugMessage drop later messages. isEnabled reports false, and the
	 * listener and value methods do nothing.
	 */
	private static Action preShutdownAction = new Action()
	{
		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			ExsoFormSession.setDebugMode(false);
			
		}

		@Override
		public void addPropertyChangeListener(PropertyChangeListener listener)
		{
			
		}

		@Override
		public Object getValue(String key)
		{
			return null;
		}

		@Override
		public boolean isEnabled()
		{
			return false;
		}

		@Override
		public void putValue(String key, Object value)
		{
			
		}

		@Override
		public void removePropertyChangeListener(
				PropertyChangeListener listener)
		{
			
		}

		@Override
		public void setEnabled(boolean b)
		{		
			
		}
	};
	
	
	/**
	 * Initialisieren der Anwendung
	 * @param args Aufrufparameter
	 * @param bRestart ExsoForm wird von einer anderen Instanz neu gestartet
	 * @throws Exception
	 */
	public void init(String[] args, boolean bRestart) throws Exception
	{
		// Kept because initGUI scans the same arguments again for a file or document to open.
		this.args = args;
		
		String sOS = System.getProperty("os.name").toLowerCase();
		// On Mac OS, ImageIO is told not to use its disk cache, so image streams are buffered in
		// memory rather than in temporary files.
		if (sOS.contains("mac os"))
			ImageIO.setUseCache(false);

		if (args != null)
		{
			EXSOSystemFunctions.setArgs(args);
			for (int i = 0; i < args.length; i++)
			{					      	
				if (args[i].toLowerCase().equalsIgnoreCase("-debug"))
					bDebug = true;
				else if (args[i].toLowerCase().equalsIgnoreCase("-noupdate"))
					noUpdate = true;
				else if (args[i].toLowerCase().startsWith("-localport"))
				{
					// Removes the 10 characters of "-localport", then any leading spaces or equals
					// signs, then trailing spaces. For example, "-localport = 8080 " becomes
					// "8080".
					String localPort = args[i].substring(10);					
					while (localPort.startsWith(" ") || localPort.startsWith("="))
						localPort = localPort.substring(1);		
					while (localPort.endsWith(" "))
						localPort = localPort.substring(0, localPort.length()-1);
					
					SystemUtilities.getInstance().setLocalPort(localPort);
				}
				else if (args[i].toLowerCase().startsWith("-formuid"))
				{
					// The same trimming applies after the 8 characters of "-formuid". For example,
					// "-formuid=abc" gives "abc".
					formUID = args[i].substring(8);	
					while (formUID.startsWith(" ") || formUID.startsWith("="))
						formUID = formUID.substring(1);
					while (formUID.endsWith(" "))
						formUID = formUID.substring(0, formUID.length()-1);
				}
				else if (args[i].toLowerCase().startsWith("efcp") && args[i].length() > 7)
				{
					formUID = args[i].substring(7, args[i].length()-1);	
				}
				
			}
		}
		// Created before anything else can fail, so that showShutdownFrame and shutDown(true)
		// always find a frame once init has begun.
		shutdownFrame = new ShutdownFrame();
		shutdownFrame.setVisible(false);
		
		if (bDebug)
		{
			// The debug window is created and registered to close on exit here, but initGUI is
			// what makes it visible.
			debugFrame = new DebugFrame();
			EXSOSystemFunctions.addFrameToCloseOnExit(debugFrame);
		}
		
		EXSOSystemFunctions.setApplicationName("exsoform");
		
		EXSOSystemFunctions.setPreShutdownAction(preShutdownAction);

		// Splashscreen
		if (args.length <= 1 || noUpdate)
		{
			try 
			{
				splashFrame = new SplashFrame();
				EXSOSystemFunctions.addFrameToCloseOnExit(splashFrame);
				
		        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		        GraphicsDevice gd = ge.getDefaultScreenDevice();
		        // The fully transparent background (alpha 0) is set only when the default screen
		        // supports per-pixel translucency. Otherwise the splash screen keeps its opaque
		        // background.
		        if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT))
		        {
			        try
			        {
						splashFrame.getContentPane().setBackground(new Color(0, 0, 0, 0));
						splashFrame.setBackground(new Color(0, 0, 0, 0));
			        }
			        catch (Exception ex)
			        {
						System.err.println(ex.getMessage());
			        }
		        }
				splashFrame.setVisible(true);

			} 
			catch (Exception ex) {System.out.println(ex);}
		}		
		
		// If creating the session fails, sessionUID stays null and startup continues. shutDown
		// later passes this value to deleteSession.
		try {sessionUID = EXSOSystemFunctions.createSession();} catch (Exception ignore) {System.out.println(ignore);}

		System.setProperty("jdk.map.althashing.threshold ", "512");

		if (splashFrame != null)
			splashFrame.setInfo(translator.translate("Lese Benutzereinstellungen"));
		
		// The cache is checked before the settings are read from it. Any error in the check is
		// shown to the user and does not stop startup.
		checkLocalCache();
		
		DataCacheUtilities dataCacheUtilities = DataCacheUtilities.getInstance();
		String sProps = null;
		try
		{			
			// A failure to read from the cache is handled exactly like an empty result: sProps
			// becomes "", which leads into the file-based branch below.
			sProps = dataCacheUtilities.getPropertiesFromDatabase(true);
		}
		catch (Exception ex)
		{
			sProps = "";
		}
		if (sProps == null || sProps.length() == 0)
		{
			String sSep = System.getProperty("file.separator");
			String sUserDir = EXSOSystemFunctions.getUserDir();
			if (!sUserDir.endsWith(sSep))
				sUserDir = sUserDir + sSep;

			sUserDir = sUserDir + "conf";
			
			File userDir = new File(sUserDir);
			if (userDir.isDirectory() && userDir.canWrite())
			{
				// the settings file that saveProps writes when the cache fails; a new user's one starts from conf/exsoform.properties
				EXSOSystemFunctions.initProps(true);
			}

		}
		
		// Called in every case, this time with the text taken from the database, which may be
		// empty after the fallback above.
		EXSOSystemFunctions.initProps(true, sProps);
		String sManualScale = EXSOSystemFunctions.getProperty("manualScale", "0");
		// manualScale defaults to "0". A stored value that is not numeric throws
		// NumberFormatException, which propagates out of init.
		Double dManualScale = Double.parseDouble(sManualScale);
		GUIsettings.setManualScale(dManualScale);
		
		if (splashFrame != null)
			splashFrame.setInfo(translator.translate("Prüfe Systemordner"));
		// These five subfolders of the user home are created before anything writes to temp (the
		// log file, screenshots) or reads from the others.
		EXSOSystemFunctions.createUserHomeSubFolder("temp");
		EXSOSystemFunctions.createUserHomeSubFolder("forms");
		EXSOSystemFunctions.createUserHomeSubFolder("cert");
		EXSOSystemFunctions.createUserHomeSubFolder("favorites");
		EXSOSystemFunctions.createUserHomeSubFolder("edit");

		// An empty server list is treated as a fresh installation. If exsoform.efx exists in the
		// user directory, it is imported as a snapshot, and three layout and reminder properties
		// are then set.
		ArrayList<ExsoFlowServerInfo> serverList = dataCacheUtilities.getExsoFlowServers();
		if (serverList == null || serverList.size() == 0)
		{
			String sSep = System.getProperty("file.separator");

			String importFilePath = EXSOSystemFunctions.getUserDir();			
			if (!importFilePath.endsWith(sSep))
				importFilePath = importFilePath + sSep;

			importFilePath = importFilePath + "exsoform.efx";
			
			if (new File(importFilePath).exists())
			{
				if (splashFrame != null)
					splashFrame.setInfo(translator.translate("Importiere Benutzerdaten"));
				StringBuffer importLog = SystemUtilities.getInstance().importSnapshot(importFilePath);
				 
				EXSOSystemFunctions.setProperty("splitPane.orientation", "vertical");
				EXSOSystemFunctions.setProperty("workbenchVisible", "true");
				EXSOSystemFunctions.setProperty("noReminders", "true");
				// The import log is shown only when it contains the text "EXCEPTION" in any letter
				// case.
				if (importLog.toString().toUpperCase().contains("EXCEPTION"))
					new Hinweis(importLog).show();
			}
		}
		
		
		String sBit = System.getProperty("sun.arch.data.model");
		String sPathSep = System.getProperty("path.separator");
		String sSep = System.getProperty("file.separator"); 
		
		String sLibraryPath = System.getProperty("java.library.path");
		// The user directory is appended as a further search path. On Windows it gains a bitness
		// subfolder. For example, "A;B" with user directory "C:\app" and a 64-bit JVM becomes
		// "A;C:\app\win64".
		sLibraryPath = sLibraryPath + sPathSep + EXSOSystemFunctions.getUserDir();
		if (!sLibraryPath.endsWith(sSep))
			sLibraryPath = sLibraryPath + sSep;		
		sOS = System.getProperty("os.name").toLowerCase();
		if (sOS.startsWith("windows"))
		{
			// The update check runs only on Windows and only without -noupdate. It runs before the
			// log redirection below, so its console output still goes to the original streams.
			if (!noUpdate)
				checkUpdate(splashFrame);
			
			if (sBit.equals("32"))
			{
				sLibraryPath = sLibraryPath + "win32";
				if (splashFrame != null)
					splashFrame.setVersion("32-Bit");
			}
			else
			{
				sLibraryPath = sLibraryPath + "win64";
				if (splashFrame != null)
					splashFrame.setVersion("64-Bit");
			}
			System.setProperty("java.library.path", sLibraryPath);
			// Setting the private ClassLoader field sys_paths to null makes the JDK re-read
			// java.library.path the next time a native library is loaded, so the changed path
			// takes effect in this running JVM.
			Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
			fieldSysPath.setAccessible(true);
			fieldSysPath.set(null, null);
		}
		else if (sOS.contains("mac os"))
		{
			if (splashFrame != null)
				splashFrame.setVersion("Mac OS");
		}

		// Debug-Mode
		if (bDebug)
		{
			System.out.println("debug-mode");
		}
		
		
		if (splashFrame != null)
			splashFrame.setInfo(translator.translate("Erzeuge Log-Datei"));
		// The log file is named after the machine, for example temp/<machine>.exsoform.log, so
		// that machines sharing a home folder write separate logs.
		String sSystemOutFile = EXSOSystemFunctions.getUserHomeSubFolder("temp") + sSep + EXSOSystemFunctions.getMaschinenName() + ".exsoform.log";
		try 
		{
			File outputFile = new File(sSystemOutFile).getAbsoluteFile();			
			// Opened without append, so each start overwrites the previous log. Standard output
			// and standard error share one stream. If opening fails, both keep their original
			// targets and nothing is reported.
			FileOutputStream fileOut = new FileOutputStream(outputFile);
			PrintStream printStream = new PrintStream(fileOut);
			System.setOut(printStream);
			System.setErr(printStream);
			System.out.println("ExsoForm-Logfile " + EXSOSystemFunctions.getMaschinenName() + ", Version " + Version.getVersion() + " vom " + Version.getReleaseDate());
			SimpleDateFormat simpleDate = new SimpleDateFormat("E, dd.MM.yyyy HH:mm:ss");
			System.out.println("Timestamp " + simpleDate.format(new Date(System.currentTimeMillis())));
		} 
		catch (Exception e)
		{
			
		}

		// Lösche alle alten Temp-Files
		try {EXSOSystemFunctions.deleteOldSessionFiles();} catch (Exception ignore) {System.err.println(ignore);}
				
		// A non-empty message about library versions is shown to the user, but startup continues
		// regardless.
		VersionChecker versionChecker = new VersionChecker();

		// Versionierung prüfen
		String sError = versionChecker.checkLibVersions();
		if (sError != null && sError.length() > 0)
		{
			new Hinweis(sError).show();
		}

		// If the stored scheme cannot be read, scheme 0 is used.
		try {GUIsettings.setColorScheme(EXSOSystemFunctions.getColorScheme());} catch (Exception ex) {GUIsettings.setColorScheme(0);}  
		
		String sUserLanguage = System.getProperty("user.language");
		// The stored language overrides the system language, and the system language is the
		// default. initGUI later loads the translator lexicon from this property, so it has to be
		// set first.
		String sCustomLanguage = EXSOSystemFunctions.getProperty("user.language", sUserLanguage);
		System.setProperty("user.language", sCustomLanguage);

		// Registered only at this point, so an exit during the earlier steps, such as after a
		// successful update, does not run shutDown.
		Runtime.getRuntime().addShutdownHook(shutdownThread);
		
		
        if (splashFrame != null)
        	splashFrame.setInfo(translator.translate("Initialisiere Hilfe"));
        
		// Alle Screenshots löschen
		try
		{
			// Deletes .jpg, .gif and .png files from the temp folder, matched in any letter case.
			// The same cleanup runs again in shutDown. If listFiles returns null, the exception is
			// caught and ignored.
			String tempDir = EXSOSystemFunctions.getUserHomeSubFolder("temp");
			File tempDirFile = new File(tempDir);
			File[] allFiles = tempDirFile.listFiles();
			for (int i = 0; i < allFiles.length; i++)
			{
				if (allFiles[i].getAbsolutePath().toUpperCase().endsWith(".JPG") ||
					allFiles[i].getAbsolutePath().toUpperCase().endsWith(".GIF") || 
					allFiles[i].getAbsolutePath().toUpperCase().endsWith(".PNG"))
				{
					allFiles[i].delete();
				}
			}
		}
		catch (Exception e) {};

		// Prüfe, ob Kommunikation mit ExsoFlow-Server
		if (splashFrame != null)
			splashFrame.setInfo(translator.translate("Prüfe Verbindung zu ExsoFlow-Server"));

		// Lokalen Server starten
		if (splashFrame != null)
			splashFrame.setInfo(translator.translate("Starte lokalen Service") + " [" + SystemUtilities.getInstance().getLocalPort() + "]");
		
		try
		{
			// If the local web service fails to start, the failure is ignored and the client runs
			// without it. The scan service below is handled the same way.
			new LocalWebService();
		}
		catch (Exception e)
		{
		}
		
		try
		{
			SystemUtilities.getInstance().startScanService();
		}
		catch (Exception e)
		{
		}
		
		
		if (sOS.startsWith("windows"))
		{
			editWatcherThread = new EditWatcherThread();
		}

		
		// The splash screen stays visible while the main window is built, and it is disposed of
		// only after initGUI returns.
		initGUI(bRestart);
		
        if (splashFrame != null)
        {
        	try
        	{
        		splashFrame.dispose();
        		System.gc();     // allow the GC to reclaim all resources
        	}
        	catch (Exception ex)
        	{
        		System.out.println(ex);
        	}
        }
	}
	
	public void initGUI(boolean bRestart)
	{
		// The system look and feel is set before any further window is created, so the main window
		// and dialogs use the native style.
		try {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());} catch (Exception ignore) {System.out.println(ignore);}


		// Requires the debug frame created in init. bDebug and debugFrame are set together there.
		if (bDebug) debugFrame.setVisible(true);

		
		// Zeigen der Systemschriftarten
		GUIsettings.refreshFontList();
	    try {translator.loadLexicon(System.getProperty("user.language"));} catch (Exception e) {}
	    
        if (splashFrame != null)
        	splashFrame.setInfo(translator.translate("Initialisiere Hilfe"));
        // Only starts the help thread and returns at once. Help becomes available once that thread
        // has finished.
        initHelp();
		
		// GUI anzeigen
		SchemeManager.setRibbonBackground(new Color(0x2b579a));	
		// Fetched again here because init has by now applied the stored scheme. Its isUndecorated
		// value decides whether the main window has a border.
		ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
		
		if (splashFrame != null)
		{
        	splashFrame.setInfo(translator.translate("Initialisiere Anwendungsfenster"));
			formFrame = new FormFrame(colorScheme.isUndecorated(), splashFrame);
		}
		else
		{
			formFrame = new FormFrame(colorScheme.isUndecorated());
		}
		configureTrayIcon();

		LicenseChecker licenseChecker = LicenseChecker.getInstance();
		int edition = licenseChecker.getEdition();
		if (edition == LicenseChecker.EDITION_EDITOR)
		{
		}
		
		// A document UID takes precedence over file arguments. Opening happens on the event thread
		// through openOnEventThread.
		if (formUID != null && formUID.length() > 0)
		{
			openOnEventThread(() -> formFrame.openData(formUID));
		}
		else if (args != null && args.length > 0)
		{
			// Joins all arguments that do not start with "-", separated by spaces. A space is
			// still added for skipped switches, so {"-debug","C:\My","Form.efc"} gives " C:\My
			// Form.efc", and the leading blank is trimmed below.
			StringBuffer sbFile = new StringBuffer();
			for (int i = 0; i < args.length; i++)
			{
				if (i > 0)
					sbFile.append(" ");
				
				if (!args[i].startsWith("-"))
				{
					sbFile.append(args[i]);
				}
			}
			
			String sFile = sbFile.toString();
			
			while (sFile.startsWith(" "))
				sFile = sFile.substring(1);
			
			// A joined name of one character or less is ignored. In that case the window opens
			// with no file.
			if (sFile.length() > 1)
			{
				StringBuffer sArgs;
				File file = new File(sFile);
				if (file.exists())
				{					
					openOnEventThread(() -> openForm(file.getPath()));
				}
				else
				{
					// Reached when the joined path does not exist, for example when spaces in the
					// name were lost or changed. The code then searches the parent directory for
					// an .efc file whose name contains every word.
					sArgs = new StringBuffer();
					try
					{
						String sSep = System.getProperty("file.separator");
						int nIndex = sFile.lastIndexOf(sSep);
						if (nIndex > -1)
						{
							String sDir = sFile.substring(0, nIndex);
							String sTemp = sFile.substring(nIndex+1);
							File dir = new File(sDir);
							FileTypeFilter fileTypeFilter = new FileTypeFilter(".efc");
							
							String[] fileNames = dir.list(fileTypeFilter);
		
							String sCurrentToken = null;
							int nLastIndex;
							int nCurrentIndex;
							for (int j = 0; j < fileNames.length; j++)
							{
								boolean bFound = true;
								nLastIndex = -1;
								StringTokenizer stringTokenizer = new StringTokenizer(sTemp," ");
								while (stringTokenizer.hasMoreTokens())
								{
									sCurrentToken = stringTokenizer.nextToken();
									nCurrentIndex = fileNames[j].indexOf(sCurrentToken);
									// Each word must occur in the file name at a position no
									// earlier than the previous word's first occurrence. "Antrag
									// Kunde" matches "Antrag_Kunde.efc" (positions 0 and 7) but
									// not "Kunde_Antrag.efc".
									if (nCurrentIndex == -1 || nCurrentIndex < nLastIndex)
									{
										bFound = false;
										break;
									}
									else
									{
										nLastIndex =  nCurrentIndex;
									}
								}
								
								// The first matching file in list order is opened. The return
								// skips the error message below.
								if (bFound)
								{
									String targetFile = sDir + sSep + fileNames[j];
									openOnEventThread(() -> openForm(targetFile));
									return;
								}
								
							}
						}
						
						// Lists the raw arguments between pipe characters. For example, {"a","b"}
						// gives "|a|b|".
						for (int i = 0; i < args.length; i++)
							sArgs.append("|" + args[i]);
						sArgs.append("|");
						
						new Hinweis("Die Datei \r\n" + sFile + "\r\nkonnte nicht geöffnet werden.\r\n\r\nBitte speichern Sie die Datei temporär und öffnen sie dann \r\n\r\nmit Doppelklick!\r\nAufrufparameter: " + sArgs.toString()).show();
					}
					catch (Exception ex) 
					{
						new Hinweis("Die Datei \r\n" + sFile + "\r\nkonnte nicht geöffnet werden.\r\n\r\n" + ex).show();
					}
				}
			}
				
		}
	}
	
	/**
	 * Öffnet die Datei oder das Dokument der Aufrufparameter auf dem Event-Thread: auf dem main-Thread
	 * verklemmt sich das Füllen der Felder mit dem Zeichnen des Fensters
	 */
	private void openOnEventThread(Runnable opening)
	{
		try
		{
			// Blocks the calling thread until the opening has run on the Swing event thread. An
			// exception thrown inside it arrives wrapped and is shown through ErrorHandler.
			SwingUtilities.invokeAndWait(opening);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	
	private void openForm(String sFile)
	{
		File file = new File(sFile);
		// The extension test is case-sensitive, so a file ending in ".EFD" goes to openData.
		if (sFile.endsWith(".efd"))
		{
			try
			{
				FormTemplate formTemplate = TemplateManager.getInstance().getTemplateByFilename(file);
				// Both a true and a false result end the method. Only an exception shows an error.
				if (formFrame.openTemplate(formTemplate, true))
				{
					return;
				}
			}
			catch (Exception ex)
			{
				new ErrorHandler(ex).show();
			}
		}
		else
		{
			// a document, or another file to be imported
			formFrame.openData(file);						
		}		
		
	}
	
	/**
	 * Runterfahren der Session
	 */
	public static void shutDown()
	{
		// Marked as non-regular, so the shutdown frame is not disposed of. The JVM shutdown hook
		// takes this path.
		shutDown(false);
	}
	
	
	/**
	 * Runterfahren der Session
	 * @param bRegular Regulärer Shutdown, bzw. Absturz
	 */
	public static void shutDown(boolean bRegular)
	{
		System.out.println("shutting down ExsoForm.");
		try
		{
			
			try
			{
				// Each reachable server gets a request to drop this client's session. A failure
				// with one server is ignored and does not stop the loop for the others.
				ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
				for (Iterator<ExsoFlowServerInfo> iterator = serverList.iterator(); iterator.hasNext();)
				{
					try
					{
						ExsoFlowServerInfo serverInfo = iterator.next();
						if (ConnectivityManager.getInstance().checkExsoFlowServer(serverInfo))
						{
							ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(serverInfo.getDomain());					
							SessionInfo sessionInfo = domainProperties.getSessionInfo();
							
							SessionRestfulService sessionService = new SessionRestfulService(serverInfo);
							SessionRestful sessionControl = sessionService.getInterface();
							
						    // The session info travels as XStream XML, encoded as Base64 text over
						    // the platform's default charset. checkUpdate reads the server's
						    // session list in the same format.
						    XStream xstream = new XStream();
						    xstream.denyTypes(new Class[]{void.class, Void.class});
						    String sXML = xstream.toXML(sessionInfo);
							
						    String base64SessionInfo = DatatypeConverter.printBase64Binary(sXML.getBytes());
						    
							sessionControl.dropSession(base64SessionInfo);
							sessionService.close();
						}					
					}
					catch (Exception ignore1) {};
					// Printed once per server, whether or not the session was actually dropped.
					System.out.println("server session terminated.");
				}
			}
			catch (Throwable ignore) {};
			
			try {EXSOSystemFunctions.deleteSession(sessionUID);} catch (Exception ignore) {};
			
			// lokale Einstellungen in der Datenbank sichern
			if (saveProps)
			{
				// Settings go to the cache database first. If that throws,
				// EXSOSystemFunctions.saveProps writes them by its own means.
				try
				{
					String sProps = EXSOSystemFunctions.getProps();
					DataCacheUtilities.getInstance().savePropertiesToDatabase(sProps, true);
					System.out.println("properties written to database.");
				}
				catch (Exception ignore)
				{
					// fallback
					EXSOSystemFunctions.saveProps();
					System.out.println(ignore);
				}
			}
			
			String sSaveLexica = EXSOSystemFunctions.getProperty("refreshLexica", "false");
			try
			{
				// Boolean parses "true" in any letter case as true. Any other text, including the
				// default "false", skips saving the lexica.
				boolean saveLexika = new Boolean(sSaveLexica).booleanValue();
				if (saveLexika)
				{
					translator.saveAllLexica();
		            System.out.println("lexica saved.");
				}
			}
			catch (Throwable ignore) {};
	        
			String sBit = System.getProperty("sun.arch.data.model");
			// Only a 32-bit JVM clears the files in java.io.tmpdir that TempFilenameFilter
			// selects.
			if (sBit.equals("32"))
			{
				String sSep = System.getProperty("file.separator");
				String tempFileName = System.getProperty("java.io.tmpdir");
				if (!tempFileName.endsWith(sSep))
					tempFileName = tempFileName + sSep;
				File tempFile = new File(tempFileName);
				if (tempFile.isDirectory())
				{
					File[] filesToDelete = tempFile.listFiles(new TempFilenameFilter());
					for (int i = 0; i < filesToDelete.length; i++)
					{
						filesToDelete[i].delete();
					}
				}
			}
			// Alle Screenshots löschen
			try
			{
				String tempDir = EXSOSystemFunctions.getUserHomeSubFolder("temp");
				File tempDirFile = new File(tempDir);
				File[] allFiles = tempDirFile.listFiles();
				for (int i = 0; i < allFiles.length; i++)
				{
					if (allFiles[i].getAbsolutePath().toUpperCase().endsWith(".JPG") ||
						allFiles[i].getAbsolutePath().toUpperCase().endsWith(".GIF") || 
						allFiles[i].getAbsolutePath().toUpperCase().endsWith(".PNG"))
					{
						allFiles[i].delete();
					}
				}
			}
			catch (Exception e) {};
			
			
			// Sperre des aktuellen Dokuments aufheben
			try
			{
				ContentManager contentManager = ContentManager.getInstance();			
				// The document lock is released only when a document UID exists, getLocked is
				// false and getLockChecked is true.
				if (contentManager.getFormUID() != null && !contentManager.getLocked() && contentManager.getLockChecked())
				{
					DocumentServerUtilities.getInstance().unlockDocument(contentManager.getFormTemplate().getDomain(), contentManager.getFormUID().toString());
				}
			}
			catch (Throwable ignore) {};
			

			try
			{
				// Truncating the cache and, further down, shutting down Derby come after the
				// settings save, which writes through the same DataCacheUtilities database.
				DataCacheUtilities.getInstance().truncateCache();
				System.out.println("local cache truncated.");
			}
			catch (Throwable ignore)
			{
				System.out.println(ignore);
			}
			
			try
				{
					String sSystemOutFile = EXSOSystemFunctions.getUserHomeSubFolder("temp");
					String sSep = System.getProperty("file.separator");
					if (!sSystemOutFile.endsWith(sSep))
						sSystemOutFile = sSystemOutFile + sSep;
					// The file removed here is temp/startup.log, not the machine-named log that
					// init opens.
					sSystemOutFile = sSystemOutFile + "startup.log";
					File systemOutFile = new File(sSystemOutFile);
					if (systemOutFile.exists())
					{
						systemOutFile.delete();
						System.out.println("logfile deleted.");
					}
			} 
			catch (Exception ignore) {};
	
			
			// Beende Scan-Prozess
			try
			{
				if (scannerProcess != null)
				{
					scannerProcess.destroy();
				}
			}
			catch (Throwable ignore) {};
			
			
			// Runs last and outside any inner catch, so an exception here leaves the method after
			// the finally block has run.
			DataCacheUtilities.getInstance().shutDownDerby();
			
		}
		finally
		{
			// Only a regular shutdown disposes of the frame, and only on the first pass.
			if (bRegular && !shutdownActionsDone && shutdownFrame != null)
			{
				shutdownFrame.dispose();
			}
			
			// Set in finally so that the shutdown hook skips its own run even when a step above
			// threw.
			shutdownActionsDone = true;
		}
		System.out.println("exiting.");
		
	}
	
		
	/**
	 * Initialisieren des Onlinehandbuchs im Hintergrund
	 */
	private void initHelp()
	{
        // Loads the help in the background so that startup does not wait for the help set. An
        // error reports the missing help jar and leaves helpBroker null.
        Thread thread = new Thread()
        {
			public void run()
			{
				boolean bError = false;
		        String sHelpSet = "helpset.hs";

		        ClassLoader classLoader = System.class.getClassLoader();
		        try
		        {
		            URL helpSetURL = HelpSet.findHelpSet(classLoader, sHelpSet);
		            helpSet = new HelpSet(null, helpSetURL);
		            helpSet.setTitle("ExsoForm Hilfe");
		        }
		        catch (Exception ex)
		        {
		        	bError = true;
		        	StringBuffer sbHinweis = new StringBuffer();
		        	sbHinweis.append("Es gab ein Problem bei Initialisieren der Hilfefunktion.\r\n");
		        	sbHinweis.append("Sie können diese Meldung schließen und das Programm benutzen,\r\n");
		        	sbHinweis.append("die Hilfefunktion wird aber nicht funktionieren.\r\n\r\n");
		        	sbHinweis.append("Bitte prüfen Sie, ob im Unterverzeichnis\r\n");
		        	sbHinweis.append("'" + EXSOSystemFunctions.getUserDir() + "help'\r\n");
		        	sbHinweis.append("die Datei 'ExsoFormHelp.jar' existiert!");
		        	new Hinweis(sbHinweis.toString()).show();
		        }
		        
		        if (!bError)
		        {
		        	try
		        	{
				        helpBroker = (DefaultHelpBroker)helpSet.createHelpBroker();
						helpBroker.setFont(GUIsettings.getSystemFont());
				        WindowPresentation pres = helpBroker.getWindowPresentation();
				        pres.createHelpWindow();
						final JFrame window = (JFrame) pres.getHelpWindow();
						// The window size and position are restored from the stored "helpFrame"
						// entries and written back when the help window is closed.
						window.setSize(EXSOSystemFunctions.getWindowDimension("helpFrame"));
						window.setLocation(EXSOSystemFunctions.getWindowLocation("helpFrame"));
						window.setIconImage(MyImage.getImage("help.gif"));
						window.addWindowListener(new WindowAdapter()
						{
							public void windowClosing(WindowEvent e)
							{
								try
								{
									EXSOSystemFunctions.setWindowParameters("helpFrame", 	window.getWidth(), window.getHeight(), (int)window.getLocation().getX(), (int)window.getLocation().getY());
								}
								catch (Exception ex) {new ErrorHandler(ex).show();}
							} 
						});
		        	}
		        	catch (Exception ex) {new ErrorHandler(ex).show();}
		        }
			}
        };
        
        thread.start();
	}

	/**
	 * Hauptfensters neu starten (ohne ExsoForm neu zu starten)
	 * @param formFrame FormFrame, das neu gestartet werden soll
	 */
	public static void restartFormFrame(FormFrame formFrame)
	{
		restartFormFrame(formFrame, false);
	}
	
	/**
	 * Hauptfensters neu starten (ohne ExsoForm neu zu starten)
	 * @param formFrame FormFrame, das neu gestartet werden soll
	 * @param unDecorated borderless window
	 */	
	public static void restartFormFrame(FormFrame formFrame, boolean unDecorated)
	{
		// The old frame is flagged as restarting before it is hidden and disposed of, and its
		// attachment display option is carried over to the new frame.
		formFrame.setRestarting(true);
		boolean showAttachmentInOptionalFrame = formFrame.getShowAttachmentInOptionalFrame();
		ContentManager contentManager = ContentManager.getInstance();
		try
		{
			Document dVersion = null;
			if (contentManager.getFormTemplate() != null)
			{
				// Captures the current field values as an EFC document so they can be applied to
				// the new frame's panel after the template is reopened.
				dVersion = contentManager.createContent(contentManager.getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_EFC);
			}
			Point location = formFrame.getLocationOnScreen();
			Dimension size = formFrame.getSize();
			
			FormFrame newFormFrame = new FormFrame(unDecorated);
			// The static reference is switched before the old frame is disposed of, so
			// getFormFrame returns the new window from this point on.
			ExsoFormSession.formFrame = newFormFrame;
			
			newFormFrame.setShowAttachmentInOptionalFrame(showAttachmentInOptionalFrame);
			EXSOSystemFunctions.addFrameToCloseOnExit(newFormFrame);
			newFormFrame.setVisible(false);
			formFrame.setVisible(false);
			formFrame.dispose();
			newFormFrame.setLocation(location);
			newFormFrame.setSize(size);
			
			if (contentManager.getFormTemplate() != null)
			{
				// If the template cannot be reopened, the new frame is still shown, without
				// content, and the method returns.
				if (!newFormFrame.openTemplate(contentManager.getFormTemplate(), false))
				{
					newFormFrame.setVisible(true);
					return;
				}
					
				
				
				if (dVersion != null)
				{
					newFormFrame.getFormScrollPane().getFormPanel().applyVersion(dVersion);					
					newFormFrame.showAttachmentThumbnails();
					newFormFrame.showFormComponent();
				}
			}

			newFormFrame.setVisible(true);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
		finally
		{
			// Runs whether the restart succeeded or not, after the old frame has been disposed of.
			System.gc();
		}
	}

	/**
	 * Check local cache for existing items
	 * @return true, if new version was found
	 */
	private static boolean checkLocalCache()
	{
		boolean newVersion = false;
		try
		{
			DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
			// Returns the cache's result for the version entry. An error is shown to the user and
			// yields false.
			newVersion = cacheUtilities.checkExsoFormVersionEntry();
		}
		catch (Exception ignore)
		{
			new ErrorHandler(ignore).show();
		}
		return newVersion;
	}
	
	/**
	 * Liefert das FormFrame, wenn eines geöffnet wurde
	 * @return FormFrame
	 */
	public static FormFrame getFormFrame()
	{
		return formFrame;
	}

	/**
	 * Systemeinstellungen sichern?
	 * @param doSaveProps boolean
	 */
	public static void setSaveProps(boolean doSaveProps)
	{
		saveProps = doSaveProps;
	}
	
	/**
	 * Shutdown-Fenster anzeigen
	 */
	public static void showShutdownFrame()
	{
		// Requires init to have created shutdownFrame.
		shutdownFrame.setVisible(true);
	}
	
	
	/**
	 * Shutdownhook entfernen (Neu-Start)
	 */
	public static void removeShutdownHook()
	{
		// With the hook removed, a JVM exit no longer runs shutDown automatically. The caller then
		// has to do the cleanup.
		Runtime.getRuntime().removeShutdownHook(shutdownThread);
	}
	
	
	
	/**
	 * @return boolean
	 */
	public static boolean getFastStart()
	{
		return fastStart;
	}
	
	/**
	 * Update für das ExsoForm durchführen (für Windows verfügbar)
	 * @param updateSplashFrame
	 */
	public static void checkUpdate(SplashFrame updateSplashFrame)
	{
		try
		{
			ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
			ArrayList<ExsoFlowServerInfo> serverInfos = DataCacheUtilities.getInstance().getExsoFlowServers();
			
			updateSplashFrame.setInfo(translator.translate("ExsoForm Update wird überprüft"));
			updateSplashFrame.revalidate();
			String url, md5, updateCanceled, confirmationText;
			ExsoUpdate exsoUpdate = new ExsoUpdate();
			// The JRE is checked once before the servers are queried. logOff at the end closes the
			// same ExsoUpdate instance.
			exsoUpdate.checkJRE();
			boolean updateCancel = false;
			
			for (ExsoFlowServerInfo exsoFlowServerInfo : serverInfos)
			{
				try
				{
					// Once the user declines an update, no further servers are asked.
					if (updateCancel)
						break;

					if (connectivityManager.pingExsoFlowServer(exsoFlowServerInfo))
					{
						UpdateControlService updateControlService = new UpdateControlService(exsoFlowServerInfo);
						UpdateControlRestful updateControlRestful = updateControlService.getInterface();
						
						// A true result from the server's version check starts the process of
						// offering the update.
						if (updateControlRestful.checkVersion("ExsoForm", Version.getVersion()))
						{							
							try
							{
								UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
							}
							catch (Exception ignore) {System.out.println(ignore);}
							
							// Prüfen, ob Kopie am Netz läuft
							ExsoFlowDomainProperties localDomainProperties = connectivityManager.getDomainProperties(exsoFlowServerInfo.getDomain());
							SessionInfo localSessionInfo = localDomainProperties.getSessionInfo();
							String localSessionUID = localSessionInfo.getSessionUID();
							String localAddress = localSessionInfo.getMacAddress();	
							String localPath = localSessionInfo.getPathUser();
							
							SessionRestfulService sessionService = new SessionRestfulService(exsoFlowServerInfo);
							SessionRestful sessionControl = sessionService.getInterface();
							
							String base64SessionList = sessionControl.getSessions();
						    String sXML = new String(DatatypeConverter.parseBase64Binary(base64SessionList));
						    
						    // Deserialization is limited to nulls, primitives, ArrayList, String,
						    // Date, SessionInfo and the com.jaltelio.flow.model types. Any other
						    // type in the XML makes fromXML throw.
						    XStream xstream = new XStream(new DomDriver());
						    xstream.addPermission(NoTypePermission.NONE);
						    xstream.addPermission(NullPermission.NULL);
						    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
						    xstream.allowTypes(new Class[]{ArrayList.class, String.class, Date.class, SessionInfo.class});
						    xstream.allowTypesByWildcard(new String[]{"com.jaltelio.flow.model.**"});
						    
						    ArrayList<SessionInfo> sessionList = (ArrayList<SessionInfo>)xstream.fromXML(sXML);
						    
						    boolean isDuplicate = false;
						    for (SessionInfo sessionInfo : sessionList)
						    {	
						    	String sessionUID = null;
						    	String sessionMAC = localAddress;
						    	String sessionPath = localPath;
						    	boolean pathDuplicate = false;
						    	
						    	// The client's own session, matched by UID, is skipped.
						    	if (sessionInfo.getSessionUID().equals(localSessionUID))
						    		continue;
						    	
						    	// Another session blocks the update only when its user path is
						    	// non-empty and equal to this client's path, and its MAC address
						    	// also matches, both compared ignoring case. A match on the path
						    	// alone does not count.
						    	if (sessionInfo.getPathUser() != null && sessionInfo.getPathUser().length() > 0 && sessionInfo.getPathUser().equalsIgnoreCase(sessionPath))
						    		pathDuplicate = true;				    		
						    	
						    	if (pathDuplicate && sessionInfo.getMacAddress() != null && sessionInfo.getMacAddress().equalsIgnoreCase(sessionMAC))
						    	{
						    		isDuplicate = true;
						    		break;
						    	}
						    }
							sessionService.close();
						    
						    if (isDuplicate)
						    {
						    	updateCanceled = translator.translate("Ein geplantes ExsoForm-Update kann nicht durchgeführt werden, da die zu aktualisierenden Dateien von anderen Bentzern verwendet werden.");
						    	new Hinweis(updateCanceled).show();						    	
						    }
						    else
						    {
						    	confirmationText = translator.translate("Der Administrator der ExsoFlow-Domäne '@@1' hat ein Update für ExsoForm freigegeben. \r\nSoll es installiert werden?");
						    	confirmationText = confirmationText.replace("@@1", exsoFlowServerInfo.getDomain());
						    		// The dialog is attached to the splash frame, and the domain
						    		// name replaces @@1 in the translated text.
						    		int updateConfirm = JOptionPane.showConfirmDialog(updateSplashFrame, confirmationText, "ExsoForm-Update", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
						    		if (updateConfirm == JOptionPane.YES_OPTION)
						    		{
						    			updateSplashFrame.setInfo(translator.translate("Das Update wird installiert"));

						    			url = updateControlRestful.getFileUrl("ExsoForm");
										md5 = updateControlRestful.getMD5("ExsoForm");
										// The download URL and MD5 value come from the server.
										// After a successful install the client exits with status
										// 0 and the user is asked to restart.
										if (exsoUpdate.executeUpdate(url, md5, updateSplashFrame))
										{
											new Hinweis("Das update wurde installiert. Bitte starten Sie ExsoForm neu.").show();
											System.exit(0);
										}
										else
										{
											new Hinweis("Das Update konnte nicht installiert werden. Bitte wenden Sie sich an Ihren Administrator.").show();
										}
						    		}
						    		else
						    		{
						    			// Declining the update sets the flag that ends the server
						    			// loop on its next pass.
						    			updateCancel = true;
						    		}						    	
						    }
						}
						
						// Closed only when the ping succeeded, because the service object is
						// created inside that branch.
						updateControlService.close();
					}
				}
				catch (Exception ignore)
				{
					System.err.println(ignore);
				}				
			}
			exsoUpdate.logOff();
		}
		catch (Exception ignore)
		{
			System.err.println(ignore);
		}
	}


	public static boolean getDebugMode()
	{
		return bDebug;
	}

	public static void setDebugMode(boolean debug)
	{
		bDebug = debug;
	}	
	
	private void configureTrayIcon()
	{
		try
		{
			// TrayIcon and SystemTray throw where the desktop has no tray
			SystemTray tray = SystemTray.getSystemTray();
			// Uses the color scheme resolved at class loading for a 24×24 icon. Any failure, such
			// as a desktop without a system tray, is silently ignored.
			trayIcon = new TrayIcon(colorScheme.getSynchronousLoadingSvgImage("exsoform_icon.svg", new Dimension(24,24)));
			tray.add(trayIcon);
		}
		catch (Exception ignore)
		{
			
		}
	}
	
	public static void addDebugMessage(String message)
	{
		// Does nothing unless debug mode is on and the debug frame exists. The message is added
		// later on the Swing event thread, so this method can be called from any thread.
		if (bDebug && debugFrame != null)
		{
			try
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						debugFrame.addMessage(message);
					}
				});
			}
			catch (Exception ignore) {}
		}
	}

	public static void clearDebugFrame()
	{
		// Requires the debug frame, which exists only when the client was started with -debug.
		debugFrame.clear();
	}
	
	public static void setScreenShotPath(String newScreenShotPath)
	{
		screenShotPath = newScreenShotPath;
	}
	
	public static String getScreenShotPath()
	{
		return screenShotPath;
	}

	public static void setEditNotification(boolean wasEdited)
	{
		editNotification = wasEdited;
	}

	public static boolean getEditNotification()
	{
		return editNotification;
	}
	

}
