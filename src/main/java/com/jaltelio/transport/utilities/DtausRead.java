package com.jaltelio.transport.utilities;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Reads a DTAUS file stream in one pass inside the constructor. Any parsing error or checksum
 * mismatch does not throw. It stops reading and is reported through getMessage.
 */
public class DtausRead {
	private DtausA partA = null;
	private ArrayList<DtausC> partC = new ArrayList<DtausC>();
	private DtausE partE = null;
	private boolean fileFound;
	private String message;
	private long blzchecksumme;
	private long ktochecksumme;
	private long btrchecksumme;
	
	/**
	 * @return Returns the Datei A.
	 */
	public DtausA getPartA() {
		return partA;
	}
	/**
	 * @param partA The partA to set.
	 */
	public void setPartA(DtausA partA) {
		this.partA = partA;
	}
	/**
	 * @return Returns the DateienC.
	 */
	public ArrayList<DtausC> getPartC() {
		return partC;
	}
	/**
	 * @param partC The partC to add.
	 */
	public void setPartC(DtausC partC) {
		this.partC.add(partC);
	}
	/**
	 * @return Returns the partE.
	 */
	public DtausE getPartE() {
		return partE;
	}
	/**
	 * @param partE The partE to set.
	 */
	public void setPartE(DtausE partE) {
		this.partE = partE;
	}
	
	/**
	 * @param message Error message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @return Returns the Message.
	 */
	public String getMessage() {
		return this.message;
	}	
	
	/**
	 * @param fileFound Whether a valid file start was found.
	 */
	public void setFileFound(boolean fileFound) {
		this.fileFound = fileFound;
	}
	/**
	 * @return Returns whether a valid file start was found.
	 */
	public boolean getFileFound() {
		return this.fileFound ;
	}		
	
	private void setBlzCheckSumme(long blz) {
		this.blzchecksumme = this.blzchecksumme + blz;
	}

	private long getBlzCheckSumme() {
		 return this.blzchecksumme;
	}
	
	private void setKtoCheckSumme(long kto) {
		this.ktochecksumme = this.ktochecksumme + kto;
	}
	
	private long getKtoCheckSumme() {
		return this.ktochecksumme;
	}
	
	private void setBtrCheckSumme(long btr) {
		this.btrchecksumme = this.btrchecksumme + btr;
	}
	
	private long getBtrCheckSumme() {
		return this.btrchecksumme;
	}	
	
