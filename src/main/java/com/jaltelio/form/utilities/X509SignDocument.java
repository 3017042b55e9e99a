/*
 * Gives access to one user's private key, public key and X.509 certificate from a JKS keystore
 * stored per domain below the user's home folder. The constructor loads the keystore once.
 * setCertificateData then picks the entry alias from the employee's CN, and the getters read that
 * alias. Until setCertificateData has been called, every key getter returns null.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class X509SignDocument {

  private static X509SignDocument instance = null;

  private static final String KEY_STORE_TYPE = "JKS";

  /**
   * File name of the keystore inside the per-domain cert folder built by initKeyStore.
   */
  private static final String KEY_STORE_NAME = "privatekey";

  private static final String KEY_STORE_PASS = "ExsoFlow";

  private static final String PRIVATE_KEY_PASS = "ExsoFlow";

  private String domain = null;

  private KeyStore keyStore = null;

  /**
   * Keystore alias of the current user, set by setCertificateData; while it is null the key and
   * certificate getters return null.
   */
  private String keyUser = null;

  private CertificateData certificateData = null;

  /**
   * A null domain skips loading and leaves keyStore null. A load error is printed and passed to
   * ErrorHandler, so the object is still created even without a usable keystore.
   */
  public X509SignDocument(String domain) {
    if ( domain != null ) {
      this.domain = domain;
      try {
        initKeyStore();
      } catch ( Exception ex ) {
        ex.printStackTrace();
        new ErrorHandler(ex);
      }

    }
  }

  /**
   * Builds <home cert folder>/<domain>/privatekey and loads it as JKS, e.g. folder "/h/cert" and
   * domain "d1" give "/h/cert/d1/privatekey". A separator is appended only when missing, so it is
   * never doubled.
   */
  private void initKeyStore() throws Exception {
    String sCertFolder = null;
    try
    {
      // get the cert folder in the user's home directory
      sCertFolder = EXSOSystemFunctions.getUserHomeSubFolder("cert");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    String sSep = System.getProperty("file.separator");

    if (!sCertFolder.endsWith(sSep))
    {
      sCertFolder += sSep;
    }

    sCertFolder += domain + sSep;

    this.keyStore = KeyStore.getInstance(KEY_STORE_TYPE);

    this.keyStore.load(new FileInputStream(sCertFolder+KEY_STORE_NAME), KEY_STORE_PASS.toCharArray());
  }

  /**
   * Requires certificateData and its employee to be non-null. replaceAll removes every space, e.g.
   * CN "A B C" becomes alias "ABC", and trim then drops other leading or trailing whitespace.
   */
  public void setCertificateData(CertificateData certificateData) {
    this.certificateData = certificateData;
    this.keyUser = this.certificateData.getEmployee().getCN();
    // the keystore alias is the CN without spaces
    this.keyUser = this.keyUser.replaceAll(" ", "").trim();
  }

  /**
   * Returns the private key of the key user
   */
  public PrivateKey getPrivateKey() {
    PrivateKey privateKey = null;
    if ( this.keyUser != null ) {
      try {
        // A missing alias gives null. A non-private key entry fails the cast with
        // ClassCastException, which is caught with the keystore errors, printed, and also yields
        // null.
        privateKey = (PrivateKey) this.keyStore.getKey(this.keyUser, PRIVATE_KEY_PASS.toCharArray());
      } catch ( Exception ex ) {
        ex.printStackTrace();
      }
    }
    return privateKey;
  }

  /**
   * Returns the public key of the key user
   */
  public PublicKey getPublicKey() {
    PublicKey publicKey = null;
    if ( this.keyUser != null ) {
      try {
        // An unknown alias returns a null certificate, so getPublicKey throws
        // NullPointerException; it is caught below and the method returns null.
        X509Certificate cert = (X509Certificate) this.keyStore.getCertificate(this.keyUser);
        publicKey = cert.getPublicKey();
      } catch ( Exception ex ) {
        ex.printStackTrace();
      }
    }
    return publicKey;
  }

  /**
   * Returns the keyStore if it exists
   */
  public KeyStore getKeystore() {
    return keyStore;
  }

  public X509Certificate getCertOfKeyUser() throws Exception {
    // Certificate of the user

    X509Certificate cert = null;
    if ( this.keyUser != null ) {
      try {
        // Unlike the key getters, keystore errors are rethrown wrapped in an Exception; an unknown
        // alias yields null.
        cert = (X509Certificate) keyStore.getCertificate(this.keyUser);
      } catch ( Exception e ) {
        throw new Exception(e);
      }
    }
    return cert;
  }
}
