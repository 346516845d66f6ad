/*
 * Holds a list of TicketModel entries in list, extends BaseModel, and has plain accessors with no
 * logic.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/* 券列表实体 */
public class TicketModelResult extends BaseModel implements Serializable {
	
	private List<TicketModel> list;

	public List<TicketModel> getList() {
		return list;
	}

	public void setList(List<TicketModel> list) {
		this.list = list;
	}

}
