/*
 * Holds a city's id and name plus its province's id and name, all plain strings stored as given
 * with no checks.
 */
package com.calvemex.kuoer.smarthome.bean;

public class CityBean {

	private String cityId;
	private String cityName;
	private String provinceId;
	private String provinceName;

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
