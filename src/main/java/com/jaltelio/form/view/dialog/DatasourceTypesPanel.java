/*
 * Shows a single-selection list of data-source kinds and reports the one-letter type code of the
 * chosen row. The constructor runs init, which attaches the renderer and model to the list, puts
 * the list into the scroll pane's viewport, fills the model and preselects the first row. The
 * model holds three entries in this order: type "S" (direct database access), "E" (embedded) and
 * "R" (remote SQL). Each entry gets a large and a small icon, a title and a multi-line subtitle.
 * getSelectedType reads whichever row is selected at the time it is called.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.objectBrowser.ExtendedListRenderer;
import com.jaltelio.swingx.objectBrowser.ObjectBrowserObject;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Auswahl der Datenquellentypen
 */
public class DatasourceTypesPanel extends JPanel {

    private JScrollPane mainScrollPane            = new JScrollPane();
    private JList<ObjectBrowserObject> typesList              = new JList<>();
    private ExtendedListRenderer extendedListRenderer = new ExtendedListRenderer();
    private DefaultListModel<ObjectBrowserObject> typesModel              = new DefaultListModel<>();
    /**
     * The scheme is looked up once, when the field is initialised. fillList only runs from init,
     * so a scheme change made later does not change the icons already in the list.
     */
    private ColorScheme colorScheme               = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    /**
     * Used for titles and subtitles. The exact German text, including its embedded \r\n breaks, is
     * what gets passed to translate.
     */
    private Translator translator                 = Translator.getInstance();

    /**
     * Konstruktor
     */
    public DatasourceTypesPanel() {
        try {
            // Any exception from init is shown through ErrorHandler and not rethrown. The
            // constructor still returns, possibly with a partly built panel.
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Initialisierung des Panels
     * 
     * @throws Exception Fehler
     */
    private void init() throws Exception {
        // Layout festlegen
        this.setLayout(new BorderLayout());

        // Hauptbereich
        this.add(mainScrollPane, BorderLayout.CENTER);

        // Liste mit Typen
        typesList.setCellRenderer(extendedListRenderer);
        // The model is set before fillList runs, so entries added there show up in the list
        // directly.
        typesList.setModel(typesModel);
        // With single selection at most one row can be chosen, so getSelectedValue answers for
        // exactly that row or returns null.
        typesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list becomes the scroll pane's view, so long subtitles and many rows scroll rather
        // than grow the panel.
        mainScrollPane.getViewport().add(typesList, null);
        // Inhalt laden
        fillList();

        // erster Eintrag
        typesList.setSelectedIndex(0);
    }

    /**
     * Fuellt die Liste
     * 
     */
    private void fillList() {
        // Liste zuruecksetzen
        typesModel.removeAllElements();

        // Typ 1 - Datenbank
        ObjectBrowserObject oTypeDB = new ObjectBrowserObject();
        // The type string set on the next line is what getSelectedType hands back, so "S" is the
        // code callers receive for this row.
        oTypeDB.setID(1);
        oTypeDB.setType("S");
        // The SVG is loaded synchronously at 32x32 and wrapped in a resizable icon of the same
        // size. The large icon therefore exists before the list first paints.
        oTypeDB.setLargeIcon(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("data_network.svg", new Dimension(32, 32)), new Dimension(32, 32)));
        oTypeDB.setSmallIcon(MyImage.getImageIcon("query.gif"));
        oTypeDB.setTitle(translator.translate("Datenbank-Direktzugriff"));
        // The subtitle's \r\n separators split the description into several lines of text.
        oTypeDB.setSubtitle(translator.translate("baut eine JDBC-Verbindung zu einer Datenbank auf.\r\nEignet sich vor allem für Inhouse-Anwendungen.\r\nNahezu beliebige SQL-Queries sind abbildbar und \r\nkönnen mit Feldinhalten gefiltert werden."));
        typesModel.addElement(oTypeDB);

        // Typ 3 - Eingebettet
        ObjectBrowserObject oTypeEmbedded = new ObjectBrowserObject();
        oTypeEmbedded.setID(3);
        oTypeEmbedded.setType("E");
        // Same icon path as the database entry, but the SVG comes from the colour scheme under a
        // different name.
        oTypeEmbedded.setLargeIcon(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("data_scroll.svg", new Dimension(32, 32)), new Dimension(32, 32)));
        oTypeEmbedded.setSmallIcon(MyImage.getImageIcon("query.gif"));
        oTypeEmbedded.setTitle(translator.translate("Eingebettet"));
        oTypeEmbedded.setSubtitle(translator.translate("Alle Datensätze werden im Formular gespeichert.\r\nEignet sich vor für kurze Auswahllisten z.B.\r\nfür ComboBoxen und Datenaustausch zwischen Unternehmen."));
        typesModel.addElement(oTypeEmbedded);

        // Typ 4 - RemoteSQL (abfrage ueber ExsoFlow-Server)
        ObjectBrowserObject oTypeRemote = new ObjectBrowserObject();
        oTypeRemote.setID(4);
        // "R" is the third and last code a user can pick from this list.
        oTypeRemote.setType("R");
        oTypeRemote.setLargeIcon(ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("exsoflow.svg", new Dimension(32, 32)), new Dimension(32, 32)));
        oTypeRemote.setSmallIcon(MyImage.getImageIcon("exsoflow_small.png"));
        // This title bypasses the translator, so it reads the same in every language, while its
        // subtitle is still translated.
        oTypeRemote.setTitle("ExsoFlow RemoteSQL");
        oTypeRemote.setSubtitle(translator.translate("Holt die Daten einer auf dem ExsoFlow-Server \r\nhinterlegten SQL-Abfrage.\r\nEignet sich für alle Arten von Abfragen, insbesondere bei Betrieb\r\nüber das Internet.\r\nNahezu beliebige SQL-Queries sind abbildbar und \r\nkönnen mit Feldinhalten gefiltert werden."));
        typesModel.addElement(oTypeRemote);

        // Typ 3 - Webservice (wird nicht in die Liste aufgenommen)
        ObjectBrowserObject oTypeWS = new ObjectBrowserObject();
        oTypeWS.setID(3);
        oTypeWS.setType("A");
        oTypeWS.setLargeIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("internet.png"), new Dimension(32, 32)));
        oTypeWS.setSmallIcon(MyImage.getImageIcon("query.gif"));
        oTypeWS.setTitle("Webservice");
        oTypeWS.setSubtitle("stellt eine Verbindung zu einem Webservice her. \r\nEignet sich für alle Anwendungen.\r\nDer Webservice und eine .wsdl-Datei müssen bereits existieren.");
    }

    /**
     * Liefert den gewählten Typ 
     * 
     * @return Typ als String (S=Datenbank Direktzugriff, E=Eingebettet, R=RemoteSQL)
     */
    public String getSelectedType() {
        // init selects row 0, but the user can clear the selection; without a selected row null
        // is returned.
        ObjectBrowserObject oTypeWS = typesList.getSelectedValue();
        return oTypeWS == null ? null : oTypeWS.getType();
    }
}
