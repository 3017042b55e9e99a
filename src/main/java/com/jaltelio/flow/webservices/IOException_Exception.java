/*
 * Checked exception that carries an IOException bean as the SOAP fault detail. A web service
 * failure thus reaches callers as a Java exception with its fault data attached, readable through
 * getFaultInfo.
 */
package com.jaltelio.flow.webservices;

import javax.xml.ws.WebFault;

@WebFault(name = "IOException", targetNamespace = "http://webservices.flow.jaltelio.com/")
public class IOException_Exception
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private IOException faultInfo;

    public IOException_Exception(String message, IOException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Same as the two-argument form, but also keeps the underlying cause for stack traces.
     */
    public IOException_Exception(String message, IOException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.jaltelio.flow.webservices.IOException
     */
    public IOException getFaultInfo() {
        return faultInfo;
    }

}
