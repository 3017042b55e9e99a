package com.jaltelio.jdbcmanager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.Document;

/**
 * Holds one SQL select text and derives field lists, group-by lists, parameter columns, tables and
 * column types from it by plain string scanning, not by a SQL parser.
 */
public class DBQuery {
	
	/**
	 * Normalized query text that all parsing methods read; parseVariables also shortens this field
	 * while it works.
	 */
	private String sQuery = new String();
	/**
	 * Raw text as passed in, before normalization.
	 */
	protected String sSourceQuery = new String();
	private String sName = new String();
	private LinkedList lTypes = new LinkedList();
	/**
	 * Column types keyed by 0-based column position as Integer, values are type codes as strings.
	 */
	protected Hashtable htTypes = new Hashtable();
	private Hashtable htSynonyms = new Hashtable();
	private int nQueryRefid = 0;
	/**
	 * Nonzero makes getQueryItemsAsList return "field1", "field2", ... instead of the parsed
	 * names.
	 */
	private int nSchablone = 0;
	private Document dConn = null;
	private JdbcConnectionSet jcs = new JdbcConnectionSet();

	/**
	 * Klasse zum Verwalten von SQL-Daten-Mengen-Anfragen, inklusive von Syntaxprüfung, Typisierungen, Feldausgaben, etc.
	 * @param sQuery ist der SQL-String der Anfrage, Parameter-Variablen sind mit ":" gekennzeichnet
	 */
	
	public DBQuery(String sQuery) {
		super();
		// The field must be set before getNormalizedQuery, which reads this.sQuery rather than a
		// parameter.
		this.sQuery = sQuery;
		// Zeilenumbrüche, etc. raus
		this.sQuery = this.getNormalizedQuery(false);
		// Herkunfts-String setzen
		this.sSourceQuery = sQuery;		
	}

	/**
	 * Klasse zum Verwalten von SQL-Daten-Mengen-Anfragen, inklusive von Syntaxprüfung, Typisierungen, Feldausgaben, etc.
	 * @param sQuery ist der SQL-String der Anfrage, Parameter-Variablen sind mit ":" gekennzeichnet
	 * @param nReferenz ist die Referenz-Nummer einer Anfrage (i_lfdnr)
	 */
	
	public DBQuery(String sQuery, int nReferenz) {
		super();
		// Set before normalizing, because getNormalizedQuery works on the field.
		this.sQuery = sQuery;
		// Zeilenumbrüche, etc. raus
		this.sQuery = this.getNormalizedQuery(false);
		// Herkunfts-String setzen
		this.sSourceQuery = sQuery;
		nQueryRefid = nReferenz;
	}

	/**
	 * Klasse zum Verwalten von SQL-Daten-Mengen-Anfragen, inklusive von Syntaxprüfung, Typisierungen, Feldausgaben, etc.
	 * @param sQuery ist der SQL-String der Anfrage, Parameter-Variablen sind mit ":" gekennzeichnet
	 * @param nReferenz ist die Referenz-Nummer einer Anfrage (i_lfdnr)
	 * @param nSchablone ungleich 0 liefert die Ausgabe-Felder als "field1", "field2", ...
	 */
	
	public DBQuery(String sQuery, int nReferenz, int nSchablone) {
		super();
		// Set before normalizing, because getNormalizedQuery works on the field.
		this.sQuery = sQuery;
		// Zeilenumbrüche, etc. raus
		this.sQuery = this.getNormalizedQuery(false);
		// Herkunfts-String setzen
		this.sSourceQuery = sQuery;
		nQueryRefid = nReferenz;
		this.nSchablone = nSchablone;
	}
	
	/**
	 * Setzt den Anfrage-Bezeichner
	 *
	 * @param sName ist der neue Anfrage-Bezeichner
	 * 
	 */
	
	public void setName(String sName) {
		this.sName = sName;
	}
	
	/**
	 * Liefert den Anfrage-Bezeichner
	 *
	 * @return der Anfrage-Bezeichner
	 * 
	 */
	
	public String getName() {
		return this.sName;
	}

	/**
	 * Setzt die Verbindungsdaten
	 *
	 * @param jcs ist das JdbcConnectionSet, das zum Verbindung-Herstellen genutzt werden soll. 
	 *  
	 */
	
	public void setJdbcConnectionSet(JdbcConnectionSet jcs) {
		this.jcs = jcs;
	}

	/**
	 * Liefert die Verbindungsdaten
	 *
	 * @return JdbcConnectionSet mit den Daten der aktuellen oder Standardverbindung
	 *  
	 */
	
	public JdbcConnectionSet getJdbcConnectionSet() {
		return this.jcs;
	}

	/**
	 * Setzt einen neuen Query-String
	 *
	 * @param sQuery ist der SQL-String der Anfrage, Parameter-Variablen sind mit ":" gekennzeichnet
	 * 
	 */
	
	public void setQuery(String sQuery) {
		// Query setzen
		this.sQuery = sQuery;
		// Zeilenumbrüche, etc. raus
		this.sQuery = this.getNormalizedQuery(false);
		// Herkunfts-String setzen
		this.sSourceQuery = sQuery;
	}
	
	/**
	 * Liefert den Query-String
	 *
	 * @return der SQL-String der Anfrage
	 * 
	 */
	
	public String getQuery() {
		return this.sQuery;
	}
	
	/**
	 * Liefert alle Query-Items (Ausgabe-Felder)
	 *
	 * @return Array mit DBQueryItem-Objekten
	 * 
	 */
	
