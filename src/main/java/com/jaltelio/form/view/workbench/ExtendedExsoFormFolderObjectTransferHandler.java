/*
 * Handles drag and drop of folder objects onto lists, and of content index entries and file
 * folders onto tree nodes. Exports start only from a JTree and wrap the selected node's
 * ExsoFormFolderObject. canImport decides by flavor and drop location; importData then either
 * appends the folder to the target list's model or, on a tree, changes the file folder involved
 * and saves it as XML on the server of its domain. A folder move must pass checks in a fixed
 * order, and each refusal shows a notice. After a saved move, the enclosing ServerSplitPane
 * refreshes the target node.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFilefolder;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.ExsoFormFolderObjectTransferable;
import com.jaltelio.form.restful.DocumentControlRestfulService;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.transport.restful.def.DocumentControlRestful;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Transfer Kontroller für Drag and Drop Vorgänge
 *
 */
public class ExtendedExsoFormFolderObjectTransferHandler extends TransferHandler
{
	/**
	 * die DataFlavor für den Typ ExsoFormFolderObject
	 */
	private DataFlavor folderFlavor = null;
	
	/**
	 * die DataFlavor für den Typ ExsoFormContentIndexObject
	 */
	private DataFlavor contentIndexFlavor = null;
	
	/**
	 * Standard-Konstruktor
	 */
	public ExtendedExsoFormFolderObjectTransferHandler()
	{
		try
		{
			// JVM-local flavors pass the object reference itself within the same JVM without
			// serialization; the class parameter names the representation class.
			folderFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=com.jaltelio.form.model.workflow.ExsoFormFolderObject");
			contentIndexFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=com.jaltelio.form.model.workflow.ExsoFormContentIndexObject");
		} catch(Exception ex) {}
	}
	
	/**
	 * kontrolliert ob der DataFlavor unterstützt wird und gibt die Antwort zurück
	 */
	public boolean canImport(TransferHandler.TransferSupport support)
	{
		// Folder objects are accepted at any target. Content index objects are accepted only where
		// the drop location is a tree path.
		if(support.isDataFlavorSupported(folderFlavor))
			return true;
		else
			if(support.isDataFlavorSupported(contentIndexFlavor))
			{
				// A content index object needs a tree drop location with a path, so a drop on a
				// list or on empty tree space is refused.
				if(!(support.getDropLocation() instanceof JTree.DropLocation))
					return false;
				JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
				if(dropLocation.getPath() != null)
					return true;
				else
					return false;
			}
			else
				return false;
	}
	
