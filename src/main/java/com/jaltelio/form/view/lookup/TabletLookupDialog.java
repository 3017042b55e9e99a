/*
 * A touch-oriented lookup dialog with one input field per datasource column in a two-column grid,
 * a result table, and an on-screen keyboard along the bottom. When a field loses focus while
 * holding text, refreshLookup copies every field panel's value into the shared ValueSet, matching
 * by item name and marking it current. It then queries the datasource again and loads the result
 * into the table. Escape or Enter on the table, a double click, and the keyboard's close and OK
 * actions each set bOk and dispose the dialog. The caller then reads getOk, getSelectedRow and
 * getDataset. The borderless translucent frame is used only where the screen supports per-pixel
 * translucency.
 */
package com.jaltelio.form.view.lookup;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.DatabaseCommunications;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.common.ApplicationBorder;
import com.jaltelio.swingx.common.ComponentMover;
import com.jaltelio.swingx.common.ComponentResizer;
import com.jaltelio.swingx.keyboard.KeyboardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TabletLookupDialog extends BasicLookupDialog {
    private Datasource datasource = null;
    private Dataset dataset = null;
    /**
     * Shared with the caller and every LookupItemPanel; refreshLookup changes its values in place,
     * so the caller sees the filter values after the dialog closes.
     */
    private ValueSet valueSet = null;
    private DatabaseCommunications dbcomm = new DatabaseCommunications();
    private KeyboardPanel keyboardPanel = new KeyboardPanel();
    /**
     * Still null when passed to the keyboard in init, so the keyboard has no target until a field
     * gains focus.
     */
    private JComponent textComponent = null;
    private ApplicationBorder frameBorder = new ApplicationBorder(
            new Color(100,100,100,200),new Color(100,100,100,160),4);
    private JScrollPane fieldsScrollPane = new JScrollPane();
    private JPanel fieldsPanel = new JPanel();
    private JScrollPane tableScrollPane = new JScrollPane();
    /**
     * Created in init; getSelectedRow and setDataset depend on init having got that far.
     */
    private DatasetTable lookupTable;
    private boolean bOk = false;
    
    public TabletLookupDialog(JFrame frame, String title, boolean modal, Datasource datasource, ValueSet valueSet) {
        super(frame, title, modal, datasource);
        this.datasource = datasource;
        this.valueSet = valueSet;
        try {
            init();
        } catch(Exception ex) {
            new ErrorHandler(ex).show();
        }
    }
    
    private void init() throws Exception {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        // Without per-pixel translucency support, the dialog keeps its normal decorated, opaque
        // window. An exception inside this block is only printed, and the layout continues.
        if(gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
            try {
                setUndecorated(true);
                setBackground(new Color(0,0,0,0));
                getRootPane().setBorder(frameBorder);
                setBackground(new Color(0,0,0,0));
                getRootPane().setBackground(new Color(0,0,0,0));
                ComponentMover componentMover = new ComponentMover(this);
                componentMover.setEdgeInsets(new Insets(-1000,-1000,-1000,-1000));
                this.addMouseListener(componentMover);
                ComponentResizer componentResizer = new ComponentResizer();
                componentResizer.registerComponent(this);
            } catch(Exception ex) {
                System.err.println(ex.getMessage());
            }
        }
        setLayout(new BorderLayout());
        fieldsScrollPane.setBackground(new Color(0,0,0,0));
        fieldsScrollPane.getViewport().setBackground(new Color(0,0,0,0));
        // Both scroll panes scale with the GUI setting; at a scale of 1.5, 680 x 300 becomes 1020
        // x 450 pixels.
        fieldsScrollPane.setPreferredSize(new Dimension((int) (680 * GUIsettings.getScale()),(int) (300 * GUIsettings.getScale())));
        fieldsScrollPane.getViewport().add(fieldsPanel);
        fieldsPanel.setOpaque(true);
        fieldsPanel.setBackground(SwingXUtilities.getWindowsTransparentBackground());
        // Zero rows with two columns lets the grid grow as needed, so five datasource columns fill
        // three rows with the last cell empty.
        fieldsPanel.setLayout(new GridLayout(0,2));
        Vector<DBColumnDescriptor> itemsVector = datasource.getItems();
        for(int i = 0; i < itemsVector.size(); i++) {
            LookupItemPanel itemPanel = new LookupItemPanel();
            itemPanel.setDBColumnDescriptor(itemsVector.get(i));
            itemPanel.setValueSet(valueSet);
            // Gaining focus routes keyboard input to this field and highlights it. Losing focus
            // restores the border and requeries only when the field holds text, so emptying a
            // field does not refresh the table by itself.
            itemPanel.getTextField().addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    keyboardPanel.setTextComponent(itemPanel.getTextField());
                    itemPanel.getTextField().setBorder(
                            BorderFactory.createLineBorder(PredefinedColors.COLOR_LIGHTORANGE.getColor(),2));                    
                }
                public void focusLost(FocusEvent e) {
                    itemPanel.getTextField().setStandardBorder();
                    if(itemPanel.getTextField().getText() != null && itemPanel.getTextField().getText().length() > 0) {
                        refreshLookup();
                    }
                }           
            });
            fieldsPanel.add(itemPanel);
        }            
        add(fieldsScrollPane, BorderLayout.NORTH);
        tableScrollPane.setPreferredSize(new Dimension((int) (680 * GUIsettings.getScale()),(int) (300 * GUIsettings.getScale())));
        lookupTable = new DatasetTable(datasource);
        // Consuming Enter stops the table's own Enter handling from moving the selection to the
        // next row before the dialog closes.
        lookupTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    bOk = false;
                    dispose();
                } else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.consume();
                    bOk = true;
                    dispose();
                }
            }
        });
        lookupTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a click count of exactly two accepts; single and triple clicks leave the
                // dialog open.
                switch(e.getClickCount()) {
                    case 2:
                        bOk=true;
                        dispose();
                        break;
                }
            }
        });
        lookupTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        lookupTable.setRowHeight((int) (21 * GUIsettings.getScale()));
        tableScrollPane.getViewport().add(lookupTable);
        JScrollBar verticalScrollBar = tableScrollPane.getVerticalScrollBar();
        Dimension preferredSize = verticalScrollBar.getPreferredSize();
        // Widens the vertical scrollbar for touch use while keeping its height; at a scale of 1.0
        // it becomes 40 pixels wide.
        preferredSize.setSize(40 * GUIsettings.getScale(), preferredSize.getHeight());
        tableScrollPane.getVerticalScrollBar().setPreferredSize(preferredSize);
        tableScrollPane.setBackground(SwingXUtilities.getWindowsTransparentBackground());
        tableScrollPane.getViewport().setBackground(new Color(0,0,0,0));
        // Any property change on the scroll pane reapplies the translucent background and repaints
        // the dialog, so the see-through areas are redrawn.
        tableScrollPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                tableScrollPane.setBackground(SwingXUtilities.getWindowsTransparentBackground());
                repaint();
            }
        });
        lookupTable.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                repaint();
            }
        });
        add(tableScrollPane, BorderLayout.CENTER);
        keyboardPanel.setTextComponent(textComponent);
        // Closing through the keyboard counts as cancel, like Escape on the table.
        Action disposeAction = new AbstractAction(ExsoFormSession.translator.translate("Schließen")) {
            public void actionPerformed(ActionEvent e) {
                bOk = false;
                dispose();
            }            
        };
        keyboardPanel.setDisposeAction(disposeAction);
        Action okAction = new AbstractAction(ExsoFormSession.translator.translate("OK")) {
            public void actionPerformed(ActionEvent e) {
                bOk = true;
                dispose();
            }            
        };
        // The keyboard's "Ok" key accepts the current table selection, the same as Enter or a
        // double click.
        keyboardPanel.setKeyAction("Ok", okAction);
        add(keyboardPanel, BorderLayout.SOUTH);
        pack();
    }
    
    public boolean getOk() {
        return bOk;
    }
    
    /**
     * The index refers to whatever dataset the table last received, which a refreshLookup may have
     * replaced since setDataset.
     */
    public int getSelectedRow() {
        return lookupTable.getSelectedRow();
    }
    
    /**
     * Keeps the field and the table showing the same dataset; refreshLookup later overwrites both
     * together.
     */
    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
        lookupTable.setDataset(dataset);    
    }
    
    public Dataset getDataset() {
        return dataset;
    }
    
    private void refreshLookup() {
        // The wait cursor is put back in the finally block, whether or not the query succeeds.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        Component component[] = fieldsPanel.getComponents();
        for(int i = 0; i < component.length; i++) {
            if(component[i] instanceof LookupItemPanel) {
                LookupItemPanel panel = (LookupItemPanel) component[i];
                DatafieldValue datafieldValue = panel.getDatafieldValue();
                // Panels that return no value are skipped, so their ValueSet entries keep any
                // earlier value and current flag.
                if(datafieldValue != null) {
                    Vector<DatafieldValue> values = valueSet.getValues();
                    Iterator<DatafieldValue> valuesIterator = values.iterator();
                    while(valuesIterator.hasNext()) {
                        DatafieldValue tempValue = valuesIterator.next();
                        // Every entry with a matching item name is updated. Nothing here sets
                        // current back to false, so an entry marked once stays marked for later
                        // queries.
                        if(tempValue.getItemName().equals(datafieldValue.getItemName())) {
                            tempValue.setValue(datafieldValue.getValue());
                            tempValue.setCurrent(true);
                        }
                    }
                }
            }
        }    
        try {
            // If the query throws, the error is shown and the dataset field and the table both
            // keep the previous result.
            dataset = dbcomm.getDataset(datasource, valueSet);
            lookupTable.setDataset(dataset);
            repaint();
        } catch(Exception ex) {
            new ErrorHandler(ex).show();
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));    
        }
    }    

}
