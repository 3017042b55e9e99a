package com.jaltelio.jdbcmanager;

import java.util.Iterator;
import java.util.LinkedList;

/**
  represents the differences between the columns of two tables
**/

public class DBTableDefinitionDelta {

  /** contains all columns which are common to both tables */
  protected LinkedList lBoth = new LinkedList();

  /** contains all columns which are only in the first table */
  protected LinkedList lFirstOnly = new LinkedList();

  /** contains all columns which are only in the second table */
  protected LinkedList lSecondOnly = new LinkedList();

  /** stores the first table for the comparison */
  protected DBTableDescriptor descriptor1 = null;

  /** stores the second table for the comparison */
  protected DBTableDescriptor descriptor2 = null;


  /***********************************************************************************************
   constructor builds delta-list of columns from both tables
   @param descriptor1 - the first descriptor-object
   @param descriptor2 - the second descriptor-object
   @throws Exception
  ***********************************************************************************************/
  public DBTableDefinitionDelta(DBTableDescriptor descriptor1, DBTableDescriptor descriptor2) throws Exception {

    // Both descriptors must be non-null; init reads their columns straight away.
    this.descriptor1 = descriptor1;
    this.descriptor2 = descriptor2;

    try {
      init();
    }
    catch (Exception ex) {
      // Only the message is kept; the original exception type and stack trace are lost.
      throw new Exception(ex.getMessage());
    }

  }


  /***********************************************************************************************
   init fills the three column-lists
   @throws Exception
  ***********************************************************************************************/
  private void init() throws Exception {

    //reset the lists
    lBoth = new LinkedList();
    // The lists are recreated rather than cleared, so lists handed out earlier keep their old
    // contents after a setter calls init.
    lFirstOnly = new LinkedList();
    lSecondOnly = new LinkedList();


    // Columns are fetched with the argument false on both sides so the two tables are compared the
    // same way.
    LinkedList columnsFirst = descriptor1.getColumns(false);
    LinkedList columnsSecond = descriptor2.getColumns(false);

    Iterator iColumnsFirst = columnsFirst.iterator();
    Iterator iColumnsSecond;

    //compare first to second
    try {
      DBColumnDescriptor descriptorFirst, descriptorSecond;
      String nameFirst, nameSecond;
      boolean bMatched;
      while (iColumnsFirst.hasNext()) {
        descriptorFirst = (DBColumnDescriptor) iColumnsFirst.next();
        nameFirst = descriptorFirst.getName();
        iColumnsSecond = columnsSecond.iterator();
        bMatched = false;
        while (iColumnsSecond.hasNext()) {
          descriptorSecond = (DBColumnDescriptor) iColumnsSecond.next();
          nameSecond = descriptorSecond.getName();
          // Names are compared ignoring case, and a column named rowid never matches, so tables
          // that both have rowid do not list it as shared.
          if (!nameFirst.equalsIgnoreCase("rowid") && !nameSecond.equalsIgnoreCase("rowid") &&
              nameFirst.equalsIgnoreCase(nameSecond)) {
            // The shared list holds the column object from the first table, so its type and length
            // are the ones shown for both.
            lBoth.addLast(descriptorFirst);
            bMatched = true;
            break;
          }
        }//while second-table-has-columns

        if (!bMatched) {
          // A rowid column is dropped from the first-only list as well, so it appears in none of
          // the three lists.
          if (!nameFirst.equalsIgnoreCase("rowid")) {
             lFirstOnly.addLast(descriptorFirst);
          }
        }
      }//while first-table-has-columns
    }
    catch (Exception ex) {
      throw new Exception("Exception comparing first to second table: " + ex.getMessage());
    }

    //compare second to first
    try {
      DBColumnDescriptor descriptorFirst, descriptorSecond;
      String nameFirst, nameSecond;
      boolean bMatched;
      // This second pass only fills the second-only list; shared columns were already added in the
      // first pass, so none is added twice.
      iColumnsSecond = columnsSecond.iterator();
      while (iColumnsSecond.hasNext()) {
        descriptorSecond = (DBColumnDescriptor) iColumnsSecond.next();
        nameSecond = descriptorSecond.getName();
        iColumnsFirst = columnsFirst.iterator();
        bMatched = false;
        while (iColumnsFirst.hasNext()) {
          descriptorFirst = (DBColumnDescriptor) iColumnsFirst.next();
          nameFirst = descriptorFirst.getName();
          if (!nameFirst.equalsIgnoreCase("rowid") && !nameSecond.equalsIgnoreCase("rowid") &&
              nameSecond.equalsIgnoreCase(nameFirst)) {
            bMatched = true;
            break;
          }
        }//while first-table-has-columns
        if (!bMatched) {
          if (!nameSecond.equalsIgnoreCase("rowid")) {
             lSecondOnly.addLast(descriptorSecond);
          }
        }
      }//while second-table-has-columns
    }
    catch (Exception ex) {
      throw new Exception("Exception comparing second to first table: " + ex.getMessage());
    }

    return;
  }


