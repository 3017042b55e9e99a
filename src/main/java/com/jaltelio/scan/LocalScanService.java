package com.jaltelio.scan;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Endpoint;

public class LocalScanService {
    public static int defaultPort = 61103;
    private TrayIcon trayIcon = null;
	public LocalScanService (String... args) {
		String hostIP = new String("/localhost");
		Map<String, String> params = new HashMap<String, String>();
		for (String arg : args) {
			// Each argument is split at '=', so "-localPort=8080" maps "-localPort" to "8080". A
			// bare flag maps to null, and a repeated key keeps its last value.
			String[] parts = arg.split ("=");
			params.put (parts[0], (parts.length> 1) ? parts[1]:null);		
		}	
		
		String port = params.get("-localPort");
		
		// "http:/" + "/localhost" yields "http://localhost"
		String serviceURL = new StringBuilder ("http:/").append (hostIP).append(":").append ((port == null) ? defaultPort : port).append("/ScanService").toString();
		
        final Endpoint endpoint = Endpoint.create(new ScanServiceImpl());
        endpoint.publish (serviceURL);

        // The hook stops the endpoint on any normal JVM exit, including the System.exit call from
        // the tray menu.
        Runtime.getRuntime().addShutdownHook(new Thread() {
    		public void run () {            	
            	endpoint.stop();
            }
        });
        
        if (SystemTray.isSupported()) {
            PopupMenu serverMenu = new PopupMenu();          
            // Exceptions while building the info item are ignored, so the menu still gets its exit
            // item.
            try {
            	MenuItem infoItem = new MenuItem ("ExsoScanService " + serviceURL);
            	infoItem.setEnabled (false);
	            serverMenu.add(infoItem);
            	serverMenu.addSeparator();
            }
            catch (Exception e) {
            }
            MenuItem shutDownItem = new MenuItem ("Beenden");

            shutDownItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SystemTray tray = SystemTray.getSystemTray();
                    // trayIcon is assigned below, before the menu can be shown, so the listener
                    // removes the installed icon.
                    tray.remove(trayIcon);
                    System.exit(0);
                }
            });

            serverMenu.add (shutDownItem);
            trayIcon = new TrayIcon(MyImage.getImage ("exsoformiconvsm.png"));

            // get the SystemTray instance
            SystemTray tray = SystemTray.getSystemTray();
            trayIcon.setPopupMenu(serverMenu);
            // If the icon cannot be added, the service keeps running without it.
            try {
	            tray.add(trayIcon);
            }
            catch (Exception e) {
            }
        }
	}
}
