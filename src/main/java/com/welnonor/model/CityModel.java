package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 城市实体 */
public class CityModel implements Serializable {

	private int id;
	private String name;
	/**
	 * The app fills it with an ArrayList, which is passed on as Serializable.
	 */
	private List<AreaModel> child;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AreaModel> getChild() {
		return child;
	}

	public void setChild(List<AreaModel> child) {
		this.child = child;
	}
}
