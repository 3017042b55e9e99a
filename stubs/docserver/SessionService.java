// Stand-in for the document server, which is not to be had: the session service. Sessions are
// kept in memory (see ServerStore.addSession); values travel as base64 of their XML.
package docserver;

import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.transport.restful.def.SessionRestful;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import javax.ws.rs.Path;

@Path("/")
public class SessionService implements SessionRestful
{
	private final ServerStore store;

	public SessionService(ServerStore store)
	{
		this.store = store;
	}

	private static String decode(String base64)
	{
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	@Override
	public boolean addSession(String base64SessionInfo)
	{
		return store.addSession((SessionInfo)store.xstream.fromXML(decode(base64SessionInfo)));
	}

	@Override
	public void dropSession(String base64SessionInfo)
	{
		store.dropSession((SessionInfo)store.xstream.fromXML(decode(base64SessionInfo)));
	}

	@Override
	public int getLicenseCount(String base64ProductName)
	{
		return store.getLicenseCount(decode(base64ProductName));
	}

	@Override
	public int getSessionCount(String base64ProductName)
	{
		return store.getSessionCount(decode(base64ProductName));
	}

	@Override
	public String getSessions()
	{
		synchronized (store)
		{
			String sXML = store.xstream.toXML(new ArrayList<SessionInfo>(store.sessions));
			return Base64.getEncoder().encodeToString(sXML.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Override
	public String getVersionHistory(String base64ProductName)
	{
		throw new UnsupportedOperationException("not called by the client");
	}
}
