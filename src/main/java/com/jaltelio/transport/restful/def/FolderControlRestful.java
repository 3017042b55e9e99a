/*
 * Defines JAX-RS endpoints for folder maintenance, saved queries and index reorganisation. Most
 * writes here take their payload as the request body through an unannotated String.
 * DocumentControlRestful's addMongoQuery and dropMongoQuery instead read the query from a
 * mongoQuery query parameter.
 */
package com.jaltelio.transport.restful.def;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface FolderControlRestful {

    /**
     * The folder definition arrives as the whole request body; deleteFolder, clearFolder and
     * changeFolder receive their argument the same way.
     */
    @POST
    @Path ("/createFolder")
    @Consumes ({"application/json"})
    void createFolder(String folder) throws IOException;

    @POST
    @Path ("/deleteFolder")
    @Consumes ({"application/json"})
    void deleteFolder(String folder) throws IOException;

    @POST
    @Path ("/clearFolder")
    @Consumes ({"application/json"})
    void clearFolder(String folder) throws IOException;

    @POST
    @Path ("/changeFolder")
    @Consumes ({"application/json"})
    void changeFolder(String folder) throws IOException;

    /**
     * A parameterless GET that declares only UnknownHostException.
     */
    @GET
    @Path ("/getAvailableFolders")
    @Produces ({"application/json"})
    public List<String> getAvailableFolders() throws UnknownHostException;

    @POST
    @Path ("/addMongoQuery")
    @Consumes ({"application/json"})
    void addMongoQuery(String query) throws UnknownHostException, IOException;

    @POST
    @Path ("/dropMongoQuery")
    @Consumes ({"application/json"})
    void dropMongoQuery(String query) throws UnknownHostException, IOException;

    @GET
    @Path ("/getMongoQueries")
    @Produces ({"application/json"})
    public List<String> getMongoQueries() throws UnknownHostException, IOException;

    @POST
    @Path ("/reorganizeIndexes")
    @Consumes ({"application/json"})
    void reorganizeIndexes(String query) throws UnknownHostException, IOException;

    @POST
    @Path ("/getXslFoStylesheet")
    @Consumes ({"application/json"})
    void exportContent(@QueryParam ("dataModelUID") String dataModelUID,
                              @QueryParam ("targetFolder") String targetFolder)
            throws UnknownHostException, IOException;
}
