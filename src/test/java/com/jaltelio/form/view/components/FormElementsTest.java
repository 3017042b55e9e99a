/*
 * Exercises the form elements as FormFactory builds them from a template that each test puts
 * together in code: a data model, one template part, and elements bound to fields. form() lays the
 * panel out in a frame that is packed but never shown. The helpers then act as a user would: they
 * set the text and call the focus-lost listeners, or they edit table cells through the cell
 * editor. The tests check what ContentManager saves, what the check methods report, and the values
 * computed from formulas. All work runs on the event dispatch thread through onScreen. A daemon
 * watcher closes every dialog that appears, and noErrorDialog fails any test during which one
 * showed.
 */
package com.jaltelio.form.view.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.CalendarFieldTemplateElement;
import com.jaltelio.form.model.CheckBoxFormTemplateElement;
import com.jaltelio.form.model.CounterFormTemplateElement;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.RadioButtonTemplateElement;
import com.jaltelio.form.model.TableFormTemplateElement;
import com.jaltelio.form.model.TextEditorFormTemplateElement;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFactory;
import com.jaltelio.form.view.components.raw.FormTableEditor;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Form elements as the main window builds them from a template (FormFactory), filled in as a user
 * does, and saved through the ContentManager.
 */
class FormElementsTest {

	/**
	 * A new directory for each test, holding the content files it writes.
	 */
	@TempDir
	Path folder;

	/** texts of the error dialogs (ErrorHandler) that came up; a watcher closes them */
	private static final List<String> errorDialogs = Collections.synchronizedList(new ArrayList<String>());

