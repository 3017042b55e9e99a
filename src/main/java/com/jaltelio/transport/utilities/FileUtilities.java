/*
 * Moves tabular data between text files and datasets, and tidies a backup directory. writeFile
 * reads every row of a main LocalDataset and renders it as delimiter-separated text with CRLF line
 * ends, formatting each column by the data type of its DBColumnDescriptor. For the reverse
 * direction, cutString trims raw content, the getRows overloads split it into lines or
 * fixed-length records, and getColumns turns one record into typed values in the order of the
 * CsvSource items. Two shared date formats link both directions: writeFile always formats dates
 * with them, and getColumns parses with them when a column has no pattern of its own.
 * killOldBackupFiles deletes the entries of a directory that were created more than five days ago.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.jdbcmanager.CsvSource;
import com.jaltelio.jdbcmanager.CsvTarget;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.FileManager;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.transport.def.LogEntry;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Diese Klasse dient zum Zugriff auf die File-Objekte im Filesystem.
 */
public class FileUtilities
{
  /**
   * Created lazily by getInstance; the private constructor leaves that method as the only way to
   * obtain an object.
   */
  private static FileUtilities instance = null;

  /**
   * Default patterns for DATETIME and DATE columns: day, month and four-digit year separated by
   * dots, plus the time for DATETIME. They are used for all output in writeFile and for parsing in
   * getColumns when a descriptor has no pattern.
   */
  private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

  private FileUtilities()
  {
  }

  /**
   * Es kann nur eine Instanz existieren.
   * 
   * @return die einzige Instanz
   */
  public static FileUtilities getInstance()
  {
    // The instance is built on the first call and returned unchanged on every later one.
    if (instance == null)
    {
      instance = new FileUtilities();
    }
    return instance;
  }

