/*
 * A plain holder for one floating-menu item: icon, name and link strings, each with a getter and
 * setter, all null until set.
 */
package com.ff.gamesdk.model;

/**
 * 悬浮菜单项(conf2中的一项)
 */
public class FloatItemModel {

	String icon;
	String name;
	String link;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
