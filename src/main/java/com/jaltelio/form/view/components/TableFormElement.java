/*
 * Provides a form element that edits several rows of datafield values in a Swing table, plus a
 * second "split" table that a card layout swaps in to break one row into several. Datafields add
 * model columns through setDatafield, and refreshRenderersAndEditors then fits editors, renderers
 * and hidden columns. Edits travel from key, mouse, focus and editor listeners into writeValues,
 * which copies every model cell into the element's values by row id and recomputes formulas and
 * header sums. The isAdjusting flag is shared state that tells the model and selection listeners
 * to skip writeValues while this class changes the models itself. In the split view the selected
 * row is shown in the split headers, computeSplitSum enables the Done button once the split-sum
 * columns balance, and splitDone puts the split rows in place of the original row.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.utilities.TemplateLibrary;
import com.jaltelio.form.utilities.TemplateLibraryEntry;
import com.jaltelio.form.view.FormFactory;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.components.raw.ColumnHeaderDecoratorWithSums;
import com.jaltelio.form.view.components.raw.ExsoFormTable;
import com.jaltelio.form.view.components.raw.FormCalendarField;
import com.jaltelio.form.view.components.raw.FormTableCalendarRenderer;
import com.jaltelio.form.view.components.raw.FormTableEditor;
import com.jaltelio.flow.view.dialog.FormTableRenderer;
import com.jaltelio.form.view.components.raw.SplitColumnHeaderDecorator;
import com.jaltelio.form.view.components.raw.SplitTableMouseAdapter;
import com.jaltelio.form.view.components.raw.SplitTableRowHeaderMouseAdapter;
import com.jaltelio.form.view.ui.TableRowHeaderRenderer;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JCalendarWindow;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.SortDecorator;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.jaltelio.swingx.ribbon.tools.TableEditorRibbonFactory;
import org.pushingpixels.flamingo.internal.ui.ribbon.JBandControlPanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Keeps two parallel sets of widgets, a main table and a split table, each with its own
 * DefaultTableModel, SortDecorator, one-column row-header table and row-header renderer. Methods
 * pick the set by which card panel is visible or by name. Model column order is fixed by the order
 * of setDatafield calls, and the row-header model must gain and lose rows together with its table
 * model so that row numbers stay aligned.
 */
public class TableFormElement extends BasicFormElement {
	private Translator translator=Translator.getInstance();
	private CardLayout cardLayout=new CardLayout();
	private JPanel tablePanel=new JPanel();
	private JPanel splitPanel=new JPanel();
	private JPanel buttonsPanel=new JPanel();
	/**
	 * Card names for the two panels held by cardLayout. Exactly one card shows at a time, and
	 * setValue and adjustHeight decide which table to work on by testing tablePanel or splitPanel
	 * for visibility.
	 */
	private static String VIEW_TABLE="TABLE";
	private static String VIEW_SPLIT="SPLIT";
	/**
	 * Lets anonymous listeners pass this element on, since inside them the keyword this names the
	 * listener; the viewport click handler hands it to selectElement in edit mode.
	 */
	private TableFormElement thisElement=this;

	private JScrollPane tableScrollPane=new JScrollPane();
	private ExsoFormTable table=new ExsoFormTable();
	private DefaultTableModel tableModel=new DefaultTableModel();
	private SortDecorator sortDecorator;
	private JTable rowHeaderTable=new JTable();
	/**
	 * Header text for the single column of both row-header models; each row-header model starts
	 * with zero rows and gets one row per data row.
	 */
	Object[] oRowHeader={"[-]"};
	/**
	 * Holds one row per row of tableModel. addEmptyRow, splitDone, DeleteAction and check add or
	 * remove rows in both models, so the row numbers drawn by rowHeaderRenderer match the data
	 * rows.
	 */
	private DefaultTableModel rowHeaderModel=new DefaultTableModel(oRowHeader, 0);
	private TableRowHeaderRenderer rowHeaderRenderer=new TableRowHeaderRenderer();

	private JScrollPane splitTableScrollPane=new JScrollPane();
	private ExsoFormTable splitTable=new ExsoFormTable();
	private DefaultTableModel splitTableModel=new DefaultTableModel();
	private SortDecorator splitSortDecorator;
	private JTable splitRowHeaderTable=new JTable();
	private DefaultTableModel splitRowHeaderModel=new DefaultTableModel(oRowHeader, 0);
	private TableRowHeaderRenderer splitRowHeaderRenderer=new TableRowHeaderRenderer();
	private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Ribbon tasks and their contextual groups are built once in init. The main group is
	 * registered with the form frame on focus, on clicks and in showTable; the split group is
	 * registered when the split view opens or its viewport is clicked.
	 */
	private RibbonTask tableEditorTask=null;
	private RibbonContextualTaskGroup contextualTaskGroup=null;
	private RibbonTask splitTableEditorTask=null;
	private RibbonContextualTaskGroup splitContextualTaskGroup=null;

	/**
	 * Set from the "scrollable" property. refreshRenderersAndEditors turns it into
	 * AUTO_RESIZE_OFF, so columns keep their widths and a horizontal scrollbar can appear, or into
	 * AUTO_RESIZE_ALL_COLUMNS, so columns shrink to the element width.
	 */
	private boolean scrollable=false;
	/**
	 * Canonical text forms for the three temporal data types. Typed or picked values are parsed
	 * and reformatted with these so the model keeps one pattern per type, and writeValues and
	 * writeSplitValues convert longer comma forms back to them.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat dateTimeFormat=new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
	/**
	 * Key under which column widths are stored in the template library entry; set by the "label"
	 * property and read by applyColumnWidth and saveColumnWidth.
	 */
	private String label=null;
	private ElementUtilities elementUtilities=new ElementUtilities();
	/**
	 * Raised while this class changes the models or copies stored values back into cells.
	 * modelListener and the selection listener test it and skip writeValues, so a programmatic
	 * change does not start another round of writes.
	 */
	private boolean isAdjusting=false;
	private JCommandButton splitButton=null;
	private JButton splitDoneButton=null;
	/**
	 * Maximum number of rows shown before adjustHeight caps the height and lets a vertical
	 * scrollbar appear. The start value 0 means no cap, and other values come from the
	 * "row-scroll" property.
	 */
	private int rowScroll=0;
	/**
	 * Main table row being split. showSplit captures it, and splitDone uses it to insert the split
	 * rows after it and remove it; it is reset to 0 when a split finishes.
	 */
	private int tableRowToSplit=0;
	/**
	 * Model column of the first datafield flagged as row lock, or -1 when none is. A row whose
	 * cell here is non-empty cannot be deleted, and lockRows fills this column.
	 */
	private int rowLockColumn=-1;
	
