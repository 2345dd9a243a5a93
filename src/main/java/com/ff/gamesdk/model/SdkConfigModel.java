/*
 * Seven string slots, conf0 to conf6, all null until set. The setters follow the set<Key>(String)
 * pattern that ModelReflector.setProperty looks up, so a key "conf3" reaches setConf3, while an
 * unknown key such as "conf7" is logged and ignored.
 */
package com.ff.gamesdk.model;

/**
 * SDK配置：conf0..conf6
 */
public class SdkConfigModel {

	String conf0;
	String conf1;
	String conf2;
	String conf3;
	String conf4;
	String conf5;
	String conf6;

	public String getConf0() {
		return conf0;
	}

	public void setConf0(String conf0) {
		this.conf0 = conf0;
	}

	public String getConf1() {
		return conf1;
	}

	public void setConf1(String conf1) {
		this.conf1 = conf1;
	}

	public String getConf2() {
		return conf2;
	}

	public void setConf2(String conf2) {
		this.conf2 = conf2;
	}

	public String getConf3() {
		return conf3;
	}

	public void setConf3(String conf3) {
		this.conf3 = conf3;
	}

	public String getConf4() {
		return conf4;
	}

	public void setConf4(String conf4) {
		this.conf4 = conf4;
	}

	public String getConf5() {
		return conf5;
	}

	public void setConf5(String conf5) {
		this.conf5 = conf5;
	}

	public String getConf6() {
		return conf6;
	}

	public void setConf6(String conf6) {
		this.conf6 = conf6;
	}
}
