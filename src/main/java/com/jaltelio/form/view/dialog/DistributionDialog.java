package com.jaltelio.form.view.dialog;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.view.components.DistributionFormElement;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Der Verteiler-Dialog
 */
public class DistributionDialog extends JDialog {

    /**
     * The translator is fetched when the field is initialised, before the constructor body and
     * init run.
     */
    private Translator translator = Translator.getInstance();
    
    private JPanel mainPanel = new JPanel();
    
    private JPanel buttonsPanel = new JPanel();

    private JButton okButton = new JButton();

    private JButton cancelButton = new JButton();

    /**
     * Ok gedrueckt?
     */
    private boolean bOk = false;

    /**
     * Nur Buchungskreis?
     */
    private boolean buOnly = false;

    /**
     * Das Element fuer die Flows-Verteilung
     */
    private DistributionFormElement distributionElement = new DistributionFormElement();

    /**
     * Konstruktor
     *  
     * @param frame übergeordneter Frame
     * @param title Titel
     * @param modal modal darstellen
     * @param buOnly Nur Buchungskreis?
     */
    public DistributionDialog(JFrame frame, String title, boolean modal, boolean buOnly) {
        // ctor
        super(frame, title, modal);

        // Nur BU-Kreis
        this.buOnly = buOnly;

        // Setup errors are reported, not thrown, so the dialog object always exists after
        // construction.
        try {
            // *************
            // Initialisiere
            // *************
            init();
        }
        catch (Exception ex) {
            // **************
            // Fehlermeldung
            // **************
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Konstruktor
     * 
     * @param frame übergeordneter Frame
     * @param title Titel
     * @param modal modal darstellen
     */
    public DistributionDialog(JFrame frame, String title, boolean modal) {
        // ctor
        super(frame, title, modal);

        // This constructor leaves buOnly at its default value, false.
        try {
            // *************
            // Initialisiere
            // *************
            init();
        }
        catch (Exception ex) {
            // **************
            // Fehlermeldung
            // **************
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Initialisierung der Kompmonenten
     * 
     * @throws Exception Fehler
     */
    private void init() throws Exception {
        // Groesse
        this.setPreferredSize(new Dimension(400, 200));
        // Layout festlegen
        this.setLayout(new BorderLayout());

        // Hauptpanel
        mainPanel.setLayout(new BorderLayout());
        // The distribution element fills the centre, and the values that getDistribution reads
        // come from it.
        mainPanel.add(distributionElement, BorderLayout.CENTER);
        this.add(mainPanel, BorderLayout.CENTER);

        // Ok / Abbr.
        okButton.setText(translator.translate("Ok"));
        // Both buttons share the same preferred size so they line up in the FlowLayout.
        okButton.setPreferredSize(new Dimension(94, 23));
        // The OK button sets the flag before dispose, so a caller blocked on a modal dialog reads
        // true from getOk once it returns.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bOk = true;
                DistributionDialog.this.dispose();
            }
        });
        cancelButton.setText(translator.translate("Abbrechen"));
        cancelButton.setPreferredSize(new Dimension(94, 23));
        // Cancel and closing through the window frame both leave bOk false.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bOk = false;
                DistributionDialog.this.dispose();
            }
        });

        // The FlowLayout is right aligned, so the buttons sit at the bottom right.
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        this.add(buttonsPanel, BorderLayout.SOUTH);

        // Groesse
        this.pack();

        // Mittig auf dem Schirm
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is only read after pack. It is clamped to the screen so the computed position
        // is never negative before centring.
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        // For example, a 400x200 dialog on a 1920x1080 screen is placed at (760, 440).
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Erfasst Ok gedrueckt?
     * 
     * @return ok?
     */
    public boolean getOk() {
        // The value is only meaningful after the dialog has been closed through a button.
        return bOk;
    }

    /**
     * Liefert die Verteiler (Flows-Identities)
     * @return Verteiler-Liste der Flows-Identities
     */
    public ArrayList<String> getDistribution() {
        // Verteiler
        ArrayList<String> distribution = new ArrayList<String>();
        // Verteiler der Elemente
        Vector<DatafieldValue> distributionVector = this.distributionElement.getValues();
        // Iterator
        Iterator<DatafieldValue> distributionIterator = distributionVector.iterator();
        // Alle Elemente durchgehen
        while (distributionIterator.hasNext()) {
            // den Wert holen
            DatafieldValue value = distributionIterator.next();
            // den String holen
            String sInstance = (String) value.getValue();
            // in die Liste einfuegen
            distribution.add(sInstance);
        }
        // The list keeps the order of the element's values, and each value must hold a String or
        // the cast above fails. A new list is built on every call, so callers may change it
        // freely.
        return distribution;
    }

    /**
     * Setzen der Verteiler (Flows-Identities)
     * 
     * @param sInstances Vrteiler-Array der Idenities
     */
    public void setDistribution(String[] sInstances) {
        // alles loeschen
        distributionElement.clearData();
        // alle kopieren
        for (int i = 0; i < sInstances.length; i++)
            distributionElement.setValue("", sInstances[i], null, i, false);
    }
}
