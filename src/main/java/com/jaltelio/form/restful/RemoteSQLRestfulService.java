/*
 * Gives callers a RESTEasy proxy for the remote SQL service on the server's public port, plus a
 * factory for restricted XStream instances meant for its replies. The constructor builds the
 * SSL-configured client, target and proxy at once. getInterface returns the proxy; close shuts the
 * client and nulls each reference. getReplyXStream is static and returns a new instance on each
 * call, so callers need no service object and share no XStream state.
 */
package com.jaltelio.form.restful;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.transport.restful.def.RemoteSQLRestful;
import com.jaltelio.transport.restful.def.URLBuilderRestful;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.ws.rs.client.WebTarget;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

public class RemoteSQLRestfulService {
	
	private RemoteSQLRestful remoteSQLRestful = null;
	private ResteasyClient client = null;
	private ResteasyWebTarget rtarget = null;
    private WebTarget target = null;
    private String webServiceIp;
    private String webServicePort;
    private ExsoFlowServerInfo serverInfo = null;
	
	public RemoteSQLRestfulService( ExsoFlowServerInfo newServerInfo ) {
		
		this.serverInfo = newServerInfo;
		try	{
			webServiceIp = "/" + this.serverInfo.getServerName();
		} catch( Exception e )	{
			webServiceIp = "/127.0.0.1";
		}
		try {
			webServicePort = this.serverInfo.getPublicPort( );
		} catch ( Exception e )	{
			webServicePort = "8080";
		}
			 
		createWebTarget( );
	}
	 
	/**
	 * An XStream for this service's replies. It starts from "no type allowed" and whitelists only
	 * nulls, primitives, arrays, basic value types, collections, maps, dates and the
	 * application's own package, so the XML can only build those classes.
	 */
	public static XStream getReplyXStream() {
		XStream xstream = new XStream();
		// Clears XStream's default permissions, so nothing is allowed until the lines below grant
		// it; later permissions are consulted before earlier ones.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, BigDecimal.class, BigInteger.class });
		// Hierarchy rules admit any subtype, so every Collection or Map implementation passes, and
		// so do Date subclasses such as java.sql.Timestamp.
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Date.class);
		// The double star covers com.jaltelio and all its subpackages; a single star would match
		// only one package level.
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**" });
		// Registered last, so it is consulted first and overrides the primitive permission, which
		// would otherwise also cover void and Void.
		xstream.denyTypes(new Class[] { void.class, Void.class });
		return xstream;
	}

	 /************************************************
	 *  This method returns the interface
	 *  for the restful services
	 ***********************************************/
	 public RemoteSQLRestful getInterface() {
		 return remoteSQLRestful;
	 }
	 
	 private void createWebTarget() {
		 try {
			ExsoResteasyClientBuilder clientBuilder = new ExsoResteasyClientBuilder( this.serverInfo );
			client = clientBuilder.build( );
			String targetURL = new URLBuilderRestful(2000).buildURL(this.serverInfo, URLBuilderRestful.URL_PORT.PUBLIC_PORT, "remoteSQL", true );
			target = client.target(targetURL);
			rtarget = (ResteasyWebTarget) target;
			remoteSQLRestful = rtarget.proxy( RemoteSQLRestful.class );
		 } catch (Exception e)	{
			new Hinweis( e.getCause( ) != null ? e.getCause( ).getMessage( ) : e.getMessage( ) ).show( );
		 }
	}
	
	public void close( ) {
		client.close( );
		client = null;
		target = null;
		rtarget = null;
		remoteSQLRestful = null;
	}
}
