package com.jaltelio.jdbcmanager;

/**
 * stores metadata-definition for a schema
 */
public class DBSchemaDescriptor {

  /**
   * The name starts as an empty string and both flags start false until they are set.
   */
  protected String sName = new String();
  /**
   * The isCatalog and hasObjects flags are only stored here; this class never derives them from
   * the name.
   */
  protected boolean isCatalog = false;
  protected boolean hasObjects = false;


  /***********************************************************************************************
   sets the name for the schema
   @param sName
  ***********************************************************************************************/
  public void setName(String sName) {
    this.sName = sName;
  }


  /***********************************************************************************************
   returns the name for the schema
   @return String
  ***********************************************************************************************/
  public String getName() {
    return sName;
  }



  /***********************************************************************************************
   sets, if the schema has objects
   @param hasObjects
  ***********************************************************************************************/
  public void setHasObjects(boolean hasObjects) {
    this.hasObjects = hasObjects;
  }


  /***********************************************************************************************
   returns, if the schema has objects
   @return boolean
  ***********************************************************************************************/
  public boolean getHasObjects() {
    return hasObjects;
  }



  /***********************************************************************************************
   sets, if the schema is the catalog-schema of a developer
   @param isCatalog
  ***********************************************************************************************/
  public void setIsCatalog(boolean isCatalog) {
    this.isCatalog = isCatalog;
  }



  /***********************************************************************************************
   returns, if the schema is the catalog-schema of a developer
   @return boolean
  ***********************************************************************************************/
  public boolean getIsCatalog() {
    return isCatalog;
  }

}
