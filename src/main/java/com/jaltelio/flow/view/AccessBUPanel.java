/*
 * Lets a user move business units between an available list and a has-access list using two arrow
 * buttons. Each list is backed by its own DefaultListModel, and an arrow handler removes an entry
 * from one model and appends it to the other. Owners fill the lists through addAvailableBU and
 * addSelectedBU, enable the arrows with setButtonsEnabled, and read the result with
 * getSelectedBUs. The arrows stay disabled until setButtonsEnabled(true) is called.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.JIconListRenderer;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Subpanel für Rechteverwaltung von Business Units
 */
public class AccessBUPanel extends JPanel {

    /**
     * A single 16x16 icon shared by the renderers of both lists.
     */
    private ImageWrapperResizableIcon businessUnitIcon = ImageWrapperResizableIcon.getIcon(MyImage.getImage("import_gross.gif"), new Dimension(16, 16));

    private JXLabel availableBULabel = new JXLabel();

    private JScrollPane availableBUScrollPane = new JScrollPane();

    private DefaultListModel<BusinessUnit> availableBUModel = new DefaultListModel<BusinessUnit>();

    private JList<BusinessUnit> availableBUList = new JList<BusinessUnit>(availableBUModel);

    private NakedButton rightButton = new NakedButton();

    private NakedButton leftButton = new NakedButton();

    private JXLabel selectedBULabel = new JXLabel();

    private JScrollPane selectedBUScrollPane = new JScrollPane();

    private DefaultListModel<BusinessUnit> selectedBUModel = new DefaultListModel<BusinessUnit>();

    private JList<BusinessUnit> selectedBUList = new JList<BusinessUnit>(selectedBUModel);

    private Translator translator = Translator.getInstance();


    public AccessBUPanel() {
        try {
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);

        // Both arrows begin disabled; only setButtonsEnabled turns them on.
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);

        rightButton.setIcon(MyImage.getImageIcon("panel_right.png"));
        rightButton.setMargin(new Insets(0, 0, 0, 0));
        rightButton.setBackground(new Color(0, 0, 0, 0));
        rightButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only the first selected entry moves per click, because getSelectedValue and
                // getSelectedIndex both report the lowest selected index. The entry is appended to
                // the target before it is removed from the source, while the selection still
                // points at it.
                if (availableBUList.getSelectedValue() != null) {
                    selectedBUModel.addElement(availableBUList.getSelectedValue());
                    availableBUModel.remove(availableBUList.getSelectedIndex());
                }
            }
        });

        leftButton.setIcon(MyImage.getImageIcon("panel_left.png"));
        leftButton.setMargin(new Insets(0, 0, 0, 0));
        leftButton.setBackground(new Color(0, 0, 0, 0));
        leftButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Mirror of the right arrow: the first selected has-access entry goes back to the
                // end of the available list.
                if (selectedBUList.getSelectedValue() != null) {
                    availableBUModel.addElement(selectedBUList.getSelectedValue());
                    selectedBUModel.remove(selectedBUList.getSelectedIndex());
                }
            }
        });

        availableBULabel.setText(translator.translate("verf\u00fcgbar"));

        availableBUList.setCellRenderer(new JIconListRenderer(businessUnitIcon));
        availableBUScrollPane.getViewport().add(availableBUList);

        selectedBULabel.setText(translator.translate("hat Zugriff"));

        selectedBUList.setCellRenderer(new JIconListRenderer(businessUnitIcon));
        selectedBUScrollPane.getViewport().add(selectedBUList);

        // Grid: column 0 holds the available list, column 1 the arrows and column 2 the has-access
        // list, with labels in row 0 and the lists spanning from row 1. The lists take equal 0.5
        // horizontal weight and the arrow column takes none, so only the two lists share any extra
        // width.
        this.add(availableBULabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 1, 1));

        this.add(selectedBULabel, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 1, 1));

        this.add(availableBUScrollPane, new GridBagConstraints(0, 1, 1, 4, 0.5, 0.5
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 1, 1));

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        buttonsPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 0, false, false));
        buttonsPanel.add(rightButton);
        buttonsPanel.add(leftButton);

        this.add(buttonsPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.5
                ,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 5), 1, 1));

        this.add(selectedBUScrollPane, new GridBagConstraints(2, 1, 1, 4, 0.5, 0.5
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 1, 1));
    }

    public void setButtonsEnabled(boolean bEnabled) {
        leftButton.setEnabled(bEnabled);
        rightButton.setEnabled(bEnabled);
    }

    /**
     * Hängt die angegebenen MouseListener an die Komponenten
     */
    public void setMouseListeners(MouseListener[] mouseListeners) {
        // Every listener is added to all four components; earlier registrations are kept, not
        // replaced.
        for (int i = 0; i < mouseListeners.length; i++) {
            leftButton.addMouseListener(mouseListeners[i]);
            availableBUList.addMouseListener(mouseListeners[i]);

            rightButton.addMouseListener(mouseListeners[i]);
            selectedBUList.addMouseListener(mouseListeners[i]);
        }
    }

    /**
     * Löscht alle Einträge der beiden Listen
     */
    public void clear() {
        // Only the list contents are cleared; the arrows keep their enabled state.
        availableBUModel.clear();
        selectedBUModel.clear();
    }

    /**
     * Appends to the end of the has-access list without checking for duplicates.
     */
    public void addSelectedBU(BusinessUnit businessUnit) {
        selectedBUModel.addElement(businessUnit);
    }

    public void addAvailableBU(BusinessUnit businessUnit) {
        availableBUModel.addElement(businessUnit);
    }

    /**
     * Counts the entries now in the has-access list, including any the user moved there.
     */
    public int getSelectedBUCount() {
        return selectedBUModel.size();
    }

    /**
     * Returns a new list copied in display order, so changing it does not change the panel.
     */
    public ArrayList<BusinessUnit> getSelectedBUs() {
        ArrayList<BusinessUnit> selectedBUs = new ArrayList<BusinessUnit>();

        for (int i = 0; i < selectedBUModel.getSize(); i++) {
            selectedBUs.add(selectedBUModel.elementAt(i));
        }

        return selectedBUs;
    }
}
