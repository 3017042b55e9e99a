package com.jaltelio.swingx.common;

/**
 * Position and size of a component placed at fixed coordinates (e.g. a step in the
 * ExtendedWorkflowPanel).
 */
public class XYConstraints
{
	/**
	 * All values start at 0; nothing keeps width or height from being negative.
	 */
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
