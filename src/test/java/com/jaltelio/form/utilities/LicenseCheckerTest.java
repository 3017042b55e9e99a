/*
 * Checks what LicenseChecker reports when the install folder holds no licence of its own. Before
 * each test, a temporary folder is made to look like the install folder: it gets an empty file
 * named like the last jar on the class path, and user.dir points at it. After refresh, the test
 * expects a licence properties file in that folder, an empty check result, the Editor edition, one
 * user and an "unknown" customer. user.dir is restored after each test.
 */
package com.jaltelio.form.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCheckerTest {

	@TempDir
	Path installFolder;

	/**
	 * This is read when the test instance is created, before enterInstallFolder changes the
	 * property.
	 */
	private final String oldUserDir = System.getProperty("user.dir");

	/** The licence file lies in the install folder, the one that holds the last jar of the class path. */
	@BeforeEach
	void enterInstallFolder() throws Exception {
		// The greedy ".*" removes everything up to the last path separator, leaving the last class
		// path entry; getName keeps its file name. For example, "a.jar:lib/b.jar" becomes "b.jar".
		String jar = new File(System.getProperty("java.class.path").replaceAll(".*" + File.pathSeparator, "")).getName();
		// If the last entry is not a jar, such as a classes directory, the name "exsoform.jar" is
		// used instead.
		Files.createFile(installFolder.resolve(jar.endsWith(".jar") ? jar : "exsoform.jar"));
		System.setProperty("user.dir", installFolder.toString());
	}

	@AfterEach
	void leaveInstallFolder() {
		System.setProperty("user.dir", oldUserDir);
	}

	@Test
	void emptyLicenceFileGivesTheEditorEditionForOneUser() {
		LicenseChecker checker = LicenseChecker.getInstance();
		checker.refresh();

		// No licence file was created by the test, so this checks that one exists in the folder
		// after refresh.
		assertTrue(installFolder.resolve("ExsoForm.licence.properties").toFile().exists());
		assertEquals("", checker.checkLicense());
		assertEquals(LicenseChecker.EDITION_EDITOR, checker.getEdition());
		assertEquals("Editor", checker.getEditionInfo());
		assertEquals(1, checker.getUserLicense());
		assertEquals("registriert für unknown", checker.getCustomerInfo());
	}
}
