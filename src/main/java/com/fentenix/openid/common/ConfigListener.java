package com.fentenix.openid.common;

/**
 * A part that registers with {@link NetworkConfig#addListener(ConfigListener)}.
 */
public interface ConfigListener {
}
