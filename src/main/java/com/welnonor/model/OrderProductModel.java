/*
 * One item of an order: product name, spec, image URL, a price kept as text and an integer qty,
 * all read through getters, with no setters.
 */
package com.welnonor.model;

import java.io.Serializable;

/* 订单商品实体 */
public class OrderProductModel implements Serializable {

	private String productName;
	private String productSpec;
	private String productImageUrl;
	private String price;
	private int qty;

	public String getProductName() {
		return productName;
	}

	public String getProductSpec() {
		return productSpec;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public String getPrice() {
		return price;
	}

	public int getQty() {
		return qty;
	}
}
