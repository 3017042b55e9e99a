package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * One C-record (payment line) of a DTAUS file, built with toString, read back by DtausRead, or
 * shown as a table row through getDatasource and getRow.
 */
public class DtausC {

	private static String LSAB     	 = "Lastschrift (Abbuchung)";
	private static String LSEIN     = "Lastschrift (Einzugserm\u00E4chtiger)";
	private static String LSPOS     = "Lastschrift aus POS-Verf\u00FCgung";
	private static String LSPOSAK   = "Lastschrift aus POS-Verf\u00FCgung Aus. Karte";
	private static String UBGUT	    = "\u00DCberweisung-Gutschrift";
	private static String LOGEGUT   = "Lonh, Gehalts, Rentengutschrift";
	private static String VERLOS    = "Verm\u00F6genswirksame Leistung ohne Sparzulage";
	/**
	 * Holds the same text as VERLOS, so codes 5400J and 54XXJ both give the same description.
	 */
	private static String VERLMS    = "Verm\u00F6genswirksame Leistung ohne Sparzulage";
	private static String UBOFKA    = "\u00DCberweisung \u00F6ffentlicher Kassen";

	/**
	 * The first entry fills the 27-character purpose field in the fixed part of the record, and
	 * any further entries become extension parts.
	 */
	private ArrayList<String> vZwecke   = new ArrayList<String>();
	private String betrag;
	private Long srcKto;
	private Integer srcBlz;
	private String  srcName;
	private Long dstKto;
	private Integer dstBlz;
	private String  dstName;
	private String  transaktion;
	private String  textSchl\u00FCssel;
	private Integer refNummer;

	/**
	 * @return Returns the betrag.
	 */
	public String getBetrag() {
		return betrag;
	}
	/**
	 * @param betrag The betrag to set.
	 */
	public void setBetrag(String betrag) {
		this.betrag = betrag;
	}
	/**
	 * @return Returns the vZweck.
	 */
	public ArrayList<String> getVZweck() {
		return vZwecke;
	}
	/**
	 * Setzt die vZwecke ans ende der Liste und erzeugt
	 * nur brauchbare Zeichen
	 * @param vZweck The vZweck to set.
	 */
	public void addVZweck(String vZweck) {
		// Each entry is passed through DtausA.dtausString before it is stored, so the list holds
		// only the converted form.
		this.vZwecke.add(DtausA.dtausString(vZweck));
	}
	/**
	 * l\u00F6scht die gesamte Liste
	 */
	public void clearVZweck() {
		this.vZwecke.clear();
	}
	/**
	 * @return Returns the srcKto.
	 */
	public Long getSrcKto() {
		return srcKto;
	}
	/**
	 * @param srcKto The srcKto to set.
	 */
	public void setSrcKto(Long srcKto) {
		this.srcKto = srcKto;
	}
	/**
	 * @return Returns the srcBlz.
	 */
	public Integer getSrcBlz() {
		return srcBlz;
	}
	/**
	 * @param srcBlz The srcBlz to set.
	 */
	public void setSrcBlz(Integer srcBlz) {
		this.srcBlz = srcBlz;
	}
	/**
	 * @return Returns the srcName.
	 */
	public String getSrcName() {
		return srcName;
	}
	/**
	 * Erzeugt die nur notwendigen Zeichen f\u00FCr den String
	 * und setzte anschlie\u00DFend den srcName
	 * @param srcName The srcName to set.
	 */
	public void setSrcName(String srcName) {
		// The stored name is the dtausString form, so getSrcName never returns the raw input.
		this.srcName = DtausA.dtausString(srcName);
	}
	/**
	 * @return Returns the dstKto.
	 */
	public Long getDstKto() {
		return dstKto;
	}
	/**
	 * @param dstKto The dstKto to set.
	 */
	public void setDstKto(Long dstKto) {
		this.dstKto = dstKto;
	}
	/**
	 * @return Returns the dstBlz.
	 */
	public Integer getDstBlz() {
		return dstBlz;
	}
	/**
	 * @param dstBlz The dstBlz to set.
	 */
	public void setDstBlz(Integer dstBlz) {
		this.dstBlz = dstBlz;
	}
	/**
	 * @return Returns the dstName.
	 */
	public String getDstName() {
		return dstName;
	}
	/**
	 * Erzeugt die nur notwendigen Zeichen f\u00FCr den String
	 * und setzte anschlie\u00DFend den dstName
	 * @param dstName The dstName to set.
	 */
	public void setDstName(String dstName) {
		this.dstName = DtausA.dtausString(dstName);
	}
	/**
	 * @return Returns the transaktion.
	 */
	public String getTransaktion() {
		return transaktion;
	}
	/**
	 * @param aktion The typ of trwansaktion to set.
	 */
	public void setTransaktion(String aktion) {
		// This stores the description from transAktion, not the code itself, so getTransaktion
		// returns text such as "Lastschrift (Abbuchung)". The raw code is kept only through
		// setTextSchlüssel.
		this.transaktion = transAktion(aktion);
	}
	/**
	 * @return Returns the textSchl\u00FCssel.
	 */
	public String getTextSchl\u00FCssel() {
		return textSchl\u00FCssel;
	}
	/**
	 * @param textSchl\u00FCssel The textSchl\u00FCssel to set.
	 */
	public void setTextSchl\u00FCssel(String textSchl\u00FCssel) {
		this.textSchl\u00FCssel = textSchl\u00FCssel;
	}

