package com.jaltelio.jdbcmanager;

/** Wrapper-Class for a column/table-name and its synonym */

public class DBQueryItem {


  /**
   * The three names start as empty strings rather than null; the two-argument constructor leaves
   * the qualified name empty.
   */
  protected String sName = new String();

  protected String sQualifiedName = new String();

  protected String sSynonym = new String();

  /** Zero-argument Constructor */
  public DBQueryItem() {
  }



  /***********************************************************************************************
   Constructor for building a columnitem from name and synonym
   @param sName
   @param sSynonym
  ***********************************************************************************************/
  public DBQueryItem(String sName, String sSynonym) {
    // Both values are stored as given, so null may be passed in and will be returned by the
    // getters.
    this.sName = sName;
    this.sSynonym = sSynonym;
  }



  /***********************************************************************************************
   Sets the Name for the Database-Object
   @param sName
  ***********************************************************************************************/
  public void setName(String sName) {
    this.sName = sName;
  }


  /***********************************************************************************************
   returns the name for the column
   @return String
  ***********************************************************************************************/
  public String getName() {
    return sName;
  }


  /***********************************************************************************************
   Sets the fully qualified name of the column/table
   @param sQualifiedName
  ***********************************************************************************************/
  public void setQualifiedName(String sQualifiedName) {
    this.sQualifiedName = sQualifiedName;
  }


  /***********************************************************************************************
   returns the fully qualified name for the column
   @return String
  ***********************************************************************************************/
  public String getQualifiedName() {
    return sQualifiedName;
  }


  /***********************************************************************************************
   sets the synonym for the column
   @param sSynonym the synonym-name
  ***********************************************************************************************/
  public void setSynonym(String sSynonym) {
    this.sSynonym = sSynonym;
  }


  /***********************************************************************************************
   returns the synonym for the column
   @return String
  ***********************************************************************************************/
  public String getSynonym() {
    return sSynonym;
  }
}
