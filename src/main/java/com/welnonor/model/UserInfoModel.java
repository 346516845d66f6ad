/*
 * A user's profile: numeric id, mobile phone, nickname and gender, each read through a getter,
 * with no setters.
 */
package com.welnonor.model;

import java.io.Serializable;

/* 用户信息实体 */
public class UserInfoModel implements Serializable {

	private int id;
	private String mobilephone;
	private String nickname;
	/**
	 * MALE or FEMALE.
	 */
	private String gender;

	public int getId() {
		return id;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}
}
