/*
 * Connects a payment web page to a native payment plugin and to the game's static pay callback.
 * Page script calls ff_pay or one of its per-type variants, which posts the order to a server
 * through FFSDK.ff_getPayMsg. A returned orderInfo is handed to the plugin, and its result arrives
 * in onBramelioTransResult or onActivityResult; both build a status text and post a message that
 * toasts it and calls the page's rechargeCallback script function. Separately, onPaySuccess,
 * onPayFailed and ff_closeWeb deliver one final result to FFPayCallback and finish the activity.
 * All UI work is funneled through sendMessage into onHandleMessage.
 */
package com.ff.gamesdk.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

import java.util.Map;

public class FFBasePayWebActivity  extends FFBaseWebActivity implements ReceivePayResult{

	public String orderId = "";
	public String pName = "";
	public String money = "";
	/**
	 * Used as the callback's data whenever the page reports an empty data value.
	 */
	public String extInfo = "";
	
	String uid = "";
	String ugid = "";
	String uname = "";

	/**
	 * Static, so it is shared across instances; it is cleared after one delivery, so each set
	 * callback fires at most once.
	 */
	public static FFPayCallback mFFPayCallback;

	/**
	 * Guards the plugin pay call so it launches once; reset before MSG_RECHARGE_GET_MSG_S is
	 * posted and after each plugin result.
	 */
	static boolean isRecharging = false;
	String rechargeOrderId = "";
	String rechargePName = "";
	String rechargeMoney = "";
	String rechargeExt = "";
	String rechargePayType = "";
	
	/**
	 * orderInfo goes to the plugin's pay call; orderData is only echoed back to the page in
	 * rechargeCallback.
	 */
	String rechargeOrderInfo = "";
	String rechargeOrderData = "";
	/**
	 * Defaults apply until a recharge starts; doRecharge blanks the message so the handlers'
	 * fallback texts can fill it.
	 */
	String rechargeResultCode = "-1";
	String rechargeResultMsg = "error";
	
	static final int MSG_RECHARGE_GET_MSG_S = 1002;
	static final int MSG_RECHARGE_GET_MSG_F = 1003;
	static final int MSG_RECHARGE_PAY_S = 1004;
	static final int MSG_RECHARGE_PAY_F = 1005;

