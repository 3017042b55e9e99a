/*
 * Tree node that stores the given object as its user object.
 */
package com.jaltelio.flow.view.xslfoEditor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * holds JDOM node
 */
class NameNode extends DefaultMutableTreeNode
{
	public NameNode (Object object)
	{
		setUserObject (object);        
	}
}
