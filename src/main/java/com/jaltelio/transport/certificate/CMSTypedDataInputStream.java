package com.jaltelio.transport.certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedData;

/**
 * Zu signierender Inhalt aus einem InputStream
 * 
 * PDFBox übergibt beim Signieren die signierten Bereiche des PDF-Dokuments als Stream; der
 * CMSSignedDataGenerator liest ihn einmal über write()
 */
public class CMSTypedDataInputStream implements CMSTypedData
{
	//Inhalt
	private InputStream in;

	public CMSTypedDataInputStream(InputStream is)
	{
		in = is;
	}

	public ASN1ObjectIdentifier getContentType()
	{
		return CMSObjectIdentifiers.data;
	}

	public Object getContent()
	{
		return in;
	}

	/**
	 * Inhalt vollständig in den OutputStream schreiben, danach ist der Stream geschlossen
	 */
	public void write(OutputStream out) throws IOException, CMSException
	{
		byte[] buffer = new byte[8192];
		int read;
		while((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
		in.close();
	}
}
