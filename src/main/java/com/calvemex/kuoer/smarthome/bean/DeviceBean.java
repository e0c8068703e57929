/*
 * Describes one device by its device, control and action ids, an integer type, name, location,
 * value, state and online flag. It implements Serializable so the whole object can be written out
 * and read back as one unit.
 */
package com.calvemex.kuoer.smarthome.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {

	/**
	 * Fixed at 1L, so adding or removing fields still lets older serialized forms load, with any
	 * missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String ctrlId;
	private String actionId;
	/**
	 * deviceType is the only int; deviceState and onLine are kept as strings, and no conversion
	 * happens here.
	 */
	private int deviceType;
	private String name;
	private String location;
	private String value;
	private String deviceState;
	private String onLine;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getOnLine() {
		return onLine;
	}

	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}
}
