/*
 * Holds one database connection's settings as a serializable bean. Every field starts empty rather
 * than null, and each setter stores its argument unchanged, with no checks.
 */
package com.jaltelio.jdbcmanager;

import java.io.Serializable;

/**
 * Beschreibt eine Datenbankverbindung: Treiberklasse, Treiberdatei, URL mit den Platzhaltern
 * &lt;SERVER&gt; und &lt;DATENBANK&gt;, Domäne, Server, Datenbank, Login und Passwort.
 */
public class DatabaseConnectionDescriptor implements Serializable {

	/**
	 * Stored instances deserialize only while this value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Because fields start as empty strings, getters return non-null until a setter is passed
	 * null.
	 */
	private String name = new String();
	private String classname = new String();
	private String url = new String();
	private String filename = new String();
	private String domain = new String();
	private String server = new String();
	private String database = new String();
	private String login = new String();
	/**
	 * The password is kept as a char array rather than a String, starting as an empty array.
	 */
	private char[] password = new char[0];

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getClassname() {
		return classname;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServer() {
		return server;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabase() {
		return database;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getLogin() {
		return login;
	}

	/**
	 * Stores the caller's array itself, and getPassword returns that same array, so changes made
	 * through either reference are shared.
	 */
	public void setPassword(char[] password) {
		this.password = password;
	}

	public char[] getPassword() {
		return password;
	}
}
