/*
 * Declares the JAX-RS contract for publishing product updates: registering an update, listing
 * updates, deleting old versions, checking, releasing and revoking a version, and fetching a
 * product's file URL and MD5. Each method declares SQLException, and the product is always sent
 * under the query parameter name produkt.
 */
package com.jaltelio.transport.restful.def;

import com.jaltelio.transport.def.ExsoUpdateDef;

import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface UpdateControlRestful {

	/**
	 * Nothing is read from the request body despite the JSON Consumes type; all five values come
	 * from query parameters, and the product argument binds from produkt.
	 */
	@POST
    @Path("/addUpdate")
	@Consumes("application/json")
	public void addUpdate(@QueryParam("produkt") String product, @QueryParam("version") String version, @QueryParam("description") String description,
			              @QueryParam("path") String path, @QueryParam("md5") String md5) throws SQLException;
	
	@GET
    @Path("/getUpdates")
    @Produces("application/json")
	public List<ExsoUpdateDef> getUpdates() throws SQLException;
	
	@POST
    @Path("/deleteOldVersion")
    @Consumes("application/json")
    public void deleteOldVersion(@QueryParam("produkt") String produkt) throws SQLException;
	
	/**
	 * The boolean result is declared as text/plain, whereas releaseVersion and revokeVersion
	 * return JSON.
	 */
	@GET
    @Path("/checkVersion")
	@Consumes("application/json")
	@Produces("text/plain")
	public boolean checkVersion(@QueryParam("produkt") String produkt, @QueryParam("version") String version) throws SQLException;
	
	/**
	 * The release start arrives as a long in the startDatum query parameter and binds as 0 when
	 * absent.
	 */
	@POST
    @Path("/releaseVersion")
	@Consumes("application/json")
    @Produces("application/json")
	public boolean releaseVersion(@QueryParam("produkt") String produkt, @QueryParam("version") String version, @QueryParam("startDatum") long startDate) throws SQLException;
	
	@POST
    @Path("/revokeVersion")
	@Consumes("application/json")
    @Produces("application/json")
	public boolean revokeVersion(@QueryParam("produkt") String produkt, @QueryParam("version") String version) throws SQLException;
	
	@GET
    @Path("/getFileUrl")
	@Consumes("text/plain")
	@Produces("text/plain")
	public String getFileUrl(@QueryParam("produkt") String product) throws SQLException;
	
	/**
	 * No Produces type is declared, so JAX-RS content negotiation picks the response media type.
	 */
	@GET
    @Path("/getMD5")
	@Consumes("text/plain")
	public String getMD5(@QueryParam("produkt") String product) throws SQLException;
}
