/*
 * Builds an import/export field tree from a target template's data model and copies values between
 * two form content documents along that tree. getFields mirrors the data model through addEntries.
 * Import walks the edited tree with transfer, which finds elements by name with findNode and
 * findNodes inside the last ef:version of each document. Export calls Import with the documents
 * swapped. The check boxes are stored as "1"/"0" custom options of the definition.
 */
package com.jaltelio.form.imexport;

import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.swingx.Hinweis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transform into another form: the field tree is the data model of the target template, and each
 * entry names the field ("group.field") or, for a repeatable group, the group of the current form
 * whose value it takes over.
 */
public class ImExportExsoFormType extends ImExportTypeInterface {

	/**
	 * Only the name and UID survive serialization with the definition; formTemplate is transient,
	 * so after reading it back getFields returns a bare root named templateName.
	 */
	private String templateName = null;
	private String templateUID = null;
	private transient FormTemplate formTemplate = null;

	/**
	 * Transient, so null after deserialization until getMainPanelExpansion replaces them;
	 * saveMainPanelExpansion reads them and needs that panel built first.
	 */
	private transient JCheckBox copyAttach = new JCheckBox("Anhänge übernehmen");
	private transient JCheckBox deleteOldForm = new JCheckBox("Altes Formular löschen");

	public ImExportExsoFormType(String templateName, FormTemplate formTemplate) {
		this.templateName = templateName;
		this.formTemplate = formTemplate;
		if (formTemplate != null) {
			this.templateUID = formTemplate.getTemplateUID();
		}
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getTemplateUID() {
		return templateUID;
	}

	@Override
	public ImExportDataEntry getFields() {
		String rootName = templateName;
		DataModelEntry dataRoot = null;
		// The root is named after the data model's root entry if there is one, else after the
		// template; children come only from a data model.
		if (formTemplate != null && formTemplate.getDataModel() != null) {
			dataRoot = formTemplate.getDataModel().getRootEntry();
			rootName = dataRoot.getName();
		}
		ImExportExsoFormEntry root = new ImExportExsoFormEntry(rootName, ImExportDataEntry.TYPE_DATAGROUP);
		if (dataRoot != null) {
			addEntries(dataRoot, root);
		}
		return root;
	}

	private void addEntries(DataModelEntry modelEntry, ImExportDataEntry parent) {
		// Copies depth first; a group is filled before it is attached, and children of any other
		// type are dropped with their subtrees.
		for (DataModelEntry child : modelEntry.getEntries()) {
			if (child.getType() == DataModelEntry.TYPE_DATAFIELD) {
				parent.addEntry(new ImExportExsoFormEntry(child.getName(), ImExportDataEntry.TYPE_DATAFIELD));
			} else if (child.getType() == DataModelEntry.TYPE_DATAGROUP) {
				ImExportExsoFormEntry group = new ImExportExsoFormEntry(child.getName(), ImExportDataEntry.TYPE_DATAGROUP);
				addEntries(child, group);
				parent.addEntry(group);
			}
		}
	}

	@Override
	public String getName() {
		return templateName;
	}

	@Override
	public String toString() {
		return templateName;
	}

	/**
	 * Fills doc, the content of the target form, from importData, the content of the source form.
	 */
	@Override
	public Document Import(ImExportDataModel dataModel, Document doc, Object importData) throws Exception {
		if (importData instanceof Document) {
			// Only a Document source is handled; anything else returns doc unchanged.
			Node sourceRoot = getCurrentVersion((Document) importData);
			Node targetRoot = getCurrentVersion(doc);
			ImExportDataEntry root = dataModel.getRootEntry();
			// Top-level entries get the root as parent, so a field "nr" is looked up as "<root
			// name>.nr".
			for (ImExportDataEntry entry : root.getEntries()) {
				transfer(entry, root, sourceRoot, targetRoot);
			}
		}
		return doc;
	}

	/**
	 * The transform: doc is the content of the current form, exportData the content of the new form
	 * that is filled from it and returned.
	 */
	@Override
	public Object Export(ImExportDataModel dataModel, Document doc, Object exportData) throws Exception {
		// The current form doc becomes the source and exportData is filled and returned.
		return Import(dataModel, (Document) exportData, doc);
	}

	private Node getCurrentVersion(Document document) {
		// The tag name includes the "ef" prefix; the last match is taken, and without any the root
		// element is searched.
		NodeList versions = document.getElementsByTagName("ef:version");
		if (versions.getLength() > 0) {
			return versions.item(versions.getLength() - 1);
		}
		return document.getDocumentElement();
	}

	private void transfer(ImExportDataEntry entry, ImExportDataEntry parent, Node sourceScope, Node targetScope) {
		String formFieldID = entry.getFormFieldID() == null ? "" : entry.getFormFieldID();
		if (entry.getType() == ImExportDataEntry.TYPE_DATAFIELD) {
			// For example "adresse.plz" finds the first plz element whose parent is adresse; if
			// there is none, nothing is created or written.
			Node target = findNode(targetScope, parent.getName() + "." + entry.getName());
			if (target == null) {
				return;
			}
			// A matching source element wins, then a non-empty default value; with neither the
			// target keeps its text.
			Node source = formFieldID.length() > 0 ? findNode(sourceScope, formFieldID) : null;
			if (source != null) {
				target.setTextContent(source.getTextContent());
			} else if (entry.getDefaultValue() != null && entry.getDefaultValue().length() > 0) {
				target.setTextContent(entry.getDefaultValue());
			}
		} else if (entry.isRepeatable() && formFieldID.length() > 0) {
			// one group of the target per group of the source, each filled from its source group
			ArrayList<Node> sourceGroups = new ArrayList<Node>();
			findNodes(sourceScope, formFieldID, sourceGroups);
			Node targetGroup = findNode(targetScope, entry.getName());
			if (targetGroup == null) {
				return;
			}
			// Cloned before filling, so appended groups start from the original content.
			Node templateGroup = targetGroup.cloneNode(true);
			Node groupParent = targetGroup.getParentNode();
			// The first source group fills the existing target group and each further one appends
			// a copy; three source groups give the existing one plus two appended, none leaves it
			// untouched.
			for (int i = 0; i < sourceGroups.size(); i++) {
				if (i > 0) {
					targetGroup = groupParent.appendChild(templateGroup.cloneNode(true));
				}
				for (ImExportDataEntry child : entry.getEntries()) {
					transfer(child, entry, sourceGroups.get(i), targetGroup);
				}
			}
		} else {
			// Keeps both scopes; only the group name used in field lookups changes.
			for (ImExportDataEntry child : entry.getEntries()) {
				transfer(child, entry, sourceScope, targetScope);
			}
		}
	}

	/**
	 * The first element in document order named like the reference: "group.field" is the element
	 * field below an element group, a name without a dot any element of that name.
	 */
	private Node findNode(Node node, String reference) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		findNodes(node, reference, nodes);
		return nodes.size() > 0 ? nodes.get(0) : null;
	}

