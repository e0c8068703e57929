/*
 * Holds one robot: id, name, creation time, enable, length, user, begin, end, isInit and keyId,
 * all strings. It is Serializable so the whole object can be written out and restored.
 */
package com.calvemex.kuoer.smarthome.bean;

import java.io.Serializable;

public class RobotControlBean implements Serializable {

	/**
	 * Fixed at 1L so field changes keep older serialized forms loadable.
	 */
	private static final long serialVersionUID = 1L;

	private String robotId;
	private String robotName;
	private String createTime;
	/**
	 * enable, length, begin and end are strings; nothing here parses them into numbers or times.
	 */
	private String enable;
	private String length;
	private String user;
	private String begin;
	private String end;
	private String isInit;
	private String keyId;

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public String getRobotName() {
		return robotName;
	}

	public void setRobotName(String robotName) {
		this.robotName = robotName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getIsInit() {
		return isInit;
	}

	public void setIsInit(String isInit) {
		this.isInit = isInit;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
}
