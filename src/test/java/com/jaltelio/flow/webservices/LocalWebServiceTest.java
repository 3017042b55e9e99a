package com.jaltelio.flow.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.form.utilities.SystemUtilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class LocalWebServiceTest {

	@Test
	void runningInstanceAnswersLauncherOnLocalPort() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SystemUtilities.getInstance().setLocalPort(String.valueOf(port));
		new LocalWebService();

		LocalWeb localWeb = new LocalWebService(new URL("http://localhost:" + port + "/localWeb?wsdl")).getLocalWebPort();
		String alive = new String(Base64.getMimeDecoder().decode(localWeb.isAlive()));
		assertEquals(System.getProperty("user.name") + "." + EXSOSystemFunctions.getMaschinenName(), alive);
		// no main window in this test: show is answered and does nothing
		localWeb.show("efcp://00000000-0000-0000-0000-000000000001/");
	}
}
