/*
 * Holds one user's profile as Strings, filled either by setters or all at once from a JSONObject.
 * The JSON constructor copies fifteen keys with optString, so a missing key becomes "" rather than
 * null. Four boolean helpers treat the flag fields as the exact text "1" or "0", and getJifen
 * replaces an empty value with "0".
 */
package com.galletro.liangyou.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserJiaoYi implements Serializable{

	/**
	 * Passing a null object throws NullPointerException. Every field is overwritten, including the
	 * "" defaults of userid and shouji.
	 */
	public UserJiaoYi(JSONObject object){
		userid = object.optString("userid");
		isshiming = object.optString("isshiming");
		isqiyegeren = object.optString("isqiyegeren");
		isvip = object.optString("isvip");
		name = object.optString("name");
		iconurl = object.optString("iconurl");
		shenfen = object.optString("shenfen");
		jingyingfanwei = object.optString("jingyingfanwei");
		email = object.optString("email");
		gongsimingcheng = object.optString("gongsimingcheng");
		gongsijianjie = object.optString("gongsijianjie");
		gongsiwangzhan = object.optString("gongsiwangzhan");	
		shouji = object.optString("shouji");
		
		jifen = object.optString("jifen");	
		
		address = object.optString("address");	
	}	
	/**
	 * Used to build the object through setters; userid and shouji start as "" and every other
	 * field starts as null.
	 */
	public UserJiaoYi(){}	

	private static final long serialVersionUID = 6127662927353420954L;

	String address;
	String jifen;
	String userid = "";
	String isshiming;
	String shouji = "";
	String isqiyegeren;
	String isvip;
	String name;
	String iconurl;
	String shenfen;
	String jingyingfanwei;
	String email;
	String gongsimingcheng;
	String gongsijianjie;
	String gongsiwangzhan;



	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getJifen() {
		// A null or empty value is replaced by "0" and written back to the field. For example,
		// JSON with no jifen key gives "" from the constructor, and the first call here changes it
		// to "0".
		if(TextUtils.isEmpty(jifen)){
			jifen = "0";
		}
		return jifen;
	}
	public void setJifen(String jifen) {
		this.jifen = jifen;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getIsshiming() {
		return isshiming;
	}
	public void setIsshiming(String isshiming) {
		this.isshiming = isshiming;
	}
	public String getIsqiyegeren() {
		return isqiyegeren;
	}
	public void setIsqiyegeren(String isqiyegeren) {
		this.isqiyegeren = isqiyegeren;
	}
	public String getIsvip() {
		return isvip;
	}
	
	/**
	 * True only for exactly "1"; null, "", "01" and " 1" all give false. The isEmpty test keeps
	 * equals from being called on null.
	 */
	public boolean isVip(){
		return !TextUtils.isEmpty(isvip)&&isvip.equals("1");
	}
	
	public boolean isQiye(){
		return !TextUtils.isEmpty(isqiyegeren)&&isqiyegeren.equals("1");
	}
	
	public boolean isShiming(){
		return !TextUtils.isEmpty(isshiming)&&isshiming.equals("1");
	}
	/**
	 * This is not the opposite of isQiye: any isqiyegeren other than "1" or "0", including null,
	 * makes both return false.
	 */
	public boolean isGeren(){
		return !TextUtils.isEmpty(isqiyegeren)&&isqiyegeren.equals("0");
	}
	
	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getShenfen() {
		return shenfen;
	}
	public void setShenfen(String shenfen) {
		this.shenfen = shenfen;
	}
	public String getJingyingfanwei() {
		return jingyingfanwei;
	}
	public void setJingyingfanwei(String jingyingfanwei) {
		this.jingyingfanwei = jingyingfanwei;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGongsimingcheng() {
		return gongsimingcheng;
	}
	public void setGongsimingcheng(String gongsimingcheng) {
		this.gongsimingcheng = gongsimingcheng;
	}
	public String getGongsijianjie() {
		return gongsijianjie;
	}
	public void setGongsijianjie(String gongsijianjie) {
		this.gongsijianjie = gongsijianjie;
	}
	public String getGongsiwangzhan() {
		return gongsiwangzhan;
	}
	public void setGongsiwangzhan(String gongsiwangzhan) {
		this.gongsiwangzhan = gongsiwangzhan;
	}

	public String getShouji() {
		return shouji;
	}

	public void setShouji(String shouji) {
		this.shouji = shouji;
	}
	
	
}
