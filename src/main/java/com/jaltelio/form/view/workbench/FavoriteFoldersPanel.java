/*
 * Shows the user's favorite folders as a list under a headline and keeps them in step with the
 * servers. Folders come in by drag and drop onto the list or the headline, which stores them at
 * once, or through addFolder, which fills the list without storing. addFolder does this by raising
 * deactivateServerActions around the add, so the model listener skips its save. Removing a folder
 * through the popup menu stores the shorter list, while clear stores nothing. saveFavoriteFolders
 * groups the list by domain, sends one id set to every known server and caches the internal domain
 * locally; refreshDocumentCount writes counts back into matching entries.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.FavoriteFolders;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.workbench.ui.FolderListCellRenderer;
import com.jaltelio.form.view.workbench.ui.WorkbenchHeadlineLabel;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXMenuItem;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionListener;

import org.bson.types.ObjectId;

public class FavoriteFoldersPanel extends JPanel implements DropTargetListener {

	//Class variables
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	/**
	 * Reference to the panel for the anonymous listeners below, where this names the listener
	 * instead; the popup menu is shown relative to it.
	 */
	private FavoriteFoldersPanel thisPanel = this;
	private DefaultListModel<ExsoFormFolderObject> favoriteFoldersListModel = new DefaultListModel<ExsoFormFolderObject>();
	/**
	 * Any preferred height under 20 is reported as 10, so an empty list or a single 18-pixel row
	 * takes 10 pixels, while a 40-pixel list stays 40.
	 */
	private JList<ExsoFormFolderObject> favoriteFoldersList = new JList<ExsoFormFolderObject>(favoriteFoldersListModel) { //NO18N
		@Override
		public Dimension getPreferredSize() {
			if (super.getPreferredSize().height < 20) {
				return new Dimension(super.getPreferredSize().width, 10);
			} else {
				return super.getPreferredSize();
			}
		}
	};
	FolderListCellRenderer folderListCellRenderer = new FolderListCellRenderer();
	/**
	 * Flavor for folder objects passed by reference within the same JVM; drop accepts no other
	 * data.
	 */
	private DataFlavor folderFlavor = null;
	/**
	 * While true, additions to the model are not written to the server; addFolder sets it around
	 * each insert and resets it afterwards.
	 */
	private boolean deactivateServerActions = false;
	private JPopupMenu popupFavorite = new JPopupMenu();
	private JXMenuItem refreshItem = new JXMenuItem(ExsoFormSession.translator.translate("Aktualisieren"), 'A'); //NO18N
	private JXMenuItem dropFavoriteItem = new JXMenuItem(ExsoFormSession.translator.translate("Aus Favoriten entfernen"), 'D'); //NO18N
	private FormFrame formFrame = null;

	/**
	 * A failure during construction is shown in a dialog and leaves the panel only partly built.
	 */
	public FavoriteFoldersPanel() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {

		//Initialize drop target
		try {
			folderFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=com.jaltelio.form.model.workflow.ExsoFormFolderObject"); //NO18N
		} catch (Exception e) {
		}

		//Visual components
		this.setLayout(new BorderLayout());
		favoriteFoldersList.setSize(new Dimension(20, 20));
		// The list can also be dragged from, and drops onto it are shown as insert positions
		// between rows.
		favoriteFoldersList.setDragEnabled(true);
		favoriteFoldersList.setDropMode(DropMode.INSERT);
		favoriteFoldersList.setTransferHandler(new ExtendedExsoFormFolderObjectTransferHandler());
		// The domain label is shown only when more than one server is configured; with a single
		// server it stays off.
		if (DataCacheUtilities.getInstance().getExsoFlowServers().size() > 1) {
			folderListCellRenderer.showDomainLabel(true);
		}
		favoriteFoldersList.setCellRenderer(folderListCellRenderer);

		//--------------------------------------------------------------
		refreshItem.setIcon(colorScheme.getSvgIcon("refresh.svg", new Dimension(16, 16))); //NOI18N
		dropFavoriteItem.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("favorite_red.png"), new Dimension(16, 16))); //NOI18N
		popupFavorite.add(refreshItem);
		popupFavorite.addSeparator();
		popupFavorite.add(dropFavoriteItem);
		dropFavoriteItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dropSelectedFolder();
			}
		});

		//Listeners
		//Popup
		favoriteFoldersList.addMouseListener(new MouseAdapter() {

			// the popup trigger is the press on some platforms (Linux), the release on others
			@Override
			public void mousePressed(MouseEvent evt) {
				mouseReleased(evt);
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					Point pt = evt.getPoint();
					// The row under the cursor is selected before the menu opens, because the
					// remove item acts on the selected row.
					final int nIndex = favoriteFoldersList.locationToIndex(pt);
					favoriteFoldersList.setSelectedIndex(nIndex);
					popupFavorite.show(thisPanel, evt.getX(), evt.getY());
					popupFavorite.repaint();
				}
			}

			//--------------------------------------------------------------
			@Override
			public void mouseExited(MouseEvent evt) {
				// Hover is reset to no row, so no entry stays highlighted after the pointer leaves
				// the list.
				folderListCellRenderer.setMouseOverRow(-1);
				favoriteFoldersList.repaint();
			}
		});

		//--------------------------------------------------------------
		favoriteFoldersList.addMouseMotionListener(new MouseMotionAdapter() {
			// Highlight the folder under the mouse in the favorite folders list

			public void mouseMoved(java.awt.event.MouseEvent evt) {
				// locationToIndex gives the row nearest the point, so the highlight follows the
				// pointer and is repainted on every move.
				int mouseOverRow = favoriteFoldersList.locationToIndex(evt.getPoint());
				folderListCellRenderer.setMouseOverRow(mouseOverRow);
				favoriteFoldersList.repaint();
			}
		});
		//--------------------------------------------------------------
		favoriteFoldersListModel.addListDataListener(new ListDataListener() {
			public void contentsChanged(ListDataEvent event) {
			}

			public void intervalAdded(ListDataEvent event) {
				// Suppressed while addFolder loads entries, so loading the list does not write it
				// back to the servers.
				if (!deactivateServerActions) {
					try {
						saveFavoriteFolders();
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
				}
			}

			public void intervalRemoved(ListDataEvent event) {
			}
		});

		//Application
		this.setBackground(colorScheme.getWindowBackground());

		//**************************************************************
		new DropTarget(favoriteFoldersList, this);

		// Headline
		JPanel auxPanel = new JPanel();
		auxPanel.setLayout(new BorderLayout());
		auxPanel.setOpaque(false);
		WorkbenchHeadlineLabel headlineLabel = new WorkbenchHeadlineLabel();
		headlineLabel.setText(translator.translate("Favoriten"));
		// a folder dropped on the headline is taken too: the empty list below it is only 10 pixels high
		new DropTarget(headlineLabel, this);
		auxPanel.add(headlineLabel, BorderLayout.CENTER);
		this.add(auxPanel, BorderLayout.NORTH);
		this.add(favoriteFoldersList, BorderLayout.CENTER);
	}

	//--------------------------------------------------------------
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	//--------------------------------------------------------------
	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	//--------------------------------------------------------------
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	//--------------------------------------------------------------
	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			Transferable tr = dtde.getTransferable();
			// Only folder objects from this JVM are accepted, and the drop has to be accepted
			// before getTransferData is called.
			if (tr.isDataFlavorSupported(folderFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				ExsoFormFolderObject folderObject = (ExsoFormFolderObject) tr.getTransferData(folderFlavor);
				//--------------------------------------------------------------
				if (folderObject.get_id() != null && folderObject.getDomain() != null) {
					favoriteFoldersListModel.addElement(folderObject);
					try {
						saveFavoriteFolders();
					} catch (Exception ex) {
						new ErrorHandler(ex).show();
					}
				} else {
					new Hinweis(translator.translate("Dieser Ordnertyp kann nicht in den Favoriten gespeichert werden!")).show();
				}
			} else {
				dtde.rejectDrop();
			}
		} catch (IOException e) {
		} catch (UnsupportedFlavorException ex) {
			System.err.println("UnsupportedFlavorException"); //NO18N
			ex.printStackTrace();
			dtde.rejectDrop();
		}
	}

	//--------------------------------------------------------------
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	//--------------------------------------------------------------
	public void addFolder(final ExsoFormFolderObject folderObject, boolean useThread) {
		//--------------------------------------------------------------
		if (useThread) {
			// With useThread the insert is queued on the Swing event thread, so callers on other
			// threads can use it; the flag is raised and lowered inside the same run, so the
			// listener sees it.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					deactivateServerActions = true;
					favoriteFoldersListModel.addElement(folderObject);
					revalidate();
					deactivateServerActions = false;
				}
			});
		} else {
			// DefaultListModel fires its listeners inside addElement, so raising the flag around
			// this one call is enough to skip the save.
			deactivateServerActions = true;
			favoriteFoldersListModel.addElement(folderObject);
			revalidate();
			deactivateServerActions = false;
		}
	}

	//--------------------------------------------------------------
	public void dropSelectedFolder() {
		// Removal fires only intervalRemoved, which does not save, so the save is called here;
		// nothing happens when no row is selected.
		int nIndex = favoriteFoldersList.getSelectedIndex();
		if (nIndex > -1) {
			favoriteFoldersListModel.removeElementAt(nIndex);
			try {
				saveFavoriteFolders();
			} catch (Exception ex) {
				new ErrorHandler(ex).show();
			}
		}
	}

	//--------------------------------------------------------------
	public void clear() {
		// Empties the view only; the model listener ignores removals, so the server lists stay as
		// they are.
		favoriteFoldersListModel.removeAllElements();
	}

	//--------------------------------------------------------------
	public void addListSelectionListener(ListSelectionListener selectionListener) {
		favoriteFoldersList.addListSelectionListener(selectionListener);
	}

	//--------------------------------------------------------------
	public void addRefreshActionListener(ActionListener refreshActionListener) {
		// The refresh menu item has no action of its own; callers supply what refreshing does.
		refreshItem.addActionListener(refreshActionListener);
	}

	//--------------------------------------------------------------
	public void clearSelection() {
		favoriteFoldersList.clearSelection();
	}

	//--------------------------------------------------------------
	public ExsoFormFolderObject getSelectedFolder() {
		// JList returns null when nothing is selected.
		return favoriteFoldersList.getSelectedValue();
	}

	//--------------------------------------------------------------
	public void setSelectedFolder(ExsoFormFolderObject selectedFolder) {
		if (selectedFolder == null) {
			return;
		}
		if (favoriteFoldersListModel == null || favoriteFoldersListModel.size() == 0) {
			return;
		}
		// Matches by folder name, not by id, and stops at the first hit, so duplicate names always
		// select the earliest entry; with no match the selection is left unchanged.
		for (int i = 0; i < favoriteFoldersListModel.size(); i++) {
			ExsoFormFolderObject folderObject = favoriteFoldersListModel.elementAt(i);
			if (folderObject.getFolderName().equals(selectedFolder.getFolderName())) {
				favoriteFoldersList.setSelectedIndex(i);
				break;
			}
		}
	}

	//--------------------------------------------------------------
	public void saveFavoriteFolders() throws Exception {
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		// Hashtable rejects null keys, so every folder in the model needs a domain here; drop
		// checks this before adding a folder.
		Hashtable<String, FavoriteFolders> foldersHashtable = new Hashtable<String, FavoriteFolders>();

		// Collect maps per domain name
		for (int i = 0; i < favoriteFoldersListModel.size(); i++) {
			ExsoFormFolderObject folderObject = favoriteFoldersListModel.elementAt(i);
			String domainName = folderObject.getDomain();
			// Each domain's entry is created the first time the domain is seen and stamped with
			// the CN that the connectivity manager reports for it.
			if (!foldersHashtable.containsKey(domainName)) {
				FavoriteFolders favoriteFolders = new FavoriteFolders();
				favoriteFolders.setCN(connectivityManager.getCurrentCN(domainName));
				foldersHashtable.put(domainName, favoriteFolders);
			}
			FavoriteFolders favoriteFolders = foldersHashtable.get(domainName);
			// View folders are stored by the id of their query, all other folders by their own id.
			if (folderObject.getFolderType() == ExsoFormFolderObject.TYPE_VIEW) {
				favoriteFolders.addFolder(folderObject.getMongoQuery().get_id());
			} else {
				if (folderObject.get_id() == null) {
					// The id is written into the folder object itself, so the list entry keeps it
					// after the save.
					folderObject.set_id(new ObjectId("000000000000000000000000"));
				}
				favoriteFolders.addFolder(folderObject.get_id());
			}
			foldersHashtable.put(domainName, favoriteFolders);
		}

		// Transfer favorite folders to the server
		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
		ArrayList<ExsoFlowServerInfo> serverList = cacheUtilities.getExsoFlowServers();
		Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
		while (serverIterator.hasNext()) {
			try {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				String domainName = serverInfo.getDomain();
				FavoriteFolders favoriteFolders = foldersHashtable.get(domainName);
				if (favoriteFolders == null) {
					String cn = connectivityManager.getCurrentCN(domainName);
					favoriteFolders = new FavoriteFolders();
					favoriteFolders.setCN(cn);
				}

				DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
				serverUtilities.setFavoriteFolders(domainName, favoriteFolders);
			} catch (Exception ex) {
				throw new Exception(ex);
			}
		}

		// Save the favorite folders of the internal domain in the local cache
		FavoriteFolders favoriteFolders = foldersHashtable.get("internal");
		if (favoriteFolders != null) {
			favoriteFolders.setCN("internal");
			cacheUtilities.saveFavoriteFolders(favoriteFolders, "internal");
		}
	}

	//--------------------------------------------------------------
	public void setFormFrame(FormFrame formFrame) {
		this.formFrame = formFrame;
	}

	//--------------------------------------------------------------
	public JList getFavoriteFoldersList() {
		return favoriteFoldersList;
	}

	/**
	 * The state is passed on to the list as well, since disabling a Swing panel does not disable
	 * its children.
	 */
	@Override
	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		favoriteFoldersList.setEnabled(bEnabled);
	}

	public void refreshDocumentCount(String id, long[] documentCount) {

		// Finds the entry whose folder id, or view query id, equals the given id as a string,
		// copies the counts into it and stops at the first match.
		int favoritesSize = favoriteFoldersList.getModel().getSize();
		ExsoFormFolderObject folderObject;
		JList currentList = favoriteFoldersList;

		for (int index = 0; index < favoritesSize; index++) {

			folderObject = (ExsoFormFolderObject) currentList.getModel().getElementAt(index);

			if (folderObject.get_id() != null && folderObject.get_id().toString().equals(id)) {

				// Match by folder id
				folderObject.setTotalIssues((int) documentCount[0]);
				folderObject.setOpenIssues((int) documentCount[1]);
				break;

			} else if (folderObject.getMongoQuery() != null && folderObject.getMongoQuery().get_id().toString().equals(id)) {

				// Match by view query id
				folderObject.setTotalIssues((int) documentCount[0]);
				folderObject.setOpenIssues((int) documentCount[1]);
				break;
			}
		}
		// The entries are changed in place without a model event, so the panel is repainted to
		// show the new counts.
		revalidate();
		repaint();
	}
}
