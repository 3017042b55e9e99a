/*
 * Starts the application once for the whole class and runs end-to-end checks against its frame.
 * startSession points user.home at a temporary folder and picks a free port. It saves a template
 * with a text field and a check box, writes a settings file, and calls ExsoForm.main with the port
 * and the template file. The frame, the title it opened and the settings result are kept in static
 * fields. All tests share that one frame, so tests that open a document or switch the ribbon task
 * close or reset it around their own steps. GUI work runs through invokeAndWait, and helpers find
 * components by type or button text.
 */
package com.jaltelio.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.CheckBoxFormTemplateElement;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.AttachmentThumbnailsScrollPane;
import com.jaltelio.form.view.ExsoFormContentPanel;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.FormulaPanel;
import com.jaltelio.form.view.PropertiesPanel;
import com.jaltelio.form.view.PropertiesTable;
import com.jaltelio.form.view.components.BasicFormElement;
import com.jaltelio.form.view.components.raw.FontFamilyChooserPanel;
import com.jaltelio.form.view.components.ContentScrollPane;
import com.jaltelio.form.view.components.InfoTextFormElement;
import com.jaltelio.form.view.components.TextFieldFormElement;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;

/**
 * The main program as the launcher starts it: one session for all tests, started with a template
 * file; a second launch hands a document to it.
 */
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ExsoFormTest {

	/**
	 * Temporary folder used as user.home for this JVM and for the launcher started in a child
	 * process.
	 */
	static Path home;
	/**
	 * Free port found at start; passed to main as -localPort and later written into the launcher's
	 * properties.
	 */
	static int port;
	static File templateFile;
	/**
	 * The random suffix makes openedTitle match only this template.
	 */
	static String title = "Prüfbericht " + UUID.randomUUID();
	static FormFrame formFrame;
	static String openedTitle;
	/**
	 * "S" plus eight random characters, written into the settings file and compared with the
	 * holiday state once the session is up.
	 */
	static String settingsMark = "S" + UUID.randomUUID().toString().substring(0, 8);
	/**
	 * Captured right after main, before the settings file is deleted and before any test runs.
	 */
	static boolean savedSettingsRead;

	@BeforeAll
	static void startSession() throws Exception {
		home = Files.createTempDirectory("home");
		// user.home is redirected before the template, the forms folder and the settings file are
		// created.
		System.setProperty("user.home", home.toString());
		// Binding to port 0 lets the system choose a free port. The socket is closed at once so
		// the application can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// a local template with a text field and a check box, as the designer saves it
		FormTemplate template = new FormTemplate();
		template.setTitle(title);
		template.setWorkflowModel(ConnectivityManager.getInstance().createBasicWorkflowModel());
		template.setDataModel(ConnectivityManager.getInstance().createDataModel());
		FormTemplatePart part = new FormTemplatePart();
		part.addTemplateElement(new TextFieldFormTemplateElement(), position(0, 1));
		part.addTemplateElement(new CheckBoxFormTemplateElement(), position(0, 2));
		template.addTemplatePart(part);
		// The application name is set before the user home subfolder is requested.
		EXSOSystemFunctions.setApplicationName("exsoform");
		Files.createDirectories(Path.of(EXSOSystemFunctions.getUserHomeSubFolder("forms")));
		templateFile = home.resolve("bericht.efd").toFile();
		TemplateManager.getInstance().saveFormTemplate(template, templateFile);

		// settings saved to a file when the local cache failed (saveProps), read back at the start with an empty cache
		File settingsFile = new File(EXSOSystemFunctions.getUserDir() + "conf", System.getProperty("user.name") + "."
				+ EXSOSystemFunctions.getMaschinenName() + ".exsoform.properties");
		settingsFile.getParentFile().mkdirs();
		Files.writeString(settingsFile.toPath(), "holidayState=" + settingsMark + "\n");
		// main runs in this JVM, so the original standard streams are put back afterwards,
		// whatever main set.
		PrintStream out = System.out, err = System.err;
		try {
			ExsoForm.main(new String[] {"-localPort=" + port, templateFile.getAbsolutePath()});
		} finally {
			System.setOut(out);
			System.setErr(err);
			// The settings file and its .bak copy are removed once main returns, so only the start
			// itself could have read the mark.
			Files.deleteIfExists(settingsFile.toPath());
			Files.deleteIfExists(Path.of(settingsFile + ".bak"));
		}
		savedSettingsRead = settingsMark.equals(EXSOSystemFunctions.getHolidayState());
		formFrame = ExsoFormSession.getFormFrame();
		openedTitle = formFrame.getFormTemplate().getTitle();
	}

	private static ElementPositionProperties position(int x, int y) {
		ElementPositionProperties position = new ElementPositionProperties();
		position.setPositionX(x);
		position.setPositionY(y);
		return position;
	}

	/**
	 * Collects every descendant depth-first, each container followed by its own children.
	 */
	private static List<Component> components(Container container) {
		List<Component> list = new ArrayList<>();
		for (Component component : container.getComponents()) {
			list.add(component);
			if (component instanceof Container)
				list.addAll(components((Container) component));
		}
		return list;
	}

	/**
	 * Returns the first command button anywhere under the root pane whose text matches exactly. It
	 * fails the test when there is none.
	 */
	private static AbstractCommandButton button(String text) {
		for (Component component : components(formFrame.getRootPane()))
			if (component instanceof AbstractCommandButton && text.equals(((AbstractCommandButton) component).getText()))
				return (AbstractCommandButton) component;
		throw new AssertionError("no button " + text);
	}

	/**
	 * First element of the given type in the first form part. get throws NoSuchElementException
	 * when the part has no such element.
	 */
	private static <T extends BasicFormElement> T element(Class<T> type) {
		return formFrame.getFormScrollPane().getFormPanel().getParts().get(0).getElements().stream()
				.filter(type::isInstance).map(type::cast).findFirst().get();
	}

	@Test
	void sessionOpensTheTemplateGivenToIt() {
		assertTrue(formFrame.isShowing());
		assertEquals(title, openedTitle);
	}

	@Test
	void sessionStartingWithAnEmptyCacheReadsTheSettingsSavedToAFile() {
		assertTrue(savedSettingsRead);
	}

	@Test
	void secondLaunchHandsTheDocumentToTheRunningInstance() throws Exception {
		File document = home.resolve("bericht.efc").toFile();
		// The template is opened as a new document, and its form UID is noted to compare after the
		// launcher reopens the saved file.
		SwingUtilities.invokeAndWait(() -> formFrame.openData(templateFile));
		UUID formUID = ContentManager.getInstance().getFormUID();
		SwingUtilities.invokeAndWait(() -> {
			JTextField textField = (JTextField) element(TextFieldFormElement.class).getFocusableComponent();
			textField.setText("geprüft am Montag");
			// leaving the field hands the typed text to the form
			for (FocusListener listener : textField.getFocusListeners())
				listener.focusLost(new FocusEvent(textField, FocusEvent.FOCUS_LOST));
			// The content is saved to bericht.efc, and the document is then closed so the
			// launcher's hand-over is the only thing that can reopen it.
			assertTrue(formFrame.saveContentPlus(document));
			formFrame.closeData(true);
		});
		assertTrue(document.exists());

		// the launcher finds the instance on its local port and hands the file over
		Path conf = Files.createDirectories(home.resolve(".exsoform").resolve("conf"));
		Files.writeString(conf.resolve("exsoform.properties"), "localPort=" + port + "\n");
		// The child JVM's class path is java.class.path plus the URLs of the test class loader
		// when that is a URLClassLoader, so the launcher sees the same classes.
		String classPath = System.getProperty("java.class.path");
		if (ExsoFormTest.class.getClassLoader() instanceof URLClassLoader)
			for (URL url : ((URLClassLoader) ExsoFormTest.class.getClassLoader()).getURLs())
				classPath += File.pathSeparator + new File(url.toURI());
		// The launcher runs with the same user.home, so it reads the properties file just written.
		// Its output goes to launcher.txt.
		Process launcher = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-cp", classPath, "com.jaltelio.form.starter.Start", document.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(home.resolve("launcher.txt").toFile()).start();
		// The launcher must finish within 90 seconds with exit code 0.
		assertTrue(launcher.waitFor(90, TimeUnit.SECONDS));
		assertEquals(0, launcher.exitValue());

		// The hand-over happens asynchronously, so the test polls up to 100 times at 200 ms, about
		// 20 seconds, for the frame to show the document's file name.
		for (int i = 0; i < 100 && !document.getAbsolutePath().equals(formFrame.getContentFilename()); i++)
			Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(document.getAbsolutePath(), formFrame.getContentFilename());
			assertEquals("geprüft am Montag", element(TextFieldFormElement.class).getValue());
			// it is saved and sent again as the same document
			assertEquals(formUID, ContentManager.getInstance().getFormUID());
		});
	}

	@Test
	void designerPlacesElementsAndSavesANewTemplate() throws Exception {
		File saved = home.resolve("entwurf.efd").toFile();
		SwingUtilities.invokeAndWait(() -> {
			// Any open document is closed and the second ribbon task is selected, so the design
			// buttons below exist.
			formFrame.closeData(true);
			formFrame.getRibbon().setSelectedTask(formFrame.getRibbon().getTask(1));
		});
		// Each click runs in its own invokeAndWait, so events queued by one click are handled
		// before the next. The two "Feld" clicks are expected to give textField and textField2.
		SwingUtilities.invokeAndWait(() -> button("Neue Vorlage").doActionClick());
		SwingUtilities.invokeAndWait(() -> button("Feld").doActionClick());
		SwingUtilities.invokeAndWait(() -> button("Feld").doActionClick());
		SwingUtilities.invokeAndWait(() -> button("Checkbox").doActionClick());
		// the placed check box gets its label in the properties table of the editor
		SwingUtilities.invokeAndWait(() -> {
			PropertiesPanel propertiesPanel = (PropertiesPanel) components(formFrame.getRootPane()).stream().filter(c -> c instanceof PropertiesPanel).findFirst().get();
			PropertiesTable table = (PropertiesTable) components(propertiesPanel).stream().filter(c -> c instanceof PropertiesTable).findFirst().get();
			// The properties table is scanned for the "label" row. If no such row exists,
			// getValueAt eventually throws.
			int row = 0;
			while (!"label".equals(table.getValueAt(row, 0)))
				row++;
			table.editCellAt(row, 1);
			((JTextField) components((Container) table.getEditorComponent()).stream().filter(c -> c instanceof JTextField).findFirst().get()).setText("Übernachtung");
			// Stopping the edit commits the typed text into the check box's label property.
			table.getCellEditor().stopCellEditing();
		});
		// an info text is written into the placed element itself
		SwingUtilities.invokeAndWait(() -> button("Hinweis").doActionClick());
		SwingUtilities.invokeAndWait(() -> {
			try {
				JEditorPane pane = (JEditorPane) components(element(InfoTextFormElement.class)).stream().filter(c -> c instanceof JEditorPane).findFirst().get();
				pane.getDocument().insertString(0, "Bitte bis Freitag senden", null);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		// saving asks for the file
		SwingUtilities.invokeLater(() -> button("Vorlage speichern").doActionClick());
		JFileChooser fileChooser = null;
		// Polls up to 100 times at 100 ms for a showing dialog that contains a JFileChooser.
		for (int i = 0; i < 100 && fileChooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog)
					for (Component component : components(((JDialog) window).getContentPane()))
						if (component instanceof JFileChooser)
							fileChooser = (JFileChooser) component;
		}
		// An effectively final copy is needed so the lambda can use the chooser.
		JFileChooser chooser = fileChooser;
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> formFrame.closeData(true));

		// The template is read back from the file the chooser saved.
		FormTemplate template = TemplateManager.getInstance().getTemplateByFilename(saved);
		List<String> references = new ArrayList<>();
		template.getTemplateParts().get(0).getElements().forEach(set -> references.addAll(set.getTemplateElement().getDatafieldReferences()));
		// each placed element got a datafield of its own in the data model
		assertEquals(List.of("formdata.textField", "formdata.textField2", "formdata.checkBox"), references);
		assertEquals("textField2", template.getDataModel().findEntryByName("formdata.textField2").getName());
		// Element 2 is the check box, with its edited label. Element 3 is the info text, whose
		// "main" property holds the inserted sentence.
		assertEquals("Übernachtung", template.getTemplateParts().get(0).getElements().get(2).getTemplateElement().getPropertyValue("label"));
		assertTrue(String.valueOf(template.getTemplateParts().get(0).getElements().get(3).getTemplateElement().getPropertyValue("main")).contains("Bitte bis Freitag senden"));
	}

	@Test
	void formulaTypedIntoAPanelWithoutAFieldIsGivenBackInANewField() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FormulaPanel panel = new FormulaPanel();
			// The first validated text field is taken as the name and the first text area as the
			// formula, by their order in the component tree.
			components(panel).stream().filter(c -> c instanceof JValidatedTextField).map(c -> (JTextField) c).findFirst().get().setText("summe");
			components(panel).stream().filter(c -> c instanceof JTextArea).map(c -> (JTextArea) c).findFirst().get().setText("menge*preis");
			// The panel had no datafield before, so getDatafield must create one from the typed
			// name and formula.
			Datafield field = panel.getDatafield();
			assertEquals("summe", field.getName());
			assertEquals("menge*preis", field.getFormula());
		});
	}

	@Test
	void contentPanelBuiltWithItsPanesShowsTheContentAloneWhenNotSplit() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ContentScrollPane content = new ContentScrollPane();
			ExsoFormContentPanel panel = new ExsoFormContentPanel(content, new AttachmentThumbnailsScrollPane(formFrame));
			panel.split(false);
			// With split off, the content's viewport parent must sit directly in the panel and be
			// visible.
			assertEquals(panel, content.getParent().getParent());
			assertTrue(content.getParent().isVisible());
		});
	}

	@Test
	void fontChooserOfThePropertiesEditorListsTheFontsFromTheEventThread() throws Exception {
		// The chooser is built off the event thread. The listener records, for each added
		// interval, whether it arrived on the event thread.
		FontFamilyChooserPanel chooser = new FontFamilyChooserPanel();
		JList<?> list = (JList<?>) components(chooser).stream().filter(c -> c instanceof JList).findFirst().get();
		// whether each font was added on the event thread
		List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
		list.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
			public void intervalRemoved(ListDataEvent e) {
			}
			public void contentsChanged(ListDataEvent e) {
			}
		});
		SwingUtilities.invokeAndWait(() -> chooser.prepareContent());
		// The test needs at least one font so the wait below has something to count.
		int fonts = GUIsettings.getAvailableFonts().size();
		assertTrue(fonts > 0);
		// the three generic families come first
		while (onEventThread.size() < 3 + fonts)
			Thread.sleep(50);
		// Every add, including the three generic families, must have happened on the event thread.
		assertFalse(onEventThread.contains(false));
	}

	@Test
	void ribbonHoldsTheToolboxesOfTheFrame() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RibbonTask start = formFrame.getRibbon().getTask(0);
			RibbonTask design = formFrame.getRibbon().getTask(1);
			// The first ribbon task has five bands and the design task six. Band 2 of the design
			// task is "dynamische Elemente".
			assertEquals(5, start.getBandCount());
			// template, part and the four element groups of the toolbox
			assertEquals(6, design.getBandCount());
			assertEquals("dynamische Elemente", design.getBand(2).getTitle());

			JCommandButton outputButton = (JCommandButton) button("Ausgabe");
			// The popup is built through the button's popup callback and searched for its command
			// button panel.
			JCommandPopupMenu popup = (JCommandPopupMenu) outputButton.getPopupCallback().getPopupPanel(outputButton);
			JCommandButtonPanel toolBox = components(popup).stream().filter(c -> c instanceof JCommandButtonPanel)
					.map(c -> (JCommandButtonPanel) c).findFirst().get();
			assertEquals("Drucker", toolBox.getGroupTitleAt(0));
			assertEquals("Datei", toolBox.getGroupTitleAt(1));
		});
	}

	@Test
	void valuesTypedBeforeTheDesignModeAreStillThereWhenItIsLeft() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			formFrame.openData(templateFile);
			formFrame.getRibbon().setSelectedTask(formFrame.getRibbon().getTask(1));
			JTextField textField = (JTextField) element(TextFieldFormElement.class).getFocusableComponent();
			textField.setText("Probe vom Dienstag");
			for (FocusListener listener : textField.getFocusListeners())
				listener.focusLost(new FocusEvent(textField, FocusEvent.FOCUS_LOST));
		});
		// The first click enters design mode and the second leaves it, each in its own
		// event-thread call.
		SwingUtilities.invokeAndWait(() -> button("Entwurfsmodus").doActionClick());
		SwingUtilities.invokeAndWait(() -> button("Entwurfsmodus").doActionClick());
		SwingUtilities.invokeAndWait(() -> {
			try {
				assertFalse(formFrame.getFormScrollPane().getFormPanel().isInDesignMode());
				assertEquals("Probe vom Dienstag", element(TextFieldFormElement.class).getValue());
			} finally {
				// This runs even when an assertion fails, so later tests find no open document and
				// the first task selected.
				formFrame.closeData(true);
				formFrame.getRibbon().setSelectedTask(formFrame.getRibbon().getTask(0));
			}
		});
	}
}
