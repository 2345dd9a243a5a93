/*
 * BramelioTask sets respCode to a constant's name and respMsg to its message, and
 * BramelioTaskHandler compares respCode with PE002's name.
 */
package com.bramelio.plugin.conf.flags;

/**
 * The error codes that a failed pay hands to the merchant, with their default messages.
 */
public enum BRAMELIO_ERROR_CODE {
	PE002("网络连接超时"), PE004("交易处理失败"), PE007("支付应用未安装");

	private final String errorMsg;

	BRAMELIO_ERROR_CODE(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
