/*
 * Declares the JAX-RS status and monitoring contract: a plain-text status, arrays of log entries,
 * scheduler tasks and run headers as JSON, adding and clearing run headers, two mode flags, and
 * two string-array info calls. Only addRunHeader and deleteAllRunHeaders use POST.
 */
package com.jaltelio.transport.restful.def;

import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.RunHeader;
import com.jaltelio.transport.def.SchedulerTaskEntry;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface StatusInfoRestful {

	@GET
    @Path("/getStatus")
    @Produces("text/plain")
	public String getStatus();
    
	@GET
    @Path("/getLogEntries")
    @Produces("application/json")
	public LogEntry[] getLogEntries(@QueryParam("from") String from, @QueryParam("to") String to, @QueryParam("level") int iLevel);
    
	@GET
    @Path("/getSchedulerTasks")
    @Produces("application/json")
    public SchedulerTaskEntry[] getSchedulerTasks(@QueryParam("includeDeletions") boolean bIncludeDeletions);
	
	@GET
    @Path("/getRunHeaders")
    @Produces("application/json")
    @Consumes("application/json")
	public RunHeader[] getRunHeaders(@QueryParam("bArchive") boolean bArchive);
	
	@POST
    @Path("/addRunHeader")
    @Consumes("application/json")
	public void addRunHeader(RunHeader run);
	
	@POST
    @Path("/deleteAllRunHeaders")
	public void deleteAllRunHeaders();
	
	@GET
    @Path("/isInServerMode")
    @Produces("application/json")
	public boolean isInServerMode();

	@GET
    @Path("/isMongoActive")
    @Produces("application/json")
	public boolean isMongoActive();

	@GET
    @Path("/testIt")
    @Produces("application/json")
	public String [] testIt();

	@GET
    @Path("/getWebserviceInfo")
    @Produces("application/json")
	public String [] getWebserviceInfo();
}
