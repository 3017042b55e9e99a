/*
 * Gives callers a RESTEasy proxy for the public enterprise control service on the server's public
 * port. The constructor stores the server info and builds the SSL-configured client, target and
 * proxy in one go. getInterface returns that proxy; close shuts the client and nulls each
 * reference.
 */
package com.jaltelio.form.restful;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.transport.restful.def.PublicEnterpriseControlRestful;
import com.jaltelio.transport.restful.def.URLBuilderRestful;

import javax.ws.rs.client.WebTarget;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

public class PublicEnterpriseControlRestfulService {
	
	private PublicEnterpriseControlRestful publicEnterpriseControlRestful = null;
	private ResteasyClient client = null;
	private ResteasyWebTarget rtarget = null;
    private WebTarget target = null;
    private String webServiceIp;
    private String webServicePort;
    private ExsoFlowServerInfo serverInfo = null;
	
	public PublicEnterpriseControlRestfulService( ExsoFlowServerInfo newServerInfo ) {
		
		this.serverInfo = newServerInfo;
		try
		{
			webServiceIp = "/" + this.serverInfo.getServerName();
		} catch( Exception e )	{
			webServiceIp = "/127.0.0.1";
		}
		try
		{
			webServicePort = this.serverInfo.getPublicPort();
		} catch( Exception e)	{
			webServicePort = "8080";
		}
			 
		createWebTarget();
	}
	
	/************************************************
	 *  This method returns the interface
	 *  for the restful services
	 ***********************************************/
	public PublicEnterpriseControlRestful getInterface() {
		 return publicEnterpriseControlRestful;
	}
	 
	 private void createWebTarget() {
		 try {
			// The builder sets up the domain's SSL context in its own constructor, before build is
			// called.
			ExsoResteasyClientBuilder clientBuilder = new ExsoResteasyClientBuilder( this.serverInfo );
			client = clientBuilder.build( );
			
			// The path segment is publicEnterpriseControl, on the public port.
			String targetURL = 
				new URLBuilderRestful(2000).buildURL( 
					this.serverInfo, 
					URLBuilderRestful.URL_PORT.PUBLIC_PORT, 
					"publicEnterpriseControl", 
					true
				 );
			
			target = client.target(targetURL);
			rtarget = (ResteasyWebTarget) target;
			publicEnterpriseControlRestful = rtarget.proxy( PublicEnterpriseControlRestful.class );
		 } catch (Exception e)	{
			// Nothing is rethrown: the proxy stays null, and a Hinweis shows the cause's message
			// or the exception's own.
			new Hinweis( e.getCause() != null ? e.getCause().getMessage() : e.getMessage() ).show();
		 }
	}
	
	/**
	 * After close, getInterface returns null, and this instance cannot be reused, since the target
	 * is built only in the constructor.
	 */
	public void close( )	{
		client.close( );
		client = null;
		target = null;
		rtarget = null;
		publicEnterpriseControlRestful = null;
	}
}
