/*
 * Turns form XML documents into table-like Datasets and reads or edits other parts of them. A form
 * document holds several "ef:version" elements: one whose status attribute is "current" and
 * others, read as signed versions, that carry a SignatureInfo timestamp. It also holds attachments
 * and memos. convertXMLtoDataset derives column descriptors from each Datagroup of a DataModel. It
 * then picks either the current or the newest signed version, fills one Dataset per group through
 * XPath and adds a metadata dataset. The remaining methods read attachments, attachment links and
 * memos, or copy, relink and strip parts of a document in place. One lazily created instance holds
 * the date formats shared by the parsing methods.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.Memo;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.workflow.ExsoFormAttachmentCheck;
import com.jaltelio.form.model.workflow.ExsoFormAttachmentInfo;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;

import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtilities {
	/**
	 * Orders Long keys ascending, so after sorting the version timestamps the last list element is
	 * the newest signature time.
	 */
	private class LongComparator implements Comparator<Long>{
		public int compare(Long first, Long second){
			return first.compareTo(second);
		}
	}
	
	/**
	 * Created on the first getInstance call and then handed to every caller, so the format fields
	 * below are shared by all of them.
	 */
	private static XMLUtilities instance = null;
	
	/**
	 * Pattern day.month.year, used to parse values of TYPE_DATE fields in fillDataset.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Same day.month.year pattern plus hours and minutes; parses TYPE_DATETIME field values and
	 * the memo "tmstmp" attribute.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private DecimalFormat decForm = new DecimalFormat("###,###,###,##0.00");
	
	/**
	 * Private so the only instance comes from getInstance.
	 */
	private XMLUtilities(){
		
	}
	
	public static XMLUtilities getInstance(){
		if (instance == null){
			instance = new XMLUtilities();
		}

		return instance;
	}
	
	/**
	 * Reads the version with status "current" rather than the newest signed one.
	 */
	public Hashtable<String, Dataset> convertXMLtoDataset(DataModel dataModel, Document document) throws Exception{
		return convertXMLtoDataset(dataModel, document, false);
	}
	
	/**
	 * @param dataModel
	 * @param document
	 * @param lastSignedVersion
	 * @return Hashtable<datagroupName, dataset>
	 */
	public Hashtable<String, Dataset> convertXMLtoDataset(DataModel dataModel, Document document, boolean lastSignedVersion) throws Exception {
		// Chooses the version whose data fills the datasets. getLastSignedVersion may return null,
		// while getCurrentVersion returns an empty Document when no current version exists; either
		// way the datasets get columns but no rows.
		Document versionDocument = null;
		
		if (lastSignedVersion){
			versionDocument = getLastSignedVersion(document);
		}else{
			versionDocument = getCurrentVersion(document);
		}
			
		// Keyed by datagroup name; the metadata dataset is put last under "efmetadata", so a
		// datagroup of that name would be replaced by it.
		Hashtable<String, Dataset> datasetHashtable = new Hashtable<String, Dataset>();
		
		//Alle Datengruppen ermitteln
		ArrayList<DataModelEntry> datagroups = dataModel.getDatagroups();
		
		//Alle Datengruppen durchlaufen und pro Element ein Dataset mit leerem Bestand fuellen
		Iterator<DataModelEntry> groupsIterator = datagroups.iterator();
		while (groupsIterator.hasNext()){
			DataModelEntry groupEntry = groupsIterator.next();
			// Only Datagroup entries produce a dataset; other entries returned by getDatagroups
			// are skipped.
			if (groupEntry instanceof Datagroup){
				Datagroup datagroup = (Datagroup)groupEntry;

				//Debug-Infos sammeln
				StringBuffer sbDebug = new StringBuffer();
				sbDebug.append(datagroup.getName() + ":\r\n");
				
				//Datasource-Objekt fuer aktuelle Datengruppe erzeugen
				Datasource datasource = new Datasource();
				datasource.setName(datagroup.getName());
				
				//Alle Elemente der Datengruppe ermitteln und durchlaufen
				ArrayList<DataModelEntry> entries = datagroup.getEntries();
				Iterator<DataModelEntry> entryIterator = entries.iterator();
				while (entryIterator.hasNext()){
					DataModelEntry entry = entryIterator.next();
					// Each datafield adds its value column and, when it has a key name, a key
					// column right after it; fillDataset later builds row cells in exactly this
					// column order.
					if (entry.getType() == DataModelEntry.TYPE_DATAFIELD){
						//Dataentry auf Datafield umwandeln
						Datafield datafield = (Datafield)entry;
						sbDebug.append("- " + datafield.getName() + "\r\n");
						
						//DBColumnDescriptoren fuer das Datenfeld ermitteln und hinzufuegen
						ArrayList<DBColumnDescriptor> descriptorArray = convertDatafieldToColumnDescriptor(datafield);
						Iterator<DBColumnDescriptor> descriptorIterator = descriptorArray.iterator();
						while (descriptorIterator.hasNext()){
							DBColumnDescriptor columnDescriptor = descriptorIterator.next();
							datasource.addItem(columnDescriptor);
							sbDebug.append("  + " + columnDescriptor.toDetailedString() + "\r\n");
						}
					}
				}
				
				//Dataset mit leerem Datenbestand uebergeben
				Dataset dataset = new Dataset(datasource);
				
				//Dataset mit Datenbestand aus XMLDocument fuellen
				try{
					// With a null version document the dataset keeps its columns and stays without
					// rows.
					if (versionDocument != null){
						fillDataset(dataset, versionDocument);
					}
				}
				catch (Exception ex){
					// A failure in one group aborts the whole conversion; datasets of the
					// remaining groups are not built.
					throw new Exception (ex);
				}
					
				datasetHashtable.put(datagroup.getName(), dataset);
			}
		}
		
		//Dataset mit Metadaten anlegen
		Dataset metaDataset = createMetaDataset(document);
		// Built from the complete document, not the chosen version, because its values come from
		// the root element and from the newest signed version.
		datasetHashtable.put(metaDataset.getDatasource().getName(), metaDataset);
		
		return datasetHashtable;
	}
	
	/**
	 * @param document
	 * @return String - UID Versionsinformation der letzten unterzeichneten Version
	 */
	public String getLastSignedVersionUID(Document document) throws Exception {
		// Returns the "status" attribute of the newest signed version's root, which
		// getLastSignedVersion may have replaced by the UID found before a ghost version. Returns
		// "unknown" when no signed version has a parseable timestamp.
		String versionUID = null;
		
		Document lastVersionDocument = getLastSignedVersion(document);
		if (lastVersionDocument != null){
			Element root = lastVersionDocument.getDocumentElement();
			versionUID = root.getAttribute("status");
		}else{
			versionUID = "unknown";
		}
		return versionUID;
	}
	
	/**
	 * @param datafield
	 * @return ArrayList<DBColumnDescriptor>
	 */
	public ArrayList<DBColumnDescriptor> convertDatafieldToColumnDescriptor(Datafield datafield){
		// Maps a datafield type to an SQL column type and default length. For example, a
		// TYPE_STRING field with max length 80 becomes VARCHAR(80), and a decimal field without a
		// max length becomes DECIMAL with length 14 and scale 2.
		ArrayList<DBColumnDescriptor> descriptorArray = new ArrayList<DBColumnDescriptor>();
		DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();
		
		columnDescriptor.setName(datafield.getName());
		int nDatatype = datafield.getDataType();
		
		if (nDatatype == Datafield.TYPE_BIGDECIMAL || nDatatype == Datafield.TYPE_COMPUTED_DECIMAL){
			columnDescriptor.setDataType(Types.DECIMAL);
			columnDescriptor.setLength(14);
			columnDescriptor.setScale(2);
		}else if (nDatatype == Datafield.TYPE_NUMBER || nDatatype == Datafield.TYPE_COMPUTED_NUMBER){
			columnDescriptor.setDataType(Types.INTEGER);
			columnDescriptor.setLength(14);
		}else if (nDatatype == Datafield.TYPE_DATE || nDatatype == Datafield.TYPE_DATETIME || nDatatype == Datafield.TYPE_TIME){
			// Date, date-time and time fields all share Types.DATE, with no length.
			columnDescriptor.setDataType(Types.DATE);
		}else if (nDatatype == Datafield.TYPE_STRING){
			columnDescriptor.setDataType(Types.VARCHAR);
			columnDescriptor.setLength(255);
		}else if (nDatatype == Datafield.TYPE_MULTILINE_TEXT){
			columnDescriptor.setDataType(Types.VARCHAR);
			columnDescriptor.setLength(2000);
		}else{
			//Alles andere als VARCHAR
			columnDescriptor.setDataType(Types.VARCHAR);
		}
		
		//Falls bei dem Datenfeld explizit eine Laenge eingestellt wurde, dann
		//diese statt der Standardlaenge verwenden
		if (datafield.getMaxLength() > 0){
			// An explicit max length replaces every default, also the precision 14 of decimal
			// columns, whose scale stays 2.
			columnDescriptor.setLength(datafield.getMaxLength());
		}
		
		descriptorArray.add(columnDescriptor);
		
		// Key columns are always VARCHAR(255), whatever the value field's type.
		if (datafield.getKeyName() != null && datafield.getKeyName().length() > 0){
			//Schluessel-Deskriptor hinzufuegen
			DBColumnDescriptor keyDescriptor = new DBColumnDescriptor();
			keyDescriptor.setName(datafield.getKeyName());
			keyDescriptor.setDataType(Types.VARCHAR);
			keyDescriptor.setLength(255);
			descriptorArray.add(keyDescriptor);
		}
		
		return descriptorArray;
	}
	
	/**
	 * Adds one row per element named like the dataset's datasource anywhere in the document,
	 * taking cell values from that element's direct child elements matched by column name. Columns
	 * with no matching child get type defaults, and every exception is rethrown wrapped.
	 */
	public void fillDataset(Dataset dataset, Document document) throws Exception{
		try{
			StringBuffer stringBuffer = new StringBuffer();
			
			//Datasource ermitteln
			Datasource datasource = dataset.getDatasource();
			
			//XPathfactory initialisieren und auf XMLDocument anwenden
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			//Name der Datengruppe aus Datasource-Objekt ermitteln
			String sGroup = datasource.getName();
			
			//Nodeliste aus Daten auslesen
			XPathExpression expr = xpath.compile("//" + sGroup);
			// The expression "//" plus the group name matches at any depth, so repeated or nested
			// group elements each give a row. A group name that is not a valid XPath name makes
			// the compile step throw.
			Object result = expr.evaluate(document, XPathConstants.NODESET);
			NodeList nodes = (NodeList) result;
			
			//Pro Knoten wird eine Hashtable nach dem Schema nodename=value
			//in einer ArrayList abgelegt
			ArrayList<Hashtable> valueList = new ArrayList<Hashtable>();
			
			if (nodes.getLength() > 0){
				for (int i=0; i<nodes.getLength(); i++){
					Node node = nodes.item(i);
					NodeList children = node.getChildNodes();
					
					Hashtable<String, String> valueHashtable = new Hashtable<String, String>();
					
					// A group element with at most one child node gets an empty value table, so
					// its row is made entirely of the defaults for missing values.
					if (children.getLength() > 1){
						for (int child=0; child<children.getLength(); child++){
							Node childNode = children.item(child);
							
							// Text and whitespace nodes between elements are skipped;
							// getTextContent also joins text of deeper descendants.
							if (childNode instanceof Element){
								Element element = (Element)childNode;
								String sName = element.getNodeName();
								String sValue = element.getTextContent();
								
								// When two children share a name, the later one's value replaces
								// the earlier.
								valueHashtable.put(sName, sValue);
								stringBuffer.append(sName +" = ");
								stringBuffer.append(sValue + "\r\n");
							}
						}
					}
					
					valueList.add(valueHashtable);
				}
			}
			
			//Aus dem Dataset-Bestand werden nun alle Spaltenfelder ermittelt
			Vector<DBColumnDescriptor> columnsVector = datasource.getItems();
			
			//Datenbestand der ArrayList durchlaufen
			Iterator<Hashtable> valueIterator = valueList.iterator();
			while (valueIterator.hasNext()){
				Hashtable<String, String> valueHashtable = valueIterator.next();
				
				Vector<Object> newRow = new Vector<Object>();
				
				//Alle Spaltenfelder aus dem Bestand durchlaufen und entsprechenden Wert pro Zeile ergaenzen
				Iterator<DBColumnDescriptor> columnsIterator = columnsVector.iterator();
				while (columnsIterator.hasNext()){
					DBColumnDescriptor columnDescriptor = columnsIterator.next();
					String columnName = columnDescriptor.getName();
					// Null when the group element has no child named like this column.
					String sValue = valueHashtable.get(columnName);
					
					//Datentyp des Spaltenfelds als Datafield-Typ ermitteln
					int nDatatype = columnDescriptor.getDataTypeForValidatedTextField();
					
					// The SQL column type is converted back to a Datafield type constant here. A
					// type that matches none of the branches below adds no cell for this column.
					if (sValue != null){
						if (nDatatype == Datafield.TYPE_STRING){
							newRow.addElement(sValue);
						}else if (nDatatype == Datafield.TYPE_NUMBER || nDatatype == Datafield.TYPE_COMPUTED_NUMBER){
							Integer iValue = null;
							if (sValue != null && sValue.length() > 0){
								try{
									// An empty string leaves a null cell, while a non-numeric
									// value such as "12a" becomes 0.
									iValue = new Integer(sValue);
								}catch (Exception ex){
									iValue = new Integer(0);
								}
							}
							newRow.addElement(iValue);
						}else if (nDatatype == Datafield.TYPE_DATE){
							try{
								// An unparseable date is replaced by the current time instead of
								// failing the row.
								Date dValue = dateFormat.parse(sValue);
								newRow.add(dValue);
							}
							catch (Exception ex){
								newRow.add(new Date(System.currentTimeMillis()));
							}
						}else if (nDatatype == Datafield.TYPE_DATETIME){
							try{
								Date dValue = dateTimeFormat.parse(sValue);
								newRow.add(dValue);
							}
							catch (Exception ex){
								newRow.add(new Date(System.currentTimeMillis()));
							}
						}else if (nDatatype == Datafield.TYPE_BIGDECIMAL || nDatatype == Datafield.TYPE_COMPUTED_DECIMAL){
							// Scale 2 for descriptors built by convertDatafieldToColumnDescriptor;
							// it decides whether three trailing digits are decimals or a thousands
							// group.
							int nScale = columnDescriptor.getScale();
							
							BigDecimal decValue = new BigDecimal("0.00");

							try{
								if (sValue.contains(",") || sValue.contains(".")){
									// The last separator is the decimal separator unless more
									// than nScale digits, and exactly three, follow it; then all
									// separators group thousands. With scale 2, "1.234,56" and
									// "1,5" are normalised to "1234.56" and "1.5", "1,234.56" to
									// "1234.56" and "1.234" to "1234".
									int nSeparator = Math.max(sValue.lastIndexOf(','), sValue.lastIndexOf('.'));
									int nDecimals = sValue.length() - nSeparator - 1;
									// Examples with scale 2: "1.2345" has 4 digits after the dot,
									// which is not 3, so the dot is kept as the decimal point and
									// the value is 1.2345. "12,345" has exactly 3, so the comma is
									// treated as grouping and the value is 12345.
									if (nDecimals <= nScale || nDecimals != 3){
										String decimalSeparator = sValue.substring(nSeparator, nSeparator + 1);

										if (decimalSeparator.equals(",")){
											//Komma als Dezimaltrennzeichen; eventuelle Tausendertrennzeichen loeschen
											if (sValue != null && sValue.length() > 0){
												try{
													sValue = deleteChars(sValue, '.');
													sValue = sValue.replaceAll(",", ".");
													decValue = new BigDecimal(sValue);
												}catch (Exception ignore){
													decValue = new BigDecimal("0.00");
												}
											}else{
												decValue = null;
											}	
										}else{
											// The dot is the decimal point, so only commas are
											// removed.
											decValue = new BigDecimal(deleteChars(sValue, ','));
										}
									}else{
										// Exactly three digits follow the last separator and the
										// scale is below 3, so both kinds of separator are read as
										// grouping and removed.
										decValue = new BigDecimal(deleteChars(deleteChars(sValue, '.'), ','));
									}
								}else{
									decValue = new BigDecimal(sValue);
								}
							}catch (NumberFormatException ex){
								decValue = new BigDecimal("0.00");
							}
							newRow.add(decValue);
						}
					}else{
						// Defaults for a missing child: "" for text, -1 for integers (unlike 0 for
						// an unparseable value), the current time for dates, and 0.00 for
						// decimals.
						if (nDatatype == Datafield.TYPE_STRING){
							newRow.addElement("");
						}else if (nDatatype == Datafield.TYPE_NUMBER || nDatatype == Datafield.TYPE_COMPUTED_NUMBER){
							Integer iValue = null;
							iValue = new Integer("-1");
							newRow.addElement(iValue);
						}else if (nDatatype == Datafield.TYPE_DATE){
							try{
								Date dValue = new Date(System.currentTimeMillis());
								newRow.add(dValue);
							}
							catch (Exception ex){
								newRow.add(new Date(System.currentTimeMillis()));
							}
						}else if (nDatatype == Datafield.TYPE_DATETIME){
							try{
								Date dValue = new Date(System.currentTimeMillis());
								newRow.add(dValue);
							}
							catch (Exception ex){
								newRow.add(new Date(System.currentTimeMillis()));
							}
						}else if (nDatatype == Datafield.TYPE_BIGDECIMAL || nDatatype == Datafield.TYPE_COMPUTED_DECIMAL){
							BigDecimal decValue = new BigDecimal("0.00");
							newRow.add(decValue);
						}
					}
				}
					
				// Cell positions in newRow follow the order of datasource.getItems().
				dataset.addRow(newRow);
			}
				
		}catch (Exception ex){
			throw new Exception(ex);
		}
	}
	
	/**
	 * Returns a new Document whose root is a deep copy of the first "ef:version" below the root
	 * with status "current". If there is none, it returns an empty Document without a root
	 * element, never null.
	 */
	public Document getCurrentVersion(Document completeDocument) throws Exception{
		Document document = null;
		
		try{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			document = docBuilder.newDocument();
			
			Element root = completeDocument.getDocumentElement();
			// getElementsByTagName compares the qualified tag name, so version elements must
			// literally use the "ef" prefix.
			NodeList versionList = root.getElementsByTagName("ef:version");

			if (versionList != null){
				for (int i=0; i<versionList.getLength(); i++){
					Node node = versionList.item(i);
					Element versionElement = (Element)node;
					
					if (versionElement.getAttribute("status").equals("current")){
						// Cloning leaves the complete document unchanged. Adopting moves the clone
						// into the new document, which appendChild needs because a node from
						// another document cannot be appended.
						Element currentVersion = (Element)versionElement.cloneNode(true);
						document.adoptNode(currentVersion);
						document.appendChild(currentVersion);
						
						return document;
					}
				}
			}
			
		}catch (Exception ex){
			throw new Exception(ex);
		}
		
		return document;
	}
	
	/**
	 * Makes a standalone copy of every non-current version, keyed by its parsed signature time,
	 * and returns the copy with the greatest time. Returns null when no version has a parseable
	 * timestamp.
	 */
	public Document getLastSignedVersion(Document completeDocument) throws Exception{
		Document document = null;
		StringBuffer sb = new StringBuffer();
		
		try{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			Element root = completeDocument.getDocumentElement();
			NodeList versionList = root.getElementsByTagName("ef:version");
			Hashtable<Long, Document> versionTable = new Hashtable<Long, Document>();
			
			if (versionList != null){
				for (int i=0; i<versionList.getLength(); i++){
					Node node = versionList.item(i);
					Element eVersion = (Element)node;
					
					if (!eVersion.getAttribute("status").equals("current")){						
						//Status-UID der Version auslesen
						String statusVersion = eVersion.getAttribute("status");
						
						String statusType = eVersion.getAttribute("statusType");
						int nStatusType = 0;
						try{
							// A missing or non-numeric statusType stays 0.
							nStatusType = Integer.parseInt(statusType);
						}
						catch (Exception ex){
							
						}
						
						// For internally processed versions, the copy's status becomes the UID
						// found by getVersionUIDBeforeGhostVersion; the next check restores the
						// version's own status when that lookup yields null or an empty string.
						if (nStatusType == SignatureInfo.STATE_PROCESSED_INTERNAL){
							statusVersion = getVersionUIDBeforeGhostVersion(versionList);
						}
						
						if (statusVersion == null || statusVersion.length() == 0){
							statusVersion = eVersion.getAttribute("status");
						}
						
						//Zeit der Unterzeichnung auslesen
						Element eSignature = (Element)eVersion.getElementsByTagName("SignatureInfo").item(0);
						Element eTime = (Element)eSignature.getElementsByTagName("dDate").item(0);
						
						try{
							Document dVersion = docBuilder.newDocument();
							Element eVersionClone = (Element)eVersion.cloneNode(true);
							
							// The changed status is set on the copy only; the source document
							// keeps its original attribute.
							eVersionClone.setAttribute("status", statusVersion);
							
							dVersion.adoptNode(eVersionClone);
							dVersion.appendChild(eVersionClone);
							
							//Nur Versionen mit lesbarem Zeitstempel werden in die Tabelle aufgenommen
							Long versionTime = new Long(i);
							
							try{
								String sTime = eTime.getTextContent();
								// Two versions with the same millisecond timestamp share a key, so
								// the later one in document order replaces the earlier.
								Date dTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z").parse(sTime);
								versionTime = new Long(dTime.getTime());
								versionTable.put(versionTime, dVersion);
							}
							catch (Exception ex){
								versionTime = new Long(i);
							}
						}catch (Exception ex){
							// A failure while building one copy is printed and only that version
							// is skipped.
							System.err.println(ex);
						}
					}
				}
			}
			
			if (versionTable.size() > 0){
				//Falls ueberhaupt unterzeichnete Versionen vorhanden sind, dann muss der
				//Output im nachfolgenden Bereich sortiert werden
				ArrayList<Long> sortedVersionsList = new ArrayList<Long>();
				Enumeration<Long> versionsEnumeration = versionTable.keys();
				
				while (versionsEnumeration.hasMoreElements()){
					sortedVersionsList.add(versionsEnumeration.nextElement());
				}
				
				Collections.sort(sortedVersionsList, new LongComparator());
				
				//Die letzte Version aus der sortierten ArrayList wird an den Aufrufer zurueckgegeben
				Long versionTime = sortedVersionsList.get(sortedVersionsList.size() - 1);
				
				document = versionTable.get(versionTime);
			}
			
		}catch (Exception ex){
			throw new Exception(ex);
		}
		
		return document;
	}
	
	/**
	 * First pass: walks forward through the non-current versions, remembering each status, until
	 * one has statusType "225". For example, with versions X, Y, ghost, Z it returns Y, and with
	 * no ghost it returns the last non-current status. The compare with "current" here ignores
	 * case, unlike the other methods.
	 */
	private String getVersionUIDBeforeGhostVersion(NodeList versionList){
		String versionUID = null;
		
		//Von vorne nach der Phantomversion (statusType: 225) suchen; die davor ist dann die entsprechende Version
		for (int i=0; i<versionList.getLength(); i++){
			Node node = versionList.item(i);
			Element eVersion = (Element)node;
			
			if (!eVersion.getAttribute("status").equalsIgnoreCase("current")){
				String statusType = eVersion.getAttribute("statusType");
				
				//Abbruch der Suche, wenn statusType dieser Version gleich 225 ist
				if (statusType.equals("225")){
					break;
				}
				
				//Versions-UID merken
				versionUID = eVersion.getAttribute("status");
			}
		}
		
		// Reached only when no status was remembered, for instance when the first non-current
		// version is the ghost. Walking backward from the end returns the status of the version
		// nearest after the last ghost. For versions ghost, B, C it returns B; when nothing
		// follows the ghost it returns null.
		if (versionUID == null){
			//Erneut suchen, dann aber von hinten nach Phantomversion (225) suchen
			for (int i=versionList.getLength(); i>0; i--){
				Node node = versionList.item(i-1);
				Element eVersion = (Element)node;
				
				if (!eVersion.getAttribute("status").equalsIgnoreCase("current")){
					String statusType = eVersion.getAttribute("statusType");
					
					if (statusType.equals("225")){
						//Bei Phantomversion gefunden, Suche abbrechen
						return versionUID;
					}else{
						versionUID = eVersion.getAttribute("status");
					}
				}
			}
		}
		
		return versionUID;
	}
	
	/**
	 * Serializes only the current version, indented by 2 with a line width of 120 and UTF-8 as the
	 * declared encoding; without a current version the serialized document is empty.
	 */
	public String currentVersionToString(Document document) throws Exception{
		Document currentVersion = getCurrentVersion(document);
		
		Writer stringWriter = new StringWriter();
		OutputFormat format = new OutputFormat();
		format.setLineWidth(120);
		format.setIndenting(true);
		format.setIndent(2);
		format.setEncoding("UTF-8");
		
		XMLSerializer serial = new XMLSerializer(stringWriter, format);
		serial.serialize(currentVersion);
		
		return stringWriter.toString();
	}
	
	public String documentToString(Document document) throws Exception{
		Writer stringWriter = new StringWriter();
		OutputFormat format = new OutputFormat();
		format.setLineWidth(120);
		format.setIndenting(true);
		format.setIndent(2);
		format.setEncoding("UTF-8");
		
		XMLSerializer serial = new XMLSerializer(stringWriter, format);
		serial.serialize(document);
		
		return stringWriter.toString();
	}
	
	/**
	 * Builds a one-row dataset named "efmetadata" with six columns in fixed order. The title comes
	 * from the root "name" attribute, the three UIDs from the first matching element anywhere
	 * below the root, or "" when absent. The version UID and statusType come from the newest
	 * signed version.
	 */
	public Dataset createMetaDataset(Document document){
		if (document == null){
			return null;
		}
		
		Datasource metaDatasource = new Datasource();
		metaDatasource.setName("efmetadata");
		
		DBColumnDescriptor templateTitleDesc = new DBColumnDescriptor();
		templateTitleDesc.setName("templateTitle");
		templateTitleDesc.setDataType(Datafield.TYPE_STRING);
		templateTitleDesc.setLength(255);
		metaDatasource.addItem(templateTitleDesc);
		
		DBColumnDescriptor formUIDDesc = new DBColumnDescriptor();
		formUIDDesc.setName("formUID");
		formUIDDesc.setDataType(Datafield.TYPE_STRING);
		formUIDDesc.setLength(50);
		metaDatasource.addItem(formUIDDesc);
		
		DBColumnDescriptor templateUIDDesc = new DBColumnDescriptor();
		templateUIDDesc.setName("templateUID");
		templateUIDDesc.setDataType(Datafield.TYPE_STRING);
		templateUIDDesc.setLength(50);
		metaDatasource.addItem(templateUIDDesc);
		
		DBColumnDescriptor dataModelUIDDesc = new DBColumnDescriptor();
		dataModelUIDDesc.setName("dataModelUID");
		dataModelUIDDesc.setDataType(Datafield.TYPE_STRING);
		dataModelUIDDesc.setLength(50);		
		metaDatasource.addItem(dataModelUIDDesc);
		
		DBColumnDescriptor versionUIDDesc = new DBColumnDescriptor();
		versionUIDDesc.setName("version");
		versionUIDDesc.setDataType(Datafield.TYPE_STRING);
		versionUIDDesc.setLength(50);
		metaDatasource.addItem(versionUIDDesc);
		
		DBColumnDescriptor statusDesc = new DBColumnDescriptor();
		statusDesc.setName("status");
		statusDesc.setDataType(Datafield.TYPE_NUMBER);
		statusDesc.setLength(8);
		metaDatasource.addItem(statusDesc);
		
		Dataset metaDataset = new Dataset(metaDatasource);
		
		Vector<Object> newRow = new Vector<Object>();
		String title = new String();
		
		Element eRoot = document.getDocumentElement();
		if (eRoot == null){
			return null;
		}
		title = eRoot.getAttribute("name");
		newRow.addElement(title);
		
		String formUID = new String();
		try{
			Element eFormUID = (Element)eRoot.getElementsByTagName("ef:formUID").item(0);
			if (eFormUID != null){
				formUID = eFormUID.getTextContent();
			}
		}catch (Exception ex){}
		newRow.addElement(formUID);
		
		String templateUID = new String();
		try{
			Element eTemplateUID = (Element)eRoot.getElementsByTagName("ef:templateUID").item(0);
			if (eTemplateUID != null){
				templateUID = eTemplateUID.getTextContent();
			}
		}catch (Exception ex){}
		newRow.addElement(templateUID);
		
		String dataModelUID = new String();
		try{
			Element eDataModelUID = (Element)eRoot.getElementsByTagName("ef:dataModelUID").item(0);
			if (eDataModelUID != null){
				dataModelUID = eDataModelUID.getTextContent();
			}
		}catch (Exception ex){}
		newRow.addElement(dataModelUID);
		
		String versionUID = new String();
		String statusType = new String();
		Integer iStatusType = new Integer(0);
		
		try{
			// With no signed version this returns null and the next line throws; the catch prints
			// the message and the row keeps "" and 0.
			Document lastSignedVersion = getLastSignedVersion(document);
			Element versionRoot = lastSignedVersion.getDocumentElement();
			
			versionUID = versionRoot.getAttribute("status");
			statusType = versionRoot.getAttribute("statusType");
			
			if (statusType != null && statusType.length() > 0)
				iStatusType = Integer.parseInt(statusType);
		}
		catch(Exception ignore){
			System.err.println("Exception bei Ermittlung der VersionUID bei createMetaDataset: " + ignore);
		}

		newRow.addElement(versionUID);
		newRow.addElement(iStatusType);
		
		metaDataset.addRow(newRow);	
		
		return metaDataset;
	}
	
	/**
	 * Returns a copy without any occurrence of the character; for example, removing '.' from
	 * "1.234.567" gives "1234567".
	 */
	private String deleteChars(String sValue, char characterToDelete){
		StringBuffer sbResult = new StringBuffer();
		
		for (int i=0; i<sValue.length(); i++){
			if (sValue.charAt(i) != characterToDelete){
				sbResult.append(sValue.charAt(i));
			}
		}
		
		return sbResult.toString();
	}
	
	/**
	 * Returns null for a null document; otherwise it returns a vector, possibly empty, built from
	 * the "ef:attachment" elements of the first "ef:attachments" container. A missing or
	 * non-numeric type, or a uid that is not a UUID, throws and stops the whole method.
	 */
	public Vector<BinaryAttachment> createAttachments(Document document) throws Exception{
		Vector<BinaryAttachment> attachmentVector = null;
		
		if (document == null){
			return attachmentVector;
		}
		
		Element root = document.getDocumentElement();
		attachmentVector = new Vector<BinaryAttachment>();
		
		NodeList attachmentRootList = root.getElementsByTagName("ef:attachments");
		if (attachmentRootList != null){
			Element attachmentRoot = (Element)attachmentRootList.item(0);
			if (attachmentRoot != null){
				NodeList attachmentList = attachmentRoot.getElementsByTagName("ef:attachment");
					
				for (int i=0; i<attachmentList.getLength(); i++){
					Element eAttachment = (Element)attachmentList.item(i);
						
					BinaryAttachment attachment = new BinaryAttachment();
					attachment.setName(eAttachment.getAttribute("name"));
					attachment.setFileName(eAttachment.getAttribute("fileName"));
					attachment.setType(Integer.parseInt(eAttachment.getAttribute("type")));
					attachment.setUID(UUID.fromString((eAttachment.getAttribute("uid"))));
					
					try{
						// A missing or non-numeric viewColumns attribute falls back to one column.
						attachment.setColumns(Integer.parseInt(eAttachment.getAttribute("viewColumns")));
					}
					catch (Exception ignore){
						attachment.setColumns(1);
					}
					
					int nSize = 0;
					try{
						nSize = Integer.parseInt(eAttachment.getAttribute("size"));
					}
					catch (Exception ignore){
						System.out.println(ignore.getMessage());
						nSize = 0;
					}
					
					boolean bNewMethod = false;
					// Newer format: each "value" descendant holds one Base64 part with its own md5
					// attribute. Once any part is read, the older single-value format below is not
					// tried.
					NodeList valueList = eAttachment.getElementsByTagName("value");
					if (valueList != null){
						for (int valueNo=0; valueNo<valueList.getLength(); valueNo++){
							Element eValue = (Element)valueList.item(valueNo);
							String base64Value = eValue.getTextContent();
							if (base64Value != null){
								byte[] value = DatatypeConverter.parseBase64Binary(base64Value);
								
								//Hash-Wert auslesen
								String md5Hash = eValue.getAttribute("md5");
								
								//Kann der Hash-Wert nicht ausgelesen werden, dann wird er aktuell ermittelt
								if (md5Hash == null || md5Hash.length() == 0){
									// getAttribute returns "" for a missing attribute, so a
									// missing md5 is computed from the decoded bytes.
									md5Hash = new FileManager().getMD5CheckSum(value);
								}
				
								attachment.addValue(value);
								attachment.addMD5Hash(md5Hash);
								bNewMethod = true;
							}
						}
					}
					
					if (!bNewMethod){
						//Altes Format: Inhalt steht direkt im Attachment-Element
						String sValue = eAttachment.getTextContent();
						if (sValue != null){
							byte[] value = DatatypeConverter.parseBase64Binary(sValue);
							
							attachment.addValue(value);
							
							//Hash-Wert auslesen
							String md5Hash = eAttachment.getAttribute("md5");
							
							//Kann der Hash-Wert nicht ausgelesen werden, dann wird er aktuell ermittelt
							if (md5Hash == null || md5Hash.length() == 0){
								md5Hash = new FileManager().getMD5CheckSum(value);
							}
	
							attachment.addMD5Hash(md5Hash);
						}
					}
					attachmentVector.add(attachment);
				}
				
				return attachmentVector;
			}
		}
		
		return attachmentVector;
	}
	
	/**
	 * Copies every "ef:attachment" of the first container in documentWithAttachments into
	 * newDocument and returns that same, modified document. Attachments already in the target
	 * stay, and nothing stops the same uid from appearing twice. The resulting document is then
	 * shown in a Hinweis.
	 */
	public Document addAttachments(Document newDocument, Document documentWithAttachments){
		//Neues Document bestimmen
		Element newRoot = newDocument.getDocumentElement();
		
		NodeList newAttachmentRootList = newRoot.getElementsByTagName("ef:attachments");
		Element newAttachmentRoot = null;
		
		if (newAttachmentRootList != null && newAttachmentRootList.getLength() > 0){
			newAttachmentRoot = (Element)newAttachmentRootList.item(0);
		}else{
			// Creates the attachments container when the target lacks one, so copied attachments
			// always have a parent. Nodes are imported from the other document before being appended
			// to this one.
			newAttachmentRoot = newDocument.createElement("ef:attachments");
			newRoot.appendChild(newAttachmentRoot);
		}
		
		Element oldRoot = documentWithAttachments.getDocumentElement();
		NodeList attachmentRootList = oldRoot.getElementsByTagName("ef:attachments");
		
		if (attachmentRootList != null){
			Element attachmentRoot = (Element)attachmentRootList.item(0);
			if (attachmentRoot != null){
				NodeList attachmentList = attachmentRoot.getElementsByTagName("ef:attachment");
					
				for (int i=0; i<attachmentList.getLength(); i++){
					Element eAttachment = (Element)attachmentList.item(i);
					// The deep import leaves the source document unchanged.
					Element eNewAttachment = (Element)newDocument.importNode(eAttachment, true);
					
					newAttachmentRoot.appendChild(eNewAttachment);
				}
			}
		}
		
		try{
			new Hinweis(documentToString(newDocument)).show();
		}
		catch (Exception ex){
			// A serialization failure is only shown through ErrorHandler; the merged document is
			// still returned.
			new ErrorHandler(ex).show();
		}
		
		return newDocument;
	}
	
	/**
	 * Returns null for a null document. Otherwise it records the first "ef:formUID" text as the
	 * content UID and one info entry per "ef:attachmentLinks" element inside the first current
	 * version. Without a current version the check holds no entries.
	 */
	public ExsoFormAttachmentCheck getAttachmentCheck(Document document){
		if (document == null){
			return null;
		}
		
		ExsoFormAttachmentCheck attachmentCheck = new ExsoFormAttachmentCheck();
		Element root = document.getDocumentElement();
		
		NodeList uidList = root.getElementsByTagName("ef:formUID");
		if (uidList != null && uidList.getLength() > 0){
			Element eFormUID = (Element)uidList.item(0);
			String contentUID = eFormUID.getTextContent();
			
			attachmentCheck.setContentUID(contentUID);
		}
		
		NodeList currentVersionList = root.getElementsByTagName("ef:version");
		NodeList attachmentLinksList = null;
		if (currentVersionList != null && currentVersionList.getLength() > 0){
			for (int i=0; i<currentVersionList.getLength(); i++){
				Element eVersion = (Element)currentVersionList.item(i);
				if (eVersion.getAttribute("status").equals("current")){
					attachmentLinksList = eVersion.getElementsByTagName("ef:attachmentLinks");
					break;
				}
			}
		}
		
		if (attachmentLinksList != null && attachmentLinksList.getLength() > 0){
			for (int i=0; i<attachmentLinksList.getLength(); i++){
				Element eAttachmentLink = (Element)attachmentLinksList.item(i);
				
				if (eAttachmentLink != null){
					ExsoFormAttachmentInfo attachmentInfo = new ExsoFormAttachmentInfo();
					
					// Missing uid or md5 attributes are stored as "", since getAttribute does not
					// return null.
					attachmentInfo.setAttachmentUID(eAttachmentLink.getAttribute("uid"));
					attachmentInfo.setHashValue(eAttachmentLink.getAttribute("md5"));
					
					attachmentCheck.addAttachmentInfo(attachmentInfo);
				}
			}
			
			return attachmentCheck;
		}
		
		return attachmentCheck;
	}
	
	/**
	 * Builds one Memo per "ef:memo" in the first "ef:memos" container, each tagged with the
	 * document's first formUID, or null when absent. A null document or one without memos gives an
	 * empty list.
	 */
	public ArrayList<Memo> createMemoList(Document document){
		ArrayList<Memo> memoList = new ArrayList<Memo>();
		
		if (document == null){
			return memoList;
		}
		
		String formUID = null;
		
		Element root = document.getDocumentElement();
		NodeList uidList = root.getElementsByTagName("ef:formUID");
		if (uidList != null && uidList.getLength() > 0){
			Element eFormUID = (Element)uidList.item(0);
			formUID = eFormUID.getTextContent();
		}
		
		NodeList memoRootList = root.getElementsByTagName("ef:memos");
		
		if (memoRootList != null && memoRootList.getLength() > 0){
			Element memoRoot = (Element)memoRootList.item(0);
			if (memoRoot != null){
				NodeList memoElementList = memoRoot.getElementsByTagName("ef:memo");
					
				for (int i=0; i<memoElementList.getLength(); i++){
					Element eMemo = (Element)memoElementList.item(i);
					
					Memo memo = new Memo();
					memo.setFormUID(formUID);
					
					//UID auslesen
					memo.setUID(eMemo.getAttribute("UID"));
					
					//Bearbeiter auslesen
					memo.setEditor(eMemo.getAttribute("editor"));
					
					//Erstellungs-Datum auslesen
					String creationDate = eMemo.getAttribute("tmstmp");
					// Without a tmstmp attribute the creation date is not set; an unparseable one
					// becomes the current time.
					if (creationDate != null && creationDate.length() > 0){
						try{
							memo.setCreationDate(dateTimeFormat.parse(creationDate));
						}catch (Exception ignore){
							memo.setCreationDate(new Date(System.currentTimeMillis()));
						}
					}
					
					String sXPos = eMemo.getAttribute("positionX");
					String sYPos = eMemo.getAttribute("positionY");
					String sWidth = eMemo.getAttribute("width");
					String sHeight = eMemo.getAttribute("height");
					String sIcon = eMemo.getAttribute("icon");
					String sFont = eMemo.getAttribute("font");
					
					//Position auslesen
					if (sXPos != null && sYPos != null){
						try{
							memo.setPosition(Integer.parseInt(sXPos), Integer.parseInt(sYPos));
						}
						catch (Exception ex){
							memo.setPosition(20, 60);
						}
					}
					
					//Groesse auslesen
					if (sWidth != null && sHeight != null){
						try{
							memo.setSize(Integer.parseInt(sWidth), Integer.parseInt(sHeight));
						}
						catch (Exception ex){
							memo.setSize(200, 160);
						}
					}
					
					//Memotext auslesen
					NodeList memoContentList = eMemo.getElementsByTagName("ef:memoContent");
					if (memoContentList != null && memoContentList.getLength() > 0){
						Element eMemoContent = (Element)memoContentList.item(0);
						if (eMemoContent != null){
							memo.setMemoText(eMemoContent.getTextContent());
						}
					}
					
					//Empfaenger auslesen
					NodeList memoRecipientsList = eMemo.getElementsByTagName("ef:memoRecipients");
					if (memoRecipientsList != null && memoRecipientsList.getLength() > 0){
						Element eMemoRecipients = (Element)memoRecipientsList.item(0);
						if (eMemoRecipients != null){
							memo.setRecipients(eMemoRecipients.getTextContent());
						}
					}
					
					// Icon and font are set after adding, which still takes effect because the
					// list holds this same object.
					memoList.add(memo);
					
					//Icon auslesen
					if (sIcon != null && sIcon.length() > 0){
						try{
							memo.setIcon(Integer.parseInt(sIcon));
						}
						catch (Exception ex){
							memo.setIcon(0);
						}
					}
					
					//Schriftart auslesen
					if (sFont != null && sFont.length() > 0){
						try{
							memo.setFont(Integer.parseInt(sFont));
						}
						catch (Exception ex){
							memo.setFont(0);
						}
					}
				}
				
				return memoList;
			}
		}
		return memoList;
	}
	
	/**
	 * Only the root element is deep-copied into the new document, so nodes beside it, such as a
	 * doctype or top-level comments, are not carried over; the source is not changed.
	 */
	public Document cloneDocument(Document sourceDocument) throws Exception{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        Node sourceRoot = sourceDocument.getDocumentElement();
        Document copiedDocument = db.newDocument();

        Node copiedRoot = copiedDocument.importNode(sourceRoot, true);
        copiedDocument.appendChild(copiedRoot);

        return copiedDocument;
	}
	
	/**
	 * Changes the document in place; when no "ef:formUID" element exists the document is left
	 * unchanged.
	 */
	public void changeFormUID(Document document, UUID newUID){
		Element root = document.getDocumentElement();
		
		NodeList nodeList = root.getElementsByTagName("ef:formUID");
		if (nodeList != null && nodeList.getLength() > 0){
			Element formUIDElement = (Element)nodeList.item(0);
			formUIDElement.setTextContent(newUID.toString());
		}
	}
	
	public void removeSignedVersions(Document document){
		Element root = document.getDocumentElement();
		
		NodeList versionList = root.getElementsByTagName("ef:version");
		ArrayList<Element> elementsToDelete = new ArrayList<Element>();
		
		// Removal is done in a second loop because this NodeList is live: removing elements while
		// iterating it would shift indexes and skip versions.
		if (versionList != null && versionList.getLength() > 0){
			for (int index=0; index<versionList.getLength(); index++){
				Element versionRoot = (Element)versionList.item(index);
				String status = versionRoot.getAttribute("status");
				
				if (!status.equals("current")){
					elementsToDelete.add(versionRoot);
				}
			}
		}
		
		Iterator<Element> versionsIterator = elementsToDelete.iterator();
		while (versionsIterator.hasNext()){
			Element versionRoot = versionsIterator.next();
			// removeChild works only for versions that are direct children of the root; a nested
			// "ef:version" makes it throw.
			root.removeChild(versionRoot);
		}
		
		// Merges the adjacent text nodes that can remain around the removed version elements.
		document.normalize();
		
		try{
			// Shows the stripped document in a Hinweis; any failure in serializing or showing it
			// is ignored.
			new Hinweis(documentToString(document)).show();
		}catch (Exception ignore){}
  	}
}
