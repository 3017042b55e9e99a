/*
 * Works out the value to bind for a :NEXTVAL(...) placeholder in an INSERT statement. The
 * statement is parsed by plain string search. The table name is the text between INTO and the
 * column list, and columns are paired by position with the comma-separated value tokens to find
 * which column holds NEXTVAL. The value is max(column)+1, read over the connection passed to the
 * constructor. getClearedStatement swaps the clause for a ? parameter and getNextValuePosition
 * reports which value slot held it, so a caller can bind the number there.
 */
package com.jaltelio.jdbcmanager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * NextValueFactory: Helferklasse, um nextvals fuer :NEXTVAL(field1, field2,...)-Klauseln
 * in Insert-Statements zu ermitteln.
 */
public class NextValueFactory{
	
	/**
	 * Used only by the four-argument getNextValue; it is neither opened nor closed here.
	 */
	protected Connection conn = null;
	
	public NextValueFactory(Connection conn){
		this.conn 	= conn;
	}
	
	/**
	*	Ermittelt Tabelle und NEXTVAL-Spalte aus dem Insert-Statement
	*	und liefert max(spalte) + 1 aus dieser Tabelle.
	*	vecKeyValues wird nicht ausgewertet.
	*/
	public long getNextValue(String sqlInsertStatement, Vector vecKeyValues) throws Exception{

		
		// Both keyword checks ignore case; a statement with leading blanks fails the insert check
		// below.
		if (sqlInsertStatement.toUpperCase().indexOf("NEXTVAL") == -1) throw new Exception("no nextval required");
		String table = new String();
		String column = new String();
		String nextValSyntax = new String();
		Vector<String> tempInsertStatement = new Vector<String>();
		if (!sqlInsertStatement.toLowerCase().startsWith("insert")) throw new Exception("incorrect insert statement (insert-command)!");
		

		String sTemp = sqlInsertStatement;
		int nIndex = sTemp.toLowerCase().indexOf("into ");
		if (nIndex == -1) nIndex = sTemp.toLowerCase().indexOf(" into");
		if (nIndex == -1) throw new Exception("incorrect insert statement (into-command)!");
		// +5 skips "into " (or " into"), so "insert into kunden (id, name) values (:NEXTVAL(id),
		// :name)" leaves "kunden (id, name) values (...)".
		sTemp = sTemp.substring(nIndex +5, sTemp.length()); //alles nach into
		while (sTemp.startsWith(" ") ) sTemp = sTemp.substring(1); // alle leerzeichen am anfang weg
		
		nIndex = sTemp.indexOf("("); //beginn der spaltenliste
		int nIndex2 = sTemp.toLowerCase().indexOf(" values");
		if (nIndex2 == -1) nIndex2 = sTemp.toLowerCase().indexOf("values ");
		if (nIndex2 == -1) throw new Exception("incorrect insert statement (values-command)!");
		// The table name ends at whichever comes first, the column list or VALUES. In the example
		// "(" at 7 precedes " values" at 17, giving "kunden " with a trailing blank, which the
		// later select tolerates.
		if (nIndex < nIndex2) 
			sTemp = sTemp.substring(0, nIndex);
		else sTemp = sTemp.substring(0, nIndex2);
		table = sTemp; //Tabellenname
		String sColumns = sqlInsertStatement;
		String sVariables = sqlInsertStatement;
		
		// Columns are the text between the first "(" and the first ")" of the whole statement,
		// here "id, name".
		nIndex = sColumns.indexOf("(");
		if (nIndex > -1) sColumns = sColumns.substring(nIndex +1); //alles nach dem ( 
		nIndex = sColumns.indexOf(")");
		if (nIndex > -1) sColumns = sColumns.substring(0, nIndex); //alles bis zum ) 
			
		
		nIndex = sVariables.toLowerCase().indexOf("values ");
		if (nIndex == -1) nIndex = sVariables.toLowerCase().indexOf(" values");
		// +8 skips "values " plus the opening bracket, and the loops then strip the remaining
		// brackets and blanks at both ends, leaving ":NEXTVAL(id), :name".
		if (nIndex > -1) sVariables = sVariables.substring(nIndex +8); //alles nach dem ( 
		
		while (sVariables.startsWith("(") || sVariables.startsWith(" ")) sVariables = sVariables.substring(1);
		while (sVariables.endsWith(" ") || sVariables.endsWith(")")) sVariables = sVariables.substring(0, sVariables.length() -1);
		
		
		StringTokenizer tok_Col = new StringTokenizer(sColumns, ",");
		StringTokenizer tok_Var = new StringTokenizer(sVariables, ",");
		
		// Columns and values are paired strictly by position; a missing value token makes
		// nextToken throw, which is rewrapped below. If several values start with NEXTVAL, the
		// last one wins.
		while (tok_Col.hasMoreTokens()){
			try{
				String sColumn = tok_Col.nextToken();
				
				// Only one blank is trimmed at each end, so " name" becomes "name".
				if (sColumn.startsWith(" ")) sColumn = sColumn.substring(1);
				if (sColumn.endsWith(" ")) sColumn = sColumn.substring(0, sColumn.length() -1);
				String sVar = tok_Var.nextToken();
				// A qualifier such as ds.NEXTVAL is cut at the dot before leading blanks and
				// colons are stripped.
				nIndex = sVar.indexOf(".");
				if (nIndex > -1) sVar = sVar.substring(nIndex + 1);
				while (sVar.startsWith(" ") || sVar.startsWith(":")) sVar = sVar.substring(1);
				if (sVar.endsWith(" ")) sVar = sVar.substring(0, sVar.length() -1);
				if (sVar.toUpperCase().startsWith("NEXTVAL")){
					column = sColumn;
					nextValSyntax = sVar;
				}
			}
			catch(Exception ex){
				throw new Exception("Exception beim Vorbereiten von extval: "+ex.getMessage());
			}
		}

		
		// Key columns are passed as null, so the maximum is taken over the whole table.
		return getNextValue(table,column,null,null);
	}

