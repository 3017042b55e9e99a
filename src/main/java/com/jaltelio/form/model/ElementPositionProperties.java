/*
 * Holds the placement of one form element: x and y position, width and height, whether it fills
 * vertically, top and bottom insets, and the UID of the element it belongs to. clone copies each
 * of these through the setters into a new instance.
 */
package com.jaltelio.form.model;

public class ElementPositionProperties implements Cloneable
{
	private int positionX			= 0;
	private int positionY			= 0;
	/**
	 * Width and height default to 1 and the positions to 0; no setter checks ranges, so zero or
	 * negative values are stored as given.
	 */
	private int width				= 1;
	private int height				= 1;
	private boolean verticalFill	= false;
	/**
	 * Both insets default to 4, and setTopInset and setBottomInset write these two fields in spite
	 * of the reversed names.
	 */
	private int insetTop			= 4;
	private int insetBottom			= 4;
	private String elementUID		= null;
	
	public ElementPositionProperties()
	{
		
	}
	
	public void setPositionX(final int x)
	{
		this.positionX = x;
	}
	
	public int getPositionX()
	{
		return this.positionX;
	}
	
	public void setPositionY(final int y)
	{
		this.positionY = y;
	}
	
	public int getPositionY()
	{
		return this.positionY;
	}
	
	public void setWidth(final int width)
	{
		this.width = width;
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public void setHeight(final int height)
	{
		this.height = height;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public void setVerticalFill(final boolean verticalFill)
	{
		this.verticalFill = verticalFill;
	}
	
	public boolean getVerticalFill()
	{
		return this.verticalFill;
	}
	
	public void setTopInset(final int topInset)
	{
		this.insetTop = topInset;
	}
	
	public int getTopInset()
	{
		return this.insetTop;
	}
	
	public void setBottomInset(final int bottomInset)
	{
		this.insetBottom = bottomInset;
	}
	
	public int getBottomInset()
	{
		return this.insetBottom;
	}
	
	public void setElementUID(final String elementUID)
	{
		this.elementUID = elementUID;
	}
	
	public String getElementUID()
	{
		return this.elementUID;
	}
	
	/**
	 * The copy shares nothing mutable, since every field is a primitive or an immutable String.
	 */
	public Object clone()
	{
		ElementPositionProperties clonedProperties	= new ElementPositionProperties();
		
		clonedProperties.setBottomInset(getBottomInset());
		clonedProperties.setElementUID(getElementUID());
		clonedProperties.setHeight(getHeight());
		clonedProperties.setPositionX(getPositionX());
		clonedProperties.setPositionY(getPositionY());
		clonedProperties.setTopInset(getTopInset());
		clonedProperties.setVerticalFill(getVerticalFill());
		clonedProperties.setWidth(getWidth());
		
		return clonedProperties;
	}
}
