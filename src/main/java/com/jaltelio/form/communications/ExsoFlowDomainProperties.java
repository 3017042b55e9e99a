/*
 * Holds the connection state and the signed-in identity data of one domain as plain fields with
 * setters and getters. Connection fields such as server info, status, compression, rendering flag,
 * version, last check, statistics and address choice stay put when clearPersonality drops the
 * identity fields: personality, certificate, certificate data, signature info and session info.
 * Signature info is handed out only as a clone. clone builds a new instance by feeding getters
 * into setters.
 */
package com.jaltelio.form.communications;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.utilities.ConnectionStatistics;

import java.security.cert.X509Certificate;

public class ExsoFlowDomainProperties implements Cloneable
{
	private String domainName = null;
	private ExsoFlowServerInfo serverInfo = null;
	
	private String currentPersonality = null;
	/**
	 * Starts at 0, the value of CONNECTION_STATUS_DISCONNECTED; the setter accepts any int, while
	 * the status constants below use 0, 1 and 2.
	 */
	private int connectionStatus = 0;
	private boolean serverUsesCompression = false;
	private boolean useServerBasedRendering = false;
	private String serverVersion = null;
	private long lastChecked = 0;
	private ConnectionStatistics connectionStatistics = null;
	
	private X509Certificate domainCertificate = null;
	
	private CertificateData certificateData = null;
	private SignatureInfo signatureInfo = null;
	private SessionInfo sessionInfo = null;
	 
	/**
	 * clearPersonality does not reset this flag and clone does not carry it over, so a copy starts
	 * with false.
	 */
	private boolean certificateRefreshedInSession = false;
	
	/**
	 * Starts at 0, the value of USE_PRIMARY_ADDRESS; USE_SECONDARY_ADDRESS is 1.
	 */
	private int serverAddressToUse = 0;
	
	
	public static int CONNECTION_STATUS_DISCONNECTED = 0;
	public static int CONNECTION_STATUS_FAST_CONNECTION = 1;
	public static int CONNECTION_STATUS_SLOW_CONNECTION = 2;
	
	public static int USE_PRIMARY_ADDRESS = 0;
	public static int USE_SECONDARY_ADDRESS = 1;
	
	
	// Setters
	public void setDomain(String domainName)
	{
		this.domainName = domainName;
	}
	public void setServerInfo(ExsoFlowServerInfo serverInfo)
	{
		this.serverInfo = serverInfo;
	}
	public void setConnectionStatus(int connectionStatus)
	{
		this.connectionStatus = connectionStatus;
	}
	public void setServerUsesCompression(boolean serverUsesCompression)
	{
		this.serverUsesCompression = serverUsesCompression;
	}
	/**
	 * Stores into useServerBasedRendering; the getter with the same InSession name reads it back.
	 */
	public void setUseServerBasedRenderingInSession(boolean useServerBasedRendering)
	{
		this.useServerBasedRendering = useServerBasedRendering;
	}
	public void setServerVersion(String serverVersion)
	{
		this.serverVersion = serverVersion;
	}
	public void setLastChecked(long lastChecked)
	{
		this.lastChecked = lastChecked;
	}
	public void setConnectionStatistics(ConnectionStatistics connectionStatistics)
	{
		this.connectionStatistics = connectionStatistics;
	}
	public void setCurrentPersonality(String currentPersonality)
	{
		this.currentPersonality = currentPersonality;
	}
	public void setDomainCertificate(X509Certificate domainCertificate)
	{
		this.domainCertificate = domainCertificate;
	}
	public void setCertificateData(CertificateData certificateData)
	{
		this.certificateData = certificateData;
	}
	public void setSignatureInfo(SignatureInfo signatureInfo)
	{
		this.signatureInfo = signatureInfo;
	}
	public void setSessionInfo(SessionInfo sessionInfo)
	{
		this.sessionInfo = sessionInfo;
	}
	public void setCertificateRefreshedInSession(boolean certificateRefreshedInSession)
	{
		this.certificateRefreshedInSession = certificateRefreshedInSession;
	}
	public void setServerAddressToUse(int serverAddressToUse)
	{
		this.serverAddressToUse  = serverAddressToUse;
	}
	
	
	// Getters
	public String getDomain()
	{
		return domainName;
	}
	public ExsoFlowServerInfo getServerInfo()
	{
		return serverInfo;
	}
	public int getConnectionStatus()
	{
		return connectionStatus;
	}
	public boolean getServerUsesCompression()
	{
		return serverUsesCompression;
	}
	public boolean getUseServerBasedRenderingInSession()
	{
		return useServerBasedRendering;
	}
	public String getServerVersion()
	{
		return serverVersion;
	}
	public long getLastChecked()
	{
		return lastChecked;
	}
	public ConnectionStatistics getConnectionStatistics()
	{
		return connectionStatistics;
	}
	public String getCurrentPersonality()
	{
		return currentPersonality;
	}
	public X509Certificate getDomainCertificate()
	{
		return domainCertificate;
	}
	public CertificateData getCertificateData()
	{
		return certificateData;
	}
	/**
	 * Returns the result of SignatureInfo.clone rather than the stored object, so the caller never
	 * receives the instance held here; a missing value stays null.
	 */
	public SignatureInfo getSignatureInfo()
	{
		if (signatureInfo == null)
			return null;
		return (SignatureInfo) signatureInfo.clone();
	}

	public SessionInfo getSessionInfo()
	{
		return sessionInfo;
	}
	
	
	/**
	 * Resets only the identity fields. Domain, server info, connection status, compression,
	 * version, statistics, refresh flag and address choice keep their values.
	 */
	public void clearPersonality()
	{
		setCurrentPersonality(null);
		setDomainCertificate(null);
		setCertificateData(null);
		setSignatureInfo(null);
		setSessionInfo(null);
	}

	
	
	public boolean getCertificateRefreshedInSession()
	{
		return certificateRefreshedInSession;
	}
	
	public int getServerAddressToUse()
	{
		return serverAddressToUse;
	}
	
	// Klon
	public Object clone()
	{
		ExsoFlowDomainProperties clonedProperties = new ExsoFlowDomainProperties();
		clonedProperties.setDomain(getDomain());
		clonedProperties.setServerInfo(getServerInfo());
		clonedProperties.setConnectionStatus(getConnectionStatus());
		clonedProperties.setServerUsesCompression(getServerUsesCompression());
		clonedProperties.setUseServerBasedRenderingInSession(getUseServerBasedRenderingInSession());
		clonedProperties.setServerVersion(getServerVersion());
		clonedProperties.setLastChecked(getLastChecked());
		clonedProperties.setConnectionStatistics(getConnectionStatistics());
		clonedProperties.setCurrentPersonality(getCurrentPersonality());
		clonedProperties.setDomainCertificate(getDomainCertificate());
		clonedProperties.setCertificateData(getCertificateData());
		clonedProperties.setSignatureInfo(getSignatureInfo());
		clonedProperties.setSessionInfo(getSessionInfo());
		clonedProperties.setServerAddressToUse(getServerAddressToUse());
		
		return clonedProperties;
	}
	
}
