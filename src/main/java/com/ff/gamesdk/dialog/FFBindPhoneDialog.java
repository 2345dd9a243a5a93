/*
 * Shows a dialog that asks the user to bind a phone number, with a caller-supplied title and
 * message, a cancel image and a confirm button that opens the given URL in FFWebActivity. A static
 * hasShowDialog flag gates display: show() sets it and displays only when it was false, and
 * otherwise dismisses this instance. Nothing in this class clears the flag; setHasShowDialog is
 * the reset path shown here. The window is sized in onCreate to a square taken from the smaller of
 * FFSDK.layoutW and FFSDK.layoutH.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;

/***
 * SDK提示绑定手机号码引导界面
 *
 */

public class FFBindPhoneDialog extends FFBaseDialog {
    protected final String TAG = FFBindPhoneDialog.class.getName();
    protected Activity act;
    /**
     * Static, so it is shared by every instance and gates showing across the process.
     */
    public static boolean hasShowDialog = false;
    private Button ff_btn_bind_ok;
    private ImageView ff_btn_bind_cancel;
    private TextView ff_bind_title;
    private String bindInfo;
    private String bindTitle;
    String bindUrl;

    public FFBindPhoneDialog(Activity act, int theme, String bindInfo, String bindUrl, String bindTitle) {
        super(act, theme);
        this.act = act;
        this.bindInfo = bindInfo;
        this.bindUrl = bindUrl;
        this.bindTitle = bindTitle;
        setOwnerActivity(act);
        // Outside touches do not cancel; the cancel image and the confirm button both dismiss.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initWH(Context context) {
        // 200 by 200 is treated as the unset default, so the layout size is measured from the
        // activity before it is used.
        if ((FFSDK.layoutW == 200 && FFSDK.layoutH == 200)) {// 为了默认值
            FFSDK.initLayoutWH(this.act);
        }
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Example: layoutW 1080 and layoutH 720 give side 720, so the dialog is 720 by 720,
        // centered.
        int side = FFSDK.layoutW < FFSDK.layoutH ? FFSDK.layoutW
                : FFSDK.layoutH;
        p.width = side;
        p.height = side;
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ff_dialog_bindphone"));
        initWH(getContext());
        // Any failure while wiring views, such as a view lookup that comes back null, is caught
        // below and dismisses the dialog rather than crashing.
        try {
            TextView ff_bind_info = (TextView) findViewById(getId("ff_bind_info"));
            // Lets a long bindInfo wrap over several lines.
            ff_bind_info.setSingleLine(false);
            ff_bind_info.setText(this.bindInfo);
            ff_bind_title = (TextView) findViewById(getId("ff_bind_title"));
            ff_btn_bind_ok = (Button) findViewById(getId("ff_btn_bind_ok"));
            ff_btn_bind_cancel = (ImageView) findViewById(getId("ff_btn_bind_cancel"));
            ff_bind_title.setText(this.bindTitle);

            ff_btn_bind_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ff_btn_bind_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity launch runs on the activity's UI thread with
                    // FLAG_ACTIVITY_NEW_TASK added, and the dialog dismisses after starting it.
                    act.runOnUiThread(new Runnable() {
                        public void run() {

                            Intent intent = new Intent(act, FFWebActivity.class);
                            intent.putExtra("url", bindUrl);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(intent);
                            dismiss();
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }

    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

    }

    @Override
    public void show() {
        LogDebugger.println(TAG + " hasShowDialog=" + isHasShowDialog() + "");
        // The flag is set before super.show(), so even a show that throws still blocks later calls
        // from displaying.
        if (!isHasShowDialog()) {
            setHasShowDialog(true);
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With the flag already set, this instance is dismissed instead of shown.
            dismiss();

        }

    }

    /**
     * These helpers resolve resources by name against the activity passed to the constructor.
     */
    protected int getId(String resIdName) {
        return ResourceUtil.getId(act, resIdName);
    }

    protected int getLayoutId(String resIdName) {
        return ResourceUtil.getLayoutId(act, resIdName);
    }

    protected int getStringId(String resIdName) {
        return ResourceUtil.getStringId(act, resIdName);
    }

    protected int getDrawableId(String resIdName) {
        return ResourceUtil.getDrawableId(act, resIdName);
    }

    protected int getStyleId(String resIdName) {
        return ResourceUtil.getStyleId(act, resIdName);
    }

    protected int getColorId(String resIdName) {
        return ResourceUtil.getColorId(act, resIdName);
    }

    public static boolean isHasShowDialog() {
        return hasShowDialog;
    }

    /**
     * Public and static, so any caller can reopen the gate for the next instance.
     */
    public static void setHasShowDialog(boolean hasShowDialog) {
        FFBindPhoneDialog.hasShowDialog = hasShowDialog;
    }


}
