/*
 * Checks the CMS signatures embedded in a signed PDF file and reports one integer state. The
 * public methods load the file with PDFBox, read each signature's Contents and the bytes it
 * covers, and hand both to validate, which rebuilds the CMS structure with Bouncy Castle and
 * verifies every signer. The file and an optional certificate live in fields, so they must be set
 * before the no-argument validateLastSignature or validateAll runs. Any exception on the way
 * becomes VALSTATE_CORRUPT.
 */
package com.jaltelio.form.fo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;

public class SignatureValidator {

	/**
	 * Result codes. Every failure path returns 0. A signer verified by its embedded certificate
	 * gives 1, and one verified by the certificate held in this object gives 2.
	 */
	public static int VALSTATE_CORRUPT = 0;
	public static int VALSTATE_SELF_VALID = 1;
	public static int VALSTATE_OWN_CERT_VALID = 2;
	public static int VALSTATE_EXT_CERT_VALID = 3; 
	
	/**
	 * One provider instance, shared by all validators, for converting certificates and building
	 * verifiers.
	 */
	private static BouncyCastleProvider provider = new BouncyCastleProvider();

	File data = null;
	/**
	 * When null, signers are judged only by their embedded certificates; when set, validate tries
	 * it first.
	 */
	X509Certificate cert = null;
	
	public SignatureValidator(){		
	}
	public SignatureValidator(File data){
		this.data = data;
	}
	public SignatureValidator(File data,X509Certificate cert){
		this.data = data;
		this.cert = cert;
	}
	
	/**
	 * The argument is stored in the field, so later no-argument calls reuse it; the certificate
	 * field keeps whatever it held before.
	 */
	public int validateLastSignature(File data) {
		this.data = data;
		return validateLastSignature();
	}

	public int validateLastSignature(File data, X509Certificate cert) {
		this.data = data;
		this.cert = cert;
		return validateLastSignature();
	}

	/**
	 * Only the signature from getLastSignatureDictionary is checked. A file with no signature or
	 * one that cannot be read ends in an exception, so the result is VALSTATE_CORRUPT.
	 */
	public int validateLastSignature() {
		FileInputStream fis = null;
		PDDocument doc = null;
		try {
			fis = new FileInputStream(data);
			doc = PDDocument.load(data);
			// data_bytes holds the signature's Contents, which is the CMS blob; sign_bytes below
			// holds the signed bytes.
			byte[] data_bytes = doc.getLastSignatureDictionary().getContents(fis);
			// The first read consumes the stream, so a fresh stream is opened and the second read
			// starts again at the beginning of the file.
			fis.close();
			fis = new FileInputStream(data);
			byte[] sign_bytes = doc.getLastSignatureDictionary().getSignedContent(fis);
			return validate(data_bytes, sign_bytes);
		} catch (Exception e) {
			return VALSTATE_CORRUPT;
		} finally {
			closeQuietly(fis, doc);
		}
	}

