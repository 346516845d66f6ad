/*
 * Serializable bean pairing an int autoId with a searchKey string, and both fields use plain
 * accessors, so nothing stops null or duplicate values.
 */
package com.welnonor.model;

import java.io.Serializable;

public class SearchKeyModel implements Serializable {

	private int autoId;
	private String searchKey;
	
	public int getAutoId() {
		return autoId;
	}
	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}
	public String getSearchKey() {
		return searchKey;
	}
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	
}
