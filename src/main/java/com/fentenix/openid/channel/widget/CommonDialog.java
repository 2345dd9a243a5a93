/*
 * Builds a modal dialog without a title bar from one layout, showing a master line, a detail
 * message and two text buttons. The private constructor inflates the layout and the public ones
 * then fill it in. Either button dismisses the dialog first and only then runs its callback, if
 * there is one. The negative button never gets a callback. The dialog does not close when the user
 * touches outside it.
 */
package com.fentenix.openid.channel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentenix.openid.channel.util.ResourceHelper;

/**
 * 通用对话框<br>
 * - 无标题栏<br>
 * - 包含主题信息、详细信息<br>
 * - 包含两个按钮<br>
 */
public final class CommonDialog extends Dialog {

    /**
     * 上下文
     */
    private Context context;
    
    /**
     * 布局引入后生成的view
     */
    private View contentView;

    private String title;

    private String detailMessage;

    private String negativeText;

    private String positiveText;

    private TextView masterView;

    private TextView detailView;

    private TextView negativeButton;

    private TextView positiveButton;

    private DialogCallback negativeCallback;

    private DialogCallback positiveCallback;

    /**
     * 构造方法<br>
     * 实例化无标题栏；<br>
     * 实例化上下文；<br>
     * 布局引入；<br>
     * 设置属性
     * @param context，上下文
     */
    private CommonDialog(Context context) {
        // Every public constructor chains here first, because the views are looked up in
        // contentView, which only exists after this inflation.
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(
                ResourceHelper.getLayoutId(this.context, "ipay_openid_common_dialog_layout"), null);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Only the positive button can carry behaviour; the negative button just dismisses.
     */
    public CommonDialog(Context context, String title, String detailMessage, String negativeText,
            String positiveText, DialogCallback positiveCallback) {
        this(context);
        this.title = title;
        this.detailMessage = detailMessage;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        
        // 取消按钮没有外部事件
        this.negativeCallback = null;
        // 外部设置确定按钮的事件
        this.positiveCallback = positiveCallback;
        
        // 对应布局中的控件
        masterView = (TextView) contentView.findViewById(ResourceHelper.getId(this.context, "master_message"));
        detailView = (TextView) contentView.findViewById(ResourceHelper.getId(this.context, "detail_message"));
        negativeButton = (TextView) contentView.findViewById(ResourceHelper.getId(this.context, "negative_btn"));
        positiveButton = (TextView) contentView.findViewById(ResourceHelper.getId(this.context, "positive_btn"));
        
        // 控件显示相关属性的设置
        masterView.setText(title == null ? "" : title);
        detailView.setText(detailMessage);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(new ButtonClickListener(null));
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new ButtonClickListener(positiveCallback));
        
    }

    /**
     * 获取布局中显示详细信息的view
     *
     */
    public final TextView getDetailView() {
        return detailView;
    }

    /**
     * 按钮点击事件监听，供内部调用
     */
    public final class ButtonClickListener implements View.OnClickListener {
        public DialogCallback callback;

        public ButtonClickListener(DialogCallback callback) {
            this.callback = callback;
        }

        /**
         * view的点击事件
         * @param v，点击的view
         */
        public final void onClick(View v) {
            CommonDialog.this.dismiss();
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * dialog上方的文本
     * @param title，话题
     * @param detailMessage，详细信息
     */
    public CommonDialog(Context context, String title, String detailMessage) {
        // One-button form: the negative text is null, and the positive text is the acknowledge
        // string with no callback. BindPhoneActivity uses it for the not-received tip.
        this(context, title, detailMessage, null,
                ResourceHelper.getString(context, "ipay_openid_has_known"), null);
    }

    /**
     * 接口<br>
     * 供外部监听事件
     */
    public static interface DialogCallback {
        public void run();
    }
}
