/*
 * Turns received mail messages into values the program can store: sender and recipient strings, a
 * body as HTML or plain text, a list of binary attachments, and an XML form of the whole message
 * made with XStream. All methods are static and share no state; each one takes the message and
 * reads its parts directly. For the body, the top-level MIME type picks a branch and a text part
 * is chosen as the HTML. Images are then embedded into that HTML as base64 data URIs, either from
 * cid-referenced parts or, for multipart/alternative, by downloading external http and https
 * images. The address and body getters print failures and rethrow them as a plain Exception whose
 * message carries the cause.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.BinaryAttachment;
import com.sun.mail.imap.IMAPBodyPart;
import com.sun.mail.util.BASE64DecoderStream;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MailMultiPartUtilities {

    /**
     * Only the first From address is returned, in the full form produced by toString; any failure,
     * such as an empty From list, is rethrown wrapped.
     */
    public static String getMailFrom(Message message) throws Exception {
        String emailFrom = null;

        try {
            Address[] fromAddresses = message.getFrom();
            emailFrom = fromAddresses[0].toString();
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
            throw (new Exception("Exception get E-Mail Adress :" + ex));
        }
        return emailFrom;
    }

    /**
     * Returns the To recipients joined by commas, or null when there are none; see getMailAddress.
     */
    public static String getMailTo(Message email) throws Exception {
        String listOfAddress = "";
        try {
            listOfAddress = getMailAddress(email.getRecipients(Message.RecipientType.TO));
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
            throw (new Exception("Exception Recipient To E-Mail Adress :" + ex));
        }
        return listOfAddress;
    }

    /**
     * Same as getMailTo, for the CC recipients.
     */
    public static String getMailCC(Message email) throws Exception {
        String listOfAddress = "";
        try {
            listOfAddress = getMailAddress(email.getRecipients(Message.RecipientType.CC));
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
            throw (new Exception("Exception Recipient CC E-Mail Adress :" + ex));
        }
        return listOfAddress;
    }

    /**
     * Returns null for a missing or empty array, or when the first entry is not an
     * InternetAddress. Otherwise each entry's bare address, without its display name, is appended
     * with a trailing comma, so two entries give "first,second" once the last comma is dropped. A
     * later entry that is not an InternetAddress throws ClassCastException, which is rethrown
     * wrapped.
     */
    private static String getMailAddress(Address[] address) throws Exception {
        String listOfAddress = "";
        try {
            if (address == null || address.length < 1) {
                return null;
            } else {
                if (!(address[0] instanceof javax.mail.internet.InternetAddress)) {
                    return null;
                }

                for (int i = 0; i < address.length; i++) {
                    javax.mail.internet.InternetAddress internetAddress = (javax.mail.internet.InternetAddress) address[i];
                    listOfAddress += internetAddress.getAddress() + ",";
                }
            }
            // drop the trailing comma
            if (listOfAddress.length() > 0) {
                listOfAddress = listOfAddress.substring(0, listOfAddress.length() - 1);
            }
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
            throw (new Exception("Exception E-Mail Adress :" + ex));
        }
        return listOfAddress;
    }

    /* prepare html to inlineImage show
     * 
     *    Multpart1
     *       String TextPart1
     *    	 Multpart2
     *      	String TextPart2        
     *       Multpart2 endPart Attachment
     *       inline Image1
     *       Attachment1
     *       Attachment2 
     */
    public static String getContentAsHTML(Message message) throws Exception {

        // Starts empty, so an unhandled MIME type, or a multipart without text parts, returns an
        // empty string.
        String content = "";

        try {
            System.out.println(message.getContentType());
            // Plain text is returned as it is, neither escaped nor wrapped in HTML.
            if (message.isMimeType("text/plain")) {
                content = (String) message.getContent();
            } else if (message.isMimeType("text/html")) {
                content = (String) message.getContent();
            } else if (message.isMimeType("multipart/related"))
            {
                System.out.println("Multipart");
                // Parts are handled in order: a nested multipart yields its last String part, a
                // String part replaces the content, and a base64 part is embedded into whatever
                // content exists at that point. An image part that comes before the text part is
                // therefore not embedded, and a String part after the images replaces the embedded
                // result.
                MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
                for (int i = 0; i < mimeMultipart.getCount(); i++) {
                    javax.mail.internet.MimeBodyPart iMAPBodyPart = (javax.mail.internet.MimeBodyPart) mimeMultipart.getBodyPart(i);
                    System.out.println(mimeMultipart.getBodyPart(i).getContent());
                    if (iMAPBodyPart.getContent() instanceof MimeMultipart) {
                        MimeMultipart innerMultipart = (MimeMultipart) mimeMultipart.getBodyPart(i).getContent();
                        for (int j = 0; j < innerMultipart.getCount(); j++) {
                            if (innerMultipart.getBodyPart(j).getContent() instanceof String) {
                                content = (String) innerMultipart.getBodyPart(j).getContent();
                            }
                        }
                    }

                    if (iMAPBodyPart.getContent() instanceof java.lang.String) {
                        content = (String) iMAPBodyPart.getContent();
                    }
                    if (iMAPBodyPart.getContent() instanceof com.sun.mail.util.BASE64DecoderStream) {
                        com.sun.mail.util.BASE64DecoderStream base64DecoderStream = (com.sun.mail.util.BASE64DecoderStream) iMAPBodyPart.getContent();
                        // The decoded bytes of the part are read whole and encoded again as base64
                        // for the data URI.
                        byte[] byteArray = IOUtils.toByteArray(base64DecoderStream);
                        byte[] encodeBase64 = org.apache.commons.codec.binary.Base64.encodeBase64(byteArray);
                        String imageBase64 = new String(encodeBase64, "UTF-8");
                        if (content.length() > 0) {
                            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content);
                            org.jsoup.select.Elements imgs = doc.select("img");
                            for (Element img : imgs) {
                                String srcSource = img.attr("src");
                                if (isSourceOf(srcSource, iMAPBodyPart)) {
                                    // The MIME type is the Content-Type up to the first semicolon,
                                    // so "image/png; name=a.png" gives data:image/png;base64,...
                                    String[] sourceType = iMAPBodyPart.getContentType().split(";");
                                    String nSource = "data:" + sourceType[0] + ";base64," + imageBase64;
                                    img.attr("src", nSource);
                                }
                            }
                            // jsoup serializes the whole parsed document, so a fragment comes back
                            // wrapped in html, head and body elements.
                            content = doc.toString();
                        }
                    }
                }
            } else if (message.isMimeType("multipart/mixed")) {
                System.out.println("Multipart");
                MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
                for (int i = 0; i < mimeMultipart.getCount(); i++) {
                    // In a mixed message, a String part not marked as an attachment becomes the
                    // body, and a later one overrides an earlier one.
                    if (mimeMultipart.getBodyPart(i).getContent() instanceof String && !javax.mail.Part.ATTACHMENT.equalsIgnoreCase(mimeMultipart.getBodyPart(i).getDisposition())) {
                        content = (String) mimeMultipart.getBodyPart(i).getContent();
                    }
                    if (mimeMultipart.getBodyPart(i).getContent() instanceof MimeMultipart) {
                        MimeMultipart innerMimeMultipart = (MimeMultipart) mimeMultipart.getBodyPart(i).getContent();
                        // Only the first part of the inner multipart is taken as text; if that
                        // part is itself a multipart, its last String part is used instead.
                        Object firstContent = innerMimeMultipart.getBodyPart(0).getContent();
                        if (firstContent instanceof String) {
                            content = (String) firstContent;
                        } else if (firstContent instanceof MimeMultipart) {
                            MimeMultipart nestedMultipart = (MimeMultipart) firstContent;
                            for (int k = 0; k < nestedMultipart.getCount(); k++) {
                                if (nestedMultipart.getBodyPart(k).getContent() instanceof String) {
                                    content = (String) nestedMultipart.getBodyPart(k).getContent();
                                }
                            }
                        }
                        // Base64 parts of the inner multipart are embedded into the chosen text
                        // the same way as for multipart/related; base64 parts that sit directly in
                        // the outer multipart are not embedded here.
                        for (int j = 0; j < innerMimeMultipart.getCount(); j++) {
                            if (innerMimeMultipart.getBodyPart(j).getContent() instanceof com.sun.mail.util.BASE64DecoderStream) {
                                com.sun.mail.util.BASE64DecoderStream base64DecoderStream = (com.sun.mail.util.BASE64DecoderStream) innerMimeMultipart.getBodyPart(j).getContent();
                                byte[] byteArray = IOUtils.toByteArray(base64DecoderStream);
                                byte[] encodeBase64 = org.apache.commons.codec.binary.Base64.encodeBase64(byteArray);
                                String imageBase64 = new String(encodeBase64, "UTF-8");
                                if (content.length() > 0) {
                                    org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content);
                                    org.jsoup.select.Elements imgs = doc.select("img");
                                    for (Element img : imgs) {
                                        String srcSource = img.attr("src");
                                        if (isSourceOf(srcSource, innerMimeMultipart.getBodyPart(j))) {
                                            String[] sourceType = innerMimeMultipart.getBodyPart(j).getContentType().split(";");
                                            String nSource = "data:" + sourceType[0] + ";base64," + imageBase64;
                                            img.attr("src", nSource);
                                        }

                                    }
                                    content = doc.toString();
                                }

                            }
                        }
                    }
                }
                
            } else if (message.isMimeType("multipart/alternative")) {

                MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
                System.out.println("Multipart count " + mimeMultipart.getCount());
                // The last String part wins, so with the usual plain-then-HTML order the HTML
                // alternative is used.
                for (int i = 0; i < mimeMultipart.getCount(); i++) {
                    if (mimeMultipart.getBodyPart(i).getContent() instanceof java.lang.String) {
                        content = (String) mimeMultipart.getBodyPart(i).getContent();
                    }

                }
                if (content.length() > 0) {
                    org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content);
                    org.jsoup.select.Elements imgs = doc.select("img");
                    for (Element img : imgs) {
                        String srcSource = img.attr("src");
                        // Only absolute http and https sources are fetched; cid, data and relative
                        // sources stay as they are.
                        if (!srcSource.toLowerCase().startsWith("http://") && !srcSource.toLowerCase().startsWith("https://")) {
                            continue;
                        }
                        java.net.URL url = new java.net.URL(srcSource);
                        // A host that resolves to any loopback, private, link-local, wildcard,
                        // multicast or unique-local address is skipped, and redirects are not
                        // followed.
                        if (isInternalHost(url.getHost())) {
                            continue;
                        }
                        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
                        connection.setInstanceFollowRedirects(false);
                        // Any response other than 200 leaves the src unchanged.
                        if (connection.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
                            continue;
                        }
                        InputStream is = connection.getInputStream();
                        byte[] bytes = IOUtils.toByteArray(is);
                        byte[] encodeBase64 = org.apache.commons.codec.binary.Base64.encodeBase64(bytes);
                        String imageBase64 = new String(encodeBase64, "UTF-8");
                        // The MIME subtype comes from the file extension of the URL and defaults
                        // to png; a path ending in logo.gif yields data:image/gif;base64,...
                        String ext = org.apache.commons.io.FilenameUtils.getExtension(srcSource);
                        if (ext == null || ext.length() == 0) {
                            ext = "png";
                        }
                        String nSource = "data:image/" + ext + ";base64," + imageBase64;
                        img.attr("src", nSource);

                    }
                    content = doc.toString();
                }

            }
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
            throw (new Exception("Exception E-Mail Content :" + ex));
        }
        return content;
    }

    public static String getContentAsPlaintext(Message message) throws Exception {
        // Strips all markup from the HTML body, leaving jsoup's whitespace-normalised text.
        return Jsoup.parse(getContentAsHTML(message)).text();
    }

    // an image source "cid:..." names its part by the part's file name or by its Content-ID
    private static boolean isSourceOf(String srcSource, javax.mail.Part part) throws MessagingException {
        // Angle brackets around the Content-ID value are removed, so "<part1>" matches the src
        // "cid:part1".
        String[] contentIds = part.getHeader("Content-ID");
        String contentId = contentIds == null ? "" : contentIds[0].trim().replaceAll("^<|>$", "");
        return srcSource.startsWith("cid:" + part.getFileName()) || (contentId.length() > 0 && srcSource.equals("cid:" + contentId));
    }

    private static boolean isInternalHost(String host) throws java.net.UnknownHostException {
        // Every resolved address is checked, so a name with one public and one internal address
        // counts as internal; a host that cannot be resolved throws UnknownHostException.
        for (java.net.InetAddress address : java.net.InetAddress.getAllByName(host)) {
            if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                    || address.isAnyLocalAddress() || address.isMulticastAddress()
                    || (address instanceof java.net.Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
                return true;
            }
        }
        return false;
    }

    //prepare attachments


    public static java.util.List<com.jaltelio.form.model.BinaryAttachment> getMailAttachments(Message message) throws FileNotFoundException, IOException, MessagingException {
        // Always returns a list, which stays empty unless the top-level type is multipart/mixed;
        // nested multiparts are not searched.
        java.util.List<com.jaltelio.form.model.BinaryAttachment> mailAttachments = new java.util.ArrayList<com.jaltelio.form.model.BinaryAttachment>();
        if (message.isMimeType("multipart/mixed") && message.getContent() instanceof MimeMultipart) {
            MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();

            for (int i = 0; i < mimeMultipart.getCount(); i++) {
                // A part counts as an attachment if its content is a base64 stream or its
                // disposition says attachment, so an inline base64 image is included too.
                if (mimeMultipart.getBodyPart(i).getContent() instanceof com.sun.mail.util.BASE64DecoderStream
                        || javax.mail.Part.ATTACHMENT.equalsIgnoreCase(mimeMultipart.getBodyPart(i).getDisposition())) {
                    String fileName = mimeMultipart.getBodyPart(i).getFileName();
                    InputStream inputStream = mimeMultipart.getBodyPart(i).getInputStream();
                    
                    // getInputStream yields the decoded bytes, which are read fully into memory.
                    byte[] bytes = IOUtils.toByteArray(inputStream);
                  
                    com.jaltelio.form.model.BinaryAttachment tempBinaryAttachment = new com.jaltelio.form.model.BinaryAttachment();
                    // Each attachment is stored with type 5, its file name, and its byte array as
                    // the value.
                    tempBinaryAttachment.setType(5);
                    tempBinaryAttachment.setFileName(fileName);
                    tempBinaryAttachment.addValue(bytes);
                    mailAttachments.add(tempBinaryAttachment);
                    
                }
            }
            
            
        }
        return mailAttachments;
    }
    
    public static String messageToXML(Message message)
    {
    	// Serializes the whole message object graph, with Message aliased as the root element name
    	// and the Void types denied. The XML is built twice, once for the console print and once
    	// for the return value.
    	XStream xstream = new XStream();
    	xstream.denyTypes(new Class[]{Void.TYPE, Void.class});
    	xstream.alias("Message", javax.mail.Message.class);
    	System.out.println(xstream.toXML(message));
    	return xstream.toXML(message);
    }
    
    public static Message xmlToMessage(String objXML)
    {
    	// Deserialization starts from no permitted types and then allows null, primitives, arrays,
    	// String, Date, any Collection or Map, and classes under the mail and activation packages;
    	// XStream rejects any other type found in the XML. The result is cast to Message, so XML
    	// whose root is another allowed type throws ClassCastException.
    	com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream(new com.thoughtworks.xstream.io.xml.DomDriver());
    	xstream.addPermission(NoTypePermission.NONE);
    	xstream.addPermission(NullPermission.NULL);
    	xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    	xstream.addPermission(ArrayTypePermission.ARRAYS);
    	xstream.allowTypes(new Class[]{String.class, java.util.Date.class});
    	xstream.allowTypeHierarchy(java.util.Collection.class);
    	xstream.allowTypeHierarchy(java.util.Map.class);
    	xstream.allowTypesByWildcard(new String[]{"javax.mail.**", "com.sun.mail.**", "javax.activation.**"});
    	xstream.alias("Message", javax.mail.Message.class);
    	return (Message) xstream.fromXML(objXML);
    }
}
