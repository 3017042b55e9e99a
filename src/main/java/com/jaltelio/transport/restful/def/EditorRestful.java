/*
 * Defines the JAX-RS contract for editor operations: job bundle definitions, job data addressed by
 * bundle id and reference, stored remote SQL statements, entity descriptors and print service
 * lookups. Each method maps one relative path to a GET or POST. Parameters marked @QueryParam are
 * read from the URL query string, while an unannotated String parameter is bound from the request
 * body. Void methods send back no entity.
 */
package com.jaltelio.transport.restful.def;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface EditorRestful {

    /**
     * nBundleNumber is a primitive int, so an absent query value binds as 0, and text that does
     * not parse as an int makes JAX-RS reject the request before the method runs.
     */
    @GET
    @Path ("/getJobBundleDef")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String getJobBundleDef (@QueryParam ("nBundleNumber") int nBundleNumber);

    /**
     * No query parameters are read; the whole request body arrives as the jobBundleDef string.
     */
    @POST
    @Path ("/setJobBundleDef")
    @Consumes ({"application/json"})
    public void setJobBundleDef (String jobBundleDef);

    /**
     * jobBundleId is a primitive long, so an absent value binds as 0 rather than null.
     */
    @POST
    @Path ("/undoEditing")
    @Consumes ({"application/json"})
    public void undoEditing (@QueryParam ("jobBundleId") long jobBundleId) throws IOException;

    @POST
    @Path ("/setRunStatus")
    @Consumes ({"application/json"})
    public void setRunStatus (@QueryParam ("runId") long runId, @QueryParam ("status") int status);

    /**
     * Mixes both sources: jobBundleId and reference come from the query string, and the
     * unannotated dataJSON receives the request body.
     */
    @POST
    @Path ("/setJobData")
    @Consumes ({"application/json"})
    public void setJobData (@QueryParam ("jobBundleId") long jobBundleId,
                            @QueryParam ("reference") String reference, String dataJSON);

    @POST
    @Path ("/deleteJobData")
    @Consumes ({"application/json"})
    public void deleteJobData (@QueryParam ("jobBundleId") long jobBundleId,
                               @QueryParam ("reference") String reference);

    /**
     * Takes the same jobBundleId and reference pair as setJobData and deleteJobData, and returns
     * the stored data as JSON text.
     */
    @GET
    @Path ("/getJobData")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String getJobData (@QueryParam ("jobBundleId") long jobBundleId,
                              @QueryParam ("reference") String reference) throws IOException;

    /**
     * The only POST in this interface that also declares a JSON response; the remote SQL
     * definition comes in the request body and a String is returned.
     */
    @POST
    @Path ("/saveRemoteSQL")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String saveRemoteSQL (String remoteSQL) throws IOException;

    @POST
    @Path ("/deleteRemoteSQL")
    @Consumes ({"application/json"})
    public void deleteRemoteSQL (@QueryParam ("name") String name) throws IOException;

    @GET
    @Path ("/getRemoteSQL")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String getRemoteSQL (String params, @QueryParam ("name") String name) throws IOException;

    @GET
    @Path ("/getAllRemoteSQL")
    @Produces ({"application/json"})
    public String getAllRemoteSQL () throws IOException;

    /**
     * The four lookups from here down to getTDFromQuery share one shape: the "name" query
     * parameter is bound to USTM_NAME and a JSON string is returned.
     */
    @GET
    @Path ("/testRemoteSQL")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String testRemoteSQL (@QueryParam ("name") String USTM_NAME) throws IOException;

    @GET
    @Path ("/executeRemoteSQL")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String executeRemoteSQL (@QueryParam ("name") String USTM_NAME) throws IOException;

    @GET
    @Path ("/getTDFromStatement")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String getTDFromStatement (@QueryParam ("name") String USTM_NAME) throws IOException;

    @GET
    @Path ("/getTDFromQuery")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String getTDFromQuery (@QueryParam ("name") String USTM_NAME) throws IOException;

    /**
     * The descriptor is sent as the request body, while deleteEntityDescriptor and
     * getEntityDescriptor address it only by the "name" query parameter.
     */
    @POST
    @Path ("/saveEntityDescriptor")
    @Consumes ({"application/json"})
    public void saveEntityDescriptor (String eD) throws IOException;

    @POST
    @Path ("/deleteEntityDescriptor")
    @Consumes ({"application/json"})
    public void deleteEntityDescriptor (@QueryParam ("name") String eDName) throws IOException;

    @GET
    @Path ("/getEntityDescriptor")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String getEntityDescriptor (@QueryParam ("name") String eDName) throws IOException;

    @GET
    @Path ("/getAllEntityDescriptors")
    @Produces ({"application/json"})
    public String getAllEntityDescriptors () throws IOException;

    @GET
    @Path ("/getPrintServices")
    @Produces ({"application/json"})
    public String getPrintServices () throws IOException;

    /**
     * The "name" query parameter is bound to the parameter Key.
     */
    @GET
    @Path ("/getPaperTrays")
    @Produces ({"application/json"})
    public String getPaperTrays (@QueryParam ("name") String Key) throws IOException;

}
