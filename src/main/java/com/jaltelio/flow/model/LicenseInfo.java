/*
 * Plain holder for license details: product and customer names, serial number, licensed user
 * count, the name of a properties file, and an OEM name and color. Nothing is validated or derived
 * here. The text fields start as null and the user count starts at 0, so an unset count cannot be
 * told apart from an explicit zero.
 */
package com.jaltelio.flow.model;

public class LicenseInfo {
	
	private String productName = null;
	private String customerName = null;
	private String serialNumber = null;
	private int userCount = 0;
	private String propertiesFile = null;
	private String oemName = null;
	private String oemColor = null;
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	
	public int getUserCount() {
		return userCount;
	}
	
	public void setPropertiesFile(String propertiesFile) {
		this.propertiesFile = propertiesFile;
	}
	
	public String getPropertiesFile() {
		return propertiesFile;
	}

	public void setOemName(String oemName) {
		this.oemName = oemName;
	}
	
	public String getOemName() {
		return oemName;
	}

	public void setOemColor(String oemColor) {
		this.oemColor = oemColor;
	}
	
	public String getOemColor() {
		return oemColor;
	}

}
