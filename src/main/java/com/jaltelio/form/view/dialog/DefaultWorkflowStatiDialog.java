/*
 * Wraps DefaultWorkflowStatiPanel in a dialog with Ok and Cancel buttons. The caller shows it, and
 * once it has been disposed reads getOk and getSelectedObjects. Both buttons dispose the dialog,
 * but only Ok sets the flag to true. Closing the window any other way leaves the flag at false.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.objectBrowser.ObjectBrowserObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog für die Auswahl des Statuses
 */
public class DefaultWorkflowStatiDialog extends JDialog {

    /**
     * The panel is created during field initialisation, before the constructor body runs, so the
     * status list is already filled by the time init adds it to the dialog.
     */
    private DefaultWorkflowStatiPanel statiPanel     = new DefaultWorkflowStatiPanel();

    private JPanel buttonsPanel         = new JPanel();

    private JButton okButton             = new JButton();
    private JButton cancelButton         = new JButton();

    /**
     * OK gedrückt?
     */
    private boolean bOk = false;

    /**
     * Konstruktor
     * 
     * @param frame              übergeordneter Frame
     * @param title              Titel
     * @param modal              modal darstellen
     */
    public DefaultWorkflowStatiDialog(JFrame frame, String title, boolean modal) {
        // standard ctor
        super(frame, title, modal, null);

        // A failure in init is shown through ErrorHandler, and the dialog is still constructed.
        try {
            // **************
            // Initialisieren
            // **************
            init();
        }
        catch (Exception ex) {
            // *************
            // Fehlermeldung
            // *************
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Initialisierung des Dialogs
     * 
     * @throws Exception Fehler
     */
    private void init() throws Exception {
        // Layout festlegen
        this.setLayout(new BorderLayout());
        // pack uses this preferred size, so the dialog comes out at about 400x300 plus whatever
        // the frame decorations need.
        this.setPreferredSize(new Dimension(400, 300));
        this.add(statiPanel, BorderLayout.CENTER);

        // Buttons
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        okButton.setText("Ok");
        okButton.setPreferredSize(new Dimension(84, 23));
        // The flag is set before dispose. For a modal dialog, setVisible returns only after
        // dispose, so the caller sees true when it checks next.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bOk = true;
                DefaultWorkflowStatiDialog.this.dispose();
            }
        });

        cancelButton.setText("Abbrechen");
        cancelButton.setPreferredSize(new Dimension(84, 23));
        // Resetting to false makes Cancel win even if Ok had been pressed earlier on a reused
        // dialog.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bOk = false;
                DefaultWorkflowStatiDialog.this.dispose();
            }
        });

        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

        // Dialog
        this.add(buttonsPanel, BorderLayout.SOUTH);
        // Groesse
        this.pack();

        // Mittig auf dem Schirm
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a separate Dimension, so clamping it affects only the position
        // calculation and never resizes the dialog.
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        // Example: on a 1280x720 screen, a 400x300 dialog is placed at (440, 210). A dialog taller
        // than the screen is clamped to y = 0 rather than pushed off the top edge.
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Statusabfrage OK
     * 
     * @return OK gedrückt?
     */
    public boolean getOk() {
        // Stays false until Ok has been pressed, so reading it while the dialog is still open
        // gives false.
        return bOk;
    }

    /**
     * Liefert die gewählten Objekte
     * @return ausgewählte Objekte
     */
    public ObjectBrowserObject[] getSelectedObjects() {
        // The panel outlives dispose, so the selection can still be read after the dialog has
        // closed.
        return statiPanel.getSelectedObjects();
    }
}
