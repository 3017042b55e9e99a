/*
 * Lets folder objects be dragged from a JTree and dropped onto a JList using Swing's
 * TransferHandler. createTransferable wraps the selected tree node's folder in an
 * ExsoFormFolderObjectTransferable. canImport accepts folder data at any drop location, and
 * content index data only at a tree path. importData then appends the dropped folder to the target
 * list's model. Both flavors use the JVM-local object reference MIME type, so the dragged object
 * is passed by reference inside one JVM and is not serialized.
 */
package com.jaltelio.form.model.workflow;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/*
 Folder Transfer Handler
 Drag and Drop support for folder objects
 */

public class ExsoFormFolderObjectTransferHandler extends TransferHandler {

	/**
	 * Both flavors are built in the constructor and stay null if building them throws.
	 */
	private DataFlavor folderFlavor = null;
	private DataFlavor contentIndexFlavor = null;
	
	public ExsoFormFolderObjectTransferHandler () {
		
		try {
			// The class parameter sets each flavor's representation class; the DataFlavor
			// constructor loads that class and throws ClassNotFoundException if it cannot.
			this.folderFlavor = new DataFlavor ("application/x-java-jvm-local-objectref;class=com.jaltelio.form.model.workflow.ExsoFormFolderObject");
			this.contentIndexFlavor = new DataFlavor ("application/x-java-jvm-local-objectref;class=com.jaltelio.form.model.workflow.ExsoFormContentIndexObject");
		} catch (Exception exp) {
			// do nothing
		}
	}
	
    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        // Folder data is accepted whatever the component or drop location.
        if (support.isDataFlavorSupported(folderFlavor)) {
        	return true;
        }
        
        // check for indexobject
        if (support.isDataFlavorSupported(this.contentIndexFlavor)) {
        	// only accept when the drop targets a path in the tree
			if (!(support.getDropLocation() instanceof JTree.DropLocation)) {
				return false;
			}
			// A content index drop is accepted only when the tree resolves the drop point to a
			// path.
			JTree.DropLocation dropLocation = (JTree.DropLocation)support.getDropLocation();
			if (dropLocation.getPath() != null) {
				return true;
			}
			return false;
        }

        return false;
    }

    
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        boolean accept = false;
        
        // Only JList targets are handled. A JList reports a JList.DropLocation, so canImport
        // passes here only for folder data, never for content index data.
        if ((support.getComponent() instanceof JList) && canImport(support)) {
	        try {
		        Transferable t = support.getTransferable();
		
		        Object value = t.getTransferData(this.folderFlavor);
		
		        if (value instanceof ExsoFormFolderObject) {
		        	
		        	Component component = support.getComponent();
		            
		        	if (component instanceof JList) {
			            JList targetList = (JList)component;
			            // The cast expects the list to use a DefaultListModel; any exception from
			            // the cast or the transfer is caught and printed below.
			            DefaultListModel listModel = (DefaultListModel)targetList.getModel();
			            listModel.addElement((ExsoFormFolderObject)value);
		        	}
		        }
		        
	        } catch (Exception exp) {
	        	exp.printStackTrace();
	        }
        }
          
        return accept;
    }
    
    
    @Override
    public int getSourceActions(JComponent c) {
        // Allows both copy and move; exportDone does nothing, so a move leaves the source tree
        // unchanged.
        return COPY_OR_MOVE;
    }
    
    
    @Override
    protected Transferable createTransferable(JComponent c) {
        Transferable t = null;
        
        if (c instanceof JTree) {
        	JTree tree = (JTree) c;
        	TreePath path = tree.getSelectionPath();
        	// Requires a selected path whose last node is a DefaultMutableTreeNode holding an
        	// ExsoFormFolderObject.
        	DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        	ExsoFormFolderObject selectedFolder = (ExsoFormFolderObject) selectedNode.getUserObject();
        	t = new ExsoFormFolderObjectTransferable (selectedFolder);
        }
        
        // Non-tree components yield null, which means there is nothing to transfer.
        return t;
    }
    
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
    	// do nothing
    }

}
