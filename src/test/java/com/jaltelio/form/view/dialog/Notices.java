/*
 * Test helper used with try-with-resources. While it is open, a timer fires every 100 ms, starting
 * after 100 ms, and posts a scan to the event thread. The scan finds each showing TextDialog,
 * stores its trimmed text and disposes it. The list is synchronized because the event thread adds
 * to it while the test thread reads it. close cancels the timer, after which no more dialogs are
 * handled.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.swingx.TextDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextArea;

/**
 * Closes the notices and error messages (modal text dialogs) that the code under test shows, and
 * keeps their texts.
 */
public class Notices implements AutoCloseable {

	public final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A daemon timer, so its thread does not keep the JVM running if close is never called.
	 */
	private final Timer timer = new Timer(true);

	public Notices() {
		timer.schedule(new TimerTask() {
			public void run() {
				// Windows are read and disposed on the event thread, never on the timer's thread.
				EventQueue.invokeLater(() -> {
					for (Window window : Window.getWindows()) {
						if (window instanceof TextDialog && window.isShowing()) {
							// The text is the contents of all JTextAreas in the dialog, joined in
							// component order.
							texts.add(text(window).trim());
							window.dispose();
						}
					}
				});
			}
		}, 100, 100);
	}

	/**
	 * A JTextArea returns its text without looking further down; any other container joins its
	 * children's texts, and any other leaf adds "".
	 */
	private static String text(Component component) {
		if (component instanceof JTextArea) {
			return ((JTextArea) component).getText();
		}
		StringBuilder text = new StringBuilder();
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				text.append(text(child));
			}
		}
		return text.toString();
	}

	public void close() {
		// This stops further runs, but a scan already queued on the event thread still runs.
		timer.cancel();
	}
}
