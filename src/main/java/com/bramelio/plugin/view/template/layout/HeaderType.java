/*
 * Chooses which header a template builds; the cashier uses HEADER_DEFAULT.
 */
package com.bramelio.plugin.view.template.layout;

/**
 * The header that a template gets: the default one, or the one with the centred logo.
 */
public enum HeaderType {
	HEADER_DEFAULT, HEADER_BACK
}
