/*
 * Lets the user pick one entry from a list and writes it into the editor pane as the value of the
 * attribute fixed at construction. The list starts empty here; fillList is the hook that puts
 * entries into model1, called once during jbInit after the list model is attached. When the format
 * box is ticked, the chosen value is wrapped in an XSLT format-number call. That call is built
 * from the pattern box and a decimal-format name chosen from those the editor pane supplies.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * entry-panel for attribute
 */
public class JValueOfSelectPanel extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	JButton jB_Ok = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList jList_Select = new JList();
	XslFoEditorPane editorPane = null;
	String sValue = new String();
	String sAttribute = new String();
	DefaultListModel model1 = new DefaultListModel();
	DefaultComboBoxModel model2 = new DefaultComboBoxModel();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	JComboBox jCB_Dec = new JComboBox();
	JCheckBox jCB_Format = new JCheckBox();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JComboBox jCB_Pattern = new JComboBox();
	
	/**
	 * Any exception while building the panel is only printed; if getDecFormats fails, for example
	 * with a null editorPane, the panel keeps the parts added so far and the decimal box stays
	 * empty.
	 */
	public JValueOfSelectPanel(XslFoEditorPane editorPane, String sAttribute, String sValue)
	{
		try
		{
			this.editorPane = editorPane;
			this.sAttribute = sAttribute;
			this.sValue = sValue;
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		jB_Ok.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
		jB_Ok.setMnemonic('N');
		jB_Ok.setText("Übernehmen");
		jB_Ok.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jB_Ok_actionPerformed(e);
			}
		});
		jList_Select.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
		jList_Select.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jList_Select.setVisibleRowCount(2);
		jPanel1.setLayout(borderLayout2);
		jCB_Format.setText("Dezimalformat");
		// These patterns use '.' for grouping and ',' for decimals, so format-number reads them
		// correctly only with a decimal format declaring those separators; the box is made
		// editable below so other patterns can be typed.
		jCB_Pattern.addItem("#.###.##0");
		jCB_Pattern.addItem("#.###.##0,00");
		jCB_Pattern.addItem("#.###.##0,00 %");
		jPanel2.setLayout(gridBagLayout1);
		this.setMinimumSize(new Dimension(245, 120));
		this.setPreferredSize(new Dimension(321, 160));
		jCB_Pattern.setEditable(true);
		this.add(jScrollPane1, BorderLayout.CENTER);
		this.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jCB_Format, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 0), 0, 0));
		jPanel2.add(jCB_Dec, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 5), 0, 0));
		jPanel2.add(jCB_Pattern, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 5), 0, 0));
		jPanel1.add(jB_Ok, BorderLayout.NORTH);
		jScrollPane1.getViewport().add(jList_Select, null);
		// The model must be attached before fillList runs so that entries added to model1 appear
		// in the list.
		jList_Select.setModel(model1);
		fillList();
		jCB_Dec.setModel(model2);
		String[] sDec = editorPane.getDecFormats();
		for (int i=0;i<sDec.length;i++) model2.addElement(sDec[i]);
	}
	
	/**
	 * overwrite!
	 */
	void fillList()
	{
	}
	
	/**
	 * Needs a selected list entry; with none, nothing is set.
	 */
	void jB_Ok_actionPerformed(ActionEvent e)
	{
		Object oSelected = jList_Select.getSelectedValue();
		if (oSelected == null) return;
		sValue = oSelected.toString();
		/**
		 * if "." found, cut off
		 */
		int nPunkt = sValue.lastIndexOf(".");
		// Only the text after the last dot is kept: "order.total" becomes "total", and a value
		// ending in a dot becomes empty.
		if (nPunkt>-1) sValue = sValue.substring(nPunkt+1, sValue.length());
		if (jCB_Format.isSelected())
		{
			String sPattern = jCB_Pattern.getSelectedItem().toString();
			// For value total, pattern #.###.##0,00 and decimal format d1 this gives
			// format-number(total,'#.###.##0,00','d1').
			sValue = "format-number("+sValue+",'" + sPattern + "','" + jCB_Dec.getSelectedItem().toString() + "')";
		}
		editorPane.setAttributeValue(sAttribute, sValue);
	}
	
}
