/*
 * Handles page loading for FFWebDialog. It shows progress when a page starts and removes it when
 * the page finishes or fails. On finish it scrolls the dialog's ScrollView back to the top. A
 * failed load is replaced with inline error HTML. Links either load inside the WebView or are
 * handed to other apps.
 */
package com.ff.gamesdk.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.base.FFBaseWebActivity;
import com.ff.gamesdk.util.LogDebugger;

import java.net.URLDecoder;

class MyWebViewClient extends WebViewClient {
	final FFWebDialog webDialog;

	MyWebViewClient(FFWebDialog webDialog) {
		this.webDialog = webDialog;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LogDebugger.info("FFWebDialog", "onPageStarted " + url);

		// Paired with REMOVE_PROGRESS in onPageFinished and onReceivedError.
		webDialog.sendMessage(FFBaseDialog.SHOW_PROGRESS);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (webDialog.ff_scroll_web != null) {
			// Makes each new page start at the top of the enclosing ScrollView.
			webDialog.ff_scroll_web.scrollTo(0, 0);
		}
		webDialog.sendMessage(FFBaseDialog.REMOVE_PROGRESS);
	}

	/**
	 * 接收到错误，加载自定义错误页面
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		webDialog.sendMessage(FFBaseDialog.REMOVE_PROGRESS);

		// Replaces the failed page in the same WebView with a static timeout message.
		webDialog.mWebView.loadData(
				"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head>" +
				"<body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
				"text/html; charset=UTF-8",  "UTF-8");

	}



	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// 本站及当前页的站点在本窗口打开，其他站点交给浏览器
		boolean inPlace = FFBaseWebActivity.opensInPlace(uri, view.getUrl());
		// Only http or https links that opensInPlace accepts for the current page load here. Every
		// other link goes to the system.
		if ((url.startsWith("http:") || url.startsWith("https:")) && inPlace) {
			view.loadUrl(url);
		} else {
			try {
				// 其他链接交给系统处理，sms 链接带上短信内容
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// For example, "sms:123?body=a%20b" splits into "sms:123" and "a%20b", which
				// becomes ACTION_SENDTO with sms_body "a b". Without "?body=" there is one part
				// and ACTION_VIEW is used.
				String[] split = url.split("\\?body=");
				// A url with no scheme leaves scheme null. The exception this throws falls into
				// the empty catch, and nothing is opened.
				if (scheme.equalsIgnoreCase("sms") && split.length > 1) {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(split[0]));
					intent.putExtra("sms_body", URLDecoder.decode(split[1]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				view.getContext().startActivity(intent);
			} catch (Exception e) {

			}

		}
		// Always true, so the WebView never loads a url on its own. In-place loads go only through
		// view.loadUrl above.
		return true;
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Any certificate error cancels the load, so that page never shows.
		handler.cancel();

	}
}
