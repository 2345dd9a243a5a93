/*
 * Runs one payment and shows its outcome. onCreate reads the order from the Intent and the account
 * ids, then onPrepareData asks the server for payment details, and its callback posts
 * MSG_GET_MSG_S or MSG_GET_MSG_F to onHandleMessage. On success orderInfo goes to the payment
 * plugin, whose result comes back through onBramelioTransResult or onActivityResult as
 * MSG_PAY_SUCCESS or MSG_PAY_FAIL, which update the result views. Pressing OK posts MSG_PAY_OK,
 * which reports to the static mFFPayCallback and closes the page. The static isPaying flag stops a
 * second instance while a payment is in progress.
 */
package com.ff.gamesdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseActivity;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

import java.util.Map;

public class FFPayResultActivity extends FFBaseActivity implements ReceivePayResult {
	String orderId = "";
	String pName = "";
	String money = "";
	String extInfo = "";
	String ptype = "";
	String uid = "";
	String ugid = "";
	String uname = "";
	
	final static int MSG_GET_MSG_S = 1002;
	final static int MSG_GET_MSG_F = 1003;
	final static int MSG_PAY_SUCCESS = 1004;
	final static int MSG_PAY_FAIL = 1005;
	final static int MSG_PAY_OK = 1006;
	
	/**
	 * Shared by all instances: set when an instance accepts an order, cleared when a payment
	 * result arrives or that instance is destroyed; while it is true, onCreate closes any new
	 * instance at once.
	 */
	private static boolean isPaying = false;
	private boolean ownsPay = false;	// 本页面置的 isPaying，销毁时由本页面清除
	
	/**
	 * Static and shared by every instance, so it must be set through setPayCallback before the
	 * page starts; MSG_PAY_OK skips reporting when it is null.
	 */
	public static FFPayCallback mFFPayCallback;
	
	Button ff_btn_ok;
	TextView ff_txt_pay_result;
	ImageView ff_img_pay_result;
    Button ff_btn_manage;
	
	String orderInfo = "";
	String orderData = "";
	/**
	 * Starts as failure; only respCode "00" or MSG_PAY_SUCCESS turns it into "0", and MSG_PAY_OK
	 * reports success only in that case.
	 */
	String resultCode = "-1";
	String resultMsg = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with setMIShow(true) in the MSG_PAY_OK case.
		FFSDK.setMIShow(false);
		
