/*
 * Implements an AWT focus traversal policy that takes its next, previous and first components from
 * a caller-supplied array instead of container order. The array must not be empty, since every
 * lookup indexes into it and an empty one makes these methods throw
 * ArrayIndexOutOfBoundsException.
 */
package com.jaltelio.swingx;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * Cycles focus through a fixed array in order; moves start from the requesting component when it is in the array.
 */
public class FocusTraversalDefinition extends ContainerOrderFocusTraversalPolicy {
	
	private Component[] componentsInOrder = null;
	/**
	 * Index of the last returned component, shared by both directions; when the requesting
	 * component is not in the array, the move continues from this index.
	 */
	private int position = 0;
	
	public FocusTraversalDefinition(Component[] componentsInOrder) {
		setOrder(componentsInOrder);
	}
	
	public void setOrder(Component[] componentsInOrder) {
		this.componentsInOrder = componentsInOrder;
	}
	
	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		for(int i = 0; i < componentsInOrder.length; i++) {
			if(componentsInOrder[i] == aComponent) {
				position = i;
				break;
			}
		}
		// Wraps forward: with three components, index 2 is followed by index 0.
		if((position + 1) == componentsInOrder.length) {
			position = 0;
		} else {
			position++;
		}
		return componentsInOrder[position];
	}
	
	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		for(int i = 0; i < componentsInOrder.length; i++) {
			if(componentsInOrder[i] == aComponent) {
				position = i;
				break;
			}
		}
		// Wraps backward: index 0 is preceded by the last index.
		if(position == 0) {
			position = componentsInOrder.length-1;
		} else {
			position--;
		}		
		return componentsInOrder[position];
	}
	
	@Override
	public Component getFirstComponent(Container focusCycleRoot) {
		return componentsInOrder[0];
	}
}