	/**
	 * führt den Importvorgang durch
	 */
	public boolean importData(TransferHandler.TransferSupport support)
	{
		boolean accept = false;
		// List branch: the dropped object is read with the folder flavor and appended at the end
		// of the target list's model.
		if((support.getComponent() instanceof JList) && canImport(support))
		{
			try
			{
			    Transferable t = support.getTransferable();
			    Object value = t.getTransferData(folderFlavor);
			    if(value instanceof ExsoFormFolderObject)
			    {
			    	Component component = support.getComponent();
			    	if(component instanceof JList)
			    	{
				    	JList targetList = (JList)component;
				    	// The model must be a DefaultListModel; with any other model this cast
				    	// throws, and the exception is only printed.
				    	DefaultListModel listModel = (DefaultListModel)targetList.getModel();
				    	listModel.addElement((ExsoFormFolderObject)value);			    		
			    	}
			    }
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
		else
			if((support.getComponent() instanceof JTree) && canImport(support))
			{
				try
				{
				    Transferable t = support.getTransferable();
				    // The tree branch always reads with the content index flavor and then tells
				    // the result apart by type: an index entry to file, or a file folder being
				    // moved.
				    Object value = t.getTransferData(contentIndexFlavor);
				    if(value instanceof ExsoFormContentIndexObject)
				    {
				    	ExsoFormContentIndexObject indexObject = (ExsoFormContentIndexObject)value;
				    	JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
				    	// The last path component of the drop location is the node dropped on, and
				    	// its user object is taken as the file folder that receives the entry.
				    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)dropLocation.getPath().getLastPathComponent();
				    	ExsoFormFilefolder filefolder = (ExsoFormFilefolder)node.getUserObject();
				    	// The entry is added locally, then the whole folder is written as XML and
				    	// saved on the server of the folder's domain, and the service connection
				    	// is closed after the call.
				    	filefolder.addEntry(indexObject.getFileName());
				    	XStream xstream = new XStream();
						xstream.denyTypes(new Class[]{Void.TYPE, Void.class});		                	
						String sFilefolder = xstream.toXML(filefolder);		                	
						ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
						ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(filefolder.getDomain());
						DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
						DocumentControlRestful documentControlRestful = documentControlRestfulService.getInterface();
						documentControlRestful.addFilefolder(sFilefolder);		                	
						documentControlRestfulService.close();						
				    }
				    else
				    	if(value instanceof ExsoFormFilefolder)
						{
							ExsoFormFilefolder filefolder = (ExsoFormFilefolder)value;					
							// A folder with this fixed id is never moved; a notice is shown
							// instead.
							if(filefolder.get_id().toString().equals("000000000000000000000002"))
								new Hinweis("Sie können den Aktenschrank nicht verschieben").show();
							else
							{
						    	JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
						    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)dropLocation.getPath().getLastPathComponent();
						    	if(node.getUserObject() instanceof ExsoFormFilefolder)
						    	{
						    		ExsoFormFilefolder targetfolder = (ExsoFormFilefolder)node.getUserObject();
						    		if(targetfolder.getDomain().equals(filefolder.getDomain()))
						    		{
										// Refuses a move into the folder itself or into any folder
										// below it; see checkforLoop.
										if(checkforLoop(filefolder.get_id().toString(), node) == false)
										{
											ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
											// The current employee of the folder's domain must own
											// both the moved folder and the target folder.
											if(connectivityManager.getCurrentEmployee(filefolder.getDomain()).get_id().toString().equals(filefolder.getOwner()))
											{
												if(connectivityManager.getCurrentEmployee(filefolder.getDomain()).get_id().toString().equals(targetfolder.getOwner()))
												{
									            	// The move only changes the parent id, and the
									            	// folder is saved again through addFilefolder.
									            	filefolder.setParent(targetfolder.get_id());
									            	XStream xstream = new XStream(new DomDriver());
									            	String sFilefolder = xstream.toXML(filefolder);
						                	
													ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(filefolder.getDomain());
													DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
													DocumentControlRestful documentControlRestful = documentControlRestfulService.getInterface();
													documentControlRestful.addFilefolder(sFilefolder);		                	
													documentControlRestfulService.close();						    	
													
											    	// Walks up at most 32 parents from the drop
											    	// component to find the enclosing ServerSplitPane;
											    	// the loop also stops at the top, where the parent
											    	// is null, and then no refresh happens.
											    	Component split = support.getComponent();
											    	int i = 0;
											    	while((split instanceof ServerSplitPane == false) && (i < 32) && (split instanceof Component))
														{ 
													    	i++;
													    	split = split.getParent(); 
														}
											        if(split instanceof ServerSplitPane)
											        	((ServerSplitPane)split).refreshFilefolderOf(node);
												}
												else
													new Hinweis("Der Aktenorder in den Sie verschieben wollen gehört Ihnen nicht").show();
											}
											else
												new Hinweis("Der Aktenorder den Sie verschieben wollen gehört Ihnen nicht").show();
										}
										else
											new Hinweis("Der Aktenorder kann nicht in einen Pfad verschoben werden in dem er selber ist.").show();
						    		}
						    		else
						    			new Hinweis("Sie können Aktenordner nur innerhalb einer Domäne verschieben").show();
						    	}
						    	else
						    		new Hinweis("Sie können Aktenordner nur in Aktenordner verschieben").show();
							}
						}
					}				
				catch(Exception exp)
				{
					// Any failure in the tree branch, including a server error, is printed and
					// reported with a notice.
					exp.printStackTrace();
					new Hinweis("Der Vorgang konnte nicht auf dem Server gespeichert werden").show();
				}				
			}
		return accept;
	}
	
	/**
	 * die Kodierung der Aktionen für diesen Transferhandler, Kopieren und Verschieben sind erlaubt
	 */
	public int getSourceActions(JComponent c)
	{
		// Drags may start as copy or as move; exportDone is empty, so the source is left unchanged
		// after a move.
		return DnDConstants.ACTION_COPY_OR_MOVE;
	}
	
	/**
	 * erzeugt das Transferable
	 */
	protected Transferable createTransferable(JComponent c)
	{
		ExsoFormFolderObjectTransferable transferable = null;
		// Only trees export; for any other component null is returned, which TransferHandler
		// treats as no transfer. The selected node's user object must be an ExsoFormFolderObject.
		if(c instanceof JTree)
		{
	    	JTree tree = (JTree)c;
	    	TreePath path = tree.getSelectionPath();
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			ExsoFormFolderObject selectedFolder = (ExsoFormFolderObject)selectedNode.getUserObject();
	    	transferable = new ExsoFormFolderObjectTransferable(selectedFolder);
		}
		return transferable;
	}
	
	/**
	 * Methode wird nach dem Export aufgerufen
	 */
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		
	}
	
	/**
	 * kontrolliert ob eine falsche Verschachtelung vorliegt
	 */
	private boolean checkforLoop(String id, DefaultMutableTreeNode target)
	{
		// Walks from the drop node toward the root while nodes hold file folders, for at most 256
		// steps, and returns true when one of them has the moved folder's id. Example: dropping
		// folder A onto its child B checks B, then A, finds A, and the move is refused. A drop on
		// an unrelated folder climbs until a node holds no file folder or the limit is reached,
		// and returns false.
		int i = 0;
		while((target.getUserObject() instanceof ExsoFormFilefolder) && (i < 256))
		{
			i++;
			if(((ExsoFormFilefolder)target.getUserObject()).get_id().toString().equals(id))
				return true;
			target = (DefaultMutableTreeNode)target.getParent();
		}
		return false;
	}
}
