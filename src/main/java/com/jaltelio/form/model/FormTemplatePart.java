/*
 * Lays out a form part's elements on a grid of rows and columns, keeping a Vector of element and
 * position pairs plus the part's own properties, column count, iterable flag and lists of step
 * UIDs. addTemplateElement checks the target cells with isPositionOccupied and then either uses
 * the row above or shifts lower pairs down. moveElementTo and moveElementFromTo remove the moved
 * pair, shift the pairs in its way and append it again. Lookups scan the vector by UID, by element
 * or by top-left cell, and getNextRow reports a row below all pairs.
 */
package com.jaltelio.form.model;

import com.jaltelio.form.ExsoFormSession;

import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class FormTemplatePart {
	 private int[] nLastRow;
	
	/**
	 * Set to the element last passed to addTemplateElement.
	 */
	private FormTemplateElement selectedTemplateElement = null;
	private String identifier = null;
	private int columnCount = 2;
	private ElementProperties elementProperties = new ElementProperties();
	private boolean isIterable = false;
	
	/**
	 * Pairs in vector order: position lookups return the first match in this order, and added or
	 * moved pairs are appended at the end.
	 */
	private volatile Vector<FormTemplateElementSet>formTemplateElements = new Vector<FormTemplateElementSet>();
	
	private Vector<String> partVisibleInStepsList = new Vector<String>();
	private Vector<String> partEditableInStepsList = new Vector<String>();

	/**
	 * Seeds background-color from the platform's window system color as an rgb string; a white
	 * window gives rgb(255,255,255).
	 */
	public FormTemplatePart() {
		String sR = String.valueOf(SystemColor.window.getRed());
		String sG = String.valueOf(SystemColor.window.getGreen());
		String sB = String.valueOf(SystemColor.window.getBlue());
		setPropertyValue("background-color", "rgb(" + sR + "," + sG + "," + sB + ")");
	}

	public void addTemplateElement(FormTemplateElement element, ElementPositionProperties positionProperties) {
		// Kopie der aktuellen Elementliste anlegen
		ArrayList<FormTemplateElementSet> newElementList = new ArrayList<FormTemplateElementSet>();
		// The copy shares the same pair objects and is needed because the collision branch clears
		// the vector and refills it from this list.
		Iterator<FormTemplateElementSet> elementSetIterator = formTemplateElements.iterator();
		while(elementSetIterator.hasNext()) {
			FormTemplateElementSet elementSet = elementSetIterator.next();
			newElementList.add(elementSet);
		}
		
		// A zero width falls back to the default width; any other width is kept, even one below
		// the default.
		int nTargetX = positionProperties.getPositionX();
		int nOffsetX = positionProperties.getWidth();
		if(nOffsetX==0) {
			nOffsetX = element.getDefaultWidth();
		}

		// Height is raised to the default when zero or smaller, e.g. height 1 with default 2 gives
		// 2; only these local values change, not the stored position.
		int nTargetY = positionProperties.getPositionY();
		int nOffsetY = positionProperties.getHeight();
		if(nOffsetY==0 || nOffsetY<element.getDefaultHeight()) {
			nOffsetY = element.getDefaultHeight();
		}
		
		// fehler, wenn das einzufügende Element eige Zeile in verwendung ist
		// und direkt über dem zu belegendem Feld (nTargetY-1) ebenfalls ein 
		// Element liegt.
		boolean positionIsOccupied = isPositionOccupied(nTargetX, nTargetY, nOffsetX, nOffsetY);
		// At row 0 there is no row above to try, so an occupied target there always leads to the
		// shift.
		boolean alternativePositionIsOccupied = false;
		
		if(positionIsOccupied) {
			if(nTargetY==0) {
				alternativePositionIsOccupied = true;
			} else {
				alternativePositionIsOccupied = isPositionOccupied(nTargetX, nTargetY-1, nOffsetX, nOffsetY);
			}
			// Shift example: target Y 3, effective height 2, pairs at Y 1, 3 and 5 end at Y 1, 5
			// and 7; pairs move in every column.
			if(alternativePositionIsOccupied) {
				// es handelt sich um eine Kollision.
				// bestehende Elemente auf/unter der Zielzeile werden
				// um die Höhe des neuen Elements nach unten verschoben.
				formTemplateElements.clear();
				for(int i=0;i<newElementList.size();i++) {
					FormTemplateElementSet elementSet = newElementList.get(i);
					ElementPositionProperties tempPositionProperties = elementSet.getPositionProperties();
					int nPositionY = tempPositionProperties.getPositionY();
					if(nPositionY>=nTargetY){
						tempPositionProperties.setPositionY(nPositionY+nOffsetY);
						elementSet.setPositionProperties(tempPositionProperties);
					}
					formTemplateElements.addElement(elementSet);
				}
			} else {
				// die Zeile darüber ist frei, das Element wird dort eingefügt.
				positionProperties.setPositionY(nTargetY-1);
			}
			
		}

		// The new pair is appended in every case, without another overlap check.
		formTemplateElements.addElement(new FormTemplateElementSet(element, positionProperties));
		
		selectedTemplateElement = element;
	}

	/**
	 * True when any cell in columns nX to nX+nWidth-1 and rows nY to nY+nHeight-1 is covered by a
	 * stored pair's width and height; a pair of width or height 0 covers nothing. Example: a pair
	 * at X 0, Y 1, width 2, height 1 covers (0,1) and (1,1), so a 1x1 query at (1,1) is true.
	 */
	private boolean isPositionOccupied(int nX, int nY, int nWidth, int nHeight) {
		boolean isOccupied = false;
		Iterator<FormTemplateElementSet> elementSetIterator = formTemplateElements.iterator();
		while(elementSetIterator.hasNext()) {
			FormTemplateElementSet elementSet = elementSetIterator.next();
			ElementPositionProperties tempPositionProperties = elementSet.getPositionProperties();
			int nElementX = tempPositionProperties.getPositionX();
			int nElementWidth = tempPositionProperties.getWidth();
			int nElementY = tempPositionProperties.getPositionY();
			int nElementHeight = tempPositionProperties.getHeight();
			for(int row=nElementY;row<nElementY+nElementHeight;row++) {
				for(int column=nElementX;column<nElementX+nElementWidth;column++) {
					for(int height=nY;height<nY+nHeight;height++) {
						for(int width=nX;width<nX+nWidth;width++) {
							if(row==height) {
								if(column==width) {
									isOccupied = true;
								}
							}
						}
					}
				}
			}
		}
		return isOccupied;
	}

	/**
	 * Returns the live vector, so changes by callers alter this layout.
	 */
	public Vector<FormTemplateElementSet> getElements() {
		return formTemplateElements;
	}

	/**
	 * Matches by equals and keeps scanning, so the last matching pair wins; null when none
	 * matches.
	 */
	public ElementPositionProperties getPositionProperties(FormTemplateElement element) {
		ElementPositionProperties positionProperties = null;
		for(int i=0;i<formTemplateElements.size();i++) {
			FormTemplateElementSet elementSet = formTemplateElements.get(i);
			if(elementSet.getTemplateElement().equals(element)) {
				positionProperties = elementSet.getPositionProperties();
			}
		}
		return positionProperties;
	}
	
	/**
	 * Reading each element's UID assigns one to elements that had none; a null argument matches
	 * nothing and yields null.
	 */
	public FormTemplateElement getElement(String elementUID) {
		FormTemplateElement returnElement = null;
		boolean bFound = false;
		Iterator<FormTemplateElementSet> iElements = formTemplateElements.iterator();
		while(iElements.hasNext()) {
			FormTemplateElementSet elementSet = iElements.next();
			FormTemplateElement element = elementSet.getTemplateElement();
			String tempElementUID = element.getElementUID();
			if(tempElementUID.equals(elementUID)) {
				returnElement = element;
				bFound = true;
				if(ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage("Element " + tempElementUID + " found!\r\n");
				}
				break;
			}
		}
		if(!bFound && ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("---> Element " + elementUID + " not found!\r\n");
		}
		return returnElement;
	}
	
	/**
	 * The break right after remove is needed: the Vector's iterator would throw on its next call
	 * after the vector changed.
	 */
	public void dropElement(String elementUID) {
		Iterator<FormTemplateElementSet> iElements = formTemplateElements.iterator();
		while(iElements.hasNext()) {
			FormTemplateElementSet elementSet = iElements.next();
			FormTemplateElement element = elementSet.getTemplateElement();
			if(element.getElementUID().equals(elementUID)) {
				formTemplateElements.remove(elementSet);
				break;
			}
		}
	}
	
	/**
	 * Adjusts at most one other pair, the first whose top-left cell is exactly the target; pairs
	 * that only overlap it stay put. Negative targets are only logged, and an unknown UID changes
	 * nothing.
	 */
	public void moveElementTo(String elementUID, int nTargetX, int nTargetY) {
		if(ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("moving element " + elementUID + " to " + String.valueOf(nTargetX) + "/" + String.valueOf(nTargetY) + ".\r\n");
		}
		
		if(nTargetY<0 || nTargetX<0) {
			if(ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("no negative positions possible!\r\n");
			}
		} else {
			
			FormTemplateElementSet setToMove = null;
			FormTemplateElementSet collisionSet = null;
			int nSourceX = 0;
			int nSourceY = 0;
			int nOffsetY = 1;
			int nOffsetX = 1;
		
			Iterator<FormTemplateElementSet> iElements = formTemplateElements.iterator();
			while(iElements.hasNext()) {
				FormTemplateElementSet elementSet = iElements.next();
				ElementPositionProperties positionProperties = elementSet.getPositionProperties();
				FormTemplateElement element = elementSet.getTemplateElement();
				String tempElementUID = element.getElementUID();
				// Every pair visited up to the match gets its element's UID stamped into its
				// position.
				positionProperties.setElementUID(tempElementUID);
				if(tempElementUID.equals(elementUID)) {
					setToMove = elementSet;
					nSourceX = positionProperties.getPositionX();
					nSourceY = positionProperties.getPositionY();
					nOffsetY = positionProperties.getHeight();
					nOffsetX = positionProperties.getWidth();
					break;
				}
			}
			
			// das gefundene Element aus der Liste löschen
			if(setToMove==null) {
				return;
			}
			formTemplateElements.remove(setToMove);
			
			if(ExsoFormSession.getDebugMode()) {
				ExsoFormSession.addDebugMessage("detecting possible collisions...\r\n");
			}
			iElements = formTemplateElements.iterator();
			while(iElements.hasNext()) {
				FormTemplateElementSet elementSet = iElements.next();
				ElementPositionProperties positionProperties = elementSet.getPositionProperties();
				
				int nPositionY = positionProperties.getPositionY();
				int nPositionX = positionProperties.getPositionX(); 
				if(nPositionX == nTargetX && nPositionY == nTargetY) {
					// wenn das  zu verschiebende Element über seiner
					// geplanten Zielkoordinate lag muss das Element unter
					// dem Zielelement nach oben rücken
					if(ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage("collision detected at (X/Y) " +  String.valueOf(nPositionX)  + "/" +  String.valueOf(nPositionY) + "\r\n");
					}
					// The collider's Y equals the target Y, so these range checks pass whenever
					// the row changes: moving from Y 5 to Y 2 with height 1 pushes it from 2 to 3,
					// moving from Y 1 to Y 4 with height 2 pulls it from 4 to 2 unless that goes
					// below 0; on the same row it moves sideways by the moved width.
					if(nSourceY>nTargetY) {
						if(nPositionY<nSourceY && nPositionY>=nTargetY) {
							positionProperties.setPositionY(nPositionY+nOffsetY);
						}
					} else 
					if(nSourceY<nTargetY){
						if(nPositionY>nSourceY && nPositionY<=nTargetY) {
							if(nPositionY-nOffsetY>=0) {
								positionProperties.setPositionY(nPositionY-nOffsetY);
							}
						}
					} else
					if(nSourceX>nTargetX){
						if(nPositionX<nSourceX && nPositionX>=nTargetX) {
							positionProperties.setPositionX(nPositionX+nOffsetX);
						}
					} else
					if(nSourceX<nTargetX){
						if(nPositionX>nSourceX && nPositionX<=nTargetX) {
							positionProperties.setPositionX(nPositionX-nOffsetX);
						}
					}
					collisionSet = elementSet;
					collisionSet.setPositionProperties((ElementPositionProperties)positionProperties.clone());
					break;
				}
			}
			
			// The collider is re-appended and the moved pair after it, so both end up last in
			// vector order.
			if(collisionSet!=null) {
				formTemplateElements.remove(collisionSet);
				formTemplateElements.addElement(collisionSet);
			}
		
			// jetzt das Elemnt an der Zielposition einfügen
			ElementPositionProperties newPositionProperties = setToMove.getPositionProperties();
			// The moved pair keeps its position object and its width and height; only X and Y
			// change.
			newPositionProperties.setPositionX(nTargetX);
			newPositionProperties.setPositionY(nTargetY);
			setToMove.setPositionProperties(newPositionProperties);
			formTemplateElements.addElement(setToMove);
		}
	}

	/**
	 * Matches only a pair's top-left cell; cells covered by its width or height but not its origin
	 * give null.
	 */
	public FormTemplateElement getElementAt(int nX, int nY) {
		FormTemplateElement returnElement = null;
		Iterator<FormTemplateElementSet> iElements = formTemplateElements.iterator();
		while(iElements.hasNext()) {
			FormTemplateElementSet elementSet = iElements.next();
			ElementPositionProperties positionProperties = elementSet.getPositionProperties();
			if(positionProperties.getPositionX() == nX) {
				if(positionProperties.getPositionY() == nY) {
					returnElement = elementSet.getTemplateElement();
					break;
				}
			}
		}
		return returnElement;
	}

	/**
	 * Removes only the first pair at that cell, breaking at once so the iterator is not used on
	 * the changed vector.
	 */
	public void dropElementAt(int nX, int nY) {
		Iterator<FormTemplateElementSet> iElements = formTemplateElements.iterator();
		while(iElements.hasNext()) {
			FormTemplateElementSet elementSet = iElements.next();
			ElementPositionProperties positionProperties = elementSet.getPositionProperties();
			if(positionProperties.getPositionX() == nX) {
				if(positionProperties.getPositionY() == nY) {
					formTemplateElements.remove(elementSet);
					break;
				}
			}
		}
	}

	/**
	 * Unlike moveElementTo, every pair whose X equals the target X is shifted by the moved height:
	 * down when its Y is from the target to just above the source, up when from just below the
	 * source to the target. Example: pairs at Y 0 to 3 in column 0, moving Y 3 to Y 1 with height
	 * 1 puts those at 1 and 2 at 2 and 3.
	 */
	public void moveElementFromTo(int nSourceX, int nSourceY, int nTargetX, int nTargetY) {
		if(ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("moving element from " + String.valueOf(nSourceX) + "/" + String.valueOf(nSourceY) + " to " + String.valueOf(nTargetX) + "/" + String.valueOf(nTargetY) + ".\r\n");
		}
		
		if(nTargetY<0 || nTargetX<0) {
			// negative Positionen sind nicht möglich
		} else {
			
			FormTemplateElementSet setToMove = null;
			int nOffsetY = 1;
			
			Iterator<FormTemplateElementSet> iElements = formTemplateElements.iterator();
			while(iElements.hasNext()) {
				FormTemplateElementSet elementSet = iElements.next();
				ElementPositionProperties positionProperties = elementSet.getPositionProperties();
				if(positionProperties.getPositionX() == nSourceX) {
					if(positionProperties.getPositionY() == nSourceY) {
						setToMove = elementSet;
						nOffsetY = positionProperties.getHeight();
						// das gefundene Element aus der Liste löschen
						formTemplateElements.remove(setToMove);					
						break;
					}
				}
			}
			if(setToMove==null) {
				return;
			}
			
			iElements = formTemplateElements.iterator();
			while(iElements.hasNext()) {
				FormTemplateElementSet elementSet = iElements.next();
				ElementPositionProperties positionProperties = elementSet.getPositionProperties();
				int nPositionY = positionProperties.getPositionY();
				int nPositionX = positionProperties.getPositionX(); 
				// Other pairs' X values never change here, and pairs in other columns are left as
				// they are.
				if(nPositionX == nTargetX) {
					// wenn das  zu verschiebende Element über seiner
					// geplanten Zielkoordinate lag muss das Element unter
					// dem Zielelement nach oben rücken
					if(nSourceY>nTargetY) {
						if(nPositionY<nSourceY && nPositionY>=nTargetY) {
							positionProperties.setPositionY(nPositionY+nOffsetY);
						}
					} else
					if(nSourceY<nTargetY){
						if(nPositionY>nSourceY && nPositionY<=nTargetY) {
							if(nPositionY-nOffsetY>=0) {
								positionProperties.setPositionY(nPositionY-nOffsetY);
							}
						}
					} // bei gleicher Zeile ändert sich die Tabelle nicht
				}
				elementSet.setPositionProperties(positionProperties);
			}
			
			// jetzt das Elemnt an der Zielposition einfügen
			ElementPositionProperties newPositionProperties = setToMove.getPositionProperties();
			// The moved pair also takes the target X, so it may change column.
			newPositionProperties.setPositionX(nTargetX);
			newPositionProperties.setPositionY(nTargetY);
			setToMove.setPositionProperties(newPositionProperties);
			
			formTemplateElements.addElement(setToMove);
		}	

	}
	
	/** 
	 * Returns the row below the lowest element; positionX is not evaluated.
	 */
	public int getNextRow(int positionX) {
		// Y plus height is already the first row below a pair and the increment adds one more:
		// pairs at Y 0 height 1 and Y 2 height 2 give 5, and an empty part gives 1.
		int nextRow = 0;
		Iterator<FormTemplateElementSet> elementSetIterator = formTemplateElements.iterator();
		while(elementSetIterator.hasNext()) {
			FormTemplateElementSet elementSet = elementSetIterator.next();
			ElementPositionProperties positionProperties = elementSet.getPositionProperties();
			int nY = positionProperties.getPositionY();
			nY += positionProperties.getHeight();
			if(nY>nextRow) {
				nextRow = nY;
			}
		}
		nextRow++;
		return nextRow;
	}
	
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	
	public int getColumnCount() {
		return columnCount;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void addProperty(ElementProperty property) {
		elementProperties.addProperty(property);
	}
	
	public ElementProperty getProperty(String sKey) {
		return elementProperties.getProperty(sKey);
	}
	
	public void setPropertyValue(String sKey, Object value) {
		ElementProperty elementProperty = elementProperties.getProperty(sKey);
		if(elementProperty==null) {
			elementProperty = new ElementProperty(sKey, value, false);
		} else {
			elementProperty.setValue(value);
		}
		elementProperties.addProperty(elementProperty);
	}
	
	public Object getPropertyValue(String sKey) {
		return elementProperties.getPropertyValue(sKey);
	}
	
	public void setElementProperties(ElementProperties elementProperties) {
		this.elementProperties = elementProperties;
	}
	
	public ElementProperties getElementProperties() {
		return elementProperties;
	}
	
	public Collection<ElementProperty> getProperties() {
		return elementProperties.getProperties();
	}
	
	public void setIterable(boolean isIterable) {
		this.isIterable = isIterable;
	}
	
	public boolean getIterable() {
		return isIterable;
	}

	/**
	 * Step UIDs are appended without a duplicate check, and the getters return the live vectors.
	 */
	public void addVisibleStep(String visibleStepUID) {
		partVisibleInStepsList.add(visibleStepUID);
	}
	public void clearVisibleSteps() {
		partVisibleInStepsList.clear();
	}
	public Vector<String> getVisibleInStepsList() {
		return partVisibleInStepsList;
	}
	
	public void addEditableStep(String editableStepUID) {
		partEditableInStepsList.add(editableStepUID);
	}
	public void clearEditableSteps() {
		partEditableInStepsList.clear();
	}
	public Vector<String> getEditableInStepsList() {
		return partEditableInStepsList;
	}
	
}
