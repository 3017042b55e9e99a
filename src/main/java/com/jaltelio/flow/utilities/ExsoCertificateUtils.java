/*
 * Creates and maintains RSA certificate key stores in both JKS and BKS formats under a folder path
 * given at construction. createServerKeyStores must run first: it writes a self-signed CA store
 * plus server key and trust stores. addUsertoKeyStore then signs per-user certificates with that
 * stored CA key and adds them to those stores, and deleteUserFromKeyStore removes them. Every
 * store file and key entry is opened with the shared keyStorePassword field.
 * createLocalCertificate writes a separate pair of per-user stores signed by a newly generated CA,
 * and the static helpers convert certificates and normalise names used as aliases.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.utilities.LogUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bson.types.ObjectId;

/**
 * All instance paths are built as sFolder plus a fixed file name by plain string concatenation, so
 * sFolder normally ends with a path separator.
 */
public class ExsoCertificateUtils {

	/**
	 * Alias of the trusted certificate entry written into the CA stores.
	 */
	private static String CACERT = "cacert";
	/**
	 * Alias of the CA private key entry; the CA getters read the key and chain back under this
	 * alias.
	 */
	private static String CAKEYPAIR = "cakeypair";
	/**
	 * File name of the server key store; the BKS copy gets ".bks" appended.
	 */
	public static String KEYSTORE_SERVER = "keystore_server";
	/**
	 * File name of the server trust store; the BKS copy gets ".bks" appended.
	 */
	public static String TRUSTSORE_SERVER = "truststore_server";
	public static String KEYSTORE_CA = "keystore_ca";
	/**
	 * Suffix of the per-user key store file from createLocalCertificate; fileInFolder also uses it
	 * to locate the folder itself.
	 */
	public static String CLIENT_KEYSTORE = "privatekey";
	public static String CLIENT_TRUSTSTORE = "publickey";

	static {
		// Registers the Bouncy Castle provider once at class load, which the "BKS"/"BC" key store
		// lookups and convertCertificate depend on.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Protects every store file and every user and server key entry, and is read back by the CA
	 * getters; changing it after stores are written makes later loads of those files fail.
	 */
	private String keyStorePassword = "ExsoFlow";
	private String sFolder;

	public ExsoCertificateUtils(String sFolder) {
		this.sFolder = sFolder;
	}

	/**
	 * Returns the fixed CA identity with keyStorePassword as its password.
	 */
	public CertificateData getCACertificateData() {
		return getCACertificateData(null);
	}

	/**
	 * Writes a CA store using the fixed CA identity, so the CA key entry is protected by
	 * keyStorePassword and getCAKeyPair can read it back.
	 */
	public void createCAKeyStore(String fileName) throws Exception {
		createCAKeyStore(null, fileName);
	}

	/**
	 * Generates a 2048-bit RSA pair and a self-signed CA certificate, then writes identical JKS
	 * (fileName) and BKS (fileName + ".bks") stores, replacing any existing files. The key entry
	 * uses rootData's password while the getters use keyStorePassword, so only a matching password
	 * keeps the CA readable later.
	 */
	public void createCAKeyStore(CertificateData rootData, String fileName) throws Exception {

		KeyPair caKeyPair = createKeyPair(2048);
		File rootfile = new File(fileName);

		if (rootData == null) {
			rootData = getCACertificateData(null);
		}
		// X509Subject turns the certificate data into the distinguished-name string used as both
		// issuer and subject.
		String caIssue = X509Subject.decodeCertificationData(rootData);
		X509Certificate caCert = null;

		try {
			caCert = createCACertificate(caKeyPair, caIssue, 120);

			if (caCert != null) {
				KeyStore caStore = KeyStore.getInstance("JKS");
				KeyStore caStoreBKS = KeyStore.getInstance("BKS", "BC");

				caStore.load(null, null);
				caStoreBKS.load(null, null);

				// The key entry's chain is the self-signed certificate listed twice.
				X509Certificate[] caSet = new X509Certificate[2];
				caSet[0] = caCert;
				caSet[1] = caCert;

				// Key entry and trusted certificate entry go into the same store under different
				// aliases, CAKEYPAIR and CACERT.
				caStore.setKeyEntry(CAKEYPAIR, caKeyPair.getPrivate(), rootData.getPassword(), caSet);
				caStore.setCertificateEntry(CACERT, caCert);

				FileOutputStream caJKSOut = new FileOutputStream(rootfile);
				caStore.store(caJKSOut, keyStorePassword.toCharArray());

				caStoreBKS.setKeyEntry(CAKEYPAIR, caKeyPair.getPrivate(), rootData.getPassword(), caSet);
				caStoreBKS.setCertificateEntry(CACERT, caCert);
				FileOutputStream caBKSOut = new FileOutputStream(rootfile + ".bks");
				caStoreBKS.store(caBKSOut, keyStorePassword.toCharArray());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			// Any failure, including from createCACertificate, is rethrown with the target file
			// name appended.
			throw new Exception("Exception create CA Certificate file" + fileName + ":" + ex);
		}
	}

	/**
	 * Builds a self-signed X.509 v3 certificate whose issuer and subject are both caIssue, signs
	 * it with the pair's own private key, and checks it before returning.
	 */
	private X509Certificate createCACertificate(KeyPair caKeyPair, String caIssue, int dauer) throws Exception {

		X509Certificate caCert = null;

		try {
			Date startDate = new Date(System.currentTimeMillis());

			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(startDate);
			// Moves the start back to 1 January of the current year, keeping the time of day, so
			// certificates made in the same year share a start date.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, 0);
			startDate = calendar.getTime();

			// Adding 101 years and subtracting one day ends on 31 December: started in year Y it
			// runs from 1 January Y to 31 December Y+100.
			calendar.add(Calendar.YEAR, 101);
			calendar.add(Calendar.DAY_OF_YEAR, -1);

			Date endDate = calendar.getTime();

			SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(caKeyPair.getPublic().getEncoded());

			// Serial number is a random signed 64-bit value, so it can be negative.
			X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name(caIssue),
					BigInteger.valueOf(new SecureRandom().nextLong()), startDate, endDate, new X500Name(caIssue),
					subjectPublicKeyInfo);

			X509CertificateHolder holder = builder.build(createContentSigner(caKeyPair));
			org.bouncycastle.asn1.x509.Certificate certificate = holder.toASN1Structure();

			caCert = convertToJavaCertificate(certificate);
			// verify confirms the signature against the CA public key and checkValidity confirms
			// now lies within the dates; either throws instead of returning a bad certificate.
			caCert.verify(caKeyPair.getPublic());
			caCert.checkValidity(new Date());

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			throw new Exception("Exception create CA Certificate:" + ex);
		}
		return caCert;

	}

	/**
	 * Re-parses the Bouncy Castle ASN.1 structure through the default X.509 CertificateFactory to
	 * get a standard X509Certificate.
	 */
	private static X509Certificate convertToJavaCertificate(org.bouncycastle.asn1.x509.Certificate certificate)
			throws CertificateException, IOException {

		InputStream is = new ByteArrayInputStream(certificate.getEncoded());

		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
		} finally {
			is.close();
		}

	}

