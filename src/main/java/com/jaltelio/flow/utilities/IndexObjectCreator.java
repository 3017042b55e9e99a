/*
 * Builds an ExsoFormContentIndexObject from a parsed form-data DOM document. It reads the form
 * type, QM number, workflow attributes, involved instances, UIDs, an attachments flag and one
 * history entry per ef:version. For each version, an embedded SignatureInfo element is
 * deserialized with a restricted XStream, and any XML-DSig Signature is validated through the
 * nested X509KeySelector, which takes the public key from X509 certificates in KeyInfo. The
 * SignatureInfo with the latest date supplies the index's icons, status, colour and last editor.
 * Progress text collects in messageBuffer, which is shared by every call on one instance and is
 * attached to any rethrown exception.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormContentVersionInfo;
import com.jaltelio.form.model.workflow.TemplateFolderMapper;
import com.jaltelio.xmltools.XMLConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IndexObjectCreator 
{
	/**
	 * Only ever appended to, so its text builds up over every createIndexObject call made on this
	 * instance.
	 */
	private StringBuffer messageBuffer;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Pattern for the workflow completionDate and checkedOutDate attributes: day.month.year and a
	 * 24-hour hour:minute, dot-separated.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	public IndexObjectCreator() 
	{
		messageBuffer = new StringBuffer();
	}
	
	/**
	 * Any Exception is wrapped in a new Exception whose message is the original exception's
	 * toString, a CRLF and the whole buffer text. externalId is stored only when it is non-null.
	 */
	public ExsoFormContentIndexObject createIndexObject(Document document, String externalId) throws Exception
	{
		ExsoFormContentIndexObject indexObject = new ExsoFormContentIndexObject();

		try 
		{
			messageBuffer.append("reading document...\r\n");
			Element root = document.getDocumentElement();
			
			// These checks only log. With a null root, the getAttribute call below throws, and the
			// catch rethrows with "no root element found" in the message. A root with another name
			// is still read field by field.
			if (root==null)
			{
				messageBuffer.append("no root element found");
			} else if (!"ef:formdata".equals(root.getNodeName()))
			{
				messageBuffer.append(root.getNodeName()+"\r\nunknown document type.");
			}
			
			String formName = root.getAttribute("name");
			indexObject.setFormType(formName);

			// Any exception while reading qmNo is swallowed and the QM number stays unset.
			try {
				String qmNumber = root.getAttribute("qmNo");
				indexObject.setQMNumber(qmNumber);
			} catch (Exception ee) {}
			
			// getElementsByTagName matches all descendants, so ef:version elements nested at any
			// depth are counted.
			NodeList versionList = root.getElementsByTagName("ef:version");
			if (versionList!=null)
			{
				indexObject.setVersionCount(versionList.getLength());
			}

			// read the workflow element
			
			Element eWorkflow = null;
			int nMaxStep = 0;
			int nCurrentStep = 0;
			int nTotalSteps = 0;
			
			versionList = null;
			
			NodeList workflowList = root.getElementsByTagName("ef:workflow");
			// Only the first ef:workflow element is read. Without one, the three step counters
			// stay 0.
			if (workflowList.getLength()>0)
			{
				eWorkflow = (Element) workflowList.item(0);
				
				// maxStep; getAttribute gives "" for a missing attribute, which keeps the 0
				String sMaxStep = eWorkflow.getAttribute("maxStep");
				if (sMaxStep.length()>0)
				{
					// A non-numeric value makes parseInt throw NumberFormatException, which
					// reaches the outer catch.
					nMaxStep = Integer.parseInt(sMaxStep);
				}
				
				// currentStep
				String sCurrentStep = eWorkflow.getAttribute("currentStep");
				if (sCurrentStep.length()>0)
				{
					nCurrentStep = Integer.parseInt(sCurrentStep);
				}
				
				// totalSteps
				String sTotalSteps = eWorkflow.getAttribute("totalSteps");
				if (sTotalSteps.length()>0)
				{
					nTotalSteps = Integer.parseInt(sTotalSteps);
				}
				
				// Clamps the current step into range. For example, currentStep 5 with totalSteps 3
				// becomes 2, and with both at 0 it becomes -1.
				if (nCurrentStep>=nTotalSteps)
				{
					nCurrentStep = nTotalSteps-1;
				}
					
				// workflow status
				String statusType = eWorkflow.getAttribute("currentStatus");
				if (statusType.length()>0)
				{
					indexObject.setStatus(Integer.parseInt(statusType));
				}
				
				// workflow completed
				String sCompleted = eWorkflow.getAttribute("completed");
				// getAttribute yields "" for a missing attribute, so this test passes every time.
				// new Boolean gives true only for "true" in any case, so "" or "yes" sets false.
				if (sCompleted!=null)
				{
					boolean bCompleted = new Boolean(sCompleted);
					indexObject.setCompleted(bCompleted);
				}
				
				// workflow completionDate
				String sCompletionDate = eWorkflow.getAttribute("completionDate");
				if (sCompletionDate!=null)
				{
					// An empty or unparseable value leaves the date null; the parse exception is
					// swallowed.
					Date completionDate = null;
					try
					{
						completionDate = dateTimeFormat.parse(sCompletionDate);
					}
					catch (Exception ex){}
					indexObject.setCompletionDate(completionDate);
				}
				
				// workflow completedBy
				String sCompletedBy = eWorkflow.getAttribute("completedBy");
				if (sCompletedBy!=null)
				{
					indexObject.setCompletedBy(sCompletedBy);
				}
					
				// workflow checkedOut
				String sCheckedOut = eWorkflow.getAttribute("checkedOut");
				if (sCheckedOut!=null)
				{
					boolean bCheckedOut = new Boolean(sCheckedOut);
					indexObject.setCheckedOut(bCheckedOut);
				}
				
				// workflow checkedOutDate
				String sCheckedOutDate = eWorkflow.getAttribute("checkedOutDate");
				if (sCheckedOutDate!=null)
				{
					Date checkedOutDate = null;
					try
					{
						checkedOutDate = dateTimeFormat.parse(sCheckedOutDate);
					}
					catch (Exception ex){}
					indexObject.setCheckedOutDate(checkedOutDate);
				}
				
				// workflow checkedOutBy
				String sCheckedOutBy = eWorkflow.getAttribute("checkedOutBy");
				if (sCheckedOutBy!=null)
				{
					indexObject.setCheckedOutBy(sCheckedOutBy);
				}

				// workflow creator
				String creator = eWorkflow.getAttribute("createdBy");
				if (creator!=null)
				{
					indexObject.setCreator(creator);
				}
				
				// read current workflow domain
				String currentDomain = eWorkflow.getAttribute("currentDomain");
				if (currentDomain!=null)
				{
					indexObject.setCurrentDomain(currentDomain);
				}
			}
			
			NodeList instancesList = root.getElementsByTagName("ef:instances");
			if (instancesList!=null)
			{
				// Takes each ef:instances element's whole text content. Empty text and a bare
				// "CN=" are skipped.
				for (int i = 0; i < instancesList.getLength(); i++)
				{
					Element instance = (Element) instancesList.item(i);
					String sCN = instance.getTextContent();
					if (sCN!=null && sCN.length()>0 && !sCN.equals("CN="))
					{
						indexObject.addInvolvedInstance(sCN);
					}
				}
			}
			
			// read the <ef:templateUID>
			Element eTemplateUID = null;
			String sTemplateUID = new String("");
			NodeList templateUIDList = root.getElementsByTagName("ef:templateUID");
			if (templateUIDList.getLength()>0)
			{
				eTemplateUID = (Element) templateUIDList.item(0);
			}
			
			// read the <ef:formUID>
			Element eFormUID = null;
			String sFormUID = new String();
			NodeList formUIDList = root.getElementsByTagName("ef:formUID");
			if (formUIDList.getLength()>0)
			{
				eFormUID = (Element) formUIDList.item(0);
			}
			
			if (eFormUID!=null)
			{
				sFormUID = eFormUID.getTextContent();
			}
			// The form UID text becomes the file name, or "" when there is no ef:formUID element.
			indexObject.setFileName(sFormUID);

			// read the <ef:dataModelUID>
			Element eDataModelUID = null;
			String sDataModelUID = new String();
			NodeList dataModelUIDList = root.getElementsByTagName("ef:dataModelUID");
			if (dataModelUIDList!=null)
			{
				if (dataModelUIDList.getLength()>0)
				{
					eDataModelUID = (Element) dataModelUIDList.item(0);
					sDataModelUID = eDataModelUID.getTextContent();
					// Malformed UID text makes UUID.fromString throw IllegalArgumentException,
					// which aborts through the outer catch.
					indexObject.setDataModelUID(UUID.fromString(sDataModelUID));
				}
			}
			
			// read the <ef:timestampUID>
			Element eTimestampUID = null;
			String timestampUID = null;
			NodeList timestampUIDList = root.getElementsByTagName("ef:timestampUID");
			if (timestampUIDList!=null)
			{
				if (timestampUIDList.getLength()>0)
				{
					eTimestampUID = (Element) timestampUIDList.item(0);
					timestampUID = eTimestampUID.getTextContent();
					indexObject.setTimestampUID(timestampUID);
				}
			}
			
			TemplateFolderMapper mapper = null;

			// read the attachments

			NodeList attachmentList = root.getElementsByTagName("ef:attachments");
			if (attachmentList!=null)
			{
				// item(0) is null when there is no ef:attachments element. Any child node at all,
				// including a whitespace text node, marks the form as having attachments.
				Element eAttachments = (Element) attachmentList.item(0);
				if (eAttachments!=null)
				{
					NodeList children = eAttachments.getChildNodes();
					if (children!=null && children.getLength()>0)
					{
						indexObject.setHasAttachments(true);
					}
				}
			}
			
			// read the version elements
			
			ArrayList<ExsoFormContentVersionInfo> versionHistory = new ArrayList<ExsoFormContentVersionInfo>();
			
			NodeList versions = root.getElementsByTagName("ef:version");
			if (versions!=null && versions.getLength()>0)
			{
				// Starting at epoch 0 lets any later signature date win. Because the comparison
				// below is strict, of two equal dates the earlier version in document order is
				// kept.
				Date maxDate = new Date(0);
				SignatureInfo lastSignatureInfo = null;
				// Each successful validation overwrites this flag, so the value stored in the
				// index comes from the last version whose validation finished. A validation that
				// throws leaves the previous value in place.
				boolean coreValidity = true;
				
				for(int i=0; i<versions.getLength();i++)
				{
					ExsoFormContentVersionInfo versionInfo = new ExsoFormContentVersionInfo();
					
					Element eVersion = (Element) versions.item(i);
					
					// <version> status
					versionInfo.setVersionStatus(eVersion.getAttribute("status"));
					
					// workflow step
					versionInfo.setWorkflowStep(eVersion.getAttribute("step"));
					
					// <SignatureInfo>
					NodeList signatures = eVersion.getElementsByTagName("SignatureInfo");
					// Only the first SignatureInfo descendant of each version is used.
					if (signatures!=null && signatures.getLength()>0)
					{
						Element eSignature = (Element) signatures.item(0);
						if (eSignature!=null)
						{
							try 
							{
								String sXML = new XMLConverter().w3cElement2String(eSignature);
								// The permissions deny every type except nulls, primitives,
								// SignatureInfo, Date and String, and the alias maps the element
								// name to the class. Any exception here, including a null date at
								// the comparison below, is swallowed, so that version keeps
								// whatever fields were already set.
								XStream xstream = new XStream();
								xstream.addPermission(NoTypePermission.NONE);
								xstream.addPermission(NullPermission.NULL);
								xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
								xstream.allowTypes(new Class[] { SignatureInfo.class, Date.class, String.class });
								xstream.denyTypes(new Class[] { void.class, Void.class });
								xstream.alias("SignatureInfo", SignatureInfo.class);
								SignatureInfo signatureInfo = (SignatureInfo) xstream.fromXML(sXML);
								
								// set the version info
								versionInfo.setEditor(signatureInfo.getName());
								versionInfo.setEditorUnit(signatureInfo.getUnit());
								versionInfo.setEditorOrganisation(signatureInfo.getOrganisation());
								versionInfo.setDate(signatureInfo.getDate());
								versionInfo.setStatus(signatureInfo.getState());
								versionInfo.setStatusDescription(signatureInfo.getStateDescription());
								
								if (signatureInfo.getDate().getTime() > maxDate.getTime())
								{
									lastSignatureInfo = signatureInfo;
									maxDate = signatureInfo.getDate();
								}
							} catch (Exception e) 
							{
							}
						}
					}
					// XML-DSig <Signature>
					NodeList signatureList = eVersion.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
					if (signatureList!=null && signatureList.getLength()>0)
					{
						try 
						{
							// Validates only the first Signature element in the XML-DSig namespace
							// within this version. The key for it comes from X509KeySelector.
							XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
								
							// Create a DOMValidateContext and specify a KeySelector
							// and document context.
							DOMValidateContext valContext = new DOMValidateContext(new X509KeySelector(), signatureList.item(0));
		
							// Unmarshal the XMLSignature.
							XMLSignature signature = fac.unmarshalXMLSignature(valContext);
		
							// Validate the XMLSignature.
							coreValidity = signature.validate(valContext);						
						} catch (Exception e) 
						{
						}
					}

					// add to history list?
					if (!versionInfo.getVersionStatus().equalsIgnoreCase("current"))
					{
						// Versions whose status attribute is not "current" (case-insensitively) go
						// into the history list.
						versionHistory.add(versionInfo);
					}
				}

				// update index
				if (lastSignatureInfo!=null)
				{
					// These fields, the validity flag and the step counters are set only when at
					// least one SignatureInfo was parsed. Otherwise they keep the index object's
					// defaults.
					indexObject.setIcon(lastSignatureInfo.getIcon());
					indexObject.setStatusIcon(lastSignatureInfo.getStatusIcon());
					indexObject.setWorkflowStatus(lastSignatureInfo.getState());
					// The border colour is stored as the int returned by getRGB.
					indexObject.setBorderColor(lastSignatureInfo.getBorderColor().getRGB());
					indexObject.setStatusDescription(lastSignatureInfo.getStateDescription());
					indexObject.setLastEditor(lastSignatureInfo.getName());
					indexObject.setSignatureValid(coreValidity);
					indexObject.setTotalSteps(nTotalSteps);
					indexObject.setCurrentStep(nCurrentStep);
					indexObject.setMaxStep(nMaxStep);
				}
			}

			// Sorts by ExsoFormContentVersionInfo's natural ordering.
			Collections.sort(versionHistory);
			indexObject.setVersionHistory(versionHistory);
			
			if (externalId!=null)
			{
				indexObject.setExternalId(externalId);
			}
			return indexObject;
		}
		catch (Exception ex) {
			throw new Exception(ex+"\r\n"+messageBuffer.toString());
		}
	}
	
	/**
	 * Returns the live buffer itself, which includes text from earlier calls.
	 */
	public StringBuffer getMessageBuffer() {
		return messageBuffer;
	}

	/**
	 * Inner class of IndexObjectCreator, passed to each DOMValidateContext to supply the
	 * verification key.
	 */
	class X509KeySelector extends KeySelector 
	{
        @Override
        public KeySelectorResult select(KeyInfo keyInfo,
        								Purpose purpose, 
        								AlgorithmMethod method, 
        								XMLCryptoContext context) throws KeySelectorException {
            KeySelectorResult result = null;
            
            // Walks the KeyInfo entries and skips everything that is not X509Data.
            Iterator ki = keyInfo.getContent().iterator();
            while (ki.hasNext()) {
                XMLStructure info = (XMLStructure) ki.next();
                if (!(info instanceof X509Data)) continue;
                X509Data x509Data = (X509Data) info;
                Iterator xi = x509Data.getContent().iterator();
                while (xi.hasNext()) {
                    Object o = xi.next();
                    if (!(o instanceof X509Certificate)) continue;
                    final PublicKey key = ((X509Certificate)o).getPublicKey();
                    // Check if the public key algorithm is suitable
                    if (algEquals(method.getAlgorithm(), key.getAlgorithm())) {
                    	result = new KeySelectorResult() {
                    		@Override
                    		public PublicKey getKey() { return key; }
                    	};
                    }
                }
                // Checked after each X509Data entry. An entry with no matching certificate throws
                // at once, even if a later entry would match. When KeyInfo holds no X509Data, null
                // is returned.
                if (result==null) {
                    throw new KeySelectorException("No key found!");
                }
            }
            return result;
        }
    
        /**
         * Pairs a key algorithm name with a signature-method URI. DSA matches only dsa-sha1, and
         * RSA matches rsa-sha1 or rsa-sha256. For example, an RSA key with the dsa-sha1 URI gives
         * false. Both comparisons ignore case.
         */
        boolean algEquals(String algURI, String algName) {
            if ((algName.equalsIgnoreCase("DSA") &&
                 algURI.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#dsa-sha1")) ||
                (algName.equalsIgnoreCase("RSA") &&
                 (algURI.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#rsa-sha1") ||
                  algURI.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")))) {
                return true;
            } else {
                return false;
            }
            
        }
	}
    
}
