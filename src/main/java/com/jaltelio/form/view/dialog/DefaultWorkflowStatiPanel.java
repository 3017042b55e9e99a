/*
 * Lists the workflow states a form can be given, each drawn as a wax-seal icon built from the
 * user's first signature image, and returns the selected entries. fillList first tries to load the
 * signature image name and falls back to a fixed image if loading fails or yields nothing. It then
 * adds seven entries in this order: approved, rejected, pending, call-back request, call-back to
 * start, none and cancel to start. Each entry's ID is a SignatureInfo state constant, and its type
 * letter is one of G, A, P, C, C, N or X. Two entries share "C", so only the ID tells those two
 * apart. init preselects row 0, the approved state.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.common.icon.WaxSeal;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.objectBrowser.ExtendedListRenderer;
import com.jaltelio.swingx.objectBrowser.ObjectBrowserObject;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Auswahl eines Status
 * 
 */
public class DefaultWorkflowStatiPanel extends JPanel {

    private JScrollPane mainScrollPane            = new JScrollPane();
    /**
     * The list and its model are raw types, so getSelectedObjects has to cast each element back to
     * ObjectBrowserObject.
     */
    private JList typesList                       = new JList();
    private ExtendedListRenderer extendedListRenderer = new ExtendedListRenderer();
    private DefaultListModel typesModel              = new DefaultListModel();

