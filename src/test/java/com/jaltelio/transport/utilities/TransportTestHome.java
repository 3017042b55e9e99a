package com.jaltelio.transport.utilities;

import java.io.File;
import java.nio.file.Files;

/**
 * Points the transport's install folder (SystemUtilities.getUserDir, found by exsotransport.jar
 * in user.dir) at one temporary folder for the transport tests, so the Derby store lands there.
 * SystemUtilities keeps the first folder it finds: if another test got there first, the store
 * stays where that one put it, so the tests use keys of their own.
 */
public class TransportTestHome {

	private static File home = null;

	public static synchronized File init() throws Exception {
		// Every transport test class calls init. Only the first call creates the folder, and the
		// later ones get the same folder back.
		if (home == null) {
			home = Files.createTempDirectory("transport").toFile();
			// The empty jar is the file getUserDir looks for in user.dir.
			new File(home, "exsotransport.jar").createNewFile();
			String userDir = System.getProperty("user.dir");
			System.setProperty("user.dir", home.getAbsolutePath() + File.separator);
			// getUserDir must run while user.dir points at home. Restoring user.dir right after
			// leaves the rest of the JVM unchanged.
			SystemUtilities.getInstance().getUserDir();
			System.setProperty("user.dir", userDir);
			DBUtilities.getInstance().getDerbyConnection(true).close();
		}
		return home;
	}
}
