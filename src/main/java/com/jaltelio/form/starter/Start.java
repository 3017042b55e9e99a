/*
 * Launches the form application as a second JVM and then exits. main sets the look and feel and
 * calls startExsoForm, which reads the start options and runs the update check, where
 * startUpdateInstallerVM may hand off to an installer and exit. It then finds the install folder,
 * sends output to a log under the user's home, and asks a local web service on the stored port
 * whether an instance already runs. A live instance of the same user and machine receives the
 * requested form UID or file; otherwise a free port is chosen, saved to the properties file and
 * passed to the new JVM. getWindowsJREPath must run before the Windows library path is built,
 * because it sets is64Bit.
 */
package com.jaltelio.form.starter;

import com.jaltelio.flow.webservices.ExsoFormUpdate;
import com.jaltelio.flow.webservices.LocalWeb;
import com.jaltelio.flow.webservices.LocalWebService;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.sun.security.auth.module.NTSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.xml.bind.DatatypeConverter;

public class Start {

    /**
     * Set by -debug; when true, a dialog shows the OS, JRE path and full start command before
     * launch.
     */
    static boolean	bDebug=false;
    /**
     * Set by -noupdate; skips the update-lock, temp-folder and new-folder checks and the
     * update-jar cleanup.
     */
    static boolean  noUpdate=false;
    /**
     * UID of the case to open, taken from -formUID or an efcp: argument; it is handed to a running
     * instance when one answers.
     */
    static String   formUID=null;
    /**
     * Left true on every path that reaches the launch; only the branch that forwards to a running
     * instance sets it false, and that branch exits.
     */
    static boolean  startGUI=true;
    
    /**
     * Start value; startExsoForm overwrites it from the stored localPort (default 60105) or by the
     * free-port scan, and it is written back to the properties file.
     */
    public static int nPort=60104;

    private static File systemOutFile=null;
    /**
     * Written by getWindowsJREPath from the ProgramW6432 variable and cleared when only a 32-bit
     * bundled JRE is found; it then picks the win64 or win32 native folder and the -Xmx2048M
     * option.
     */
    private static boolean is64Bit=true;
    /**
     * Set when the update check finds a temp folder; it makes getWindowsJREPath look in
     * jre64_temp/jre32_temp instead of jre64/jre32.
     */
    private static boolean startCPwithNew=false;
    /**
     * Installer jar name: copied from lib_new or lib into the install folder before the installer
     * runs, and removed again by cleanupUpdate.
     */
    private static String UPDATE_JAR="exsoupdate.jar";
 
