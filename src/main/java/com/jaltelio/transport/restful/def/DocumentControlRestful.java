package com.jaltelio.transport.restful.def;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.w3c.dom.Document;

public interface DocumentControlRestful {

    /**
     * Adds a new document to the database.
     *
     * @param sContent Content of document as JSON object
     * @return The generated file name / ID of the newly created document on success
     * @throws IOException
     */
    @POST
    @Path ("/addDocument")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String addDocument(String sContent) throws IOException;


    /**
     * Adds a new document from an xml document to the database
     *
     * @param obXMLDocument xml document: Object
     * @return the generated file name / ID of the newly created document on success
     * @throws IOException
     */
    @POST
    @Path ("/addObjectDocument")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String addObjectDocument(Document obXMLDocument) throws IOException;


    /**
     * Bulk method to set status of many documents to the 'signed' status at once using a single
     * signature per submission.
     *
     * @param pContentUIDs List of content IDs
     * @param sDataModelUid UID of data model
     * @param sSignatureInfo The signature info
     * @return
     * @throws IOException
     */
    @POST
    @Path ("/bulkSignDocuments")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String bulkSignDocuments (@QueryParam ("contentUIDs") String[] pContentUIDs,
                                     @QueryParam ("dataModelUID") String sDataModelUid,
                                     @QueryParam ("signatureInfo") String sSignatureInfo) throws IOException;


    /**
     * Bulk method to set status of many documents from 'signed' to 'done' at once.
     *
     * @param pContentUIDs List of content IDs
     * @param sDataModelUid UID of data model
     * @return
     * @throws IOException
     */
    @POST
    @Path ("/bulkDoneDocuments")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String bulkDoneDocuments (@QueryParam ("contentUIDs") String[] pContentUIDs,
                                     @QueryParam ("dataModelUID") String sDataModelUid) throws IOException;


    /**
     * Gets a document that matches the name/id
     *
     * @param fileName name/id of the document
     * @return content of the document as JSON object
     * @throws IOException
     */
    @POST
    @Path ("/getDocumentByUID")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getDocumentByUID(@QueryParam ("fileName") String fileName) throws IOException;

    /**
     * Gets a document that matches the name/id
     *
     * @param fileName name/id of the document
     * @param documentType FormUID of templates to check permissions
     * @return content of the document as JSON object
     * @throws IOException
     */
    @POST
    @Path ("/getDocument")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getDocument(@QueryParam ("fileName") String fileName, @QueryParam ("dataModelUID") String documentType) throws IOException;

    /**
     * Gets a document that matches the name/id without any Attachment base 64
     *
     * @param fileName name/id of the document
     * @param documentType FormUID of templates to check permissions
     * @return content of the document as JSON object
     * @throws IOException
     */
    @POST
    @Path ("/getDocumentWithoutAttachments")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getDocumentWithoutAttachments(@QueryParam ("fileName") String fileName, @QueryParam ("dataModelUID") String documentType) throws IOException;

    /**
     * Locks a document
     *
     * @param fileName name/id of the document
     * @param objectCN CN of user / template
     * @return Returns true if locking was possible (document wasn't locked already otherwise
     *     false)
     * @throws IOException
     */
    @POST
    @Path ("/lockDocument")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public Boolean lockDocument(@QueryParam ("fileName") String fileName, @QueryParam ("CN") String objectCN) throws IOException;

    /**
     * unlocks a document
     *
     * @param fileName name/id of the document
     * @throws IOException
     */
    @POST
    @Path ("/unlockDocument")
    @Consumes ("application/json")
    public void unlockDocument(@QueryParam ("fileName") String fileName) throws IOException;

    /**
     * Gets the lockers of a document.
     *
     * @param fileName name/id of the document
     * @return List of the lockers + timestamp of locking
     * @throws IOException
     */
    @POST
    @Path ("/getLockers")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getLockers(@QueryParam ("fileName") String fileName) throws IOException;

