/*
 * Declares a JAX-RS contract for managing XSL-FO stylesheets: a GET that lists descriptors as
 * JSON, and three POST operations that fetch, save or drop one stylesheet named through query
 * parameters.
 */
package com.jaltelio.transport.restful.def;

import com.jaltelio.flow.model.report.XslFoStylesheetDescriptor;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface ReportControlRestful {

	/**
	 * Returns XslFoStylesheetDescriptor objects serialized to JSON, while the other methods
	 * exchange plain strings.
	 */
	@GET
    @Path("/getAllXslFoStylesheets")
    @Produces("application/json")
    public List<XslFoStylesheetDescriptor> getAllXslFoStylesheets() throws IOException;

	@POST
    @Path("/getXslFoStylesheet")
    @Consumes("application/json")
    @Produces("application/json")
    public String getXslFoStylesheet(@QueryParam("fileName") String base64FileName) throws IOException;

	@POST
    @Path("/saveXslFoStylesheet")
    @Consumes("application/json")
    public void saveXslFoStylesheet(@QueryParam("stylesheet") String base64Stylesheet, @QueryParam("descriptor") String base64Descriptor) throws IOException;

	@POST
    @Path("/dropXslFoStylesheet")
    @Consumes("application/json")
    public void dropXslFoStylesheet(@QueryParam("fileName") String base64FileName) throws IOException;
}
