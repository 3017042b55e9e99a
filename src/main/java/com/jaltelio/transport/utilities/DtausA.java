/*
 * Holds the values of a fixed-width "A" header record and renders them as one 128-character line
 * in toString. The setters normalise input as they store it: upper-casing the name, mapping the
 * code to a label plus a one-letter code, and parsing the date text. getDatasource and getRow
 * expose the same values as a six-column table layout and a row in the same column order.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class DtausA {

	/**
	 * blzForm pads to eight digits and ktoForm to ten; for example kto 1234 prints as
	 * "0000001234". Longer numbers print in full and would push the header past 128 characters.
	 */
	public static DecimalFormat blzForm = new DecimalFormat("00000000");
	public static DecimalFormat ktoForm = new DecimalFormat("0000000000");
	private static String L = "Lastschriften";
	private static String G = "Gutschriften";
	private static String K = "Kundendiskette";
	private static String B = "Bankdiskette";
	/**
	 * kz holds the long label that getRow returns, while kzCode holds the single letter written
	 * into the header; both start as "G" until setKz runs.
	 */
	private String kz = "G";
	private String kzCode = "G";
	private Integer blz = 0;
	private String name;
	private Long kto = 0L;
	private Date datum;
	
	private String waehrung;
	
	/**
	 * Erzeugt ein neues DtausA-Objekt mit Standard-Initialisierung
	 */
	public DtausA() {
		super();
		// The default name has 27 characters, exactly the width toString gives the name field.
		name = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0";
		
	}
	
	
	/* *******************
	* Standard Getter/Setter
	*/
	
	public String getKz() {
		return kz;
	}

	public void setKz(String kz) {
		// Codes map as GK, LK, GB and LB; anything else stores an error text, and a null code
		// throws. The header takes only the first letter (G or L) of the code.
		this.kz = getKennzeichen( kz );
		this.kzCode = kz.substring( 0, 1 );
	}

	public Integer getBlz() {
		return blz;
	}

	public void setBlz(Integer blz) {
		this.blz = blz;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = dtausString(name);
	}
	
	public Long getKto() {
		return kto;
	}

	public void setKto(Long kto) {
		this.kto = kto;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = strToDate(datum);
	}

	public String getWaehrung() {
		return waehrung;
	} 
	
	public void setWaehrung(String waehrung) {
		this.waehrung = waehrung;
	} 
	
	/* *********************
	* Spezialkruscht
	*/
	
	@Override
	public String toString() {
		// The header is built from fixed-width fields: 4+1+1+1+8+8+27+6+4+10+10+15+8+24+1 = 128
		// characters, matching the leading "0128". The name is padded or cut to 27 by %-27.27s, so
		// a null name prints as "null" padded with spaces.
		StringBuilder result = new StringBuilder(128);
		result.append("0128");
		result.append("A");
		result.append(kzCode);
		result.append("K");
		result.append(blzForm.format(blz));
		result.append("00000000");
		result.append(String.format("%-27.27s", name));
		// Both date fields, ddMMyy and ddMMyyyy, come from the current time, not from datum.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("ddMMyy");
		result.append(df.format(date));
		result.append("    ");
		result.append(ktoForm.format(kto));
		result.append("0000000000");
		result.append("               ");
		df = new SimpleDateFormat("ddMMyyyy");
		result.append(df.format(date));
		result.append("                        ");
		result.append("1");
		return result.toString();
	}
	
	/**
	 * A null argument throws NullPointerException, so setName(null) fails rather than storing
	 * null.
	 */
	public static String dtausString(String s) {
		
		// Caps
		return s.toUpperCase();
	}
	
	/**
	 * The six columns must stay in the same order as the values in getRow (name, kto, blz,
	 * waehrung, kz, datum), because a row is matched to this layout by position.
	 */
	public Datasource getDatasource() {
		Datasource datasource = new Datasource();
		datasource.setName( "DTAUSA" );

		DBColumnDescriptor auftraggeberDescriptor = new DBColumnDescriptor();
		auftraggeberDescriptor.setName( "Auftraggeber" );
		auftraggeberDescriptor.setDataType( Datafield.TYPE_STRING );
		auftraggeberDescriptor.setLength( 50 );
		auftraggeberDescriptor.setExsoDatatypes( true );
		datasource.addItem( auftraggeberDescriptor );

		DBColumnDescriptor auftraggeberKontoDescriptor = new DBColumnDescriptor();
		auftraggeberKontoDescriptor.setName( "AuftraggeberKonto" );
		auftraggeberKontoDescriptor.setDataType( Datafield.TYPE_NUMBER );
		auftraggeberKontoDescriptor.setExsoDatatypes( true );
		datasource.addItem( auftraggeberKontoDescriptor );
		
		DBColumnDescriptor auftraggeberBankDescriptor = new DBColumnDescriptor();
		auftraggeberBankDescriptor.setName( "AuftraggeberBank" );
		auftraggeberBankDescriptor.setDataType( Datafield.TYPE_NUMBER );
		auftraggeberBankDescriptor.setExsoDatatypes( true );
		datasource.addItem( auftraggeberBankDescriptor );

		DBColumnDescriptor auftraggeberWaehrungDescriptor = new DBColumnDescriptor();
		auftraggeberWaehrungDescriptor.setName( "Waehrung" );
		auftraggeberWaehrungDescriptor.setDataType( Datafield.TYPE_STRING );
		auftraggeberWaehrungDescriptor.setLength( 50 );
		auftraggeberWaehrungDescriptor.setExsoDatatypes( true );
		datasource.addItem( auftraggeberWaehrungDescriptor );
		
		DBColumnDescriptor auftraggeberKzDescriptor = new DBColumnDescriptor();
		auftraggeberKzDescriptor.setName( "Kennzeichen" );
		auftraggeberKzDescriptor.setDataType( Datafield.TYPE_STRING );
		auftraggeberKzDescriptor.setLength( 50 );
		auftraggeberKzDescriptor.setExsoDatatypes( true );
		datasource.addItem( auftraggeberKzDescriptor );
		
		DBColumnDescriptor auftraggeberDatumDescriptor = new DBColumnDescriptor();
		auftraggeberDatumDescriptor.setName( "Datum" );
		auftraggeberDatumDescriptor.setDataType( Datafield.TYPE_DATE );
		auftraggeberDatumDescriptor.setExsoDatatypes( true );
		datasource.addItem( auftraggeberDatumDescriptor );
		
		return datasource;
	}	
	
	
	public Vector<Object> getRow() {
		
		Vector<Object> newRow = new Vector<Object>();

		newRow.addElement( getName() );
		newRow.addElement( getKto() );
		newRow.addElement( getBlz() );
		newRow.addElement( getWaehrung() );
		newRow.addElement( getKz() );
		newRow.addElement( getDatum() );
		
		return newRow;
	
	}	
	
	/**
	 * The text must be eight digits, day, month, year, e.g. "15032024" gives 15 March 2024.
	 * SimpleDateFormat is lenient by default, so "32012024" rolls over to 1 February 2024;
	 * unparseable text only prints the stack trace and returns null.
	 */
	public static Date strToDate( String date ) {

		Date date1 = null;
		try {
			SimpleDateFormat sdfToDate = new SimpleDateFormat("ddMMyyyy");
			date1 = sdfToDate.parse(date);
		} catch (ParseException ex2) {
			ex2.printStackTrace();
			}
		return date1;
	}	
	
	private String getKennzeichen( String kennzeichen ) {

		// A code that matches none of the four cases returns this error text, and getRow passes it
		// on as the Kennzeichen value.
		String result = "ungültige kennzeichen";
		
		if ( kennzeichen.equals("GK") ) result = G;
		else if ( kennzeichen.equals("LK") ) result = L;
		else if ( kennzeichen.equals("GB") ) result = K;
		else if ( kennzeichen.equals("LB") ) result = B;
		
		return result;
	}
	
}
