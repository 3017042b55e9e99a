/*
 * Mutable holder for lookup settings: a parameter, query text, report and query reference ids, a
 * validate flag and a JDBC connection set. It only stores and returns these values. The ids start
 * at -1, validation starts enabled and the connection set starts null.
 */
package com.jaltelio.swingx;

import com.jaltelio.jdbcmanager.JdbcConnectionSet;

public class LookupDescriptor
{
	/**
	 * Both strings start as empty, non-null strings, so their getters return null only after a
	 * caller sets null.
	 */
	protected String sParameter                = new String();
	protected String sQuery                    = new String();
	protected int nReportRefid                 = -1;
	protected int nQueryRefid                  = -1;
	protected boolean bValidate                = true;
	protected JdbcConnectionSet connectionSet  = null;

	public LookupDescriptor() {}

	public void setParameter(String sParameter) {
	this.sParameter = sParameter;
	}

	public String getParameter() {
	return sParameter;
	}

	public void setQuery(String sQuery) {
	this.sQuery = sQuery;
	}

	public String getQuery() {
	return sQuery;
	}
	
	public void setReportRefid(int nReportRefid) {
	this.nReportRefid = nReportRefid;
	}
	
	public int getReportRefid() {
	return nReportRefid;
	}
	
	public void setQueryRefid(int nQueryRefid) {
	this.nQueryRefid = nQueryRefid;
	}
	
	public int getQueryRefid() {
	return nQueryRefid;
	}

	public void setValidate(boolean bValidate) {
	this.bValidate = bValidate;
	}

	public boolean getValidate() {
	return bValidate;
	}
	
	 public void setJdbcConnectionSet (JdbcConnectionSet connectionSet) {
		this.connectionSet=connectionSet;
	  }
	 public JdbcConnectionSet getJdbcConnectionSet () {
		 return connectionSet;
	  }
}
