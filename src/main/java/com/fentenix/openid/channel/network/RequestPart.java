/*
 * Subclasses add their own fields to a shared JSON object while a request is built.
 */
package com.fentenix.openid.channel.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a request that writes its fields into the given JSON object.
 */
public abstract class RequestPart {
	public abstract JSONObject toJson(JSONObject json) throws JSONException;
}
