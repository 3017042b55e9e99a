package com.jaltelio.jdbcmanager;

import java.io.Serializable;

/**
 * Beschreibt eine JSON-Quelle eines JSON-Lese-Jobs (JsonReaderJobDef), der sie speichert und
 * weitergibt.
 */
public class JsonSource implements Serializable {

	/**
	 * It has no fields, so a serialized instance carries no data.
	 */
	private static final long serialVersionUID = 1L;
}
