/*
 * Fixed ids that layouts assign and then refer to in their relative placement rules.
 */
package com.bramelio.plugin.view.util;

/**
 * Ids of the views that the plug-in's layouts place each other by.
 */
public final class ResourceIds {
	public static final int header_title_id = 0x00b70001;
	public static final int root_body_linear_id = 0x00b70002;
	public static final int body_content_title_id = 0x00b70003;
}
