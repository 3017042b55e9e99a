/*
 * Declares JAX-RS endpoints for sessions and licenses per product: adding and dropping sessions,
 * counting licenses and sessions, listing sessions and fetching a version history. Each input is
 * one string query parameter, and only dropSession uses POST.
 */
package com.jaltelio.transport.restful.def;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface SessionRestful {

	/**
	 * Session registration is a GET whose boolean result is returned as JSON.
	 */
	@GET
    @Path("/addSession")
    @Produces("application/json")
	@Consumes("application/json")
	public boolean addSession(@QueryParam("base64SessionInfo") String base64SessionInfo);
    
	@POST
    @Path("/dropSession")
    @Produces("application/json")
	@Consumes("application/json")
    public void dropSession(@QueryParam("base64SessionInfo") String base64SessionInfo);
	
    /**
     * Returns a bare int serialized as JSON; the license and session counts read the same
     * base64ProductName query parameter.
     */
    @GET
    @Path("/getLicenseCount")
    @Produces("application/json")
	@Consumes("application/json")
    public int getLicenseCount(@QueryParam("base64ProductName") String base64ProductName);
	
	@GET
    @Path("/getSessionCount")
    @Produces("application/json")
	@Consumes("application/json")
	public int getSessionCount(@QueryParam("base64ProductName") String base64ProductName);
    
	@GET
    @Path("/getSessions")
    @Produces("application/json")
	public String getSessions();
    
	@GET
    @Path("/getVersionHistory")
    @Produces("application/json")
	@Consumes("application/json")
	public String getVersionHistory(@QueryParam("base64ProductName") String base64ProductName);
}
