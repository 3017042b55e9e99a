/*
 * Draws each node of a folder tree as a two-line cell. An icon sits on the left and spans both
 * lines, the first line holds a bold name and an issue count, and the second line holds a
 * description. getTreeCellRendererComponent handles two kinds of node user object, workflow
 * folders or views and domain properties, and reuses one set of panels and labels held in fields,
 * wrapping them in a new outer panel on each call. Because those components are shared, each call
 * resets opacity, colours and borders before applying the selected, focused or mouse-over look.
 * setMouseOverRow stores the hovered row that later renders compare against.
 */
package com.jaltelio.form.model;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.view.ExsoFormFolderIcon;
import com.jaltelio.form.communications.ExsoFlowDomainProperties;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.view.components.raw.ExsoFlowIcon;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FolderRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Read once when the renderer is built, so every later render uses this scheme even if the
	 * GUIsettings scheme changes.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
    /**
     * These panels and labels are shared by every cell the tree paints, so any property not reset
     * in getTreeCellRendererComponent carries over from the previously rendered node.
     */
    private JPanel gridBagPanel = new JPanel();
    private JPanel firstLine = new JPanel();
    private JPanel secondLine = new JPanel();
    private JLabel iconLabel = new JLabel();
    private JXLabel label = new JXLabel();
    private JXLabel issueLabel = new JXLabel();
    private JXLabel descriptionLabel = new JXLabel();
    
    /**
     * Row that gets the mouse-over look; it starts at -1 and changes only through setMouseOverRow.
     */
    private int mouseOverRow = -1;
    
    private Icon fastConnectionIcon = null;
    private Icon slowConnectionIcon = null;
    private Icon disconnectedIcon = null;

	public FolderRenderer() 
	{
		GUIsettings.getScale();
	}

	/**
	 * Works in four steps: lay out the shared panels, reset shared colours, fill text, icon and
	 * sizes from the node's user object, then apply the selected or hovered look; a value that is
	 * not a DefaultMutableTreeNode yields an empty cell without an icon.
	 */
	@Override
	public Component getTreeCellRendererComponent(
							JTree tree,
							Object value,
							boolean selected,
							boolean expanded,
							boolean leaf,
							int row,
							boolean hasFocus) 
	{
		// All pixel sizes are multiplied by this and truncated by the int cast, e.g. 17 at scale
		// 1.5 gives 25.5, used as 25.
		double fScale = GUIsettings.getScale();
		
		// A fresh outer panel each call; adding the shared gridBagPanel to it takes that panel out
		// of the one returned last time, since a Swing component has only one parent.
		final JPanel nodePanel = new JPanel();
		nodePanel.setOpaque(false);
		gridBagPanel.setOpaque(false);
		iconLabel.setOpaque(false);
		// Opacity is cleared on every call so a highlight background set for a selected or hovered
		// row does not stay on the shared panels for the next node.
		firstLine.setOpaque(false);
		firstLine.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		secondLine.setOpaque(false);
		secondLine.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		secondLine.setMinimumSize(new Dimension((int) (17 * fScale), (int) (17 * fScale)));
				
		nodePanel.setLayout(new BorderLayout());
		gridBagPanel.setLayout(new GridBagLayout());
		nodePanel.add(gridBagPanel, BorderLayout.CENTER);
		
		// The icon takes column 0 across both rows with no weight, while the two text lines share
		// column 1, which takes all extra width through weightx 1 and horizontal fill.
		gridBagPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 2), 1, 1));
		gridBagPanel.add(firstLine, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 1, 1));
		gridBagPanel.add(secondLine, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 1, 1));
        
        // Cleared so a value that is not a DefaultMutableTreeNode shows no icon left from the
        // previous node.
        iconLabel.setIcon(null);
        
        Icon icon = null;
        
        // Default colours are restored here before the state checks below override them for
        // selected or hovered rows.
        label.setForeground(colorScheme.getControlForeground());
        descriptionLabel.setFont(GUIsettings.getSystemFont());
        descriptionLabel.setForeground(colorScheme.getControlForeground());
        
		if (value instanceof DefaultMutableTreeNode)
		{
			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (userObject instanceof ExsoFormFolderObject)
			{
				ExsoFormFolderObject folderObject = (ExsoFormFolderObject) userObject;
				String sIcon = null;
				// Only a collapsed, unselected folder uses the closed icon; a selected folder
				// shows the open one even when collapsed.
				if (!expanded && !selected)
					sIcon = folderObject.getFolderClosedIcon();
				else
					sIcon = folderObject.getFolderOpenIcon();
				
				String color = folderObject.getFolderOpenIcon();
				// views that are not server queries get an icon without server attributes
				int nServerAtts = 1;
				// A view's MongoQuery is dereferenced without a null check, so view folders must
				// carry one.
				if (folderObject.getFolderType() == ExsoFormFolderObject.TYPE_VIEW)
				{
					MongoQuery oldMongoQuery = folderObject.getMongoQuery();
					if (!oldMongoQuery.getServerQuery())
						nServerAtts = 0;
				}
				// The test ignores case and needs no dot, so a name ending in SVG matches, and a
				// null icon name would throw here. SVG icons are loaded at 24 scaled pixels, and
				// others are drawn by ExsoFormFolderIcon at 32 with its boolean matching the open
				// or closed choice above.
				if (sIcon.toLowerCase().endsWith("svg"))
				{
					Icon folderIcon = new ImageIcon(colorScheme.getSynchronousLoadingSvgImage(sIcon, new Dimension((int) (24 * fScale), (int) (24 * fScale))));
					icon = folderIcon;
				}
				else
				{
					if (!expanded && !selected)
						icon = new ExsoFormFolderIcon((int) (32 * fScale), (int) (32 * fScale), color, false, folderObject.getFolderType(), nServerAtts);
					else
						icon = new ExsoFormFolderIcon((int) (32 * fScale), (int) (32 * fScale), color, true, folderObject.getFolderType(), nServerAtts);
				}
	
				nodePanel.setOpaque(false);
				// These empty borders have the same 1-pixel widths as the matte borders used for
				// highlighting, so highlighting a row does not change its size; the missing bottom
				// and top edges join the two lines into one box.
				firstLine.setBorder(BorderFactory.createEmptyBorder(1, 1, 0, 1));
				secondLine.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
				String folderName = folderObject.getFolderName();
				label.setFont(GUIsettings.getSystemFontBold());
				label.setText(folderName);
				firstLine.add(label);
				issueLabel.setFont(GUIsettings.getSystemFontBold());
				// Counts show only if either is positive, as [open/total] when unread issues are
				// counted and [total] otherwise. For example, 3 open of 10 gives [3/10], and 0
				// open of 4 gives [0/4] in gray. Views take the counting flag from their
				// MongoQuery, and folders from themselves.
				if (folderObject.getOpenIssues() > 0 || folderObject.getTotalIssues() > 0)
				{
					if (folderObject.getOpenIssues() > 0)
						issueLabel.setForeground(colorScheme.getListSelectionForeground());
					else
						issueLabel.setForeground(PredefinedColors.COLOR_GRAY.getColor());
					if (folderObject.getIsView())
					{
						if (folderObject.getMongoQuery().getCountUnreadIssues())
						{
							issueLabel.setText(new StringBuilder("[")
										.append(String.valueOf(folderObject.getOpenIssues())).append("/")
									    .append(String.valueOf(folderObject.getTotalIssues()))
									    .append("]").toString());
						}
						else
						{
							issueLabel.setText(new StringBuilder("[").append(String.valueOf(folderObject.getTotalIssues())).append("]").toString());
						}
					}
					else
					{
						if (folderObject.getCountUnreadIssues())
							issueLabel.setText(new StringBuilder("[").append(String.valueOf(folderObject.getOpenIssues())).append("/")
												.append(String.valueOf(folderObject.getTotalIssues())).append("]").toString());
						else
							issueLabel.setText(new StringBuilder("[").append(String.valueOf(folderObject.getTotalIssues())).append("]").toString());
					}
				}					
				else
					issueLabel.setText("");
				// Added even with empty text so the shared label stays right after the name.
				firstLine.add(issueLabel);
				String folderDescription = folderObject.getFolderDescription();
				// An empty description still gets a scaled 17-pixel square preferred size so the
				// second line keeps its height.
				if (folderDescription != null && folderDescription.length() > 0)
				{
					descriptionLabel.setText(folderDescription);
					secondLine.add(descriptionLabel);
				}
				else
				{
					descriptionLabel.setText("");
					secondLine.setPreferredSize(new Dimension((int) (17 * fScale), (int) (17 * fScale)));
				}
				// With focus the row uses the selection colours and border colour, and without
				// focus it uses the control background and shadow border. Unselected rows are
				// highlighted only when row equals mouseOverRow; otherwise they stay transparent.
				if (selected)
				{
					if (hasFocus)
					{
						label.setForeground(colorScheme.getSelectionForeground());
						descriptionLabel.setForeground(colorScheme.getSelectionForeground());
						firstLine.setOpaque(true);
						firstLine.setBackground(colorScheme.getSelectionBackground());
						secondLine.setOpaque(true);
						secondLine.setBackground(colorScheme.getSelectionBackground());
						firstLine.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, colorScheme.getBorderColor()));
						secondLine.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, colorScheme.getBorderColor()));
					}					
					else
					{
						label.setForeground(colorScheme.getControlForeground());
						descriptionLabel.setForeground(colorScheme.getControlForeground());
						firstLine.setOpaque(true);
						firstLine.setBackground(colorScheme.getControlBackground());
						secondLine.setOpaque(true);
						secondLine.setBackground(colorScheme.getControlBackground());
						firstLine.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, colorScheme.getControlShadow()));
						secondLine.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, colorScheme.getControlShadow()));
					}
					secondLine.setMinimumSize(new Dimension((int) (17* fScale), (int) (17 * fScale)));
				}
				else if (row == mouseOverRow)
				{
					label.setForeground(colorScheme.getSelectionForeground());
					descriptionLabel.setForeground(colorScheme.getSelectionForeground());
					firstLine.setOpaque(true);
					firstLine.setBackground(colorScheme.getMouseOverBackground());
					secondLine.setOpaque(true);
					secondLine.setBackground(colorScheme.getMouseOverBackground());
					firstLine.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, colorScheme.getWindowBackground()));
					secondLine.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, colorScheme.getWindowBackground()));
				}
				// Width is the description's width plus 10 scaled pixels, e.g. 120 becomes 130 at
				// scale 1. Height is read back from secondLine, which returns the size last set on
				// it, such as 17 scaled after an empty description.
				secondLine.setPreferredSize(new Dimension(descriptionLabel.getPreferredSize().width + (int) (10 * fScale), secondLine.getPreferredSize().height));
			}
			else if (userObject instanceof ExsoFlowDomainProperties)
			{
				ExsoFlowDomainProperties domainProperties = (ExsoFlowDomainProperties) userObject;
				ExsoFlowServerInfo serverInfo = domainProperties.getServerInfo();
				// The icon is drawn from the domain's connection status, and serverInfo is used
				// without a null check.
				icon = new ExsoFlowIcon((int) (32 * fScale), (int) (32 * fScale), domainProperties.getConnectionStatus());
				nodePanel.setOpaque(false);
				firstLine.setBorder(BorderFactory.createEmptyBorder(1, 1, 0, 1));
				secondLine.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
				String domainName = serverInfo.getDomain();
				label.setFont(GUIsettings.getSystemFontBold());
				label.setText(domainName);
				firstLine.add(label);
				// The blank issue label and the description label are added although domains show
				// no count, keeping the folder cell's two-line layout.
				firstLine.add(issueLabel);
				issueLabel.setText("");
				secondLine.add(descriptionLabel);

				String serverName = serverInfo.getServerName();
				if (serverName != null && serverName.length() > 0)
				{
					descriptionLabel.setText(serverName);
					secondLine.setPreferredSize(new Dimension(descriptionLabel.getPreferredSize().width + (int) (10 * fScale), secondLine.getPreferredSize().height));
				}
				else
				{
					descriptionLabel.setText("");
					secondLine.setPreferredSize(new Dimension((int) (17 * fScale), (int) (17 * fScale)));
				}
				// Unlike folders, a focused domain row uses the mouse-over background with
				// control-coloured text, and a hovered domain row keeps its empty borders.
				if (selected)
				{
					if (hasFocus)
					{
						label.setForeground(colorScheme.getControlForeground());
						descriptionLabel.setForeground(colorScheme.getControlForeground());
						firstLine.setOpaque(true);
						firstLine.setBackground(colorScheme.getMouseOverBackground());
						secondLine.setOpaque(true);
						secondLine.setBackground(colorScheme.getMouseOverBackground());
						firstLine.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, colorScheme.getBorderColor()));
						secondLine.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, colorScheme.getBorderColor()));
					}					
					else
					{
						label.setForeground(colorScheme.getControlForeground());
						descriptionLabel.setForeground(colorScheme.getControlForeground());
						firstLine.setOpaque(true);
						firstLine.setBackground(colorScheme.getControlBackground());
						secondLine.setOpaque(true);
						secondLine.setBackground(colorScheme.getControlBackground());
						firstLine.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, colorScheme.getControlShadow()));
						secondLine.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, colorScheme.getControlShadow()));
					}
					secondLine.setMinimumSize(new Dimension((int) (17 * fScale), (int) (17 * fScale)));
				}
				else if (row == mouseOverRow)
				{
					label.setForeground(colorScheme.getControlForeground());
					descriptionLabel.setForeground(colorScheme.getControlForeground());
					firstLine.setOpaque(true);
					firstLine.setBackground(colorScheme.getMouseOverBackground());
					secondLine.setOpaque(true);
					secondLine.setBackground(colorScheme.getMouseOverBackground());
				}
			}
			// Set for both user-object types; a node whose user object is neither type ends with
			// no icon.
			iconLabel.setIcon(icon);
		}
		// The new nodePanel is returned instead of this renderer, so the inherited
		// DefaultTreeCellRenderer label is not what the tree paints.
		return nodePanel;
	}

	/**
	 * The stored row is compared with each rendered row, so a change shows only in cells painted
	 * afterwards.
	 */
	public void setMouseOverRow(int mouseOverRow) {
		this.mouseOverRow = mouseOverRow;
	}

}
