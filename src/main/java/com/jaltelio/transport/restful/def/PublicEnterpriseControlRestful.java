/*
 * Declares a JAX-RS contract of five GET endpoints that produce JSON: three return string lists,
 * one returns a template string, and the signature check takes its input from one query parameter.
 */
package com.jaltelio.transport.restful.def;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface PublicEnterpriseControlRestful {

	@GET
	@Path("/getOrganisations")
	@Produces("application/json")
	public List<String> getOrganisations() throws IOException;

	@GET
	@Path("/getBusinessUnits")
	@Produces("application/json")
	public List<String> getBusinessUnits() throws IOException;

	@GET
	@Path("/getEmployees")
	@Produces("application/json")
	public List<String> getEmployees() throws IOException;

	@GET
	@Path("/getTemplateEmployee")
	@Produces("application/json")
	public String getTemplateEmployee() throws IOException;

	@GET
	@Path("/checkSignature")
	@Produces("application/json")
	public String checkSignature(@QueryParam("certificateData") String base64Request) throws IOException;
}
