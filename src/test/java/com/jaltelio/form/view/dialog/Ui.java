package com.jaltelio.form.view.dialog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * What a user does in a window: look for its parts, click buttons, answer a modal dialog.
 */
public class Ui {

	/**
	 * Depth first with the root first, so get(0) is the outermost or first-added match; the root
	 * itself counts.
	 */
	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	public static void click(Component root, String text) {
		// Needs an exact text match and throws NoSuchElementException when no button has that
		// text.
		find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
	}

	/** Shows the modal dialog, waits until it is up and runs the user's action in it. */
	public static void showAndDo(JDialog dialog, Runnable userAction) throws Exception {
		// setVisible on a modal dialog blocks until it closes, so it runs on its own thread.
		Thread shower = new Thread(() -> dialog.setVisible(true));
		shower.start();
		while (!dialog.isShowing()) {
			Thread.sleep(50);
		}
		// The action runs on the event thread; join then waits until the dialog closes, so an
		// action that leaves it open runs into the test's timeout.
		SwingUtilities.invokeAndWait(userAction);
		shower.join();
	}
}