	/**
	 * Checks a node before its children, so matches come in document order and may include the
	 * start node. The reference splits at its first dot: "a.b.c" needs an element "b.c" under "a".
	 */
	private void findNodes(Node node, String reference, ArrayList<Node> nodes) {
		if (node instanceof Element) {
			String name = node.getNodeName();
			int nIndex = reference.indexOf(".");
			if (nIndex > -1) {
				Node parent = node.getParentNode();
				if (name.equals(reference.substring(nIndex + 1)) && parent != null
						&& parent.getNodeName().equals(reference.substring(0, nIndex))) {
					nodes.add(node);
				}
			} else if (name.equals(reference)) {
				nodes.add(node);
			}
		}
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			findNodes(node.getChildNodes().item(i), reference, nodes);
		}
	}

	@Override
	public JPanel getMainPanelExpansion(ImExportPanelInterface mainPanel) {
		JPanel options = new JPanel();
		copyAttach = new JCheckBox("Anhänge übernehmen");
		deleteOldForm = new JCheckBox("Altes Formular löschen");

		options.setLayout(new GridBagLayout());
		options.setOpaque(false);
		options.add(copyAttach, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		options.add(deleteOldForm, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

		try {
			// On an exception a notice is shown, boxes not yet reached stay unselected and the
			// panel is still returned.
			copyAttach.setSelected(mainPanel.getCurrentImExportDataModel().getCustomOptions("copyAttach").equals("1"));
			deleteOldForm.setSelected(mainPanel.getCurrentImExportDataModel().getCustomOptions("deleteOldForm").equals("1"));
		} catch (Exception ex) {
			new Hinweis("Die Definition - Einstellungen konnten nicht komplett geladen werden: \n" + ex.getMessage())
				.show();
		}
		return options;
	}

	@Override
	public void saveMainPanelExpansion(ImExportPanelInterface mainPanel) throws Exception {
		// Writes the "1"/"0" values that getMainPanelExpansion compares against.
		mainPanel.getCurrentImExportDataModel().setCustomOption("copyAttach", (copyAttach.isSelected() ? "1" : "0"));
		mainPanel.getCurrentImExportDataModel().setCustomOption("deleteOldForm", (deleteOldForm.isSelected() ? "1" : "0"));
	}
}
