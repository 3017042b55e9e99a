/*
 * Lets an image-backed icon have its size changed through the ResizableIcon contract. Static
 * factories build it from an Image, a URL or an InputStream, each with an initial size, and
 * setDimension hands any later size to the inherited setPreferredSize.
 */
package com.jaltelio.swingx.common.icon;

import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageWrapperResizableIcon extends ImageWrapperIcon implements ResizableIcon {

	public static ImageWrapperResizableIcon getIcon(Image image, Dimension initialDim) {
		return new ImageWrapperResizableIcon(image, initialDim);
	}

	public static ImageWrapperResizableIcon getIcon(URL location, Dimension initialDim) {
		try {
			return new ImageWrapperResizableIcon(location.openStream(), initialDim);
		}
		catch(IOException ioe) {
			// A URL that cannot be opened gives null instead of an exception, so callers of this
			// factory must check for null.
			ioe.printStackTrace();
			return null;
		}
	}

	public static ImageWrapperResizableIcon getIcon(InputStream inputStream, Dimension initialDim) {
		return new ImageWrapperResizableIcon(inputStream, initialDim);
	}

	private ImageWrapperResizableIcon(Image image, Dimension initialDim) {
		// initialDim must not be null; its width and height become the starting size.
		super(image, initialDim.width, initialDim.height);
	}

	private ImageWrapperResizableIcon(InputStream inputStream, Dimension initialDim) {
		super(inputStream, initialDim.width, initialDim.height);
	}

	@Override
	public void setDimension(Dimension dim) {
		setPreferredSize(dim);
	}

}
