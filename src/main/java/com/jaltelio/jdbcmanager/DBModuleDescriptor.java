package com.jaltelio.jdbcmanager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/** Bundles a set of tables to one module */

public class DBModuleDescriptor {

  /** the list of all contained tables */
  private LinkedList lTables = new LinkedList();

  /** the modulename */
  private String sName = new String();


  /** the zero-argument constructor */
  public DBModuleDescriptor() {
  }


  /***********************************************************************************************
   constructor derives table-definitions from Document
   @param docModule the document containing the dbunit-info
   @throws Exception
  ***********************************************************************************************/
  public DBModuleDescriptor(Document docModule) throws Exception {

    // The root element must be named "tableset"; any other root aborts construction before a
    // single table is read.
    Element eRoot = docModule.getRootElement();
    if (!eRoot.getName().equals("tableset")) {
      throw new Exception("unreadable tableset-definition, root-element must be 'tableset' but is "+eRoot.getName());
    }

    // Only direct children named "table" are read, in document order, so nested or differently
    // named elements are skipped.
    List lDocTables = eRoot.getChildren("table");
    DBTableDescriptor tableDescriptor;

    Iterator iTables = lDocTables.iterator();

    //loop the table-definitions and create descriptors
    Document docTable;
    Element eTable, eTableRoot;
    while (iTables.hasNext()) {
      docTable = new Document();
      eTable = (Element) iTables.next();
      // Each table element is cloned because a JDOM element that already has a parent cannot
      // become the root of another document.
      eTableRoot = (Element) eTable.clone();
      docTable.setRootElement(eTableRoot);
      tableDescriptor = new DBTableDescriptor(docTable);
      // Tables are kept in the order they appear, which is the order getTableDescriptors returns.
      lTables.addLast(tableDescriptor);
    }
  }


  /***********************************************************************************************
  addTableDescriptor: adds a table to the module
   @param tableDescriptor
  ***********************************************************************************************/
  public void addTableDescriptor(DBTableDescriptor tableDescriptor) {
    lTables.addLast(tableDescriptor);
  }


  /***********************************************************************************************
   getTableDescriptors
   @return LinkedList - the List contains all table-descriptors for this module, order as they
           where registered
  ***********************************************************************************************/
  public LinkedList getTableDescriptors() {
    // The internal list itself is returned, so changes made by a caller change this module.
    return lTables;
  }
}
