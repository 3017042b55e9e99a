package com.jaltelio.transport.def;

/**
 * Laufende Webservices, Info für die Admin-Console
 *
 */
public class WebserviceInfo {
	// Attributes
	private String serviceClass = null;
	private String ip = null;
	/**
	 * Stays 0 until set; toString does not print the port or the IP.
	 */
	private int port = 0;
	private int status = 0;
	private String serviceURL = null;

	/**
	 * The status values are public static and not final; setStatus accepts any int.
	 */
	public static int STATUS_SLEEPING = 0;
	public static int STATUS_RUNNING = 1;
	public static int STATUS_ERROR = 2;
	
	//-----------------------------
	/**
	 * constructor WebserviceInfo
	 */
	public WebserviceInfo() {
	}


	//-----------------------------
	/**
	 * @param serviceClass the serviceClass to set
	 */
	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}

	/**
	 * @return the serviceClass
	 */
	public String getServiceClass() {
		return serviceClass;
	}

	/**
	 * @param ip the ip to set
	 */
	public void setIP(String ip) {
		this.ip = ip;
	}

	/**
	 * @return the ip
	 */
	public String getIP() {
		return ip;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param serviceURL the serviceURL to set
	 */
	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	/**
	 * @return the serviceURL
	 */
	public String getServiceURL() {
		return serviceURL;
	}


	/**
	 * method: toString
	 * @return String: 
	 */
	public String toString () {
		// StringBuffer is synchronized; only this method uses it, locally.
		StringBuffer sbResult = new StringBuffer();
		// A field that was never set prints as "null", e.g. "null - status: 0 - null".
		sbResult.append(this.getServiceURL());
		sbResult.append(" - ");
		sbResult.append("status: " + String.valueOf(this.getStatus()));
		sbResult.append(" - ");
		sbResult.append(this.getServiceClass());
		return sbResult.toString();
	}

}
