/*
 * Result callback for requests to the account server: one method for success and one for failure.
 */
package com.fentenix.openid.channel.network;

import org.json.JSONObject;

/**
 * Receives the server's reply to a request, on the UI thread: the inner JSON on success, the error
 * JSON (RetCode, ErrMsg) otherwise.
 */
public interface ResponseCallback {
	void onSuccess(JSONObject jsonObject);

	void onFailure(JSONObject jsonObject);
}
