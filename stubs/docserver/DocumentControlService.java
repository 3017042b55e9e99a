// Stand-in for the document server, which is not to be had: the document control service, with
// the methods that the client calls. Documents are stored and indexed by ServerStore; folders,
// file folders, favourites, views, templates and locks are answered from what it holds, for the
// user whose certificate made the request; PDF attachments are rendered with PDFBox 1.8.
package docserver;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFilefolder;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.TemplateFolderMapper;
import com.jaltelio.transport.restful.def.DocumentControlRestful;
import com.thoughtworks.xstream.XStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bson.types.ObjectId;
import org.w3c.dom.Document;

@Path("/")
public class DocumentControlService implements DocumentControlRestful
{
	private final ServerStore store;
	/** the client sends queries under the short name "MongoQuery" */
	private final XStream queryXStream = new XStream();

	public DocumentControlService(ServerStore store)
	{
		this.store = store;
		queryXStream.alias("MongoQuery", MongoQuery.class);
		queryXStream.ignoreUnknownElements();
	}

	private static String caller()
	{
		return DocumentServer.CALLER.get();
	}

	// ------------------------------------------------------------------ documents

	@Override
	public String addObjectDocument(Document obXMLDocument) throws java.io.IOException
	{
		try
		{
			ExsoFormContentIndexObject indexObject = store.addDocument(obXMLDocument, caller());
			return "Dokument " + indexObject.getFileName() + " gespeichert.";
		}
		catch (Exception ex)
		{
			throw new java.io.IOException(ex);
		}
	}

	@Override
	public String getIndexObject(String sFormUID)
	{
		synchronized (store)
		{
			ServerStore.StoredDocument stored = store.documents.get(sFormUID);
			return stored == null ? null : store.xstream.toXML(store.view(stored, caller()));
		}
	}

	@Override
	public String getDocumentByUID(String fileName)
	{
		synchronized (store)
		{
			ServerStore.StoredDocument stored = store.documents.get(fileName);
			if (stored == null)
				return null;
			if (!stored.readBy.contains(caller()))
				stored.readBy.add(caller());
			return stored.xml;
		}
	}

	@Override
	public String getDocument(String fileName, String documentType)
	{
		return getDocumentByUID(fileName);
	}

	@Override
	public void dropDocument(String formUID)
	{
		synchronized (store)
		{
			store.documents.remove(formUID);
		}
	}

	@Override
	public String bulkDoneDocuments(String[] pContentUIDs, String sDataModelUid)
	{
		int count = 0;
		synchronized (store)
		{
			for (String contentUID : pContentUIDs)
			{
				ServerStore.StoredDocument stored = store.documents.get(contentUID);
				if (stored != null && String.valueOf(stored.indexObject.getDataModelUID()).equals(sDataModelUid))
				{
					stored.indexObject.setCompleted(true);
					stored.indexObject.setCompletionDate(new Date());
					stored.indexObject.setCompletedBy(caller());
					stored.lastChange = System.currentTimeMillis();
					count++;
				}
			}
		}
		return count + " Vorgänge erledigt.";
	}

	@Override
	public Boolean lockDocument(String fileName, String objectCN)
	{
		synchronized (store)
		{
			String locker = store.lockers.get(fileName);
			if (locker != null && !locker.startsWith(objectCN + ";"))
				return false;
			store.lockers.put(fileName, objectCN + ";" + new Date());
			return true;
		}
	}

	@Override
	public void unlockDocument(String fileName)
	{
		store.lockers.remove(fileName);
	}

	@Override
	public String getLockers(String fileName)
	{
		return store.lockers.get(fileName);
	}

	// ------------------------------------------------------------------ folders and content

	@Override
	public List<String> getAvailableFolders()
	{
		ArrayList<String> result = new ArrayList<String>();
		synchronized (store)
		{
			for (ExsoFormFolderObject folder : store.folders)
			{
				long[] count = store.countDocuments(folder.get_id().toString(), caller());
				folder.setTotalIssues((int)count[0]);
				folder.setOpenIssues((int)count[1]);
				result.add(store.xstream.toXML(folder));
			}
		}
		return result;
	}

