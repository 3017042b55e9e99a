/*
 * Maps between XML files and the program's form data document through a tree of ImExportXMLEntry
 * definitions. The options panel learns a definition tree from a sample XML file: each element
 * name becomes one entry, and a repeated name marks its entry as repeatable. Import parses an XML
 * file, or the XML embedded in a PDF via ZUGFeRDImporter, and walks the definition alongside it.
 * It writes text into the form nodes named by each entry's form field ID and clones group nodes
 * for repeated elements. Export walks the same definition to build a new DOM from the form
 * document and writes it as indented UTF-8 to the target file.
 */
package com.jaltelio.form.imexport;

import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JFileChooserTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Klasse dient zum Import und Export von XML Dateien
 *
 */
public class ImExportXMLType extends ImExportTypeInterface {

	/**
	 * getMainPanelExpansion replaces this checkbox and the filter field on every call, so
	 * saveMainPanelExpansion reads the components of the most recently built panel.
	 */
	private transient JCheckBox noEmptyTags = new JCheckBox("keine Leeren Tags");
	/**
	 * Copy of the noEmptyTags option, taken at the start of each Export and read by exportNode for
	 * every non-repeatable element.
	 */
	private transient boolean bNoEmptyTags = false;
	/**
	 * Holds the element name that isCorrectType requires; its text is stored as the tagFilter
	 * option.
	 */
	private transient JTextField tagFilter = new JTextField();

	@Override
	public ImExportDataEntry getFields() {
		// A fresh root entry of type 1; the load button builds the same root and hangs the
		// sample's top-level elements under it.
		return new ImExportXMLEntry("XML Daten", 1);
	}

	@Override
	public String getName() {
		return "XML";
	}

	@Override
	public String toString() {
		return "XML";
	}

