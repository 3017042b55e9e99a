/*
 * Collects invoice header data and line items for the Mustang ZUGFeRDExporter, which reads them
 * through the IZUGFeRDExportableTransaction getters. Callers fill in the fields with setters, set
 * a recipient Contact and add items, then call writeToFile or getDoc. Each of those converts the
 * source PDF to PDF/A-3, attaches this transaction, and then either exports the result or returns
 * the document. Contact, Item and Product are inner classes, so they are created through a
 * ZugFerdWriter instance.
 */
package com.jaltelio.form.fo;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.mustangproject.ZUGFeRD.IZUGFeRDAllowanceCharge;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableContact;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableProduct;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableTransaction;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporter;

public class ZugFerdWriter implements IZUGFeRDExportableTransaction {

	public void setOwnZip(String ownZIP) {
		this.ownZIP = ownZIP;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}


	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOwnBankName(String ownBankName) {
		this.ownBankName = ownBankName;
	}

	public void setOwnCountry(String ownCountry) {
		this.ownCountry = ownCountry;
	}

	public void setOwnIBAN(String ownIBAN) {
		this.ownIBAN = ownIBAN;
	}

	public void setOwnLocation(String ownLocation) {
		this.ownLocation = ownLocation;
	}

	public void setOwnOrganisationFullPlaintextInfo(
			String ownOrganisationFullPlaintextInfo) {
		this.ownOrganisationFullPlaintextInfo = ownOrganisationFullPlaintextInfo;
	}

	public void setOwnOrganisationName(String ownOrganisationName) {
		this.ownOrganisationName = ownOrganisationName;
	}

	public void setOwnStreet(String ownStreet) {
		this.ownStreet = ownStreet;
	}

	public void setOwnTaxID(String ownTaxID) {
		this.ownTaxID = ownTaxID;
	}

	public void setOwnVATID(String ownVATID) {
		this.ownVATID = ownVATID;
	}

	

	public void setPaymentTermDescription(String paymentTermDescription) {
		this.paymentTermDescription = paymentTermDescription;
	}

	public void setRecipient(Contact recipient) {
		this.recipient = recipient;
	}


