/*
 * Builds an editor form for one computed data field: a name, a result type, three flags and a
 * multi-line formula. The constructor stores the field and runs init, which lays out the widgets,
 * fills the type list and then copies the field's values into them with applyData. getDatafield
 * does the reverse, writing the widget values back into the same field object, or into a new one
 * if the panel was built without a field. The type list order and the index mapping in applyData
 * and getDatafield must stay in step.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FormulaPanel extends SelectablePanel {

    private Datafield datafield = null;
    /**
     * Resolved once from the current scheme setting; here it only supplies the colour of the
     * bottom border.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private JScrollPane formulaScrollPane = new JScrollPane();
    private JTextArea formulaArea = new JTextArea();
    private JXLabel nameLabel = new JXLabel();
    private JXCheckBox editCheckBox = new JXCheckBox();
    private JXLabel datatypeLabel = new JXLabel();
    private DefaultComboBoxModel<String> datatypeModel = new DefaultComboBoxModel<String>();
    private JComboBox<String> datatypeCombo = new JComboBox<String>(datatypeModel);
    private JValidatedTextField nameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    private Translator translator = Translator.getInstance();
    /**
     * Two points below the system font size, for example 12 becomes 10; the three check boxes use
     * it.
     */
    private Font smallFont = new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() -2);
    private JXCheckBox hiddenCheckBox = new JXCheckBox();
    private JXCheckBox rowLockCheckBox = new JXCheckBox();

    /**
     * Creates new FormulaPanel
     * @param datafield the field to edit, may be null
     */
    public FormulaPanel( Datafield datafield) {
        this.datafield=datafield;
        try {
            // Any exception from building the layout is shown to the user and swallowed, so the
            // object is still created, possibly with an incomplete layout.
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    public FormulaPanel() {
        // With no field, applyData changes nothing and getDatafield later creates a new Datafield.
        this(null);
    }

    private void init() throws Exception {
        this.setLayout(new GridBagLayout());

        this.setBackground( SystemColor.window);

        // Draws a one-pixel line along the bottom edge only.
        this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, colorScheme.getBorderColor()));

        nameLabel.setText( translator.translate("Name"));
        nameLabel.setFont(GUIsettings.getSystemFontBold());
        nameTextField.setBold();
        nameTextField.setNullable( false);
        datatypeLabel.setText( translator.translate("Datentyp"));
        editCheckBox.setFont( smallFont);
        editCheckBox.setText( translator.translate("überschreibbar"));
        editCheckBox.setFocusPainted( false);

        hiddenCheckBox.setFont( smallFont);
        hiddenCheckBox.setText( translator.translate("versteckt"));
        hiddenCheckBox.setFocusPainted( false);
        // These starting states (hidden on, row lock off) stay in place when no field is given,
        // because applyData then does nothing.
        hiddenCheckBox.setSelected( true);

        rowLockCheckBox.setFont( smallFont);
        rowLockCheckBox.setText( translator.translate("Tab.Sperre"));
        rowLockCheckBox.setFocusPainted( false);
        rowLockCheckBox.setSelected( false);

        formulaScrollPane.setPreferredSize( new Dimension( 100,100));

        // Row 0 holds the name, row 1 the type; each label sits in column 0 and its input spans
        // columns 1 and 2.
        this.add( nameLabel, new GridBagConstraints( 0,0,1,1, 0.5,0,
                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5), 1, 1));

        this.add( nameTextField, new GridBagConstraints( 1,0,2,1, 1.0,0,
                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,0,1,5), 1, 1));

        this.add( datatypeLabel, new GridBagConstraints( 0,1,1,1, 0.5,0,
                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5), 1, 1));

        this.add( datatypeCombo, new GridBagConstraints( 1,1,2,1, 1.0,0,
                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,0,1,5), 1, 1));


        // Row 2 puts the three check boxes side by side, one per column.
        this.add( editCheckBox, new GridBagConstraints( 0,2,1,1, 0.5,0,
                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5), 1, 1));

        this.add( hiddenCheckBox, new GridBagConstraints( 1,2,1,1, 0.5,0,
                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5), 1, 1));

        this.add( rowLockCheckBox, new GridBagConstraints( 2,2,1,1, 0.5,0,
                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,5,1,5), 1, 1));

        // Row 3 gives the formula area all three columns and fills both directions; its preferred
        // size is the 100 x 100 set above.
        this.add( formulaScrollPane, new GridBagConstraints( 0,3,3,1, 1.5,0,
                                            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1,5,1,5), 1, 1));

        formulaArea.setFont( GUIsettings.getSystemFont());

        formulaScrollPane.getViewport().add( formulaArea);

        // Must run before applyData: setSelectedIndex on an empty combo box throws
        // IllegalArgumentException.
        fillCombos();

        initMouseListener();

        applyData();
    }

    private void applyData() {
        if ( datafield !=null) {
            nameTextField.setText( datafield.getName());
            formulaArea.setText( datafield.getFormula());
            editCheckBox.setSelected( datafield.getEditable());
            hiddenCheckBox.setSelected( datafield.getHidden());
            rowLockCheckBox.setSelected( datafield.getRowLock());
            int nType = datafield.getDataType();
            // Maps the stored type to a list index, for example TYPE_COMPUTED_NUMBER selects index
            // 1; every other type falls to index 2, which getDatafield writes back as
            // TYPE_COMPUTED_STRING.
            if ( nType ==Datafield.TYPE_COMPUTED_DECIMAL) {
                datatypeCombo.setSelectedIndex( 0);
            } else if ( nType ==Datafield.TYPE_COMPUTED_NUMBER) {
                datatypeCombo.setSelectedIndex( 1);
            } else {
                datatypeCombo.setSelectedIndex( 2);
            }
        }
    }


    /**
     * When the name field reports an error, the message is shown and the field is returned
     * unchanged; callers cannot tell the two outcomes apart by the return value. A panel built
     * without a field writes into a new one.
     */
    public Datafield getDatafield() {
        // The created field is kept, so later calls return and update the same instance.
        if ( datafield ==null) {
            datafield =new Datafield();
        }
        // While the name field reports an error, none of the values below are written, so the
        // field keeps its previous values, or its defaults if it was just created.
        if ( nameTextField.getErrorText().length() >0) {
            new Hinweis( nameTextField.getErrorText()).show();
        } else {
            datafield.setName( nameTextField.getText());
            datafield.setKeyName("");
            // Reverse of the mapping in applyData; an index of -1 (nothing selected) also ends in
            // the string type.
            if ( datatypeCombo.getSelectedIndex() ==0) {
                datafield.setDataType(Datafield.TYPE_COMPUTED_DECIMAL);
            } else if ( datatypeCombo.getSelectedIndex() ==1) {
                datafield.setDataType(Datafield.TYPE_COMPUTED_NUMBER);
            } else {
                datafield.setDataType(Datafield.TYPE_COMPUTED_STRING);
            }

            datafield.setFormula( formulaArea.getText());
            datafield.setEditable( editCheckBox.isSelected());
            datafield.setHidden(hiddenCheckBox.isSelected());
            datafield.setRowLock( rowLockCheckBox.isSelected());
        }
        return datafield;
    }


    /**
     * The entry order fixes indexes 0, 1 and 2 used by applyData and getDatafield; clearing first
     * keeps a repeated call from adding duplicates.
     */
    private void fillCombos() {
        datatypeModel.removeAllElements();
        datatypeModel.addElement( translator.translate("dezimal"));
        datatypeModel.addElement( translator.translate("numerisch"));
        datatypeModel.addElement( translator.translate("alphanumerisch"));
    }
}