	public DBQueryItem[] getQueryItems() throws Exception {
		DBQueryItem[] items = null;

		try {
			
			// Three separate parses: plain names, table-qualified names and synonyms, all in
			// select-list order so index i refers to the same field in each.
			String[] sNames = this.getQueryItemsAsStringArray(false, false);
			String[] sQualifiedNames = this.getQueryItemsAsStringArray(false, true);
			String[] sSynonyms = this.getQueryItemsAsStringArray(true, false);
			
			if (sNames == null) {
				throw new Exception("Exception parsing query-string!");
			}
			items = new DBQueryItem[sNames.length];
			
			for (int i = 0; i < items.length; i++) {
				items[i] = new DBQueryItem();
				// (i) Name
				if (sNames[i] != null) {
					items[i].setName(sNames[i]);
					// (ii)qualifiedName
					if (sQualifiedNames != null) {
						items[i].setQualifiedName(sQualifiedNames[i]);
					}
					else {
						items[i].setQualifiedName(sNames[i]);
					}
					// (iii) Synonym
					if (sSynonyms[i] != null) {
						items[i].setSynonym(sSynonyms[i]);
					}
					else {
						items[i].setSynonym(sNames[i]);
					}
				}				
			}
			
		}
		catch (Exception ex) {
			throw new Exception("Exception getting query items: " + ex.getMessage());
		}
		
		return items;
	}	
	
	/**
	 * Liefert die Einträge eines Select-Statements als String-Array (Liste wird intern erzeugt, ins Array übertragen, dann gelöscht)
	 *
	 * @param translateSynonyms true -> das Synonym wird als column-name geliefert, false -> Spaltenname
	 * @param withTable true -> include tables, false -> exclude tables
	 * @return Array mit allen select-Einträgen
	 * 
	 */
	
	public String[] getQueryItemsAsStringArray(boolean translateSynonyms, boolean withTable) throws Exception {
		// The list is copied into an array of the same size; entries that fail the String cast
		// become "".
		LinkedList lFeld = this.getQueryItemsAsList(translateSynonyms,withTable);
		String[] sValues = new String[lFeld.size()];
		Iterator itFeld = lFeld.iterator();
		int j = 0;
		while (itFeld.hasNext()) {
			String s = new String();
			try {
				s = (String)itFeld.next();
			}
			catch (Exception ex) {
				s = new String("");
				System.out.println(ex);
			}
			sValues[j] = s;
			j = j + 1;
		}
		lFeld.clear();
		
		return sValues;
		
	}

	/**
	 * Liefert die Einträge eines Select-Statements als LinkedList
	 *
	 * @param translateSynonyms true -> das Synonym wird als column-name geliefert, false -> Spaltenname
	 * @param withTable true -> include tables, false -> exclude tables
	 * @return LinkedList mit allen select-Einträgen
	 * 
	 */
	
	public LinkedList getQueryItemsAsList(boolean translateSynonyms, boolean withTable) throws Exception {
		if (sQuery == null) {
			throw new Exception("query is null!");
		}
		LinkedList lFeld = new LinkedList();
		String sTempQuery = this.sQuery;
		// führende Leerzeichen, "select" und "distinct" am Anfang des Statements abtrennen
		while(sTempQuery.startsWith(" ")) {
			sTempQuery = sTempQuery.substring(1);
		}
		if(sTempQuery.toLowerCase().startsWith("select")) {
			// 6 and 8 are the lengths of "select" and "distinct"; the keyword check ignores case.
			sTempQuery = sTempQuery.substring(6).trim();
		}
		if(sTempQuery.toLowerCase().startsWith("distinct")) {
			sTempQuery = sTempQuery.substring(8).trim();
		}
		// Query am Ende ab "from" kappen
		int y = sTempQuery.toLowerCase().indexOf("from ");
		if (y == -1) {
			y = sTempQuery.toLowerCase().indexOf(" from");
		}
		if (y > 0) {
			sTempQuery = sTempQuery.substring(0,y);
		}		
		
		// Vor-Initializer für Start-Bedingungen des Loops
		int i = 0;
		int laenge = sTempQuery.length();
		// Klammer-Tracking während des Parsens
		int nKlammerCounter = 0;
		// Splits the select list at commas outside parentheses, so "max(a, b)" stays one field.
		// Example: "t.a as x, max(b, c), d" gives "t.a as x", "max(b, c)", "d" before synonym and
		// table handling.
		for(int lauf = 0; lauf < laenge; lauf++) {
			String sFeld = new String();
			String sZeichen = new String();
			sZeichen = sTempQuery.substring(lauf,lauf+1);
			if (sZeichen.compareTo("(") == 0) {
				nKlammerCounter++;
			}
			else {
				if (sZeichen.compareTo(")") == 0) {
					nKlammerCounter--;
				}
				else {
					// A top-level comma ends the current field; everything before it is the field
					// text.
					if (sZeichen.compareTo(",") == 0 && nKlammerCounter == 0) {
						sFeld = sTempQuery.substring(0,lauf).trim();
						// Synonyme abfangen
						sFeld = this.suchSynonym(sFeld,translateSynonyms);
						// Tabellennamen optional rausparsen
						int nKlammerCounter2 = 0;
						for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++) {
							sZeichen = sFeld.substring(nZeichen,nZeichen+1);
							if (sZeichen.compareTo("(") == 0) {
								nKlammerCounter2++;
							}
							else {
								if (sZeichen.compareTo(")") == 0) {
									nKlammerCounter2--;
								}
								else {
									// Only a dot outside parentheses, and only the first one in
									// the field, triggers stripping. Everything up to the last dot
									// is dropped, so "s.t.col" becomes "col" while "f(t.col)" is
									// left as is.
									if (sZeichen.compareTo(".") == 0 && nKlammerCounter2 == 0 && !withTable) {
										// Erster Punkt = ".", in dem Feld - dann parsen!!!
										if (nZeichen == sFeld.indexOf(".")) {
											sFeld=sFeld.substring(sFeld.lastIndexOf(".") + 1, sFeld.length());
										}
									}
								}
							}
						}
						// abschließendes Leerzeichen entfernen
						if (sFeld.endsWith(" ")) {
							sFeld = sFeld.substring(0, sFeld.length() - 1);
						}
						// With nSchablone set, the field is named by its 1-based position, e.g.
						// the second field becomes "field2".
						if (nSchablone == 0) lFeld.add(sFeld);
						else lFeld.add("field" + String.valueOf(i + 1));

						// Rest hinter dem Komma weiterparsen
						sTempQuery = sTempQuery.substring(lauf + 1).trim();
						// The scanned part is dropped and scanning restarts on the rest. lauf = -1
						// plus the loop increment gives 0.
						laenge = sTempQuery.length();
						i++;
						// Schleife beginnt nach dem Inkrement wieder beim ersten Zeichen
						lauf = -1;
					}
				}
			}
		}		
		
