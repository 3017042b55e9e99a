/*
 * Stand-in for the TWAIN device library, which is not to be had: one scanner whose feeder holds two
 * white A4 pages at the set resolution, each with its number printed on it. Each source listed starts
 * with a full feeder; it has no user interface, border detection or rotation, so those settings change
 * nothing.
 */
package SK.gnome.twain;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TwainSource {
	private int resolution = 100;
	private int pagesInFeeder = 2;

	public void setVisible(boolean visible) {
	}

	public void setAutomaticBorderDetection(boolean automaticBorderDetection) {
	}

	public void setUndefinedImageSize(boolean undefinedImageSize) {
	}

	public void setAutomaticRotate(boolean automaticRotate) {
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public boolean hasMoreImages() {
		return pagesInFeeder > 0;
	}

	/**
	 * Takes the next page from the feeder (read by MorenaImage).
	 */
	public BufferedImage acquirePage() throws TwainException {
		if (pagesInFeeder == 0) {
			throw new TwainException("No page in the feeder");
		}
		pagesInFeeder--;
		BufferedImage page = new BufferedImage(210 * resolution * 10 / 254, 297 * resolution * 10 / 254, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(g.getFont().deriveFont(page.getWidth() / 8f));
		g.drawString(String.valueOf(2 - pagesInFeeder), page.getWidth() / 3, page.getHeight() / 3);
		g.dispose();
		return page;
	}

	@Override
	public String toString() {
		return "TWAIN Stand-in Scanner";
	}
}
