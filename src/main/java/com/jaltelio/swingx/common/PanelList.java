/*
 * A vertically stacked panel that acts as a single-selection list of SelectablePanel children;
 * other children stay in place but are skipped by the selection logic. setSelectedComponent
 * deselects all children, marks the matching one, records the current and previous index and
 * notifies the action listeners with that panel as source. The getters scan children in order and
 * report the first selected one, and moving and dropping build on that scan.
 */
package com.jaltelio.swingx.common;

import com.jaltelio.swingx.VerticalFlowLayout;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class PanelList
    extends JPanel {

	private	ArrayList<ActionListener>	actionListeners = new ArrayList<ActionListener>();
	/**
	 * Both indexes count every child, including non-selectable ones, with -1 meaning none. Only
	 * setSelectedComponent updates them, so they are not adjusted after moving, removing or
	 * clearing children.
	 */
	private	int							lastSelectedIndex = -1;
	private	int							currentlySelectedIndex = -1;

    /**
	 * Using a VerticalFlowLayout
	 */
	public PanelList() {
		this.setBackground(SystemColor.window);
		this.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
	}

	public void addActionListener(ActionListener actionListener) {
		actionListeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		actionListeners.remove(actionListener);
	}

    /**
     * Does not reset the stored indexes and does not notify listeners.
     */
    public void deselectAllComponents() {

    	Component[]	component = this.getComponents();
    	for (int i=0; i < component.length; i++) {
    		if (component[i] instanceof SelectablePanel) {
    			((SelectablePanel)component[i]).setSelected(false);
    		}
    	}
        this.revalidate();
        this.repaint();

    }

    public void clear() {
    	this.removeAll();
        this.revalidate();
        this.repaint();
    }

    public Component getSelectedComponent() {

    	Component	selectedComponent = null;

    	Component[]	component = this.getComponents();
    	for (int i=0; i < component.length; i++) {
    		if (component[i] instanceof SelectablePanel) {
    			SelectablePanel tempPanel = (SelectablePanel)component[i];
    			if (tempPanel.getSelected()) {
    				selectedComponent = tempPanel;
    				break;
    			}
    		}
    	}
    	return selectedComponent;
    }

    /**
     * The result is the position among all children: for children [label, panelA, panelB selected]
     * it returns 2.
     */
    public int getSelectedComponentIndex() {
    	int	nIndex = -1;

    	Component[]	component = this.getComponents();
    	for (int i=0; i < component.length; i++) {
    		if (component[i] instanceof SelectablePanel) {
    			SelectablePanel tempPanel = (SelectablePanel)component[i];
    			if (tempPanel.getSelected()) {
    				nIndex = i;
    				break;
    			}
    		}
    	}

    	if (nIndex == -1 && currentlySelectedIndex > -1 && component.length > 0) {
    		Component	firstComponent = component[0];
    		if (firstComponent instanceof SelectablePanel) {
    			SelectablePanel tempPanel = (SelectablePanel)firstComponent;
    			if (tempPanel.getSelected()) {
    				nIndex = 0;
    			}
    		}
    	}

    	return nIndex;
    }

	/**
	 * Container.add first removes a child that is already present, then inserts it. With four
	 * children and the selection at 1, moving down removes it (three left) and inserts at 2. With
	 * nothing selected, both branches are skipped. The stored indexes and listeners are left
	 * untouched.
	 */
	public void moveSelectedComponent(boolean up)
	{
		Component	selectedComponent = this.getSelectedComponent();
    	int			nIndex = this.getSelectedComponentIndex();

    	if (up)
    	{
    		if (nIndex > 0) {
    			this.add(selectedComponent, nIndex - 1);
    		}
    	}
    	else
    	{
    		if (nIndex > -1 && nIndex < this.getComponentCount() - 1)
    			this.add(selectedComponent, nIndex + 1);
    	}
        this.revalidate();
        this.repaint();
	}

	public void setSelectedComponent(Component selectedComponent) {

    	this.deselectAllComponents();

    	Component[]	component = this.getComponents();
    	for (int i=0; i < component.length; i++) {
    		if (component[i] instanceof SelectablePanel)
    		{
    			// Only the first match is selected. Each listener gets its own new event with an
    			// empty command string. If nothing matches, every child stays deselected and no
    			// listener is called.
    			if (((SelectablePanel)component[i]).equals(selectedComponent)) {
    				((SelectablePanel)component[i]).setSelected(true);
    				lastSelectedIndex = currentlySelectedIndex;
    				currentlySelectedIndex = i;
    				Iterator<ActionListener> listenerIterator = actionListeners.iterator();
    				while (listenerIterator.hasNext())
    				{
    					ActionListener actionListener = listenerIterator.next();
    					ActionEvent actionEvent = new ActionEvent((SelectablePanel)component[i], ActionEvent.ACTION_PERFORMED, "");
    					actionListener.actionPerformed(actionEvent);
    				}
    				break;
    			}
    		}
    	}

	}

	/**
	 * Loops over a snapshot of the children, so removing during the loop is fine; every selected
	 * SelectablePanel is removed. There is no revalidate or repaint here.
	 */
	public void dropSelectedDataField() {

    	Component[]	component = this.getComponents();
    	for (int i=0; i < component.length; i++)
    	{
    		if (component[i] instanceof SelectablePanel)
    		{
    			if (((SelectablePanel)component[i]).getSelected()) {
    				this.remove(component[i]);
    			}
    		}
    	}

	}

	/**
	 * Holds the value currentlySelectedIndex had before the latest successful
	 * setSelectedComponent; it stays -1 until a second selection.
	 */
	public int getLastSelectedComponentIndex() {
		return this.lastSelectedIndex;
	}
}
