/*
 * Gives callers a RESTEasy proxy for the certificate service of the server described by an
 * ExsoFlowServerInfo. The constructor creates the client, target and proxy at once, and
 * getInterface hands out that proxy. close shuts the client and clears each reference, so
 * getInterface returns null afterwards. Unlike the sibling services, it builds with a plain
 * ResteasyClientBuilder, so no key material from the user's certificate folder is set up.
 */
package com.jaltelio.form.restful;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.transport.restful.def.CertificateRestful;
import com.jaltelio.transport.restful.def.URLBuilderRestful;

import javax.ws.rs.client.WebTarget;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

public class CertificateRestfulService {
	
	private CertificateRestful controlRestful = null;
	private ResteasyClient client = null;
    private WebTarget target = null;
    private ResteasyWebTarget rtarget = null;
    private String webServiceIp;
    private String webServicePort;
    private ExsoFlowServerInfo serverInfo = null;
		
	public CertificateRestfulService() {
		createWebTarget();
	}
	
	public CertificateRestfulService( ExsoFlowServerInfo newServerInfo ) {
		this.serverInfo = newServerInfo;
		try
		{
			webServiceIp = "/" + this.serverInfo.getServerName();
		} catch( Exception e )	{
			webServiceIp = "/127.0.0.1";
		}
		try
		{
			webServicePort = this.serverInfo.getCertificatePort();
		} catch( Throwable ex)	{
			webServicePort = "60104";
		}
				
		createWebTarget();
	}

	public CertificateRestful getInterface() {
		return controlRestful;
	}
	
	private void createWebTarget() {
		try {
			client = new ResteasyClientBuilder().build();
			// The URL points at the server's certificate port with the path segment cert.
			String targetURL = new URLBuilderRestful( 2000 ).buildURL( this.serverInfo, URLBuilderRestful.URL_PORT.CERTIFICATE_PORT, "cert", false );
			target = client.target( targetURL );
			rtarget = (ResteasyWebTarget) target;
	        controlRestful = rtarget.proxy(CertificateRestful.class);
		} catch ( Exception e) {
	        // Any failure leaves the proxy null, and only a Hinweis with the cause's message
	        // reports it.
	        new Hinweis( e.getCause() != null ? e.getCause().getMessage() : e.getMessage() ).show();
		}
	}
		
	public void close( ) {
		client.close( );
		client = null;
		target = null;
		rtarget = null;
		controlRestful = null;
	}
	
}
