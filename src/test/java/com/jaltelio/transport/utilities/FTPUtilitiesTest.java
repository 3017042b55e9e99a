/*
 * Checks that zipping a folder which was never created still returns true and writes a valid zip
 * with no entries.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPUtilitiesTest {

	@TempDir
	Path temp;

	@Test
	void backupOfAnEmptyDownloadIsAnEmptyZip() throws Exception {
		Path zip = temp.resolve("sicherung.zip");
		// "heruntergeladen" is never created under temp, so the source folder is missing.
		assertTrue(FTPUtilities.zipDirectory(temp.resolve("heruntergeladen").toFile(), zip.toString()));
		try (ZipFile zipFile = new ZipFile(zip.toFile())) {
			assertFalse(zipFile.entries().hasMoreElements());
		}
	}
}
