/*
 * Draws each node of the data model tree: the default renderer first sets text, colours and icon,
 * then the node's user object picks text, font and icon. Entries show their qualified name; static
 * fields get the xml icon, groups a bold italic font with the xml icon, and data fields a bold
 * font with an icon chosen by data type.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.datamodel.StaticField;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

@SuppressWarnings({ "serial", "restriction" })
public class DataModelTreeRenderer extends DefaultTreeCellRenderer
{
	   // Static, so each image is loaded once and shared by every renderer instance.
	   private static ImageIcon
	    		rootIcon=MyImage.getImageIcon("mdt.gif"),
	    		xmlIcon=MyImage.getImageIcon("xml.gif"),
	    		stringIcon=MyImage.getImageIcon("textform.gif"),
	    		decIcon=MyImage.getImageIcon("decform.gif"),
	    		dateIcon=MyImage.getImageIcon("dateform.gif");
	   @Override
	   public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean sel,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) 
        {
        // Must come first, because it sets the values that the lines below then override.
        super.getTreeCellRendererComponent(
                        tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        Object userObject=node.getUserObject();
        // Reset on every call because the same component paints every cell, so a bold font from
        // one field would otherwise carry over to the next.
        setFont(GUIsettings.getSystemFont());
        if((userObject instanceof DataModelEntry) || (userObject instanceof Datafield))
        {
	        DataModelEntry entry=(DataModelEntry)userObject;
	        setText(entry.toQualifiedString());
	        if(userObject instanceof StaticField)
	        {
		         setIcon(xmlIcon);
	        }
	        else if(userObject instanceof Datafield)
	        {
		         setFont(GUIsettings.getSystemFontBold());
		         try
		         {
			        Datafield datafield=(Datafield)entry;
			        // A field of type TYPE_DATETIME gets the date icon. A type not listed here
			        // gets the xml icon, as does any exception thrown while reading the type.
			        if(datafield.getDataType()==Datafield.TYPE_STRING || datafield.getDataType()==Datafield.TYPE_MULTILINE_TEXT) setIcon(stringIcon);
			        else if(datafield.getDataType()==Datafield.TYPE_NUMBER || datafield.getDataType()==Datafield.TYPE_BIGDECIMAL || datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL) setIcon(decIcon);
			        else if(datafield.getDataType()==Datafield.TYPE_DATE || datafield.getDataType()==Datafield.TYPE_DATETIME) setIcon(dateIcon);
			        else setIcon(xmlIcon);
		        }catch(Exception ex){setIcon(xmlIcon);}
	        }
	        else if(userObject instanceof Datagroup)
	        {
		         setFont(GUIsettings.getSystemFontBoldItalic());
		         setIcon(xmlIcon);
	        }
	        else 
	        {
		        // Other entries keep the icon from the super call unless they sit on row 0.
		        if (row==0) setIcon(rootIcon);
		    }
        }
        else if (row==0) setIcon(rootIcon);
        else setIcon(xmlIcon);
        return this;
        
    }
}
