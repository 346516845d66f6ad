/*
 * Holds a list of LocationModel entries along with whatever BaseModel carries.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 小区列表实体 */
public class LocationModelResult extends BaseModel implements Serializable {

	private List<LocationModel> list;

	public List<LocationModel> getList() {
		return list;
	}
}
