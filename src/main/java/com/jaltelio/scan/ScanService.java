/*
 * Declares the SOAP operations a client can call on the scanner endpoint: listing devices, single
 * scans (scan, scanDevice, scanDeviceOptionalPreview), a multi-page scan, a liveness check and a
 * shutdown request. Each method names a request wrapper and a response wrapper class. JAX-WS
 * copies the arguments into the request bean's fields, marshals it in the package namespace, and
 * returns the response's return element as the result. Five operations map the IOException SOAP
 * fault to IOException_Exception; isAlive and shutDown declare none.
 */
package com.jaltelio.scan;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://scan.jaltelio.com/", name = "ScanService")
@XmlSeeAlso({ObjectFactory.class})
public interface ScanService {

    /**
     *
     * @param maxPages
     * @param deviceName
     * @return
     *     returns java.util.List<java.lang.String>
     * @throws IOException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "scanMultiPagesDevice", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ScanMultiPagesDevice")
    @ResponseWrapper(localName = "scanMultiPagesDeviceResponse", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ScanMultiPagesDeviceResponse")
    @Action(input = "http://scan.jaltelio.com/ScanService/scanMultiPagesDeviceRequest", output = "http://scan.jaltelio.com/ScanService/scanMultiPagesDeviceResponse", fault = {
            @FaultAction(className = IOException_Exception.class, value = "http://scan.jaltelio.com/ScanService/scanMultiPagesDevice/Fault/IOException")
    })
    public List<String> scanMultiPagesDevice(
            @WebParam(name = "deviceName", targetNamespace = "")
                    String deviceName,
            @WebParam(name = "maxPages", targetNamespace = "")
                    int maxPages)
            throws IOException_Exception
    ;

    // shutDown is the only void operation. It takes no arguments and, like isAlive, declares no
    // fault, so an endpoint failure reaches the caller only as an unchecked WebServiceException.
    // It still waits for the empty shutDownResponse message, because the method is not marked
    // one-way.
    @WebMethod
    @RequestWrapper(localName = "shutDown", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ShutDown")
    @ResponseWrapper(localName = "shutDownResponse", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ShutDownResponse")
    @Action(input = "http://scan.jaltelio.com/ScanService/shutDownRequest", output = "http://scan.jaltelio.com/ScanService/shutDownResponse")
    public void shutDown();

    /**
     *
     * @return
     *     returns java.util.List<java.lang.String>
     * @throws IOException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDevices", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.GetDevices")
    @ResponseWrapper(localName = "getDevicesResponse", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.GetDevicesResponse")
    @Action(input = "http://scan.jaltelio.com/ScanService/getDevicesRequest", output = "http://scan.jaltelio.com/ScanService/getDevicesResponse", fault = {
            @FaultAction(className = IOException_Exception.class, value = "http://scan.jaltelio.com/ScanService/getDevices/Fault/IOException")
    })
    public List<String> getDevices()
            throws IOException_Exception
    ;

    /**
     *
     * @param deviceName
     * @return
     *     returns java.lang.String
     * @throws IOException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "scanDevice", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ScanDevice")
    @ResponseWrapper(localName = "scanDeviceResponse", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ScanDeviceResponse")
    @Action(input = "http://scan.jaltelio.com/ScanService/scanDeviceRequest", output = "http://scan.jaltelio.com/ScanService/scanDeviceResponse", fault = {
            @FaultAction(className = IOException_Exception.class, value = "http://scan.jaltelio.com/ScanService/scanDevice/Fault/IOException")
    })
    public String scanDevice(
            @WebParam(name = "deviceName", targetNamespace = "")
                    String deviceName)
            throws IOException_Exception
    ;

    /**
     *
     * @param showPreview
     * @param deviceName
     * @return
     *     returns java.lang.String
     * @throws IOException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "scanDeviceOptionalPreview", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ScanDeviceOptionalPreview")
    @ResponseWrapper(localName = "scanDeviceOptionalPreviewResponse", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ScanDeviceOptionalPreviewResponse")
    @Action(input = "http://scan.jaltelio.com/ScanService/scanDeviceOptionalPreviewRequest", output = "http://scan.jaltelio.com/ScanService/scanDeviceOptionalPreviewResponse", fault = {
            @FaultAction(className = IOException_Exception.class, value = "http://scan.jaltelio.com/ScanService/scanDeviceOptionalPreview/Fault/IOException")
    })
    public String scanDeviceOptionalPreview(
            @WebParam(name = "deviceName", targetNamespace = "")
                    String deviceName,
            @WebParam(name = "showPreview", targetNamespace = "")
                    boolean showPreview)
            throws IOException_Exception
    ;

    /**
     *
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "isAlive", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.IsAlive")
    @ResponseWrapper(localName = "isAliveResponse", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.IsAliveResponse")
    @Action(input = "http://scan.jaltelio.com/ScanService/isAliveRequest", output = "http://scan.jaltelio.com/ScanService/isAliveResponse")
    public String isAlive();

    /**
     *
     * @return
     *     returns java.lang.String
     * @throws IOException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "scan", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.Scan")
    @ResponseWrapper(localName = "scanResponse", targetNamespace = "http://scan.jaltelio.com/", className = "com.jaltelio.scan.ScanResponse")
    @Action(input = "http://scan.jaltelio.com/ScanService/scanRequest", output = "http://scan.jaltelio.com/ScanService/scanResponse", fault = {
            @FaultAction(className = IOException_Exception.class, value = "http://scan.jaltelio.com/ScanService/scan/Fault/IOException")
    })
    public String scan()
            throws IOException_Exception
    ;

}
