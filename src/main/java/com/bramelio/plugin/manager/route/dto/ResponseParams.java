/*
 * Plain public fields; MerchantRouteManager fills errorCode only for a failure.
 */
package com.bramelio.plugin.manager.route.dto;

/**
 * The plug-in's result for the merchant: respCode "00" paid, "01" failed, "02" cancelled, "03" unknown.
 */
public class ResponseParams {
	public String respCode;
	public String errorCode;
	public String respMsg;
}
