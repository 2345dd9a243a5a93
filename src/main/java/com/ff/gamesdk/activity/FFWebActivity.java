/*
 * Web page that loads the Intent's url and title, appending the access token only when the URL's
 * host is on a whitelist made of the SDK config's conf0 entries plus one fixed host. The whitelist
 * parsing, addUrlSuffix and hostMatches behave the same as in the pay web page.
 */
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
	JSONArray whitelist;
	@Override
	public void initData() {
		super.initData();
		if (FFSDK.getSdkConfig(this) != null) {
			String conf0 = FFSDK.getSdkConfig(this).getConf0();
			if (StringUtils.isNull(conf0) == false) {
				try {
					whitelist = new JSONArray(conf0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (whitelist == null) {
			whitelist = new JSONArray();
		}
		
		// Added after the config entries, so this host is accepted even when conf0 is missing or
		// invalid.
		whitelist.put("open.host.example");
		
		Intent intent = this.getIntent();
		
		if (intent != null) {
			url	= intent.getStringExtra("url");
			title	= intent.getStringExtra("title");
			
			// Runs only after the whitelist above is complete; the URL is rewritten once here, at
			// setup.
			url = addUrlSuffix(url);
		}
	}
	
	@Override
	public String addUrlSuffix(String _url) {
		
		String result = _url;
		boolean whitelisted = false;
		String host = "";
		try {
			host = new URL(result).getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (whitelist != null && StringUtils.isNull(host) == false) {
			int len = whitelist.length();
			
			for (int i = 0; i < len && !whitelisted; i ++) {
				String entry = "";
				try {
					entry = (String)whitelist.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (StringUtils.isNull(entry) == false) {
					if (hostMatches(host, entry)) {
						whitelisted = true;
					}
				}
			}
		}
		
		if (whitelisted == true) {
			// A plain substring search, so a URL that already mentions "token" in any path or
			// parameter is left as is.
			if (_url.indexOf("token") < 0) {
				
				if (_url.indexOf("?") < 0) {
					result += "?token=" + Config.TOKEN;
				} else {
					result += "&token=" + Config.TOKEN;
				}
			}
		}
		
		return result;
	}
	
	private static boolean hostMatches(String host, String entry) {
		String h = host.toLowerCase(Locale.ROOT);
		String e = entry.trim().toLowerCase(Locale.ROOT);
		// A leading dot limits the match to subdomains: ".b.example" matches "a.b.example" but not
		// "b.example" itself.
		if (e.startsWith(".")) {
			return h.endsWith(e);
		}
		return h.equals(e) || h.endsWith("." + e);
	}
}
