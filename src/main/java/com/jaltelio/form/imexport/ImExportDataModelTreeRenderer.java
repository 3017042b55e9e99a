/*
 * Swing tree cell renderer that shows import/export entries in the system font, with the entry
 * name as text and an icon chosen by row and entry type. The icons are loaded once for the class
 * and shared by all instances.
 */
package com.jaltelio.form.imexport;

import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ImExportDataModelTreeRenderer extends DefaultTreeCellRenderer
{
	private static ImageIcon rootIcon = MyImage.getImageIcon("mdt.gif");
	private static ImageIcon xmlIcon = MyImage.getImageIcon("xml.gif");
	private static ImageIcon stringIcon = MyImage.getImageIcon("textform.gif");
	private static ImageIcon decIcon = MyImage.getImageIcon("decform.gif");
	private static ImageIcon dateIcon = MyImage.getImageIcon("dateform.gif");
	
	public ImExportDataModelTreeRenderer()
	{
	}
	/**
	 * Each node must be a DefaultMutableTreeNode, or the cast throws ClassCastException. Row 0 is
	 * the first displayed row, which is the root only while the root is visible, and it always
	 * gets the root icon. Other entries get icons by type, and unknown types such as -1 are shown
	 * as XML. Non-entry objects keep the text set by the superclass.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        Object userObject = node.getUserObject();
        
        setFont(GUIsettings.getSystemFont());
        
        if(userObject instanceof ImExportDataEntry || 
        		userObject instanceof ImExportDataEntry)
        {
        	ImExportDataEntry entry = (ImExportDataEntry)userObject;
            setText(entry.getName());
            if(row == 0)
            	setIcon(rootIcon);
            else if(entry.getType() == ImExportDataEntry.TYPE_DATAFIELD)
            {
            	setIcon(stringIcon);
            }
            else if(entry.getType() == ImExportDataEntry.TYPE_DATAGROUP)
            {
            	setIcon(xmlIcon);
            }
            else if(entry.getType() == ImExportDataEntry.TYPE_ATTRIBUTE)
            {
            	setIcon(decIcon);
            }
            else
            {
            	setIcon(xmlIcon);
            }
        } 
        else
        {
        	if(row == 0)
	        	setIcon(rootIcon);
	        else
	        	setIcon(xmlIcon);
        }
        
        return this;
	}
}
