/*
 * Checks the static settings and folder helpers against a temporary install folder. Before each
 * test, user.dir points at that folder, and an empty copy of the class path's last jar name is
 * placed there. The tests then write and read the settings file under conf, create user and home
 * subfolders, count sessions, run the pre-shutdown action and check the SQL password round trip.
 * user.dir and user.home are put back after use, so later tests see the real values.
 */
package com.jaltelio.sqltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractAction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EXSOSystemFunctionsTest {

    /**
     * JUnit creates a fresh empty folder for each test and deletes it afterwards; it serves as the
     * install folder.
     */
    @TempDir
    Path installFolder;

    /**
     * The user.dir value from before the test, restored by leaveInstallFolder so later tests in
     * the same JVM see the real working directory.
     */
    private String oldUserDir;

    /**
     * The program takes the folder it runs in as its install folder when the jar that the class
     * path names last lies there; the test gives it such a folder.
     */
    @BeforeEach
    void enterInstallFolder() throws Exception {
        oldUserDir = System.getProperty("user.dir");
        String classPath = System.getProperty("java.class.path");
        // lastIndexOf gives -1 when there is a single entry, so the +1 then takes the whole class
        // path; for example "a.jar:b.jar" yields "b.jar".
        String lastEntry = classPath.substring(classPath.lastIndexOf(File.pathSeparator) + 1);
        if (lastEntry.endsWith(".jar")) {
            // Only the bare file name is used, so an empty file of that name is enough; when the
            // last entry is a class folder rather than a jar, nothing is created.
            Files.createFile(installFolder.resolve(new File(lastEntry).getName()));
        }
        // Set only after the jar file exists, so the folder already holds it when the program
        // reads user.dir.
        System.setProperty("user.dir", installFolder.toString());
    }

    @AfterEach
    void leaveInstallFolder() {
        System.setProperty("user.dir", oldUserDir);
    }

    @Test
    void settingsAreWrittenAndUserSubFoldersAreMade() throws Exception {
        EXSOSystemFunctions.initProps();
        // The returned folder ends with a separator, so callers can append names to it directly.
        assertEquals(installFolder.toString() + File.separator, EXSOSystemFunctions.getUserDir());
        EXSOSystemFunctions.setHolidayConstraints("D", "BY");
        EXSOSystemFunctions.setSqlPassword("geheim");
        EXSOSystemFunctions.saveProps();

        // The file name joins the OS user name, the machine name and a fixed suffix, and the file
        // sits in the conf subfolder of the install folder.
        File settings = installFolder.resolve("conf").resolve(System.getProperty("user.name") + "."
                + EXSOSystemFunctions.getMaschinenName() + ".exsoproduct.properties").toFile();
        assertTrue(settings.isFile());
        // Read as ISO-8859-1 so each byte maps to exactly one character, whatever the platform
        // default is.
        String text = new String(Files.readAllBytes(settings.toPath()), "ISO-8859-1");
        assertTrue(text.contains("holidayState=BY"), text);
        // The plain password must not appear in the file, yet the getter still returns it, so it
        // is kept in a transformed form.
        assertFalse(text.contains("geheim"));
        assertEquals("geheim", EXSOSystemFunctions.getSqlPassword());

        // The call returns true on success; the folder it reports lies one level below
        // install/forms, as the parent check shows.
        assertTrue(EXSOSystemFunctions.createUserSubFolder("forms", true));
        File formsFolder = new File(EXSOSystemFunctions.getUserSubFolder("forms"));
        assertTrue(formsFolder.isDirectory());
        assertEquals(installFolder.resolve("forms").toFile(), formsFolder.getParentFile());
    }

    @Test
    void homeFoldersAndSessionsAreMadeOnTheFirstRun() throws Exception {
        String oldHome = System.getProperty("user.home");
        // user.home is moved into the temporary folder, so the first-run folders are made there
        // and the real home is left alone.
        System.setProperty("user.home", installFolder.resolve("home").toString());
        try {
            EXSOSystemFunctions.setApplicationName("exsoform");
            assertTrue(EXSOSystemFunctions.createUserHomeSubFolder("forms"));
            assertTrue(new File(EXSOSystemFunctions.getUserHomeSubFolder("forms")).isDirectory());

            // The count must be 1 after one session is created, so it starts at 0 in a fresh home;
            // deleting that same session brings it back to 0.
            java.util.UUID session = EXSOSystemFunctions.createSession();
            assertEquals(1, EXSOSystemFunctions.getCurrentSessions());
            EXSOSystemFunctions.deleteSession(session);
            assertEquals(0, EXSOSystemFunctions.getCurrentSessions());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    void closingTheFramesOnExitRunsTheActionBeforeShutdown() {
        // A one-element array lets the anonymous action set a flag the test can read, because
        // captured locals must be effectively final.
        boolean[] performed = { false };
        EXSOSystemFunctions.setPreShutdownAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                performed[0] = true;
            }
        });
        // The flag is checked as soon as closeFramesToExit returns, so the action must have run
        // during that call.
        EXSOSystemFunctions.closeFramesToExit();
        assertTrue(performed[0]);
    }

    @Test
    void storedSqlPasswordIsOnlyGivenToTheUserWhoStoredIt() {
        // Stores an encrypted value that pairs another user name with the password, so the getter
        // must return an empty string rather than the password.
        EXSOSystemFunctions.setProperty("password", ExsoCrypt.encrypt("jemandanderes@geheim"));
        assertEquals("", EXSOSystemFunctions.getSqlPassword());
        EXSOSystemFunctions.setSqlPassword("geheim");
        // After setSqlPassword, the stored property holds no plain text, while the getter gives
        // the password back to the current user.
        assertFalse(EXSOSystemFunctions.getProperty("password").contains("geheim"));
        assertEquals("geheim", EXSOSystemFunctions.getSqlPassword());
    }
}
