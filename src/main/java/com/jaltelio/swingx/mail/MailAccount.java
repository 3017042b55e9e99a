/*
 * Holds the settings of one mail account as plain fields with paired getters and setters:
 * protocol, server, account name, password, domain, authentication and SSL flags, a default folder
 * and a string-to-string filter map. No setter checks or copies its input, so each getter returns
 * exactly what was last set, or the field's initial value if nothing was set.
 */
package com.jaltelio.swingx.mail;

import java.util.HashMap;
import java.util.Map;

public class MailAccount {

    protected String sProtocol = null;
    protected String sMailServer = null;
    protected String sMailAccount = null;
    /**
     * The password is kept as the caller's own char array, so a caller that later clears or edits
     * that array changes what getMailPassword returns.
     */
    protected char[] cMailPassword = null;
    protected String sDomain = null;
    protected boolean useAuthentification = false;
    protected boolean useSSL = false;
    protected String defaultFolder = null;
    /**
     * Starts as an empty map, so getFilterMap returns a non-null map until setFilterMap replaces
     * it, and that call may store null here.
     */
    protected Map<String, String> filterMap = new HashMap<>();

    public MailAccount() {

    }

    public void setProtocol(String sProtocol) {
        this.sProtocol = sProtocol;
    }

    public String getProtocol() {
        return sProtocol;
    }

    public void setMailServer(String sMailServer) {
        this.sMailServer = sMailServer;
    }

    public String getMailServer() {
        return sMailServer;
    }

    public void setMailAccount(String sMailAccount) {
        this.sMailAccount = sMailAccount;
    }

    public String getMailAccount() {
        return sMailAccount;
    }

    public void setMailPassword(char[] cMailPassword) {
        this.cMailPassword = cMailPassword;
    }

    public char[] getMailPassword() {
        return cMailPassword;
    }

    public void setDomain(String sDomain) {
        this.sDomain = sDomain;
    }

    public String getDomain() {
        return sDomain;
    }

    public void setUseAuthentification(boolean useAuthentification) {
        this.useAuthentification = useAuthentification;
    }

    public boolean getUseAuthentification() {
        return useAuthentification;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public boolean getUseSSL() {
        return useSSL;
    }

    public void setDefaultFolder(String sDefaultFolder) {
        this.defaultFolder = sDefaultFolder;
    }

    public String getDefaultFolder() {
        return defaultFolder;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }

    public Map<String, String> getFilterMap() {
        return filterMap;
    }
}
