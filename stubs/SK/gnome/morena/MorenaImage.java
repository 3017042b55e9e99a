/*
 * Stand-in for the TWAIN device library, which is not to be had: the image of one page taken from a
 * stand-in TwainSource, handed on as an ImageProducer.
 */
package SK.gnome.morena;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class MorenaImage implements ImageProducer {
	private final ImageProducer producer;

	public MorenaImage(TwainSource source) throws TwainException {
		producer = source.acquirePage().getSource();
	}

	public void addConsumer(ImageConsumer ic) {
		producer.addConsumer(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return producer.isConsumer(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		producer.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		producer.startProduction(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		producer.requestTopDownLeftRightResend(ic);
	}
}
