/*
 * Checks two FileManager operations in a temporary folder: moving a folder into an existing
 * folder, and overwriting a file while keeping its old content next to it.
 */
package com.jaltelio.iotools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerTest {

	@TempDir
	Path folder;

	@Test
	void movingAFolderIntoAnExistingFolderKeepsItsFiles() throws Exception {
		Path source = Files.createDirectory(folder.resolve("quelle"));
		Files.writeString(source.resolve("brief.txt"), "Hallo");
		Path target = Files.createDirectory(folder.resolve("ziel"));
		// The target already exists, so the check is that the file ends up at ziel/brief.txt, with
		// the same content.
		new FileManager().moveFile(source.toString(), target.toString());
		assertEquals("Hallo", Files.readString(target.resolve("brief.txt")));
	}

	@Test
	void savingWithOldVersionKeepsTheOldContentBesideTheFile() throws Exception {
		Path file = folder.resolve("jobs.xml");
		Files.writeString(file, "alt");
		// Read before the save because the kept copy is named after the old file's modification
		// time, e.g. jobs.xml.1700000000000.
		long lastModified = file.toFile().lastModified();
		assertTrue(new FileManager().string2File("neu", file.toString(), true));
		assertEquals("neu", Files.readString(file));
		// The old content is kept beside the file, in a file named after its modification time.
		assertEquals("alt", Files.readString(new File(file + "." + lastModified).toPath()));
	}
}
