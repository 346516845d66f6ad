package com.welnonor.model;

import java.io.Serializable;

/* 优惠券实体 */
public class TicketModel implements Serializable {

	private int id;
	private String name;
	private float balance;
	/**
	 * Smallest order total the coupon can be used for.
	 */
	private float limitMinCharge;
	/**
	 * Epoch milliseconds.
	 */
	private long expiration;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getBalance() {
		return balance;
	}

	public float getLimitMinCharge() {
		return limitMinCharge;
	}

	public long getExpiration() {
		return expiration;
	}
}