	public String getCurrency() {
		return currency;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * getOwnBIC and getOwnBic both read ownBic, and both payment info text getters read
	 * PaymentInfoText.
	 */
	public String getOwnBIC() {
		return ownBic;
	}

	public String getOwnBankName() {
		return ownBankName;
	}


	public String getOwnCountry() {
		return ownCountry;
	}


	public String getOwnIBAN() {
		return ownIBAN;
	}

	public String getOwnLocation() {
		return ownLocation;
	}


	public String getOwnOrganisationFullPlaintextInfo() {
		return ownOrganisationFullPlaintextInfo;
	}

	public String getOwnOrganisationName() {
		return ownOrganisationName;
	}

	public String getOwnPaymentInfoText() {
		return PaymentInfoText;
	}

	

	public String getOwnStreet() {
		return ownStreet;
	}

	public String getOwnTaxID() {
		return ownTaxID;
	}

	public String getOwnVATID() {
		return ownVATID;
	}

	public String getOwnZIP() {
		return ownZIP;
	}

	public String getPaymentTermDescription() {
		return paymentTermDescription;
	}

	public IZUGFeRDExportableContact getRecipient() {
		return recipient;
	}

	/**
	 * Document-level allowances and charges are null rather than empty arrays, and logistics
	 * charges below are the same.
	 */
	public IZUGFeRDAllowanceCharge[] getZFAllowances() {
		return null;
	}

	public IZUGFeRDAllowanceCharge[] getZFCharges() {
		return null;
	}

	public IZUGFeRDExportableItem[] getZFItems() {
		return allItems;
	}

	/**
	 * Strings start out empty, so getters return null only after a setter has stored null.
	 */
	private String currency  ="";
	/**
	 * The default dates are 1 January 1990, because GregorianCalendar counts months from 0.
	 */
	private Date deliveryDate = new GregorianCalendar(1990, 0, 1).getTime();
	private Date dueDate= new GregorianCalendar(1990, 0, 1).getTime();
	private Date issueDate= new GregorianCalendar(1990, 0, 1).getTime();
	private String number ="";
	private String ownBic ="";
	private String ownBankName ="";
	private String ownCountry ="";
	private String ownIBAN ="";
	private String ownLocation ="";
	private String ownOrganisationFullPlaintextInfo ="";
	private String ownOrganisationName ="";
	private String PaymentInfoText ="";

	private String ownStreet ="";
	private String ownTaxID ="";
	private String ownVATID ="";
	private String ownZIP ="";
	private String paymentTermDescription ="";
	/**
	 * A default empty Contact, so getRecipient returns an object even when setRecipient was never
	 * called.
	 */
	private Contact recipient =new Contact();

	



	public String getOwnBic() {
		return ownBic;
	}

	public void setOwnBic(String ownBic) {
		this.ownBic = ownBic;
	}

	public String getPaymentInfoText() {
		return PaymentInfoText;
	}

	public void setPaymentInfoText(String paymentInfoText) {
		PaymentInfoText = paymentInfoText;
	}

	
	/**
	 * Starts at length zero, so getZFItems returns an empty array until an item is added.
	 */
	Item[] allItems=new Item[0];

	/**
	 * Holds the recipient's address for the exporter. Name has no setter and can only be set by
	 * the six-argument constructor; the no-argument constructor leaves every field empty.
	 */
	class Contact  implements IZUGFeRDExportableContact
	{
		private String country  ="";
		private String location  ="";
		private String street  ="";
		private String VATID ="";
		private String ZIP ="";
		private String name ="";
		
		

		public Contact(String country, String location, String street,
				String vATID, String zIP, String name) {

			this.country = country;
			this.location = location;
			this.street = street;
			VATID = vATID;
			ZIP = zIP;
			this.name = name;
		}
		
		public Contact() {
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public void setVATID(String vATID) {
			VATID = vATID;
		}

		public void setZIP(String zIP) {
			ZIP = zIP;
		}

		public String getCountry() {
			return country;
		}

		public String getLocation() {
			return location;
		}

		public String getName() {
			return name;
		}

		public String getStreet() {
			return street;
		}

		public String getVATID() {
			return VATID;
		}

		public String getZIP() {
			return ZIP;
		}
		
	}

	/**
	 * One invoice line: price, quantity and product. Item-level allowances and charges are always
	 * null.
	 */
	class Item implements IZUGFeRDExportableItem
	{
		private BigDecimal price;
		private BigDecimal quantity;
		private Product product;
		public Item(BigDecimal price,BigDecimal quantity,Product product)
		{
			this.price=price;
			this.quantity=quantity;
			this.product=product;
		}
		public void setPrice(BigDecimal price) {
			this.price = price;
		}
		public void setQuantity(BigDecimal quantity) {
			this.quantity = quantity;
		}
		public void setProduct(Product product) {
			this.product = product;
		}
		public IZUGFeRDAllowanceCharge[] getItemAllowances() {
			return null;
		}
		public IZUGFeRDAllowanceCharge[] getItemCharges() {
			return null;
		}
		public BigDecimal getPrice() {
			return price;
		}
		public IZUGFeRDExportableProduct getProduct() {
			return product;
		}
		public BigDecimal getQuantity() {
			return quantity;
		}
		
	}
	/**
	 * Product details for a line, with the VAT rate held as a BigDecimal.
	 */
	class Product implements IZUGFeRDExportableProduct
	{
		private String description;
		private String name;
		private String unit;
		private BigDecimal VATPercent;
		public Product(String description, String name, String unit,
				BigDecimal vATPercent) {
			this.description = description;
			this.name = name;
			this.unit = unit;
			VATPercent = vATPercent;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUnit() {
			return unit;
		}
		public void setUnit(String unit) {
			this.unit = unit;
		}
		public BigDecimal getVATPercent() {
			return VATPercent;
		}
		public void setVATPercent(BigDecimal vATPercent) {
			VATPercent = vATPercent;
		}
		
		
	}
	/**
	 * Copies the array into one slot longer and puts the new item at the last index. With 2 items
	 * the loop ends at i = 2, so the item goes into slot 2 of 3. Every call copies all the earlier
	 * items.
	 */
	public void addItem(Item newItem)
	{
		int i=0;
		Item[] newItems=new Item[allItems.length+1];
		for (i=0;i<allItems.length;i++)
		{
			newItems[i]=allItems[i];
		}
		allItems=newItems;
		allItems[i]=newItem;
	}
	
	/**
	 * Grows the array the same way as addItem, but builds the Item and Product from strings.
	 * Price, quantity and VAT percent go through the BigDecimal constructor, so "12.50" parses and
	 * non-numeric text throws NumberFormatException. The Product constructor takes description
	 * before name, unlike this method's parameter order.
	 */
	public void addItemEntry(String name,String unit,String price,String quantity,String vATPercent,String description)
	{
		int i=0;
		Item[] newItems=new Item[allItems.length+1];
		for (i=0;i<=allItems.length-1;i++)
		{
			newItems[i]=allItems[i];
		}
		allItems=newItems;
		allItems[i]=new Item(new BigDecimal(price), new BigDecimal(quantity),new Product(description,name, unit, new BigDecimal(vATPercent)));
	}

	/**
	 * Converts the PDF at fromPath, attaches this transaction and exports to toPath. The producer
	 * string and the user.name system property are passed as the other conversion arguments, and
	 * checked exceptions are wrapped in RuntimeException.
	 */
	public void writeToFile(String fromPath, String toPath) {
		try {
			ZUGFeRDExporter ze = new ZUGFeRDExporter();
			ze.PDFmakeA3compliant(fromPath, "ExsoForm", System.getProperty("user.name"), true);
			ze.PDFattachZugferdFile(this);
			ze.export(toPath);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Stream variant; unlike the path variant, it calls ignoreA1Errors before converting and lets
	 * exceptions propagate.
	 */
	public void writeToFile(InputStream is, String toPath) throws Exception {
		
		ZUGFeRDExporter ze = new ZUGFeRDExporter();
		ze.ignoreA1Errors();
		ze.PDFmakeA3compliant(is, "ExsoForm", System.getProperty("user.name"), true);
		ze.PDFattachZugferdFile(this);
		ze.export(toPath);
	}

	public IZUGFeRDAllowanceCharge[] getZFLogisticsServiceCharges() {
		return null;
	}

	/**
	 * Same steps as writeToFile but without exporting; the returned PDDocument is not saved here,
	 * so saving it is left to the caller.
	 */
	public PDDocument getDoc(String fromPath, String toPath) throws Exception {
		ZUGFeRDExporter ze = new ZUGFeRDExporter();
		ze.PDFmakeA3compliant(fromPath, "ExsoForm", System.getProperty("user.name"), true);
		ze.PDFattachZugferdFile(this);
		return ze.getDoc();
	}

	public PDDocument getDoc(InputStream is) throws Exception {
		ZUGFeRDExporter ze = new ZUGFeRDExporter();
		ze.PDFmakeA3compliant(is, "ExsoForm", System.getProperty("user.name"), true);
		ze.PDFattachZugferdFile(this);
		return ze.getDoc();
	}

}
