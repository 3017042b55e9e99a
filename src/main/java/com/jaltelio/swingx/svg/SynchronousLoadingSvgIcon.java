package com.jaltelio.swingx.svg;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an SVG and draws it at once, on the calling thread, into an image of the given size.
 */
public class SynchronousLoadingSvgIcon {

	/**
	 * A missing file (null stream) gives a blank image of the given size, as missing art does
	 * elsewhere.
	 */
	public static BufferedImage loadSvg(InputStream inputStream, int width, int height) throws IOException {
		if (inputStream == null) {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		try {
			return new SvgBatikResizableIcon("file:/image.svg", inputStream, new Dimension(width, height)).getImage();
		}
		finally {
			inputStream.close();
		}
	}

}
