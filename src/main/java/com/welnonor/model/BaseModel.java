package com.welnonor.model;

import java.io.Serializable;

/* 接口返回基类 */
public class BaseModel implements Serializable {

	/**
	 * Answer code of the server: 1 success, 0 refused, -2 no or unknown session.
	 */
	private int code;

	public int getCode() {
		return code;
	}
}
