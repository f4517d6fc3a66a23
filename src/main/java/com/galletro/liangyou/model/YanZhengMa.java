/*
 * Serializable holder for one code string, which its setter stores and its getter returns as
 * given.
 */
package com.galletro.liangyou.model;

import java.io.Serializable;

public class YanZhengMa implements Serializable{

	private static final long serialVersionUID = 4408422570709877656L;
	
	String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
