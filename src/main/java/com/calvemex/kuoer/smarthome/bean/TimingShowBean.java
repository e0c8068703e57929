/*
 * Holds one timer: timer, device and control ids, creation and alarm times, a value, an enable
 * string and a list of loop strings. It is Serializable, and the ArrayList of strings serializes
 * along with the other fields.
 */
package com.calvemex.kuoer.smarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TimingShowBean implements Serializable {

	/**
	 * Fixed at 1L so older serialized forms still load when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String timerId;
	private String deviceId;
	private String ctrlId;
	private String createTime;
	private String alarmTime;
	private String value;
	private String enable;
	/**
	 * Null until setLoop is called; getLoop returns the stored list itself, so changes made
	 * through it show up in this bean.
	 */
	private ArrayList<String> loop;

	public String getTimerId() {
		return timerId;
	}

	public void setTimerId(String timerId) {
		this.timerId = timerId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public ArrayList<String> getLoop() {
		return loop;
	}

	/**
	 * Stores the caller's list without copying, so later changes to that list also change this
	 * bean.
	 */
	public void setLoop(ArrayList<String> loop) {
		this.loop = loop;
	}
}
