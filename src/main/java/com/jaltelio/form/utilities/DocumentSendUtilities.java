/*
 * Sends form documents to the workflow server for their domain and keeps a local outbox of
 * documents that could not be sent, retrying them later. sendContentToExsoFlow works out the
 * domain, index object and server, then runs a SwingWorker: its background step only marks the
 * outbox as sending, and its done() step calls sendDocument. sendDocument posts the document,
 * reads back the index object the server made of it, updates the cache, the open form and the
 * split pane, and records the document in the outbox cache as sent or not sent. checkOutbox
 * compares each unsent entry with the server's current index object and lets the user block
 * entries the server has newer copies of. sendOutbox posts all unsent entries on its own thread.
 * The DocumentServerUtilities singleton's sending flag and send marker keep these apart: while a
 * send is running, checkOutbox only sets the marker, and the send thread runs the check and send
 * again when it finishes.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.utilities.IndexObjectComparator;
import com.jaltelio.flow.utilities.IndexObjectCreator;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.restful.DocumentControlRestfulService;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.dialog.IndexObjectComparisonDialog;
import com.jaltelio.form.view.workbench.ServerSplitPane;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.DocumentControlRestful;
import com.thoughtworks.xstream.XStream;

import java.awt.Cursor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each instance has its own XStream reader, but the translator and connectivity manager are static
 * and are set again by every constructor; the inner send thread and worker read them through these
 * static fields.
 */
@SuppressWarnings("unchecked")
public class DocumentSendUtilities {
	
	@SuppressWarnings("unused")
	private static Translator translator = null;
	/**
	 * Used for every server reachability check and for marking a domain's connection as down after
	 * a failed call.
	 */
	private static ConnectivityManager connectivityManager = null;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * Turns the index-object XML returned by the server's getIndexObject call into
	 * ExsoFormContentIndexObject instances; it is set up in the constructor.
	 */
	private XStream xstream = new XStream();
	
	/**
	 * Constructing an instance is what fills the static translator and connectivity manager that
	 * sendOutbox's thread uses.
	 */
	public DocumentSendUtilities() {
		connectivityManager = ConnectivityManager.getInstance();
		translator = Translator.getInstance();
		
		// Unknown XML elements are skipped, so index objects from a server with extra fields still
		// read. Security is set up first, and then only com.jaltelio types may be created.
		this.xstream.ignoreUnknownElements();
		XStream.setupDefaultSecurity(this.xstream);
		this.xstream.allowTypesByWildcard(new String[] {"com.jaltelio.**"});
		this.xstream.denyTypes(new Class[] {Void.TYPE, Void.class});		

	}
	
	/**
	 * 
	 * sends the content of the current form to the ExsoFlow server
	 * 
	 * @param document document
	 */	
	public void sendContentToExsoFlow(Document document, boolean reload) throws Exception {
		// Passing null makes the full overload take the content manager's index object, or build
		// one from the document.
		this.sendContentToExsoFlow(document, null, reload);
	}	
	