    public static void main(String[] args){
        // A failure here leaves the default Swing look and the start goes on.
        try{ 
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch(Exception e){
            new ErrorHandler(e).show(); 
        } 
        catch(NoClassDefFoundError er){ 
        	// NoClassDefFoundError is an Error, not an Exception, so the first catch would not
        	// take it.
        	new Hinweis(er.getMessage()).show();
        }
        try{ 
            // startExsoForm ends with System.exit on every normal path, so the exit below runs
            // only if it throws.
            startExsoForm(args);
        }catch(Throwable ex){
            new ErrorHandler(ex).show();
        }
        System.exit(0);
    }
    
    /**
     * Arguments are read in order, so a help argument exits after any earlier switches have been
     * set. Any non-dash argument is joined without a separator into the file path to open, so a
     * path split by the shell into several arguments loses its spaces.
     */
    private static void startExsoForm(String[] args) throws Exception{
        String sFileToOpen=new String();
        if(args.length>0){
            for(int i=0;i<args.length;i++){
                // Any argument containing "help" or "?" anywhere, in any case, shows the option
                // list and ends the program.
                if(args[i].toLowerCase().indexOf("help")>-1
                    ||args[i].toLowerCase().indexOf("?")>-1){
                    new Hinweis(
                        "Folgende Startparameter sind m\u00f6glich: \r\n" +
                        "-debug\tGibt diverse zus\u00e4tzliche Informationen aus.\r\n" + 
                        "-noupdate\tDeaktiviert die automatische Update-Funktion.\r\n" +
                        "-formUID\t\u00d6ffnete den Vorgang mit der angegebenen UID.\r\n" +
                        "\r\n"
                    ).show();
                    System.exit(0); 
                }
                else if(args[i].equalsIgnoreCase("-debug")){
                    bDebug=true; 
                }
                else if(args[i].equalsIgnoreCase("-noupdate")){
                    noUpdate=true; 
                }
                else if(args[i].toLowerCase().startsWith("-formuid")){
                	// Drops the 8-character "-formuid" prefix, then leading spaces and '=' and
                	// trailing spaces: "-formUID=ABC " gives "=ABC ", then "ABC".
                	formUID=args[i].substring(8);
                	while(formUID.startsWith(" ")||formUID.startsWith("="))
                		formUID=formUID.substring(1);
                	while(formUID.endsWith(" "))
                		formUID=formUID.substring(0,formUID.length()-1);
                }
                else if(args[i].toLowerCase().startsWith("efcp:")){
                	if(args[i].length()>7)
                		formUID=args[i].substring(7,args[i].length()-1);
                }
                else if(!args[i].startsWith("-")){
                    sFileToOpen+=args[i];
                }
            }
        }

        //Prüfen, ob ein Update geladen werden muss
        if(!noUpdate){
            // Update steps run in this order: a lock file means an install is running, so the
            // program exits; a temp folder selects the temporary JRE; a new folder starts the
            // installer, which exits this process; otherwise a leftover temp folder is deleted.
            // Any failure is shown and the start goes on.
            try{
                //Zunächst prüfen, ob ein ExsoForm Update bereits läuft
                if(ExsoFormUpdate.checkIfUpdateLckExists()){
                    JOptionPane.showMessageDialog(
                        null,
                        "Ein ExsoForm Update wird derzeit installiert. Bitte versuchen Sie es sp\u00e4ter erneut!",
                        "ExsoForm-Update",
                        JOptionPane.WARNING_MESSAGE
                    );
                    System.exit(0);
                }
                //Wenn ein temporäres Verzeichnis existiert, die temporäre JRE verwenden
                if(ExsoFormUpdate.checkIfTempFolderExists()){
                    startCPwithNew=true;
                }
                if(ExsoFormUpdate.checkIfNewFolderExists()){
                    //Update starten
                    startUpdateInstallerVM(startCPwithNew);
                }
                else{
                    if(startCPwithNew)
                        ExsoFormUpdate.deleteTemp();
                }
                // Reached only when no installer was started, because startUpdateInstallerVM
                // always calls System.exit.
                cleanupUpdate();
            }
            catch(Throwable ignore){
                new ErrorHandler(ignore).show();
            }
        }
        
        try{
            Properties pSystem=new Properties();
            String sSep=System.getProperty("file.separator");
            String sPathSep=System.getProperty("path.separator");
            String machineName=new String();
            String domainName=new String();
            String userName=new String();
            
            String sUserDir=System.getProperty("user.dir");
            String sPath=System.getProperty("java.class.path");
            String sLibDir="lib";
            
            String pathSep=System.getProperty("path.separator");
            
            // Keeps the first class path entry and cuts it after its last file separator, keeping
            // the separator: "C:\app\exsoform.jar;C:\app\lib\a.jar" gives "C:\app\".
            int nSep=sPath.indexOf(pathSep);
            
            if(nSep>-1){
                sPath=sPath.substring(0,nSep);
            }
            
            nSep=sPath.lastIndexOf(sSep);
            
            if(nSep>-1){
                sPath=sPath.substring(0,nSep+1);
            }
            
            System.out.println("basic path is " + sPath + "\r\n");
            
            // mkdir creates only the last level and signals failure by returning false rather than
            // throwing, so without lib the jdbc folder is not made.
            File jdbcPath=new File(sUserDir+(sUserDir.endsWith(sSep)?"":sSep)+sLibDir+sSep+"jdbc");
            if(!jdbcPath.exists()){
                try{
                    jdbcPath.mkdir();
                }
                catch(Exception ex){
                }
            }
            
            // When the class path names a .exe launcher or a -linux entry, the last path segment
            // is cut once more.
            int nIndex=sPath.indexOf(".exe");

            if(nIndex>-1){
                if(sPath.lastIndexOf(sSep)>-1){
                    sPath=sPath.substring(0,sPath.lastIndexOf(sSep));
                }
            }
            
            nIndex=sPath.indexOf("-linux");
            if(nIndex>-1){
                if(sPath.lastIndexOf(sSep)>-1)
                    sPath=sPath.substring(0,sPath.lastIndexOf(sSep));
            }
            
            if(!sUserDir.endsWith(sSep))
                sUserDir=sUserDir+sSep;
            
            String sFile=sUserDir+"exsoform.jar";

            System.out.println("location of exsoform.jar is " + sFile + "\r\n");

            // If exsoform.jar is missing from the working folder, user.dir is redirected to the
            // classpath folder, and sUserDir and sFile follow it.
            if(new File(sFile).exists()==false){
                // The redirected user.dir is read back later by getUserDir and checkLibraries, so
                // all later paths follow the class path folder.
                if(!sPath.endsWith(sSep))
                    sPath=sPath+sSep;
                
                System.setProperty("user.dir", sPath);
                
                sUserDir=sPath;
                sFile=sUserDir+"exsoform.jar";
            }
            
            // Both calls create ~/.exsoform and the subfolder when missing; the returned paths
            // have no trailing separator, hence the check below.
            String sTempDir=getUserHomeSubFolder("temp");
            String sConfDir=getUserHomeSubFolder("conf");
            
            String sSystemOutFile=sTempDir;
            if(!sSystemOutFile.endsWith(sSep))
                sSystemOutFile+=sSep;
            sSystemOutFile+="startup.log";
           
            systemOutFile=new File(sSystemOutFile);
            
            try{
                // Without append mode the log is overwritten on each start; the "basic path" and
                // "location" lines printed before this point went to the original console. A
                // failure leaves output on the console.
                FileOutputStream fileOut=new FileOutputStream(systemOutFile);
                PrintStream printStream=new PrintStream(fileOut);
                System.setOut(printStream);
                System.setErr(printStream);
                
                SimpleDateFormat simpleDate=new SimpleDateFormat("E, dd.MM.yyyy HH:mm:ss");
               
                System.out.println("Timestamp "+simpleDate.format(new Date(System.currentTimeMillis())));
            }
            catch(Throwable ie){
            }
            
                try{
                    // Host and user name form the identity "user.machine" that a running instance
                    // must return from isAlive to count as this user's instance.
                    InetAddress localhost = InetAddress.getLocalHost();
                    machineName=localhost.getHostName();
                }catch(Exception ex){
                    new ErrorHandler(ex).show();
                }
                
                try{
                    userName=System.getProperty("user.name");
                }catch(Exception ex){
                    userName="unknown";
                    new ErrorHandler(ex).show();
                }
                
                // NTSystem works only on Windows JREs; elsewhere domainName stays empty.
                if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
                    try{
                        NTSystem system=new NTSystem();
                        domainName=system.getDomain();
                    }
                    catch(Throwable ex){
                        new ErrorHandler(ex).show();
                    }
                }
                
            // The configuration folder must be readable or the program exits; a missing write
            // right is only logged, and the later store then fails into an error dialog.
            String propsPath=sConfDir;
            
            File fPropsPath=new File(propsPath);
            if(!fPropsPath.exists()){
                boolean bSuccess=fPropsPath.mkdir();
                if(!bSuccess){
                    System.out.println("Das Konfigurationsverzeichnis " + propsPath + " konnte nicht angelegt werden!");
                }
            }
            
            if(!fPropsPath.isDirectory()){
                System.out.println(propsPath + " ist kein Verzeichnis!");
            }
            
            if(!fPropsPath.canRead()){
                System.out.println("Auf das Verzeichnis " + propsPath + " bestehen keine Leserechte!\r\n"
                    + "ExsoForm wird beendet!");
                System.exit(0);
            }
            
            if(!fPropsPath.canWrite())
                System.out.println("Auf das Verzeichnis " + propsPath + " bestehen keine Schreibrechte!");
            
            String propsFilename=new String();
            propsFilename=propsPath + sSep + "exsoform.properties";
                
            File propsFile = new File(propsFilename);
            
            boolean bPropsFileSuccess=false;
            
            // A file that fails to load leaves pSystem empty or partly filled, and the later store
            // writes back only what it holds plus localPort.
            if(propsFile.exists()){
                FileInputStream propsInputStream=new FileInputStream(propsFilename);
                try{
                    pSystem.load(propsInputStream);
                    
                    bPropsFileSuccess=true;
                }
                catch(Exception ex){
                    bPropsFileSuccess=false;
                }
                finally{
                    propsInputStream.close();
                }
            }
            
            //Prüfen, ob bereits ein lokaler Webservice läuft

            String vmPath=new String("");
            
            String sOS=System.getProperty("os.name").toLowerCase();
        
            LocalWebService localWebService = null;
            LocalWeb localWeb = null;
            
            String returnString=new String();

            returnString=userName + "." + machineName;
            
            // The stored localPort is used only when the properties file loaded; a non-numeric
            // value shows an error and leaves nPort at its previous value.
            String sPort="60105";

            if(bPropsFileSuccess)
                sPort=pSystem.getProperty("localPort","60105");
            
            try{
                nPort=Integer.parseInt(sPort);
            }
            catch(Exception ex){
                new ErrorHandler(ex).show();
            }
            
            String sTest=new String();
            
            // isAlive returns Base64 text; decoded it is compared with "user.machine". Any failure
            // to reach the service counts as no instance running.
            if(nPort>0){
                try{
                    localWebService = new LocalWebService(new URL("http://localhost:" + String.valueOf(nPort) + "/localWeb?wsdl"));
                    localWeb = localWebService.getLocalWebPort();
                    String base64Test=localWeb.isAlive();
                    sTest=new String(DatatypeConverter.parseBase64Binary(base64Test));
                }catch(Exception ex){
                    sTest=null;
                    startGUI=true;
                    System.out.println("local webservice is not alive, starting GUI.\r\n");
                }
            }
            
            // No answer: the stored port is free and is kept for the new instance.
            if(sTest==null||sTest.length()==0){
                startGUI=true;
                bPropsFileSuccess=false;
            }
            else{
                // An instance of another user or machine holds the port, so ports from 60105
                // upward are tried until one gives no answer or fails; that port is used. If every
                // port up to 64999 answers, the loop stops at 65000.
                if(!sTest.equals(returnString)){
                    startGUI=true;
                    sTest=null;
                    nPort=60105;
                    //Ersten Port suchen, auf dem kein Webservice antwortet
                    for(;nPort<65000;nPort++){
                        try{
                            localWebService = null;
                            localWeb = null;
                            
                            URL url = new URL("http://localhost:" + String.valueOf(nPort) + "/localWeb?wsdl");
                            localWebService = new LocalWebService(url);
                            localWeb = localWebService.getLocalWebPort();
                            String base64Test=localWeb.isAlive();
                            sTest=new String(DatatypeConverter.parseBase64Binary(base64Test));
                        }
                        catch(Throwable ex){
                            sTest=null;
                            System.err.println("Exception starting local web service on port " + nPort + ":\r\n" + ex);
                        }
                        if(sTest==null||sTest.length()==0) break;             
                    }
                    startGUI=true;
                }
                else{
                    // Same user and machine: the running instance gets the form UID, or else the
                    // joined file path, through show; the finally block exits even when show
                    // throws. With neither, the program just exits.
                    bPropsFileSuccess=false;
                    if(formUID!=null&&formUID.length()>0){
                    	try{localWeb.show(formUID);startGUI=false;}
                    	finally{System.exit(0);}
                    }
                    else if(sFileToOpen.length()>0){
                    	try{localWeb.show(sFileToOpen);startGUI=false;}
                    	finally{System.exit(0);}
                    }
                    else
                    	System.exit(0);
                }
            }
            
            // The chosen port is saved so the next start tries it first; store replaces the whole
            // file with pSystem's contents.
            pSystem.setProperty("localPort", String.valueOf(nPort));
            
            FileOutputStream propsStream=null;
            
            try{
                File fProps=new File(propsFilename);
                propsStream=new FileOutputStream(fProps);
                pSystem.store(propsStream, "Login-Initialisierung.");
            }
            catch(Exception ex){
                new ErrorHandler(ex).show();
            }
            finally{
                if(propsStream!=null)
                    propsStream.close();
            }
            
            if(!startGUI){
                System.out.println("no GUI, exiting.\r\n");
                System.exit(0);
            }
            else{
                System.out.println("starting GUI.\r\n");
            }
            
            // getWindowsJREPath gives the bin folder of a bundled JRE or an empty string; empty
            // means javaw.exe is found through PATH. On other systems vmPath stays empty and plain
            // java is used.
            if(sOS.startsWith("windows")){
                vmPath=getWindowsJREPath(startCPwithNew);
            }
            
            System.out.println("OS is " + sOS + ", JRE-Path set to " + vmPath + "\r\n");
            
            String sProcess=new String();
            String sFallbackProcess=new String();
            
            String classPath=new String();
            
            if(sOS.startsWith("windows")){
                String sLibraryPath=new String();
                try{
                    System.getProperty("sun.arch.data.model");
                    // The native folder is getUserDir() plus win64 or win32, picked by is64Bit as
                    // set by getWindowsJREPath just above.
                    sLibraryPath=System.getProperty("java.library.path");
                    sLibraryPath=sLibraryPath + sPathSep + getUserDir();
                    if(!sLibraryPath.endsWith(sSep))
                        sLibraryPath+=sSep;
                    if(is64Bit)
                        sLibraryPath+="win64"; //funktioniert nicht, wenn auf einem 64-Bit-System ein 32-JRE installiert ist.
                    else
                    	sLibraryPath+="win32";
                    
                    System.setProperty("java.library.path", sLibraryPath);
                    
                    //Zwischengespeicherten Bibliothekspfad zurücksetzen, damit der neue Wert gelesen wird
                    Field fieldSysPath = ClassLoader.class.getDeclaredField( "sys_paths" );
                    fieldSysPath.setAccessible( true );
                    fieldSysPath.set( null, null );
            
                }
                catch(Throwable thr){
                    System.err.println(thr + "\r\n");
                }
                
                System.out.println("library path set to " + sLibraryPath + "\r\n");
                
                // sFallbackProcess always uses javaw.exe from PATH and gets no forwarded
                // arguments; it is the last command tried.
                if(vmPath.length()>0)
                    sProcess=vmPath + sSep + "javaw.exe";
                else
                    sProcess="javaw.exe";
                
                sFallbackProcess="javaw.exe"; 
                
                if(is64Bit){
                	sProcess+=" "+"-Xmx2048M ";
                	sFallbackProcess+=" "+"-Xmx2048M ";
                }
                
                // Class path: exsoform.jar, all jars in lib, lib/jdbc and help, all under the
                // install folder, quoted on Windows; the main class follows.
                classPath=" -cp \"" + sFile + sPathSep + sUserDir + sLibDir + sSep + "*" 
                	+ sPathSep + sUserDir + sLibDir + sSep + "jdbc" + sSep + "*"
                	+ sPathSep + sUserDir + "help" + sSep + "*" + "\" "
                	+ "com.jaltelio.form.ExsoForm ";
            }
            else{
                sProcess="java ";
                sFallbackProcess="java ";
                classPath=" -cp " + sFile + sPathSep + sUserDir + sLibDir + sSep + "*"
                	+ sPathSep + sUserDir + sLibDir + sSep + "jdbc" + sSep + "*"
                	+ sPathSep + sUserDir + "help" + sSep + "*"
                	+ " com.jaltelio.form.ExsoForm ";
            }

            // Java 17 opens java.util to the program: XStream reads java.util classes by reflection,
            // and the certificates of a configuration snapshot (java.security.cert, sun.security.x509).
            classPath=" --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.security.cert=ALL-UNNAMED"
                + " --add-opens java.base/sun.security.x509=ALL-UNNAMED" + classPath;

            // The chosen port goes to the child as -localPort=N, so the instance it starts listens
            // where later starts will look.
            String port="-localPort=" + String.valueOf(nPort);
            
            // Command used by the script fallback; it holds no forwarded arguments.
            String sSkriptProcess = "\"" + sProcess + "\"" + classPath + " " + port ;

            sProcess+=" " + classPath + " " + port ;
            
            sFallbackProcess+=" " + classPath + " " + port ;
            
            // All original arguments, switches included, are passed on to the main program, and
            // each is logged with its index.
            for(int i=0;i<args.length;i++)
            {
            	sProcess+=" " + args[i]; 
            
                System.out.println(String.valueOf(i) + ": " + args[i] + "\r\n");
            }
            
            System.out.println("starting ExsoForm with command: \r\n" + sProcess + "\r\n");
            
            
            if(bDebug) new Hinweis("OS: " + sOS + "\r\nJRE-Path: " + vmPath + "\r\n" + sProcess).show();
            
            String s=new String();
            
            // The existence check uses sFile after any redirect to the class path folder; without
            // the jar a dialog is shown and the program exits with 1.
            if((new File(sFile).exists())){
                final String threadVMPath=vmPath;
                final String execString=sProcess;
                final String skriptExecString=sSkriptProcess;
                final String fallbackExecString=sFallbackProcess;
                
                // run() is called directly below, so this body runs on the current thread and the
                // launch finishes before the five-second pause.
                Thread execThread=new Thread(){
                    public void run(){
                        String vmPathString=threadVMPath;
                        final String sSep=System.getProperty("file.separator");
                        
                        // The child gets the current environment with the JRE folder put in front
                        // of PATH; its working directory is the JRE folder, or java.home/bin when
                        // none was chosen.
                        Map<String,String> envMap=System.getenv();
                        String[] envArray=new String[envMap.size()];
                        Iterator<String> envIterator=envMap.keySet().iterator();
                        int nCount=0;
                        while(envIterator.hasNext()){
                            String key=envIterator.next();
                            String value=envMap.get(key);
                            
                            if(key.toLowerCase().equals("path")){
                                final String pathSep=System.getProperty("path.separator");
                                value=vmPathString + pathSep + value;
                            }
                            envArray[nCount]=key + "=" + value;
                            nCount++;
                        }
                        
                        if(vmPathString==null||vmPathString.length()==0){
                            vmPathString=System.getProperty("java.home");
                            if(!vmPathString.endsWith(sSep))
                                vmPathString+=sSep;
                            
                            vmPathString+="bin";
                        }
                        
                        File vmPathFile=new File(vmPathString);
                        
                        try{
                            // Three tries in order: the full command; then a start.cmd in
                            // ~/.exsoform/temp holding the script command, removed when this JVM
                            // exits; then the fallback command. Each later try runs only if the
                            // one before throws.
                            Runtime.getRuntime().exec(execString, envArray, vmPathFile);
                        }
                        catch(Throwable ex){
                            try{
                                System.out.println("Meldung: "+ex +"\r\n\r\n");

                                System.out.println("Starte \u00fcber Skript");
                                String cmdFileName=getUserHomeSubFolder("temp") + sSep + "start.cmd";
                                File cmdFile=new File(cmdFileName);
                                cmdFile.createNewFile();
                                if(cmdFile.canWrite()){
                                    try{
                                        FileWriter out = new FileWriter(cmdFile);
                                        out.write(skriptExecString); 
                                        out.close();
                                    }
                                    catch(Exception ioex){
                                        System.err.println(ioex);
                                    }   
                                }
                                Runtime.getRuntime().exec(cmdFileName);
                                cmdFile.deleteOnExit();
                            }
                            catch(Throwable ex2){
                                try{
                                    System.out.println(ex2);
                                    Runtime.getRuntime().exec(fallbackExecString, envArray, vmPathFile);
                                }
                                catch(Throwable ignore){
                                    System.err.println("ExsoForm konnte nicht gestartet werden.");
                                }
                            }
                        }
                    }
                };
                execThread.run();
            }
            else{
                new Hinweis("Datei " + "\r\n" + sFile + "\r\n nicht gefunden!").show();
                System.exit(1);
            }
            
            try{
                // Gives the child time to start before the library check and the exit.
                Thread.currentThread().sleep(5000); 
            }
            catch(Exception ex3){}
                
            // Runs after the launch, so missing libraries are reported next to the starting
            // program; the finally block below then ends this process.
            checkLibraries();
        }
        catch(Throwable e){
            new ErrorHandler(e).show();
        }
        finally{
            System.exit(0);
        }
        System.exit(0);
    }
    
