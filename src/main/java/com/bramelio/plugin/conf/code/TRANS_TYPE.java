/*
 * Each channel holds a fixed string code read through getCode. The codes are not contiguous: 13
 * follows 6.
 */
package com.bramelio.plugin.conf.code;

/**
 * The pay channels and the codes that the order's channel list names them by.
 */
public enum TRANS_TYPE {
	UPMP("2"), ALIPAY("3"), WECHAT_WAP_PAY("4"), WECHAT_PLUGIN_PAY("5"), BAIDU_PAY("6"), QQ_PAY("13");

	private final String code;

	TRANS_TYPE(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
