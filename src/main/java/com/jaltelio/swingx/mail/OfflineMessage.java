/*
 * Holds one mail message's sender, subject, sent date, content and content type as plain fields.
 * Each starts null and is set and read through getters and setters with no checks.
 */
package com.jaltelio.swingx.mail;

import java.util.Date;

public class OfflineMessage {

    protected String sFromAddress = null;
    protected String sSubject = null;
    protected Date sentDate = null;
    /**
     * The content is typed as Object and kept beside a separate content type string; nothing in
     * this class checks that the two agree.
     */
    protected Object oContent = null;
    protected String sContentType = null;


    public OfflineMessage() {

    }

    public void setFromAddress(String sFromAddress) {
        this.sFromAddress = sFromAddress;
    }

    public String getFromAddress() {
        return sFromAddress;
    }

    public void setSubject(String sSubject) {
        this.sSubject = sSubject;
    }

    public String getSubject() {
        return sSubject;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setContentType(String sContentType) {
        this.sContentType = sContentType;
    }

    public String getContentType() {
        return sContentType;
    }

    public void setContent(Object oContent) {
        this.oContent = oContent;
    }

    public Object getContent() {
        return oContent;
    }

}
