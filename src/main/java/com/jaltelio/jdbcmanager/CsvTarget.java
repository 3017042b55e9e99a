/*
 * Holds the settings of one CSV target as a mutable, serializable bean: a display name, the main
 * dataset name, the delimiter, a header-line flag and an ordered list of column descriptors. It
 * mirrors CsvSource but has no schema name, and callers fill the fields through setters and read
 * them back unchanged.
 */
package com.jaltelio.jdbcmanager;

import java.io.Serializable;
import java.util.Vector;

/**
 * Diese Klasse beschreibt ein CSV-Ziel.
 * Gespeichert werden Name, Haupt-Datensatz, Trennzeichen und ob Kopfzeilen geschrieben werden.
 * Es gibt Items (Spaltenbeschreibungen).
 */
public class CsvTarget implements Serializable {

    private String name = new String();
    private String mainDatasetName = null;
    private String delimiter = null;
    private boolean headlines = false;
    /**
     * getItems returns this vector itself and setItems keeps the passed one, so changes made
     * through either reference are shared.
     */
    private Vector<DBColumnDescriptor> itemsVector = new Vector<DBColumnDescriptor>();

    public CsvTarget() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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
        // Covers a null stored by setItems by starting a new empty vector.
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
