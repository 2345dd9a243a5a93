/*
 * Holds one saved account entry as string fields, each an empty string after construction. Getters
 * return an empty string in place of null, and setters store values unchanged. getShowAccount
 * chooses a display value with the same phone, then account, then digital priority as
 * FFAccountModel.
 */
package com.ff.gamesdk.model;

import com.ff.gamesdk.util.StringUtils;

/**
 * 账户历史信息数据
 * 
 */
public class HistoryModel {

	String digital;
	String account;
	String phone;
	/**
	 * passwdmd5 and passwd are set separately; nothing in this class derives one from the other.
	 */
	String passwdmd5;
	String passwd;
	String gname;
	String area;
	String phone_flag;

	public HistoryModel() {
		digital = "";
		account = "";
		phone = "";
		passwdmd5 = "";
		passwd = "";
		gname = "";
		area = "";
		phone_flag="";
	}
	
	public String getDigital() {
		if(digital==null){
			return "";
		}
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
	}

	public String getAccount() {
		if(account==null){
			return "";
		}
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getPasswdmd5() {
		if(passwdmd5==null){
			return "";
		}
		return passwdmd5;
	}

	public void setPasswdmd5(String passwdmd5) {
		this.passwdmd5 = passwdmd5;
	}

	public String getPasswd() {
		if(passwd==null){
			return "";
		}
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getGname() {
		if(gname==null){
			return "";
		}
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getArea() {
		if(area==null){
			return "";
		}
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
	
	public String getPhone_flag() {
		if(phone_flag==null){
			return "";
		}
		return phone_flag;
	}

	public void setPhone_flag(String phone_flag) {
		this.phone_flag = phone_flag;
	}

	/**
	 * Returns phone unless StringUtils.isNull rejects it, else account under the same test, else
	 * digital even when digital is empty.
	 */
	public String getShowAccount() {
		if (!StringUtils.isNull(getPhone())) {
			return getPhone();
		} else if (!StringUtils.isNull(getAccount())) {
			return getAccount();
		}
		return getDigital();
	}
}