    /**
     * Gets the whole content of a folder.
     *
     * @param folder name of folder
     * @return Folder content
     * @throws IOException
     */
    @POST
    @Path ("/getFolderContent")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getFolderContent(@QueryParam ("folderID") String folder) throws IOException;

    /**
     * Gets the content changes of a folder.
     *
     * @param folder name of folder
     * @param timestamp Timestamp of last sync
     * @return Changed folder content
     * @throws IOException
     */
    @POST
    @Path ("/getFolderContentDelta")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getFolderContentDelta(@QueryParam ("folderID") String folder,
                                              @QueryParam ("timestamp") String timestamp) throws IOException;

    /**
     * Gets the whole content of a folder determined by a mongo query
     *
     * @param mongoQuery Mongo query to select documents
     * @return Folder content
     * @throws IOException
     */
    @POST
    @Path ("/getQueryContent")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getQueryContent(@QueryParam ("mongoQuery") String mongoQuery) throws IOException;

    /**
     * Gets the content changes of a query.
     *
     * @param mongoQuery Mongo query to select documents
     * @param timestamp Timestamp of last sync
     * @return Folder content changes
     * @throws IOException
     */
    @POST
    @Path ("/getQueryContentDelta")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getQueryContentDelta(@QueryParam ("mongoQuery") String mongoQuery,
                                             @QueryParam ("timestamp") String timestamp) throws IOException;

    /**
     * Gets all memos of the database
     *
     * @return Memos
     * @throws IOException
     */
    @GET
    @Path ("/getMemos")
    @Produces ({"application/json"})
    public List<String> getMemos() throws IOException;

    /**
     * Gets the number of memos per user
     *
     * @return Numbers of memos
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    @GET
    @Path ("/getMemoCount")
    @Produces ({"application/json"})
    public Long[] getMemoCount() throws UnknownHostException, IOException;

    /**
     * Gets the private folder of the caller.
     *
     * @return
     * @throws IOException
     */
    @GET
    @Path ("/getPersonalFolderContent")
    @Produces ({"application/json"})
    public List<String> getPersonalFolderContent() throws IOException;

    /**
     * Gets the delta changes of personal folder between an timestamp and current time.
     *
     * @param timestamp timestamp from which the changes have to be loaded
     * @return
     * @throws IOException
     */
    @POST
    @Path ("/getPersonalFolderContentDelta")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getPersonalFolderContentDelta(@QueryParam ("timestamp") String timestamp) throws IOException;

    /**
     * Gets the content of the caller's business unit folder
     *
     * @return Business unit folder content
     * @throws IOException
     */
    @GET
    @Path ("/getBusinessUnitFolderContent")
    @Produces ({"application/json"})
    public String[] getBusinessUnitFolderContent() throws IOException;


    /**
     * The form UID comes from the query string, not the body, so callers post an empty or ignored
     * body with formUID set in the URL.
     */
    @POST
    @Path ("/dropDocument")
    @Consumes ({"application/json"})
    public void dropDocument(@QueryParam ("formUID") String formUID) throws UnknownHostException;

    /**
     * Uses the same "/getAvailableFolders" path and signature as FolderControlRestful. Which one
     * answers depends on the base path each implementation is mounted under.
     */
    @GET
    @Path ("/getAvailableFolders")
    @Produces ({"application/json"})
    public List<String> getAvailableFolders() throws UnknownHostException;

    /**
     * Returns the template-to-folder mappings for a single folder. The folder is named by the
     * "folderID" query parameter.
     */
    @POST
    @Path ("/getTemplateFolderMapper")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    List<String> getTemplateFolderMapper(@QueryParam ("folderID") String folderID) throws IOException;

    /**
     * Takes the same folderID and timestamp pair as getFolderContentDelta but is exposed under a
     * separate path. Both parameters are passed as strings, so their format is up to the
     * implementation.
     */
    @POST
    @Path ("/getChangedContent")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    List<String> getChangedContent(@QueryParam ("folderID") String folder,
                                   @QueryParam ("timestamp") String timestamp) throws IOException;

