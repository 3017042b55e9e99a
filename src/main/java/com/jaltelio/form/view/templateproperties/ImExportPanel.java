/*
 * Edits named import/export definitions of a form template. A list holds the definitions by name,
 * and each definition is bound to a type picked from a combo. For the selected definition, a tree
 * of data entries is shown with a properties editor beside it. The shared state is the map from
 * name to definition: it arrives through setFormTemplate or setDataModel, is pushed to
 * ContentManager after adds, deletes and property saves, and is written into a template by
 * refreshFormTemplate. Selecting a list name runs selectDefchoose, which makes that definition
 * current, rebuilds the tree through updateTreeModel and buildTree, and mounts the type's own
 * options panel.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.imexport.ImExportDataEntry;
import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.imexport.ImExportDataModelTreeRenderer;
import com.jaltelio.form.imexport.ImExportExsoFormType;
import com.jaltelio.form.imexport.ImExportPanelInterface;
import com.jaltelio.form.imexport.ImExportTypeInterface;
import com.jaltelio.form.imexport.ImExportXMLType;
import com.jaltelio.form.imexport.ImExportZUGFeRDType;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.TemplateLibrary;
import com.jaltelio.form.utilities.TemplateLibraryEntry;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.VerticalFlowLayout;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing panel that also serves as the ImExportPanelInterface handed to ImExportButtonsPanel and to
 * each type's panel-expansion methods, so those callers work on this panel's current definition
 * and tree.
 */
public class ImExportPanel extends JPanel implements ImExportPanelInterface {
	private FormFrame parentFrame = null;
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JPanel buttonsPanel = new JPanel();
	private ImExportButtonsPanel modelButtonsPanel = null;
	private JCommandButton addDatafieldButton = new JCommandButton(ExsoFormSession.translator.translate("Neues Datenfeld"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("row_inserted.gif"), new Dimension(32, 32)));
	private JCommandButton addDatagroupButton = new JCommandButton(ExsoFormSession.translator.translate("Neue Datengruppe"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("row_inserted.gif"), new Dimension(32, 32)));
	private JCommandButton addStaticFieldButton = new JCommandButton(ExsoFormSession.translator.translate("Neues Attribut"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("row_inserted.gif"), new Dimension(32, 32)));
	private JCommandButton deleteEntryButton = new JCommandButton(ExsoFormSession.translator.translate("Eintrag löschen"), ImageWrapperResizableIcon.getIcon(MyImage.getImage("row_deleted.gif"), new Dimension(32, 32)));

	private FormTemplate formTemplate = null;
	private JSplitPane editorSplitPane = new JSplitPane();
	private JScrollPane treeScrollPane = new JScrollPane();
	private DefaultMutableTreeNode emptyRoot = new DefaultMutableTreeNode("");
	/**
	 * Definition currently shown in the tree, set only by selectDefchoose; the add buttons, the
	 * delete button and saveHeadExpansionData all read it, so they need a definition to have been
	 * chosen first.
	 */
	private ImExportDataModel dataModel = null;
	/**
	 * Replaced with a fresh model by updateTreeModel and clear, so code must use this field rather
	 * than keep an older reference.
	 */
	private DefaultTreeModel treeDataModel = new DefaultTreeModel(emptyRoot);
	private JTree dataModelTree = new JTree(treeDataModel);
	private ImExportDataModelTreeRenderer dataModelTreeRenderer = new ImExportDataModelTreeRenderer();
	private JScrollPane propertiesScrollPane = new JScrollPane();
	private JPanel propertiesPanel = new JPanel();
	/**
	 * Type-specific options panel currently mounted in defOptionsPanel; kept so the next
	 * selectDefchoose can take it out before adding the new one.
	 */
	private JPanel individualPanel = new JPanel();
	private ImExportFieldPanel datafieldPanel = new ImExportFieldPanel();
	private ImExportAttributePanel attributePanel = new ImExportAttributePanel();
	//kopfbereich
	private Map<String,ImExportTypeInterface> ExImportTypes = new HashMap<String,ImExportTypeInterface>();
	/**
	 * Definitions by name; after setDataModel this is the very map that was passed in, not a copy,
	 * so edits here change the template's map directly.
	 */
	private Map<String,ImExportDataModel> imExportDataModel = new HashMap<String,ImExportDataModel>();
	//auswahl der def
	private DefaultListModel<String> selectDefModel = new DefaultListModel<String>();
	//defs panel 
	private JPanel selectDefPanel = new JPanel();
	//panel in dem die einzelnen optionen einfügen
	private JPanel defOptionsPanel = new JPanel();
	//panel for the button
	private JPanel defButtonPanel = new JPanel();
	//panel für die erweiterten optionen
	private JPanel defOptionsWrapper = new JPanel();
	//panel für die definitionauswahl
	private JPanel defSelectionWrapper = new JPanel(); 
	private JLabel fileTypeLabel = new JLabel("Dateitypen");
	private JTextField fileTypeText = new JTextField();
	private JScrollPane defOptionsScrollPane = new JScrollPane();
	private JScrollPane imexpDefScrollPane = new JScrollPane();
	private JList<String> imexpDefList = new JList<String>();
	private JTextField imexpNameTextField = new JTextField();
	private JComboBox<String> imexpTypeCombo = new JComboBox<String>();
	//panels label
	private JLabel imexpDefLabel = new JLabel("aktive Definitionen:");
	//panels label
	private JLabel imexpNameLabel = new JLabel("Definitionname:");
	//panels label
	private JLabel imexpTypeLabel = new JLabel("Definitionstemplates:");
	//btn
	private JButton imexpAddBtn = new JButton("Hinzufügen");
	//btn
	private JButton imexpDelBtn = new JButton("Löschen");
	//btn save properties
	private JButton saveProp = new JButton("Speichern");
	//btn save head
	private JButton saveHead = new JButton("Speichern");

