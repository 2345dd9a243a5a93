/*
 * Lists the icons with their fill colours, parsed once when the enum loads. Only BACK has a word,
 * and ResourceLoader's placeholder draws it.
 */
package com.bramelio.plugin.view.util;

import android.graphics.Color;

/**
 * The plug-in's icons: each a plain placeholder shape in its own colour, the back button with its word.
 */
public enum IconId {
	BACK("#FFDDDDDD", "返回"),
	BRAMELIO_LOGO("#FFF5A623", null),
	UPMP_LOGO("#FF00897B", null),
	ALI_LOGO("#FF1677FF", null),
	WECHAT_LOGO("#FF09BB07", null),
	BAIDU_LOGO("#FFDE3B3B", null),
	QQ_LOGO("#FF12B7F5", null);

	final int color;
	final String word;

	IconId(String color, String word) {
		this.color = Color.parseColor(color);
		this.word = word;
	}
}
