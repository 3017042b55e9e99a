/*
 * Checked exception that JAX-WS raises on the client when an operation returns the IOException
 * fault. The unmarshalled detail bean is kept as faultInfo.
 */
package com.jaltelio.scan;

import javax.xml.ws.WebFault;

@WebFault(name = "IOException", targetNamespace = "http://scan.jaltelio.com/")
public class IOException_Exception extends Exception {

    private IOException faultInfo;

    public IOException_Exception(String message, IOException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IOException_Exception(String message, IOException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public IOException getFaultInfo() {
        return faultInfo;
    }

}
