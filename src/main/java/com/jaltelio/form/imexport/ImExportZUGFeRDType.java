/*
 * Imports invoice data from a PDF that carries ZUGFeRD XML into a form document. getFields builds
 * a fixed tree of three categories (head, recipient and item data) with named field entries.
 * Import extracts and parses the embedded XML, walks the categories of the supplied data model,
 * looks up each entry's value in the invoice by element local name, and writes it into the form
 * element named by the entry's form field ID. Head and recipient values go through getZugFerdData,
 * searchNodes and setValue. Each invoice line item fills a copy of a form row through
 * getValueFromNodePath and setNodeValue. Export returns null.
 */
package com.jaltelio.form.imexport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImExportZUGFeRDType extends ImExportTypeInterface {

	@Override
	public ImExportDataEntry getFields() {
		ImExportZUGFerdEntry root = new ImExportZUGFerdEntry("ZUGFeRD Daten", 1);
		ImExportZUGFerdEntry headDataEntry  = new ImExportZUGFerdEntry("Kopfdaten", 1);
		ImExportZUGFerdEntry recipientDataEntry = new ImExportZUGFerdEntry("Empfängerdaten",1);
		ImExportZUGFerdEntry itemDataEntry = new ImExportZUGFerdEntry("Positionsdaten",1);
		headDataEntry.addEntry(new ImExportZUGFerdEntry("currency",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("deliveryDate",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("dueDate",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("issueDate",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("InvoiceNumber",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerBic",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerBankName",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerCountry",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerIBAN",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerLocation",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerOrganisationFullPlaintextInfo",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerOrganisationName",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerStreet",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerTaxID",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerVATID",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("sellerZIP",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("PaymentInfoText",0));
		headDataEntry.addEntry(new ImExportZUGFerdEntry("paymentTermDescription",0));
		
		recipientDataEntry.addEntry(new ImExportZUGFerdEntry("buyerCountry",0));
		recipientDataEntry.addEntry(new ImExportZUGFerdEntry("buyerLocation",0));
		recipientDataEntry.addEntry(new ImExportZUGFerdEntry("buyerStreet",0));
		recipientDataEntry.addEntry(new ImExportZUGFerdEntry("buyerVATID",0));
		recipientDataEntry.addEntry(new ImExportZUGFerdEntry("buyerZIP",0));
		recipientDataEntry.addEntry(new ImExportZUGFerdEntry("buyerName",0));
		
		itemDataEntry.addEntry(new ImExportZUGFerdEntry("ItemName",0));
		itemDataEntry.addEntry(new ImExportZUGFerdEntry("ItemUnit",0));
		itemDataEntry.addEntry(new ImExportZUGFerdEntry("ItemPrice",0));
		itemDataEntry.addEntry(new ImExportZUGFerdEntry("ItemQuantity",0));
		itemDataEntry.addEntry(new ImExportZUGFerdEntry("ItemDescription",0));
		itemDataEntry.addEntry(new ImExportZUGFerdEntry("ItemVATPercent",0));
		
		root.addEntry(headDataEntry);
		root.addEntry(recipientDataEntry);
		root.addEntry(itemDataEntry);
		return root;
	}

	@Override
	public String getName() {
		return "ZUGFeRD";
	}

	@Override
	public Document Import(ImExportDataModel dataModel, Document doc, Object importData) throws Exception {
		ZUGFeRDImporter zi = new ZUGFeRDImporter();
		zi.extract(((File)importData).getPath());
		Document impDoc = null;
		if(zi.canParse()) {
			zi.parse();				
			byte[] xml = zi.getRawXML();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // Namespace awareness is required because every lookup below matches on getLocalName
	        // or getElementsByTagNameNS("*", ...), which do not match nodes parsed without
	        // namespaces.
	        factory.setNamespaceAware(true); 	        
	        // the embedded invoice XML comes from an untrusted file: no DTDs or external entities
	        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        impDoc = builder.parse(new ByteArrayInputStream(xml));
		}
		if(impDoc == null)
			return doc;
		// The model's root must be a tree of ImExportZUGFerdEntry whose category names match those
		// built in getFields; entries under any other category are ignored.
		ImExportZUGFerdEntry root = (ImExportZUGFerdEntry)dataModel.getRootEntry();
		for(ImExportDataEntry category : root.getEntries()) {
			ImExportZUGFerdEntry cat = (ImExportZUGFerdEntry)category;
			if(cat.getName().equals("Kopfdaten")) {
				for(ImExportDataEntry entry : cat.getEntries()) {
					ImExportZUGFerdEntry ent = (ImExportZUGFerdEntry) entry;
					if(!ent.equals("")) {
						if(ent.getName().equals("currency")) {
							// An empty section means the field's local name is searched among all
							// descendants of the invoice's root element.
							doc = setValue(doc, ent,getZugFerdData(impDoc,"","InvoiceCurrencyCode"));
						} else if(ent.getName().equals("deliveryDate")) { 
							// Date text is read as yyyyMMdd and written as dd.MM.yyyy; when the
							// element is missing, an empty string is written instead of the
							// default.
							doc = setValue(doc, ent,dateZugferdToExso(getZugFerdData(impDoc,"ActualDeliverySupplyChainEvent","OccurrenceDateTime")));
						} else if(ent.getName().equals("dueDate")) {
							doc = setValue(doc, ent,dateZugferdToExso(getZugFerdData(impDoc,"SpecifiedTradePaymentTerms","DueDateDateTime")));
						} else if(ent.getName().equals("issueDate")) {
							doc = setValue(doc, ent,dateZugferdToExso(getZugFerdData(impDoc,"", "IssueDateTime")));
						} else if(ent.getName().equals("InvoiceNumber")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"ApplicableSupplyChainTradeSettlement","PaymentReference"));
						} else if(ent.getName().equals("sellerBic")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"PayeeSpecifiedCreditorFinancialInstitution", "BICID"));
						} else if(ent.getName().equals("sellerBankName")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"PayeeSpecifiedCreditorFinancialInstitution", "Name"));
						} else if(ent.getName().equals("sellerCountry")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SellerTradeParty", "CountryID"));
						} else if(ent.getName().equals("sellerIBAN")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"PayeePartyCreditorFinancialAccount", "IBANID"));							
						} else if(ent.getName().equals("sellerLocation")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SellerTradeParty", "CityName"));
						} else if(ent.getName().equals("sellerOrganisationFullPlaintextInfo")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"IncludedNote", "Content"));
						} else if(ent.getName().equals("sellerOrganisationName")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SellerTradeParty", "Name"));
						} else if(ent.getName().equals("sellerStreet")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SellerTradeParty", "LineOne"));
						} else if(ent.getName().equals("sellerTaxID")) {
							// The tax number and the VAT ID share the element name ID and are told
							// apart only by the schemeID attribute, FC here and VA below; the
							// first ID with that schemeID wins.
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SellerTradeParty", "ID", "schemeID", "FC"));
						} else if(ent.getName().equals("sellerVATID")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SellerTradeParty", "ID", "schemeID", "VA"));
						} else if(ent.getName().equals("sellerZIP")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SellerTradeParty", "PostcodeCode"));
						} else if(ent.getName().equals("PaymentInfoText")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SpecifiedTradeSettlementPaymentMeans", "Information"));
						} else if(ent.getName().equals("paymentTermDescription")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"SpecifiedTradePaymentTerms", "Description"));
						}
					}
				}
			} else if(cat.getName().equals("Empfängerdaten")) {
				for(ImExportDataEntry entry : cat.getEntries()) {
					ImExportZUGFerdEntry ent = (ImExportZUGFerdEntry) entry;
					if(!ent.equals("")) {
						if(ent.getName().equals("buyerCountry")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"BuyerTradeParty", "CountryID"));
						} else if(ent.getName().equals("buyerLocation")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"BuyerTradeParty", "CityName"));
						} else if(ent.getName().equals("buyerStreet")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"BuyerTradeParty", "LineOne"));						
						}else if(ent.getName().equals("buyerVATID")) {
							// The buyer VAT ID is the ID under the buyer party whose schemeID is VA.
							doc = setValue(doc, ent,getZugFerdData(impDoc,"BuyerTradeParty", "ID", "schemeID", "VA"));							
						}else if(ent.getName().equals("buyerZIP")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"BuyerTradeParty", "PostcodeCode"));							
						}else if(ent.getName().equals("buyerName")) {
							doc = setValue(doc, ent,getZugFerdData(impDoc,"BuyerTradeParty", "Name"));
						}
					}
				}					
			} else if(cat.getName().equals("Positionsdaten")) {
				// Each IncludedSupplyChainTradeLineItem becomes one row in the form, built from
				// the row template found by group name.
				NodeList ndList = impDoc.getElementsByTagNameNS("*", "IncludedSupplyChainTradeLineItem");
				Node newPos = null;
				for(int index = 0; index < ndList.getLength();index++) {
					String field = "";
					String group = "";
					// bNewNode makes the template lookup happen once per line item, on its first
					// entry whose form field ID has the form group.field.
					Boolean bNewNode = true;
					for(ImExportDataEntry entry : cat.getEntries()) { 
						ImExportZUGFerdEntry ent = (ImExportZUGFerdEntry) entry;
						field = ent.getFormFieldID();
						
						// Only IDs with a dot after at least one character take part; an entry
						// without a dot, or with a leading dot, writes nothing for items.
						if(field.indexOf(".")>0) {
							group = field.substring(0,field.indexOf("."));
							field = field.substring(field.indexOf(".")+1);
							if(bNewNode) {
								NodeList newPosList = doc.getElementsByTagName(group);
								if(newPosList.getLength()>0) {
									// The first line item fills the form's existing first group
									// element in place; each later item gets a deep clone of that
									// element, which still holds the first item's values until
									// setNodeValue overwrites them.
									if(newPos != null)
										newPos = newPosList.item(0).cloneNode(true);
									else
										newPos = newPosList.item(0);
								}
								bNewNode=false;
							}
							if(newPos != null) {
								if(ent.getName().equals("ItemName")) {
									newPos=setNodeValue(newPos, field,getValueFromNodePath(ndList.item(index),new String[]{"SpecifiedTradeProduct","Name"}));
								} else if(ent.getName().equals("ItemUnit")) {
									newPos=setNodeValue(newPos, field,getValueFromNodePath(ndList.item(index),new String[]{"SpecifiedSupplyChainTradeDelivery","BilledQuantity"},"unitCode"));
								}  else if(ent.getName().equals("ItemPrice")) {
									newPos=setNodeValue(newPos, field,getValueFromNodePath(ndList.item(index),new String[]{"SpecifiedSupplyChainTradeSettlement","SpecifiedTradeSettlementMonetarySummation","LineTotalAmount"}));
								}  else if(ent.getName().equals("ItemQuantity")) {
									newPos=setNodeValue(newPos, field,getValueFromNodePath(ndList.item(index),new String[]{"SpecifiedSupplyChainTradeDelivery","BilledQuantity"}));
								}  else if(ent.getName().equals("ItemDescription")) {
									newPos=setNodeValue(newPos, field,getValueFromNodePath(ndList.item(index),new String[]{"SpecifiedTradeProduct","Description"}));
								} else if(ent.getName().equals("ItemVATPercent")) {
									newPos=setNodeValue(newPos, field, getValueFromNodePath(ndList.item(index),new String[]{"SpecifiedSupplyChainTradeSettlement","ApplicableTradeTax","ApplicablePercent"}));
								}
							}
						}
					}							
					// Appending the first item's node, which is already in the tree, moves it to
					// the end of its parent; each later clone is added after it, so rows keep
					// invoice order.
					if(doc.getElementsByTagName(group).getLength() > 0) {
						doc.getElementsByTagName(group).item(0).getParentNode().appendChild(newPos);
					}
				}
			}
		}
		return doc;
	}
	
	/**
	 * Only the first direct child whose node name equals field gets the value; when no child
	 * matches, the row is returned unchanged.
	 */
	private Node setNodeValue(Node newPos, String field, String value) throws Exception {
		for(int index=0; index < newPos.getChildNodes().getLength();index++) {
			if(newPos.getChildNodes().item(index).getNodeName().equals(field)) {
				newPos.getChildNodes().item(index).setTextContent(value);
				break;
			}
		}
		return newPos;
	}
	
	private String getValueFromNodePath(Node node,String[] path) throws Exception {
		return getValueFromNodePath(node, path, "");		
	}
	/**
	 * Each path step takes the first child whose local name matches, and the recursion ends at the
	 * final node with its text or the named attribute's value. For example,
	 * {"SpecifiedTradeProduct","Name"} reads the text of the product's first Name child. A step
	 * with no matching child yields an empty string.
	 */
	private String getValueFromNodePath(Node node,String[] path, String valueAttribute) throws Exception {
		if (path.length==0) {
			if(valueAttribute.equals(""))
				return node.getTextContent();
			if(node.getAttributes().getNamedItem(valueAttribute)!= null)
				return node.getAttributes().getNamedItem(valueAttribute).getTextContent();
		}
		for(int index=0; index < node.getChildNodes().getLength();index++) {
			if((node.getChildNodes().item(index).getLocalName()!=null)&&(node.getChildNodes().item(index).getLocalName().equals(path[0]))) {
				// Drops the step just matched, so {A,B,C} becomes {B,C} for the child.
				String [] newPath = new String[path.length-1];
				for(int i=1; i<path.length; i++)
					newPath[i-1]=path[i];
				return getValueFromNodePath(node.getChildNodes().item(index), newPath, valueAttribute);
			}
		}
		return "";
	}
	
	/**
	 * A null or empty value falls back to the entry's default. A field ID such as group.field
	 * writes only elements named field whose parent is named group, while an ID without a dot
	 * writes every element named field in the form.
	 */
	private Document setValue(Document doc, ImExportZUGFerdEntry ent,String value) throws Exception {	
		String field = ent.getFormFieldID();
		String group = "";
		if(value == null || value.equals("")) {
			value = ent.getDefaultValue();
		}
		if(field.indexOf(".")>0) {
			group = field.substring(0,field.indexOf("."));
			field = field.substring(field.indexOf(".")+1);
		}
		NodeList nd = doc.getElementsByTagName(field);
		for(int i=0;i<nd.getLength();i++) {
			if(nd.item(i).getParentNode().getNodeName().equals(group)||group.equals("")) {
				nd.item(i).setTextContent(value);				
			}
		}
		return doc;
	}

	private String getZugFerdData(Document docZug, String section, String field) throws Exception {
		return getZugFerdData(docZug, section, field, "", "");
	}
	
	/**
	 * With a section, every element with that local name is searched in document order for field
	 * below it, and the first hit is returned.
	 */
	private String getZugFerdData(Document docZug, String section, String field, String attrName, String attrValue) throws Exception {
		if(!section.equals("")) {
			NodeList ndList = docZug.getElementsByTagNameNS("*",section); 		
			return searchNodes(ndList, field, attrName, attrValue);			
		}
		NodeList ndList = docZug.getDocumentElement().getElementsByTagNameNS("*",field);
		return searchNodes(ndList, field, attrName, attrValue);
	}
	
	/**
	 * Depth-first search: a node matches when its local name equals field and, if attrName is set,
	 * that attribute equals attrValue. Null signals no match, which setValue turns into the
	 * default and dateZugferdToExso into an empty string.
	 */
	private String searchNodes(NodeList nodes, String field, String attrName, String attrValue) throws Exception {
		for(int searchIndex = 0; searchIndex < nodes.getLength(); searchIndex++) {
			Node n = nodes.item(searchIndex);
			if((n.getLocalName()!=null) && (n.getLocalName().equals(field))) {
				if(attrName.equals(""))
					return n.getTextContent();
				if((n.getAttributes().getNamedItem(attrName)!=null)&&(n.getAttributes().getNamedItem(attrName).getTextContent().equals(attrValue)))
					return n.getTextContent();				
			}
			// Children are also searched below a same-named node whose attribute did not match, so
			// nested elements can still supply the value.
			if(n.hasChildNodes()) {
				// search the children recursively, stop at the first match
				String result = searchNodes(n.getChildNodes(), field, attrName, attrValue);
				if(result != null)
					return result;
			}	            
		}
		return null;		
	}
	
	/**
	 * Text that does not parse as yyyyMMdd throws ParseException, which ends the whole import.
	 */
	private String dateZugferdToExso(String date) throws Exception {
		if(date != null) {
			Date dt = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN).parse(date);
			return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(dt);
		}
		return "";
	}

	@Override
	public String toString() {
		return "ZUGFeRD";
	}

	@Override
	public Object Export(ImExportDataModel data, Document doc, Object importData) throws Exception {
		return null;
	}
}
