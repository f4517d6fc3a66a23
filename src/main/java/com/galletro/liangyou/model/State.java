/*
 * Serializable bean for three state and message pairs: state with msg, shiming_state with
 * shiming_msg, and qiye_state with qiye_msg. All six are raw Strings with unchecked accessors.
 * Nothing in the class links a state to its message or checks either value, and any field left
 * unset reads as null.
 */
package com.galletro.liangyou.model;

import java.io.Serializable;

public class State implements Serializable{

	private static final long serialVersionUID = 3545235767325585610L;

	String state;
	String msg;
	String shiming_state;
	String qiye_state;
	String shiming_msg;
	String qiye_msg;
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getShiming_state() {
		return shiming_state;
	}
	public void setShiming_state(String shiming_state) {
		this.shiming_state = shiming_state;
	}
	public String getQiye_state() {
		return qiye_state;
	}
	public void setQiye_state(String qiye_state) {
		this.qiye_state = qiye_state;
	}
	public String getShiming_msg() {
		return shiming_msg;
	}
	public void setShiming_msg(String shiming_msg) {
		this.shiming_msg = shiming_msg;
	}
	public String getQiye_msg() {
		return qiye_msg;
	}
	public void setQiye_msg(String qiye_msg) {
		this.qiye_msg = qiye_msg;
	}
	
	
}
