/*
 * Shows the locally kept counters as an editable four-column table (name, data model, prefix,
 * value) under an HTML explanation, and writes them back on request. The constructor builds the
 * layout and table once. loadSettings then clears the model and fills it from DataCacheUtilities.
 * persistSettings commits any open cell edit, reads every row back and hands the whole list to
 * DataCacheUtilities in one call. Rows travel as four-element Object arrays in both directions,
 * and prefix and value are unwrapped from ValidatedValue before saving.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JTextFieldForValCelRenderer;
import com.jaltelio.swingx.JValidatedCellEditor;
import com.jaltelio.swingx.JValidatedCellRenderer;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import com.jaltelio.swingx.ValidatedValue;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CounterPanel extends BasicOptionsPanel {

//----------global variables
	private OptionsFrame optionsFrame = null;
	/**
	 * The panel keeps its own scheme instance because the superclass field is private; it sets the
	 * viewport background, the grid color and the icon.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	private InformationPane infoPane = new InformationPane();
	private JScrollPane counterScrollPane = new JScrollPane();
	/**
	 * initCounterTable replaces this model with one that carries the column names, and every later
	 * reader of this field sees that replacement, so initCounterTable has to run before
	 * loadSettings or persistSettings.
	 */
	private DefaultTableModel counterModel = new DefaultTableModel();
	private JTable counterTable = new JTable();
	