	static {
		// Every 300 ms the watcher records the text of every showing Dialog and disposes it, so a
		// modal dialog opened inside an onScreen job does not hold the job until someone closes
		// it.
		Thread watcher = new Thread(() -> {
			while (true) {
				// An interrupt ends the watcher; nothing else stops its loop.
				try { Thread.sleep(300); } catch (InterruptedException e) { return; }
				for (Window window : Window.getWindows()) {
					// Any showing Dialog is recorded, not only error dialogs, and even one without
					// text adds an entry that fails the test.
					if (window instanceof Dialog && window.isShowing()) {
						StringBuilder text = new StringBuilder();
						collectText(window, text);
						errorDialogs.add(text.toString());
						window.dispose();
					}
				}
			}
		});
		// As a daemon, the endless watcher does not keep the JVM alive after the tests finish.
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Walks the component tree depth first and keeps only JTextComponent text, one line each;
	 * labels and buttons add nothing.
	 */
	private static void collectText(Container container, StringBuilder text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextComponent) text.append(((JTextComponent) c).getText()).append('\n');
			if (c instanceof Container) collectText((Container) c, text);
		}
	}

	@BeforeAll
	static void freshHome() throws Exception {
		// Anything derived from user.home during these tests lands in a fresh temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	@AfterEach
	void noErrorDialog() {
		// The list is copied and cleared before the assertion, so a failing test does not carry
		// its dialogs into the next one. Comparing against an empty list puts the dialog texts
		// into the failure message.
		List<String> shown = new ArrayList<String>(errorDialogs);
		errorDialogs.clear();
		assertEquals(List.of(), shown);
	}

	/**
	 * The field records its group by name and is returned, so callers can chain settings such as
	 * setNullable or setFormula.
	 */
	private static Datafield field(Datagroup group, String name, int type) throws Exception {
		Datafield field = new Datafield();
		field.setName(name);
		field.setDataType(type);
		field.setDatagroup(group.getName());
		group.addEntry(field);
		return field;
	}

	/**
	 * Clears the element's default references, then binds the given fields in order; for a table
	 * this order becomes the column order. Only the row is set; X keeps its default.
	 */
	private static void place(FormTemplatePart part, FormTemplateElement element, int row, String... fields) {
		element.removeAllDatafieldReferences();
		for (String f : fields) element.addDatafieldReference(f);
		ElementPositionProperties position = new ElementPositionProperties();
		position.setPositionY(row);
		part.addTemplateElement(element, position);
	}

	/**
	 * Each template gets a random title, a fresh data model UID and the basic workflow model, and
	 * holds the single given part.
	 */
	private static FormTemplate template(Datagroup root, FormTemplatePart part) {
		FormTemplate template = new FormTemplate();
		template.setTitle("Bestellung " + UUID.randomUUID());
		DataModel dataModel = new DataModel();
		dataModel.setUID(UUID.randomUUID());
		dataModel.setRootEntry(root);
		template.setDataModel(dataModel);
		template.setWorkflowModel(ConnectivityManager.getInstance().createBasicWorkflowModel());
		template.addTemplatePart(part);
		return template;
	}

	/** the form as the main window shows it for the template */
	private static FormPanel form(FormTemplate template) throws Exception {
		// The ContentManager singleton is given this template before the form is built from it.
		ContentManager.getInstance().setFormTemplate(template);
		FormPanel formPanel = new FormFactory(template).getForm();
		// The panel and the scroll pane are linked both ways: the panel knows its scroll pane, and
		// the scroll pane holds the panel.
		FormScrollPane scrollPane = new FormScrollPane();
		formPanel.setFormScrollPane(scrollPane);
		scrollPane.addFormPanel(formPanel);
		// The frame is never made visible; the size set after pack and the validate call only give
		// the components a laid-out 900x700 area.
		JFrame frame = new JFrame();
		frame.add(scrollPane);
		frame.pack();
		frame.setSize(900, 700);
		frame.validate();
		return formPanel;
	}

	private static <T extends BasicFormElement> List<T> elements(FormPanel formPanel, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Only the direct children of the first part are searched, in component order.
		for (Component c : formPanel.getParts().get(0).getComponents())
			if (type.isInstance(c)) found.add(type.cast(c));
		return found;
	}

	private static <T extends BasicFormElement> T element(FormPanel formPanel, Class<T> type) {
		// Returns the first match, and throws IndexOutOfBoundsException when the part has no
		// element of that type.
		return elements(formPanel, type).get(0);
	}

	private static void leave(Component c) {
		// No real focus change happens in an unshown frame, so each registered focusLost is called
		// directly; the elements take typed input over on focus loss.
		for (FocusListener l : c.getFocusListeners()) l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
	}

	private static void type(Component field, String text) {
		((JTextComponent) field).setText(text);
		leave(field);
	}

	/** types the rows into the table cell by cell, through the cell editor */
	private static JTable typeRows(TableFormElement tableElement, String[][] rows) {
		// For each row an empty row is appended first; each cell is then selected, opened in its
		// FormTableEditor, given the text, and committed by stopCellEditing. Columns follow the
		// field order given to place. The last cell selected stays the table's selection.
		JTable table = (JTable) tableElement.getFocusableComponent();
		for (int row = 0; row < rows.length; row++) {
			tableElement.addEmptyRow();
			for (int column = 0; column < rows[row].length; column++) {
				table.changeSelection(row, column, false, false);
				table.editCellAt(row, column);
				// The cast assumes every cell opens a FormTableEditor.
				FormTableEditor editor = (FormTableEditor) table.getEditorComponent();
				editor.setText(rows[row][column]);
				editor.stopCellEditing();
			}
		}
		return table;
	}

	private static String text(Document document, String tag, int index) {
		// Matches the tag anywhere in the document, so index 1 of artikel is the second row; a
		// missing item raises NullPointerException.
		return document.getElementsByTagName(tag).item(index).getTextContent();
	}

	/**
	 * Unlike Runnable, a Job may throw checked exceptions.
	 */
	interface Job {
		void run() throws Exception;
	}

	private static void onScreen(Job job) throws Exception {
		// The one-slot array lets the lambda hand an Exception back, and invokeAndWait returns
		// only after the job has ended. Assertion failures are Errors, so they are not caught
		// here; invokeAndWait throws them wrapped in InvocationTargetException.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			}
			catch (Exception ex) {
				failure[0] = ex;
			}
		});
		if (failure[0] != null) throw failure[0];
	}

	@Test
	void eachElementTypeTakesAValueAndGivesItBackInTheSavedDocument() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("bestellung");
			field(root, "kunde", Datafield.TYPE_STRING);
			field(root, "lieferdatum", Datafield.TYPE_DATE);
			field(root, "eilig", Datafield.TYPE_STRING);
			field(root, "abholung", Datafield.TYPE_STRING);
			field(root, "bemerkung", Datafield.TYPE_STRING);
			field(root, "nummer", Datafield.TYPE_STRING);
			Datagroup position = new Datagroup();
			position.setName("position");
			field(position, "artikel", Datafield.TYPE_STRING);
			field(position, "menge", Datafield.TYPE_NUMBER);
			root.addEntry(position);
			FormTemplatePart part = new FormTemplatePart();
			// One element per row, 0 to 6; each element is bound to one root field, except the
			// table, which gets two columns.
			place(part, new TextFieldFormTemplateElement(), 0, "kunde");
			place(part, new CalendarFieldTemplateElement(), 1, "lieferdatum");
			place(part, new CheckBoxFormTemplateElement(), 2, "eilig");
			place(part, new RadioButtonTemplateElement(), 3, "abholung");
			place(part, new TextEditorFormTemplateElement(), 4, "bemerkung");
			// Each table row is written as one position element, so the two typed rows give the
			// two position elements counted below.
			place(part, new TableFormTemplateElement(), 5, "artikel", "menge");
			place(part, new CounterFormTemplateElement(), 6, "nummer");
			FormTemplate template = template(root, part);
			FormPanel formPanel = form(template);

			type(element(formPanel, TextFieldFormElement.class).getTextComponent(), "Meier GmbH");
			// A date typed as 3.2.2025 is saved with two-digit day and month, as 03.02.2025.
			type(element(formPanel, CalendarFieldFormElement.class).getFocusableComponent(), "3.2.2025");
			((AbstractButton) element(formPanel, CheckBoxFormElement.class).getFocusableComponent()).setSelected(true);
			AbstractButton radio = (AbstractButton) element(formPanel, RadioButtonFormElement.class).getFocusableComponent();
			radio.setSelected(true);
			leave(radio);
			type(element(formPanel, TextEditorFormElement.class).getFocusableComponent(), "bitte vorher anrufen");
			typeRows(element(formPanel, TableFormElement.class), new String[][] { { "Schraube", "100" }, { "Mutter", "50" } });

			// writeContent returns the file it wrote, which is then parsed back into a DOM
			// document.
			File file = ContentManager.getInstance().writeContent(template, formPanel, folder.resolve("bestellung.efc").toFile(), ContentManager.FORMAT_EFC);
			Document saved = ContentManager.getInstance().readContent(file);
			assertEquals("Meier GmbH", text(saved, "kunde", 0));
			assertEquals("03.02.2025", text(saved, "lieferdatum", 0));
			// The selected check box and radio button are each saved as the text true.
			assertEquals("true", text(saved, "eilig", 0));
			assertEquals("true", text(saved, "abholung", 0));
			assertEquals("bitte vorher anrufen", text(saved, "bemerkung", 0));
			assertEquals(2, saved.getElementsByTagName("position").getLength());
			assertEquals("Mutter", text(saved, "artikel", 1));
			assertEquals("50", text(saved, "menge", 1));
			// The counter is never typed into; the first document of the template gets 1.
			assertEquals("1", text(saved, "nummer", 0));

			// A second form for the same template, filled only from the saved document.
			FormPanel reopened = form(template);
			reopened.applyContent(saved);
			assertEquals("Meier GmbH", element(reopened, TextFieldFormElement.class).getValue());
			JTable table = (JTable) element(reopened, TableFormElement.class).getFocusableComponent();
			assertEquals(2, table.getRowCount());
			assertEquals("Mutter", table.getValueAt(1, 0));
			// saved again, the document keeps its number; a new document counts on
			Document savedAgain = ContentManager.getInstance().createContentFile(template, reopened, ContentManager.FORMAT_EFC);
			assertEquals("1", text(savedAgain, "nummer", 0));
			// A form built fresh from the same template takes the next number, 2, so the count
			// outlives any single form.
			Document next = ContentManager.getInstance().createContentFile(template, form(template), ContentManager.FORMAT_EFC);
			assertEquals("2", text(next, "nummer", 0));

			// with a domain but no certificate known for it, no one is named as involved
			template.setDomain("vertrieb");
			Document inDomain = ContentManager.getInstance().createContentFile(template, reopened, ContentManager.FORMAT_EFC);
			// Counts ef:instance elements in the document.
			assertEquals(0, inDomain.getElementsByTagName("ef:instance").getLength());
		});
	}

	@Test
	void checkReportsRequiredAndMalformedInputAndMarksTheTableCell() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("rechnung");
			// kunde is required and left empty, so the check must report the empty-content
			// message.
			field(root, "kunde", Datafield.TYPE_STRING).setNullable(false);
			field(root, "rabatt", Datafield.TYPE_BIGDECIMAL);
			Datagroup position = new Datagroup();
			position.setName("position");
			field(position, "artikel", Datafield.TYPE_STRING).setNullable(false);
			field(position, "menge", Datafield.TYPE_NUMBER);
			root.addEntry(position);
			FormTemplatePart part = new FormTemplatePart();
			place(part, new TextFieldFormTemplateElement(), 0, "kunde");
			place(part, new TextFieldFormTemplateElement(), 1, "rabatt");
			place(part, new TableFormTemplateElement(), 2, "artikel", "menge");
			FormPanel formPanel = form(template(root, part));

			// Element index 1 is the rabatt text field; 12,3x is not a decimal, so the check must
			// report the malformed number.
			type(elements(formPanel, TextFieldFormElement.class).get(1).getTextComponent(), "12,3x");
			// The second row leaves the required artikel cell empty. The message numbers rows from
			// 1, while the table index is 1.
			JTable table = typeRows(element(formPanel, TableFormElement.class), new String[][] { { "Schraube", "3" }, { "", "2" } });

			String errors = ContentManager.getInstance().checkContent(formPanel).toString();
			assertTrue(errors.contains("Inhalt darf nicht leer sein."), errors);
			assertTrue(errors.contains("Eingabe ist keine Dezimalzahl."), errors);
			assertTrue(errors.contains("Zeile 2, Spalte artikel darf nicht leer sein!"), errors);
			// prepareRenderer shows the background the table paints after the check: light orange
			// for the empty required cell, another color for the filled one.
			Component emptyCell = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
			assertEquals(PredefinedColors.COLOR_LIGHTORANGE.getColor(), emptyCell.getBackground());
			Component filledCell = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
			assertNotEquals(PredefinedColors.COLOR_LIGHTORANGE.getColor(), filledCell.getBackground());
		});
	}

	@Test
	void formulasComputeTheRowsAndTheTotalAndTheHeaderSumsTheAnchorRows() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("rechnung");
			// gesamt is a root field whose formula names the row field betrag; the total asserted
			// below is the sum of betrag over all rows.
			field(root, "gesamt", Datafield.TYPE_COMPUTED_DECIMAL).setFormula(":betrag");
			Datagroup position = new Datagroup();
			position.setName("position");
			// konto is the split anchor: the header sum of the split-sum column takes only rows
			// whose konto matches the selected row.
			field(position, "konto", Datafield.TYPE_STRING).setSplitAnchor(true);
			field(position, "menge", Datafield.TYPE_NUMBER);
			field(position, "preis", Datafield.TYPE_BIGDECIMAL);
			Datafield betrag = field(position, "betrag", Datafield.TYPE_COMPUTED_DECIMAL);
			betrag.setFormula(":menge * :preis");
			betrag.setSplitSum(true);
			root.addEntry(position);
			FormTemplatePart part = new FormTemplatePart();
			place(part, new TableFormTemplateElement(), 0, "konto", "menge", "preis", "betrag");
			place(part, new TextFieldFormTemplateElement(), 1, "gesamt");
			FormPanel formPanel = form(template(root, part));

			// Cells are typed with a decimal comma: 3 × 1,50 = 4.50, 2 × 2,00 = 4.00, 1 × 10,00 =
			// 10.00, so gesamt is 4.50 + 4.00 + 10.00 = 18.50.
			JTable table = typeRows(element(formPanel, TableFormElement.class),
					new String[][] { { "4400", "3", "1,50" }, { "4800", "2", "2,00" }, { "4400", "1", "10,00" } });
			// Computed cells hold a text with a decimal point and two decimals.
			assertEquals("4.50", table.getValueAt(0, 3));
			assertEquals("10.00", table.getValueAt(2, 3));
			assertEquals("18.50", element(formPanel, TextFieldFormElement.class).getValue());

			// the header of the split-sum column sums the rows with the anchor value of the selected row (4400)
			TableColumn column = table.getColumn("betrag");
			// typeRows last selected row 2 (konto 4400), so the header adds 4.50 and 10.00 of the
			// two 4400 rows, giving 14.50. The header renderer is a container whose component 1 is
			// the label holding the sum. The expected text is formatted with the same grouping
			// pattern, so the comparison holds for any default locale.
			Container header = (Container) column.getHeaderRenderer().getTableCellRendererComponent(table, "betrag", false, false, -1, 3);
			assertEquals(new DecimalFormat("###,###,###,##0.00").format(new BigDecimal("14.50")), ((JLabel) header.getComponent(1)).getText());
		});
	}

	@Test
	void openingADocumentOverTypedInputLeavesOneValuePerFieldInTheFormValues() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("auftrag");
			field(root, "kunde", Datafield.TYPE_STRING);
			FormTemplatePart part = new FormTemplatePart();
			place(part, new TextFieldFormTemplateElement(), 0, "kunde");
			FormTemplate template = template(root, part);
			FormPanel formPanel = form(template);
			// The saved document captures this first value.
			type(element(formPanel, TextFieldFormElement.class).getTextComponent(), "Meier GmbH");
			Document saved = ContentManager.getInstance().createContentFile(template, formPanel, ContentManager.FORMAT_EFC);

			// The value typed over it must not survive once the saved document is applied.
			type(element(formPanel, TextFieldFormElement.class).getTextComponent(), "Schulze KG");
			formPanel.applyContent(saved);
			List<Object> kunde = new ArrayList<Object>();
			for (DatafieldValue value : formPanel.getValueSet().getValues())
				if ("kunde".equals(value.getName())) kunde.add(value.getValue());
			// Exactly one kunde entry may remain in the value set, and it must be the saved value.
			assertEquals(List.of("Meier GmbH"), kunde);
		});
	}

	@Test
	void aRequiredDateFieldHoldingTextThatIsNoDateFailsTheCheck() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("termin");
			field(root, "datum", Datafield.TYPE_DATE).setNullable(false);
			FormTemplatePart part = new FormTemplatePart();
			place(part, new CalendarFieldTemplateElement(), 0, "datum");
			FormPanel formPanel = form(template(root, part));
			CalendarFieldFormElement calendar = element(formPanel, CalendarFieldFormElement.class);
			// The text is not a date, so the required date field fails check(false); retyping a
			// valid date in the same field makes it pass.
			type(calendar.getFocusableComponent(), "morgen");
			assertFalse(calendar.check(false));
			type(calendar.getFocusableComponent(), "3.2.2025");
			assertTrue(calendar.check(false));
		});
	}

	@Test
	void aRepeatedPartShowsItsOwnRepetitionOnce() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("bestellung");
			Datagroup position = new Datagroup();
			position.setName("position");
			field(position, "artikel", Datafield.TYPE_STRING);
			root.addEntry(position);
			FormTemplatePart part = new FormTemplatePart();
			// The part repeats once per position element of the content, as its identifier says.
			part.setIdentifier("position");
			part.setIterable(true);
			place(part, new TableFormTemplateElement(), 0, "artikel");
			FormPanel formPanel = form(template(root, part));

			Document content = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
					new InputSource(new StringReader("<bestellung><position><artikel>Schraube</artikel></position>"
							+ "<position><artikel>Mutter</artikel></position></bestellung>")));
			// Content is applied to the part itself; the table shows only the first position (one
			// row, Schraube) even though the document holds two.
			formPanel.getParts().get(0).applyContent(content);
			JTable table = (JTable) element(formPanel, TableFormElement.class).getFocusableComponent();
			assertEquals(1, table.getRowCount());
			assertEquals("Schraube", table.getValueAt(0, 0));
		});
	}

	@Test
	void aRequiredTextThatMissesItsPatternFailsTheCheck() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("anschrift");
			Datafield plz = field(root, "plz", Datafield.TYPE_STRING);
			plz.setNullable(false);
			// A required text must match the pattern of five digits, so a place name fails the
			// check.
			plz.setRegex("[0-9]{5}");
			FormTemplatePart part = new FormTemplatePart();
			place(part, new TextEditorFormTemplateElement(), 0, "plz");
			FormPanel formPanel = form(template(root, part));

			TextEditorFormElement editor = element(formPanel, TextEditorFormElement.class);
			type(editor.getFocusableComponent(), "Bonn");
			assertFalse(editor.check());
		});
	}

	@Test
	void aDecimalShownWithGroupingCommasPassesTheCheck() throws Exception {
		onScreen(() -> {
			Datagroup root = new Datagroup();
			root.setName("rechnung");
			field(root, "rabatt", Datafield.TYPE_BIGDECIMAL);
			FormTemplatePart part = new FormTemplatePart();
			place(part, new TextFieldFormTemplateElement(), 0, "rabatt");
			FormPanel formPanel = form(template(root, part));

			TextFieldFormElement rabatt = element(formPanel, TextFieldFormElement.class);
			// as an English-style format shows a loaded 1234.5
			((JTextComponent) rabatt.getTextComponent()).setText("1,234.50");
			// The error text is passed as the assertion message, so a failure shows why the check
			// rejected the text.
			assertTrue(rabatt.check(), rabatt.getErrorText());
		});
	}

	/** a form with a price and a computed total that follows it */
	private static FormPanel priceAndComputedTotal() throws Exception {
		Datagroup root = new Datagroup();
		root.setName("rechnung");
		field(root, "preis", Datafield.TYPE_BIGDECIMAL);
		field(root, "gesamt", Datafield.TYPE_COMPUTED_DECIMAL).setFormula(":preis");
		FormTemplatePart part = new FormTemplatePart();
		place(part, new TextFieldFormTemplateElement(), 0, "preis");
		place(part, new TextFieldFormTemplateElement(), 1, "gesamt");
		return form(template(root, part));
	}

	@Test
	void aLookedUpComputedDecimalLeftUnchangedFollowsItsFormula() throws Exception {
		onScreen(() -> {
			FormPanel formPanel = priceAndComputedTotal();

			TextFieldFormElement gesamt = elements(formPanel, TextFieldFormElement.class).get(1);
			// as a lookup fills it from a decimal column; the field shows it grouped, with two decimals
			gesamt.setValue("gesamt", new BigDecimal("12.5"), null);
			leave(gesamt.getTextComponent());
			// Typing 7 into the price recomputes the total to 7, formatted with grouping and two
			// decimals.
			type(elements(formPanel, TextFieldFormElement.class).get(0).getTextComponent(), "7");
			assertEquals(new DecimalFormat("###,###,###,##0.00").format(7), gesamt.getValue());
		});
	}

	@Test
	void aTypedComputedDecimalLeftAgainUnchangedKeepsTheTypedAmount() throws Exception {
		onScreen(() -> {
			FormPanel formPanel = priceAndComputedTotal();

			TextFieldFormElement gesamt = elements(formPanel, TextFieldFormElement.class).get(1);
			type(elements(formPanel, TextFieldFormElement.class).get(0).getTextComponent(), "7");
			// Here the user types 20 into the total after the price, and that typed amount wins
			// over the formula.
			type(gesamt.getTextComponent(), "20");
			// Two further focus losses without edits must leave the typed 20 in the value the form
			// holds for gesamt.
			leave(gesamt.getTextComponent());
			leave(gesamt.getTextComponent());
			assertEquals(List.of(new DecimalFormat("###,###,###,##0.00").format(20)), List.of(gesamt.getValues(0).get(0).getValue()));
		});
	}
}
