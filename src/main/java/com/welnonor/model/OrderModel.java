/*
 * Holds one order as it is read in: its id and status, its creation and delivery times, the
 * receiver's name, phone and address, a memo, its amounts and its line items as OrderProductModel
 * entries. Each field has a getter, and setStatus is the only setter, so status is the one value
 * that can be changed after the object is filled.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 订单实体 */
public class OrderModel implements Serializable {

	private long id;
	private String status;
	/**
	 * Epoch milliseconds.
	 */
	private long createTime;
	/**
	 * Epoch milliseconds.
	 */
	private long deliveryTime;
	private String receiverName;
	private String receiverMobilephone;
	private String address;
	private String memo;
	/**
	 * Amounts are kept as the server's text and shown as they are.
	 */
	private String productPrice;
	/**
	 * Like productPrice, the freight, coupon and paid amounts are kept as text, not numbers.
	 */
	private String freight;
	private String couponPrice;
	private String paidPrice;
	private List<OrderProductModel> orderItems;

	public long getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getDeliveryTime() {
		return deliveryTime;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverMobilephone() {
		return receiverMobilephone;
	}

	public String getAddress() {
		return address;
	}

	public String getMemo() {
		return memo;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getFreight() {
		return freight;
	}

	public String getCouponPrice() {
		return couponPrice;
	}

	public String getPaidPrice() {
		return paidPrice;
	}

	public List<OrderProductModel> getOrderItems() {
		return orderItems;
	}
}
