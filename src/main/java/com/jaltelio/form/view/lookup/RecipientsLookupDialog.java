/*
 * A borderless dialog that places a DistributionPanel above an Ok/Abbrechen button row and reports
 * which button closed it. Both buttons dispose the dialog, and only Ok sets the result flag to
 * true. A caller can preset the panel with setSelectedEntities, show the dialog, and then read
 * getOk and getSelectedEntities.
 */
package com.jaltelio.form.view.lookup;

import com.jaltelio.form.view.components.raw.DistributionPanel;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RecipientsLookupDialog extends JDialog {
	/**
	 * Resolved once per instance from the active GUI setting; it supplies the colour of the
	 * one-pixel root pane border set in init.
	 */
	private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JPanel mainPanel=new JPanel();
	private JPanel buttonsPanel=new JPanel();
	private JButton okButton=new JButton();
	private JButton cancelButton=new JButton();
	private DistributionPanel distributionPanel=new DistributionPanel();
	/**
	 * Starts false and only the Ok listener sets it true, so any other way of closing leaves getOk
	 * returning false.
	 */
	private boolean bOk=false;
	
	
	public RecipientsLookupDialog(JFrame frame, String title, boolean modal) {
		super(frame,title,modal);
		try {
			init();
		} catch(Exception ex) {
			// A failure in init is shown to the user rather than thrown, so the caller still gets
			// a dialog that may be only partly built.
			new ErrorHandler(ex).show();
		}
	}

	
	private void init() throws Exception {
		// With no window decorations, the line border on the root pane is the only visible frame
		// edge.
		this.setUndecorated(true);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setPreferredSize(new Dimension(600,300));
		this.getRootPane().setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor(),1));
		mainPanel.add(distributionPanel,BorderLayout.CENTER);
		mainPanel.add(buttonsPanel,BorderLayout.SOUTH);
		buttonsPanel.setLayout(new FlowLayout());
		okButton.setText("Ok");
		okButton.setMnemonic('O');
		okButton.setFocusPainted(false);
		okButton.setPreferredSize(new Dimension(94,21));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk=true;
				dispose();
			}		
		});
		buttonsPanel.add(okButton);
		cancelButton.setText("Abbrechen");
		cancelButton.setMnemonic('A');
		cancelButton.setFocusPainted(false);
		cancelButton.setPreferredSize(new Dimension(94,21));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk=false;
				dispose();
			}		
		});
		buttonsPanel.add(cancelButton);
		this.add(mainPanel,BorderLayout.CENTER);
		this.pack();
	}
	
	
	public boolean getOk() {
		return bOk;
	}
	
	
	/**
	 * Meant to be read after the dialog is disposed; it passes the panel's current selection
	 * straight through.
	 */
	public String getSelectedEntities() {
		return distributionPanel.getSelectedEntities();
	}
	
	
	public void setSelectedEntities(String selection) {
		distributionPanel.setSelectedEntries(selection);
	}
}