    /**
     * Reads the whole file through FileReader, which uses the platform default charset, in
     * 8192-character blocks until read returns -1; an empty file gives "".
     */
    public static String File2String(File file) throws IOException{
        String s=new String();
        Reader dat=new FileReader(file);
        StringBuffer sb = new StringBuffer();
        char[] b = new char[8192];
        int n;
        
        try{
            while((n=dat.read(b))>0) sb.append(b,0,n);
        }
        finally{
            dat.close();
        }
            s=sb.toString();
            
            return s;
    }
    
    /**
     * Lists jar paths missing from the install folder; when any are missing, one dialog shows them
     * followed by all system properties.
     */
    private static void checkLibraries(){
        String sSep=System.getProperty("file.separator");
        String sUserDir=System.getProperty("user.dir");
        if(!sUserDir.endsWith(sSep))
            sUserDir=sUserDir+sSep;
        Vector<String> vLibraries=new Vector<String>();
        // The jars of the install folder are those that the manifest of exsoform.jar names in
        // its Class-Path.
        try{
            // The manifest is read from the jar that holds Start; a missing Class-Path attribute
            // makes split throw, which is only logged, and no check is done.
            JarFile jarFile=new JarFile(new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            String sClassPath=jarFile.getManifest().getMainAttributes().getValue("Class-Path");
            jarFile.close();
            // Entries are relative and space-separated, with '/' changed to the platform
            // separator: "lib/a.jar" becomes user.dir + "lib\a.jar" on Windows. Empty pieces from
            // double spaces are skipped.
            String[] sLibraries=sClassPath.split(" ");
            for(int i=0;i<sLibraries.length;i++){
                if(sLibraries[i].length()>0)
                    vLibraries.addElement(sUserDir + sLibraries[i].replace("/", sSep));
            }
        }
        catch(Exception ex){
            System.out.println("no library list: " + ex);
        }
        StringBuffer sbFileExists=new StringBuffer();
        
        Iterator<String> iLibraries=vLibraries.iterator();
        while(iLibraries.hasNext()){
            String sLib=iLibraries.next();
            
            if(!(new File(sLib).exists()))
                sbFileExists.append("Datei " + sLib + " nicht gefunden.\r\n");
        }
        
        if(sbFileExists.length()>0){
            Properties systemProperties = System.getProperties();
            sbFileExists.append("\r\n\r\nSystem-Einstellungen:\r\n");
            Enumeration en = systemProperties.propertyNames();
            while (en.hasMoreElements()) {
                String sEl = en.nextElement().toString();
                sbFileExists.append(sEl + ": " + System.getProperty(sEl) + "\r\n\r\n");
            }
            new Hinweis(sbFileExists.toString(),true).show();
        }
    }
    
    /**
     * Builds ~/.exsoform/ and the named subfolder, creating each with mkdir when missing; with
     * null it returns the app folder with a trailing separator, otherwise the subfolder path
     * without one, such as "/home/u/.exsoform/temp".
     */
    public static String getUserHomeSubFolder(String sFolder)throws IOException{
        
        String sSep=System.getProperty("file.separator");
        
        String sHome=System.getProperty("user.home");
        
        if(!sHome.endsWith(sSep))
            sHome=sHome+sSep;
        
        String sAppFolder=".exsoform" + sSep;
        
        sHome+=sAppFolder;
        
        if(!(new File(sHome).exists()))
            (new File(sHome)).mkdir();
        
        if(sFolder!=null){
            sHome+=sFolder;
            
            if(!(new File(sHome).exists()))
                (new File(sHome)).mkdir();
        }
        
        return sHome;
    }
    
    /**
     * Returns the install folder with a trailing separator. If the class path ends in a jar that
     * also exists in user.dir, user.dir is kept; otherwise the folder of the first class path
     * entry is used and written back to user.dir.
     */
    public static String getUserDir(){
        String sUserDir=System.getProperty("user.dir");
        
        String sSep=System.getProperty("file.separator");
        String sPSep=System.getProperty("path.separator");
        String sPath=System.getProperty("java.class.path");
        int nIndex=sPath.indexOf(".exe");

        if(nIndex>-1){
            if(sPath.lastIndexOf(sSep)>-1){
                sPath=sPath.substring(0,sPath.lastIndexOf(sSep));
            }
        }
        
        if(!sUserDir.endsWith(sSep))
            sUserDir=sUserDir+sSep;
        
        String sFile=sUserDir;
        
        // For a class path "/opt/app/exsoform.jar" the name "exsoform.jar" is looked up in
        // user.dir; a class path not ending in .jar leaves sFile as the bare folder, which exists
        // when user.dir does.
        if(sPath.endsWith(".jar")){
            sFile+=sPath.substring(sPath.lastIndexOf(sSep)+1,sPath.length());
        }
        
        if(new File(sFile).exists()==false){
            nIndex=sPath.indexOf(sPSep);
            
            if(nIndex>-1){
                sPath=sPath.substring(0,nIndex);
            }
            
            if(sPath.endsWith(".jar")){
                sPath=sPath.substring(0,sPath.lastIndexOf(sSep));
                }
            
            // The check ignores case and steps one level up from a lib or drivers folder:
            // "/opt/app/lib/x.jar" gives "/opt/app/lib", then "/opt/app/".
            if(sPath.toUpperCase().endsWith("DRIVERS")
                ||sPath.toUpperCase().endsWith("DRIVERS"+sSep)){
                sPath=sPath.substring(0,sPath.lastIndexOf(sSep));
            }
            else if(sPath.toUpperCase().endsWith("LIB")
                ||sPath.toUpperCase().endsWith("LIB"+sSep)){
                sPath=sPath.substring(0,sPath.lastIndexOf(sSep));
            }
            
            if(!sPath.endsWith(sSep))
                sPath=sPath+sSep;
            
            System.setProperty("user.dir", sPath);
            
            sUserDir=sPath;
        }
        
        return sUserDir;    
    }
    
    /**
     * Returns the bin folder of a bundled JRE under the install folder, or an empty string when
     * none has javaw.exe. It also sets is64Bit, which later decides the native folder and the
     * memory option.
     */
    public static String getWindowsJREPath(boolean startCPwithNew){
        String vmPath=null;
        
        String sUserDir=getUserDir();
        
        Properties pSystem=new Properties();
        
        String sSep=System.getProperty("file.separator");
        String sPathSep=System.getProperty("path.separator");
        
        // ProgramW6432 is defined on 64-bit Windows, so its presence marks the system as 64-bit.
        is64Bit=System.getenv("ProgramW6432")!=null;
        
        String sJre64Path;
        String sJre32Path;

        if(startCPwithNew==true){
            sJre64Path=sUserDir+"jre64_temp";
            sJre32Path=sUserDir+"jre32_temp";
        }
        else{
            sJre64Path=sUserDir+"jre64";
            sJre32Path=sUserDir+"jre32";
        }
        
        File jre64Path=new File(sJre64Path);
        File javaVM=null;
        
        vmPath=pSystem.getProperty("VMPath","");
                
        if(vmPath.length()>0){
            if(!(new File(vmPath)).exists()){
                new Hinweis("Der angegebene Pfad f\u00fcr die Java-VM, \r\n"
                    + vmPath + "\r\n"
                    + "ist nicht korrekt."
                ).show();
                System.exit(0);
            }
        }
        
        if(vmPath==null||vmPath.length()==0){
            
            // On 64-bit, jre32 is tried only when the jre64 folder is missing entirely; a jre64
            // folder without javaw.exe gives an empty result. Finding only jre32 clears is64Bit so
            // the win32 native folder is used.
            if(is64Bit){
                if(jre64Path.exists()){
                    javaVM=new File(sJre64Path + sSep + "bin" + sSep + "javaw.exe");
                    if(javaVM.exists())
                        vmPath=sJre64Path + sSep + "bin";
                }
                else{
                    javaVM=new File(sJre32Path + sSep + "bin" + sSep + "javaw.exe");
                    if(javaVM.exists()){
                        vmPath=sJre32Path + sSep + "bin";
                        is64Bit=false;
                    }
                }
            }
            else{
                javaVM=new File(sJre32Path + sSep + "bin" + sSep + "javaw.exe");
                if(javaVM.exists())
                    vmPath=sJre32Path + sSep + "bin";
            }
        }
        
        return vmPath;
    }
    
    /**
     * Copies the installer jar into the install folder, starts it in its own JVM with the install
     * folder as working directory, and then always exits this process through the finally block,
     * success or not.
     */
    public static void startUpdateInstallerVM(boolean startCPwithNew){
    	try{
            String sUserDir=getUserDir();
            String sSep=System.getProperty("file.separator");
            String sPathSep=System.getProperty("path.separator");

            // lib_new exists when an update is staged; otherwise the copy in lib is used. A
            // missing source jar makes Files.copy throw, which is shown before the exit.
            String libDir = sUserDir + "lib_new" + sSep;
            if (!(new File(libDir).exists())){
            	libDir = sUserDir + "lib" + sSep;
            }
            
			File sourceFile = new File (libDir + UPDATE_JAR );
			File destinationFile = new File (sUserDir + UPDATE_JAR );
			Files.copy(sourceFile.toPath(), destinationFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
            
            // Outside Windows the installer runs on the java found on the path, as the main program does.
            String vmPath="java";
            String classPath=" -cp " + sUserDir + UPDATE_JAR + " com.jaltelio.update.UpdateInstaller";
            if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
                // If no bundled JRE is found javaw.exe is taken from the path.
                vmPath= getWindowsJREPath(startCPwithNew);
                vmPath=(vmPath==null||vmPath.length()==0) ? "javaw.exe" : vmPath + sSep + "javaw.exe";
                if(vmPath.startsWith("\"")){
                    vmPath=vmPath+"\"";
                }
                // The jar path is quoted only on Windows.
                classPath=" -cp \"" + sUserDir + UPDATE_JAR + "\" com.jaltelio.update.UpdateInstaller";
            }
            File vmPathFile=new File(vmPath);
     
            
            Map<String,String> envMap=System.getenv();
            String[] envArray=new String[envMap.size()];
            Iterator<String> envIterator=envMap.keySet().iterator();
            int nCount=0;
            while(envIterator.hasNext()){
                String key=envIterator.next();
                String value=envMap.get(key);
                
                if(key.toLowerCase().equals("path")){
                    final String pathSep=System.getProperty("path.separator");
                    value=vmPath + pathSep + value;
                }
                envArray[nCount]=key + "=" + value;
                nCount++;
            }

            String sProcess=vmPath + classPath;
            
            // Passing null as the environment makes the installer inherit this process's
            // environment unchanged.
            Runtime.getRuntime().exec(sProcess,null, new File(sUserDir));  
                    
        }
        catch(Exception ex){
            new ErrorHandler(ex).show();
        }
        finally{
            System.exit(0);
        }
    }
    
    
    /**
     * Deletes the installer jar copied into the install folder; a missing file leaves nothing to
     * do.
     */
    public static void cleanupUpdate(){
        String sUserDir=getUserDir();
    	String updateJar = sUserDir + UPDATE_JAR ;
    	File updateFile=new File(updateJar);

    	if(updateFile.exists())
    		updateFile.delete();
    }
}
