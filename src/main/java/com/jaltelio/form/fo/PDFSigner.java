/*
 * Signs a PDF file with a detached PKCS#7 signature through PDFBox and BouncyCastle. The
 * constructor loads the private key and certificate from the given certificate data. signPDF
 * copies the source into the output file, adds a signature dictionary, and saves incrementally.
 * During that save PDFBox calls back sign(), which uses the stored key and certificate to build
 * the CMS bytes. So the constructor has to load both before any signing happens.
 */
package com.jaltelio.form.fo;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.transport.certificate.CMSTypedDataInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.exceptions.SignatureException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * Signiert PDF Dateien mit PDFBox und BouncyCastle.
 */
public class PDFSigner implements SignatureInterface
{
	// for signing
	private static BouncyCastleProvider provider = new BouncyCastleProvider();
	/**
	 * Set once by the constructor and read by sign() on each PDFBox callback.
	 */
	private PrivateKey privKey;
	private X509Certificate cert;
	/**
	 * Stay null when the constructor gets null data, and signPDF then sets no name, contact or
	 * location.
	 */
	private Employee employee = null;
	private CertificateData certificateData = null;

	/**
	 * Constructor Methode
	 *
	 * @param certificateData
	 */
	public PDFSigner(CertificateData certificateData)
	{
		if (certificateData != null)
		{
			this.certificateData = certificateData;
			this.employee = certificateData.getEmployee();
		}

		// Any failure while loading key or certificate is printed, not thrown, so construction
		// still succeeds.
		try
		{
			X509SignDocument signDoc = new X509SignDocument(certificateData.getDomain());
			signDoc.setCertificateData(certificateData);
			this.cert = signDoc.getCertOfKeyUser();
			this.privKey = signDoc.getPrivateKey();
			KeyStore keystore = signDoc.getKeystore();
			String cleanedCommonName = ExsoCertificateUtils.createCleanedCommonName(employee.getCN());
			// Replaces the certificate taken from signDoc with the keystore entry stored under the
			// employee's cleaned common name; sign() embeds this one.
			cert = (X509Certificate)keystore.getCertificate(cleanedCommonName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Signiert die PDF Datei
	 *
	 * @param document
	 * @param outputDocument
	 * @param sbDebug
	 * @throws IOException
	 * @throws COSVisitorException
	 * @throws SignatureException
	 */
	public File signPDF(File document, File outputDocument, StringBuffer sbDebug) throws IOException, COSVisitorException, SignatureException
	{
		int c;
		byte[] buffer = new byte[8192];
		if (document == null || !document.exists())
		{
			new RuntimeException("");
		}

		// FileInputStream
		FileInputStream fis = new FileInputStream(document);
		FileOutputStream fos = null;
		PDDocument doc = null;
		try
		{

		// FileOutputStream
		fos = new FileOutputStream(outputDocument);
		// The caller must pass a non-null buffer, since each step appends a progress line to it.
		sbDebug.append("InputStream und OutputStream initialisiert\r\n");

		// inhalt von inputStream
		while ((c = fis.read(buffer)) != -1)
		{
			fos.write(buffer, 0, c);
		}
		fis.close();

		// neue InputStream nach output
		fis = new FileInputStream(outputDocument);
		sbDebug.append("InputStream und OutputStream scharf\r\n");

		// PDF neu laden
		doc = PDDocument.load(document);
		sbDebug.append(document.getAbsolutePath() + " geladen\r\n");

		// signatur
		PDSignature signature = new PDSignature();
		signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
		signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);

		// some data
		if (employee != null)
		{
			signature.setName(employee.toString());
			if (employee.getEmailAddress() != null)
				signature.setContactInfo(employee.getEmailAddress());

			// build location from the certificate data.
			String location = new String();
			String city = certificateData.getCity();
			String country = certificateData.getCountry();
			if (city != null)
			{
				location += city;
				if (country != null)
				{
					location += ", ";
				}
			}
			if (country != null)
			{
				location += country;
			}

			if (location != null && location.length() > 0)
				signature.setLocation(location);
		}
		signature.setReason("Export aus ExsoForm");
		signature.setSignDate(Calendar.getInstance());
		sbDebug.append("Signatur fertig befüllt.\r\n");

		// signature dem document hinzufügen.
		doc.addSignature(signature, this);
		sbDebug.append("Signatur zum PDF-Dokument hinzugefügt,\r\n");

		sbDebug.append("speichere inkrementell " + document.getAbsolutePath() + " nach " + outputDocument.getAbsolutePath() + ".\r\n");
		// If either file or stream is missing, the save is skipped and only logged, yet the method
		// still appends the saved message and returns the output file.
		if (!document.exists() || !outputDocument.exists())
		{
			sbDebug.append("InputFile or OutputFile does not exist.\r\n");
		}
		else
		{
			if (fis == null || fos == null)
			{
				sbDebug.append("FileInputStream or FileOutputStream is null.\r\n");
			}
			else
			{
				// document speichern.
				try
				{
					// Save failures are logged to sbDebug and rethrown to the caller.
					// fis and fos are closed in the finally block below.
					doc.saveIncremental(fis, fos);
				}
				catch (IOException ioException)
				{
					sbDebug.append("IOException: " + ioException + "\r\n");
					throw ioException;
				}
				catch (COSVisitorException visitorException)
				{
					sbDebug.append("COSVisitorException: " + visitorException + "\r\n");
					throw visitorException;
				}
				catch (Exception ex)
				{
					sbDebug.append("other Exception: " + ex + "\r\n");
					// Wraps any other exception in an IOException so that only the declared
					// exception types reach the caller.
					throw new IOException(ex);
				}
			}
		}
		sbDebug.append("PDF-Dokument gespeichert.\r\n");
		}
		finally
		{
			// fis here is the second stream, opened on the output copy; the first one was already
			// closed after the copy.
			fis.close();
			if (fos != null)
				fos.close();
			if (doc != null)
				doc.close();
		}

		return outputDocument;
	}

	/**
	 * Signs the given content.
	 *
	 * @param content					Content to sign.
	 */
	@SuppressWarnings("deprecation")
	public byte[] sign(InputStream content) throws SignatureException, IOException
	{
		try
		{
			BouncyCastleProvider BC = new BouncyCastleProvider();

			// The store holds only the signer certificate, so the signature embeds just that one
			// certificate.
			Store certStore = new JcaCertStore(Collections.singletonList(cert));
			CMSTypedDataInputStream input = new CMSTypedDataInputStream(content);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

			// build signature
			ContentSigner sha512Signer = new JcaContentSignerBuilder("SHA256WithRSA").setProvider(BC).build(privKey);
			// The signer info names the certificate through its encoded form and pairs it with the
			// RSA over SHA-256 signer.
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(sha512Signer, new X509CertificateHolder(cert.getEncoded())));
			gen.addCertificates(certStore);
			// Passing false leaves the content out of the CMS structure, giving the detached form
			// that matches the subfilter set in signPDF.
			CMSSignedData signedData = gen.generate(input, false);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DEROutputStream dos = new DEROutputStream(baos);
			// Returns the DER encoding of the CMS ContentInfo, which PDFBox writes into the
			// signature's contents.
			dos.writeObject(signedData.toASN1Structure());
			return baos.toByteArray();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure is printed and rethrown instead of returning signature bytes.
			throw new IOException(e);
		}
	}
}
