/*
 * Holds four strings, title, zs, tipt and des, for one entry in WeatherBean's index list.
 */
package com.calvemex.kuoer.smarthome.bean;

public class WeatherIndexBean {

	private String title;
	private String zs;
	private String tipt;
	private String des;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setZs(String zs) {
		this.zs = zs;
	}

	public void setTipt(String tipt) {
		this.tipt = tipt;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
