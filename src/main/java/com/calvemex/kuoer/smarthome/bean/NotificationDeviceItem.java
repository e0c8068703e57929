/*
 * Describes one device's notification switch. The id, name and icon are fixed by the constructor
 * and have no setters, while the integer switch state can change afterwards.
 */
package com.calvemex.kuoer.smarthome.bean;

public class NotificationDeviceItem {

	private String deviceId;
	private String deviceName;
	private String deviceIcon;
	private int notificationSwitchState;

	/**
	 * Every field must be supplied here; without a no-argument constructor the class cannot be
	 * created empty.
	 */
	public NotificationDeviceItem(String deviceId, String deviceName, String deviceIcon, int notificationSwitchState) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deviceIcon = deviceIcon;
		this.notificationSwitchState = notificationSwitchState;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceIcon() {
		return deviceIcon;
	}

	public int getNotificationSwitchState() {
		return notificationSwitchState;
	}

	public void setNotificationSwitchState(int notificationSwitchState) {
		this.notificationSwitchState = notificationSwitchState;
	}
}
