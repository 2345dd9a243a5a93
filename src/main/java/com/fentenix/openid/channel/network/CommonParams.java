/*
 * Holds the header fields shared by every request and response, and maps them to and from JSON
 * under fixed key names. Platform-wide values and all key names are static and set once in the
 * static block, while per-message values are instance fields with defaults from the constructor.
 * toJson writes the outgoing header into an object the caller supplies. fromJson copies back
 * whatever header keys a response carries and leaves the other fields at their current values.
 */
package com.fentenix.openid.channel.network;

import com.fentenix.openid.payload.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonParams extends RequestPart {
	public static int platId;

	public static int deviceType;

	public static String protocolVersion;

	public static String proVersionKey;

 	public static String platIdKey;

	public static String cmdIdKey;

	public static String deviceTypeKey;

	public static String osTypeKey;

 	public static String terminalIdKey;

 	public static String acIdKey ;

	public static String versionKey ;

 	public static String tokenIdKey ;

 	public static String retCodeKey  ;

 	public static String errMsgKey ;

 	public static String countryKey  ;

 	public static String langKey;
 	
 	public static String currencyKey;

 	public static String actionKey ;

	public int proVersion;

	public int cmdId;

	public int osType;

	/**
	 * 设备号
	 */
	public String terminalId;

	public String acId;

	public static String version;

	public String tokenId;

	public int code;

	public String message;
	
	public int action;
	
	public String country;
	
	public String lang;
	
	public String currency;

	static {
		platId = 10000;
		deviceType = 100; // 手机
		version = "1.0.0.0";
		protocolVersion = "1.1.0";
		proVersionKey = "ProVersion";
		platIdKey = "PlatID";
		cmdIdKey  = "CmdID";
		deviceTypeKey  = "DeviceType" ;
		osTypeKey = "OsType";
		terminalIdKey = "TerminalID" ;
		acIdKey  = "ACID";
		versionKey = "Version" ;
		tokenIdKey  = "TokenID";
		retCodeKey   = "RetCode";
		errMsgKey = "ErrMsg" ;
		countryKey  = "Country";
		langKey = "Lang";
		currencyKey  = "Currency";
		actionKey  = "Action";
	}

	public CommonParams() {
		this.cmdId = 0;
		this.osType = 1; // android平台
		this.terminalId = null;
		this.acId = "999";
		this.tokenId = "";
		this.code = -1;
		this.message = "";
		this.country="CHN";
		this.action=0;
		this.lang="CHS";
		this.currency="RMB";
		
		this.proVersion = 2;
	}

	@Override
	public final JSONObject toJson(JSONObject json) throws JSONException {
		// A null target gives null; no new object is created.
		if (null == json)
			return null;

		json.put(platIdKey, platId);
		json.put(cmdIdKey,  cmdId);
		json.put(deviceTypeKey, deviceType);
		json.put(osTypeKey, osType);
		json.put(proVersionKey, proVersion);
		// The terminal ID is taken from DeviceInfo on every call rather than from the terminalId
		// field, and ACID is always written as 999 whatever acId holds.
		json.put(terminalIdKey, DeviceInfo.getTerminalId());
		json.put(acIdKey, "999");
		json.put(versionKey, version);
		json.put(tokenIdKey, tokenId);
		json.put(retCodeKey,  code);
		json.put(errMsgKey, message);
		json.put(countryKey, country);
		json.put(langKey, lang);
		json.put(currencyKey, currency);

		return json;
	}

	/**
	 * Each value is cast directly, so a number sent as a string, or a string sent as a number,
	 * raises ClassCastException; Country, Lang and Currency are sent but never read back here.
	 */
	public final void fromJson(JSONObject json) throws JSONException {
		if (null == json)
			return;

		// platId, deviceType and version are static, so reading them from a response changes the
		// value that every later request sends.
		if (json.has(platIdKey))
			this.platId = (Integer) json.get(platIdKey);
		
		if (json.has(cmdIdKey))
			this.cmdId = (Integer) json.get(cmdIdKey);

		if (json.has(deviceTypeKey))
			this.deviceType = (Integer) json.get(deviceTypeKey);

		if (json.has(osTypeKey))
			this.osType = (Integer) json.get(osTypeKey);

		if (json.has(proVersionKey))
			this.proVersion = (Integer) json.get(proVersionKey);
		
		if (json.has(terminalIdKey))
			this.terminalId = (String) json.get(terminalIdKey);

		if (json.has(acIdKey))
			this.acId = (String) json.get(acIdKey);

		if (json.has(versionKey))
			this.version = (String) json.get(versionKey);

		if (json.has(tokenIdKey))
			this.tokenId = (String) json.get(tokenIdKey);

		if (json.has(retCodeKey))
			this.code = (Integer) json.get(retCodeKey);

		// Action is read back from replies but toJson never writes it.
		if (json.has(actionKey))
			this.action = (Integer) json.get(actionKey);


		if (json.has(errMsgKey))
			this.message = (String) json.get(errMsgKey);
	}
}
