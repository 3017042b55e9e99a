/*
 * Server workbench split vertically. The upper part holds the favourite folders above the folder
 * tree of all domains; the lower part shows the content of the selected folder as a list or a
 * table, below a simple or an explicit search. Selecting a folder in either the tree or the
 * favourites clears the other selection and loads the content on a SwingWorker. Selecting an entry
 * fetches its document in the background and hands it to the FormFrame. selectedFolder,
 * folderContent and indexFields are set in the workers' done() on the event thread, and the
 * isWorking flag mutes the selection listeners while the list and table are filled in code.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.flow.utilities.XMLUtilities;
import com.jaltelio.form.model.FolderRenderer;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFilefolder;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentReceiveUtilities;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.ui.WorkIndicatorPanel;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.form.view.workbench.ui.ContentListCellRenderer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;

/**
 * Die Arbeitsfläche zum Server: oben die Favoriten und der Ordnerbaum aller Domänen, unten die
 * Vorgänge des gewählten Ordners (als Liste oder Tabelle) mit der einfachen und der erweiterten
 * Suche. Die Auswahl eines Vorgangs öffnet ihn im Hauptfenster.
 */
public class ServerSplitPane extends JSplitPane
{
	/**
	 * Card names of the two CardLayouts: LIST and TABLE for the content, SIMPLE and EXPLICIT for
	 * the search.
	 */
	private static final String CARD_LIST = "LIST";
	private static final String CARD_TABLE = "TABLE";
	private static final String CARD_SIMPLE = "SIMPLE";
	private static final String CARD_EXPLICIT = "EXPLICIT";

	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
	/**
	 * Day.month.year format shared by the date suggestions of getIndexValues and the date cells of
	 * the Excel export.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private FormFrame formFrame = null;

	// Ordner
	private DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
	JTree folderTree = new JTree(treeModel);
	FavoriteFoldersPanel favoriteFoldersPanel = new FavoriteFoldersPanel();
	private ExsoFormFolderObject selectedFolder = null;
	/**
	 * Filled by searchFoldersWithUnreadDocuments and emptied by showUnreadDocumentsDialog, both of
	 * which lock the list itself while they use it.
	 */
	private ArrayList<String> unreadFolderNames = new ArrayList<String>();

	// Vorgänge
	DefaultListModel<ExsoFormContentIndexObject> contentModel = new DefaultListModel<ExsoFormContentIndexObject>();
	private JList<ExsoFormContentIndexObject> contentList = new JList<ExsoFormContentIndexObject>(contentModel);
	private ContentTable contentTable = new ContentTable();
	/**
	 * Unfiltered content of the selected folder. Searches without conditions and changeSearchPanel
	 * show it again, and replaceIndexObject updates it in place.
	 */
	private ArrayList<ExsoFormContentIndexObject> folderContent = new ArrayList<ExsoFormContentIndexObject>();
	/**
	 * Index fields of the selected server folder, or null for any other folder type; they define
	 * the table columns and the labels returned by getIndexLabels.
	 */
	private ArrayList<IndexField> indexFields = null;
	private CardLayout contentLayout = new CardLayout();
	private JPanel contentCards = new JPanel(contentLayout);
	private boolean tableShown = false;
	/**
	 * Set while the list and table models are changed in code, so their selection listeners open
	 * no document because of those changes.
	 */
	private boolean isWorking = false;

	// Suche
	private CardLayout searchLayout = new CardLayout();
	private JPanel searchCards = new JPanel(searchLayout);
	JTextField simpleSearchField = new JTextField();
	ExplicitSearchPanel explicitSearchPanel = null;
	private boolean explicitSearchShown = false;
	/**
	 * Explicit search rows remembered per folder key (domain/type/name). They are saved when a
	 * folder is left and restored when its content arrives.
	 */
	private Hashtable<String, ArrayList<SearchDefinitionObject>> searchDefinitions = new Hashtable<String, ArrayList<SearchDefinitionObject>>();

	// Schaltflächen
	private NakedButton refreshButton = new NakedButton();
	private NakedButton tableButton = new NakedButton();
	private NakedButton schedulerButton = new NakedButton();
	private NakedButton explicitSearchButton = new NakedButton();
	private WorkIndicatorPanel workIndicatorPanel = new WorkIndicatorPanel();

	public ServerSplitPane(FormFrame formFrame)
	{
		this.formFrame = formFrame;
		try
		{
			init();
		} catch (Exception ex) { new ErrorHandler(ex).show(); }
	}

	private void init() throws Exception
	{
		setOrientation(JSplitPane.VERTICAL_SPLIT);
		setBorder(null);
		// A stored divider position of 0 or less counts as none and falls back to 300 pixels;
		// every later move is stored again under the class name.
		int dividerLocation = EXSOSystemFunctions.getDividerPosition(getClass().getName());
		setDividerLocation(dividerLocation > 0 ? dividerLocation : 300);
		addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> EXSOSystemFunctions.setDividerPosition(getClass().getName(), getDividerLocation()));

