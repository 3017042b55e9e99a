package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.JsonSource;

/**
 * Liest eine JSON-Datei aus und erzeugt ein xics ResultSet
 *
 * <pre>
 * Beispiel JSON-Dateiformat (ein Satz):
 * [
 * {"MANDANTEN_NR":1,"MANDANTEN_BEZ":"MANDANT A","MANDANTEN_DEBKRE":"D"}
 * ]
 * Mehrere Sätze:
 * [
 * {"MANDANTEN_NR":1,"MANDANTEN_BEZ":"MANDANT A","MANDANTEN_DEBKRE":"D"},
 * {"MANDANTEN_NR":7,"MANDANTEN_BEZ":"MANDANT B","MANDANTEN_DEBKRE":"K"}
 * ]
 * Die Sätze müssen mit [ ] gekapselt werden!</pre>
 */
public class JsonReaderJobDef extends JobDef {

	/**
	 * All settings start null; nothing here checks that a source is set before use.
	 */
	private JsonSource jsonSource       =null;
	private String fileExtension       = null;
	private String fileNamePattern       = null;

	public JsonReaderJobDef() {
		setIcon("code_java.svg");
		setDescription("erstellt ein ResultSet aus einer JSON-Datei");
	}

	@Override
	public String toString() {
		return JOBDEF_JSONREADER;
	}
	
    public void setJsonSource(JsonSource jsonSource) {
      this.jsonSource = jsonSource;
  }
    public JsonSource getJsonSource() {
      return jsonSource;
  }

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileNamePattern(String fileNamePattern) {
		this.fileNamePattern = fileNamePattern;
	}

	public String getFileNamePattern() {
		return fileNamePattern;
	}
}
