/*
 * Holds a version string and its init_time string, both set and read through plain accessors.
 */
package com.calvemex.kuoer.smarthome.bean;

public class ProductVersionBean {

	private String version;
	private String init_time;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInit_time() {
		return init_time;
	}

	public void setInit_time(String init_time) {
		this.init_time = init_time;
	}
}
