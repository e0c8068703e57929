/*
 * Carries one row of the ctrl table: id, device_id, action_id, value, init_time and enable.
 * DBManager copies each field to and from the column of the same name.
 */
package com.calvemex.kuoer.smarthome.bean;

public class CtrlBean {

	private String id;
	private String device_id;
	private String action_id;
	private String value;
	private String init_time;
	/**
	 * The only numeric field, read with getInt and stored in the INTEGER column; the other fields
	 * map to TEXT columns.
	 */
	private int enable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getAction_id() {
		return action_id;
	}

	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getInit_time() {
		return init_time;
	}

	public void setInit_time(String init_time) {
		this.init_time = init_time;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}
}