		// Ordnerbaum mit Favoriten
		folderTree.setRootVisible(false);
		folderTree.setShowsRootHandles(true);
		folderTree.setCellRenderer(new FolderRenderer());
		folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		folderTree.setDragEnabled(true);
		folderTree.setDropMode(DropMode.ON);
		folderTree.setTransferHandler(new ExtendedExsoFormFolderObjectTransferHandler());
		folderTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)folderTree.getLastSelectedPathComponent();
				if (node != null && node.getUserObject() instanceof ExsoFormFolderObject)
				{
					// Clearing the favourites selection keeps only one folder selected across the
					// tree and the favourites; the favourites listener clears the tree in the same
					// way.
					favoriteFoldersPanel.clearSelection();
					selectFolder((ExsoFormFolderObject)node.getUserObject());
				}
			}
		});
		// die Ordner einer Domäne kommen nachträglich vom Server und werden aufgeklappt gezeigt
		treeModel.addTreeModelListener(new TreeModelAdapter());
		// The server utilities receive the tree so they can fill it; their action events only
		// repaint the tree.
		DocumentServerUtilities.getInstance().setFolderTree(folderTree);
		DocumentServerUtilities.getInstance().addActionListener(e -> folderTree.repaint());

		favoriteFoldersPanel.setFormFrame(formFrame);
		favoriteFoldersPanel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Only the final event of a selection with a non-null folder switches folders.
				// Clearing the favourites from the tree listener therefore starts no second load.
				if (!e.getValueIsAdjusting() && favoriteFoldersPanel.getSelectedFolder() != null)
				{
					folderTree.clearSelection();
					selectFolder(favoriteFoldersPanel.getSelectedFolder());
				}
			}
		});
		// A refresh from the favourites rebuilds the tree when it is empty, and otherwise reloads
		// the selected folder's content.
		favoriteFoldersPanel.addRefreshActionListener(e -> showContentPanel());

		JPanel folderPanel = new JPanel(new BorderLayout());
		folderPanel.setBackground(colorScheme.getWindowBackground());
		folderPanel.add(favoriteFoldersPanel, BorderLayout.NORTH);
		folderPanel.add(folderTree, BorderLayout.CENTER);
		JScrollPane folderScrollPane = new JScrollPane(folderPanel);
		folderScrollPane.setBorder(BorderFactory.createEmptyBorder());
		setTopComponent(folderScrollPane);

		// Schaltflächen über den Vorgängen
		Dimension buttonSize = new Dimension((int)(24 * GUIsettings.getScale()), (int)(24 * GUIsettings.getScale()));
		refreshButton.setIcon(colorScheme.getSvgIcon("refresh.svg", buttonSize));
		refreshButton.setPreferredSize(buttonSize);
		refreshButton.setToolTipText(translator.translate("Ordner aktualisieren"));
		refreshButton.addActionListener(e -> refreshComplete());
		tableButton.setIcon(colorScheme.getSvgIcon("table.svg", buttonSize));
		tableButton.setPreferredSize(buttonSize);
		tableButton.setToolTipText(translator.translate("Umschalten zwischen Liste und Tabelle"));
		tableButton.addActionListener(e -> showTable(!tableShown));
		schedulerButton.setIcon(colorScheme.getSvgIcon("calendar.svg", buttonSize));
		schedulerButton.setPreferredSize(buttonSize);
		schedulerButton.setToolTipText(translator.translate("Planungsansicht"));
		schedulerButton.addActionListener(e -> showScheduler());
		Dimension switchSize = new Dimension((int)(32 * GUIsettings.getScale()), (int)(24 * GUIsettings.getScale()));
		explicitSearchButton.setIcon(colorScheme.getSvgIcon("switch3_off.svg", switchSize));
		explicitSearchButton.setPreferredSize(switchSize);
		explicitSearchButton.setToolTipText(translator.translate("Umschalten auf erweiterte Suche"));
		explicitSearchButton.addActionListener(e -> changeSearchPanel());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		buttonPanel.add(refreshButton);
		buttonPanel.add(tableButton);
		buttonPanel.add(schedulerButton);

		// einfache Suche: alle Indexfelder werden nach dem Begriff durchsucht
		simpleSearchField.setToolTipText(translator.translate("Suchbegriff (alle Indexfelder)"));
		simpleSearchField.addActionListener(e -> executeSimpleSearch());
		JPanel simpleSearchPanel = new JPanel(new BorderLayout());
		simpleSearchPanel.add(simpleSearchField, BorderLayout.CENTER);
		simpleSearchPanel.add(explicitSearchButton, BorderLayout.EAST);
		explicitSearchPanel = new ExplicitSearchPanel(this);
		// The worksheet button is visible only while the table view is shown, and showTable
		// switches it on and off.
		explicitSearchPanel.setWorksheetButtonVisible(false);
		searchCards.add(simpleSearchPanel, CARD_SIMPLE);
		searchCards.add(explicitSearchPanel, CARD_EXPLICIT);

		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(buttonPanel, BorderLayout.NORTH);
		northPanel.add(searchCards, BorderLayout.CENTER);
		northPanel.add(workIndicatorPanel, BorderLayout.SOUTH);

		// Liste und Tabelle der Vorgänge
		contentList.setCellRenderer(new ContentListCellRenderer());
		contentList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A document opens only on a final selection made while isWorking is false, so clearing or
		// refilling the model opens nothing.
		contentList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && !isWorking)
				openIndexObject(contentList.getSelectedValue());
		});
		contentTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contentTable.getSelectionModel().addListSelectionListener(e -> {
			// A selected row of -1, as reported while the table is cleared, opens nothing.
			if (!e.getValueIsAdjusting() && !isWorking && contentTable.getSelectedRow() > -1)
				openIndexObject(contentTable.getSelectedIndexObject());
		});
		contentCards.add(new JScrollPane(contentList), CARD_LIST);
		contentCards.add(new JScrollPane(contentTable), CARD_TABLE);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(northPanel, BorderLayout.NORTH);
		contentPanel.add(contentCards, BorderLayout.CENTER);
		setBottomComponent(contentPanel);

		// Search stays disabled until the content of a folder arrives; selectFolder then enables
		// it only for server folders.
		enableSearch(false);
	}

	/**
	 * Expands each path whose structure changed. invokeLater runs the expansion after the tree has
	 * handled the same event, so domain folders added later by the server are shown open.
	 */
	private class TreeModelAdapter implements TreeModelListener
	{
		@Override
		public void treeStructureChanged(final TreeModelEvent e)
		{
			SwingUtilities.invokeLater(() -> folderTree.expandPath(e.getTreePath()));
		}

		@Override
		public void treeNodesChanged(TreeModelEvent e) {}

		@Override
		public void treeNodesInserted(TreeModelEvent e) {}

		@Override
		public void treeNodesRemoved(TreeModelEvent e) {}
	}

	public FormFrame getFormFrame()
	{
		return formFrame;
	}

	/**
	 * baut den Ordnerbaum aller Domänen neu auf und leert die Vorgangsliste
	 */
	public void refreshComplete()
	{
		try
		{
			// The old selection, content and unread names are dropped before the new root is
			// built, so nothing from the previous tree stays shown.
			selectedFolder = null;
			clearContent();
			unreadFolderNames.clear();
			final DefaultMutableTreeNode root = new DocumentReceiveUtilities().getFolderTreeRoot(false, treeModel, favoriteFoldersPanel, this);
			// the tree takes its new root on the event thread, where the folders of the domains
			// reach it too (the main window is built on the main thread)
			SwingUtilities.invokeLater(() -> {
				treeModel.setRoot(root);
				folderTree.expandPath(new TreePath(root));
			});
		} catch (Exception ex) { new ErrorHandler(ex).show(); }
	}

	/**
	 * baut beim ersten Aufruf den Ordnerbaum auf, danach zeigt es die Vorgänge des gewählten
	 * Ordners neu an
	 */
	public void showContentPanel()
	{
		// An empty root means the tree has not been built yet, so the call builds it. Later calls
		// reload the selected folder's content, and with no folder selected nothing happens.
		if (((DefaultMutableTreeNode)treeModel.getRoot()).getChildCount() == 0)
			refreshComplete();
		else if (selectedFolder != null)
			selectFolder(selectedFolder);
	}

	private void selectFolder(final ExsoFormFolderObject folder)
	{
		// The search rows of the folder being left are saved under its key before selectedFolder
		// changes, because getFolderKey must still see the old folder.
		if (explicitSearchPanel != null && selectedFolder != null)
			searchDefinitions.put(getFolderKey(selectedFolder), explicitSearchPanel.getSearchObjects());
		selectedFolder = folder;
		setIsWorking(true);
		new SwingWorker<ArrayList<ExsoFormContentIndexObject>, Void>() {
			ArrayList<IndexField> folderIndexFields = null;

			@Override
			protected ArrayList<ExsoFormContentIndexObject> doInBackground() throws Exception
			{
				// Index fields are fetched only for server folders and only in the background.
				// They are kept in a worker field so that done() publishes them together with the
				// content.
				if (isServerFolder(folder))
					folderIndexFields = DocumentServerUtilities.getInstance().getIndexFieldsOfFolder(folder.getDomain(), getFolderId(folder));
				return loadContent(folder);
			}

			@Override
			protected void done()
			{
				try
				{
					// A result for a folder that is no longer selected is dropped, so a slow load
					// cannot replace the content of a later choice.
					if (folder != selectedFolder)
						return;
					indexFields = folderIndexFields;
					contentTable.setIndexFieldList(indexFields);
					folderContent = get();
					enableSearch(isServerFolder(folder));
					// Restores the rows saved for this folder; for a folder not visited before,
					// setSearchObjects receives null.
					explicitSearchPanel.setSearchObjects(searchDefinitions.get(getFolderKey(folder)));
					simpleSearchField.setText("");
					showContent(folderContent);
				} catch (Exception ex) {
					new ErrorHandler(ex).show();
				} finally { setIsWorking(false); }
			}
		}.execute();
	}

	/**
	 * holt die Vorgänge eines Ordners je nach Ordnertyp vom Server oder aus dem lokalen Cache
	 */
	private ArrayList<ExsoFormContentIndexObject> loadContent(ExsoFormFolderObject folder) throws Exception
	{
		DocumentReceiveUtilities receiveUtilities = new DocumentReceiveUtilities();
		// Folder types are checked in order. Inbox, briefcase, unsent outbox, sent, personal
		// folder and view each have their own source, a file folder comes next, and only a
		// remaining folder with an id reaches the server call below.
		int folderType = folder.getFolderType();
		if (folderType == ExsoFormFolderObject.TYPE_INBOX)
			return receiveUtilities.getMemos();
		if (folderType == ExsoFormFolderObject.TYPE_BRIEFCASE)
			return new ArrayList<ExsoFormContentIndexObject>(cacheUtilities.getCheckedOutIndexObjects());
		if (folderType == ExsoFormFolderObject.TYPE_OUTBOX)
			return new ArrayList<ExsoFormContentIndexObject>(cacheUtilities.getOutboxIndexObjects(DataCacheUtilities.SENDSTATUS_NOT_SEND));
		if (folderType == ExsoFormFolderObject.TYPE_SENT)
			return new ArrayList<ExsoFormContentIndexObject>(cacheUtilities.getOutboxIndexObjects(DataCacheUtilities.SENDSTATUS_SEND));
		if (folderType == ExsoFormFolderObject.TYPE_PERSONAL_FOLDER)
			return receiveUtilities.getPersonalFolderContent(folder.getDomain(), null);
		if (folderType == ExsoFormFolderObject.TYPE_VIEW)
			return receiveUtilities.getQueryContent(folder.getMongoQuery(), null);
		if (folder instanceof ExsoFormFilefolder)
			return receiveUtilities.getFilefolderContent(folder.getDomain(), ((ExsoFormFilefolder)folder).getEntrys());
		// A folder without an id has nothing to fetch and shows as empty.
		if (folder.get_id() == null)
			return new ArrayList<ExsoFormContentIndexObject>();
		String folderId = folder.get_id().toString();
		try
		{
			// Each successful fetch refreshes the cache under the folder id. A failure of either
			// the fetch or the persisting falls back to the cached content.
			ArrayList<ExsoFormContentIndexObject> content = receiveUtilities.getFolderContent(folder.getDomain(), folder.get_id(), null);
			cacheUtilities.persistContent(folderId, content);
			return content;
		}
		catch (Exception ex)
		{
			// offline: der Stand des lokalen Caches
			return cacheUtilities.getContent(folderId);
		}
	}

	private boolean isServerFolder(ExsoFormFolderObject folder)
	{
		// Search and index fields need a server folder: a plain folder or a view that is not a
		// file folder and has an id from getFolderId.
		return folder != null && getFolderId(folder) != null && !(folder instanceof ExsoFormFilefolder)
				&& (folder.getFolderType() == ExsoFormFolderObject.TYPE_FOLDER || folder.getFolderType() == ExsoFormFolderObject.TYPE_VIEW);
	}

	private org.bson.types.ObjectId getFolderId(ExsoFormFolderObject folder)
	{
		// A view has no folder id of its own. The id of its query's folder is used instead, or
		// null when the view has no query.
		if (folder.getFolderType() == ExsoFormFolderObject.TYPE_VIEW)
			return folder.getMongoQuery() == null ? null : folder.getMongoQuery().getFolderId();
		return folder.get_id();
	}

	private String getFolderKey(ExsoFormFolderObject folder)
	{
		// For example, domain "A", type 2 and name "Orders" give "A/2/Orders"; two folders that
		// agree on all three values share their saved search rows.
		return folder.getDomain() + "/" + folder.getFolderType() + "/" + folder.getFolderName();
	}

	private void clearContent()
	{
		// isWorking mutes the selection listeners while both models are emptied.
		isWorking = true;
		folderContent = new ArrayList<ExsoFormContentIndexObject>();
		contentModel.clear();
		contentTable.clearContent();
		isWorking = false;
	}

	private void showContent(List<ExsoFormContentIndexObject> content)
	{
		// The flag is reset in finally, so an exception while adding still leaves the selection
		// listeners working afterwards.
		isWorking = true;
		try
		{
			// The list and the table are refilled from the same content, so both views hold the
			// same entries whichever card is shown.
			contentModel.clear();
			contentTable.clearContent();
			if (content != null)
			{
				for (ExsoFormContentIndexObject indexObject : content)
				{
					contentModel.addElement(indexObject);
					contentTable.addIndexObject(indexObject);
				}
			}
		}
		finally { isWorking = false; }
	}

	/**
	 * holt den gewählten Vorgang (Server, Aktentasche oder Sende-Warteschlange) und öffnet ihn
	 */
	private void openIndexObject(final ExsoFormContentIndexObject indexObject)
	{
		if (indexObject == null || selectedFolder == null)
			return;
		// The folder is captured now because selectedFolder may change before the worker runs.
		final ExsoFormFolderObject folder = selectedFolder;
		setIsWorking(true);
		// Actions stay locked until done(), so no second document can be requested meanwhile.
		enableActions(false);
		new SwingWorker<Document, Void>() {
			String domainName = null;

			@Override
			protected Document doInBackground() throws Exception
			{
				String fileName = indexObject.getFileName();
				// Briefcase, outbox and sent documents come from local storage. For these
				// domainName stays null, and openData then receives false as its last argument.
				if (folder.getFolderType() == ExsoFormFolderObject.TYPE_BRIEFCASE)
					return cacheUtilities.getContentFromLocalCache(fileName);
				if (folder.getFolderType() == ExsoFormFolderObject.TYPE_OUTBOX || folder.getFolderType() == ExsoFormFolderObject.TYPE_SENT)
					return cacheUtilities.getContentFromOutbox(fileName);
				// die aktuelle Domäne des Vorgangs hat Vorrang vor der Ordner-Domäne
				domainName = indexObject.getCurrentDomain() != null ? indexObject.getCurrentDomain() : folder.getDomain();
				return new DocumentReceiveUtilities().fetchDocument(domainName, fileName, indexObject.getDataModelUID());
			}

			@Override
			protected void done()
			{
				try
				{
					Document document = get();
					// A null document opens nothing and leaves the read state unchanged; finally
					// still unlocks the actions.
					if (document == null)
						return;
					ContentManager contentManager = ContentManager.getInstance();
					// The content manager is cleared before the new workflow status, attachments
					// and index object are set, so nothing of the previous document remains.
					contentManager.clear();
					indexObject.setRead(true);
					// The entry is marked read both on the object and in the cache by file name;
					// the repaint below shows the change in the list.
					cacheUtilities.setIndexObjectRead(indexObject.getFileName(), true);
					contentManager.readWorkflowStatus(document);
					contentManager.setAttachments(XMLUtilities.getInstance().createAttachments(document));
					contentManager.setIndexObject(indexObject);
					formFrame.openData(document, domainName, indexObject.getDataModelUID(), domainName != null);
					contentList.repaint();
				} catch (Exception ex) {
					new ErrorHandler(ex).show();
				} finally {
					setIsWorking(false);
					enableActions(true);
				}
			}
		}.execute();
	}

	/**
	 * sperrt oder öffnet die Aktionen der Arbeitsfläche, solange ein Vorgang geholt wird
	 */
	public void enableActions(boolean bEnabled)
	{
		folderTree.setEnabled(bEnabled);
		favoriteFoldersPanel.setEnabled(bEnabled);
		contentList.setEnabled(bEnabled);
		contentTable.setEnabled(bEnabled);
		enableServerButtons(bEnabled);
	}

	/**
	 * Schaltflächen, die den Server ansprechen
	 */
	public void enableServerButtons(boolean bEnabled)
	{
		refreshButton.setEnabled(bEnabled);
		schedulerButton.setEnabled(bEnabled);
	}

	private void setIsWorking(boolean working)
	{
		workIndicatorPanel.setWorking(working);
		setCursor(new Cursor(working ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public int getSelectedFolderType()
	{
		// -1 when no folder is selected.
		return selectedFolder == null ? -1 : selectedFolder.getFolderType();
	}

	public String getSelectedFileName()
	{
		// Reads from whichever view is shown, because the list and the table keep separate
		// selections.
		ExsoFormContentIndexObject indexObject = tableShown ? contentTable.getSelectedIndexObject() : contentList.getSelectedValue();
		return indexObject == null ? null : indexObject.getFileName();
	}

	/**
	 * markiert den Vorgang, solange er gesendet wird
	 */
	public void setIndexObjectProcessing(ExsoFormContentIndexObject indexObject, boolean processing)
	{
		// Matches by file name and marks only the first match in the list model; the table entries
		// are not changed.
		for (int i = 0; i < contentModel.size(); i++)
		{
			if (contentModel.get(i).getFileName().equals(indexObject.getFileName()))
			{
				contentModel.get(i).setProcessing(processing);
				break;
			}
		}
		contentList.repaint();
	}

	/**
	 * setzt den vom Server zurückgegebenen Stand eines Vorgangs in die Liste ein
	 */
	public void replaceIndexObject(final ExsoFormContentIndexObject indexObject)
	{
		// Runs on the event thread, so it may be called from a worker. Both the unfiltered content
		// and the shown list receive the new object at their first entry with the same file name.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				for (int i = 0; i < folderContent.size(); i++)
				{
					if (folderContent.get(i).getFileName().equals(indexObject.getFileName()))
					{
						folderContent.set(i, indexObject);
						break;
					}
				}
				// Mutes the list listener while the element is replaced.
				isWorking = true;
				try
				{
					for (int i = 0; i < contentModel.size(); i++)
					{
						if (contentModel.get(i).getFileName().equals(indexObject.getFileName()))
						{
							contentModel.set(i, indexObject);
							break;
						}
					}
				}
				finally { isWorking = false; }
			}
		});
	}

	/**
	 * setzt die Anzahl der Vorgänge (gesamt, offen) eines Ordners im Baum und in den Favoriten
	 */
	public void refreshDocumentCountForFolder(String folderId, long[] documentCount, String domainName)
	{
		// Walks the whole tree breadth-first and updates every node with a matching id and domain
		// instead of stopping at the first. documentCount[0] is the total and documentCount[1] the
		// open count; nodeChanged repaints each updated node.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		Enumeration<?> nodes = root.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			if (node.getUserObject() instanceof ExsoFormFolderObject)
			{
				ExsoFormFolderObject folder = (ExsoFormFolderObject)node.getUserObject();
				if (folder.get_id() != null && folder.get_id().toString().equals(folderId) && domainName.equals(folder.getDomain()))
				{
					folder.setTotalIssues((int)documentCount[0]);
					folder.setOpenIssues((int)documentCount[1]);
					treeModel.nodeChanged(node);
				}
			}
		}
		// The favourites are matched by folder id alone.
		favoriteFoldersPanel.refreshDocumentCount(folderId, documentCount);
	}

	/**
	 * merkt sich die Ordner einer Domäne, die ungelesene Vorgänge enthalten
	 */
	public void searchFoldersWithUnreadDocuments(DefaultMutableTreeNode serverRoot)
	{
		Enumeration<?> nodes = serverRoot.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			Object userObject = ((DefaultMutableTreeNode)nodes.nextElement()).getUserObject();
			if (userObject instanceof ExsoFormFolderObject && ((ExsoFormFolderObject)userObject).getOpenIssues() > 0)
			{
				ExsoFormFolderObject folder = (ExsoFormFolderObject)userObject;
				synchronized (unreadFolderNames)
				{
					// Entries read like "A: Orders (5)", built from the domain, the folder name
					// and the number of open issues.
					unreadFolderNames.add(folder.getDomain() + ": " + folder.getFolderName() + " (" + folder.getOpenIssues() + ")");
				}
			}
		}
	}

	/**
	 * zeigt, in welchen Ordnern ungelesene Vorgänge liegen
	 */
	public void showUnreadDocumentsDialog()
	{
		// The names are read and the list emptied under one lock, so each name is shown once; with
		// no names, no dialog appears.
		StringBuffer sbFolders = new StringBuffer();
		synchronized (unreadFolderNames)
		{
			for (String folderName : unreadFolderNames)
				sbFolders.append("\r\n").append(folderName);
			unreadFolderNames.clear();
		}
		if (sbFolders.length() > 0)
			new Hinweis(translator.translate("Ungelesene Vorgänge in:") + sbFolders.toString()).show();
	}

	/**
	 * baut den Aktenschrank, in dem der Knoten liegt, neu vom Server auf
	 */
	public void refreshFilefolderOf(DefaultMutableTreeNode node)
	{
		DefaultMutableTreeNode cabinetNode = node;
		// Climbs while the parent still holds a file folder, so cabinetNode ends at the topmost
		// file folder above the node. Its user object must be an ExsoFormFilefolder, or the cast
		// fails.
		while (cabinetNode.getParent() != null && ((DefaultMutableTreeNode)cabinetNode.getParent()).getUserObject() instanceof ExsoFormFilefolder)
			cabinetNode = (DefaultMutableTreeNode)cabinetNode.getParent();
		ExsoFormFilefolder cabinet = (ExsoFormFilefolder)cabinetNode.getUserObject();
		DocumentReceiveUtilities receiveUtilities = new DocumentReceiveUtilities();
		// The cabinet's children are rebuilt from all file folders of its domain.
		// nodeStructureChanged lets the tree, and TreeModelAdapter which expands it, see the new
		// subtree.
		cabinetNode.removeAllChildren();
		receiveUtilities.addToTree(cabinetNode, receiveUtilities.getAllFileFoldersOfDomain(cabinet.getDomain()));
		treeModel.nodeStructureChanged(cabinetNode);
	}

	private void enableSearch(boolean bEnabled)
	{
		simpleSearchField.setEnabled(bEnabled);
		explicitSearchButton.setEnabled(bEnabled);
		explicitSearchPanel.setEnabled(bEnabled);
	}

	/**
	 * wechselt zwischen einfacher und erweiterter Suche
	 */
	public void changeSearchPanel()
	{
		// Each call shows the other card. The first switch to explicit search with no rows adds an
		// empty row, and the full folder content is shown again, which drops any earlier search
		// result.
		explicitSearchShown = !explicitSearchShown;
		searchLayout.show(searchCards, explicitSearchShown ? CARD_EXPLICIT : CARD_SIMPLE);
		if (explicitSearchShown && explicitSearchPanel.getSearchObjects().size() == 0)
			explicitSearchPanel.addRow();
		showContent(folderContent);
	}

	private void showTable(boolean bTable)
	{
		tableShown = bTable;
		contentLayout.show(contentCards, bTable ? CARD_TABLE : CARD_LIST);
		explicitSearchPanel.setWorksheetButtonVisible(bTable);
	}

	/**
	 * einfache Suche: ein Vorgang wird gefunden, wenn eines seiner Indexfelder den Begriff enthält
	 */
	private void executeSimpleSearch()
	{
		// Each index label gets a like condition joined with or; for example, the term "Order"
		// with labels Name and City gives Name like Order or City like Order. An empty term gives
		// no conditions and shows the whole folder again.
		String term = simpleSearchField.getText().trim();
		ArrayList<MongoQueryElement> elements = new ArrayList<MongoQueryElement>();
		if (term.length() > 0)
		{
			for (String label : getIndexLabels())
				elements.add(createQueryElement(label, "like", term, "or"));
		}
		search(elements);
	}

	/**
	 * erweiterte Suche: die Bedingungen der Suchzeilen werden mit 'und' oder 'oder' verknüpft
	 */
	public void executeExplicitSearch()
	{
		// Rows without a label or with an empty value are skipped, and all kept rows share the one
		// and/or joint chosen on the panel.
		String andOr = explicitSearchPanel.getOrSearchEnabled() ? "or" : "and";
		ArrayList<MongoQueryElement> elements = new ArrayList<MongoQueryElement>();
		for (SearchDefinitionObject searchObject : explicitSearchPanel.getSearchObjects())
		{
			if (searchObject.getLabel() != null && searchObject.getValue() != null && searchObject.getValue().length() > 0)
				elements.add(createQueryElement(searchObject.getLabel(), searchObject.getOperator(), searchObject.getValue(), andOr));
		}
		search(elements);
	}

	private MongoQueryElement createQueryElement(String label, String operator, String value, String andOr)
	{
		MongoQueryElement queryElement = new MongoQueryElement(MongoQueryElement.TYPE_INDEXFIELD);
		queryElement.setFieldName(label);
		queryElement.setOperator(operator);
		queryElement.setValue(value);
		queryElement.setAndOr(andOr);
		return queryElement;
	}

	/**
	 * fragt den Server nach den Vorgängen des Ordners, die die Bedingungen erfüllen;
	 * ohne Bedingung wird wieder der ganze Ordner gezeigt
	 */
	private void search(final ArrayList<MongoQueryElement> elements)
	{
		final ExsoFormFolderObject folder = selectedFolder;
		// Only server folders are searched; for any other folder nothing changes.
		if (!isServerFolder(folder))
			return;
		if (elements.size() == 0)
		{
			showContent(folderContent);
			return;
		}
		final MongoQuery searchQuery = new MongoQuery();
		searchQuery.setName(translator.translate("Suche"));
		searchQuery.setDomain(folder.getDomain());
		searchQuery.setFolderId(getFolderId(folder));
		searchQuery.setServerQuery(true);
		// For a view, its own conditions come first, so the search narrows the view and not the
		// whole folder.
		if (folder.getFolderType() == ExsoFormFolderObject.TYPE_VIEW)
		{
			for (MongoQueryElement viewElement : folder.getMongoQuery().getQueryElements())
				searchQuery.addQueryElement(viewElement);
		}
		for (MongoQueryElement element : elements)
			searchQuery.addQueryElement(element);
		setIsWorking(true);
		new SwingWorker<ArrayList<ExsoFormContentIndexObject>, Void>() {
			@Override
			protected ArrayList<ExsoFormContentIndexObject> doInBackground() throws Exception
			{
				return new DocumentReceiveUtilities().getQueryContent(searchQuery, null);
			}

			@Override
			protected void done()
			{
				try
				{
					// A result for a folder that is no longer selected is dropped.
					if (folder == selectedFolder)
						showContent(get());
				} catch (Exception ex) {
					new ErrorHandler(ex).show();
				} finally { setIsWorking(false); }
			}
		}.execute();
	}

	/**
	 * die Bezeichnungen der Indexfelder des gewählten Ordners
	 */
	public ArrayList<String> getIndexLabels()
	{
		// Labels follow the order of indexFields without duplicates; the list is empty when no
		// index fields are loaded.
		ArrayList<String> labels = new ArrayList<String>();
		if (indexFields != null)
		{
			for (IndexField indexField : indexFields)
			{
				if (!labels.contains(indexField.getLabel()))
					labels.add(indexField.getLabel());
			}
		}
		return labels;
	}

	/**
	 * die in den Vorgängen des Ordners vorkommenden Werte je Indexfeld, als Vorschläge für die Suche
	 */
	public Hashtable<String, ArrayList<String>> getIndexValues()
	{
		// Collects the string, number and date index values of the loaded content. Numbers use
		// toString and dates the dd.MM.yyyy format.
		Hashtable<String, ArrayList<String>> indexValues = new Hashtable<String, ArrayList<String>>();
		for (ExsoFormContentIndexObject indexObject : folderContent)
		{
			for (StringIndexField indexField : indexObject.getIndexes())
				addIndexValue(indexValues, indexField.getLabel(), indexField.getValue());
			for (NumberIndexField indexField : indexObject.getNumericIndexes())
				addIndexValue(indexValues, indexField.getLabel(), indexField.getValue() == null ? null : indexField.getValue().toString());
			for (DateIndexField indexField : indexObject.getDateIndexes())
				addIndexValue(indexValues, indexField.getLabel(), indexField.getValue() == null ? null : dateFormat.format(indexField.getValue()));
		}
		return indexValues;
	}

	private void addIndexValue(Hashtable<String, ArrayList<String>> indexValues, String label, String value)
	{
		// Null labels and null or empty values are skipped, and a value already listed for its
		// label is not added twice, so each list keeps the order in which values were first seen.
		if (label == null || value == null || value.length() == 0)
			return;
		ArrayList<String> values = indexValues.get(label);
		if (values == null)
		{
			values = new ArrayList<String>();
			indexValues.put(label, values);
		}
		if (!values.contains(value))
			values.add(value);
	}

	/**
	 * schreibt die Tabelle der Vorgänge in eine Excel-Datei
	 */
	public void exportContentTable()
	{
		JFileChooser fileChooser = new JFileChooser();
		// The default file name is the folder name plus .xlsx, or Vorgaenge.xlsx when no folder is
		// selected.
		fileChooser.setSelectedFile(new File(selectedFolder == null ? "Vorgaenge.xlsx" : selectedFolder.getFolderName() + ".xlsx"));
		if (fileChooser.showSaveDialog(formFrame) != JFileChooser.APPROVE_OPTION)
			return;
		// Row 0 holds the column names and table row n goes to sheet row n+1. Dates are written as
		// dd.MM.yyyy text, other values as their toString, and null cells stay empty;
		// try-with-resources closes the stream and the workbook.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(fileChooser.getSelectedFile()))
		{
			Sheet sheet = workbook.createSheet(translator.translate("Vorgänge"));
			Row headerRow = sheet.createRow(0);
			for (int column = 0; column < contentTable.getColumnCount(); column++)
				headerRow.createCell(column).setCellValue(contentTable.getColumnName(column));
			for (int row = 0; row < contentTable.getRowCount(); row++)
			{
				Row sheetRow = sheet.createRow(row + 1);
				for (int column = 0; column < contentTable.getColumnCount(); column++)
				{
					Object value = contentTable.getValueAt(row, column);
					if (value instanceof Date)
						sheetRow.createCell(column).setCellValue(dateFormat.format((Date)value));
					else if (value != null)
						sheetRow.createCell(column).setCellValue(value.toString());
				}
			}
			workbook.write(out);
		} catch (Exception ex) { new ErrorHandler(ex).show(); }
	}

	/**
	 * öffnet die Planungsansicht (Wiedervorlagen nach Kalenderwoche) des gewählten Ordners
	 */
	private void showScheduler()
	{
		if (selectedFolder == null)
		{
			new Hinweis(translator.translate("Bitte wählen Sie zuerst einen Ordner aus.")).show();
			return;
		}
		SchedulerFrame schedulerFrame = new SchedulerFrame(formFrame, selectedFolder);
		// Größe und Lage, die das Fenster beim letzten Schließen hatte
		Dimension size = EXSOSystemFunctions.getWindowDimension(SchedulerFrame.class.getName());
		// A stored size counts only when both sides are positive. Otherwise the frame opens at 900
		// by 500, centred on the main window.
		if (size.width > 0 && size.height > 0)
		{
			schedulerFrame.setSize(size);
			schedulerFrame.setLocation(EXSOSystemFunctions.getWindowLocation(SchedulerFrame.class.getName()));
		}
		else
		{
			schedulerFrame.setSize(new Dimension(900, 500));
			schedulerFrame.setLocationRelativeTo(formFrame);
		}
		schedulerFrame.setVisible(true);
	}
}
