package com.ff.gamesdk.callback;

import android.app.Activity;
import android.content.Context;

/**
 * SDK支付预结果回调接口
 */
public interface FFPayCallback {
    /**
     * 创建订单成功，已经进入支付过程
     */
    public void onPayStart(Activity activity, String context);

    /**
     * 支付成功
     */
    public void onPaySuccess(Context context, String code, String message, String data);

    /**
     * 支付失败
     */
    public void onPayFailed(Context context, String code, String message, String data);
}