    /**
     * Konstruktor
     */
    public DefaultWorkflowStatiPanel() {
        // An init failure is shown to the user and not rethrown.
        try {
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Initialisiert das Panel
     * 
     * @throws Exception Fehler
     */
    private void init() throws Exception {
        // Layout festlegen
        this.setLayout(new BorderLayout());

        // Haupt-Scroller - Bereich
        this.add(mainScrollPane, BorderLayout.CENTER);

        // Liste mit Typen
        typesList.setCellRenderer(extendedListRenderer);
        typesList.setModel(typesModel);
        // Single selection means getSelectedObjects returns an array with either zero elements or
        // one element.
        typesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mainScrollPane.getViewport().add(typesList, null);
        // Inhalt laden
        fillList();

        // Default-Eintrag
        typesList.setSelectedIndex(0);
    }

    /**
     * Fuellt die Liste
     * 
     */
    private void fillList() {
        // Entferne alle Elemente
        typesModel.removeAllElements();

        // Signatur laden
        String mySignature = null;
        try {
            // If loadSignatures returns an empty array, the [0] access throws and the catch block
            // below shows the error. If it returns null, or the first entry is null, the resulting
            // exception is shown the same way. In every one of these cases mySignature stays null.
            mySignature = ConnectivityManager.getInstance().loadSignatures()[0].getIcon();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
        // A null or empty name falls back to the built-in image, so every seal still has an image
        // to draw with.
        if ((mySignature == null) || (mySignature.length() == 0)) {
            mySignature = "signature_big_red.png";
        }

        // Typ 1
        ObjectBrowserObject oType1 = new ObjectBrowserObject();
        // The same state constant is passed to WaxSeal below, so the seal's appearance and the
        // entry's ID always match.
        oType1.setID(SignatureInfo.STATE_APPROVED);
        oType1.setType("G");
        // The seal is 42x42 and is drawn from the shared signature image and this entry's state.
        // All seven seals are built from the same image name.
        WaxSeal waxSeal1 = new WaxSeal(42, 42, mySignature, SignatureInfo.STATE_APPROVED, false);
        oType1.setLargeIcon(waxSeal1);
        oType1.setSmallIcon(MyImage.getImageIcon("discard.gif"));
        oType1.setTitle("genehmigt");
        oType1.setSubtitle("Das Formular ist inhaltlich genehmigt, nächster Schritt.");
        typesModel.addElement(oType1);

        // Typ 2
        ObjectBrowserObject oType2 = new ObjectBrowserObject();
        oType2.setID(SignatureInfo.STATE_REJECTED);
        // The letter "A" is used here for a rejection.
        oType2.setType("A");
        WaxSeal waxSeal2 = new WaxSeal(42, 42, mySignature, SignatureInfo.STATE_REJECTED, false);
        oType2.setLargeIcon(waxSeal2);
        oType2.setSmallIcon(MyImage.getImageIcon("discard_it.gif"));
        oType2.setTitle("abgelehnt");
        oType2.setSubtitle("Das Formular ist abgelehnt und erledigt.");
        typesModel.addElement(oType2);

        // Typ 3
        ObjectBrowserObject oType3 = new ObjectBrowserObject();
        oType3.setID(SignatureInfo.STATE_PENDING);
        oType3.setType("P");
        WaxSeal waxSeal3 = new WaxSeal(42, 42, mySignature, SignatureInfo.STATE_PENDING, false);
        oType3.setLargeIcon(waxSeal3);
        oType3.setSmallIcon(MyImage.getImageIcon("props.gif"));
        oType3.setTitle("in Arbeit");
        oType3.setSubtitle("Es ist noch nicht entschieden, Formular bleibt im gleichen Status.");
        typesModel.addElement(oType3);

        // Typ 4
        ObjectBrowserObject oType4 = new ObjectBrowserObject();
        oType4.setID(SignatureInfo.STATE_CALL_BACK_REQUEST);
        oType4.setType("C");
        WaxSeal waxSeal4 = new WaxSeal(42, 42, mySignature, SignatureInfo.STATE_CALL_BACK_REQUEST, false);
        oType4.setLargeIcon(waxSeal4);
        oType4.setSmallIcon(MyImage.getImageIcon("undo.gif"));
        oType4.setTitle("Rückfragen");
        oType4.setSubtitle("Es sind noch Fragen zum Formular offen, Schritt zurück.");
        typesModel.addElement(oType4);

        // Typ 5
        ObjectBrowserObject oType5 = new ObjectBrowserObject();
        oType5.setID(SignatureInfo.STATE_CALL_BACK_REQUEST_START);
        // This entry shares type "C" with the previous one. Code that reads the selection must
        // compare IDs to tell a call-back from a call-back to start.
        oType5.setType("C");
        WaxSeal waxSeal5 = new WaxSeal(42, 42, mySignature, SignatureInfo.STATE_CALL_BACK_REQUEST_START, false);
        oType5.setLargeIcon(waxSeal5);
        oType5.setSmallIcon(MyImage.getImageIcon("undo.gif"));
        oType5.setTitle("Rückfragen Start");
        oType5.setSubtitle("Es sind Fragen zum Formular offen, zurück zum Start.");
        typesModel.addElement(oType5);

        // Typ 6
        ObjectBrowserObject oType6 = new ObjectBrowserObject();
        oType6.setID(SignatureInfo.STATE_NONE);
        // The "none" state keeps the form where it is, and its seal is drawn for STATE_NONE like
        // any other entry.
        oType6.setType("N");
        WaxSeal waxSeal6 = new WaxSeal(42, 42, mySignature, SignatureInfo.STATE_NONE, false);
        oType6.setLargeIcon(waxSeal6);
        oType6.setSmallIcon(MyImage.getImageIcon("row_noaction.gif"));
        oType6.setTitle("Kein");
        oType6.setSubtitle("Kein Status, Formular bleibt im gleichen Status.");
        typesModel.addElement(oType6);

        // Typ 7
        ObjectBrowserObject oType7 = new ObjectBrowserObject();
        oType7.setID(SignatureInfo.STATE_CANCELED_START);
        // Cancelling returns the form to its first step and uses the same undo icon as both
        // call-back entries.
        oType7.setType("X");
        WaxSeal waxSeal7 = new WaxSeal(42, 42, mySignature, SignatureInfo.STATE_CANCELED_START, false);
        oType7.setLargeIcon(waxSeal7);
        oType7.setSmallIcon(MyImage.getImageIcon("undo.gif"));
        oType7.setTitle("Storno");
        oType7.setSubtitle("Storno, Formular wird in den ersten Schritt zurückgestellt.");
        typesModel.addElement(oType7);
    }

    /**
     * Erfasst die gewaehlten Objekte
     * 
     * @return selektierte Objektdaten
     */
    public ObjectBrowserObject[] getSelectedObjects() {
        // Auswahlindizes holen
        int[] indizes = typesList.getSelectedIndices();

        // Ergebnis-Array
        ObjectBrowserObject[] selectedObjects = new ObjectBrowserObject[indizes.length];

        // Index der Strukturdaten
        int counter = 0;
        // Alle Indizes durchgehen
        for (int i = 0; i < indizes.length; i++) {
            // Index holen
            int index = indizes[i];
            // Ergebnis
            selectedObjects[counter++] = (ObjectBrowserObject) typesModel.get(index);
        }

        // The array length equals the number of selected indices, and counter advances once per
        // index, so every slot gets filled. With no selection the result is an empty array, not
        // null.
        return selectedObjects;
    }
}
