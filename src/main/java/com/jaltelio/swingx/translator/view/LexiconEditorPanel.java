/*
 * Swing panel for editing one language's lexicon as a three-column table of class name,
 * untranslated text and translation. The constructor stores the frame, translator and language,
 * then builds a class filter combo box, the table and Ok/Cancel buttons, and fills the table from
 * translator.getLexicon. Picking a class in the combo box refills the table with only that class's
 * rows. Ok writes every table row back into the lexicon with addText, saves all lexica through the
 * translator and disposes the frame; Cancel only disposes it.
 */
package com.jaltelio.swingx.translator.view;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedMultilineCellEditor;
import com.jaltelio.swingx.JValidatedMultilineCellRenderer;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.ValidatedValue;
import com.jaltelio.swingx.translator.Lexicon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LexiconEditorPanel extends JPanel {

    /**
     * Looked up once from the global settings; only its grid color is used, on the table.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

    /**
     * Disposed by both buttons.
     */
    private JFrame parentFrame = null;

    private Translator translator = null;

    /**
     * Language code whose lexicon is shown and written back on Ok.
     */
    private String userLanguage = null;

    private JPanel headlinePanel = new JPanel();
    private JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    
    /**
     * Header labels, translated only when a translator is present; otherwise they stay null.
     */
    private Object[] columnNames;
    private DefaultTableModel lexiconModel;
    private JTable lexiconTable;
    private JScrollPane lexiconScrollPane = new JScrollPane();
    
    /**
     * The first entry, "alle", stands for all classes; class names are appended by fillTable.
     */
    private JComboBox classFilterCombo = new JComboBox();

    public LexiconEditorPanel(JFrame parentFrame, Translator translator, String userLanguage) {
        this.parentFrame = parentFrame;
        this.translator = translator;
        this.userLanguage = userLanguage;
        // Setup errors are shown in a dialog instead of being thrown, which can leave the panel
        // partly built.
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        this.setLayout(new BorderLayout());

        setMinimumSize(new Dimension(200, 200));

        initHeadlinePanel();
        add(headlinePanel, BorderLayout.NORTH);

        // Must run before the table is put into the scroll pane, because it creates lexiconTable.
        initTableModel();        
        add(lexiconScrollPane, BorderLayout.CENTER);
        lexiconScrollPane.getViewport().setBackground(SystemColor.window);
        lexiconScrollPane.getViewport().add(lexiconTable, null);
        
        initButtonsPanel();
        add(buttonsPanel, BorderLayout.SOUTH);

        // The first fill uses no filter, so it shows all rows and adds every class name to the
        // combo box.
        fillTable(null);
    }

    private void initHeadlinePanel() {
        headlinePanel.setLayout(new GridBagLayout());
        JXLabel classFilterLabel = new JXLabel();
        classFilterLabel.setText(translator.translate("Klassenfilter"));
        classFilterCombo.addItem("alle");
        classFilterCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // index 0 is the "show all" entry
                if (classFilterCombo.getSelectedIndex() > 0) {
                    fillTable((String)classFilterCombo.getSelectedItem());
                } else {
                    fillTable(null);
                }
            }
        });
        // Weights 0.3 and 1.0 give most of the extra width to the combo box.
        headlinePanel.add(classFilterLabel, new GridBagConstraints(0, 0, 1, 1, 0.3, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
        headlinePanel.add(classFilterCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
    }

    private void initButtonsPanel() {
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        okButton.setText(translator.translate("Ok"));
        okButton.setPreferredSize(new Dimension(94, 23));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The edits are saved before the frame is closed.
                saveTranslations();
                parentFrame.dispose();
            }
        });
        buttonsPanel.add(okButton);

        cancelButton.setText(translator.translate("Abbrechen"));
        cancelButton.setPreferredSize(new Dimension(94, 23));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                parentFrame.dispose();
            }
        });
        buttonsPanel.add(cancelButton);
    }

    private void initTableModel() {
        columnNames = new Object[3];
        if (translator != null) {
            columnNames[0] = translator.translate("Klasse");
            columnNames[1] = translator.translate("Referenz");
            columnNames[2] = translator.translate("Übersetzung");
        }
        // The model starts with zero rows; fillTable adds them.
        lexiconModel = new DefaultTableModel(columnNames, 0);

        lexiconTable = new JTable();
        lexiconTable.setModel(lexiconModel);
        lexiconTable.setGridColor(colorScheme.getTableGridColor());
        lexiconTable.setFont(GUIsettings.getSystemFont());

        TableColumnModel columnModel = lexiconTable.getColumnModel();
        TableColumn column = columnModel.getColumn(0);
        
        JValidatedMultilineCellRenderer classCellRenderer = new JValidatedMultilineCellRenderer();
        classCellRenderer.setUnlimitedRowsEnabled(true);
        column.setCellRenderer(classCellRenderer);
        // The class and reference columns use TableCellNullEditor; only the translation column,
        // below, gets JValidatedMultilineCellEditor.
        column.setCellEditor(new TableCellNullEditor(new JTextField()));

        column = columnModel.getColumn(1);
        JValidatedMultilineCellRenderer keyCellRenderer = new JValidatedMultilineCellRenderer();
        keyCellRenderer.setUnlimitedRowsEnabled(true);
        column.setCellRenderer(keyCellRenderer);
        column.setCellEditor(new TableCellNullEditor(new JTextField()));

        column = columnModel.getColumn(2);
        JValidatedMultilineCellRenderer translationCellRenderer = new JValidatedMultilineCellRenderer();
        translationCellRenderer.setUnlimitedRowsEnabled(true);
        column.setCellRenderer(translationCellRenderer);
        column.setCellEditor(new JValidatedMultilineCellEditor());
    }

    /**
     * A null filter shows every class; otherwise only rows whose class name equals the filter
     * exactly are shown. Clearing the row count first makes each call replace the table contents
     * rather than append to them.
     */
    private void fillTable(String filter) {
        if (translator == null) return;
        lexiconModel.setRowCount(0);
        Lexicon lexicon = translator.getLexicon(userLanguage);
        // Rows follow the Hashtable's enumeration order, not a sorted order.
        Enumeration referringObjects = lexicon.getReferringObjects();
        while (referringObjects.hasMoreElements()) {
            Object object = referringObjects.nextElement();
            // Class names are added to the combo box only once, so refills add no duplicates.
            if (((DefaultComboBoxModel)classFilterCombo.getModel()).getIndexOf(object) < 0) {
                classFilterCombo.addItem(object);
            }
            if (object == null) object = new String("");
            // Filtered-out classes are skipped only after their name has been added to the combo
            // box, so the combo box still lists them all.
            if (filter != null && !object.toString().equals(filter)) continue;
            Hashtable<String, String> texts = lexicon.getTextsByReferringObject((String)object);
            Enumeration<String> keyTexts = texts.keys();
            while (keyTexts.hasMoreElements()) {
                String keyText = keyTexts.nextElement();
                String translationText = texts.get(keyText);
                Object[] newRow = new Object[3];
                newRow[0] = (String)object;
                newRow[1] = keyText;
                newRow[2] = translationText;
                lexiconModel.addRow(newRow);
            }
        }
    }

    private void saveTranslations() {
        try {
            // Commits a value still being edited into the model. When no cell is being edited,
            // getCellEditor returns null and the resulting exception is ignored.
            lexiconTable.getCellEditor().stopCellEditing();
        } catch (Exception ex) {
        }
        Lexicon lexicon = translator.getLexicon(userLanguage);
        // Every displayed row is written back, changed or not. Cells may hold ValidatedValue
        // objects, which are unwrapped before the String casts.
        for (int i = 0; i < lexiconModel.getRowCount(); i++) {
            Object classValue = lexiconModel.getValueAt(i, 0);
            if (classValue instanceof ValidatedValue) {
                classValue = ((ValidatedValue)classValue).getValue();
            }
            String sClass = (String)classValue;
            Object referenceValue = lexiconModel.getValueAt(i, 1);
            if (referenceValue instanceof ValidatedValue) {
                referenceValue = ((ValidatedValue)referenceValue).getValue();
            }
            String sReference = (String)referenceValue;
            Object translationValue = lexiconModel.getValueAt(i, 2);
            if (translationValue instanceof ValidatedValue) {
                translationValue = ((ValidatedValue)translationValue).getValue();
            }
            String sTranslation = (String)translationValue;
            // addText replaces the translation for the same class and key. Rows hidden by the
            // class filter are not in the model, so they keep their stored values.
            lexicon.addText(sClass, sReference, sTranslation);
        }
        try {
            // Saves every cached lexicon, not just this language's. A failure is shown, and the Ok
            // listener still disposes the frame afterwards.
            translator.saveAllLexica();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }    
}
