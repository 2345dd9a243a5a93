/*
 * Shows a full-window splash image while the SDK asks the server whether the host app needs an
 * upgrade, and then either opens FFUpgradeDialog or reports init success. The constructor stores
 * the activity and callback in static fields. onCreate sizes the window and loads the image from
 * the config's conf5 URL, and onAttachedToWindow starts the asynchronous upgrade check. When no
 * upgrade is offered or the request fails, a delayed MSG_SUCCESS reaches onHandleMessage, which
 * calls the callback and dismisses. The static hasShowDialog flag gates both showing and message
 * handling, so only one splash is live at a time.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ff.gamesdk.util.ImageLoaderUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;

import java.util.Map;

public class FFSplashDialog extends FFBaseDialog {
    private static final String TAG = " FFSplashDialog";
    /**
     * Set by show and cleared only by doClose; dismiss leaves it true, so after a plain dismiss
     * any later show on any instance dismisses itself.
     */
    public static boolean hasShowDialog = false;
    /**
     * Static, so every instance and the resource helpers below use the activity passed to the most
     * recent constructor.
     */
    public static Activity act;
    /**
     * Shared by all instances; the constructor overwrites whatever setFFInitCallback stored
     * earlier.
     */
    public static FFInitCallback mCallback;

    ImageView ff_img_splash;

    public static void setFFInitCallback(FFInitCallback callback) {
        mCallback = callback;
    }

    /**
     * Posted with a 2000 ms delay from the upgrade request callbacks; it is the only message code
     * onHandleMessage acts on.
     */
    final int MSG_SUCCESS = 2000;

    @Override
    protected void onHandleMessage(Message msg) {

        // Drops the delayed message once doClose has cleared the flag, so the callback does not
        // fire after the splash was closed that way.
        if (!FFSplashDialog.hasShowDialog)
            return;

        switch (msg.what) {
            case MSG_SUCCESS:
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
                dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * Assigning through this still writes the static fields, so constructing a second splash
     * replaces act and mCallback for the first one too.
     */
    public FFSplashDialog(Activity context, int themeId, FFInitCallback callback) {

        super(context, themeId);

        this.act = context;
        setOwnerActivity(context);
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initWH adjusts the window and before init looks up
        // ff_img_splash in v.
        View v = factory.inflate(ResourceUtil.getLayoutId(act, "ff_dialog_splash"), null);
        super.setContentView(v);
        initWH(act);

        init(v);

        hideKeyboard(v);
        // Back cannot close the splash; it ends only through the dismiss calls in code.
        setCancelable(false);
    }

    /**
     * 初始化
     */
    @Override
    protected void initWH(Context context) {

        // When both layout values still equal 200, FFSDK fills them in first; the window itself is
        // sized from screenW and screenH, which the log line does not print.
        if (FFSDK.layoutW == 200 && FFSDK.layoutH == 200) {
            FFSDK.initLayoutWH(context);
        }

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = FFSDK.screenW;
        lp.height = FFSDK.screenH;
        LogDebugger.info("initWH", "w " + FFSDK.layoutW + "h " + FFSDK.layoutH);
        lp.gravity = Gravity.CENTER;//设置提示框的显示位置
        win.setAttributes(lp);
    }

    @Override
    public void show() {

        LogDebugger.println(" FFSplashDialog hasShowDialog=" + FFSplashDialog.hasShowDialog);
        // First show wins: it sets the flag and displays, and any call while the flag is set
        // dismisses this instance instead of stacking a second splash.
        if (!FFSplashDialog.hasShowDialog) {
            FFSplashDialog.hasShowDialog = true;
            super.show();
        } else {
            this.dismiss();
        }
    }


    private void init(View v) {
        ff_img_splash = (ImageView) v.findViewById(getRId("ff_img_splash"));
        SdkConfigModel sdkconfig = FFSDK.getSdkConfig(act);
        // No config or an empty conf5 keeps the bundled ff_logo_bg image and skips the network
        // load.
        if (sdkconfig == null || StringUtils.isNull(sdkconfig.getConf5(), true)) {
            ff_img_splash.setImageResource(getDrawableId("ff_logo_bg"));
            return;
        }
        try {
            // Cleared first so nothing stale is shown while the remote image loads.
            ff_img_splash.setImageBitmap(null);

            ImageLoaderUtil.init(act);

            String url = sdkconfig.getConf5().replace("\\/", "/").trim();

            // Loads asynchronously. Failure and cancellation fall back to ff_logo_bg, while a
            // completed load with a null bitmap leaves the view empty.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (ff_img_splash != null)
                        ff_img_splash.setImageResource(getDrawableId("ff_logo_bg"));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    if (loadedImage != null && ff_img_splash != null)
                        ff_img_splash.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (ff_img_splash != null)
                        ff_img_splash.setImageResource(getDrawableId("ff_logo_bg"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (ff_img_splash != null)
                ff_img_splash.setImageResource(getDrawableId("ff_logo_bg"));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Example: versionName 1.2 and versionCode 3 give version=v1.2&vercode=3 as the request
        // body.
        String upgradeStr = "version=v" + ManifestUtil.getApkVersionName(act) +
                "&vercode=" + ManifestUtil.getApkVersionCode(act);

        LogDebugger.println("registerGame upgradeStr " + upgradeStr);
        /**
         * 网络请求
         */
        FFPostRequest request = new FFPostRequest(RequestConstant.getUpgradeUrl(), upgradeStr) {
            @Override
            protected void onSuccess(Map data) {
                // Only an upgrade value of exactly "1" inside the data JSON string opens the
                // upgrade dialog. In that branch no MSG_SUCCESS is sent, so the init callback is
                // not called from here.
                if (data != null && data.get("data") != null && "1".equals(JsonUtils.getValue((String) data.get("data"), "upgrade"))) {

                    final String url = JsonUtils.getValue((String) data.get("data"), "url");
                    final String version = JsonUtils.getValue((String) data.get("data"), "version");
                    final String content = JsonUtils.getValue((String) data.get("data"), "content");
                    final String vercode = JsonUtils.getValue((String) data.get("data"), "vercode");

                    // Dialog creation is posted to the activity's UI thread, where Android
                    // requires window operations to run.
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            FFUpgradeDialog dialog = new FFUpgradeDialog(act
                                    , ResourceUtil.getStyleId(act, "ff_style_dialog_login"), url, content, version, vercode);
                            // Cleared so that a flag left over from an earlier upgrade dialog does
                            // not turn this show into a dismiss.
                            FFUpgradeDialog.hasShowDialog = false;
                            dialog.show();
                        }
                    });

                } else {
                    // This is the same 2000 ms delayed success as in onFailure, so a failed check
                    // still completes init.
                    FFSplashDialog.this.sendMessageDelayed(MSG_SUCCESS, 2000);
                }
            }

            @Override
            protected void onFailure(Map data) {
                FFSplashDialog.this.sendMessageDelayed(MSG_SUCCESS, 2000);
            }
        };
        FFRequestExecutor.doAsync(request);
    }


    /**
     * 隐藏小键盘
     *
     * @param v 当前弹出dialog的view
     */
    private void hideKeyboard(View v) {
        // Does nothing without a view or an activity; the hide uses the view's window token.
        if (v != null && act != null) {
            InputMethodManager imm = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * This is the only place that clears hasShowDialog, which also makes onHandleMessage ignore
     * any pending MSG_SUCCESS.
     */
    public void doClose() {
        hasShowDialog = false;
        dismiss();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * These resource helpers resolve names through ResourceUtil against the static act.
     */
    protected int getRId(String name) {
        return ResourceUtil.getId(act, name);
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(act, name);
    }

    protected int getStringId(String name) {
        return ResourceUtil.getStringId(act, name);
    }

    protected int getDrawableId(String name) {
        return ResourceUtil.getDrawableId(act, name);
    }

    protected int getStyleId(String name) {
        return ResourceUtil.getStyleId(act, name);
    }

    protected int getColorId(String name) {
        return ResourceUtil.getColorId(act, name);
    }

}
