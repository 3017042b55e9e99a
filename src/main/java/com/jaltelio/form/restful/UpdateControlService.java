package com.jaltelio.form.restful;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.transport.restful.def.URLBuilderRestful;
import com.jaltelio.transport.restful.def.UpdateControlRestful;

import javax.ws.rs.client.WebTarget;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

/**
 * Wraps a RESTEasy client proxy for the update interface; the client is built once in the
 * constructor and is unusable after close().
 */
public class UpdateControlService {

	private UpdateControlRestful updateControlRestful = null;

	private ResteasyClient client = null;

	private WebTarget target = null;

	private ResteasyWebTarget rtarget = null;

	private String webServiceIp = null;

	private String webServicePort = null;

	private ExsoFlowServerInfo serverInfo = null;

	/**
	 * public constructor for this service
	 * 
	 * @param serverInfo
	 */
	public UpdateControlService(ExsoFlowServerInfo serverInfo) {
		// Setting the serverInfo globally
		this.serverInfo = serverInfo;
		// Trying to get the base IP-Address
		try {
			// The leading slash is kept in the stored value; a failure reading the server name
			// falls back to the loopback address.
			webServiceIp = "/" + this.serverInfo.getServerName();
		} catch (Exception ex) {
			webServiceIp = "/127.0.0.1";
		}
		// Trying to get the public port of the form-server
		try {
			// Falls back to port 8080 when the public port cannot be read.
			webServicePort = serverInfo.getPublicPort();
		} catch (Exception ex) {
			webServicePort = "8080";
		}
		// Creating WebTarget for access the restful interface
		createWebTarget();
	}

	/**
	 * private method to create the webTarget for the restful service
	 */
	private void createWebTarget() {
		// getting a instance of the resteasy client builder
		ExsoResteasyClientBuilder clientBuilder = new ExsoResteasyClientBuilder(serverInfo);
		// Building the client
		client = clientBuilder.build();
		// and the target
		String targetURL = new URLBuilderRestful(2000).buildURL(serverInfo, URLBuilderRestful.URL_PORT.PUBLIC_PORT,
				"update", true);
		// The cast below relies on the client being a RESTEasy client, whose targets are
		// ResteasyWebTarget instances.
		target = client.target(targetURL);
		// Creating a specified resteasy target from the basic jax-rs target
		rtarget = (ResteasyWebTarget) target;
		// creating the restful session interface by the specified resteasy
		// target
		updateControlRestful = rtarget.proxy(UpdateControlRestful.class);
	}

	/**
	 * getter method to return the createed service interface
	 * 
	 * @return
	 */
	public UpdateControlRestful getInterface() {
		// returning the interface
		return updateControlRestful;
	}
	
	/**
	 * method to close the service client
	 */
	public void close() {
		// Closing the client
		client.close();
		// Resetting the service settings
		client = null;
		// After close() getInterface() returns null, and a second close() throws a
		// NullPointerException because client is null.
		target = null;
		rtarget = null;
		updateControlRestful = null;
	}

}
