/*
 * Holds a cluster address as two strings, IP and port, with no parsing or checks; both start null.
 */
package com.jaltelio.transport.def;

public class MongoClusterInfo {
	
	private String clusterIP;
	private String clusterPort;
	
	public String getClusterIP() {
		return clusterIP;
	}
	public void setClusterIP(String clusterIP) {
		this.clusterIP = clusterIP;
	}
	public String getClusterPort() {
		return clusterPort;
	}
	public void setClusterPort(String clusterPort) {
		this.clusterPort = clusterPort;
	}

}
