/*
 * Edits one Datafield in a selectable panel. A bold name row sits above a tabbed area whose
 * datasource, function and settings tabs hold the rest of the field's properties. The constructor
 * or setDatafield loads the field's values into the widgets through applyData, and setDatasources
 * fills the datasource choices and selects the field's current one again. getDatafield writes the
 * edited values back into the same Datafield object, but only when the validation set reports no
 * errors. The panel keeps a reference to that Datafield, not a copy, so saving changes the
 * caller's object in place.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.IconIndexValueListRenderer;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.ValidationSet;
import com.jaltelio.swingx.common.ExtendedComboBox;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The widgets are built once in init and reused for whichever Datafield is set later, so switching
 * fields only overwrites widget values.
 */
public class DatafieldPanel extends SelectablePanel
{
    /**
     * The field being edited. It is null after the no-argument constructor, in which case nothing
     * is loaded and getDatafield must not be called until setDatafield supplies a field.
     */
    private Datafield datafield = null;

    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(
            GUIsettings.getColorScheme());
    private Translator translator = Translator.getInstance();
    /**
     * Labels and most inputs use the system font two points smaller, while the name row uses the
     * full size in bold; for a system size of 12 that gives 10 plain and 12 bold.
     */
    private Font smallFont = new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()-2);
    private Font smallFontBold = new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize());

    private JTabbedPane detailsTabbedPane = new JTabbedPane();

    private JPanel namePanel = new JPanel();
    private JPanel datasourcePanel = new JPanel();
    private JPanel settingsPanel = new JPanel();
    private DatafieldFunctionPanel functionPanel = new DatafieldFunctionPanel();

    private JXLabel nameLabel = new JXLabel();
    private JValidatedTextField nameTextField = new JValidatedTextField(
            JValidatedTextField.TYPE_STRING, 0, "");
    private JXLabel keyLabel = new JXLabel();
    private JValidatedTextField keyTextField = new JValidatedTextField(
            JValidatedTextField.TYPE_STRING, 0, "");

    private JXLabel typeLabel = new JXLabel();
    private ExtendedComboBox typeComboBox = new ExtendedComboBox();

    private JXCheckBox nullableCheckBox = new JXCheckBox();
    private JXCheckBox editableCheckBox = new JXCheckBox();
    private JXCheckBox hiddenCheckBox = new JXCheckBox();
    private JXCheckBox indexCheckBox = new JXCheckBox();
    private JXCheckBox splitSumCheckBox = new JXCheckBox();
    private JXCheckBox splitAnchorCheckBox = new JXCheckBox();

    private JValidatedTextField lengthTextField = new JValidatedTextField(
            JValidatedTextField.TYPE_NUMBER, 0, "");

    private JXLabel defaultLabel = new JXLabel();
    private JValidatedTextField defaultTextField = new JValidatedTextField();

    /**
     * Holds only the name and length fields; getDatafield uses its error text to decide whether to
     * write anything back.
     */
    private ValidationSet validationSet = new ValidationSet();

    private JXLabel datasourceLabel = new JXLabel();
    private ExtendedComboBox datasourceCombo = new ExtendedComboBox();

    private JXLabel visibleItemLabel = new JXLabel();
    private JValidatedTextField visibleItemTextField = new JValidatedTextField(
            JValidatedTextField.TYPE_STRING, 0, "");
    private JXLabel keyItemLabel = new JXLabel();
    private JValidatedTextField keyItemTextField = new JValidatedTextField(
            JValidatedTextField.TYPE_STRING, 0, "");

    private boolean isSelected = false;

    private JXLabel checkedValueLabel = new JXLabel();
    private JValidatedTextField checkedValueTextField = new JValidatedTextField(
            JValidatedTextField.TYPE_STRING, 0, "");

    /**
     * Any exception from building the widgets is shown through ErrorHandler instead of being
     * thrown, so the panel can come back partly built.
     */
    public DatafieldPanel(Datafield datafield)
    {
        this.datafield = datafield;

        try
        {
            init();
        }
        catch (Exception ex)
        {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Builds an empty editor; setDatafield must follow before getDatafield is used.
     */
    public DatafieldPanel()
    {
        this(null);
    }

    /**
     * The order of steps matters: widgets and tabs come first, then the type choices, and the
     * field is loaded last, because applyData selects an entry in typeComboBox and needs its items
     * to exist.
     */
    private void init() throws Exception
    {
        setBackground(SystemColor.window);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
                this.colorScheme.getBorderColor()));
        setLayout(new BorderLayout());

        this.nameLabel.setText(this.translator.translate("Name"));
        this.nameLabel.setFont(this.smallFontBold);

        this.namePanel.setOpaque(false);
        this.namePanel.setLayout(new GridBagLayout());
        this.namePanel.add(this.nameLabel,
                new GridBagConstraints(0, 0, 1, 1, .5, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 5, 3, 5), 0, 0));
        this.namePanel.add(this.nameTextField,
                new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 5, 3, 5), 0, 0));

        add(this.namePanel, BorderLayout.NORTH);
        add(this.detailsTabbedPane, BorderLayout.CENTER);

        JPanel southPanel = new JPanel();
        southPanel.setOpaque(false);
        // An empty strip three pixels high that only adds space below the tabs; BorderLayout.SOUTH
        // stretches it across the full width, so the width of 10 has no effect.
        southPanel.setPreferredSize(new Dimension(10, 3));
        add(southPanel, BorderLayout.SOUTH);

        this.datasourcePanel.setLayout(new GridBagLayout());
        this.datasourcePanel.setOpaque(false);

        this.settingsPanel.setLayout(new GridBagLayout());
        this.settingsPanel.setOpaque(false);

        Icon datasourceIcon = new ImageIcon(this.colorScheme
                .getSynchronousLoadingSvgImage("data.svg",new Dimension(16,16)));
        Icon functionIcon = new ImageIcon(this.colorScheme
                .getSynchronousLoadingSvgImage("gearwheels.svg",new Dimension(16,16)));
        Icon settingsIcon = new ImageIcon(this.colorScheme
                .getSynchronousLoadingSvgImage("tools.svg",new Dimension(16,16)));

        // The order in which tabs are added fixes their indexes: datasource 0, function 1,
        // settings 2. Only the settings title goes through the translator.
        this.detailsTabbedPane.addTab("Datasource", datasourceIcon,
                this.datasourcePanel);
        this.detailsTabbedPane.addTab("Function", functionIcon,
                this.functionPanel);
        this.detailsTabbedPane.addTab(this.translator.translate("Einstellungen"), settingsIcon,
                this.settingsPanel);

        // Mnemonics are set only for indexes 0 and 1, so key D reaches the datasource tab and key
        // S the function tab; the settings tab has none.
        this.detailsTabbedPane.setMnemonicAt(0, KeyEvent.VK_D);
        this.detailsTabbedPane.setMnemonicAt(1, KeyEvent.VK_S);

        this.visibleItemLabel.setText(this.translator.translate(this, "Item sichtbar"));
        this.visibleItemLabel.setFont(this.smallFont);
        this.visibleItemTextField.setFont(this.smallFont);

        this.typeLabel.setText(this.translator.translate("Datentyp/Länge"));
        this.typeLabel.setFont(this.smallFont);

        this.datasourceLabel.setText(this.translator.translate(this,"Datenquelle"));
        this.datasourceLabel.setFont(this.smallFont);
        this.datasourceCombo.setFont(this.smallFont);

        this.keyLabel.setText(this.translator.translate("Name Schlüssel"));
        this.keyLabel.setFont(this.smallFont);
        this.keyTextField.setFont(this.smallFont);

        this.keyItemLabel.setText(this.translator.translate(this, "Item Schlüssel"));
        this.keyItemLabel.setFont(this.smallFont);
        this.keyItemTextField.setFont(this.smallFont);

        // Name and length are marked non-nullable and registered with the validation set, which
        // getDatafield checks before saving.
        this.nameTextField.setNullable(false);
        this.nameTextField.setFont(this.smallFontBold);
        this.validationSet.addJValidatedTextField(this.nameTextField);

        this.lengthTextField.setNullable(false);
        this.lengthTextField.setFont(this.smallFont);
        // Keeps the length box 40 pixels wide at its normal height, so the type combo beside it
        // takes most of the row.
        this.lengthTextField.setPreferredSize(new Dimension(40, this.lengthTextField.getPreferredSize().height));
        this.validationSet.addJValidatedTextField(this.lengthTextField);

        // Rows 1, 2, 3, 7 and 8 are used. GridBagLayout gives unused row indexes no height, so the
        // five rows stack without gaps.
        this.datasourcePanel.add(this.datasourceLabel, new GridBagConstraints(
                0, 1, 1, 1, .5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.datasourcePanel.add(this.datasourceCombo, new GridBagConstraints(
                1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.datasourcePanel.add(this.visibleItemLabel, new GridBagConstraints(
                0, 2, 1, 1, .5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.datasourcePanel.add(this.visibleItemTextField, new GridBagConstraints(
                1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.datasourcePanel.add(this.typeLabel, new GridBagConstraints(0, 3, 1,
                1, .5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        // The type combo and the length field share columns 1 and 2 with weights .6 and .4, while
        // every other input in this tab spans both columns.
        this.datasourcePanel.add(this.typeComboBox, new GridBagConstraints(1, 3,
                1, 1, .6, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        // The left inset of 0 places the length box right against the type combo.
        this.datasourcePanel.add(this.lengthTextField, new GridBagConstraints(2, 3,
                1, 1, .4, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 5), 0, 0));
        this.datasourcePanel.add(this.keyLabel, new GridBagConstraints(0, 7, 1,
                1, .5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.datasourcePanel.add(this.keyTextField, new GridBagConstraints(1, 7,
                2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.datasourcePanel.add(this.keyItemLabel, new GridBagConstraints(0, 8, 1,
                1, .5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 3, 5), 0, 0));
        this.datasourcePanel.add(this.keyItemTextField, new GridBagConstraints(1, 8,
                2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 3, 5), 0, 0));

        this.defaultLabel.setText(this.translator.translate("Default"));
        this.defaultLabel.setFont(this.smallFont);
        this.defaultTextField.setFont(this.smallFont);

        this.checkedValueLabel.setText(this.translator.translate(this,"Wert bei Auswahl"));
        this.checkedValueLabel.setFont(this.smallFont);
        this.checkedValueLabel.setToolTipText(this.translator.translate(this, "Wert, der gespeichert wird wenn das Element 'angehakt' ist"));
        this.checkedValueTextField.setFont(this.smallFont);

        this.editableCheckBox.setText(this.translator.translate("editierbar"));
        this.editableCheckBox.setFont(this.smallFont);
        this.nullableCheckBox.setText(this.translator.translate("NULL-Werte"));
        this.nullableCheckBox.setFont(this.smallFont);
        this.indexCheckBox.setText(this.translator.translate("Index"));
        this.indexCheckBox.setFont(this.smallFont);
        this.hiddenCheckBox.setText(this.translator.translate("versteckt"));
        this.hiddenCheckBox.setFont(this.smallFont);
        this.splitSumCheckBox.setText(this.translator.translate("Summe bei Split prüfen"));
        this.splitSumCheckBox.setFont(this.smallFont);
        this.splitAnchorCheckBox.setText(this.translator.translate("hält Split zusammen"));
        this.splitAnchorCheckBox.setFont(this.smallFont);

        this.settingsPanel.add(this.defaultLabel, new GridBagConstraints(0, 1,
                1, 1, .5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.settingsPanel.add(this.defaultTextField, new GridBagConstraints(1,
                1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.settingsPanel.add(this.checkedValueLabel, new GridBagConstraints(
                0, 2, 1, 1, .5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 5, 1, 5), 0, 0));
        this.settingsPanel.add(this.checkedValueTextField,
                new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(1, 5, 1, 5), 0, 0));
        // The four flag checkboxes share row 4, one per column. The two split options below each
        // span three columns on rows of their own.
        this.settingsPanel.add(this.editableCheckBox, new GridBagConstraints(
                0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 2, 1, 5), 0, 0));
        this.settingsPanel.add(this.nullableCheckBox, new GridBagConstraints(
                1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 5), 0, 0));
        this.settingsPanel.add(this.indexCheckBox, new GridBagConstraints(2, 4,
                1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 2, 1, 5), 0, 0));
        this.settingsPanel.add(this.hiddenCheckBox, new GridBagConstraints(3, 4,
                1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 2, 1, 5), 0, 0));
        this.settingsPanel.add(this.splitSumCheckBox, new GridBagConstraints(0, 5,
                3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 2, 1, 5), 0, 0));
        this.settingsPanel.add(this.splitAnchorCheckBox, new GridBagConstraints(0, 6,
                3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 2, 1, 5), 0, 0));

        initTypeCombo();

        // The item fields are display-only. applyData fills them from the Datafield and
        // getDatafield never reads them back, so their values change only on the Datafield itself.
        this.keyItemTextField.setEditable(false);
        this.keyItemTextField.setEnabled(false);
        this.keyItemTextField.setToolTipText(this.translator.translate("Bitte im Data-Binding (Reiter 'Einstellungen') festlegen"));
        this.visibleItemTextField.setEditable(false);
        this.visibleItemTextField.setEnabled(false);
        this.visibleItemTextField.setToolTipText(this.translator.translate("Bitte im Data-Binding (Reiter 'Einstellungen') festlegen"));

        initMouseListener();

        // Only a non-null field is loaded; otherwise every input stays empty.
        if (this.datafield != null)
        {
            applyData();
        }
    }

    /**
     * Swaps the edited field without rebuilding the widgets. The function tab gets the data model
     * even when the field is null, while the other inputs keep the previous field's values in that
     * case.
     */
    public void setDatafield(DataModel dataModel, Datafield datafield)
    {
        this.datafield = datafield;

        this.functionPanel.setDataModel(dataModel, datafield);

        if (this.datafield != null)
        {
            applyData();
        }
    }

    /**
     * Each item is an Object array of icon file name, Integer type code and translated label,
     * drawn by IconIndexValueListRenderer. applyData and getDatafield both read the code at index
     * 1. Codes 0 to 5 are written as literals and the last one uses Datafield.TYPE_TIME, so a new
     * type needs an entry here with its code at index 1.
     */
    private void initTypeCombo()
    {
        this.typeComboBox.setMinimumSize(new Dimension(100, 15));

        IconIndexValueListRenderer listRenderer = new IconIndexValueListRenderer();
        listRenderer.setFont(this.smallFont);
        this.typeComboBox.setRenderer(listRenderer);
        this.typeComboBox.addItem(new Object[] {"textform.gif",
                new Integer(0),
                ExsoFormSession.translator.translate("alphanumerisch")});
        this.typeComboBox.addItem(new Object[] {"decform.gif",
                new Integer(1),
                ExsoFormSession.translator.translate("numerisch")});
        this.typeComboBox.addItem(new Object[] {"dateform.gif",
                new Integer(2),
                ExsoFormSession.translator.translate("Datum")});
        this.typeComboBox.addItem(new Object[] {"dateform.gif",
                new Integer(3),
                ExsoFormSession.translator.translate("Datum und Zeit")});
        this.typeComboBox.addItem(new Object[] {"decform.gif",
                new Integer(4),
                ExsoFormSession.translator.translate("dezimal")});
        this.typeComboBox.addItem(new Object[] {"textform.gif",
                new Integer(5),
                ExsoFormSession.translator.translate("Text")});
        this.typeComboBox.addItem(new Object[] {"dateform.gif",
                new Integer(Datafield.TYPE_TIME),
                ExsoFormSession.translator.translate("Uhrzeit")});
    }

    /**
     * Copies every stored property into the inputs and overwrites whatever the previous field left
     * there.
     */
    private void applyData()
    {
        this.nameTextField.setText(this.datafield.getName());
        this.lengthTextField.setText(String.valueOf(this.datafield
                .getMaxLength()));

        int nIndex = 0;
        // Selects the first entry whose code equals the field's type; for type 4 the fifth entry
        // is chosen. If no code matches, the loop ends without touching the selection, so whatever
        // was selected before stays shown.
        for (int i = 0; i < this.typeComboBox.getModel().getSize(); i++)
        {
            Object[] value = (Object[]) this.typeComboBox.getModel()
                    .getElementAt(i);
            if (value[1].equals(new Integer(this.datafield.getDataType())))
            {
                this.typeComboBox.setSelectedIndex(i);
                break;
            }
        }

        this.defaultTextField.setText(this.datafield.getDefaultValue());
        this.nullableCheckBox.setSelected(this.datafield.getNullable());
        this.editableCheckBox.setSelected(this.datafield.getEditable());
        this.hiddenCheckBox.setSelected(this.datafield.getHidden());
        this.splitSumCheckBox.setSelected(this.datafield.getSplitSum());
        this.splitAnchorCheckBox.setSelected(this.datafield.getSplitAnchor());
        this.indexCheckBox.setSelected(this.datafield.getIndex());

        // Adds the field's datasource name as an item so it can be shown before setDatasources
        // builds the full list; setDatasources removes all items and then selects this name again.
        this.datasourceCombo.addItem(this.datafield.getDatasourceName());
        this.visibleItemTextField.setText(this.datafield.getVisibleValueItem());
        this.keyTextField.setText(this.datafield.getKeyName());
        this.keyItemTextField.setText(this.datafield.getKeyValueItem());
    }

    /**
     * Returns the same Datafield in both branches. On a validation error it only shows the message
     * in a Hinweis and leaves the field unchanged, so the return value does not tell whether
     * saving took place.
     */
    public Datafield getDatafield()
    {
        if (this.validationSet.getErrorText().length() > 0)
        {
            new Hinweis(this.validationSet.getErrorText()).show();
        }
        else
        {
            this.datafield.setName(this.nameTextField.getText());
            this.datafield.setKeyName(this.keyTextField.getText());
            // parseInt runs only after validation passed for the number-typed length field; text
            // that is not a plain integer would still throw NumberFormatException here.
            this.datafield.setMaxLength(Integer.parseInt(this.lengthTextField
                    .getText()));
            this.datafield.setDefaultValue(this.defaultTextField.getText());

            // A type must be selected: if getSelectedItem returned null, reading index 1 would
            // throw NullPointerException.
            Object[] oType = (Object[]) this.typeComboBox.getSelectedItem();
            int nType = ((Integer) oType[1]).intValue();
            this.datafield.setDataType(nType);

            this.datafield.setNullable(this.nullableCheckBox.isSelected());
            this.datafield.setEditable(this.editableCheckBox.isSelected());
            this.datafield.setHidden(this.hiddenCheckBox.isSelected());
            this.datafield.setSplitSum(this.splitSumCheckBox.isSelected());
            this.datafield.setSplitAnchor(this.splitAnchorCheckBox.isSelected());
            this.datafield.setIndex(this.indexCheckBox.isSelected());

            // Choosing the empty first entry added by setDatasources stores an empty string, not
            // null.
            this.datafield.setDatasourceName((String)this.datasourceCombo.getSelectedItem());
        }

        return this.datafield;
    }

    /**
     * Rebuilds the choices as an empty entry followed by each datasource name in vector order. It
     * then selects the current field's datasource again, because removeAllItems has just discarded
     * the selection that applyData made.
     */
    public void setDatasources(Vector<Datasource> datasources)
    {
        this.datasourceCombo.removeAllItems();
        this.datasourceCombo.addItem("");
        Iterator<Datasource> iDatasources = datasources.iterator();
        while (iDatasources.hasNext())
        {
            Datasource datasource = iDatasources.next();
            this.datasourceCombo.addItem(datasource.getName());
        }

        if (this.datafield != null)
        {
            this.datasourceCombo.setSelectedItem(this.datafield.getDatasourceName());
        }
    }
}
