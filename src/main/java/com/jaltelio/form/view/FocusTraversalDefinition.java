package com.jaltelio.form.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Focus traversal policy that follows an explicitly defined component order.
 */
public class FocusTraversalDefinition extends ContainerOrderFocusTraversalPolicy
{
	/**
	 * Focus order is the order of this list, not the order of components in the container.
	 */
	private ArrayList<Component> componentsOrderList = new ArrayList<Component>();
	private int position = 0;
	
	public FocusTraversalDefinition()
	{
		super();
	}
	
	/**
	 * adds a component to the focus layout
	 * @param component the component to add
	 */
	public void addComponent(Component component)
	{
		componentsOrderList.add(component);
	}
	
	/**
	 * adds a list of components to the focus layout
	 * @param componentList the list of components to add
	 */
	public void addComponents(ArrayList<Component> componentList)
	{
		Iterator<Component> componentIterator = componentList.iterator();
		while (componentIterator.hasNext())
		{
			componentsOrderList.add(componentIterator.next());
		}
	}
	
	/**
	 * inserts a component at a given position in the focus layout
	 * @param position the position to insert at
	 * @param component the component to insert
	 */
	public void insertComponent(int position, Component component)
	{
		componentsOrderList.add(position, component);
	}
	
	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		// A component that is not in the list gives -1, so focus moves to the first entry; an
		// empty list throws.
		position = componentsOrderList.indexOf(aComponent);
		if (position + 1 == componentsOrderList.size())
			 position = 0;
		else
			position++;
		return componentsOrderList.get(position);
	}
	
	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
		position = componentsOrderList.indexOf(aComponent);
		// Stepping back from the first entry, or from a component not in the list, wraps to the
		// last entry.
		if (position <= 0)
			position = componentsOrderList.size() -1;
		else
			position--;
		return componentsOrderList.get(position);
	}
	
	@Override
	public Component getFirstComponent(Container focusCycleRoot)
	{
		// Throws if no component has been added.
		return componentsOrderList.get(0);
	}
	
	@Override
	public Component getLastComponent(Container focusCycleRoot)
	{
		return componentsOrderList.get(componentsOrderList.size() -1);
	}
}