  /**
   * Dient zum Schreiben der ermittelten Daten in eine Datei.
   * 
   * @param csvTarget Ziel
   * @param datasetHashtable enthält die L-Felder und deren Inhalt
   * @param fileNamePattern Dateiname mit Muster für Dateinamenerstellung
   * @param overwriteFile wird nicht ausgewertet
   * @return Anzahl der exportierten Zeilen, bei einem Fehler die Anzahl der bis dahin gelesenen Zeilen
   * @throws Exception
   */
  public int writeFile(CsvTarget csvTarget, Hashtable<String, LocalDataset> datasetHashtable, String fileNamePattern,
                       boolean overwriteFile) throws Exception
  {
    int nRows = 0;
    String mainDataset = csvTarget.getMainDatasetName();
    String delimiter = csvTarget.getDelimiter();
    
    // The literal "\\t" is the two characters backslash and t as typed in a configuration. Both it
    // and "TAB" in any letter case become a real tab character.
    if (delimiter.equals("\\t") || delimiter.toUpperCase().equals("TAB"))
    {
      delimiter = "\t";
    }

    // Rows come only from the main dataset named by the target; other entries of the table are not
    // read here. If that name is missing, the next line fails before the try block, so the
    // exception leaves the method instead of a row count.
    LocalDataset localDataset = datasetHashtable.get(mainDataset);
    localDataset.setDistinctMode(false);
    try
    {
      StringBuffer sbCompleteFile = new StringBuffer();
      StringBuffer sbRow = new StringBuffer();
      Vector<DBColumnDescriptor> itemVector = csvTarget.getItems();

      // Feldnamen als erste Zeile
      if (csvTarget.getHeadlines())
      {
        // A counter keeps the delimiter off the last name, so items A, B and C with ";" give
        // "A;B;C".
        Iterator<DBColumnDescriptor> itemIterator = itemVector.iterator();
        int nCount = 0;
        while (itemIterator.hasNext())
        {
          nCount++;
          DBColumnDescriptor columnDescriptor = itemIterator.next();
          sbRow.append(columnDescriptor.getName());
          if (nCount < itemVector.size())
          {
            sbRow.append(delimiter);
          }
        }
        sbRow.append("\r\n");
      }

      // Daten
      while (localDataset.next())
      {
        // The count rises before the row is built, so a failure inside a row still counts that row
        // in the returned value.
        nRows++;
        for (int i = 0; i < itemVector.size(); i++)
        {
          DBColumnDescriptor columnDescriptor = itemVector.get(i);
          String columnName = columnDescriptor.getName();

          // Each value is rendered by the descriptor's data type. Date columns and formatted
          // decimal columns write nothing for null, leaving an empty cell between delimiters.
          int dataType = columnDescriptor.getDataTypeForValidatedTextField();
          if (dataType == JValidatedTextField.TYPE_STRING)
          {
            sbRow.append(localDataset.getString(columnName));
          }
          else
            if (dataType == JValidatedTextField.TYPE_NUMBER)
            {
              sbRow.append(String.valueOf(localDataset.getInt(columnName)));
            }
            else
              if (dataType == JValidatedTextField.TYPE_BIGDECIMAL)
              {
                // With a pattern, the decimal is formatted through its double value using the
                // default locale's symbols. For example, pattern "#,##0.00" turns 1234.5 into
                // "1,234.50" under an English locale and "1.234,50" under a German one.
                if (columnDescriptor.getFormatPattern() != null && columnDescriptor.getFormatPattern().length() > 0)
                {
                  String formatPattern = columnDescriptor.getFormatPattern();
                  DecimalFormat decForm = new DecimalFormat(formatPattern);
                  DecimalFormatSymbols decFormSymbols = DecimalFormatSymbols.getInstance();
                  decForm.setDecimalFormatSymbols(decFormSymbols);
                  BigDecimal decValue = localDataset.getBigDecimal(columnName);
                  if (decValue != null)
                  {
                    sbRow.append(decForm.format(decValue.doubleValue()));
                  }
                }
                else
                {
                  // Without a pattern the plain BigDecimal text is written, and a null value
                  // becomes the text "null".
                  sbRow.append(String.valueOf(localDataset.getBigDecimal(columnName)));
                }
              }
              else
              {
                if (dataType == JValidatedTextField.TYPE_DATE)
                {
                  // DATE and DATETIME columns are both read with getDate and differ only in which
                  // shared format is applied.
                  Date date = localDataset.getDate(columnName);
                  if (date != null)
                  {
                    sbRow.append(dateFormat.format(date));
                  }
                }
                else
                  if (dataType == JValidatedTextField.TYPE_DATETIME)
                  {
                    Date date = localDataset.getDate(columnName);
                    if (date != null)
                    {
                      sbRow.append(dateTimeFormat.format(date));
                    }
                  }
                  else
                  {
                    // Types not handled above fall back to the string form of the generic value.
                    sbRow.append(String.valueOf(localDataset.getValue(columnName)));
                  }
              }

          // The separator goes only between columns, never after the last one.
          if (i < itemVector.size() - 1)
          {
            sbRow.append(delimiter);
          }
        }
        sbRow.append("\r\n");
      }
      // The complete text, header included, is collected in sbRow and written in a single call. If
      // any row fails, nothing reaches the file.
      sbCompleteFile.append(sbRow.toString());
      new FileManager();
      FileManager.String2File(sbCompleteFile.toString(), fileNamePattern, true);
    }
    catch (Exception ex)
    {
      // bei einem Fehler wird die Anzahl der bis dahin gelesenen Zeilen geliefert
      return nRows;
    }
    finally
    {
      try
      {
        // Reading is closed on success and on failure, and any error while closing is ignored so
        // it cannot replace the result.
        localDataset.closeReading();
      }
      catch (Exception e)
      {
      }
    }
    return nRows;
  }

  /**
   * Entfernt die vorgegebene Anzahl von Bytes vom Anfang und vom Ende des binären Dateiinhalts.
   * 
   * @param fileContent binäre Daten
   * @param startIntend Anzahl der Bytes, die am Anfang abgeschnitten werden sollen
   * @param endIntend Anzahl der Bytes, die am Ende abgeschnitten werden sollen
   * @return Binäre Daten ohne die Byte am Anfang und am Ende
   */
  public String cutString(String fileContent, int startIntend, int endIntend)
  {
    // The start is cut first, then the end cut is measured on the shortened text, so "XXhelloYYY"
    // with 2 and 3 gives "hello". A negative count, or a count larger than the remaining text,
    // raises StringIndexOutOfBoundsException.
    fileContent = fileContent.substring(startIntend);
    fileContent = fileContent.substring(0, fileContent.length() - endIntend);
    return fileContent;
  }

