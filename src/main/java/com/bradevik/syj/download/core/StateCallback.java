package com.bradevik.syj.download.core;

/**
 * 状态变化回调
 *
 */
public interface StateCallback {

	/**
	 * @param state  状态
	 */
	public void onStateChanged(int state);
}
