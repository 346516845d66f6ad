package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 省份实体 */
public class ProviceModel implements Serializable {

	private int id;
	private String name;
	/**
	 * Read by the SortComparators of HandLocationActviity and SheQuActviity, which nothing uses; the
	 * server sends no sort, so it stays 0.
	 */
	private int sort;
	/**
	 * 1 for the chosen province, 0 for the others.
	 */
	private int selected;
	private List<CityModel> child;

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

	public int getSort() {
		return sort;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public List<CityModel> getChild() {
		return child;
	}

	public void setChild(List<CityModel> child) {
		this.child = child;
	}
}