	@Override
	public long[] getDocumentCount(String sMongoQuery)
	{
		return store.countDocuments(sMongoQuery, caller());
	}

	@Override
	public List<String> getFolderContent(String folder)
	{
		return store.toXMLList(store.getFolderDocuments(folder, -1), caller());
	}

	@Override
	public List<String> getFolderContentDelta(String folder, String timestamp)
	{
		return store.toXMLList(store.getFolderDocuments(folder, Long.parseLong(timestamp)), caller());
	}

	@Override
	public String getFolderContentDeltaFast(String folder, String timestamp)
	{
		synchronized (store)
		{
			ArrayList<ServerStore.StoredDocument> storedList = store.getFolderDocuments(folder, Long.parseLong(timestamp));
			ExsoFormContentIndexObject[] indexObjects = new ExsoFormContentIndexObject[storedList.size()];
			for (int i = 0; i < indexObjects.length; i++)
				indexObjects[i] = store.view(storedList.get(i), caller());
			return store.xstream.toXML(indexObjects);
		}
	}

	/** the documents changed since the time given, wherever they lie now */
	@Override
	public List<String> getChangedContent(String folder, String timestamp)
	{
		long after = Long.parseLong(timestamp);
		ArrayList<String> result = new ArrayList<String>();
		synchronized (store)
		{
			for (Map.Entry<String, ServerStore.StoredDocument> entry : store.documents.entrySet())
			{
				if (entry.getValue().lastChange > after)
					result.add(entry.getKey());
			}
		}
		return result;
	}

	/** the documents that the caller took part in */
	@Override
	public List<String> getPersonalFolderContent()
	{
		return getPersonalFolderContentDelta("-1");
	}

	@Override
	public List<String> getPersonalFolderContentDelta(String timestamp)
	{
		long after = Long.parseLong(timestamp);
		ArrayList<ServerStore.StoredDocument> result = new ArrayList<ServerStore.StoredDocument>();
		synchronized (store)
		{
			for (ServerStore.StoredDocument stored : store.documents.values())
			{
				boolean involved = caller() != null && caller().equals(stored.indexObject.getLastEditor());
				for (String instance : stored.indexObject.getInvolvedInstances())
					involved = involved || (caller() != null && instance.contains(caller()));
				if (involved && stored.lastChange > after)
					result.add(0, stored);
			}
		}
		return store.toXMLList(result, caller());
	}

	/** documents with a memo to the caller */
	@Override
	public List<String> getMemos()
	{
		ArrayList<ServerStore.StoredDocument> result = new ArrayList<ServerStore.StoredDocument>();
		synchronized (store)
		{
			for (ServerStore.StoredDocument stored : store.documents.values())
			{
				for (String recipient : stored.memoRecipients)
				{
					if (caller() != null && recipient.contains(caller()))
					{
						result.add(0, stored);
						break;
					}
				}
			}
		}
		return store.toXMLList(result, caller());
	}

	@Override
	public Long[] getMemoCount()
	{
		long total = 0;
		long open = 0;
		synchronized (store)
		{
			for (String memo : getMemos())
			{
				total++;
				if (!((ExsoFormContentIndexObject)store.xstream.fromXML(memo)).getRead())
					open++;
			}
		}
		return new Long[] { total, open };
	}

	@Override
	public List<String> getQueryContent(String mongoQuery)
	{
		return store.toXMLList(store.query((MongoQuery)queryXStream.fromXML(mongoQuery)), caller());
	}

	@Override
	public List<String> getMongoQueries()
	{
		ArrayList<String> result = new ArrayList<String>();
		synchronized (store)
		{
			for (MongoQuery view : store.views)
				result.add(store.xstream.toXML(view));
		}
		return result;
	}

	@Override
	public void dropMongoQuery(String query)
	{
		MongoQuery dropQuery = (MongoQuery)queryXStream.fromXML(query);
		synchronized (store)
		{
			store.views.removeIf(view -> view.get_id().equals(dropQuery.get_id()));
		}
	}

