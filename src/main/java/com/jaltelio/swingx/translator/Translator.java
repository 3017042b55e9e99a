/*
 * Holds one Lexicon per language code, loaded on demand from XML files in a "lex" folder under the
 * user directory. It translates texts through the lexicon for the current user.language property.
 * translate looks up or loads that lexicon and passes the text to Lexicon.getText, keyed by the
 * caller's class name, so unknown texts get recorded. getLexicon and loadLexicon fill the shared
 * htLanguages cache, and saveAllLexica writes every cached entry back as <app>_<language>.xml.
 * getAvailabeLexica reads language codes back out of those file names.
 */
package com.jaltelio.swingx.translator;

import com.jaltelio.iotools.FileManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Translator {

    /**
     * Created on the first getInstance call; the private constructor leaves that as the only way
     * to get an instance.
     */
    private static Translator instance = null;

    /**
     * Overwritten from the user.language system property on every translate call.
     */
    private String userLanguage = new String();
    /**
     * Cache of loaded lexica keyed by language code; saveAllLexica writes each entry it holds.
     */
    private Hashtable<String, Lexicon> htLanguages = new Hashtable<String, Lexicon>();
    private FileManager fileManager = new FileManager();

    private Translator() {}

    public static Translator getInstance() {
        if (instance == null) instance = new Translator();
        return instance;
    }

    public String translate(String textToTranslate) {
        return translate(null, textToTranslate);
    }

    public String translate(Object referringClass, String textToTranslate) {
        String returnString = new String("");

        // Read again on each call, so a changed user.language property takes effect on the next
        // translation; "de" is used when the property is unset.
        userLanguage = System.getProperty("user.language", "de");

        Lexicon lexicon = null;
        // If loading fails, the error is shown and nothing is cached, so lexicon stays null. The
        // text is then returned unchanged below, and the load is tried again on the next call.
        if (!htLanguages.containsKey(userLanguage)) {
            try {
                lexicon = loadLexicon(userLanguage);
                htLanguages.put(userLanguage, lexicon);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        } else {
            lexicon = htLanguages.get(userLanguage);
        }
        if (lexicon != null) {
            if (referringClass == null) {
                // Texts translated without a referring object are all stored under the key "null".
                returnString = lexicon.getText("null", textToTranslate);
            } else {
                // The key is the runtime class name of the referring object, e.g. the fully
                // qualified name of the panel class passing itself.
                returnString = lexicon.getText(referringClass.getClass().getName(), textToTranslate);
            }
            return returnString;
        } else {
            return textToTranslate;
        }
    }

    /**
     * Returns the cached lexicon for the language or loads it; a load failure is swallowed and
     * null is returned.
     */
    public Lexicon getLexicon(String userLanguage) {
        Lexicon lexicon = null;
        // As in translate, a lexicon loaded here is put into htLanguages, so saveAllLexica writes
        // it too.
        if (htLanguages != null) {
            try {
                lexicon = htLanguages.get(userLanguage);
            } catch (Exception ignore) {
                lexicon = null;
            }
        }
        if (lexicon == null) {
            try {
                lexicon = loadLexicon(userLanguage);
                htLanguages.put(userLanguage, lexicon);
            } catch (Exception e) {}
        }
        return lexicon;
    }

    /**
     * Reads <userDir>/lex/<app>_<language>.xml. A missing file gives a new empty Lexicon; a
     * failure while parsing is rethrown as an Exception carrying the original message.
     */
    public Lexicon loadLexicon(String userLanguage) throws Exception {
        Lexicon lexicon = null;
        String lexiconFolder = EXSOSystemFunctions.getUserDir();
        String sSep = System.getProperty("file.separator");
        String sApp = EXSOSystemFunctions.getApplicationName();
        if (!lexiconFolder.endsWith(sSep)) lexiconFolder += sSep;
        lexiconFolder += "lex";
        fileManager.checkFolder(lexiconFolder);
        // The folder must exist once checkFolder has run; otherwise loading stops with an
        // exception.
        if (!new File(lexiconFolder).exists()) {
            throw new Exception("folder lex does not exist!");
        }
        File lexiconFile = new File(lexiconFolder + sSep + sApp + "_" + userLanguage + ".xml");
        if (!lexiconFile.exists()) {
            lexicon = new Lexicon();
        } else {
            String sLex = fileManager.file2String(lexiconFile);
            try {
                XStream xstream = new XStream();
                // Deserialization is limited to Lexicon, Hashtable, String, null and primitive
                // types, so XML naming any other type fails and is reported through the catch
                // below.
                xstream.addPermission(NoTypePermission.NONE);
                xstream.addPermission(NullPermission.NULL);
                xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                xstream.allowTypeHierarchy(Lexicon.class);
                xstream.allowTypes(new Class[] {Hashtable.class, String.class});
                xstream.denyTypes(new Class[] {void.class, Void.class});
                lexicon = (Lexicon) xstream.fromXML(sLex);
            } catch (Exception ex) {
                throw new Exception("Exception reading lexicon: " + ex.getMessage());
            }
        }
        return lexicon;
    }

    /**
     * Returns language codes of the .xml files in the lex folder whose names start with the
     * application name, ignoring case.
     */
    public Vector<String> getAvailabeLexica() throws Exception {
        Vector<String> lexicaVector = new Vector<String>();

        String lexiconFolder = EXSOSystemFunctions.getUserDir();
        String sSep = System.getProperty("file.separator");
        String sApp = EXSOSystemFunctions.getApplicationName();
        if (!lexiconFolder.endsWith(sSep)) lexiconFolder += sSep;
        lexiconFolder += "lex";
        fileManager.checkFolder(lexiconFolder);
        File lexiconFolderFile = new File(lexiconFolder);
        if (!lexiconFolderFile.exists()) {
            throw new Exception("folder lex does not exist!");
        }
        if (!lexiconFolderFile.isDirectory()) {
            throw new Exception(lexiconFolder + " should be a directory, not a file!");
        }

        String[] files = lexiconFolderFile.list(new SuffixFilter());
        for (int i = 0; i < files.length; i++) {
            if (files[i].toLowerCase().startsWith(sApp.toLowerCase())) {
                // strip the extension and the application prefix, leaving the language code
                int nIndex = files[i].lastIndexOf('.');
                // Example: with application "App", "App_en.xml" becomes "App_en" and then "en"; a
                // name without '_' is kept whole once the extension is cut.
                if (nIndex > -1) files[i] = files[i].substring(0, nIndex);
                nIndex = files[i].lastIndexOf('_');
                if (nIndex > -1) files[i] = files[i].substring(nIndex + 1);
                lexicaVector.addElement(files[i]);
            }
        }
        return lexicaVector;
    }

    /**
     * Writes each cached lexicon to its file, replacing earlier content. The first failure ends
     * the loop with a message naming that file, so any languages not yet reached are not written.
     */
    public void saveAllLexica() throws Exception {
        Enumeration<String> enLexica = htLanguages.keys();
        while (enLexica.hasMoreElements()) {
            String sLanguage = enLexica.nextElement();
            Lexicon lexicon = htLanguages.get(sLanguage);
            String sFilename = new String();
            FileWriter writer = null;
            try {
                String lexiconFolder = EXSOSystemFunctions.getUserDir();
                String sSep = System.getProperty("file.separator");
                String sApp = EXSOSystemFunctions.getApplicationName();
                if (!lexiconFolder.endsWith(sSep)) lexiconFolder += sSep;
                lexiconFolder += "lex";
                fileManager.checkFolder(lexiconFolder);
                if (!new File(lexiconFolder).exists()) {
                    throw new Exception("folder lex does not exist!");
                }
                sFilename = lexiconFolder + sSep + sApp + "_" + sLanguage + ".xml";

                File file = new File(sFilename);

                XStream xstream = new XStream(new DomDriver());

                writer = new FileWriter(file);
                // The declaration is written to the file first, ahead of the serialized lexicon.
                writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
                xstream.toXML(lexicon, writer);
                writer.close();
            } catch (Exception ex) {
                throw new Exception("Exception saving Lexicon " + sFilename + ": " + ex.getMessage());
            }
        }
    }
}