	/**
	 * Re-encodes any certificate and parses it with the Bouncy Castle X.509 factory; parse or
	 * provider errors are printed and give null instead of an exception.
	 */
	public static X509Certificate convertCertificate(java.security.cert.Certificate certIn) throws CryptoException, IOException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");

			ByteArrayInputStream bais = new ByteArrayInputStream(certIn.getEncoded());

			return (X509Certificate) cf.generateCertificate(bais);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts each certificate in turn; a null array yields an empty array, and a failed element
	 * stays null in the result at the same index.
	 */
	public static X509Certificate[] convertCertificates(java.security.cert.Certificate[] certsIn) throws CryptoException {

		if (certsIn == null) {
			return new X509Certificate[] {};
		}

		X509Certificate[] certsOut = new X509Certificate[certsIn.length];
		for (int i = 0; i < certsIn.length; i++) {
			try {
				certsOut[i] = convertCertificate(certsIn[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return certsOut;
	}

	/**
	 * Creates a SHA256withRSA signer: the digest identifier is derived from the signature
	 * identifier, and the private key is re-parsed from its encoding into Bouncy Castle's
	 * lightweight key type.
	 */
	private ContentSigner createContentSigner(KeyPair keyPair) throws IOException, OperatorCreationException {
		AlgorithmIdentifier signatureAlgorithmId = new DefaultSignatureAlgorithmIdentifierFinder()
				.find("SHA256withRSA");
		AlgorithmIdentifier digestAlgorithmId = new DefaultDigestAlgorithmIdentifierFinder()
				.find(signatureAlgorithmId);
		AsymmetricKeyParameter privateKey = PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());
		return new BcRSAContentSignerBuilder(signatureAlgorithmId, digestAlgorithmId).build(privateKey);
	}

	/**
	 * Regenerates the CA store first, overwriting any previous CA, then issues a 25-year server
	 * certificate for consoleUser and writes server key and trust stores in JKS and BKS. Existing
	 * server stores are replaced, so user entries added before this call are lost.
	 */
	public void createServerKeyStores(CertificateData consoleUser) throws Exception {

		String fileKeystore_ca = sFolder + KEYSTORE_CA;
		String fileKeystore_server = sFolder + KEYSTORE_SERVER;
		String fileTruststore_server = sFolder + TRUSTSORE_SERVER;

		createCAKeyStore(fileKeystore_ca);
		// The CA key and certificate are read back from the files just written. The getters return
		// null on any read error, which makes the signing below fail and be wrapped.
		KeyPair caKeyPair = getCAKeyPair(fileKeystore_ca);
		KeyPair caKeyPairBKS = getCAKeyPairBKS(fileKeystore_ca + ".bks");

		X509Certificate caCert = getCACertificate(fileKeystore_ca);
		X509Certificate caCertBKS = getCACertificateBKS(fileKeystore_ca + ".bks");

		// The cleaned common name becomes the alias of the server entries.
		String consoleName = createCleanedCommonName(consoleUser.getEmployee().getCN());
		String consoleIssue = X509Subject.decodeCertificationData(consoleUser);
		// The issuer name comes from the fixed CA identity, matching the subject of the
		// certificate in the CA store created above.
		String caIssue = X509Subject.decodeCertificationData(getCACertificateData());

		KeyPair consoleKeyPair = createKeyPair(2048);

		Date startDate = new Date(System.currentTimeMillis());

		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(startDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, 0);
		startDate = calendar.getTime();

		// Started in year Y, the server certificate runs from 1 January Y to 31 December Y+24.
		calendar.add(Calendar.YEAR, 25); // validity period in years
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		Date endDate = calendar.getTime();

		try {

			// Two certificates are issued for the same key pair, one signed with the key read from
			// the JKS CA store and one with the key from the BKS copy; each carries its own random
			// serial.
			X509Certificate consoleCert = createUserCertificate(consoleKeyPair, caKeyPair, caIssue, consoleIssue,
					startDate, endDate);
			X509Certificate consoleCertBKS = createUserCertificate(consoleKeyPair, caKeyPairBKS, caIssue, consoleIssue,
					startDate, endDate);

			X509Certificate[] issuerCertChain = new X509Certificate[1];
			issuerCertChain[0] = caCert;

			X509Certificate[] newCertChain = null;

			if (issuerCertChain != null) {
				// Chain is leaf first then CA, as the key entries expect: [consoleCert, caCert].
				newCertChain = new X509Certificate[issuerCertChain.length + 1];
				System.arraycopy(issuerCertChain, 0, newCertChain, 1, issuerCertChain.length);
				newCertChain[0] = consoleCert;
			}

			KeyStore keyStoreServer = KeyStore.getInstance("JKS");
			keyStoreServer.load(null, null);
			// The server key store also holds the CA as a trusted entry under "serverca".
			keyStoreServer.setCertificateEntry("serverca", caCert);
			keyStoreServer.setKeyEntry(consoleName, consoleKeyPair.getPrivate(), keyStorePassword.toCharArray(),
					newCertChain);

			File fileKeystoreServer = new File(fileKeystore_server);

			FileOutputStream keyStoreServerOut = new FileOutputStream(fileKeystoreServer);
			keyStoreServer.store(keyStoreServerOut, keyStorePassword.toCharArray());
			keyStoreServerOut.close();

			KeyStore trustkeyStoreServer = KeyStore.getInstance("JKS");
			trustkeyStoreServer.load(null, null);
			trustkeyStoreServer.setCertificateEntry("serverca", caCert);
			// The trust store holds the CA and the server's own certificate under the same aliases
			// used in the key store.
			trustkeyStoreServer.setCertificateEntry(consoleName, consoleCert);

			File fileTruststoreServer = new File(fileTruststore_server);
			FileOutputStream trustOut = new FileOutputStream(fileTruststoreServer);
			trustkeyStoreServer.store(trustOut, keyStorePassword.toCharArray());

			KeyStore keyStoreServerBKS = KeyStore.getInstance("BKS", "BC");
			keyStoreServerBKS.load(null, null);
			keyStoreServerBKS.setCertificateEntry("serverca", caCertBKS);
			// The BKS key entry is given the same chain built from the JKS-read certificates.
			keyStoreServerBKS.setKeyEntry(consoleName, consoleKeyPair.getPrivate(), keyStorePassword.toCharArray(),
					newCertChain);

			File fileKeystoreServerBKS = new File(fileKeystore_server + ".bks");

			FileOutputStream keyStoreServerOutBKS = new FileOutputStream(fileKeystoreServerBKS);
			keyStoreServerBKS.store(keyStoreServerOutBKS, keyStorePassword.toCharArray());
			keyStoreServerOutBKS.close();

			KeyStore trustkeyStoreServerBKS = KeyStore.getInstance("BKS", "BC");
			trustkeyStoreServerBKS.load(null, null);
			trustkeyStoreServerBKS.setCertificateEntry("serverca", caCertBKS);
			// The BKS trust store holds the certificate signed with the key from the BKS CA store.
			trustkeyStoreServerBKS.setCertificateEntry(consoleName, consoleCertBKS);

			File fileTruststoreServerBKS = new File(fileTruststore_server + ".bks");
			FileOutputStream trustOutBKS = new FileOutputStream(fileTruststoreServerBKS);
			trustkeyStoreServerBKS.store(trustOutBKS, keyStorePassword.toCharArray());
			trustOutBKS.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			throw new Exception("Exception create Server KeyStores :" + ex);
		}
	}

	/**
	 * Issues a certificate for userKeyPair's public key with issuer caIssue and subject
	 * consoleIssue, signed by caKeyPair's private key. It fails if caKeyPair is null, if the
	 * signature does not verify with caKeyPair's public key, or if now falls outside
	 * startDate..endDate.
	 */
	private X509Certificate createUserCertificate(KeyPair userKeyPair, KeyPair caKeyPair, String caIssue,
			String consoleIssue, Date startDate, Date endDate) throws Exception {

		X509Certificate userCert = null;

		try {
			SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(userKeyPair.getPublic().getEncoded());

			X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name(caIssue),
					BigInteger.valueOf(new SecureRandom().nextLong()), startDate, endDate, new X500Name(consoleIssue),
					subjectPublicKeyInfo);

			X509CertificateHolder holder = builder.build(createContentSigner(caKeyPair));
			org.bouncycastle.asn1.x509.Certificate certificate = holder.toASN1Structure();

			userCert = convertToJavaCertificate(certificate);
			userCert.verify(caKeyPair.getPublic());
			userCert.checkValidity(new Date());

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw new Exception("Exception create User Certificate :" + e);
		}

		return userCert;

	}

	/**
	 * Writes a key store "<name>.privatekey" and a trust store "<name>.publickey" in the folder
	 * for a single user and returns the user certificate. The signing CA is generated fresh on
	 * each call and its private key is not stored, so each call produces certificates under a
	 * different CA key.
	 */
	public X509Certificate createLocalCertificate(CertificateData userData) throws Exception {

		String userName = createCleanedCommonName(userData.getEmployee().getCN());
		// fileInFolder rejects names that would resolve to a different directory than the key
		// store folder.
		String fileUserKeystore = fileInFolder(userName + "." + CLIENT_KEYSTORE).getPath();
		String fileUserTrustKeystore = fileInFolder(userName + "." + CLIENT_TRUSTSTORE).getPath();

		KeyPair caKeyPair = createKeyPair(2048);
		KeyPair userKeyPair = createKeyPair(2048);

		String caIssue = X509Subject.decodeCertificationData(getCACertificateData());
		X509Certificate caCert = createCACertificate(caKeyPair, caIssue, 120);

		String userIssue = X509Subject.decodeCertificationData(userData);
		X509Certificate userCert = null;

		try {
			Date startDate = new Date(System.currentTimeMillis());

			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(startDate);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, 0);
			startDate = calendar.getTime();

			// Same 101-year window as the CA: started in year Y it ends 31 December Y+100.
			calendar.add(Calendar.YEAR, 101);
			calendar.add(Calendar.DAY_OF_YEAR, -1);

			Date endDate = calendar.getTime();

			userCert = createUserCertificate(userKeyPair, caKeyPair, caIssue, userIssue, startDate, endDate);

			X509Certificate[] issuerCertChain = new X509Certificate[1];
			issuerCertChain[0] = caCert;

			X509Certificate[] newCertChain = null;

			if (issuerCertChain != null) {

				newCertChain = new X509Certificate[issuerCertChain.length + 1];
				System.arraycopy(issuerCertChain, 0, newCertChain, 1, issuerCertChain.length);
				newCertChain[0] = userCert;
			}

			KeyStore keyStoreServer = KeyStore.getInstance("JKS");
			keyStoreServer.load(null, null);
			// The user key entry carries the chain [userCert, throwaway caCert].
			keyStoreServer.setKeyEntry(userName, userKeyPair.getPrivate(), keyStorePassword.toCharArray(), newCertChain);

			File fileKeystoreServer = new File(fileUserKeystore);

			FileOutputStream keyStoreServerOut = new FileOutputStream(fileKeystoreServer);
			keyStoreServer.store(keyStoreServerOut, keyStorePassword.toCharArray());
			keyStoreServerOut.close();

			KeyStore trustkeyStoreServer = KeyStore.getInstance("JKS");
			trustkeyStoreServer.load(null, null);
			// The trust store holds only the user's own certificate, not the CA.
			trustkeyStoreServer.setCertificateEntry(userName, userCert);

			File fileTruststoreServer = new File(fileUserTrustKeystore);
			FileOutputStream trustOut = new FileOutputStream(fileTruststoreServer);
			trustkeyStoreServer.store(trustOut, keyStorePassword.toCharArray());

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			throw new Exception("Exception create Local Certificate :" + e);
		}
		return userCert;
	}

	/**
	 * Resolves a file name inside sFolder and throws IOException unless its canonical parent
	 * equals the canonical parent of sFolder + CLIENT_KEYSTORE. With sFolder "/data/keys/",
	 * "a.privatekey" resolves to /data/keys and is accepted, while "../a.privatekey" resolves to
	 * /data and is rejected.
	 */
	private File fileInFolder(String name) throws IOException {
		File file = new File(sFolder + name);
		File folder = new File(sFolder + CLIENT_KEYSTORE).getAbsoluteFile().getParentFile();
		File parent = file.getAbsoluteFile().getParentFile();
		if (folder == null || parent == null || !folder.getCanonicalFile().equals(parent.getCanonicalFile())) {
			throw new IOException("File name outside of keystore folder: " + name);
		}
		return file;
	}

	/**
	 * Issues a certificate for the user, signed with the CA key stored in the CA store, and adds
	 * it under the cleaned common name to the existing server key and trust stores; an existing
	 * entry with that alias is overwritten. The server store files must already exist, so
	 * createServerKeyStores has to run first. Results are written to the transport log, and the
	 * user's Base64 public key is set on userData.
	 */
	public void addUsertoKeyStore(CertificateData userData) throws Exception {

		PublicKey publicKey = null;
		StringBuffer sbLog = new StringBuffer();

		String fileKeystore_ca = sFolder + KEYSTORE_CA;
		String fileKeystore_server = sFolder + KEYSTORE_SERVER;
		String fileTruststore_server = sFolder + TRUSTSORE_SERVER;

		// Null results here surface later as a signing failure inside the main try block, which
		// logs and rethrows.
		KeyPair caKeyPair = getCAKeyPair(fileKeystore_ca);
		X509Certificate caCert = getCACertificate(fileKeystore_ca);

		String userName = createCleanedCommonName(userData.getEmployee().getCN());
		sbLog.append("creating X509-certificate for " + userName + ":\r\n");
		String consoleIssue = X509Subject.decodeCertificationData(userData);
		sbLog.append("subject is " + consoleIssue + "\r\n");
		String caIssue = "";
		if (getCACertificateData() != null) {
			caIssue = X509Subject.decodeCertificationData(getCACertificateData());
		}
		sbLog.append("ca subject is " + caIssue + "\r\n");
		// A new key pair is generated per call, so re-adding a user replaces both key and
		// certificate.
		KeyPair userKeyPair = createKeyPair(2048);

		try {
			// Validity comes from userData; because createUserCertificate checks validity at the
			// current time, a start date in the future or an expiration date in the past makes the
			// whole call fail.
			Date startDate = userData.getStartDate();
			Date endDate = userData.getExpirationDate();

			sbLog.append("now creating certificate...\r\n");
			X509Certificate userCert = createUserCertificate(userKeyPair, caKeyPair, caIssue, consoleIssue, startDate, endDate);
			X509Certificate[] issuerCertChain = new X509Certificate[1];
			issuerCertChain[0] = caCert;

			X509Certificate[] newCertChain = null;

			if (issuerCertChain != null) {
				newCertChain = new X509Certificate[issuerCertChain.length + 1];
				System.arraycopy(issuerCertChain, 0, newCertChain, 1, issuerCertChain.length);
				newCertChain[0] = userCert;
			}

			KeyStore keyStoreServer = KeyStore.getInstance("JKS");
			// Each store is loaded from disk, changed and written back to the same path, so
			// entries for other users are kept.
			keyStoreServer.load(new FileInputStream(fileKeystore_server), keyStorePassword.toCharArray());
			keyStoreServer.setKeyEntry(userName, userKeyPair.getPrivate(), keyStorePassword.toCharArray(), newCertChain);

			File fileKeystoreServer = new File(fileKeystore_server);
			FileOutputStream keyStoreServerOut = new FileOutputStream(fileKeystoreServer);
			keyStoreServer.store(keyStoreServerOut, keyStorePassword.toCharArray());
			keyStoreServerOut.close();

			KeyStore trustkeyStoreServer = KeyStore.getInstance("JKS");
			trustkeyStoreServer.load(new FileInputStream(fileTruststore_server), keyStorePassword.toCharArray());
			trustkeyStoreServer.setCertificateEntry(userName, userCert);

			File fileTruststoreServer = new File(fileTruststore_server);
			FileOutputStream trustOut = new FileOutputStream(fileTruststoreServer);
			trustkeyStoreServer.store(trustOut, keyStorePassword.toCharArray());

			// The BKS copies are updated on a best-effort basis: any failure here is only noted in
			// the log text and the JKS changes above remain.
			try {
				KeyPair caKeyPairBKS = getCAKeyPairBKS(fileKeystore_ca + ".bks");
				X509Certificate caCertBKS = getCACertificateBKS(fileKeystore_ca + ".bks");
				// A second certificate for the same key pair is signed with the key from the BKS
				// CA store and carries its own serial.
				X509Certificate userCertBKS = createUserCertificate(userKeyPair, caKeyPairBKS, caIssue, consoleIssue, startDate, endDate);

				X509Certificate[] issuerCertChainBKS = new X509Certificate[1];
				issuerCertChainBKS[0] = caCertBKS;

				X509Certificate[] newCertChainBKS = null;

				if (issuerCertChainBKS != null) {
					newCertChainBKS = new X509Certificate[issuerCertChainBKS.length + 1];
					System.arraycopy(issuerCertChainBKS, 0, newCertChainBKS, 1, issuerCertChainBKS.length);
					newCertChainBKS[0] = userCertBKS;
				}

				KeyStore keyStoreServerBKS = KeyStore.getInstance("BKS", "BC");
				keyStoreServerBKS.load(new FileInputStream(fileKeystore_server + ".bks"), keyStorePassword.toCharArray());
				keyStoreServerBKS.setKeyEntry(userName, userKeyPair.getPrivate(), keyStorePassword.toCharArray(), newCertChainBKS);

				File fileKeystoreServerBKS = new File(fileKeystore_server + ".bks");
				FileOutputStream keyStoreServerOutBKS = new FileOutputStream(fileKeystoreServerBKS);
				keyStoreServerBKS.store(keyStoreServerOutBKS, keyStorePassword.toCharArray());
				keyStoreServerOutBKS.close();

				KeyStore trustkeyStoreServerBKS = KeyStore.getInstance("BKS", "BC");
				trustkeyStoreServerBKS.load(new FileInputStream(fileTruststore_server + ".bks"), keyStorePassword.toCharArray());
				trustkeyStoreServerBKS.setCertificateEntry(userName, userCertBKS);

				File fileTruststoreServerBKS = new File(fileTruststore_server + ".bks");
				FileOutputStream trustOutBKS = new FileOutputStream(fileTruststoreServerBKS);
				trustkeyStoreServerBKS.store(trustOutBKS, keyStorePassword.toCharArray());
				trustOutBKS.close();
			} catch (Exception e) {
				// ignorieren
				sbLog.append("user was not created in BKS Keystore");
				sbLog.append("\r\n");
			}

			publicKey = userCert.getPublicKey();
			// The stored public key is the Base64 form of the certificate key's standard encoding.
			String keyString = javax.xml.bind.DatatypeConverter.printBase64Binary(publicKey.getEncoded());
			userData.setPublicKey(keyString);

			sbLog.append("subject is " + userCert.getSubjectDN().getName());
			sbLog.append("\r\n");
			sbLog.append("certificate successfully created and stored.");
			// Failures while writing the log entry are ignored and do not affect the result.
			try {
				LogEntry logEntry = new LogEntry();
				logEntry.setJobName("ExsoFlow Security");
				logEntry.setMessage(sbLog.toString());
				logEntry.setState(LogEntry.STATE_INFO);
				new LogUtilities().addLogEntry(logEntry);
			} catch (Exception e) {
			}
		} catch (Exception ex) {
			// On any failure of the JKS update or certificate creation, an error log entry with
			// the collected text is attempted before rethrowing.
			try {
				LogEntry logEntry = new LogEntry();
				logEntry.setJobName("ExsoFlow Security");
				logEntry.setMessage(ex + "\r\n" + sbLog.toString());
				logEntry.setState(LogEntry.STATE_ERROR);
				new LogUtilities().addLogEntry(logEntry);
			} catch (Exception e) {
			}
			throw new Exception("Exception generating certificate for " + userName + ":\r\n" + ex);
		}

	}

	/**
	 * Removes the user's entries, found by cleaned common name, from the server key and trust
	 * stores and rewrites both files; the BKS copies are updated on a best-effort basis. On
	 * success the returned text is empty, because log text is only added just before the exception
	 * is thrown.
	 */
	public String deleteUserFromKeyStore(CertificateData certificateData) throws Exception {

		StringBuffer sbLog = new StringBuffer();
		String userName = "";
		try {

			String fileKeystore_server = sFolder + KEYSTORE_SERVER;
			String fileTruststore_server = sFolder + TRUSTSORE_SERVER;

			userName = createCleanedCommonName(certificateData.getEmployee().getCN());

			KeyStore keyStoreServer = KeyStore.getInstance("JKS");
			keyStoreServer.load(new FileInputStream(fileKeystore_server), keyStorePassword.toCharArray());
			// The JKS stores must load, or the call fails before anything is deleted.
			keyStoreServer.deleteEntry(userName);
			FileOutputStream keyStoreServerOut = new FileOutputStream(fileKeystore_server);
			keyStoreServer.store(keyStoreServerOut, keyStorePassword.toCharArray());
			keyStoreServerOut.close();

			KeyStore trustkeyStoreServer = KeyStore.getInstance("JKS");
			trustkeyStoreServer.load(new FileInputStream(fileTruststore_server), keyStorePassword.toCharArray());
			trustkeyStoreServer.deleteEntry(userName);
			FileOutputStream trustOut = new FileOutputStream(fileTruststore_server);
			trustkeyStoreServer.store(trustOut, keyStorePassword.toCharArray());
			trustOut.close();

			// Failures in the BKS copies are ignored, so the JKS and BKS stores can differ
			// afterwards.
			try {
				KeyStore keyStoreServerBKS = KeyStore.getInstance("BKS", "BC");
				keyStoreServerBKS.load(new FileInputStream(fileKeystore_server + ".bks"), keyStorePassword.toCharArray());
				keyStoreServerBKS.deleteEntry(userName);
				FileOutputStream keyStoreServerOutBKS = new FileOutputStream(fileKeystore_server + ".bks");
				keyStoreServerBKS.store(keyStoreServerOutBKS, keyStorePassword.toCharArray());
				keyStoreServerOutBKS.close();

				KeyStore trustkeyStoreServerBKS = KeyStore.getInstance("BKS", "BC");
				trustkeyStoreServerBKS.load(new FileInputStream(fileTruststore_server + ".bks"), keyStorePassword.toCharArray());
				trustkeyStoreServerBKS.deleteEntry(userName);
				FileOutputStream trustOutBKS = new FileOutputStream(fileTruststore_server + ".bks");
				trustkeyStoreServerBKS.store(trustOutBKS, keyStorePassword.toCharArray());
				trustOutBKS.close();
			} catch (Exception e) {
				// ignorieren
			}

		} catch (Exception ex) {
			sbLog.append("Exception deleting certificate for " + userName + ":\r\n" + ex + "\r\n");
			throw new Exception("Exception deleting certificate for " + userName + ":\r\n" + ex);
		}
		return sbLog.toString();

	}

	/**
	 * Loads the JKS CA store and returns the certificate of the CAKEYPAIR key entry, opened with
	 * keyStorePassword; a null path or any error gives null.
	 */
	private X509Certificate getCACertificate(String fileKeystore_ca) {

		X509Certificate caCert = null;
		if (fileKeystore_ca != null) {

			try {
				KeyStore keyStoreCA = KeyStore.getInstance("JKS");
				keyStoreCA.load(new FileInputStream(fileKeystore_ca), keyStorePassword.toCharArray());

				KeyStore.PrivateKeyEntry keyEnt = (KeyStore.PrivateKeyEntry) keyStoreCA.getEntry(CAKEYPAIR,
						new KeyStore.PasswordProtection(keyStorePassword.toCharArray()));
				caCert = (X509Certificate) keyEnt.getCertificate();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
		return caCert;
	}

	/**
	 * Rebuilds the CA key pair from the JKS store: the private key comes from the CAKEYPAIR entry
	 * and the public key from the first certificate of its chain. A null path or any error gives
	 * null.
	 */
	private KeyPair getCAKeyPair(String fileKeystore_ca) {

		KeyPair caKeyPair = null;
		if (fileKeystore_ca != null) {

			try {
				KeyStore keyStoreCA = KeyStore.getInstance("JKS");
				keyStoreCA.load(new FileInputStream(fileKeystore_ca), keyStorePassword.toCharArray());
				PrivateKey caPrivKey = (PrivateKey) keyStoreCA.getKey(CAKEYPAIR,
						keyStorePassword.toCharArray());
				java.security.cert.Certificate[] caCertKey = keyStoreCA.getCertificateChain(CAKEYPAIR);
				PublicKey caPubKey = caCertKey[0].getPublicKey();
				caKeyPair = new KeyPair(caPubKey, caPrivKey);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
		return caKeyPair;
	}

	/**
	 * Same as getCACertificate but reads the BKS format through the Bouncy Castle provider.
	 */
	private X509Certificate getCACertificateBKS(String fileKeystore_ca) {

		X509Certificate caCert = null;
		if (fileKeystore_ca != null) {

			try {
				KeyStore keyStoreCA = KeyStore.getInstance("BKS", "BC");
				keyStoreCA.load(new FileInputStream(fileKeystore_ca), keyStorePassword.toCharArray());

				KeyStore.PrivateKeyEntry keyEnt = (KeyStore.PrivateKeyEntry) keyStoreCA.getEntry(CAKEYPAIR,
						new KeyStore.PasswordProtection(keyStorePassword.toCharArray()));
				caCert = (X509Certificate) keyEnt.getCertificate();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
		return caCert;
	}

	/**
	 * Same as getCAKeyPair but reads the BKS format through the Bouncy Castle provider.
	 */
	private KeyPair getCAKeyPairBKS(String fileKeystore_ca) {

		KeyPair caKeyPair = null;
		if (fileKeystore_ca != null) {

			try {
				KeyStore keyStoreCA = KeyStore.getInstance("BKS", "BC");
				keyStoreCA.load(new FileInputStream(fileKeystore_ca), keyStorePassword.toCharArray());
				PrivateKey caPrivKey = (PrivateKey) keyStoreCA.getKey(CAKEYPAIR,
						keyStorePassword.toCharArray());
				java.security.cert.Certificate[] caCertKey = keyStoreCA.getCertificateChain(CAKEYPAIR);
				PublicKey caPubKey = caCertKey[0].getPublicKey();
				caKeyPair = new KeyPair(caPubKey, caPrivKey);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
		return caKeyPair;
	}

	/**
	 * Builds a new CA identity from fixed placeholder values each time, with one new ObjectId
	 * shared by the record, its organisation and its employee. A null password falls back to
	 * keyStorePassword.
	 */
	public CertificateData getCACertificateData(String password) {

		CertificateData root = new CertificateData();

		ObjectId _id = new ObjectId();

		root.set_id(_id);
		root.setCity("Sampletown");
		root.setCountry("NRW");
		root.setDomain("www.certauthority.example");

		Organisation organisation = new Organisation();

		organisation.set_id(_id);
		organisation.setDomain(root.getDomain());
		organisation.setName("Sample Certificate Authority");
		root.setOrganisation(organisation);
		BusinessUnit businessUnit = new BusinessUnit();
		businessUnit.setDomain(root.getDomain());

		// The business unit receives only the domain.
		root.addBusinessUnit(businessUnit);

		Employee employee = new Employee();
		employee.set_id(_id);
		employee.setDomain(root.getDomain());
		employee.setEmailAddress("support@certauthority.example");
		employee.setFirstName("ExsoFlow");
		employee.setLastName("Webservice");
		root.setEmployee(employee);

		if (password != null) {
			root.setPassword(password.toCharArray());
		} else {
			root.setPassword(keyStorePassword.toCharArray());
		}

		return root;
	}

	/**
	 * Despite its name, returns the store password.
	 */
	public String getCacertificate() {
		return keyStorePassword;
	}

	/**
	 * Replaces the store password used for all later loads and writes.
	 */
	public void setCacertificate(String cacertificate) {
		this.keyStorePassword = cacertificate;
	}

	/**
	 * Generates an RSA key pair of the given size in bits with a new SecureRandom.
	 */
	private KeyPair createKeyPair(int algorithmSize) {
		KeyPairGenerator keyGen = null;
		try {
			keyGen = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e.getMessage());
		}
		keyGen.initialize(algorithmSize, new SecureRandom());
		return keyGen.generateKeyPair();
	}

	/**
	 * Splits the DN on commas, strips leading spaces from each part and returns the text after
	 * searchPattern in the last part that starts with it, with leading "=" removed; null if none
	 * matches. For "CN=Ann, O=Org" and "O" it returns "Org". Matching is by prefix only, so "C"
	 * also matches "CN=Ann" and yields "N=Ann", and values that contain commas are split apart.
	 */
	public static String dnHelper(String dn, String searchPattern) {

		String[] tokens = dn.split(",");
		String resultString = null;
		for (int i = 0; i < tokens.length; i++) {

			while (tokens[i].startsWith(" ")) {
				tokens[i] = tokens[i].substring(1);
			}

			if (tokens[i].startsWith(searchPattern)) {
				resultString = tokens[i].substring(searchPattern.length());

				while (resultString.startsWith("=")) {
					resultString = resultString.substring(1);
				}
			}
		}
		return resultString;
	}

	/**
	 * Normalises a common name for use as an alias: it lowercases first, then removes spaces,
	 * apostrophes and hyphens and transliterates umlauts, ß and accented e. For example "Büro
	 * Süd-Ost" becomes "buerosuedost". A null name throws at toLowerCase.
	 */
	public static String createCleanedCommonName(String commonName) {
		String newCommonName = commonName;

		// Lowercasing runs before the replacements.
		newCommonName = commonName.toLowerCase();
		newCommonName = newCommonName.replace(" ", "");
		newCommonName = newCommonName.replace("ä", "ae");
		newCommonName = newCommonName.replace("Ä", "Ae");
		newCommonName = newCommonName.replace("ö", "oe");
		newCommonName = newCommonName.replace("Ö", "Oe");

		newCommonName = newCommonName.replace("ü", "ue");
		newCommonName = newCommonName.replace("Ü", "Ue");

		newCommonName = newCommonName.replace("ß", "ss");
		newCommonName = newCommonName.replace("'", "");
		newCommonName = newCommonName.replace("-", "");
		newCommonName = newCommonName.replace("é", "e");
		newCommonName = newCommonName.replace("è", "e");
		newCommonName = newCommonName.replace("ê", "e");

		return newCommonName;
	}
}
