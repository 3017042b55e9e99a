/*
 * Defines JAX-RS endpoints for user certificates, certificate verification, a server check, and
 * employee and server property lookups. Each certificate call identifies the caller by a
 * macAddress query parameter. Ordering adds a commonName, while the two retrieval calls take the
 * orderUID instead.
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

public interface ExsoFormControlRestful {

    @POST
    @Path ("/orderUserCertificate")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String orderUserCertificate(@QueryParam ("macAddress") String macAddress,
                                       @QueryParam ("commonName") String commonName) throws IOException;

    @POST
    @Path ("/getCertificateData")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getCertificateData(@QueryParam ("macAddress") String macAddress,
                                           @QueryParam ("orderUID") String orderUID) throws IOException;

    /**
     * Takes the same macAddress and orderUID pair as getCertificateData but is served at its own
     * path.
     */
    @POST
    @Path ("/getUserCertificates")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getUserCertificates(@QueryParam ("macAddress") String macAddress,
                                            @QueryParam ("orderUID") String orderUID) throws IOException;

    @GET
    @Path ("/verifyCertificate")
    @Produces ({"application/json"})
    String verifyCertificate(@QueryParam ("certificate") String certificate) throws IOException;

    /**
     * The "anything" query value is accepted and passed straight to the method.
     */
    @GET
    @Path ("/checkServer")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String checkServer(@QueryParam ("anything")  String anything) throws IOException;

    /**
     * The query parameter is literally named "_id" and is bound to id.
     */
    @GET
    @Path ("/getEmployeeByID")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getEmployeeByID(@QueryParam ("_id")  String id) throws IOException;

    @GET
    @Path ("/getServerProperties")
    @Produces ({"application/json"})
    String getServerProperties();

    @GET
    @Path ("/getDomain")
    @Produces ({"application/json"})
    public String getDomain();
}
