package com.jaltelio.form.view.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class WebcamDialogTest {

	/** Needs the video library of the system (libv4l-0), not a camera. */
	@Test
	@Timeout(60)
	void reportsThatNoCameraIsFound() throws Exception {
		try (Notices notices = new Notices()) {
			// The constructor shows both notices one after the other; the list keeps the order in
			// which they were shown.
			new WebcamDialog(null, "Webcam", true, true);
			assertEquals(List.of("Keine Default-Webcam gefunden!", "Keine Webcam gefunden."), notices.texts);
		}
	}
}
