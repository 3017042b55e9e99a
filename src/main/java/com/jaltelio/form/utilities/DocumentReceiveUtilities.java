/*
 * Builds the client's folder tree and pulls folder indexes, documents, memo counts and rendered
 * PDF pages from each configured domain's server over REST. Server replies are XML strings that
 * are turned into objects through one shared XStream instance. When a server is unreachable, the
 * data comes from DataCacheUtilities instead. getFolderTreeRoot builds the local inbox, briefcase
 * and outbox nodes on the caller's thread. It also adds an empty node for each domain that has a
 * preferred certificate, and a background thread per domain then fills that node with views,
 * folders and file folders. Most fetch methods look up the domain's properties to choose the
 * primary or secondary address, open a DocumentControlRestfulService, call it and close it, and
 * mark the domain offline in the ConnectivityManager when the call fails. fetchDocument compares
 * the server's index object with the cached one and returns the cached content when the two are
 * equal.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.flow.utilities.IndexObjectComparator;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.communications.ExsoFlowDomainProperties;
import com.jaltelio.form.exception.ExsoFormIllegalActionException;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFilefolder;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.FavoriteFolders;
import com.jaltelio.form.restful.DocumentControlRestfulService;
import com.jaltelio.form.restful.SessionRestfulService;
import com.jaltelio.form.view.workbench.FavoriteFoldersPanel;
import com.jaltelio.form.view.workbench.ServerSplitPane;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.DocumentControlRestful;
import com.jaltelio.transport.restful.def.SessionRestful;
import com.thoughtworks.xstream.XStream;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.bind.DatatypeConverter;

import org.bson.types.ObjectId;
import org.w3c.dom.Document;

/**
 * DocumentReceiveUtilities handles the ressource-intensive communication between the client and the server
 * for requesting document-information and -content.
 */

public class DocumentReceiveUtilities {
	
	/**
	 * Static, so every construction reassigns it to the same singleton, and all instances and
	 * background threads read it from here.
	 */
	private static Translator translator = null;
	/**
	 * Static and assigned in the constructor; fetchDocument looks it up again if it is still null
	 * when called.
	 */
	private static ConnectivityManager connectivityManager = null;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	/**
	 * Shared by every method and every background thread started here. Aliases are registered on
	 * it just before each fromXML or toXML call, so an XML element name such as MongoQuery maps to
	 * its class.
	 */
	private XStream xstream = new XStream();
	
	/**
	 * Ein DocumentReceiveUtilities-Objekt wird erzeugt.
	 * 
	 * 
	 */
	
	public DocumentReceiveUtilities() {
		connectivityManager = ConnectivityManager.getInstance();
		translator = Translator.getInstance();
		// Elements in server XML that have no matching field in the client classes are skipped
		// instead of failing deserialization.
		xstream.ignoreUnknownElements();
		// Once the default security framework is active, XStream only creates types that are
		// explicitly permitted. Without the allow list on the next line, decoding a MongoQuery,
		// folder or index object would be rejected.
		XStream.setupDefaultSecurity(xstream);
		// Permits every type under these two package trees, which covers all classes decoded in
		// this file, including the ObjectId fields.
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**", "org.bson.types.**" });
        xstream.denyTypes(new Class[] { void.class, Void.class } );
    }
	
	/**
	 * returns a tree of ExsoFlowServers and ExsoFormFolderObjects.
	 * 
	 * @param fastStart force only local display, no connect to server
	 * @param treeModel
	 * @param favoriteFoldersPanel panel to hold favorite-folders
	 * @return DefaultMutableTreeNode as root for tree
	 * @throws Exception
	 */
	
