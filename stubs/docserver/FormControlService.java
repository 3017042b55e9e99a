// Stand-in for the document server, which is not to be had: the form client control service
// (server check, server properties, employees, the data of an ordered certificate, certificate
// check against the server's certificate authority).
package docserver;

import com.jaltelio.flow.model.Employee;
import com.jaltelio.transport.restful.def.ExsoFormControlRestful;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.ws.rs.Path;

@Path("/")
public class FormControlService implements ExsoFormControlRestful
{
	private final ServerStore store;
	private final X509Certificate caCertificate;

	public FormControlService(ServerStore store, X509Certificate caCertificate)
	{
		this.store = store;
		this.caCertificate = caCertificate;
	}

	@Override
	public String checkServer(String anything)
	{
		return anything;
	}

	@Override
	public String getServerProperties()
	{
		return store.getServerProperties();
	}

	@Override
	public String getEmployeeByID(String id)
	{
		synchronized (store)
		{
			for (Employee employee : store.employees)
			{
				if (employee.get_id().toString().equals(id))
					return store.xstream.toXML(employee);
			}
		}
		return null;
	}

	@Override
	public List<String> getCertificateData(String macAddress, String orderUID)
	{
		String commonName = store.certificateOrders.get(orderUID);
		Employee employee = store.findEmployee(commonName);
		if (employee == null)
			return null;
		ArrayList<String> certificateDatas = new ArrayList<String>();
		certificateDatas.add(store.xstream.toXML(store.createCertificateData(employee)));
		return certificateDatas;
	}

	@Override
	public String verifyCertificate(String certificate)
	{
		X509Certificate userCertificate = (X509Certificate)store.xstream.fromXML(new String(Base64.getDecoder().decode(certificate), StandardCharsets.UTF_8));
		try
		{
			userCertificate.verify(caCertificate.getPublicKey());
			userCertificate.checkValidity();
			return "Zertifikat " + userCertificate.getSubjectX500Principal().getName() + " ist gültig.";
		}
		catch (Exception ex)
		{
			return "Zertifikat " + userCertificate.getSubjectX500Principal().getName() + " ist ungültig: " + ex.getMessage();
		}
	}

	@Override
	public String orderUserCertificate(String macAddress, String commonName)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public List<String> getUserCertificates(String macAddress, String orderUID)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getDomain()
	{
		throw new UnsupportedOperationException("not called by the client");
	}
}
