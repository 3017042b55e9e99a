import com.jaltelio.swingx.mail.MailboxAccessPanel;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows the mailbox access settings. "Mailbox zeigen" tests the access with the values typed in
 * (POP3 on port 110 or IMAP on port 143, without SSL) and lists the last messages of the inbox.
 *
 * cd target && java -cp "exsoform.jar:lib/*" ../examples/MailboxAccessExample.java
 */
public class MailboxAccessExample {

	/**
	 * The panel is built on the event dispatch thread, and closing the window ends the program.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Mailbox Zugriff");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(new MailboxAccessPanel());
			frame.pack();
			frame.setVisible(true);
		});
	}
}
