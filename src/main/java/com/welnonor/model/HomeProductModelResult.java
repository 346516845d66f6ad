/*
 * Wraps the home product list in a field named data, though its accessors are named getList and
 * setList.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 首页商品实体 */
public class HomeProductModelResult extends BaseModel implements Serializable {
	private List<ProductModel> data;

	public List<ProductModel> getList() {
		return data;
	}

	public void setList(List<ProductModel> data) {
		this.data = data;
	}
}
