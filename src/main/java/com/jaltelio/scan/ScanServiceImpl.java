/*
 * Turns each web-service call into a call on Morena6Scan and converts the raw page bytes to base64
 * text for the SOAP reply. Each scanning operation sends any exception through fault, so callers
 * see only the declared IOException_Exception carrying that exception's text. isAlive and shutDown
 * touch no scanner.
 */
package com.jaltelio.scan;

import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.bind.DatatypeConverter;

/**
 * The scan service that LocalScanService publishes: each operation of ScanService done with
 * Morena6Scan, pages returned as base64-encoded JPEG images, errors as the IOException fault.
 */
@WebService(targetNamespace = "http://scan.jaltelio.com/", serviceName = "ScanServiceService", portName = "ScanServicePort",
		endpointInterface = "com.jaltelio.scan.ScanService")
public class ScanServiceImpl implements ScanService {

	public List<String> scanMultiPagesDevice(String deviceName, int maxPages) throws IOException_Exception {
		try {
			List<String> result = new ArrayList<String>();
			// One base64 string per page, in the order scanMultiPages returns the pages.
			for (byte[] page : Morena6Scan.scanMultiPages(deviceName, false, maxPages)) {
				result.add(DatatypeConverter.printBase64Binary(page));
			}
			return result;
		}
		catch (Exception e) {
			throw fault(e);
		}
	}

	/**
	 * Ends the program; its shutdown hook stops the endpoint.
	 */
	public void shutDown() {
		System.exit(0);
	}

	public List<String> getDevices() throws IOException_Exception {
		try {
			return Morena6Scan.getDevices();
		}
		catch (Exception e) {
			throw fault(e);
		}
	}

	public String scanDevice(String deviceName) throws IOException_Exception {
		// Same result as the preview variant with the preview switched off.
		return scanDeviceOptionalPreview(deviceName, false);
	}

	public String scanDeviceOptionalPreview(String deviceName, boolean showPreview) throws IOException_Exception {
		try {
			return DatatypeConverter.printBase64Binary(Morena6Scan.scan(deviceName, showPreview));
		}
		catch (Exception e) {
			throw fault(e);
		}
	}

	/**
	 * Answers without touching the scanner, so it only shows that the endpoint is reachable.
	 */
	public String isAlive() {
		return "OK";
	}

	public String scan() throws IOException_Exception {
		try {
			return DatatypeConverter.printBase64Binary(Morena6Scan.scan());
		}
		catch (Exception e) {
			throw fault(e);
		}
	}

	/**
	 * IOException here is the fault bean of this package, not java.io's. Its message and the
	 * wrapper's message both carry e.toString(), which is the class name plus the message, and the
	 * original exception stays attached as the cause.
	 */
	private static IOException_Exception fault(Exception e) {
		IOException faultInfo = new IOException();
		faultInfo.setMessage(e.toString());
		return new IOException_Exception(e.toString(), faultInfo, e);
	}
}
