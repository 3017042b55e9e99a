/*
 * Standalone program that finishes an installation. It waits five seconds, finds the installation
 * directory, swaps in the "_new" versions of the jar, the lib directory and the 32-bit and 64-bit
 * JRE directories, then reports the result and on Windows restarts the executable. moveFolder
 * reads the static sUserDir, so main must set it through getUserDir first. Each swap has its own
 * try block, so an error is shown and the next swap still runs.
 */
package com.jaltelio.update;

import com.jaltelio.swingx.ErrorHandler;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Installiert die heruntergeladenen Update-Dateien
 *
 */
public class UpdateInstaller {
    /**
     * Filled by main from getUserDir before moveFolder runs; its value ends with a separator.
     */
    private static String sUserDir = null;
    private static String sSep = System.getProperty("file.separator");

    /**
     * Beginn der Update-Installation
     *
     * @param args Command Line Parameters
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            new ErrorHandler(e).show();
        }

        // Wait 5s
        try {
            // An interruption of the pause is ignored and installation goes on.
            Thread.currentThread().sleep(5000);
        } catch (Exception ex) {
        }

        // Ermitteln des Pfades, in dem ExsoForm installiert ist
        sUserDir = getUserDir();

        // Verschieben der Update-Dateien
        moveFolder();

        // Lowercased, so names like "Windows 10" match the prefix check.
        String sOS = System.getProperty("os.name").toLowerCase();

        // Starte ExsoForm nur unter Windows
        if (sOS.startsWith("windows")) {
            JOptionPane.showMessageDialog(null, "Das Update ist installiert, ExsoForm wird jetzt neu gestartet!", "ExsoForm-Update", JOptionPane.INFORMATION_MESSAGE);
            // ExsoForm neu starten
            String sCommand = sUserDir + "exsoform.exe";

            try {
                // The executable is started with the installation directory as its working
                // directory.
                Runtime.getRuntime().exec(sCommand, null, new File(sUserDir));
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, ex.toString(), "ExsoForm-Update", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null, "Das Update ist installiert, bitte starten Sie ExsoForm neu!", "ExsoForm-Update", JOptionPane.INFORMATION_MESSAGE);
        }
        // Die Meldungen halten die Oberfläche offen: das Installationsprogramm endet hier
        System.exit(0);
    }

    public static void moveFolder() {
        try {
            String sNewExsoformJar = sUserDir + sSep + "exsoform.jar_new";
            String sCurrentexsoFormJar = sUserDir + sSep + "exsoform.jar";

            File fNewUpdate = new File(sNewExsoformJar);
            File fCurrentUpdate = new File(sCurrentexsoFormJar);

            // The swap happens only when both files exist; the delete result is not checked before
            // the rename.
            if (fCurrentUpdate.exists() && fNewUpdate.exists()) {
                fCurrentUpdate.delete();
                fNewUpdate.renameTo(new File(sCurrentexsoFormJar));
            }
        } catch (Throwable ignore) {
            new ErrorHandler(ignore).show();
        }
        try {
            String libOld = sUserDir + sSep + "lib";
            String libNew = sUserDir + sSep + "lib_new";

            File flibOld = new File(libOld);
            File flibNew = new File(libNew);

            // The old lib tree is deleted recursively first, so the rename to "lib" has a free
            // name.
            if (flibNew.exists() && flibOld.exists()) {
                deleteDirectory(flibOld);
                flibNew.renameTo(new File(libOld));
            }
        } catch (Throwable ignore) {
            new ErrorHandler(ignore).show();
        }
        try {
            // JRE-Verzeichnis (32Bit-Systeme)
            String jre32old = sUserDir + sSep + "jre32";
            File fjre32old = new File(jre32old);

            // Same pattern as the lib swap: only when the old and the "_new" JRE directories both
            // exist.
            if (fjre32old.exists() && new File(sUserDir + sSep + "jre32_new").exists()) {
                // JRE-Verzeichnis löschen
                deleteDirectory(fjre32old);
                String jre32new = sUserDir + sSep + "jre32_new";
                File fjre32new = new File(jre32new);
                // neues JRE-Verzeichnis umbenennen
                fjre32new.renameTo(fjre32old);
            }
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }

        try {
            // JRE-Verzeichnis (64Bit-Systeme)
            String jre64old = sUserDir + sSep + "jre64";
            File fjre64old = new File(jre64old);

            // Same pattern as the 32-bit swap, for the 64-bit JRE directory.
            if (fjre64old.exists() && new File(sUserDir + sSep + "jre64_new").exists()) {
                // JRE-Verzeichnis löschen
                deleteDirectory(fjre64old);
                String jre64new = sUserDir + sSep + "jre64_new";
                File fjre64new = new File(jre64new);
                // neues JRE-Verzeichnis umbenennen
                fjre64new.renameTo(fjre64old);
            }
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Depth-first removal: files inside are deleted, subdirectories recurse, and the result is
     * whether the directory itself was deleted. It returns false for a missing directory, or when
     * any entry could not be removed, since the final delete then fails.
     */
    private static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (directory.delete());
    }

    // Ermittelt den Pfad, in dem ExsoForm gestartet wurde
    public static String getUserDir() {

        String sUserDir = System.getProperty("user.dir");
        String sSep = System.getProperty("file.separator");
        String sPSep = System.getProperty("path.separator");
        String sPath = System.getProperty("java.class.path");
        // A class path containing ".exe" is cut back to its parent directory, for example
        // "C:\app\exsoform.exe" becomes "C:\app".
        int nIndex = sPath.indexOf(".exe");
        if (nIndex > -1 && sPath.lastIndexOf(sSep) > -1) {
            sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
        }

        if (!sUserDir.endsWith(sSep)) {
            sUserDir += sSep;
        }

        String sFile = sUserDir;

        // If the class path is a jar, its file name is looked up in user.dir; if the class path is
        // not a jar, only the directory itself is checked.
        if (sPath.endsWith(".jar")) {
            sFile += sPath.substring(sPath.lastIndexOf(sSep) + 1,
                    sPath.length());
        }

        // Fallback: the path is derived from the first class path entry, dropping a jar name and
        // then a trailing "drivers" or "lib" folder, matched case-insensitively. For example,
        // "D:\exso\lib\x.jar;y.jar" gives "D:\exso\".
        if (!new File(sFile).exists()) {

            nIndex = sPath.indexOf(sPSep);
            // Wenn mehr als eine Pfadangabe in java.class.path steht, nehme
            // die erste.
            if (nIndex > -1) {
                sPath = sPath.substring(0, nIndex);
            }

            if (sPath.endsWith(".jar")) {
                sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
            }

            if (sPath.toUpperCase().endsWith("DRIVERS")
                    || sPath.toUpperCase().endsWith("DRIVERS" + sSep)) {
                sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
            } else if (sPath.toUpperCase().endsWith("LIB")
                    || sPath.toUpperCase().endsWith("LIB" + sSep)) {
                sPath = sPath.substring(0, sPath.lastIndexOf(sSep));
            }

            if (!sPath.endsWith(sSep)) {
                sPath += sSep;
            }

            // Overwrites user.dir so later reads in this process see the derived directory.
            System.setProperty("user.dir", sPath);
            sUserDir = sPath;
        }

        return sUserDir;
    }
}
