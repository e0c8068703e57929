/*
 * Holds one message: an integer type, a control id, a value and an init time, serializable as one
 * object.
 */
package com.calvemex.kuoer.smarthome.bean;

import java.io.Serializable;

public class MsgBean implements Serializable {

	/**
	 * Kept at 1L so field changes do not stop older serialized forms from loading.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private String ctrlId;
	private String value;
	private String initTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getInitTime() {
		return initTime;
	}

	public void setInitTime(String initTime) {
		this.initTime = initTime;
	}
}