	/**
	 * 
	 * sends the content of the current form to the ExsoFlow server
	 * 
	 * @param document document
	 * @param indexObject indexObject
	 */	
	public void sendContentToExsoFlow(Document document, ExsoFormContentIndexObject indexObject, boolean reload) throws Exception {
		// A null document returns at once, so nothing is sent or queued.
		if(document==null) return;
		ExsoFlowServerInfo serverInfo = null;	
		String domainName = null;
		
		ContentManager contentManager = ContentManager.getInstance();
		
		FormTemplate currentTemplate = contentManager.getFormTemplate();
		TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
		
		// The domain is found in this order: the open template's domain, then the library entry
		// for the given index object's template UID, then the template matched by the document's
		// content. For example, with no open template and no index object, only the content lookup
		// below can supply it.
		if(currentTemplate!=null) {
			domainName = contentManager.getFormTemplate().getDomain();
		}
		else if(indexObject!=null) {
			UUID templateUID = indexObject.getTemplateUID();
			TemplateLibraryEntry entry = templateLibrary.getEntryByUID(templateUID);
			domainName = entry.getDomain();
		}

		if(domainName==null) {
			currentTemplate = TemplateManager.getInstance().getTemplateByContent(document);
			if(currentTemplate!=null) {
				domainName = currentTemplate.getDomain();
			}
		}
		// Without an index object from the caller, the content manager's is used, and one is
		// created from the document only when that is null too.
		if(indexObject==null) {
			indexObject = contentManager.getIndexObject();				
			if(indexObject==null) {
				IndexObjectCreator indexObjectCreator = new IndexObjectCreator();
				indexObject = indexObjectCreator.createIndexObject(document, null);
			}
			// The domain may still be null here if every lookup failed, and it is passed to the
			// server lookup as is.
			serverInfo = DataCacheUtilities.getInstance().getServerForDomain(domainName);
		}
		else {
			// An index object passed in by the caller is used as it is; only the server is looked up.
			serverInfo = DataCacheUtilities.getInstance().getServerForDomain(domainName);
		}	
		// The anonymous worker can only capture final locals, so these copies carry the values
		// into it.
		final DocumentSendUtilities sendUtilities = this;
		final ExsoFlowServerInfo threadServerInfo = serverInfo;
        final ExsoFormContentIndexObject threadIndexObject = indexObject;
        
        final ContentManager threadContentManager = contentManager;
        
		// doInBackground does no network work and returns false. It marks the index object as
		// processing and relabels the outbox folder. SwingWorker runs done() on the event dispatch
		// thread after that, and the actual send happens there.
		SwingWorker<Boolean, Void> swingWorkerBefore = new SwingWorker<Boolean, Void>() {

			DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
			
			@Override
			public Boolean doInBackground() {
				boolean successfullySent = false;
					
				threadIndexObject.setProcessing(true);	
				
				try {
					// Any exception from the frame or split pane is swallowed, so a missing frame
					// does not stop the outbox relabelling below.
					ExsoFormSession.getFormFrame().getServerSplitPane().setIndexObjectProcessing(threadIndexObject, true);
					ExsoFormSession.getFormFrame().setCursor(Cursor.WAIT_CURSOR);	
				} catch (Exception e) {}
				
				String outboxLabel = sendUtilities.translator.translate("Sende-Warteschlange (sendet...)");
				// The outbox folder's name and description show which file goes to which domain,
				// and fireActionPerformed tells the registered listeners about the change.
				serverUtilities.getOutboxFolder().setFolderName(outboxLabel);
				serverUtilities.getOutboxFolder().setFolderDescription(sendUtilities.translator.translate("Sende Vorgang ") + threadIndexObject.getFileName() + sendUtilities.translator.translate(" an ") + threadIndexObject.getCurrentDomain());
				serverUtilities.fireActionPerformed();
				if(ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage(sendUtilities.translator.translate("Sende Vorgang ") + threadIndexObject.getFileName() + sendUtilities.translator.translate(" an ") + threadIndexObject.getCurrentDomain());
				}
				
				return new Boolean(successfullySent);
			}
			
			@Override
			protected void done() {
				
				try {
					// Errors from the send are shown in a dialog. The processing flag is cleared
					// after this either way.
					sendUtilities.sendDocument(threadServerInfo, threadIndexObject, document, reload);
				} catch (Exception ex) {
					new ErrorHandler(ex).show();
				}				
				
				threadIndexObject.setProcessing(false);
				
				try {
					// The content manager's index object may have been replaced by the server's
					// copy in sendDocument; it takes the old entry's place in the split pane. Any
					// exception, such as a null index object, is ignored.
					ExsoFormContentIndexObject newIndexObject = threadContentManager.getIndexObject();
					newIndexObject.setProcessing(false);
					ExsoFormSession.getFormFrame().getServerSplitPane().replaceIndexObject(newIndexObject);					
				} catch (Exception e) {}
				
				try {
					// Restores the outbox folder's normal label and description, then flushes the
					// queue if the check finished.
					String outboxLabel = sendUtilities.translator.translate("Sende-Warteschlange");
					serverUtilities.getOutboxFolder().setFolderName(outboxLabel);
					serverUtilities.getOutboxFolder().setFolderDescription(sendUtilities.translator.translate("Vorgänge die noch nicht gesendet wurden"));
					serverUtilities.fireActionPerformed();
					
					if(sendUtilities.checkOutbox()) {
					    sendUtilities.sendOutbox();
					}		   
					
				} catch (Exception e) {}	
				finally {
					// Runs in finally, so the cursor is reset even when the outbox work throws.
					ExsoFormSession.getFormFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}				
			}
		};
		// execute returns at once, so the check and flush below run on the caller's thread without
		// waiting for the send that done() performs.
		swingWorkerBefore.execute();
		
	    if(this.checkOutbox()) {
	        this.sendOutbox();
	    }	    
	}
	
