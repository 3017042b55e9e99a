package com.jaltelio.flow.model;

import java.util.Date;

/**
 * Plain holder for a client session. Times are stored as epoch milliseconds.
 */
public class SessionInfo
{
    /** the product name to know with which client this session has been created */
    private String                productName                 = null;

    /** the uid of the session */
    private String                sessionUID                  = null;

    /** mac address of the client */
    private String                macAddress                  = null;

    /** common name of the user of this session */
    private String                cn                          = null;

    /** who is the user logged in at this client OS*/
    private String                osUser                      = null;

    /** When has this session been started */
    private long                  loginTime                   = 0;

    /** time of the last user action */
    private long                  lastActionTime              = 0;

    /** Sometimes product version is of interest - so also here */
    private String                productVersion              = null;

    /** Sometimes we need to have the path of user on client */
    private String                pathUser                    = null;


    /**
     * Store the product name
     *
     * @param   productName The tool of choice
     */
    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    /**
     * get the stored tool
     *
     * @return the toolname
     */
    public String getProductName()
    {
        return productName;
    }


    /**
     * Store the session-wide unique identifier
     *
     * @param   sessionUID The UID
     */
    public void setSessionUID(String sessionUID)
    {
        this.sessionUID = sessionUID;
    }

    /**
     * get the UID of the session
     *
     * @return the uid
     */
    public String getSessionUID()
    {
        return sessionUID;
    }


    /**
     * Store the mac address
     * @param   macAddress the mac address of the client
     */
    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }


    /**
     * get the mac-address given from the client
     * @return the mac address as string
     */
    public String getMacAddress()
    {
        return macAddress;
    }


    /**
     * Store the common name for this session
     *
     * @param   cn a name of the user
     */
    public void setCN(String cn)
    {
        this.cn = cn;
    }


    /**
     * get the commonName as string again
     * @return common name
     */
    public String getCN()
    {
        return cn;
    }

    /**
     * Store the username of the current client operating system
     *
     * @param   osUser the user as string
     */
    public void setOsUser(String osUser)
    {
        this.osUser = osUser;
    }

    /**
     * get the current user
     * @return the user as string, e.g.dbo
     */
    public String getOsUser()
    {
        return osUser;
    }

    /**
     * Update this entry with the time when the login has been done
     * @param loginTime login time
     */
    public void setLoginTime(Date loginTime)
    {
        // Throws NullPointerException on null. Only the millisecond value is kept.
        this.loginTime = loginTime.getTime();
    }

    /**
     * get the login time from
     *
     * @return loginTime date
     */
    public Date getLoginTime()
    {
        // A new Date on each call, so callers cannot change the stored time.
        return new Date(loginTime);
    }

    /**
     * Store the system time of the last activity of the user of this clienttool
     *
     * @param lastActionTime time of the last user activity
     */
    public void setLastActionTime(Date lastActionTime)
    {
        // Throws NullPointerException on null. Overwrites the previous value with no ordering
        // check.
        this.lastActionTime = lastActionTime.getTime();
    }

    /**
     * get the acion time
     *
     * @return the time when the last action has been done
     */
    public Date getLastActionTime()
    {
        return new Date(lastActionTime);
    }

    /**
     * Here a product version can be stored
     *
     * @param productVersion as string
     */
    public void setProductVersion(String productVersion)
    {
        this.productVersion = productVersion;
    }

    /**
     * The counterpart get the stored product version
     *
     * @return the stored product version
     */
    public String getProductVersion()
    {
        return productVersion;
    }

    /**
     * get path of user
     *
     * @return return the stored path of user
     */
    public String getPathUser()
    {
        return pathUser;
    }

    /**
     * set path of user
     *
     * @param   pathUser set path of user
     */
    public void setPathUser(String pathUser)
    {
        this.pathUser = pathUser;
    }

}
