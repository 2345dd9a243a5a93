/*
 * A plain holder for one sub-account's id and title, filled and read through its getters and
 * setters.
 */
package com.ff.gamesdk.model;

/**
 * 子账号(user_game_info中的一项)
 */
public class FFSubAccountModel {

	String id;
	String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
