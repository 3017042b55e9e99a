/*
 * Runs the scan service as a separate Java process on a free port and calls it over its web
 * service interface, as a client would. startService waits until the service answers, the tests
 * share the one port object, and the shutdown test runs last because it ends the process.
 */
package com.jaltelio.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.utilities.SystemUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;
import javax.xml.ws.WebServiceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The scan service started as its own program on a free port, called as the main program calls it:
 * SystemUtilities finds it 1000 ports above the main program's local port.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScanServiceTest {

	/**
	 * The separate service process, destroyed in stopService.
	 */
	private static Process service;
	/**
	 * Web service port object shared by all tests once it has connected.
	 */
	private static ScanService scanner;

	@BeforeAll
	static void startService() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// With the local port set 1000 below the free port, SystemUtilities arrives at the port
		// the service is started on.
		SystemUtilities.getInstance().setLocalPort(String.valueOf(port - 1000));
		// Starts the service with the java launcher of the running JDK and the test's class path;
		// inheritIO sends its output to this process's console.
		service = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath(),
				Start.class.getName(), "-localPort=" + port).inheritIO().start();
		// Deadline of 60 seconds for the service to start answering.
		long end = System.currentTimeMillis() + 60000;
		while (scanner == null) {
			try {
				// Throws WebServiceException until the service is published, so the loop retries
				// every 250 ms.
				scanner = new ScanServiceService().getScanServicePort();
			}
			catch (WebServiceException notYetPublished) {
				// Fails at once if the process has ended or the deadline has passed, instead of
				// waiting for ever.
				assertTrue(service.isAlive() && System.currentTimeMillis() < end, "scan service did not start");
				Thread.sleep(250);
			}
		}
	}

	// The JUnit launcher may keep the test's class path in a class loader of its own.
	private static String classPath() throws Exception {
		StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
		// Adds the URLs of the test class loader, when it is a URLClassLoader, so the child
		// process can load the same classes.
		if (ScanServiceTest.class.getClassLoader() instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) ScanServiceTest.class.getClassLoader()).getURLs()) {
				path.append(File.pathSeparator).append(new File(url.toURI()));
			}
		}
		return path.toString();
	}

	@AfterAll
	static void stopService() {
		service.destroy();
	}

	private static void assertJpegPage(String base64Image) throws Exception {
		// ImageIO.read returns null when no reader recognizes the decoded bytes, so assertNotNull
		// checks that the page is an image.
		assertNotNull(ImageIO.read(new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(base64Image))));
	}

	@Test
	void runningServiceIsUsedOnEverySystem() throws Exception {
		assertTrue(SystemUtilities.getInstance().startScanService());
		assertFalse(scanner.isAlive().isEmpty());
	}

	@Test
	void listsTheDeviceAndScansOnePageFromIt() throws Exception {
		List<String> devices = scanner.getDevices();
		assertEquals(1, devices.size());
		assertJpegPage(scanner.scanDevice(devices.get(0)));
	}

	@Test
	void scansEveryPageInTheFeederOrAtMostMaxPages() throws Exception {
		String device = scanner.getDevices().get(0);
		// A limit of 0 scans every page in the feeder, which holds two; a limit of 1 stops after
		// one page.
		List<String> pages = scanner.scanMultiPagesDevice(device, 0);
		assertEquals(2, pages.size());
		for (String page : pages) {
			assertJpegPage(page);
		}
		assertEquals(1, scanner.scanMultiPagesDevice(device, 1).size());
	}

	@Test
	void unknownDeviceGivesNoPagesOrTheIOExceptionFault() throws Exception {
		// For an unknown device the multi-page scan returns an empty list, while the single-page
		// scan throws the IOException fault.
		assertTrue(scanner.scanMultiPagesDevice("kein Scanner", 0).isEmpty());
		assertThrows(IOException_Exception.class, () -> scanner.scanDevice("kein Scanner"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void shutDownEndsTheService() throws Exception {
		try {
			scanner.shutDown();
		}
		catch (WebServiceException endedBeforeAnswering) {
		}
		// waitFor returns true only if the process exits within 30 seconds.
		assertTrue(service.waitFor(30, TimeUnit.SECONDS));
	}
}
