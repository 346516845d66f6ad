/*
 * Holds a list of ProductModel entries along with whatever BaseModel carries.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 商品列表实体 */
public class ProductModelResult extends BaseModel implements Serializable {

	private List<ProductModel> list;

	public List<ProductModel> getList() {
		return list;
	}
}
