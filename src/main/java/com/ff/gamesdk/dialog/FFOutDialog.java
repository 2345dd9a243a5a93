/*
 * Displays the exit dialog: an optional promo image and link read from the SDK config, an exit
 * button and a close icon. The statics act, mFFQuitCallback and hasShowDialog are shared by all
 * instances, and the constructor overwrites the first two, so the most recently built dialog's
 * activity and callback win. Exit calls QTMIViewManager.setMIDestroy, then either hands shutdown
 * to the quit callback or, with no callback, finishes the activity and kills the process.
 * hasShowDialog is set by the first show() and cleared in this class only by doClose(), so show()
 * displays again only after doClose has run.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.model.SdkConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ff.gamesdk.util.ImageLoaderUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;

/***
 * SDK退出界面
 *
 */

public class FFOutDialog extends FFBaseDialog {
    private final static String TAG = " FFOutDialog";
    public static boolean hasShowDialog = false;
    /**
     * A null callback makes the exit button end the process itself.
     */
    public static FFQuitCallback mFFQuitCallback;
    public static Activity act;

    String e_url = "";
    String e_pic = "";
    /**
     * Blocks the exit handler from running again while a tap is being handled; it is reset after
     * dismiss and in onAttachedToWindow.
     */
    boolean isPressed = false;

    public static void setMainActivity(Activity act) {
        FFOutDialog.act = act;
    }

    public static void setFFQuitCallback(FFQuitCallback mFFQuitCallback) {
        FFOutDialog.mFFQuitCallback = mFFQuitCallback;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (!hasShowDialog) {
            return;
        }

    }

    /**
     * Replaces the static act and callback that every instance reads.
     */
    public FFOutDialog(Activity context, int theme, FFQuitCallback callback) {
        super(context, theme);
        act = context;
        setOwnerActivity(act);
        mFFQuitCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtil.getLayoutId(act, "ff_out_layout");
        View view = factory.inflate(layoutId, null);
        super.setContentView(view);
        initWH(act);
        init(view);
        hideKeyboard(view);
    }

    @Override
    public void show() {
        LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog + "");
        // A repeat call while the flag is still set dismisses this instance instead of showing it.
        if (!hasShowDialog) {
            hasShowDialog = true;
            super.show();
        } else {
            dismiss();
        }

    }

    private void init(View view) {
        // The promo image and link depend on this config; a null config or blank conf6 leaves the
        // layout's default image with no click action.
        SdkConfigModel sdkConfig = FFSDK.getSdkConfig(act);
        if (sdkConfig != null) {
            String conf6 = sdkConfig.getConf6();
            if (!StringUtils.isNull(conf6)) {
                // Both values are read by key from the conf6 JSON string.
                e_url = JsonUtils.getValue(conf6, "e_url");
                e_pic = JsonUtils.getValue(conf6, "e_pic");
                ImageView ff_img_out = (ImageView) view.findViewById(ResourceUtil.getId(act, "ff_img_out"));
                if (!StringUtils.isNull(e_pic)) {
                    try {
                        ImageLoaderUtil.init(act);
                        // Backslashes are stripped and whitespace trimmed, e.g. "a\/b.png" becomes
                        // "a/b.png"; ImageLoaderUtil.init runs first so the shared ImageLoader is
                        // set up, and any error here is only logged.
                        e_pic = e_pic.replace("\\", "").trim();
                        ImageLoader.getInstance().displayImage(e_pic, ff_img_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!StringUtils.isNull(e_url)) {
                    // A click target is set only when e_url is non-blank; it opens FFWebActivity
                    // from the activity, so no new-task flag is added.
                    ff_img_out.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(act, FFWebActivity.class);
                            intent.putExtra("url", e_url);
                            act.startActivity(intent);
                        }
                    });
                }
            }
        }

        view.findViewById(ResourceUtil.getId(act, "ff_btn_out")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before the exit work and cleared after dismiss, so taps during
                // the handler do nothing.
                if (!isPressed) {
                    isPressed = true;
                    QTMIViewManager.setMIDestroy();
                    // With a callback, shutdown is left to the game and the dialog then dismisses;
                    // without one, the activity finishes and the process is killed, so the dismiss
                    // below normally never runs in that branch.
                    if (mFFQuitCallback != null) {
                        mFFQuitCallback.onQuit();
                    } else {
                        if (act != null) {
                            act.finish();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                    dismiss();
                    isPressed = false;
                }
            }
        });
        // The close icon only dismisses, leaving hasShowDialog true, so a later show() dismisses
        // instead of displaying until doClose runs.
        view.findViewById(ResourceUtil.getId(act, "ff_topbar_img_right")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to a window resets the exit tap guard for that showing.
        isPressed = false;
    }

    private void hideKeyboard(View view) {
        if (view == null || act == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for this view's window only when an input method is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * The only code in this class that clears hasShowDialog; plain dismiss() leaves it set.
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
     * These helpers resolve names against the static act, so they use whichever activity was set
     * last.
     */
    protected int getRId(String idName) {
        return ResourceUtil.getId(act, idName);
    }

    protected int getLayoutId(String idName) {
        return ResourceUtil.getLayoutId(act, idName);
    }

    protected int getStringId(String idName) {
        return ResourceUtil.getStringId(act, idName);
    }

    protected int getDrawableId(String idName) {
        return ResourceUtil.getDrawableId(act, idName);
    }

    protected int getStyleId(String idName) {
        return ResourceUtil.getStyleId(act, idName);
    }

    protected int getColorId(String idName) {
        return ResourceUtil.getColorId(act, idName);
    }

}
