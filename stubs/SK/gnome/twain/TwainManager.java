/*
 * Stand-in for the TWAIN device library, which is not to be had: instead of the TWAIN sources installed
 * on the system it offers one stand-in source (TwainSource), and it shows no selection dialog.
 */
package SK.gnome.twain;

import java.awt.Component;

public class TwainManager {

	public static TwainSource[] listSources() throws TwainException {
		return new TwainSource[] { new TwainSource() };
	}

	/**
	 * Without a dialog, the one source is the selection.
	 */
	public static TwainSource selectSource(Component parent, TwainSource defaultSource) throws TwainException {
		return new TwainSource();
	}

	public static void close() throws TwainException {
	}
}