    /**
     * Reacts only to inserted or deleted rows; cell updates do not reach it. Outside programmatic
     * changes it writes the values so row ids follow the new row layout, and in every case it
     * resizes the element for the new row count. It is attached to the model that removeDatafields
     * creates.
     */
    private TableModelListener modelListener=new TableModelListener(){
        public void tableChanged(TableModelEvent e){
            if (e.getType()==TableModelEvent.INSERT||e.getType()==TableModelEvent.DELETE) {
                if (!isAdjusting) writeValues();
                adjustHeight();
            }
        }
    };

	
	/**
	 * Errors from init are shown through ErrorHandler instead of being thrown, so the constructor
	 * returns even when part of the set-up failed.
	 */
	public TableFormElement(){
		super();
		try {
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	
	//Kompoonenten intialisieren
	private void init() throws Exception {
		super.setMultiRowCapable(true);
		// The table viewport uses simple scroll mode, which repaints the whole visible area on
		// each scroll instead of blitting.
		JViewport viewport=new JViewport();
		viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		viewport.setIgnoreRepaint(true);
		viewport.setDoubleBuffered(false);
		tableScrollPane.setViewport(viewport);
	    // initTables must run before the panels are laid out, because it puts the table into
	    // tableScrollPane, which is then placed in the centre of tablePanel.
	    initTables();
		this.setLayout(cardLayout);
		this.add(tablePanel, VIEW_TABLE);
		this.add(splitPanel, VIEW_SPLIT);
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(tableScrollPane,BorderLayout.CENTER);
		registerMouseAdapter();
		// Starting height fits three rows plus three pixels of border. With a row height of 19
		// this is 19*3+3 = 60 pixels, and adjustHeight replaces it once rows change.
		int nHeight=(table.getRowHeight()*3)+3;
		this.setPreferredSize((new Dimension(100,nHeight)));
		initSplitView();
		// getAdditionalActionBand creates splitButton here, so the "row-split" property can only
		// be applied after init has reached this point.
		tableEditorTask=new TableEditorRibbonFactory().getRibbonTask(ExsoFormSession.translator, table, rowHeaderTable, getAdditionalActionBand(), new DeleteAction());
		contextualTaskGroup=new RibbonContextualTaskGroup(ExsoFormSession.translator.translate("Tabelle"), PredefinedColors.COLOR_RED.getColor(), new RibbonTask[] {tableEditorTask});
		splitTableEditorTask=getSplitRibbonTask();
		splitContextualTaskGroup=new RibbonContextualTaskGroup(ExsoFormSession.translator.translate("Split-Tabelle"), PredefinedColors.COLOR_VIOLETT.getColor(), new RibbonTask[] {splitTableEditorTask});
		// At construction the element usually has no panel part yet; showTable tolerates this by
		// catching the NullPointerException raised while registering the ribbon group.
		showTable();
	}

	
	/**
	 * Sets up both tables in the same pattern: look and row height, a key listener on the table
	 * itself, click handling on the viewport, a row-header table sharing the selection model, and
	 * forwarding of mouse-wheel events. Per-column editors and renderers are added later by
	 * refreshRenderersAndEditors, once the columns exist.
	 */
	private void initTables(){
		table.setGridColor(colorScheme.getBorderColor());
		table.setShowVerticalLines(false);
		// Row height scales the base of 19 pixels with the GUI scale and truncates, so a scale of
		// 1.5 gives (int)28.5 = 28. rowHeaderTable copies this height so its rows line up.
		table.setRowHeight((int)(19.0*GUIsettings.getScale()));
		table.setFont(GUIsettings.getSystemFont());
		// Handles keys that reach the table while no cell editor has focus, and only outside edit
		// mode. Keys typed into an open editor go to the editor key adapter installed in
		// refreshRenderersAndEditors.
		table.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                if (!isInEditMode) {
                	// Any key pressed in the table enables the frame's send button before the key
                	// itself is examined.
                	if (getPanelPart()!=null) ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().setSendButtonEnabled(true);
                    // Modifiers are compared for equality, so Alt+N adds a row and Alt+D deletes
                    // one only when Alt is the sole modifier held.
                    if (e.getKeyCode()==KeyEvent.VK_N && e.getModifiers()==InputEvent.ALT_MASK) {
                        addEmptyRow();
                    }
                    else if (e.getKeyCode()==KeyEvent.VK_D && e.getModifiers()==InputEvent.ALT_MASK) {
                        deleteSelectedRow();
                    }
                    else if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
                        int nColumn=table.getSelectedColumn();
                        int nRow=table.getSelectedRow();
                        String sColumn=table.getColumnName(nColumn);
                        String sDatasource=new String();
                        Vector<Datafield> datafields=getDatafields();
                        Iterator<Datafield> datafieldIterator=datafields.iterator();
                        Datafield datafield=null;
                		while (datafieldIterator.hasNext()){
                			datafield=datafieldIterator.next();
                			if (datafield.getName().equalsIgnoreCase(sColumn)) {
                				sDatasource=datafield.getDatasourceName();
                				break;
                			}
                		}
                		datafieldIterator=datafields.iterator();
                		while (datafieldIterator.hasNext()){
                			datafield=datafieldIterator.next();
                			if (datafield.getDatasourceName().equalsIgnoreCase(sDatasource)) {
                				setValue(datafield.getName(), "", null, nRow, true, false);
                			}
                		}
        				// The cleared cells are written back to the values before the editor
        				// reopens, so the stored row matches what is shown.
        				writeValues();
                        FormTableEditor editor=(FormTableEditor)table.getCellEditor(nRow, nColumn);
        				table.changeSelection(nRow, nColumn, false, false);
        				table.editCellAt(nRow, nColumn);
        				return;
                    }
        
                    else if (e.getKeyCode()==KeyEvent.VK_TAB || e.getKeyCode()==KeyEvent.VK_RIGHT || e.getKeyCode()==KeyEvent.VK_LEFT || e.getKeyCode()==KeyEvent.VK_KP_LEFT || e.getKeyCode()==KeyEvent.VK_KP_RIGHT) {
						// Formulas for the selected row are recomputed on every Tab or horizontal
						// arrow key, before the Tab logic below.
						if (getPanelPart()!=null) ((FormPanelPart)getPanelPart()).computeAllFormulas(table.getSelectedRow());
						// Only a Tab without Shift or Alt is handled here. Arrow keys stop after
						// the formula recomputation and are then handled by the table's own key
						// bindings.
						if (e.getKeyCode()==KeyEvent.VK_TAB && e.getModifiers()!=InputEvent.SHIFT_MASK && e.getModifiers()!=InputEvent.ALT_MASK) {
		                    int nCurrentRow=table.getSelectedRow();
		                    int nCurrentColumn=table.getSelectedColumn();
		                    FormTableEditor editor=(FormTableEditor)table.getCellEditor(nCurrentRow, nCurrentColumn);
		                    // Stopping the editor commits its text to the model, so the value
		                    // checks and the lookup below see what was typed.
		                    editor.stopCellEditing();  //Hier lassen wir den Edit-Vorgang an der Stelle enden, um Lookups vorzubereiten
		                    Datafield datafield=editor.getDatafield();
		                    // Work is done only when the editor flagged a change: temporal fields
		                    // are normalised in place, and other fields start a lookup for the
		                    // datafield.
		                    if (editor.getValueChanged()) {
		                    	if (datafield.getDataType()==Datafield.TYPE_DATE ||  
		                    		datafield.getDataType()==Datafield.TYPE_DATETIME || 
		                    		datafield.getDataType()==Datafield.TYPE_TIME) 
		                    	{
		                            // Parsing and reformatting brings the text into the field's
		                            // pattern. Text that fails to parse leaves the cell unchanged
		                            // because the exception is swallowed.
		                            isAdjusting=true;
		                    		String sValue=(String)editor.getValue().getValue();
						            if (datafield.getDataType()==Datafield.TYPE_DATE) {
						            	try {
							            	Date selectedDate=dateFormat.parse(sValue);
					        	        	table.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
						            	}
						            	catch (Exception ignore) {
						            	}
						            }
						            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
						            	try {
	                                        Date selectedDate=dateTimeFormat.parse(sValue);
						            		table.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
						            	}
						            	catch (Exception ignore) {
						            	}
						            }
						            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
						            	try {
	                                        Date selectedDate=timeFormat.parse(sValue);
						            		table.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
						            	}
						            	catch (Exception ignore) {
						            	}
						            }
		                            isAdjusting=false;
		                    	}
		                    	else {
		                            int oldVerticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight();
		                    		// Offset of the bottom edge of the current row inside the
		                    		// visible area: the rows above and including it plus the
		                    		// header, minus the vertical scroll. For row 2, row height 19,
		                    		// header 20 and no scroll this is 19*3+20 = 77, and it is
		                    		// passed to lookup with the row height.
		                    		int verticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight()-tableScrollPane.getVerticalScrollBar().getValue();
		                    		lookup(datafield.getName(), verticalOffset, table.getRowHeight());
		                    	}
		                    }
		                    // Selection is read again after the editor and lookup work, then moved
		                    // one cell right, wrapping to column 0 of the next row at the last
		                    // column.
		                    int nRow=table.getSelectedRow();
		                    int nColumn=table.getSelectedColumn();
		                    if (e.getModifiers()==InputEvent.SHIFT_MASK) {
		                    	if (nColumn > 0) nColumn--;
		                    	else
		                    	if (nRow > 0) {
		                    		nRow--;
		                    		nColumn=table.getColumnCount()-1;
		                    	}
		                    }
		                    else {
			                    if (nColumn < table.getColumnCount()-1) nColumn++;
			                    else {
			                        if (nRow < table.getRowCount()-1) {
			                        	nRow++;
			                        	nColumn=0;
			                        }
			                        else {
			                            // On the last cell of the last row the values are written,
			                            // a new empty row is appended and the cursor lands on its
			                            // first cell. With 3 columns and 2 rows, a Tab on cell
			                            // (1,2) moves to (2,0).
			                            writeValues();
			                            addEmptyRow();
			                            nRow=table.getRowCount()-1;
			                            nColumn=0;
			                        }
			                    }
			                }
		                    table.changeSelection(nRow, nColumn, false, false);
		                    // Consuming the event keeps JTable's own Tab binding from moving the
		                    // selection a second time.
		                    e.consume();
                		}
           			}
                    else if (e.getKeyCode()==KeyEvent.VK_S && e.getModifiers()==InputEvent.CTRL_MASK) {  //Split 
                    	showSplit();
                    }
                    else {  //Alle anderen Keys
                        // Any other key marks the selected cell's editor as changed, which is what
                        // makes a later Tab normalise the value or start a lookup.
                        int nCurrentRow=table.getSelectedRow();
                        int nCurrentColumn=table.getSelectedColumn();
                        FormTableEditor editor=(FormTableEditor)table.getCellEditor(nCurrentRow, nCurrentColumn);
                        editor.setValueChanged(true);
                    }
                }
            }
		});		
		table.addFocusListener(new FocusListener(){
			// When the table gets focus outside edit mode, a synthetic click (id 500 is
			// MouseEvent.MOUSE_CLICKED) is sent to this element's own mouse listeners, so keyboard
			// focus has the same effect as clicking the element.
			public void focusGained(FocusEvent e){
				if (!isInEditMode) {
					MouseListener[] mouseListener=getMouseListeners();
					MouseEvent event=new MouseEvent(table, 500, System.currentTimeMillis(), 0, 0, 0, 1, false, 1);
					for (int i=0; i<mouseListener.length; i++) {
						mouseListener[i].mouseClicked(event);
					}
                    ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().registerContextualTaskGroup(contextualTaskGroup);
					// An empty table receives a row so there is always a cell to edit. If nothing
					// is selected and no editor is open, the selection jumps to the first cell.
					if (table.getRowCount()==0) addEmptyRow();
					if (table.getCellEditor()==null && table.getSelectedColumn()<0) {
						try {
							table.changeSelection(0, 0, false, true);
						}
						catch (Exception ex) {
							new ErrorHandler(ex).show();
						}
					}
				}
			}
			
			public void focusLost(FocusEvent e){
				// Leaving the table outside edit mode writes all values, so a focus change never
				// leaves typed values only in the model.
				if (!isInEditMode) writeValues();
			}
		});
		
		
		tableScrollPane.setAutoscrolls(false);
	    // adjustHeight switches this to AS_NEEDED once the row-scroll limit is exceeded, and back
	    // to NEVER otherwise.
	    tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);  //Hier sofort das Verhalten des ScrollBars p.a. erzwingen
		tableScrollPane.getViewport().setBackground(SystemColor.window);
		// Clicks on the empty viewport area below the rows select the element in edit mode and
		// otherwise append an empty row.
		tableScrollPane.getViewport().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
		        if (isInEditMode) {
		            ((FormPanelPart)getPanelPart()).selectElement(thisElement);
		        }
		        else {
		        	addEmptyRow();
	                ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().registerContextualTaskGroup(contextualTaskGroup);
		        }
			}
		});
		// The table gets tableModel itself as its model; the sort decorator is built on the same
		// model.
		sortDecorator=new SortDecorator(tableModel);
		table.setModel(tableModel);
		tableScrollPane.getViewport().add(table);
		
		
		rowHeaderTable.setModel(rowHeaderModel);
		rowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		rowHeaderTable.setRowHeight(table.getRowHeight());
		rowHeaderTable.setGridColor(table.getGridColor());
		rowHeaderTable.setShowVerticalLines(table.getShowVerticalLines());
		rowHeaderTable.setFont(table.getFont());
	    // Sharing the selection model means selecting a row number selects the data row and the
	    // reverse. Selection events from either table reach the listener added in
	    // refreshRenderersAndEditors.
	    rowHeaderTable.setSelectionModel(table.getSelectionModel());
	    rowHeaderTable.setPreferredSize(new Dimension(20, 1000));
		TableColumnModel rowHeaderColumnModel = rowHeaderTable.getColumnModel();
		TableColumn headerColumn=rowHeaderColumnModel.getColumn(0);
		headerColumn.setMaxWidth(20);
		headerColumn.setPreferredWidth(20);
		headerColumn.setResizable(false);
		// The null editor keeps the row-number cells from being edited; the renderer is tied to
		// the data table as its reference.
		headerColumn.setCellEditor(new TableCellNullEditor(new JTextField()));
		rowHeaderRenderer.setShowRowNumbers(true);
		rowHeaderRenderer.setReferenceTable(table);
		headerColumn.setCellRenderer(rowHeaderRenderer);

		TableCellRendererDecorator headerRenderer=new TableCellRendererDecorator(new DefaultTableCellRenderer());
        int nFontSize=GUIsettings.getSystemFontSize();
        headerRenderer.setFontSize(nFontSize);
		headerColumn.setHeaderRenderer(headerRenderer);

        JViewport rowHeaderViewport=new JViewport();
		rowHeaderViewport.setBackground(colorScheme.getWindowBackground());
		rowHeaderViewport.setView(rowHeaderTable);
		try {
			// A failure to size the header viewport is ignored, and the row header keeps its
			// default size.
			rowHeaderViewport.setPreferredSize(rowHeaderTable.getPreferredSize());
		}
		catch (Exception ignore){
		}
		rowHeaderViewport.setAutoscrolls(true);
		tableScrollPane.setRowHeaderView(rowHeaderViewport);
		// The header of the row-header table fills the scroll pane's upper left corner, above the
		// row numbers and level with the column headers.
		tableScrollPane.add(rowHeaderTable.getTableHeader(), JScrollPane.UPPER_LEFT_CORNER);

		
		// The table pane never scrolls vertically on its own by default. Wheel events are
		// therefore passed on, as copies made by cloneEvent, to the form's outer scroll pane, so
		// the wheel scrolls the whole form while over the table.
		tableScrollPane.addMouseWheelListener(new MouseWheelListener(){
			public void mouseWheelMoved(MouseWheelEvent e){
				if (getPanelPart()!=null) {
					JScrollPane parent=((FormPanelPart)getPanelPart()).getFormPanel().getFormScrollPane();
					parent.dispatchEvent(cloneEvent(e));
				}
			}			
		});

				
		
		// The split table repeats the main table set-up with its own key bindings; it has no focus
		// listener and no edit-mode check.
		splitTable.setGridColor(colorScheme.getBorderColor());
		splitTable.setShowVerticalLines(false);
		splitTable.setRowHeight((int)(19.0*GUIsettings.getScale()));
		splitTable.setFont(GUIsettings.getSystemFont());
		splitTable.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                // Same Alt+N and Alt+D shortcuts as the main table, acting on split rows.
                if (e.getKeyCode()==KeyEvent.VK_N && e.getModifiers()==InputEvent.ALT_MASK) {
                    addEmptySplitRow();
                }
                else if (e.getKeyCode()==KeyEvent.VK_D && e.getModifiers()==InputEvent.ALT_MASK) {
                    deleteSelectedSplitRow();
                }
                else if (e.getKeyCode()==KeyEvent.VK_S && e.getModifiers()==InputEvent.CTRL_MASK) {
                	// Ctrl+S finishes the split only while the Done button is enabled, which
                	// computeSplitSum allows once every split-sum column balances.
                	if (splitDoneButton.isEnabled()) splitDone();
                }
                else if (e.getKeyCode()==KeyEvent.VK_A && e.getModifiers()==InputEvent.CTRL_MASK) {
                	// Ctrl+A abandons the split: both split models are emptied and the main table
                	// is shown again, the same as the Cancel button.
                	splitRowHeaderModel.setRowCount(0);
                	splitTableModel.setRowCount(0);
                	showTable();
                }
                else if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
                    // Escape runs the same datasource clearing as the main table, without writing
                    // the values afterwards.
                    int nColumn=splitTable.getSelectedColumn();
                    int nRow=splitTable.getSelectedRow();
                    String sColumn=splitTable.getColumnName(nColumn);
                    String sDatasource=new String();
                    Vector<Datafield> datafields=getDatafields();
                    Iterator<Datafield> datafieldIterator=datafields.iterator();
                    Datafield datafield=null;
            		while (datafieldIterator.hasNext()){
            			datafield=datafieldIterator.next();
            			if (datafield.getName().equalsIgnoreCase(sColumn)) {
            				sDatasource=datafield.getDatasourceName();
            				break;
            			}
            		}
            		datafieldIterator=datafields.iterator();
            		while (datafieldIterator.hasNext()){
            			datafield=datafieldIterator.next();
            			if (datafield.getDatasourceName().equalsIgnoreCase(sDatasource)) {
            				setValue(datafield.getName(), "", null, nRow, true, false);
            			}
            		}
                    FormTableEditor editor=(FormTableEditor)splitTable.getCellEditor(nRow, nColumn);
        			splitTable.changeSelection(nRow, nColumn, false, false);
        			splitTable.editCellAt(nRow, nColumn);
        			return;
                }
                else if (e.getKeyCode()==KeyEvent.VK_TAB || e.getKeyCode()==KeyEvent.VK_RIGHT || e.getKeyCode()==KeyEvent.VK_LEFT || e.getKeyCode()==KeyEvent.VK_KP_LEFT || e.getKeyCode()==KeyEvent.VK_KP_RIGHT) {
                    // Only Tab is handled here; arrow keys fall through to the table's default
                    // handling.
                    if (e.getKeyCode()==KeyEvent.VK_TAB) {
	                    int nCurrentRow=splitTable.getSelectedRow();
	                    int nCurrentColumn=splitTable.getSelectedColumn();
	                    // With no split rows, a row is created before the editor lookup. The
	                    // lookup then uses the first cell of that new row.
	                    if (splitTable.getRowCount()==0) {
	                    	addEmptySplitRow();
	                    	splitTable.changeSelection(0, 0, false, false);
	                    	nCurrentRow=0;
	                    	nCurrentColumn=0;
	                    }
	                    FormTableEditor editor=(FormTableEditor)splitTable.getCellEditor(nCurrentRow, nCurrentColumn);
	                    editor.stopCellEditing();  //Hier lassen wir den Edit-Vorgang an der Stelle enden, um Lookups vorzubereiten
	                    Datafield datafield=editor.getDatafield();
	                    // In the split table only temporal values are normalised at this point;
	                    // lookups for split rows are started by the split editor key adapter
	                    // instead.
	                    if (editor.getValueChanged()) {
	                    	if (datafield.getDataType()==Datafield.TYPE_DATE ||  
	                    		datafield.getDataType()==Datafield.TYPE_DATETIME || 
	                    		datafield.getDataType()==Datafield.TYPE_TIME) 
	                    	{
	                            isAdjusting=true;
	                    		String sValue=(String)editor.getValue().getValue();
					            if (datafield.getDataType()==Datafield.TYPE_DATE) {
					            	try {
						            	Date selectedDate=dateFormat.parse(sValue);
					        	        splitTable.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
					            	}
					            	catch (Exception ignore) {
					            	}
					            }
					            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
					            	try {
                                        Date selectedDate=dateTimeFormat.parse(sValue);
					            		splitTable.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
					            	}
					            	catch (Exception ignore) {
					            	}
					            }
					            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
					            	try {
	                                    Date selectedDate=timeFormat.parse(sValue);
					            		splitTable.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
					            	}
					            	catch (Exception ignore) {
					            	}
					            }
	                            isAdjusting=false;
	                    	}
	                    }
	                    // Navigation follows the main table: right with wrap to the next row, and
	                    // on the last cell of the last row a new split row is appended and
	                    // selected.
	                    int nRow=splitTable.getSelectedRow();
	                    int nColumn=splitTable.getSelectedColumn();
	                    if (e.getModifiers()==InputEvent.SHIFT_MASK) {
	                    	if (nColumn > 0) nColumn--;
	                    	else
	                    	if (nRow > 0) {
	                    		nRow--;
	                    		nColumn=splitTable.getColumnCount()-1;
	                    	}
	                    }
	                    else {
		                    if (nColumn < splitTable.getColumnCount()-1) nColumn++;
		                    else {
		                        if (nRow < splitTable.getRowCount()-1) {
		                        	nRow++;
		                        	nColumn=0;
		                        }
		                        else {
		                            writeValues();
		                            addEmptySplitRow();
		                            nRow=splitTable.getRowCount()-1;
		                            nColumn=0;
		                        }
		                    }
		                }
	                    splitTable.changeSelection(nRow, nColumn, false, false);
	                    e.consume();
	                }
           		}
			}
		});
		splitTableScrollPane.setAutoscrolls(false);
	    splitTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);  //Hier sofort das Verhalten des ScrollBars p.a. erzwingen
		splitTableScrollPane.getViewport().setBackground(SystemColor.window);
		splitTableScrollPane.getViewport().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				// Clicking below the split rows appends a split row and makes the split ribbon
				// group current.
				addEmptySplitRow();
                ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().registerContextualTaskGroup(splitContextualTaskGroup);
			}
		});
		splitSortDecorator=new SortDecorator(splitTableModel);
		splitTable.setModel(splitTableModel);
		splitTable.setModel(splitTableModel);
		splitTableScrollPane.getViewport().add(splitTable);
		
		
		splitRowHeaderTable.setModel(splitRowHeaderModel);
		splitRowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		splitRowHeaderTable.setRowHeight(splitTable.getRowHeight());
		splitRowHeaderTable.setGridColor(splitTable.getGridColor());
		splitRowHeaderTable.setShowVerticalLines(splitTable.getShowVerticalLines());
		splitRowHeaderTable.setFont(splitTable.getFont());
		// The split row header shares the split table's selection model, as in the main table.
		splitRowHeaderTable.setSelectionModel(splitTable.getSelectionModel());
		TableColumnModel splitRowHeaderColumnModel = splitRowHeaderTable.getColumnModel();
		TableColumn splitHeaderColumn=splitRowHeaderColumnModel.getColumn(0);
		splitHeaderColumn.setMaxWidth(20);
		splitHeaderColumn.setCellEditor(new TableCellNullEditor(new JTextField()));
		splitRowHeaderRenderer.setShowRowNumbers(true);
		splitRowHeaderRenderer.setReferenceTable(splitTable);
		splitHeaderColumn.setCellRenderer(splitRowHeaderRenderer);
		
		// The split row-header column gets its own header decorator, and its header gets a mouse
		// adapter that receives both split tables.
		SplitColumnHeaderDecorator splitHeaderRenderer=new SplitColumnHeaderDecorator(new DefaultTableCellRenderer());
		splitHeaderColumn.setHeaderRenderer(splitHeaderRenderer);
		JTableHeader splitHeader=splitRowHeaderTable.getTableHeader();
		splitHeader.addMouseListener(new SplitTableRowHeaderMouseAdapter(splitRowHeaderTable, splitTable));

        JViewport splitRowHeaderViewport=new JViewport();
		splitRowHeaderViewport.setBackground(colorScheme.getWindowBackground());
		splitRowHeaderViewport.setView(splitRowHeaderTable);
		try {
			splitRowHeaderViewport.setPreferredSize(splitRowHeaderTable.getPreferredSize());
		}
		catch (Exception ignore){
		}
		splitRowHeaderViewport.setAutoscrolls(true);
		splitTableScrollPane.setRowHeaderView(splitRowHeaderViewport);
		splitTableScrollPane.add(splitRowHeaderTable.getTableHeader(), JScrollPane.UPPER_LEFT_CORNER);

		
		// Wheel events over the split table also go to the form's outer scroll pane.
		splitTableScrollPane.addMouseWheelListener(new MouseWheelListener(){
			public void mouseWheelMoved(MouseWheelEvent e){
				if (getPanelPart()!=null) {
					JScrollPane parent=((FormPanelPart)getPanelPart()).getFormPanel().getFormScrollPane();
					parent.dispatchEvent(cloneEvent(e));
				}
			}			
		});

	}

	
	/**
	 * Builds the extra ribbon band of the main table task with lookup, sum and split buttons.
	 * Resize policies are listed from the full layout down to icons only, so the band can shrink
	 * with the window.
	 */
	private JRibbonBand getAdditionalActionBand(){
		JRibbonBand actionBand=new JRibbonBand(translator.translate("Erweitert"), new EmptyResizableIcon(32));
		JCommandButton lookupButton=new JCommandButton(translator.translate("Suche"), colorScheme.getSvgIcon("magnifying_glass.svg", new Dimension(32,32)));
		lookupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Lookup acts on whatever element the panel part has selected; any exception, such
				// as having no cell open for editing, is swallowed.
				BasicFormElement formElement=((FormPanelPart)getPanelPart()).getSelectedElement();
				try {
					formElement.lookup();
				}
				catch (Exception ignore) {}			
			}
		});
		lookupButton.setVGapScaleFactor(1.2f);
		actionBand.addCommandButton(lookupButton, RibbonElementPriority.TOP);
		JCommandButton sumButton=new JCommandButton(translator.translate("Summe einfügen"), 
    			ImageWrapperResizableIcon.getIcon(MyImage.getImage("table_insertsum.png"), new Dimension(32, 32)));
		sumButton.setActionKeyTip("A");
		// The sum button appends a row of null cells to the table's model and a matching
		// row-header row holding 1 instead of the 0 used by addEmptyRow.
		sumButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				DefaultTableModel tableModel=(DefaultTableModel)table.getModel();
				int nColumns=tableModel.getColumnCount();
                Object[] newRow=new Object[nColumns];
				tableModel.addRow(newRow);
				if (rowHeaderTable!=null) {
					Object[] newHeaderRow=new Object[1];
					newHeaderRow[0]=new Integer(1);
					((DefaultTableModel)rowHeaderTable.getModel()).addRow(newHeaderRow);
				}
			}
		});
		actionBand.addCommandButton(sumButton, RibbonElementPriority.TOP);

    	// Kept in a field because the "row-split" property hides or shows it; its key tip is S and
    	// its tooltip names Ctrl+S.
    	splitButton=new JCommandButton(translator.translate("Zeile splitten"), 
    			ImageWrapperResizableIcon.getIcon(MyImage.getImage("table_splitrow.png"), new Dimension(32, 32)));
    	splitButton.setActionKeyTip("S");
		RichTooltip splitTooltip=new RichTooltip();
		splitTooltip.setTitle(translator.translate("Tabellenzeile aufteilen (Split)"));
		splitTooltip.addDescriptionSection(translator.translate("Sie können hier die markierte Tabellenzeile in mehrere Zeilen aufteilen, wobei ein im Formular festgelegter Spalten-Wert als Summe durch die neuen Zeilen erreicht werden muss."));
		splitTooltip.addDescriptionSection(translator.translate("Dieser Button ist unsichtbar, wenn ein Tabellen-Element keinen Split zulässt."));
		splitTooltip.addFooterSection(translator.translate("Tastenkürzel Strg + S (Starten und Beenden der Splitfunktion)"));
		splitButton.setActionRichTooltip(splitTooltip);
		splitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				try {
					// Open editing is committed first, so the split headers built by showSplit
					// show the latest text.
					table.getCellEditor().stopCellEditing();
				}
				catch (Exception ignore) {}
				int nRow=table.getSelectedRow();
				// The split opens only with a selected row, since showSplit reads the values of
				// that row.
				if (nRow>-1) {
					DefaultTableModel tableModel=(DefaultTableModel)table.getModel();
					int nColumns=tableModel.getColumnCount();
	                Object[] newRow=new Object[nColumns];
	                for (int i=0; i<newRow.length; i++) {
	                	try {
	                		Object value=tableModel.getValueAt(nRow, i);
		                	newRow[i]=value;
	                	}
	                	catch (Exception ignore) {
	                	}
	                }
	                showSplit();
				}
				
			}
		});
		actionBand.addCommandButton(splitButton, RibbonElementPriority.TOP);
		List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
		resizePolicies.add(new CoreRibbonResizePolicies.Mirror(actionBand.getControlPanel()));
		resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(actionBand.getControlPanel()));
		resizePolicies.add(new IconRibbonBandResizePolicy(actionBand.getControlPanel()));
		actionBand.setResizePolicies(resizePolicies);
		return actionBand;
	}
	
	
	/**
	 * Adds a column named after the datafield and, when the field has a key name, a second column
	 * for the key, to both models. Model column order follows call order: field A with key A_ID
	 * and then field B give columns A, A_ID, B.
	 */
	void setDatafield(Datafield datafield){
		super.setDatafield(datafield);
		tableModel.addColumn(datafield.getName());
		if (datafield.getKeyName()!=null && datafield.getKeyName().length()>0) {
			tableModel.addColumn(datafield.getKeyName());
		}
		splitTableModel.addColumn(datafield.getName());
		if (datafield.getKeyName()!=null && datafield.getKeyName().length()>0) {
			splitTableModel.addColumn(datafield.getKeyName());
		}
		try {
			// Only the first row-lock datafield counts. It takes the last added column, which is
			// the key column when the field has a key, so A with key A_ID and the flag gives
			// column 1.
			if (datafield.getRowLock() && rowLockColumn==-1) {
				rowLockColumn=tableModel.getColumnCount()-1;
				table.setRowLockColumn(rowLockColumn);
			}
		}
		catch (Exception ignore) {}
	}

	
	/**
	 * Replaces only the main table model with an empty one and attaches modelListener to it; the
	 * split model and rowLockColumn keep their state.
	 */
	void removeDatafields(){
		tableModel=new DefaultTableModel();
		tableModel.addTableModelListener(modelListener);
		table.setModel(tableModel);
	}

	
	/**
	 * Fits both tables to the current datafields in four steps: per-column editors and renderers
	 * for the main table, the same for the split table, minimum widths from the fields' maximum
	 * lengths, then removal of columns that must not be shown. Columns are only queued during the
	 * loops, because removing from the column model while indexing it would shift later indexes.
	 */
	public void refreshRenderersAndEditors() {
		if (scrollable) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			splitTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		else {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			splitTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		// A single split anchor among the datafields gives every main column a header that can
		// show sums; otherwise plain headers at the system font size are used.
		boolean bSumHeader=false;
		Iterator<Datafield> datafieldIterator=this.getDatafields().iterator();
		Datafield datafield=null;
		while (datafieldIterator.hasNext()) {
			datafield=datafieldIterator.next();
			if (datafield.getSplitAnchor()) bSumHeader=true;
		}
		TableColumnModel columnModel=table.getColumnModel();
		int nTotalFieldLength=0;
		Vector<TableColumn> columnsToRemove=new Vector<TableColumn>();
		for (int i=0; i<columnModel.getColumnCount(); i++) {
			TableColumn column=columnModel.getColumn(i);
	        String sColumnName=(String)column.getIdentifier();
	        datafield=getDatafield(sColumnName);
	        int nFontSize=GUIsettings.getSystemFontSize();
	        
	        if (bSumHeader) {
		        ColumnHeaderDecoratorWithSums headerRenderer=new ColumnHeaderDecoratorWithSums(new DefaultTableCellRenderer());
			    column.setHeaderRenderer(headerRenderer);
	        }
	        else {
	        	TableCellRendererDecorator headerRenderer=new TableCellRendererDecorator(new DefaultTableCellRenderer());
	        	headerRenderer.setFontSize(GUIsettings.getSystemFontSize());
			    column.setHeaderRenderer(headerRenderer);
	        }
	        
	        // Columns without a datafield, hidden fields and key columns stay in the model, so
	        // values and keys keep flowing through writeValues, but they are taken out of the
	        // view.
	        if (datafield==null) {
	            columnsToRemove.addElement(column);
	        }
	        else if (datafield.getHidden()) {
				columnsToRemove.addElement(column);
	        }
	        else if (datafield.getKeyName().equals(sColumnName)) {
				columnsToRemove.addElement(column);
	        }
	        else {
				// Maximum lengths of visible fields are summed to share out the width later,
				// though the total used there is the one recomputed in the split loop.
				nTotalFieldLength+=datafield.getMaxLength();
		        // Each visible column gets its own editor, shared by all rows of that column, so
		        // per-editor state such as the changed flag belongs to the column.
		        FormTableEditor editor=new FormTableEditor();
		        editor.setTableFormElement(this);
		        editor.setEditable(datafield.getEditable());
		        editor.setFontSize(nFontSize);
		        // An editor offers a lookup when the field names a datasource, whether or not the
		        // field is editable.
		        if (datafield.getDatasourceName()!=null && datafield.getDatasourceName().length()>0) {
		        	editor.setHasLookup(true);
		        }
		        editor.setDatafield(datafield);
		        if (datafield.getDataType()==Datafield.TYPE_DATE ||  
		        	datafield.getDataType()==Datafield.TYPE_DATETIME || 
		        	datafield.getDataType()==Datafield.TYPE_TIME) 
		        {
			        editor.addKeyListener(new NumericKeyListener());
		        }
		        // Handles keys typed into an open cell editor. Ctrl+Tab leaves the table for the
		        // next form field, Tab or Enter commits and moves on, F2 or Ctrl+Down opens a
		        // lookup or a calendar, Escape clears the datasource group, and Ctrl+S opens the
		        // split.
		        KeyAdapter tableEditorKeyAdapter=new KeyAdapter(){
		            public void keyPressed(KeyEvent e){
		                if (e.getKeyCode()==KeyEvent.VK_TAB && e.getModifiers()==InputEvent.CTRL_MASK) {
		                	((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().moveFocusToNextField(table);
		                	e.consume();
		                }
		                else if (e.getKeyCode()==KeyEvent.VK_TAB && e.getModifiers()!=InputEvent.SHIFT_MASK || e.getKeyCode()==KeyEvent.VK_ENTER) {
		                    editor.stopCellEditing();  //Hier lassen wir den Edit-Vorgang enden, um Lookups vorzubereiten
		            		Datafield datafield=editor.getDatafield();
		                    if (editor.getValueChanged()) {
		                    	if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
		                    		datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
		                    		datafield.getDataType()!=Datafield.TYPE_TIME) 
		                    	{
		                    		int nCurrentRow=table.getSelectedRow();
		                            int oldVerticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight();
		                    		int verticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight()-tableScrollPane.getVerticalScrollBar().getValue();
		                    		lookup(datafield.getName(), verticalOffset, table.getRowHeight());
		                    	}
		                    }
		                    int nRow=table.getSelectedRow();
		                    int nColumn=table.getSelectedColumn();
		                    if (e.getModifiers()==InputEvent.SHIFT_MASK) {
		                    	if (nColumn > 0) nColumn--;
		                    	else
		                    	if (nRow > 0) {
		                    		nRow--;
		                    		nColumn=table.getColumnCount()-1;
		                    	}
		                    }
		                    else {
			                    // Moving one column right also writes the values here, unlike the
			                    // table-level Tab handling, so each finished cell reaches the
			                    // stored values at once.
			                    if (nColumn < table.getColumnCount()-1) {
			                    	nColumn++;
		                            writeValues();
			                    }
			                    else {
			                        if (nRow < table.getRowCount()-1) {
			                        	nRow++;
			                        	nColumn=0;
			                        }
			                        else {
			                            writeValues();
			                            addEmptyRow();
			                            nRow=table.getRowCount()-1;
			                            nColumn=0;
			                        }
			                    }
			                }
		                    table.changeSelection(nRow, nColumn, false, false);
		                    e.consume();
		                }
		                else if (e.getKeyCode()==KeyEvent.VK_F2 ||  e.getKeyCode()==KeyEvent.VK_DOWN && e.getModifiers()==InputEvent.CTRL_MASK) {
		                    FormTableEditor currentEditor=(FormTableEditor)table.getCellEditor();
		                    int nCurrentRow=table.getSelectedRow();
		                    int nCurrentColumn=table.getSelectedColumn();
		                    try {
		                    	currentEditor.stopCellEditing();
		                    }
		                    catch(Exception ignore) {
		                    }
		                	// The editor is null when no cell was being edited; the first stop
		                	// above then fails silently and this branch is skipped.
		                	if (currentEditor!=null) {
		                		try {  //Wenn es wirklich keinen Text gibt, ist die currentEditor-Variable nicht aktuell...
		                			currentEditor.stopCellEditing();
		                		}
		                		catch (Exception ignore) {
		                		}
		            			// The row is written before the lookup or calendar, so they work
		            			// on the stored values of this row.
		            			writeValues(nCurrentRow);
		                		Datafield datafield=currentEditor.getDatafield();
		                    	if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
		                    		datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
		                    		datafield.getDataType()!=Datafield.TYPE_TIME) 
		                    	{
		                    		int oldVerticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight();
		                    		int verticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight()-tableScrollPane.getVerticalScrollBar().getValue();
		                    		lookup(datafield.getName(), verticalOffset, table.getRowHeight());
		                    	}
		                    	else {
		                    		// The calendar result replaces the cell in the field's
		                    		// pattern. A cancelled calendar returns null and the cell
		                    		// stays as it was.
		                    		Date selectedDate=showCalendarPanel(datafield);
		                    		if (selectedDate!=null) {
				                    	try {
				                    		table.getCellEditor().stopCellEditing();
				                    	}
				                    	catch (Exception ignore){
				                    	}
		                    			isAdjusting=true;
							            if (datafield.getDataType()==Datafield.TYPE_DATE) {
		        	                        table.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
							            	table.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
							            	table.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
		                                isAdjusting=false;
		                    		}
		                    	}
		                    	// The row is written once more so a date picked in the calendar
		                    	// reaches the stored values.
		                    	writeValues(nCurrentRow);
		                	}
		                }
		                else if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
		                    // Same datasource clearing as the table-level Escape, but the editor
		                    // is not reopened afterwards.
		                    int nColumn=table.getSelectedColumn();
		                    int nRow=table.getSelectedRow();
		                    String sColumn=table.getColumnName(nColumn);
		                    String sDatasource=new String();
		                    Vector<Datafield> datafields=getDatafields();
		                    Iterator<Datafield> datafieldIterator=datafields.iterator();
		                    Datafield datafield=null;
		            		while (datafieldIterator.hasNext()){
		            			datafield=datafieldIterator.next();
		            			if (datafield.getName().equalsIgnoreCase(sColumn)) {
		            				sDatasource=datafield.getDatasourceName();
		            				break;
		            			}
		            		}
		            		datafieldIterator=datafields.iterator();
		            		while (datafieldIterator.hasNext()){
		            			datafield=datafieldIterator.next();
		            			if (datafield.getDatasourceName().equalsIgnoreCase(sDatasource)) {
		            				setValue(datafield.getName(), "", null, nRow, true, false);
		            			}
		            		}
		            		writeValues();
		        			table.changeSelection(nRow, nColumn, false, false);
		        			return;
		                }
		                else if (e.getKeyCode()==KeyEvent.VK_S && e.getModifiers()==InputEvent.CTRL_MASK) {  //Split 
		                	showSplit();
		                }
		            }
				};
	            editor.addKeyListener(tableEditorKeyAdapter);
		        // A click on the editor's icon strip acts like F2. For right-aligned editors the
		        // strip is the leftmost 14 pixels, otherwise the rightmost 15, so on a 100 pixel
		        // wide left-aligned editor clicks beyond x = 85 count.
		        editor.addMouseListener(new MouseAdapter(){
		        	public void mouseClicked(MouseEvent e){
			            Point clickPoint=e.getPoint();
	                    FormTableEditor currentEditor=(FormTableEditor)table.getCellEditor();
	                    int nCurrentRow=table.getSelectedRow();
	                    int nCurrentColumn=table.getSelectedColumn();
			            int nWidth=currentEditor.getWidth();
			            if (currentEditor.getHorizontalAlignment()==SwingConstants.RIGHT) {
				            if (clickPoint.getX()<14) {  //Mauspunkt auf dem Icon?
				            	try {
				                    currentEditor.stopCellEditing();
				            	}
				            	catch(Exception ignore) {
				            	}
				            	writeValues(nCurrentRow);
				                Datafield datafield=currentEditor.getDatafield();
			            		if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
			            			datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
			            			datafield.getDataType()!=Datafield.TYPE_TIME) 
			                	{
		                    		int oldVerticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight();
			            			int verticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight()-tableScrollPane.getVerticalScrollBar().getValue();
			            			lookup(datafield.getName(), verticalOffset, table.getRowHeight());
			            		}
			            		else {
		                    		Date selectedDate=showCalendarPanel(datafield);
		                    		if (selectedDate!=null) {
		                    			try {
				                    		table.getCellEditor().stopCellEditing();
		                    			}
		                    			catch (Exception ignore) {}
		                    			isAdjusting=true;
							            if (datafield.getDataType()==Datafield.TYPE_DATE) {
		                    				table.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
							            	table.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
							            	table.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
		                                isAdjusting=false;
		                    		}
		                    	}
				            	writeValues(nCurrentRow);
				            }
			            }
			            else {
				            if (clickPoint.getX()>nWidth-15) {   //Mauspunkt auf dem Icon?
				            	try {
				                    currentEditor.stopCellEditing();
				            	}
				            	catch(Exception ignore) {
				            	}
				            	writeValues(nCurrentRow);
				                Datafield datafield=currentEditor.getDatafield();
			            		if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
			            			datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
			            			datafield.getDataType()!=Datafield.TYPE_TIME) 
			                	{
		                    		int oldVerticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight();
			            			int verticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight()-tableScrollPane.getVerticalScrollBar().getValue();
			            			lookup(datafield.getName(), verticalOffset, table.getRowHeight());
			            		}
			            		else {
		                    		Date selectedDate=showCalendarPanel(datafield);
		                    		if (selectedDate!=null) {
		                    			try {
				                    		table.getCellEditor().stopCellEditing();
		                    			}
		                    			catch (Exception ignore) {}
		                    			isAdjusting=true;
							            if (datafield.getDataType()==Datafield.TYPE_DATE) {
		                    				table.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
							            	table.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
							            	table.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
		                                isAdjusting=false;
		                    		}
		                    	}
				            	writeValues(nCurrentRow);
				            }
			            }
		        	}
		        });
		        
	            editor.addFocusListener(new FocusListener(){
		        	public void focusGained(FocusEvent e){
		        	}
		        	
		        	// When a temporal editor loses focus, its text is parsed with elementUtilities
		        	// and rewritten in the field's pattern; text that parseDate returns as null is
		        	// kept. Every editor then writes the values.
		        	public void focusLost(FocusEvent e){
		        		FormTableEditor currentEditor=(FormTableEditor)e.getSource();
		        		if (currentEditor==null) return;
		            	Datafield datafield=currentEditor.getDatafield();
		            	if (datafield.getDataType()==Datafield.TYPE_DATE || 
		            		datafield.getDataType()==Datafield.TYPE_DATETIME || 
		            		datafield.getDataType()==Datafield.TYPE_TIME) 
		            	{
		                	try {
								String sValue=currentEditor.getText();
								if (sValue!=null) {
									Date dateValue=elementUtilities.parseDate(sValue, datafield.getDataType());
									if (dateValue!=null) {
										if (datafield.getDataType()==Datafield.TYPE_DATE) {
											sValue=dateFormat.format(dateValue);
										}
										else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
											sValue=dateTimeFormat.format(dateValue);
										}
										else if (datafield.getDataType()==Datafield.TYPE_TIME) {
											sValue=timeFormat.format(dateValue);
										}
									}
					            	currentEditor.setText(sValue);
								}
		                	}
		                	catch (Exception ignore) {
		                		new ErrorHandler(ignore).show();
		                	}
		            	}
	            		writeValues();
		        	}
		        });
		        
		        // Both the end and the cancellation of an edit write the values, so the stored
		        // values follow the model after either.
		        editor.addCellEditorListener(new CellEditorListener(){
			        public void editingStopped(ChangeEvent e){
			        	writeValues();
			        }
			        
			        public void editingCanceled(ChangeEvent e){
			        	writeValues();
			        }
		        });
		        column.setCellEditor(editor);
	        }
	        // No datafield gives a plain renderer and temporal types get a calendar renderer.
	        // Other types get a typed renderer that shows the lookup mark only when the field has
	        // a datasource and is editable.
	        if (datafield==null) {
				FormTableRenderer renderer=new FormTableRenderer();
				renderer.setFontSize(nFontSize);
				column.setCellRenderer(renderer);
	        }
	        else {
		        int nType=datafield.getDataType();
		        if (nType==Datafield.TYPE_DATE ||  
		        	nType==Datafield.TYPE_DATETIME ||  
		        	nType==Datafield.TYPE_TIME) 
				{
		            FormTableCalendarRenderer calendarRenderer=new FormTableCalendarRenderer();
		            calendarRenderer.setDatatype(nType);
					column.setCellRenderer(calendarRenderer);
				}
				else {
					FormTableRenderer renderer=new FormTableRenderer();
					renderer.setFontSize(nFontSize);
					renderer.setDatatype(nType);
			        if (datafield.getDatasourceName()!=null && datafield.getDatasourceName().length()>0 && datafield.getEditable()) {
			        	renderer.setHasLookup(true);
			        }
					column.setCellRenderer(renderer);
				}
	        } 
		}
		
		// Column order is fixed because column widths are saved and restored by position, and
		// showSplit pairs main and split columns by position.
		table.getTableHeader().setReorderingAllowed(false);

		// Same pass for the split table. Every split column gets a SplitColumnHeaderDecorator,
		// which addEmptySplitRow, showSplit and computeSplitSum cast to.
		TableColumnModel splitColumnModel=splitTable.getColumnModel();
		// The width total is restarted here, so the minimum widths below come from the split
		// table's visible fields.
		nTotalFieldLength=0;
		Vector<TableColumn> splitColumnsToRemove=new Vector<TableColumn>();
		for (int i=0; i<splitColumnModel.getColumnCount(); i++) {
			TableColumn column=splitColumnModel.getColumn(i);
	        SplitColumnHeaderDecorator headerRenderer=new SplitColumnHeaderDecorator(new DefaultTableCellRenderer());
	        int nFontSize=GUIsettings.getSystemFontSize();
		    column.setHeaderRenderer(headerRenderer);
	        String sColumnName=(String)column.getIdentifier();
	        datafield=getDatafield(sColumnName);
	        if (datafield==null) {
	        	splitColumnsToRemove.addElement(column);
	        }
	        else if (datafield.getHidden()) {
				splitColumnsToRemove.addElement(column);
	        }
	        else if (datafield.getKeyName().equals(sColumnName)) {
				splitColumnsToRemove.addElement(column);
	        }
	        else {
				nTotalFieldLength+=datafield.getMaxLength();
		        FormTableEditor splitEditor=new FormTableEditor();
		        splitEditor.setTableFormElement(this);
		        splitEditor.setEditable(datafield.getEditable());
		        splitEditor.setFontSize(nFontSize);
		        if (datafield.getDatasourceName()!=null && datafield.getDatasourceName().length()>0) {
		        	splitEditor.setHasLookup(true);
		        }
		        splitEditor.setDatafield(datafield);
		        if (datafield.getDataType()==Datafield.TYPE_DATE ||  
		        	datafield.getDataType()==Datafield.TYPE_DATETIME || 
		        	datafield.getDataType()==Datafield.TYPE_TIME) 
		        {
			        FormCalendarField calendarField=new FormCalendarField();
			        splitEditor.addKeyListener(calendarField.getNumericKeyListener());
		        }
		        
		        // Split editor keys: Tab or Enter with any modifiers commits the edit. A changed
		        // value then either starts a lookup on a copy of the form values that holds the
		        // current split row, or is normalised as a temporal value, and the split sums are
		        // recomputed before the cursor moves on.
		        KeyAdapter splitEditorKeyAdapter=new KeyAdapter(){
		            public void keyPressed(KeyEvent e){
			            if (e.getKeyCode()==KeyEvent.VK_TAB || e.getKeyCode()==KeyEvent.VK_ENTER) {  //Tab
			                splitEditor.stopCellEditing();  //Hier lassen wir den Edit-Vorgang enden, um Lookups vorzubereiten
		            		Datafield datafield=splitEditor.getDatafield();
		                    if (splitEditor.getValueChanged()) {
			            		if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
			            			datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
			            			datafield.getDataType()!=Datafield.TYPE_TIME) 
			            		{
			            			int nCurrentRow=splitTable.getSelectedRow();
			                    	// The offset here is not reduced by the scroll value, unlike
			                    	// in the main table.
			                    	int verticalOffset=splitTable.getRowHeight()*(nCurrentRow+1)+splitTable.getTableHeader().getHeight();
			                    	try {
										// createValueSetForSplitLookup gives the lookup the split
										// row's values instead of the main table row.
										lookup(createValueSetForSplitLookup(), datafield.getName(), verticalOffset, splitTable.getRowHeight());
									}
			                    	catch (Exception ex) {
			                    		new ErrorHandler(ex).show();
									}
			            		}
			            		else {
				                    isAdjusting=true;
				            		String sValue=(String)splitEditor.getValue().getValue();
				                    int nCurrentRow=splitTable.getSelectedRow();
				                    int nCurrentColumn=splitTable.getSelectedColumn();
					            	if (datafield.getDataType()==Datafield.TYPE_DATE) {
						            	try {
							            	Date selectedDate=dateFormat.parse(sValue);
			        			        	splitTable.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
						            	}
						            	catch (Exception ignore) {
						            	}
					            	}
					                else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
					                	try {
                                            Date selectedDate=dateTimeFormat.parse(sValue);
				                			splitTable.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
					                	}
					                	catch (Exception ignore) {
					                	}
					                }
					                else if (datafield.getDataType()==Datafield.TYPE_TIME) {
					                	try {
                                            Date selectedDate=timeFormat.parse(sValue);
					                		splitTable.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
					                	}
				                		catch (Exception ignore) {
				                		}
					                }
				                    isAdjusting=false;
			            		}
			            		// Sums are recomputed after each changed value, so the header
			            		// rests and the Done button follow the input.
			            		computeSplitSum();
		                    }
		                    int nRow=splitTable.getSelectedRow();
		                    int nColumn=splitTable.getSelectedColumn();
		                    if (e.getModifiers()==InputEvent.SHIFT_MASK) {
		                    	if (nColumn > 0) nColumn--;
		                    	else
		                    	if (nRow > 0) {
		                    		nRow--;
		                    		nColumn=splitTable.getColumnCount()-1;
		                    	}
		                    }
		                    else {
			                    if (nColumn < splitTable.getColumnCount()-1) nColumn++;
			                    else {
			                        if (nRow < splitTable.getRowCount()-1) {
			                        	nRow++;
			                        	nColumn=0;
			                        }
			                        else {
			                            // Unlike the main table, moving past the last cell appends
			                            // a split row without writing values first.
			                            addEmptySplitRow();
			                            nRow=splitTable.getRowCount()-1;
			                            nColumn=0;
			                        }
			                    }
			                }
		                    splitTable.changeSelection(nRow, nColumn, false, false);
			            }
		                else if (e.getKeyCode()==KeyEvent.VK_F2 ||  e.getKeyCode()==KeyEvent.VK_DOWN && e.getModifiers()==InputEvent.CTRL_MASK) {
			                int nCurrentRow=splitTable.getSelectedRow();
		                    FormTableEditor currentEditor=(FormTableEditor)splitTable.getCellEditor();
			                int nCurrentColumn=splitTable.getSelectedColumn();
		                    try {
		                    	currentEditor.stopCellEditing();
		                    }
		                    catch(Exception ignore) {
		                    }
		                	if (currentEditor!=null) {
		                		try { //Wenn es wirklich keinen Text gibt, ist die currentEditor-Variable nicht aktuell...
		                			currentEditor.stopCellEditing();
		                		}
		                		catch (Exception ignore) {
		                		}
		                		Datafield datafield=currentEditor.getDatafield();
			            		if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
			            			datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
			            			datafield.getDataType()!=Datafield.TYPE_TIME) 
			                	{
			            			int verticalOffset=table.getRowHeight()*(nCurrentRow+1)+table.getTableHeader().getHeight();
			            			try {
										lookup(createValueSetForSplitLookup(), datafield.getName(), verticalOffset, splitTable.getRowHeight());
									}
			            			catch (Exception ex) {
			            				new ErrorHandler(ex).show();
									}
			            		}
			            		else {
		                    		Date selectedDate=showCalendarPanel(datafield);
		                    		if (selectedDate!=null) {
		                    			try {
		                    				splitTable.getCellEditor().stopCellEditing();
		                    			}
		                    			catch (Exception ignore) {}
		                    			isAdjusting=true;
							            if (datafield.getDataType()==Datafield.TYPE_DATE) {
			                    			splitTable.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
							            	splitTable.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
							            	splitTable.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
		                                isAdjusting=false;
		                    		}
		                    	}
		                	}
		                }
		                else if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
		                    int nColumn=splitTable.getSelectedColumn();
		                    int nRow=splitTable.getSelectedRow();
		                    String sColumn=splitTable.getColumnName(nColumn);
		                    String sDatasource=new String();
		                    Vector<Datafield> datafields=getDatafields();
		                    Iterator<Datafield> datafieldIterator=datafields.iterator();
		                    Datafield datafield=null;
		            		while (datafieldIterator.hasNext()){
		            			datafield=datafieldIterator.next();
		            			if (datafield.getName().equalsIgnoreCase(sColumn)) {
		            				sDatasource=datafield.getDatasourceName();
		            				break;
		            			}
		            		}
		            		datafieldIterator=datafields.iterator();
		            		while (datafieldIterator.hasNext()){
		            			datafield=datafieldIterator.next();
		            			if (datafield.getDatasourceName().equalsIgnoreCase(sDatasource)) {
		            				setValue(datafield.getName(), "", null, nRow, true, false);
		            			}
		            		}
		        			splitTable.changeSelection(nRow, nColumn, false, false);
		        			return;
		                }
		            }
				};
	            splitEditor.addKeyListener(splitEditorKeyAdapter);

				// Icon clicks in split editors mirror the main editor, using the same 14 and 15
				// pixel strips.
				splitEditor.addMouseListener(new MouseAdapter(){
		        	public void mouseClicked(MouseEvent e){
			            Point clickPoint=e.getPoint();
	                    FormTableEditor currentEditor=(FormTableEditor)splitTable.getCellEditor();
                        int nCurrentRow=splitTable.getSelectedRow();
                        int nCurrentColumn=splitTable.getSelectedColumn();
			            int nWidth=currentEditor.getWidth();
			            if (currentEditor.getHorizontalAlignment()==SwingConstants.RIGHT) {
				            if (clickPoint.getX()<14) {  //Mauspunkt auf dem Icon?
				            	try {
				                    currentEditor.stopCellEditing();
				            	}
				            	catch(Exception ignore) {
				            	}
				                Datafield datafield=currentEditor.getDatafield();
			            		if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
			            			datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
			            			datafield.getDataType()!=Datafield.TYPE_TIME) 
			                	{
			                    	int verticalOffset=splitTable.getRowHeight()*(nCurrentRow+1)+splitTable.getTableHeader().getHeight();
			                    	try {
										lookup(createValueSetForSplitLookup(), datafield.getName(), verticalOffset, splitTable.getRowHeight());
									}
			                    	catch (Exception ex) {
			                    		new ErrorHandler(ex).show();
									}
			            		}
			            		else {
		                    		Date selectedDate=showCalendarPanel(datafield);
		                    		if (selectedDate!=null) {
		                    			try {
				                    		splitTable.getCellEditor().stopCellEditing();
		                    			}
		                    			catch (Exception ignore) {}
		                    			isAdjusting=true;
							            if (datafield.getDataType()==Datafield.TYPE_DATE) {
		                    				splitTable.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
							            	splitTable.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
							            	splitTable.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
		                                isAdjusting=false;
		                    		}
		                    	}
				            }
			            }
			            else {
				            if (clickPoint.getX()>nWidth-15) {   //Mauspunkt auf dem Icon?
				            	try {
				                    currentEditor.stopCellEditing();
				            	}
				            	catch(Exception ignore) {
				            	}
				                Datafield datafield=currentEditor.getDatafield();
			            		if (datafield.getDataType()!=Datafield.TYPE_DATE &&  
			            			datafield.getDataType()!=Datafield.TYPE_DATETIME &&  
			            			datafield.getDataType()!=Datafield.TYPE_TIME) 
			                	{
			                    	int verticalOffset=splitTable.getRowHeight()*(nCurrentRow+1)+splitTable.getTableHeader().getHeight();
			                    	try {
										lookup(createValueSetForSplitLookup(), datafield.getName(), verticalOffset, splitTable.getRowHeight());
									}
			                    	catch (Exception ex) {
			                    		new ErrorHandler(ex).show();
									}
			            		}
			            		else {
		                    		Date selectedDate=showCalendarPanel(datafield);
		                    		if (selectedDate!=null) {
		                    			try {
				                    		splitTable.getCellEditor().stopCellEditing();
		                    			}
		                    			catch (Exception ignore) {}
		                    			isAdjusting=true;
							            if (datafield.getDataType()==Datafield.TYPE_DATE) {
		                    				splitTable.setValueAt(dateFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
							            	splitTable.setValueAt(dateTimeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
							            else if (datafield.getDataType()==Datafield.TYPE_TIME) {
							            	splitTable.setValueAt(timeFormat.format(selectedDate), nCurrentRow, nCurrentColumn);
							            }
		                                isAdjusting=false;
		                    		}
		                    	}
				            }
			            }
	        		}
		        });
		        // Focus loss and the end or cancellation of an edit all recompute the split sums,
		        // keeping the Done button state in step with every change.
		        splitEditor.addFocusListener(new FocusListener(){
		        	public void focusGained(FocusEvent e){
		        	}
		        	
		        	public void focusLost(FocusEvent e){
		        		computeSplitSum();
		        	}
		        });
				splitEditor.addCellEditorListener(new CellEditorListener(){
		        	public void editingStopped(ChangeEvent e){
		        		computeSplitSum();
		        	}
		        	
		        	public void editingCanceled(ChangeEvent e){
		        		computeSplitSum();
		        	}
		        });
		        column.setCellEditor(splitEditor);
		        if (datafield!=null) {
		        	// Split-sum fields are marked as reference columns, and the anchor field as
		        	// anchor, in their split header.
		        	if (datafield.getSplitSum()) headerRenderer.setReference(true);
		        	if (datafield.getSplitAnchor()) headerRenderer.setSplitAnchor(true);
		        }
	        }
	        if (datafield==null) {
				FormTableRenderer renderer=new FormTableRenderer();
				renderer.setFontSize(nFontSize);
				column.setCellRenderer(renderer);
	        }
	        else {
		        int nType=datafield.getDataType();
		        if (nType==Datafield.TYPE_DATE ||  
		        	nType==Datafield.TYPE_DATETIME ||  
		        	nType==Datafield.TYPE_TIME) 
				{
		            FormTableCalendarRenderer calendarRenderer=new FormTableCalendarRenderer();
		            calendarRenderer.setDatatype(nType);
					column.setCellRenderer(calendarRenderer);
				}
				else {
					FormTableRenderer renderer=new FormTableRenderer();
					renderer.setFontSize(nFontSize);
					renderer.setDatatype(nType);
			        if (datafield.getDatasourceName()!=null && datafield.getDatasourceName().length()>0 && datafield.getEditable()) {
			        	renderer.setHasLookup(true);
			        }
					column.setCellRenderer(renderer);
				}
	        } 
		}
		
		splitTable.getTableHeader().setReorderingAllowed(false);

		// Minimum widths share the available width in proportion to maximum lengths. Both operands
		// of the factor are int, so with a width of 600 and a total of 250 the factor is 2, and a
		// field of length 50 gets a minimum width of 100.
		if (nTotalFieldLength>0) {  //Verteile die Spalten im Tabellen-Element gem. ihrer Sollgroesse
			// The panel part's column count divides its maximum width; outside a panel part, two
			// columns and the first page width are assumed.
			int nColumnCount=2;
			try {
				nColumnCount=((FormPanelPart)this.getPanelPart()).getColumnCount();
			}
			catch (Exception ignore) {
				nColumnCount=2;  //Falls das Element nicht in einen Panelpart eingebunden ist
			}			
			int nTableWidth=FormFactory.PAGEWIDTH[0];
			if (getPanelPart()!=null) {
				try {
					nTableWidth=((FormPanelPart)getPanelPart()).getMaxWidth()/nColumnCount;
				}
				catch (Exception ignore) {
				}
			}
			float nFactor=nTableWidth/nTotalFieldLength;
			for (int i=0; i<tableModel.getColumnCount(); i++){
				String sColumnName=tableModel.getColumnName(i);
				datafield=getDatafield(sColumnName);
				if (datafield!=null) {
					int nLength=datafield.getMaxLength();
					// Minimum widths are set before any column is removed from the view, so
					// table.getColumn finds every model column name here.
					TableColumn column=table.getColumn(sColumnName);
					column.setMinWidth((int)(nLength*nFactor));
				}
			}
		}
		JTableHeader header=table.getTableHeader();
        // The header motion adapter marks columns as the mouse moves over the header, and the exit
        // handler clears the mark.
        TableMouseMotionAdapter tmma_Table=new TableMouseMotionAdapter(table);
        header.addMouseMotionListener(tmma_Table);
        header.addMouseListener(new MouseAdapter() {
              public void mouseExited(MouseEvent e){
                      tmma_Table.deselectColumns();
              }
        });
        JTableHeader splitHeader=splitTable.getTableHeader();
        splitHeader.addMouseListener(new SplitTableMouseAdapter(splitTable));
        
		// The queued columns are taken out of both views now that the index loops are finished.
		Iterator<TableColumn> iterator=columnsToRemove.iterator();
		while (iterator.hasNext()) {
			TableColumn column=iterator.next();
			columnModel.removeColumn(column);
		}
		iterator=splitColumnsToRemove.iterator();
		while (iterator.hasNext()) {
			TableColumn column=iterator.next();
			splitColumnModel.removeColumn(column);
		}
	    // A change of row selection commits the open editor and writes the values, with the first
	    // index of the changed range as current row, unless the change comes from this class.
	    table.getSelectionModel().addListSelectionListener(new ListSelectionListener () {
	        public void valueChanged(ListSelectionEvent e) {
				try {
					table.getCellEditor().stopCellEditing();
				}
				catch (Exception ignore) {}
	            if (!isAdjusting) writeValues(e.getFirstIndex());
	        }
	    });
		// Stored widths for this element's label are applied last, after the minimum widths.
		applyColumnWidth();
	}



	/**
	 * Stores the value for the current row through the superclass and shows it in the selected row
	 * of the visible table. Value and key are written with String.valueOf, so a null becomes the
	 * text "null", which checkKeyValues treats as empty. Nothing is shown when no row is selected.
	 */
	public void setValue(String sDatafieldName, Object value, Object keyValue) {
		// The current row id is the main table's selected row, even when the split view is
		// visible.
		super.setValue(sDatafieldName, value, keyValue, this.getCurrentRowId(), true, false);
        isAdjusting=true;
		if (tablePanel.isVisible()) {
			if (table.getSelectedRow()>-1) {
				Datafield datafield=getDatafield(sDatafieldName);
				String sKeyName=null;
				if (datafield!=null) sKeyName=datafield.getKeyName();
				for (int i=0; i<tableModel.getColumnCount(); i++) {
					if (tableModel.getColumnName(i).equals(sDatafieldName)) {
						tableModel.setValueAt(String.valueOf(value), table.getSelectedRow(), i);
					}
					if (tableModel.getColumnName(i).equals(sKeyName)) {
						tableModel.setValueAt(String.valueOf(keyValue), table.getSelectedRow(), i);
					}
				}
			}
		}
		else
		if (splitPanel.isVisible()) {
			if (splitTable.getSelectedRow()>-1) {
				Datafield datafield=getDatafield(sDatafieldName);
				String sKeyName=null;
				if (datafield!=null) sKeyName=datafield.getKeyName();
				for (int i=0; i<splitTableModel.getColumnCount(); i++) {
					if (splitTableModel.getColumnName(i).equals(sDatafieldName)) {
						splitTableModel.setValueAt(String.valueOf(value), splitTable.getSelectedRow(), i);
					}
					if (splitTableModel.getColumnName(i).equals(sKeyName)) {
						splitTableModel.setValueAt(String.valueOf(keyValue), splitTable.getSelectedRow(), i);
					}
				}
			}			
		}
        isAdjusting=false;
	}
	
	
	/**
	 * Stores a value for a given row id and copies it into tableModel, growing the table first:
	 * with a highest row id of 1 and rowId 3, two empty rows are added. writeValues calls this for
	 * every cell, so each write also puts the cell's text back into the model.
	 */
	public void setValue(String sDatafieldName, Object value, Object keyValue, int rowId, boolean current, boolean overwritten) {
		super.setValue(sDatafieldName, value, keyValue, rowId, current, overwritten);
        isAdjusting=true;
		while(this.getMaxRowId()<rowId) {
			this.addEmptyRow();
			adjustHeight();
		}
		Datafield datafield=getDatafield(sDatafieldName);
		String sKeyName=null;
		if (datafield!=null) sKeyName=datafield.getKeyName();
		// Both the value column and the key column of the field are updated when they exist; key
		// columns receive the text "null" for a null key.
		for (int i=0; i<tableModel.getColumnCount(); i++) {
			if (tableModel.getColumnName(i).equals(sDatafieldName)) {
				tableModel.setValueAt(String.valueOf(value), rowId, i);
			}
			if (tableModel.getColumnName(i).equals(sKeyName)) {
				tableModel.setValueAt(String.valueOf(keyValue), rowId, i);
			}
		}
        isAdjusting=false;
	}

	
	/**
	 * Sizes the element to its rows: header height, plus one row more than the row count, plus
	 * three pixels. A header of 20, rows of 19 and 4 rows give 20+19*5+3 = 118, and the extra row
	 * leaves blank space below the data.
	 */
	public void adjustHeight(){
        int nHeight=0;
        if (this.tablePanel.isVisible()) {
            int nRows=tableModel.getRowCount();
        	// With a row-scroll cap the row count is limited to it and a vertical scrollbar may
        	// appear, so 10 rows with a cap of 5 are sized as 5.
        	if (rowScroll>0 && nRows>rowScroll) {
            	nRows=rowScroll;
            	tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        	}
        	else {
        		tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        	}
        	nHeight=table.getTableHeader().getHeight()+(table.getRowHeight()*(nRows+1))+3;
        	// The main view never gets shorter than 80 pixels, and the split view, which adds the
        	// buttons panel, never shorter than 100; a visible horizontal scrollbar adds its own
        	// height.
        	if (nHeight<80) nHeight=80;
            if (tableScrollPane.getHorizontalScrollBar().isVisible()) nHeight+=tableScrollPane.getHorizontalScrollBar().getHeight();
        }
        else
        if (this.splitPanel.isVisible()) {
        	nHeight=splitTable.getTableHeader().getHeight()+(splitTable.getRowHeight()*(splitTableModel.getRowCount()+1))+3;
            if (splitTableScrollPane.getHorizontalScrollBar().isVisible()) nHeight+=splitTableScrollPane.getHorizontalScrollBar().getHeight();
            nHeight+=buttonsPanel.getPreferredSize().getHeight();      	
        	if (nHeight<100) nHeight=100;
        }
        this.setPreferredSize(new Dimension(this.getWidth(),nHeight));
        if (getPanelPart()!=null) {
        	FormPanelPart panelPart=(FormPanelPart)getPanelPart();
	        if (tablePanel.isVisible()) {
	        	// Scrolls the form so that the area of the row index one past the last row comes
	        	// into view, which keeps the newest row visible after rows are added.
	        	panelPart.getFormPanel().getFormScrollPane().getViewport().scrollRectToVisible(table.getCellRect(tableModel.getRowCount(), 0, true)); 
	        }
	        else 
	        if (splitPanel.isVisible()) {
	        	panelPart.getFormPanel().getFormScrollPane().getViewport().scrollRectToVisible(splitTable.getCellRect(splitTableModel.getRowCount(), 0, true)); 
	        }
        }
        // revalidate lets the parent layout pick up the new preferred height.
        this.revalidate();
    }


	/**
	 * Appends a row of null cells and a row-header row, fills field defaults through setValue,
	 * writes the row and selects it. isAdjusting stays raised so the insert and selection events
	 * this causes do not write values again part way through.
	 */
	public void addEmptyRow() {
        isAdjusting=true;
        int nColumns=tableModel.getColumnCount();
        Object[] newRow=new Object[nColumns];
		tableModel.addRow(newRow);
		Object[] newHeader=new Object[1];
		newHeader[0]=new Integer(0);
		rowHeaderModel.addRow(newHeader);
        adjustHeight();
		int nRow=tableModel.getRowCount()-1;
		Iterator<Datafield> datafieldIterator=getDatafields().iterator();
		Datafield datafield=null;
		while (datafieldIterator.hasNext()){
			datafield=datafieldIterator.next();
			// Only fields with a non-empty default are filled; getDefaultValue must not return
			// null.
			if (datafield.getDefaultValue().length()>0) {
				setValue(datafield.getName(), datafield.getDefaultValue(), null, nRow, true);
			}
		}
        // Writing the new row puts it, with its defaults, into the stored values right away.
        writeValues(nRow);
		table.getSelectionModel().clearSelection();
		table.getSelectionModel().setSelectionInterval(nRow, nRow);
        isAdjusting=false;
	}


	/**
	 * Appends a split row and selects it. For every split column whose header checkbox is ticked,
	 * the header value is copied into the new row, so a ticked column repeats its value in each
	 * new split row.
	 */
	public void addEmptySplitRow() {
        isAdjusting=true;
        int i;
        TableColumnModel splitColumnModel=splitTable.getColumnModel();
        int nColumns=splitTableModel.getColumnCount();
        Object[] newRow=new Object[nColumns];
        for (i=0; i<splitColumnModel.getColumnCount(); i++) {
        	SplitColumnHeaderDecorator splitDecorator=(SplitColumnHeaderDecorator)splitColumnModel.getColumn(i).getHeaderRenderer();
        	if (splitDecorator.getCheckBoxValue()) {
        		// The view index is mapped to a model index through the main table's column model;
        		// the split row has one cell per model column.
        		int mc=table.convertColumnIndexToModel(i);
        		newRow[mc]=splitDecorator.getValue();
        	}
        }
		splitTableModel.addRow(newRow);
		Object[] newHeader=new Object[1];
		newHeader[0]=new Integer(0);
		splitRowHeaderModel.addRow(newHeader);
        adjustHeight();
		int nRow=splitTableModel.getRowCount()-1;
		splitTable.getSelectionModel().clearSelection();
		splitTable.getSelectionModel().setSelectionInterval(nRow, nRow);
        isAdjusting=false;
	}
	
	
	/**
	 * Runs the same DeleteAction as the ribbon task, with no event.
	 */
	public void deleteSelectedRow() {
		DeleteAction deleteAction=new DeleteAction();
		deleteAction.actionPerformed(null);
	}

	
	/**
	 * Drops the selected split rows after a confirmation. Rows are removed from the highest index
	 * down so lower indexes stay valid: a selection of 1 and 3 removes 3 and then 1.
	 */
	public void deleteSelectedSplitRow() {
        try {
        	// Cancelling rather than stopping the edit throws away text typed into the row being
        	// deleted.
        	splitTable.getCellEditor().cancelCellEditing();
        }
        catch (Exception ignore) {
        }
		int[] nRow=splitTable.getSelectedRows();
		if (nRow.length>0) {
			JRUSure ruSure=new JRUSure(getParentFrame(),String.valueOf(nRow.length) + " Zeile(n) löschen", true, JRUSure.SURE_TO_DELETE);
			if (ruSure.getOk()) {
				for (int i=nRow.length; i>0; i--) {		               	
					splitTableModel.removeRow(nRow[i-1]);
				}			
				writeValues();
				adjustHeight();
			}
		}
	}

	
	/**
	 * Applies one layout property by name; properties with a null value and unknown names are
	 * ignored. Changes to scrollable and row-scroll only take effect at the next
	 * refreshRenderersAndEditors or adjustHeight.
	 */
	void applyProperty(ElementProperty property) {
		String sName=property.getName();
		Object value=property.getValue();
		
		if (value!=null) {
			if (sName.equals("font-size")) {
				String sValue=String.valueOf(property.getValue());
				// An empty size means the system font size. The new size goes to the table font,
				// to each column's renderer and editor, and to the header renderer; the row height
				// is then reset to the scaled base of 19 whatever the font size.
				if (sValue.length()==0) sValue=String.valueOf(GUIsettings.getSystemFontSize());
				try {
					int nFontSize=Integer.parseInt(sValue);
					Font font=table.getFont();
					table.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
					TableColumnModel columnModel=table.getColumnModel();
					for (int i=0; i<columnModel.getColumnCount(); i++) {
						TableColumn column=columnModel.getColumn(i);
						Font oldFont=null;
						if (column.getCellRenderer() instanceof FormTableRenderer) {
							FormTableRenderer renderer=(FormTableRenderer)column.getCellRenderer();
							oldFont=renderer.getFont();
							renderer.setFont(new Font(oldFont.getFamily(), oldFont.getStyle(), nFontSize));
						}
						else
						if (column.getCellRenderer() instanceof FormTableCalendarRenderer) {
							FormTableCalendarRenderer renderer=(FormTableCalendarRenderer)column.getCellRenderer();
							oldFont=renderer.getFont();
							renderer.setFont(new Font(oldFont.getFamily(), oldFont.getStyle(), nFontSize));
						}
						// The editor takes the family and style of the renderer font just read.
						TableCellEditor editor=column.getCellEditor();
						if (editor instanceof FormTableEditor) {
							((FormTableEditor)editor).setFont(new Font(oldFont.getFamily(), oldFont.getStyle(), nFontSize));
						}
						TableCellRendererDecorator headerRenderer=(TableCellRendererDecorator)column.getHeaderRenderer();
						headerRenderer.setFontSize(nFontSize);
					}
		        	table.setRowHeight((int)(19.0*GUIsettings.getScale()));
				}
				catch (Exception ignore) {
					System.out.println(ignore);
				}
	        }
	        else if (sName.equals("background-color")) {
				String sValue=(String)property.getValue();
				// Parses "rgb(r,g,b)": red lies between the parenthesis and the first comma, green
				// between the first and last commas, and blue between the last comma and the last
				// parenthesis, so "rgb(10,20,30)" gives 10, 20, 30. A component keeps 255 only
				// when its separators are missing.
				if (sValue.startsWith("rgb")) {
					table.setOpaque(true);
					int nRed=255;
					int nGreen=255;
					int nBlue=255;
					int nStart=sValue.indexOf("(");
					int nEnde=sValue.indexOf(",");
					if (nStart>-1 && nEnde>-1) nRed=Integer.parseInt(sValue.substring(nStart+1,nEnde));
					nStart=sValue.indexOf(",");
					nEnde=sValue.lastIndexOf(",");
					if (nStart>-1 && nEnde>-1) {
						nGreen=Integer.parseInt(sValue.substring(nStart+1,nEnde));
						nBlue=Integer.parseInt(sValue.substring(nEnde+1,sValue.lastIndexOf(")")));
					}
					table.setBackground(new Color(nRed, nGreen, nBlue));
					tableScrollPane.getViewport().setBackground(new Color(nRed, nGreen, nBlue));
				}
	        }
	        else if (sName.equals("scrollable")) {
				String sValue=(String)property.getValue();
				// Boolean parsing accepts "true" in any case; every other text, including an empty
				// one, means false.
				boolean bScrollable=new Boolean(sValue).booleanValue();
				this.scrollable=bScrollable;
	        }
	        else if (sName.equals("row-scroll")) {
				this.rowScroll=Integer.parseInt((String)property.getValue());
	        }
	        else if (sName.equals("label")) {
				String sValue=(String)property.getValue();
				this.label=sValue;
				// Setting the label loads the widths stored under it.
				applyColumnWidth();
	        }
	        else if (sName.equals("row-split")) {
				String sValue=(String)property.getValue();
				boolean bSplit=new Boolean(sValue).booleanValue();
				// Hides or shows the split button; splitButton only exists after init.
				splitButton.setVisible(bSplit);
	        }
		}
	}
	
	
	/**
	 * A full check, in which failing key values fail the result.
	 */
	public boolean check() {
		return check(false);
	}
	
	
	/**
	 * Validates the table. It commits the open edit, writes the values, drops rows without data,
	 * resolves missing key values and reports empty cells of non-nullable fields. With softCheck
	 * set, a key value failure alone does not fail the result, but any collected error text still
	 * does.
	 */
	public boolean check(boolean softCheck) {
        try {
        	table.getCellEditor().stopCellEditing();
        }
        catch (Exception ignore) {
        }
		writeValues();
		clearErrorText();
		table.clearErrors();
		boolean bCheck=super.check();
		if (tableModel!=null) {
			TableColumnModel tableColumnModel=table.getColumnModel();
			if (tableColumnModel!=null) {
				int row;
				for (row=0; row<tableModel.getRowCount(); row++) {
					// Removes rows that hasData reports as empty from both the table model and the
					// row-header model; after a removal the scan starts again near the top.
					if (!hasData(table, tableColumnModel, row)) {
						tableModel.removeRow(row);
						rowHeaderModel.removeRow(row);
						row=0;
					}
				}
				for (row=0; row<tableModel.getRowCount(); row++) {
					if (!hasData(table, tableColumnModel, row)) {
						tableModel.removeRow(row);
						rowHeaderModel.removeRow(row);
						row=0;
					}
				}
			}
			boolean keyValueCheck=checkKeyValues();
			if (!softCheck && !keyValueCheck) {
				bCheck=keyValueCheck;
			}
			 isAdjusting=true;
			 // Each stored value that belongs to a field of this element and has a key item name
			 // is checked; only the value of the selected row keeps its current flag.
			 ValueSet valueSet=((FormPanelPart)this.getPanelPart()).getFormPanel().getValueSet();
			 Iterator<DatafieldValue> iValues=valueSet.getValues().iterator();
			 ArrayList<String> columnsList=new ArrayList<String>();
			 for (int index=0;index<tableColumnModel.getColumnCount();index++){
				 TableColumn column=tableColumnModel.getColumn(index);
				 Object identifier=column.getIdentifier();
				 columnsList.add(String.valueOf(identifier));
			 }
			 while(iValues.hasNext()){
			  	DatafieldValue value=iValues.next();
			  	String columnName=value.getName();
			  	Datafield datafield=getDatafield(columnName);
			  	if (datafield!=null && value.getKeyItemName()!=null){
			  		int column=0;
			  		try{
			  			// Error coordinates use the view index of the column found by name, or -1
			  			// when the column is not shown.
			  			column=columnsList.indexOf(columnName);
			  		}
			  		catch (Exception ex){
			  			new ErrorHandler(ex).show();
			  		}
			  		value.setCurrent(false);
			  		if (value.getRowId()==this.getCurrentRowId()){
			  			value.setCurrent(true);
			  		}
			  		if (!datafield.getNullable()){
			  			// A null value, an empty text or a single space counts as empty. The
			  			// message numbers rows from 1, so row id 0 is reported as row 1.
			  			if (value.getValue()==null||String.valueOf(value.getValue()).length()==0||String.valueOf(value.getValue()).equals(" ")){
			  				String errorText=translator.translate("Zeile @@1, Spalte @@2 darf nicht leer sein!");
			  				errorText=errorText.replace("@@1",String.valueOf(value.getRowId()+1));
			  				errorText=errorText.replace("@@2",datafield.getName());
			  				addErrorText(errorText);
			  				table.addErrorCoordinates(value.getRowId(), column);
			  			}
			  		}
			  	}
			}
			 isAdjusting=false;
			adjustHeight();
		}
		// Any collected error text fails the check, in soft mode as well.
		if (getErrorText().length()>0) bCheck=false;
		return bCheck;
	}

	
	/**
	 * Asks for the lookup errors of each row from 0 to the highest row id; an empty table has
	 * highest row id -1 and asks for none.
	 */
	public void showLookupErrors() {
		for (int i=0; i<=this.getMaxRowId(); i++) {
			getLookupErrors(i);
		}
	}

	
	/**
	 * A row counts as filled when some view cell holds non-empty text whose field has no formula
	 * and either has no default or differs from it. Under a default of "1", a cell holding "1"
	 * does not count and "2" does. Cells that are not strings or have no datafield throw and are
	 * skipped.
	 */
	private boolean hasData(JTable table, TableColumnModel tableColumnModel, int row) {
		boolean hasData=false;
		for (int column=0; column<tableColumnModel.getColumnCount(); column++) {
			try {
				String sColumn=(String)tableColumnModel.getColumn(column).getIdentifier();
				if (table.getValueAt(row, column)!=null && ((String)table.getValueAt(row, column)).length()>0) {
					Datafield datafield=null;
					if (sColumn!=null) {
						datafield=getDatafield(sColumn);
						if (datafield.getFormula()==null || datafield.getFormula().length()==0) { //Wenn das Feld eine Formel enthält, macht die Überprüfung keinen Sinn, sie ist immer gefüllt!
							if (datafield.getDefaultValue().length()==0) {  //Wenn der Default-Wert gefüllt ist, ist kein Feld leer außer wenn der Default-Wert ebenfalls eingetragen wurde
								hasData=true;
							}
							else {
								String sValue=String.valueOf(table.getValueAt(row, column));
								if (!sValue.equals(datafield.getDefaultValue())) hasData=true;
							}
						}
					}
				}
			}
			catch (Exception ignore) {
			}
		}
		return hasData;
	}
	
	
	/**
	 * Writes all rows with the selected row as current. With no row selected the index is -1 and
	 * no row is current; an empty table writes nothing.
	 */
	private void writeValues() {
		if (table.getRowCount()>0) {
			int nCurrentRow=table.getSelectedRow();
			writeValues(nCurrentRow);
		}
	}
	
	
	/**
	 * Copies every model cell of every row into the stored values, using the model row as row id.
	 * It then marks the current row, trims stored rows past the table, recomputes formulas for the
	 * current row, saves column widths and updates the header sums.
	 */
	private void writeValues(int nCurrentRow) {
		for (int column=0; column<tableModel.getColumnCount(); column++) {
			String sColumn=tableModel.getColumnName(column);
			String sKeyColumn=null;
			Object keyValue=null;
			Datafield datafield=getDatafield(sColumn);
			if (datafield!=null) sKeyColumn=datafield.getKeyName();
			for (int row=0; row<tableModel.getRowCount(); row++) {
				Object value=tableModel.getValueAt(row, column);
				boolean overwritten=false;
				boolean doWrite=true;
				if (datafield!=null) {
					// Editable computed fields are written only when a stored value exists and the
					// cell differs from it. A changed non-empty value is flagged overwritten and
					// an emptied one is not: stored "10" with cell "12" writes and flags, cell ""
					// writes without the flag, and cell "10" or a null stored value writes
					// nothing. With no stored value of that name, the cell is written and flagged.
					if ((datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL||
						 datafield.getDataType()==Datafield.TYPE_COMPUTED_NUMBER) && 
						 datafield.getEditable()
					) {
						overwritten=true;
						Vector<DatafieldValue> oldValues=getValues(row);
						if (oldValues!=null) {
							Iterator<DatafieldValue> oldValuesIterator=oldValues.iterator();
							while (oldValuesIterator.hasNext()) {
							    try {
							         DatafieldValue oldValue=oldValuesIterator.next();
							        if (oldValue.getName().equals(datafield.getName())) {
							        	if (oldValue.getValue()!=null && !oldValue.getValue().equals(value)) {  
							        		if (value==null || String.valueOf(value).length()==0) {  //Wenn man den Wert gelöscht hat, soll nicht als Overwrite registriert werden
							        			overwritten=false;
							        		}
							        	}
							        	else {  //Selber Wert oder alter Wert ist NULL: nicht schreiben...
						        			doWrite=false;
						        			overwritten=false;
							        	}
							        }
							    }
							    catch (Exception ignore) {
							    }
							}
						}
					}
		        	int type=datafield.getDataType();
		            String sValue=String.valueOf(value);
		        	// Only text with a comma is touched. Temporal values are parsed back and
		        	// reformatted in the short pattern, and decimal values go through
		        	// formatDecimalValue; text that fails parsing is kept.
		        	if (sValue.contains(",")) {  //Datum wurde ja evtl. in die lange Variante umgewandelt - Umwandlung rückgängig machen, falls nötig
		        		if (type==Datafield.TYPE_DATE) {
		        			try {
		    		        	Date dateValue=elementUtilities.parseDate(sValue, type);
		    		        	value=dateFormat.format(dateValue);
		        			}
		        			catch (Exception ignore) {
		        			}
		        		}
		        		else if (type==Datafield.TYPE_DATETIME) {
		        			try {
		    		        	Date dateValue=elementUtilities.parseDate(sValue, type);
		    		        	value=dateTimeFormat.format(dateValue);
		        			}
		        			catch (Exception ignore) {
		        			}
		        		}
		        		else if (type==Datafield.TYPE_TIME) {
		        			try {
		    		        	Date dateValue=elementUtilities.parseDate(sValue, type);
		    		        	value=timeFormat.format(dateValue);
		        			}
		        			catch (Exception ignore) {
		        			}
		        		}
		        		else if (datafield.getDataType()==Datafield.TYPE_BIGDECIMAL||
		        				 datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL
		        		) {
		        			if (value!=null) {
			        			try {
			        				value=elementUtilities.formatDecimalValue(sValue, datafield);
			        			}
			        			catch (Exception ignore) {}
		        			}
		        		}
		        	}
				}
				// The key comes from the model column named after the field's key name, in the
				// same row.
				if (sKeyColumn!=null && sKeyColumn.length()>0) {
					for (int keyColumn=0; keyColumn<tableModel.getColumnCount(); keyColumn++) {
						if (tableModel.getColumnName(keyColumn).equals(sKeyColumn)) {
							keyValue=tableModel.getValueAt(row, keyColumn);
						}
					}	
				}
				boolean current=false;
				if (row==nCurrentRow) current=true;
				if (doWrite) { 
				    // A null cell is stored as an empty text with a null key.
				    if (value!=null) {
				        this.setValue(sColumn, value, keyValue, row, current, overwritten);
				    }
				    else {
				        this.setValue(sColumn, "", null, row, current, overwritten);
				    }
				}
			}
		}
		setCurrentValue(nCurrentRow);
		// The row count is the first row id beyond the table, 3 for rows 0 to 2.
		if (tableModel.getRowCount()>0) removeDeletedDataFromRow(tableModel.getRowCount());
		else removeDeletedDataFromRow(-1);  //Ansonsten bleibt die Zeilengröße der alten Daten erhalten!
		if (getPanelPart()!=null) ((FormPanelPart)this.getPanelPart()).computeAllFormulas(nCurrentRow);
		// Widths are saved on every write, so a column the user has resized is stored with the
		// next edit.
		saveColumnWidth();
		computeSum();
	}


	/**
	 * The selected row of the main table, or -1 when none is selected.
	 */
	public int getCurrentRowId() {
		return table.getSelectedRow();
	}

	
    /**
     * Also pushes the value to the superclass; an empty table gives -1.
     */
    public int getMaxRowId(){  //Die maximale Zeile ergibt sich direkt aus dem Tabellenmodell
		super.setMaxRowId(tableModel.getRowCount()-1);
		return tableModel.getRowCount()-1;
	}

	
	/**
	 * Clears the stored values through the superclass and removes all table rows.
	 */
	public void clearData() {
		super.clearData();
		tableModel.setRowCount(0);
	}


	/**
	 * Deletes the selected main rows after a confirmation, unless one of them is locked. With a
	 * row-lock column, any selected row with non-empty lock text blocks the whole deletion and a
	 * notice is shown instead; in debug mode the checked lock values are logged.
	 */
	class DeleteAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
	        try {
	        	table.getCellEditor().cancelCellEditing();
	        }
	        catch (Exception ignore) {
	        }
			int nRow[]=table.getSelectedRows();
			if (nRow.length>0) {
				boolean canDelete=true;
				if (rowLockColumn>-1) {  //Gesperrte Zeilen duerfen nicht geloescht werden
					StringBuffer sbDebug=new StringBuffer();
					for (int i=0; i<nRow.length; i++) {
						Object lockValue=tableModel.getValueAt(nRow[i], rowLockColumn);
						sbDebug.append("row "+nRow[i]+" = "+lockValue+": ");
						if (lockValue!=null && String.valueOf(lockValue).length()>0) {
							canDelete=false;
							break;
						}
						sbDebug.append(canDelete+"\r\n");
					}
					if (ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage(sbDebug.toString());
					}
				}
				if (canDelete) {
					JRUSure ruSure=new JRUSure(getParentFrame(),String.valueOf(nRow.length) + " Zeile(n) löschen", true, JRUSure.SURE_TO_DELETE);
					if (ruSure.getOk()) {
						// Rows go from the highest index down in both models, so a selection of 0,
						// 2 and 5 removes 5, 2 and then 0, and the remaining indexes stay valid.
						for (int i=nRow.length; i>0; i--) {
							tableModel.removeRow(nRow[i-1]);
							rowHeaderModel.removeRow(nRow[i-1]);
						}
						// The remaining rows are written so the stored values follow the new row
						// numbering, then the height shrinks.
						writeValues();
						adjustHeight();
					}
				}
				else {
					String cannotDeleteMessage=translator.translate("Sie möchten mindestens eine gesperrte Zeile löschen, das ist nicht zulässig.");
					new Hinweis(cannotDeleteMessage).show();
				}
			}
		}
	}
	
	
	/**
	 * Starts a lookup for the field of the cell being edited; it expects an open editor.
	 */
	public void lookup() {
    	FormTableEditor currentEditor=(FormTableEditor)table.getCellEditor();
    	lookup(currentEditor.getDatafield().getName());
	}


	/**
	 * Opens a calendar window at the element's lower left corner on screen and returns the chosen
	 * date, or null when the choice is not confirmed. Dates and date-times enable calendar
	 * selection; date-times and times enable time selection.
	 */
	private Date showCalendarPanel(Datafield datafield) {
		ValueSet valueSet=((FormPanelPart)getPanelPart()).getFormPanel().getValueSet();
		Point screenPoint=this.getLocationOnScreen();
		int nHeight=this.getHeight();
		Point lookupPoint=new Point();
		int nY=screenPoint.y+nHeight;
		int nX=screenPoint.x;
		lookupPoint.setLocation(nX,nY);
		int nScreenHeight=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        JCalendarWindow calendarWindow=new JCalendarWindow(getParentFrame(), "Auswahl", true, null, true);
    	if (datafield.getDataType()==Datafield.TYPE_DATETIME) {
    		calendarWindow.setCalendarSelectionEnabled(true);
    		calendarWindow.setTimeSelectionEnabled(true);
    	}
    	else
    	if (datafield.getDataType()==Datafield.TYPE_DATE) {
    		calendarWindow.setCalendarSelectionEnabled(true);
    	}
    	else
    	if (datafield.getDataType()==Datafield.TYPE_TIME) {
    		calendarWindow.setCalendarSelectionEnabled(false);
    		calendarWindow.setTimeSelectionEnabled(true);
    	}
        calendarWindow.setLocation(lookupPoint);
        int nQuadrantRotation=0;
        try {
        	// The quadrant rotation comes from the parent frame when that frame is a FormFrame,
        	// and stays 0 otherwise.
        	nQuadrantRotation=((FormFrame)getParentFrame()).getQuadrantRotationForLookup();
        }
        catch (Exception ignore) {
        }
        int nQuadrantParity=nQuadrantRotation % 2;
        calendarWindow.setZoomFactor(getZoomFactor());
        calendarWindow.setQuadrantRotation(nQuadrantRotation);
        calendarWindow.setVisible(true);
        if (calendarWindow.getOk()) {
        	return calendarWindow.getValue();
        }
        else return null;
	}
	
	
	/**
	 * Applies widths stored for this element's label in the library entry of the current form
	 * template to both tables, by column position. Positions beyond the columns fail one by one
	 * and are skipped. A missing template, a null label or no stored widths leave the widths as
	 * they are.
	 */
	private void applyColumnWidth() {
		try {
			TemplateLibrary templateLibrary=TemplateLibrary.getInstance();
			StringBuffer sb=new StringBuffer();
			UUID templateUID=UUID.fromString(ContentManager.getInstance().getFormTemplate().getTemplateUID());
			TemplateLibraryEntry libraryEntry=templateLibrary.getEntryByUID(templateUID);
			if (label!=null) {
				Vector<Integer> columnWidthVector=libraryEntry.getColumnWidth(label);
				if (columnWidthVector!=null) {
					for (int i=0; i<columnWidthVector.size(); i++) {
						try {
					    	Integer iWidth=columnWidthVector.get(i);
							table.getColumnModel().getColumn(i).setPreferredWidth(iWidth);
							splitTable.getColumnModel().getColumn(i).setPreferredWidth(iWidth);
							sb.append(String.valueOf(i)+"="+String.valueOf(iWidth));
						}
						catch (Exception ignore) {
						}
					}
				}
			}
		}
		catch (Exception ignore) {
		}
	}
	

	/**
	 * Stores the current width of every visible main column, by position, under this element's
	 * label and passes the entry's width table to the library; any failure leaves the stored
	 * widths unchanged.
	 */
	public void saveColumnWidth() {
		TemplateLibrary templateLibrary=TemplateLibrary.getInstance();
		StringBuffer sb=new StringBuffer();
		try {
			UUID templateUID=UUID.fromString(ContentManager.getInstance().getFormTemplate().getTemplateUID());
			TemplateLibraryEntry libraryEntry=templateLibrary.getEntryByUID(templateUID);
			Vector<Integer> columnWidthVector=new Vector<Integer>();
			TableColumnModel columnModel=table.getColumnModel();
			for (int i=0; i<columnModel.getColumnCount(); i++) {
		    	TableColumn column=columnModel.getColumn(i);
		    	Integer iWidth=new Integer(column.getWidth());
				sb.append(String.valueOf(i)+"="+String.valueOf(iWidth)+"\r\n");
				columnWidthVector.addElement(iWidth);
		    }
			libraryEntry.setColumnWidth(this.label,columnWidthVector);
			templateLibrary.updateColumnWidth(templateUID, libraryEntry.getColumnWidthHashtable());
		}
		catch (Exception ignore) {
		}
	}
	

	/**
	 * Lays out the split card: the split table in the centre and, below it, a right-aligned button
	 * row with Done and Cancel.
	 */
	private void initSplitView() {
		splitPanel.setLayout(new BorderLayout());
		splitPanel.setOpaque(true);
		splitPanel.setBackground(Color.red);
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		buttonsPanel.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
		splitDoneButton=new JButton(translator.translate("Fertig"));
		splitDoneButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				splitDone();
			}
		});
		// Mnemonics F and A give Done and Cancel keyboard access, the letter A matching Ctrl+A in
		// the split table.
		splitDoneButton.setMnemonic(KeyEvent.VK_F);
		JButton cancelButton=new JButton(translator.translate("Abbrechen"));
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
            	// Cancel drops all split rows and returns to the table without changing it.
            	splitRowHeaderModel.setRowCount(0);
            	splitTableModel.setRowCount(0);
				showTable();
			}
		});
		cancelButton.setMnemonic(KeyEvent.VK_A);
		buttonsPanel.add(splitDoneButton);
		buttonsPanel.add(cancelButton);
		splitPanel.add(splitTableScrollPane, BorderLayout.CENTER);
		splitPanel.add(buttonsPanel, BorderLayout.SOUTH);
	}
	

	/**
	 * Opens the split view for the selected main row. Done starts disabled until computeSplitSum
	 * sees balanced sums, and both split models are emptied. Each split column takes the width of
	 * the main column at the same position and shows the row's value in its header, right-aligned
	 * for decimal and number fields. A row must be selected, since its values are read by index.
	 */
	public void showSplit() {
		splitDoneButton.setEnabled(false);
    	splitRowHeaderModel.setRowCount(0);
    	splitTableModel.setRowCount(0);
		tableRowToSplit=table.getSelectedRow();
    	// Split rows are numbered with the main row number as prefix, so splitting row index 2
    	// gives the prefix 3.
    	splitRowHeaderRenderer.setPrefix(String.valueOf(tableRowToSplit+1));
    	TableColumnModel splitColumnModel=splitTable.getColumnModel();
		TableColumnModel columnModel=table.getColumnModel();
		for (int i=0; i<splitColumnModel.getColumnCount(); i++) {
			TableColumn column=splitColumnModel.getColumn(i);
			column.setWidth(columnModel.getColumn(i).getWidth());  //Tabellenspalten anpassen
			int alignment=SwingConstants.LEFT;
            try {
            	Datafield datafield=getDatafield(column.getIdentifier().toString());
            	if (datafield!=null && (datafield.getDataType()==Datafield.TYPE_BIGDECIMAL||datafield.getDataType()==Datafield.TYPE_NUMBER)) alignment=SwingConstants.RIGHT;
        	}
            catch (Exception ignore) {}
            SplitColumnHeaderDecorator headerRenderer=(SplitColumnHeaderDecorator)column.getHeaderRenderer();
	        Object value=table.getValueAt(tableRowToSplit, i);
			headerRenderer.setColumnValue(value, alignment);
		}
        ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().registerContextualTaskGroup(splitContextualTaskGroup);
		// The card is switched after the headers are filled, then the split table gets focus and
		// the height is recomputed for the split view.
		cardLayout.show(this, VIEW_SPLIT);
		splitTable.requestFocus();
		adjustHeight();
	}


	/**
	 * Shows the main card and makes its ribbon group current. Without a panel part, the
	 * registration is skipped by catching the NullPointerException.
	 */
	public void showTable() {
    	try {
	        ((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().registerContextualTaskGroup(contextualTaskGroup);
    	}
    	catch (NullPointerException ignore) {	
    	}
		cardLayout.show(this, VIEW_TABLE);
		adjustHeight();
	}
	

	/**
	 * Resets the changed flag of every editor in the row. Since one editor serves each column,
	 * this clears the flag for those columns in every row, so the next Tab neither normalises nor
	 * looks up.
	 */
	public void clearChangedValues(int nRowId) {
		for (int i=0; i<table.getColumnCount(); i++) {
			if (table.getCellEditor(nRowId, i) instanceof FormTableEditor) {
				FormTableEditor formTableEditor=(FormTableEditor)table.getCellEditor(nRowId, i);
				formTableEditor.setValueChanged(false);
			}
		}
	}


	/**
	 * Wraps the split action band in a ribbon task with key tip T, used for the split contextual
	 * group.
	 */
	public RibbonTask getSplitRibbonTask(){
		JRibbonBand actionBand=getSplitActionBand();
		RibbonTask tableEditorTask=null;
		tableEditorTask=new RibbonTask(translator.translate("Tabelle"), 
				new AbstractRibbonBand<?>[] {
		 		actionBand
				});
		tableEditorTask.setKeyTip("T");
		return(tableEditorTask);
	}
	
	
	/**
	 * Band with new-row and delete-row buttons for the split table. The delete button confirms,
	 * then removes the selected rows from the highest index down in both split models, without
	 * writing values.
	 */
	public JRibbonBand getSplitActionBand(){
		JRibbonBand actionBand=new JRibbonBand(translator.translate("Aktion"), new EmptyResizableIcon(32));
		JCommandButton newButton=new JCommandButton(translator.translate("Neue Zeile"), 
    			ImageWrapperResizableIcon.getIcon(MyImage.getImage("table_insertrow.png"), new Dimension(32, 32)));
		newButton.setActionKeyTip("N");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				addEmptySplitRow();
			}
		});
		actionBand.addCommandButton(newButton, RibbonElementPriority.TOP);
		JCommandButton deleteButton=new JCommandButton(translator.translate("Zeile löschen"), 
    			ImageWrapperResizableIcon.getIcon(MyImage.getImage("table_deleterow.png"), new Dimension(32, 32)));
		deleteButton.setActionKeyTip("L");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
		        try {
		        	splitTable.getCellEditor().cancelCellEditing();
		        }
		        catch (Exception ignore) {
		        }
				int nRow[]=splitTable.getSelectedRows();
				if (nRow.length>0) {
					JRUSure ruSure=new JRUSure(null,String.valueOf(nRow.length) + " Zeile(n) löschen", true, JRUSure.SURE_TO_DELETE);
					if (ruSure.getOk()) {
						for (int i=nRow.length;i>0;i--) {		               	
							splitTableModel.removeRow(nRow[i-1]);
							if (splitRowHeaderTable!=null) {
								((DefaultTableModel)splitRowHeaderTable.getModel()).removeRow(nRow[i-1]);
							}
						}			
					}
				}
			}
		});
		actionBand.addCommandButton(deleteButton, RibbonElementPriority.TOP);
		List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
		resizePolicies.add(new CoreRibbonResizePolicies.Mirror(actionBand.getControlPanel()));
		resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(actionBand.getControlPanel()));
		resizePolicies.add(new IconRibbonBandResizePolicy(actionBand.getControlPanel()));
		actionBand.setResizePolicies(resizePolicies);
		return actionBand;
	}

	
	/**
	 * Recomputes the split rests and enables Done only when every split-sum field's header reports
	 * a rest of zero; with no split-sum field, Done is enabled. Each sum starts at 0.00 and adds
	 * the parsed cells of all split rows, skipping cells that fail to parse.
	 */
	private void computeSplitSum(){
        Vector<Datafield> datafieldVector=getDatafields();
    	if (datafieldVector==null) return;
    	splitDoneButton.setEnabled(false);
    	boolean splitDone=true;
    	for (int column=0; column<datafieldVector.size(); column++) {
    		Datafield datafield=datafieldVector.get(column);
	    	if (datafield.getSplitSum()) {
	    		BigDecimal diffValue=new BigDecimal("0.00");
	    		for (int row=0; row<splitTableModel.getRowCount(); row++) {
    				if (splitTable.getValueAt(row, column)!=null) {
    					String sValue=splitTable.getValueAt(row, column).toString();
    					try {
    						// A comma marks the decimal-comma format: dots used as thousands
    						// separators are removed and the comma becomes the decimal point, so
    						// "1.234,56" is read as 1234.56. Text without a comma is parsed as it
    						// stands.
    						if (sValue.contains(",")) {
    			        		sValue=sValue.replace(".", "");
    			        		sValue=sValue.replace(",", ".");
    			        	}
    						BigDecimal decValue=new BigDecimal(sValue);
	    					diffValue=diffValue.add(decValue);
    					}
    					catch (Exception ignore){}
    				}
	    		}
	        	TableColumn splitColumn=splitTable.getColumn(datafield.getName());
	        	if (splitColumn!=null) {
		        	SplitColumnHeaderDecorator header=(SplitColumnHeaderDecorator)splitColumn.getHeaderRenderer();
		        	header.setDiffValue(diffValue);
		        	if (header.showSplitRest().doubleValue()!=0) splitDone=false;
	        	}
	    	}
    	}
    	if (splitDone) splitDoneButton.setEnabled(true);
	}
	
	
	/**
	 * Updates the sum headers for the selected row. The anchor field shows the row's anchor value,
	 * and each split-sum field after it in datafield order shows the total over all rows with the
	 * same anchor value: anchors A, A, B with amounts 10, 5, 7 and row 0 selected give 15. Nothing
	 * happens with no rows or no selection.
	 */
	private void computeSum(){
		if (tableModel.getRowCount()<1) return;
		int nRow=table.getSelectedRow();
		if (nRow==-1) return;
        Vector<Datafield> datafieldVector=getDatafields();
    	if (datafieldVector==null) return;
    	String masterValue=null;
    	int splitAnchor=-1;
    	for (int col=0; col<datafieldVector.size(); col++) {
    		Datafield datafield=datafieldVector.get(col);
	    	// Decimal and number types, computed or not, are right-aligned in the header.
	    	int alignment=SwingConstants.LEFT;
	        if (datafield.getDataType()==Datafield.TYPE_BIGDECIMAL || 
	    		datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL || 
	    		datafield.getDataType()==Datafield.TYPE_NUMBER || 
	    		datafield.getDataType()==Datafield.TYPE_COMPUTED_NUMBER
	        ) alignment=SwingConstants.RIGHT;
	    	if (datafield.getSplitAnchor()) {
	    		splitAnchor=col;
	        	TableColumn column=table.getColumn(datafield.getName());
	        	if (column.getHeaderRenderer() instanceof ColumnHeaderDecoratorWithSums) {
		        	ColumnHeaderDecoratorWithSums header=(ColumnHeaderDecoratorWithSums)column.getHeaderRenderer();
		        	String value=table.getValueAt(nRow, col).toString();
		        	header.setColumnValue(value, alignment);
		        	masterValue=value;
	        	}
	    	}
	        else
	    	if (datafield.getSplitSum() && splitAnchor!=-1) {
	    		BigDecimal sumValue=new BigDecimal("0.00");
	    		for (int row=0; row<tableModel.getRowCount(); row++) {
    				if (table.getValueAt(row, splitAnchor)!=null) {
    					String refValue=table.getValueAt(row, splitAnchor).toString();
    					if (refValue.equals(masterValue)) {
							if (table.getValueAt(row, col)!=null) {  
		    					String sValue=table.getValueAt(row, col).toString();
		    					try {
		    						if (sValue.contains(",")) {
		    			        		sValue=sValue.replace(".", "");
		    			        		sValue=sValue.replace(",", ".");
		    			        	}
		    						BigDecimal decValue=new BigDecimal(sValue);

			    					sumValue=sumValue.add(decValue);
		    					}
		    					catch (Exception ignore){}
							}
    					}
    				}
	    		}
	        	TableColumn column=table.getColumn(datafield.getName());
	        	if (column.getHeaderRenderer() instanceof ColumnHeaderDecoratorWithSums) {
		        	ColumnHeaderDecoratorWithSums header=(ColumnHeaderDecoratorWithSums)column.getHeaderRenderer();
		        	header.setColumnValue(sumValue, SwingConstants.RIGHT);
	        	}
	    	}
    	}
	}
	
	
	/**
	 * Replaces the main row being split with the split rows, then checks the table and moves the
	 * cursor. Rows go in after the original in order and the original is removed, so splitting row
	 * 2 into three rows puts them at 2, 3 and 4, and rowsToInsert is then 2. Nothing is inserted
	 * when the split view is hidden or empty.
	 */
	private void splitDone(){
		int rowsToInsert=0;
        if (splitPanel.isVisible() && splitTableModel.getRowCount()>0) {
	        try {
	        	this.splitTable.getCellEditor().stopCellEditing();
	        }
	        catch (Exception ignore) {
	        }
		    rowsToInsert=splitTableModel.getRowCount()-1;
			int columnCount=splitTableModel.getColumnCount();
			int row;
			for (row=0; row<splitTableModel.getRowCount(); row++) {
				Object[] newRow=new Object[columnCount];
				for (int column=0; column<columnCount; column++) {
					newRow[column]=splitTableModel.getValueAt(row, column);
				}
				tableModel.insertRow(tableRowToSplit+row+1, newRow);
				Object[] newHeader=new Object[1];
				newHeader[0]=new Integer(0);
				// Row-header rows are appended at the end rather than inserted, which keeps their
				// count equal to the model's row count after the removal below.
				rowHeaderModel.addRow(newHeader);
			}
			tableModel.removeRow(tableRowToSplit);
			rowHeaderModel.removeRow(tableRowToSplit);
			tableModel.fireTableDataChanged();
			rowHeaderModel.fireTableDataChanged();
			// Every row from the split position to the end is written again, since the row ids of
			// the following rows have moved.
			for (row=tableRowToSplit; row<tableModel.getRowCount(); row++) {
				this.writeValues(row);
			}
			// Missing keys of the new rows are resolved before the split view is closed and the
			// table is checked.
			checkKeyValues();
        }
        splitRowHeaderModel.setRowCount(0);
    	splitTableModel.setRowCount(0);
		this.showTable();
		this.check();
		table.requestFocus();
		// When the last split row is now the last table row, as with 2+2 = 4 in a table of five
		// rows, an empty row is appended and selected. Otherwise the row after the split rows,
		// index 1+2+2 = 5, is selected.
		if (tableRowToSplit+rowsToInsert==table.getRowCount()-1) {  //Wenn wir am Ende geteilt haben, lassen wir am Ende eine neue Zeile anlegen
			addEmptyRow();
			table.changeSelection(table.getRowCount()-1, 0, false, false);
		}
		else 
		if (tableRowToSplit+rowsToInsert<table.getRowCount()-1) {
			table.changeSelection(1+tableRowToSplit+rowsToInsert, 0, false, false);
		}
		tableRowToSplit=0;
	}


	/**
	 * The main table is what receives focus when the form moves to this element.
	 */
	public Component getFocusableComponent() {
		return table;
	}
	
	 
	/**
	 * Fills missing keys. For each field with a key name, each row and each stored value of that
	 * row without a key: if the model's key cell is empty or holds the text "null", the key is
	 * fetched by the visible value and written into the key cell. Returns false if any fetch
	 * reported an error.
	 */
	private boolean checkKeyValues(){
		boolean bCheck=true;
        isAdjusting=true;
		Iterator<Datafield> datafieldIterator=getDatafields().iterator();
		Datafield datafield=null;
		while (datafieldIterator.hasNext()){
			datafield=datafieldIterator.next();
			if (datafield.getKeyName()!=null && datafield.getKeyName().length()>0) {
				for (int row=0; row<tableModel.getRowCount(); row++) {
					Vector<DatafieldValue> valueVector=getValues(row);
					if (valueVector!=null && valueVector.size()>0) {
						Iterator<DatafieldValue> valueIterator=valueVector.iterator();
						DatafieldValue value=null;
						while (valueIterator.hasNext()) {
							value=valueIterator.next();
							if (value.getKeyValue()==null || String.valueOf(value.getKeyValue()).length()==0) {
								boolean bExists=false;
								for (int column=0; column<tableModel.getColumnCount(); column++) {
									if (tableModel.getColumnName(column).equals(datafield.getKeyName())) {
										Object tableValue=tableModel.getValueAt(row, column);
										if (tableValue!=null) {
											String sValue=String.valueOf(tableValue);
											if (sValue.length()>0 && !sValue.toLowerCase().equals("null")) {
												bExists=true;
											}
										}
									}
								}
								boolean bError=false;
								if (!bExists) {
									bError=fetchKeyValueByVisibleValue(datafield.getName(), row);
									// The fetched key is stored with String.valueOf, so a key that
									// stays null is written as "null", which this check treats as
									// missing on its next run.
									Object keyValue=getKeyValue(datafield.getKeyName(), row);
									for (int column=0; column<tableModel.getColumnCount(); column++) {
										if (tableModel.getColumnName(column).equals(datafield.getKeyName())) {
											tableModel.setValueAt(String.valueOf(keyValue), row, column);
										}
									}
								}
								if (bError) bCheck=false;
							}
						}
					}
				}
			}
		}
        isAdjusting=false;
        return(bCheck);
	}
	
	
	/**
	 * Builds a copy of the form's values and writes the current split row into that copy, which is
	 * what gets returned.
	 */
	private ValueSet createValueSetForSplitLookup() throws Exception {
		ValueSet valueSet=((FormPanelPart)this.getPanelPart()).getFormPanel().getValueSet();
		ValueSet splitValueSet=new ValueSet();
		Vector<DatafieldValue> valueVector=valueSet.getValues();
		Iterator<DatafieldValue> valueIterator=valueVector.iterator();
		while (valueIterator.hasNext()) {
			DatafieldValue clonedValue=valueIterator.next();
			clonedValue=(DatafieldValue)clonedValue.clone();
			splitValueSet.addValue(clonedValue);
		}
		// The selected split row, which writeSplitValues reads; the copy of the form values is
		// built first.
		int nCurrentSplitRow=splitTable.getSelectedRow();
		splitValueSet=writeSplitValues(splitValueSet, nCurrentSplitRow);
		return splitValueSet;
	}
	

	/**
	 * Adds to the value set one current, overwritten value per split column with a datafield,
	 * taken from the given split row, then recomputes formulas and the main sums. Existing values
	 * with the same item name are marked not current first, so the new value is the current one
	 * for its item. Values with a comma are normalised as in writeValues.
	 */
	private ValueSet writeSplitValues(ValueSet valueSet, int nCurrentRow) {
		for (int column=0; column<splitTableModel.getColumnCount(); column++) {
			String sColumn=splitTableModel.getColumnName(column);
			String sKeyColumn=null;
			Object keyValue=null;
			Datafield datafield=getDatafield(sColumn);
			if (datafield!=null) sKeyColumn=datafield.getKeyName();
			Object value=splitTableModel.getValueAt(nCurrentRow, column);
			boolean overwritten=true;  //Immer true!
			if (datafield!=null) {
				int type=datafield.getDataType();
				if (value!=null) {
		            String sValue=String.valueOf(value);
		        	if (sValue.contains(",")) {  //Datum wurde ja evtl. in die lange Variante umgewandelt - Umwandlung rückgängig machen, falls nötig
		        		if (type==Datafield.TYPE_DATE) {
		        			try {
		    		        	Date dateValue=elementUtilities.parseDate(sValue, type);
		    		        	value=dateFormat.format(dateValue);
		        			}
		        			catch (Exception ignore) {
		        			}
		        		}
		        		else if (type==Datafield.TYPE_DATETIME) {
		        			try {
		    		        	Date dateValue=elementUtilities.parseDate(sValue, type);
		    		        	value=dateTimeFormat.format(dateValue);
		        			}
		        			catch (Exception ignore) {
		        			}
		        		}
		        		else if (type==Datafield.TYPE_TIME) {
		        			try {
		    		        	Date dateValue=elementUtilities.parseDate(sValue, type);
		    		        	value=timeFormat.format(dateValue);
		        			}
		        			catch (Exception ignore) {
		        			}
		        		}
		        		else if (datafield.getDataType()==Datafield.TYPE_BIGDECIMAL||
		        				 datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL
		        		) {
		        			if (value!=null) {
			        			try {
			        				value=elementUtilities.formatDecimalValue(sValue, datafield);
			        			}
			        			catch (Exception ignore) {}
		        			}
		        		}
		        	}
				}
				if (sKeyColumn!=null && sKeyColumn.length()>0) {
					for (int keyColumn=0; keyColumn<splitTableModel.getColumnCount(); keyColumn++) {
						if (splitTableModel.getColumnName(keyColumn).equals(sKeyColumn)) {
							// Key values come from the split model column named after the field's
							// key name.
							keyValue=splitTableModel.getValueAt(nCurrentRow, keyColumn);
						}
					}	
				}
				String sName=datafield.getName();
				String sKeyName=datafield.getKeyName();
				String sItemName=datafield.getVisibleValueItem();
				String sKeyItemName=datafield.getKeyValueItem();
				String sGroupName=datafield.getDatagroup();
				boolean current=true;
				Iterator<DatafieldValue> valueIterator=valueSet.getValues().iterator();
				while (valueIterator.hasNext()) {
					DatafieldValue datafieldValue=valueIterator.next();
					if (datafieldValue.getItemName().equals(sItemName)) {
						datafieldValue.setCurrent(false);
					}
				}
				DatafieldValue splitValue=new DatafieldValue();
				//Value fuellen...
				try {
					splitValue.setName(sName);
					splitValue.setValue(value);  
					splitValue.setKeyName(sKeyName);
					splitValue.setItemName(sItemName);
					splitValue.setKeyItemName(sKeyItemName);
					splitValue.setKeyValue(keyValue);
					splitValue.setCurrent(current);
					splitValue.setOverwritten(overwritten);
					if (sGroupName.length()==0) splitValue.setDatagroup(datafield.getDatagroup());
					splitValue.setDatasourceName(datafield.getDatasourceName());
					splitValue.setType(datafield.getDataType());
				}
				catch (Exception ex){
					new ErrorHandler(ex).show();
				}
				// The new value is added even if filling it failed part way, after the error has
				// been shown.
				valueSet.addValue(splitValue);
			}
		}
		if (getPanelPart()!=null) ((FormPanelPart)this.getPanelPart()).computeAllFormulas(nCurrentRow);
		computeSum();
		return valueSet;
	}



	/**
	 * In edit mode a selected element gets the scheme's mouse-over background, and an unselected
	 * one the table background from the look and feel.
	 */
	public void setSelected(boolean isSelected, boolean isInEditMode) {
		super.setSelected(isSelected, isInEditMode);
        if (isInEditMode) {
        	if (isSelected) {
        		tableScrollPane.getViewport().setBackground(colorScheme.getMouseOverBackground());
        	}
        	else {
        		tableScrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
        	}
        }
	}
	
	
    /**
     * Writes the given text as lock value into each row whose stored lock value is empty, and
     * leaves rows that are already locked as they are: with rows 0 to 2 and row 1 locked, rows 0
     * and 2 get the text. Without a row-lock column it only logs in debug mode and returns.
     */
    public void lockRows(String text) {
		if (this.rowLockColumn==-1) {
			if (ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("no rowLock column found!");
			}
			return;
		}
    	Vector<Datafield> datafields=this.getDatafields();
    	Iterator<Datafield> datafieldIterator=datafields.iterator();
    	Datafield datafield=null;
    	String rowLockName=null;
    	while(datafieldIterator.hasNext()) {
    		datafield=datafieldIterator.next();
    		// The lock field is the first datafield with the row-lock flag, the same one that set
    		// rowLockColumn.
    		if (datafield.getRowLock()) {
    			rowLockName=datafield.getName();
    			break;
    		}
    	}
		if (rowLockName!=null) {
	    	for (int index=0; index<tableModel.getRowCount(); index++) {
	    		boolean writeRowLock=true;
	    		Vector<DatafieldValue> values=this.getValues();
	    		Iterator<DatafieldValue> valueIterator=values.iterator();
	    		while (valueIterator.hasNext()) {
	    			DatafieldValue value=valueIterator.next();
	    			if (value.getRowId()==index && value.getName().equals(rowLockName) && value.getValue()!=null && String.valueOf(value.getValue()).length()>0) {
	    				writeRowLock=false;
	    				break;
	    			}
	    		}
	    		if (writeRowLock) {
	    			new DatafieldValue();
	    			// The lock is stored as current and overwritten for that row, and the row is
	    			// written at once.
	    			setValue(rowLockName, text, null, index, true, true);
	    			writeValues(index);
	    			if (ExsoFormSession.getDebugMode()) {
	    				ExsoFormSession.addDebugMessage("writing rowlock "+text+" into row "+String.valueOf(index)+" column "+String.valueOf(rowLockColumn)+" datafield "+rowLockName);
	    			}
	    		}
	    	}
		}
    }
}
