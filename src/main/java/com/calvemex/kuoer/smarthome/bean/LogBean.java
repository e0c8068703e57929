/*
 * Holds one log entry: control and device ids, an integer device type, a user id, an event time
 * and a value.
 */
package com.calvemex.kuoer.smarthome.bean;

public class LogBean {

	private String ctrlId;
	private String deviceId;
	/**
	 * The only int field, defaulting to 0; the rest are strings.
	 */
	private int deviceType;
	private String userId;
	private String eventTime;
	private String value;

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