	/**
	 * Key vectors must be both null, or both non-null and of equal size; beyond this check they do
	 * not enter the query.
	 */
	public long getNextValue(String table, String column, Vector keyColumns, Vector keyValues) throws Exception{
		if (keyColumns != null){
			if (keyValues == null) throw new Exception("keyValues is null, keyColumns not!");
			if (keyColumns.size() != keyValues.size()) throw new Exception("keyColumns ("+keyColumns.size()+") and keyValues ("+keyValues.size()+") are of different size!");
		}
		else if (keyValues != null) throw new Exception("keyColumns is null, keyValues not!");
		
		
		long nextValue = 0;
		
		// Table and column are concatenated into the SQL text exactly as given.
		String sSelect = "select max("+column+") from "+table;
		
		try{
			
			PreparedStatement stMax = conn.prepareStatement(sSelect);
			
			ResultSet rsMax = stMax.executeQuery();
			// An aggregate without grouping returns one row. On an empty table max is SQL NULL,
			// which getLong reads as 0, so the result is 1 either way; a maximum of 41 gives 42.
			if (rsMax.next()){
				nextValue = rsMax.getLong(1);
				nextValue++;
			}
			else nextValue = 1;

			rsMax.close();
			stMax.close();
		}
		
		catch(Exception ex){
			// Any failure is rethrown as a plain Exception that carries only the original message.
			throw new Exception("Exception getting nextValue: "+ex.getMessage());
		}

		return nextValue;
	}

	public String getClearedStatement(String sqlInsertStatement) throws Exception{
		String sCommand = sqlInsertStatement;
		String sStart = new String();
		String sEnd = new String();
		
		int nIndex = sCommand.toUpperCase().indexOf("NEXTVAL");
		if (nIndex == -1) throw new Exception("no nextval required");
		
		// Only the first NEXTVAL is handled. The colon and blanks before it are dropped and
		// everything up to the next ")" is removed, so "values (:NEXTVAL(id), :name)" becomes
		// "values ( ? , :name)".
		sStart = sCommand.substring(0, nIndex);
		while (sStart.endsWith(":") || sStart.endsWith(" ")) sStart = sStart.substring(0, sStart.length() -1);
		// 7 is the length of NEXTVAL.
		sEnd = sCommand.substring(nIndex + 7);
		nIndex = sEnd.indexOf(")");
		if (nIndex == -1) throw new Exception("syntax error(nextval-clause must be :NEXTVAL([column1],[column2],[...]))");
		sEnd = sEnd.substring(nIndex+1);
		
		sCommand = sStart + " ? "+ sEnd;
		
		return sCommand;
	}


	public int getNextValuePosition(String sqlInsertStatement) throws Exception{
		// Holds the 1-based position of the first value token starting with NEXTVAL, or 0 when
		// none does; the example statement gives 1.
		int nPos = 0;
		
		String sVariables = sqlInsertStatement;		
		int nIndex = sVariables.toLowerCase().indexOf("values ");
		if (nIndex == -1) nIndex = sVariables.toLowerCase().indexOf(" values");
		if (nIndex > -1) sVariables = sVariables.substring(nIndex +8); //alles nach dem ( 
		
		while (sVariables.startsWith("(") || sVariables.startsWith(" ")) sVariables = sVariables.substring(1);
		while (sVariables.endsWith(" ") || sVariables.endsWith(")")) sVariables = sVariables.substring(0, sVariables.length() -1);
		
		StringTokenizer tok_Var = new StringTokenizer(sVariables, ",");
		
		int nCounter = 0;
		while (tok_Var.hasMoreTokens()){
			nCounter++;
			try{
				String sVar = tok_Var.nextToken();
				nIndex = sVar.indexOf(".");
				if (nIndex > -1) sVar = sVar.substring(nIndex +1); 
				while (sVar.startsWith(" ") || sVar.startsWith(":")) sVar = sVar.substring(1);
				if (sVar.endsWith(" ")) sVar = sVar.substring(0, sVar.length() -1);
				if (sVar.toUpperCase().startsWith("NEXTVAL")){
					nPos = nCounter;
					break;
				}
			}
			catch(Exception ex){
				throw new Exception("Exception beim Vorbereiten von nextval: "+ex.getMessage());
			}
		}
		
		return nPos;
	}
}
