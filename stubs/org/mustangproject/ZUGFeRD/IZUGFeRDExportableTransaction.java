/*
 * Stand-in for the ZUGFeRD library (org.mustangproject.ZUGFeRD, 1.x line, not served for PDFBox 1.8):
 * own code written from the callers (form.fo.ZugFerdWriter, form.imexport.ImExportZUGFeRDType and
 * ImExportXMLType); ZUGFeRDExporter writes the ZUGFeRD 1.0 invoice XML and embeds it with PDFBox 1.8,
 * ZUGFeRDImporter reads it back out of a PDF.
 */
package org.mustangproject.ZUGFeRD;

import java.util.Date;

/** Die Rechnung, die ZUGFeRDExporter als Rechnungs-XML in das PDF einbettet */
public interface IZUGFeRDExportableTransaction {

	String getNumber();

	Date getIssueDate();

	Date getDeliveryDate();

	Date getDueDate();

	/** Währung nach ISO 4217, z.B. EUR */
	String getCurrency();

	String getOwnOrganisationName();

	String getOwnOrganisationFullPlaintextInfo();

	String getOwnStreet();

	String getOwnZIP();

	String getOwnLocation();

	String getOwnCountry();

	/** Steuernummer */
	String getOwnTaxID();

	String getOwnVATID();

	String getOwnBankName();

	String getOwnBIC();

	String getOwnIBAN();

	String getOwnPaymentInfoText();

	String getPaymentTermDescription();

	IZUGFeRDExportableContact getRecipient();

	IZUGFeRDExportableItem[] getZFItems();

	IZUGFeRDAllowanceCharge[] getZFAllowances();

	IZUGFeRDAllowanceCharge[] getZFCharges();

	IZUGFeRDAllowanceCharge[] getZFLogisticsServiceCharges();
}