  /**
   * Dient zum Zerlegen einer Datei in ihre zeilen.
   * 
   * @param fileContent binäre Daten
   * @param hasHeadlines wenn true, wird die erste Zeile aus dem Ergebnis entfernt, da sie nur Feldnamen
   *          enthält
   * @return Vector mit den Zeilen
   */
  public Vector<String> getRows(String fileContent, boolean hasHeadlines)
  {
    Vector<String> rowVector = new Vector<String>();
    // Splitting only on line feed leaves a carriage return at the end of each CRLF row. Lines of
    // at most one character, such as empty lines or a lone "\r", are dropped.
    String[] rows = fileContent.split("\\n");
    for (int i = 0; i < rows.length; i++)
    {
      if (rows[i].length() > 1)
      {
        rowVector.add(rows[i]);
      }
    }
    if (hasHeadlines)
    {
      // Removes the first remaining line. If no lines are left, firstElement throws
      // NoSuchElementException.
      rowVector.remove(rowVector.firstElement());
    }
    return rowVector;
  }

  /**
   * Dient zum Zerlegen einer Datei mit festen Feldlängen in ihre zeilen.
   * 
   * @param fileContent binäre Daten
   * @param fixedLength Länge einer Zeile
   * @param hasHeadlines wenn true, wird die erste Zeile aus dem Ergebnis entfernt, da sie nur Feldnamen
   *          enthält
   * @return Vector mit den Zeilen
   */
  public Vector getRows(String fileContent, int fixedLength, boolean hasHeadlines)
  {
    Vector<String> rowVector = new Vector<String>();
    // Cuts the content into pieces of fixedLength characters, and the last piece takes whatever
    // remains: "ABCDEFGH" with length 3 gives "ABC", "DEF" and "GH". Line breaks get no special
    // handling and stay inside the pieces.
    while (fileContent.length() > 0)
    {
      if (fileContent.length() <= fixedLength)
      {
        rowVector.add(fileContent);
        break;
      }
      String row = fileContent.substring(0, fixedLength);
      fileContent = fileContent.substring(fixedLength);
      rowVector.add(row);
    }
    // As in the line-based overload, the first record is removed as the header, and an empty
    // result makes firstElement throw.
    if (hasHeadlines)
    {
      rowVector.remove(rowVector.firstElement());
    }
    return rowVector;
  }

