/*
 * Builds a small template in code, shows it in TemplatePropertiesPanel, and edits it through the
 * panels' own buttons, fields, lists and trees, found by searching the component tree. saveAndLoad
 * writes the panel's state into the template with refreshFormTemplate, saves it with
 * TemplateManager and reads the file back; the assertions run on that loaded copy. lookUp builds a
 * working form from a template to check data-source lookups. Component work runs on the event
 * thread through invokeAndWait; where the code answers later, the test polls the Notices texts or
 * the open windows. ContentManager holds the current template, and open and lookUp set it before
 * the panels or the form are built.
 */
package com.jaltelio.form.view.templateproperties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.datamodel.StaticField;
import com.jaltelio.form.model.workflow.WorkflowGateway;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.FormFactory;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.form.view.components.FormScrollPane;
import com.jaltelio.form.view.components.TextFieldFormElement;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.form.view.dialog.Notices;
import com.jaltelio.form.view.templateproperties.workflow.WorkflowDefinitionPanel;
import com.jaltelio.form.view.templateproperties.workflow.WorkflowGatewayPanel;
import com.jaltelio.form.view.templateproperties.workflow.WorkflowStepPanel;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.JValidatedTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;

/**
 * The template properties as the main window shows them: what is edited in the panels is in the
 * template that is saved and read back.
 */
@Timeout(60)
class TemplatePropertiesPanelTest {

	@TempDir
	Path folder;

