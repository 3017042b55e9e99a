/*
 * Stand-in for the ZUGFeRD library (org.mustangproject.ZUGFeRD, 1.x line, not served for PDFBox 1.8):
 * own code written from the callers (form.fo.ZugFerdWriter, form.imexport.ImExportZUGFeRDType and
 * ImExportXMLType); ZUGFeRDExporter writes the ZUGFeRD 1.0 invoice XML and embeds it with PDFBox 1.8,
 * ZUGFeRDImporter reads it back out of a PDF.
 */
package org.mustangproject.ZUGFeRD;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.COSObjectable;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Macht ein PDF zum PDF/A-3 (XMP-Metadaten, sRGB-OutputIntent) und bettet die Rechnung als
 * ZUGFeRD-1.0-XML (Profil COMFORT) ein.
 */
public class ZUGFeRDExporter {

	static final String FILE_NAME = "ZUGFeRD-invoice.xml";

	private static final String RSM = "urn:ferd:CrossIndustryDocument:invoice:1p0";
	private static final String RAM = "urn:un:unece:uncefact:data:standard:ReusableAggregateBusinessInformationEntity:12";
	private static final String UDT = "urn:un:unece:uncefact:data:standard:UnqualifiedDataType:15";
	private static final String ZF = "urn:ferd:pdfa:CrossIndustryDocument:invoice:1p0#";

	private PDDocument doc = null;
	private boolean ignoreA1Errors = false;
	private Document invoice = null;
	private String currency = null;

	/** auch Quell-PDFs umwandeln, die kein PDF/A-1 sind */
	public void ignoreA1Errors() {
		ignoreA1Errors = true;
	}

	public void PDFmakeA3compliant(String filename, String producer, String creator, boolean attachZugferdHeaders) throws Exception {
		makeA3compliant(PDDocument.load(filename), producer, creator, attachZugferdHeaders);
	}

	public void PDFmakeA3compliant(InputStream pdf, String producer, String creator, boolean attachZugferdHeaders) throws Exception {
		makeA3compliant(PDDocument.load(pdf), producer, creator, attachZugferdHeaders);
	}

