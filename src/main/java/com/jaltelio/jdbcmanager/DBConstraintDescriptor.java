/*
 * Holds one foreign-key link between two table columns as five strings, each starting empty, with
 * plain setters and getters.
 */
package com.jaltelio.jdbcmanager;

public class DBConstraintDescriptor {

  private String sName = new String();
  private String sFK_Column = new String();
  private String sFK_Table = new String();
  private String sPK_Column = new String();
  private String sPK_Table = new String();

  public void setName(String sName) {
    this.sName = sName;
  }

  public String getName() {
    return sName;
  }

  public void setForeignKeyColumn(String sFK_Column) {
    this.sFK_Column = sFK_Column;
  }

  public String getForeignKeyColumn() {
    return sFK_Column;
  }

  public void setForeignKeyTable(String sFK_Table) {
    this.sFK_Table = sFK_Table;
  }

  public String getForeignKeyTable() {
    return sFK_Table;
  }

  public void setPrimaryKeyColumn(String sPK_Column) {
    this.sPK_Column = sPK_Column;
  }

  public String getPrimaryKeyColumn() {
    return sPK_Column;
  }

  public void setPrimaryKeyTable(String sPK_Table) {
    this.sPK_Table = sPK_Table;
  }

  public String getPrimaryKeyTable() {
    return sPK_Table;
  }

  public String toString() {
    // Joins the foreign-key side to the primary-key side, e.g. ORDERS.CUST_ID = CUSTOMER.ID; the
    // constraint name is not included.
    return sFK_Table + "." + sFK_Column + " = " + sPK_Table + "." + sPK_Column;
  }

  public boolean equals(Object o) {
    if (o instanceof DBConstraintDescriptor) {
      DBConstraintDescriptor constraintDescriptorToCompare = (DBConstraintDescriptor) o;
      // Equality compares the toString texts, so two descriptors with different names but the same
      // tables and columns count as equal, and the comparison is case-sensitive.
      if (constraintDescriptorToCompare.toString().equals(this.toString())) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }
}