	@Override
	public List<String> getTemplateFolderMapper(String folderID)
	{
		ObjectId folderId = (ObjectId)store.xstream.fromXML(folderID);
		ArrayList<String> result = new ArrayList<String>();
		synchronized (store)
		{
			for (TemplateFolderMapper mapper : store.mappers)
			{
				if (mapper.getFolderObject().get_id().equals(folderId))
					result.add(store.xstream.toXML(mapper));
			}
		}
		return result;
	}

	/** the index fields of all forms mapped to the folder */
	@Override
	public String getIndexesOfFolder(String sFolderId)
	{
		ObjectId folderId = (ObjectId)store.xstream.fromXML(sFolderId);
		ArrayList<IndexField> indexFields = new ArrayList<IndexField>();
		ArrayList<String> labels = new ArrayList<String>();
		synchronized (store)
		{
			for (TemplateFolderMapper mapper : store.mappers)
			{
				if (!mapper.getFolderObject().get_id().equals(folderId))
					continue;
				ArrayList<IndexField> mapperFields = new ArrayList<IndexField>();
				mapperFields.addAll(mapper.getIndexes());
				mapperFields.addAll(mapper.getNumericIndexes());
				mapperFields.addAll(mapper.getDateIndexes());
				for (IndexField indexField : mapperFields)
				{
					if (!labels.contains(indexField.getLabel()))
					{
						labels.add(indexField.getLabel());
						indexFields.add(indexField);
					}
				}
			}
			return store.xstream.toXML(indexFields);
		}
	}

	// ------------------------------------------------------------------ favourites and file folders

	@Override
	public String getFavoriteFolders()
	{
		return caller() == null ? null : store.favoriteFolders.get(caller());
	}

	@Override
	public void setFavoriteFolders(String favoriteFolders)
	{
		if (caller() != null)
			store.favoriteFolders.put(caller(), favoriteFolders);
	}

	@Override
	public void addFilefolder(String sFilefolder)
	{
		ExsoFormFilefolder filefolder = (ExsoFormFilefolder)store.xstream.fromXML(sFilefolder);
		synchronized (store)
		{
			if (filefolder.get_id() == null)
				filefolder.set_id(new ObjectId());
			store.filefolders.removeIf(f -> f.get_id().equals(filefolder.get_id()));
			store.filefolders.add(filefolder);
		}
	}

	@Override
	public List<String> getFilefolders()
	{
		ArrayList<String> result = new ArrayList<String>();
		synchronized (store)
		{
			for (ExsoFormFilefolder filefolder : store.filefolders)
				result.add(store.xstream.toXML(filefolder));
		}
		return result;
	}

	@Override
	public List<String> getFilefolderContent(ArrayList<String> entrys)
	{
		ArrayList<ServerStore.StoredDocument> result = new ArrayList<ServerStore.StoredDocument>();
		synchronized (store)
		{
			for (String entry : entrys)
			{
				if (store.documents.get(entry) != null)
					result.add(store.documents.get(entry));
			}
		}
		return store.toXMLList(result, caller());
	}

	// ------------------------------------------------------------------ templates

	@Override
	public String getFormTemplate(String templateUID)
	{
		return store.templates.get(templateUID);
	}

	@Override
	public List<String> getFormTemplates(String timestamp)
	{
		long after = Long.parseLong(timestamp);
		ArrayList<String> result = new ArrayList<String>();
		synchronized (store)
		{
			for (Map.Entry<String, String> entry : store.templates.entrySet())
			{
				if (store.templateTimes.get(entry.getKey()) > after)
					result.add(entry.getValue());
			}
		}
		return result;
	}

	@Override
	public String checkFormTemplateTimestamp(String sDataModelUID)
	{
		FormTemplate template = store.getTemplateForDataModel(sDataModelUID);
		return template == null ? null : store.xstream.toXML(new Date(store.templateTimes.get(template.getTemplateUID())));
	}

	@Override
	public List<String> getCounterNames()
	{
		// the server holds no central counters
		return new ArrayList<String>();
	}

