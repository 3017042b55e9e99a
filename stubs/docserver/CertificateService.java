// Stand-in for the document server, which is not to be had: the certificate service (plain HTTP
// on the certificate port). A user known to the server orders a certificate and fetches it with
// his password; it is issued by the server's certificate authority with the project's certificate
// code and handed out as a zip of the two key stores that the client reads: his key, and his and
// the server's certificate.
package docserver;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.transport.restful.def.CertificateRestful;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartInput;

@Path("/")
public class CertificateService implements CertificateRestful
{
	private final ServerStore store;
	private final String certFolder;
	/** certificate files handed out and not yet confirmed by the client */
	private final Hashtable<String, byte[]> certificateSessions = new Hashtable<String, byte[]>();

	private final X509Certificate serverCertificate;

	public CertificateService(ServerStore store, String certFolder, X509Certificate serverCertificate)
	{
		this.store = store;
		this.certFolder = certFolder;
		this.serverCertificate = serverCertificate;
	}

	@Override
	public String orderUserCertificate(String sMac, String commonName)
	{
		Employee employee = store.findEmployee(commonName);
		if (employee == null)
			return null;
		String orderUID = UUID.randomUUID().toString();
		store.certificateOrders.put(orderUID, employee.getCN());
		return orderUID;
	}

	@Override
	public Response getUserCertificateFile(String user, String password) throws Exception
	{
		Employee employee = store.findEmployee(user);
		if (employee == null || !store.checkPassword(employee, password))
			return Response.status(Response.Status.FORBIDDEN).build();
		CertificateData certificateData = store.createCertificateData(employee);
		String alias = ExsoCertificateUtils.createCleanedCommonName(employee.getCN());
		byte[] zip;
		synchronized (store)
		{
			new ExsoCertificateUtils(certFolder).addUsertoKeyStore(certificateData);
			KeyStore serverStore = DocumentServer.loadStore(certFolder + ExsoCertificateUtils.KEYSTORE_SERVER);
			char[] password2 = DocumentServer.STORE_PASSWORD.toCharArray();
			KeyStore privateStore = KeyStore.getInstance("JKS");
			privateStore.load(null, null);
			privateStore.setKeyEntry(alias, serverStore.getKey(alias, password2), password2, serverStore.getCertificateChain(alias));
			KeyStore publicStore = KeyStore.getInstance("JKS");
			publicStore.load(null, null);
			publicStore.setCertificateEntry(alias, serverStore.getCertificate(alias));
			publicStore.setCertificateEntry("server", serverCertificate);
			ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
			try (ZipOutputStream zipOut = new ZipOutputStream(zipBytes))
			{
				zipOut.putNextEntry(new ZipEntry(alias + "." + ExsoCertificateUtils.CLIENT_KEYSTORE));
				privateStore.store(zipOut, password2);
				zipOut.putNextEntry(new ZipEntry(alias + "." + ExsoCertificateUtils.CLIENT_TRUSTSTORE));
				publicStore.store(zipOut, password2);
			}
			zip = zipBytes.toByteArray();
		}
		String fileName = alias + "_" + UUID.randomUUID() + ".zip";
		certificateSessions.put(fileName, zip);
		return Response.ok(zip).header("Content-Disposition", "attachment; filename=\"" + fileName + "\"").build();
	}

	@Override
	public void deleteUserCertificateSession(String file)
	{
		certificateSessions.remove(file);
	}

	@Override
	public String getServerProperties()
	{
		return store.getServerProperties();
	}

	@Override
	public boolean isPortActive()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getUserCertificate(String user, String password)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public Response getUserCertificateAndroid(String user, String password)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getDomain()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public Response getXeroxDocument(MultipartInput id)
	{
		throw new UnsupportedOperationException("not called by the client");
	}
}
