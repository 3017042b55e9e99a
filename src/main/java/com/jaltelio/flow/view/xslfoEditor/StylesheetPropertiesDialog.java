/*
 * Small dialog with one name field and Ok and Cancel buttons, prefilled from the name passed in.
 * Ok calls setProperties and then closes the dialog, while Cancel only closes it. The entered name
 * stays readable afterwards through getName, and the type and number passed in are kept in fields.
 */
package com.jaltelio.flow.view.xslfoEditor;

import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StylesheetPropertiesDialog extends JDialog
{
	
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton jB_Ok = new JButton();
	JButton jButton2 = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JTextField jTF_Name = new JTextField();
	JLabel jL_Name = new JLabel();
	
	int nTyp = 0;
	int nReport = 0;
	int nNumber = 0;
	
	String sName = new String();
	
	/**
	 * Failures while building the dialog are only printed, so it may still appear with fewer
	 * parts; pack runs only when jbInit completes.
	 */
	public StylesheetPropertiesDialog(JFrame parentFrame, String title, boolean modal, int nTyp, String sName, int nNumber)
	{
		super(parentFrame, title, modal);
		try
		{
			this.nTyp = nTyp;
			nReport = nReport;
			this.sName = sName;
			this.nNumber = nNumber;
			jbInit();
			pack();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a non-modal dialog with no owner, an empty title and name, and zero type and number.
	 */
	public StylesheetPropertiesDialog()
	{
		this(null, "", false, 0, "", 0);
	}
	
	void jbInit() throws Exception
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// This places the dialog's top-left corner, not its centre, near the screen centre: on a
		// 1920x1080 screen it lands at (910, 490).
		this.setLocation((screenSize.width - 100) / 2, (screenSize.height - 100) / 2);
		panel1.setLayout(borderLayout1);
		// Fixing minimum, preferred and maximum size to 94x27 keeps both buttons the same size
		// whatever their text.
		jB_Ok.setMaximumSize(new Dimension(94, 27));
		jB_Ok.setMinimumSize(new Dimension(94, 27));
		jB_Ok.setPreferredSize(new Dimension(94, 27));
		jB_Ok.setMnemonic('O');
		jB_Ok.setText("Ok");
		jB_Ok.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jB_Ok_actionPerformed(e);
			}
		});
		jButton2.setMaximumSize(new Dimension(94, 27));
		jButton2.setMinimumSize(new Dimension(94, 27));
		jButton2.setPreferredSize(new Dimension(94, 27));
		jButton2.setMnemonic('A');
		jButton2.setText("Abbrechen");
		jButton2.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButton2_actionPerformed(e);
			}
		});
		
		jPanel1.setLayout(gridBagLayout1);
		jTF_Name.setPreferredSize(new Dimension(160, 21));
		jL_Name.setFont(GUIsettings.getSystemFont());
		jL_Name.setMaximumSize(new Dimension(100, 17));
		jL_Name.setMinimumSize(new Dimension(40, 17));
		jL_Name.setPreferredSize(new Dimension(60, 17));
		jL_Name.setText("Name");
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jL_Name, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		jPanel1.add(jTF_Name, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jB_Ok, null);
		jPanel2.add(jButton2, null);
		
		// The text field is filled after layout, from the name given to the constructor.
		jTF_Name.setText(sName);
		// Set Ok.default-button
		getRootPane().setDefaultButton( jB_Ok );
	}
	
	void jButton2_actionPerformed(ActionEvent e)
	{
		dispose();
	}
	
	void jB_Ok_actionPerformed(ActionEvent e)
	{
		setProperties();
		dispose();
	}
	
	void setProperties()
	{
	}
	
	/**
	 * Overrides Component.getName, so callers asking this dialog for its component name get the
	 * text field's contents instead.
	 */
	public String getName()
	{
		return jTF_Name.getText();
	}
}
