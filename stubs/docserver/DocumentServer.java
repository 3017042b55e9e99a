// Stand-in for the document server, which is not to be had: starts its REST services on the
// JDK's HTTP server (RESTEasy), on 127.0.0.1 only. The public port serves documents, sessions,
// templates and the rest over HTTPS with client certificates,
// the certificate port (public + 2) the certificate orders over plain HTTP; the client calls
// nothing on the management port (public + 1). The public port also answers the options'
// connection test over UDP with the other ports and the domain.
//   java --add-opens java.base/java.util=ALL-UNNAMED -cp <program jar>:lib/* docserver.DocumentServer PORT [DATA_FOLDER]
package docserver;

import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.plugins.server.sun.http.HttpContextBuilder;

public class DocumentServer
{
	/** the password of all key stores, as the project's certificate code sets it */
	static final String STORE_PASSWORD = new ExsoCertificateUtils("").getCacertificate();
	/** common name of the certificate of the current request */
	static final ThreadLocal<String> CALLER = new ThreadLocal<String>();

	private final ArrayList<HttpServer> servers = new ArrayList<HttpServer>();
	private final DatagramSocket testSocket;
	private final ServerStore store;
	/** the server's own certificate; the users get it as the certificate to trust */
	private X509Certificate serverCertificate;

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: DocumentServer PORT [DATA_FOLDER]");
			System.exit(1);
		}
		File dataFolder = new File(args.length > 1 ? args[1] : "docserver");
		dataFolder.mkdirs();
		int port = Integer.parseInt(args[0]);
		DocumentServer server = new DocumentServer(port, dataFolder);
		if (server.store.employees.isEmpty())
			System.out.println("Keine Mitarbeiter: " + new File(dataFolder, "docserver.properties").getAbsolutePath() + " anlegen, z.B.\n"
					+ "domain=Musterfirma\norganisation=Musterfirma GmbH\nemployee.1=Max;Muster;geheim\n"
					+ "folder.1=Aufträge;Eingehende Aufträge\nfolder.1.templates=Auftrag\nfolder.1.index=Kunde:kunde,Termin:termin:date\nfolder.1.start=Termin\n"
					+ "(Formulare als .efd-Dateien im Ordner templates)");
		System.out.println("Dokumentenserver läuft auf 127.0.0.1, Ports " + port + " (öffentlich) und " + (port + 2) + " (Zertifikate), Daten in " + dataFolder.getAbsolutePath());
	}

	public DocumentServer(int publicPort, File dataFolder) throws Exception
	{
		store = new ServerStore(dataFolder);
		String certFolder = new File(dataFolder, "cert").getAbsolutePath() + File.separator;
		new File(certFolder).mkdirs();
		SSLContext sslContext = createSSLContext(certFolder);
		X509Certificate caCertificate = (X509Certificate)loadStore(certFolder + ExsoCertificateUtils.KEYSTORE_SERVER).getCertificate("serverca");

		HttpsServer publicServer = createHttpsServer(publicPort, sslContext);
		bind(publicServer, "/documentControl", new DocumentControlService(store));
		bind(publicServer, "/session", new SessionService(store));
		bind(publicServer, "/exsoFormControl", new FormControlService(store, caCertificate));
		bind(publicServer, "/statusinfo", new StatusInfoService(store));
		bind(publicServer, "/publicEnterpriseControl", new PublicEnterpriseControlService(store));
		bind(publicServer, "/update", new UpdateControlService());
		HttpServer certificateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", publicPort + 2), 20);
		bind(certificateServer, "/cert", new CertificateService(store, certFolder, serverCertificate));
		for (HttpServer server : new HttpServer[] { publicServer, certificateServer })
		{
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			servers.add(server);
		}
		testSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", publicPort));
		Thread testThread = new Thread(() -> answerConnectionTests(publicPort));
		testThread.setDaemon(true);
		testThread.start();
	}

	public void stop()
	{
		for (HttpServer server : servers)
			server.stop(0);
		testSocket.close();
	}

	/**
	 * The connection test of the server options sends a datagram to the public port and reads
	 * "managementPort:certificatePort:domain" from the answer.
	 */
	private void answerConnectionTests(int publicPort)
	{
		byte[] answer = ((publicPort + 1) + ":" + (publicPort + 2) + ":" + store.domain).getBytes(StandardCharsets.UTF_8);
		try
		{
			while (true)
			{
				DatagramPacket request = new DatagramPacket(new byte[256], 256);
				testSocket.receive(request);
				testSocket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
			}
		}
		catch (IOException ex)
		{
			// the socket was closed by stop()
		}
	}

	/**
	 * The server's own key (made once, with the certificate authority, by the project's
	 * certificate code) and trust in the certificates that this authority issued to the users.
	 */
	private SSLContext createSSLContext(String certFolder) throws Exception
	{
		ExsoCertificateUtils certificateUtils = new ExsoCertificateUtils(certFolder);
		Employee serverEmployee = new Employee();
		serverEmployee.setFirstName("Dokumentenserver");
		serverEmployee.setLastName(store.domain);
		String serverAlias = ExsoCertificateUtils.createCleanedCommonName(serverEmployee.getCN());
		if (!new File(certFolder + ExsoCertificateUtils.KEYSTORE_SERVER).exists())
			certificateUtils.createServerKeyStores(store.createCertificateData(serverEmployee));

		KeyStore serverStore = loadStore(certFolder + ExsoCertificateUtils.KEYSTORE_SERVER);
		// only the server's key: the store also holds the keys issued to the users
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null, null);
		keyStore.setKeyEntry(serverAlias, serverStore.getKey(serverAlias, STORE_PASSWORD.toCharArray()), STORE_PASSWORD.toCharArray(), serverStore.getCertificateChain(serverAlias));
		serverCertificate = (X509Certificate)serverStore.getCertificate(serverAlias);
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, STORE_PASSWORD.toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] { new IssuedCertificatesTrustManager(certFolder + ExsoCertificateUtils.TRUSTSORE_SERVER) }, null);
		return sslContext;
	}

	/**
	 * Trusts the certificates that the server has issued so far, as listed in its trust store
	 * (certificates are added to it while the server runs). The user certificates themselves are
	 * the trust anchors, because the authority's own certificate carries no CA flag.
	 */
	private static class IssuedCertificatesTrustManager implements X509TrustManager
	{
		private final String trustStoreFile;

		IssuedCertificatesTrustManager(String trustStoreFile)
		{
			this.trustStoreFile = trustStoreFile;
		}

		private X509TrustManager current() throws CertificateException
		{
			try
			{
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				synchronized (DocumentServer.class)
				{
					trustManagerFactory.init(loadStore(trustStoreFile));
				}
				return (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
			}
			catch (Exception ex)
			{
				throw new CertificateException(ex);
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			current().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			current().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			try
			{
				return current().getAcceptedIssuers();
			}
			catch (CertificateException ex)
			{
				return new X509Certificate[0];
			}
		}
	}

	static KeyStore loadStore(String fileName) throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(fileName))
		{
			keyStore.load(in, STORE_PASSWORD.toCharArray());
		}
		return keyStore;
	}

	private HttpsServer createHttpsServer(int port, final SSLContext sslContext) throws IOException
	{
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 20);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
			@Override
			public void configure(HttpsParameters params)
			{
				SSLParameters parameters = sslContext.getDefaultSSLParameters();
				parameters.setWantClientAuth(true);
				params.setSSLParameters(parameters);
			}
		});
		return server;
	}

	/** serves one resource under its path; the caller's certificate name is kept for the request */
	private void bind(HttpServer server, String path, Object resource)
	{
		HttpContextBuilder contextBuilder = new HttpContextBuilder();
		contextBuilder.getDeployment().getResources().add(resource);
		contextBuilder.getDeployment().getProviders().add(new ErrorLog());
		contextBuilder.setPath(path);
		HttpContext context = contextBuilder.bind(server);
		context.getFilters().add(new Filter() {
			@Override
			public void doFilter(HttpExchange exchange, Chain chain) throws IOException
			{
				CALLER.set(getCommonName(exchange));
				try
				{
					chain.doFilter(exchange);
				}
				finally { CALLER.remove(); }
			}

			@Override
			public String description()
			{
				return "caller";
			}
		});
	}

	/** writes the errors of the services to the server's output */
	@Provider
	public static class ErrorLog implements ExceptionMapper<Exception>
	{
		@Override
		public Response toResponse(Exception exception)
		{
			if (exception instanceof WebApplicationException)
				return ((WebApplicationException)exception).getResponse();
			exception.printStackTrace();
			return Response.serverError().entity(String.valueOf(exception)).build();
		}
	}

	private static String getCommonName(HttpExchange exchange)
	{
		if (!(exchange instanceof HttpsExchange))
			return null;
		try
		{
			Certificate[] certificates = ((HttpsExchange)exchange).getSSLSession().getPeerCertificates();
			String subject = ((X509Certificate)certificates[0]).getSubjectX500Principal().getName();
			for (Rdn rdn : new LdapName(subject).getRdns())
			{
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
			}
		}
		catch (Exception ex)
		{
			// no client certificate
		}
		return null;
	}
}
