/*
 * Reads an SVG document once through Batik into a graphics node. The node is drawn into a cached
 * image at the current icon size. setDimension stores a new size and drops the cache, so the next
 * paintIcon draws the picture again. The methods that touch the cache are synchronized, so a
 * resize and a paint do not interleave.
 */
package com.jaltelio.swingx.svg;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.w3c.dom.svg.SVGDocument;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * Icon drawn from an SVG file through Batik at any size. The file is read and built once; the
 * picture is drawn again only when the size changes.
 */
public class SvgBatikResizableIcon implements ResizableIcon {
	private GraphicsNode graphicsNode;
	private Dimension2D documentSize;
	private int width;
	private int height;
	/**
	 * Cached picture; null means it must be drawn again at width by height.
	 */
	private BufferedImage image;

	/**
	 * Throws an unchecked exception when the file cannot be read or is no SVG.
	 */
	public static SvgBatikResizableIcon getSvgIcon(URL url, Dimension initialDim) {
		// try-with-resources closes the stream once the constructor has parsed and built the
		// document.
		try (InputStream inputStream = url.openStream()) {
			return new SvgBatikResizableIcon(url.toString(), inputStream, initialDim);
		}
		catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	SvgBatikResizableIcon(String uri, InputStream inputStream, Dimension initialDim) throws IOException {
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
		SVGDocument document = factory.createSVGDocument(uri, inputStream);
		UserAgentAdapter userAgent = new UserAgentAdapter();
		BridgeContext bridgeContext = new BridgeContext(userAgent, new DocumentLoader(userAgent));
		// STATIC tells Batik not to support scripting or live updates, only a one-time build.
		bridgeContext.setDynamicState(BridgeContext.STATIC);
		graphicsNode = new GVTBuilder().build(bridgeContext, document);
		// The document's own size is the base that getImage scales from.
		documentSize = bridgeContext.getDocumentSize();
		setDimension(initialDim);
	}

	public synchronized void setDimension(Dimension dim) {
		width = dim.width;
		height = dim.height;
		image = null;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
		g.drawImage(getImage(), x, y, null);
	}

	/**
	 * The picture at the current size, scaled to fit and centred, its proportions kept.
	 */
	synchronized BufferedImage getImage() {
		if (image == null) {
			// Math.max keeps the image at least 1 by 1, because BufferedImage rejects a zero size;
			// with a zero width or height the scale is 0 and the image stays empty.
			image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
			double docWidth = documentSize.getWidth();
			double docHeight = documentSize.getHeight();
			// A document without a positive size leaves the image transparent.
			if (docWidth > 0 && docHeight > 0) {
				// Example: a 100 by 50 document in a 32 by 32 icon gives scale min(0.32, 0.64) =
				// 0.32, so the picture is drawn 32 by 16.
				double scale = Math.min(width / docWidth, height / docHeight);
				Graphics2D g2 = image.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				// The translation comes before the scale, so the offsets are in pixels; in the
				// example the y offset is (32 - 16) / 2 = 8.
				g2.translate((width - docWidth * scale) / 2, (height - docHeight * scale) / 2);
				g2.scale(scale, scale);
				graphicsNode.paint(g2);
				g2.dispose();
			}
		}
		return image;
	}

}
