/*
 * Holds the settings of one CSV source as a mutable, serializable bean: a display name, schema and
 * main dataset names, the delimiter, a header-line flag and an ordered list of column descriptors.
 * Nothing here reads or checks CSV data; callers fill the fields through the setters and read them
 * back unchanged.
 */
package com.jaltelio.jdbcmanager;

import java.io.Serializable;
import java.util.Vector;

/**
 * Diese Klasse beschreibt eine CSV-Quelle.
 * Gespeichert werden Name, Schema, Haupt-Datensatz, Trennzeichen und ob Kopfzeilen vorhanden sind.
 * Es gibt Items (Spaltenbeschreibungen).
 */
public class CsvSource implements Serializable {

    /**
     * Starts as an empty string rather than null, so toString yields text before any name is set.
     */
    private String name = new String();
    private String schemaName = null;
    private String mainDatasetName = null;
    private String delimiter = null;
    private boolean headlines = false;
    /**
     * Kept in insertion order; getItems returns this vector itself and setItems keeps the caller's
     * vector, so edits made through either reference are shared.
     */
    private Vector<DBColumnDescriptor> itemsVector = new Vector<DBColumnDescriptor>();

    public CsvSource() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setMainDatasetName(String mainDatasetName) {
        this.mainDatasetName = mainDatasetName;
    }

    public String getMainDatasetName() {
        return mainDatasetName;
    }

    public void removeAllItems() {
        itemsVector.clear();
    }

    public void addItem(DBColumnDescriptor columnDescriptor) {
        // Recreates an empty vector when setItems stored null, so adding still works.
        if (this.itemsVector == null) {
            this.itemsVector = new Vector<DBColumnDescriptor>();
        }
        this.itemsVector.add(columnDescriptor);
    }

    public Vector<DBColumnDescriptor> getItems() {
        return itemsVector;
    }

    public void setItems(Vector<DBColumnDescriptor> itemsVector) {
        this.itemsVector = itemsVector;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setHeadlines(boolean headlines) {
        this.headlines = headlines;
    }

    public boolean getHeadlines() {
        return headlines;
    }
}
