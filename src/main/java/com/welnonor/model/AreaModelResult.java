/*
 * Holds the list of province entries parsed from region data through a plain getter and setter,
 * with no other logic.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 城市实体解析
 * 
 */
public class AreaModelResult implements Serializable {
	List<ProviceModel> regionJson;

	public List<ProviceModel> getRegionJson() {
		return regionJson;
	}

	public void setRegionJson(List<ProviceModel> regionJson) {
		this.regionJson = regionJson;
	}
}
