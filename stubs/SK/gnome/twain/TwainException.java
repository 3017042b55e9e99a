/*
 * Stand-in for the TWAIN device library, which is not to be had: the error a TWAIN call reports.
 */
package SK.gnome.twain;

public class TwainException extends Exception {

	public TwainException(String message) {
		super(message);
	}
}
