package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 商品一级类型实体 */
public class PTypeModel implements Serializable {

	private int id;
	private String name;
	private List<PSubTypeModel> children;
	/**
	 * 1 for the chosen category, 0 for the others.
	 */
	private int selected;
	/**
	 * Number of cart products of this category, read from CartDao.
	 */
	private int count;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<PSubTypeModel> getChildren() {
		return children;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
