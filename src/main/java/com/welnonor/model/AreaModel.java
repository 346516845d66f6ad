/*
 * Holds one district's id, name and selected flag; being Serializable, it travels inside a
 * CityModel's child list.
 */
package com.welnonor.model;

import java.io.Serializable;

/* 商圈(区县)实体 */
public class AreaModel implements Serializable {

	private int id;
	private String name;
	/**
	 * 1 for the chosen district, 0 for the others.
	 */
	private int selected;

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

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
