/*
 * Checks how the client proxy for the editor interface turns a method call into an HTTP request. A
 * registered filter aborts every request and answers with its method, URI and whether it has a
 * body, so no server is contacted.
 */
package com.jaltelio.transport.restful.def;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.junit.jupiter.api.Test;

class EditorRestfulTest {

	@Test
	void entityDescriptorIsAskedForByNameInTheQuery() throws Exception {
		// Statt eines Servers antwortet ein Filter mit der Anfrage, wie sie abgeschickt würde
		ClientRequestFilter echo = request -> request.abortWith(
			Response.ok(request.getMethod() + " " + request.getUri() + " " + request.hasEntity()).build());
		ResteasyClient client = new ResteasyClientBuilder().register(echo).build();
		try {
			// The address is never connected to, because the filter answers every request before
			// it is sent.
			EditorRestful editor = client.target("http://127.0.0.1:1/editor").proxy(EditorRestful.class);

			// Expected: a GET that carries the name as a query parameter and has no body.
			assertEquals("GET http://127.0.0.1:1/editor/getEntityDescriptor?name=Kunde false", editor.getEntityDescriptor("Kunde"));
		} finally {
			// Closed in finally so the client's resources are released even when the assertion
			// fails.
			client.close();
		}
	}
}
