package com.jaltelio.jdbcmanager;

import java.io.Serializable;

/**
 * Konstante einer Excel-Quelle: der Wert der Zelle in Spalte und Zeile wird unter dem
 * Konstantennamen als zusätzliche Spalte jeder gelesenen Zeile angehängt.
 */
public class ExcelReaderConstant implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * There are no setters; the name starts empty and the cell at column 0, row 0.
	 */
	private String constantName = new String();
	private int column = 0;
	private int row = 0;

	public String getConstantName() {
		return constantName;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}
}
