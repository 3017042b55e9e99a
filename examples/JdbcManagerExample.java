import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.jdbcmanager.JdbcConnectionSet;
import com.jaltelio.jdbcmanager.JdbcDriverManager;
import com.jaltelio.jdbcmanager.visibleComponents.ConnectionPanel;
import com.jaltelio.jdbcmanager.visibleComponents.SkriptExecutionDialog;
import com.jaltelio.jdbcmanager.visibleComponents.DatabaseBrowser.DatabaseBrowserFrame;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Example of the JDBC manager (jdbcmanager): a ConnectionPanel whose server button opens the driver
 * manager (drivers are registered there and activated), the database browser on the connection set
 * in the panel, and a script run on that connection. Run from target/ with the driver jar in
 * target/Drivers/:
 * java -cp "exsoform.jar:lib/*" ../examples/JdbcManagerExample.java
 */
public class JdbcManagerExample {

	/**
	 * Driver setup runs on the main thread and finishes before the frame is built on the event
	 * dispatch thread.
	 */
	public static void main(String[] args) throws Exception {
		// activated drivers (JDBC_AktDrivers.xml) in the working directory
		JdbcDriverManager.init();
		SwingUtilities.invokeLater(JdbcManagerExample::show);
	}

	/**
	 * Runs on the event dispatch thread, so every Swing component here is created and used there.
	 */
	private static void show() {
		JFrame frame = new JFrame("JDBC-Manager Beispiel");
		ConnectionPanel connectionPanel = new ConnectionPanel();
		connectionPanel.setParentFrame(frame);
		connectionPanel.clearConnectionInfo();
		JTextArea skript = new JTextArea("insert into artikel (nr, bezeichnung, preis) values (12, 'Scheibe M6', 0.05);\n"
				+ "update kunde set ort = 'Bonn' where id = 3;\n", 6, 60);

		JButton browser = new JButton("Datenbank-Browser");
		browser.addActionListener(e -> {
			try {
				// Each click builds a new connection set from whatever the panel holds at that
				// moment. A failed connection shows the error dialog and opens no frame.
				DatabaseBrowserFrame browserFrame = new DatabaseBrowserFrame(
						new JdbcConnectionSet(connectionPanel.getConnectionInfo()).getConnection());
				browserFrame.refresh();
				browserFrame.setVisible(true);
			} catch (Exception ex) {
				new ErrorHandler("Verbindung konnte nicht aufgebaut werden!", ex).show();
			}
		});
		JButton execute = new JButton("Skript ausführen");
		execute.addActionListener(e -> {
			// the script runs on the standard connection of the ConnectionManager
			JdbcConnectionSet connectionSet = new JdbcConnectionSet(connectionPanel.getConnectionInfo());
			// If one of these setters throws, the error is shown and the dialog still opens. It
			// then uses whatever the ConnectionManager held before that setter.
			try {
				ConnectionManager.setSqlTyp(connectionSet.getTyp());
				ConnectionManager.setSqlServerName(connectionSet.getServer());
				ConnectionManager.setSqlDatabase(connectionSet.getDB());
				ConnectionManager.setSqlUser(connectionSet.getLogin());
				ConnectionManager.setSqlPassword(connectionSet.getPasswort());
			} catch (Exception ex) {
				new ErrorHandler(ex).show();
			}
			SkriptExecutionDialog dialog = new SkriptExecutionDialog(frame, "Skript ausführen", false);
			dialog.setSkript(skript.getText());
			dialog.setVisible(true);
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(browser);
		buttons.add(execute);
		frame.add(connectionPanel, BorderLayout.NORTH);
		frame.add(new JScrollPane(skript), BorderLayout.CENTER);
		frame.add(buttons, BorderLayout.SOUTH);
		// Closing this window ends the whole program, including any open browser frames.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