	/**
	 * Fields are read one after another at fixed widths. A read call can return fewer bytes than
	 * asked for, and that is not checked here, so a short read makes every following field out of
	 * step.
	 */
	public DtausRead(FileInputStream fileInputStream) {
		
		// Number of extension parts
		int eteile = 0;
		
		try {
			// create a byte array
			byte[] buffer = new byte[51];
			// create new DtausA Object
			this.partA = new DtausA();
			// creatae new DtausE Object
			this.partE = new DtausE();
			// Referenznummer 10-stellig
			Long refnummer = null;
			
			// DTAUS-Datei muss korrekt sein
			// Lesen Dateistart
			fileInputStream.read(buffer,0,5);
			// Only a file that starts with an A-record of length 128 is parsed. Otherwise
			// fileFound stays false and nothing else is read.
			if(toByte(buffer,5).equals("0128A")) {
				this.setFileFound(true);
				// Transaktionsart
				fileInputStream.read(buffer,0,2);
				this.partA.setKz(toByte(buffer,2));
				// Bankleitzahl Zahlungseinreicher
				fileInputStream.read(buffer,0,8);
				this.partA.setBlz(Integer.parseInt(toByte(buffer,8)));
				fileInputStream.read(buffer,0,8);
				fileInputStream.read(buffer,0,27);
				// Name Zahlungseinreicher
				this.partA.setName(toByte(buffer,27));
				fileInputStream.read(buffer,0,6);
				// aktuelle Vorgangsdatum
				this.partA.setDatum(toByte(buffer,6));
				fileInputStream.read(buffer,0,4);
				// Kontonummer Zahlungseinreicher
				fileInputStream.read(buffer,0,10);
				this.partA.setKto(Long.parseLong(toByte(buffer,10)));
				fileInputStream.read(buffer,0,10);
				refnummer = Long.parseLong(toByte(buffer,10));
				fileInputStream.read(buffer,0,15);
				fileInputStream.read(buffer,0,8);
				// Faelligkeitsdatum
				this.partA.setDatum(toByte(buffer,8)); 
				fileInputStream.read(buffer,0,24);
				// Waehrungskennzeichen
				fileInputStream.read(buffer,0,1);				
				if(toByte(buffer,1).equals("1"))
					this.partA.setWaehrung("EUR");
				fileInputStream.read(buffer,0,4);
				// Wir berechnen wie viele E-Teile es gibt
				eteile = (Integer.parseInt(toByte(buffer,4))-187)/29;
				fileInputStream.read(buffer,0,1);
				if(toByte(buffer,1).equals("C")) {
				   boolean foundC = true;
				   while(foundC) {
					  long betrag = 0;
					  DtausC addDtausC = new DtausC();
					  addDtausC.setSrcBlz(this.partA.getBlz());
					  addDtausC.setSrcKto(this.partA.getKto());
					  addDtausC.setSrcName(this.partA.getName());
					  fileInputStream.read(buffer,0,8); 
					  fileInputStream.read(buffer,0,8);
					  addDtausC.setDstBlz(Integer.parseInt(toByte(buffer,8)));
					  // The checksums keep running long totals of exactly what is read from the
					  // C-records. They are compared with the E-record at the end.
					  this.setBlzCheckSumme(Long.parseLong(toByte(buffer,8)));
					  fileInputStream.read(buffer,0,10); 
					  addDtausC.setDstKto(Long.parseLong(toByte(buffer,10)));
					  this.setKtoCheckSumme(Long.parseLong(toByte(buffer,10)));
					  fileInputStream.read(buffer,0,1); 
					  // externe Bankkundennummer Zahlungsbeteiligter
					  fileInputStream.read(buffer,0,11); 
					  // Waehrungskennzeichen Zahlungsbeteiligter
					  fileInputStream.read(buffer,0,1); 
					  // Transaktionsschluessel
					  fileInputStream.read(buffer,0,5); 
					  addDtausC.setTransaktion(toByte(buffer,5));
					  addDtausC.setTextSchl\u00FCssel(toByte(buffer,5));
					  // WS
					  fileInputStream.read(buffer,0,1); 
					  // ext.Kontonummer interne Kontonummer
					  fileInputStream.read(buffer,0,11);
					  // int.Kontonummer int.Bankkundennummer
					  fileInputStream.read(buffer,0,8);
					  // Auftragsnummer optional
					  fileInputStream.read(buffer,0,10);
					  // Betrag
					  fileInputStream.read(buffer,0,11);
					  betrag = Long.parseLong(toByte(buffer,11));
					  // The displayed amount is split into euros and cents. For example,
					  // "00000012345" becomes "123,45".
					  addDtausC.setBetrag(convertBetrag(toByte(buffer,11)));
					  this.setBtrCheckSumme(Long.parseLong(toByte(buffer,11)));
					  fileInputStream.read(buffer,0,3);
					  // Bezeichnung des Zahlungsbeteiligten
					  fileInputStream.read(buffer,0,27);
					  addDtausC.setDstName(toByte(buffer,27));
					  // Leerstellen
					  fileInputStream.read(buffer,0,8);
					  // Name Zahlungseinreicher
					  fileInputStream.read(buffer,0,27);
					  // 1. Verwendungszweckzeile
					  fileInputStream.read(buffer,0,27);
					  addDtausC.addVZweck(toByte(buffer,27));
					  // Waehrungskennzeichen, Leerstellen, Anzahl Erweiterungsteile
					  fileInputStream.read(buffer,0,5); 
					  // The extension parts are read here, skipping the blank filler at the end
					  // of each 128-byte section they cross.
					  for(int i=0; i<eteile; i++){
							if(i==2)
								fileInputStream.read(buffer,0,11);
							else if(i>2 && (i-2)%4==0)
								fileInputStream.read(buffer,0,12);
							fileInputStream.read(buffer,0,2);
							fileInputStream.read(buffer,0,27);
							addDtausC.addVZweck(toByte(buffer,27));
					  }			  
					  // Der Satz ist bis zum Ende seines letzten Abschnitts aufgefuellt
					  for(int i=eteile; i<2 || (i-2)%4!=0; i++) {
							fileInputStream.read(buffer,0,2);
							fileInputStream.read(buffer,0,27);
					  }			    
					  
					  fileInputStream.read(buffer,0,eteile>2 ? 12 : 11);
					  fileInputStream.read(buffer,0,4);
					  // Each record states its own length, so the extension count for the next
					  // record is taken from this four-digit field.
					  eteile = (Integer.parseInt(toByte(buffer,4))-187)/29;			  					  
					  fileInputStream.read(buffer,0,1);
					  // DTAUSC auf die Reise schicken
					  this.partC.add(addDtausC);
					  this.partE.add(new BigDecimal(addDtausC.getDstKto()), new BigDecimal(addDtausC.getDstBlz()), new BigDecimal(betrag));
					  if(toByte(buffer,1).equals("E"))
						 break;
				   }
				   
				   // E-Teil
				   fileInputStream.read(buffer,0,5); 
				   // Anzahl Datensaetze
				   fileInputStream.read(buffer,0,7); 
				   fileInputStream.read(buffer,0,13); 
				   // Summe Kontonummern
				   fileInputStream.read(buffer,0,17); 
				   // Checks are done in this order: account numbers, then bank codes, then
				   // amounts. The first mismatch ends reading with the same message.
				   if(this.getKtoCheckSumme() == Long.parseLong(toByte(buffer,17)))
						// Summe Bankleitzahlen
				      fileInputStream.read(buffer,0,17); 
				   else
						throw new Exception("Pr\u00FCfsumme stimmt nicht \u00FCberein.!");	
				   if(this.getBlzCheckSumme() != Long.parseLong(toByte(buffer,17)))
						throw new Exception("Pr\u00FCfsumme stimmt nicht \u00FCberein.!");
				      // Summe Betraege
				   fileInputStream.read(buffer,0,13); 
				   if(this.getBtrCheckSumme() != Long.parseLong(toByte(buffer,13)))
						throw new Exception("Pr\u00FCfsumme stimmt nicht \u00FCberein.!");
				   fileInputStream.read(buffer,0,51); 
				   
				}						
			}	
			// Close Stream
			fileInputStream.close();
		} catch (Exception e) {
			this.setMessage("Fehler "+e.getMessage());
		}
		
	}
	
