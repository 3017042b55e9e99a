// Stand-in for the document server, which is not to be had: the enterprise directory (the
// organisation and the employees of docserver.properties; the server defines no business units).
package docserver;

import com.jaltelio.flow.model.Employee;
import com.jaltelio.transport.restful.def.PublicEnterpriseControlRestful;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.ws.rs.Path;

@Path("/")
public class PublicEnterpriseControlService implements PublicEnterpriseControlRestful
{
	private final ServerStore store;

	public PublicEnterpriseControlService(ServerStore store)
	{
		this.store = store;
	}

	@Override
	public List<String> getOrganisations()
	{
		ArrayList<String> result = new ArrayList<String>();
		result.add(store.xstream.toXML(store.organisation));
		return result;
	}

	@Override
	public List<String> getBusinessUnits()
	{
		return new ArrayList<String>();
	}

	@Override
	public List<String> getEmployees()
	{
		ArrayList<String> result = new ArrayList<String>();
		synchronized (store)
		{
			for (Employee employee : store.employees)
				result.add(store.xstream.toXML(employee));
		}
		return result;
	}

	/** the employee template: an employee without own values, base64 of its XML */
	@Override
	public String getTemplateEmployee()
	{
		Employee templateEmployee = new Employee();
		templateEmployee.setIsTemplate(true);
		templateEmployee.setDomain(store.domain);
		return Base64.getEncoder().encodeToString(store.xstream.toXML(templateEmployee).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String checkSignature(String base64Request)
	{
		throw new UnsupportedOperationException("not called by the client");
	}
}