  /***********************************************************************************************
   getColumnsBoth
   @return LinkedList - all columns which are common to both tables
  ***********************************************************************************************/
  public LinkedList getColumnsBoth() {
    return lBoth;
  }


  /***********************************************************************************************
   getColumnsFirstOnly
   @return LinkedList
  ***********************************************************************************************/
  public LinkedList getColumnsFirstOnly() {
    return lFirstOnly;
  }


  /***********************************************************************************************
   getColumnsSecondOnly
   @return LinkedList
  ***********************************************************************************************/
  public LinkedList getColumnsSecondOnly() {
    return lSecondOnly;
  }


  /***********************************************************************************************
   builds a string from the columns for summary-usage
   @return String[]
  ***********************************************************************************************/
  public String[] getNamesBoth() {
    return getColumnNames(lBoth);
  }


  /***********************************************************************************************
   builds a string from the columns for summary-usage
   @return String[]
  ***********************************************************************************************/
  public String[] getNamesFirstOnly() {
    return getColumnNames(lFirstOnly);
  }


  /***********************************************************************************************
   builds a string from the columns for summary-usage
   @return String[]
  ***********************************************************************************************/
  public String[] getNamesSecondOnly() {
    return getColumnNames(lSecondOnly);
  }


  /***********************************************************************************************
   return the first table-descriptor
   @return DBTableDescriptor
  ***********************************************************************************************/
  public DBTableDescriptor getFirstTableDescriptor() {
    return descriptor1;
  }

  /***********************************************************************************************
   return the second table-descriptor
   @return DBTableDescriptor
  ***********************************************************************************************/
  public DBTableDescriptor getSecondTableDescriptor() {
    return descriptor2;
  }



  /***********************************************************************************************
   builds a string from the columns for summary-usage
   @param lColumns
   @return String[]
  ***********************************************************************************************/
  private String[] getColumnNames(LinkedList lColumns) {
    // The array has exactly one entry per column; an empty list gives an empty array.
    String[] sColumns = new String[lColumns.size()];
    int nCount = 0;
    Iterator iColumns = lColumns.iterator();
    DBColumnDescriptor columnDescriptor;
    while (iColumns.hasNext()) {
      columnDescriptor = (DBColumnDescriptor) iColumns.next();
      sColumns[nCount] = columnDescriptor.getName();
      // Names are padded with spaces to at least 20 characters so the following tab-separated
      // fields line up; longer names are kept whole.
      while (sColumns[nCount].length() < 20) {
        sColumns[nCount] = sColumns[nCount] + " ";
      }
      sColumns[nCount] = sColumns[nCount] + "\t";
      sColumns[nCount] = sColumns[nCount] + "Type: " + columnDescriptor.getDataType() + "\t";
      sColumns[nCount] = sColumns[nCount] + "Length: " + columnDescriptor.getLength();
      // A scale is shown only when it is above zero; for example, length 10 and scale 2 print
      // "Length: 10,2".
      if (columnDescriptor.getScale() > 0) {
        sColumns[nCount] = sColumns[nCount] + "," + columnDescriptor.getScale();
      }
      sColumns[nCount] = sColumns[nCount] + "\t";
      if (columnDescriptor.getNullable() == false) {
        sColumns[nCount] = sColumns[nCount] + "NOT NULL";
      }
      else {
        sColumns[nCount] = sColumns[nCount] + "NULL";
      }

      // Each entry runs over two lines: the summary, then the creation text from MetaDataManager.
      sColumns[nCount] = sColumns[nCount] + "\r\n";

      // If building the creation text fails, the exception is dropped and the entry keeps only its
      // summary line.
      try {
        MetaDataManager mdm = new MetaDataManager();
        sColumns[nCount] = sColumns[nCount] + mdm.getColumnCreationSequence(null, columnDescriptor) + "\r\n";
      }
      catch (Exception ex) {
      }

      nCount++;
    }
    return sColumns;
  }


  /***********************************************************************************************
   returns the number of different columns
   @return int
  ***********************************************************************************************/
  public int getNumberOfDifferences() {
    // Only columns missing from the second table are counted; columns found only in the second
    // table do not add to the total.
    int nNumber = 0;

    //at the moment only check if a column is missing from second table
    nNumber = lFirstOnly.size();

    return nNumber;
  }


  /***********************************************************************************************
   sets the first table-descriptor and re-initialize the delta-lists
   @param tableDescriptor
   @throws Exception
  ***********************************************************************************************/
  public void setFirstTableDescriptor(DBTableDescriptor tableDescriptor) throws Exception {
    // Changing either table rebuilds all three lists right away.
    this.descriptor1 = tableDescriptor;
    init();
  }


  /***********************************************************************************************
   sets the second table-descriptor and re-initialize the delta-lists
   @param tableDescriptor
   @throws Exception
  ***********************************************************************************************/
  public void setSecondTableDescriptor(DBTableDescriptor tableDescriptor) throws Exception {
    this.descriptor2 = tableDescriptor;
    init();
  }



}
