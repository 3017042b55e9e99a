/*
 * Shows datasets and XML text as tabs in a dialog that has one close button. The constructor
 * builds the tab pane and the button bar. Callers then add XML tabs with addContent, or one
 * DatasetTable tab per map entry with setDatasetHashtable, which also re-packs and re-centres the
 * dialog. getOk tells whether the dialog was left through the close button.
 */
package com.jaltelio.flow.view.dialog;

import com.jaltelio.flow.utilities.XMLUtilities;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.XMLPanel;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.MutableAttributeSet;

import org.w3c.dom.Document;

public class DatasetDialog extends JDialog
{
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private Hashtable<String, Dataset> datasetHashtable = null;
	/**
	 * Stays false unless the close button was pressed; closing the window any other way leaves it
	 * false.
	 */
	private boolean bOk = false;
	
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel buttonsPanel = new JPanel();
	private JButton closeButton = new JButton();
	
	protected MutableAttributeSet tagAttributes;
	protected MutableAttributeSet elementAttributes;
	protected MutableAttributeSet characterAttributes;
	protected MutableAttributeSet cdataAttributes;

	protected Pattern partPattern;
	protected Pattern namePattern;
	protected Pattern attributePattern;
	protected Matcher partMatcher;
	protected Matcher nameMatcher;
	protected Matcher attributeMatcher;
	
	/**
	 * An exception while building the layout is shown through ErrorHandler rather than thrown, so
	 * the dialog is still returned, possibly without its controls.
	 */
	public DatasetDialog(JFrame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try {
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception
	{
		this.setLayout(new BorderLayout());
		this.add(tabbedPane, BorderLayout.CENTER);
		
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		closeButton.setText(translator.translate("Schließen"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set before dispose, so getOk already reports true once a modal setVisible call
				// returns to the caller.
				bOk = true;
				DatasetDialog.this.dispose();
			}
		});
		buttonsPanel.add(closeButton);
		this.add(buttonsPanel, BorderLayout.SOUTH);
		
		// This packs only the empty tab pane and the button bar. addContent does not pack again,
		// so XML tabs added later are not sized in unless something packs afterwards.
		this.pack();
		adjustLocation();
	}
	
	public void addContent(String title, Document document)
	{
		try {
			// The DOM is turned into text by XMLUtilities and passed to the String overload; if
			// this step fails, the error is shown and no tab is added.
			String sContent = XMLUtilities.getInstance().currentVersionToString(document);
			addContent(title, sContent);
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	public void addContent(String title, String text)
	{
		try {
			XMLPanel xmlPanel = new XMLPanel();
			xmlPanel.setText(text);
			xmlPanel.setPreferredSize(new Dimension(280, 200));
			tabbedPane.addTab(title, MyImage.getImageIcon("xml.gif"), xmlPanel);
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Adds one tab per entry, titled with its key and holding a DatasetTable filled from that
	 * entry's dataset. Tab order follows the Hashtable's key enumeration, not insertion order. The
	 * map must not be null, since keys() is called on it directly; an empty map adds no tabs but
	 * still re-packs.
	 */
	public void setDatasetHashtable(Hashtable<String, Dataset> datasetHashtable)
	{
		this.datasetHashtable = datasetHashtable;
		String sKey;
		Enumeration<String> keys = datasetHashtable.keys();
		while (keys.hasMoreElements()) {
			sKey = keys.nextElement();
			Dataset dataset = datasetHashtable.get(sKey);
			JPanel datasetPanel = new JPanel();
			datasetPanel.setLayout(new BorderLayout());
			JScrollPane datasetScrollPane = new JScrollPane();
			datasetScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
			DatasetTable datasetTable = new DatasetTable(dataset.getDatasource());
			// With auto-resize off, columns keep their own widths and a wide table scrolls
			// sideways in the scroll pane.
			datasetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			datasetTable.setDataset(dataset);
	        datasetScrollPane.getViewport().add(datasetTable);
	        datasetPanel.add(datasetScrollPane, BorderLayout.CENTER);
	        tabbedPane.addTab(sKey, MyImage.getImageIcon("table_open.gif"), datasetPanel);
		}
		this.pack();
		adjustLocation();
	}
	
	public boolean getOk()
	{
		return bOk;
	}
	
	/**
	 * Centres the dialog on the screen. A side longer than the screen is clamped only for this
	 * calculation, so that axis is placed at 0 but the dialog is not resized. Example: a 600x400
	 * dialog on a 1920x1080 screen goes to (660, 340).
	 */
	private void adjustLocation()
	{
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
