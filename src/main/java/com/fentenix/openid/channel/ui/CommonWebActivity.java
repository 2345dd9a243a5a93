/*
 * Shows a web page whose address comes from the intent extra "key", in a full-screen window with a
 * fixed agreement title and a back image that finishes the activity. JavaScript is enabled. Every
 * link is loaded inside the same WebView except tel: links, which are handed to the dialer. The
 * back key walks back through page history before it is left to the activity.
 */
package com.fentenix.openid.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.util.ResourceHelper;

/**
 * 界面——通用Web<br>
 * 显示：<br>
 * - 用户协议；<br>
 * - 其他URL；<br> 
 */
public class CommonWebActivity extends Activity implements View.OnClickListener {

    /** web 控件 */
    private WebView webView;

    /** context */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /**
         * 设置界面窗口相关属性
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard starts hidden, and the layout is not resized when the keyboard appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(ResourceHelper.getLayoutId(this,
                "ipay_openid_common_web_layout"));
        
        /**
         * 设置头部标题等
         */
        this.context = this;
        // The title is the agreement string for every URL loaded, whatever page the extra names.
        TextView contentMaster = (TextView) this.findViewById(ResourceHelper.getId(this, "dialog_master_title"));
        contentMaster.setText(ResourceHelper.getStringId(CommonWebActivity.this, "ipay_openid_user_agreenment_title"));
        findViewById(ResourceHelper.getId(this, "dialog_title_right_btn")).setVisibility(View.GONE);
        ImageView backButton = (ImageView) findViewById(ResourceHelper.getId(this, "iv_left_button_back"));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.this.finish();
            }
        });
        
        /**
         * Web控件 && WebSetting
         */
        webView = (WebView) findViewById(ResourceHelper.getId(this, "common_web"));
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(chromeClient);
        Intent intent = getIntent();
        // If the extra is null or empty, nothing is loaded and the WebView stays blank.
        String url = intent.getStringExtra("key");
        if (!TextUtils.isEmpty(url)) {
            if (null != this.webView) {
                this.webView.loadUrl(url);
            }
        }
    }
    
    /** Chrome客户端 */
    WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };
    
    /** Web客户端 */
    WebViewClient webViewClient = new WebViewClient() {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // A URL such as "tel:123" opens the dial screen with that number. Any other URL is loaded
        // into this view. Returning true in both cases stops the WebView from handling the URL
        // itself.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // While page history exists, back steps through it, one page on the key's release,
            // and both of its events are consumed.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (view.canGoBack())) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    view.goBack();
                return true;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        public void onReceivedError(WebView view,
                int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @Override
    public void onClick(View v) {

    }
}
