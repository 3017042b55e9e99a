/*
 * Shows a scrollable list of font family names and reports the chosen name through getValue.
 * prepareContent fills the model once: first with three generic names, then, after the list is
 * already on screen, with the installed fonts, which are read on a worker thread and appended on
 * the event thread. setValue selects a matching entry when one exists. Pressing Enter or clicking
 * in the list notifies the inherited action listeners and then closes the owning properties
 * dialog, if one is set.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.ribbon.tools.FontListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontFamilyChooserPanel extends PropertiesEditorPanel {
	private JScrollPane fontScrollPane = new JScrollPane();
	private JList       fontList       = new JList();
	private DefaultListModel    fontModel      = new DefaultListModel();
	private FontListCellRenderer fontRenderer  = new FontListCellRenderer();
	
	/**
	 * Holds the last selection as text. String.valueOf turns a missing selection into the string
	 * "null", not a null reference.
	 */
	private String selectedFont = null;
	
public FontFamilyChooserPanel() {
	try {
		init();
	}
	catch(Exception ex) {
		new ErrorHandler(ex).show();
	}
}

private void init()
	throws Exception
{
	setLayout(new BorderLayout());
	this.setPreferredSize(new Dimension(280,280));
	
	fontList.setCellRenderer(fontRenderer);
	fontList.setModel(fontModel);
	
	fontScrollPane.getViewport().add(fontList);
	this.add(fontScrollPane, BorderLayout.CENTER);
	
	// Keeps selectedFont in step with the list, so getValue never has to read the list.
	fontList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			selectedFont = String.valueOf(fontList.getSelectedValue());
		}
	});
	
	fontList.addKeyListener(new KeyListener() {
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				fireAction();
			}
		}
		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	});
	
	// Every click fires, including a first single click. A JList changes its selection on press,
	// so selectedFont is already updated when the click arrives.
	fontList.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			fireAction();
		}
	});
}

public void prepareContent() {
	// A filled model means the content was already prepared, so repeated calls neither append the
	// installed fonts twice nor start another thread.
	if(fontModel.size() > 0) return;
	
	fontModel.addElement("sans-serif");
	fontModel.addElement("serif");
	fontModel.addElement("monospace");
	// Selecting the first entry runs the selection listener, so selectedFont starts as
	// "sans-serif".
	fontList.setSelectedIndex(0);
	
	// Reading the available fonts runs on a separate thread, which hands appending them to the
	// model to the event thread, so the panel opens without waiting for the full list.
	Thread fontThread = new Thread() {
		public void run() {
	        ArrayList<String> allAvailableFontsList = GUIsettings.getAvailableFonts();
		    Iterator<String> availableFontsIterator = allAvailableFontsList.iterator();

		    // All installed fonts are appended in one queued task on the event thread, because
		    // Swing models must only be changed there.
		    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					while(availableFontsIterator.hasNext()) {
						fontModel.addElement(availableFontsIterator.next());
					}
				}
		    });
		}
	};
	fontThread.start();
}

public void setValue(Object value) {
	selectedFont = String.valueOf(value);
	// If the value is not in the model (for example before the installed fonts have arrived),
	// indexOf gives -1 and the list selection is not moved to it. selectedFont still keeps the
	// given text, so getValue returns it anyway.
	int nIndex = fontModel.indexOf(value);
	fontList.setSelectedIndex(nIndex);
}

public Object getValue() {
	return selectedFont;
}

/**
 * Listeners receive null instead of an event, so they must not use the event argument. The dialog
 * is disposed only after every listener has run.
 */
private void fireAction() {
	Iterator<ActionListener> iListeners = super.getActionListeners().iterator();
	while(iListeners.hasNext()) {
		iListeners.next().actionPerformed(null);
	}
	if(this.getPropertiesDialog() != null) {
		this.getPropertiesDialog().dispose();
	}
}
}
