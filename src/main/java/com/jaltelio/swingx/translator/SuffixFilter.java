/*
 * Accepts file names ending in ".xml", ignoring letter case.
 */
package com.jaltelio.swingx.translator;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".xml");
	}
}
