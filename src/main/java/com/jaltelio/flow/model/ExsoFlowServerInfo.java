/*
 * Plain holder for one server's connection settings: server name, fallback IP, public, management
 * and certificate ports, a comment and the domain. Ports are kept as strings, so no numeric range
 * is checked here. toString joins the domain and server name with a slash, for example
 * "example.org/node1", and prints "null" for either part that is unset.
 */
package com.jaltelio.flow.model;

public class ExsoFlowServerInfo {
	
	private String serverName = null;
	private String fallbackIP = null;
	private String publicPort = null;
	private String managementPort = null;
	private String certificatePort = null;
	private String comment = null;
	private String domainName = null;
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public void setFallbackIP(String fallbackIP) {
		this.fallbackIP = fallbackIP;
	}
	
	public String getFallbackIP() {
		return fallbackIP;
	}
	
	public void setPublicPort(String publicPort) {
		this.publicPort = publicPort;
	}
	
	public String getPublicPort() {
		return publicPort;
	}
	
	public void setManagementPort(String managementPort) {
		this.managementPort = managementPort;
	}
	
	public String getManagementPort() {
		return managementPort;
	}
	
	public String getCertificatePort() {
		return certificatePort;
	}
	
	public void setCertificatePort(String certificatePort) {
		this.certificatePort = certificatePort;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setDomain(String domainName) {
		this.domainName = domainName;
	}
	
	public String getDomain() {
		return domainName;
	}
	
	public String toString() {
		return domainName + "/" + serverName;
	}
	
}
