/*
 * Single callback through which the plug-in hands its ResponseParams to the waiting merchant
 * screen.
 */
package com.bramelio.plugin.manager.route.impl;

import com.bramelio.plugin.manager.route.dto.ResponseParams;

/**
 * Implemented by the merchant's screen that waits for the plug-in's pay result.
 */
public interface ReceivePayResult {
	void onBramelioTransResult(ResponseParams response);
}
