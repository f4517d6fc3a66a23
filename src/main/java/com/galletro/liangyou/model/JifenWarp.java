/*
 * Wraps an ArrayList of Jifen entries so the whole list can be passed as one Serializable object;
 * the list stays null until setList is called.
 */
package com.galletro.liangyou.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JifenWarp implements Serializable{

	private static final long serialVersionUID = 2525019105944817798L;
	
	ArrayList<Jifen> list;

	public ArrayList<Jifen> getList() {
		return list;
	}

	public void setList(ArrayList<Jifen> list) {
		this.list = list;
	}

}
