/*
 * Holds the listener interfaces for the input panels' events.
 */
package com.fentenix.openid.channel.util;

/**
 * Events of the library's input panels.
 */
public final class InputEvents {
	/** Called each time the text of a panel changes. */
	public interface ActionListener {
		void onInputChanged();
	}
}
