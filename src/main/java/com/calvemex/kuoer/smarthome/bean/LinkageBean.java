/*
 * Holds one linkage rule: its id and name, length, begin and end, creation time, triggered and
 * enable values, all kept as strings.
 */
package com.calvemex.kuoer.smarthome.bean;

public class LinkageBean {

	private String linkageId;
	private String linkageName;
	/**
	 * length, end, begin, createTime, triggered and enable are all strings; nothing here parses or
	 * checks them, so readers convert them as needed.
	 */
	private String length;
	private String end;
	private String begin;
	private String createTime;
	private String triggered;
	private String enable;

	public String getLinkageId() {
		return linkageId;
	}

	public void setLinkageId(String linkageId) {
		this.linkageId = linkageId;
	}

	public String getLinkageName() {
		return linkageName;
	}

	public void setLinkageName(String linkageName) {
		this.linkageName = linkageName;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTriggered() {
		return triggered;
	}

	public void setTriggered(String triggered) {
		this.triggered = triggered;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}
}
