/*
 * Stand-in for the ZUGFeRD library (org.mustangproject.ZUGFeRD, 1.x line, not served for PDFBox 1.8):
 * own code written from the callers (form.fo.ZugFerdWriter, form.imexport.ImExportZUGFeRDType and
 * ImExportXMLType); ZUGFeRDExporter writes the ZUGFeRD 1.0 invoice XML and embeds it with PDFBox 1.8,
 * ZUGFeRDImporter reads it back out of a PDF.
 */
package org.mustangproject.ZUGFeRD;

import java.math.BigDecimal;

/** Zu- oder Abschlag (Betrag netto) auf eine Position oder die ganze Rechnung */
public interface IZUGFeRDAllowanceCharge {

	BigDecimal getTotalAmount();

	String getReason();

	BigDecimal getTaxPercent();
}