    /**
     * Returns a primitive long array rather than a List, so the JSON result is a bare array of
     * numbers.
     */
    @POST
    @Path ("/getDocumentCount")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public long[] getDocumentCount(@QueryParam ("mongoQuery") String sMongoQuery) throws UnknownHostException, IOException;

    /**
     * Looks up a template by its UID in the query string. Only UnknownHostException is declared,
     * so other I/O failures cannot surface as checked exceptions here.
     */
    @POST
    @Path ("/getFormTemplate")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getFormTemplate(@QueryParam ("templateUID") String templateUID) throws UnknownHostException;

    /**
     * Resolves the form template from a data model UID instead of a template UID.
     */
    @POST
    @Path ("/getFormTemplateForDataModel")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getFormTemplateForDataModel(@QueryParam ("dataModelUID") String sDataModelUID) throws UnknownHostException;

    /**
     * Takes the same dataModelUID key as getFormTemplateForDataModel. It answers with a string
     * instead of the template itself.
     */
    @POST
    @Path ("/checkFormTemplateTimestamp")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String checkFormTemplateTimestamp(@QueryParam ("dataModelUID") String sDataModelUID) throws UnknownHostException;

    /**
     * The timestamp is passed as a string and is not parsed by this interface. Its format is
     * defined by the implementation.
     */
    @POST
    @Path ("/getFormTemplates")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getFormTemplates(@QueryParam ("timestamp") String timestamp) throws IOException;

    /**
     * A GET with no parameters. It returns a single string value.
     */
    @GET
    @Path ("/getTemplateUpdateTime")
    @Produces ({"application/json"})
    String getTemplateUpdateTime() throws UnknownHostException;

    /**
     * The query travels as a URL query parameter here. FolderControlRestful.addMongoQuery takes it
     * from the request body instead, so the two endpoints are not interchangeable for clients.
     */
    @POST
    @Path ("/addMongoQuery")
    @Consumes ({"application/json"})
    void addMongoQuery(@QueryParam ("mongoQuery") String query) throws UnknownHostException, IOException;

    /**
     * Like addMongoQuery, the query string is read from the URL and not from the body.
     */
    @POST
    @Path ("/dropMongoQuery")
    @Consumes ({"application/json"})
    void dropMongoQuery(@QueryParam ("mongoQuery") String query) throws UnknownHostException, IOException;

    /**
     * Lists the stored queries as JSON strings.
     */
    @GET
    @Path ("/getMongoQueries")
    @Produces ({"application/json"})
    public List<String> getMongoQueries() throws UnknownHostException, IOException;

    /**
     * Declared as POST and consuming JSON even though it takes no input. Clients must use POST.
     */
    @POST
    @Path ("/getServerVersion")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    String getServerVersion() throws UnknownHostException;

    /**
     * Same inputs as getFolderContentDelta, but the result is a single JSON string instead of a
     * list of strings.
     */
    @POST
    @Path ("/getFolderContentDeltaFast")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getFolderContentDeltaFast(@QueryParam ("folderID") String folder,
                                            @QueryParam ("timestamp") String timestamp) throws IOException;

    /**
     * The query parameter is named "base64MongoQuery", so clients send the query Base64-encoded
     * here. getQueryContentDelta instead takes "mongoQuery" as plain text.
     */
    @POST
    @Path ("/getQueryContentDeltaFast")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getQueryContentDeltaFast(@QueryParam ("base64MongoQuery") String query,
                                           @QueryParam ("timestamp") String timestamp) throws IOException;

    /**
     * Takes no parameters and declares no checked exceptions.
     */
    @GET
    @Path ("/getDatamodel")
    @Produces ({"application/json"})
    String getDatamodel();

