package com.jaltelio.transport.def;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * hält alle daten für einen Verzeichnis-Synchronsier-Job
 *
 */
public class WEBDAV_FileSynchronizerInfo extends FileSynchronizerInfo {
	
	private String path = "";
	
	/**
	 * constructor.
	 * 
	 * @param String[] args: args[0] = httpURLSlash, args[] = segments
	 */
	WEBDAV_FileSynchronizerInfo(String[] args) {
		// A single element is taken unchanged as the full URL.
		if (args.length == 1) { 
			path = args[0];
		} else if (args.length > 1) {
			// Several elements are joined as a local file system path and made absolute against
			// the working directory; this gives no URL form.
			Path p = Paths.get("",args);
			path = p.toAbsolutePath().toString();
		} else {
			// An empty array is rejected here, but a null array fails earlier on args.length.
			throw new IllegalArgumentException("the argument \"String[] args\" is empty");
		}
	}
	
	//-----------------------------
	// setter/getter
	//
	/**
	 * method: setPath
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * method: getPath
	 */
	public String getPath() {
		return this.path;
	}
}
