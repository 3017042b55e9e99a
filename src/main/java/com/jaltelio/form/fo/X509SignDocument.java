/*
 * Loads a per-user JKS key store and returns the private key, public key and certificate stored
 * under one alias, keyUser. The alias is cleaned from the employee common name in a
 * CertificateData, which is either the domain's preferred personality or the one passed to
 * setCertificateData. The store file is named after the alias. Each getter returns null when no
 * alias is known or the lookup fails.
 */
package com.jaltelio.form.fo;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class X509SignDocument  {

	private static final String KEY_STORE_TYPE = "JKS";
	private String KEY_STORE_NAME = "";
	private static final String KEY_STORE_PASS = "ExsoFlow";
	private static final String PRIVATE_KEY_PASS = "ExsoFlow";
	
	private String domainName = null;
	
	private KeyStore keyStore = null;
	private String keyUser = null;
	
	private CertificateData certificateData = null;
	
	/**
	 * Load errors are only printed, so the object can end up with no key store, and its getters
	 * then return null.
	 */
	public X509SignDocument(String domainName) {

		if ( domainName!= null ) {
			this.domainName = domainName;
			try {
				initKeyStore();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * The path is the cert folder, then the domain, then the alias plus .privatekey. For domain d
	 * and alias abc, that gives d/abc.privatekey under the folder. CertificateData that is already
	 * set is kept, so calling setCertificateData and then this method loads that user's store.
	 */
	public void initKeyStore() throws Exception {

		String sCertFolder = null;
		try {
			sCertFolder = EXSOSystemFunctions.getUserHomeSubFolder("cert");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String sSep = System.getProperty("file.separator");
		if ( !sCertFolder.endsWith(sSep)) { sCertFolder += sSep; }

		sCertFolder += domainName + sSep;

		if ( certificateData == null || keyUser == null ) {
			certificateData = DataCacheUtilities.getInstance().getPreferredPersonality(domainName); 
			keyUser = ExsoCertificateUtils.createCleanedCommonName(certificateData.getEmployee().getCN());
		}
		
		KEY_STORE_NAME = keyUser + ".privatekey";

		keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
		keyStore.load(new FileInputStream(sCertFolder+KEY_STORE_NAME), KEY_STORE_PASS.toCharArray());
	}

	public void setCertificateData(CertificateData certificateData) {
		this.certificateData = certificateData;
		keyUser = ExsoCertificateUtils.createCleanedCommonName(this.certificateData.getEmployee().getCN());
	}
	
	/**
	 * The key and the certificate share the keyUser alias; any error is printed and null is
	 * returned.
	 */
	public PrivateKey getPrivateKey() {

		PrivateKey privateKey = null;
		
		if ( keyUser != null ) {
			try {
				privateKey = (PrivateKey) keyStore.getKey(keyUser, PRIVATE_KEY_PASS.toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return privateKey;
	}

	public PublicKey getPublicKey() {
		PublicKey publicKey= null;
		
		if ( keyUser != null ) {
			try {
				X509Certificate cert = (X509Certificate) keyStore.getCertificate(keyUser);
				publicKey = cert.getPublicKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return publicKey;
	}

	public KeyStore getKeystore() {
		return keyStore;
	}

	public X509Certificate getCertOfKeyUser() {
		
		X509Certificate cert = null;

		if ( keyUser != null ) {
			try {
				cert = (X509Certificate)keyStore.getCertificate(keyUser);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		return cert;
	}
}
