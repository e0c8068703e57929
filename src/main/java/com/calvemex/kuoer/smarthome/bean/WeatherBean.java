/*
 * Holds one weather report: date and city, area, pm25, a list of index entries, picture urls,
 * weather, wind and temperatures, plus indoor temperature, humidity, pm25 and CO2 readings. Every
 * reading is a string, so no value here is checked or converted.
 */
package com.calvemex.kuoer.smarthome.bean;

import java.util.ArrayList;

public class WeatherBean {

	private String date;
	private String currentCity;
	private String area;
	private String pm25;
	/**
	 * List of WeatherIndexBean entries, null until setIndex is called; it has no getter here.
	 */
	private ArrayList<WeatherIndexBean> index;
	private String dateDetail;
	private String dayPictureUrl;
	private String nightPictureUrl;
	private String weather;
	private String wind;
	private String temperature;
	/**
	 * Like temperature, a string taken as given, so any unit or sign stays inside the text.
	 */
	private String now_temperature;
	/**
	 * The four _indoor fields sit beside the general readings and follow the same rule: strings
	 * stored without parsing.
	 */
	private String temperature_indoor;
	private String humidity_indoor;
	private String pm25_indoor;
	private String co2_indoor;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public void setIndex(ArrayList<WeatherIndexBean> index) {
		this.index = index;
	}

	public void setDateDetail(String dateDetail) {
		this.dateDetail = dateDetail;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getNow_temperature() {
		return now_temperature;
	}

	public void setNow_temperature(String now_temperature) {
		this.now_temperature = now_temperature;
	}

	public String getTemperature_indoor() {
		return temperature_indoor;
	}

	public void setTemperature_indoor(String temperature_indoor) {
		this.temperature_indoor = temperature_indoor;
	}

	public String getHumidity_indoor() {
		return humidity_indoor;
	}

	public void setHumidity_indoor(String humidity_indoor) {
		this.humidity_indoor = humidity_indoor;
	}

	public String getPm25_indoor() {
		return pm25_indoor;
	}

	public void setPm25_indoor(String pm25_indoor) {
		this.pm25_indoor = pm25_indoor;
	}

	public String getCo2_indoor() {
		return co2_indoor;
	}

	public void setCo2_indoor(String co2_indoor) {
		this.co2_indoor = co2_indoor;
	}
}