	/**
	 * Erzeugt einen String aus einem Byte-Array.
	 * @param array 
	 * @param len
	 */
	private String toByte(byte[] array, int len){
		
	   // Each byte is treated as one character on its own, with no charset applied, and then
	   // converted to upper case with umlauts expanded.
	   String charray = "";
  
	   for(int i = 0; i<=len-1; i++){
		  charray = charray + (char)array[i];
	   }
   
	   charray = checkUmlaut(charray);
		
	   return new String(charray);
		
	}

	private static String convertBetrag(String betrag) {
	
		String result = "";
		int dint = 0;
	
		if(betrag.length() == 11) {
			// The first 9 digits are parsed as an int, which removes leading zeros. Only an input
			// of exactly 11 characters is converted. Any other input gives "".
			dint = Integer.parseInt(betrag.substring(0, 9));
			result = String.valueOf(dint);
			result = result+","+betrag.substring(9);
		}
	
		return result;
	}
	
	private void parseBlzCheckSumme(String value) throws Exception {

		try {
			  this.setBlzCheckSumme(Long.parseLong(value));
		
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		
	}
	
	/**
	 * Converts the text to upper case. German umlauts and ß, as well as any '[', '\\', ']' or '~'
	 * already present, become AE, OE, UE and SS.
	 */
	public String checkUmlaut(String st) {

		final char _AE = '[';
		final char _OE = '\\';
		final char _UE = ']';
		final char _SS = '~';		
	
		st = st.toUpperCase();
		
		st = st.replace('\u00E4', _AE);
		st = st.replace('\u00C4', _AE);

		st = st.replace('\u00F6', _OE);
		st = st.replace('\u00D6', _OE);

		st = st.replace('\u00FC', _UE);
		st = st.replace('\u00DC', _UE);

		st = st.replace('\u00DF', _SS);

		int len = st.length(); 
			
		// The check uses the length before replacement. Each replace call changes every occurrence
		// at once, so the following positions being out of step does not leave anything
		// unconverted.
		for (int i = 0; i < len; i++) {
			
			char ch = st.charAt(i);
			
			if (ch == _AE)
				st = st.replace(String.valueOf(ch), "AE");
			if (ch == _OE)
				st = st.replace(String.valueOf(ch), "OE");
			if (ch == _UE)		
				st = st.replace(String.valueOf(ch), "UE");
			if (ch == _SS)				
				st = st.replace(String.valueOf(ch), "SS");		
				
		}

		return st;
	}		
  
	
}
