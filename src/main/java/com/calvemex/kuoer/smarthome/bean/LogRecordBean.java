/*
 * Holds one log record: device type and name, a command code, nickname, status, user, endpoint and
 * event time.
 */
package com.calvemex.kuoer.smarthome.bean;

public class LogRecordBean {

	/**
	 * devicetype, cmdcode and endpoint are ints that default to 0; the other fields are strings
	 * stored as given.
	 */
	private int devicetype;
	private String devicename;
	private int cmdcode;
	private String nickname;
	private String status;
	private String user;
	private int endpoint;
	private String eventtime;

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public void setCmdcode(int cmdcode) {
		this.cmdcode = cmdcode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setEndpoint(int endpoint) {
		this.endpoint = endpoint;
	}

	public String getEventtime() {
		return eventtime;
	}

	public void setEventtime(String eventtime) {
		this.eventtime = eventtime;
	}
}
