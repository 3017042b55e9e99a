package com.jaltelio.transport.def;

import java.util.Date;

/**
 * Ein überwachter Server (Tabelle webservicecheck): Adresse, Ports, Mail-Empfänger
 * und die Zeitpunkte der letzten erfolgreichen Prüfung und des letzten Fehlers.
 */
public class RestfulServerInfo
{
	private String serverIP        = null;
	private String publicPort      = null;
	private String managementPort  = null;
	private String certificatePort = null;
	private String email           = null;
	private String ccEmail         = null;
	private String domainName      = null;
	private Date   lastCheck       = null;
	private Date   lastError       = null;

	public void setServerIP(String serverIP)
	{
		this.serverIP = serverIP;
	}

	public String getServerIP()
	{
		return serverIP;
	}

	public void setPublicPort(String publicPort)
	{
		this.publicPort = publicPort;
	}

	public String getPublicPort()
	{
		return publicPort;
	}

	public void setManagementPort(String managementPort)
	{
		this.managementPort = managementPort;
	}

	public String getManagementPort()
	{
		return managementPort;
	}

	public void setCertificatePort(String certificatePort)
	{
		this.certificatePort = certificatePort;
	}

	public String getCertificatePort()
	{
		return certificatePort;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmail()
	{
		return email;
	}

	public void setCCEmail(String ccEmail)
	{
		this.ccEmail = ccEmail;
	}

	public String getCCEmail()
	{
		return ccEmail;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setLastCheck(Date lastCheck)
	{
		this.lastCheck = lastCheck;
	}

	public Date getLastCheck()
	{
		return lastCheck;
	}

	public void setLastError(Date lastError)
	{
		this.lastError = lastError;
	}

	public Date getLastError()
	{
		return lastError;
	}
}
