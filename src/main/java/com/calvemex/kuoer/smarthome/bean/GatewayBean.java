/*
 * Holds one gateway's id, name, account, an integer online flag, an integer role and a security
 * password. Only gatewayOnline and role are numeric; the rest are strings stored without checks.
 */
package com.calvemex.kuoer.smarthome.bean;

public class GatewayBean {

	private String gatewayId;
	private String gatewayName;
	private String gatewayAccount;
	/**
	 * Plain int defaulting to 0 when never set, so an unset bean reads the same as an explicit 0.
	 */
	private int gatewayOnline;
	private int role;
	private String securityPassword;

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getGatewayAccount() {
		return gatewayAccount;
	}

	public void setGatewayAccount(String gatewayAccount) {
		this.gatewayAccount = gatewayAccount;
	}

	public int getGatewayOnline() {
		return gatewayOnline;
	}

	public void setGatewayOnline(int gatewayOnline) {
		this.gatewayOnline = gatewayOnline;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getSecurityPassword() {
		return securityPassword;
	}

	public void setSecurityPassword(String securityPassword) {
		this.securityPassword = securityPassword;
	}
}
