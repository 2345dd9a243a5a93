/*
 * Holds the string fields of a login result. Most getters return an empty string in place of null.
 * setUsername, setUserface, setIstui and setUcode also replace null with an empty string before
 * storing. getIsreg and getIslead return the field as stored, so they yield null after
 * setIsreg(null) or setIslead(null).
 */
package com.ff.gamesdk.model;

/**
 * 登陆信息数据
 * 
 * 
 */
public class LoginInfoModel {

	String userid;
	String phone;
	String autokey;
	String ticket;
	String isreg;
	String username;
	String userface;
	String islead;
	String istui;
	String ucode;

	public LoginInfoModel() {
		userid = "";
		phone = "";
		autokey = "";
		ticket = "";
		isreg = "";
		username = "";
		userface = "";
		islead = "";
		istui="";
		ucode="";
	}

	public String getUserid() {
		if(userid==null){
			return "";
		}
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhone() {
		if(phone==null){
			return "";
		}
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAutokey() {
		if(autokey==null){
			return "";
		}
		return autokey;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	public String getTicket() {
		if(ticket==null){
			return "";
		}
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * No null mapping here, unlike getTicket above, so callers comparing this value must allow for
	 * null.
	 */
	public String getIsreg() {
		return isreg;
	}

	public void setIsreg(String isreg) {
		this.isreg = isreg;
	}

	public String getUsername() {
		if(username==null){
			return "";
		}
		return username;
	}

	/**
	 * Normalizing here as well as in the getter keeps the stored field itself non-null.
	 */
	public void setUsername(String username) {
		if(username==null){
			username="";
		}
		this.username = username;
	}

	public String getUserface() {
		if(userface==null){
			return "";
		}
		return userface;
	}

	public void setUserface(String userface) {
		if(userface==null){
			userface="";
		}
		this.userface = userface;
	}

	/**
	 * Returns the raw field, which may be null if it was set so.
	 */
	public String getIslead() {
		return islead;
	}

	public void setIslead(String islead) {
		this.islead = islead;
	}

	public String getIstui() {
		if(istui==null){
			return "";
		}
		return istui;
	}

	public void setIstui(String istui) {
		if(istui==null){
			istui="";
		}
		this.istui = istui;
	}

	public String getUcode() {
		if(ucode==null){
			return "";
		}
		return ucode;
	}

	public void setUcode(String ucode) {
		if(ucode==null){
			ucode="";
		}
		this.ucode = ucode;
	}
	
}
