/*
 * Wraps an AccessBUPanel in a dialog with OK and Cancel buttons, centered on the screen. Callers
 * fill the two lists with setAvailableBUs and setSelectedBUs before showing it, then read getOk
 * and getSelectedBUs after it closes. The buttons only set the result flag and dispose the dialog,
 * while the panel keeps the chosen units.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog für die Auswahl von Geschäftseinheiten
 */
public class AccessBUDialog extends JDialog {

    private AccessBUPanel accessBUPanel = new AccessBUPanel();

    private Translator translator = Translator.getInstance();

    private JPanel buttonsPanel = new JPanel();

    private JButton okButton = new JButton();

    private JButton cancelButton = new JButton();

    /**
     * Result flag: true only after OK. Cancel resets it to false, and closing the window any other
     * way leaves it as it was, which is false on a new dialog.
     */
    private boolean bOk = false;

    public AccessBUDialog(JFrame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        this.setLayout(new BorderLayout());

        // The panel starts with its arrow buttons disabled, so they are switched on here.
        accessBUPanel.setButtonsEnabled(true);
        this.add(accessBUPanel, BorderLayout.CENTER);

        buttonsPanel.setLayout(new FlowLayout());

        okButton.setPreferredSize(new Dimension(94, 23));
        okButton.setText(translator.translate("Ok"));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                bOk = true;
                AccessBUDialog.this.dispose();
            }
        });

        cancelButton.setPreferredSize(new Dimension(94, 23));
        cancelButton.setText(translator.translate("Abbrechen"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                bOk = false;
                AccessBUDialog.this.dispose();
            }
        });

        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

        this.add(buttonsPanel, BorderLayout.SOUTH);

        this.pack();

        // Centers the dialog using its packed size, with each side capped at the screen size so
        // the origin never goes negative; e.g. a 400x300 dialog on a 1920x1080 screen lands at
        // (760, 390). The cap only affects the position; the dialog itself is not resized.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();

        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }

        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    public boolean getOk() {
        return bOk;
    }

    /**
     * Appends each unit to the available list in order without clearing it first, so repeated
     * calls add duplicates; null is ignored.
     */
    public void setAvailableBUs(ArrayList<BusinessUnit> availableBUs) {
        if (availableBUs == null)
            return;

        for (int i = 0; i < availableBUs.size(); i++) {
            BusinessUnit tempUnit = availableBUs.get(i);
            accessBUPanel.addAvailableBU(tempUnit);
        }
    }

    public void setSelectedBUs(ArrayList<BusinessUnit> selectedBUs) {
        if (selectedBUs == null)
            return;

        for (int i = 0; i < selectedBUs.size(); i++) {
            BusinessUnit tempUnit = selectedBUs.get(i);
            accessBUPanel.addSelectedBU(tempUnit);
        }
    }

    public ArrayList<BusinessUnit> getSelectedBUs() {
        return accessBUPanel.getSelectedBUs();
    }
}
