/*
 * Shows the size and insets of one form element as editable name and value rows in a properties
 * table, with its grid position in the headline. setPositionProperties fills four rows from the
 * given object and keeps a reference to it; getPositionProperties commits any running cell edit,
 * parses the rows back into that same object and returns it. The row names written by the setter
 * are the keys the getter matches, so both lists must change together.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PositionPropertiesPanel extends JPanel {

    private HeadlineLabel headlineLabel = new HeadlineLabel();
    private JScrollPane tableScrollPane = new JScrollPane();
    private PropertiesTable propertiesTable = new PropertiesTable();

    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

    /**
     * Kept between setPositionProperties and getPositionProperties; edits are written into this
     * object in place.
     */
    private ElementPositionProperties positionProperties = null;

    public PositionPropertiesPanel() {
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        this.setPreferredSize( new Dimension(300,100));

        this.setLayout( new BorderLayout());

        headlineLabel.setText("Element-Position");
        headlineLabel.setBackground( colorScheme.getBackgroundColor3());
        headlineLabel.setForeground( colorScheme.getForegroundColor3());

        tableScrollPane.getViewport().setBackground( SystemColor.window);
        tableScrollPane.getViewport().add( propertiesTable);
        tableScrollPane.setBorder( BorderFactory.createEmptyBorder());

        this.add( headlineLabel, BorderLayout.NORTH);
        this.add( tableScrollPane, BorderLayout.CENTER);
    }

    /**
     * Empties the table and headline text but keeps positionProperties, so a later
     * getPositionProperties finds no matching rows and returns that object with its values
     * unchanged.
     */
    public void clear() {
        propertiesTable.clear();
        headlineLabel.setAuxText( "");
        revalidate();
    }

    public void setPositionProperties( ElementPositionProperties positionProperties) {
        // Clearing first keeps rows from an earlier element from piling up in the table.
        clear();

        this.positionProperties = positionProperties;

        // The names used here are the keys getPositionProperties looks for when reading the rows
        // back.
        ElementProperty width = new ElementProperty();
        width.setName( "width");
        width.setValue( String.valueOf( positionProperties.getWidth()));
        propertiesTable.setElementProperty( width);

        ElementProperty height = new ElementProperty();
        height.setName( "height");
        height.setValue( String.valueOf( positionProperties.getHeight()));
        propertiesTable.setElementProperty( height);

        ElementProperty top = new ElementProperty();
        top.setName( "top-inset");
        top.setValue( String.valueOf( positionProperties.getTopInset()));
        propertiesTable.setElementProperty( top);

        ElementProperty bottom = new ElementProperty();
        bottom.setName( "bottom-inset");
        bottom.setValue( String.valueOf( positionProperties.getBottomInset()));
        propertiesTable.setElementProperty( bottom);

        // Gitterposition in der Kopfzeile anzeigen
        String gridPosition = new String("(" + String.valueOf( positionProperties.getPositionX()) + "," + String.valueOf( positionProperties.getPositionY()) + ")");
        // Shows column and row, for example X 2 and Y 5 become "(2,5)".
        headlineLabel.setAuxText( gridPosition);
    }

    public ElementPositionProperties getPositionProperties() {
        // Returns null until setPositionProperties has been called.
        if ( positionProperties ==null) {
            return null;
        }

        try {
            // Commits a value still being typed so it is read below; any exception here, such as
            // when no editor is active, is ignored and reading goes on with the table's current
            // values.
            propertiesTable.getCellEditor().stopCellEditing();    // laufende Bearbeitung übernehmen
        } catch (Exception ex) {
            // macht nichts
        }

        // Old values are saved before the loop because the setters below change the object as they
        // go.
        int nWidthOld =positionProperties.getWidth();
        int nHeightOld =positionProperties.getHeight();
        int nTopOld =positionProperties.getTopInset();
        int nBottomOld =positionProperties.getBottomInset();


        Vector<Object[]> vProperties = propertiesTable.getProperties();
        Iterator<Object[]> iProperties = vProperties.iterator();
        while ( iProperties.hasNext()) {
            Object[] props = iProperties.next();

            // Rows are matched by name; a row with any other name is skipped.
            if ( props[0].equals("width")) {
                try {
                    // A value that is not a whole number, for example "12a", makes parsing fail
                    // and the width falls back to its old value; the other three rows follow the
                    // same rule.
                    positionProperties.setWidth( Integer.parseInt( (String)props[1]));
                } catch (Exception ex) {
                    positionProperties.setWidth( nWidthOld);
                }

            } else if ( props[0].equals("height")) {
                try {
                    positionProperties.setHeight( Integer.parseInt( (String)props[1]));
                } catch (Exception ex) {
                    positionProperties.setHeight( nHeightOld);
                }


            } else if ( props[0].equals("top-inset")) {
                try {
                    positionProperties.setTopInset( Integer.parseInt( (String)props[1]));
                } catch (Exception ex) {
                    positionProperties.setTopInset( nTopOld);
                }

            } else if ( props[0].equals("bottom-inset")) {
                try {
                    positionProperties.setBottomInset( Integer.parseInt( (String)props[1]));
                } catch (Exception ex) {
                    positionProperties.setBottomInset( nBottomOld);
                }
            }

        }

        // The same instance passed to setPositionProperties, now holding the edited values.
        return positionProperties;
    }

    public void addHeadlineComponent( Component component) {
        // A transparent spacer at least 30 pixels wide is added before the component; each call
        // adds both again.
        JPanel auxPanel = new JPanel();
        auxPanel.setOpaque( false);
        auxPanel.setMinimumSize( new Dimension( 30,0));
        headlineLabel.add( auxPanel);
        headlineLabel.add( component);
    }
}
