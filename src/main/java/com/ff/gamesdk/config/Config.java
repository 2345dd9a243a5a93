/*
 * Holds process-wide SDK settings and stored-key names, and builds cache file paths. APP_ID and
 * DEVICE_ID act as lazily filled caches: getDeviceId fills DEVICE_ID on the first call that has a
 * context, getAPPID(Context) falls back to the value stored under KEY_FFSDK_APPID, and setAPPID
 * writes both the static and the stored copy. The path builders root every path at the external
 * storage directory under Android/data/<package>/cache/, then append an MD5 of a user ID and a
 * category segment. The path helpers return an empty string when their context, package name or
 * passed IDs are null or empty.
 */
package com.ff.gamesdk.config;

import android.content.Context;
import android.os.Environment;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.util.IMEIUtil;
import com.ff.gamesdk.util.MD5Util;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;

import java.io.File;

/**
 * The Class Config.
 */
public class Config {
    /**
     * Not final, so other code can switch logging at runtime, unlike sendReportWhenCrash below,
     * which is a compile-time constant.
     */
    public static boolean showDebugLog = true;// 是否打印日志
    public static final boolean sendReportWhenCrash = true;// 是否发送崩溃报告

    /**
     * WEB_DOMAIN and IMG_DOMAIN are public and mutable, so any reassignment changes the base every
     * later reader in the process sees.
     */
    public static String WEB_DOMAIN = "http://open.provider.example";
    public static String IMG_DOMAIN = "http://open.provider.example";

    /**
     * getAPPID and getDeviceId refill these statics while StringUtils.isNull reports them unset.
     */
    public static String APP_ID = "";
    public static String DEVICE_ID = "";

    public static final String FFSDK_GAME_SDK = "FFSDK";

    /**
     * RANDOM_KEY, TOKEN and TIME_STAMP are shared mutable statics with no synchronization in this
     * class.
     */
    public static String RANDOM_KEY = "";
    public static String TOKEN = "";
    public static long TIME_STAMP = 0l;//时间差

