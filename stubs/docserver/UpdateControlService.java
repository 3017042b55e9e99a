// Stand-in for the document server, which is not to be had: the update service. The stand-in
// holds no update packages, so it never reports a newer version.
package docserver;

import com.jaltelio.transport.def.ExsoUpdateDef;
import com.jaltelio.transport.restful.def.UpdateControlRestful;

import java.util.List;

import javax.ws.rs.Path;

@Path("/")
public class UpdateControlService implements UpdateControlRestful
{
	@Override
	public boolean checkVersion(String produkt, String version)
	{
		return false;
	}

	@Override
	public String getFileUrl(String product)
	{
		return null;
	}

	@Override
	public String getMD5(String product)
	{
		return null;
	}

	@Override
	public void addUpdate(String product, String version, String description, String path, String md5)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public List<ExsoUpdateDef> getUpdates()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public void deleteOldVersion(String produkt)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public boolean releaseVersion(String produkt, String version, long startDate)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public boolean revokeVersion(String produkt, String version)
	{
		throw new UnsupportedOperationException("not called by the client");
	}
}