	/**
	 * Rebuilds the properties area on every tree selection: entry nodes get the field editor with
	 * the save button plus the attribute editor, and any other node, such as the empty placeholder
	 * root, leaves the area blank.
	 */
	private TreeSelectionListener selectionListener = new TreeSelectionListener(){
		public void valueChanged(TreeSelectionEvent e) {
			propertiesPanel.removeAll();
			// selection was cleared, nothing to show
			if (e.getNewLeadSelectionPath() == null) {
				propertiesPanel.revalidate();
				propertiesPanel.repaint();
				return;
			}
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();
			Object userObject = selectedNode.getUserObject();
			if (userObject instanceof ImExportDataEntry){
				propertiesPanel.add(datafieldPanel);
				datafieldPanel.setDatafield((ImExportDataEntry) userObject);
				datafieldPanel.add(saveProp);
				// The attribute editor is given the same entry object as the field editor, so both
				// work on one instance.
				attributePanel.setDataModelEntry((ImExportDataEntry) userObject);
				propertiesPanel.add(attributePanel);
			}
			propertiesPanel.revalidate();
			propertiesPanel.repaint();
		}
	};

	/**
	 * Any exception escaping init is shown through ErrorHandler instead of being thrown, so the
	 * panel is still built, possibly only in part.
	 */
	public ImExportPanel(FormFrame parentFrame) { 
		this.parentFrame = parentFrame;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Only the type setup is guarded inside; a failure in the later layout code, such as an
	 * unparsable divider value, leaves init and reaches the constructor's handler.
	 */
	private void init() throws Exception{
		
		try {
			// Types are keyed by their own getName(), and that key is the combo label; a later put
			// with an equal key replaces the earlier type.
			ExImportTypes.put(new ImExportZUGFeRDType().getName(), new ImExportZUGFeRDType());
			ExImportTypes.put(new ImExportXMLType().getName(), new ImExportXMLType());
			
			ArrayList<TemplateLibraryEntry> entriesList = TemplateLibrary.getInstance().getEntriesForApplicationMenu();
			
			//iterate through all template library entries
			Iterator<TemplateLibraryEntry> entriesIterator = entriesList.iterator();
			while (entriesIterator.hasNext()){
				TemplateLibraryEntry entry = entriesIterator.next();
				File file = new File(entry.getFilename());
				// Library entries whose file does not exist are skipped silently, so they offer no
				// transform choice.
				if (file.exists()) {
					FormTemplate formTemplate = TemplateManager.getInstance().getTemplateByFilename(file);
					ExImportTypes.put("[Transform] zu "+entry.getTemplateName(), new ImExportExsoFormType(entry.getTemplateName(), formTemplate));
				}	
			}
			
			// HashMap key order is not defined, so the combo order can differ from the order in
			// which types were put.
			for (String key : ExImportTypes.keySet()) {
				imexpTypeCombo.addItem(key);
			}
		
		} catch (Exception ex) {
			new Hinweis("Die Definition konnte nicht erstellt werden: \n"+ex.getMessage()).show();
		}
		
		imexpAddBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// A new definition needs a non-empty name that is not already in the map; its
					// type comes from the combo label, and its root entry is the type's field set.
					// If the combo has no selection, toString throws and the notice below is
					// shown.
					if (!imexpNameTextField.getText().equals("")) {
						if (imExportDataModel.get(imexpNameTextField.getText()) == null ) {
							imExportDataModel.put(imexpNameTextField.getText(), new ImExportDataModel());
							imExportDataModel.get(imexpNameTextField.getText()).setName(imexpNameTextField.getText());
							imExportDataModel.get(imexpNameTextField.getText()).setImExportType(ExImportTypes.get(imexpTypeCombo.getSelectedItem().toString()));
							imExportDataModel.get(imexpNameTextField.getText()).setRootEntry(imExportDataModel.get(imexpNameTextField.getText()).getImExportType().getFields());
							// The whole map is handed to ContentManager on each change, not just
							// the new entry.
							ContentManager.getInstance().setImExportDataModel(imExportDataModel);
							refreshSelectDefList();
						}else {
							new Hinweis("Es existiert bereits eine Definition mit diesen Namen").show();
						}
					}else {
						new Hinweis("Bitte geben Sie einen namen ein").show();
					}
				}catch(Exception ex) {
					new Hinweis("Die Definition konnte nicht erstellt werden: \n"+ex.getMessage()).show();
				}
			}
		});
		
		imexpDelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the definition under the selected name; with no selection the key is
				// null and nothing that was stored under a name is removed.
				imExportDataModel.remove(imexpDefList.getSelectedValue());
				ContentManager.getInstance().setImExportDataModel(imExportDataModel);
				// clear also rebuilds the name list, so the removed name disappears and the tree
				// area is emptied.
				clear();
			}
		});
		
		imexpDefList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// The lookup fails for a null selection, which is what refreshSelectDefList causes
				// when it clears the selection, so a rebuild of the list never reloads a
				// definition.
				if(imExportDataModel.get(imexpDefList.getSelectedValue()) != null) {
					ImExportPanel.this.selectDefchoose(imExportDataModel.get(imexpDefList.getSelectedValue()));
				}
		        
			}
		});
		
		saveProp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Writes the edited entry back into the selected definition by its UID,
					// republishes the map and reloads the definition, so the tree shows the
					// changed entry.
					imExportDataModel.get(imexpDefList.getSelectedValue()).updateEntry(datafieldPanel.getDatafield().getUID(), datafieldPanel.getDatafield());
					ContentManager.getInstance().setImExportDataModel(imExportDataModel);
					ImExportPanel.this.selectDefchoose(imExportDataModel.get(imexpDefList.getSelectedValue()));
				}catch(Exception ex) {
					new Hinweis("Die Einstellungen konnten nicht gespeichert werden: \n"+ex.getMessage()).show();
				}
				
			}
		});
		
		saveHead.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Stores the file types in the selected definition's object in the map, then
					// lets the current type save its own expansion panel.
					imExportDataModel.get(imexpDefList.getSelectedValue()).setFileTypes(fileTypeText.getText());
					ImExportPanel.this.saveHeadExpansionData();
				}catch(Exception ex) {
					new Hinweis("Die Einstellungen konnten nicht gespeichert werden: \n"+ex.getMessage()).show();
				}
				
			}
		});
		
		this.setLayout(new BorderLayout());
		imexpDefList.setModel(selectDefModel);
		imexpDefScrollPane.getViewport().add(imexpDefList);
		
		//panel defSelectionWrapper. aufbau des panels
		defSelectionWrapper.setLayout(new GridBagLayout());
		defSelectionWrapper.setOpaque(false);
		defSelectionWrapper.setBorder(javax.swing.BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black, 1), "Definitionen verwalten"));
		
		//feld zum befüllen. anfügen
		defSelectionWrapper.add(imexpDefLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		//feld zum befüllen. anfügen
		defSelectionWrapper.add(imexpDefScrollPane, new GridBagConstraints(0, 1, 1, 4, 1.0/4.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		//feld zum befüllen. anfügen
		defSelectionWrapper.add(imexpTypeLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		//feld zum befüllen. anfügen
		defSelectionWrapper.add(imexpTypeCombo, new GridBagConstraints(1, 1, 1, 1, 1.0/4.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		//feld zum befüllen. anfügen
		defSelectionWrapper.add(imexpNameLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		//feld zum befüllen. anfügen
		defSelectionWrapper.add(imexpNameTextField, new GridBagConstraints(1, 3, 1, 1, 1.0/4.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		//buttons aufbauen
		defButtonPanel.setLayout(new GridBagLayout());
		defButtonPanel.setOpaque(false);
		
		//btn zum panel hinzufügen
		defButtonPanel.add(imexpAddBtn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		//btn zum panel hinzufügen
		defButtonPanel.add(imexpDelBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		//panel hinzufügen
		defSelectionWrapper.add(defButtonPanel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 1, 1));
		
		//defs options panel
		defOptionsPanel.setLayout(new GridBagLayout());
		defOptionsPanel.setOpaque(false);
		
		// Hidden until selectDefchoose shows it, so no options or head save button appear before a
		// definition is selected.
		defOptionsWrapper.setVisible(false);
		
		//defs optionen füllen
		defOptionsPanel.add(fileTypeLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		//defs optionen füllen
		defOptionsPanel.add(fileTypeText, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		//defs options scroll pane
		defOptionsScrollPane.getViewport().add(defOptionsPanel);
		defOptionsScrollPane.setOpaque(false);
		defOptionsScrollPane.getViewport().setOpaque(false);
		defOptionsScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		//defs options
		defOptionsWrapper.setLayout(new GridBagLayout());
		defOptionsWrapper.setPreferredSize(new Dimension(100, 100));
		defOptionsWrapper.setOpaque(false);
		defOptionsWrapper.setBorder(javax.swing.BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black, 1), "Definition - Einstellungen"));
		defOptionsWrapper.add(defOptionsScrollPane, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1, 1));
		defOptionsWrapper.add(saveHead, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));
		//defs panel vorbereiten
		selectDefPanel.setLayout(new GridBagLayout());
		selectDefPanel.setOpaque(false);
		//defs panel
		selectDefPanel.add(defSelectionWrapper, new GridBagConstraints(0, 0, 1, 1, 0.25, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));
		selectDefPanel.add(defOptionsWrapper, new GridBagConstraints(1, 0, 1, 1, 0.75, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));
		
		//oben anfügen
		this.add(selectDefPanel, BorderLayout.NORTH);

		// Single selection lets each add or delete action work on exactly one node, the last
		// selected path component.
		dataModelTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		dataModelTree.addTreeSelectionListener(selectionListener);
		dataModelTree.setCellRenderer(dataModelTreeRenderer);
		editorSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		editorSplitPane.setLeftComponent(treeScrollPane);
		propertiesPanel.setLayout(new VerticalFlowLayout());
		propertiesPanel.setBackground(colorScheme.getWindowBackground());
		propertiesScrollPane.getViewport().add(propertiesPanel);
		editorSplitPane.setRightComponent(propertiesScrollPane);
		this.add(editorSplitPane, BorderLayout.CENTER);
		
		treeScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
		treeScrollPane.getViewport().add(dataModelTree);
		
		addDatafieldButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Needs a selected tree node, or the exception is caught and shown as a
					// notice. The new entry is made reflectively from the root entry's runtime
					// class through its no-argument constructor, so children have the root's
					// concrete type. The number is the child count before insertion: a node with
					// two children gets "Datenfeld2".
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
					int nRow = selectedNode.getChildCount();
					ImExportDataEntry datafield = dataModel.getRootEntry().getClass().newInstance();
					datafield.setName("Datenfeld"+String.valueOf(nRow));
					// Type 0 marks a data field here; the group button uses 1 and the attribute
					// button uses 2.
					datafield.setType(0);
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(datafield);
					// Appending at index getChildCount() puts the node last and makes the tree
					// model fire an insert event, so the visible tree updates without a rebuild.
					treeDataModel.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
					treeDataModel.nodeChanged(selectedNode);
					dataModelTree.expandPath(dataModelTree.getSelectionPath());
					Object userObject = selectedNode.getUserObject();
					// The entry is also added to the parent's entry list, so the definition itself
					// changes and not just the view; a node whose user object is not an entry gets
					// only the tree node.
					if (userObject instanceof ImExportDataEntry){
						ImExportDataEntry entry = (ImExportDataEntry) selectedNode.getUserObject();
						entry.addEntry(datafield);
					}
				} catch (Exception ex) {
					new Hinweis("Das Datenfeld konnte nicht erstellt werden: \n"+ex.getMessage()).show();
				}
			}
		});
		addDatagroupButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
					int nRow = selectedNode.getChildCount();
					// Same steps as the data-field button, with a group name and type 1; for
					// example, a node with no children gets "Datengruppe0".
					ImExportDataEntry datafield = dataModel.getRootEntry().getClass().newInstance();
					datafield.setName("Datengruppe"+String.valueOf(nRow));
					datafield.setType(1);
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(datafield);
					treeDataModel.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
					treeDataModel.nodeChanged(selectedNode);
					dataModelTree.expandPath(dataModelTree.getSelectionPath());
					Object userObject = selectedNode.getUserObject();
					if (userObject instanceof ImExportDataEntry){
						ImExportDataEntry entry = (ImExportDataEntry) selectedNode.getUserObject();
						entry.addEntry(datafield);
					}
				} catch (Exception ex) {
					new Hinweis("Die Datengruppe konnte nicht erstellt werden: \n"+ex.getMessage()).show();
				}
			}
		});
		addStaticFieldButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
					int nRow = selectedNode.getChildCount();
					// Same steps again for an attribute, type 2; a node with one child gets
					// "Attribut1".
					ImExportDataEntry datafield = dataModel.getRootEntry().getClass().newInstance();
					datafield.setName("Attribut"+String.valueOf(nRow));
					datafield.setType(2);
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(datafield);
					treeDataModel.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
					treeDataModel.nodeChanged(selectedNode);
					dataModelTree.expandPath(dataModelTree.getSelectionPath());
					Object userObject = selectedNode.getUserObject();
					if (userObject instanceof ImExportDataEntry){
						ImExportDataEntry entry = (ImExportDataEntry) selectedNode.getUserObject();
						entry.addEntry(datafield);
					}
				} catch (Exception ex) {
					new Hinweis("Das Statische Feld konnte nicht erstellt werden: \n"+ex.getMessage()).show();
				}
			}
		});
		deleteEntryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
					// The selected definition name is kept because setDataModel below rebuilds the
					// list and clears its selection.
					String selectedDef = imexpDefList.getSelectedValue();
					// The selection listener is detached while the node is removed, so the
					// removal's selection change does not rebuild the properties area with an
					// entry that is being deleted.
					deactivateSelectionListener();
					Object userObject = selectedNode.getUserObject();
					if (userObject instanceof ImExportDataEntry){
						ImExportDataEntry entry = (ImExportDataEntry) userObject;
						// The parent is found through the current definition, and the entry is
						// removed from it, so the change is made in the model and not only in the
						// tree.
						ImExportDataEntry parentEntry = dataModel.getParent(entry);
						parentEntry.removeEntry(entry);
						// Reassigns the same map and rebuilds the name list, which clears the list
						// selection.
						setDataModel(getImExportModels());
						dataModelTree.revalidate();
					}
					treeDataModel.removeNodeFromParent(selectedNode);
					activateSelectionListener();
					// Reselecting the kept name fires the list listener, which calls
					// selectDefchoose and rebuilds the tree from the updated definition; false
					// means the list is not scrolled to it.
					imexpDefList.setSelectedValue(selectedDef, false);
				} catch (Exception ex) {
					// The listener is attached again on failure as well, so the tree keeps
					// updating the properties area after an error.
					activateSelectionListener();
					new Hinweis("Das Feld konnte nicht gelöscht werden: \n"+ex.getMessage()).show();
				}
			}
		});
		
		// The buttons panel receives this panel and the current tree; later tree rebuilds pass the
		// new tree to it again.
		modelButtonsPanel = new ImExportButtonsPanel(this);
		modelButtonsPanel.setDataModelTree(dataModelTree);
		
		buttonsPanel.setLayout(new VerticalFlowLayout());
		buttonsPanel.add(modelButtonsPanel);
		buttonsPanel.add(addDatafieldButton);
		buttonsPanel.add(addDatagroupButton);
		buttonsPanel.add(addStaticFieldButton);
		buttonsPanel.add(deleteEntryButton);
		
		
		this.add(buttonsPanel, BorderLayout.EAST);
		
		// The divider position is stored as a string property keyed by this class name, defaulting
		// to 150 pixels, and is saved back in refreshFormTemplate.
		String sDivider = EXSOSystemFunctions.getProperty(this.getClass().getName(), "150");
		editorSplitPane.setDividerLocation(Integer.parseInt(sDivider));
	}

	/**
	 * The template is stored even when null; a null template then returns at once and leaves the
	 * current definitions in place.
	 */
	public void setFormTemplate(FormTemplate formTemplate) {

		this.formTemplate = formTemplate;
		if (formTemplate == null) return;
		setDataModel(formTemplate.getImExports());
	}

	/**
	 * A null map is replaced by a new empty map so later lookups and puts have a map to work on; a
	 * non-null map is used as given, shared with the caller.
	 */
	public void setDataModel(Map<String, ImExportDataModel> dataModel){
		
		if(dataModel == null) {
			this.imExportDataModel = new HashMap<String,ImExportDataModel>();
		}else {
			this.imExportDataModel = dataModel;
		}
		refreshSelectDefList();

	}
	
	private void refreshSelectDefList() {
	
		// Clearing the selection first makes the list listener see a null name and skip loading.
		// removeAll drops child components of the JList, while the items themselves are cleared
		// through the model.
		this.imexpDefList.clearSelection();
		this.imexpDefList.removeAll();
		this.selectDefModel.clear();
		
		for (String key : this.imExportDataModel.keySet()) {
			selectDefModel.addElement(key);
		}
		this.imexpDefList.setModel(selectDefModel);
	}
	
	/**
	 * Builds a new tree model and a new JTree around the given root. It attaches the listener and
	 * renderer again, places the new tree in the scroll pane's viewport in place of the old one,
	 * and gives it to the buttons panel. After that, each child entry is added recursively through
	 * buildTree.
	 */
	public void updateTreeModel(ImExportDataEntry rootEntry) {
		
		try {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootEntry);
			treeDataModel = new DefaultTreeModel(root);
			dataModelTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			dataModelTree = new JTree(treeDataModel);
			dataModelTree.addTreeSelectionListener(selectionListener);
			dataModelTree.setCellRenderer(dataModelTreeRenderer);
			treeScrollPane.getViewport().add(dataModelTree);
			dataModelTree.setModel(treeDataModel);
			modelButtonsPanel.setDataModelTree(dataModelTree);
			ArrayList<ImExportDataEntry> entries = rootEntry.getEntries();
			if (entries != null){
				Iterator<ImExportDataEntry> iEntries = entries.iterator();
				while (iEntries.hasNext()){
					ImExportDataEntry childEntry = iEntries.next();
					buildTree(childEntry, root);
				}
			}
			// The row count is read again on each pass, and expanding a row adds its children as
			// rows, so deeper levels are expanded as the loop reaches them.
			for (int row = 0; row < dataModelTree.getRowCount(); row++) {
				dataModelTree.expandRow(row);
			}
			dataModelTree.revalidate();
			this.revalidate();
			this.repaint();
		}catch(Exception ex) {
			new Hinweis("Der Datenbaum konnte nicht aktuallisiert werden: \n"+ex.getMessage()).show();
		}
		
		
	}
	
	public void selectDefchoose(ImExportDataModel model) {
		try {
			// Set first, so the tree actions and saveHeadExpansionData use this definition even if
			// a later step fails.
			this.dataModel = model;
			this.defOptionsWrapper.setVisible(true);
			ImExportTypeInterface type;
			type = model.getImExportType();
			this.fileTypeText.setText(model.getFileTypes());
			
			// A definition without data fields is given the type's field set as its root entry, so
			// the tree always has a root entry to show.
			if(model.getDatafields() == null) {
				model.setRootEntry(type.getFields());
			}
			
			ImExportDataEntry rootEntry = model.getRootEntry(); 
			
			this.updateTreeModel(rootEntry);
			
			// Removing a panel that is not a child of defOptionsPanel, such as the initial empty
			// panel, changes nothing, so the first selection is handled the same way as later
			// ones.
			if(this.individualPanel != null) {
				this.defOptionsPanel.remove(this.individualPanel);
			}
			
			// Each type may provide its own options panel built against this panel; null means the
			// type adds none.
			this.individualPanel = model.getImExportType().getMainPanelExpansion(this);
			
			if(this.individualPanel != null) {
				// Row 3 places the type panel below the file-type label and field on rows 0 and 1.
				this.defOptionsPanel.add(this.individualPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.LINE_END, new Insets(0, 0, 5, 5), 1, 1));
				this.individualPanel.revalidate();
				this.individualPanel.repaint();
			}
			
			modelButtonsPanel.setDataModelTree(dataModelTree);
			this.revalidate();
			this.repaint();
			
		} catch (Exception ex) {
			new Hinweis("Die Definition konnte nicht geladen werden: \n"+ex.getMessage()).show();
		}
	}
	
	/**
	 * Depth first: each entry gets a node under its parent, then its children are added under that
	 * node, so the tree mirrors the entry hierarchy. Nodes are attached directly to the parent
	 * node, without tree-model events.
	 */
	private void buildTree(ImExportDataEntry entry, DefaultMutableTreeNode parentNode) throws Exception{
		DefaultMutableTreeNode thisNode = new DefaultMutableTreeNode();
		thisNode.setUserObject(entry);
		parentNode.add(thisNode);
		ArrayList<ImExportDataEntry> entries = entry.getEntries();
		// Unlike the root in updateTreeModel, a child's entry list is not checked for null here.
		Iterator<ImExportDataEntry> iEntries = entries.iterator();
		while (iEntries.hasNext()){
			ImExportDataEntry childEntry = iEntries.next();
			buildTree(childEntry, thisNode);
		}
		return;
	}
	
	public Map<String, ImExportDataModel> getImExportModels() {
		return imExportDataModel;
	}

	/**
	 * Returns the definition for the selected list name, or null when no name is selected.
	 */
	public ImExportDataModel getImExportModel(){
		return this.imExportDataModel.get(imexpDefList.getSelectedValue());
	}

	public void refreshFormTemplate(FormTemplate template) {
		// Gives the template this panel's map itself, then saves the divider position read back in
		// init.
		template.setImExports(this.imExportDataModel);
		EXSOSystemFunctions.setProperty(this.getClass().getName(),String.valueOf(editorSplitPane.getDividerLocation()));
	}
	
	public ImExportDataModel getCurrentImExportDataModel() {
		return this.imExportDataModel.get(imexpDefList.getSelectedValue());
	}
	
	public void setCurrentImExportDataModel(ImExportDataModel model) {
		// Map.replace changes only a name that already exists, so with no selection or an unknown
		// name the map stays as it was; the definition is then reloaded into the tree.
		this.imExportDataModel.replace(imexpDefList.getSelectedValue(), model);
		this.selectDefchoose(imExportDataModel.get(imexpDefList.getSelectedValue()));
	}
	
	/**
	 * Removes the listener from the tree currently in the field only, and empties the properties
	 * area, since it may show an entry that is about to change.
	 */
	public void deactivateSelectionListener() {
		dataModelTree.removeTreeSelectionListener(selectionListener);
		propertiesPanel.removeAll();
		propertiesPanel.revalidate();
		propertiesPanel.repaint();
	}

	public void activateSelectionListener() {
		dataModelTree.addTreeSelectionListener(selectionListener);
	}

	public void clear() {
		// Resets to the shared placeholder root, then removes the tree from the viewport so the
		// tree area is blank until updateTreeModel adds a new tree.
		treeDataModel = new DefaultTreeModel(this.emptyRoot);
		dataModelTree.setModel(treeDataModel);
		treeScrollPane.getViewport().removeAll();
		propertiesPanel.removeAll();
		refreshSelectDefList();
		this.revalidate();
	}

	/**
	 * Lets the current definition's type read its values back from its own expansion panel through
	 * this panel; it needs a definition to have been chosen through selectDefchoose.
	 */
	private void saveHeadExpansionData() throws Exception {
		dataModel.getImExportType().saveMainPanelExpansion(this);
	}
	
	
}
