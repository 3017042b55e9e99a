/*
 * Modal-capable dialog that lists every updateable datasource through a DataCacheUpdatePanel and
 * offers two buttons: one starts the update of all listed datasources, the other disposes the
 * dialog. It is packed to 640 by 800 and centred on the screen during construction.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DataCacheUpdateDialog extends JDialog {
	
	/**
	 * Built as a field initialiser, so the datasource list is loaded while the dialog is
	 * constructed, before init runs.
	 */
	private DataCacheUpdatePanel updatePanel = new DataCacheUpdatePanel();
	
	private JPanel controlPanel = new JPanel();
	
	private JButton updateButton = new JButton();
	private JButton cancelButton = new JButton();
	
	public DataCacheUpdateDialog(JFrame frame, String title, boolean modal) {
		// The null GraphicsConfiguration lets the dialog use the default screen configuration.
		super(frame, title, modal, null);
	    try {
	      init();
	    }catch (Exception ex) {
	      new ErrorHandler(ex).show();
	    }
	}
	
	private void init() throws Exception {
		this.setLayout(new BorderLayout());
			
		controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 1));
		
		updateButton.setText(ExsoFormSession.translator.translate("Aktualisieren"));
		
		updateButton.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		    	  // Each press starts a new update of every row in the panel.
		    	  updatePanel.executeUpdate();
		      }
		});
		
		cancelButton.setText(ExsoFormSession.translator.translate("Schließen"));
		
		cancelButton.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		        dispose();	
		      }
		});
		
		controlPanel.add(updateButton);
		controlPanel.add(cancelButton);
		
		this.add(updatePanel, BorderLayout.CENTER);
		this.add(controlPanel, BorderLayout.SOUTH);
		
		this.setPreferredSize(new Dimension(640,800));
		
		this.pack();

	    // center Frame
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // getSize returns a copy, so clamping it only changes the position maths, not the dialog;
	    // e.g. 640x800 on a 1366x768 screen clamps the height to 768 and places the dialog at
	    // (363, 0), never off-screen.
	    Dimension frameSize = this.getSize();
	    if (frameSize.height > screenSize.height) {
	      frameSize.height = screenSize.height;
	    }
	    if (frameSize.width > screenSize.width) {
	      frameSize.width = screenSize.width;
	    }
	    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
}
