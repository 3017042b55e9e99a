/*
 * Builds an X.509-style distinguished name string from a CertificateData record, and turns
 * '#'-prefixed hex values back into text. decodeCertificationData reads each subject part from the
 * record, falling back to "none" or a fixed default when a value is null or empty. It passes every
 * part through decodeField and joins them into comma-separated attribute=value pairs.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.CertificateData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class X509Subject
{
	/**
	 * Input must be non-null and non-empty, since charAt(0) is read first; plain values without a
	 * leading '#' come back unchanged.
	 */
	public static String decodeField(String codigo)
    {
		// '#' marks a hex-encoded DER value; skip the marker and the tag/length bytes
		if(codigo.charAt(0) == '#')
		{
			// For example "#0C03414243" becomes "414243", which fills three bytes 0x41, 0x42 and
			// 0x43; an odd trailing hex digit is dropped because the array holds length/2 bytes.
			codigo = codigo.substring(5);
			byte b[]=new byte[codigo.length()/2];
			for(int i=0; i<b.length; i++)
			{
				
				Integer tmpByte = Integer.decode("0x" + codigo.substring(0,2));
				b[i]=tmpByte.byteValue();
				// Each pass consumes two hex digits, so the next pass decodes the following byte.
				if(codigo.length()>=2)
					codigo=codigo.substring(2);
			}
			try {
				codigo = new String(b, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return (codigo);
    }
	
	public static String decodeCertificationData(CertificateData data) throws Exception
	{
		String decodeData = new String();
		String country = "none";
		String city = "none";
		String email = "none";
		String domain = "www.vendor.example"; 
		
		if(data.getCountry()!=null && !data.getCountry().equals(""))
		{
			country = data.getCountry();
		}
		if(data.getEmployee()!=null && data.getEmployee().getEmailAddress()!=null && !data.getEmployee().getEmailAddress().equals(""))
		{
			email = data.getEmployee().getEmailAddress();
		}
		if(data.getCity()!=null && !data.getCity().equals(""))
		{
			city = data.getCity();
		}
		if(data.getDomain()!=null && !data.getDomain().equals(""))
		{
			domain = data.getDomain();
		}
		String sOrganisation = "none";
		if(data.getOrganisation()!=null && data.getOrganisation().getName()!=null && !data.getOrganisation().getName().equals(""))
		{
			sOrganisation = data.getOrganisation().getName();
		}
		StringBuffer ouPart = new StringBuffer();
		ArrayList<BusinessUnit> businessUnitList = data.getBusinessUnits();
		// A null list yields a single "OU=none", while a non-null list with no named units adds no
		// OU pair at all; each named unit adds its own ", OU=" pair in list order.
		if(businessUnitList!=null)
		{
			Iterator<BusinessUnit> businessUnitIterator = businessUnitList.iterator();
			while(businessUnitIterator.hasNext())
			{
				BusinessUnit businessUnit = businessUnitIterator.next();
				String ouName=businessUnit.getName();
				if(ouName!=null && !ouName.equals(""))
				{
					ouPart.append(", OU="+X509Subject.decodeField(ouName));
				}
			}
		}
		else 
			ouPart.append(", OU=none");
		// This CN is used only when there is no employee; an employee without a common name gets
		// "none". An employee without a UID still gets "UID=none", although sUID never reaches the
		// output string.
		String sCN="ExsoFlow Domain Administrator";
		String sUID = "none";
		if(data.getEmployee()!=null)
		{
			sCN=data.getEmployee().getCN()!=null && !data.getEmployee().getCN().equals("") ? data.getEmployee().getCN() : "none";
			if(data.getEmployee().getUID()!=null)
				sUID = data.getEmployee().getUID().toString();
		}
		// The order of the output is fixed: C, ST, L, O, any OU pairs, CN, EmailAddress. Note that
		// ST carries the city and L carries the domain.
		decodeData = "C="+X509Subject.decodeField(country);
		decodeData += ", ST="+X509Subject.decodeField(city);
		decodeData += ", L="+X509Subject.decodeField(domain);
		decodeData += ", O="+X509Subject.decodeField(sOrganisation);
		decodeData += ouPart.toString(); 	
		decodeData += ", CN="+X509Subject.decodeField(sCN);
		decodeData += ", EmailAddress="+X509Subject.decodeField(email);
		return decodeData;
	}
}
