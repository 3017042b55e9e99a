/*
 * Builds the closing E record of a DTAUS file from running totals. add is called once per C record
 * with its account number, bank code and amount, and adds them to a record count and three
 * BigDecimal sums. toString formats these into a fixed 128-character line. getDatasource and
 * getRow expose the same four values as a one-row table, in matching column order.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

public class DtausE
{
	/**
	 * interner Z\u00E4hler
	 */
   private int ds = 0;
	/**
	 * Summierte Kontonummern
	 */
   private BigDecimal kto = new BigDecimal("0.00");
	/**
	 * Summierte Bankleitzahlen
	 */
   private BigDecimal blz = new BigDecimal("0.00");
	/**
	 * Summe Datensatz Gesamtbetrag
	 */
   private BigDecimal sum = new BigDecimal("0.00");

   public BigDecimal getSUMBetrag()
   {
       return sum;
   }
   public BigDecimal getSUMBlz()
   {
       return blz;
   }
   public BigDecimal getSUMKto()
   {
       return kto;
   }
   public int getDatenAnzahl()    
   {
       return ds;
   }
   /**
    * Erzeugt die DatensatzZeile f\u00FCr die
    * DtaAusFile
    */
   public String toString()
   {
	   StringBuilder result = new StringBuilder(128);
	   //--------------------------------------------------------
	   // Satzl\u00E4nge
	   result.append("0128");
	   //--------------------------------------------------------
	   // Satzart
	   result.append("E");
	   //--------------------------------------------------------
	   // Leerstellen
	   result.append("     ");
	   //--------------------------------------------------------
	   // Anzahl der F\u00E4lle
	   DecimalFormat df = new DecimalFormat("0000000");
	   // The count is padded to seven digits. DecimalFormat does not truncate, so a count above
	   // 9999999 would make the line longer than 128 characters.
	   result.append(df.format(ds));
	   //--------------------------------------------------------
	   result.append("0000000000000");
	   // Summe Kontonummern
	   df.applyPattern("00000000000000000");
	   // The pattern has no fraction digits, so the scale-2 start values print without decimals.
	   // An account sum of 123 gives "00000000000000123", and any fractional part is rounded.
	   result.append(df.format(kto));	
	   // BLZ-Summe
	   result.append(df.format(blz));
	   // Betragssumme EUR bzw. CHF-Rappen
	   df.applyPattern("0000000000000");
	   // The sum is in whatever unit add received. DtausRead passes cents, so 123,45 gives 12345,
	   // printed as "0000000012345".
	   result.append(df.format(sum));
	   //--------------------------------------------------------
	   // Leerstellen
	   for(int i=0; i<51; i++) result.append(" ");
	   //--------------------------------------------------------	
	   return result.toString();
   }

   /**
    * Diese Methode erh\u00E4lt die relevanten
    * Daten eines DatensatzCZeile und 
    * berechnet die Summen
    */   
   public void add(BigDecimal kontoNr, BigDecimal blzNr, BigDecimal betragSumme)
   {
      // Each call counts one C record. A null argument makes BigDecimal.add throw before the sums
      // change, but after ds has already been increased.
      ds++;
      kto = kto.add(kontoNr);
      blz = blz.add(blzNr);
      sum = sum.add(betragSumme);	   
   }

   public Datasource getDatasource() {
		Datasource datasource = new Datasource();
		
		datasource.setName("DTAUSE");
		DBColumnDescriptor anzahlDescriptor = new DBColumnDescriptor();
		anzahlDescriptor.setName("AnzahlDatensaetze");
		anzahlDescriptor.setDataType(Datafield.TYPE_NUMBER);
		anzahlDescriptor.setExsoDatatypes(true);
		datasource.addItem(anzahlDescriptor);
		
		DBColumnDescriptor kontonummernDescriptor = new DBColumnDescriptor();
		kontonummernDescriptor.setName("SummeKontonummern");
		kontonummernDescriptor.setDataType(Datafield.TYPE_BIGDECIMAL);
		kontonummernDescriptor.setExsoDatatypes(true);
		datasource.addItem(kontonummernDescriptor);
		
		DBColumnDescriptor bankleitzahlDescriptor = new DBColumnDescriptor();
		bankleitzahlDescriptor.setName("SummeBankleitzahl");
		bankleitzahlDescriptor.setDataType(Datafield.TYPE_BIGDECIMAL);
		bankleitzahlDescriptor.setExsoDatatypes(true);
		datasource.addItem(bankleitzahlDescriptor);
		
		DBColumnDescriptor euroDescriptor = new DBColumnDescriptor();
		euroDescriptor.setName("SummeEuroBetraege");
		euroDescriptor.setDataType(Datafield.TYPE_BIGDECIMAL);
		euroDescriptor.setExsoDatatypes(true);
		datasource.addItem(euroDescriptor);
		
		return datasource;
	}	

	public Vector<Object> getRow(){
		Vector<Object> row = new Vector<Object>();	
		
		// The element order must match the descriptor order in getDatasource: count, account sum,
		// bank code sum, amount sum.
		row.addElement(this.getDatenAnzahl());
		row.addElement(this.getSUMKto());
		row.addElement(this.getSUMBlz());
		row.addElement(this.getSUMBetrag());
			
		return row;
	}	   

}