	public Integer getRefNummer() {
		return this.refNummer;
	}
	/**
	 * schreibt eine Referenznummer in den
	 * Zahlungstr\u00E4ger, die Referenznummer wird bei einer
	 * R\u00FCckmeldung mit zur\u00FCckgegeben
	 * @param refNummer The Id set in Transaction
	 */
	public void setRefNummer(Integer refNummer) {
		this.refNummer = refNummer;
	}

	/**
	 * Erzeugt die DatensatzZeile f\u00FCr die
	 * DtaAusFile
	 */
	public String toString() {
		// The first four characters are a placeholder for the record length. The real length is
		// written over them at the end, once the number of purpose lines is known.
		StringBuilder builder = new StringBuilder();
	
		// Platzhalter f\u00FCr die Satzl\u00E4nge, wird am Ende ersetzt
		builder.append("0000");
		// Satzart
		builder.append("C");
		// Bankverbindung Erheber ohne PZ manuelle Eingabe
		builder.append("00000000");
		// Bankleitzahl Zahlungsbeteiligter
		builder.append(DtausA.blzForm.format(dstBlz));
		// Kontonummer Zahlungsbeteiligter
		builder.append(DtausA.ktoForm.format(dstKto));
		// interne Kontonummer Erheber
		builder.append("0000000000000");
		// df is set up here but first used for the amount. Its pattern is changed several times
		// before that, so only the last pattern given matters.
		DecimalFormat df = new DecimalFormat("00");
		builder.append(textSchl\u00FCssel);
		// Spezialformat CHF
		builder.append(" ");
		// Bankverbindung Auftraggeber
		builder.append("00000000000");
		// The sender's bank code and account follow the payee's, in the same widths set by
		// DtausA.blzForm and DtausA.ktoForm.
		builder.append(DtausA.blzForm.format(srcBlz));
		builder.append(DtausA.ktoForm.format(srcKto));
		// Betrag
		df.applyPattern("00000000000");
		// betrag is a String in euros with a decimal comma, as DtausRead gives it ("123,45");
		// the field holds cents, so "123,45" becomes "00000012345".
		builder.append(df.format(new BigDecimal(betrag.replace(',', '.')).movePointRight(2)));
		// Leerstellen
		builder.append("   ");
		// Name des Zahlungsbeteiligten
		builder.append(String.format("%-27.27s", dstName));
		// Leerstellen
		builder.append("        ");
		// Name des Kontoinhabers Erheber
		builder.append(String.format("%-27.27s", srcName));
	
		// Verwendungszweck Zeilen
		int vzSize = vZwecke.size();
		// The purpose lines are used in order. vzCount marks the next unused entry and carries
		// over into the extension loop below.
		int vzCount = 0;
		if(vzCount < vzSize) {
			builder.append(String.format("%-27.27s", vZwecke.get(vzCount)));
			vzCount++;
		}else {
			//Leerstellen bei Leertransfer
			builder.append("                           ");
		}
		
		// This is a fixed constant followed by two spaces. It does not depend on the number of
		// purpose lines.
		builder.append("1");
		builder.append("  ");
		// Anzahl erweiterter Verwendungszweck Anzahl der Eintr\u00E4ge
		df.applyPattern("00");
		// This counts the entries after the first. Two entries give 01, and zero or one entry
		// gives 00.
		int etCount = 0;
		if(vzSize > 1) {
			etCount = vzSize - 1;
		}
		// Two extension slots are always written, even if there are fewer entries; further
		// entries follow in 128-byte sections of four slots each, as DtausRead reads them.
		builder.append(df.format(etCount));
		// 2 Erweiterte Verwendungszweck-Zeilen, weitere zu je 4 in den folgenden Abschnitten
		for(int i = 0; i<etCount || i<2 || (i-2)%4!=0; i++) {
			// Freies Feld am Ende des vorigen Abschnitts
			if(i==2)
				builder.append("           ");
			else if(i>2 && (i-2)%4==0)
				builder.append("            ");
			// Textschl\u00FCssel der Erweiterungen 2 Stellen
			builder.append("02");
			// Verwendungszweck 27 Stellen
			if(vzCount < vzSize) {
				builder.append(String.format("%-27.27s", vZwecke.get(vzCount)));
				vzCount++;
			}else {
				//Leerstellen bei Leertransfer
				builder.append("                           ");
			}
		} 
		
		// Freies Feld
		builder.append(etCount>2 ? "            " : "           ");

		// Gesamtl\u00E4nge des Datensatzes
		int length = 187 + 29 * etCount;
		df = new DecimalFormat("0000");
		// L\u00E4nge an den Anfang des Datensatzes
		builder.replace(0, 4, df.format(length));
		return builder.toString();
	}
	
