/*
 * Holds one signature record: who signed (name, unit, organisation, domain), when, in which state
 * and step, plus display data such as border colour, icons and image text, and an attached
 * CertificateData. Plain setters and getters store each value, and setDate also keeps a formatted
 * text copy of the date. Identity is decided by compareTo, which equals delegates to, so two
 * records match when their date instants and state UIDs agree, whatever the other fields hold.
 * clone builds a new record through the setters, so the copy shares the same certificate, date and
 * colour objects.
 */
package com.jaltelio.form.model;

import com.jaltelio.flow.model.CertificateData;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class SignatureInfo implements Comparable, Cloneable {
	/**
	 * State codes are public static ints and are not final, so any code can reassign them;
	 * setState stores whichever int it is given.
	 */
	public static int STATE_NONE							= 120;

	public static int STATE_RECEIVED						= 121;
	public static int STATE_READ								= 122;
	public static int STATE_PROOFED							= 123;
	public static int STATE_APPROVED						= 133;
	public static int STATE_REJECTED						= 114;

	public static int STATE_PENDING							= 125;
	public static int STATE_CALL_BACK_REQUEST				= 116;
	
	public static int STATE_CALL_BACK_REQUEST_START			= 107;
	public static int STATE_APPROVED_END					= 198;
	public static int STATE_CANCELED_START					= 109;
	public static int STATE_PROCESSED_START					= 201;
	public static int STATE_PROCESSED_BACK					= 212;
	public static int STATE_PROCESSED_NOTHING				= 223;
	public static int STATE_PROCESSED_ERROR					= 224;
	public static int STATE_PROCESSED_INTERNAL				= 225;
	public static int STATE_PROCESSED_FORWARD				= 234;
	public static int STATE_PROCESSED_END					= 295;

	private String sName									= null;
	private String sUnit									= null;
	private String sOrganisation							= null;
	private String sDomain									= null;
	private Date dDate										= null;
	private String sDate									= null;
	/**
	 * Starts at 0, which matches none of the STATE_ constants until setState is called.
	 */
	private int nState										= 0;
	private String sStateDescription						= null;
	private Color borderColor								= Color.gray;
	private String sIcon									= null;
	private String sStatusIcon								= null;
	private UUID signatureNameUID							= null;
	private UUID signatureStateUID							= null;
	private String base64ImageData							= null;
	private boolean isSelfSigned							= false;
	private String memo										= null;
	private String stepName									= null;
	
	private SimpleDateFormat internalDateTimeFormat;

	/**
	 * Starts as a fresh CertificateData, so getCertificate returns an object until setCertificate
	 * replaces it, possibly with null.
	 */
	private CertificateData certificate = new CertificateData();

	public void setCertificate(CertificateData certificate) {
		this.certificate = certificate;
	}
	
	public CertificateData getCertificate() {
		return certificate;
	}

	public void setName(String sName) {
		this.sName = sName;
	}

	public String getName() {
		return sName;
	}

	public void setUnit(String sUnit) {
		this.sUnit = sUnit;
	}

	public String getUnit() {
		return sUnit;
	}

	public void setOrganisation(String sOrganisation) {
		this.sOrganisation = sOrganisation;
	}

	public String getOrganisation() {
		return this.sOrganisation;
	}
	
	public void setDomain(String domainName) {
		this.sDomain = domainName;
	}

	public String getDomain() {
		return this.sDomain;
	}
	
	/**
	 * The text copy uses the pattern "dd.MM.yyyy HH:mm", so seconds are dropped from it; a null
	 * date clears dDate but leaves the previous text as it was.
	 */
	public void setDate(Date dDate) {
		if (dDate != null) {
			sDate = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(dDate);
		}
		this.dDate = dDate;
	}

	public Date getDate() {
		return dDate;
	}

	public void setState(int nState) {
		this.nState = nState;
	}

	public int getState() {
		return nState;
	}

	public void setStateDescription(String sStateDescription) {
		this.sStateDescription = sStateDescription;
	}

	public String getStateDescription() {
		return this.sStateDescription;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setIcon(String sIcon) {
		this.sIcon = sIcon;
	}

	public String getIcon() {
		return sIcon;
	}

	public void setStatusIcon(String sStatusIcon) {
		this.sStatusIcon = sStatusIcon;
	}

	public String getStatusIcon() {
		return sStatusIcon;
	}

	public void setNameUID(UUID signatureNameUID) {
		this.signatureNameUID = signatureNameUID;
	}

	public UUID getNameUID() {
		return signatureNameUID;
	}
	
	public void setStateUID(UUID signatureStateUID) {
		this.signatureStateUID = signatureStateUID;
	}
	
	public UUID getStateUID() {
		return signatureStateUID;
	}
	
	public void setImageData(String base64ImageData) {
		this.base64ImageData = base64ImageData;
	}
	
	public String getImageData() {
		return base64ImageData;
	}
	
	public void setSelfSigned(boolean isSelfSigned) {
		this.isSelfSigned = isSelfSigned;
	}
	
	public boolean getSelfSigned() {
		return this.isSelfSigned;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public String getMemo() {
		return this.memo;
	}
	
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	
	public String getStepName() {
		return this.stepName;
	}

	// Signatures are considered equal when date and state UID match
	@Override
	public int compareTo(Object o) {
		// Returns only 0 or -1, never a positive value; any argument that is not a SignatureInfo,
		// null included, gives -1.
		int result = -1;
		if (o instanceof SignatureInfo) {
			boolean equals = true;
			SignatureInfo signatureInfoToCompare = (SignatureInfo)o;
			
			Date dateToCompare = signatureInfoToCompare.getDate();
			// Dates are compared by their millisecond value, so two distinct Date objects for the
			// same instant match; if either side is null, they match only when both are null.
			if ((dateToCompare == null || this.getDate() == null) ? dateToCompare != this.getDate()
					: dateToCompare.getTime() != this.getDate().getTime()) {
				equals = false;						
			}			
			if (equals && (!Objects.equals(signatureInfoToCompare.getStateUID(), this.getStateUID()))) {
				// Null dates or state UIDs match only when they are null on both sides.
				equals = false;			
			}
			// Example: equal dates with state UIDs both null give 0; equal dates with one UID set
			// and the other null give -1.
			if (equals) {
				result = 0;
			}
		}		
		return result;
	}
	
	/**
	 * Equality follows compareTo, so records that differ only in name, state or memo are still
	 * equal when their dates and state UIDs match.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		
		if (this.compareTo(o) == 0) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Copies every field through its setter; setDate recomputes the formatted date text from the
	 * shared Date rather than copying it.
	 */
	public Object clone() {
		SignatureInfo clonedInfo = new SignatureInfo();
		clonedInfo.setCertificate(this.getCertificate());
		clonedInfo.setName(this.getName());
		clonedInfo.setUnit(this.getUnit());
		clonedInfo.setOrganisation(this.getOrganisation());
		clonedInfo.setDomain(this.getDomain());
		clonedInfo.setDate(this.getDate());
		clonedInfo.setState(this.getState());
		clonedInfo.setStateDescription(this.getStateDescription());
		clonedInfo.setBorderColor(this.getBorderColor());
		clonedInfo.setIcon(this.getIcon());
		clonedInfo.setStatusIcon(this.getStatusIcon());
		clonedInfo.setNameUID(this.getNameUID());
		clonedInfo.setStateUID(this.getStateUID());
		clonedInfo.setImageData(this.getImageData());
		clonedInfo.setSelfSigned(this.getSelfSigned());
		clonedInfo.setMemo(this.getMemo());
		clonedInfo.setStepName(this.getStepName());
		
		return clonedInfo;
	}
}
