package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplateElementSet;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.datamodel.StaticField;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.DatafieldPanel;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.VerticalFlowLayout;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dieses Panel enth&auml;lt die visuelle Repr&auml;sentation des Datenmodells und
 * stellt Hilfsmittel zur Bearbeitung des Datenmodells zur Verf&uuml;gung.
 *
 */

public class DataModelPanel extends JPanel
{
	/**
	 * Die Instanz des Formular-Rahmens.
	 */
	private FormFrame parentFrame=null;
	/**
	 * Die Instanz von <code>Translator</code> auf den die Verwaltung von Softwarek&uuml;rzeln zur&uuml;ckgegriffen wird.
	 */
	private Translator translator=Translator.getInstance();
	/**
	 * Die Instanz von <code>ColorScheme</code> auf welche die graphischen Informationen f&uuml;r
	 * den Aufruf von Bildern und Farben zur&uuml;ckgegriffen wird.
	 */
	private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Panel mit den allgemeinen Informationen.
	 */
	private JPanel infoPanel=new JPanel();
	/**
	 * Label f&uuml;r den UID des Datenmodells.
	 */
	private JXLabel modelUIDLabel=new JXLabel();
	/**
	 * Textfeld f&uuml;r den UID des Datenmodells.
	 */
	private JValidatedTextField modelUIDTextField=new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	/**
	 * Panel mit den Bearbeitungsschaltfl&auml;chen.
	 */
	private JPanel buttonsPanel=new JPanel();
	/**
	 * Panel mit weiteren Schaltfl&auml;chen f&uuml;r den Datenmodellbaum.
	 */
	private DataModelButtonsPanel modelButtonsPanel=null;
	/**
	 * Schaltknopf um ein neues Datenfeld hinzuzuf&uuml;gen.
	 */
	private JCommandButton addDatafieldButton=new JCommandButton(ExsoFormSession.translator.translate("Neues Datenfeld"), ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("add.svg", new Dimension(32, 32)), new Dimension(32, 32)));
	/**
	 * Schaltknopf um eine neue Datengruppe hinzuzuf&uuml;gen.
	 */
	private JCommandButton addDatagroupButton=new JCommandButton(ExsoFormSession.translator.translate("Neue Datengruppe"), ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("add.svg", new Dimension(32, 32)), new Dimension(32, 32)));
	/**
	 * Schaltknopf um ein neues statisches Datenfeld hinzuzuf&uuml;gen.
	 */
	private JCommandButton addStaticFieldButton=new JCommandButton(ExsoFormSession.translator.translate("Neues statisches Feld"), ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("add.svg", new Dimension(32, 32)), new Dimension(32, 32)));
	/**
	 * Schaltknopf um einen Eintrag aus dem Model zu l&ouml;schen.
	 */
	private JCommandButton deleteEntryButton=new JCommandButton(ExsoFormSession.translator.translate("Eintrag l\u00f6schen"), ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("error.svg", new Dimension(32, 32)), new Dimension(32, 32)));

	/**
	 * Der <code>JSplitPane</code>, mit dessen Hilfe zwischen Baum- und Eingabebereich ein
	 * variabler Wechsel der Gr&ouml;&szlig;enverh&auml;ltnisse m&ouml;glich ist.
	 */
	private JSplitPane	editorSplitPane	= new JSplitPane();
	/**
	 * Der <code>JScrollPane</code>, der die Datenmodellbaumstruktur enth&auml;lt.
	 */
	private JScrollPane		treeScrollPane		= new JScrollPane();
	/**
	 * Der leere Standard-Startknoten f&uuml;r die Baumstruktur.
	 */
	private DefaultMutableTreeNode emptyRoot=new DefaultMutableTreeNode("");
	/**
	 * Das <code>DataModel</code>, das verwaltet wird (oder <CODE>null</CODE>, wenn das aktuelle Quellenobjekt nicht existiert).
	 */
	private DataModel dataModel=null;
	/**
	 * Das <code>FormTemplate</code>, das verwaltet wird (oder <CODE>null</CODE>, wenn das aktuelle Quellenobjekt nicht existiert).
	 */
	private FormTemplate formTemplate=null;
	/**
	 * Das Datenmodell als <code>DefaultTreeModel</code>.
	 */
	private DefaultTreeModel treeDataModel=new DefaultTreeModel(emptyRoot);
	/**
	 * Die <code>JTree</code>-Instanz f&uuml;r das Datenmodell.
	 */
	private JTree dataModelTree=new JTree(treeDataModel);
	/**
	 * Der <code>DataModelTreeRenderer</code>, das Renderer-Objekt f&uuml;r den Datenmodellbaum.
	 */
	private DataModelTreeRenderer dataModelTreeRenderer=new DataModelTreeRenderer();
	/**
	 * Der <code>JScrollPane</code>, der das Bearbeitungspanel enth&auml;lt.
	 */
	private JScrollPane		propertiesScrollPane		= new JScrollPane();
	/**
	 * Das <code>JPanel</code>, das die Bearbeitungselemente enth&auml;lt.
	 */
	private JPanel 			propertiesPanel		= new JPanel();
	/**
	 * Bearbeitungspanel für Datenfeld-Eigenschaften.
	 */
	private DatafieldPanel datafieldPanel=new DatafieldPanel();
	/**
	 * Bearbeitungspanel für Attribute eines Datenmodell-Eintrags.
	 */
	private AttributePanel attributePanel=new AttributePanel();
	/**
	 * Der <code>TreeSelectionListener</code> f&uuml;r die Baumstruktur.
	 */
	private TreeSelectionListener selectionListener=new TreeSelectionListener()
	{
		// Runs on every selection change in the tree: first writes the edits of the panel back
		// into the previously selected node, then fills the properties area for the newly selected
		// node.
		@Override
		public void valueChanged(TreeSelectionEvent e)
		{			
			// The old lead path is null on the first selection after a model was set, so there is
			// nothing to write back.
			if(e.getOldLeadSelectionPath()!=null)
			{
				applyEntry((DefaultMutableTreeNode)e.getOldLeadSelectionPath().getLastPathComponent());
			}
			// The properties area is rebuilt from scratch for each selection, so panels of the
			// previous entry never stay visible.
			propertiesPanel.removeAll();
			// a new model clears the selection, nothing to show
			if(e.getNewLeadSelectionPath()==null)
			{
				propertiesPanel.revalidate();
				propertiesPanel.repaint();
				return;
			}
			DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent();
			Object userObject=selectedNode.getUserObject();
			// Data fields get the extra field panel above the attribute panel; all other entries
			// show the attribute panel only.
			if(userObject instanceof Datafield)
			{
				propertiesPanel.add(datafieldPanel);
				DataModel dataModel=ContentManager.getInstance().getDataModel();
				datafieldPanel.setDatafield(dataModel, (Datafield)userObject);
			}
			// The cast assumes every node carries a DataModelEntry; the empty root string would
			// fail here.
			attributePanel.setDataModelEntry((DataModelEntry)userObject);
			propertiesPanel.add(attributePanel);
			propertiesPanel.revalidate();
			propertiesPanel.repaint();
		}
	};
	/**
	 * Erzeugt eine neue <code>DataModelPanel</code>-Instanz.
	 * @param parentFrame Der Formular-Rahmen.
	 */

	public DataModelPanel(FormFrame parentFrame)
	{
		this.parentFrame=parentFrame;
		try
		{
			// Construction errors are shown to the user and not rethrown, so the panel may exist
			// half built.
			init();
		}catch(Exception ex){new ErrorHandler(ex).show();}
	}
	/**
	 * Initialisiert die graphischen Komponenten.
	 *
	 */
	private void init() throws Exception
	{
		setLayout(new BorderLayout());
		// Allgemeines Panel:
		infoPanel.setLayout(new GridBagLayout());
		modelUIDLabel.setText(translator.translate("Datenmodell-UID"));
		modelUIDTextField.setEditable(false);
		infoPanel.setOpaque(false);
		infoPanel.add(modelUIDLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		infoPanel.add(modelUIDTextField, new GridBagConstraints(1, 1, 1, 1, .5, 0.0,	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		add(infoPanel, BorderLayout.NORTH);

		// Single selection is required because the listener and the buttons only look at the lead
		// path or the first selected row.
		dataModelTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION );
		dataModelTree.addTreeSelectionListener(selectionListener);
		dataModelTree.setCellRenderer(dataModelTreeRenderer);
		
		editorSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		editorSplitPane.setLeftComponent(treeScrollPane);

		// Panel mit allen Bearbeitungselementen
		propertiesPanel.setLayout(new VerticalFlowLayout());
		propertiesPanel.setBackground(colorScheme.getWindowBackground());
		propertiesScrollPane.getViewport().add(propertiesPanel);
		editorSplitPane.setRightComponent(propertiesScrollPane);

		add(editorSplitPane, BorderLayout.CENTER);

		treeScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
		treeScrollPane.getViewport().add(dataModelTree);
		// Each add button needs a selected node; with nothing selected the handler does nothing.
		addDatafieldButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
				if(selectedNode==null) return;
				
				// The default name counts existing children, so the third field under a node with
				// two children is named "Datenfeld2"; names can repeat after a delete.
				int nRow=selectedNode.getChildCount();
				Datafield datafield=new Datafield();
				datafield.setName("Datenfeld"+String.valueOf(nRow));
				DefaultMutableTreeNode newNode=new DefaultMutableTreeNode(datafield);
				// The node goes into the tree first; the model entry is added afterwards, so a
				// failing addEntry leaves a node in the tree that the model does not contain.
				treeDataModel.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
				treeDataModel.nodeChanged(selectedNode);
				dataModelTree.expandPath(dataModelTree.getSelectionPath());

				Object userObject=selectedNode.getUserObject();

				if(userObject instanceof DataModelEntry)
				{
					try
					{
						DataModelEntry entry=(DataModelEntry)selectedNode.getUserObject();
						// the field belongs to the group it is added to, so its value is written inside the group
						datafield.setDatagroup(entry.getName());
						try
						{
							entry.addEntry(datafield);
						}catch(Exception ex){new ErrorHandler(ex).show();}
					}catch(Exception ex){new ErrorHandler(ex).show();}
				}
			}
		});
		addDatagroupButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Unlike data fields, groups and static fields are numbered by the visible row of
				// the selected node, not by its child count.
				if(dataModelTree.isSelectionEmpty()) return;
				int nRow=dataModelTree.getSelectionRows()[0];
				Datagroup datagroup=new Datagroup();
				datagroup.setName("Datengruppe"+String.valueOf(nRow));

				DefaultMutableTreeNode newNode=new DefaultMutableTreeNode();
				newNode.setUserObject(datagroup);
				DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
				treeDataModel.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
				treeDataModel.nodeChanged(selectedNode);
				dataModelTree.expandPath(dataModelTree.getSelectionPath());

				Object userObject=selectedNode.getUserObject();

				if(userObject instanceof DataModelEntry)
				{
					DataModelEntry entry=(DataModelEntry)selectedNode.getUserObject();
					try
					{
						entry.addEntry(datagroup);
					}catch(Exception ex){new ErrorHandler(ex).show();}
				}
			}
		});
		addStaticFieldButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(dataModelTree.isSelectionEmpty()) return;
				int nRow=dataModelTree.getSelectionRows()[0];
				StaticField staticField=new StaticField();
				staticField.setName("Feld"+String.valueOf(nRow));

				DefaultMutableTreeNode newNode=new DefaultMutableTreeNode();
				newNode.setUserObject(staticField);
				DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
				treeDataModel.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
				treeDataModel.nodeChanged(selectedNode);
				dataModelTree.expandPath(dataModelTree.getSelectionPath());

				Object userObject=selectedNode.getUserObject();

				if(userObject instanceof DataModelEntry)
				{
					DataModelEntry entry=(DataModelEntry)selectedNode.getUserObject();
					try
					{
						entry.addEntry(staticField);
					}catch(Exception ex){new ErrorHandler(ex).show();}
				}
			}
		});
		deleteEntryButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
				// The listener is switched off while deleting, so removing the selected node does
				// not write back into or select a node that is about to vanish.
				if(selectedNode==null || selectedNode.isRoot()) return;
				deactivateSelectionListener();
				Object userObject=selectedNode.getUserObject();

				if(userObject instanceof DataModelEntry)
				{
					DataModelEntry entry=(DataModelEntry)userObject;
					// Removing the root itself would find no parent; the code assumes the selected
					// entry is not the root.
					DataModelEntry parentEntry=dataModel.getParent(entry);
					parentEntry.removeEntry(entry);
					// Rebuilding from the model replaces treeDataModel, so the following
					// removeNodeFromParent works on a node that no longer belongs to the current
					// tree model.
					setDataModel(getDataModel());
					dataModelTree.revalidate();
				}

				treeDataModel.removeNodeFromParent(selectedNode);
				activateSelectionListener();
			}
		});
		
		modelButtonsPanel=new DataModelButtonsPanel(this);
		modelButtonsPanel.setDataModelTree(dataModelTree);
		
		buttonsPanel.setLayout(new VerticalFlowLayout());
		buttonsPanel.add(modelButtonsPanel);
		buttonsPanel.add(addDatafieldButton);
		buttonsPanel.add(addDatagroupButton);
		buttonsPanel.add(addStaticFieldButton);
		buttonsPanel.add(deleteEntryButton);
		add(buttonsPanel, BorderLayout.EAST);

		// Bearbeitungsbereich positionieren:
		String sDivider=EXSOSystemFunctions.getProperty(this.getClass().getName(), "150");
		// The stored divider position comes back as text; a value that is not an integer makes
		// init fail and the error is shown by the constructor.
		editorSplitPane.setDividerLocation(Integer.parseInt(sDivider));

	}
	/**
	 * Setzt die zu bearbeitende Formularvorlage und &uuml;bernimmt deren Datenmodell.
	 * @param formTemplate <code>FormTemplate</code> mit dem zu verwendenden Datenmodell oder <CODE>null</CODE>.
	 */
	public void setFormTemplate(FormTemplate formTemplate)
	{
		this.formTemplate=formTemplate;
		// A null template is stored but leaves the shown model untouched, so the previous tree
		// stays visible.
		if(formTemplate==null) return;
		DataModel dataModel=formTemplate.getDataModel();
		setDataModel(dataModel);
	}
	/**
	 * Setzt das zu verwendende <code>DataModel</code>.
	 * @param dataModel Objekt mit dem <code>DataModel</code> oder <CODE>null</CODE> und es wird eine neue Instanz erzeugt.
	 */
	public void setDataModel(DataModel dataModel)
	{
		if(dataModel==null)
		{
			// A null model gets a fresh one from the connectivity layer; getDataModel afterwards
			// never returns null once this method ran.
			this.dataModel=ConnectivityManager.getInstance().createDataModel();
		}
		else
		{
			this.dataModel=dataModel;
		}
		
		// Modell-UID anzeigen:
		UUID uid=this.dataModel.getUID();
		// The UID is read before its null check below, so a model without a UID throws here
		// already.
		modelUIDTextField.setText(uid.toString());
		
		// Baum mit Datenmodell initialisieren:
		String rootDescription=new String();
		if(uid!=null) rootDescription=uid.toString();
		DataModelEntry rootEntry=this.dataModel.getRootEntry();
		DefaultMutableTreeNode root=new DefaultMutableTreeNode(rootEntry);
		// A new tree model is created on every call instead of editing the old one; any code
		// holding the previous treeDataModel sees stale nodes.
		treeDataModel=new DefaultTreeModel(root);
		dataModelTree.setModel(treeDataModel);
		treeScrollPane.getViewport().removeAll();
		treeScrollPane.getViewport().add(dataModelTree);
		ArrayList<DataModelEntry> entries=rootEntry.getEntries();
		if(entries!=null)
		{
			Iterator<DataModelEntry> iEntries=entries.iterator();
			while(iEntries.hasNext())
			{
				DataModelEntry childEntry=iEntries.next();
				buildTree(childEntry, root);
			}
		}
		// Alle Baumknoten expandieren:
		for(int row=0;row<dataModelTree.getRowCount();row++)
		{
			dataModelTree.expandRow(row);		
		}	
	}
	/**
	 * Builds the nodes recursively in the order of the model's entry lists; unlike the root, a
	 * child entry must return a non-null list.
	 */
	private void buildTree(DataModelEntry entry, DefaultMutableTreeNode parentNode)
	{
		DefaultMutableTreeNode thisNode=new DefaultMutableTreeNode();
		thisNode.setUserObject(entry);
		parentNode.add(thisNode);
		ArrayList<DataModelEntry> entries=entry.getEntries();
		Iterator<DataModelEntry> iEntries=entries.iterator();
		while(iEntries.hasNext())
		{
			DataModelEntry childEntry=iEntries.next();
			buildTree(childEntry, thisNode);
		}	
	}
	/**
	 * &Uuml;bernimmt die Eingaben der Bearbeitungspanels in den Eintrag des Knotens.
	 */
	private void applyEntry(DefaultMutableTreeNode oldNode)
	{
		String oldName=null;
		Object oldUserObject=oldNode.getUserObject();
		// For a data field the edited copy from the data field panel replaces the user
		// object, so changes made there reach the tree before the attribute panel is
		// applied to it.
		if(oldUserObject instanceof Datafield)
		{
			oldNode.setUserObject(datafieldPanel.getDatafield());
			treeDataModel.nodeChanged(oldNode);
		}
		else
		{
			// Only non-field entries record their old name; a rename of a data field
			// therefore never triggers a reference update here. Any failure to read the
			// name leaves oldName null and skips the update.
			try{
				oldName=((DataModelEntry)oldUserObject).getName();
			}catch(Exception e1){}
		}
		// The attribute panel still holds the old entry at this point, because it is only
		// switched to the new entry further down; this order must be kept or the edits
		// land on the wrong node.
		DataModelEntry newEntry=attributePanel.refreshDataModelEntry((DataModelEntry)oldUserObject);
		oldNode.setUserObject(newEntry);
		// the fields of a renamed group follow it
		if(oldName!=null)
			dataModel.notifyChildrenAboutNewName(newEntry);
		// References are only rewritten when a form template is set; a panel fed only
		// through setDataModel keeps stale references after a rename.
		if(oldName!=null && formTemplate!=null)
		{
			String newName=newEntry.getName();
			replaceDatafieldReferences(formTemplate, oldName, newName);
		}
	}
	/**
	 * Gibt das aktuelle Datenmodell zur&uuml;ck, das in diesem Bearbeitungsfenster verwendet wird.
	 * @return Das verwendete <code>DataModel</code>.
	 */
	public DataModel getDataModel() 
	{
		return dataModel;
	}
	/**
	 * &Uuml;bertr&auml;gt das Datenmodell in die Formularvorlage und speichert die Position des Bearbeitungsbereichs.
	 */
	public void refreshFormTemplate(FormTemplate template)
	{
		// Die Eingaben zum gewählten Eintrag gehen mit in die Vorlage:
		DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)dataModelTree.getLastSelectedPathComponent();
		if(selectedNode!=null)
		{
			applyEntry(selectedNode);
		}
		// Hands the live model object to the template, not a copy.
		template.setDataModel(dataModel);
		
		// Position des Bearbeitungsbereichs abspeichern:
		EXSOSystemFunctions.setProperty(this.getClass().getName(), String.valueOf(editorSplitPane.getDividerLocation()));
	}
	/**
	 * Deaktiviert den Baumverzweigungslistener.
	 *
	 */
	public void deactivateSelectionListener()
	{
		dataModelTree.removeTreeSelectionListener(selectionListener);
		// Clears the properties area as well, since its contents belong to a selection that is
		// being dropped.
		propertiesPanel.removeAll();
		propertiesPanel.revalidate();
		propertiesPanel.repaint();
	}
	/**
	 * Aktiviert den Baumverzweigungslistener.
	 *
	 */
	public void activateSelectionListener()
	{
		dataModelTree.addTreeSelectionListener(selectionListener);
	}
	/**
	 * Ersetzt in der Formularvorlage alle Datenfeld-Referenzen, die der alte Name ist oder die mit
	 * dem alten Namen und einem Punkt beginnen, durch Referenzen mit dem neuen Namen.
	 */

	public void replaceDatafieldReferences(FormTemplate formTemplate, String oldName, String newName)
	{
			// Rewrites every element reference that is the old name or starts with the old name
			// and a dot, ignoring case, and keeps the rest of the reference. With old name "Kunde"
			// and new name "Client", "kunde.Name" becomes "Client.Name". A reference that only
			// shares the prefix, such as "Kundennummer.Name", stays.
			Vector<FormTemplatePart> templateParts=formTemplate.getTemplateParts();
		    Iterator<FormTemplatePart> partIterator=templateParts.iterator();

		    // die Liste aller Elemente holen:
		    while(partIterator.hasNext())
		    {
		    	FormTemplatePart templatePart=partIterator.next();
		    	Vector<FormTemplateElementSet> elementVector=templatePart.getElements();
		    	// alle Elemente durchgehen:
				    Iterator<FormTemplateElementSet> elementIterator=elementVector.iterator();
				    while(elementIterator.hasNext())
				    {
				    	FormTemplateElement element=elementIterator.next().getTemplateElement();
					    ArrayList<String> datafieldReferences=element.getDatafieldReferences();

					    Iterator<String> referencesIterator=datafieldReferences.iterator();
					    ArrayList<String> newReferences = new ArrayList<>();
					    boolean changeReferences=false;
					    while(referencesIterator.hasNext())
					    {
						    String datafieldReference=referencesIterator.next();
						    if(datafieldReference.equalsIgnoreCase(oldName) || datafieldReference.toUpperCase().startsWith(oldName.toUpperCase() + "."))
					        {
						        changeReferences=true;
						        datafieldReference=datafieldReference.substring(oldName.length());
						        datafieldReference=newName + datafieldReference;
						        newReferences.add(datafieldReference);
					        }
						    else
						    {
							    // unbetroffene Referenzen beibehalten
							    newReferences.add(datafieldReference);
						    }
					    }
					    // Elements are only written back when at least one reference changed, so
					    // untouched elements keep their list instance.
					    if(changeReferences)
					    {
						    element.setDatafieldReferences(newReferences);
					    }
				    }
		    }
	    }
	/**
	 * Setzt die verwendeten Ressourcen zur&uuml;ck.
	 *
	 */
	public void clear()
	{
		modelUIDTextField.clear();
	    // Resets to the shared empty root; the tree stays detached from the scroll pane until
	    // setDataModel adds it again.
	    treeDataModel=new DefaultTreeModel(emptyRoot);
	    dataModelTree.setModel(treeDataModel);
	    treeScrollPane.getViewport().removeAll();
	    propertiesPanel.removeAll();
	    revalidate();	
	}
}
