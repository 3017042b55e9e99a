/*
 * Collects the distinct named bind variables (words beginning with a colon) from a query. They are
 * lowercased and stripped of the colon, and can be limited to those starting with a data-source
 * prefix.
 */
package com.jaltelio.jdbcmanager;

import java.util.ArrayList;

/**
 * Einige Hilfs-Methoden im Umgang mit Queries
 *
 */
public class QueryUtilities{
	
	public ArrayList<String> getNamedVariables(String sqlQuery){
		return getNamedVariables(sqlQuery, null);
	}
	
	public ArrayList<String> getNamedVariables(String sqlQuery, String currentDatasource){
		ArrayList<String> variablesList = new ArrayList<String>();
		// Each pass takes the text from the next colon up to the next blank, so "where a = :DS.id
		// and b = :x" with prefix "ds" yields ["ds.id"]. A variable at the very end has no blank
		// after it, so it is read again on later passes until the pass count, the original length,
		// runs out; the contains check keeps it single.
		for (int i = 0, nPasses = sqlQuery.length(); i < nPasses; i++){
			int nIndex = sqlQuery.indexOf(":");
			if (nIndex < 0) break;
			sqlQuery = sqlQuery.substring(nIndex);
			int nBlank = sqlQuery.indexOf(" ");
			String sVariable = null;
			if (nBlank < 0) sVariable = sqlQuery;
			else{
				sVariable = sqlQuery.substring(0, nBlank);
				sqlQuery = sqlQuery.substring(nBlank+1);
			}
			if (sVariable != null){
				while (sVariable.startsWith(":") || sVariable.startsWith(" ")) sVariable = sVariable.substring(1);
				sVariable = sVariable.toLowerCase();
				
				boolean addToList = true;
				if (currentDatasource != null 
					&& sVariable.startsWith(currentDatasource.toLowerCase()) == false) addToList = false;
					
				if (addToList && !variablesList.contains(sVariable)) variablesList.add(sVariable);
			}
		}
		return variablesList;
	}	
}
