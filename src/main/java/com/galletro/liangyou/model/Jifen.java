/*
 * Carries one entry of three Strings, jifenchange, jifendesc and jifentime, as a Serializable bean
 * with plain accessors. The values stay raw text, so any parsing of numbers or times is left to
 * the caller.
 */
package com.galletro.liangyou.model;

import java.io.Serializable;

public class Jifen implements Serializable{

	private static final long serialVersionUID = -7306763052401316343L;
	
	String jifenchange;
	String jifendesc;
	String jifentime;
	public String getJifenchange() {
		return jifenchange;
	}
	public void setJifenchange(String jifenchange) {
		this.jifenchange = jifenchange;
	}
	public String getJifendesc() {
		return jifendesc;
	}
	public void setJifendesc(String jifendesc) {
		this.jifendesc = jifendesc;
	}
	public String getJifentime() {
		return jifentime;
	}
	public void setJifentime(String jifentime) {
		this.jifentime = jifentime;
	}

}
