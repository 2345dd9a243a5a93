/*
 * Holds one user's account data as plain string fields. The constructor sets each field to an
 * empty string, and each getter turns a null field into an empty string, so callers reading
 * through getters never get null. Setters store whatever they receive, including null.
 * getShowAccount picks one display value from phone, account and digital. getJsonStr writes a
 * subset of the fields into a JSON string.
 */
package com.ff.gamesdk.model;

import com.ff.gamesdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 账户信息数据
 *
 */
public class FFAccountModel {

	/**
	 * Fields have package access, so other classes in this package may write them directly; the
	 * null check in each getter still covers such writes.
	 */
	String userid;// 用户id
	String digital;// 数字账号
	String autokey;
	String account;
	String phone;
	String passwd;
	String username;// 用户昵称
	String userface;// 用户头像
	String user_game_info;// 玩家游戏角色信息，可用于论坛
	String user_game_id;// 玩家游戏id，可用于论坛
	String bindphone;// 手机绑定状态
	String bindurl;// 绑定url
	String bindinfo;// 未绑定提示信息
	String bindtitle;// 未绑定标题

	/**
	 * Starting every field at an empty string means a fresh model serializes to a JSON object
	 * whose values are all empty strings.
	 */
	public FFAccountModel() {
		userid = "";
		digital = "";
		autokey = "";
		account = "";
		phone = "";
		passwd = "";
		username = "";
		userface = "";
		user_game_info = "";
		user_game_id = "";
		bindphone = "";
		bindurl = "";
		bindinfo = "";
		bindtitle = "";
	}
	
	/**
	 * Each getter below follows the same rule: null is read as an empty string, and any other
	 * value is returned unchanged.
	 */
	public String getBindtitle() {
		if(bindtitle==null){
			return "";
		}
		return bindtitle;
	}

	public void setBindtitle(String bindtitle) {
		this.bindtitle = bindtitle;
	}

	public String getBindinfo() {
		if(bindinfo==null){
			return "";
		}
		return bindinfo;
	}

	public void setBindinfo(String bindinfo) {
		this.bindinfo = bindinfo;
	}

	public String getBindphone() {
		if(bindphone==null){
			return "";
		}
		return bindphone;
	}

	public void setBindphone(String bindphone) {
		this.bindphone = bindphone;
	}

	public String getBindurl() {
		if(bindurl==null){
			return "";
		}
		return bindurl;
	}

	public void setBindurl(String bindurl) {
		this.bindurl = bindurl;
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

	public String getDigital() {
		if(digital==null){
			return "";
		}
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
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

	public String getPasswd() {
		if(passwd==null){
			return "";
		}
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getUserface() {
		if(userface==null){
			return "";
		}
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getUsername() {
		if(username==null){
			return "";
		}
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_game_info() {
		if(user_game_info==null){
			return "";
		}
		return user_game_info;
	}

	public void setUser_game_info(String user_game_info) {
		this.user_game_info = user_game_info;
	}

	public String getUser_game_id() {
		if(user_game_id==null){
			return "";
		}
		return user_game_id;
	}

	public void setUser_game_id(String user_game_id) {
		this.user_game_id = user_game_id;
	}

	/**
	 * Returns the first of phone and account that StringUtils.isNull does not reject, for example
	 * an empty phone and account "abc" give "abc"; when both are rejected, digital is returned
	 * whatever it holds, even if empty.
	 */
	public String getShowAccount() {
		if (!StringUtils.isNull(getPhone())) {
			return getPhone();
		} else if (!StringUtils.isNull(getAccount())) {
			return getAccount();
		}
		return getDigital();
	}
	
	/**
	 * Writes twelve keys, leaving out phone and passwd; values come from the getters, so a null
	 * field is written as an empty string.
	 */
	public String getJsonStr(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", getUserid() + "");
			jsonObject.put("digital", getDigital() + "");
			jsonObject.put("autokey", getAutokey() + "");
			jsonObject.put("account", getAccount() + "");
			jsonObject.put("username", getUsername() + "");
			jsonObject.put("userface", getUserface() + "");
			jsonObject.put("user_game_info", getUser_game_info() + "");
			jsonObject.put("user_game_id", getUser_game_id() + "");
			jsonObject.put("bindphone", getBindphone());
			jsonObject.put("bindurl", getBindurl());
			jsonObject.put("bindinfo", getBindinfo());
			jsonObject.put("bindtitle", getBindtitle());
			return jsonObject.toString();
		} catch (Exception e) {
			// Any exception while building the object is printed and the method falls through to
			// return an empty string, so callers never get a partial JSON text.
			e.printStackTrace();
		}
		return "";
	}
}
