package com.jaltelio.form.view.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
			Ui.find(dialog, JCommandButton.class).get(0).doActionClick();
			assertNull(dialog.getBufferedImage());
		}
	}
}
