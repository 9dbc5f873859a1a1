/*
 * Mutable holder of latitude and longitude strings that LifeClient.setLocationInfo passes to
 * IdentityManager.updateLocation; cityId and cityName stay null until their setters are called.
 */
package com.baidu.xlife;

public class LocationInfo {
	private String lat;
	private String lng;
	private String cityId;
	private String cityName;

	/**
	 * Coordinates are kept as given, as strings, with no parsing or range check.
	 */
	public LocationInfo(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

}
