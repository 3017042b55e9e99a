/*
 * Shows a fixed HTML notice, a scrollable PanelList with one IndexObjectComparatorPanel per
 * comparator, and OK and cancel buttons. The expected order is to construct the dialog, call
 * addIndexObjectComparator for each comparator, show it, and then read getOk() and
 * getFormUIDsToBlock(). Both buttons set bOk before disposing, so the value is final once a modal
 * show returns.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.flow.utilities.IndexObjectComparator;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class IndexObjectComparisonDialog extends JDialog {
	// instance variables
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	private JFrame parentFrame = null;
	private InformationPane infoPane = new InformationPane();
	private JPanel buttonsPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JPanel mainPanel = new JPanel();
	private boolean bOk = false;
	private JScrollPane panelScrollPane = new JScrollPane();
	private PanelList panelList = new PanelList();

	/**
	 * Construktor
	 * 
	 * @param frame
	 * @param title
	 * @param modal
	 */
	public IndexObjectComparisonDialog(JFrame frame, String title, boolean modal) {
		super(frame, title, modal);
		parentFrame = frame;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		this.setLayout(new BorderLayout());
		// INFO panel
		infoPane.setText("<html><body><font face=\"Sans-Serif\" size=4><b>\u00dcberschreiben neuerer Version</b><font><br><font face=\"Sans-Serif\" size=3>Die <b>Vorgangsversion auf dem Server scheint neuer zu sein als die lokale</b> Version.<br/>Bitte <b>pr\u00fcfen Sie</b>, ob die Server-Version mit der lokalen Version <b>\u00fcberschrieben</b> werden soll.</font></body></html>");
		this.add(infoPane, BorderLayout.NORTH);

		// Buttonspanel
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		okButton.setText(translator.translate(parentFrame, "Ok"));
		okButton.setPreferredSize(new Dimension(87, 23));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bOk = true;
				IndexObjectComparisonDialog.this.dispose();
			}
		});
		buttonsPanel.add(okButton);
		cancelButton.setText(translator.translate(parentFrame, "Abbrechen"));
		cancelButton.setPreferredSize(new Dimension(87, 23));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				IndexObjectComparisonDialog.this.dispose();

			}
		});
		buttonsPanel.add(cancelButton);
		this.add(buttonsPanel, BorderLayout.SOUTH);

		// main panel
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(panelScrollPane, BorderLayout.CENTER);
		panelScrollPane.getViewport().add(panelList);
		this.add(mainPanel, BorderLayout.CENTER);
		panelScrollPane.setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor()));
		
		// button für ENTER-Taste
		this.getRootPane().setDefaultButton(okButton);

		// A fixed preferred size keeps the dialog at 480×400 even though rows are added after
		// pack. The scroll pane absorbs any overflow.
		this.getRootPane().setPreferredSize(new Dimension(480, 400));
		this.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// The size is capped to the screen only for positioning, so a dialog taller than the
		// screen still gets a top edge of 0 rather than a negative one. For example, 400 on a
		// 300-pixel-high screen gives y = 0. The dialog itself is not resized.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

	}
	
	public void addIndexObjectComparator(IndexObjectComparator comparator) {
		IndexObjectComparatorPanel comparatorPanel = new IndexObjectComparatorPanel(comparator);
		// Gives the new row a reference to the list it joins before it is added.
		comparatorPanel.setPanelList(panelList);
		panelList.add(comparatorPanel);
	}
	public boolean getOk() {
		return bOk;
	}
	
	/**
	 * Collects, in panel order, the ids of rows left at don't-send. It skips non-comparator
	 * components. The result does not depend on bOk, and it can contain null for a row whose
	 * comparator had neither object.
	 */
	public ArrayList<String> getFormUIDsToBlock() {
		ArrayList<String> uidList = new ArrayList<String>();
		
		Component[] allComponents = panelList.getComponents();
		for (Component comp : allComponents) {
			if (comp instanceof IndexObjectComparatorPanel) {
				IndexObjectComparatorPanel comparatorPanel = (IndexObjectComparatorPanel) comp;
				if (!comparatorPanel.getSendInfo()) {
					uidList.add(comparatorPanel.getFormUID());
				}
			}
		}
		
		return uidList;
	}
}
