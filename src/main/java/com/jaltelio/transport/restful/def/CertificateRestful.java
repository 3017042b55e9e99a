/*
 * Declares JAX-RS endpoints for fetching user certificates as JSON or as binary streams, ordering
 * a certificate, deleting a certificate session, and reading the port state, domain and server
 * properties. Every input except the multipart upload is bound with @QueryParam from the URL, so
 * user and password travel in the query string. A query parameter that is omitted binds to null
 * for these String arguments.
 */
package com.jaltelio.transport.restful.def;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartInput;

public interface CertificateRestful {

	@GET
	@Path("/isPortActive")
	@Produces(MediaType.APPLICATION_JSON)
	boolean isPortActive();

	@GET
	@Path("/getUserCertificate")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes({MediaType.APPLICATION_JSON})
	String getUserCertificate(@QueryParam(value="user") String user, @QueryParam(value="password") String password) throws Exception;
		
	/**
	 * Sent as application/octet-stream; returning a Response lets the implementation set status
	 * and headers alongside the bytes.
	 */
	@GET
	@Path("/getUserCertificateFile")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	@Consumes({MediaType.APPLICATION_JSON})
	Response getUserCertificateFile(@QueryParam(value="user") String user, @QueryParam(value="password") String password) throws Exception;
	
	@GET
	@Path("/getUserCertificateAndroid")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	@Consumes({MediaType.APPLICATION_JSON})
	Response getUserCertificateAndroid(@QueryParam(value="user") String user, @QueryParam(value="password") String password) throws Exception;
	
	@GET
	@Path("/deleteUserCertificateSession")
	@Consumes({MediaType.APPLICATION_JSON})
	void deleteUserCertificateSession(@QueryParam(value="fileName") String file) throws Exception;

	@GET
	@Path("/getDomain")
	@Produces(MediaType.APPLICATION_JSON)
	String getDomain();
	
	/**
	 * A POST, yet both inputs come from the query string; no request body is read.
	 */
	@POST
	@Path("/orderUserCertificate")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes({MediaType.APPLICATION_JSON})
	String orderUserCertificate(@QueryParam(value="sMac") String sMac, @QueryParam(value="commonName") String commonName);
	
	@GET
	@Path("/getServerProperties")
	@Produces(MediaType.APPLICATION_JSON)
	String getServerProperties();

	/**
	 * Accepts any content type; the parameter has no annotation, so the whole request body reaches
	 * the method as RESTEasy's MultipartInput.
	 */
	@POST
	@Path("/getXeroxDocument")
	@Consumes("*/*")
	@Produces({MediaType.APPLICATION_JSON})
	Response getXeroxDocument(MultipartInput id);

}
