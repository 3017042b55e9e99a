/*
 * Defines JAX-RS endpoints for form templates, template-folder mappers and central counters.
 * Registering, unregistering, publishing and the mapper and counter writes take their payload as
 * the request body. Lookups and removals by identifier use a query parameter, either sUID or name.
 */
package com.jaltelio.transport.restful.def;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

public interface FormTemplateControlRestful {

    @POST
    @Path ("/registerFormTemplate")
    @Consumes ({"application/json"})
    void registerFormTemplate(String formTemplate) throws IOException;

    /**
     * Receives the whole template in the request body, whereas unregisterFormTemplateByUID needs
     * only the sUID query value.
     */
    @POST
    @Path ("/unregisterFormTemplate")
    @Consumes ({"application/json"})
    public void unregisterFormTemplate(String formTemplate) throws IOException;

    @POST
    @Path ("/unregisterFormTemplateByUID")
    @Consumes ({"application/json"})
    void unregisterFormTemplateByUID(@QueryParam ("sUID") String formTemplate) throws IOException;

    @POST
    @Path ("/publicFormTemplate")
    @Consumes ({"application/json"})
    void publicFormTemplate(String formTemplate) throws IOException;

    @GET
    @Path ("/getFormTemplates")
    @Produces ({"application/json"})
    public List<String> getFormTemplates() throws IOException;

    /**
     * Looks up a single template by the sUID query value and returns it as one JSON string.
     */
    @GET
    @Path ("/getFormTemplateByUID")
    @Produces ({"application/json"})
    public String getFormTemplateByUID(@QueryParam ("sUID") String formTemplateUID) throws IOException;

    @GET
    @Path ("/getTemplateFolderMappers")
    @Produces ({"application/json"})
    public List<String> getTemplateFolderMappers() throws IOException;

    /**
     * The mapper definition is the request body; deleteTemplateFolderMapper and
     * changeTemplateFolderMapper receive the full mapper the same way.
     */
    @POST
    @Path ("/createTemplateFolderMapper")
    @Consumes ({"application/json"})
    void createTemplateFolderMapper(String templateFolderMapper) throws IOException;

    @POST
    @Path ("/deleteTemplateFolderMapper")
    @Consumes ({"application/json"})
    void deleteTemplateFolderMapper(String templateFolderMapper) throws IOException;

    @POST
    @Path ("/changeTemplateFolderMapper")
    @Consumes ({"application/json"})
    void changeTemplateFolderMapper(String templateFolderMapper) throws IOException;

    @POST
    @Path ("/getCentralCounters")
    @Produces ({"application/json"})
    List<String> getCentralCounters() throws IOException;

    @POST
    @Path ("/getCentralCounter")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    String getCentralCounter(@QueryParam ("name") String name) throws IOException;

    /**
     * The counter is sent as the request body, while getCentralCounter and deleteCentralCounter
     * address a counter by the "name" query parameter.
     */
    @POST
    @Path ("/saveCentralCounter")
    @Consumes ({"application/json"})
    void saveCentralCounter(String centralCounter) throws IOException;

    /**
     * The "name" query value is bound to the parameter UID.
     */
    @POST
    @Path ("/deleteCentralCounter")
    @Consumes ({"application/json"})
    void deleteCentralCounter(@QueryParam ("name") String UID) throws IOException;

}