		// The order fields are read before super.onCreate; missing extras leave them null, and a
		// null orderId closes the page below.
		Intent intent = this.getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
			pName = intent.getStringExtra("pName");
			money = intent.getStringExtra("money");
			extInfo = intent.getStringExtra("extInfo");
			ptype = intent.getStringExtra("ptype");
		}
		
		if (FFSDK.getAccount(this) != null) {
			uid = FFSDK.getAccount(this).getUserid();
			ugid = FFSDK.getAccount(this).getUser_game_id();
		}
		
        super.onCreate(savedInstanceState);
        
        BramelioPlugin.getInstance().init(this); 
        
        // Closing here never touches isPaying, so ownsPay stays false and onDestroy leaves the
        // flag of the instance that owns the payment alone.
        if (orderId == null || isPaying) {
        	this.finish();
        	return;
        }
        
        isPaying = true;
        ownsPay = true;
        
        onPrepareData();
	}
	
	
	@Override
	protected void init() {
		super.init();
		
		ff_btn_ok = (Button) rootView.findViewById(ResourceUtil.getId(mContext, "ff_btn_ok"));
		ff_txt_pay_result = (TextView) rootView.findViewById(ResourceUtil.getId(mContext, "ff_txt_pay_result"));
		ff_img_pay_result = (ImageView)rootView.findViewById(ResourceUtil.getId(mContext, "ff_img_pay_result"));

		if (ff_btn_ok != null) {
			ff_btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendMessage(MSG_PAY_OK);
				}
			});
		}
	}

	@Override
	public void onPrepareData() {
		// processingFlag comes from the base class; only the first call sends the request and
		// later calls return at once.
		if (processingFlag == false) {
			processingFlag = true;
		}else {
			return;
		}
		
		String url = RequestConstant.getZYpayUrl();
		sendMessage(SHOW_PROGRESS);
	
		// uname is never assigned in this class, so it is always passed as an empty string.
		String pStr = FFSDK.ff_makePayStr(orderId, pName, money, extInfo, ptype, uid, uname, ugid, false);

		LogDebugger.info("doPay", "url: "+url+"; pStr: "+pStr);
		
		FFSDK.ff_getPayMsg(this, url, pStr, new FF_RequestCallback(){
			@Override
			public void callback(Map map) {
				sendMessage(REMOVE_PROGRESS);
				// Success needs code "0" plus a data JSON with a non-empty orderInfo; a non-zero
				// code keeps the server's msg, and every other path, a null map included, falls
				// through to MSG_GET_MSG_F.
				if (map != null && map.get("code") != null) {
					String code = (String)map.get("code");
					if (StringUtils.isNull(code) == false) {
						if ("0".equals(code)) {
							String data = "";
							// data is assigned inside the test, then checked for emptiness.
							if (StringUtils.isNull(data = (String)map.get("data")) == false) {
								if (StringUtils.isNull(JsonUtils.getValue(data, "orderInfo")) == false) {
									orderInfo = JsonUtils.getValue(data, "orderInfo");
									orderData = JsonUtils.getValue(data, "orderData");
									LogDebugger.info("doPay", "orderInfo "+ orderInfo);
						        	LogDebugger.info("doPay", "orderData "+ orderData);
									sendMessage(MSG_GET_MSG_S);
									// Returns so the failure message at the end is not posted as
									// well.
									return ;
								}
							}
						}else {
							resultMsg = (String)map.get("msg");
							
						}
					}
				}
				sendMessage(MSG_GET_MSG_F);
			}
		});
	}
	
	/**
	 * Sets the static callback that every instance reports to; call it before starting the page.
	 */
	public static void setPayCallback(FFPayCallback callback) {
		mFFPayCallback = callback;
	}
	
	@Override
	public void onBramelioTransResult(ResponseParams response) {
		LogDebugger.println("onBramelioTransResult ");
		// A null response or an empty respCode changes nothing, so isPaying stays set.
		if (null == response)return;
		String respCode = response.respCode;
		String errorCode = response.errorCode;
		String respMsg = response.respMsg;
		if (!StringUtils.isNull(respCode)) {
			StringBuilder str = new StringBuilder();
			if (respCode.equals("00")) {
				str.append("交易状态:成功");
			}
			if (respCode.equals("02")) {
				str.append("交易状态:取消");
			}
			if (respCode.equals("01")) {
				str.append("交易状态:失败").append("\n")
						.append("错误码:" + errorCode)
						.append("原因:" + respMsg);
			}
			if (respCode.equals("03")) {
				str.append("交易状态:未知").append("\n")
						.append("错误码:" + errorCode)
						.append("原因:" + respMsg);
			}
			resultMsg = str.toString();
			if (respCode.equals("00")) {
				resultCode = "0";
				sendMessage(MSG_PAY_SUCCESS);
			}else {
				resultCode = "-1";
				sendMessage(MSG_PAY_FAIL);
			}
			ToastUtil.showToast(this, str.toString());
			// Cleared as soon as a result arrives, so a new payment page can start while this one
			// still waits for OK.
			isPaying = false;
		}
	}
	
	
	 /**
     * 对返回的信息进行判断和处理
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int activityResultCode, Intent data) {
        // Same mapping as onBramelioTransResult, for results delivered as Intent extras;
        // requestCode and activityResultCode are not checked.
        if (null == data) {
            return;
        }
        StringBuilder str = new StringBuilder();
        String respCode = data.getExtras().getString("respCode");

        String respMsg = data.getExtras().getString("respMsg");

        String errorCode = data.getExtras().getString("errorCode");
        if (!StringUtils.isNull(respCode)) {
            if (respCode.equals("00")) {
                str.append("交易状态:成功");
            }
            if (respCode.equals("02")) {
            	str.append("交易状态:取消");
            }
            if (respCode.equals("01")) {
            	str.append("交易状态:失败").append("\n")
                        .append("错误码:" + errorCode)
                        .append("原因:" + respMsg);
            }
            if (respCode.equals("03")) {
            	str.append("交易状态:未知").append("\n")
                        .append("错误码:" + errorCode)
                        .append("原因:" + respMsg);
            }
            resultMsg = str.toString();
			if (respCode.equals("00")) {
				resultCode = "0";
				sendMessage(MSG_PAY_SUCCESS);
			}else {
				resultCode = "-1";
				sendMessage(MSG_PAY_FAIL);
			}
            ToastUtil.showToast(this, str.toString());
            isPaying = false;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Only the instance that set isPaying clears it, so a duplicate that closed early cannot
		// reset a payment still in progress.
		if (ownsPay) isPaying = false;
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_MSG_S:
			sendMessage(SHOW_PROGRESS);
			try {
				// Registers this page as the result receiver before paying; if the plugin throws,
				// the failure view is shown instead.
				BramelioPlugin.getInstance().setCallResultReceiver(FFPayResultActivity.this).pay(orderInfo);
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(MSG_PAY_FAIL);
			}
			break;
		case MSG_GET_MSG_F:
			// Uses the network error text when the server gave no msg.
			if (StringUtils.isNull(resultMsg)) {
				resultMsg = getString(ResourceUtil.getStringId(this, "ff_string_networkerrorinfo"));
			}
			sendMessage(MSG_PAY_FAIL);
			break;
		case MSG_PAY_SUCCESS:
			sendMessage(REMOVE_PROGRESS);
			resultCode = "0";
			// The views are updated only if the layout supplied the result text view; the image
			// and button are used alongside it.
			if (ff_txt_pay_result != null) {
				ff_txt_pay_result.setVisibility(View.VISIBLE);
				ff_img_pay_result.setVisibility(View.VISIBLE);
				ff_btn_ok.setBackgroundResource(ResourceUtil.getDrawableId(FFPayResultActivity.this, "ff_btn_ok_bg"));
				
				ff_txt_pay_result.setText(ResourceUtil.getStringId(FFPayResultActivity.this, "ff_string_pay_s"));
				ff_img_pay_result.setImageResource(getDrawableId("ff_icon_pay_result_s"));
			}
			break;
		case MSG_PAY_FAIL:
			sendMessage(REMOVE_PROGRESS);
			resultCode = "-1";
			if (ff_txt_pay_result != null) {
				ff_txt_pay_result.setVisibility(View.VISIBLE);
				ff_img_pay_result.setVisibility(View.VISIBLE);
				ff_btn_ok.setBackgroundResource(ResourceUtil.getDrawableId(FFPayResultActivity.this, "ff_btn_cancel_bg"));
				
				ff_txt_pay_result.setText(ResourceUtil.getStringId(FFPayResultActivity.this, "ff_string_pay_f"));
				ff_img_pay_result.setImageResource(getDrawableId("ff_icon_pay_result_f"));
			}
			break;
		case MSG_PAY_OK:
			FFSDK.setMIShow(true);
			// A resultMsg set from a plugin result is kept; the default success or failure text is
			// used only when it is empty. orderData+"" passes "null" when no order data was
			// received.
			if ("0".equals(resultCode)) {
				if (StringUtils.isNull(resultMsg)) {
					resultMsg = getString(ResourceUtil.getStringId(this, "ff_string_pay_s"));
				}
				
				if (mFFPayCallback != null) {
					mFFPayCallback.onPaySuccess(getApplicationContext(), resultCode, resultMsg, orderData+"");
				}
				
			}else {
				if (StringUtils.isNull(resultMsg)) {
					resultMsg = getString(ResourceUtil.getStringId(this, "ff_string_pay_f"));
				}
				
				if (mFFPayCallback != null) {
					mFFPayCallback.onPayFailed(getApplicationContext(), resultCode, resultMsg, orderData+"");
				}
			}
			// Finishing leads to onDestroy, which clears isPaying for the owning instance.
			finish();
			break;
		}
			
	}
	

}
