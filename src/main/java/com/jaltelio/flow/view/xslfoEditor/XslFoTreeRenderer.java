/*
 * Renders each tree row from one shared panel holding an icon, a bold element name, a wrapping
 * text area and a grey summary label, rewriting all of them on every call before returning the
 * same panel. For a NameNode wrapping a JDOM element, the text area shows a short description: the
 * name or first attribute for xsl elements, and key attributes, text and break settings for fo
 * elements. For fo elements the summary label also lists font and alignment attributes. Any other
 * value is shown by its string with " (!)" appended. While painting, the renderer records which
 * rows are drawn expanded and which row was last drawn selected, readable through getStatus and
 * getSelection.
 */
package com.jaltelio.flow.view.xslfoEditor;

import com.jaltelio.swingx.GUIsettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * visualize JDOM nodes/elements in a tree hierarchy
 * with textArea, panels for wordwrap in each cell
 * and overwrite layout of Swing components
 */
public class XslFoTreeRenderer extends DefaultTreeCellRenderer
{
	/**
	 * JLabels for XML name and attribute(s) and a JTextArea for element content
	 */
	protected JLabel label = new JLabel();
	/**
	 * Shows the element's description; with wrapping on it gets 40 columns, so long text breaks
	 * into lines and the row grows in height.
	 */
	protected JTextArea textArea = new JTextArea();
	/**
	 * Grey label listing an fo element's font and alignment attributes; its text and border are
	 * cleared on every call.
	 */
	protected JLabel label3 = new JLabel();
	protected JLabel icon = new JLabel();
	private Component strut = Box.createHorizontalStrut(4);
	  private JPanel panel = new JPanel();;
	private JPanel iconpanel = new JPanel();;
	private JPanel textpanel = new JPanel();;
	FlowLayout FL_icon = new FlowLayout(FlowLayout.LEFT, 3, 0);
	FlowLayout FL_text = new FlowLayout(FlowLayout.LEFT, 3, 0);
	FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 0, 0);
	GridBagLayout gbl = new GridBagLayout();
	/**
	 * Row indices, as Integer, of rows last painted expanded, in the order they were first seen
	 * expanded.
	 */
	private LinkedList lStatus;
	/**
	 * Row number of the most recent row painted as selected; it is not cleared when the selection
	 * goes away.
	 */
	private int iSelection = 0;
	/**
	 * Namespace prefix of the cell being painted, set while building content and read afterwards
	 * to choose colours.
	 */
	private String sPrefix = new String();
	protected boolean bWrap = false;
	
	public XslFoTreeRenderer()
	{
		super();
		lStatus = new LinkedList();
		label.setFont(GUIsettings.getSystemFontBold());
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setMinimumSize(new Dimension(4, 17));
		label.setMaximumSize(new Dimension(400, 17));
		label3.setHorizontalAlignment(SwingConstants.LEFT);
		label3.setMinimumSize(new Dimension(4, 17));
		label3.setMaximumSize(new Dimension(200, 17));
		label3.setOpaque(true);
		panel.setBackground(UIManager.getColor("Tree.textBackground"));
		panel.setOpaque(true);
		panel.setLayout(fl);
		panel.setAlignmentY(0.0f);
		iconpanel.setLayout(FL_icon);
		textpanel.setBorder(BorderFactory.createEtchedBorder());
		textpanel.setLayout(FL_text);
		textpanel.setAlignmentY(1.0f);
		label.setAlignmentY(0.0f);
		iconpanel.setBackground(UIManager.getColor("Tree.textBackground"));
		panel.add(iconpanel);
		iconpanel.add(icon);
		panel.add(strut);
		panel.add(textpanel);
		textpanel.add(label);
		textpanel.add(textArea);
		panel.add(label3);
	}
	
	/**
	 * if no word wrap, there's no correct height calculation
	 */
	public void setWrapMode(boolean bWrap)
	{
		this.bWrap = bWrap;
		// Zero columns lets the text area's preferred width follow its text instead of a fixed
		// column count.
		if (bWrap) textArea.setColumns(40);
		else textArea.setColumns(0);
	}
	
	public LinkedList getStatus()
	{
		return lStatus;
	}
	
	public int getSelection()
	{
		return iSelection;
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded
			, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		String sValue = value.toString();
		// Boxing the row makes contains and indexOf match by value; lStatus.remove(nIndex) below
		// then removes by the position found, not by the row number.
		Integer iRow = new Integer(row);
		if (expanded)
		{
			try
			{
				// A row is appended once when it is painted expanded; the
				// else branch removes it once it is painted collapsed.
				if (!lStatus.contains(iRow)) lStatus.addLast(iRow);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				// Every copy of the row is removed, so collapsing clears it even if duplicates
				// entered the list.
				while (lStatus.indexOf(iRow)>-1)
				{
					int nIndex = lStatus.indexOf(iRow);
					lStatus.remove(nIndex);
				}
			}
			catch (Exception e)
			{
			}
		}
		// Unselected rows leave iSelection unchanged.
		if (selected) iSelection = row;
		
		try
		{
			// Because the same components serve every row, text, columns, sizes and label3's text
			// and border are reset here so nothing from the previous row carries over.
			textArea.setText("");
			if (bWrap) textArea.setColumns(40);
			textArea.setFont(GUIsettings.getSystemFont());
			textArea.setOpaque(false);
			textArea.setLineWrap(bWrap);
			textArea.setWrapStyleWord(true);
			textArea.setMinimumSize(new Dimension(4,17));
			textArea.setMaximumSize(new Dimension(800,500));
			label.setMinimumSize(new Dimension(4, 17));
			label.setMaximumSize(new Dimension(600, 17));
			label3.setHorizontalAlignment(SwingConstants.LEFT);
			label3.setMinimumSize(new Dimension(4, 17));
			label3.setMaximumSize(new Dimension(400, 17));
			label3.setOpaque(true);
			label3.setText("");
			label3.setForeground(new Color(108,108,108));
			label3.setBorder(null);
			String s = new String();
			// The vertical gap stays 0 for cells that fail below and becomes 1 once an element's
			// content is set.
			fl.setVgap(0);
			try
			{
				// The result is discarded; the cast on the next line throws for values that are
				// not NameNode, and the inner catch then marks the cell.
				new NameNode(value);
				JDOMNode jdm = (JDOMNode) ((NameNode)value).getUserObject();
				Element e = (Element) jdm.getNode();
				label.setText(e.getQualifiedName());
				// Elements without a prefix match neither branch below and show an empty
				// description.
				sPrefix = e.getNamespacePrefix();
				if (sPrefix.equals("xsl"))
				{
					Attribute a = e.getAttribute("name");
					try
					{
						// A missing name attribute gives a null whose exception is swallowed,
						// leaving s empty.
						s = a.getValue().trim();
					}
					catch (Exception e1)
					{
					}
					if (s.length()<1)
					{
						List lAtt = e.getAttributes();
						Iterator iAtt = lAtt.iterator();
						// Only the first attribute is shown, as name and value: for select="@x"
						// the text is "select @x".
						if (iAtt.hasNext())
						{
							a = (Attribute) iAtt.next();
							s = a.getValue();
							s = a.getName() + " " + s;
						}
					}
				}
				else if (sPrefix.equals("fo"))
				{
					String sFont = new String();
					String sFontAttribute = new String();
					String sFontFamily = new String();
					String sFontSize = new String();
					int nBold = Font.PLAIN;
					// Each attribute block below throws on a missing attribute and is skipped;
					// present values are joined into sFont with ", ".
					try
					{
						Attribute fa = e.getAttribute("font-family");
						sFontFamily = fa.getValue();
						sFontAttribute = fa.getValue();
						sFont += sFontAttribute;
					}
					catch (Exception e1)
					{
					}
					try
					{
						Attribute fa = e.getAttribute("font-size");
						sFontSize = fa.getValue();
						sFontAttribute = fa.getValue();
						if (sFont.length()>0) sFont += ", " + sFontAttribute;
						else sFont += sFontAttribute;
					}
					catch (Exception e1)
					{
					}
					try
					{
						Attribute fa = e.getAttribute("font-weight");
						sFontAttribute = fa.getValue();
						// Any weight containing "bold" in any case draws label3 bold when
						// wrapping; weights and styles equal to "normal" are left out of the list.
						if (sFontAttribute.toLowerCase().indexOf("bold")>-1) nBold = Font.BOLD;
						if (sFontAttribute.compareTo("normal")!=0)
						{
							if (sFont.length()>0) sFont += ", " + sFontAttribute;
							else sFont += sFontAttribute;
						}
					}
					catch (Exception e1)
					{
					}
					try
					{
						Attribute fa = e.getAttribute("font-style");
						sFontAttribute = fa.getValue();
						if (sFontAttribute.compareTo("normal")!=0)
						{
							if (sFont.length()>0) sFont += ", " + sFontAttribute;
							else sFont += sFontAttribute;
						}
					}
					catch (Exception e1)
					{
					}
					try
					{
						Attribute fa = e.getAttribute("text-align");
						sFontAttribute = fa.getValue();
						if (sFont.length()>0) sFont += ", " + sFontAttribute;
						else sFont += sFontAttribute;
					}
					catch (Exception e1)
					{
					}
					String sBreak = new String();
					// Example: font-family sans-serif, font-size 10pt and font-weight bold give
					// the text " sans-serif, 10pt, bold ".
					if (sFont.length()>0)
					{
						label3.setBorder(BorderFactory.createEtchedBorder());
						if (bWrap)
						{
							// sans-serif is mapped to Java's logical SansSerif family; other
							// family names go to Font unchanged.
							if (sFontFamily.equals("sans-serif")) sFontFamily = "SansSerif";
							int nFontSize = 11;
							// Only sizes ending in pt are parsed: "10pt" gives 10, while "12.5pt"
							// or "1em" fall back to 11.
							if (sFontSize.endsWith("pt"))
							{
								sFontSize = sFontSize.substring(0, sFontSize.length()-2);
								try
								{
									nFontSize = Integer.parseInt(sFontSize);
								}
								catch (Exception ex)
								{
									nFontSize = 11;
								}
							}
							label3.setFont(new Font(sFontFamily, nBold, nFontSize));
						}
						else label3.setFont(GUIsettings.getSystemFont());
						// The spaces pad the text inside the etched border.
						sFont = " " + sFont + " ";
						label3.setText(sFont);
						label3.repaint();
					}
					// These fo elements show a key attribute; a missing one leaves the text empty.
					if (e.getQualifiedName().equals("fo:table-column"))
					{
						Attribute a = e.getAttribute("column-width");
						s = a != null ? "width " + a.getValue() : "";
					}
					else if (e.getQualifiedName().equals("fo:simple-page-master")||e.getQualifiedName().equals("fo:page-sequence-master"))
					{
						Attribute a = e.getAttribute("master-name");
						s = a != null ? "master-name " + a.getValue() : "";
					}
					else if (e.getQualifiedName().equals("fo:page-sequence")||e.getQualifiedName().equals("fo:conditional-page-master-reference"))
					{
						Attribute a = e.getAttribute("master-reference");
						s = a != null ? "master-reference " + a.getValue() : "";
						// page-position is optional
						Attribute a2 = e.getAttribute("page-position");
						String s2 = a2 != null ? "page-position " + a2.getValue() : "";
						// page-position is appended only when master-reference is present too,
						// giving for example "master-reference first page-position first".
						if (s.length()>0&&s2.length()>0) s += " " + s2;
					}
					else if (e.getQualifiedName().equals("fo:flow")||e.getQualifiedName().equals("fo:static-content"))
					{
						Attribute a = e.getAttribute("flow-name");
						s = a != null ? "flow-name " + a.getValue() : "";
					}
					else if (e.getQualifiedName().startsWith("fo:region"))
					{
						Attribute a = e.getAttribute("region-name");
						s = a != null ? "region-name " + a.getValue() : "";
					}
					else
					{
						try
						{
							// Other fo elements show their trimmed text, or the name attribute if
							// the text is empty.
							s = e.getText().trim();
						}
						catch (Exception ex)
						{
							s = new String("");
						}
						if (s.length()<1)
						{
							Attribute a = e.getAttribute("name");
							try
							{
								s = a.getValue();
							}
							catch (Exception e1)
							{
							}
						}
					}
					try
					{
						Attribute a = e.getAttribute("break-after");
						sBreak = a.getValue();
						// Break settings are appended after any description, for example "
						// break-after page".
						if (sBreak.length()>0) s += " break-after " + sBreak;
					}
					catch (Exception e1)
					{
					}
					try
					{
						Attribute a = e.getAttribute("break-before");
						sBreak = a.getValue();
						if (sBreak.length()>0) s += " break-before " + sBreak;
					}
					catch (Exception e1)
					{
					}
				}
				fl.setVgap(1);
				textArea.setText(s);
				textArea.repaint();
				// Adding label3 again moves it to the end of the panel, since AWT removes a
				// component from its parent before re-adding it.
				panel.add(label3);
				panel.setMinimumSize(new Dimension(600,24));
				panel.setMaximumSize(new Dimension(1200,600));
				// Descriptions of 99 characters or more get a 1000-pixel row instead of 600; the
				// height stays 24 unless wrapping recomputes it.
				if (s.length()<99) panel.setPreferredSize(new Dimension(600,24));
				else panel.setPreferredSize(new Dimension(1000,24));
				if (bWrap)
				{
					// With wrapping, the height follows the taller of the text area and label3,
					// plus 6: a 34-pixel text area and a 17-pixel label give 40.
					int nPrefHeight = (int) textArea.getPreferredSize().getHeight();
					int nPrefHeightText = (int) label3.getPreferredSize().getHeight();
					if (nPrefHeightText>nPrefHeight) nPrefHeight = nPrefHeightText;
					panel.setPreferredSize(new Dimension((int)panel.getPreferredSize().getWidth() + 2, nPrefHeight + 6));
				}
			}
			catch (Exception e)
			{
				// Clearing the prefix makes the colouring below treat the failed cell as non-fo.
				label.setText( sValue + " (!)" );
				sPrefix = "";
			}
		}
		catch( Exception ex )
		{
			label.setText( sValue + " (!)" );
		}
		
		// The icon is chosen from the label text and the selection state, so a marked label with "
		// (!)" is passed as it is.
		icon.setIcon(FOIcon.getIcon( label.getText(), selected ));
		panel.setOpaque(true);
		// On selected rows the name and text take selection colours while label3 takes the plain
		// label background.
		if( selected )
		{
			label.setBackground(UIManager.getColor("Tree.selectionBackground"));
			label.setForeground(UIManager.getColor("Tree.selectionForeground"));
			textpanel.setBackground(UIManager.getColor("Tree.selectionBackground"));
			textArea.setBackground(UIManager.getColor("Tree.selectionBackground"));
			textArea.setForeground(UIManager.getColor("Tree.selectionForeground"));
			label3.setBackground(UIManager.getColor("Label.background"));
		}
		else
		{
			label.setBackground(UIManager.getColor("Tree.textBackground"));
			label.setForeground(UIManager.getColor("Tree.textForeground"));
			// A marked cell has no prefix and takes the colours of a non-fo cell.
			if (sPrefix.equals("fo"))
			{
				textpanel.setBackground(UIManager.getColor("Label.background"));
				label3.setBackground(UIManager.getColor("Tree.textBackground"));
			}
			else textpanel.setBackground(new Color(218,218,255));
			textArea.setBackground(UIManager.getColor("Tree.textBackground"));
			textArea.setForeground(UIManager.getColor("Tree.textForeground"));
		}
		return panel;
	}
	
}
