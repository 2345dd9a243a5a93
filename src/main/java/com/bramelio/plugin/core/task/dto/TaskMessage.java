/*
 * Mutable carrier with public fields, filled in by BramelioTask.run and read by the handlers.
 */
package com.bramelio.plugin.core.task.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a gateway task, handed to the presenter's modelCallBack: which task it was, the gateway's
 * respCode ("00" done, PE002 for a time-out, any other an error), its message and the other fields of its
 * answer in mask.
 */
public class TaskMessage {

	public enum FUNCODE {
		UNKNOWN_FUNCODE, ORDER_INIT, VOUCHER_GET, PREPAY_TRANS, ALIPAYISV_SK, EXCEPTION_SK, QUERY_SK001_RESULT, QUERY_TRADE_RESULT
	}

	/**
	 * BramelioTask always overwrites this default with the code it was built with.
	 */
	public FUNCODE funcode = FUNCODE.UNKNOWN_FUNCODE;
	public String respCode;
	public String respMsg;
	/**
	 * Every answer key is copied in, so mask also holds respCode and respMsg.
	 */
	public Map<String, Object> mask = new HashMap<String, Object>();
}
