package com.ff.gamesdk.callback;

/**
 * SDK初始化回调接口
 */
public interface FFInitCallback {
    /**
     * 初始化成功
     */
    void onSuccess();

    /**
     * 初始化失败
     */
    void onFailed();
}