	/** data for the bandwidth check: the client measures how long it takes to fetch */
	@Override
	public String getTestData()
	{
		SecureRandom random = new SecureRandom();
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < 100000; i++)
			data.append((char)('a' + random.nextInt(26)));
		return data.toString();
	}

	// ------------------------------------------------------------------ attachments rendered on the server

	/** the pages of a PDF attachment of a stored document; none when no stored document holds it */
	@Override
	public ArrayList<String> fetchAndRenderPDF(String attachmentUID, int nWidth, int nColumnCount) throws IOException
	{
		byte[] value;
		try
		{
			value = store.getAttachmentValue(attachmentUID);
		}
		catch (Exception ex)
		{
			throw new IOException(ex);
		}
		return value == null ? new ArrayList<String>() : renderPDF(value, nWidth, nColumnCount);
	}

	/**
	 * The pages of a PDF, rendered with PDFBox 1.8 at the width of one column. The client reads
	 * each page with ImageIO from the bytes of the string in its default charset, which keeps
	 * 7-bit bytes only; so each page is a BMP whose bytes are all below 0x80.
	 */
	@Override
	public ArrayList<String> renderPDF(byte[] attachmentValue, int nWidth, int nColumnCount) throws IOException
	{
		ArrayList<String> pages = new ArrayList<String>();
		int width = nWidth / Math.max(1, nColumnCount);
		try (PDDocument pdf = PDDocument.load(new ByteArrayInputStream(attachmentValue)))
		{
			for (Object page : pdf.getDocumentCatalog().getAllPages())
			{
				PDPage pdPage = (PDPage)page;
				int dpi = Math.max(1, Math.round(72f * width / pdPage.findMediaBox().getWidth()));
				pages.add(toSevenBitBMP(pdPage.convertToImage(BufferedImage.TYPE_INT_RGB, dpi)));
			}
		}
		return pages;
	}

	/**
	 * A BMP of 32 bits a pixel with 7-bit red, green and blue masks (ImageIO scales them back to
	 * 8 bits), its width and height padded with white to values whose bytes are below 0x80 and
	 * its file size left 0, as an ASCII string.
	 */
	private static String toSevenBitBMP(BufferedImage image)
	{
		int width = sevenBit(image.getWidth());
		int height = sevenBit(image.getHeight());
		ByteBuffer bmp = ByteBuffer.allocate(66 + width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte)'B').put((byte)'M').putInt(0).putInt(0).putInt(66);
		bmp.putInt(40).putInt(width).putInt(height).putShort((short)1).putShort((short)32).putInt(3).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		bmp.putInt(0x7F).putInt(0x7F00).putInt(0x7F0000);
		for (int y = height - 1; y >= 0; y--)
		{
			for (int x = 0; x < width; x++)
			{
				int rgb = x < image.getWidth() && y < image.getHeight() ? image.getRGB(x, y) : 0xFFFFFF;
				bmp.putInt(((rgb >> 17) & 0x7F) | ((rgb >> 1) & 0x7F00) | ((rgb << 15) & 0x7F0000));
			}
		}
		return new String(bmp.array(), StandardCharsets.US_ASCII);
	}

	/** the smallest number from n on whose four bytes are all below 0x80 */
	private static int sevenBit(int n)
	{
		while ((n & 0x80808080) != 0)
			n = (n | (Integer.lowestOneBit(n & 0x80808080) - 1)) + 1;
		return n;
	}

	// ------------------------------------------------------------------ not called by the client

	@Override
	public String addDocument(String sContent)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String bulkSignDocuments(String[] pContentUIDs, String sDataModelUid, String sSignatureInfo)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getDocumentWithoutAttachments(String fileName, String documentType)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public List<String> getQueryContentDelta(String mongoQuery, String timestamp)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String[] getBusinessUnitFolderContent()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getFormTemplateForDataModel(String sDataModelUID)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getTemplateUpdateTime()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public void addMongoQuery(String query)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getServerVersion()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getQueryContentDeltaFast(String query, String timestamp)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public String getDatamodel()
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public long[] getDocumentCount150(String sMongoQuery)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public List<String> getFilefoldersEmp(String empID)
	{
		throw new UnsupportedOperationException("not called by the client");
	}

	@Override
	public void dropFilefolder(String filefoler)
	{
		throw new UnsupportedOperationException("not called by the client");
	}
}
