/*
 * Adds the channel-tile listener to the header's back listener; PayMethodActivity implements both.
 */
package com.bramelio.plugin.view.template.layout;

import android.view.View;

/**
 * Gives the cashier its listeners: the header's back icon and the channel tiles, which are ChannelItemViews.
 */
public interface PayItemSource extends HeaderClickProvider {
	View.OnClickListener getPayAgentListener();
}
