/*
 * Shows an upgrade offer with release notes and version, and tracks a download of the package at
 * url through a small state machine. DownloadListener on the confirm button is given
 * mDownloadHandler. The handler turns start, progress, success and error messages into
 * downloadState, and updateBtn restyles the buttons to match. On creation, initDownload restores
 * the progress of an unfinished task, or marks a finished one with the same version code as done.
 * The static hasShowDialog flag keeps one dialog visible and makes the handler ignore messages
 * while it is false.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.MD5Util;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;
import com.bradevik.syj.download.DownloadListener;
import com.bradevik.syj.download.database.FinishedTaskDao;
import com.bradevik.syj.download.manager.DownloadStore;
import com.bradevik.syj.download.model.DownloadInfo;
import com.bradevik.syj.download.model.DownloadMessage;
import com.bradevik.syj.download.util.AppUtils;

import java.io.File;

public class FFUpgradeDialog extends FFBaseDialog {

    protected final String TAG = "FFUpgradeDialog";
    protected Activity act;
    /**
     * Shared across instances. FFSplashDialog clears it before showing a new dialog, and nothing
     * in this class clears it on dismiss.
     */
    protected static boolean hasShowDialog = false;

    TextView ff_upgrade_size, ff_upgrade_pre;
    private TextView ff_upgrade_ver;
    ProgressBar ff_upgrade_progress;
    private Button ff_btn_update_ok;
    private Button ff_btn_restart;
    private FrameLayout ff_frame_btn_padding;

    /**
     * Handled by mDownloadHandler as an automatic close.
     */
    final int MESSAGE_DISMISS = 2002;


    /**
     * Codes handled by mDownloadHandler, the handler passed to DownloadListener; RESTART resets
     * downToken and reruns checkDown.
     */
    final int MSG_DOWNLOAD_START = 1004;
    final int MSG_DOWNLOAD_SUCCESS = 1005;
    final int MSG_DOWNLOAD_ERROR = 1006;
    final int MSG_DOWNLOAD_PERCENTAGE = 1007;
    final int MSG_DOWNLOAD_RESTART = 1008;

    /**
     * 版本名
     * 升级说明
     * 升级包的版本号
     * 升级包的下载路径
     */
    String version = "", content = "", vercode = "0", url = "";

    /**
     * 0未下载 1正在下载 2下载完成 3下载错误
     */
    int downloadState = 0, downToken = 0;
    /**
     * Set by checkDown to the MD5 of url and used as the per-download directory name under
     * Config.FILE_DOWN.
     */
    String filePath = "";


    public FFUpgradeDialog(Activity context, int theme, String url,
                           String content, String version, String vercode) {

        super(context, theme);
        act = context;
        this.url = url;
        this.content = content;
        this.version = version;
        this.vercode = vercode;
        setOwnerActivity(context);
        // Together with onKeyDown consuming Back, this leaves no user gesture that closes the
        // dialog.
        setCanceledOnTouchOutside(false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId("ff_dialog_upgrade"));
        initWH(getContext());

        TextView ff_txt_content;
        ff_txt_content = (TextView) findViewById(getId("ff_upgrade_title"));
        ff_txt_content.setSingleLine(false);
        ff_txt_content.setText(content);

        ff_upgrade_size = (TextView) findViewById(getId("ff_upgrade_size"));
        ff_upgrade_pre = (TextView) findViewById(getId("ff_upgrade_pre"));
        ff_upgrade_progress = (ProgressBar) findViewById(getId("ff_upgrade_progress"));

        ff_upgrade_ver = (TextView) findViewById(getId("ff_upgrade_ver"));
        ff_upgrade_ver.setText(version);
        // Progress is kept as a percentage, so every setProgress value lies between 0 and 100.
        ff_upgrade_progress.setMax(100);

        ff_btn_update_ok = (Button) findViewById(getId("ff_btn_update_ok"));
        ff_btn_restart = (Button) findViewById(getId("ff_btn_restart"));
        // vercode is parsed with a default of 0, so a non-numeric value reaches the listener as 0.
        ff_btn_update_ok.setOnClickListener(new DownloadListener(act, url, version, StringUtils.str2Int(vercode, 0), mDownloadHandler));

        // Visible only in downloadState 2. It passes url to whatever activity handles ACTION_VIEW,
        // and a missing handler is only logged.
        ff_btn_restart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri downloadUri = Uri.parse(url);
                    intent.setData(downloadUri);
                    act.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ff_frame_btn_padding = (FrameLayout) findViewById(getId("ff_frame_btn_padding"));
        // Must run after the views are bound, because it writes progress text and may send
        // MSG_DOWNLOAD_SUCCESS.
        initDownload();
    }

    /**
     * 初始化下载
     */
    void initDownload() {
        // Runs before the store lookup. Since downToken is still 0 here, the per-URL directory is
        // emptied every time the dialog is created.
        checkDown();
        try {
            DownloadStore down = DownloadStore.getInstance(act);
            DownloadMessage dInfo = down.getDownloadTask(url);
            if (dInfo != null) {
                int maxSize = 0;
                int size = 0;
                if (dInfo != null) {
                    maxSize = dInfo.maxProgress;
                    size = dInfo.progress;
                }
                String max = AppUtils.formatSize(maxSize + "");
                String pSize = AppUtils.formatSize(size + "");
                // Float division gives the percentage, e.g. 512 of 2048 bytes yields 25.
                int pre = (int) (((float) size / maxSize) * 100);
                ff_upgrade_size.setText(pSize + "/" + max);
                ff_upgrade_pre.setText(pre + "%");
                ff_upgrade_progress.setProgress(pre);
                // An unfinished task only relabels the button to continue; downloadState stays 0
                // until the listener reports.
                ff_btn_update_ok.setText(act.getString(FFUpgradeDialog.this.getStringId("ff_str_update_continue")));
            } else {
                FinishedTaskDao finishedTaskDao = new FinishedTaskDao(act);
                DownloadInfo finishedTask = (DownloadInfo) finishedTaskDao.findByUrl(url);
                // A finished record counts only when its versionCode equals the parsed vercode.
                // The message is sent with arg1 0, so the handler switches state without
                // overwriting the size text.
                if (finishedTask != null && finishedTask.versionCode == StringUtils.str2Int(vercode, 0)) {
                    ff_upgrade_pre.setText(100 + "%");
                    ff_upgrade_progress.setProgress(100);
                    mDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                } else {
                    // A finished record for another version is removed, so the next download
                    // starts fresh.
                    finishedTaskDao.delete(url);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除旧版本的文件
     */
    void checkDown() {
        // Runs only while downToken is 0; MSG_DOWNLOAD_RESTART sets it back to 0 before calling
        // this.
        if (downToken == 0) {
            filePath = MD5Util.md5(url);
            if (filePath != null) {
                try {
                    File targetFile = new File(Config.FILE_DOWN, filePath);
                    // Only the files directly inside the directory are deleted. The directory is
                    // then created or kept, and mkdir failing on an existing one is ignored.
                    if (targetFile.exists() && targetFile.isDirectory()) {
                        File files[] = targetFile.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }
                    targetFile.mkdir();// 创建新的文件夹
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stores the current downToken under SP_KEY_DOWN_TOKEN after the directory work, even
            // if that work threw.
            SPUtil.setSP(act, "SP_KEY_DOWN_TOKEN", downToken);
        }

    }

    /**
     * Maps downloadState to the buttons: 0 is start, 1 is disabled while downloading, 2 is install
     * plus the extra button and its padding, and 3 is retry. Any other value leaves the buttons
     * unchanged.
     */
    final void updateBtn() {
        if (downloadState == 0) {
            ff_btn_update_ok.setClickable(true);
            ff_btn_update_ok.setBackgroundResource(getDrawableId("ff_btn_ok_bg"));
            ff_btn_update_ok.setText(getStringId("ff_str_update_start"));
            ff_frame_btn_padding.setVisibility(View.GONE);
            ff_btn_restart.setVisibility(View.GONE);
        } else if (downloadState == 1) {
            ff_btn_update_ok.setClickable(false);
            ff_btn_update_ok.setBackgroundResource(getDrawableId("ff_btn_ok_bg_u"));
            ff_btn_update_ok.setText(getStringId("ff_str_updateing"));
            ff_frame_btn_padding.setVisibility(View.GONE);
            ff_btn_restart.setVisibility(View.GONE);
        } else if (downloadState == 2) {
            ff_btn_update_ok.setClickable(true);
            ff_btn_update_ok.setBackgroundResource(getDrawableId("ff_btn_ok_bg"));
            ff_btn_update_ok.setText(getStringId("ff_str_update_install"));
            ff_frame_btn_padding.setVisibility(View.VISIBLE);
            ff_btn_restart.setVisibility(View.VISIBLE);
        } else if (downloadState == 3) {
            ff_btn_update_ok.setClickable(true);
            ff_btn_update_ok.setBackgroundResource(getDrawableId("ff_btn_ok_bg"));
            ff_btn_update_ok.setText(getStringId("ff_str_update_restart"));
            ff_frame_btn_padding.setVisibility(View.GONE);
            ff_btn_restart.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        LogDebugger.println("FFUpgradeDialog hasShowDialog="
                + FFUpgradeDialog.isHasShowDialog());
        // Same single-instance rule as the splash: a second show while the flag is set dismisses
        // this dialog. If super.show throws, the flag stays true.
        if (!FFUpgradeDialog.isHasShowDialog()) {
            FFUpgradeDialog.setHasShowDialog(true);
            try{
                super.show();
            }catch (Exception e){
                LogDebugger.println("FFUpgradeDialog hasShowDialog="+"Exception");
            }
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

    }

    protected void initWH(Context context) {

        if (FFSDK.layoutW == 200 && FFSDK.layoutH == 200) {
            FFSDK.initLayoutWH(context);
        }

        int w;
        int h;

        // getMetrics writes the current display size into the resources' metrics object before
        // width and height are read.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        w = dm.widthPixels;
        h = dm.heightPixels;

        // Landscape example: 1920x1080 keeps the shorter side 1080, then h becomes 1080*8/9 = 960
        // and w becomes 960*5/4 = 1200. Portrait example: 1080x1920 gives w 972 and h 972*20/17 =
        // 1143 after integer division.
        if (FFSDK.FFScreenOrientation.equals("landscape")) {
            if (w < h) {
                h = w;

            }
            h = h * 8 / 9;
            w = h * 5 / 4;

        } else {

            if (h < w) {
                w = h;
            }
            w = w * 9 / 10;
            h = w * 20 / 17;
        }


        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = w;
        lp.height = h;
        lp.gravity = Gravity.CENTER;//设置提示框的显示位置
        win.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected int getId(String name) {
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

    protected int getColorId(String id) {
        return ResourceUtil.getColorId(act, id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming Back keeps the dialog open during and after a download.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the dialog. Messages are dropped whenever hasShowDialog is false.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!FFUpgradeDialog.isHasShowDialog())
                return;

            switch (msg.what) {
                // 开始下载
                case MSG_DOWNLOAD_START:
                    downloadState = 1;
                    updateBtn();
                    break;

                // 下载成功
                case MSG_DOWNLOAD_SUCCESS:
                    // arg1 carries the file size. A value of 0, as sent by initDownload, skips the
                    // size and percentage update and only switches to the finished state.
                    if (msg.arg1 != 0) {
                        int fileSize = msg.arg1;
                        String sizeText = AppUtils.formatSize(fileSize + "");
                        ff_upgrade_size.setText(sizeText + "/" + sizeText);
                        ff_upgrade_pre.setText(100 + "%");
                        ff_upgrade_progress.setProgress(100);
                    }

                    downloadState = 2;
                    updateBtn();
                    break;

                // 下载失败
                case MSG_DOWNLOAD_ERROR:
                    downloadState = 3;
                    updateBtn();
                    break;

                // 更新进度条
                case MSG_DOWNLOAD_PERCENTAGE:
                    // Every progress message forces the downloading state and disables the button
                    // again. For example, contentLength 2048 and downloadLength 512 show both
                    // formatted sizes next to the given progress.
                    downloadState = 1;
                    Bundle bundle = msg.getData();
                    int contentLength = bundle.getInt("contentLength");

                    int downloadLength = bundle.getInt("downloadLength");
                    int progress = bundle.getInt("progress");


                    String downSum = AppUtils.formatSize(contentLength + "");
                    String downSize = AppUtils.formatSize(downloadLength + "");
                    ff_upgrade_size.setText(downSize + "/" + downSum);
                    ff_upgrade_pre.setText(progress + "%");
                    ff_upgrade_progress.setProgress(progress);
                    updateBtn();
                    break;

                // 重新下载
                case MSG_DOWNLOAD_RESTART:
                    // Restart clears and recreates the per-URL directory but changes neither
                    // downloadState nor the buttons.
                    downToken = 0;
                    checkDown();
                    break;

                // 自动关闭
                case MESSAGE_DISMISS:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Accessors for the shared flag that show and mDownloadHandler check.
     */
    public static boolean isHasShowDialog() {
        return hasShowDialog;
    }

    public static void setHasShowDialog(boolean hasShowDialog) {
        FFUpgradeDialog.hasShowDialog = hasShowDialog;
}
}
