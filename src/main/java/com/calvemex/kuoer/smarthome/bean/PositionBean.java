/*
 * Holds one device slot with control, device and action ids, an integer device type, value, state,
 * rule, enable, nickname, position and triggered id. It implements Serializable so the whole
 * object can be written out and restored.
 */
package com.calvemex.kuoer.smarthome.bean;

import java.io.Serializable;

public class PositionBean implements Serializable {

	/**
	 * Fixed at 1L, so older serialized forms still load after fields change, with any missing
	 * fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String ctrlId;
	private String deviceId;
	private String actionId;
	/**
	 * The only int field; every other value, enable included, is a string kept exactly as set.
	 */
	private int deviceType;
	private String value;
	private String deviceState;
	private String rule;
	private String enable;
	private String nickname;
	private String position;
	private String triggeredid;

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setTriggeredid(String triggeredid) {
		this.triggeredid = triggeredid;
	}
}