	/**
	 * Each close has its own try, so a failure on the stream still lets the document close.
	 */
	private static void closeQuietly(FileInputStream fis, PDDocument doc) {
		try {
			if (fis != null) fis.close();
		} catch (IOException e) {
		}
		try {
			if (doc != null) doc.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Verifies every signer, with sign_bytes as the detached content. The last signer's state
	 * wins, but a failed embedded-certificate check returns VALSTATE_CORRUPT at once. If there are
	 * no signers the result is 0. Example: cert is set, and a signer fails against cert but passes
	 * against its embedded certificate; state ends at 1, not 2.
	 */
	private int validate(byte[] data_bytes, byte[] sign_bytes ) {
		int state = 0;
		try {
			CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(sign_bytes), data_bytes);
			Store store = signedData.getCertificates();
			SignerInformationStore signers = signedData.getSignerInfos();
			Collection<SignerInformation> c = signers.getSigners();

			Iterator<SignerInformation> it = c.iterator();
			while (it.hasNext()) {
				SignerInformation signer = it.next();

				// The first store certificate matching the signer's SID is used. If none matches,
				// next() throws and the catch returns VALSTATE_CORRUPT.
				if ( cert == null ) {
					Collection certCollection = store.getMatches(signer.getSID());
					Iterator certIt = certCollection.iterator();

					X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
					X509Certificate certFromSignedData = new JcaX509CertificateConverter().setProvider(provider)
							.getCertificate(certHolder);
					
					if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(certFromSignedData)))
						state = VALSTATE_SELF_VALID;
					else {
						/* no further examination needed */
						return VALSTATE_CORRUPT;
					}
					continue;
				}
				if ( signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(cert))){
					state = VALSTATE_OWN_CERT_VALID;
					continue;
				
				}
				
				// Fallback when the supplied certificate fails: the signer is judged by its
				// embedded certificate, the same way as in the null branch.
				Collection certCollection = store.getMatches(signer.getSID());
				Iterator certIt = certCollection.iterator();

				X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
				X509Certificate certFromSignedData = new JcaX509CertificateConverter().setProvider(provider)
						.getCertificate(certHolder);
				
				if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(certFromSignedData)))
					state = VALSTATE_SELF_VALID;
				else {
					/* no further examination needed */
					return VALSTATE_CORRUPT;
				}
			}
			return state;
		} catch (Exception e) {
			return VALSTATE_CORRUPT;
		}
	}

	public File getData() {
		return data;
	}

	public void setData(File data) {
		this.data = data;
	}

	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}
	/**
	 * Prints the name, modification time and parsed certificates of each signature field in the
	 * AcroForm; the printing does not change the result. Then validates every signature
	 * dictionary, returns at the first VALSTATE_CORRUPT, and otherwise returns the last state.
	 * With no signatures the result is 0, and a missing root, AcroForm or Fields entry ends as
	 * VALSTATE_CORRUPT.
	 */
	public int validateAll() {
		int state = 0;
		FileInputStream fis = null;
		PDDocument doc = null;
		try {
			fis = new FileInputStream(data);
			 doc = PDDocument.load(data);
		        
		        COSDictionary trailer = doc.getDocument().getTrailer();
		        
		        COSDictionary root =(COSDictionary)trailer.getDictionaryObject( COSName.ROOT );
		        COSDictionary acroForm = (COSDictionary)root.getDictionaryObject(COSName.ACRO_FORM);
		        
		        COSArray fields = (COSArray)acroForm.getDictionaryObject(COSName.FIELDS);
		        for (int i=0; i<fields.size(); i++)
		        {
		          COSDictionary field = (COSDictionary)fields.getObject(i);
		          
		          String type = field.getNameAsString("FT");
		          
		          if ("Sig".equals(type))
		          {
		            // This local cert is the signature dictionary; validate still reads the
		            // certificate field.
		            COSDictionary cert = (COSDictionary)field.getDictionaryObject(COSName.V);
		            if (cert != null)
		            {
		              System.out.println("Certificate found");
		              
		              System.out.println("Name="+cert.getDictionaryObject(COSName.NAME));
		              System.out.println("Modified="+cert.getDictionaryObject(COSName.M));
		                                          
		              COSName subFilter = (COSName)cert.getDictionaryObject(COSName.SUB_FILTER); 
		              // A missing SubFilter aborts the whole method, and the catch turns that into
		              // VALSTATE_CORRUPT.
		              if (subFilter == null)
		                throw new IOException("Missing subfilter for cert dictionary");
		                            
		              if ( subFilter.getName().equals("adbe.x509.rsa_sha1") )
	                  {
	                    COSString certString = (COSString)cert.getDictionaryObject(COSName.getPDFName("Cert"));
	                    byte[] certData = certString.getBytes();	     

	                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
	                    ByteArrayInputStream certStream = new ByteArrayInputStream(certData);
	                    Collection<? extends Certificate> certs = factory.generateCertificates(certStream);
	                    System.out.println("certs="+certs);
	                  }
		            	else if ( subFilter.getName().equals("adbe.pkcs7.detached") )
	                  {
	                    COSString certString = (COSString)cert.getDictionaryObject(COSName.CONTENTS);
	                    byte[] certData = certString.getBytes();
	                    
	                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
	                    ByteArrayInputStream certStream = new ByteArrayInputStream(certData);
	                    Collection<? extends Certificate> certs = factory.generateCertificates(certStream);
	                    System.out.println("certs="+certs);
	                  }	                
		                else
		                {
		                  System.err.println("Unknown certificate type:" + subFilter);
		                }                
		            }
		            else
		            {
		              System.out.println("Signature found, but no certificate");
		            }
		          }
		        }
		        
		        List<PDSignature> sigs = doc.getSignatureDictionaries();
		        Iterator<PDSignature> itSig = sigs.iterator();
		        while ( itSig.hasNext()) {
		        	PDSignature sig = itSig.next();
		        	// The stream from the start is closed and a new one is opened for each read,
		        	// so every read begins at the start of the file.
		        	fis.close();
		        	fis = new FileInputStream(data);
		        	byte[] data_bytes = sig.getContents(fis);
					fis.close();
					fis = new FileInputStream(data);
					byte[] sign_bytes = sig.getSignedContent(fis);
					state = validate(data_bytes, sign_bytes);
					if (state == VALSTATE_CORRUPT)
						return state;
		        }
		        
			return state;
		} catch (Exception e) {
			return VALSTATE_CORRUPT;
		} finally {
			closeQuietly(fis, doc);
		}
	}

}