	private void makeA3compliant(PDDocument document, String producer, String creator, boolean attachZugferdHeaders) throws Exception {
		PDDocumentCatalog catalog = document.getDocumentCatalog();
		// This stub only tests the source's XMP metadata with a regular expression for a
		// pdfaid:part entry of 1, written as an element (pdfaid:part>1) or as an attribute
		// (pdfaid:part="1"). The library instead validates the whole input file as PDF/A-1 with
		// PDFBox Preflight. So a file that merely claims part 1 passes here, and missing metadata
		// fails. The document is closed before the IOException is thrown.
		if (!ignoreA1Errors && !(catalog.getMetadata() != null
				&& catalog.getMetadata().getInputStreamAsString().matches("(?s).*pdfaid:part(>\\s*|=[\"'])1.*"))) {
			document.close();
			throw new IOException("Das Quell-PDF ist kein PDF/A-1.");
		}
		doc = document;
		PDDocumentInformation info = doc.getDocumentInformation();
		info.setProducer(producer);
		info.setCreator(creator);
		if (catalog.getOutputIntent().isEmpty()) {
			PDOutputIntent intent = new PDOutputIntent(doc, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
			intent.setInfo("sRGB IEC61966-2.1");
			intent.setOutputCondition("sRGB IEC61966-2.1");
			intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
			intent.setRegistryName("http://www.color.org");
			catalog.addOutputIntent(intent);
		}
		StringBuilder xmp = new StringBuilder("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
				+ "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
				+ "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">"
				+ "<pdfaid:part>3</pdfaid:part><pdfaid:conformance>U</pdfaid:conformance></rdf:Description>"
				+ "<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\"><xmp:CreatorTool>" + escape(creator) + "</xmp:CreatorTool></rdf:Description>"
				+ "<rdf:Description rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\"><pdf:Producer>" + escape(producer) + "</pdf:Producer></rdf:Description>");
		if (attachZugferdHeaders) {
			String[][] properties = { { "DocumentFileName", FILE_NAME, "Name der eingebetteten Rechnung" },
					{ "DocumentType", "INVOICE", "Art des Dokuments" }, { "Version", "1.0", "Version des ZUGFeRD-Formats" },
					{ "ConformanceLevel", "COMFORT", "ZUGFeRD-Profil" } };
			xmp.append("<rdf:Description rdf:about=\"\" xmlns:zf=\"" + ZF + "\">");
			for (String[] property : properties) {
				xmp.append("<zf:" + property[0] + ">" + property[1] + "</zf:" + property[0] + ">");
			}
			xmp.append("</rdf:Description><rdf:Description rdf:about=\"\" xmlns:pdfaExtension=\"http://www.aiim.org/pdfa/ns/extension/\""
					+ " xmlns:pdfaSchema=\"http://www.aiim.org/pdfa/ns/schema#\" xmlns:pdfaProperty=\"http://www.aiim.org/pdfa/ns/property#\">"
					+ "<pdfaExtension:schemas><rdf:Bag><rdf:li rdf:parseType=\"Resource\">"
					+ "<pdfaSchema:schema>ZUGFeRD PDFA Extension Schema</pdfaSchema:schema>"
					+ "<pdfaSchema:namespaceURI>" + ZF + "</pdfaSchema:namespaceURI><pdfaSchema:prefix>zf</pdfaSchema:prefix>"
					+ "<pdfaSchema:property><rdf:Seq>");
			for (String[] property : properties) {
				xmp.append("<rdf:li rdf:parseType=\"Resource\"><pdfaProperty:name>" + property[0] + "</pdfaProperty:name>"
						+ "<pdfaProperty:valueType>Text</pdfaProperty:valueType><pdfaProperty:category>external</pdfaProperty:category>"
						+ "<pdfaProperty:description>" + property[2] + "</pdfaProperty:description></rdf:li>");
			}
			xmp.append("</rdf:Seq></pdfaSchema:property></rdf:li></rdf:Bag></pdfaExtension:schemas></rdf:Description>");
		}
		xmp.append("</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>");
		catalog.setMetadata(new PDMetadata(doc, new ByteArrayInputStream(xmp.toString().getBytes("UTF-8")), false));
	}

	/** schreibt die Rechnung als XML und bettet sie als ZUGFeRD-invoice.xml (AFRelationship Alternative) ein */
	public void PDFattachZugferdFile(IZUGFeRDExportableTransaction trans) throws Exception {
		byte[] xml = createInvoiceXML(trans);
		GregorianCalendar now = new GregorianCalendar();
		PDEmbeddedFile embeddedFile = new PDEmbeddedFile(doc, new ByteArrayInputStream(xml));
		embeddedFile.setSubtype("text/xml");
		embeddedFile.setSize(xml.length);
		embeddedFile.setCreationDate(now);
		embeddedFile.setModDate(now);
		PDComplexFileSpecification fileSpecification = new PDComplexFileSpecification();
		fileSpecification.setFile(FILE_NAME);
		fileSpecification.setFileUnicode(FILE_NAME);
		fileSpecification.setFileDescription("ZUGFeRD-Rechnung");
		fileSpecification.setEmbeddedFile(embeddedFile);
		fileSpecification.setEmbeddedFileUnicode(embeddedFile);
		fileSpecification.getCOSDictionary().setName("AFRelationship", "Alternative");

		// vorhandene eingebettete Dateien bleiben erhalten
		PDDocumentCatalog catalog = doc.getDocumentCatalog();
		PDDocumentNameDictionary names = catalog.getNames();
		if (names == null) {
			names = new PDDocumentNameDictionary(catalog);
		}
		Map<String, COSObjectable> files = new TreeMap<String, COSObjectable>();
		if (names.getEmbeddedFiles() != null) {
			ZUGFeRDImporter.collectNames(names.getEmbeddedFiles(), files);
		}
		files.put(FILE_NAME, fileSpecification);
		PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
		tree.setNames(files);
		names.setEmbeddedFiles(tree);
		catalog.setNames(names);
		COSArray associatedFiles = new COSArray();
		associatedFiles.add(fileSpecification);
		catalog.getCOSDictionary().setItem("AF", associatedFiles);
	}

	public void export(String filename) throws Exception {
		try {
			doc.save(filename);
		} finally {
			doc.close();
		}
	}

	public PDDocument getDoc() {
		return doc;
	}

	private byte[] createInvoiceXML(IZUGFeRDExportableTransaction trans) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		invoice = factory.newDocumentBuilder().newDocument();
		currency = trans.getCurrency();
		Element root = invoice.createElementNS(RSM, "rsm:CrossIndustryDocument");
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ram", RAM);
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:udt", UDT);
		invoice.appendChild(root);

		Element context = addNS(root, RSM, "rsm:SpecifiedExchangedDocumentContext", null);
		add(add(context, "GuidelineSpecifiedDocumentContextParameter"), "ID", RSM + ":comfort");
		Element header = addNS(root, RSM, "rsm:HeaderExchangedDocument", null);
		add(header, "ID", trans.getNumber());
		add(header, "Name", "RECHNUNG");
		add(header, "TypeCode", "380");
		date(add(header, "IssueDateTime"), trans.getIssueDate());
		add(add(header, "IncludedNote"), "Content", trans.getOwnOrganisationFullPlaintextInfo());

		Element transaction = addNS(root, RSM, "rsm:SpecifiedSupplyChainTradeTransaction", null);
		Element agreement = add(transaction, "ApplicableSupplyChainTradeAgreement");
		Element seller = party(add(agreement, "SellerTradeParty"), trans.getOwnOrganisationName(), trans.getOwnStreet(),
				trans.getOwnZIP(), trans.getOwnLocation(), trans.getOwnCountry());
		add(add(seller, "SpecifiedTaxRegistration"), "ID", trans.getOwnTaxID()).setAttribute("schemeID", "FC");
		add(add(seller, "SpecifiedTaxRegistration"), "ID", trans.getOwnVATID()).setAttribute("schemeID", "VA");
		IZUGFeRDExportableContact recipient = trans.getRecipient();
		Element buyer = party(add(agreement, "BuyerTradeParty"), recipient.getName(), recipient.getStreet(),
				recipient.getZIP(), recipient.getLocation(), recipient.getCountry());
		add(add(buyer, "SpecifiedTaxRegistration"), "ID", recipient.getVATID()).setAttribute("schemeID", "VA");
		date(add(add(add(transaction, "ApplicableSupplyChainTradeDelivery"), "ActualDeliverySupplyChainEvent"), "OccurrenceDateTime"),
				trans.getDeliveryDate());

		Element settlement = add(transaction, "ApplicableSupplyChainTradeSettlement");
		add(settlement, "PaymentReference", trans.getNumber());
		add(settlement, "InvoiceCurrencyCode", currency);
		Element means = add(settlement, "SpecifiedTradeSettlementPaymentMeans");
		add(means, "TypeCode", "42");
		add(means, "Information", trans.getOwnPaymentInfoText());
		add(add(means, "PayeePartyCreditorFinancialAccount"), "IBANID", trans.getOwnIBAN());
		Element institution = add(means, "PayeeSpecifiedCreditorFinancialInstitution");
		add(institution, "BICID", trans.getOwnBIC());
		add(institution, "Name", trans.getOwnBankName());

		// Positionen: Summe je Steuersatz sammeln
		Map<BigDecimal, BigDecimal> vatBasis = new TreeMap<BigDecimal, BigDecimal>();
		BigDecimal lineTotal = BigDecimal.ZERO;
		IZUGFeRDExportableItem[] items = trans.getZFItems() == null ? new IZUGFeRDExportableItem[0] : trans.getZFItems();
		for (int i = 0; i < items.length; i++) {
			IZUGFeRDExportableItem item = items[i];
			IZUGFeRDExportableProduct product = item.getProduct();
			Element lineItem = add(transaction, "IncludedSupplyChainTradeLineItem");
			add(add(lineItem, "AssociatedDocumentLineDocument"), "LineID", String.valueOf(i + 1));
			Element lineAgreement = add(lineItem, "SpecifiedSupplyChainTradeAgreement");
			amount(add(lineAgreement, "GrossPriceProductTradePrice"), "ChargeAmount", item.getPrice());
			amount(add(lineAgreement, "NetPriceProductTradePrice"), "ChargeAmount", item.getPrice());
			add(add(lineItem, "SpecifiedSupplyChainTradeDelivery"), "BilledQuantity",
					item.getQuantity().toPlainString()).setAttribute("unitCode", product.getUnit());
			Element lineSettlement = add(lineItem, "SpecifiedSupplyChainTradeSettlement");
			tax(add(lineSettlement, "ApplicableTradeTax"), product.getVATPercent());
			BigDecimal total = item.getPrice().multiply(item.getQuantity()).setScale(2, RoundingMode.HALF_UP)
					.add(allowanceCharges(lineSettlement, item.getItemCharges(), true, null))
					.subtract(allowanceCharges(lineSettlement, item.getItemAllowances(), false, null));
			amount(add(lineSettlement, "SpecifiedTradeSettlementMonetarySummation"), "LineTotalAmount", total);
			Element tradeProduct = add(lineItem, "SpecifiedTradeProduct");
			add(tradeProduct, "Name", product.getName());
			add(tradeProduct, "Description", product.getDescription());
			lineTotal = lineTotal.add(total);
			addTo(vatBasis, product.getVATPercent(), total);
		}

		// Zu- und Abschläge auf die ganze Rechnung
		Node taxPosition = settlement.appendChild(invoice.createComment("ApplicableTradeTax"));
		BigDecimal allowanceTotal = allowanceCharges(settlement, trans.getZFAllowances(), false, vatBasis);
		BigDecimal chargeTotal = allowanceCharges(settlement, trans.getZFCharges(), true, vatBasis);
		for (IZUGFeRDAllowanceCharge charge : trans.getZFLogisticsServiceCharges() == null ? new IZUGFeRDAllowanceCharge[0] : trans.getZFLogisticsServiceCharges()) {
			Element eCharge = add(settlement, "SpecifiedLogisticsServiceCharge");
			add(eCharge, "Description", charge.getReason());
			amount(eCharge, "AppliedAmount", charge.getTotalAmount());
			tax(add(eCharge, "AppliedTradeTax"), charge.getTaxPercent());
			BigDecimal value = charge.getTotalAmount().setScale(2, RoundingMode.HALF_UP);
			chargeTotal = chargeTotal.add(value);
			addTo(vatBasis, charge.getTaxPercent(), value);
		}

		// Steuer je Steuersatz vor den Zu- und Abschlägen einfügen
		BigDecimal taxTotal = BigDecimal.ZERO;
		for (Map.Entry<BigDecimal, BigDecimal> basis : vatBasis.entrySet()) {
			BigDecimal taxAmount = basis.getValue().multiply(basis.getKey()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
			Element eTax = invoice.createElementNS(RAM, "ram:ApplicableTradeTax");
			settlement.insertBefore(eTax, taxPosition);
			amount(eTax, "CalculatedAmount", taxAmount);
			add(eTax, "TypeCode", "VAT");
			amount(eTax, "BasisAmount", basis.getValue());
			add(eTax, "CategoryCode", "S");
			add(eTax, "ApplicablePercent", basis.getKey().setScale(2, RoundingMode.HALF_UP).toPlainString());
			taxTotal = taxTotal.add(taxAmount);
		}
		settlement.removeChild(taxPosition);

		Element terms = add(settlement, "SpecifiedTradePaymentTerms");
		add(terms, "Description", trans.getPaymentTermDescription());
		date(add(terms, "DueDateDateTime"), trans.getDueDate());
		BigDecimal basisTotal = lineTotal.add(chargeTotal).subtract(allowanceTotal);
		Element summation = add(settlement, "SpecifiedTradeSettlementMonetarySummation");
		amount(summation, "LineTotalAmount", lineTotal);
		amount(summation, "ChargeTotalAmount", chargeTotal);
		amount(summation, "AllowanceTotalAmount", allowanceTotal);
		amount(summation, "TaxBasisTotalAmount", basisTotal);
		amount(summation, "TaxTotalAmount", taxTotal);
		amount(summation, "GrandTotalAmount", basisTotal.add(taxTotal));
		amount(summation, "DuePayableAmount", basisTotal.add(taxTotal));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(invoice), new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * Zu- oder Abschläge schreiben, liefert ihre Summe; auf Rechnungsebene (vatBasis gesetzt) mit
	 * Steuersatz, der Betrag geht in die Bemessungsgrundlage dieses Satzes ein
	 */
	private BigDecimal allowanceCharges(Element parent, IZUGFeRDAllowanceCharge[] charges, boolean isCharge, Map<BigDecimal, BigDecimal> vatBasis) {
		BigDecimal sum = BigDecimal.ZERO;
		for (IZUGFeRDAllowanceCharge charge : charges == null ? new IZUGFeRDAllowanceCharge[0] : charges) {
			Element eCharge = add(parent, "SpecifiedTradeAllowanceCharge");
			addNS(add(eCharge, "ChargeIndicator"), UDT, "udt:Indicator", String.valueOf(isCharge));
			amount(eCharge, "ActualAmount", charge.getTotalAmount());
			add(eCharge, "Reason", charge.getReason());
			BigDecimal value = charge.getTotalAmount().setScale(2, RoundingMode.HALF_UP);
			if (vatBasis != null) {
				tax(add(eCharge, "CategoryTradeTax"), charge.getTaxPercent());
				addTo(vatBasis, charge.getTaxPercent(), isCharge ? value : value.negate());
			}
			sum = sum.add(value);
		}
		return sum;
	}

	private static void addTo(Map<BigDecimal, BigDecimal> vatBasis, BigDecimal percent, BigDecimal value) {
		BigDecimal basis = vatBasis.get(percent);
		vatBasis.put(percent, basis == null ? value : basis.add(value));
	}

	private Element party(Element party, String name, String street, String zip, String location, String country) {
		add(party, "Name", name);
		Element address = add(party, "PostalTradeAddress");
		add(address, "PostcodeCode", zip);
		add(address, "LineOne", street);
		add(address, "CityName", location);
		add(address, "CountryID", country);
		return party;
	}

	private void tax(Element tax, BigDecimal percent) {
		add(tax, "TypeCode", "VAT");
		add(tax, "CategoryCode", "S");
		add(tax, "ApplicablePercent", percent.setScale(2, RoundingMode.HALF_UP).toPlainString());
	}

	private void date(Element parent, Date date) {
		if (date != null) {
			addNS(parent, UDT, "udt:DateTimeString", new SimpleDateFormat("yyyyMMdd").format(date)).setAttribute("format", "102");
		}
	}

	private void amount(Element parent, String name, BigDecimal value) {
		add(parent, name, value.setScale(2, RoundingMode.HALF_UP).toPlainString()).setAttribute("currencyID", currency);
	}

	private Element add(Element parent, String name) {
		return addNS(parent, RAM, "ram:" + name, null);
	}

	private Element add(Element parent, String name, String text) {
		return addNS(parent, RAM, "ram:" + name, text == null ? "" : text);
	}

	private Element addNS(Element parent, String namespace, String name, String text) {
		Element element = invoice.createElementNS(namespace, name);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
