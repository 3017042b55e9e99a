/*
 * Shows the ObjectBrowserObjects held in dataVector inside a scroll pane, with the presentation
 * chosen by a style number. Every change of style or of the collection calls refresh. refresh
 * discards all children and builds a new scroll pane, list, model and renderer from dataVector, so
 * selection and scroll position are rebuilt from scratch each time.
 */
package com.jaltelio.swingx.objectBrowser;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel, das ObjectBrowserObjects je nach Stil als kurze oder erweiterte Liste anzeigt
 *
 */
public class ObjectBrowserPanel
	extends JPanel
{
	/**
	 * Defaults to 0, which is STYLE_SHORTLIST.
	 */
	protected int			nStyle			= 0;
	
	protected BorderLayout	mainLayout		= new BorderLayout();
	protected JScrollPane	scrollPane		= null;
	
	protected Vector 		dataVector 	= new Vector();
	
	public static int	STYLE_SHORTLIST		= 0;
	public static int	STYLE_EXTENDEDLIST	= 1;
	public static int	STYLE_TABLE			= 2;
	public static int	STYLE_DETAILPANEL	= 3;
	
	public ObjectBrowserPanel() {
		super();
		this.setLayout(mainLayout);
	}
	
	public void setStyle(int nStyle) {
		this.nStyle	= nStyle;
		this.refresh();
	}
	
	public int getStyle() {
		return this.nStyle;
	}
	
	/**
	 * The scroll pane must exist before the init methods run, because initList places the list in
	 * its viewport; repaint and validate then lay out the new children.
	 */
	public void refresh() {
		this.removeAll();
		
		scrollPane		= new JScrollPane();
		this.add(scrollPane, BorderLayout.CENTER);
		
		// Both list styles share initList, which chooses the renderer from nStyle.
		if(nStyle==STYLE_SHORTLIST || nStyle==STYLE_EXTENDEDLIST) {
			initList();
		} else if(nStyle==STYLE_TABLE) {
			initTable();
		} else if(nStyle==STYLE_DETAILPANEL) {
			initPanel();
		}
		
		this.repaint();
		this.validate();
	}
	
	private void initList() {
		DefaultListModel dataModel		= new DefaultListModel();
		JList dataList					= new JList(dataModel);

		if(nStyle==STYLE_SHORTLIST) {
			ShortListRenderer shortListRenderer	= new ShortListRenderer();
			dataList.setCellRenderer(shortListRenderer);
			
		} else if(nStyle==STYLE_EXTENDEDLIST) {
			ExtendedListRenderer extendedListRenderer			= new ExtendedListRenderer();
			dataList.setCellRenderer(extendedListRenderer);
		}
		
		// Adding to the viewport makes the list the scroll pane's view.
		scrollPane.getViewport().add(dataList, BorderLayout.CENTER);
		
		this.fillList((DefaultListModel) dataList.getModel());
	}
	
	private void initTable() {
		Object[] oRowNames	= { "", "ID", "Name", "Beschreibung", "Art" };
	}
	
	private void initPanel() {
	}
	
	/**
	 * Copies dataVector into the model in order; the cast throws ClassCastException for any
	 * element that is not an ObjectBrowserObject, although addObject admits only that type.
	 */
	private void fillList(DefaultListModel listModel) {
		Iterator iData = dataVector.iterator();
		while(iData.hasNext()) {
			listModel.addElement((ObjectBrowserObject) iData.next());
		}
	}
	
	private void fillTable() {
	}
	
	private void fillPanel() {
	}
	
	/**
	 * Each add triggers a full rebuild.
	 */
	public void addObject(ObjectBrowserObject object) {
		this.dataVector.add(object);
		this.refresh();
	}
	
	/**
	 * Each remove also triggers a full rebuild; removal uses equals and drops only the first
	 * match.
	 */
	public void removeObject(ObjectBrowserObject object) {
		this.dataVector.remove(object);
		this.refresh();
	}
}
