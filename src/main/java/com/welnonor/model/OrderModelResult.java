/*
 * Holds a list of OrderModel entries along with whatever BaseModel carries.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 订单列表实体 */
public class OrderModelResult extends BaseModel implements Serializable {

	private List<OrderModel> list;

	public List<OrderModel> getList() {
		return list;
	}
}
