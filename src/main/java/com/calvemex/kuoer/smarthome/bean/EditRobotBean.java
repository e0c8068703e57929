/*
 * Collects one device entry of a robot: robot, control and device ids, an integer device type,
 * status, value, enable, join, nickname and position.
 */
package com.calvemex.kuoer.smarthome.bean;

public class EditRobotBean {

	private String robotId;
	private String ctrlId;
	private String deviceId;
	/**
	 * deviceType is an int defaulting to 0; status, enable and join are strings stored exactly as
	 * passed.
	 */
	private int deviceType;
	private String deviceStatus;
	private String value;
	private String enable;
	private String join;
	private String nickname;
	private String position;

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setJoin(String join) {
		this.join = join;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