	static final int MSG_PAY_S = 21001;
	static final int MSG_PAY_F = 21002;
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_RECHARGE_GET_MSG_S:
			// A second success message while a payment is still open is ignored.
			if (!isRecharging) {
				isRecharging = true;
				BramelioPlugin.getInstance().setCallResultReceiver(
						this).pay(rechargeOrderInfo);
			}
			break;
		case MSG_RECHARGE_GET_MSG_F:
			// Without a server message, the network error text is used, then the shared failure
			// path runs through MSG_RECHARGE_PAY_F.
			if(StringUtils.isNull(rechargeResultMsg))
				rechargeResultMsg=mContext.getString(ResourceUtil.getStringId(this, "ff_string_networkerrorinfo"));
			sendMessage(MSG_RECHARGE_PAY_F);
			break;
		case MSG_RECHARGE_PAY_S:
			rechargeResultCode="0";
			if(StringUtils.isNull(rechargeResultMsg))
				rechargeResultMsg=getString(getStringId("ff_string_pay_s"));
			ToastUtil.showToast(mContext,rechargeResultMsg);
			if (mWebView != null) {
				// Code, encoded message and encoded order data are passed to the page as three
				// single-quoted string arguments.
				mWebView.loadUrl("javascript:rechargeCallback('"+rechargeResultCode+"','"
						+EncoderUtil.encode(rechargeResultMsg)+"','"
						+EncoderUtil.encode(rechargeOrderData)+"');");
			}
			break;
		case MSG_RECHARGE_PAY_F:
			rechargeResultCode="-1";
			if(StringUtils.isNull(rechargeResultMsg))
				rechargeResultMsg=getString(getStringId("ff_string_pay_f"));
			ToastUtil.showToast(mContext,rechargeResultMsg);
			if (mWebView != null) {
				mWebView.loadUrl("javascript:rechargeCallback('"+rechargeResultCode+"','"
						+EncoderUtil.encode(rechargeResultMsg)+"','"
						+EncoderUtil.encode(rechargeOrderData)+"');");
			}
			break;
		case MSG_PAY_S:
		{
			// With no model attached, the code stays at its default ("0" here, "-1" for failure)
			// and msg and data stay empty.
			if(mFFPayCallback!=null){
				String code="0";
				String msgString="";
				String data="";
				if(msg.obj!=null){
					PayResultModel model=(PayResultModel) msg.obj;
					code=model.code;
					msgString=model.msg;
					data=model.data;
				}
				// Empty data from the page is replaced by extInfo.
				if(StringUtils.isNull(data))
					data=extInfo;
				mFFPayCallback.onPaySuccess(null, code, msgString, data);
				// Cleared so a repeated message cannot call it twice; finish() still runs when no
				// callback was set.
				mFFPayCallback = null;
			}
			finish();
		}
			break;
		case MSG_PAY_F:
		{
			if(mFFPayCallback!=null){
				String code="-1";
				String msgString="";
				String data="";
				if(msg.obj!=null){
					PayResultModel model=(PayResultModel) msg.obj;
					code=model.code;
					msgString=model.msg;
					data=model.data;
				}
				if(StringUtils.isNull(data))
					data=extInfo;
				mFFPayCallback.onPayFailed(null, code, msgString, data);
				mFFPayCallback = null;
			}
			finish();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Must be set before the page reports a result, or that result is dropped while the activity
	 * still closes.
	 */
	public static void setFFPayCallback(FFPayCallback mFFPayCallback) {
		FFBasePayWebActivity.mFFPayCallback = mFFPayCallback;
	}


	/*****************--------webview--------*********************/

	@android.webkit.JavascriptInterface
	public void onPaySuccess(String code, String msg, String data) {
		// Script bridge calls only wrap their arguments and post them, leaving the callback and
		// finish() to onHandleMessage.
		sendMessage(MSG_PAY_S,new PayResultModel(code, msg, data));
	}

	@android.webkit.JavascriptInterface
	public void onPayFailed(String code, String msg, String data) {
		sendMessage(MSG_PAY_F,new PayResultModel(code, msg, data));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The plugin is initialized before any pay call can reach it.
		BramelioPlugin.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Results without extras are ignored.
		if (data == null || data.getExtras() == null) {
			return;
		}
		//支付结果码，00代表已支付
		String payResult = data.getExtras().getString("respCode");
		String payMsg=data.getExtras().getString("respMsg");
		String errorCode=data.getExtras().getString("errorCode");
	
		if(StringUtils.isNull(payResult))
			return;
		StringBuilder msg=new StringBuilder();
		// Example: respCode "01", errorCode "E1", respMsg "x" gives the failure text with both
		// lines. Only "00" counts as success, so "02" also goes to the failure path; an
		// unrecognized code gives an empty text, which the handler replaces with ff_string_pay_f.
		if(payResult.equals("00")){
			msg.append("交易状态:成功");
		}
		if(payResult.equals("02")){
			msg.append("交易状态:取消");
		}
		if(payResult.equals("01")){
			msg.append("交易状态:失败\n");
			msg.append("错误码:"+errorCode);
			msg.append("原因:"+payMsg);
		}
		if(payResult.equals("03")){
			msg.append("交易状态:未知\n");
			msg.append("错误码:"+errorCode);
			msg.append("原因:"+payMsg);
		}
		rechargeResultMsg=msg.toString();
		if(payResult.equals("00")){
			rechargeResultCode="0";
			sendMessage(MSG_RECHARGE_PAY_S);
		}else{
			rechargeResultCode="-1";
			sendMessage(MSG_RECHARGE_PAY_F);
		}
		// Allows the next recharge to launch the plugin again.
		isRecharging=false;
	}

	@Override
	public void initData() {
		super.initData();
		// With no account, uid and ugid keep their previous values.
		if(FFSDK.getAccount(this)!=null){
			uid=FFSDK.getAccount(this).getUserid();
			ugid =FFSDK.getAccount(this).getUser_game_id();
		}
	}

	/**
	 * 充值
	 * 
	 * @param orderId
	 * @param pName
	 * @param money
	 * 
	 */
	@android.webkit.JavascriptInterface
	public void ff_pay(String orderId, String pName, String money, String extInfo, String payType) {
		doRecharge(orderId,pName,money,extInfo,payType);
	}
	
	@android.webkit.JavascriptInterface
	public void ff_alipay(String orderId, String pName, String money, String extInfo) {
		doRecharge(orderId,pName,money,extInfo,Config.PAY_TYPE_ALI);
	}
	
	@android.webkit.JavascriptInterface
	public void ff_wxpay(String orderId, String pName, String money, String extInfo) {
		doRecharge(orderId,pName,money,extInfo,Config.PAY_TYPE_WX);
	}
	@android.webkit.JavascriptInterface
	public void ff_unpay(String orderId, String pName, String money, String extInfo) {
		doRecharge(orderId,pName,money,extInfo,Config.PAY_TYPE_UN);
	}
	@android.webkit.JavascriptInterface
	public void ff_qqpay(String orderId, String pName, String money, String extInfo) {
		doRecharge(orderId,pName,money,extInfo,Config.PAY_TYPE_QQ);
	}
	
	/**
	 * The order fields are stored even while processingFlag is set, but only a call that finds the
	 * flag clear starts a server request.
	 */
	public void doRecharge(String orderId,String pName,String money,String extInfo,String payType){
		rechargeOrderId = orderId;
		rechargePName = pName;
		rechargeMoney = money;
		rechargeExt = extInfo;
		rechargePayType = payType;
		
		if (!processingFlag) {
			processingFlag = true;
			// Clears output left over from the previous recharge.
			rechargeResultMsg = "";
			rechargeOrderData = "";
			
			final String url = RequestConstant.getZYpayJSUrl();
			sendMessage(SHOW_PROGRESS);// 交互
			
			if(FFSDK.getAccount(this)!=null){
				uid=FFSDK.getAccount(this).getUserid();
				ugid =FFSDK.getAccount(this).getUser_game_id();
			}
			
			// Combines the stored order fields with the current uid and ugid into the request
			// string.
			String pStr = FFSDK.ff_makePayStr(rechargeOrderId, rechargePName, rechargeMoney, rechargeExt, rechargePayType, uid, "",ugid,true);
			LogDebugger.println("doRecharge pStr "+pStr);;
			FFSDK.ff_getPayMsg(this, url, pStr, new FF_RequestCallback() {
				@Override
				public void callback(Map map) {
					sendMessage(REMOVE_PROGRESS);
					// A null map, missing or empty code, nonzero code, or code "0" without a
					// non-empty orderInfo all end in MSG_RECHARGE_GET_MSG_F; only a nonzero code
					// copies the server's msg. Example: code "0" with no orderInfo fails and shows
					// the network error text.
					if (map != null) {
						if(map.get("code")!=null){
							String code=(String) map.get("code");
							if(!StringUtils.isNull(code)){
								if("0".equals(code)){
									String data = (String) map.get("data");
									if (!StringUtils.isNull(data) && !StringUtils.isNull(JsonUtils.getValue(data, "orderInfo"))) {
										rechargeOrderInfo = JsonUtils.getValue(data, "orderInfo");
										rechargeOrderData = JsonUtils.getValue(data, "orderData");
										LogDebugger.info("doRecharge", "orderInfo "+rechargeOrderInfo);
										LogDebugger.info("doRecharge", "orderData "+rechargeOrderData);
										// Reset so the MSG_RECHARGE_GET_MSG_S handler's guard lets
										// the plugin launch.
										isRecharging = false;
										sendMessage(MSG_RECHARGE_GET_MSG_S);
										return;
									}
								}
								else
									rechargeResultMsg=(String) map.get("msg");
							}
						}
					}
					sendMessage(MSG_RECHARGE_GET_MSG_F);
				}
			}
			);
		}
	}
	
	@Override
	@android.webkit.JavascriptInterface
	public void ff_closeWeb() {
		String msg = getString(getStringId( "ff_string_pay_fail_cancel"));
		// Closing the page counts as a failed payment with code "-1" and the cancel text, so the
		// callback fires and the activity finishes.
		sendMessage(MSG_PAY_F,new PayResultModel("-1", msg, extInfo));
	}
	
	@Override
	//支付插件结果回调
	public void onBramelioTransResult(ResponseParams response) {
		if(response == null ){
			return;
		}
		//支付结果码，00代表已支付
		String payResult = response.respCode;
		String payMsg=response.respMsg;
		String errorCode=response.errorCode;
	
		if(StringUtils.isNull(payResult))
			return;
		StringBuilder msg=new StringBuilder();
		if(payResult.equals("00")){
			msg.append("交易状态:成功");
		}
		if(payResult.equals("02")){
			msg.append("交易状态:取消");
		}
		if(payResult.equals("01")){
			msg.append("交易状态:失败\n");
			msg.append("错误码:"+errorCode);
			msg.append("原因:"+payMsg);
		}
		if(payResult.equals("03")){
			msg.append("交易状态:未知\n");
			msg.append("错误码:"+errorCode);
			msg.append("原因:"+payMsg);
		}
		rechargeResultMsg=msg.toString();
		if(payResult.equals("00")){
			rechargeResultCode="0";
			sendMessage(MSG_RECHARGE_PAY_S);
		}else{
			rechargeResultCode="-1";
			sendMessage(MSG_RECHARGE_PAY_F);
		}
		isRecharging=false;
	}

	/**
	 * Carries the page's three result strings as the message object into onHandleMessage.
	 */
	public class PayResultModel{

		public PayResultModel(String code,String msg,String data) {
			this.code=code;
			this.msg=msg;
			this.data=data;
		}
		
		String code="";
		String msg="";
		String data="";
	}

}
