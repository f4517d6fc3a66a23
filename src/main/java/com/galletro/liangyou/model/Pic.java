/*
 * Serializable holder for one url string, which its setter stores and its getter returns
 * unchanged.
 */
package com.galletro.liangyou.model;

import java.io.Serializable;

public class Pic implements Serializable{

	private static final long serialVersionUID = 4408422570709877656L;
	
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
