package com.ff.gamesdk.callback;

import java.util.Map;

/**
 * Login result callback, with the same code, message and data as FFCallback.
 */
public interface FFLoginCallback {
    /**
     * SDK调用的回调接口处理
     *
     * @param code    返回码
     * @param message 返回信息
     * @param data    返回数据
     */
    public void callback(int code, String message, Map data);
}
