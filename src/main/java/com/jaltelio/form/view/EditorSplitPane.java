/*
 * Stacks three editors vertically: an inner split shows element properties above position
 * properties, and the datafield list sits below. Setters pass incoming data to the matching child
 * panel, and clear empties all three and lays the pane out again. The grid position and element id
 * given to setElementProperties are also kept in fields.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ErrorHandler;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class EditorSplitPane extends JSplitPane
{
    private JFrame parentFrame = null;

    private JSplitPane propertiesSplitPane = new JSplitPane();
    private PropertiesPanel propertiesPanel = new PropertiesPanel();
    private PositionPropertiesPanel positionPropertiesPanel = new PositionPropertiesPanel();

    protected DatafieldList datafieldList = new DatafieldList();

    private int nGridX = 0;
    private int nGridY = 0;

    private String elementUID = null;

    public EditorSplitPane(JFrame parentFrame)
    {
        this.parentFrame = parentFrame;

        try
        {
            init();
        }
        catch (Exception ex)
        {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception
    {
        // Both this pane and the inner one split vertically, so the three panels appear one above
        // the other.
        setOrientation(JSplitPane.VERTICAL_SPLIT);
        setTopComponent(this.propertiesSplitPane);

        this.propertiesSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.propertiesSplitPane.setTopComponent(this.propertiesPanel);
        this.propertiesSplitPane.setBottomComponent(this.positionPropertiesPanel);

        setBottomComponent(this.datafieldList);

        setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Clears all three child panels, then revalidates so the layout adjusts to their now-empty
     * contents.
     */
    public void clear()
    {
        this.propertiesPanel.clear();
        this.positionPropertiesPanel.clear();
        this.datafieldList.clear();

        revalidate();
    }

    public PropertiesPanel getPropertiesPanel()
    {
        return this.propertiesPanel;
    }

    public PositionPropertiesPanel getPositionPropertiesPanel() {
        return positionPropertiesPanel;
    }

    public DatafieldList getDatafieldList()
    {
        return this.datafieldList;
    }

    /**
     * Saves the grid coordinates and element id here and passes the coordinates with the
     * properties to the properties panel.
     */
    public void setElementProperties(ElementProperties properties, int nGridX, int nGridY, String elementUID)
    {
        this.nGridX = nGridX;
        this.nGridY = nGridY;
        this.elementUID = elementUID;
        this.propertiesPanel.setElementProperties(properties, nGridX, nGridY);
    }

    public void addDatafield(Datafield datafield)
    {
        this.datafieldList.addDatafield(datafield);
    }

    /**
     * Clears the list before setting the new datafields, then sets the element position so the
     * list knows which grid cell the fields belong to.
     */
    public void setDatafields(Vector<Datafield> datafields, int nGridX, int nGridY)
    {
        this.datafieldList.clear();

        this.datafieldList.setDatafields(datafields);
        this.datafieldList.setElementPosition(nGridX, nGridY);
    }

    public void setPositionProperties(ElementPositionProperties positionProperties)
    {
        this.positionPropertiesPanel.setPositionProperties(positionProperties);
    }

    /**
     * Puts the buttons panel into the position panel's headline.
     */
    public void setElementPositionButtons(ElementPositionButtonsPanel buttonsPanel) {
        this.positionPropertiesPanel.addHeadlineComponent(buttonsPanel);
    }

    /**
     * Moves only the inner divider between the two properties panels; the divider above the
     * datafield list stays where it is.
     */
    public void setPropertiesSplitPaneDividerLocation(int location)
    {
        this.propertiesSplitPane.setDividerLocation(location);
    }
}