  /**
   * @param row Inhalt der Datenzeile
   * @param delimiter Spaltentrennzeichen; "TAB" oder "\t" stehen für den Tabulator
   * @param csvSource Quell-Beschreibung für Datenextraktion
   * @return Liste mit den Spalteninhalten
   */
  public Vector<Object> getColumns(String row, String delimiter, CsvSource csvSource)
  {
    Vector<Object> columnsVector = new Vector<Object>();
    // An empty row yields an empty vector without reading any descriptor, so no placeholder values
    // are added.
    if (row.length() == 0)
    {
      return columnsVector;
    }
    int n;
    Iterator<DBColumnDescriptor> itemsIterator;
    
    // Same tab normalisation as in writeFile. A null delimiter selects fixed-width splitting
    // below.
    if (delimiter != null && (delimiter.toUpperCase().equals("TAB") || delimiter.equals("\\t")))
    {
      delimiter = "\t";
    }

    Vector<DBColumnDescriptor> itemsVector = csvSource.getItems();
    itemsIterator = itemsVector.iterator();
    DBColumnDescriptor columnDescriptor = null;
    // Collects a trace of the row and of every column value. It is added to the error log entry
    // when a column fails and, at debug level, written as an info entry at the end.
    StringBuffer sbDebug = new StringBuffer();
    sbDebug.append("row is " + row + "\r\n");
    sbDebug.append("delimiter is '" + delimiter + "'\r\n");
    while (itemsIterator.hasNext())
    {
      try
      {
        columnDescriptor = itemsIterator.next();
        String column = new String();
        if (delimiter != null)
        {
          // The text before the first delimiter becomes the column and the row keeps the rest, so
          // descriptors consume columns from left to right.
          n = row.indexOf(delimiter);
          if (n > -1)
          {
            column = row.substring(0, n);
            row = row.substring(n + 1);
          }
          else
          {
            column = row;
          }
        }
        else
        {
          // Fixed-width mode takes exactly the descriptor's length. A row shorter than that
          // throws, and the catch below records null for this column.
          int nLength = columnDescriptor.getLength();
          column = row.substring(0, nLength);
          row = row.substring(nLength);
        }
        // Leading CR, LF and tab characters, such as those left by the line split, are removed for
        // every type. Trailing ones are removed only in the number and decimal branches.
        while (column.startsWith("\r") || column.startsWith("\n") || column.startsWith("\t"))
        {
          column = column.substring(1);
        }
        if (columnDescriptor.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_BIGDECIMAL)
        {
          // Amounts in German notation: euro signs, spaces and trailing line breaks are trimmed, dots removed as
          // thousands separators and the comma turned into the decimal point, e.g. "1.234,56 €"
          // becomes "1234.56". An empty result takes the column default or "0.00".
          while (column.startsWith("\u20ac") || column.startsWith(" "))
          {
            column = column.substring(1);
          }
          while (column.endsWith("\u20ac") || column.endsWith(" ") || column.endsWith("\r") || column.endsWith("\n"))
          {
            column = column.substring(0, column.length() - 1);
          }
          column = column.replace(".", "");
          column = column.replace(",", ".");
          if (column.length() == 0)
          {
            if (columnDescriptor.getDefault() != null && columnDescriptor.getDefault().length() > 0)
            {
              column = columnDescriptor.getDefault();
            }
            else
            {
              column = "0.00";
            }
          }
        }

        sbDebug.append("Feld " + columnDescriptor.getName() + "\r\n");
        sbDebug.append("Wert: " + column + "\r\n");
        sbDebug.append("Datentyp: " + columnDescriptor.getDataTypeForValidatedTextField() + "\r\n");

        if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_STRING)
        {
          columnsVector.add(column);
        }
        else
        {
          if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_NUMBER)
          {
            // Leading spaces and trailing line breaks are removed before parsing, so "  42\r"
            // becomes 42. Any text that still does not parse yields -1 instead of an error.
            while (column.startsWith(" "))
            {
              column = column.substring(1);
            }
            while (column.endsWith("\r") || column.endsWith("\n"))
            {
              column = column.substring(0, column.length() - 1);
            }
            Integer iValue = new Integer(-1);
            try
            {
              int nValue = Integer.parseInt(column);
              iValue = new Integer(nValue);
            }
            catch (Exception ex)
            {
              sbDebug.append("|" + column + "| kann nicht geparst werden.\r\n" + ex + "\r\n");
              iValue = new Integer(-1);
            }
            columnsVector.add(iValue);
          }
          else
          {
            if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_BIGDECIMAL)
            {
              // A decimal text that is still not a number, for example "12a", throws here and ends
              // in the catch below with null for this column.
              columnsVector.add(new BigDecimal(column));
            }
            else
              if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE)
              {
                while (column.startsWith(" "))
                {
                  column = column.substring(1);
                }
                // Without a pattern the shared date format is used. An unparsable value, or a
                // pattern that SimpleDateFormat rejects, yields the current time instead of an
                // error. Parsing starts at the beginning of the text and may stop before its end,
                // so trailing characters after a complete date are accepted.
                String formatPattern = columnDescriptor.getFormatPattern();
                Date date = null;
                if (formatPattern == null || formatPattern.length() == 0)
                {
                  try
                  {
                    date = dateFormat.parse(column);
                  }
                  catch (Exception ex)
                  {
                    date = new Date(System.currentTimeMillis());
                  }
                }
                else
                {
                  try
                  {
                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat(formatPattern);
                    date = mySimpleDateFormat.parse(column);
                  }
                  catch (Exception ex)
                  {
                    date = new Date(System.currentTimeMillis());
                  }
                }
                columnsVector.add(date);
              }
              else
                if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATETIME)
                {
                  while (column.startsWith(" "))
                  {
                    column = column.substring(1);
                  }
                  // Handled the same way as the date branch, with the shared date-and-time format
                  // as the default.
                  String formatPattern = columnDescriptor.getFormatPattern();
                  Date date = null;
                  if (formatPattern == null || formatPattern.length() == 0)
                  {
                    try
                    {
                      date = dateTimeFormat.parse(column);
                    }
                    catch (Exception ex)
                    {
                      date = new Date(System.currentTimeMillis());
                    }
                  }
                  else
                  {
                    try
                    {
                      SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat(formatPattern);
                      date = mySimpleDateFormat.parse(column);
                    }
                    catch (Exception ex)
                    {
                      date = new Date(System.currentTimeMillis());
                    }
                  }
                  columnsVector.add(date);
                }
                else
                {
                  columnsVector.add(column);
                }
          }
        }
      }
      catch (Exception ex)
      {
        // The failed column keeps its place as an empty value, so later values stay in their columns.
        columnsVector.add(null);
        // The error is logged with job number 0 and the source name, and the message carries the
        // trace so far plus the exception. A failure while logging is ignored, so the remaining
        // columns are still read.
        LogEntry logEntry = new LogEntry();
        logEntry.setJobNr(0);
        logEntry.setJobName(csvSource.getName());
        logEntry.setMessage(sbDebug.toString() + "\r\n" + ex.toString());
        logEntry.setState(LogEntry.STATE_ERROR);
        try
        {
          LogUtilities logUtilities = new LogUtilities();
          logUtilities.addLogEntry(logEntry);
        }
        catch (Exception logEx)
        {
        }
      }
    }
    // The full trace is written as an info entry only when the log level is debug.
    if (new LogUtilities().getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
    {
      LogEntry logEntry = new LogEntry();
      logEntry.setJobNr(0);
      logEntry.setJobName(csvSource.getName());
      logEntry.setMessage(sbDebug.toString());
      logEntry.setState(LogEntry.STATE_INFO);
      try
      {
        LogUtilities logUtilities = new LogUtilities();
        logUtilities.addLogEntry(logEntry);
      }
      catch (Exception logEx)
      {
      }
    }
    return columnsVector;
  }

  /**
   * Löscht Dateien und Verzeichnisse im Zielverzeichnis, die vor mehr als 5 Tagen erstellt wurden.
   * 
   * @param targetPath Zielverzeichnis
   * @return Protokoll der gelöschten Einträge
   * @throws Exception wenn targetPath kein Verzeichnis ist
   */
  public String killOldBackupFiles(File targetPath) throws Exception
  {
    // Every outcome returns this protocol text, except a path that is not a directory and an error
    // while reading attributes; both of those throw.
    StringBuffer sbLog = new StringBuffer();
    sbLog.append("deleting old backup files...\r\n");
    // A null path is reported in the text instead of throwing, and a path that does not exist
    // returns only the header line.
    if (targetPath == null)
    {
      sbLog.append(targetPath + " is not a directory.");
      return sbLog.toString();
    }
    if (targetPath.exists() == false)
    {
      return sbLog.toString();
    }
    if (targetPath.isDirectory() == false)
    {
      throw new Exception("targetPath is no directory");
    }
    File[] tempFile = null;
    tempFile = targetPath.listFiles();
    // listFiles returns null when the directory cannot be read. That case and an empty directory
    // both end with "no files found."
    if (tempFile == null)
    {
      sbLog.append("no files found.");
      return sbLog.toString();
    }
    if (tempFile.length == 0)
    {
      sbLog.append("no files found.");
      return sbLog.toString();
    }
    for (int i = 0; i < tempFile.length; i++)
    {
      BasicFileAttributes attr = Files.readAttributes(tempFile[i].toPath(), BasicFileAttributes.class);
      FileTime creationTime = attr.creationTime();
      // Five days are 1000*60*60*24*5 = 432,000,000 ms, which still fits in an int. Age is
      // measured from the creation time, not from the last modification.
      if (creationTime.toMillis() < System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 5)) // 5 Tage alt
      {
        // Each entry is logged before its deletion is attempted. Directory errors are ignored and
        // the boolean result of File.delete is not examined, so the text lists every old entry
        // even if it remains on disk.
        sbLog.append(tempFile[i].getAbsolutePath() + "\r\n");
        // Directories are removed together with their contents by commons-io
        // FileUtils.deleteDirectory, and plain files by a single delete call.
        if (tempFile[i].isDirectory())
        {
          try
          {
            FileUtils.deleteDirectory(tempFile[i]);
          }
          catch (Exception ex)
          {
          }
        }
        else
        {
          tempFile[i].delete();
        }
      }
    }
    return sbLog.toString();
  }

}
