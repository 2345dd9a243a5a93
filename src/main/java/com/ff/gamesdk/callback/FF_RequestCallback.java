package com.ff.gamesdk.callback;

import java.util.Map;

/**
 * Receives the whole result of a request as one untyped map.
 */
public interface FF_RequestCallback {
    /**
     * 请示结果回调接口处理
     *
     * @param requestData 返回数据
     */
    public void callback(Map requestData);
}
