/*
 * Reads a CSV file and an Excel sheet into LocalDatasets through DBUtilities and writes one of
 * them back out as CSV through FileUtilities. The column descriptors decide which columns are
 * read, their types and, on the target, the order of the written columns. The folder comes from
 * JdbcTestDatabase, which creates it before the tests run.
 */
package com.jaltelio.jdbcmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.transport.utilities.DBUtilities;
import com.jaltelio.transport.utilities.FileUtilities;
import com.jaltelio.transport.utilities.LocalDataset;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The extension supplies JdbcTestDatabase.userDir, where the files are written.
 */
@ExtendWith(JdbcTestDatabase.class)
class FileSourcesTest {

	@Test
	void csvSourceReadsAFileAndCsvTargetWritesTheRows() throws Exception {
		File csvFile = new File(JdbcTestDatabase.userDir, "kunden.csv");
		// Lines end with CRLF and the first line holds the column names, matching
		// setHeadlines(true).
		Files.write(csvFile.toPath(), "NR;NAME;ORT\r\n7;Meier;Bonn\r\n8;Schulz;Köln\r\n".getBytes(StandardCharsets.UTF_8));
		CsvSource csvSource = new CsvSource();
		csvSource.setName("CSVKUNDEN");
		csvSource.setDelimiter(";");
		csvSource.setHeadlines(true);
		csvSource.addItem(column("NR", DBColumnDescriptor.TYPE_NUMBER));
		csvSource.addItem(column("NAME", DBColumnDescriptor.TYPE_STRING));
		csvSource.addItem(column("ORT", DBColumnDescriptor.TYPE_STRING));
		String content = FileManager.File2String(csvFile);
		// getRows splits the text into rows, taking the headline flag into account, and
		// createDatasetFromCsv splits each row on the delimiter into the source's three columns.
		LocalDataset dataset = DBUtilities.getInstance().createDatasetFromCsv(
				FileUtilities.getInstance().getRows(content, csvSource.getHeadlines()), csvSource.getDelimiter(), csvSource);

		CsvTarget csvTarget = new CsvTarget();
		// This name must match the key the dataset is stored under in datasets below, here
		// CSVKUNDEN.
		csvTarget.setMainDatasetName("CSVKUNDEN");
		csvTarget.setDelimiter(";");
		csvTarget.setHeadlines(true);
		// The columns are listed as NAME, then NR, and the expected output follows this order, not
		// the order of the source file; ORT is not listed and is not written.
		csvTarget.addItem(column("NAME", DBColumnDescriptor.TYPE_STRING));
		csvTarget.addItem(column("NR", DBColumnDescriptor.TYPE_NUMBER));
		Hashtable<String, LocalDataset> datasets = new Hashtable<String, LocalDataset>();
		datasets.put("CSVKUNDEN", dataset);
		File target = new File(JdbcTestDatabase.userDir, "export.csv");
		// The result is the number of rows written: two data rows, not counting the header.
		assertEquals(2, FileUtilities.getInstance().writeFile(csvTarget, datasets, target.getPath(), true));
		// The header line plus one line per row, each ending with CRLF as in the input; NR is
		// written as 7, without decimals.
		assertEquals("NAME;NR\r\nMeier;7\r\nSchulz;8\r\n", FileManager.File2String(target));
	}

	@Test
	void excelSourceReadsTheRowsOfASheet() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet("Artikel");
		String[][] cells = { { "BEZ", "PREIS" }, { "Schraube", "0.12" }, { "Mutter", "0.08" } };
		for (int i = 0; i < cells.length; i++) {
			Row row = sheet.createRow(i);
			row.createCell(0).setCellValue(cells[i][0]);
			// The header row holds text, while the price cells of the data rows are real numeric
			// cells holding doubles.
			if (i == 0) row.createCell(1).setCellValue(cells[i][1]);
			else row.createCell(1).setCellValue(Double.parseDouble(cells[i][1]));
		}
		ExcelSource excelSource = new ExcelSource();
		excelSource.setName("XLSARTIKEL");
		excelSource.setHeadlines(true);
		excelSource.addItem(column("BEZ", DBColumnDescriptor.TYPE_STRING));
		DBColumnDescriptor price = column("PREIS", DBColumnDescriptor.TYPE_BIGDECIMAL);
		// Scale 2 gives the price two decimals, so the double 0.12 is expected to read back as the
		// BigDecimal 0.12.
		price.setScale(2);
		excelSource.addItem(price);

		LocalDataset dataset = DBUtilities.getInstance().createDatasetFromExcel(sheet, excelSource);
		List<String> rows = new ArrayList<String>();
		while (dataset.next()) {
			// BigDecimal.toString of 0.12 at scale 2 is "0.12", which is the form the expected
			// list uses.
			rows.add(dataset.getString("BEZ") + " " + dataset.getBigDecimal("PREIS"));
		}
		dataset.closeReading();
		assertEquals(List.of("Schraube 0.12", "Mutter 0.08"), rows);
	}

	/**
	 * Like the helper in the other tests, but with a length of 40 and nullable set, for the CSV
	 * and Excel readers.
	 */
	private static DBColumnDescriptor column(String name, int type) {
		DBColumnDescriptor column = new DBColumnDescriptor();
		column.setName(name);
		column.setDataTypeForValidatedTextField(type);
		column.setLength(40);
		column.setNullable(true);
		return column;
	}
}
