/*
 * Web client for the payment page: it launches QQ when the page navigates to a mqqapi link, and
 * arms a timeout per page load. onPageStarted replaces the activity's progressTimer with one
 * running ProgressTimerTask over a new progress list, and onPageFinished cancels it, so the check
 * only runs for pages that have not finished within TIMEOUT_MS.
 */
package com.bramelio.plugin.inner_plugin.qqwp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;

import java.util.ArrayList;
import java.util.Timer;

final class QQWapWebClient extends WebViewClient {
   QQWapWebClient(QQWapPayActivity activity) {
      this.activity = activity;
   }

   //跳转QQ
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true for every URL keeps the WebView from navigating itself; only mqqapi links
      // are opened, through an ACTION_VIEW intent.
      if(url.contains("mqqapi")) {
         try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.activity.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            activity.openQQ = false;
            if(!activity.isFinishing()) {
               this.activity.dismissLoading();  
   			   MerchantRouteManager.getInstance().callMerchantFail(
   					BRAMELIO_ERROR_CODE.PE007.name(), "QQ 未安装");
   		       activity.finishAllPresenter();
   		       MessageCache.getInstance().clearAll();
   		       activity.openQQ = false;
            }

          
         }

         // Reached after the catch as well, so openQQ ends true even when no app took the intent.
         activity.openQQ = true;
      }

      return true;
   }

   //页面开始加载时启动超时检测
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      ArrayList progressHolder = new ArrayList(1);
      progressHolder.add(Integer.valueOf(0));
      if(this.activity.progressTimer != null) {
         this.activity.progressTimer.cancel();
      }
      this.activity.progressTimer = new Timer();
      this.activity.progressTask = new ProgressTimerTask(this, progressHolder);
      // The first check runs after 10 s and then every 1 ms until cancelled. Each page start
      // cancels the previous Timer and replaces the stored reference.
      this.activity.progressTimer.schedule(this.activity.progressTask,
         activity.TIMEOUT_MS, 1L);
   }

   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if(this.activity.progressTimer != null) {
         this.activity.progressTimer.cancel();
         this.activity.progressTimer.purge();
      }

   }

   final QQWapPayActivity activity;
}