		// das letzte Element (ohne folgendes Komma) analog zur obigen Schleife behandeln
		String sZeichen = new String();
		// The text left after the last top-level comma is the final field. It is handled the same
		// way, so the list never comes back empty.
		String sFeld = this.suchSynonym(sTempQuery,translateSynonyms);
		int nKlammerCounter2 = 0;
		for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++) {
			sZeichen = sFeld.substring(nZeichen,nZeichen+1);
			if (sZeichen.compareTo("(") == 0) {
				nKlammerCounter2++;
			}
			else {
				if (sZeichen.compareTo(")") == 0) {
					nKlammerCounter2--;
				}
				else {
					if (sZeichen.compareTo(".") == 0 && nKlammerCounter2 == 0 && nZeichen == sFeld.indexOf(".") && !withTable) {
						// Erster Punkt = ".", in dem Feld - dann parsen!!!
						sFeld=sFeld.substring(sFeld.lastIndexOf(".") + 1, sFeld.length());
					}
				}
			}
		}
		// abschließendes Leerzeichen entfernen
		if (sFeld.endsWith(" ")) {
			sFeld = sFeld.substring(0, sFeld.length() - 1);
		}
		if (nSchablone == 0) lFeld.add(sFeld);
		else lFeld.add("field" + String.valueOf(i + 1));
		return lFeld;		
	}
	
	/**
	 * Liefert die Einträge eines Group-By-Statements im Query-String als String-Array (Liste wird intern erzeugt, dann ins Array übertragen, dann Liste gelöscht)
	 *
	 * @param translateSynonyms true -> das Synonym wird als field-name geliefert, false -> Spaltenname
	 * @param withTable true -> include tables, false -> exclude tables
	 * @return Array mit allen group-by-Einträgen
	 * 
	 */
	
	public String[] getGroupByItems(boolean translateSynonyms, boolean withTable) throws Exception {
		LinkedList lFeld = this.getGroupByItemsAsList(translateSynonyms,withTable);
		String[] sValues = new String[lFeld.size()];
		Iterator itFeld = lFeld.iterator();
		int j = 0;
		while (itFeld.hasNext()) {
			String s = new String();
			try {
				s = (String)itFeld.next();
			}
			catch (Exception ex) {
				System.out.println(ex);
			}
			sValues[j] = s;
			j = j + 1;
		}
		lFeld.clear();
	
		return sValues;
	}

	/**
	 * Liefert die Einträge eines Group-By-Statements im Query-String als LinkedList
	 *
	 * @param translateSynonyms true -> das Synonym wird als field-name geliefert, false -> Spaltenname
	 * @param withTable true -> include tables, false -> exclude tables
	 * @return LinkedList mit allen group-by-Einträgen
	 * 
	 */
	
	public LinkedList getGroupByItemsAsList(boolean translateSynonyms, boolean withTable) throws Exception {
		// Liste als Zielcontainer
		LinkedList lFeld = new LinkedList();
		String sTempQuery = sQuery;
		// 1. Anfang => "group by"
		int x = sTempQuery.toLowerCase().indexOf("group by");
		// 2. Ende   => "order by"
		int y = sTempQuery.toLowerCase().indexOf("order by");
		// Ohne "group by" gibt es keine Einträge
		if (x == -1) {
			return lFeld;
		}
		else{
			x = x + 8;
		}
		if (y == -1) {
			y = sTempQuery.length();
		}
		// sTempQuery enthält nun nur noch das Statement ab GROUP BY bis ORDER BY
		sTempQuery = sTempQuery.substring(x,y).trim();
			
		// Vor-Initializer für Start-Bedingungen des Loops
		int i = 0;
		int laenge = sTempQuery.length();
		// Klammer-Tracking während des Parsens
		int nKlammerCounter = 0;
		for(int lauf = 0; lauf < laenge; lauf++) {
			String sFeld = new String();
			String sZeichen = new String();
			sZeichen = sTempQuery.substring(lauf,lauf+1);
			if (sZeichen.compareTo("(") == 0) {
				nKlammerCounter++;
			}
			else {
				if (sZeichen.compareTo(")") == 0) {
					nKlammerCounter--;
				}
				else {
					// Same top-level comma split as in getQueryItemsAsList, but without template
					// names.
					if (sZeichen.compareTo(",") == 0 && nKlammerCounter == 0) {
						sFeld = sTempQuery.substring(0,lauf).trim();
						// Synonyme abfangen
						sFeld = this.suchSynonym(sFeld,translateSynonyms);
						// Tabellennamen optional rausparsen
						int nKlammerCounter2 = 0;
						for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++) {
							sZeichen = sFeld.substring(nZeichen,nZeichen+1);
							if (sZeichen.compareTo("(") == 0) {
								nKlammerCounter2++;
							}
							else {
								if (sZeichen.compareTo(")") == 0) {
									nKlammerCounter2--;
								}
								else {
									if (sZeichen.compareTo(".") == 0 && nKlammerCounter2 == 0 && !withTable) {
										// Erster Punkt = ".", in dem Feld - dann parsen!!!
										if (nZeichen == sFeld.indexOf(".")) {
											sFeld=sFeld.substring(sFeld.lastIndexOf(".") + 1, sFeld.length());
										}
									}
								}
							}
						}
						lFeld.add(sFeld);

						// Rest hinter dem Komma weiterparsen
						sTempQuery = sTempQuery.substring(lauf + 1).trim();
						laenge = sTempQuery.length();
						i++;
						// Schleife beginnt nach dem Inkrement wieder beim ersten Zeichen
						lauf = -1;
					}
				}
			}
		}
		
		// das letzte Element (ohne folgendes Komma) behandeln
		String sZeichen = new String();
		try {
			// Final group-by item after the last comma.
			String sFeldX = this.suchSynonym(sTempQuery,translateSynonyms);
			int nKlammerCounter2 = 0;
			for (int nZeichen = 0; nZeichen < sFeldX.length(); nZeichen++) {
				sZeichen = sFeldX.substring(nZeichen,nZeichen+1);
				if (sZeichen.compareTo("(") == 0) {
					nKlammerCounter2++;
				}
				else {
					if (sZeichen.compareTo(")") == 0) {
						nKlammerCounter2--;
					}
					else {
						if (sZeichen.compareTo(".") == 0 && nKlammerCounter2 == 0 && nZeichen == sFeldX.indexOf(".")) {
							// Erster Punkt = ".", in dem Feld - dann parsen!!!
							sFeldX=sFeldX.substring(sFeldX.lastIndexOf(".") + 1, sFeldX.length());
						}
					}
				}
			}
			lFeld.add(sFeldX);
			return lFeld;
		}
		catch(Exception ex) {
			throw new Exception("Exception parsing for group-by-synonyms: " + ex.getMessage());
		}
	}
	
	/**
	 * Analysiert einen Feld-Eintrag im Query-String des DBQuery-Objects auf das Feld-Synonym ("as X") hin
	 *
	 * @param sFeld ist der String, der das/die Felder enthalten kann.
	 * @param translateSynonyms bei true wird das Feld-Synonym (as x) geliefert - bei false sonst das eigentliche Feld
	 * @return String mit dem Feld-Synonym (as x) bzw. dem eigentlichen Feld
	 * 
	 */
	
	public String suchSynonym(String sFeld, boolean translateSynonyms) throws Exception {
		try {
			// " as " kennzeichnet ein Synonym - Groß- und Kleinschreibung werden gleich behandelt
			int nIndex = sFeld.toLowerCase().indexOf(" as ");
			if (nIndex > -1) {
				if (translateSynonyms) {
					// Keeps only the first word after " as ". Example: "t.col AS c extra" gives
					// "c"; with translateSynonyms false it gives "t.col".
					sFeld = sFeld.substring(nIndex + 4, sFeld.length()).trim();	
					int nIndexBlank = sFeld.indexOf(" ");
					if (nIndexBlank > -1) {
						sFeld = sFeld.substring(0,nIndexBlank);
					}
				}
				else {
					sFeld = sFeld.substring(0, nIndex);
				}
			}
			// abschließendes Komma entfernen
			if (sFeld.endsWith(",")) {
				sFeld = sFeld.substring(0, sFeld.length() - 1);
			}
			
			return sFeld;
		}
		catch(Exception ex) {
			throw new Exception("Exception parsing fields for synonyms: " + ex.getMessage());
		}
	}
	
	/**
	 * Prüft einen Query auf die Anwesenheit von Schlüsselwörtern
	 *
	 * @return eine Fehlermeldung mit CR/LF, wenn ein Fehler auftritt, "" sonst
	 * 
	 */
	
	public String check() {
		// Merkzettel für Fehlertracking
		String sErr = new String();
		// 1.) Check on Select
		if(sQuery.toLowerCase().indexOf("select ") < 0) {
			sErr += "'select'-Anweisung nicht gefunden. \r\n";
		}
		// 2.) Check on From
		if(sQuery.toLowerCase().indexOf("from ") < 0) {
			sErr += "Schl\u00fcsselwort 'from' nicht gefunden. \r\n";
		}
		// 3.) Check on Where
		int nWhereIndex = sQuery.toLowerCase().indexOf("where ");
		if(nWhereIndex < 0) {
			sErr += "Schl\u00fcsselwort 'where' nicht gefunden. \r\n";
		}
		// 4.) Check on Order by
		int nOrder = sQuery.indexOf("order by");
		// The order is only compared when "order by" occurs after position 0; its search is case
		// sensitive, unlike the others.
		if (nOrder > 0 && nOrder < nWhereIndex) {
			sErr += "Schl\u00fcsselwort 'order by' sollte hinter 'where' kommen. \r\n";
		}
		return sErr;
	}
	
	/**
	 * Ermittelt die Datentypen der Ausgabe-Spalten (aus kh_queries oder über die Metadaten der Abfrage) und füllt htTypes und lTypes
	 *
	 * @param dConn ist das Verbindungs-Dokument für die Abfrage-Verbindung (null -> Standardverbindung)
	 * 
	 */
	
	private void prepareDataTypes(Document dConn) {
		// Query-Variablen durch ? ersetzen
		String sTempQuery = parseVariables(null);
		String sTypes = new String();
		try {
			Connection conn = null;
			Connection c_query = null;
			try {
				// conn reads and writes the cached types in kh_queries through the standard
				// connection. c_query runs the query itself, possibly against another database.
				conn = ConnectionManager.getStandardConnection();
				if (dConn == null) {
					c_query = ConnectionManager.getStandardConnection();
				}
				else {
					try {
						c_query = new JdbcConnectionSet(dConn).getConnection();
					}
					catch (Exception ex) {
						// If the connection document cannot be used, the query falls back to the
						// standard connection.
						c_query = ConnectionManager.getStandardConnection();					
					}
				}

				// Gespeicherte Datentypen lesen (nur bei Referenz-ID > 0)
				if (nQueryRefid > 0) {
					PreparedStatement st_getTypes = conn.prepareStatement("select c_datatypes from kh_queries where i_lfdnr = ?");
					st_getTypes.setInt(1,nQueryRefid);
					ResultSet rs_getTypes = st_getTypes.executeQuery();
					if (rs_getTypes.next()) {
						// Cached types are a semicolon list of type codes in column order, e.g.
						// "4;12" means column 0 has code 4 and column 1 has code 12.
						sTypes = rs_getTypes.getString(1);
					}
					rs_getTypes.close();
					st_getTypes.close();
					// Datentypen umschlüsseln, falls vorhanden
					if (sTypes != null) {
						StringTokenizer sToTypes = new StringTokenizer(sTypes,";");
						int j = 0;
						while(sToTypes.hasMoreTokens()) {
							String sToken = sToTypes.nextToken();
							htTypes.put(new Integer(j),sToken);
							lTypes.addLast(sToken);
							j++;
						}
					}
					else {
						sTypes = new String();
					}
				}
				// Keine Typen bekannt - neu abfragen
				if (sTypes.length() == 0) {
					// Meta-Daten des Statements ziehen
					PreparedStatement st_columns = c_query.prepareStatement(sTempQuery);
					// Variablen mit NULL belegen
					int nVariablesCount = getNumberOfVariables(sTempQuery);
					for (int i = 0; i < nVariablesCount; i++) {
						// Every placeholder is bound to SQL NULL as CHAR, so the statement can run
						// just to get its result-set metadata.
						st_columns.setNull(i + 1,java.sql.Types.CHAR);
					}
					ResultSet rs_columns = st_columns.executeQuery();
					ResultSetMetaData rmd = rs_columns.getMetaData();
					// JDBC columns are 1-based; the htTypes keys are stored 0-based.
					for (int i = 1; i < rmd.getColumnCount() + 1; i++) {
						int nType = rmd.getColumnType(i);
						lTypes.addLast(String.valueOf(nType));
                        htTypes.put(new Integer(i-1),String.valueOf(nType));
					}
					st_columns.close();
					// Typen-String füllen und Queries updaten
					if (nQueryRefid > 0) {
						sTypes = new String();
						Iterator iTypes = lTypes.iterator();
						while(iTypes.hasNext()) {
							sTypes += (String)iTypes.next() + ";";							
						}
						// Letztes Semikolon raus
						sTypes = sTypes.substring(0,sTypes.length() - 1);
						// SQLBase erlaubt nur 254 Zeichen
						int nMaxLength = 1000;
						String sDbTyp = new String("");
						try {
							sDbTyp = ConnectionManager.getDbTyp();
						}
						catch(Exception e) {
							
						}
						// The length limit is 254 for SQLBase and 1000 for any other database
						// type, including when the type lookup fails.
						if (sDbTyp.equals("SQLBase")) {
							nMaxLength = 254;
						}
						// A longer type string is not stored, so its types get fetched again from
						// metadata on each new instance.
						if (sTypes.length() <= nMaxLength) {
							// Nur speichern, wenn der Typen-String in die Spalte passt
							PreparedStatement st_Types = conn.prepareStatement("update kh_queries set c_datatypes = ? where i_lfdnr = ?");
							st_Types.setString(1,sTypes);
							st_Types.setInt(2,nQueryRefid);
							st_Types.executeUpdate();
							// The update is committed on conn explicitly.
							conn.commit();
							st_Types.close();							
						}
					}
				}
			}
			catch (Exception ex) {
				System.out.println("Exception while preparing datatypes of query " + sTempQuery + ":\r\n" + ex.getMessage());
			}
			finally {
				conn.close();
				c_query.close();
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Liefert die Datentypen der Ausgabe-Spalten
	 *
	 * @param dConn ist das Verbindungs-Dokument für die Abfrage-Verbindung (null -> Standardverbindung)
	 * @return Hashtable htTypes als Ergebnis von prepareDataTypes()
	 * 
	 */
	
	public Hashtable getDataTypes(Document dConn) {
		// Types are only computed while the table is empty, so later calls return the cached
		// table.
		if(htTypes == null) {
			htTypes = new Hashtable();
		}
		if (htTypes.size() == 0) {
			prepareDataTypes(dConn);
		}
		
		return this.htTypes;
	}
	
	/**
	 * Liefert die Datentypen der Ausgabe-Spalten (Linked List)
	 *
	 * @param dConn ist das Verbindungs-Dokument für die Abfrage-Verbindung (null -> Standardverbindung)
	 * @return Linked List lTypes als Ergebnis von prepareDataTypes()
	 * 
	 */

	public LinkedList getDataTypesAsList(Document dConn) {
		// Runs prepareDataTypes on every call; lTypes is cleared first so it is rebuilt.
		lTypes.clear();
		prepareDataTypes(dConn);
		
		return this.lTypes;
	}
	
	/**
	 * Liefert die Feld-Namen einer Where-Klausel zurück
	 *
	 * @return LinkedList mit den Feldnamen
	 * 
	 */
	
	public LinkedList getParameterColumns() {
		LinkedList lColumns = new LinkedList();
		String sTempQuery = this.sQuery;
		// Takes the first word after "where" and after each following " and "/" or " as a column
		// name. The search stops at group by or order by.
		int nWhere = sTempQuery.toLowerCase().indexOf("where ");
		if (nWhere == -1) {
			nWhere = sTempQuery.toLowerCase().indexOf(" where");
		}
		if (nWhere == -1) {
			return lColumns;
		}
		// Anfang kappen
		sTempQuery = sTempQuery.substring(nWhere + 6);
		int nOrderGroup = sTempQuery.toLowerCase().indexOf("group by");
		if (nOrderGroup == -1) {
			nOrderGroup = sTempQuery.toLowerCase().indexOf("order by");
		}
		if (nOrderGroup > 0) {
			// Ende kappen
			sTempQuery = sTempQuery.substring(0, nOrderGroup);
		}					

		boolean bFelder = true;
		while (bFelder) {
			String sColumn = new String();
			// a) Anfang kappen
			while (sTempQuery.startsWith(" ")) {
				sTempQuery = sTempQuery.substring(1);
			}
			// b) Ende kappen
			while (sTempQuery.endsWith(" ")) {
				sTempQuery = sTempQuery.substring(0, sTempQuery.length() - 1);
			}
			// nBlank sollte nun auf ein sauberes Blank zeigen
			int nBlank = sTempQuery.indexOf(" ");
			if (nBlank > -1) {
				// Spaltennamen abtrennen
				sColumn = sTempQuery.substring(0, nBlank);
				sColumn = sColumn.trim();
				while (sColumn.endsWith(" ")) {
					sColumn = sColumn.substring(0, sColumn.length() - 1);
				}
				lColumns.addLast(sColumn);
			}
			else {
				// kein Blank mehr - wie "nichts gefunden" behandeln
				return lColumns;
			}
			sTempQuery = sTempQuery.substring(nBlank + 1);
			// c) Anfang erneut kappen
			while (sTempQuery.startsWith(" ")) {
				sTempQuery = sTempQuery.substring(1);
			}
			// d) SUCHE NAECHSTES FELD
			// d.1.) " and "
			int nAnd = sTempQuery.toLowerCase().indexOf(" and ");
			// d.2.) " or "
			int nOr = sTempQuery.toLowerCase().indexOf(" or ");
			// Whichever connective comes first decides where the next condition starts. The loop
			// ends when neither connective is found.
			if (nAnd > -1 && (nOr == -1 || nAnd < nOr)) {
				sTempQuery = sTempQuery.substring(nAnd + 5);
			}
			else {
				if (nOr > -1 && (nAnd == -1 || nOr < nAnd)) {
					sTempQuery = sTempQuery.substring(nOr + 4);
				}
				else {
					// e.) Alle Felder gelesen
					bFelder = false;
				}
			}
		}
			
		return lColumns;
	}

	/**
	 * Ersetzt die Query-Variablen durch ein ?
	 * @param discarded ist ein Feld aus Strings, deren Query-Teile entfernt statt ersetzt werden sollen
	 * @return Query-String
	 * 
	 */
	
	public String parseVariables(String[] discarded) {
		try {
			// A query without ":" has no variables and is returned unchanged.
			if (sQuery.indexOf(":") < 0) {
				return sQuery;
			}
		}
		catch (Exception ex) {
			return sQuery;
		}
		String sNewQuery = new String();
		String sOrigQuery = sQuery;
		// The group-by or order-by tail is set aside so its text is not scanned for variables. It
		// is appended again at the end after a blank.
		int nGroupBy = sQuery.toLowerCase().indexOf("group by");
		String sGroupBy = new String();
		if (nGroupBy > -1) {
			sGroupBy = sQuery.substring(nGroupBy,sQuery.length());
			sQuery = sQuery.substring(0,nGroupBy);
		}
		else {
			nGroupBy = sQuery.toLowerCase().indexOf("order by");
			if (nGroupBy > -1) {
				sGroupBy = sQuery.substring(nGroupBy,sQuery.length());
				sQuery = sQuery.substring(0,nGroupBy);
			}
		}
		
		while(sQuery.indexOf(":") > -1) {
			int nVarPos = sQuery.indexOf(":");
			if (nVarPos < 0) {
				break;
			}
			// Text before the colon is copied over; the scan then continues at the colon.
			sNewQuery += sQuery.substring(0, nVarPos);
			sQuery = sQuery.substring(nVarPos,sQuery.length());
			int nBlankPos = sQuery.indexOf(" ");
			if (nBlankPos == -1) {
				nBlankPos = sQuery.length();
			}
			String sParentName = new String();
			String sVar = sQuery.substring(1, nBlankPos).trim();
			int nTempPos;
			// Closing parentheses attached to the variable are pushed back into the remaining
			// text.
			while (sVar.endsWith(")")) {
				nTempPos = sVar.indexOf(")");
				sQuery = sVar.substring(nTempPos) + sQuery;
				sVar = sVar.substring(0, nTempPos);
			}
			int nPunkt = sVar.indexOf(".");
			// Only the form ":parent.var" is replaced. Matching against discarded uses the part
			// after the dot. Example: "id = :p.id" becomes "id = ?".
			if (nPunkt > -1) {
				sParentName = sVar.substring(0,nPunkt);
				sVar = sVar.substring(nPunkt+1, sVar.length());
			
				boolean bDiscarded = false;
				if (discarded != null) {
					for (int i = 0; i < discarded.length; i++) {
						if (discarded[i].compareTo(sVar) == 0) {
							bDiscarded = true;
						}
					}
				}
				// A discarded variable takes the two preceding words (column and operator) out of
				// the output, plus an "and"/"or" that comes right before them.
				if (bDiscarded) {
					sNewQuery = sNewQuery.trim();
					int nNewBlankPos = sNewQuery.lastIndexOf(" ");
					if (nNewBlankPos > -1) {
						sNewQuery = sNewQuery.substring(0,nNewBlankPos);
					}
					sNewQuery = sNewQuery.trim();
					nNewBlankPos = sNewQuery.lastIndexOf(" ");
					if (nNewBlankPos > -1) {
						sNewQuery = sNewQuery.substring(0,nNewBlankPos);
					}
					sNewQuery = sNewQuery.trim();
					nNewBlankPos = sNewQuery.lastIndexOf(" ");
					
					String sAndOr = sNewQuery.substring(nNewBlankPos,sNewQuery.length()).trim();
					if ((sAndOr.equals("and") || sAndOr.equals("or")) && nNewBlankPos > -1) {
						sNewQuery = sNewQuery.substring(0,nNewBlankPos);
					}
				}
				else {
					sNewQuery += "?";
				}
				sQuery = sQuery.substring(nBlankPos,sQuery.length());
			}
			else {
				sNewQuery += ":" + sVar;
				sQuery = sQuery.substring(nBlankPos,sQuery.length());
			}
		}

		// The tail taken off before the loop (group by/order by) is added back after a blank.
		sNewQuery += sQuery + " " + sGroupBy;
		sQuery = sOrigQuery;
		return sNewQuery;
	}

	/**
	 * Liefert die Anzahl an Fragezeichen
	 *
	 * @return Anzahl an Fragezeichen
	 * 
	 */
	
	public int getNumberOfVariables() {
		int nVariables = 0;
		for (int i = 0; i < this.sQuery.length(); i++) {
			// Counts every "?" in the query text, including any inside string literals.
			if (this.sQuery.charAt(i) == '?') {
				nVariables++;
			}
		}
		return nVariables;
	}

	/**
	 * Liefert die Anzahl an Fragezeichen im Text
	 *
	 * @param sText ist der Text, in dem die Fragezeichen gezählt werden
	 * @return Anzahl
	 * 
	 */
	
	public int getNumberOfVariables(String sText) {
		int nVariables = 0;
		for (int i = 0; i < sText.length(); i++) {
			if (sText.charAt(i) == '?') {
				nVariables++;
			}
		}
		return nVariables;
	}
	
	/**
	 * Teilt den Query bei Unions auf
	 *
	 * @return LinkedListe mit den Strings (je Element ein Teilstring)
	 * 
	 */
	
	public LinkedList getQueryParts() {
		String sTempQuery = this.sQuery;
		LinkedList lParts = new LinkedList();
		int nUnion;
		// Splits before each "union select". Skipping 6 characters ("union ") keeps "select" at
		// the start of the next part. Example: "select a from t union select b from u" gives
		// "select a from t " and "select b from u".
		while(sTempQuery.toLowerCase().indexOf("union select") > -1) {
			nUnion = sTempQuery.toLowerCase().indexOf("union select");
			String sQueryPart = sTempQuery.substring(0, nUnion);
			lParts.addLast(sQueryPart);
			sTempQuery = sTempQuery.substring(nUnion+6,sTempQuery.length());
		}
		lParts.addLast(sTempQuery);
		
		return lParts;
	}
	
	/**
	 * Normalisiert den Query
	 * @param bNice ist true, wenn vor from, where, union select, group by und order by eine Leerzeile eingefügt werden soll
	 * @return der normalisierte Query-String
	 * 
	 */
	
	public String getNormalizedQuery(boolean bNice) {
        if (this.sQuery == null) {
            return new String();
        }
		String sTempQuery = this.sQuery;
		
		int nLength = sTempQuery.length();
		// Each edit starts the scan over at 0, so an inserted or removed blank is checked again.
		// The result has single spacing around ",", "(", ")", "=", "*", "/".
		for (int i = 0; i < sTempQuery.length() && i <= nLength; i++) {
			char c = ' ';
			try {
				c = sTempQuery.charAt(i);
			}
			catch (Exception ex) {
				break;
			}
			// replace carriage returns
			if (c == '\r') {
				String sPart1 = sTempQuery.substring(0,i);
				String sPart2 = sTempQuery.substring(i + 1,sTempQuery.length());
				sTempQuery = sPart1 + sPart2;
				i = 0;
			}
			// replace return
			else if (c == '\n') {
				String sPart1 = sTempQuery.substring(0,i);
				String sPart2 = sTempQuery.substring(i + 1,sTempQuery.length());
				// LF turns into a blank unless a blank already comes before it. An LF at position
				// 0 stays in place and is only removed by the final trim if it is leading.
				if (i > 0) {
					if (sTempQuery.charAt(i-1) != ' ') {
						sTempQuery = sPart1 + " " + sPart2;
					}
					else {
						sTempQuery = sPart1 + sPart2;
					}
					i = 0;
				}
			}
			// replace ws after (
			else if (c == '(') {
				if (i < sTempQuery.length()-1) {
					if (sTempQuery.charAt(i+1) == ' ') {
						String sPart1 = sTempQuery.substring(0,i+1);
						String sPart2 = sTempQuery.substring(i+2,sTempQuery.length());
						sTempQuery = sPart1 + sPart2;
						i = 0;					
					}
				}
				else {
					if (i > 0) {
						if (sTempQuery.charAt(i-1) != ' ') {
							String sPart1 = sTempQuery.substring(0,i);
							String sPart2 = sTempQuery.substring(i,sTempQuery.length());
							sTempQuery = sPart1 + " " + sPart2;
							i = 0;					
						}
					}
				}
			}
			// replace ws before )
			else if (c == ')') {
				if (i > 0) {
					if (sTempQuery.charAt(i-1) == ' ') {
						String sPart1 = sTempQuery.substring(0,i-1);
						String sPart2 = sTempQuery.substring(i,sTempQuery.length());
						sTempQuery = sPart1 + sPart2;
						i = 0;					
					}
				}
				else {
					if (i < sTempQuery.length() -1) {
						if (sTempQuery.charAt(i + 1) != ' ') {
							String sPart1 = sTempQuery.substring(0,i+1);
							String sPart2 = sTempQuery.substring(i+1,sTempQuery.length());
							sTempQuery = sPart1 + " " + sPart2;
							i = 0;
						}
					}
				}
			}
			// replace no ws after , (and add)
			else if (c == ',') {
				if (i < sTempQuery.length()-1) {
					if (sTempQuery.charAt(i+1) != ' ') {
						String sPart1 = sTempQuery.substring(0,i+1);
						String sPart2 = sTempQuery.substring(i+1,sTempQuery.length());
						sTempQuery = sPart1 + " " + sPart2;
						i = 0;					
					}
				}
				else {
					if (i > 0) {
						if (sTempQuery.charAt(i-1) == ' ') {
							String sPart1 = sTempQuery.substring(0,i-1);
							String sPart2 = sTempQuery.substring(i,sTempQuery.length());
							sTempQuery = sPart1 + sPart2;
							i = 0;					
						}
					}
				}
			}
			// add ws after =, * and / (at the end of the query: before)
			else if (c == '=' || c == '*' || c == '/') {
				if (i < sTempQuery.length()-1) {
					// No blank goes between repeated "=" or "*" characters, e.g. "==" stays
					// together, nor before ")", which would take it away again (count(*)).
					// Example: "a=b" becomes "a= b".
					if (sTempQuery.charAt(i+1) != ' ' && sTempQuery.charAt(i+1) != '=' && sTempQuery.charAt(i+1) != '*' && sTempQuery.charAt(i+1) != ')') {
						String sPart1 = sTempQuery.substring(0,i+1);
						String sPart2 = sTempQuery.substring(i+1,sTempQuery.length());
						sTempQuery = sPart1 + " " + sPart2;
						i = 0;					
					}
				}
				else {
					if (i > 0) {
						if (sTempQuery.charAt(i-1) != ' ') {
							String sPart1 = sTempQuery.substring(0,i);
							String sPart2 = sTempQuery.substring(i,sTempQuery.length());
							sTempQuery = sPart1 + " " + sPart2;
							i = 0;					
						}
					}
				}
				
			}
		}
		
		// Puts a blank line before the first occurrence of each keyword only. The keyword match
		// ignores case.
		if (bNice) {
			// empty line before the from-statement
			int nIndex = sTempQuery.toLowerCase().indexOf("from ");
			if (nIndex > 0) {
				String sPart1 = sTempQuery.substring(0,nIndex);
				String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());
				sTempQuery = sPart1 + "\n\n" + sPart2;
			}
			// empty line before the where-statement
			nIndex = sTempQuery.toLowerCase().indexOf("where ");
			if (nIndex > 0) {
				String sPart1 = sTempQuery.substring(0,nIndex);
				String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());
				sTempQuery = sPart1 + "\n\n" + sPart2;
			}
			// empty line before the union-select-statement
			nIndex = sTempQuery.toLowerCase().indexOf("union select ");
			if (nIndex > 0) {
				String sPart1 = sTempQuery.substring(0,nIndex);
				String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());
				sTempQuery = sPart1 + "\n\n" + sPart2;
			}
			// empty line before the group-by-statement
			nIndex = sTempQuery.toLowerCase().indexOf("group by ");
			if (nIndex > 0) {
				String sPart1 = sTempQuery.substring(0,nIndex);
				String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());
				sTempQuery = sPart1 + "\n\n" + sPart2;
			}
			// empty line before the order-by-statement
			nIndex = sTempQuery.toLowerCase().indexOf("order by ");
			if (nIndex > 0) {
				String sPart1 = sTempQuery.substring(0,nIndex);
				String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());
				sTempQuery = sPart1 + "\n\n" + sPart2;
			}
		}
			
		sTempQuery = sTempQuery.trim();
		return sTempQuery;
	}
	
	/**
	 * Liefert die Tabellen, die in der Abfrage angesprochen werden, als LinkedList<String>
	 * @return LinkedList
	 * 
	 */

	public LinkedList getSelectedTables() {
		LinkedList lTables = new LinkedList();
		String sTempQuery = this.sQuery;
		
		// Table names are taken between "from" and the first of where, group by or order by, and
		// lower-cased. Aliases are dropped at the first blank. Example: "from T1 a, t2 where"
		// gives "t1", "t2".
		int nFrom = sTempQuery.toLowerCase().indexOf("from");
		int nWhere = sTempQuery.toLowerCase().indexOf("where");
		if (nWhere == -1) {
			nWhere = sTempQuery.toLowerCase().indexOf("group by");
		}
		if (nWhere == -1) {
			nWhere = sTempQuery.toLowerCase().indexOf("order by");
		}
		if (nWhere == -1) {
			nWhere = sTempQuery.length();
		}
		if (nFrom > -1) {
			sTempQuery = sTempQuery.substring(nFrom + 4,nWhere).toLowerCase().trim();
			while (sTempQuery.length() > 0) {
				int nKomma = sTempQuery.indexOf(",");
				if (nKomma != -1) {
					String sTable = sTempQuery.substring(0,nKomma).trim();
					int nBlank = sTable.indexOf(" ");
					if (nBlank > -1) {
						sTable = sTable.substring(0,nBlank).trim();
					}
					int le = sTempQuery.length();
					sTempQuery = sTempQuery.substring(nKomma + 1,le).trim();
					lTables.add(sTable);
				}
				else {
					int nBlank = sTempQuery.indexOf(" ");
					if (nBlank > -1) {
						sTempQuery = sTempQuery.substring(0,nBlank).trim();
					}
					lTables.add(sTempQuery);
					break;
				}
			}
		}
		
		return lTables;
	}
	
	/**
	 * Liefert alle Columns der Tabellen, die in der Abfrage angesprochen werden, als LinkedList<String[]>
	 * @return LinkedList
	 * 
	 */

	public LinkedList getAllColumnsOfAllSelectedTables() {
		LinkedList lColumns = new LinkedList();
		LinkedList lTables = this.getSelectedTables();
		Iterator iTables = lTables.iterator();
		while (iTables.hasNext()) {
			// Tabelle der Liste
			String sTable = (String)iTables.next();
			MetaDataManager metaManager = new MetaDataManager();
			DBTableDescriptor tableDescriptor = new DBTableDescriptor();
			try {
				// If the lookup fails, the empty descriptor created above is used.
				tableDescriptor = metaManager.getTableDescriptor(dConn,"%",sTable);
			}
			catch (Throwable eT) {
			}
			LinkedList lColumnsTemp = tableDescriptor.getColumnDescription(false);
			Iterator iColumnsTemp = lColumnsTemp.iterator();
			while (iColumnsTemp.hasNext()) {
				try {
					String[] sColumnTemp = (String[])iColumnsTemp.next();
					// Spaltenname mit Tabellennamen qualifizieren
					sColumnTemp[0] = sTable + "."+sColumnTemp[0];
					lColumns.addLast(sColumnTemp);
				}
				catch (Exception ex) {
					System.out.println(ex);
				}
			}
		}
		
		return lColumns;
	}
	
	/**
	 * Liefert zu einem String (Feldname) das zugehörige Synonym zurück (die Hashtable der Synonyme wird ggfs. vorerst initialisiert)
	 * @param sItem ist der Feldname
	 * @return Synonym
	 * 
	 */
	
	public String getSynonymOf(String sItem) throws Exception {
		// Filled once on first use, with table-qualified name as key and synonym as value. Later
		// changes to the query do not refresh it.
		if (this.htSynonyms.size() == 0) {
			String[] sQueryItems = this.getQueryItemsAsStringArray(false,true);
			String[] sSynonyms = this.getQueryItemsAsStringArray(true,false);
			for (int i = 0; i < sQueryItems.length; i++) {
				this.htSynonyms.put(sQueryItems[i],sSynonyms[i]);
			}
		}
		return (String)this.htSynonyms.get(sItem);
	}
	
}
