package com.welnonor.model;

import java.io.Serializable;

/* 商品实体 */
public class ProductModel implements Serializable {

	/**
	 * Row key of the cart table; 0 for products that come from the server.
	 */
	private int autoId;
	private int id;
	private String name;
	/**
	 * Kept as the server's text; callers parse it with Float.parseFloat.
	 */
	private String price;
	private String spec;
	/**
	 * Stock of the product.
	 */
	private int qty;
	private String imageUrl;
	private String memo;
	private int categoryId;
	private int parentCategoryId;
	private String categoryName;
	private boolean hotFlag;
	private boolean cheapFlag;
	private String status;
	/**
	 * Number of this product in the cart (set by the app, not sent by the server); a grid's add
	 * to cart saves one.
	 */
	private int count = 1;
	/**
	 * Cart selection flag: 1 selected, 0 not.
	 */
	private int selected;

	public int getAutoId() {
		return autoId;
	}

	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getParentCategoryId() {
		return parentCategoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isHotFlag() {
		return hotFlag;
	}

	public void setHotFlag(boolean hotFlag) {
		this.hotFlag = hotFlag;
	}

	public boolean isCheapFlag() {
		return cheapFlag;
	}

	public void setCheapFlag(boolean cheapFlag) {
		this.cheapFlag = cheapFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
