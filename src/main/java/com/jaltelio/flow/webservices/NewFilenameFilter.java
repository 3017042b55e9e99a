/*
 * Accepts names ending in "_new" unless they start with "jre", so checkIfNewFolderExists skips the
 * jre update folders.
 */
package com.jaltelio.flow.webservices;

import java.io.File;
import java.io.FilenameFilter;

class NewFilenameFilter implements FilenameFilter {
	
	public NewFilenameFilter () {
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith("_new") && !filename.startsWith("jre")) {
			return true;
		}
		return false;
	}
	
}
