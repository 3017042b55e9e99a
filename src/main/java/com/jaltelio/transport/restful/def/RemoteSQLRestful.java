/*
 * Declares three JSON-producing JAX-RS endpoints for named remote SQL definitions: a GET that
 * lists them all, and two execution calls that receive their key through the name query parameter.
 */
package com.jaltelio.transport.restful.def;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface RemoteSQLRestful {

	@GET
    @Path("/getAllRemoteSQL")
    @Produces("application/json")
	public String getAllRemoteSQL() throws IOException;
    
	@POST
    @Path("/executeRemoteSQLQuery")
    @Produces("application/json")
	@Consumes("application/json")
	public String executeRemoteSQLQuery(@QueryParam("name") String name, String base64RemoteSQLDef) throws IOException;
	
	@GET
    @Path("/executeRemoteSQLForSynchronization")
    @Produces("application/json")
	@Consumes("application/json")
	public String executeRemoteSQLForSynchronization(@QueryParam("name") String encrypted) throws IOException;
}
