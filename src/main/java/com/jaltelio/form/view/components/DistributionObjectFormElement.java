/*
 * Swing form element that lets the user move employees and business units from server-loaded lists
 * into a selected list, and stores that selection as rows of one string datafield named
 * "ef:instance". The constructor builds the layout and fills the source lists through fillLists.
 * The arrow buttons and double clicks call addDistribution and removeDistribution, which move
 * entries between the list models and then call writeValues to push every selected entry to the
 * base class as one row. applyProperty restyles the widgets, and the overridden setValue moves
 * loaded values back into the selected list.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Each entry in selectedModel is one row of the "ef:instance" datafield, and its index in the
 * model is the row id passed to the base class.
 */
public class DistributionObjectFormElement extends BasicFormElement {

    /**
     * Shared translator used for the column labels and tab titles.
     */
    private Translator translator = Translator.getInstance();

    private JXLabel headline = new JXLabel();
    private JXLabel availableInstancesLabel = new JXLabel();
    private JTabbedPane tabbedPane = new JTabbedPane();
    private JPanel buttonsPanel = new JPanel();
    private NakedButton buttonRight = new NakedButton();
    private NakedButton buttonLeft = new NakedButton();

    private JPanel employeesPanel = new JPanel();
    private JScrollPane employeesScrollPane = new JScrollPane();
    /**
     * Backing model for the employee list; an employee is removed from it while it sits in
     * selectedModel, so it can't be picked twice.
     */
    private DefaultListModel employeesModel = new DefaultListModel();
    private JList employeesList = new JList(employeesModel);

    private JPanel businessUnitsPanel = new JPanel();
    private JScrollPane businessUnitsScrollPane = new JScrollPane();
    private DefaultListModel businessUnitsModel = new DefaultListModel();
    private JList businessUnitsList = new JList(businessUnitsModel);

    private JPanel selectedPanel = new JPanel();
    private JXLabel selectedInstancesLabel = new JXLabel();
    private JScrollPane selectedScrollPane = new JScrollPane();
    /**
     * Its order defines the row ids: a newly added entry always lands at index size-1.
     */
    private DefaultListModel selectedModel = new DefaultListModel();
    private JList selectedList = new JList(selectedModel);

    /**
     * Full server results, kept apart from the list models so removeDistribution can tell which
     * tab an entry belongs to; both stay null until fillLists finds a domain.
     */
    private ArrayList<Employee> employees = null;
    private ArrayList<BusinessUnit> businessUnits = null;

    //
    // constructor
    //
    public DistributionObjectFormElement() {
        // Any failure while building is shown in an error dialog instead of being thrown, which
        // can leave the element only partly built.
        try {
            init();
        } catch (Exception ex) {
            ErrorHandler errorHandler = new ErrorHandler(ex);
            errorHandler.show();
        }
    }

    private void init() throws Exception {
        // Multi-row because each selected entry becomes its own row of the same datafield.
        super.setMultiRowCapable(true);

        // automatic datafield
        Datafield datafield = new Datafield();
        // Default datafield so the element has a target for writeValues before any datafield is
        // configured; the name must match the one used in writeValues.
        datafield.setName("ef:instance");
        datafield.setDataType(Datafield.TYPE_STRING);
        Vector<Datafield> datafieldVector = new Vector<>();
        datafieldVector.addElement(datafield);
        super.setDatafields(datafieldVector);

        // set layout
        setLayout(new GridBagLayout());

        tabbedPane.setOpaque(true);

        // headline
        add(headline, new GridBagConstraints(0, 0, 3, 1, 2.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(5, 5, 0, 5), 1, 1));

        // The grid has three columns: the available tabs in column 0, the arrow buttons in column
        // 1 and the selected list in column 2. Row 0 holds the headline, row 1 the two captions
        // and rows 2 to 4 the lists.
        add(availableInstancesLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(0, 5, 0, 0), 1, 1));

