/*
 * Holds one gateway's settings: nickname, common address, firmware and software versions, gateway
 * id, manager, activation time and an integer online status. Every value except onlinestatus is a
 * string, stored as given with no parsing or validation.
 */
package com.calvemex.kuoer.smarthome.bean;

public class GatewaySettingBean {

	private String nickname;
	private String commonaddress;
	private String firmwareversion;
	private String gatewayid;
	private String manager;
	private String activationtime;
	/**
	 * Defaults to 0 when never set, so an unset bean cannot be told apart from a stored 0.
	 */
	private int onlinestatus;
	private String softversion;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setCommonaddress(String commonaddress) {
		this.commonaddress = commonaddress;
	}

	public void setFirmwareversion(String firmwareversion) {
		this.firmwareversion = firmwareversion;
	}

	public String getGatewayid() {
		return gatewayid;
	}

	public void setGatewayid(String gatewayid) {
		this.gatewayid = gatewayid;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getActivationtime() {
		return activationtime;
	}

	public void setActivationtime(String activationtime) {
		this.activationtime = activationtime;
	}

	public int getOnlinestatus() {
		return onlinestatus;
	}

	public void setOnlinestatus(int onlinestatus) {
		this.onlinestatus = onlinestatus;
	}

	public String getSoftversion() {
		return softversion;
	}

	public void setSoftversion(String softversion) {
		this.softversion = softversion;
	}
}
