/*
 * Defines JAX-RS endpoints for organisational data: organisations, business units, employees, a
 * template employee and signature certificates, plus a domain lookup. Organisations, business
 * units, employees and signatures each follow the same add, drop, change and get pattern. Every
 * write is a POST that carries its payload in a single query parameter rather than in the request
 * body, so callers must URL-encode it. Reads are GETs that return a JSON list of strings or a
 * single string.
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

public interface EnterpriseControlRestful {

    /**
     * The organisation is passed as the sOrganisation query value; dropOrganisation and
     * changeOrganisation take the same parameter name.
     */
    @POST
    @Path ("/addOrganisation")
    @Consumes ({"application/json"})
    void addOrganisation(@QueryParam ("sOrganisation") String sOrganisation) throws IOException;

    @POST
    @Path ("/dropOrganisation")
    @Consumes ({"application/json"})
    void dropOrganisation(@QueryParam ("sOrganisation") String sOrganisation) throws IOException;

    @POST
    @Path ("/changeOrganisation")
    @Consumes ({"application/json"})
    void changeOrganisation(@QueryParam ("sOrganisation") String sOrganisation) throws IOException;

    /**
     * A parameterless GET; the returned list is serialized as JSON.
     */
    @GET
    @Path ("/getOrganisations")
    @Produces ({"application/json"})
    List<String> getOrganisations() throws IOException;

    @POST
    @Path ("/addBusinessUnit")
    @Consumes ({"application/json"})
    void addBusinessUnit(@QueryParam ("sBusinessUnit") String sBusinessUnit) throws IOException;

    @POST
    @Path ("/dropBusinessUnit")
    @Consumes ({"application/json"})
    void dropBusinessUnit(@QueryParam ("sBusinessUnit") String sBusinessUnit) throws IOException;

    @POST
    @Path ("/changeBusinessUnit")
    @Consumes ({"application/json"})
    void changeBusinessUnit(@QueryParam ("sBusinessUnit") String sBusinessUnit) throws IOException;

    @GET
    @Path ("/getBusinessUnits")
    @Produces ({"application/json"})
    List<String> getBusinessUnits() throws IOException;

    @POST
    @Path ("/addEmployee")
    @Consumes ({"application/json"})
    void addEmployee(@QueryParam ("sEmployee") String sEmployee) throws IOException;

    @POST
    @Path ("/dropEmployee")
    @Consumes ({"application/json"})
    void dropEmployee(@QueryParam ("sEmployee") String sEmployee) throws IOException;

    @POST
    @Path ("/changeEmployee")
    @Consumes ({"application/json"})
    void changeEmployee(@QueryParam ("sEmployee") String sEmployee) throws IOException;

    @GET
    @Path ("/getEmployees")
    @Produces ({"application/json"})
    public List<String> getEmployees() throws IOException;

    /**
     * Writes the employee from the sEmployee query value, and getTemplateEmployee reads it back as
     * a single string.
     */
    @POST
    @Path ("/saveTemplateEmployee")
    @Consumes ({"application/json"})
    void saveTemplateEmployee(@QueryParam ("sEmployee") String sEmployee) throws IOException;

    @GET
    @Path ("/getTemplateEmployee")
    @Produces ({"application/json"})
    String getTemplateEmployee() throws IOException;

    @POST
    @Path ("/addSignature")
    @Consumes ({"application/json"})
    public void addSignature(@QueryParam ("sCertificate") String sCertificate) throws IOException;

    @POST
    @Path ("/dropSignature")
    @Consumes ({"application/json"})
    public String dropSignature(@QueryParam ("sCertificate") String sCertificate) throws IOException;

    @POST
    @Path ("/changeSignature")
    @Consumes ({"application/json"})
    public void changeSignature(@QueryParam ("sCertificate") String sCertificate) throws IOException;

    @GET
    @Path ("/getSignatures")
    @Produces ({"application/json"})
    public List<String> getSignatures() throws IOException;

    /**
     * A GET whose sCertificate query value is bound to the parameter named data.
     */
    @GET
    @Path ("/checkSignature")
    @Produces ({"application/json"})
    @Consumes ({"application/json"})
    public String checkSignature(@QueryParam ("sCertificate") String data)
            throws IOException;

    /**
     * Takes no parameters and declares no checked exceptions.
     */
    @GET
    @Path ("/getDomain")
    @Produces ({"application/json"})
    public String getDomain();
}
