/*
 * Holds a set of app settings as one Serializable bean: a nested VersionInfo plus 24 String
 * fields, each with a matching getter and setter that store and return values without checks,
 * parsing or defaults. Every flag is kept as raw text, so a field that was never set reads back as
 * null, and turning it into a boolean or number is up to the caller. No field depends on another,
 * so the accessors may be called in any order.
 */
package com.galletro.liangyou.model;

import java.io.Serializable;

public class AppInfo implements Serializable{
	
	/**
	 * Fixes the class identity used by Java serialization; if it changes, streams written with the
	 * old value fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 959610439788380157L;
	
	/**
	 * The only field that is not a String. Serializing an AppInfo whose versioninfo is non-null
	 * also requires VersionInfo to be serializable, or writeObject throws
	 * NotSerializableException.
	 */
	VersionInfo versioninfo;
	/**
	 * Fields have package access, so classes in this package can read or set them directly and
	 * skip the accessors. Renaming a field changes the serialized form: data written under the old
	 * name reads back with the renamed field left null.
	 */
	String enable_ad ;
	String is_show_reward;
	String enable_banner_ad;
	/**
	 * Held as text like every other field here, so parsing it as a number, and handling null or
	 * non-numeric text, is up to the caller.
	 */
	String switch_bacdground_displaytime;
	String vivo_enable_ad;
	String is_show_myproduct;
	String jinli_enable_ad;
	String oppo_enable_ad;
	String is_show_feel;
	String is_show_feel2;
	String huawei_enable_ad;
	String feel;
	String sentence_detail_enable_ad;
	String enable_specially_appitem;
	String enable_specially_banner_ad;
	String enable_native_ad;
	String is_show_share_del_ad;
	String is_push;
	String is_use_new_ad;
	String enable_ad_with_version;
	String kaoshi_shijian;
	String samsung_enable_ad;
	String qq_enable_check;
	String enable_test_accound;
	
	/**
	 * Getters return the stored reference unchanged, or null if the setter was never called;
	 * setters accept null or any text without checking it.
	 */
	public String getEnable_test_accound() {
		return enable_test_accound;
	}
	public void setEnable_test_accound(String enable_test_accound) {
		this.enable_test_accound = enable_test_accound;
	}
	public String getEnable_ad_with_version() {
		return enable_ad_with_version;
	}
	public String getQq_enable_check() {
		return qq_enable_check;
	}
	public void setQq_enable_check(String qq_enable_check) {
		this.qq_enable_check = qq_enable_check;
	}
	public void setEnable_ad_with_version(String enable_ad_with_version) {
		this.enable_ad_with_version = enable_ad_with_version;
	}
	public void setSamsung_enable_ad(String samsung_enable_ad) {
		this.samsung_enable_ad = samsung_enable_ad;
	}
	public String getIs_use_new_ad() {
		return is_use_new_ad;
	}
	public void setIs_use_new_ad(String is_use_new_ad) {
		this.is_use_new_ad = is_use_new_ad;
	}
	public String getIs_push() {
		return is_push;
	}
	public void setIs_push(String is_push) {
		this.is_push = is_push;
	}
	public String getIs_show_share_del_ad() {
		return is_show_share_del_ad;
	}
	public void setIs_show_share_del_ad(String is_show_share_del_ad) {
		this.is_show_share_del_ad = is_show_share_del_ad;
	}
	public String getSamsung_enable_ad() {
		return samsung_enable_ad;
	}
	public String getEnable_specially_banner_ad() {
		return enable_specially_banner_ad;
	}
	public String getEnable_native_ad() {
		return enable_native_ad;
	}
	public String getIs_show_feel() {
		return is_show_feel;
	}
	public String getIs_show_feel2() {
		return is_show_feel2;
	}
	public void setIs_show_feel(String is_show_feel) {
		this.is_show_feel = is_show_feel;
	}
	public void setIs_show_feel2(String is_show_feel2) {
		this.is_show_feel2 = is_show_feel2;
	}
	public void setEnable_native_ad(String enable_native_ad) {
		this.enable_native_ad = enable_native_ad;
	}
	public void setEnable_specially_banner_ad(String enable_specially_banner_ad) {
		this.enable_specially_banner_ad = enable_specially_banner_ad;
	}
	public void setFeel(String feel) {
		this.feel = feel;
	}
	public String getFeel() {
		return feel;
	}
	public String getHuawei_enable_ad() {
		return huawei_enable_ad;
	}
	public String getSentence_detail_enable_ad() {
		return sentence_detail_enable_ad;
	}
	public void setSentence_detail_enable_ad(String sentence_detail_enable_ad) {
		this.sentence_detail_enable_ad = sentence_detail_enable_ad;
	}
	public String getEnable_specially_appitem() {
		return enable_specially_appitem;
	}
	public void setEnable_specially_appitem(String enable_specially_appitem) {
		this.enable_specially_appitem = enable_specially_appitem;
	}
	public void setHuawei_enable_ad(String huawei_enable_ad) {
		this.huawei_enable_ad = huawei_enable_ad;
	}
	public String getEnable_ad() {
		return enable_ad;
	}
	public void setEnable_ad(String enable_ad) {
		this.enable_ad = enable_ad;
	}
	public String getIs_show_reward() {
		return is_show_reward;
	}
	public void setIs_show_reward(String is_show_reward) {
		this.is_show_reward = is_show_reward;
	}
	/**
	 * Returns the same VersionInfo object that was set, not a copy, so changes made through it are
	 * seen by every holder of this AppInfo.
	 */
	public VersionInfo getVersioninfo() {
		return versioninfo;
	}
	public void setVersioninfo(VersionInfo versioninfo) {
		this.versioninfo = versioninfo;
	}
	public String getEnable_banner_ad() {
		return enable_banner_ad;
	}
	public void setEnable_banner_ad(String enable_banner_ad) {
		this.enable_banner_ad = enable_banner_ad;
	}
	public String getSwitch_bacdground_displaytime() {
		return switch_bacdground_displaytime;
	}
	public void setSwitch_bacdground_displaytime(String switch_bacdground_displaytime) {
		this.switch_bacdground_displaytime = switch_bacdground_displaytime;
	}
	
	public String getVivo_enable_ad() {
		return vivo_enable_ad;
	}
	public void setVivo_enable_ad(String vivo_enable_ad) {
		this.vivo_enable_ad = vivo_enable_ad;
	}
	public String getIs_show_myproduct() {
		return is_show_myproduct;
	}
	public void setIs_show_myproduct(String is_show_myproduct) {
		this.is_show_myproduct = is_show_myproduct;
	}
	
	public String getJinli_enable_ad() {
		return jinli_enable_ad;
	}
	public void setJinli_enable_ad(String jinli_enable_ad) {
		this.jinli_enable_ad = jinli_enable_ad;
	}
	public void setOppo_enable_ad(String oppo_enable_ad) {
		this.oppo_enable_ad = oppo_enable_ad;
	}
	public String getOppo_enable_ad() {
		return oppo_enable_ad;
	}
	public String getKaoshi_shijian() {
		return kaoshi_shijian;
	}
	public void setKaoshi_shijian(String kaoshi_shijian) {
		this.kaoshi_shijian = kaoshi_shijian;
	}
}
