/*
 * Holds an integer version number with url and date strings; only version is numeric.
 */
package com.calvemex.kuoer.smarthome.bean;

public class VersionBean {

	private int version;
	private String url;
	private String date;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
