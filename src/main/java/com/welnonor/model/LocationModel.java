/*
 * Holds one community as the server describes it, read-only. It carries an id and name, a shop id,
 * and the province, city and district, each with an id and a name. It also holds the distance that
 * LocationAdapter shows.
 */
package com.welnonor.model;

import java.io.Serializable;

/* 小区实体 */
public class LocationModel implements Serializable {

	private int id;
	private String name;
	private int shopId;
	private int provinceId;
	private String province;
	private int cityId;
	private String city;
	private int districtId;
	private String district;
	/**
	 * Whole metres from the location asked for; only sent when lat and lng are given.
	 */
	private int distance;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getShopId() {
		return shopId;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public String getProvince() {
		return province;
	}

	public int getCityId() {
		return cityId;
	}

	public String getCity() {
		return city;
	}

	public int getDistrictId() {
		return districtId;
	}

	public String getDistrict() {
		return district;
	}

	/**
	 * Stays 0 when the server sent no distance, and LocationAdapter then shows it as 0m.
	 */
	public int getDistance() {
		return distance;
	}
}
