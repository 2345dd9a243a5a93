package com.ff.gamesdk.callback;

/***
 * SDK退出回调接口
 */
public interface FFQuitCallback {
    /**
     * 游戏退出使用返回，必须做结束游戏主线程，所有子线程处理
     */
    public void onQuit();
}