    /**
     * With JAX-RS, a missing nWidth or nColumnCount query parameter binds to 0 because both are
     * primitive ints. Implementations see 0 rather than null.
     */
    @POST
    @Path ("/fetchAndRenderPDF")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    ArrayList<String> fetchAndRenderPDF(@QueryParam ("attachmentUID") String attachmentUID,
                                        @QueryParam ("nWidth") int nWidth,
                                        @QueryParam ("nColumnCount") int nColumnCount) throws IOException;

    /**
     * The attachment bytes are bound from a query parameter. nWidth and nColumnCount default to 0
     * when absent, as in fetchAndRenderPDF.
     */
    @POST
    @Path ("/renderPDF")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    ArrayList<String> renderPDF(@QueryParam ("attachmentValue") byte[] attachmentValue,
                                @QueryParam ("nWidth") int nWidth,
                                @QueryParam ("nColumnCount") int nColumnCount) throws IOException;

    /**
     * A parameterless GET returning a JSON string.
     */
    @GET
    @Path ("/getTestData")
    @Produces ({"application/json"})
    String getTestData();

    /**
     * Has the same signature and parameter name as getDocumentCount but is served under its own
     * path.
     */
    @POST
    @Path ("/getDocumentCount150")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public long[] getDocumentCount150(@QueryParam ("mongoQuery") String sMongoQuery) throws UnknownHostException, IOException;

    /**
     * Looks up index data by the form UID given in the "formUID" query parameter.
     */
    @POST
    @Path ("/getIndexObject")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getIndexObject(@QueryParam ("formUID") String sFormUID) throws UnknownHostException, IOException;

    /**
     * Note that the query key is "folderId" with a lowercase d. Most other folder endpoints here
     * use "folderID".
     */
    @POST
    @Path ("/getIndexesOfFolder")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public String getIndexesOfFolder(@QueryParam ("folderId") String sFolderId) throws UnknownHostException, IOException;

    /**
     * Returns the caller's favorite folders as a single JSON string. setFavoriteFolders writes the
     * same string.
     */
    @GET
    @Path ("/getFavoriteFolders")
    @Produces ({"application/json"})
    String getFavoriteFolders() throws UnknownHostException, IOException;

    /**
     * The folder list is sent as one query-string value, so its length is bounded by the URL
     * limits of client and server.
     */
    @POST
    @Path ("/setFavoriteFolders")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public void setFavoriteFolders(@QueryParam ("favoriteFolders") String favoriteFolders) throws UnknownHostException, IOException;

    /**
     * The Java parameter name does not matter to the wire format. Only the "filefolder" key does.
     */
    @POST
    @Path ("/addFilefolder")
    @Consumes ({"application/json"})
    void addFilefolder(@QueryParam ("filefolder") String filefolder) throws UnknownHostException, IOException;

    /**
     * Takes no arguments, so the result depends on the calling context, unlike getFilefoldersEmp.
     */
    @GET
    @Path ("/getFilefolders")
    @Produces ({"application/json"})
    public List<String> getFilefolders() throws UnknownHostException, IOException;

    @GET
    @Path ("/getFilefoldersEmp")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getFilefoldersEmp(@QueryParam ("empID") String empID) throws UnknownHostException, IOException;

    /**
     * Uses the same "filefolder" key as addFilefolder.
     */
    @POST
    @Path ("/dropFilefolder")
    @Consumes ({"application/json"})
    public void dropFilefolder(@QueryParam ("filefolder") String filefolder) throws UnknownHostException, IOException;

    /**
     * Repeated "entrys" query parameters are collected into the list. If none are given, JAX-RS
     * binds an empty list.
     */
    @POST
    @Path ("/getFilefolderContent")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getFilefolderContent(@QueryParam ("entrys") ArrayList<String> entrys) throws IOException;

    /**
     * A POST with no inputs. It returns counter names as JSON strings.
     */
    @POST
    @Path ("/getCounterNames")
    @Consumes ({"application/json"})
    @Produces ({"application/json"})
    public List<String> getCounterNames() throws IOException;

}
