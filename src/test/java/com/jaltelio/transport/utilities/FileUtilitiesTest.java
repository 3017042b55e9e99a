/*
 * Checks how FileUtilities splits a fixed-length string into rows, and cuts a row into columns
 * either at a delimiter or by the declared column lengths.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.jdbcmanager.CsvSource;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FileUtilitiesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TransportTestHome.init();
	}

	@Test
	void fixedLengthFileKeepsItsLastRow() {
		// A row length of 4 over ten characters gives two full rows and a two-character remainder,
		// which must still appear as the last row.
		assertEquals(Arrays.asList("ABCD", "EFGH", "IJ"), FileUtilities.getInstance().getRows("ABCDEFGHIJ", 4, false));
	}

	@Test
	void rowWithoutDelimiterIsCutByColumnLength() {
		CsvSource csvSource = new CsvSource();
		for (String name : new String[] {"KUNDE", "ORT"}) {
			DBColumnDescriptor column = new DBColumnDescriptor();
			column.setName(name);
			column.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_STRING);
			// The lengths come from the names: KUNDE gives 5 and ORT gives 3, so with no delimiter
			// "MaierUlm" is cut after five characters.
			column.setLength(name.length());
			csvSource.addItem(column);
		}
		assertEquals(Arrays.asList("Maier", "Ulm"), FileUtilities.getInstance().getColumns("MaierUlm", null, csvSource));
	}

	@Test
	void columnThatFailsToConvertKeepsItsPlace() {
		CsvSource csvSource = new CsvSource();
		for (int type : new int[] {DBColumnDescriptor.TYPE_BIGDECIMAL, DBColumnDescriptor.TYPE_STRING}) {
			DBColumnDescriptor column = new DBColumnDescriptor();
			column.setName("SPALTE" + type);
			column.setDataTypeForValidatedTextField(type);
			csvSource.addItem(column);
		}
		// "offen" cannot become a BigDecimal, so null takes its place and "Ulm" stays second
		// instead of moving forward.
		assertEquals(Arrays.asList(null, "Ulm"), FileUtilities.getInstance().getColumns("offen;Ulm", ";", csvSource));
	}
}