    /**
     * Resolved once when the class loads, and every File below derives from it.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    /**
     * Only File objects are built here; nothing in this class creates these directories on disk.
     */
    public static final File FILE_LOCAL = new File(FILE_SDCARD, FFSDK_GAME_SDK);// 所有文件根目录
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "screenshot");// 截屏
    public static final File FILE_DOWN = new File(FILE_LOCAL, "download");// app安装目录

    // 用户信息保存
    public static final File FILE_SHARE_USER = new File(FILE_LOCAL, "user");// 所有用户分享文件的根目录
    public static final File FILE_SHARE_ACCOUNT = new File(FILE_SHARE_USER, "account");// 用户账号存放的文件


    /**
     * Stored-key strings: the string value, not the constant name, is what gets saved, so changing
     * a value strands data already stored under the old one.
     */
    public static final String KEY_USER_USERID = "KEY_USER_USERID";// 用户标识
    public static final String KEY_USER_DIGITAL = "KEY_USER_DIGITAL";// 用户ID
    public static final String KEY_USER_AUTOKEY = "KEY_USER_AUTOKEY";// 自动登录解析密钥
    public static final String KEY_USER_ACCOUNT = "KEY_USER_ACCOUNT";// 用户账号
    public static final String KEY_USER_PHONE = "KEY_USER_PHONE";// 用户手机号，是否绑定依据

    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_USER_FACE = "KEY_USER_FACE";
    public static final String KEY_USER_USER_GAME_ID = "KEY_USER_USER_GAME_ID";// 当前用户是否创建游戏角色

    // 用户下载游戏时token
    public static final String SP_KEY_DOWN_TOKEN = "SP_KEY_DOWN_TOKEN";

    public static final String KEY_C2C_ISTUI = "KEY_C2C_ISTUI";// 用户是否点击了立即领取按钮

    // 支付
    public static final String PAY_TYPE_ALI = "3";
    public static final String PAY_TYPE_WX = "4";
    public static final String PAY_TYPE_UN = "2";
    public static final String PAY_TYPE_QQ = "13";


    public static final String KEY_USER_LAST_ACCOUNT = "KEY_USER_LAST_ACCOUNT";// 上次登录账号
    public static final String KEY_IS_AUTO_LOGIN = "KEY_IS_AUTO_LOGIN";// 是否自动登录
    public static final String KEY_CHANNEL_NAME = "ff_channel";
    public static final String KEY_APK_C2C = "ff_apk_c2c";
    public static final String KEY_APK_MODIFIED_TIME = "ff_apk_mtime";// 用来存apk最后修改时间
    public static final String KEY_GAME_AREA = "ff_game_area";// 当前游戏的区域ID
    public static final String KEY_WX_APPID = "ff_wx_appid";// 微信APPID
    public static final String KEY_RANKING = "ff_ranking";// 厂商排名
    public static final String KEY_RANKING_UPDATE = "ff_ranking_update";// 厂商排名更新

    // 消息
    public static final String KEY_FFSDK_APPID = "KEY_FFSDK_APPID";// 保存FFSDK定义的APPID
    public static final String KEY_MSG_LINK_NUM = "ff_m_link_n";// 用户消息条数
    public static final String KEY_MSG_MSG_NUM = "KEY_MSG_MSG_NUM";// 系统消息
    public static final String KEY_MSG_INVITE_NUM = "KEY_MSG_INVITE_NUM";// 邀请信息
    public static final String KEY_MSG_NOTICE_NUM = "KEY_MSG_NOTICE_NUM";// 系统通知
    public static final String KEY_MSG_INVITE_ASK_NUM = "KEY_MSG_INVITE_ASK_NUM";// 是否需要刷新同意列表
    public static final String KEY_MSG_ASK_NUM = "KEY_MSG_ASK_NUM";// 是否需要刷新好友列表
    public static final String KEY_MSG_UPDATE_NUM = "KEY_MSG_UPDATE_NUM";// 排位动态
    public static final String KEY_MSG_ADD_FRIENDS = "KEY_MSG_ADD_FRIENDS";// 是否添加了好友
    public static final String KEY_MSG_PK_NUM = "KEY_MSG_PK_NUM";// PK排位是否完成
    public static final String KEY_MSG_CC_NUM = "KEY_MSG_CC_NUM";// CC回复次数
    public static final String KEY_MSG_CC_ID = "KEY_MSG_CC_ID";// 用户消息ID
    public static final String KEY_MSG_CC_USER_FACE = "KEY_MSG_CC_USER_FACE";// 用户消息图片

    public static final String KEY_MSG_NOTICE_STR = "KEY_MSG_NOTICE_STR";// 系统通知
    public static final String KEY_MSG_INVITE_ASK_STR = "KEY_MSG_INVITE_ASK_STR";
    public static final String KEY_MSG_ASK_STR = "KEY_MSG_ASK_STR";
    public static final String KEY_MSG_UPDATE_STR = "KEY_MSG_UPDATE_STR";
    public static final String KEY_MSG_MSG_STR = "KEY_MSG_MSG_STR";// 系统消息
    public static final String KEY_MSG_INVITE_STR = "KEY_MSG_INVITE_STR";// 邀请信息

    /**
     * The constant name and its value use different word order; lookups go by the value
     * "KEY_NEW_ACT_NUM".
     */
    public static final String KEY_ACT_NEW_NUM = "KEY_NEW_ACT_NUM";// 是否有最新活动
    public static final String KEY_ACT_READED_ID = "KEY_ACT_READED_ID";// 已经阅读的活动ID

    // 广播
    public static final String BROADCAST_UPDATE_UI = "FF_BROADCAST_UPDATE_UI";// 广播更新UI

    // 分割符号
    public static final String FILE_SEPARATOR = "###";// 分割符号

    public static final String KEY_SDK_CONFIGS_JSON = "ff_sdk_configs_json";// SDK配置信息

    // 反馈相关
    public static final String KEY_QUESTION_C_JSON = "KEY_QUESTION_C_JSON";// 反馈分类列表

    public static final String KEY_READ_CONTACTS_TAG = "KEY_READ_CONTACTS_TAG";// 读取通讯录标识

    public static final String KEY_ACTIVATED = "KEY_ACTIVATED";// 是否激活

    public static final String KEY_PAY_SMS_CONFIG = "KEY_PAY_SMS_CONFIG";//短信配置信息

    // 获取设备ID
    public static String getDeviceId(Context context) {
        // A null context returns an empty string without touching DEVICE_ID, so a later call that
        // has a context can still fill it.
        if (context == null)
            return "";
        // IMEIUtil is queried only while DEVICE_ID is unset, and its result is then reused for the
        // rest of the process.
        if (StringUtils.isNull(DEVICE_ID)) {
            DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(context);
        }

        return DEVICE_ID;
    }

    /**
     * 获取appid
     *
     * @return
     */
    public static String getAPPID() {
        // With no context there is no stored fallback, so this returns APP_ID as it is until
        // setAPPID or getAPPID(Context) has filled it.
        return getAPPID(null);
    }

    public static String getAPPID(Context context) {
        // The stored value is read only when the static is unset and a context is given; once
        // APP_ID is filled, the preference is not read again.
        if (StringUtils.isNull(APP_ID)&&context!=null) {
            APP_ID=SPUtil.getSP(context, KEY_FFSDK_APPID, "");
        }
        return APP_ID;
    }
    public static void setAPPID(Context context,String appid) {
        // A blank appid or null context leaves both copies unchanged, so this method cannot clear
        // the app ID.
        if(StringUtils.isNull(appid)||context==null){
            return;
        }
        // Sets the in-memory copy and the stored copy together, so getAPPID(Context) can recover
        // the ID in a new process.
        APP_ID = appid;
        SPUtil.setSP(context, KEY_FFSDK_APPID,appid);
    }

    // 获取URL缓存文件名称
    public static String getUrlCacheFileName(Context context, String userid, String to) {
        if (context == null || StringUtils.isNull(userid) || StringUtils.isNull(to))
            return "";
        // Example: package com.game, user "u1" and target "t" give the cache path for com.game +
        // md5("u1") + "/url/" + md5("t"); hashing keeps the raw IDs out of the file name.
        return getCachePath(context) + MD5Util.md5(userid) + "/url/" + MD5Util.md5(to);
    }

    // 获取当前用户的URL缓存文件名称
    public static String getUrlCacheFileName(Context context, String to) {
        if (context == null || StringUtils.isNull(to))
            return "";
        // The user ID comes from FFSDK.getAccount rather than a parameter; the layout otherwise
        // matches the three-argument overload.
        String userid = FFSDK.getAccount(context).getUserid();
        return getCachePath(context) + MD5Util.md5(userid) + "/url/" + MD5Util.md5(to);
    }

    // 获取通讯缓存文件名称
    public static String getChatCacheFileName(Context context, String userid, String to) {
        if (context == null || StringUtils.isNull(userid) || StringUtils.isNull(to))
            return "";
        // Delegates to the package-name overload so both share one layout: cache/<md5 of
        // user>/chat/<md5 of target>.
        return getChatCacheFileName(context.getPackageName(), userid, to);
    }

    // 获取通讯缓存文件名称
    public static String getChatCacheFileName(String packageName, String userid, String to) {
        if (packageName == null || StringUtils.isNull(userid) || StringUtils.isNull(to))
            return "";
        return getCachePath(packageName) + MD5Util.md5(userid) + "/chat/" + MD5Util.md5(to);
    }

    public static String getMsgLinksCacheFileName(String packageName, String currentUserid) {
        if (packageName == null || StringUtils.isNull(currentUserid))
            return "";
        // msgLinks sits directly under the user's hashed folder with no per-target part.
        return getCachePath(packageName) + MD5Util.md5(currentUserid) + "/msgLinks";
    }

    public static String getCachePath(Context context) {
        if (context == null)
            return "";
        return getCachePath(context.getPackageName());
    }

    public static String getCachePath(String packageName) {
        if (packageName == null)
            return "";
        // Ends with a slash so callers can append segments directly; for package com.game this
        // gives <external storage>/Android/data/com.game/cache/.
        return FILE_SDCARD.getAbsolutePath().concat("/Android/data/").concat(
                packageName).concat("/cache/");
    }


}
