/*
 * Holds a list of product type entries in data, extends BaseModel, and has plain accessors with no
 * logic.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 商品类型实体 */
public class PTypeModelResult extends BaseModel implements Serializable {
	private List<PTypeModel> data;

	public List<PTypeModel> getData() {
		return data;
	}

	public void setData(List<PTypeModel> data) {
		this.data = data;
	}
}
