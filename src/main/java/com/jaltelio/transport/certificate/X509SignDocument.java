package com.jaltelio.transport.certificate;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Dokument-Signierer mit X509-Zertifikat aus dem Server-KeyStore
 */

public class X509SignDocument
{
	//Instanz
	private static X509SignDocument instance = null;
	
	//Key-Store-Typ
	private static final String KEY_STORE_TYPE = "JKS";

	//Dateiname des KeyStores
	private static final String KEY_STORE_NAME = "keystore_server";
	
	//Passwort zum Öffnen des KeyStores
	private static final String KEY_STORE_PASS = "KEYSTORE_PASSWORD";

	//Passwort für privaten Key des Server
	private static final String PRIVATE_KEY_PASS = "KEYSTORE_PASSWORD";
		
	//Store
	private KeyStore keyStore = null;
	
	//Alias des aktuellen Schlüssels im KeyStore
	private String keyUser = null;

	//Zertifikatsdaten
	private CertificateData certificateData = null;
	
	/**
	 * KeyStore aus dem Zertifikat-Ordner laden
	 */
	public void initKeyStore() throws Exception
	{
		// If the folder lookup fails, sCertFolder stays null and the endsWith call below throws a
		// NullPointerException.
		String sCertFolder = null;
		try
		{
			sCertFolder = EXSOSystemFunctions.getFolder("cert");
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		String sSep = System.getProperty("file.separator");
		// A separator is added when the folder does not already end with one, then the
		// "server" subfolder is appended.
		if (!sCertFolder.endsWith(sSep)) sCertFolder += sSep;
		sCertFolder += "server" + sSep;
		//KeyStore initialisieren
		keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
		// The keystore file is opened with a fixed password, and the stream opened here is not
		// closed.
		keyStore.load(new FileInputStream(sCertFolder + KEY_STORE_NAME), KEY_STORE_PASS.toCharArray());
	}

	/**
	 * The alias is the common name with all spaces removed, for example "Max Muster" becomes
	 * "MaxMuster". A null name throws here.
	 */
	public void setCN(String sCN)
	{
		this.keyUser = sCN;
		keyUser = keyUser.replaceAll(" ", "").trim();
	}
	
	/**
	 * Privaten Schlüssel zurückgeben
	 * 
	 * @return - privater Schlüssel des keyUser, null wenn kein keyUser gesetzt ist
	 */
	public PrivateKey getPrivateKey()
	{
		//privaten Schlüssel definieren
		PrivateKey privateKey = null;
		//ist ein keyUser gesetzt?
		if(this.keyUser != null)
		{
			// Returns null when the alias is missing or the key cannot be recovered; the exception
			// is only printed.
			try
			{
				//privaten Schlüssel holen
				privateKey = (PrivateKey)keyStore.getKey(keyUser, PRIVATE_KEY_PASS.toCharArray());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return privateKey;
	}

	/**
	 * öffentlichen Schlüssel holen
	 * 
	 * @return - öffentlicher Schlüssel des keyUser, null wenn kein keyUser gesetzt ist
	 * @throws Exception 
	 */
	public PublicKey getPublicKey() throws Exception
	{
		//öffentlicher Schlüssel des keyUser
		PublicKey publicKey = null;
		//keyUser gesetzt?
		if(this.keyUser != null)
		{
			//wenn Key-User vorhanden
			try
			{
				//Zertifikat holen und darüber öffentlichen Schlüssel holen
				X509Certificate cert = (X509Certificate)keyStore.getCertificate(keyUser);
				// Throws when the alias has no certificate, because the lookup then returns null;
				// the exception is wrapped.
				publicKey = cert.getPublicKey();
			}
			catch(Exception e)
			{
				throw new Exception(e);
			}
		}
		return publicKey;
	}
	
	/**
	 * KeyStore zurückgeben
	 * 
	 * @return KeyStore
	 */
	public KeyStore getKeystore()
	{
		return this.keyStore;
	}
	
	/*
	 * Zertifikatsdaten setzen, keyUser wird aus dem CN des Mitarbeiters gebildet
	 */
	public void setCertificateData(CertificateData certificateData)
	{
		this.certificateData = certificateData;
		//KeyUser setzen
		this.keyUser = this.certificateData.getEmployee().getCN();
		// The alias is built from the employee CN with the same space removal as setCN.
		keyUser = keyUser.replaceAll(" ", "").trim();
	}
	
	/*
	 * Zertifikat von keyUser zurückgeben
	 * 
	 * @return X509Certificate
	 */
	public X509Certificate getCertOfKeyUser() throws Exception
	{
		X509Certificate cert = null;
		// Returns null when no keyUser is set or when the alias has no certificate.
		if(this.keyUser != null)
		{
			try
			{
				//Zertifikat holen
				cert = (X509Certificate)keyStore.getCertificate(keyUser);	
			}
			catch(Exception e)
			{
				throw new Exception(e);
			}
		}
		return cert;
	}
	
}
