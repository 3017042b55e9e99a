package com.jaltelio.transport.def;

import java.util.Date;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

/**
 * Stored by Morphia; _id is the database key, while orderUID identifies the request itself.
 */
@Entity
public class CertificateOrder
{
	
	/*
	 * @Entity benötigt Primary Key
	 */
	
	@Id
	private ObjectId _id; 
	
	/*
	 * UID der Anforderung
	 */	
	private UUID orderUID = null;
	
	/*
	 * Common Name des neuen Zertifikats
	 */
	private String commonName = null;

	/*
	 * MAC-Adresse des Client, der das Zertifikat anfordert
	 */	
	private String sMac = null;
	
	/*
	 * Gültigkeit der Freigabe
	 */	
	private Date expirationDate = null;

	/*
	 * Freigabe der Zertifikats-Anforderung
	 */	
	private boolean accepted = false;
	
	//Konstruktor
	public CertificateOrder()
	{
		//Freigabe für 24 Stunden
		expirationDate = new Date(System.currentTimeMillis() + 86400000L);
	}
	
	/**
	 * eindeutige Id setzen
	 * @param _id
	 */
	public void set_id(ObjectId _id)
	{
		// The id is normally assigned on save; setting it by hand changes which record this object
		// refers to.
		this._id = _id;
	}
	
	/**
	 * eindeutige Id abrufen
	 * @return ObjectId
	 */
	public ObjectId get_id()
	{
		return _id;
	}
	
	/**
	 * OrderUID setzen
	 * @param orderUID
	 */
	public void setOrderUID(UUID orderUID)
	{
		this.orderUID = orderUID;
	}
	
	/**
	 * OrderUID abrufen
	 * @return UUID
	 */
	public UUID getOrderUID()
	{
		return orderUID;
	}
	
	/**
	 * commonName setzen
	 * @param commonName
	 */
	public void setCommonName(String commonName)
	{
		this.commonName = commonName;
	}
	
	/**
	 * commonName abrufen
	 * @return String
	 */
	public String getCommonName()
	{
		return commonName;
	}
	
	/**
	 * Mac-Adresse des Clients setzen
	 * @param sMac
	 */
	public void setMacAddress(String sMac)
	{
		this.sMac = sMac;
	}
	
	/**
	 * MAC-Adresse des Clients abrufen
	 * @return String
	 */
	public String getMacAddress()
	{
		return sMac;
	}

	/**
	 * Freigabe-Dauer festlegen
	 * 
	 * @param expirationDame
	 */
	public void setExpirationDate(Date expirationDame)
	{
		// Replaces the default expiry of 24 hours after construction, which is 86400000 ms.
		this.expirationDate = expirationDame;
	}
	
	/**
	 * Gueltigkeit der Freigabe abrufen
	 * 
	 * @return Date
	 */
	public Date getExpirationDate()
	{
		return this.expirationDate;
	}
	
	/**
	 * Schluessel freigeben
	 * 
	 * @param accepted - true bedeutet OK
	 */
	public void setAccepted(boolean accepted)
	{
		// A new order starts unaccepted and stays so until this is set to true.
		this.accepted = accepted;
	}
	
	/**
	 * accepted abrufen
	 * 
	 * @return boolean - true bedeutet OK
	 */
	public boolean getAccepted()
	{
		return accepted;
	}	
}
