package com.jaltelio.transport.restful.def;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jaltelio.flow.model.ExsoFlowServerInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.jupiter.api.Test;

class URLBuilderRestfulTest {

	@Test
	void unreachablePrimaryAddressFallsBackToTheSecondAddress() throws Exception {
		HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// Nur die Ausweichadresse nimmt Verbindungen an; die erste Adresse weist sie ab
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// Accepts and at once closes each connection until the server socket is closed, which
			// ends the loop through the exception.
			Thread acceptor = new Thread(() -> {
				try {
					while (true)
						try (Socket socket = server.accept()) {}
				} catch (Exception closed) {}
			});
			// A daemon thread does not keep the JVM running once the tests finish.
			acceptor.setDaemon(true);
			acceptor.start();
			ExsoFlowServerInfo serverInfo = new ExsoFlowServerInfo();
			serverInfo.setServerName("127.0.0.2");
			serverInfo.setFallbackIP("127.0.0.1");
			serverInfo.setPublicPort(String.valueOf(server.getLocalPort()));

			String url = new URLBuilderRestful(2000).buildURL(serverInfo, URLBuilderRestful.URL_PORT.PUBLIC_PORT, "documentControl", true);

			// The URL must use https and the fallback address with the public port taken from the
			// server info.
			assertEquals("https://127.0.0.1:" + server.getLocalPort() + "/documentControl", url);
			assertSame(defaultVerifier, HttpsURLConnection.getDefaultHostnameVerifier());
		}
	}
}
