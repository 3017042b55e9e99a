/*
 * Keeps an index array that maps each view row to a row of the wrapped model. Reads, writes and
 * edit checks go through modelRow, while names, classes and counts come straight from the wrapped
 * model. Each sort first resets the array to model order and then reorders it with a comparator
 * over one column's values. Any change event from the wrapped model resets the array and is passed
 * on with this model as its source.
 */
package com.jaltelio.swingx;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model in a sorted order, by text, by number or by
 * date, up or down. Rows are read and written through the sorted row index. The wrapped model
 * keeps its order; when it changes, the view shows its rows in their own order again.
 */
public class SortDecorator extends DefaultTableModel implements TableModelListener
{
  private TableModel realModel;
  /**
   * indexes[viewRow] is the model row; for example, {2, 0, 1} shows model row 2 first.
   */
  private Integer[]  indexes = new Integer[0];

  private static final String[] DATE_PATTERNS = { "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy" };

  public SortDecorator(TableModel model)
  {
    this.realModel = model;
    model.addTableModelListener(this);
    allocate();
  }

  private void allocate()
  {
    // Identity order: view row i shows model row i.
    indexes = new Integer[realModel.getRowCount()];
    for (int i = 0; i < indexes.length; i++)
      indexes[i] = i;
  }

  public void tableChanged(TableModelEvent e)
  {
    // Reset happens before the event is fired, so listeners that read rows see an array sized to
    // the new row count.
    allocate();
    fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
  }

  private int modelRow(int row)
  {
    // Covers a row-count change that arrived without an event; any sort order is lost at that
    // point.
    if (indexes.length != realModel.getRowCount())
      allocate();
    return indexes[row];
  }

  @Override
  public Object getValueAt(int row, int column)
  {
    return realModel.getValueAt(modelRow(row), column);
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
    realModel.setValueAt(value, modelRow(row), column);
  }

  @Override
  public int getRowCount()
  {
    return (realModel == null) ? 0 : realModel.getRowCount();
  }

  @Override
  public int getColumnCount()
  {
    return (realModel == null) ? 0 : realModel.getColumnCount();
  }

  @Override
  public String getColumnName(int column)
  {
    return realModel.getColumnName(column);
  }

  @Override
  public Class<?> getColumnClass(int column)
  {
    return realModel.getColumnClass(column);
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return realModel.isCellEditable(modelRow(row), column);
  }

  /**
   * Sets the row count of the wrapped model (0 clears the table).
   */
  @Override
  public void setRowCount(int rowCount)
  {
    ((DefaultTableModel) realModel).setRowCount(rowCount);
  }

  public void sortUp(int column)
  {
    sort(column, textOrder(column));
  }

  public void sortDown(int column)
  {
    sort(column, textOrder(column).reversed());
  }

  public void sortUpNum(int column)
  {
    sort(column, numberOrder(column));
  }

  public void sortDownNum(int column)
  {
    sort(column, numberOrder(column).reversed());
  }

  public void sortUpDate(int column)
  {
    sort(column, dateOrder(column));
  }

  public void sortDownDate(int column)
  {
    sort(column, dateOrder(column).reversed());
  }

  private void sort(int column, Comparator<Integer> order)
  {
    // Starting from model order makes the result independent of earlier sorts. Arrays.sort on
    // objects is stable, so rows with equal values keep their model order.
    allocate();
    Arrays.sort(indexes, order);
    fireTableRowsUpdated(0, indexes.length - 1);
  }

  private Object value(int modelRow, int column)
  {
    Object value = realModel.getValueAt(modelRow, column);
    // Validated cells are compared by their inner value, not by the wrapper.
    if (value instanceof ValidatedValue)
      value = ((ValidatedValue) value).getValue();
    return value;
  }

  private Comparator<Integer> textOrder(int column)
  {
    return Comparator.comparing((Integer row) -> {
      Object value = value(row, column);
      // Null counts as the empty text, so it comes first when sorting up; lowercasing makes the
      // comparison ignore case.
      return value == null ? "" : value.toString().toLowerCase();
    });
  }

  private Comparator<Integer> numberOrder(int column)
  {
    // Values that yield no number map to null; they come first going up and last after reversed.
    return Comparator.comparing((Integer row) -> toNumber(value(row, column)),
        Comparator.nullsFirst(Comparator.naturalOrder()));
  }

  private Comparator<Integer> dateOrder(int column)
  {
    return Comparator.comparing((Integer row) -> toDate(value(row, column)),
        Comparator.nullsFirst(Comparator.naturalOrder()));
  }

  private static Double toNumber(Object value)
  {
    if (value instanceof Number)
      return ((Number) value).doubleValue();
    if (value == null)
      return null;
    String text = value.toString().trim();
    ParsePosition position = new ParsePosition(0);
    Number number = NumberFormat.getInstance().parse(text, position);
    // The parse uses the default locale's format and accepts a leading number, ignoring the rest.
    // With a comma-decimal locale, "3,5 kg" gives 3.5. An index of 0 means nothing was parsed.
    return (number == null || position.getIndex() == 0) ? null : number.doubleValue();
  }

  private static Date toDate(Object value)
  {
    if (value instanceof Date)
      return (Date) value;
    if (value == null)
      return null;
    String text = value.toString().trim();
    for (String pattern : DATE_PATTERNS)
    {
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      format.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text, position);
      // The whole text must be consumed, and non-lenient parsing rejects out-of-range fields. A
      // text with hours and minutes but no seconds fails the first pattern and matches the second.
      if (date != null && position.getIndex() == text.length())
        return date;
    }
    // Text matching no pattern yields null and sorts together with the empty cells.
    return null;
  }
}