//----------constructor
	public CounterPanel() {
		// Builds the panel with no owning frame; init never reads the frame.
		this(null);
	}
	
	public CounterPanel(OptionsFrame optionsFrame) {
		this.optionsFrame = optionsFrame;
		// Errors while building the UI are reported through ErrorHandler instead of being thrown,
		// so the constructor always returns, possibly with a partly built panel.
		try {
		  init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
//----------private methods
	private void init() throws Exception {
		setLayout(new BorderLayout());
		
		// The heading is one HTML font size above the body text: with getHTMLFontSize() at 3 the
		// heading uses size 4 and the text size 3.
		infoPane.setText(new StringBuilder("<html><body><font face=\"Sans-Serif\" size=")
			.append(String.valueOf(GUIsettings.getHTMLFontSize()+1))
			.append("><b>Zähler</b><font><br>")
			.append("<font face=\"Sans-Serif\" size=").append(String.valueOf(GUIsettings.getHTMLFontSize()))
			.append(">Zur Organisation können <b>lokale</b> Zähler eingesetzt werden, die lokal hochgezählt werden.<br/>") 
			.append("Es wird empfohlen, je Station unterschiedliche <b>Prefixe</b> oder <b>Nummernkreise</b> zu definieren.")
			.append("</font></body></html>")
			.toString());
		
		infoPane.setImage(null);
		
		// The viewport background is set so the empty area below the last row follows the color
		// scheme.
		counterScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
		counterScrollPane.getViewport().add(counterTable);
		
		add(infoPane, BorderLayout.NORTH);
		add(counterScrollPane, BorderLayout.CENTER);
		
		// Runs last, once the table already sits in the scroll pane; it swaps in the real model
		// and installs the column renderers and editors.
		initCounterTable();
	}
	
	@Override
	public String toString() {
		return ExsoFormSession.translator.translate(this, "Zähler");
	}
	
	@Override
	public Icon getIcon() {
		return new ImageIcon(this.colorScheme.getSynchronousLoadingSvgImage("odometer.svg", new Dimension(32, 32)));
	}
	
	@Override
	public void persistSettings() {
		try {
			// Commits a value still being typed so that it is saved too; when no cell is being
			// edited, getCellEditor returns null and the resulting exception is ignored.
			counterTable.getCellEditor().stopCellEditing();
		} catch(Exception ex) {}
		String sColumn0ID, sColumn1Data;
		Object oColumn2, oColumn3;
		Vector<Object[]> counterVector = new Vector<Object[]>();
		
		for (int count = 0; count < counterModel.getRowCount(); count++) {
			Object[] rowObject = new Object[4];
			// Name and data model are cast straight to String, so these two columns must hold a
			// String or null.
			sColumn0ID = (String)counterModel.getValueAt(count, 0);
			sColumn1Data = (String)counterModel.getValueAt(count, 1);
			rowObject[0] = sColumn0ID;
			rowObject[1] = sColumn1Data;
			
			try {
				oColumn2 = counterModel.getValueAt(count, 2);
				// Cells edited through the validated editors may hold a ValidatedValue wrapper,
				// and only its inner value is stored; any other cell content is stored as it is.
				if (oColumn2 instanceof ValidatedValue) {
					oColumn2 = ((ValidatedValue)oColumn2).getValue();
				}
				rowObject[2] = oColumn2;	//Column3 contains the prefix
			} catch (Exception ex) {
				// On failure the row gets an empty prefix and the error is shown, so one bad cell
				// does not stop the other rows from being saved.
				rowObject[2] = "";	//Column3 contains the prefix
				new ErrorHandler("Prefix", ex).show();
			}		
			
			try {
				oColumn3 = counterModel.getValueAt(count, 3);
				if (oColumn3 instanceof ValidatedValue) {
					oColumn3 = ((ValidatedValue)oColumn3).getValue();
				}
				rowObject[3] = oColumn3;	//Column4 contains the value
			} catch (Exception ex) {
				// The value falls back to zero in the same way, with the error shown, and the loop
				// goes on.
				rowObject[3] = 0;	//Column4 contains the value
				new ErrorHandler("Wert", ex).show();
			}
			counterVector.addElement(rowObject);
		}
		try {
			// The complete list goes over in a single call; a failure there is shown and not
			// retried.
			DataCacheUtilities.getInstance().setCounters(counterVector);
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void initCounterTable() {
		Object[] columnNames = new Object[4];
		
		columnNames[0] = translator.translate("Name");
		columnNames[1] = translator.translate("Datenmodell");
		columnNames[2] = translator.translate("Prefix");
		columnNames[3] = translator.translate("Wert");
		
		// The model starts with zero rows, and its columns follow the order of the translated
		// names above, which is the order persistSettings and fillCounterTable index by.
		counterModel = new DefaultTableModel(columnNames, 0);
		counterTable.setModel(counterModel);
		
		counterTable.setGridColor(colorScheme.getBorderColor());
		counterTable.setShowVerticalLines(false);
		// Row height scales with the GUI factor and is truncated to int: a scale of 1.5 gives
		// 31.5, so 31 pixels.
		counterTable.setRowHeight((int)(21.0 * GUIsettings.getScale()));
		counterTable.setFont(GUIsettings.getSystemFont());
		
        TableColumnModel columnModel = counterTable.getColumnModel();
        TableColumn column;
        
        column = columnModel.getColumn(0);
        JTextFieldForValCelRenderer nameRendererField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
        JValidatedCellRenderer nameRenderer = new JValidatedCellRenderer(nameRendererField);
        column.setCellRenderer(nameRenderer);
        // The name and data model columns get a TableCellNullEditor around a plain text field,
        // while the prefix and value columns below get validated editors.
        column.setCellEditor(new TableCellNullEditor(new JTextField()));
   
        column = columnModel.getColumn(1);
        JTextFieldForValCelRenderer modelRendererField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
        JValidatedCellRenderer modelRenderer = new JValidatedCellRenderer(modelRendererField);
        column.setCellRenderer(modelRenderer);
        column.setCellEditor(new TableCellNullEditor(new JTextField()));
        
        column = columnModel.getColumn(2);
        JTextFieldForValCelRenderer prefixRendererField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
        JValidatedCellRenderer prefixRenderer = new JValidatedCellRenderer(prefixRendererField);
        // The prefix editor validates as string and the value editor further down as number, so in
        // each column the renderer and the editor use the same type.
        JValidatedTextField prefixTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
        JValidatedCellEditor prefixEditor = new JValidatedCellEditor(prefixTextField);
        column.setCellRenderer(prefixRenderer);
        column.setCellEditor(prefixEditor);
        
        column = columnModel.getColumn(3);
        JTextFieldForValCelRenderer valueRendererField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_NUMBER);
        JValidatedCellRenderer valueRenderer = new JValidatedCellRenderer(valueRendererField);
        JValidatedTextField valueTextField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 0, "");
        JValidatedCellEditor valueEditor = new JValidatedCellEditor(valueTextField);
        column.setCellRenderer(valueRenderer);
        column.setCellEditor(valueEditor);
        
		//Initialisiere Spaltenüberschriften und ggf. deren Sensitivität
		for (int i=0; i<columnModel.getColumnCount(); i++) {
            column = columnModel.getColumn(i);
            // Each of the four headers gets its own decorated default renderer.
            column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
		}
		
		//Initialisiere Headerzurodnung
		JTableHeader table1Header = counterTable.getTableHeader();
		
		// One adapter instance serves both as the header's motion listener and in the exit handler
		// below; it is final so the anonymous listener can capture it.
		final TableMouseMotionAdapter tmma_Table1 = new TableMouseMotionAdapter(counterTable);
		
		table1Header.addMouseMotionListener(tmma_Table1);
		table1Header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving the header clears any column selection the adapter holds.
				tmma_Table1.deselectColumns();
		    }
		}); 
	}
	
	@Override
	public void loadSettings() {
		// The superclass is called first so getSettingsLoaded reports true even if filling the
		// table fails.
		super.loadSettings();
		fillCounterTable();
	}
	
	private void fillCounterTable() {
		// Clearing first means repeated loads replace the rows instead of appending duplicates.
		counterModel.setRowCount(0);
		Vector<Object[]> counterVector = new Vector<Object[]>();
		try {
			counterVector = DataCacheUtilities.getInstance().getCounters();
			Iterator<Object[]> counterIterator = counterVector.iterator();
			while (counterIterator.hasNext()) {
				// Each cached array becomes one row, in the same four-column order that
				// persistSettings writes.
				counterModel.addRow(counterIterator.next());
			}
		} catch (Exception ex) {
			// A failure from the cache is shown and leaves the table with whatever rows were added
			// before it.
			new ErrorHandler(ex).show();
		}
	}
}
