/*
 * Holds one banner entry, read-only: the image address to show, the link it leads to, and a type
 * number.
 */
package com.welnonor.model;

import java.io.Serializable;

/* 首页Banner图片 */
public class BannerImgModel implements Serializable {

	/**
	 * 1 carousel, 2 image slot.
	 */
	private int type;
	private String imageUrl;
	private String link;

	public int getType() {
		return type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}
}
