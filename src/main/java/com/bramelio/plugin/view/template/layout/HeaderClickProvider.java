/*
 * Supplies the back-icon listener for a template's header.
 */
package com.bramelio.plugin.view.template.layout;

import android.view.View;

/**
 * Gives the listener of the header's back icon.
 */
public interface HeaderClickProvider {
	View.OnClickListener getBackClickListener();
}
