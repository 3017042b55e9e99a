/*
 * Signs PDF files with a certificate and private key that are read from the server key store by
 * common name. The constructor loads both into fields once. signPDF copies the source file to the
 * target, attaches a signature dictionary and writes an incremental update, and PDFBox calls back
 * sign during that save. sign returns a DER-encoded detached CMS/PKCS#7 structure built with the
 * stored key and certificate. If the constructor fails, it only logs the error, so the fields can
 * still be null when signPDF or sign use them.
 */
package com.jaltelio.transport.certificate;

import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.utilities.LogUtilities;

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
 * PDF-Signierer für Exso-Server
 * 
 * verwendet ein X509-Zertifikat das im KeyStore (server) abgespeichert wird
 */
public class ServerPDFSigner implements SignatureInterface
{

	/**
	 * privater Schlüssel (aus KeyStore)
	 */
	private PrivateKey privKey;
	
	/**
	 * Zertifikat (aus KeyStore)
	 */
	private X509Certificate cert;
	
	/**
	 * Common Name des Zertifikats
	 */
	private String sCN = null;
		
	/**
	 * Konstruktor
	 * @param sCN - Common Name des Zertifikats
	 */
	public ServerPDFSigner(String sCN)
	{
		this.sCN = sCN;
		try
		{
			// The key store must be loaded before the alias is set and the certificate and key are
			// read, because each later call reads from that loaded store.
			X509SignDocument signDoc = new X509SignDocument();
			signDoc.initKeyStore();
			signDoc.setCN(sCN);
			cert = signDoc.getCertOfKeyUser();
			privKey = signDoc.getPrivateKey();
			KeyStore keystore = signDoc.getKeystore();
			// Replaces the certificate read just above with a direct lookup under the alias with
			// its spaces removed, so "Mail Server" becomes "MailServer".
			cert = (X509Certificate)keystore.getCertificate(sCN.replaceAll(" ", "").trim());
		}
		catch(Exception ex)
		{
			handleException(new StringBuffer(), ex);
		}
	}

	/**
	 * Dokument signieren
	 * 
	 * @param document - PDF-Dokument
	 * @param outputDocument - Zieldatei für das signierte Dokument
	 * @param sbDebug - Debug-Info
	 * @return File - signiertes PDF-Dokument
	 * @throws IOException
	 * @throws COSVisitorException
	 * @throws SignatureException
	 */
	public File signPDF(File document, File outputDocument, StringBuffer sbDebug) throws IOException, COSVisitorException, SignatureException
	{
	    // Copies the unsigned file into the target byte for byte first, and fos stays open at the
	    // end of those bytes for the save below.
	    byte[] buffer = new byte[8192];
	    if(document == null || !document.exists()) new RuntimeException("");
	    FileInputStream fis = new FileInputStream(document);
	    FileOutputStream fos = new FileOutputStream(outputDocument);
	    sbDebug.append("InputStream und OutputStream initialisiert\r\n");
	    int c;

	    while((c = fis.read(buffer)) != -1)
	    {
	        fos.write(buffer, 0, c);
	    }
	    fis.close();

	    // Reopens the just-written target; this stream and the still-open fos are the pair handed
	    // to saveIncremental.
	    fis = new FileInputStream(outputDocument);
	    sbDebug.append("InputStream und OutputStream scharf\r\n");
		//Dokument laden
	    PDDocument doc = PDDocument.load(document);
	    sbDebug.append(document.getAbsolutePath() + "geladen\r\n");
	    PDSignature signature = new PDSignature();
	    signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE); // default filter
	    // subfilter for basic and PAdES Part 2 signatures
	    signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
	    
	    // The subject DN is used only for the location; the signature name is the common name
	    // given to the constructor, not one read from the certificate.
	    String sDN = cert.getSubjectX500Principal().getName();
	    signature.setName(sCN);
	    // Location
	    String location = new String();
        // The location joins the DN's "S" and "C" values: with S "Hessen" and C "DE" it is
        // "Hessen, DE", with only one present it is that value, and with neither it stays the
        // empty string.
        String city = ExsoCertificateUtils.dnHelper(sDN, "S");
        String country = ExsoCertificateUtils.dnHelper(sDN, "C");
        
        if(city != null)
        {
        	location += city;
        	if(country != null)
        		location += ", ";
        }
        if(country != null)
        	location += country;
        
        if(location != null && location.length() > 0)
        	signature.setLocation(location);
        signature.setLocation(location);
	    signature.setReason("eMail-Versand");
        // the signing date, needed for valid signature
	    signature.setSignDate(Calendar.getInstance());
	    sbDebug.append("Signatur fertig befüllt.\r\n");
        // register signature dictionary and sign interface
	    doc.addSignature(signature, this);
	    // write incremental (only for signing purpose)
		try
		{
			// While saving, PDFBox calls sign on this object, because addSignature registered it
			// as the signature interface.
			doc.saveIncremental(fis, fos);
		}
		finally
		{
			// All three are closed whether or not the save throws.
			fis.close();
			fos.close();
			doc.close();
		}
		return outputDocument;
	}

	
	/**
	 * Called by PDFBox with the document bytes covered by the signature. It returns only the
	 * signature structure.
	 */
	@Override
	public byte[] sign(InputStream content) throws SignatureException, IOException
	{
		try
		{
			BouncyCastleProvider BC = new BouncyCastleProvider();
			
			//Zertifikatsspeicher erzeugen
			Store certStore = new JcaCertStore(Collections.singletonList(cert));
			CMSTypedDataInputStream input = new CMSTypedDataInputStream(content);
			//Generator erzeugen
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			 
			// Signs with SHA-256 and RSA, so the stored private key must be an RSA key; the signer
			// info names the stored certificate as the signer.
			ContentSigner sha512Signer = new JcaContentSignerBuilder("SHA256WithRSA").setProvider(BC).build(privKey);
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(sha512Signer, new X509CertificateHolder(cert.getEncoded())));
			
			gen.addCertificates(certStore);
			// Passing false leaves the content out of the result, which matches the detached
			// subfilter set in signPDF.
			CMSSignedData signedData = gen.generate(input, false);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DEROutputStream dos = new DEROutputStream(baos);
			dos.writeObject(signedData.toASN1Structure());
			return baos.toByteArray();
		}
		catch(Exception e)
		{
			// Any failure is printed and rethrown instead of returning signature bytes.
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	   //Fehlerbehandlung
    private void handleException(StringBuffer sbMessage, Exception ex)
    {
    	// Logs an error under job number 0: the exception message, then one CRLF-separated line
    	// per stack frame. Any failure while logging is silently dropped.
    	LogUtilities logUtilities = new LogUtilities();
    	try
    	{    		
    		LogEntry logEntry = new LogEntry();
	    	logEntry.setJobNr(0);
	    	logEntry.setJobName("PDF Signer");
	    	sbMessage.append(ex.getMessage());
	    	StackTraceElement[] stackTraceElement = ex.getStackTrace();
	    	for(int i=0;i<stackTraceElement.length;i++) sbMessage.append("\r\n" + stackTraceElement[i].toString());
	    	logEntry.setMessage(sbMessage.toString());
	    	logEntry.setState(LogEntry.STATE_ERROR);
	    	logUtilities.addLogEntry(logEntry);
    	}
    	catch(Exception e)
    	{
    	}
    }

}
