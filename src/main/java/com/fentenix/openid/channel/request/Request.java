/*
 * Anything that can be turned into a posted request envelope.
 */
package com.fentenix.openid.channel.request;

/**
 * A request to the account server: builds the envelope that is posted.
 */
public interface Request {
	String buildRequest();
}