	/**
	 * Describes the table columns. The order must match the values added in getRow, position by
	 * position.
	 */
	public Datasource getDatasource() {
		Datasource datasource = new Datasource();
		
		datasource.setName("DTAUSC");
		DBColumnDescriptor auftraggeberDescriptor = new DBColumnDescriptor();
		auftraggeberDescriptor.setName("Auftraggeber");
		auftraggeberDescriptor.setDataType(Datafield.TYPE_STRING);
		auftraggeberDescriptor.setExsoDatatypes(true);
		auftraggeberDescriptor.setLength(50);		
		datasource.addItem(auftraggeberDescriptor);
		
		DBColumnDescriptor auftraggeber2Descriptor = new DBColumnDescriptor();
		auftraggeber2Descriptor.setName("Auftraggeber2");
		auftraggeber2Descriptor.setDataType(Datafield.TYPE_STRING);
		auftraggeber2Descriptor.setLength(50);
		auftraggeber2Descriptor.setExsoDatatypes(true);
		datasource.addItem(auftraggeber2Descriptor);
		
		DBColumnDescriptor auftraggeberKontoDescriptor = new DBColumnDescriptor();
		auftraggeberKontoDescriptor.setName("AuftraggeberKonto");
		auftraggeberKontoDescriptor.setDataType(Datafield.TYPE_NUMBER);
		auftraggeberKontoDescriptor.setExsoDatatypes(true);
		datasource.addItem(auftraggeberKontoDescriptor);
		
		DBColumnDescriptor auftraggeberBLZDescriptor = new DBColumnDescriptor();
		auftraggeberBLZDescriptor.setName("AuftraggeberBank");
		auftraggeberBLZDescriptor.setDataType(Datafield.TYPE_NUMBER);
		auftraggeberBLZDescriptor.setExsoDatatypes(true);
		datasource.addItem(auftraggeberBLZDescriptor);
		
		DBColumnDescriptor zahlungbeteiligterDescriptor = new DBColumnDescriptor();
		zahlungbeteiligterDescriptor.setName("Zahlungsbeteiligter");
		zahlungbeteiligterDescriptor.setDataType(Datafield.TYPE_STRING);
		zahlungbeteiligterDescriptor.setLength(50);
		zahlungbeteiligterDescriptor.setExsoDatatypes(true);
		datasource.addItem(zahlungbeteiligterDescriptor);
		
		DBColumnDescriptor zahlungbeteiligter2Descriptor = new DBColumnDescriptor();
		zahlungbeteiligter2Descriptor.setName("Zahlungsbeteiligter2");
		zahlungbeteiligter2Descriptor.setDataType(Datafield.TYPE_STRING);
		zahlungbeteiligter2Descriptor.setLength(50);
		zahlungbeteiligter2Descriptor.setExsoDatatypes(true);
		datasource.addItem(zahlungbeteiligter2Descriptor);
		
		DBColumnDescriptor kontoDescriptor = new DBColumnDescriptor();
		kontoDescriptor.setName("Konto");
		kontoDescriptor.setDataType(Datafield.TYPE_NUMBER);
		kontoDescriptor.setExsoDatatypes(true);
		datasource.addItem(kontoDescriptor);
		
		DBColumnDescriptor bankDescriptor = new DBColumnDescriptor();
		bankDescriptor.setName("Bank");
		bankDescriptor.setDataType(Datafield.TYPE_NUMBER);
		bankDescriptor.setExsoDatatypes(true);
		datasource.addItem(bankDescriptor);
		
		DBColumnDescriptor referenzDescriptor = new DBColumnDescriptor();
		referenzDescriptor.setName("Referenz");
		referenzDescriptor.setDataType(Datafield.TYPE_NUMBER);
		referenzDescriptor.setExsoDatatypes(true);
		datasource.addItem(referenzDescriptor);
		
		DBColumnDescriptor betragDescriptor = new DBColumnDescriptor();
		betragDescriptor.setName("Betrag");
		betragDescriptor.setDataType(Datafield.TYPE_STRING);
		betragDescriptor.setLength(50);
		betragDescriptor.setExsoDatatypes(true);
		datasource.addItem(betragDescriptor);
		
		DBColumnDescriptor textDescriptor = new DBColumnDescriptor();
		textDescriptor.setName("Textschluessel");
		textDescriptor.setDataType(Datafield.TYPE_STRING);
		textDescriptor.setExsoDatatypes(true);
		textDescriptor.setLength(50);
		datasource.addItem(textDescriptor);
		
		DBColumnDescriptor textBeschreibungDescriptor = new DBColumnDescriptor();
		textBeschreibungDescriptor.setName("Textschluesselbeschreibung");
		textBeschreibungDescriptor.setDataType(Datafield.TYPE_STRING);
		textBeschreibungDescriptor.setLength(50);
		textBeschreibungDescriptor.setExsoDatatypes(true);
		datasource.addItem(textBeschreibungDescriptor);
		
		// This creates Verwendungszweck1 to Verwendungszweck14, which is 14 columns.
		for(int i=1; i<15; i++){
			DBColumnDescriptor verwendungDescriptor = new DBColumnDescriptor();
			verwendungDescriptor.setName("Verwendungszweck"+String.valueOf(i));
			verwendungDescriptor.setDataType(Datafield.TYPE_STRING);
			verwendungDescriptor.setLength(50);
			verwendungDescriptor.setExsoDatatypes(true);
			datasource.addItem(verwendungDescriptor);
		}

		
		return datasource;
	}	
	
