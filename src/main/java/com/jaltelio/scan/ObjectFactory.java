/*
 * Registry that tells JAXB how to build each request, response and fault bean of the scan service,
 * and which global XML element names each one. The no-arg methods return fresh beans. The
 * one-argument overloads wrap a bean in a JAXBElement tagged with its element QName, which is how
 * JAXB writes or recognises a root element for types that have only @XmlType. ScanService reaches
 * this class through @XmlSeeAlso, so a type added to the service needs a QName constant, a plain
 * factory and an @XmlElementDecl method here.
 */
package com.jaltelio.scan;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _IsAlive_QNAME = new QName("http://scan.jaltelio.com/", "isAlive");
    private static final QName _ScanMultiPagesDeviceResponse_QNAME = new QName("http://scan.jaltelio.com/", "scanMultiPagesDeviceResponse");
    private static final QName _ScanDeviceOptionalPreviewResponse_QNAME = new QName("http://scan.jaltelio.com/", "scanDeviceOptionalPreviewResponse");
    private static final QName _GetDevices_QNAME = new QName("http://scan.jaltelio.com/", "getDevices");
    private static final QName _Scan_QNAME = new QName("http://scan.jaltelio.com/", "scan");
    private static final QName _ScanDeviceResponse_QNAME = new QName("http://scan.jaltelio.com/", "scanDeviceResponse");
    private static final QName _ScanDevice_QNAME = new QName("http://scan.jaltelio.com/", "scanDevice");
    private static final QName _GetDevicesResponse_QNAME = new QName("http://scan.jaltelio.com/", "getDevicesResponse");
    private static final QName _ScanMultiPagesDevice_QNAME = new QName("http://scan.jaltelio.com/", "scanMultiPagesDevice");
    private static final QName _IOException_QNAME = new QName("http://scan.jaltelio.com/", "IOException");
    private static final QName _ScanResponse_QNAME = new QName("http://scan.jaltelio.com/", "scanResponse");
    private static final QName _IsAliveResponse_QNAME = new QName("http://scan.jaltelio.com/", "isAliveResponse");
    private static final QName _ShutDownResponse_QNAME = new QName("http://scan.jaltelio.com/", "shutDownResponse");
    private static final QName _ShutDown_QNAME = new QName("http://scan.jaltelio.com/", "shutDown");
    private static final QName _ScanDeviceOptionalPreview_QNAME = new QName("http://scan.jaltelio.com/", "scanDeviceOptionalPreview");

    public ObjectFactory() {
    }

    /**
     * Plain factories only call the public no-arg constructor. JAXB can use them when it needs a
     * fresh bean while unmarshalling.
     */
    public IOException createIOException() {
        return new IOException();
    }

    public ScanResponse createScanResponse() {
        return new ScanResponse();
    }

    public ScanMultiPagesDevice createScanMultiPagesDevice() {
        return new ScanMultiPagesDevice();
    }

    public ShutDownResponse createShutDownResponse() {
        return new ShutDownResponse();
    }

    public ShutDown createShutDown() {
        return new ShutDown();
    }

    public ScanDeviceOptionalPreview createScanDeviceOptionalPreview() {
        return new ScanDeviceOptionalPreview();
    }

    public IsAliveResponse createIsAliveResponse() {
        return new IsAliveResponse();
    }

    /**
     * Returns a response bean whose list stays null until getReturn is first called.
     */
    public GetDevicesResponse createGetDevicesResponse() {
        return new GetDevicesResponse();
    }

    public ScanDevice createScanDevice() {
        return new ScanDevice();
    }

    public ScanDeviceResponse createScanDeviceResponse() {
        return new ScanDeviceResponse();
    }

    public ScanMultiPagesDeviceResponse createScanMultiPagesDeviceResponse() {
        return new ScanMultiPagesDeviceResponse();
    }

    public GetDevices createGetDevices() {
        return new GetDevices();
    }

    public Scan createScan() {
        return new Scan();
    }

    public ScanDeviceOptionalPreviewResponse createScanDeviceOptionalPreviewResponse() {
        return new ScanDeviceOptionalPreviewResponse();
    }

    public IsAlive createIsAlive() {
        return new IsAlive();
    }

    /**
     * Declares isAlive as a global element whose content type is IsAlive. The name here must match
     * the constant used in the method body, or the wrapped element would not round-trip.
     */
    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "isAlive")
    public JAXBElement<IsAlive> createIsAlive(IsAlive value) {
        // Passing a null scope to JAXBElement marks the element as global rather than local to an
        // enclosing type. This matches the @XmlElementDecl, which leaves scope at its default.
        return new JAXBElement<IsAlive>(_IsAlive_QNAME, IsAlive.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scanMultiPagesDeviceResponse")
    public JAXBElement<ScanMultiPagesDeviceResponse> createScanMultiPagesDeviceResponse(ScanMultiPagesDeviceResponse value) {
        return new JAXBElement<ScanMultiPagesDeviceResponse>(_ScanMultiPagesDeviceResponse_QNAME, ScanMultiPagesDeviceResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scanDeviceOptionalPreviewResponse")
    public JAXBElement<ScanDeviceOptionalPreviewResponse> createScanDeviceOptionalPreviewResponse(ScanDeviceOptionalPreviewResponse value) {
        return new JAXBElement<ScanDeviceOptionalPreviewResponse>(_ScanDeviceOptionalPreviewResponse_QNAME, ScanDeviceOptionalPreviewResponse.class, null, value);
    }

    /**
     * Request elements such as getDevices wrap an empty bean, so the marshalled element has no
     * children.
     */
    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "getDevices")
    public JAXBElement<GetDevices> createGetDevices(GetDevices value) {
        return new JAXBElement<GetDevices>(_GetDevices_QNAME, GetDevices.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scan")
    public JAXBElement<Scan> createScan(Scan value) {
        return new JAXBElement<Scan>(_Scan_QNAME, Scan.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scanDeviceResponse")
    public JAXBElement<ScanDeviceResponse> createScanDeviceResponse(ScanDeviceResponse value) {
        return new JAXBElement<ScanDeviceResponse>(_ScanDeviceResponse_QNAME, ScanDeviceResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scanDevice")
    public JAXBElement<ScanDevice> createScanDevice(ScanDevice value) {
        return new JAXBElement<ScanDevice>(_ScanDevice_QNAME, ScanDevice.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "getDevicesResponse")
    public JAXBElement<GetDevicesResponse> createGetDevicesResponse(GetDevicesResponse value) {
        return new JAXBElement<GetDevicesResponse>(_GetDevicesResponse_QNAME, GetDevicesResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scanMultiPagesDevice")
    public JAXBElement<ScanMultiPagesDevice> createScanMultiPagesDevice(ScanMultiPagesDevice value) {
        return new JAXBElement<ScanMultiPagesDevice>(_ScanMultiPagesDevice_QNAME, ScanMultiPagesDevice.class, null, value);
    }

    /**
     * The IOException element is the SOAP fault detail. When a fault carries it, JAX-WS unmarshals
     * that detail into the bean and hands it to IOException_Exception as faultInfo.
     */
    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "IOException")
    public JAXBElement<IOException> createIOException(IOException value) {
        return new JAXBElement<IOException>(_IOException_QNAME, IOException.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scanResponse")
    public JAXBElement<ScanResponse> createScanResponse(ScanResponse value) {
        return new JAXBElement<ScanResponse>(_ScanResponse_QNAME, ScanResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "isAliveResponse")
    public JAXBElement<IsAliveResponse> createIsAliveResponse(IsAliveResponse value) {
        return new JAXBElement<IsAliveResponse>(_IsAliveResponse_QNAME, IsAliveResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "shutDownResponse")
    public JAXBElement<ShutDownResponse> createShutDownResponse(ShutDownResponse value) {
        return new JAXBElement<ShutDownResponse>(_ShutDownResponse_QNAME, ShutDownResponse.class, null, value);
    }

    /**
     * Each call builds a new JAXBElement, so wrapping the same bean twice yields two distinct
     * elements that share that bean.
     */
    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "shutDown")
    public JAXBElement<ShutDown> createShutDown(ShutDown value) {
        return new JAXBElement<ShutDown>(_ShutDown_QNAME, ShutDown.class, null, value);
    }

    @XmlElementDecl(namespace = "http://scan.jaltelio.com/", name = "scanDeviceOptionalPreview")
    public JAXBElement<ScanDeviceOptionalPreview> createScanDeviceOptionalPreview(ScanDeviceOptionalPreview value) {
        return new JAXBElement<ScanDeviceOptionalPreview>(_ScanDeviceOptionalPreview_QNAME, ScanDeviceOptionalPreview.class, null, value);
    }

}
