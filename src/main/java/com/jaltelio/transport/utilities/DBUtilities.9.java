package com.jaltelio.transport.utilities;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.ExcelReaderConstant;
import com.jaltelio.jdbcmanager.ExcelSource;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.transport.def.LogEntry;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class DBUtilities {

  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
  private LogUtilities logUtilities = new LogUtilities();
  private StringBuffer tempStringBuffer = new StringBuffer();

  public Object getLookupSearchValueFromLocalDataset(String variableName, Hashtable<String, LocalDataset> datasetHashtable, String mainDatasetName, LocalDataset mainDataset, StringBuffer sbLog) throws SQLException {
    Object searchValue = null;
    // Reset on each call so the buffer does not grow across lookups.
    tempStringBuffer = new StringBuffer();
    // A name like "ds.column" or ":ds.column" selects dataset ds; a name with no dot has an empty
    // dataset part.
    int nPunkt = variableName.indexOf(".");
    String sDataset = new String();
    String sVariable = new String();
    if (nPunkt > -1) {
      sDataset = variableName.substring(0, nPunkt);
      sVariable = variableName.substring(nPunkt+1);
    } else {
      sVariable = variableName;
    }
    if (sDataset.startsWith(":")) sDataset = sDataset.substring(1);
    // The dataset name is compared ignoring case with the main dataset; any other name must match
    // a hashtable key exactly.
    if (sDataset.equalsIgnoreCase(mainDatasetName) == false) {
      LocalDataset otherDataset = datasetHashtable.get(sDataset);
      if (otherDataset == null) {
        sbLog.append("a dataset "+sDataset+" does not exist for this jobBundle.\r\n");
        return null;
      }
      // The other dataset is advanced one row before reading, so each lookup on it reads its next
      // row.
      otherDataset.next();
      Vector<DBColumnDescriptor> vDatasetColumns = otherDataset.getDatasource().getItems();
      if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
        sbLog.append("searching dataset "+sDataset+" with rowcount "+otherDataset.getRowCount()+" and columnCount "+vDatasetColumns.size()+"\r\n");
      }
      for (int k=0;k<vDatasetColumns.size();k++) {
        DBColumnDescriptor columnDescriptor = vDatasetColumns.get(k);
        try {
          // This probe stops the search at the first column whose value cannot be fetched,
          // returning whatever was found before it.
          otherDataset.getValue(k);
        } catch (Exception ignore) {
          sbLog.append("Exception fetching value "+String.valueOf(k+1)+": "+ignore);
          return searchValue;
        }
        if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
          sbLog.append(columnDescriptor.getName().toLowerCase() + " = " + sVariable.toLowerCase()+"?\r\n");
        }
        // Column names match ignoring case; if several columns match, the last one wins.
        if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
          if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable + " für Lookup gefunden bei "+String.valueOf(k)+"\r\n");
          }
          if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable.toLowerCase() + ": ");
          }
          int nType = columnDescriptor.getDataTypeForValidatedTextField();
          if (nType == Datafield.TYPE_STRING) {
            String sValue = otherDataset.getString(k);
            searchValue = sValue;
            try {
              sbLog.append("[STRING] \t\t"+sValue+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_NUMBER || nType  == Datafield.TYPE_COMPUTED_NUMBER) {
            // Numeric and computed number columns are read as int, so any fraction is not kept.
            int nValue = otherDataset.getInt(k);
            searchValue = new Integer(nValue);
            try {
              sbLog.append("[INT] \t\t"+String.valueOf(nValue)+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_BIGDECIMAL) {
            BigDecimal decValue = otherDataset.getBigDecimal(k);
            searchValue = decValue;
            try {
              // Inside the try, so a null decimal leaves searchValue null without failing the
              // lookup.
              sbLog.append("[DECIMAL] \t\t"+decValue.toString()+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_DATE) {
            java.sql.Date dTemp = null;
            if (otherDataset.getDate(k) != null) {
              dTemp = new java.sql.Date(otherDataset.getDate(k).getTime());
              searchValue = dTemp;
              try {
                sbLog.append("[DATE] \t\t"+String.valueOf(dTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else if (nType == Datafield.TYPE_DATETIME) {
            java.sql.Timestamp tsTemp = null;
            if (otherDataset.getDate(k) != null) {
              tsTemp = new Timestamp(otherDataset.getDate(k).getTime());
              searchValue = tsTemp;
              try {
                sbLog.append("[TIME] \t\t"+String.valueOf(tsTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else {
            Object oValue = otherDataset.getValue(k);
            if (oValue != null) {
              searchValue = oValue;
              try {
                sbLog.append("[OBJECT] \t\t"+String.valueOf(oValue)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          }
        }
      }
      return searchValue;
    } else {
      if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
        sbLog.append("searching main dataset "+ sDataset+"\r\n");
      }
      // The main dataset is read at its current row without advancing it, unlike the other
      // datasets above.
      Vector<DBColumnDescriptor> vDatasetColumns = mainDataset.getDatasource().getItems();
      Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
      int k = 0;
      while (columnsIterator.hasNext()) {
        DBColumnDescriptor columnDescriptor = columnsIterator.next();
        try {
          // In the main dataset a column that cannot be fetched just ends the scan, with no log
          // entry.
          mainDataset.getValue(k);
        } catch (Exception ignore) {
          break;
        }
        if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
          if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable + " für Lookup gefunden bei "+String.valueOf(k)+"\r\n");
          }
          if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable.toLowerCase() + ": ");
          }
          int nType = columnDescriptor.getDataTypeForValidatedTextField();
          if (nType == Datafield.TYPE_STRING) {
            String sValue = mainDataset.getString(k);
            searchValue = sValue;
            try {
              sbLog.append("[STRING] \t\t"+sValue+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_NUMBER || nType  == Datafield.TYPE_COMPUTED_NUMBER) {
            int nValue = mainDataset.getInt(k);
            searchValue = new Integer(nValue);
            try {
              sbLog.append("[INT] \t\t"+String.valueOf(nValue)+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_BIGDECIMAL) {
            BigDecimal decValue = mainDataset.getBigDecimal(k);
            searchValue = decValue;
            try {
              sbLog.append("[DECIMAL] \t\t"+decValue.toString()+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_DATE) {
            java.sql.Date dTemp = null;
            if (mainDataset.getDate(k) != null) {
              dTemp = new java.sql.Date(mainDataset.getDate(k).getTime());
              searchValue = dTemp;
              try {
                sbLog.append("[DATE] \t\t"+String.valueOf(dTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else if (nType == Datafield.TYPE_DATETIME) {
            java.sql.Timestamp tsTemp = null;
            if (mainDataset.getDate(k) != null) {
              tsTemp = new Timestamp(mainDataset.getDate(k).getTime());
              searchValue = tsTemp;
              try {
                sbLog.append("[TIME] \t\t"+String.valueOf(tsTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else {
            Object oValue = mainDataset.getValue(k);
            if (oValue != null) {
              searchValue = oValue;
              try {
                sbLog.append("[OBJECT] \t\t"+String.valueOf(oValue)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          }
        }
        k = k + 1;
      }
      return searchValue;
    }
  }

  public LocalDataset createDatasetFromExcel(Sheet workbookSheet, ExcelSource excelSource) throws Exception {
    StringBuffer sbException = new StringBuffer();
    FileUtilities.getInstance();
    LocalDataset dataset = null;
    ArrayList<Object> constantValues = new ArrayList<Object>();
    // Counted before the constant loop adds its descriptors, so this is the number of columns read
    // from each sheet row.
    int itemsCount = excelSource.getItems().size();
    ArrayList<ExcelReaderConstant> constantsList = excelSource.getConstants();
    if (constantsList != null) {
      StringBuffer sbLog = new StringBuffer();
      Iterator<ExcelReaderConstant> constantsIterator = constantsList.iterator();
      while (constantsIterator.hasNext()) {
        ExcelReaderConstant constant = constantsIterator.next();
        String constantName = constant.getConstantName();
        int nColumn = constant.getColumn();
        int nRow = constant.getRow();
        // A constant's row is treated as one-based and shifted down by one; a row of 0 stays 0, so
        // rows 0 and 1 both address the first sheet row.
        if (nRow > 0) {
          nRow = nRow - 1;
        }
        Row constantRow = workbookSheet.getRow(nRow);
        Cell constantCell = constantRow.getCell(nColumn, Row.RETURN_BLANK_AS_NULL);
        // Only string and numeric constant cells get a column and a value; a constant in a cell of
        // any other type adds neither, so it does not appear in the dataset.
        if (constantCell.getCellType() == Cell.CELL_TYPE_STRING) {
          DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();
          columnDescriptor.setName(constantName);
          columnDescriptor.setDataType(java.sql.Types.VARCHAR);
          columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_STRING);
          columnDescriptor.setLength(255);
          columnDescriptor.setNullable(true);
          excelSource.addItem(columnDescriptor);
          String constantValue = constantCell.getStringCellValue();
          if (constantValue == null) constantValue = "";
          constantValues.add(constantValue);
          sbLog.append("constant "+constantName+" value = "+constantValue+".\r\n");
        } else if (constantCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
          DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();
          columnDescriptor.setName(constantName);
          columnDescriptor.setDataType(java.sql.Types.VARCHAR);
          columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_BIGDECIMAL);
          columnDescriptor.setLength(255);
          columnDescriptor.setNullable(true);
          excelSource.addItem(columnDescriptor);
          double constantValue = constantCell.getNumericCellValue();
          // Built from the double itself, so the BigDecimal carries the binary expansion of the
          // double, e.g. 0.1 becomes 0.1000000000000000055511151231257827...
          BigDecimal decValue = new BigDecimal(constantValue);
          constantValues.add(decValue);
        }
      }
      LogEntry logEntry = new LogEntry();
      logEntry.setJobNr(0);
      logEntry.setJobName(excelSource.getName());
      logEntry.setMessage(sbLog.toString());
      logEntry.setState(LogEntry.STATE_INFO);
      logEntry.setLogLevel(LogEntry.LEVEL_DEVELOPER);
      try {
        logUtilities.addLogEntry(logEntry);
      } catch (Exception ignore) {
      }
    }
    try {
      sbException.append("create local dataset " + excelSource.getName());
      dataset = new LocalDataset(excelSource, excelSource.getName());
    } catch (Exception ex) {
      throw new Exception("creation of dataset failed: " + ex.getMessage() + "\r\n" + sbException);
    }
    // A dataset that reports failed creation is rejected before any row is added.
    if (dataset.getCreationOk() == false) {
      throw new SQLException("creation of local dataset failed: "+dataset.getLogBuffer().toString());
    } else {
      if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
        LogEntry logEntry = new LogEntry();
        logEntry.setJobNr(0);
        logEntry.setJobName(excelSource.getName());
        logEntry.setState(LogEntry.STATE_INFO);
        try {
          logUtilities.addLogEntry(logEntry);
        } catch (Exception ignore) {
        }
      }
    }
    //abschließend Dateieinträge lesen und der lokalen DB hinzufügen
    Vector<DBColumnDescriptor> itemsVector = excelSource.getItems();
    Iterator<Row> rowIterator = workbookSheet.rowIterator();
    // Headline rows are skipped before any data row is counted; a headline count of 0 still skips
    // one row, and a sheet shorter than the count just leaves nothing to read.
    if (excelSource.getHeadlines() == true) {
      sbException.append("first line contains headlines!\r\n");
      int numberOfHeadlines = excelSource.getNumberOfHeadlines();
      if (numberOfHeadlines == 0) {
        numberOfHeadlines = 1;
      }
      for (int index=0;index<numberOfHeadlines;index++) {
        if (rowIterator.hasNext()) {
          Row row = rowIterator.next();
        }
      }
    }
    int rowCount = 0;
    while (rowIterator.hasNext()) {
      rowCount++;
      Row row = rowIterator.next();
      try {
        sbException.append("\r\nRow "+rowCount+"\r\n");
        Vector<Object> columns = new Vector<Object>();
        // The stop check runs only when a stop keyword is set; a row whose cell in that column
        // equals or starts with the keyword, ignoring case, ends reading, and that row and all
        // after it are not added.
        if (excelSource.getStopKeyword() != null && excelSource.getStopKeyword().length() > 0) {
          int stopKeywordColumn = excelSource.getStopKeywordColumn();
          try {
            Cell testCell = row.getCell(stopKeywordColumn);
            String stringContent = testCell.getStringCellValue();
            if (stringContent.equalsIgnoreCase(excelSource.getStopKeyword()) || stringContent.toUpperCase().startsWith(excelSource.getStopKeyword().toUpperCase())) {
              break;
            }
          } catch (Exception ignore) {
          }
        }
        // Cells are read only up to the row's last cell and stop once itemsCount columns are
        // filled; itemsCount was taken before constants were added as items, so constant columns
        // are never read from the sheet and are appended after this loop instead.
        for (int cellCount = 0; cellCount < row.getLastCellNum() && cellCount != itemsCount; cellCount++) {
          DBColumnDescriptor columnDescriptor = itemsVector.get(cellCount);
          Cell currentCell = row.getCell(cellCount, Row.RETURN_BLANK_AS_NULL);
          // Empty cells become an empty string, not null, whatever type the column has.
          if (currentCell == null || currentCell.getCellType() == Cell.CELL_TYPE_BLANK) {
            columns.add(new String());
          } else {
            int cellType = currentCell.getCellType();
            currentCell.getCellStyle();
            if (cellType == Cell.CELL_TYPE_STRING) {
              String stringContent = currentCell.getStringCellValue();
              try {
                columns.add(stringContent);
                sbException.append("String: " + stringContent + "\t");
              } catch (Exception ignore) {
                columns.add("");
                sbException.append("\t");
              }
            } else if (cellType == Cell.CELL_TYPE_NUMERIC) {
              double doubleContent = currentCell.getNumericCellValue();
              String stringContent = null;
              // Date-formatted numbers are formatted to dd.MM.yyyy and parsed back, which drops
              // the time of day, e.g. a cell for 5 March 2021 14:30 yields 05.03.2021 00:00.
              if (HSSFDateUtil.isCellDateFormatted(currentCell)) {
                Date date = HSSFDateUtil.getJavaDate(doubleContent);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                stringContent = dateFormat.format(date);
                try {
                  columns.add(dateFormat.parse(stringContent));
                  sbException.append("Date: "+stringContent+"\t");
                } catch (Exception ignore) {
                  columns.add(null);
                }
              } else {
                // Going through the decimal string of the double gives its shortest form, e.g. 0.1
                // stays 0.1, before rounding half up to the column's scale.
                String stringValue = String.valueOf(doubleContent);
                BigDecimal decValue  = new BigDecimal(stringValue);
                decValue = decValue.setScale(columnDescriptor.getScale(), BigDecimal.ROUND_HALF_UP);
                if (itemsVector.size() > cellCount) {
                  // A plain number in a date column is stored as the epoch date, not converted.
                  if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE) {
                    columns.add(new Date(0));
                  } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_STRING) {
                    // A number in a string column is written with no grouping and no fraction
                    // digits, so 12345.0 becomes "12345" and 12.6 becomes "13".
                    DecimalFormat stringFormat = new DecimalFormat("##############################");
                    stringValue = stringFormat.format(doubleContent);
                    columns.add(stringValue);
                    try {
                      sbException.append("Number as String: " + stringValue + "\t");
                    } catch (Exception ignore) {
                      columns.add("");
                      sbException.append("\t");
                    }
                  } else {
                    columns.add(decValue);
                    stringContent = String.valueOf(doubleContent);
                    try {
                      sbException.append("Decimal: " + stringContent + "\t");
                    } catch (Exception ignore) {
                      columns.add(new BigDecimal("0.00"));
                      sbException.append("\t");
                    }
                  }
                } else {
                  columns.add(decValue);
                }
              }
            }
          }
        }
        // Constant values go after the sheet columns in the same order their descriptors were
        // appended to excelSource, so each row lines up with the items vector.
        Iterator<Object> constantValueIterator = constantValues.iterator();
        while (constantValueIterator.hasNext()) {
          columns.add(constantValueIterator.next());
        }
        dataset.addRow(columns);
      } catch (Exception ex) {
        // Any failure in a row ends the whole import; the message carries the one-based row count
        // after headlines, the trace of values read so far and the dataset's log buffer.
        throw new Exception ("Exception writing row "+String.valueOf(rowCount)+":"+"\r\n"+ex+"\r\n"+sbException.toString()+"\r\nLogBuffer: "+dataset.getLogBuffer());
      }
    }
    LogEntry logEntry = new LogEntry();
    logEntry.setJobNr(0);
    logEntry.setJobName(excelSource.getName());
    logEntry.setMessage(String.valueOf(rowCount)+" rows successfully written to local dataset.");
    logEntry.setState(LogEntry.STATE_INFO);
    logEntry.setLogLevel(LogEntry.LEVEL_DEVELOPER);
    try {
      logUtilities.addLogEntry(logEntry);
    } catch (Exception ignore) {
    }
    return dataset;
  }

}
