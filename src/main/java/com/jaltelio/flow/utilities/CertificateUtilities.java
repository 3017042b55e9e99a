package com.jaltelio.flow.utilities;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;

import org.w3c.dom.Document;

public class CertificateUtilities {

	private static CertificateUtilities instance=null;

	/**
	 * Created lazily. Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized CertificateUtilities getInstance() {
		if(instance==null) {
			instance=new CertificateUtilities();
		}
		return instance;
	}

	/**
	 * Appends an XML-DSig signature (RSA-SHA256, certificate in KeyInfo) to the root element of the
	 * document. The reference covers the root element the signature stands in, so it stays valid
	 * when the element is later copied into a larger document (IndexObjectCreator checks it there).
	 */
	public Document signDocument(Document document, X509Certificate certificate, PrivateKey privateKey) throws Exception {
		XMLSignatureFactory fac=XMLSignatureFactory.getInstance("DOM");
		// Removes the Signature element itself from the digested content. It must come before the
		// filter, which finds the Signature through here().
		Transform enveloped=fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec)null);
		// A node is kept only if the parent of the Signature is among its ancestors-or-self. The
		// union then adds nothing to the count. This narrows the whole-document reference to the
		// element that holds the signature.
		Transform ownElement=fac.newTransform(Transform.XPATH, new XPathFilterParameterSpec(
				"count(ancestor-or-self::node() | here()/ancestor::*[local-name()='Signature'][1]/..) = count(ancestor-or-self::node())"));
		// Exclusive canonicalization leaves out namespace declarations that the signed content
		// does not use. A surrounding document therefore cannot change the digest.
		Transform c14n=fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec)null);
		// The empty URI means the whole document, before the transforms narrow it.
		Reference ref=fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
				Arrays.asList(enveloped, ownElement, c14n), null, null);
		SignedInfo signedInfo=fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec)null),
				fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				Collections.singletonList(ref));
		KeyInfoFactory kif=fac.getKeyInfoFactory();
		KeyInfo keyInfo=kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(certificate))));
		// Writes the namespace declarations out, so that the signed form is the one read back from a file.
		document.normalizeDocument();
		// The signature is appended as the last child of the document element. The document is
		// changed in place and returned.
		DOMSignContext signContext=new DOMSignContext(privateKey, document.getDocumentElement());
		XMLSignature signature=fac.newXMLSignature(signedInfo, keyInfo);
		signature.sign(signContext);
		return document;
	}
}
