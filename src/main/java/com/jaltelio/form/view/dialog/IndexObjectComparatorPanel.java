/*
 * Builds one row of the comparison dialog. It shows a comparator's local and server index objects
 * side by side, next to a pair of send and don't-send toggles. Don't-send starts selected. The
 * owning dialog reads the choice through getSendInfo() and the form id through getFormUID(). With
 * a null comparator both lists stay empty and the id stays null.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.flow.utilities.IndexObjectComparator;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.view.workbench.ui.ContentListCellRenderer;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JToggleButton;

public class IndexObjectComparatorPanel extends SelectablePanel {
	// instance variables
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	private IndexObjectComparator comparator = null;
	private JXLabel localLabel = new JXLabel();
	private DefaultListModel localModel = new DefaultListModel();
	private JList localList = new JList(localModel);
	private JXLabel serverLabel = new JXLabel();
	private DefaultListModel serverModel = new DefaultListModel();
	private JList serverList = new JList(serverModel);
	private ButtonGroup sendButtonGroup = new ButtonGroup();
	private JToggleButton sendButton = new JToggleButton();
	private JToggleButton dontSendButton = new JToggleButton();
	/**
	 * Taken from the server object's file name when one exists, otherwise from the local one, and
	 * null when neither exists.
	 */
	private String formUID = null;
			
	/**
	 * Construktor
	 */
	public IndexObjectComparatorPanel() {
		// Delegates with a null comparator, so the panel has layout only and no data.
		this(null);
	}
	
	/**
	 * Construktor
	 * 
	 * @param comparator
	 */
	public IndexObjectComparatorPanel(IndexObjectComparator comparator) {
		this.comparator = comparator;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		// Row 1 holds both labels in columns 0–1 and the toggles in columns 2–3. Row 2 holds the
		// two lists, which split the spare space evenly at a weight of 0.5 each.
		this.setPreferredSize(new Dimension(320,200));
		// layout constructor
		this.setLayout(new GridBagLayout());
		
		// local label & model
		localLabel.setText(translator.translate("Lokale Version"));
		localLabel.setFont(new Font(GUIsettings.getSystemFontName(),Font.PLAIN,14));
		localLabel.setForeground(PredefinedColors.COLOR_BLUE.getColor());
		localList.setCellRenderer(new ContentListCellRenderer());
		
		// server label & model
		serverLabel.setText(translator.translate("Server-Version"));
		serverLabel.setFont(new Font(GUIsettings.getSystemFontName(),Font.PLAIN,14));
		serverLabel.setForeground(PredefinedColors.COLOR_BLUE.getColor());
		serverList.setCellRenderer(new ContentListCellRenderer());
		
		// send/don't send buttons
		sendButton.setText(translator.translate("Senden"));
		sendButton.setForeground(PredefinedColors.COLOR_GREEN.getColor());
		sendButton.setMnemonic('S');
		dontSendButton.setText(translator.translate("nicht senden"));
		dontSendButton.setMnemonic('N');
		dontSendButton.setForeground(PredefinedColors.COLOR_RED.getColor());
		
		// add all components
		this.add(localLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, 
								new Insets(5,5,5,5), 1, 1));
		this.add(serverLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, 
								new Insets(5,5,5,5), 1, 1));
		this.add(localList, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5,
								GridBagConstraints.WEST,
								GridBagConstraints.BOTH, 
								new Insets(5,5,5,5), 1, 1));
		this.add(serverList, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.5,
								GridBagConstraints.WEST,
								GridBagConstraints.BOTH, 
								new Insets(5,5,5,5), 1, 1));
		this.add(sendButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, 
								new Insets(5,5,5,5), 1, 1));
		this.add(dontSendButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, 
								new Insets(5,5,5,5), 1, 1));
		
		// The group allows only one selected toggle. Preselecting don't-send means one of the two
		// is always chosen, so by default nothing is sent.
		sendButtonGroup.add(sendButton);
		sendButtonGroup.add(dontSendButton);
		dontSendButton.setSelected(true);
		
		// BORDER & mouse listener
		this.setBorder(BorderFactory.createMatteBorder(0,0,1,0,colorScheme.getBorderColor()));
		super.initMouseListener();
		
		showIndexObjects();
	}
	
	private void showIndexObjects() {
		// Each list receives at most one element.
		if (comparator != null) {
			ExsoFormContentIndexObject localObject = comparator.getLocalIndexObject();
			if (localObject != null) {
				localModel.addElement(localObject);
				formUID = localObject.getFileName();
			}
			ExsoFormContentIndexObject serverObject = comparator.getServerIndexObject();
			// Runs after the local branch, so the server file name wins when both exist. For
			// example, local "A" and server "B" give "B".
			if (serverObject != null) {
				serverModel.addElement(serverObject);
				formUID = serverObject.getFileName();
			}
		}
	}	
	
	public boolean getSendInfo() {
		// Reports only the send toggle; don't-send being selected is the only other possible
		// state.
		if (sendButton.isSelected()) {
			return true;
		}
		return false;
	}
	
	public String getFormUID() {
		return formUID;
	}
}
