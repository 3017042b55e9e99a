/*
 * Lists all updateable datasources as stacked DataCacheStatusPanel rows inside a scroll pane and
 * starts their updates together. The list is fetched once from DataCacheUtilities when the panel
 * is constructed; executeUpdate first loads business unit and employee names for each server
 * domain and then calls executeUpdate on each row.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.DataCacheStatusInfo;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DataCacheUpdatePanel extends JPanel {
	
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel contentPanel = new JPanel();
	
	DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
	private Vector<DataCacheStatusInfo> updateableSourcesVector = null;
	
	public DataCacheUpdatePanel() {
		try {
			init();
		}catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		this.setLayout(new BorderLayout());
		
		contentPanel.setOpaque(false);
		contentPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		
		scrollPane.getViewport().setBackground(SystemColor.window);
		scrollPane.getViewport().add(contentPanel);
		
		this.add(scrollPane, BorderLayout.CENTER);
		
		// Runs inside the constructor, so a failing fetch is reported there by ErrorHandler and
		// the panel is left empty.
		getUpdateableSources();
	}
	
	private void getUpdateableSources() throws Exception {
		updateableSourcesVector = cacheUtilities.getUpdateableDatasources();

		refresh();
	}
	
	/**
	 * Both stages report their own errors, so a failed name prefetch does not stop the datasource
	 * updates that follow.
	 */
	public void executeUpdate() {
		//Prefetch user and business unit list
		DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
		ConnectivityManager.getInstance();
		
		try {
			ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
			
			Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
			
			// For each server domain, business unit names are fetched before employee names; the
			// results are not kept here, and the first exception ends the loop for the remaining
			// domains.
			while (serverIterator.hasNext()) {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				
				String domainName = serverInfo.getDomain();
				serverUtilities.getBusinessUnitNames(domainName);
				serverUtilities.getEmployeesNames(domainName);
			}
		} catch (Exception ex) {
    		new ErrorHandler(ex).show();
    	}

		if (updateableSourcesVector != null) {
			try {
				
				Component[] component = contentPanel.getComponents();
				for (int i = 0; i < component.length; i++) {
					// The instanceof check skips any component that is not a status row.
					if (component[i] instanceof DataCacheStatusPanel) {
						((DataCacheStatusPanel)component[i]).executeUpdate();		
					}
				}
	
			}catch (Exception ex) {
				new ErrorHandler(ex).show();
			}	
		}
	}
	
	private void refresh() {
		// Clearing first means a second refresh replaces the rows instead of adding a duplicate
		// for each datasource.
		contentPanel.removeAll();
		
		Iterator<DataCacheStatusInfo> sourcesIterator = updateableSourcesVector.iterator();
		
		while (sourcesIterator.hasNext()) {
			DataCacheStatusInfo statusInfo = sourcesIterator.next();
			
			// setStatusInfo is called before the row is added, so every row can run executeUpdate.
			DataCacheStatusPanel statusPanel = new DataCacheStatusPanel();
			statusPanel.setStatusInfo(statusInfo);
			contentPanel.add(statusPanel);
		}
	}
	
}