        add(selectedInstancesLabel, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(0, 0, 0, 5), 1, 1));

        // List
        // add scroll panes
        add(tabbedPane, new GridBagConstraints(0, 2, 1, 3, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH
                , new Insets(0, 5, 5, 0), 1, 1));

        // The buttons column starts at row 1 and spans rows 1 to 4, with no horizontal weight, so
        // only the two list columns share extra width.
        add(buttonsPanel, new GridBagConstraints(1, 1, 1, 4, 0.0, 1.2
                , GridBagConstraints.WEST, GridBagConstraints.VERTICAL
                , new Insets(0, 0, 5, 0), 1, 1));

        add(selectedPanel, new GridBagConstraints(2, 2, 1, 3, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH
                , new Insets(0, 0, 5, 5), 1, 1));

        availableInstancesLabel.setText(translator.translate("verfügbar"));
        selectedInstancesLabel.setText(translator.translate("ausgewählt"));

        // employee panel
        employeesPanel.setOpaque(true);
        employeesPanel.setLayout(new BorderLayout());
        employeesPanel.add(employeesScrollPane, BorderLayout.CENTER);
        // A double click moves the clicked employee, the same as pressing the right arrow button.
        employeesList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    addDistribution();
                }
            }
        });
        employeesScrollPane.setBorder(null);
        // The list is added straight into the viewport, which makes it the scroll pane's view.
        employeesScrollPane.getViewport().add(employeesList);
        tabbedPane.addTab(translator.translate("Mitarbeiter")
                , ImageWrapperResizableIcon.getIcon(MyImage.getImage("user.png"), new Dimension(16, 16))
                , employeesPanel);

        // business unit panel
        businessUnitsPanel.setOpaque(true);
        businessUnitsPanel.setLayout(new BorderLayout());
        businessUnitsPanel.add(businessUnitsScrollPane, BorderLayout.CENTER);
        businessUnitsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    addDistribution();
                }
            }
        });
        businessUnitsScrollPane.setBorder(null);
        businessUnitsScrollPane.getViewport().add(businessUnitsList);
        // The business unit tab is added second, so it starts as tab index 1 and employees as
        // index 0.
        tabbedPane.addTab(translator.translate("Abteilung")
                , ImageWrapperResizableIcon.getIcon(MyImage.getImage("import_gross.gif"), new Dimension(16, 16))
                , businessUnitsPanel);

        // Panel
        buttonsPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 5, false, false));

        buttonRight.setIcon(MyImage.getImageIcon("panel_right.png"));
        // Alpha 0 makes the button background fully transparent, so only the icon is visible.
        buttonRight.setBackground(new Color(0, 0, 0, 0));
        buttonLeft.setIcon(MyImage.getImageIcon("panel_left.png"));
        buttonLeft.setBackground(new Color(0, 0, 0, 0));
        // The right arrow adds the current source selection and the left arrow removes the current
        // selected-list entry.
        buttonRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addDistribution();
            }
        });
        buttonLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeDistribution();
            }
        });

        buttonsPanel.add(buttonRight);
        buttonsPanel.add(buttonLeft);

        // selected panel
        selectedPanel.setOpaque(true);
        selectedPanel.setLayout(new BorderLayout());
        selectedPanel.add(selectedScrollPane, BorderLayout.CENTER);
        // A double click in the selected list sends the entry back, mirroring the right-hand
        // buttons.
        selectedList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    removeDistribution();
                }
            }
        });
        selectedScrollPane.getViewport().add(selectedList);

        // standard settings
        headline.setText(getLabel());
        // getWidth() is still 0 on a component that has not been laid out, so in practice only the
        // fixed 140 pixel height is preferred.
        setPreferredSize(new Dimension(getWidth(), 140));

        registerMouseAdapter();
        // Runs last so the list models exist and are wired before the server is queried; the
        // server call therefore happens during construction.
        fillLists();
    }

    /**
     * Moves the selected entry of whichever tab is visible into the selected list, then rewrites
     * all rows.
     */
    private void addDistribution() {
        // automatic datafield (when datafields are not defined)
        if(getDatafields() == null || getDatafields().size() == 0) {
            Datafield datafield = new Datafield();
            datafield.setName("ef:instance");
            datafield.setDataType(Datafield.TYPE_STRING);
            Vector<Datafield> datafieldVector = new Vector<>();
            datafieldVector.addElement(datafield);
            super.setDatafields(datafieldVector);
        }

        // add according to opened tab
        Component c = tabbedPane.getSelectedComponent();
        if (c.equals(employeesPanel)) {
            int nIndex = employeesList.getSelectedIndex();
            if (nIndex > -1) {
                Employee employee = (Employee) employeesModel.getElementAt(nIndex);
                // Removed before being appended, so the entry is in exactly one of the two models,
                // and its new row id is the last index.
                employeesModel.removeElementAt(nIndex);
                selectedModel.addElement(employee);
            }
        } else if (c.equals(businessUnitsPanel)) {
            int nIndex = businessUnitsList.getSelectedIndex();
            if (nIndex > -1) {
                BusinessUnit businessUnit = (BusinessUnit) businessUnitsModel.getElementAt(nIndex);
                businessUnitsModel.removeElementAt(nIndex);
                selectedModel.addElement(businessUnit);
            }
        }

        // With no selection in selectedList this marks the last row, which is the entry just
        // added, as current.
        writeValues();
    }

    private void removeDistribution() {
        // getSelectedValue returns the first selected value, so with several entries selected only
        // one is removed per call.
        Object entry = selectedList.getSelectedValue();
        if (entry != null) {
            // removeElement drops the first entry that equals this value.
            selectedModel.removeElement(entry);

            // employees and businessUnits are only assigned in fillLists after a domain is found;
            // when fillLists returned early or the server call failed they stay null and are
            // skipped here. An entry found in neither list is dropped from the selection without
            // returning to any source list.
            if (employees != null && employees.contains(entry)) {
                // A returned entry is appended to the end of its source list, not put back at its
                // old position.
                employeesModel.addElement(entry);
            } else if (businessUnits != null && businessUnits.contains(entry)) {
                businessUnitsModel.addElement(entry);
            }
        }

        writeValues();
    }

    /**
     *
     * @param sLabel
     */
    @Override
    public void setLabel(String sLabel) {
        super.setLabel(sLabel);
        // Keeps the visible headline in step with the label stored by the base class.
        headline.setText(sLabel);
    }

    /**
     *
     * @param property
     */
    @Override
    void applyProperty(ElementProperty property) {
        // Applies one styling or visibility property by name; a null value is ignored, and unknown
        // names do nothing.
        String sName = property.getName();
        Object value = property.getValue();
        if (value != null) {

            if (sName.equals("label")) {
                String sValue = (String) property.getValue();
                setLabel(sValue);
            } else {
                if (sName.equals("font-size")) {
                    // getting property value
                    String sValue = String.valueOf(property.getValue());
                    // An empty size falls back to the system font size.
                    if (sValue.length() == 0) {
                        sValue = String.valueOf(GUIsettings.getSystemFontSize());
                    }
                    try {
                        int nFontSize = Integer.parseInt(sValue);
                        // The compound assignment multiplies by the scale and truncates back to
                        // int; for example "12" with a scale of 1.5 gives 18.
                        nFontSize *= GUIsettings.getScale();

                        // headline
                        Font font = headline.getFont();
                        headline.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));

                        // labels
                        availableInstancesLabel.setFont(new Font(font.getFamily(), font.getStyle(), (int)(nFontSize * 0.9)));
                        selectedInstancesLabel.setFont(new Font(font.getFamily(), font.getStyle(), (int)(nFontSize * 0.9)));

                        // lists
                        tabbedPane.setFont(new Font(font.getFamily(), font.getStyle(), (int)(nFontSize * 0.9)));
                        Font listFont = selectedList.getFont();
                        // The lists take the family and size from the headline but keep the
                        // selected list's own style.
                        selectedList.setFont(new Font(font.getFamily(), listFont.getStyle(), (int) (nFontSize * 0.9)));
                        employeesList.setFont(new Font(font.getFamily(), listFont.getStyle(), (int) (nFontSize * 0.9)));
                        businessUnitsList.setFont(new Font(font.getFamily(), listFont.getStyle(), (int) (nFontSize * 0.9)));

                    } catch (Exception ignore) {
                        // A value that does not parse as an int is only printed, and the fonts
                        // stay as they were.
                        System.out.println(ignore);
                    }
                } else {
                    if (sName.equals("font-weight")) {
                        // getting property value
                        String sValue = String.valueOf(property.getValue());
                        // An empty weight becomes the system font size as text, which is not
                        // "bold", so bold is turned off.
                        if (sValue.length() == 0) {
                            sValue = String.valueOf(GUIsettings.getSystemFontSize());
                        }
                        try {
                            Font font = headline.getFont();
                            if (sValue.toLowerCase().equals("bold")) {
                                if (!font.isBold()) {
                                    // Font.BOLD is 1, so adding 1 to a non-bold style sets bold,
                                    // and subtracting 1 from a bold style clears it; only the
                                    // headline is affected.
                                    headline.setFont(new Font(font.getFamily(), font.getStyle() + 1, font.getSize()));
                                }
                            } else {
                                if (font.isBold()) {
                                    headline.setFont(new Font(font.getFamily(), font.getStyle() - 1, font.getSize()));
                                }
                            }
                        } catch (Exception ignore) {
                            System.out.println(ignore);
                        }
                    } else if (sName.equals("background-color")) {
                        // getting property value
                        String sValue = (String) property.getValue();
                        // Only values starting with "rgb" are applied; ElementUtilities composes
                        // the Color from the string.
                        if (sValue.startsWith("rgb")) {
                            // JLabels draw their background only when opaque, so the colour would
                            // not show without these calls.
                            headline.setOpaque(true);
                            availableInstancesLabel.setOpaque(true);
                            selectedInstancesLabel.setOpaque(true);

                            Color backgroundColor = new ElementUtilities().composeColor(sValue);
                            headline.setBackground(backgroundColor);
                            headline.setBorder(BorderFactory.createLineBorder(backgroundColor, 1));
                            availableInstancesLabel.setBackground(backgroundColor);
                            availableInstancesLabel.setBorder(BorderFactory.createLineBorder(backgroundColor, 1));
                            selectedInstancesLabel.setBackground(backgroundColor);
                            selectedInstancesLabel.setBorder(BorderFactory.createLineBorder(backgroundColor, 1));
                            buttonsPanel.setBackground(backgroundColor);
                            // Matte borders of 2 pixels in the same colour frame the bottom and
                            // outer sides of the three columns so they blend with the labels.
                            buttonsPanel.setBorder(BorderFactory.createMatteBorder(0,0,2,0,backgroundColor));
                            tabbedPane.setBackground(backgroundColor);
                            tabbedPane.setBorder(BorderFactory.createMatteBorder(0,2,2,0,backgroundColor));
                            selectedPanel.setBackground(backgroundColor);
                            selectedPanel.setBorder(BorderFactory.createMatteBorder(0,0,2,2,backgroundColor));
                        }
                    } else if (sName.equals("foreground-color")) {
                        // getting property value
                        String sValue = (String) property.getValue();
                        if (sValue.startsWith("rgb")) {
                            // Only the headline is made opaque here, although all three labels get
                            // the new foreground.
                            headline.setOpaque(true);
                            Color foregroundColor = new ElementUtilities().composeColor(sValue);
                            headline.setForeground(foregroundColor);
                            availableInstancesLabel.setForeground(foregroundColor);
                            selectedInstancesLabel.setForeground(foregroundColor);
                        }
                    } else if (sName.equals("font-family")) {
                        // getting property value
                        String sFont = String.valueOf(property.getValue());
                        // Maps the CSS generic family names to Java's logical font names; any
                        // other value is passed to Font unchanged.
                        if (sFont.equals("sans-serif")) {
                            sFont = "SansSerif";
                        } else if (sFont.equals("serif")) {
                            sFont = "Serif";
                        } else if (sFont.equals("monospace")) {
                            sFont = "Monospaced";
                        }
                        Font font = headline.getFont();
                        // The size comes from the headline's current font, so a font-size applied
                        // earlier is kept and the others again get 90% of it.
                        Font newFont = new Font(sFont, font.getStyle(), font.getSize());
                        headline.setFont(newFont);

                        // Labels
                        availableInstancesLabel.setFont(new Font(sFont, font.getStyle(), (int) (font.getSize() * 0.9)));
                        selectedInstancesLabel.setFont(new Font(sFont, font.getStyle(), (int) (font.getSize() * 0.9)));

                        // lists
                        tabbedPane.setFont(new Font(sFont, font.getStyle(), (int) (font.getSize() * 0.9)));
                        Font listFont = selectedList.getFont();
                        employeesList.setFont(new Font(sFont, listFont.getStyle(), (int) (font.getSize() * 0.9)));
                        businessUnitsList.setFont(new Font(sFont, listFont.getStyle(), (int) (font.getSize() * 0.9)));
                        selectedList.setFont(new Font(sFont, listFont.getStyle(), (int) (font.getSize() * 0.9)));
                    } else if(sName.equals("employeesVisible")) {
                        // remove tab with employees
                        tabbedPane.remove(employeesPanel);

                        String sVisible = String.valueOf(property.getValue());
                        try {
                            // Boolean parsing is true only for "true" in any case; any other text
                            // leaves the tab removed.
                            boolean bEmployee = new Boolean(sVisible).booleanValue();
                            if(bEmployee)
                                tabbedPane.addTab(translator.translate("Mitarbeiter")
                                        , ImageWrapperResizableIcon.getIcon(MyImage.getImage("user.png"), new Dimension(16, 16))
                                        , employeesPanel);
                        } catch(Exception ex) {
                            new ErrorHandler(ex).show();
                        }
                    } else if(sName.equals("businessUnitsVisible")) {
                        // remove tab with business units
                        tabbedPane.remove(businessUnitsPanel);

                        // Same remove-then-re-add step as for employees, so the business unit tab
                        // ends up last when it is visible.
                        String sVisible = String.valueOf(property.getValue());
                        try {
                            boolean bUnit = new Boolean(sVisible).booleanValue();
                            if(bUnit)
                                tabbedPane.addTab(translator.translate("Abteilung")
                                        , ImageWrapperResizableIcon.getIcon(MyImage.getImage("import_gross.gif"), new Dimension(16, 16))
                                        , businessUnitsPanel);
                        } catch(Exception ex) {
                            new ErrorHandler(ex).show();
                        }
                    }
                }
            }
        }
    }

    // fill lists with content
    public void fillLists() {

        // paint employees into the list box
        employeesModel.clear();

        String domainName = null;

        // get current template domain
        try {
            // The domain of the form template is preferred, and any exception while reading it is
            // swallowed so the fallback runs.
            if(ContentManager.getInstance().getFormTemplate() != null) {
                domainName = ContentManager.getInstance().getFormTemplate().getDomain();
            }
        } catch(Exception ignore) { }

        // as substitution use current server connection domain
        if(domainName == null)
            domainName = ConnectivityManager.getInstance().getCurrentFolderDomain();

        // no domain == no connection
        if(domainName == null)
            return;

        // get employees from document server
        try {
            employees = DocumentServerUtilities.getInstance().getEmployees(domainName);
            if (employees != null) {
                Iterator<Employee> employeeIterator = employees.iterator();
                while (employeeIterator.hasNext()) {
                    employeesModel.addElement(employeeIterator.next());
                }
            }
        } catch (Exception ignore) {
            // A failed employee request is shown as an error, and loading still goes on to the
            // business units.
            new ErrorHandler(ignore).show();
        }

        // paint business units into the list box
        businessUnitsModel.clear();

        // get business units from document server
        try {
            businessUnits = DocumentServerUtilities.getInstance().getBusinessUnits(domainName);
            if (businessUnits != null) {
                Iterator<BusinessUnit> buIterator = businessUnits.iterator();
                while (buIterator.hasNext()) {
                    businessUnitsModel.addElement(buIterator.next());
                }
            }
        } catch (Exception ignore) {
            new ErrorHandler(ignore).show();
        }
    }

    @Override
    public int getCurrentRowId() {
        // Returns -1 when nothing in the selected list is selected.
        return selectedList.getSelectedIndex();
    }

    @Override
    public int getMaxRowId() {
        // Also stores the value in the base class; an empty selection gives -1.
        super.setMaxRowId(selectedModel.getSize()-1);
        return selectedModel.getSize()-1;
    }

    /**
     * Writes all rows, treating the selected entry as current or, if none is selected, the last
     * one; for example, three entries with none selected make row 2 current.
     */
    public void writeValues() {
        int nRow = selectedList.getSelectedIndex();
        if(nRow == -1)
            nRow = selectedModel.size()-1;
        writeValues(nRow);
    }

    /**
     *
     * @param currentRow the current row (selection)
     */
    public void writeValues(int currentRow) {
        // remember current selection row
        setCurrentValue(currentRow);

        Object value;
        boolean current;
        Object userObject;
        userObject = null;
        boolean delAll = true;

        for (int row = 0; row < selectedModel.size(); row++) {
            delAll = false;
            current = false;
            if (row == currentRow) {
                current = true;
            }
            value = selectedModel.getElementAt(row);
            // set value with selected data field choice
            super.setValue("ef:instance", value, userObject, row, current);
        }
        // delAll stays true only when the loop did not run, so an empty selection removes the
        // datafields altogether.
        if (delAll) {
            super.removeDatafields();
        }
    }

    /**
     * Never returns null or empty: if the base has no datafields, the default "ef:instance" field
     * is created, stored and returned.
     */
    @Override
    public Vector<Datafield> getDatafields() {
        Vector<Datafield> oldDatafields = super.getDatafields();

        // automatic datafield (when datafields are not defined)
        if(oldDatafields == null || oldDatafields.size() == 0) {
            Datafield datafield = new Datafield();
            datafield.setName("ef:instance");
            datafield.setDataType(Datafield.TYPE_STRING);
            oldDatafields = new Vector<>();
            oldDatafields.addElement(datafield);
            super.setDatafields(oldDatafields);
        }
        return oldDatafields;
    }

    /**
     * Load path for stored data: after the base stores the value, an Employee or BusinessUnit is
     * shown as selected and removed from its source list by equality.
     */
    @Override
    public void setValue(String datafieldName, Object value, Object userObject,
            int nRowId, boolean current) {
        super.setValue(datafieldName, value, userObject, nRowId, current);
        // Values of other types are only stored in the base class and do not appear in any list.
        if (value instanceof Employee) {
            selectedModel.addElement(value);
            employeesModel.removeElement(value);
        } else if (value instanceof BusinessUnit) {
            selectedModel.addElement(value);
            businessUnitsModel.removeElement(value);
        }
    }

    @Override
    public void clearData() {
        // Only the selection is emptied; the cleared entries are not put back into the source
        // lists.
        selectedModel.clear();
        super.clearData();
    }

    /**
     * Checks the input of the user.
     * @return <code>true</code> if the input is valid otherwise <code>false</code>.
     */
    @Override
    public boolean check() {
        // Writing the rows is the only work done here; the input is always reported as valid.
        writeValues();
        return true;
    }

    /**
     * Null until fillLists has found a domain and loaded employees.
     */
    public ArrayList<Employee> getEmployees() {
        return employees;
    }

    public ArrayList<BusinessUnit> getBusinessUnits() {
        return businessUnits;
    }
    
    /**
     * Linear search comparing each employee's get_id() as text; returns null when none matches,
     * and expects fillLists to have assigned the list.
     */
    public Employee getEmployees(String _id) {
        Iterator it = employees.iterator();
        while(it.hasNext()) {
            Employee emp = (Employee)it.next();;
            if(emp.get_id().toString().equals(_id)) {
                return emp;
            }
        }
        return null;
    }
    
    /**
     * Same lookup as for employees, over the loaded business units; returns null when no id
     * matches.
     */
    public BusinessUnit getBusinessUnits(String _id) {
        Iterator it = businessUnits.iterator();
        while(it.hasNext()) {
            BusinessUnit businessUnit = (BusinessUnit)it.next();;
            if(businessUnit.get_id().toString().equals(_id)) {
                return businessUnit;
            }
        }
        return null;
    }
}
