package com.jaltelio.flow.webservices;

import com.jaltelio.form.utilities.SystemUtilities;

import java.io.IOException;
import java.net.URL;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;
import javax.xml.ws.Service;

/**
 * new LocalWebService() publishes LocalWeb on the local port of this instance;
 * new LocalWebService(wsdlURL) is the client of an instance already running there
 * (the launcher asks it isAlive and hands it a file or formUID through show).
 */
public class LocalWebService {
	/**
	 * Must equal the namespace JAX-WS derives from LocalWeb's package, or the client QNames below
	 * will not resolve.
	 */
	private static final String NAMESPACE = "http://webservices.flow.jaltelio.com/";

	private Endpoint endpoint ;
	private Service service ;

    public LocalWebService()
    {
        String hostIP = new String("/localhost");
        SystemUtilities systemUtilities = SystemUtilities.getInstance();
        String sPort = systemUtilities.getLocalPort();
        String serviceURL = new StringBuilder("http:/").append(hostIP).append(":").append(sPort).append("/localWeb").toString();

        System.out.println(new StringBuilder("local service ").append(serviceURL).append(" started.").toString());
		
		endpoint = Endpoint.create(new LocalWeb());
		endpoint.publish(serviceURL);
    }

    public LocalWebService(URL wsdlLocation)
    {
    	// Only this constructor sets service, so getLocalWebPort may only be used on instances
    	// created with a WSDL location.
    	service = Service.create(wsdlLocation, new QName(NAMESPACE, "LocalWebService"));
    }

    /**
     * The port of the running instance; its calls go over SOAP to that instance.
     */
    public LocalWeb getLocalWebPort()
    {
    	// "LocalWebService" and "LocalWebPort" are the default names JAX-WS gives to class
    	// LocalWeb. Renaming LocalWeb breaks this lookup.
    	final LocalWebPort port = service.getPort(new QName(NAMESPACE, "LocalWebPort"), LocalWebPort.class);
    	// The subclass forwards both calls, so callers use one type for the local and the remote
    	// instance.
    	return new LocalWeb() {
    		@Override
    		public void show(String formUID) throws IOException {
    			port.show(formUID);
    		}
    		@Override
    		public String isAlive() throws IOException {
    			return port.isAlive();
    		}
    	};
    }

    /**
     * Client view of the operations that LocalWeb publishes.
     */
    @WebService(name = "LocalWeb", targetNamespace = NAMESPACE)
    public interface LocalWebPort {

        /**
         * The wrapper class names and "arg0" match the defaults for LocalWeb's unannotated method
         * and parameter. They must stay in step with it.
         */
        @WebMethod
        @RequestWrapper(localName = "show", targetNamespace = NAMESPACE, className = "com.jaltelio.flow.webservices.Show")
        @ResponseWrapper(localName = "showResponse", targetNamespace = NAMESPACE, className = "com.jaltelio.flow.webservices.ShowResponse")
        public void show(@WebParam(name = "arg0", targetNamespace = "") String arg0);

        @WebMethod
        @WebResult(targetNamespace = "")
        @RequestWrapper(localName = "isAlive", targetNamespace = NAMESPACE, className = "com.jaltelio.flow.webservices.IsAlive")
        @ResponseWrapper(localName = "isAliveResponse", targetNamespace = NAMESPACE, className = "com.jaltelio.flow.webservices.IsAliveResponse")
        public String isAlive();
    }
}
