/*
 * Serializable bean holding a name, a trueTime string and an int selected value, each read and
 * written through a getter and setter with no checks.
 */
package com.welnonor.model;

import java.io.Serializable;

public class PeiSongTimeModel implements Serializable {

	private String name;
	private String trueTime;
	private int selected;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTrueTime() {
		return trueTime;
	}
	public void setTrueTime(String trueTime) {
		this.trueTime = trueTime;
	}
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
}