	@BeforeAll
	static void freshHome() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// The forms folder of the temporary home is created once, before any test runs.
		Files.createDirectories(Path.of(EXSOSystemFunctions.getUserHomeSubFolder("forms")));
	}

	/** a template with the field antrag.von in a text field and the basic workflow of a new template */
	static FormTemplate template() throws Exception {
		// The root formdata holds the group antrag with the field von, whose own datagroup is also
		// antrag. This matches the antrag.von reference of the text field and the lookups by that
		// name later.
		FormTemplate template = new FormTemplate();
		template.setTitle("Urlaubsantrag");
		Datagroup root = new Datagroup();
		root.setName("formdata");
		Datagroup group = new Datagroup();
		group.setName("antrag");
		Datafield field = new Datafield();
		field.setName("von");
		field.setDatagroup("antrag");
		group.addEntry(field);
		root.addEntry(group);
		DataModel dataModel = new DataModel();
		// A random UID gives each template built here its own data model id.
		dataModel.setUID(UUID.randomUUID());
		dataModel.setRootEntry(root);
		template.setDataModel(dataModel);
		template.setWorkflowModel(ConnectivityManager.getInstance().createBasicWorkflowModel());
		FormTemplatePart part = new FormTemplatePart();
		TextFieldFormTemplateElement textField = new TextFieldFormTemplateElement();
		// The reference list is emptied first, so the element refers to antrag.von only.
		textField.removeAllDatafieldReferences();
		textField.addDatafieldReference("antrag.von");
		part.addTemplateElement(textField, new ElementPositionProperties());
		template.addTemplatePart(part);
		return template;
	}

	/** the template properties of the template, as the main window shows them */
	static TemplatePropertiesPanel open(FormTemplate template) {
		// The template becomes ContentManager's current one before the panel is built and filled
		// by applyTemplate.
		ContentManager.getInstance().setFormTemplate(template);
		TemplatePropertiesPanel panel = new TemplatePropertiesPanel(null);
		panel.applyTemplate(template);
		return panel;
	}

	static <T> List<T> findAll(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches depth-first in pre-order: a container comes before its children, and children
		// keep their getComponents order. Index 0 is therefore the first match in that order, and
		// indexes such as 1 for the second WorkflowStepPanel rely on it.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) found.addAll(findAll(child, type));
		return found;
	}

	static <T> T find(Component root, Class<T> type) {
		// Throws IndexOutOfBoundsException when nothing matches.
		return findAll(root, type).get(0);
	}

	static void click(Component root, String text) {
		// Command buttons are tried first, by text only. Then ordinary buttons are tried by text
		// or tooltip, which also finds buttons that show only an icon. The first match is clicked
		// and no other.
		for (AbstractCommandButton button : findAll(root, AbstractCommandButton.class))
			if (text.equals(button.getText())) {
				button.doActionClick();
				return;
			}
		for (AbstractButton button : findAll(root, AbstractButton.class))
			if (text.equals(button.getText()) || text.equals(button.getToolTipText())) {
				button.doClick();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	static void selectNode(JTree tree, String name) {
		// getRowCount counts only visible rows, so nodes in collapsed branches are not searched.
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
			// The match uses contains, not equals, and is case-sensitive. "antrag" also matches
			// "antragsteller", so whichever row comes first wins, and "Feld" does not match
			// "feld".
			if (node.toString().contains(name)) {
				tree.setSelectionRow(row);
				return;
			}
		}
		// On failure, the message lists every visible row, separated by |.
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row < tree.getRowCount(); row++) rows.append(tree.getPathForRow(row).getLastPathComponent()).append('|');
		throw new AssertionError("no node " + name + " in " + rows);
	}

	/** the text field that sits in the same container as the label */
	static JTextField fieldBeside(Component root, String label) {
		// Returns the first text field in the label's parent, whichever it is, not necessarily the
		// one placed beside the label.
		for (JLabel l : findAll(root, JLabel.class))
			if (label.equals(l.getText())) return find(l.getParent(), JTextField.class);
		throw new AssertionError("no label " + label);
	}

	/** the field to the right of the label in the same grid */
	static JTextComponent fieldRightOf(Component root, String label) {
		for (JLabel l : findAll(root, JLabel.class)) {
			// Labels in containers with any other layout are skipped.
			if (!label.equals(l.getText()) || !(l.getParent().getLayout() instanceof GridBagLayout)) continue;
			GridBagLayout layout = (GridBagLayout) l.getParent().getLayout();
			GridBagConstraints at = layout.getConstraints(l);
			for (Component c : l.getParent().getComponents()) {
				GridBagConstraints cc = layout.getConstraints(c);
				// Same gridy and gridx one more: a label at gridx 0, gridy 2 finds the text
				// component at gridx 1, gridy 2.
				if (c instanceof JTextComponent && cc.gridy == at.gridy && cc.gridx == at.gridx + 1) return (JTextComponent) c;
			}
		}
		throw new AssertionError("no field right of " + label);
	}

	/** the user leaves the field */
	static void leave(Component field) {
		// Calls focusLost on each listener directly, so handlers that act on focus loss run
		// without focus ever moving.
		for (FocusListener listener : field.getFocusListeners())
			listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
	}

	/** chooses the file in the file chooser that the code opens */
	static void chooseFile(File file) throws Exception {
		// Polls every 100 ms with no limit of its own; the class timeout of 60 seconds ends it.
		// The caller opens the chooser with invokeLater so that this thread is free to poll.
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && !findAll(window, JFileChooser.class).isEmpty()) {
					JFileChooser chooser = find(window, JFileChooser.class);
					SwingUtilities.invokeAndWait(() -> {
						// Selection and approval run on the event thread as one task.
						chooser.setSelectedFiles(new File[] { file });
						chooser.approveSelection();
					});
					return;
				}
			}
			Thread.sleep(100);
		}
	}

	@Test
	void propertiesEditedInThePanelsAreSavedWithTheTemplate() throws Exception {
		// Opened without try-with-resources, and closed after the save but before its texts are
		// checked.
		Notices notices = new Notices();
		FormTemplate template = template();
		File attachment = folder.resolve("merkblatt.txt").toFile();
		Files.write(attachment.toPath(), "Merkblatt".getBytes());
		TemplatePropertiesPanel[] panel = new TemplatePropertiesPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = open(template);
			// The title set on the basic page must come back in the loaded template.
			find(panel[0], BasicTemplatePropertiesPanel.class).setFormTitle("Urlaubsantrag 2025");

			// data model: a field, a group and a static field below the group antrag
			DataModelPanel dataModelPanel = find(panel[0], DataModelPanel.class);
			JTree tree = find(dataModelPanel, JTree.class);
			for (String button : new String[] { "Neues Datenfeld", "Neue Datengruppe", "Neues statisches Feld" }) {
				// antrag is selected again before each button, so the field, the group and the
				// static field all land below it, in that order, after von.
				selectNode(tree, "antrag");
				click(dataModelPanel, button);
			}
			// the static field gets its name; the tab is left with it still selected
			selectNode(tree, "Feld");
			// The Name field to the right of its label in the attribute panel gets the static
			// field's name.
			fieldRightOf(find(dataModelPanel, AttributePanel.class), "Name").setText("erstellt");

			// workflow: a second and a third step, a jump between the first two
			WorkflowDefinitionPanel workflowPanel = find(panel[0], WorkflowDefinitionPanel.class);
			click(workflowPanel, "Neuer Schritt");
			// Step panel index 1 is the new step. leave runs its focus-lost listeners, so the
			// typed name is handled as when the user leaves the field.
			JValidatedTextField stepName = find(findAll(workflowPanel, WorkflowStepPanel.class).get(1), JValidatedTextField.class);
			stepName.setText("Genehmigung");
			leave(stepName);
			// Index 1 of the first gateway's combo box is the type that the assertion below reads
			// as "Sprung".
			find(find(workflowPanel, WorkflowGatewayPanel.class), JComboBox.class).setSelectedIndex(1);
			click(workflowPanel, "Neuer Schritt");
			// Adding a third step must leave the first gateway's type as it was.
			assertEquals("Sprung", find(findAll(workflowPanel, WorkflowGatewayPanel.class).get(0), JComboBox.class).getSelectedItem().toString());

			// import/export: a new XML definition, one of its entries deleted again
			ImExportPanel imExportPanel = find(panel[0], ImExportPanel.class);
			// Choosing XML, naming the definition and pressing Hinzufügen creates the definition
			// Rechnung.
			find(imExportPanel, JComboBox.class).setSelectedItem("XML");
			fieldBeside(imExportPanel, "Definitionname:").setText("Rechnung");
			click(imExportPanel, "Hinzufügen");
		});
		ImExportPanel imExportPanel = find(panel[0], ImExportPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JList<?> definitions = find(imExportPanel, javax.swing.JList.class);
			definitions.setSelectedIndex(0);
			JTree tree = findAll(imExportPanel, JTree.class).get(0);
			// Row 0 of the definition tree is its root, so both new fields go under it.
			tree.setSelectionRow(0);
			click(imExportPanel, "Neues Datenfeld");
			click(imExportPanel, "Neues Datenfeld");
			// The tree is looked up again, so this search sees whichever JTree the panel holds
			// after the additions.
			tree = findAll(imExportPanel, JTree.class).get(0);
			selectNode(tree, "Datenfeld1");
			click(imExportPanel, "Eintrag löschen");
			// the other entry gets no form field
			definitions.setSelectedIndex(0);
			// The definition is selected again before Datenfeld0 is looked for in a fresh tree
			// search.
			selectNode(findAll(imExportPanel, JTree.class).get(0), "Datenfeld0");
			ImExportFieldPanel fieldPanel = find(imExportPanel, ImExportFieldPanel.class);
			JComboBox<?> formFields = find(fieldPanel, JComboBox.class);
			// The last item of the form field list is "keine Zuordnung". After Speichern, the
			// saved entry must have an empty form field ID.
			formFields.setSelectedIndex(formFields.getItemCount() - 1);
			assertEquals("keine Zuordnung", formFields.getSelectedItem().toString());
			click(fieldPanel, "Speichern");
		});

		// attachments: a file chosen in the file chooser
		AttachmentPropertiesPanel attachmentPanel = find(panel[0], AttachmentPropertiesPanel.class);
		// The file chooser is opened by a later event-thread task so that chooseFile, running on
		// this thread, can find and answer it.
		SwingUtilities.invokeLater(() -> attachmentPanel.addFileAttachment());
		chooseFile(attachment);

		FormTemplate loaded = saveAndLoad(panel[0], template, folder.resolve("urlaub.efd").toFile());
		notices.close();
		assertEquals(List.of(), notices.texts);
		assertEquals("Urlaubsantrag 2025", loaded.getTitle());
		DataModel dataModel = loaded.getDataModel();
		Datagroup group = (Datagroup) dataModel.findEntryByName("antrag");
		// Four entries: von first, then the field, the group and the static field, in the order
		// their buttons were pressed.
		assertEquals(4, group.getEntries().size());
		assertTrue(group.getEntries().get(1) instanceof Datafield);
		assertEquals("antrag", ((Datafield) group.getEntries().get(1)).getDatagroup());
		assertTrue(group.getEntries().get(2) instanceof Datagroup);
		assertTrue(group.getEntries().get(3) instanceof StaticField);
		assertEquals("erstellt", group.getEntries().get(3).getName());

		WorkflowModel workflowModel = loaded.getWorkflowModel();
		// Three steps and two gateways are expected, the first gateway of jump type.
		assertEquals(3, workflowModel.getStepCount());
		assertEquals("Genehmigung", workflowModel.getSteps()[1].getName());
		assertEquals(2, workflowModel.getWorkflowGateways().size());
		assertEquals(WorkflowGateway.TYPE_JUMP, workflowModel.getWorkflowGateways().get(0).getType());

		assertNotNull(loaded.getImExports().get("Rechnung"));
		List<String> names = new ArrayList<String>();
		loaded.getImExports().get("Rechnung").getRootEntry().getEntries().forEach(e -> names.add(e.getName()));
		assertTrue(names.contains("Datenfeld0"));
		// Datenfeld0 must be kept with an empty form field ID, and Datenfeld1 must be gone.
		assertEquals("", loaded.getImExports().get("Rechnung").findEntryByName("Datenfeld0").getFormFieldID());
		assertFalse(names.contains("Datenfeld1"));

		assertEquals(1, loaded.getBinaryAttachments().size());
		assertEquals("merkblatt.txt", loaded.getBinaryAttachments().get(0).getName());
	}

	@Test
	void propertiesOpenAgainOnATemplateWithoutDomain() throws Exception {
		FormTemplate template = template();
		SwingUtilities.invokeAndWait(() -> {
			TemplatePropertiesPanel panel = open(template);
			// the main window keeps the panel: each "Eigenschaften" applies the template to it again
			for (int i = 0; i < 2; i++) {
				// Two rounds of refresh and apply; the final refresh must still give a template
				// whose domain is null.
				panel.refreshFormTemplate(template);
				panel.applyTemplate(template);
			}
			assertNull(panel.refreshFormTemplate(template).getDomain());
		});
	}

	/** what the main window does when the user adds a data source to the template and selects it */
	static Datasource newDatasource(FormTemplate template, TemplatePropertiesPanel panel, boolean embedded) {
		// The source is added to the template before setDatasource shows it in the panel.
		Datasource datasource = new Datasource();
		datasource.setIsEmbedded(embedded);
		template.addDatasource(datasource);
		panel.setDatasource(datasource);
		return datasource;
	}

	/** an embedded data source of the template with one item */
	static Datasource embeddedSource(FormTemplate template, String name, String itemName) {
		Datasource datasource = new Datasource();
		datasource.setIsEmbedded(true);
		datasource.setName(name);
		DBColumnDescriptor item = new DBColumnDescriptor();
		item.setName(itemName);
		datasource.addItem(item);
		template.addDatasource(datasource);
		return datasource;
	}

	/** takes the field von into the binding tab and its default from the first item of the data source shown */
	static DataBindingPanel bindDefault(TemplatePropertiesPanel panel) {
		DataBindingPanel bindingPanel = find(panel, DataBindingPanel.class);
		// List 0 holds the data fields and list 1 the items of the shown source. Index 0 of each
		// is taken, so von and the first item.
		List<JList> lists = findAll(bindingPanel, JList.class);
		lists.get(0).setSelectedIndex(0);
		click(bindingPanel, "Datenfeld aktivieren");
		lists.get(1).setSelectedIndex(0);
		click(bindingPanel, "Default aktivieren");
		return bindingPanel;
	}

	/** binds the field von to the item of the data source shown in the binding tab */
	static void bind(TemplatePropertiesPanel panel, String item) {
		DataBindingPanel bindingPanel = find(panel, DataBindingPanel.class);
		List<JList> lists = findAll(bindingPanel, JList.class);
		lists.get(0).setSelectedIndex(0);
		click(bindingPanel, "Datenfeld aktivieren");
		// Items are matched ignoring case. With no match, list 1 keeps its earlier selection, and
		// Queryfeld aktivieren acts on that.
		for (int i = 0; i < lists.get(1).getModel().getSize(); i++)
			if (item.equalsIgnoreCase(lists.get(1).getModel().getElementAt(i).toString())) lists.get(1).setSelectedIndex(i);
		click(bindingPanel, "Queryfeld aktivieren");
	}

	/** the form of the saved template: the text typed into the field von is looked up */
	static String lookUp(FormTemplate template, String typed) throws Exception {
		String[] value = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				ContentManager.getInstance().setFormTemplate(template);
				// FormFactory builds the form from the template, and the form and the scroll pane
				// are linked both ways before the form is searched.
				FormPanel formPanel = new FormFactory(template).getForm();
				FormScrollPane scrollPane = new FormScrollPane();
				formPanel.setFormScrollPane(scrollPane);
				scrollPane.addFormPanel(formPanel);
				TextFieldFormElement element = find(formPanel, TextFieldFormElement.class);
				JTextComponent field = (JTextComponent) element.getTextComponent();
				// The text is set and committed with leave before lookup runs. In the query test,
				// "Mei%" is expected to give Meier GmbH.
				field.setText(typed);
				leave(field);
				element.lookup();
				value[0] = element.getValue();
			}
			catch (Exception ex) {
				// Exceptions are wrapped so they can leave the Runnable; invokeAndWait then
				// reports them as an InvocationTargetException.
				throw new RuntimeException(ex);
			}
		});
		return value[0];
	}

	static FormTemplate saveAndLoad(TemplatePropertiesPanel panel, FormTemplate template, File file) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				// refreshFormTemplate runs on the template just before the save, on the event
				// thread. The load then runs on the test thread, from the saved file.
				panel.refreshFormTemplate(template);
				TemplateManager.getInstance().saveFormTemplate(template, file);
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		return TemplateManager.getInstance().getTemplateByFilename(file);
	}

	@Test
	void queryMadeInTheQueryEditorFillsTheLookupOfTheBoundField() throws Exception {
		// A Derby database in the test's own folder, created by this first connection through
		// create=true. The try block closes the connection and the statement.
		String url = "jdbc:derby:" + folder.resolve("kundendb");
		try (Connection connection = DriverManager.getConnection(url + ";create=true"); Statement statement = connection.createStatement()) {
			statement.executeUpdate("create table kunden (id int primary key, name varchar(40))");
			// Two rows, of which only Meier GmbH matches the pattern Mei% used later.
			statement.executeUpdate("insert into kunden values (1, 'Meier GmbH'), (2, 'Schulze AG')");
		}
		Notices notices = new Notices();
		FormTemplate template = template();
		TemplatePropertiesPanel[] panel = new TemplatePropertiesPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = open(template);
			newDatasource(template, panel[0], false);
			QueryEditorPanel editor = find(panel[0], QueryEditorPanel.class);
			fieldRightOf(editor, "Name").setText("kunden");
			fieldRightOf(editor, "Treiberklasse").setText("org.apache.derby.jdbc.EmbeddedDriver");
			fieldRightOf(editor, "URL").setText(url);
			find(editor, JTextPane.class).setText("select id, name from kunden where name like :kunden.name");
			// testDatasource answers later with a notice, which the test polls for.
			panel[0].testDatasource();
		});
		// Polls up to 300 times at 100 ms, so 30 seconds at most, and stops at the first notice.
		for (int i = 0; i < 300 && notices.texts.isEmpty(); i++) Thread.sleep(100);
		assertEquals(List.of("Der Verbindungsaufbau war erfolgreich!"), notices.texts);
		SwingUtilities.invokeAndWait(() -> {
			// the user selects the data source again: its columns are offered for the binding
			panel[0].setDatasource(panel[0].getDatasource());
			// Binds von to the name column, as offered once the source is shown again.
			bind(panel[0], "name");
		});
		FormTemplate loaded = saveAndLoad(panel[0], template, folder.resolve("kunde.efd").toFile());
		notices.close();
		assertEquals(List.of("Der Verbindungsaufbau war erfolgreich!"), notices.texts);
		assertEquals("kunden", loaded.getDatasources().get(0).getName());
		// The two items are the query's columns, id and name.
		assertEquals(2, loaded.getDatasources().get(0).getItems().size());
		// The typed pattern Mei% must find Meier GmbH, not Schulze AG.
		assertEquals("Meier GmbH", lookUp(loaded, "Mei%"));
	}

	@Test
	void aRemoteDatasourceWithAWrongConnectionFailsTheTest() throws Exception {
		Notices notices = new Notices();
		FormTemplate template = template();
		SwingUtilities.invokeAndWait(() -> {
			TemplatePropertiesPanel panel = open(template);
			Datasource datasource = new Datasource();
			datasource.setName("kunden");
			datasource.setIsRemote(true);
			// A remote source with the embedded Derby driver, whose URL points at a database that
			// does not exist.
			datasource.getConnectionDescriptor().setClassname("org.apache.derby.jdbc.EmbeddedDriver");
			// no such database, and it is not created
			datasource.getConnectionDescriptor().setURL("jdbc:derby:" + folder.resolve("fehlt"));
			template.addDatasource(datasource);
			panel.setDatasource(datasource);
			panel.testDatasource();
		});
		for (int i = 0; i < 300 && notices.texts.isEmpty(); i++) Thread.sleep(100);
		notices.close();
		assertEquals(1, notices.texts.size());
		// Only the start of the message is fixed; the rest is not checked.
		assertTrue(notices.texts.get(0).startsWith("Der Verbindungsaufbau ist fehlgeschlagen."), notices.texts.get(0));
	}

	@Test
	void aDefaultDeactivatedInTheBindingIsGoneFromTheField() throws Exception {
		FormTemplate template = template();
		TemplatePropertiesPanel[] panel = new TemplatePropertiesPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = open(template);
			Datasource farben = embeddedSource(template, "farben", "farbe");
			panel[0].setDatasource(farben);
			// The default of von comes from farbe, the first item of farben.
			DataBindingPanel bindingPanel = bindDefault(panel[0]);
			// A second embedded source is added and shown, and then farben is shown again.
			Datasource other = newDatasource(template, panel[0], true);
			// back to the first data source: the default is taken away again
			panel[0].setDatasource(farben);
			findAll(bindingPanel, javax.swing.JTable.class).get(0).setRowSelectionInterval(0, 0);
			click(bindingPanel, "Default deaktivieren");
			// The panel is switched away from farben after the change and before the save.
			panel[0].setDatasource(other);
		});
		FormTemplate loaded = saveAndLoad(panel[0], template, folder.resolve("default.efd").toFile());
		Datafield von = (Datafield) loaded.getDataModel().findEntryByName("antrag.von");
		// After the default is removed, both the lookup source and its visible item must be empty.
		assertEquals("", von.getLookupDatasourceName());
		assertEquals("", von.getLookupVisibleValueItem());
	}

	@Test
	void removingARowShownForItsDefaultKeepsTheBindingToTheOtherSource() throws Exception {
		FormTemplate template = template();
		TemplatePropertiesPanel[] panel = new TemplatePropertiesPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = open(template);
			Datasource[] sources = { embeddedSource(template, "kunden", "name"), embeddedSource(template, "farben", "farbe") };
			panel[0].setDatasource(sources[0]);
			// von is bound to the name item of kunden.
			bind(panel[0], "name");
			// the default of von comes from farben
			panel[0].setDatasource(sources[1]);
			DataBindingPanel bindingPanel = bindDefault(panel[0]);
			panel[0].setDatasource(sources[0]);
			// farben again: von has its row for the default only, and the user removes it
			panel[0].setDatasource(sources[1]);
			findAll(bindingPanel, javax.swing.JTable.class).get(0).setRowSelectionInterval(0, 0);
			// In farben, von's row exists only for the default, and Datenfeld deaktivieren removes
			// that row.
			click(bindingPanel, "Datenfeld deaktivieren");
			panel[0].setDatasource(sources[0]);
		});
		FormTemplate loaded = saveAndLoad(panel[0], template, folder.resolve("zweiquellen.efd").toFile());
		Datafield von = (Datafield) loaded.getDataModel().findEntryByName("antrag.von");
		// The kunden binding must remain: source kunden, item name, and no lookup source.
		assertEquals(List.of("kunden", "name", ""), List.of(von.getDatasourceName(), von.getVisibleValueItem(), von.getLookupDatasourceName()));
	}

	@Test
	void aMoveWithoutASelectedEntryLeavesTheTreeShowingTheEntries() throws Exception {
		Notices notices = new Notices();
		FormTemplate template = template();
		int[] fieldPanels = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			ImExportPanel imExportPanel = find(open(template), ImExportPanel.class);
			find(imExportPanel, JComboBox.class).setSelectedItem("XML");
			fieldBeside(imExportPanel, "Definitionname:").setText("Rechnung");
			click(imExportPanel, "Hinzufügen");
			find(imExportPanel, JList.class).setSelectedIndex(0);
			// "up" with no entry selected
			findAll(find(imExportPanel, ImExportButtonsPanel.class), AbstractButton.class).get(2).doClick();
			findAll(imExportPanel, JTree.class).get(0).setSelectionRow(0);
			fieldPanels[0] = findAll(imExportPanel, ImExportFieldPanel.class).size();
		});
		// Notices is closed here, but its texts are not checked.
		notices.close();
		assertEquals(1, fieldPanels[0]);
	}

	@Test
	void aSecondMoveMovesTheEntrySelectedInTheRebuiltTree() throws Exception {
		FormTemplate template = template();
		StringBuilder rows = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			ImExportPanel imExportPanel = find(open(template), ImExportPanel.class);
			find(imExportPanel, JComboBox.class).setSelectedItem("XML");
			fieldBeside(imExportPanel, "Definitionname:").setText("Rechnung");
			click(imExportPanel, "Hinzufügen");
			find(imExportPanel, JList.class).setSelectedIndex(0);
			// Row 0, the root, is selected before each click, so all three new fields go under the
			// root.
			for (int i = 0; i < 3; i++) {
				findAll(imExportPanel, JTree.class).get(0).setSelectionRow(0);
				click(imExportPanel, "Neues Datenfeld");
			}
			AbstractButton up = findAll(find(imExportPanel, ImExportButtonsPanel.class), AbstractButton.class).get(2);
			selectNode(findAll(imExportPanel, JTree.class).get(0), "Datenfeld2");
			// Each move is followed by a fresh tree search, because the next selection must be
			// made in the tree the panel shows after the move.
			up.doClick();
			selectNode(findAll(imExportPanel, JTree.class).get(0), "Datenfeld1");
			up.doClick();
			JTree tree = findAll(imExportPanel, JTree.class).get(0);
			for (int row = 0; row < tree.getRowCount(); row++) rows.append(tree.getPathForRow(row).getLastPathComponent()).append('|');
		});
		// Worked trace: with 0, 1, 2 in order, moving 2 up gives 0, 2, 1, and moving 1 up gives 0,
		// 1, 2 again. The pattern needs one row for the root, then the three in that order.
		assertTrue(rows.toString().matches(".*\\|.*Datenfeld0.*\\|.*Datenfeld1.*\\|.*Datenfeld2.*\\|"), rows.toString());
	}

	@Test
	void renamingAGroupLeavesTheReferencesOfAGroupThatBeginsTheSame() throws Exception {
		FormTemplate template = template();
		Datagroup applicant = new Datagroup();
		// This group's name begins with antrag, so a rename of antrag that matched by prefix would
		// also change antragsteller.name.
		applicant.setName("antragsteller");
		Datafield name = new Datafield();
		name.setName("name");
		name.setDatagroup("antragsteller");
		applicant.addEntry(name);
		template.getDataModel().getRootEntry().addEntry(applicant);
		TextFieldFormTemplateElement nameField = new TextFieldFormTemplateElement();
		nameField.removeAllDatafieldReferences();
		nameField.addDatafieldReference("antragsteller.name");
		template.getTemplateParts().get(0).addTemplateElement(nameField, new ElementPositionProperties());
		TemplatePropertiesPanel[] panel = new TemplatePropertiesPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = open(template);
			DataModelPanel dataModelPanel = find(panel[0], DataModelPanel.class);
			// selectNode takes the first row containing antrag. The group antrag was added to the
			// root before antragsteller, so it is expected to come first.
			selectNode(find(dataModelPanel, JTree.class), "antrag");
			fieldRightOf(find(dataModelPanel, AttributePanel.class), "Name").setText("urlaub");
		});
		FormTemplate loaded = saveAndLoad(panel[0], template, folder.resolve("urlaub.efd").toFile());
		List<String> references = new ArrayList<String>();
		loaded.getTemplateParts().get(0).getElements().forEach(set -> references.addAll(set.getTemplateElement().getDatafieldReferences()));
		// Only the exact group is renamed: antrag.von becomes urlaub.von, while antragsteller.name
		// must not become urlaubsteller.name.
		assertEquals(List.of("urlaub.von", "antragsteller.name"), references);
	}

	/** the user types the value into the cell */
	static void edit(javax.swing.JTable table, int row, int column, String value) {
		// The cell's editor is assumed to be a text component, and stopCellEditing commits the
		// typed text to the model.
		table.editCellAt(row, column);
		((JTextComponent) table.getEditorComponent()).setText(value);
		table.getCellEditor().stopCellEditing();
	}

	@Test
	void embeddedDataEnteredInThePanelFillsTheLookupOfTheBoundField() throws Exception {
		Notices notices = new Notices();
		FormTemplate template = template();
		TemplatePropertiesPanel[] panel = new TemplatePropertiesPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = open(template);
			newDatasource(template, panel[0], true);
			EmbeddedDatasourcePanel embeddedPanel = find(panel[0], EmbeddedDatasourcePanel.class);
			fieldRightOf(embeddedPanel, "Name").setText("farben");
			QueryItemsTable columns = find(embeddedPanel, QueryItemsTable.class);
			click(embeddedPanel, "Neue Spalte");
			click(embeddedPanel, "Neue Spalte");
			// Column 1 of the column table holds the name: row 0 becomes farbe and row 1 becomes
			// kuerzel.
			edit(columns, 0, 1, "farbe");
			edit(columns, 1, 1, "kuerzel");
			click(embeddedPanel, "Speichern");

			EmbeddedDataPanel dataPanel = find(embeddedPanel, EmbeddedDataPanel.class);
			javax.swing.JTable rows = findAll(dataPanel, javax.swing.JTable.class).get(0);
			String[][] values = { { "rot", "R" }, { "grün", "G" } };
			// Each row is added with Neue Zeile before its two cells are typed.
			for (int row = 0; row < values.length; row++) {
				click(dataPanel, "Neue Zeile");
				edit(rows, row, 0, values[row][0]);
				edit(rows, row, 1, values[row][1]);
			}
			click(dataPanel, "Speichern");
			panel[0].setDatasource(panel[0].getDatasource());
			bind(panel[0], "farbe");
		});
		FormTemplate loaded = saveAndLoad(panel[0], template, folder.resolve("farbe.efd").toFile());
		notices.close();
		assertEquals(List.of(), notices.texts);
		Datasource datasource = loaded.getDatasources().get(0);
		assertTrue(datasource.getIsEmbedded());
		assertEquals("grün", datasource.getData().get(1)[0]);
		// Of rot and grün, only grün matches gr%.
		assertEquals("grün", lookUp(loaded, "gr%"));
	}

	/** the user presses the mouse on the attachment */
	static void select(DefaultAttachmentPanel attachment) {
		// Calls mousePressed on the panel's selection adapter directly: one click at (1, 1) with
		// no modifiers.
		attachment.getSelectionAdapter().mousePressed(new MouseEvent(attachment, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}

	@Test
	void attachmentsAreDeletedOneAfterTheOther() throws Exception {
		Notices notices = new Notices();
		ArrayList<BinaryAttachment> attachments = new ArrayList<BinaryAttachment>();
		for (String name : new String[] { "merkblatt.txt", "anfahrt.txt" }) {
			BinaryAttachment attachment = new BinaryAttachment();
			attachment.setName(name);
			attachment.setFileName(name);
			attachments.add(attachment);
		}
		SwingUtilities.invokeAndWait(() -> {
			AttachmentPropertiesPanel panel = new AttachmentPropertiesPanel(null);
			panel.setAttachments(attachments);
			select(findAll(panel, DefaultAttachmentPanel.class).get(0));
			click(panel, "Anlage löschen");
			// Deleting the first attachment leaves anfahrt.txt at index 0, so the next select at
			// index 0 picks it.
			assertEquals("anfahrt.txt", panel.getAttachments().get(0).getName());
			select(findAll(panel, DefaultAttachmentPanel.class).get(0));
			click(panel, "Anlage löschen");
			assertTrue(panel.getAttachments().isEmpty());
			// nothing is selected any more
			click(panel, "Anlage löschen");
		});
		// Polls up to 50 times at 100 ms for the single notice from the third click.
		for (int i = 0; i < 50 && notices.texts.isEmpty(); i++) Thread.sleep(100);
		notices.close();
		assertEquals(List.of("Bitte wählen Sie zunächst eine Anlage aus."), notices.texts);
	}

	static BinaryAttachment pdf(int pages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDDocument document = new PDDocument();
		// PDFBox writes a document with the given number of blank pages into memory, and those
		// bytes become the attachment's value.
		for (int i = 0; i < pages; i++) document.addPage(new PDPage());
		document.save(out);
		document.close();
		BinaryAttachment attachment = new BinaryAttachment();
		attachment.setUID(UUID.randomUUID());
		attachment.setType(BinaryAttachment.TYPE_PDF);
		attachment.addValue(out.toByteArray());
		return attachment;
	}

	@Test
	void anAttachmentSetAgainShowsOnlyThePagesOfTheNewOne() throws Exception {
		BinaryAttachment twoPages = pdf(2), onePage = pdf(1);
		DefaultAttachmentPanel[] panel = new DefaultAttachmentPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new DefaultAttachmentPanel();
			panel[0].setBinaryAttachment(twoPages);
			// Set twice in a row: first the two-page attachment, then the one-page one.
			panel[0].setBinaryAttachment(onePage);
		});
		// the preview threads of both calls finish, then what they hand to the event thread
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(DefaultAttachmentPanel.class.getName()))
				thread.join();
		// The joins above cover live threads whose class name begins with
		// DefaultAttachmentPanel's, which includes its nested and anonymous Thread subclasses.
		// This empty task then lets the event-thread work they queued run first.
		SwingUtilities.invokeAndWait(() -> {});
		// The preview holder is the first JPanel with a FlowLayout. One component means only the
		// page of the second attachment is shown.
		JPanel previews = findAll(panel[0], JPanel.class).stream().filter(p -> p.getLayout() instanceof FlowLayout).findFirst().get();
		assertEquals(1, previews.getComponentCount());
	}

	@Test
	void theTypeEditorStartsWithTheTypeOfItsOwnColumn() throws Exception {
		FormTemplate template = template();
		SwingUtilities.invokeAndWait(() -> {
			TemplatePropertiesPanel panel = open(template);
			newDatasource(template, panel, true);
			EmbeddedDatasourcePanel embeddedPanel = find(panel, EmbeddedDatasourcePanel.class);
			QueryItemsTable columns = find(embeddedPanel, QueryItemsTable.class);
			click(embeddedPanel, "Neue Spalte");
			click(embeddedPanel, "Neue Spalte");
			// Row 0's type is set to date through the combo box editor, and then row 0 is deleted.
			columns.editCellAt(0, 2);
			((JComboBox<?>) columns.getEditorComponent()).setSelectedItem("date");
			columns.setRowSelectionInterval(0, 0);
			click(embeddedPanel, "Spalte l\u00f6schen");
			// a click on the cell starts the edit, then selects the row
			columns.editCellAt(1, 2);
			columns.setRowSelectionInterval(1, 1);
			// Stopping the edit commits the editor's value to row 1. That value must be row 1's
			// own string, not the date left over from row 0.
			columns.getCellEditor().stopCellEditing();
			assertEquals("date", columns.getValueAt(0, 2));
			assertEquals("string", columns.getValueAt(1, 2));
			// A deleted row stays in the table, with ROW_DELETED in column 0, rather than being
			// removed.
			assertEquals(QueryItemsTable.ROW_DELETED, columns.getValueAt(0, 0));
		});
	}
}