	public Vector<Object> getRow(){
		Vector<Object> row = new Vector<Object>();	
		// getSrcName and getDstName must be set before this, otherwise the toString call throws
		// NullPointerException. The account and bank numbers go through String.valueOf, so a
		// missing one becomes the text "null".
		row.add(this.getSrcName().toString());
		// The empty strings fill the Auftraggeber2 and Zahlungsbeteiligter2 columns.
		row.add("");
		row.add(String.valueOf(this.getSrcKto()));
		row.add(String.valueOf(this.getSrcBlz()));
		row.add(this.getDstName().toString());
		row.add("");
		row.add(String.valueOf(this.getDstKto()));
		row.add(String.valueOf(this.getDstBlz()));
		row.add(this.getRefNummer());
		row.add(String.valueOf(this.getBetrag()));
		row.add(this.getTextSchl\u00FCssel());
		// This is the description text from setTransaktion, which fills the
		// Textschluesselbeschreibung column.
		row.add(this.getTransaktion());
		Iterator<String> zweckitr = this.getVZweck().iterator();
		while (zweckitr.hasNext()) {
			String zweck = zweckitr.next();
			row.add(zweck);
		}
		// Leere Verwendungszwecke bis Verwendungszweck14 auffuellen
		int i = this.getVZweck().size();
		for(; i<14; i++){
			row.add("");
		}
		return row;
	}
	
	/**
	 * Liefert die Beschreibung eines Transaktionstypen
	 * @param aktion
	 * @return String Beschreibung der Transaktion
	 */
	private String transAktion(String aktion) {
		String result = "ung\u00FCltige Transaktion"; 
		if(aktion.equals("04000")) result = DtausC.LSAB;	
		else if(aktion.equals("05000")) result = DtausC.LSEIN;
		else if(aktion.equals("05005")) result = DtausC.LSPOS;
		else if(aktion.equals("05006")) result = DtausC.LSPOSAK;
		else if(aktion.equals("51000")) result = DtausC.UBGUT;
		else if(aktion.equals("53000")) result = DtausC.LOGEGUT;
		else if(aktion.equals("5400J")) result = DtausC.VERLOS;
		else if(aktion.equals("54XXJ")) result = DtausC.VERLMS;
		else if(aktion.equals("56000")) result = DtausC.UBOFKA;
		   
		return result;
	}	
}
