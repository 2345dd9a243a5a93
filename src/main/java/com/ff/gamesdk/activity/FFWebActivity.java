package com.ff.gamesdk.activity;

import android.content.Intent;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBasePayWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.StringUtils;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;

public class FFWebActivity extends FFBasePayWebActivity {
	JSONArray Whitelists;
	@Override
	public void initData() {
		super.initData();
		if (FFSDK.getSdkConfig(this) != null) {
			String conf0 = FFSDK.getSdkConfig(this).getConf0();
			if (StringUtils.isNull(conf0) == false) {
				try {
					Whitelists = new JSONArray(conf0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (Whitelists == null) {
			Whitelists = new JSONArray();
		}
		
		Whitelists.put("open.host.example");
		
		Intent intent = this.getIntent();
		
		if (intent != null) {
			url	= intent.getStringExtra("url");
			title	= intent.getStringExtra("title");
			
			url = addUrlSuffix(url);
		}
	}
	
	@Override
	public String addUrlSuffix(String _url) {
		
		String _u = _url;
		boolean b = false;
		String host = "";
		try {
			host = new URL(_u).getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (Whitelists != null && StringUtils.isNull(host) == false) {
			int len = Whitelists.length();
			
			for (int i = 0; i < len && !b; i ++) {
				String _s = "";
				try {
					_s = (String)Whitelists.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (StringUtils.isNull(_s) == false) {
					if (hostMatches(host, _s)) {
						b = true;
					}
				}
			}
		}
		
		if (b == true) {
			if (_url.indexOf("token") < 0) {
				
				if (_url.indexOf("?") < 0) {
					_u += "?token=" + Config.TOKEN;
				} else {
					_u += "&token=" + Config.TOKEN;
				}
			}
		}
		
		return _u;
	}
	
	private static boolean hostMatches(String host, String entry) {
		String h = host.toLowerCase(Locale.ROOT);
		String e = entry.trim().toLowerCase(Locale.ROOT);
		if (e.startsWith(".")) {
			return h.endsWith(e);
		}
		return h.equals(e) || h.endsWith("." + e);
	}
}
