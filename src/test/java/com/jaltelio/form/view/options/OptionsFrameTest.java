/*
 * Runs the options window of a real FormFrame and checks two things. First, reorganising templates
 * must add table rows only on the event thread. Second, settings made on several pages must be
 * saved with Ok, survive the clearing of the running properties, and come back from the cache's
 * database properties on a fresh FormFrame. The helpers open the frame on the event thread, pick a
 * category as the list does, and find buttons by their text. A loopback ServerSocket then receives
 * the mail sent with the reloaded SMTP settings; all other state sits in the instances returned by
 * getInstance and in EXSOSystemFunctions under a temporary user.home.
 */
package com.jaltelio.form.view.options;

import static com.jaltelio.form.view.dialog.Ui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.dialog.Notices;
import com.jaltelio.jdbcmanager.Crypter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.mail.SMTPAccessPanel;
import com.jaltelio.swingx.mail.SMTPAccessPanelTest;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The options window of the main window: settings made in it are saved with Ok and read back on the
 * next start, when the program takes its settings from the local cache.
 */
@Timeout(120)
class OptionsFrameTest {

	@BeforeAll
	static void freshHome() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * Takes the first button of the given type whose text equals text. With no match, get throws
	 * NoSuchElementException and the test fails there.
	 */
	private static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
		return find(root, type).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Shows the panel of the category, as a click in the list does. */
	private static Component show(OptionsFrame optionsFrame, String category) throws Exception {
		// The list's elements are the pages themselves: each is matched by toString and returned
		// as the component to search in.
		javax.swing.JList<?> list = find(optionsFrame, javax.swing.JList.class).get(0);
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (list.getModel().getElementAt(i).toString().equals(category)) {
				final int index = i;
				// setSelectedOptionsIndex runs on the event thread and the call waits for it, so
				// the page is in place when show returns.
				SwingUtilities.invokeAndWait(() -> optionsFrame.setSelectedOptionsIndex(index));
				return (Component) list.getModel().getElementAt(i);
			}
		}
		// Thrown when no element has that name; the error carries the category that was asked for.
		throw new AssertionError(category);
	}

	private static OptionsFrame open(FormFrame formFrame) throws Exception {
		// A one-element array carries the frame out of the lambda, which cannot assign to a local
		// variable.
		OptionsFrame[] optionsFrame = new OptionsFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			optionsFrame[0] = new OptionsFrame(formFrame);
			// The frame is sized and shown in the same event-thread task that builds it.
			optionsFrame[0].setSize(1000, 700);
			optionsFrame[0].setVisible(true);
		});
		return optionsFrame[0];
	}

	@Test
	void reorganisedTemplatesAreListedFromTheEventThread() throws Exception {
		// The template file is written into the forms folder of the temporary home before any
		// FormFrame exists.
		File forms = new File(EXSOSystemFunctions.getUserHomeSubFolder("forms"));
		forms.mkdirs();
		FormTemplate template = new FormTemplate();
		template.setTitle("Reisekosten");
		template.setDataModel(ConnectivityManager.getInstance().createDataModel());
		TemplateManager.getInstance().saveFormTemplate(template, new File(forms, "reisekosten.efd"));
		try (Notices notices = new Notices()) {
			FormFrame[] formFrame = new FormFrame[1];
			SwingUtilities.invokeAndWait(() -> formFrame[0] = new FormFrame(false));
			OptionsFrame optionsFrame = open(formFrame[0]);
			Component templates = show(optionsFrame, "Templates");
			JTable table = find(templates, JTable.class).get(0);
			// whether each row was added on the event thread
			List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
			// The listener is added before the click. Each INSERT event records whether it arrived
			// on the event thread.
			table.getModel().addTableModelListener(e -> {
				if (e.getType() == TableModelEvent.INSERT)
					onEventThread.add(SwingUtilities.isEventDispatchThread());
			});
			// invokeLater, not invokeAndWait, keeps the test thread free to look for the
			// confirmation window while the click is handled.
			SwingUtilities.invokeLater(() -> button(templates, JButton.class, "Templates reorganisieren").doClick());
			// the user confirms the question
			JRUSure question = null;
			// Polls every 100 ms for a showing JRUSure. If none appears, the class timeout of 120
			// seconds ends the wait.
			while (question == null) {
				Thread.sleep(100);
				for (Window window : Window.getWindows())
					if (window instanceof JRUSure && window.isShowing())
						question = (JRUSure) window;
			}
			// The window is copied into an effectively final variable so the lambda can use it.
			JRUSure confirm = question;
			SwingUtilities.invokeAndWait(() -> button(confirm, JButton.class, "Ok").doClick());
			// Waits until at least one row has been inserted.
			while (onEventThread.isEmpty())
				Thread.sleep(100);
			// An empty invokeAndWait task returns only after the tasks queued before it, so
			// inserts already queued are done before the table is read.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals("Reisekosten", table.getValueAt(0, 0));
			// An insert made off the event thread would have put false into the list.
			assertFalse(onEventThread.contains(false));
			assertEquals(List.of(), notices.texts);
			SwingUtilities.invokeAndWait(() -> {
				optionsFrame.dispose();
				formFrame[0].setRestarting(true);
				formFrame[0].dispose();
			});
		}
	}

	@Test
	void settingsAreSavedWithOkAndReadBackOnTheNextStart() throws Exception {
		// Port 0 takes any free port on the loopback address, with a backlog of 1. The 20-second
		// timeout bounds any blocking accept on the socket.
		ServerSocket mailServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		mailServer.setSoTimeout(20000);
		DataCacheUtilities cache = DataCacheUtilities.getInstance();
		UUID dataModel = UUID.randomUUID();
		// A counter named Auftrag is requested once for a new data model UUID before the options
		// open. The test relies on row 0 of the counter table being this counter.
		cache.getNextCounterValue("Auftrag", dataModel);
		try (Notices notices = new Notices()) {
			FormFrame[] formFrame = new FormFrame[1];
			SwingUtilities.invokeAndWait(() -> formFrame[0] = new FormFrame(false));
			OptionsFrame optionsFrame = open(formFrame[0]);

			Component general = show(optionsFrame, "Allgemein");
			SwingUtilities.invokeAndWait(() -> button(general, AbstractButton.class, "Zoom deaktivieren").setSelected(true));
			Component userSettings = show(optionsFrame, "Programmverhalten");
			SwingUtilities.invokeAndWait(() -> button(userSettings, AbstractButton.class, "Bedienung für Tablet-PC optimieren").setSelected(true));
			Component counters = show(optionsFrame, "Zähler");
			SwingUtilities.invokeAndWait(() -> {
				JTable table = find(counters, JTable.class).get(0);
				// Row 0 gets the prefix A- in column 2 and the value 100 in column 3. After Ok,
				// the next call on this counter must return A-101.
				table.setValueAt("A-", 0, 2);
				table.setValueAt("100", 0, 3);
			});
			Component mail = show(optionsFrame, "Mail");
			SwingUtilities.invokeAndWait(() -> {
				SMTPAccessPanel smtp = find(mail, SMTPAccessPanel.class).get(0);
				// SMTP instead of MAPI, which a new user starts with
				button(mail, AbstractButton.class, "eMail über Standard-eMail-Client (MAPI, nur Windows)").doClick();
				smtp.setSMTPHost("127.0.0.1");
				smtp.setSMTPPort(mailServer.getLocalPort());
				smtp.setTLS(true);
				smtp.setSMTPSender("formulare@example.org");
				smtp.setSMTPUser("anna");
				smtp.setPassword("geheim");
				smtp.setSMTPAuthentification(true);
			});
			// Ok is clicked on the event thread. Afterwards the frame must no longer be
			// displayable and no message may have appeared.
			SwingUtilities.invokeAndWait(() -> button(optionsFrame, JButton.class, "Ok").doClick());
			assertFalse(optionsFrame.isDisplayable());
			assertEquals(List.of(), notices.texts);
		}

		// the password is kept encrypted
		String storedPassword = EXSOSystemFunctions.getProperty("SMTPPassword");
		// The stored value must not contain the plain password, yet decrypting it with Crypter
		// gives the password with a leading @.
		assertFalse(storedPassword.contains("geheim"));
		assertEquals("@geheim", new Crypter().decrypt(storedPassword));
		assertEquals("A-101", cache.getNextCounterValue("Auftrag", dataModel));

		// next start: the settings of the running program are gone, the program reads them from the cache
		for (String key : new String[] { "zoom", "tabletLookup", "MailSendMethod", "SMTPHost", "SMTPPort", "SMTPTLS", "SMTPUser", "SMTPPassword" }) {
			// Every key the test set is blanked in the running properties, so a value found after
			// the reload can only come from initProps.
			EXSOSystemFunctions.setProperty(key, "");
		}
		// The properties saved in the cache's database are applied with initProps before the new
		// FormFrame is built.
		EXSOSystemFunctions.initProps(true, cache.getPropertiesFromDatabase(true));
		try (Notices notices = new Notices()) {
			FormFrame[] formFrame = new FormFrame[1];
			SwingUtilities.invokeAndWait(() -> formFrame[0] = new FormFrame(false));
			OptionsFrame optionsFrame = open(formFrame[0]);
			Component general = show(optionsFrame, "Allgemein");
			assertTrue(button(general, AbstractButton.class, "Zoom deaktivieren").isSelected());
			assertTrue(button(show(optionsFrame, "Programmverhalten"), AbstractButton.class, "Bedienung für Tablet-PC optimieren").isSelected());
			SMTPAccessPanel smtp = find(show(optionsFrame, "Mail"), SMTPAccessPanel.class).get(0);
			// false means the SMTP way was kept, not the mail client.
			assertFalse(smtp.getClientEMail());
			assertEquals("127.0.0.1", smtp.getSMTPHost());
			assertEquals(mailServer.getLocalPort(), smtp.getSMTPPort());
			assertTrue(smtp.getTLS());
			assertEquals("anna", smtp.getSMTPUser());
			// The panel must show the password without the @ that the stored value decrypts to.
			assertEquals("geheim", String.valueOf(smtp.getPassword()));
			assertTrue(smtp.getSMTPAuthentification());
			// the licence shows the edition that the licence check read; no key is made, so it is the
			// editor, which has no document-server options
			JTable licence = find(show(optionsFrame, "Lizenz"), JTable.class).get(0);
			assertEquals(LicenseChecker.getInstance().getEditionInfo(), licence.getValueAt(0, 0));
			assertEquals(LicenseChecker.EDITION_EDITOR, LicenseChecker.getInstance().getEdition());
			javax.swing.ListModel<?> categories = find(optionsFrame, javax.swing.JList.class).get(0).getModel();
			for (int i = 0; i < categories.getSize(); i++) {
				// In the editor edition, none of the categories may be an ExsoFlowOptionsPanel.
				assertFalse(categories.getElementAt(i) instanceof ExsoFlowOptionsPanel);
			}
			// the general page, selected again, lists each colour scheme once
			show(optionsFrame, "Allgemein");
			// The page was selected a second time just before this, so entries added again on
			// reselection would be counted. The combo box is the first whose item 0 is a
			// ColorScheme, and its count must equal the number of schemes SchemeManager lists.
			JComboBox<?> schemes = find(general, JComboBox.class).stream().filter(c -> c.getItemAt(0) instanceof ColorScheme).findFirst().get();
			assertEquals(SchemeManager.getInstance().getSchemesList().size(), schemes.getItemCount());

			// a document of a template that mails to two recipients goes to the stored server
			FormTemplate template = new FormTemplate();
			template.setTitle("Prüfbericht");
			template.setWorkflowModel(ConnectivityManager.getInstance().createBasicWorkflowModel());
			template.setDataModel(ConnectivityManager.getInstance().createDataModel());
			template.addTemplatePart(new FormTemplatePart());
			template.setDefaultMailRecipient("anna@example.org, bernd@example.org");
			SwingUtilities.invokeAndWait(() -> formFrame[0].openTemplate(template, true));
			// The receiver starts on another thread before sendContentAsMail runs on the test
			// thread, so the server is accepting while the mail is sent. get waits at most 30
			// seconds.
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> SMTPAccessPanelTest.receiveOneMail(mailServer));
			formFrame[0].sendContentAsMail(ContentManager.FORMAT_EFC);
			String sent = received.get(30, TimeUnit.SECONDS);
			// The checks read the raw SMTP text: the sender set on the Mail page, and one RCPT TO
			// for each address in the comma-separated recipient string.
			assertTrue(sent.contains("MAIL FROM:<formulare@example.org>"), sent);
			assertTrue(sent.contains("RCPT TO:<anna@example.org>") && sent.contains("RCPT TO:<bernd@example.org>"), sent);
			assertEquals(List.of(), notices.texts);
			SwingUtilities.invokeAndWait(() -> {
				optionsFrame.dispose();
				formFrame[0].setRestarting(true);
				formFrame[0].dispose();
			});
		}
		// The socket is closed only when every check above passed.
		mailServer.close();
	}
}
