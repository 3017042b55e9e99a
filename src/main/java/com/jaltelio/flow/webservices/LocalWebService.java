package com.jaltelio.flow.webservices;

import com.jaltelio.form.utilities.SystemUtilities;

import javax.xml.ws.Endpoint;

public class LocalWebService {
	private Endpoint endpoint ;

    public LocalWebService()
    {
        String hostIP = new String("/localhost");
        SystemUtilities systemUtilities = SystemUtilities.getInstance();
        String sPort = systemUtilities.getLocalPort();
        String serviceURL = new StringBuilder("http:/").append(hostIP).append(":").append(sPort).append("/localWeb").toString();

        System.out.println(new StringBuilder("local service ").append(serviceURL).append(" started.").toString());
		
		endpoint = Endpoint.create(new LocalWeb());
		endpoint.publish(serviceURL);
    }
}
