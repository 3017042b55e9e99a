/*
 * Builds a window split vertically into a schema panel above and a closable tab pane below, with
 * the connection either supplied by the caller or opened from a descriptor. Window size, location
 * and divider position are restored at setup and saved on closing, all keyed by the runtime class
 * name. Construction errors are shown through ErrorHandler instead of being thrown, so the frame
 * can exist without finished setup.
 */
package com.jaltelio.jdbcmanager.visibleComponents.DatabaseBrowser;

import com.jaltelio.jdbcmanager.DatabaseConnectionDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ClosableTabbedPane;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * Enthält den Schemabaum zur Anzeige einer Struktur und besteht aus einem DatabaseSchemaPanel und einem ClosableTabbedPane für die Vorschauen
 *
 */
public class DatabaseBrowserFrame extends JFrame {
    /**
     * Lets the anonymous window listener reach the frame, since "this" inside it is the adapter.
     */
    private DatabaseBrowserFrame thisFrame = this;
    private JSplitPane mainSplitPane = new JSplitPane();
    private DatabaseSchemaPanel schemaPanel = new DatabaseSchemaPanel();
    private ClosableTabbedPane previewTabbedPane = new ClosableTabbedPane();
    /**
     * A non-null descriptor marks that this frame opened the connection itself and must close it.
     */
    private DatabaseConnectionDescriptor connectionDescriptor = null;
    private Connection connection = null;

    /**
     * Constructor
     */
    public DatabaseBrowserFrame(Connection connection) {
        this.connection = connection;
        try {
            // The descriptor stays null here, so closing the window leaves the caller's connection
            // open.
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Konstruktor
     *
     * @param connectionDescriptor ConnectionObject.
     */
    public DatabaseBrowserFrame(DatabaseConnectionDescriptor connectionDescriptor) {
        this.connectionDescriptor = connectionDescriptor;
        try {
            if (connectionDescriptor != null) {
                // With a null descriptor the connection stays null and init still runs.
                connection = new DatabaseConnectionManager().getConnection(connectionDescriptor);
            }
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        setTitle("Database Browser");
        setIconImage(MyImage.getImage("query_big.png"));
        setLayout(new BorderLayout());

        // Connection setzen
        schemaPanel.setConnection(connection);
        // The schema panel receives the same tab pane that the split pane shows in its bottom
        // half.
        schemaPanel.setPreviewTabbedPane(previewTabbedPane);

        mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        mainSplitPane.setTopComponent(schemaPanel);
        mainSplitPane.setBottomComponent(previewTabbedPane);

        add(mainSplitPane, BorderLayout.CENTER);

        // Fenster-Listener für close einfügen
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                // Fenstergröße speichern
                EXSOSystemFunctions.setWindowParameters(thisFrame.getClass().getName(),
                        (int) thisFrame.getSize().getWidth(),
                        (int) thisFrame.getSize().getHeight(),
                        (int) thisFrame.getLocation().getX(),
                        (int) thisFrame.getLocation().getY());
                // The divider position is stored under the same class-name key that init reads it
                // back from.
                EXSOSystemFunctions.setDividerPosition(thisFrame.getClass().getName(), mainSplitPane.getDividerLocation());

                // Eine selbst geöffnete Verbindung schließen
                if (connectionDescriptor != null && connection != null) {
                    // Only a connection this frame opened is closed; close errors are shown, and
                    // the window still closes.
                    try {
                        connection.close();
                    } catch (Exception ex) {
                        new ErrorHandler(ex).show();
                    }
                }
            }
        });

        // Position und Größe auf gespeicherte Werte setzen
        thisFrame.setLocation(EXSOSystemFunctions.getWindowLocation(thisFrame.getClass().getName()));
        // Because the key is getClass().getName(), a subclass stores and restores its own
        // geometry.
        thisFrame.setSize(EXSOSystemFunctions.getWindowDimension(thisFrame.getClass().getName()));
        mainSplitPane.setDividerLocation(EXSOSystemFunctions.getDividerPosition(thisFrame.getClass().getName()));
    }

    /**
     * Refresh
     */
    public void refresh() {
        try {
            // Errors from reloading the schemas are shown rather than passed to the caller.
            schemaPanel.showSchemas(false);
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }
}
