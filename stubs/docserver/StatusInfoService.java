// Stand-in for the document server, which is not to be had: the status report of the server.
package docserver;

import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.RunHeader;
import com.jaltelio.transport.def.SchedulerTaskEntry;
import com.jaltelio.transport.restful.def.StatusInfoRestful;

import javax.ws.rs.Path;

@Path("/")
public class StatusInfoService implements StatusInfoRestful
{
	private final ServerStore store;

	public StatusInfoService(ServerStore store)
	{
		this.store = store;
	}

	@Override
	public String getStatus()
	{
		synchronized (store)
		{
			return "Domäne " + store.domain + ": " + store.folders.size() + " Ordner, " + store.documents.size() + " Vorgänge, "
					+ store.templates.size() + " Formulare, " + store.sessions.size() + " Sitzungen.";
		}
	}

	@Override
	public LogEntry[] getLogEntries(String from, String to, int iLevel)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public SchedulerTaskEntry[] getSchedulerTasks(boolean bIncludeDeletions)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public RunHeader[] getRunHeaders(boolean bArchive)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public void addRunHeader(RunHeader run)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public void deleteAllRunHeaders()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public boolean isInServerMode()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public boolean isMongoActive()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String[] testIt()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String[] getWebserviceInfo()
	{
		throw new UnsupportedOperationException("not called by the client");
	}
}
