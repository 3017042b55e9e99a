/*
 * Lets the user choose one Datafield from a DataModel in a list and confirm with Ok, or leave with
 * Cancel or Escape. The caller fills the list with setDataModel, which also sizes and centres the
 * dialog, then shows it; after it closes, getOk reports whether Ok was pressed and
 * getSelectedDatafield returns the chosen field or null. The Ok flag is set only by the two
 * buttons; closing with Escape leaves it false.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DatafieldSelectDialog extends JDialog {

	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private FormFrame formFrame = null;
	
	/**
	 * Escape disposes the dialog without touching bOk, so it counts as a cancel.
	 */
	private KeyListener keyListener = new KeyListener() {

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				dispose();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			
		}

		@Override
		public void keyTyped(KeyEvent e) {
			
		}
	
	};
	
	private JScrollPane mainScrollPane = new JScrollPane();
	
	/**
	 * The JList shows each Datafield through its default cell renderer, which displays the
	 * object's toString text.
	 */
	private DefaultListModel datafieldListModel = new DefaultListModel<Datafield>();
	
	private JList datafieldList = new JList<Datafield>(datafieldListModel);
	
	private JPanel buttonsPanel = new JPanel();
	
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	
	/**
	 * Starts false; true only after Ok has been pressed.
	 */
	private boolean bOk = false;
	
	public DatafieldSelectDialog(FormFrame formFrame, String title, boolean modal) {
		super(formFrame, title, modal);
		
		try {
			this.formFrame = formFrame;
			
			init();
		}catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		this.setLayout(new BorderLayout());
		
		mainScrollPane.getViewport().add(datafieldList);
		
		add(mainScrollPane, BorderLayout.CENTER);
		
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		okButton.setText(translator.translate("Ok"));
		
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				bOk = true;
				DatafieldSelectDialog.this.dispose();
			}
			
		});
		
		
		okButton.setPreferredSize(new Dimension(94, 23));
		
		buttonsPanel.add(okButton);
		
		cancelButton.setText(translator.translate("Abbrechen"));
		
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				DatafieldSelectDialog.this.dispose();
				
			}
			
		});
		
		buttonsPanel.add(cancelButton);
		
		add(buttonsPanel, BorderLayout.SOUTH);
		
		// A JDialog's only direct child is its root pane, so this loop attaches the listener
		// there.
		Component[] allComponents = this.getComponents();
		
		for (int i = 0; i < allComponents.length; i++) {
			allComponents[i].addKeyListener(keyListener);
		}
		
		// Key events go to the focused component and do not pass to its parents, so the list,
		// which usually holds focus, needs its own listener for Escape to work.
		datafieldList.addKeyListener(keyListener);
	}
	
	public void setDataModel(DataModel dataModel) {
		// The local list shadows the JList field; only the list model is filled here. Entries are
		// appended without clearing, so a second call adds every field again.
		ArrayList<Datafield> datafieldList = dataModel.getDatafields();
		
		Iterator<Datafield> datafieldIterator = datafieldList.iterator();
		
		while (datafieldIterator.hasNext()) {
			Datafield datafield = datafieldIterator.next();
			
			datafieldListModel.addElement(datafield);
		}
		
		// Packing after filling sizes the dialog to the entries; centring must follow, because it
		// uses the packed size.
		pack();
		adjustLocation();
	}
	
	public boolean getOk() {
		return bOk;
	}
	
	public Datafield getSelectedDatafield() {
		// An index of -1 means nothing is selected, which returns null even after Ok.
		if (datafieldList.getSelectedIndex() > -1) {
			return (Datafield)datafieldList.getSelectedValue();
		}
		
		return null;
	}
	
	/**
	 * Clamps a copy of the size to the screen so the computed position is never negative, then
	 * centres; e.g. 300x200 on 1920x1080 gives (810, 440).
	 */
	private void adjustLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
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
