/*
 * Checks WebcamDialog once with no camera and once with a test device handed to the webcam library
 * by a test driver. The first two tests rely on the system's video library reporting no device,
 * and they compare the notices shown and the missing picture. The last test installs a driver that
 * returns a TestCamera, closes the dialog window, and checks that both the preview panel and the
 * device were stopped. The driver is set on Webcam for the whole JVM, so it is reset in finally.
 */
package com.jaltelio.form.view.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;
import com.github.sarxos.webcam.WebcamPanel;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.pushingpixels.flamingo.api.common.JCommandButton;

class WebcamDialogTest {

	/** Needs the video library of the system (libv4l-0), not a camera. */
	@Test
	@Timeout(60)
	void reportsThatNoCameraIsFound() throws Exception {
		try (Notices notices = new Notices()) {
			// Constructing the dialog alone must show both messages, in this order; the dialog is
			// never made visible.
			new WebcamDialog(null, "Webcam", true, true);
			assertEquals(List.of("Keine Default-Webcam gefunden!", "Keine Webcam gefunden."), notices.texts);
		}
	}

	/** The caller shows the dialog all the same; pressing the shutter then takes no picture. */
	@Test
	@Timeout(60)
	void shutterTakesNothingWithoutACamera() throws Exception {
		try (Notices notices = new Notices()) {
			WebcamDialog dialog = new WebcamDialog(null, "Webcam", true, true);
			// The first JCommandButton found in the dialog is clicked as the shutter.
			Ui.find(dialog, JCommandButton.class).get(0).doActionClick();
			assertNull(dialog.getBufferedImage());
		}
	}

	/** A camera as the video library reports one, for the test alone. */
	static class TestCamera implements WebcamDevice {
		/**
		 * volatile, so a change made by open or close on one thread is seen by isOpen on another.
		 */
		volatile boolean open = false;
		Dimension resolution = new Dimension(640, 480);

		public String getName() { return "Testkamera"; }
		public Dimension[] getResolutions() { return new Dimension[] { new Dimension(640, 480) }; }
		public Dimension getResolution() { return resolution; }
		public void setResolution(Dimension resolution) { this.resolution = resolution; }
		/**
		 * Each call makes a new all-black image at the current resolution, because a fresh
		 * TYPE_INT_RGB image has every pixel at zero.
		 */
		public BufferedImage getImage() { return new BufferedImage(resolution.width, resolution.height, BufferedImage.TYPE_INT_RGB); }
		public void open() { open = true; }
		public void close() { open = false; }
		public void dispose() {}
		public boolean isOpen() { return open; }
	}

	@Test
	@Timeout(60)
	void closingTheWindowReleasesTheCamera() throws Exception {
		TestCamera camera = new TestCamera();
		// Replaces the driver for every Webcam lookup in the JVM, so the library finds exactly
		// this one camera.
		Webcam.setDriver(new WebcamDriver() {
			public List<WebcamDevice> getDevices() { return List.of(camera); }
			public boolean isThreadSafe() { return false; }
		});
		try {
			WebcamDialog dialog = new WebcamDialog(null, "Webcam", true, true);
			// The close is sent as a WINDOW_CLOSING event, as the window's close button sends it,
			// rather than as a dispose call.
			Ui.showAndDo(dialog, () -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
			assertFalse(Ui.find(dialog, WebcamPanel.class).get(0).isStarted());
			assertFalse(camera.isOpen());
		} finally {
			Webcam.resetDriver();
		}
	}
}