	/**
	 * 
	 * check the Outbox for new or modified content on the server
	 * 
	 * @throws Exception Exception
	 */	
	public boolean checkOutbox() throws Exception {
		// Returns true when every unsent entry was checked. It returns false when an error was
		// shown, or when a send is already running; in that case it only sets the send marker, so
		// the running send thread checks and sends again when it ends.
		boolean outboxChecked = false;
		
        DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
		
		if(!serverUtilities.getOutboxIsSending()) {
			try {
	            DataCacheUtilities dataCacheUtilities = DataCacheUtilities.getInstance();
				// Only entries with the not-sent status are compared; each one's file name is used
				// as its form UID on the server.
				List<ExsoFormContentIndexObject> indexObjects = dataCacheUtilities.getOutboxIndexObjects(DataCacheUtilities.SENDSTATUS_NOT_SEND);
	            Iterator<ExsoFormContentIndexObject> indexIterator = indexObjects.iterator();	
	            ArrayList<IndexObjectComparator> comparatorList = new ArrayList<IndexObjectComparator>();
	            while(indexIterator.hasNext()) {
	            	ExsoFormContentIndexObject indexObject = indexIterator.next();
		            String formUID = indexObject.getFileName();
	            	// The domain comes from the outbox record, with the template library entry as
	            	// a fallback. Lookup errors are swallowed, so the domain can stay null.
	            	String domainName = dataCacheUtilities.getOutboxDomain(formUID);
	            	if(domainName==null) {
						TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
						TemplateLibraryEntry entry = null;
						try {
							UUID templateUID = indexObject.getTemplateUID();
							entry = templateLibrary.getEntryByUID(templateUID);	
						} catch (Exception e) {}
						if(entry!=null) {
							domainName = entry.getDomain();
						}
	            	}
	            	// Entries whose server fails the reachability check are skipped without a
	            	// message.
	            	if(connectivityManager.checkExsoFlowServer(domainName)) {
						try {	        				        		
							ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);   	
				        	DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
							DocumentControlRestful documentControlRestful = documentControlRestfulService.getInterface();
				        	
			        		// Fetches the server's current index object for the same form UID; the
			        		// service is closed straight after this one call.
			        		String sIndexObject = documentControlRestful.getIndexObject(formUID);   	
		        			documentControlRestfulService.close();
		        			if(sIndexObject!=null) {
		        				ExsoFormContentIndexObject referenceObject = (ExsoFormContentIndexObject)this.xstream.fromXML(sIndexObject);
		        				IndexObjectComparator comparator = new IndexObjectComparator();
		        				comparator.setLocalIndexObject(indexObject);
		        				comparator.setServerIndexObject(referenceObject);
		        				// Only pairs where the server's object is newer are kept for the
		        				// conflict dialog; other results are dropped.
		        				if(comparator.getCheckResult()==IndexObjectComparator.SERVER_OBJECT_NEWER) {
		        					comparatorList.add(comparator);
		        				}
		        			}  							
						} catch (Exception ex) {
		        			// A failure for one entry marks that domain's connection as down, and
		        			// the loop goes on with the next entry.
		        			connectivityManager.setExsoFlowConnectionStatus(domainName, false);	        				
						}
	            	}
	            }
	            if(comparatorList.size()>0) {
    				// All conflicts are shown in one modal dialog, so setVisible blocks until the
    				// user closes it.
    				IndexObjectComparisonDialog comparatorDialog = new IndexObjectComparisonDialog(ExsoFormSession.getFormFrame(), "Versionskonflikt", true);
    				Iterator<IndexObjectComparator> comparatorIterator = comparatorList.iterator();
    				while(comparatorIterator.hasNext()) {
    					comparatorDialog.addIndexObjectComparator(comparatorIterator.next());
    				}
					comparatorDialog.setVisible(true);
					// Only on OK are the chosen form UIDs blocked in the outbox; cancelling leaves
					// every entry queued.
					if(comparatorDialog.getOk()) {
						ArrayList<String> uidsToBlock = comparatorDialog.getFormUIDsToBlock();
						dataCacheUtilities.blockDocumentsInOutbox(uidsToBlock);
					}					
	            }
	            // Also reached when there were no conflicts, so an empty outbox counts as checked.
	            outboxChecked = true;
			}
			catch (Exception ex) {
				new ErrorHandler(ex).show();
				outboxChecked = false;
			}			
		}
		else {
			// Asks the running send thread to run check and send again when it finishes.
			serverUtilities.setOutboxSendMarker(true);
		}
		return outboxChecked;
	}
	
	/**
	 * 
	 * send documents in the outbox
	 * 
	 * @throws Exception Exception
	 */	
	public void sendOutbox() throws Exception {
		
        final DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
		
		// Does nothing while another send is running; otherwise the whole queue is worked through
		// on a new thread.
		if(!serverUtilities.getOutboxIsSending()) {
			Thread sendThread = new Thread() {
				public void run() {
		        	// Clearing the marker first means only checkOutbox calls made during this run
		        	// cause a second pass.
		        	serverUtilities.setOutboxSendMarker(false);
					
					String outboxLabel = translator.translate("Sende-Warteschlange (sendet...)");
					serverUtilities.getOutboxFolder().setFolderName(outboxLabel);
					serverUtilities.fireActionPerformed();
					
					ArrayList<String> fileNamesList = new ArrayList<String>();
					try {
						// The sending flag is set before the queue is read, so checkOutbox and
						// sendOutbox calls made meanwhile back off; the finally block clears it.
						serverUtilities.setOutboxIsSending(true);
						
						ContentManager contentManager = ContentManager.getInstance();
						
						DataCacheUtilities dataCacheUtilities = DataCacheUtilities.getInstance();
						// The list of unsent UIDs is kept in serverUtilities.outboxContentList for
						// the run and cleared in the finally block.
						serverUtilities.outboxContentList = dataCacheUtilities.getOutboxContent(DataCacheUtilities.SENDSTATUS_NOT_SEND);
						Iterator<String> outboxContentIterator = serverUtilities.outboxContentList.iterator();
				        while(outboxContentIterator.hasNext()) {
				        	String sUID = outboxContentIterator.next();
				        	String domainName = dataCacheUtilities.getOutboxDomain(sUID);
				        	serverUtilities.getOutboxFolder().setFolderDescription(translator.translate("Sende Vorgang ") + sUID + translator.translate(" an ") + domainName);
			        		serverUtilities.fireActionPerformed();
			        		if(ExsoFormSession.getDebugMode()) {
			    				ExsoFormSession.addDebugMessage(translator.translate("Sende Vorgang ") + sUID + translator.translate(" an ") + domainName);
			    			}
			    			Document document = dataCacheUtilities.getOutboxContent(sUID);
			    			// The entry is marked as sending before the server is contacted; the
			    			// finally block calls resetOutboxSendStatus on the cache.
			    			dataCacheUtilities.setOutboxContentSent(sUID, DataCacheUtilities.SENDSTATUS_SENDING);
			    			
			    			ExsoFlowServerInfo serverInfo = dataCacheUtilities.getServerForDomain(domainName);
			    			// When the domain's server is unreachable, the entry is skipped and
			    			// the loop moves on.
			    			if(connectivityManager.checkExsoFlowServer(serverInfo)) {
			    				boolean successfullySent = true;
			        			try {
			        				DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
			        				DocumentControlRestful documentControlRestful = documentControlRestfulService.getInterface();
	
			                        // If the document has an ef:formUID element, its text replaces
			                        // the queue key. Each such UID is added to fileNamesList,
			                        // which is passed to addSendAttempt if the run fails.
			                        NodeList nodeList = document.getElementsByTagName("ef:formUID");            
		    						if(nodeList!=null) {
		    							Element eUID = (Element)nodeList.item(0);
		    							if(eUID!=null) {
		    								sUID = eUID.getTextContent();
		    								fileNamesList.add(sUID);
					    				}		    								
		    					    }	
		    						// Marking the entry sent and pruning old sent entries each
		    						// have their own error dialog, so a failure there does not
		    						// stop the follow-up steps.
		    						documentControlRestful.addObjectDocument(document);
		    						
		    						if(sUID!=null) {
		    							try {
		    								// Status 1 is SENDSTATUS_SEND: the entry moves to
		    								// the sent folder.
		    								dataCacheUtilities.setOutboxContentSent(sUID, 1);
		    							} catch (Exception ex) {
		    								new ErrorHandler(ex).show();
		    							}
		    							try {
		    								dataCacheUtilities.dropOldSentEntries();
		    							} catch (Exception ex) {
		    								new ErrorHandler(ex).show();
		    							}
		    							try {
				                			// Follow-up for a posted document: the server's index
				                			// object goes into the outbox cache as sent, and into
				                			// the local cache when checked out, and replaces the
				                			// split-pane entry. If it is the open form and its
				                			// status or step differ, the form is closed and the
				                			// user is asked to reload.
				                			String sIndexObject = documentControlRestful.getIndexObject(sUID);
				        					if(sIndexObject!=null) {
				        						ExsoFormContentIndexObject newIndexObject = (ExsoFormContentIndexObject)xstream.fromXML(sIndexObject);
				        						// the sent list shows the index object the server made of the document
				        						dataCacheUtilities.addContentToOutbox(domainName, newIndexObject, document, DataCacheUtilities.SENDSTATUS_SEND);
				    							if(newIndexObject.getCheckedOut()) {
				    				        		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();		    				        		
				    				        		cacheUtilities.addIndexObjectToLocalCache(domainName, newIndexObject, document, DataCacheUtilities.CACHESTATUS_CHECKEDOUT);
				    							}
							            		try {
													ExsoFormSession.getFormFrame().getServerSplitPane().replaceIndexObject(newIndexObject);
												} catch (Exception e) {}
				    		    				UUID formUID = contentManager.getFormUID();
				    		    				if(formUID!=null) {
				    		    					String sFormUID = formUID.toString();
				    		    					if(sUID.equals(sFormUID)) {
				    		    						contentManager.setIndexObject(newIndexObject);
								            			int currentStatus = contentManager.getCurrentStatus();
								            			int currentStep = contentManager.getCurrentStep();
								            			if((currentStatus!=newIndexObject.getStatus())||(currentStep!=newIndexObject.getCurrentStep())) {
										            		if(ExsoFormSession.getFormFrame()!=null) {
									            				ExsoFormSession.getFormFrame().closeData();	
										            			new Hinweis("Der Vorgang ist auf dem Server erfolgreich verarbeitet worden, \r\nbitte neu laden").show();
										            			ExsoFormSession.getFormFrame().setStatus("");
										            		}										            				
								            			}			    		
				    		    					}
				    		    				}	    							
				        					}			                				
		    							} catch (Exception ex) {
		    								successfullySent = false;
								            connectivityManager.setExsoFlowConnectionStatus(domainName, false);	        				
		    								// Rethrowing ends the whole loop, so later entries
		    								// wait for the next run; the outer catch records the
		    								// attempt and logs the error.
		    								throw new Exception(ex);
		    							}
		    						}
			            			// Drops the reference to the parsed document once it has been
			            			// posted.
			            			document = null;
			            		} catch (Exception ex) {
			        				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
			            			successfullySent = false;
			        				throw new Exception(ex);
			            		}
			        			// Every failure above rethrows, so on this path the send
			        			// succeeded; the UID is removed from the server utilities' outbox
			        			// list, and errors there are ignored.
			        			if(successfullySent) {
				        			try {
						        		if(ExsoFormSession.getDebugMode()) {
						    				ExsoFormSession.addDebugMessage(translator.translate("Vorgang ") + sUID + translator.translate(" erfolgreich gesendet an ") + domainName);
						    			}
					        			serverUtilities.removeDocumentFromOutbox(sUID);
				        			} catch (Exception e) {}
			        			}
			        			else {
						    		if(ExsoFormSession.getDebugMode()) {
						    			ExsoFormSession.addDebugMessage(translator.translate("Vorgang ") + sUID + translator.translate(" konnte NICHT gesendet werden an ") + domainName);
						    		}	
			        			}	        				
			        		}					        		
				        }    
				        
				        System.gc();
				        		
				    } catch (Exception ex) {
				    	// Records a send attempt for every UID whose posting was started in this
				    	// run, then writes the error to the connection log.
				    	try {
					    	DataCacheUtilities.getInstance().addSendAttempt(fileNamesList);    
				    	} catch (Exception e) {}				    	
				    	connectivityManager.addConnectionLogEntry(ex.toString());
				    }
				    finally {
				    	try {
					    	DataCacheUtilities.getInstance().resetOutboxSendStatus();	
				    	} catch (Exception e) {}		    	
				    	serverUtilities.setOutboxIsSending(false);	
			        	serverUtilities.outboxContentList.clear();
						outboxLabel = translator.translate("Sende-Warteschlange");
						serverUtilities.getOutboxFolder().setFolderName(outboxLabel);
						serverUtilities.getOutboxFolder().setFolderDescription(translator.translate("Vorgänge die noch nicht gesendet wurden"));
						serverUtilities.fireActionPerformed();
				    }
				    
			        // A checkOutbox call during the run set the marker. The sending flag is
			        // already cleared, so this starts a new check and, if it finishes, a new send
			        // thread.
			        if(serverUtilities.getOutboxSendMarker()) {
			        	try {
			        		if(checkOutbox()) {
							    sendOutbox();
							}
			        	} catch (Exception ex) {
			        		
			        	}
			        }
				}	
			};
			sendThread.start();
		}	
	}
	
	/**
	 * 
	 * sends the document to the ExsoFlow server
	 * 
	 * @param serverInfo serverInfo
	 * @param currentIndexObject currentIndexObject
	 * @param document document
	 * @param reload reload
	 * @throws Exception Exception
	 */
	public boolean sendDocument(ExsoFlowServerInfo serverInfo, ExsoFormContentIndexObject currentIndexObject, Document document, boolean reload) throws Exception {
    				
		// Returns true when the server was reachable and posting and follow-up succeeded, and
		// false when the server was unreachable. Any failure in between marks the domain down and
		// is rethrown wrapped.
		ExsoFormContentIndexObject newIndexObject = null;
	
		ContentManager contentManager = ContentManager.getInstance();
		DataCacheUtilities dataCacheUtilities = DataCacheUtilities.getInstance();
		
		boolean successfullySent = true;
		
		// serverInfo must be non-null, because its domain is read before the reachability check.
		String domainName = serverInfo.getDomain();				
    				
		String sUID = null;
		
		if(connectivityManager.checkExsoFlowServer(serverInfo)) {
			
			// The service is created before the try so that the finally block closes it however
			// the try ends.
			DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
			try {
				DocumentControlRestful documentControlRestful = documentControlRestfulService.getInterface();
			
                // The form UID comes from the first ef:formUID element. Without one, the document
                // is still posted, but no follow-up runs and newIndexObject stays null.
                NodeList nodeList = document.getElementsByTagName("ef:formUID");            
				if(nodeList!=null) {
					Element eUID = (Element)nodeList.item(0);
					if(eUID!=null) {
						sUID = eUID.getTextContent();
    				}		    								
			    }	
				// The server's reply is only written to the debug log; it does not decide success.
				String sMessage = documentControlRestful.addObjectDocument(document);
				if(ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage(sMessage);
				}

				if(sUID!=null) {
					FormFrame formFrame = null;
					try {
            			String sIndexObject = documentControlRestful.getIndexObject(sUID);
    					if(sIndexObject!=null) {
    						newIndexObject = (ExsoFormContentIndexObject)xstream.fromXML(sIndexObject);
							// Checked-out documents are also stored in the local cache with the
							// checked-out status.
							if(newIndexObject.getCheckedOut()) {
				        		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();		    				        		
				        		cacheUtilities.addIndexObjectToLocalCache(domainName, newIndexObject, document, DataCacheUtilities.CACHESTATUS_CHECKEDOUT);
							}			    							
    						try {
    							ExsoFormSession.getFormFrame().getServerSplitPane().replaceIndexObject(newIndexObject);
							} catch (Exception e) {}
    						
		    				// The dataModelUID is read here because openData needs it if the form
		    				// is reloaded below.
		    				UUID formUID = contentManager.getFormUID();
		    				UUID dataModelUID = newIndexObject.getDataModelUID();
		    				
		    				// A reload happens only when the open form's UID equals the posted UID
		    				// and status, step or version count changed. For example, if the
		    				// caller's index object has version 3 and the server returns 4, the
		    				// form is closed, and if reload is true it is reopened from the
		    				// server's copy.
		    				if(formUID!=null) {
		    					String sFormUID = formUID.toString();
		    					if(sUID.equals(sFormUID)) {
		    						contentManager.setIndexObject(newIndexObject);
		            				int currentStatus = contentManager.getCurrentStatus();
		            				int currentStep = contentManager.getCurrentStep();
		            				// currentIndexObject must be non-null on this path, since its
		            				// version count is read.
		            				int currentVersionCount = currentIndexObject.getVersionCount();
		            				if((currentStatus!=newIndexObject.getStatus())||(currentStep!=newIndexObject.getCurrentStep())||(currentVersionCount!=newIndexObject.getVersionCount())) {
		            					if(ExsoFormSession.getFormFrame()!=null) {
		            						formFrame = ExsoFormSession.getFormFrame();
		            						formFrame.closeData(true);	
		            						formFrame.setStatus(translator.translate("Der Vorgang ist auf dem Server erfolgreich verarbeitet worden und wird neu geladen"));
		            						formFrame.hideAllContextualTaskGroups(null);
		            						if(reload) {
			    				    			DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
			    			        			try {
			    									Document documentToOpen = null;
										            // A null or empty reply leaves the form closed, with
										            // the status text set above.
										            String doc = documentControlRestful.getDocumentByUID(formUID.toString());
										            if(doc!=null&&(doc.length()>0)) {								            	
										            	documentToOpen = ContentManager.getInstance().readContent(doc);
										        		if(ExsoFormSession.getDebugMode()) {
										    				ExsoFormSession.addDebugMessage("controlRestful.getDocumentByUID ausgeführt.");
										    			}
										            	if(documentToOpen!=null) {
										            		contentManager.setIndexObject(newIndexObject);
										            		cacheUtilities.setIndexObjectRead(formUID.toString(), true);
						    				        		if(ExsoFormSession.getDebugMode()) {
						    				    				ExsoFormSession.addDebugMessage("contentManager.readContent ausgeführt.");
						    				    			}
							    			        		formFrame.openData(documentToOpen, domainName, dataModelUID, false);
				    				        				if(ExsoFormSession.getDebugMode()) {
				    				    						ExsoFormSession.addDebugMessage("formFrame.openData ausgeführt.");
				    				    					}
										            	}	
										            }
			    	        						
			    								} catch (Exception ex) {
			    									// A failed reopen is shown as a notice with the
			    									// message and stack trace, and does not count as a
			    									// failed send.
			    									StringBuffer sbEx = new StringBuffer();
			    									sbEx.append(ex.getMessage() + "\r\n");
			    									StackTraceElement[] stackTrace = ex.getStackTrace();
			    									for(int i=0;i<stackTrace.length;i++) {
			    										sbEx.append(stackTrace[i].toString() + "\r\n");
			    									}
			    									new Hinweis(this.translator.translate("Das gesuchte Dokument") + " " + formUID.toString() + " " + this.translator.translate("konnte leider nicht geöffnet werden.") + "\r\n" + this.translator.translate("Die Fehlermeldung lautet: ") + sbEx.toString()).show();
			    								}	            								
		            						}
				            				
		            						formFrame.revalidate();
		            					}
			    					}
		            			}
		    				}
		    			}
                		// Refreshes the folder's document counts in the split pane. The folder id
                		// comes from the caller's index object, or else from the server's.
                		// Throwable is caught so nothing in this refresh can fail the send.
                		try {
                			if(ExsoFormSession.getFormFrame()!=null) {
                				formFrame = ExsoFormSession.getFormFrame();
                				formFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); 
                				if(formFrame.getServerSplitPane()!=null) {
                					ServerSplitPane serverSplitPane = formFrame.getServerSplitPane();		                					
                					String folderId = null;
                					if(currentIndexObject!=null && currentIndexObject.getFolderId()!=null) {
	                   					folderId = currentIndexObject.getFolderId().toString();   
                					}
                					else { //Backup
            	                    	if(newIndexObject!=null) {
            	    					    folderId = newIndexObject.getFolderId().toString();             
            	                    	}
                					}
                					if(folderId!=null) {
            	                    	if(ExsoFormSession.getDebugMode()) {
        	        		    				ExsoFormSession.addDebugMessage("aktualisiere " + folderId);
            	        		    	}
            							long[] documentCount = documentControlRestful.getDocumentCount(folderId);
            							serverSplitPane.refreshDocumentCountForFolder(folderId, documentCount, domainName);
                					}
                				}
                			}
                		} catch (Throwable ignore) {               			
                    		if(ExsoFormSession.getDebugMode()) {
                				ExsoFormSession.addDebugMessage("Exception beim Aktualisieren der Dokumentenanzahl " + ignore);
                			}    				
                		}   				
					} catch (Exception ex) {
						// A failure while reading back the server's index object marks the domain
						// down and is rethrown; the outer catch wraps it once more.
						successfullySent = false;
						connectivityManager.setExsoFlowConnectionStatus(domainName, false);
						throw new Exception(ex);
					}
				}
			} catch (Exception ex) {
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
    			successfullySent = false;
				throw new Exception(ex);
    		}
			finally {
				// Closes the service on success and on failure alike.
				documentControlRestfulService.close();   
			}
		}
		else {
			// An unreachable server is not an error here; the document is queued below.
			successfullySent = false;
		}
		
		// Reached only when nothing was thrown; a thrown exception leaves the outbox cache
		// unchanged for this document.
		currentIndexObject.setProcessing(false);	
		
		if(successfullySent){
			// A successful send is still written to the outbox cache with the sent status, with
			// the index object the server made of it (headline, step name) for the sent list. A
			// server that can't be reached queues the document as not sent, and sendOutbox sends
			// it later.
			dataCacheUtilities.addContentToOutbox(domainName, newIndexObject!=null ? newIndexObject : currentIndexObject, document, DataCacheUtilities.SENDSTATUS_SEND);
		}
		else {
			// The file name is added to the server utilities' outbox list, and the document is
			// cached as not sent, which is what checkOutbox and sendOutbox pick up.
			DocumentServerUtilities.getInstance().addDocumentInOutbox(currentIndexObject.getFileName());
			dataCacheUtilities.addContentToOutbox(domainName, currentIndexObject, document, DataCacheUtilities.SENDSTATUS_NOT_SEND);
		}		
		return successfullySent;
	}

	
}