	public DefaultMutableTreeNode getFolderTreeRoot(final boolean fastStart, final DefaultTreeModel treeModel, final FavoriteFoldersPanel favoriteFoldersPanel, final ServerSplitPane serverSplitPane) throws Exception {
		if (ExsoFormSession.getDebugMode()) ExsoFormSession.addDebugMessage("getFolderTreeRoot();");
		// The root holds an empty folder object so that every node in the tree carries an
		// ExsoFormFolderObject-style user object.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		
		final ExsoFormFolderObject rootFolderObject = new ExsoFormFolderObject();
		root.setUserObject(rootFolderObject);

		// The panel is rebuilt from scratch: the inbox and briefcase are added here, and server
		// folders and views are added later by the background threads.
		favoriteFoldersPanel.clear();
		
		final DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
		FavoriteFolders internalFavoriteFolders = null;
		// If the cache query fails with an SQLException, the value stays null and the inbox and
		// briefcase are never offered as favourites.
		try {
			internalFavoriteFolders = cacheUtilities.getFavoriteFolders("internal");
		} catch (SQLException ignore) {
			
		}
		
		DefaultMutableTreeNode inboxNode = new DefaultMutableTreeNode();
		
		final ExsoFormFolderObject inboxObject = new ExsoFormFolderObject();
		inboxObject.setFolderType(ExsoFormFolderObject.TYPE_INBOX);
		inboxObject.setFolderOpenIcon("inbox_into_empty.svg");
		inboxObject.setFolderClosedIcon("inbox_into_empty.svg");
		inboxObject.setFolderName(translator.translate("Posteingang"));
		inboxObject.setFolderDescription(translator.translate("alle erreichbaren Domänen"));
		// A fixed id, so the internal favourites list can refer to the inbox across runs.
		inboxObject.set_id(new ObjectId("000000000000000000000001"));
		inboxObject.setDomain("internal");
		
		inboxNode.setUserObject(inboxObject);

		root.add(inboxNode);
		
		// The inbox becomes a favourite only if its fixed id appears in the internal favourites
		// loaded above.
		if (internalFavoriteFolders != null && internalFavoriteFolders.getFavoriteFolders().contains(inboxObject.get_id())) {
			favoriteFoldersPanel.addFolder(inboxObject, true);
		}
		
		ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
		
		for (final Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator(); serverIterator.hasNext();) {
			
			final ExsoFlowServerInfo serverInfo = serverIterator.next();

			// Clears any earlier status before the connection is checked again below.
			connectivityManager.resetExsoFlowConnectionStatus(serverInfo.getDomain());
			
			// A domain gets a node only if a preferred personality exists. A null result or any
			// exception counts as having no certificate, and the domain is then left out of the
			// tree entirely.
			boolean hasCertificate = false;
			try {
				final CertificateData preferredCertificateData = DataCacheUtilities.getInstance().getPreferredPersonality(serverInfo.getDomain());
				
				if (preferredCertificateData != null) {
					hasCertificate = true;
				}
			} catch (Exception ex) {
				hasCertificate = false;
			}
			
			if (hasCertificate) {
			
				// Checked once, synchronously, and captured by the background thread, so the
				// thread's online or offline branches follow this single result.
				final boolean bConnected = connectivityManager.checkExsoFlowServer(serverInfo);
				
				DefaultMutableTreeNode serverRootTemp = new DefaultMutableTreeNode();
				// The node holds the object returned by clone() rather than the manager's own
				// domain properties instance.
				final ExsoFlowDomainProperties domainProperties = (ExsoFlowDomainProperties)connectivityManager.getDomainProperties(serverInfo.getDomain()).clone();
				
				serverRootTemp.setUserObject(domainProperties);
				
				final DefaultMutableTreeNode serverRoot = serverRootTemp; 
				// The server node is added empty. Its children are added only later by the fetch
				// thread, after which the model is notified.
				root.add(serverRoot);
				
				// No second fetch thread starts while a refresh for this domain is running, so in
				// that case this rebuilt node stays without children.
				if (!connectivityManager.isDomainRefreshing(serverInfo.getDomain())) {
				
					Thread fetchThread = new Thread() {
					
						public void run() {
							
							// With fastStart, nothing is loaded and the server node stays empty,
							// but the closing steps at the end of run (model notification, unread
							// search, refresh bookkeeping) still execute.
							if (!fastStart) {
							
								if (bConnected)	{
									try {
										// Marks the domain as refreshing. It is removed at the end
										// of run, and the unread-documents dialog appears once the
										// count of refreshing domains drops to zero.
										connectivityManager.addRefreshingDomain(serverInfo.getDomain());
										
										// first check session
										
										final SessionInfo sessionInfo = domainProperties.getSessionInfo();
										
										if (sessionInfo != null) {
											final SessionRestfulService sessionRestfulService = new SessionRestfulService(serverInfo);
											final SessionRestful sessionRestful = sessionRestfulService.getInterface();
											
											// The session info is sent as XML, Base64-encoded from
											// the platform default charset bytes.
											String sXML = xstream.toXML(sessionInfo);
											String base64SessionInfo = DatatypeConverter.printBase64Binary(sXML.getBytes());

											// If the server refuses the session, the current
											// session and license counts are fetched only to build
											// the notice shown to the user; loading continues
											// either way.
											boolean sessionOpened = sessionRestful.addSession(base64SessionInfo);

											if (!sessionOpened) {
												
												String base64ProductName = DatatypeConverter.printBase64Binary(sessionInfo.getProductName().getBytes());
												
												int nLicenseCount = sessionRestful.getLicenseCount(base64ProductName);
												int nSessionCount = sessionRestful.getSessionCount(base64ProductName);


												Hinweis myHint = new Hinweis(translator.translate("Domäne") + " " + serverInfo.getDomain() + "\r\n" + 
														translator.translate("Es sind") + " " + nSessionCount + " " + translator.translate("Sessions für") +
														" " + sessionInfo.getProductName() + " \r\n" + 
														translator.translate("angemeldet, Sie haben aber nur") + " " + nLicenseCount + " " + translator.translate("Lizenzen.")); 
												myHint.show();
											}
										}
										
									} catch (Exception ex) {
										// A session failure is shown but does not stop the domain
										// from loading folders and views below.
										new ErrorHandler("Exception reading sessionInfo for domain " + serverInfo.getDomain(), ex).show();
									}
									
								}
								
								// Holds the views for this domain, decoded from the server when
								// online or read from the cache when offline; it may become null
								// offline.
								ArrayList<MongoQuery> mongoQueries = new ArrayList<MongoQuery>();
								List<String> queryList = null;

								boolean useFallbackAddress = false;

								// The secondary address is used only when the domain properties
								// say so; otherwise the primary address is used.
								if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
									useFallbackAddress = true;
								}
								
								final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
								final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
								
								FavoriteFolders favoriteFolders = null;
								
								if (bConnected) {
									try {
										try {
											// A failure fetching favourites is only printed.
											// favoriteFolders then stays null, and no server
											// folder or view of this domain is added to the
											// favourites panel.
											String sFavoriteFolders = controlRestful.getFavoriteFolders();
											if (sFavoriteFolders != null) {
												favoriteFolders = (FavoriteFolders)xstream.fromXML(sFavoriteFolders);
											}
										} catch (Exception ignore) {
											System.err.println("Exception fetching favorite folders from domain " + domainProperties.getDomain() + ": " + ignore);
										}
										
										queryList = controlRestful.getMongoQueries();
										// Cached temporary folders for the domain are deleted only
										// when the server returned at least one query. A null or
										// empty list keeps the old cache.
										if ((queryList != null) && (queryList.size() > 0)) {
											
											// clear all MongoQueries from this server
											
											cacheUtilities.deleteTemporaryFolders(serverInfo.getDomain());

											// The alias must be registered before fromXML so the
											// MongoQuery root element resolves to the class.
											xstream.alias("MongoQuery", MongoQuery.class);
											
											for (final Iterator<String> queryIterator = queryList.iterator(); queryIterator.hasNext();) {
												try {
													MongoQuery mongoQuery = (MongoQuery)xstream.fromXML(queryIterator.next());
													// Each decoded query is saved to the cache before
													// its timestamp is compared, so the cache holds it
													// even if the comparison fails.
													cacheUtilities.saveTemporaryFolder(mongoQuery);
													
													try {
														// Invalidation rule: if the stored folder timestamp
														// is 1000 and the query's timestamp is 1500, the
														// index cache is cleared and 1500 is stored. With
														// equal values nothing happens. Any exception here
														// is logged and shown, and the query is still kept.
														if (mongoQuery.getTimestamp() != null) {
															Date dOld = cacheUtilities.getFolderInfo(mongoQuery.get_id().toString()); 
															Date dNew = mongoQuery.getTimestamp();
															if (dNew.getTime() > dOld.getTime()) {
																cacheUtilities.clearIndexCache(mongoQuery.get_id().toString(), domainProperties.getDomain());
																cacheUtilities.setFolderInfo(mongoQuery.get_id().toString(), mongoQuery.getTimestamp());
															}
														}
													} catch (Exception cacheEx) {
														connectivityManager.addConnectionLogEntry(cacheEx.toString());
														new ErrorHandler(cacheEx).show();
													}
													
													mongoQueries.add(mongoQuery);
												} catch (Exception ignore) {
													connectivityManager.addConnectionLogEntry(ignore.toString());
												}
		
											}
										}
										
									} catch (Exception ex) {
										// Queries decoded before the failure remain in
										// mongoQueries and are still placed in the tree below.
										connectivityManager.setExsoFlowConnectionStatus(serverInfo.getDomain(), false);
										connectivityManager.addConnectionLogEntry(ex.toString());
										queryList = null; // => offline
									}
								} else {
									try {
										// Offline, the views come from the cache. If that fails,
										// the list becomes null and no view nodes are created for
										// this domain.
										mongoQueries = cacheUtilities.getViews(serverInfo.getDomain());
									} catch (Exception ex) {
										mongoQueries = null;
									}
								}
	
								// Records the ids of views attached under a folder. The pass after
								// the folder loop uses it to add the remaining server queries at
								// top level.
								ArrayList<org.bson.types.ObjectId> usedMongos = new ArrayList<org.bson.types.ObjectId>();
								
								ArrayList<ExsoFormFolderObject> folderObjectList = new ArrayList<ExsoFormFolderObject>();
								List<String> folders = null;
								
								if (bConnected) {
									try {
										// Each folder is decoded, cached and checked against the
										// server favourites in turn. A failure part-way through
										// drops into the catch, which replaces the list with the
										// cached folders.
										folders = controlRestful.getAvailableFolders();
										xstream.alias("ExsoFormFolderObject", ExsoFormFolderObject.class);
										for (final Iterator<String> iFolders = folders.iterator(); iFolders.hasNext();) {
											ExsoFormFolderObject folderObject = (ExsoFormFolderObject)xstream.fromXML(iFolders.next());
											folderObjectList.add(folderObject);
											try {
												cacheUtilities.saveTemporaryFolder(folderObject);
											} catch (Exception ignore) {
												new ErrorHandler(ignore).show();
											}
											if (favoriteFolders != null) {
												if (favoriteFolders.getFavoriteFolders().contains(folderObject.get_id())) {
													favoriteFoldersPanel.addFolder(folderObject, true);;
												}
											}
										}											
									} catch (Exception ex) {
										ConnectivityManager.getInstance().setExsoFlowConnectionStatus(serverInfo.getDomain(), false);
										connectivityManager.addConnectionLogEntry(ex.toString());
										try {
											folderObjectList = cacheUtilities.getFolders(serverInfo.getDomain());
										} catch (Exception exCache) {
											// If the cache read also fails, folderObjectList keeps
											// whatever the server loop had already added, or stays
											// empty.
											folders = null;
										}
									}
								} else {
									try {
										folderObjectList = cacheUtilities.getFolders(serverInfo.getDomain());
									} catch (Exception exCache) {
										folders = null;
									}
								}
								
								// add aktenschrank
								
								DefaultMutableTreeNode myCabinetNode = new DefaultMutableTreeNode();
								
								ExsoFormFilefolder myCabinetObject = new ExsoFormFilefolder();
								myCabinetObject.setFolderName(translator.translate("Aktenschrank"));
								myCabinetObject.setFolderDescription(translator.translate("Ihre Akten"));
								myCabinetObject.set_id(new ObjectId("000000000000000000000002"));
								myCabinetObject.setDomain(serverInfo.getDomain());
								myCabinetNode.setUserObject(myCabinetObject);
								// Fetches the domain's file folders on this background thread,
								// from the server or the cache, and nests them under the cabinet
								// through addToTree, starting from the cabinet's id.
								myCabinetNode = addToTree(myCabinetNode, getAllFileFoldersOfDomain(serverInfo.getDomain()));
								
								// The cabinet is added first, so it is always child 0 of
								// serverRoot. The sorted insertion further down starts at index 1
								// to skip it.
								serverRoot.add(myCabinetNode);
															
								for (Iterator<ExsoFormFolderObject> folderObjectIterator = folderObjectList.iterator(); folderObjectIterator.hasNext();) {
									
									ExsoFormFolderObject folderObject = folderObjectIterator.next();
	
									try {
										// Read for each folder. When it is "true", a newer
										// timestamp is still recorded but the folder's index cache
										// is not cleared.
										boolean manualRefresh = (new Boolean(EXSOSystemFunctions.getProperty("manualRefresh", "false"))).booleanValue();
										// modifications in folder ? clear local cache
										if ((folderObject != null) && (folderObject.get_id() != null) && (folderObject.getTimestamp() != null)) {
											// Example: a stored timestamp of 1000 and a folder
											// timestamp of 2000 clear the folder's index cache
											// (unless manual refresh is set) and store 2000. An
											// older or equal folder timestamp leaves both
											// unchanged.
											Date dOld = cacheUtilities.getFolderInfo(folderObject.get_id().toString());
											Date dNew = folderObject.getTimestamp();
											if (dNew.getTime() > dOld.getTime()) {
												if (!manualRefresh) {
													cacheUtilities.clearIndexCache(folderObject.get_id().toString(), domainProperties.getDomain());
												}
												cacheUtilities.setFolderInfo(folderObject.get_id().toString(), folderObject.getTimestamp());
											}
										}
									} catch (Exception cacheEx) {
										connectivityManager.addConnectionLogEntry(cacheEx.toString());
										new ErrorHandler(cacheEx).show();
									}
	
									DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode();
									folderNode.setUserObject(folderObject);
									
									serverRoot.add(folderNode);
									
									// Every view whose folder id equals this folder's id becomes a
									// child node of the folder. The full query list is scanned
									// once per folder.
									if (mongoQueries != null)  {
										for (Iterator<MongoQuery> queryIterator = mongoQueries.iterator(); queryIterator.hasNext();) {
											MongoQuery mongoQuery = queryIterator.next();
											
											try {
												// Any exception while building the view node,
												// including a null folder id on the query, falls to
												// the catch below, which asks the server to drop
												// that query.
												if (mongoQuery.getFolderId().equals(folderObject.get_id())) {
													
													ExsoFormFolderObject queryFolderObject = new ExsoFormFolderObject();
													queryFolderObject.setFolderType(ExsoFormFolderObject.TYPE_VIEW);
													queryFolderObject.setMongoQuery(mongoQuery);
													queryFolderObject.setDomain(mongoQuery.getDomain());
													
													queryFolderObject.setFolderName(mongoQuery.getName());
													queryFolderObject.setTotalIssues((int)mongoQuery.getTotalIssues());
													queryFolderObject.setOpenIssues((int)mongoQuery.getOpenIssues());
	
													// Icon names are built as prefix, then "cloud_" for
													// server queries, then the colour code, then ".png".
													// For example, a server query with colour "r" gets
													// "folder-open_cloud_r.png".
													String openIcon = "folder-open_";
													String closedIcon = "folder-closed_";
													
													if (mongoQuery.getServerQuery()) {
														openIcon = openIcon + "cloud_";
														closedIcon = closedIcon + "cloud_";													
													}

													String colorCode = mongoQuery.getColorCode();
													
													// A colour code that starts with "#" is stored as
													// the icon value itself instead of being part of a
													// file name.
													if ((colorCode != null) && (colorCode.startsWith("#"))) {
														queryFolderObject.setFolderOpenIcon(colorCode);
														queryFolderObject.setFolderClosedIcon(colorCode);
													} else {
														// A missing colour code defaults to "y", giving
														// "folder-closed_y.png" for a non-server query.
														if (colorCode == null) {
															colorCode = "y";
														}
														String suffix = ".png";
														
														queryFolderObject.setFolderOpenIcon(openIcon + colorCode + suffix);
														queryFolderObject.setFolderClosedIcon(closedIcon + colorCode + suffix);
													}
													queryFolderObject.setFolderDescription(mongoQuery.getDescription());
													
													DefaultMutableTreeNode queryFolderNode = new DefaultMutableTreeNode();
													queryFolderNode.setUserObject(queryFolderObject);
													
													folderNode.add(queryFolderNode);
													
													usedMongos.add(mongoQuery.get_id());
													
													if (favoriteFolders != null) {
														if (favoriteFolders.getFavoriteFolders().contains(mongoQuery.get_id())) {
															favoriteFoldersPanel.addFolder(queryFolderObject, true);;
														}
													}
												}
											} catch (Exception ex) {
												// corrupted mongoquery, drop it!!!
												try {
													// The failing query is serialized back to XML and
													// sent to dropMongoQuery. A failure of the drop
													// itself is ignored, as happens offline.
													xstream.alias("MongoQuery", MongoQuery.class);
													String dropXML = xstream.toXML(mongoQuery);
													controlRestful.dropMongoQuery(dropXML);
												} catch (Exception ignore2) {
													
												}
											}
										}
									}
								}
								
								if (mongoQueries != null)  {
									// The child count is taken once, before any top-level view is
									// inserted, so each later pass scans only that many leading
									// children.
									int nFolderCount = serverRoot.getChildCount();
									for (Iterator<MongoQuery> mongoIterator = mongoQueries.iterator(); mongoIterator.hasNext();) {
										MongoQuery mongoQuery = mongoIterator.next();
										
										// Only server queries that were not already attached under
										// a folder get a top-level node here. Local queries
										// without a matching folder are not shown.
										if (mongoQuery.getServerQuery()) {
											if (!usedMongos.contains(mongoQuery.get_id())) {
												// oops, mongo without folder
												
												try {
													
													ExsoFormFolderObject queryFolderObject = new ExsoFormFolderObject();
													queryFolderObject.setFolderType(ExsoFormFolderObject.TYPE_VIEW);
													queryFolderObject.setMongoQuery(mongoQuery);
													
													queryFolderObject.setFolderName(mongoQuery.getName());
													queryFolderObject.setDomain(mongoQuery.getDomain());
													
													queryFolderObject.setTotalIssues((int)mongoQuery.getTotalIssues());
													queryFolderObject.setOpenIssues((int)mongoQuery.getOpenIssues());
	
													String openIcon = "folder-open_";
													String closedIcon = "folder-closed_";
													
													if (mongoQuery.getServerQuery()) {
														openIcon = openIcon + "cloud_";
														closedIcon = closedIcon + "cloud_";													
													}
													String colorCode = mongoQuery.getColorCode();
													// Unlike the folder-attached case, a colour starting
													// with "#" is not handled separately here and always
													// becomes part of a .png file name.
													if (colorCode == null) {
														colorCode = "y";
													}
													String suffix = ".png";
													
													queryFolderObject.setFolderOpenIcon(openIcon + colorCode + suffix);
													queryFolderObject.setFolderClosedIcon(closedIcon + colorCode + suffix);
													queryFolderObject.setFolderDescription(mongoQuery.getDescription());
													
													
													DefaultMutableTreeNode queryFolderNode = new DefaultMutableTreeNode();
													queryFolderNode.setUserObject(queryFolderObject);
													// insert sorted by name, append if no later folder exists
													boolean inserted = false;
													// Sorted insertion by case-sensitive compareTo.
													// Example: the children are cabinet, "Alpha",
													// "Delta" and the new view is "Beta". At i=1,
													// "Alpha" compares lower; at i=2, "Delta" compares
													// higher, so "Beta" is inserted at index 2.
													for (int i = 1; i < nFolderCount; i++) {
														DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)serverRoot.getChildAt(i);
														ExsoFormFolderObject folderObject = (ExsoFormFolderObject)treeNode.getUserObject();
														if (folderObject.getFolderName().compareTo(queryFolderObject.getFolderName()) > 0) {
															serverRoot.insert(queryFolderNode, i);
															inserted = true;
															break;
														}
													}
													// When no existing child name sorts after the view's
													// name, the view is appended at the end.
													if (!inserted) {
														serverRoot.add(queryFolderNode);
													}

													if (favoriteFolders != null) {
														if (favoriteFolders.getFavoriteFolders().contains(mongoQuery.get_id())) {
															favoriteFoldersPanel.addFolder(queryFolderObject, true);;
														}
													}
												} catch (Exception ignore) {
													
												}
											}
										}
									}
								}
	
								// Closed only on the loading path; with fastStart no service is
								// opened.
								documentControlRestfulService.close();
							}
							
							// the tree reads its model on the event thread only
							SwingUtilities.invokeLater(() -> treeModel.nodeStructureChanged(serverRoot));
							// Runs on this background thread right after the model update is
							// queued, not after it has been applied.
							serverSplitPane.searchFoldersWithUnreadDocuments(serverRoot);
							connectivityManager.removeRefreshingDomain(serverInfo.getDomain());
							// The thread that finishes last among the refreshing domains opens the
							// unread-documents dialog.
							if (connectivityManager.getRefreshingDomainCount() == 0) {
								serverSplitPane.showUnreadDocumentsDialog();
							}
							favoriteFoldersPanel.revalidate();
						}
					};
					
					// getFolderTreeRoot returns without waiting for this thread, so callers get a
					// root whose server nodes are filled later.
					fetchThread.start();
				}
			}
		}	
		
		// Counts memos on all servers in the background and then updates the inbox's icon and
		// issue counts in place.
		Thread memoThread = new Thread() {
			
			public void run() {
				Long[] memoCount = getMemoCount();

				// Example: 0 total and 0 open memos keep the empty-inbox icon; any positive sum
				// switches to "inbox_into.svg".
				if ((memoCount[0].longValue() + memoCount[1].longValue()) > 0) {
					inboxObject.setFolderOpenIcon("inbox_into.svg");
					inboxObject.setFolderClosedIcon("inbox_into.svg");
				} else {
					inboxObject.setFolderOpenIcon("inbox_into_empty.svg");
					inboxObject.setFolderClosedIcon("inbox_into_empty.svg");
				}
				inboxObject.setTotalIssues(memoCount[0].intValue());
				inboxObject.setOpenIssues(memoCount[1].intValue());
			}
		};
		
		memoThread.start();
		
		final ExsoFormFolderObject briefcaseFolderObject = new ExsoFormFolderObject();
		briefcaseFolderObject.setFolderType(ExsoFormFolderObject.TYPE_BRIEFCASE);
		briefcaseFolderObject.setFolderName(translator.translate("ausgecheckte Vorgänge"));
		briefcaseFolderObject.setFolderDescription(translator.translate("lokal gespeichert"));
		briefcaseFolderObject.setFolderOpenIcon("briefcase.svg");
		briefcaseFolderObject.setFolderClosedIcon("briefcase.svg");
		int nCount = 0;
		try {
			// If the checked-out count cannot be read, it stays 0 and the empty briefcase icon is
			// kept.
			nCount = DataCacheUtilities.getInstance().getCheckedOutCount();
		} catch (Exception ignore) {
			
		}
		briefcaseFolderObject.setTotalIssues(nCount);
		if (nCount > 0) {
			briefcaseFolderObject.setFolderOpenIcon("briefcase_document.svg");
			briefcaseFolderObject.setFolderClosedIcon("briefcase_document.svg");
		}
		// A fixed id that the internal favourites list uses to refer to the briefcase.
		briefcaseFolderObject.set_id(new ObjectId("000000000000000000000002"));
		briefcaseFolderObject.setDomain("internal");

		DefaultMutableTreeNode briefcaseFolderNode = new DefaultMutableTreeNode();

		briefcaseFolderNode.setUserObject(briefcaseFolderObject);

		root.add(briefcaseFolderNode);
		
		if (internalFavoriteFolders != null && internalFavoriteFolders.getFavoriteFolders().contains(briefcaseFolderObject.get_id())) {
			favoriteFoldersPanel.addFolder(briefcaseFolderObject, true);
		}
		
		ExsoFormFolderObject outboxFolderObject = DocumentServerUtilities.getInstance().getOutboxFolder();
		outboxFolderObject.setFolderType(ExsoFormFolderObject.TYPE_OUTBOX);
		String outboxLabel = translator.translate("Sende-Warteschlange");
		// The label gets a sending suffix only if the outbox is sending at the moment the tree is
		// built.
		if (DocumentServerUtilities.getInstance().getOutboxIsSending()) {
			outboxLabel = outboxLabel + " " + translator.translate(" (sendet...)"); 
		}
		outboxFolderObject.setFolderName(outboxLabel);
		outboxFolderObject.setFolderDescription(translator.translate("Vorgänge die noch nicht gesendet wurden"));
		// The description set just above is replaced by the "exsoflow.ip" property with its first
		// character removed. An empty property stays empty and is passed to translate as is.
		String sExsoFlow = EXSOSystemFunctions.getProperty("exsoflow.ip", "");
		if (sExsoFlow.length() > 0) {
			sExsoFlow = sExsoFlow.substring(1);
		}
		outboxFolderObject.setFolderDescription(translator.translate(sExsoFlow));
		outboxFolderObject.setFolderOpenIcon("inbox_out.svg");
		outboxFolderObject.setFolderClosedIcon("inbox_out.svg");
		
		DefaultMutableTreeNode outboxFolderNode = new DefaultMutableTreeNode();
		outboxFolderNode.setUserObject(outboxFolderObject);
		
		root.add(outboxFolderNode);
		
		// getPathToRoot follows parent links from the outbox node, so the stored path ends at the
		// root built here, even before that root is in the model.
		DocumentServerUtilities.getInstance().setOutboxPath(((DefaultTreeModel)DocumentServerUtilities.getInstance().getFolderTree().getModel()).getPathToRoot(outboxFolderNode));
		// Notifies DocumentServerUtilities listeners after the outbox path has been updated.
		DocumentServerUtilities.getInstance().fireActionPerformed();
		
		ExsoFormFolderObject sentFolderObject = new ExsoFormFolderObject();
		sentFolderObject.setFolderType(ExsoFormFolderObject.TYPE_SENT);
		String sentLabel = translator.translate("gesendete Vorgänge");
		sentFolderObject.setFolderName(sentLabel);
		sentFolderObject.setFolderDescription(translator.translate("die letzten 100 Sendungen"));
		sentFolderObject.setFolderOpenIcon("history2.svg");
		sentFolderObject.setFolderClosedIcon("history2.svg");
		
		DefaultMutableTreeNode sentFolderNode = new DefaultMutableTreeNode();
		sentFolderNode.setUserObject(sentFolderObject);
		
		// The sent folder is nested under the outbox, not added to the root.
		outboxFolderNode.add(sentFolderNode);
		
		return root;
	}
	
	/**
	 * Fetches a list of document UIDs from the server assigned to a folder that have 
	 * been added or modified after the passed-in date.
	 * 
	 * @param domainName
	 * @param folderId
	 * @param timestamp
	 * @return List&lt;String&gt;
	 * @throws Exception
	 */
	
	public ArrayList<String> getChangedContent(String domainName, org.bson.types.ObjectId folderId, Long timestamp) throws Exception, IOException {
		
		ArrayList<String> changedContent = new ArrayList<String>();
		
		// A null folder id is rejected before any server contact.
		if (folderId == null) {
			throw new Exception("can't get changed content, no folderId given!");
		}
		
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);
		// An unreachable server yields an empty list rather than an exception, so callers cannot
		// tell "offline" from "nothing changed".
		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			try {
				String sId = folderId.toString();
				ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
				boolean useFallbackAddress = false;

				if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
					useFallbackAddress = true;
				}

				final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
				final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
				
				// The timestamp is sent as its decimal string. A null timestamp throws here, which
				// the catch turns into a marked-offline domain and a wrapped exception.
				List<String> content = controlRestful.getChangedContent(sId, timestamp.toString());
				for (Iterator<String> contentIterator = content.iterator(); contentIterator.hasNext();) {
					changedContent.add(contentIterator.next());
				}
				documentControlRestfulService.close();
			} catch (Exception ex) {
				// Any failure marks the domain offline and rethrows, wrapped in a plain Exception.
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			}			
		}
		return changedContent;
	}
	
	/**
	 * Returns all memos for the current user.
	 * 
	 * @return List&lt;ExsoFormContentIndexObject&gt;
	 * @throws Exception
	 * @throws IOException
	 */
	
	public ArrayList<ExsoFormContentIndexObject> getMemos() throws Exception, IOException {
		
		ArrayList<ExsoFormContentIndexObject> contentList = new ArrayList<ExsoFormContentIndexObject>();
		
		// This local variable shadows the static field for the rest of the method.
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		
		ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
		Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
		DataCacheUtilities.getInstance();
		
		while (serverIterator.hasNext()) {
			ExsoFlowServerInfo serverInfo = serverIterator.next();
			
			String domainName = serverInfo.getDomain();

			// Unreachable servers contribute no memos. The result keeps server-list order, then
			// each server's reply order.
			if (connectivityManager.checkExsoFlowServer(serverInfo)) {

				// Session problems are shown and the domain may be marked offline, but
				// checkSession does not throw them, so the memo fetch still runs.
				checkSession(serverInfo);
				
				ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
				boolean useFallbackAddress = false;

				if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
					useFallbackAddress = true;
				}				
				
				final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
				final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
				
				// There is no catch in this loop, so an exception from any server propagates and
				// the memos already collected from earlier servers are lost.
				List<String> memoList = controlRestful.getMemos();
				
				ExsoFormContentIndexObject[] indexes = new ExsoFormContentIndexObject[memoList.size()];
				for (int i = 0; i < indexes.length; i++) {
					xstream.alias("ExsoFormContentIndexObject", ExsoFormContentIndexObject.class);
					indexes[i] = (ExsoFormContentIndexObject) xstream.fromXML(memoList.get(i));
					contentList.add(indexes[i]);
				}
				documentControlRestfulService.close();
			} 
		}
		return contentList;
	}
	
	/**
	 * Returns document-information for one folder, retrieved from the server.
	 * If the parameter "timestamp" is set, only documents after timestamp will be retrieved.
	 * 
	 * @param domainName
	 * @param folderId
	 * @param timestamp
	 * @return List&lt;ExsoFormContentIndexObject&gt;
	 * @throws Exception
	 * @throws IOException
	 */
		
	public ArrayList<ExsoFormContentIndexObject> getFolderContent(String domainName, org.bson.types.ObjectId folderId, Long timestamp) throws Exception, IOException {

		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("Fetching folder-content " + folderId.toString() + " from domain " + domainName);
		}
		
		ArrayList<ExsoFormContentIndexObject> contentList = new ArrayList<ExsoFormContentIndexObject>();
		
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);
		// An unreachable server yields an empty list without an exception.
		if (connectivityManager.checkExsoFlowServer(serverInfo)) {

			checkSession(serverInfo);
			
			ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
			boolean useFallbackAddress = false;

			if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
				useFallbackAddress = true;
			}

			final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
			final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
			
			String sId = folderId.toString();
			
			List<String> indexObjects = null;
			
			try {
			// no timestamp => no deltas desired
			
				if (timestamp == null) {
					// A full fetch returns one XML string per index object. A null reply gives an
					// empty list.
					indexObjects = controlRestful.getFolderContent(sId);
					if (indexObjects != null) {
						xstream.alias("ExsoFormContentIndexObject", ExsoFormContentIndexObject.class);
						for (final Iterator<String> iIndexObjects = indexObjects.iterator(); iIndexObjects.hasNext();)	{
							contentList.add((ExsoFormContentIndexObject)xstream.fromXML(iIndexObjects.next()));
						}
					}
				} else {
					// get contents only changed since last synchronization
					
					try {
						long startTime = System.currentTimeMillis();
						// The fast delta reply is a single XML string for the whole array. Its
						// length and the call duration feed the domain's speed statistics.
						String compressedList = controlRestful.getFolderContentDeltaFast(sId, timestamp.toString());
						long endTime = System.currentTimeMillis();
						
						connectivityManager.addSpeedData(domainName, compressedList.length(), endTime - startTime);
						
						// The cast requires that the XML describe an ExsoFormContentIndexObject
						// array.
						ExsoFormContentIndexObject[] indexes = (ExsoFormContentIndexObject[]) xstream.fromXML(compressedList);
						for (int i = 0; i < indexes.length; i++) {
							contentList.add(indexes[i]);
						}
					} catch (Throwable thr) {
						try {

							// server doesn't support fast method, try again with old fetching mechanism
							
							xstream.alias("ExsoFormContentIndexObject", ExsoFormContentIndexObject.class);
							
							indexObjects = controlRestful.getFolderContentDelta(sId, timestamp.toString());
							for (final Iterator<String> iIndexObjects = indexObjects.iterator(); iIndexObjects.hasNext();)	{
								ExsoFormContentIndexObject indexObject = (ExsoFormContentIndexObject)xstream.fromXML(iIndexObjects.next());
								contentList.add(indexObject);
							}
						} catch (Exception ex2) {
							// Only a failure of the fallback marks the domain offline. A failing
							// full fetch (null timestamp) propagates without changing the status.
							connectivityManager.setExsoFlowConnectionStatus(domainName, false);
							throw new Exception(ex2);
						}
					}
					
				}
			} finally {
				try {
					// Runs on every path, so the service is closed even when an exception
					// propagates.
					documentControlRestfulService.close();
					indexObjects = null;
				} catch (Exception ignore) {
					
				}
			}
		}
		// Requests a garbage collection after each fetch, which can pause the calling thread.
		System.gc();
		return contentList;
	}
	
	/**
	 * Retrieve list of all documents for the personal filefolder
	 * 
	 * @param domainName
	 * @param timestamp
	 * @return List&lt;ExsoFormContentIndexobject&gt;
	 * @throws Exception
	 * @throws IOException
	 */
	
	public ArrayList<ExsoFormContentIndexObject> getPersonalFolderContent(String domainName, Long timestamp) throws Exception, IOException {
		
		ArrayList<ExsoFormContentIndexObject> contentList = new ArrayList<ExsoFormContentIndexObject>();
		
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);
		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			// Kept outside the try so the finally block can close it. If creating the service
			// failed, close on null throws, and that exception is swallowed.
			DocumentControlRestfulService documentControlRestfulService = null;
			
			try {
				
				ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
				boolean useFallbackAddress = false;

				if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
					useFallbackAddress = true;
				}

				documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
				final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
				
				List<String> indexObjects = null;
				
				// no timestamp => no deltas desired
				
				if (timestamp == null) {
					// A null timestamp fetches the whole personal folder; otherwise only the delta
					// since that timestamp is fetched.
					indexObjects = controlRestful.getPersonalFolderContent();
				} else {
					// get contents only changed since last synchronization
			    	indexObjects = controlRestful.getPersonalFolderContentDelta(timestamp.toString());
				}
	
				if (indexObjects != null) {
					xstream.alias("ExsoFormContentIndexObject", ExsoFormContentIndexObject.class);
					for (final Iterator<String> iIndexObjects = indexObjects.iterator(); iIndexObjects.hasNext();)	{
						ExsoFormContentIndexObject indexObject = (ExsoFormContentIndexObject)xstream.fromXML(iIndexObjects.next());
						
						contentList.add(indexObject);
					}
				} 
	
			} catch (Exception ex) {
				// Any failure, including decoding, marks the domain offline and is rethrown
				// wrapped.
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			} finally {
				try {
					documentControlRestfulService.close();					
				} catch (Exception ignore) {
					
				}
			}
		}
		System.gc();
		return contentList;
	}
	
	/**
	 * Retrieves list of documents for one filefolder.
	 * 
	 * @param domainName
	 * @param entrys
	 * @return List&lt;ExsoFormContentIndexObject&gt;
	 * @throws Exception
	 * @throws IOException
	 */
	
	public ArrayList<ExsoFormContentIndexObject> getFilefolderContent(String domainName, ArrayList<String> entrys) throws Exception, IOException {
		
		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("Fetching filefolder-content from domain " + domainName);
		}
		
		ArrayList<ExsoFormContentIndexObject> contentList = new ArrayList<ExsoFormContentIndexObject>();

		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);
		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			DocumentControlRestfulService documentControlRestfulService = null;
			
			try {
				ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
				boolean useFallbackAddress = false;

				if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
					useFallbackAddress = true;
				}

				documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
				final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
				
				List<String> indexObjects = null;
				
				String sEntrys = "";
				
				for (String entry : entrys) {
					if (!sEntrys.equals("")) {
						sEntrys = sEntrys + ", '" + entry + "'"; 
					} else {
						sEntrys = "'" + entry + "'";
					}
				}
				// The entry list is passed to the server as is.
				indexObjects = controlRestful.getFilefolderContent(entrys);
	
				if (indexObjects != null) {
					xstream.alias("ExsoFormContentIndexObject", ExsoFormContentIndexObject.class);
					for (final Iterator<String> iIndexObjects = indexObjects.iterator(); iIndexObjects.hasNext();)	{
						ExsoFormContentIndexObject indexObject = (ExsoFormContentIndexObject)xstream.fromXML(iIndexObjects.next());
						
						contentList.add(indexObject);
					}
				} 
	
			} catch (Exception ex) {
				// As in getPersonalFolderContent, failures mark the domain offline, and the
				// finally block always attempts to close.
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			} finally {
				try {
					documentControlRestfulService.close();					
				} catch (Exception ignore) {
					
				}
			}
		}
		System.gc();
		return contentList;
	}
	
	/**
	 * returns document-information for one folder, retrieved from the server.
	 * If the parameter "timestamp" is set, only documents after timestamp will be retrieved.
	 * 
	 * @param mongoQuery
	 * @param timestamp
	 * @return List&lt;ExsoFormContentIndexObject&gt;
	 * @throws Exception
	 * @throws IOException
	 */

	public ArrayList<ExsoFormContentIndexObject> getQueryContent(MongoQuery mongoQuery, Long timestamp) throws Exception, IOException {

		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("Fetching folder-content " + mongoQuery.getName() + " from domain " + mongoQuery.getDomain());
		}
		
		ArrayList<ExsoFormContentIndexObject> contentList = new ArrayList<ExsoFormContentIndexObject>();
		
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		String domainName = mongoQuery.getDomain();
		// The query must carry a domain, and a server must be registered for it; both are checked
		// before any network call.
		if (domainName == null) {
			throw new Exception ("no domain!");
		}
		
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);
		if (serverInfo == null) {
			throw new Exception ("no server for domain " + domainName + " found!");
		}
		
		if (connectivityManager.checkExsoFlowServer(serverInfo)) {

			checkSession(serverInfo);
			
			// The alias makes toXML write MongoQuery as the root element name of the query sent to
			// the server.
			xstream.alias("MongoQuery", MongoQuery.class);
			
			ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
			boolean useFallbackAddress = false;

			if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
				useFallbackAddress = true;
			}

			final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
			final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
			
			String sMongo = xstream.toXML(mongoQuery);
			List<String> indexObjects = null;

			// There is no catch here, so a failing call or a failed decode propagates without
			// marking the domain offline.
			indexObjects = controlRestful.getQueryContent(sMongo);

			if (indexObjects != null) {
				xstream.alias("ExsoFormContentIndexObject", ExsoFormContentIndexObject.class);
				for (final Iterator<String> iIndexObjects = indexObjects.iterator(); iIndexObjects.hasNext();)	{
					ExsoFormContentIndexObject indexObject = (ExsoFormContentIndexObject)xstream.fromXML(iIndexObjects.next());
					contentList.add(indexObject);
				}
			} 

			documentControlRestfulService.close();
		}
		
		return contentList;
	}
	
	/**
	 * Fetches a complete folder and loads it into the local cache.
	 * 
	 * @param folderObject
	 */
	
	public void loadFolderIntoLocalCache(final ExsoFormFolderObject folderObject) {
		
		// Runs at minimum priority so mirroring a whole folder does not compete with the user
		// interface. The calling method returns immediately.
		final Thread cacheThread = new Thread() {
			
			public void run() {
				ArrayList<ExsoFormContentIndexObject> newContent = null;
				
				int nCountAll = 0;
				int nCountDone = 0;
				
				DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
				
				String domainName = null;
				
				try {
					if (folderObject.getFolderType() != ExsoFormFolderObject.TYPE_INBOX) {
						
						if (!folderObject.getIsView()) {
							
							domainName = folderObject.getDomain();
							
							String cacheStatus = translator.translate("Ordner") + " " + folderObject.getFolderName() + " " + (translator.translate("wird abgeglichen."));
							ExsoFormSession.getFormFrame().setStatus(cacheStatus);
							
							// A timestamp of 0 selects the delta path with everything changed
							// since the epoch, which lets the fast array-based call be used.
							newContent = getFolderContent(folderObject.getDomain(), folderObject.get_id(), 0l);
							
						} else {
		
							try {
								final MongoQuery mongoQuery = folderObject.getMongoQuery();
								
								if (mongoQuery == null) {
									return;
								}
								
								domainName =mongoQuery.getDomain();
								
								String cacheStatus = translator.translate("Ordner") + " " + mongoQuery.getName() + " " + (translator.translate("wird abgeglichen."));
								ExsoFormSession.getFormFrame().setStatus(cacheStatus);
								
								boolean bCompleted = false;
								
								ArrayList<MongoQueryElement> queryElements = mongoQuery.getQueryElements();
								Iterator<MongoQueryElement> queryElementIterator = queryElements.iterator();
								while (queryElementIterator.hasNext()) {
									MongoQueryElement queryElement = queryElementIterator.next();
									try {
										if (queryElement.getFieldName() != null) {
											if (queryElement.getFieldName().equals("completed")) {
												if (queryElement.getValue().equals("true")) {
													bCompleted = true;
												}
												break;
											}
										}
									} catch (Exception ignore) {
	
									}
								}
								
								
								mongoQuery.get_id().toString();
								
								// A null timestamp makes getQueryContent return the complete query
								// result.
								newContent = getQueryContent(mongoQuery, null);
								
							} catch (Exception ex) {
								new ErrorHandler("Exception building query: ", ex).show();
							}
			
							// If building or running the query failed, the error was shown above
							// and the thread ends without touching the cache.
							if (newContent == null)
								return;
						}
					}
					
					boolean breakThread = false;
					
					// breakThread stops the loop at the first document that fails to download; the
					// remaining index objects are not processed.
					for (Iterator<ExsoFormContentIndexObject> indexObjectIterator = newContent.iterator(); indexObjectIterator.hasNext() && !breakThread;)	 {
						nCountAll++;
	
						ExsoFormContentIndexObject indexObject = indexObjectIterator.next();
						// A document missing from the cache is downloaded and stored with the
						// plain cache status.
						if (!cacheUtilities.existsContentInCache(indexObject.getFileName())) {
							try {
								Document document = fetchDocument(domainName, indexObject.getFileName());

								cacheUtilities.addIndexObjectToLocalCache(domainName, indexObject, document, DataCacheUtilities.CACHESTATUS_CACHE);
								nCountDone++;
								
							} catch (Exception ex) {
								breakThread = true;
							}
						} else {
							// check version compatibility
							ExsoFormContentIndexObject localIndexObject = cacheUtilities.getIndexObjectFromLocalCache(indexObject.getFileName());
							IndexObjectComparator indexComparator = new IndexObjectComparator();
							indexComparator.setLocalIndexObject(localIndexObject);
							indexComparator.setServerIndexObject(indexObject);
							
							// A cached document is downloaded again only when the comparator
							// reports the server object as newer. Equal or locally newer entries
							// are left alone.
							if (indexComparator.getCheckResult() == IndexObjectComparator.SERVER_OBJECT_NEWER) {
								// update cache
								try {
									Document document = fetchDocument(domainName, indexObject.getFileName());

									cacheUtilities.addIndexObjectToLocalCache(domainName, indexObject, document, DataCacheUtilities.CACHESTATUS_CACHE);
									nCountDone++;
									
								} catch (Exception ex) {
									breakThread = true;
								}
							}
						}
						
						// Example: on the 3rd of 10 objects, after 2 downloads, the status shows
						// "3/10" followed by 2.
						String cacheStatus = translator.translate("Ordner") + " " + folderObject.getFolderName() + " " + translator.translate("bearbeite") + " " + nCountAll + "/" + newContent.size() + " " + translator.translate("Vorgänge, übertragen:") +
							" " + nCountDone + ".";
						ExsoFormSession.getFormFrame().setStatus(cacheStatus);
					}	
					
				} catch (Exception ex) {
					new ErrorHandler(ex).show();
				} finally {
					
					// Runs even after an error. nCountAll counts processed objects, not
					// transferred ones, so a run that stopped after 4 of 10 reports "4/10".
					String cacheStatus = translator.translate("Ordner") + " " + folderObject.getFolderName() + " "
							+ translator.translate("mit") + " " + nCountAll + "/" + (newContent != null ? newContent.size() : 0) + " " + translator.translate("Vorgängen erfolgreich übertragen.");
					ExsoFormSession.getFormFrame().setStatus(cacheStatus);
				}
			}
		};
		
		cacheThread.setPriority(Thread.MIN_PRIORITY);
		cacheThread.start();
	}	
	

	
	/**
	 * Fetches a document from the server, looks up local cache for version compatibility.
	 * Document is returned as dom.
	 *  
	 * @param formUID
	 * @return Document
	 * @throws Exception
	 */
	
	public Document fetchDocument(String domainName, String formUID) throws Exception {
		Document document = null;
		
		// A null or empty UID returns null without logging or any server contact.
		if ((formUID == null) || (formUID.length() == 0)) {
			return null;
		}
		
		if (connectivityManager == null) {
			connectivityManager = ConnectivityManager.getInstance();
		}
		
		StringBuffer sbLog = new StringBuffer();
		
		sbLog.append("Fetching document " + formUID);
		// Without a domain, every server known to the cache is tried in list order.
		if (domainName == null) {
			sbLog.append(" no domain given." + "\r\n");
		} else {
			sbLog.append(" from domain " + domainName + "." + "\r\n");
		}
		
		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage(sbLog.toString());
		}
		
		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
			
		ArrayList<ExsoFlowServerInfo> serverInfoList = new ArrayList<ExsoFlowServerInfo>();
		
		if (domainName != null) {

			ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);
			serverInfoList.add(serverInfo);
		} else {
			serverInfoList = cacheUtilities.getExsoFlowServers();
		}
		
		// A document that is waiting in the outbox is served from there, and no server is
		// contacted.
		if (!cacheUtilities.isDocumentCurrentlyInOutbox(formUID)) {
			for (Iterator<ExsoFlowServerInfo> serverIterator = serverInfoList.iterator(); serverIterator.hasNext();) {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				
				// Reassigned for each server, so the final log line names the last domain
				// contacted.
				domainName = serverInfo.getDomain();

				if (domainName == null) {
					sbLog.append("no domain in serverinfo " + serverInfo.getServerName() + "!" + "\r\n");
					continue;
				}
				sbLog.append("contacting domain " + domainName + "..." + "\r\n");
				if (connectivityManager.checkExsoFlowServer(serverInfo)) {
					sbLog.append("server checked." + "\r\n");
					try {
						ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
						boolean useFallbackAddress = false;
		
						if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
							useFallbackAddress = true;
						}
						
						final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
						final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
						
						ExsoFormContentIndexObject serverObject = null;

						// check index object on server.
						// if there are differences between local cache & server: reload.
						// if not: local copy is current
						long startTime = System.currentTimeMillis();
						String indexObject = controlRestful.getIndexObject(formUID);
						long endTime = System.currentTimeMillis();
						if (indexObject != null) {
							sbLog.append("IndexObject found." + "\r\n");
							try {
								ContentManager contentManager = ContentManager.getInstance();
								// The ContentManager is cleared before the index comparison.
								contentManager.clear();
								connectivityManager.addSpeedData(domainName, indexObject.length(), endTime - startTime);
								serverObject = (ExsoFormContentIndexObject)xstream.fromXML(indexObject);
								ExsoFormContentIndexObject localObject = cacheUtilities.getIndexObjectFromLocalCache(formUID);
								if (localObject != null) {
									IndexObjectComparator comparator = new IndexObjectComparator();
									comparator.setServerIndexObject(serverObject);
									comparator.setLocalIndexObject(localObject);
									// Only an exact match lets the cached copy be used. Any other
									// comparator result leads to a download from the server.
									if (comparator.getCheckResult() == IndexObjectComparator.OBJECTS_EQUAL) {
										// local cache is current
										
										document = cacheUtilities.getContentFromLocalCache(formUID);
										domainProperties.getConnectionStatistics().setFetchMethod(true);
									}
								}
							} catch (Exception ignore) {
		
							}
						}
						
						// Even after a cache hit the loop does not break, so later servers in the
						// list are still contacted, but the cached document is kept.
						if (document == null) {
							
							// local copy is not current or not available: fetch from server
							sbLog.append("now fetching document..." + "\r\n");
							startTime = System.currentTimeMillis();
							String doc = controlRestful.getDocumentByUID(formUID);
							endTime = System.currentTimeMillis();
							// Replies that are null or no longer than 45 characters count as not
							// found, and the loop moves on to the next server.
							if ((doc != null) && (doc.length() > 45)) {
								sbLog.append("document found." + "\r\n");
								try {
									connectivityManager.addSpeedData(domainName, doc.length(), endTime - startTime);
								} catch (Exception ignore) {
									
								}
								document = ContentManager.getInstance().readContent(doc);
								try {
									domainProperties.getConnectionStatistics().setFetchMethod(false);
								} catch (Exception ignore) {
									
								}
								documentControlRestfulService.close();
								// Stops at the first server that delivers the document. The
								// service was closed just before because the break skips the close
								// after this block.
								break;
							} else {
								sbLog.append("document NOT found." + "\r\n");
							}
								
						}

						documentControlRestfulService.close();
	
					} catch (Exception ex) {
						try {
							connectivityManager.setExsoFlowConnectionStatus(domainName, false);
						} catch (Exception ignore) {
							
						}
						// A failure on any server marks it offline and aborts the whole search,
						// throwing the accumulated log together with the cause.
						throw new Exception(sbLog.toString() + ex);
					}
				} // server available
			}
		} else {
			document = cacheUtilities.getContentFromOutbox(formUID);
			Hinweis myHint = new Hinweis(translator.translate("Das angefragte Dokument wird gerade gesendet.\r\nSie erhalten das Dokument aus der Sende-Warteschlange, \r\nes wird nicht neu vom Server geholt."));
			myHint.show();
		}
		sbLog.append("Document " + formUID + " fetched from domain " + domainName);
		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage(sbLog.toString());
		}
			
		// Null when no reachable server delivered the document or held a matching cache entry.
		return document;
	}	
	
	/**
	 * Fetches a document from the server, looks up local cache for version compatibility.
	 * 
	 * @param fileName
	 * @param dataModelUID
	 * @return Document
	 * @throws Exception
	 */
	public Document fetchDocument(String domainName, String fileName, UUID dataModelUID) throws Exception {

		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("Fetching Document " + fileName + "dataModelUID " + dataModelUID.toString() + " from domain " + domainName);
		}

		StringBuffer sbLog = new StringBuffer();
		
		sbLog.append("fetchDocument" + "\r\n");
		
		Document document = null;
		try { 
			sbLog.append("now fetching document " + fileName + " from " + domainName + ", dataModel " + dataModelUID.toString() + "." + "\r\n");

			DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
			
			// This exception is caught by the Throwable handler at the end and rethrown as a plain
			// Exception carrying the log, so callers never see its specific type.
			if (serverUtilities.outboxContentList.contains(fileName)) {
				String sMessage = translator.translate("Zu holendes Dokument (UID " + fileName + ") wird gerade gesendet!");
				// show content of outbox for debugging purposes.
				
				for (Iterator<String> outboxIterator = serverUtilities.outboxContentList.iterator(); outboxIterator.hasNext();) {
					sMessage = sMessage + "\r\n" + outboxIterator.next();
				}
				
				throw new ExsoFormIllegalActionException(sMessage);
			}
			
			ContentManager contentManager = ContentManager.getInstance();
			contentManager.clear();
			
			sbLog.append("ContentManager cleared." + "\r\n");
			
			// This overload checks reachability by domain name. When the domain is unreachable,
			// only the local cache is consulted.
			if (connectivityManager.checkExsoFlowServer(domainName)) {
			
				String base64FileName = new String();
				if (fileName != null) {
					base64FileName = DatatypeConverter.printBase64Binary(fileName.getBytes());			
				}
				
				sbLog.append("base64FileName is " + base64FileName + "." + "\r\n");
				
				DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
				ExsoFlowDomainProperties domainProperties = null;
				ExsoFlowServerInfo serverInfo = null;
				try {
					// If this lookup fails, the error is shown and domainProperties stays null.
					// Its next use throws, and the outer handler turns that into the logged
					// Exception.
					domainProperties = connectivityManager.getDomainProperties(domainName);
					serverInfo = domainProperties.getServerInfo();
				} catch (Exception ex) {
					ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
					new ErrorHandler("Exception establishing webservice: ", ex).show();
				}
	
				// first check index object of local and server version to determine correctness of local version
				sbLog.append("domainProperties fetched. ");
				if (serverInfo == null) {
					sbLog.append("no serverInfo found!");
				}
				sbLog.append("\r\n");
				
				boolean useFallbackAddress = false;

				if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
					useFallbackAddress = true;
				}
				
				final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
				final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
				
				ExsoFormContentIndexObject serverObject = null;
	
				String indexObject = controlRestful.getIndexObject(fileName);
				sbLog.append("indexObject fetched, comparing to server version." + "\r\n");
				
				// Stays 0 unless both index objects were available and compared. It only decides
				// which log line is written.
				int comparatorResult = 0;
				try {
					if (indexObject != null) {
						serverObject = (ExsoFormContentIndexObject)xstream.fromXML(indexObject);
						ExsoFormContentIndexObject localObject = cacheUtilities.getIndexObjectFromLocalCache(fileName);
						if (localObject != null) {
							IndexObjectComparator comparator = new IndexObjectComparator();
							comparator.setServerIndexObject(serverObject);
							comparator.setLocalIndexObject(localObject);
							comparatorResult = comparator.getCheckResult();
							if (comparatorResult == IndexObjectComparator.OBJECTS_EQUAL) {
								// return local object
								document = cacheUtilities.getContentFromLocalCache(fileName);
								
								ConnectionStatistics connectionStatistics = domainProperties.getConnectionStatistics();
								
								// A missing statistics object is created, and the properties are
								// stored back in the manager so the flag persists.
								if (connectionStatistics == null) {
									connectionStatistics = new ConnectionStatistics();
								}
								connectionStatistics.setFetchMethod(true);
								
								domainProperties.setConnectionStatistics(connectionStatistics);
								connectivityManager.setDomainProperties(domainProperties);
								
								
								
							}
						}
					}
				} catch (Exception ignore) {
					// A comparison failure marks the domain offline but still falls through to the
					// server download below.
					ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
					new ErrorHandler("Exception comparing index objects: ", ignore).show();
				}
				sbLog.append("indexObject compared to server version: ");
				if (comparatorResult == IndexObjectComparator.OBJECTS_EQUAL) {
					sbLog.append(" fetching document from local cache." + "\r\n");
				} else {
					sbLog.append(" fetching document from server." + "\r\n");
				}
						
				if ( document == null) {
				
					String doc = controlRestful.getDocument(fileName, dataModelUID.toString());
					// A reply starting with "@@" is an error message. Its text from the first ':'
					// onward, minus the last two characters, is shown and null is returned. For
					// example, "@@A:xyz!!" displays ":xyz".
					if (doc != null && doc.startsWith("@@")) {
						// ERROR
						int nIndex = doc.indexOf(":");
						doc = doc.substring(nIndex);
						doc = doc.substring(0, doc.length() - 2);
						Hinweis myHint = new Hinweis(doc);
						myHint.show();
						
						return null;
					}
					
					// An empty or null reply shows a notice naming the file and returns null.
					if ((doc == null) || (doc.equals(""))) {
						String sMessage = translator.translate("Dokument @1 konnte nicht geladen werden.");
						sMessage = sMessage.replaceAll("@1", fileName);
						Hinweis myHint = new Hinweis(sMessage);
						myHint.show();
						
						return null;
					}
		
					document = ContentManager.getInstance().readContent(doc);
		
					final Document threadDoc = document;
					final ExsoFormContentIndexObject threadObject = serverObject;
					// The download is written to the cache in the background only when the
					// server's index object is known, because that object is stored with the
					// document.
					if (serverObject != null) {
						Thread saveThread = new Thread() {
							public void run() {
								try {
									cacheUtilities.addIndexObjectToLocalCache(domainName, threadObject, threadDoc, DataCacheUtilities.CACHESTATUS_CACHE);
								} catch (Exception ignore) {
									
								}
							}
						};
						
						saveThread.start();
						// The priority is set after start, so the thread may already be running at
						// normal priority.
						saveThread.setPriority(Thread.MIN_PRIORITY);
					}

					try {
						domainProperties.getConnectionStatistics().setFetchMethod(true);
					} catch (Exception ignore) {
						
					}
				}
				
			documentControlRestfulService.close();
			
			} else {
				try {
					DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
					// When offline, a cache read failure gives null instead of an exception.
					document = cacheUtilities.getContentFromLocalCache(fileName);
				} catch (Exception ex) {
					document = null;
				}
			}
		} catch (Throwable thr) {
			// Any Throwable, errors included, is rethrown as an Exception whose message is the
			// accumulated log plus the cause.
			sbLog.append(thr);

			throw new Exception(sbLog.toString());
		}
		
		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage(sbLog.toString());
			ExsoFormSession.addDebugMessage("Document " + fileName + "dataModelUID " + dataModelUID.toString() + " fetched from domain " + domainName);
		}
		
		return document;
	}
	
	/**
	 * Request informations for "inbox" from all servers. Results are aggregated in
	 * return value.
	 * 
	 * @return Long[] first element: totalMemos, second element: openMemos
	 */
	
	public Long[] getMemoCount() {
		// Starting at zero keeps both entries non-null, so a result with no reachable servers is
		// {0, 0}.
		Long[] memoCount = new Long[2];
		memoCount[0] = new Long(0);
		memoCount[1] = new Long(0);
		
		try {
			ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
			Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
			
			ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
			while (serverIterator.hasNext()) {
				try {
					ExsoFlowServerInfo serverInfo = serverIterator.next();
	
					if (connectivityManager.checkExsoFlowServer(serverInfo)) {
						try {
							ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(serverInfo.getDomain());
							boolean useFallbackAddress = false;
			
							if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
								useFallbackAddress = true;
							}

							final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
							final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
							
							Long[] memoCountList = controlRestful.getMemoCount();
							// The counts are summed across servers. For example, replies {3, 1}
							// and {2, 2} give {5, 3}.
							memoCount[0] = memoCount[0].longValue() + memoCountList[0].longValue();
							memoCount[1] = memoCount[1].longValue() + memoCountList[1].longValue();
							documentControlRestfulService.close();
						} catch (Exception ex) {
							// A failing server is marked offline and adds nothing to the sums; the
							// remaining servers are still queried.
							connectivityManager.setExsoFlowConnectionStatus(serverInfo.getDomain(), false);
						}
					}
				} catch (Exception ignore) {
					new ErrorHandler(ignore).show();
				}
			}
		
		} catch (Exception ex) {
		
		}
		// Failures before or during iteration return the sums accumulated so far.
		return memoCount;
	}
	
	/**
	 * @param domainName
	 * @param attachmentUID
	 * @param nWidth
	 * @param nColumnCount
	 * @return Image[]
	 * @throws Exception
	 */
	
	public Image[] fetchAndRenderPDFAttachment(String domainName, String attachmentUID, int nWidth, int nColumnCount) throws Exception {
		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);

		// Returns null, not an empty array, when the server is unreachable, so callers must handle
		// both results.
		if (!connectivityManager.checkExsoFlowServer(serverInfo)) {
			return null;
		}
		
		Image[] images = new Image[0];

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			try {
				ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
				boolean useFallbackAddress = false;

				if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
					useFallbackAddress = true;
				}				
				
				final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
				final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
			
				List<String> imageList = controlRestful.fetchAndRenderPDF(attachmentUID, nWidth, nColumnCount);
				
				images = new Image[imageList.size()];
				
				for (int i = 0; i < images.length; i++) {
					String image = imageList.get(i);
					// Each reply string is converted to bytes in the platform default charset and
					// decoded by ImageIO. ImageIO.read gives null for data no registered reader
					// recognises, so individual entries can be null.
					images[i] = ImageIO.read(new ByteArrayInputStream(image.getBytes()));
				}
				documentControlRestfulService.close();
				
				return images;
			} catch (Exception ex) {
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			}
		}
		return images;
	}
	
	/**
	 * Sends raw attachment bytes to the server for rendering and decodes the returned page images.
	 * It returns null when the server is unreachable and wraps any failure after marking the
	 * domain offline.
	 */
	public Image[] renderPDF(String domainName, byte[] attachmentValue, int nWidth, int nColumnCount) throws Exception {
		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);
		if (!connectivityManager.checkExsoFlowServer(serverInfo)) {
			return null;
		}
		
		Image[] images = new Image[0];

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			try {
				List<String> imageList = null;
				ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
				boolean useFallbackAddress = false;

				if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
					useFallbackAddress = true;
				}				
				
				final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
				final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
				
				imageList = controlRestful.renderPDF(attachmentValue, nWidth, nColumnCount);

				images = new Image[imageList.size()];
				
				for (int i = 0; i < images.length; i++) {
					String image = imageList.get(i);
					images[i] = ImageIO.read(new ByteArrayInputStream(image.getBytes()));
				}
				documentControlRestfulService.close();
				
				return images;
			} catch (Exception ex) {
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			}
		}
		return images;
	}
	
	/* ------- Akten ------- */
	
	/**
	 * @param node
	 * @param folderList
	 * @return DefaultMutableTreeNode
	 */
	
	public DefaultMutableTreeNode addToTree(DefaultMutableTreeNode node, ArrayList<ExsoFormFilefolder> folderList) {
		// Recursively attaches every folder whose parent equals this node's id, then does the same
		// for each attached child. Example: with A (child of the cabinet) and B (child of A), the
		// result is cabinet → A → B. The whole list is scanned once per node, and children keep
		// list order.
		ExsoFormFilefolder folder = (ExsoFormFilefolder)node.getUserObject();
		
		for (ExsoFormFilefolder iFolder : folderList) {
			// The node's folder must have a non-null id; folders whose parent matches no id in the
			// list are never attached.
			if (folder.get_id().equals(iFolder.getParent())) {
		        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
		        newNode.setUserObject(iFolder);
		        newNode = addToTree(newNode, folderList);
		        node.add(newNode);
			}
		}
		return node;
	}
	
	/**
	 * @param domain
	 * @return List&lt;ExsoFormFilefolder&gt;
	 */
	
	public ArrayList<ExsoFormFilefolder> getAllFileFoldersOfDomain(String domain) {
		ArrayList<ExsoFormFilefolder> fileFolderObjectList = new ArrayList<ExsoFormFilefolder>();

		try {
			try {
				// The server is looked up through the cache, not the ConnectivityManager. A null
				// result throws inside the try, which is shown, and an empty list is returned.
				ExsoFlowServerInfo serverInfo = DataCacheUtilities.getInstance().getServerForDomain(domain);
				final boolean bConnected = connectivityManager.checkExsoFlowServer(serverInfo);
				
				List<String> fileFolders = null;
				
				final DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
				
				if (bConnected) {
					ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(serverInfo.getDomain());
					boolean useFallbackAddress = false;

					if (domainProperties.getServerAddressToUse() == ExsoFlowDomainProperties.USE_SECONDARY_ADDRESS) {
						useFallbackAddress = true;
					}			
					
					final DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo, useFallbackAddress);
					final DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
					
					try {
						fileFolders = controlRestful.getFilefolders();
						xstream.alias("ExsoFormFilefolder", ExsoFormFilefolder.class);
						for (final Iterator<String> iFolders = fileFolders.iterator(); iFolders.hasNext();) {
							// Each decoded file folder is saved to the cache individually. A save
							// failure is shown, but the folder is still kept in the result.
							ExsoFormFilefolder folderObject = (ExsoFormFilefolder)xstream.fromXML(iFolders.next());
							fileFolderObjectList.add(folderObject);
							try {
								cacheUtilities.saveTemporaryFolder(folderObject);
							} catch (Exception ignore) {
								new ErrorHandler(ignore).show();
							}
						}											
					} catch (Exception ex) {
						// On failure the domain is marked offline, and the cache replaces any
						// partial server list. If the cache also fails, the partial list is
						// returned.
						ConnectivityManager.getInstance().setExsoFlowConnectionStatus(serverInfo.getDomain(), false);
						connectivityManager.addConnectionLogEntry(ex.toString());
						try {
							fileFolderObjectList = cacheUtilities.getFilefolders(serverInfo.getDomain());
						} catch (Exception exCache) {

						}
					}
				} else {
					try {
						fileFolderObjectList = cacheUtilities.getFilefolders(serverInfo.getDomain());
					} catch (Exception exCache) {

					}
				}
			} catch (Exception ignore) {
				new ErrorHandler(ignore).show();
			}
		} catch (Throwable thr) {
			
		}
		// This method never throws. Every failure yields the list gathered so far, possibly empty.
		return fileFolderObjectList;
	}

	/**
	 * Registers the stored session info with the domain's session service and shows a license
	 * notice when the server refuses it. The returned log records each step, and a null session
	 * info only adds a log line.
	 */
	private StringBuffer checkSession(ExsoFlowServerInfo serverInfo) throws Exception {
		String domainName = serverInfo.getDomain();
		
		StringBuffer sbLog = new StringBuffer();
		
		try {
			sbLog.append("getting domain properties for " + domainName + "\r\n");
			ExsoFlowDomainProperties domainProperties = ConnectivityManager.getInstance().getDomainProperties(domainName);
			
			sbLog.append("getting sessionInfo for " + domainName + "\r\n");
			SessionInfo sessionInfo = domainProperties.getSessionInfo();
			
			if (sessionInfo != null) {
				sbLog.append("SessionInfo retrieved." + "\r\n");
				final SessionRestfulService sessionRestfulService = new SessionRestfulService(serverInfo);
				final SessionRestful sessionRestful = sessionRestfulService.getInterface();
				
				String sXML = xstream.toXML(sessionInfo);
				String base64SessionInfo = DatatypeConverter.printBase64Binary(sXML.getBytes());

				boolean sessionOpened = sessionRestful.addSession(base64SessionInfo);

				// The session and license counts are fetched only to fill the notice; a refused
				// session does not stop the caller.
				if (!sessionOpened) {
					
					String base64ProductName = DatatypeConverter.printBase64Binary(sessionInfo.getProductName().getBytes());
					
					int nLicenseCount = sessionRestful.getLicenseCount(base64ProductName);
					int nSessionCount = sessionRestful.getSessionCount(base64ProductName);


					Hinweis myHint = new Hinweis(translator.translate("Es sind") + " " + nSessionCount + " " + translator.translate("Sessions für") +
							" " + sessionInfo.getProductName() + ",\r\n" + 
							translator.translate("angemeldet, Sie haben aber nur") + " " + nLicenseCount + " " + translator.translate("Lizenzen.")); 
					myHint.show();
					
				}
				
				sessionRestfulService.close();
				
			} else {
				sbLog.append("SessionInfo is null!" + "\r\n");
			}
		} catch (Exception ex) {
			// Failures mark the domain offline and are shown, not rethrown, so callers go on to
			// fetch data anyway.
			ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
			new ErrorHandler("Exception checking ExsoFlowSever " + serverInfo.getServerName() + "\r\n" + sbLog.toString(), ex).show();
		}
		if (ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage(sbLog.toString());
		}
		
		return sbLog;
	}
}
