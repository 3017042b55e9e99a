/*
 * Builds a row of four transparent icon buttons that move the selected entry of a data model tree.
 * Left moves the entry out one level, right moves it under its previous sibling, and up and down
 * shift it one place among its siblings. Each handler turns off dataModelPanel's selection
 * listener first and turns it back on before returning, so selection handling does not react while
 * the model is edited and passed back through setDataModel. setDataModelTree must be called before
 * any button is clicked, because every handler reads the selection from dataModelTree.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.common.GradientPanel;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DataModelButtonsPanel extends GradientPanel
{
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private DataModelPanel dataModelPanel = null;
	private JTree dataModelTree = null;
	private DefaultTreeModel treeModel = null;
	
	private NakedButton upButton = new NakedButton(MyImage.getImageIcon("panel_min.png"));
	private NakedButton downButton = new NakedButton(MyImage.getImageIcon("panel_max.png"));
	private NakedButton leftButton = new NakedButton(MyImage.getImageIcon("panel_left.png"));
    private NakedButton rightButton = new NakedButton(MyImage.getImageIcon("panel_right.png"));
	
	public DataModelButtonsPanel(DataModelPanel dataModelPanel)
	{
		super();
		this.dataModelPanel=dataModelPanel;
		try
		{
			init();
		}
		catch(Exception e)
		{
			(new ErrorHandler(e)).show();
		}
	}
	
	private void init() throws Exception
    {    
		this.setOpaque(true);
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setBackground(colorScheme.getBackgroundColor3());
		// A centered FlowLayout with zero gaps packs the buttons edge to edge in the order they
		// are added: left, right, up, down.
		this.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		
		// A fully transparent color (alpha 0) lets the panel's own background show behind the
		// icon.
		leftButton.setBackground(new Color(0,0,0,0));
		leftButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				dataModelPanel.deactivateSelectionListener();
				
				// Requires a selected node below the root; otherwise nothing is moved.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree.getLastSelectedPathComponent();
				if(selectedNode==null || selectedNode.isRoot())
				{
					dataModelPanel.activateSelectionListener();
					return;
				}
			
				Object userObject = selectedNode.getUserObject();
				
				if(userObject instanceof com.jaltelio.form.model.datamodel.DataModelEntry)
				{
					DataModelEntry entry = (DataModelEntry)userObject;
					DataModelEntry parentEntry=dataModelPanel.getDataModel().getParent(entry);
					
					//remove node from model
					ArrayList<DataModelEntry> children=parentEntry.getEntries();
					// The index is kept because the else branch below uses it to put the entry
					// back in its old place.
					int nIndex=children.indexOf(entry);
					children.remove(nIndex);
									
					DataModelEntry grandParentEntry=dataModelPanel.getDataModel().getParent(parentEntry);
					// Example: the grandparent holds [A, P, B] and P holds [x, e]. Removing e
					// leaves P as [x], and e is inserted at P's index plus one, giving [A, P, e,
					// B].
					if(grandParentEntry!=null)
					{
						ArrayList<DataModelEntry> parents=grandParentEntry.getEntries();
						nIndex=parents.indexOf(parentEntry);
						
						try
						{
							parents.add(nIndex+1, entry);						
						}
						catch(Exception ex)
						{
							(new ErrorHandler(ex)).show();
						}						
					}
					else
					{
						//no level above, put the node back where it was
						children.add(nIndex, entry);
					}
					
					if(dataModelPanel!=null)
					{
						// The edited model is passed back to dataModelPanel, and the tree is then
						// revalidated and repainted so the new structure is shown.
						dataModelPanel.setDataModel(dataModelPanel.getDataModel());
						dataModelTree.revalidate();
						dataModelPanel.repaint();
					}
				}
				dataModelPanel.activateSelectionListener();
			}
		});
		
		add(leftButton);
		
		rightButton.setBackground(new Color(0,0,0,0));
		rightButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				dataModelPanel.deactivateSelectionListener();
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree.getLastSelectedPathComponent();
				if(selectedNode==null || selectedNode.isRoot())
				{
					dataModelPanel.activateSelectionListener();
					return;
				}
				Object userObject = selectedNode.getUserObject();
				
				if(userObject instanceof com.jaltelio.form.model.datamodel.DataModelEntry)
				{
					DataModelEntry entry = (DataModelEntry)userObject;
					DataModelEntry parentEntry=dataModelPanel.getDataModel().getParent(entry);
					
					//remove node from model
					ArrayList<DataModelEntry> children=parentEntry.getEntries();
					int nIndex=children.indexOf(entry);
					children.remove(nIndex);
					
					// After the removal, index nIndex-1 still holds the entry's previous sibling.
					// Example: [a, b, e] with e at 2 becomes [a, b], and e is handed to
					// b.addEntry. An entry at index 0 has no previous sibling.
					if(nIndex>0)
					{
						try
						{
							DataModelEntry newParentEntry=children.get(nIndex-1);
							newParentEntry.addEntry(entry);						
						}
						catch(Exception ex)
						{
							(new ErrorHandler(ex)).show();
						}						
						if(dataModelPanel!=null)
						{
							dataModelPanel.setDataModel(dataModelPanel.getDataModel());
							dataModelTree.revalidate();
							dataModelPanel.repaint();
						}
						
						// Reached on both paths of this branch because the listener was turned off
						// at the start of the handler.
						dataModelPanel.activateSelectionListener();
					}
					else
					{
						//no previous sibling to become the new parent, put the node back
						children.add(nIndex, entry);
						dataModelPanel.activateSelectionListener();
					}
				}
				else
				{
					// A node whose user object is not a DataModelEntry is left unchanged, and only
					// the listener is restored.
					dataModelPanel.activateSelectionListener();
				}
			}
		});
		
		add(rightButton);
		
		upButton.setBackground(new Color(0,0,0,0));
		upButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				dataModelPanel.deactivateSelectionListener();
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree.getLastSelectedPathComponent();
				if(selectedNode==null || selectedNode.isRoot())
				{
					dataModelPanel.activateSelectionListener();
					return;
				}
				Object userObject = selectedNode.getUserObject();
				
				if(userObject instanceof com.jaltelio.form.model.datamodel.DataModelEntry)
				{
					DataModelEntry entry = (DataModelEntry)userObject;
					DataModelEntry parentEntry=dataModelPanel.getDataModel().getParent(entry);
					
					//remove node from model
					ArrayList<DataModelEntry> children=parentEntry.getEntries();
					int nIndex=children.indexOf(entry);
					// The entry is removed before it is reinserted, so the insertion index counts
					// the list without it.
					children.remove(nIndex);
					
					//re-add node one position earlier
					children.add(Math.max(nIndex-1, 0),entry);
				}
				
				// Unlike the left button, up and down refresh the view even when the selected node
				// holds no DataModelEntry.
				if(dataModelPanel!=null)
				{
					dataModelPanel.setDataModel(dataModelPanel.getDataModel());
					dataModelTree.revalidate();
					dataModelPanel.repaint();
				}
				
				dataModelPanel.activateSelectionListener();
			}
		});
		add(upButton);
		
		downButton.setBackground(new Color(0,0,0,0));
		downButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				dataModelPanel.deactivateSelectionListener();
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree.getLastSelectedPathComponent();
				if(selectedNode==null || selectedNode.isRoot())
				{
					dataModelPanel.activateSelectionListener();
					return;
				}
				Object userObject = selectedNode.getUserObject();
				
				if(userObject instanceof com.jaltelio.form.model.datamodel.DataModelEntry)
				{
					DataModelEntry entry = (DataModelEntry)userObject;
					DataModelEntry parentEntry=dataModelPanel.getDataModel().getParent(entry);
					
					//remove node from model
					ArrayList<DataModelEntry> children=parentEntry.getEntries();
					int nIndex=children.indexOf(entry);
					children.remove(nIndex);
					entry.setName(entry.getName());
					//re-add node one position later
					children.add(Math.min(nIndex+1, children.size()),entry);	
				}
				
				if(dataModelPanel!=null)
				{
					dataModelPanel.setDataModel(dataModelPanel.getDataModel());
					dataModelTree.revalidate();
					dataModelPanel.repaint();
				}
				
				dataModelPanel.activateSelectionListener();
			}
		});
		add(downButton);
		
    }
	
	/**
	 * The tree's model must be a DefaultTreeModel, or the cast throws ClassCastException.
	 */
	public void setDataModelTree(JTree dataModelTree)
	{
		this.dataModelTree=dataModelTree;
		this.treeModel=(DefaultTreeModel)dataModelTree.getModel();
	}
}
