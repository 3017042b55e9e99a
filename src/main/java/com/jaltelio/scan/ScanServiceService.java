/*
 * Client-side JAX-WS service that locates the scanner endpoint's WSDL on the local host and hands
 * out ScanService proxies. A static block derives the WSDL URL once, from the application's local
 * port, when the class loads. Constructors without a URL argument use that derived URL, while the
 * others take the caller's URL and service name as given. getScanServicePort then asks the base
 * Service for a proxy bound to the ScanServicePort port.
 */
package com.jaltelio.scan;

import com.jaltelio.form.utilities.SystemUtilities;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ScanServiceService", targetNamespace = "http://scan.jaltelio.com/", wsdlLocation = "http://localhost:8080/ScanService?wsdl")
public class ScanServiceService
    extends Service
{

    /**
     * After the static block exactly one of these two is non-null: the URL on success, or the
     * wrapped MalformedURLException on failure.
     */
    private final static URL SCANSERVICESERVICE_WSDL_LOCATION;
    private final static WebServiceException SCANSERVICESERVICE_EXCEPTION;
    private final static QName SCANSERVICESERVICE_QNAME = new QName("http://scan.jaltelio.com/", "ScanServiceService");

    static {
        URL url = null;
        WebServiceException e = null;
        SystemUtilities systemUtilities = SystemUtilities.getInstance();
        try {
            // The local scanner service listens 1000 ports above the application's local port
            Integer localPort = new Integer(systemUtilities.getLocalPort());
            // The addition unboxes localPort, so a local port of 8080 yields the string 9080 and a
            // WSDL URL on port 9080.
            String translateLocalPort = String.valueOf(localPort + 1000);
            url = new URL("http://localhost:"+translateLocalPort+"/ScanService?wsdl");
        } catch (MalformedURLException ex) {
            // The error is stored rather than thrown, so class loading still succeeds; it
            // resurfaces when a constructor needs the derived URL.
            e = new WebServiceException(ex);
        }
        SCANSERVICESERVICE_WSDL_LOCATION = url;
        SCANSERVICESERVICE_EXCEPTION = e;
    }

    public ScanServiceService() {
        super(__getWsdlLocation(), SCANSERVICESERVICE_QNAME);
    }

    public ScanServiceService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SCANSERVICESERVICE_QNAME, features);
    }

    public ScanServiceService(URL wsdlLocation) {
        super(wsdlLocation, SCANSERVICESERVICE_QNAME);
    }

    public ScanServiceService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SCANSERVICESERVICE_QNAME, features);
    }

    public ScanServiceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ScanServiceService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns ScanService
     */
    @WebEndpoint(name = "ScanServicePort")
    public ScanService getScanServicePort() {
        return super.getPort(new QName("http://scan.jaltelio.com/", "ScanServicePort"), ScanService.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ScanService
     */
    @WebEndpoint(name = "ScanServicePort")
    public ScanService getScanServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://scan.jaltelio.com/", "ScanServicePort"), ScanService.class, features);
    }

    /**
     * Rethrows the stored exception on every call, so each no-URL constructor fails the same way.
     * Passing an explicit URL avoids this path.
     */
    private static URL __getWsdlLocation() {
        if (SCANSERVICESERVICE_EXCEPTION!= null) {
            throw SCANSERVICESERVICE_EXCEPTION;
        }
        return SCANSERVICESERVICE_WSDL_LOCATION;
    }

}