	@Override
	public JPanel getMainPanelExpansion(ImExportPanelInterface mainPanel) {
		JPanel options = new JPanel();
		JLabel fileLabel = new JLabel("XML als Vorlage verwenden:");
		final JButton loadXML = new JButton("laden");
		noEmptyTags = new JCheckBox("keine Leeren Tags");
		final JLabel tagFilterLabel = new JLabel("muss folgendes Tag enthalten:");
		tagFilter = new JTextField();

		final JFileChooserTextField fileTextField = new JFileChooserTextField();

		options.setLayout(new GridBagLayout());
		options.setOpaque(false);
		options.add(tagFilterLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		options.add(tagFilter, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		options.add(noEmptyTags, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		options.add(fileLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		options.add(fileTextField, new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		options.add(loadXML, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

		// Stored options are read into the new components. Any exception while reading them is
		// shown in a Hinweis, and the panel is still returned with whatever was set before the
		// failure.
		try {
			if (mainPanel.getCurrentImExportDataModel().getCustomOptions("noEmptyTags").equals("1")) {
				noEmptyTags.setSelected(true);
			}

			tagFilter.setText(mainPanel.getCurrentImExportDataModel().getCustomOptions("tagFilter"));
		} catch (Exception ex) {
			new Hinweis("Die Definition - Einstellungen konnten nicht komplett geladen werden: \n" + ex.getMessage())
				.show();
		}

		loadXML.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					ImExportXMLEntry root = new ImExportXMLEntry("XML Daten", 1);
					String impPath = fileTextField.getText();

					Node node = null;
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Namespace awareness, with external entities and external DTD loading turned
					// off; Import and isCorrectType repeat the same parser setup.
					factory.setNamespaceAware(true);
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new BufferedInputStream(new FileInputStream(impPath)));

					// Each top-level child of the document, usually the root element, is merged
					// into root; importDefEntry skips nodes whose names start with '#'.
					for (int i = 0; i < doc.getChildNodes().getLength(); i++) {
						node = doc.getChildNodes().item(i);
						root = importDefEntry(node, root);
					}

					ImExportDataModel newModel = mainPanel.getCurrentImExportDataModel();

					// The learned tree replaces the current model's root entry, and the model is
					// handed back to the panel.
					newModel.setRootEntry(root);
					mainPanel.setCurrentImExportDataModel(newModel);
				} catch (Exception ex) {
					new Hinweis("Die XML Datei konnte nicht gelesen werden: \n" + ex.getMessage()).show();
				}
			}
		});

		return options;
	}

	@Override
	public void saveMainPanelExpansion(ImExportPanelInterface mainPanel) throws Exception {
		// Checkbox state is stored as '1' or '0', the form that getMainPanelExpansion and Export
		// compare against.
		mainPanel.getCurrentImExportDataModel().setCustomOption("noEmptyTags",
			(noEmptyTags.isSelected() ? "1" : "0"));
		mainPanel.getCurrentImExportDataModel().setCustomOption("tagFilter", tagFilter.getText());
	}

	@Override
	public Document Import(ImExportDataModel dataModel, Document doc, Object importData) throws Exception {
		Document impDoc = null;
		Node node = null;

		// Only File input is read; any other object leaves impDoc null, and doc is returned
		// unchanged.
		if (importData instanceof File) {
			// The part from the last dot must be exactly '.pdf': 'rechnung.pdf' takes the ZUGFeRD
			// branch, while 'rechnung.PDF' or a name without a dot is parsed as plain XML.
			if (((File) importData).getName().contains(".") && ((File) importData).getName()
				.substring(((File) importData).getName().lastIndexOf("."), ((File) importData).getName().length())
				.equals(".pdf")) {
				ZUGFeRDImporter zugferdImporter = new ZUGFeRDImporter();

				zugferdImporter.extract(((File) importData).getPath());

				impDoc = null;
				// When canParse reports false, impDoc stays null and nothing is imported; a
				// failure parsing the raw bytes is only printed.
				if (zugferdImporter.canParse()) {
					zugferdImporter.parse();

					byte[] xml = zugferdImporter.getRawXML();

					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setNamespaceAware(true);
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder builder = factory.newDocumentBuilder();
						impDoc = builder.parse(new ByteArrayInputStream(xml));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				impDoc = builder.parse(new BufferedInputStream(new FileInputStream((File) importData)));
			}

		}

		if (impDoc != null) {
			ImExportXMLEntry root = (ImExportXMLEntry) dataModel.getRootEntry();

			// Each top-level definition entry is matched against the direct children of the
			// Document, and only the first child with that name is imported.
			for (ImExportDataEntry itModelEntry : root.getEntries()) {
				ImExportXMLEntry modelEntry = (ImExportXMLEntry) itModelEntry;

				node = getChildByNodeName(impDoc, modelEntry.getName());
				if (node != null) {
					handleImportEntry(modelEntry, doc, node);
				}
			}

			return doc;

		}

		return doc;
	}

	@Override
	public Object Export(ImExportDataModel dataModel, Document doc, Object importData) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document expDoc = null;

		expDoc = builder.newDocument();

		// The flag is set from the current definition on every export.
		bNoEmptyTags = dataModel.getCustomOptions("noEmptyTags").equals("1");

		for (ImExportDataEntry entry : dataModel.getRootEntry().getEntries()) {
			exportNode(expDoc, (ImExportXMLEntry) entry, doc);
		}

		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		// Output keeps the XML declaration and indents nested elements by four spaces; the cast
		// requires importData to be the target File.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		DOMSource source = new DOMSource(expDoc);
		StreamResult result = new StreamResult((File) importData);
		transformer.transform(source, result);

		return expDoc;
	}

	/**
	 * Index of the first child entry whose name equals the node's name, or -1; importDefEntry uses
	 * it to detect repeated element names.
	 */
	private int getSameChildIndex(ImExportXMLEntry parent, Node node) throws Exception {
		for (int i = 0; i < parent.getEntries().size(); i++) {
			if (parent.getEntries().get(i).getName().equals(node.getNodeName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Merges one DOM node into parent and returns parent, so the caller can reassign its own
	 * variable.
	 */
	private ImExportXMLEntry importDefEntry(Node newNode, ImExportXMLEntry parent) throws Exception {
		ImExportXMLEntry entry = null;

		// Names beginning with '#' are DOM's names for text, comment, CDATA and similar nodes, so
		// only named nodes become entries.
		if (newNode.getNodeName() != null && !newNode.getNodeName().startsWith("#")) {
			if (getSameChildIndex(parent, newNode) == -1) {
				entry = new ImExportXMLEntry(newNode.getNodeName(), 1);
				// Each attribute is kept twice: in the entry's attribute map, and as a child entry
				// of type 2 whose default value is the sample's attribute value.
				for (int i = 0; i < newNode.getAttributes().getLength(); i++) {
					entry.addAttribute(newNode.getAttributes().item(i).getNodeName(),
						newNode.getAttributes().item(i).getTextContent());

					ImExportXMLEntry newAttrEntry = new ImExportXMLEntry(
						newNode.getAttributes().item(i).getNodeName(), 2);

					newAttrEntry.setDefaultValue(newNode.getAttributes().item(i).getTextContent());
					entry.addEntry(newAttrEntry);
				}

				// The type is recomputed after each child: 1 if the entry has child entries, 0
				// otherwise. An element with no child nodes keeps type 1, while <menge>5</menge>
				// without attributes ends as type 0.
				for (int i = 0; i < newNode.getChildNodes().getLength(); i++) {
					Node node = newNode.getChildNodes().item(i);
					entry = importDefEntry(node, entry);

					if (entry.getEntries() != null && entry.getEntries().size() >= 1) {
						entry.setType(1);
					} else {
						entry.setType(0);
					}
				}

				parent.addEntry(entry);
			} else {
				// A later element with a known name only marks the existing entry repeatable and
				// its children are not merged, so for <pos/><pos><x/></pos> no entry x is created.
				parent.getEntries().get(getSameChildIndex(parent, newNode)).setRepeatable(true);
			}

		}

		return parent;
	}

	/**
	 * Appends the output for one definition entry and its subtree to expDoc, reading values from
	 * the form node doc. expDoc is the Document at top level and an element below it.
	 */
	private void exportNode(Node expDoc, ImExportXMLEntry modelEntry, Node doc) throws Exception {
		Node newNode = null;

		if (modelEntry.getType() != ImExportXMLEntry.TYPE_ATTRIBUTE) {
			if (modelEntry.isRepeatable()) {
				// A repeatable entry yields one element per matching data node, in document order,
				// and its children read values relative to that node. These elements are appended
				// even when the no-empty-tags option is set.
				ArrayList<Node> nodes = findNodesInDataModel(doc, modelEntry.getFormFieldID(), new ArrayList<Node>());
				for (Node nodeItem : nodes) {
					newNode = null;
					// A Document's owner document is null, so the cast applies only at the top
					// level.
					if (expDoc.getOwnerDocument() == null) {
						newNode = ((Document) expDoc).createElement(modelEntry.getName());
					} else {
						newNode = expDoc.getOwnerDocument().createElement(modelEntry.getName());
					}

					for (ImExportDataEntry entry : modelEntry.getEntries()) {
						exportNode(newNode, (ImExportXMLEntry) entry, nodeItem);
					}

					expDoc.appendChild(newNode);
				}
			} else {
				newNode = null;
				if (expDoc.getOwnerDocument() == null) {
					newNode = ((Document) expDoc).createElement(modelEntry.getName());
				} else {
					newNode = expDoc.getOwnerDocument().createElement(modelEntry.getName());
				}

				// The first data node matching the field ID supplies the text; without a field ID
				// or a match, the element holds only what its children add.
				if (modelEntry.getFormFieldID() != null && !modelEntry.getFormFieldID().equals("")) {
					Node value = findNodeInDataModel(doc, modelEntry.getFormFieldID());
					if (value != null) {
						newNode.setTextContent(value.getTextContent());
					}
				}

				for (ImExportDataEntry entry : modelEntry.getEntries()) {
					exportNode(newNode, (ImExportXMLEntry) entry, doc);
				}

				// With the option on, an element is dropped when it has no child nodes.
				// setTextContent adds a text node only for non-empty text and attributes do not
				// count, so an element holding only attributes is dropped too.
				if (!bNoEmptyTags || !newNode.getTextContent().equals("") || newNode.hasChildNodes()) {
					expDoc.appendChild(newNode);
				}
			}
		} else {
			// The attribute is created through the enclosing element's owner document; with no
			// field ID, the definition's default value is written.
			Attr attr = expDoc.getOwnerDocument().createAttribute(modelEntry.getName());

			if (modelEntry.getFormFieldID() != null && !modelEntry.getFormFieldID().equals("")) {
				Node value = findNodeInDataModel(doc, modelEntry.getFormFieldID());
				if (value != null) {
					attr.setTextContent(value.getTextContent());
				}
			} else {
				attr.setTextContent(modelEntry.getDefaultValue());
			}
			expDoc.getAttributes().setNamedItem(attr);
		}
	}

	/**
	 * Collects into nodeList every node in the subtree, node included, that matches name, in
	 * depth-first order. A dotted name matches a node literally named so, or one whose parent name
	 * plus '.' plus its own name equals it: 'pos.menge' matches <menge> inside <pos>. An undotted
	 * name matches an exact name or the part after the first dot of a dotted name. Matches are
	 * searched further, so nested ones are collected too.
	 */
	private ArrayList<Node> findNodesInDataModel(Node node, String name, ArrayList<Node> nodeList) throws Exception {
		if (name.contains(".")) {
			if (node.getNodeName().contains(".")) {
				if (node.getNodeName().equals(name)) {
					nodeList.add(node);
				}
			} else if (node.getParentNode() != null && node.getParentNode().getNodeName() != null
				&& (node.getParentNode().getNodeName() + "." + node.getNodeName()).equals(name)) {

				nodeList.add(node);
			}

		} else if (node.getNodeName().contains(".")) {
			if (node.getNodeName().substring(node.getNodeName().indexOf(".") + 1, node.getNodeName().length())
				.equals(name)) {
				nodeList.add(node);
			}
		} else if (node.getNodeName().equals(name)) {
			nodeList.add(node);
		}

		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			findNodesInDataModel(node.getChildNodes().item(i), name, nodeList);
		}

		return nodeList;
	}

	/**
	 * Imports a repeatable element: it and each same-named sibling fill one copy of the form group
	 * named by the field ID's part before the first dot, or by the whole ID.
	 */
	private void handleImportGroup(ImExportXMLEntry modelEntry, Node doc, Node impDoc) throws Exception {
		String group = "";
		if (modelEntry.getFormFieldID().contains(".")) {
			setValue(doc, modelEntry, impDoc.getTextContent());
			group = modelEntry.getFormFieldID().substring(0, modelEntry.getFormFieldID().indexOf("."));
		} else {
			group = modelEntry.getFormFieldID();
		}
		Node newPos = null;
		Node newPosGroup = null;
		// nd runs over impDoc and its siblings with the same node name
		for (Node nd : getChildNodesByNodeName(impDoc.getParentNode(), impDoc.getNodeName())) {
			// The lookup searches the whole form document and returns the first group node each
			// time. The first sibling fills that node; each later sibling appends a deep clone of
			// it, so three <pos> elements give three groups, the clones starting with the first
			// group's values.
			newPosGroup = findNodeInDataModel(doc, group);

			if (newPosGroup != null) {
				if (newPos != null) {
					newPos = newPosGroup.cloneNode(true);
					newPosGroup.getParentNode().appendChild(newPos);
				} else {
					newPos = newPosGroup;
				}
			}
			setAllNodesOfGroup(nd, modelEntry, newPos, group);
		}
	}

	/**
	 * Writes values from one import node and its descendants into docNode, the group copy, so
	 * setValue's lookups stay inside that copy.
	 */
	private void setAllNodesOfGroup(Node impDoc, ImExportXMLEntry modelEntry, Node docNode, String group) throws Exception {

		// DOC PROCESSING
		if (modelEntry.getFormFieldID().startsWith(group) && !modelEntry.getFormFieldID().equals(group)) {
			// Only IDs that start with the group name and differ from it are written: with group
			// 'pos', 'pos.menge' passes, but 'pos' and 'kopf.datum' do not. The test is a plain
			// prefix, so 'position.x' also passes.
			setValue(docNode, modelEntry, impDoc.getTextContent());
		}

		// CHILD ENTRY
		for (ImExportDataEntry childEntry : modelEntry.getEntries()) {
			// Element entries follow the first import child with that name; attribute entries read
			// the current import node's attribute when present.
			if (childEntry.getType() != ImExportXMLEntry.TYPE_ATTRIBUTE) {
				Node impDocChild = getChildByNodeName(impDoc, childEntry.getName());
				if (impDocChild != null) {
					setAllNodesOfGroup(impDocChild, (ImExportXMLEntry) childEntry, docNode, group);
				}
			} else if (impDoc.getAttributes() != null
				&& impDoc.getAttributes().getNamedItem(childEntry.getName()) != null) {
				setValue(docNode, (ImExportXMLEntry) childEntry,
					impDoc.getAttributes().getNamedItem(childEntry.getName()).getTextContent());
			}
		}

	}

	/**
	 * Repeatable entries with a field ID run group handling first. The same element is then still
	 * written to the first matching form nodes, and its child entries are processed.
	 */
	private void handleImportEntry(ImExportXMLEntry modelEntry, Node doc, Node impDoc) throws Exception {
		if (modelEntry.isRepeatable() && !modelEntry.getFormFieldID().equals("")) {
			handleImportGroup(modelEntry, doc, impDoc);
		}

		// getTextContent joins the text of all descendants, so a parent's value includes its
		// children's text.
		setValue(doc, modelEntry, impDoc.getTextContent());

		if (modelEntry.getEntries() != null || modelEntry.getEntries().size() > 0) {
			for (ImExportDataEntry childEntry : modelEntry.getEntries()) {
				if (childEntry.getType() != ImExportXMLEntry.TYPE_ATTRIBUTE) {
					Node impDocChild = getChildByNodeName(impDoc, childEntry.getName());
					if (impDocChild != null) {
						handleImportEntry((ImExportXMLEntry) childEntry, doc, impDocChild);
					}
				} else {
					if (impDoc.getAttributes() != null
						&& impDoc.getAttributes().getNamedItem(childEntry.getName()) != null) {
						setValue(doc, (ImExportXMLEntry) childEntry,
							impDoc.getAttributes().getNamedItem(childEntry.getName()).getTextContent());
					}
				}
			}

		}
	}

	/**
	 * First direct child with that name, or null; deeper descendants are not searched.
	 */
	private Node getChildByNodeName(Node node, String name) throws Exception {
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			if (node.getChildNodes().item(i).getNodeName() != null
				&& node.getChildNodes().item(i).getNodeName().equals(name)) {
				return node.getChildNodes().item(i);
			}
		}
		return null;
	}

	/**
	 * All direct children with that name, in document order; the list is empty when none match.
	 */
	private ArrayList<Node> getChildNodesByNodeName(Node node, String name) throws Exception {
		ArrayList<Node> nodes = new ArrayList<Node>();

		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			if (node.getChildNodes().item(i).getNodeName() != null
				&& node.getChildNodes().item(i).getNodeName().equals(name)) {
				nodes.add(node.getChildNodes().item(i));
			}
		}
		return nodes;
	}

	/**
	 * Writes value into the form node that the entry's field ID addresses below node, and always
	 * returns node itself. An empty or null value is replaced by the entry's default value; an
	 * empty field ID writes nothing.
	 */
	private Node setValue(Node node, ImExportXMLEntry ent, String value) throws Exception {
		String field = ent.getFormFieldID();
		String group = "";

		if (!field.equals("")) {
			if (value == null || value.equals("")) {
				value = ent.getDefaultValue();
			}
			// A dot after the first character splits the ID: 'pos.menge' gives group 'pos' and
			// field 'menge'; otherwise the group name stays empty.
			if (field.indexOf(".") > 0) {
				group = field.substring(0, field.indexOf("."));
				field = field.substring(field.indexOf(".") + 1);
			}

			Node ndGroup = findNodeInDataModel(node, group);
			if (ndGroup != null) {
				// The lookup ignores i, so this writes to the first node named field within the
				// group, the group itself included, and only when the group has a child node.
				for (int i = 0; i < ndGroup.getChildNodes().getLength(); i++) {
					Node ndChild = findNodeInDataModel(ndGroup, field);
					if (ndChild != null) {
						ndChild.setTextContent(value);
						return node;
					}
				}
			}
		}
		return node;
	}

	/**
	 * Returns the first node matching name in depth-first order from node itself, or null. Dotted
	 * names match as in findNodesInDataModel, but an undotted name matches only an exact node
	 * name, never the suffix of a dotted one.
	 */
	private Node findNodeInDataModel(Node node, String name) throws Exception {
		if (name.contains(".")) {
			if (node.getNodeName().contains(".")) {
				if (node.getNodeName().equals(name)) {
					return node;
				}
			} else {
				if (node.getParentNode() != null && node.getParentNode().getNodeName() != null
					&& (node.getParentNode().getNodeName() + "." + node.getNodeName()).equals(name)) {

					return node;
				}
			}

		} else if (node.getNodeName().equals(name)) {
			return node;
		}

		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node nd = findNodeInDataModel(node.getChildNodes().item(i), name);
			if (nd != null) {
				return nd;
			}
		}

		return null;
	}


	@Override
	public boolean isCorrectType(Object data, ImExportDataModel imExport) {

		try {
			// The check applies only to files when a non-blank tag filter is stored; other data
			// and a blank filter are accepted.
			if (data instanceof File && !imExport.getCustomOptions("tagFilter").trim().equals("")) {

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document impDoc = builder.parse(new BufferedInputStream(new FileInputStream((File) data)));

				// Any namespace is accepted and the filter is compared with local names, so it
				// must be given without a prefix.
				@SuppressWarnings("null")
				NodeList ndList = impDoc.getElementsByTagNameNS("*", imExport.getCustomOptions("tagFilter"));

				if (ndList == null || ndList.getLength() == 0) {
					return false;
				}
			}
		} catch (Exception e) {
			// A file that is not well-formed XML, such as a PDF, or any failure while reading the
			// options makes this type reject the data.
			return false;
		}

		return true;
	}
}
