/*
 * Static entry point for a game SDK. A game registers once through ff_registerGame, which stores
 * app and device settings, sizes the SDK dialogs and requests activation and remote configuration.
 * After that it drives login, payment, account switching and area binding, either through dialogs
 * or through the request methods. Every server call that takes a callback first goes through
 * my_handshake, which makes sure a session key (Config.RANDOM_KEY) and a token (Config.TOKEN)
 * exist, and then DES-encrypts its form body with that key. Login state lives in the static
 * isLogin flag and in account fields kept in SharedPreferences through SPUtil, which setAccount,
 * getAccount and resetSecureKey change or read. Results reach the game through the callback
 * objects passed in, with "code" equal to the string "0" meaning success.
 */
package com.ff.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.ff.gamesdk.activity.FFPayResultActivity;
import com.ff.gamesdk.base.FFBaseWebActivity;
import com.ff.gamesdk.callback.FFCallback;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFBindPhoneDialog;
import com.ff.gamesdk.dialog.FFLoginDialog;
import com.ff.gamesdk.dialog.FFOutDialog;
import com.ff.gamesdk.dialog.FFPayDialog;
import com.ff.gamesdk.dialog.FFSplashDialog;
import com.ff.gamesdk.dialog.FFWebDialog;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.FFExceptionHandler;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.IMEIUtil;
import com.ff.gamesdk.util.ImageLoaderUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.RSAUtil;
import com.ff.gamesdk.util.RandomUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FF SDK 核心
 */
public class FFSDK {

    /**用户是否登录*/
    public static boolean isLogin = false;


    /**屏幕方向：竖屏*/
    public static final String SCREEN_PORTRAIT = "portrait";
    /**屏幕方向：横屏*/
    public static final String SCREEN_LANDSCAPE = "landscape";
    /**
     * 游戏设置的屏幕方向（默认横屏）
     */
    public static String FFScreenOrientation = SCREEN_LANDSCAPE;

    /**
     * 根据横竖屏设置的SDK弹出框布局宽度
     */
    public static int layoutW = 200;

    /**
     * 根据横竖屏设置的SDK弹出框布局高度
     */
    public static int layoutH = 200;

    /**
     * 屏幕宽度
     */
    public static int screenW = 200;
    /**
     * 屏幕高度
     */
    public static int screenH = 200;

    /**
     * Written only through setUpdateing; registration sets it back to false when it finishes.
     */
    protected static boolean isUpdateing = false;
    /**
     * Set at the start of the registration body and cleared again before ff_registerGame returns,
     * so it only turns away a call that arrives while another registration is still inside that
     * body.
     */
    protected static boolean isRegister = false;
    protected static Object GAME_SAVE_LOAD_BOJ = new Object();

    /**
     * Chosen by the registration overloads and read by initLayoutWH: true makes the dialog fill
     * the screen minus a margin, false uses the proportional dialog size.
     */
    public static boolean fullScreen = false;

    /**注册，多接口初始化，供需要把握调用时机的游戏使用
     * @param ctx
     * @param appId
     * @param screenOrientation
     * @param cb
     */
    public static void ff_registerGame(final Activity ctx, String appId, String screenOrientation, final FFInitCallback cb) {
        // This overload always registers with fullScreen off and iconSize true; it must set the
        // field itself because the overload it delegates to never touches fullScreen.
        fullScreen = false;
        ff_registerGame(ctx, appId, screenOrientation, true, cb);
    }

    /**注册，多接口初始化，供需要把握调用时机的游戏使用
     * @param ctx
     * @param appId
     * @param screenOrientation
     * @param iconSize
     * @param fullScreen
     * @param cb
     */
    public static void ff_registerGame(final Activity ctx, String appId, String screenOrientation, boolean iconSize, boolean fullScreen, final FFInitCallback cb) {
        // The field is set before delegating so that initLayoutWH, reached from the delegate,
        // already sees the chosen mode.
        FFSDK.fullScreen = fullScreen;
        ff_registerGame(ctx, appId, screenOrientation, iconSize, cb);
    }

    /**注册，多接口初始化，供需要把握调用时机的游戏使用
     * @param ctx
     * @param appId
     * @param screenOrientation
     * @param iconSize
     * @param cb
     */
    public static void ff_registerGame(final Activity ctx, String appId, String screenOrientation, boolean iconSize, final FFInitCallback cb) {
        // A null Activity is rejected first because it is needed for config, preferences, the UI
        // thread and the splash dialog.
        if(ctx == null){
            throw new IllegalArgumentException("Activity is null.");
        }

        /*-------------------SDK配置初始化-------------------*/
        SDKConfig.init(ctx);

        /*-------------------初始化-------------------*/
        LogDebugger.println("SDK_ID="+SDKConfig.SDK_ID);
        //防止SDK重复初始化
        if(isRegister){
            // SDKConfig.init above has already run by this point, so even a call that is turned
            // away here reloads that configuration.
            return;
        }
        isRegister = true;
        //初始化SDK相关数据
        try {
            // All setup steps share one try block: if any of them throws, the remaining ones are
            // skipped (orientation and layout sizes keep their previous values), but registration
            // still carries on.
            Config.setAPPID(ctx, appId);

            // Filled once per registration from IMEIUtil; the request methods below read a fresh
            // device id themselves instead of using this field.
            Config.DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(ctx);

            // Must be set before initLayoutWH, which reads FFScreenOrientation to choose landscape
            // or portrait sizing.
            FFScreenOrientation = screenOrientation;

            initLayoutWH(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ////////////////////////////////////////////
        //重置登录状态
        isLogin = false;

        // KEY_ACTIVATED tells the server whether this device was activated before: type=0 until an
        // activation request has succeeded once, type=1 after that.
        final boolean isActivated = SPUtil.getSP(ctx, "KEY_ACTIVATED", false);
        final String postStr = isActivated ?"type=1" : "type=0";
        
        //网络请求，需要在异步线程
        FFRequestExecutor.doAsync(new Runnable() {
			
			// ManifestUtil.init runs inside this runnable before either request is built, so the
			// channel setup is in place first.
			public void run() {
				//渠道SDK，环境初始化
				ManifestUtil.init(ctx);
				
		        //激活
		        FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getActivatedUrl(), postStr) {
		            @Override
		            protected void onSuccess(Map result) {
		                try {
		                    // The flag is saved only on success, so a failed activation is sent
		                    // again with type=0 at the next registration.
		                    SPUtil.setSP(ctx, "KEY_ACTIVATED", true);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
		        });
		        
		        //获取SDK配置数据
		        FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getSdkConfigsUrl(), "") {
		            @Override
		            protected void onSuccess(Map result) {
		                // The data string is stored as given, without parsing here; getSdkConfig
		                // parses it later. If the data field is empty, the config stored earlier
		                // is kept.
		                String dataStr = (String) result.get("data");
		                if(!StringUtils.isNull(dataStr)){
		                	setSdkConfig(ctx, dataStr);
		                }
		            }
		        });
			}
		});

        /**
         * step1：图片加载类Init
         */
        try {
			// A failure while setting up image loading is only logged, so it cannot stop
			// registration.
			ImageLoaderUtil.init(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}

        
        /////////////////////////////////////////////////

        //防止SDK重复初始化 end
        isRegister = false;
        //注册结束，重置更新标志
        setUpdateing(false);
        //注册结束，SDK进入初始化完成消息过度页面
        if(cb != null){
        	// Posting through runOnUiThread keeps dialog creation on the UI thread whatever thread
        	// called registration. Without a callback no splash dialog is shown and registration
        	// ends silently.
        	ctx.runOnUiThread(new Runnable() {
				
				public void run() {
					FFSplashDialog ffSplashDialog = new FFSplashDialog(ctx, ResourceUtil.getStyleId(ctx, "ff_style_dialog_login"), cb);
					FFSplashDialog.hasShowDialog = false;
					ffSplashDialog.show();
				}
			});
        }

        try{
            // The SDK's handler replaces the process-wide default for uncaught exceptions; any
            // error while installing it is ignored.
            Thread.setDefaultUncaughtExceptionHandler(FFExceptionHandler.getInstance());
        }catch (Exception e){
        }

    }

    public static void setMIShow(boolean isShow){
        LogDebugger.info("setMIHide", "isHide " + isShow + " isLogin " + isLogin);
        // A request to show is refused while no user is logged in, so the floating view only
        // appears for a logged-in user; a request to hide always goes through.
        if(isShow && !isLogin){
            return;
        }

        QTMIViewManager.setNeedShow(isShow);
    }

    public static void ff_outView(final Activity ctx, final FFQuitCallback cb){
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        LogDebugger.println("FFSDK.ff_outView()");
        // The quit dialog is built and shown on the UI thread, and any exception doing so is only
        // logged.
        ctx.runOnUiThread(new Runnable() {
			
			public void run() {
				try {
					FFOutDialog ffOutDialog = new FFOutDialog(ctx, ResourceUtil.getStyleId(ctx, "ff_style_dialog_login"), cb);
	                FFOutDialog.hasShowDialog = false;
	                ffOutDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

    }

    public static void ff_showWebDialog(final Activity ctx, final String ff_url) {
        LogDebugger.println("FFSDK.ff_showWebDialog()");
        if(ctx == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        ctx.runOnUiThread(new Runnable() {

            public void run() {
                // ff_url is passed unchanged to the web dialog; no check is made on it here.
                FFWebDialog ffWebDialog = new FFWebDialog(ctx, ResourceUtil.getStyleId(ctx, "ff_style_dialog_login"), ff_url);
                FFWebDialog.hasShowDialog = false;
                ffWebDialog.show();
            }
        });
    }

    public static void ff_showBindPhoneDialog(final Activity ctx, final FFAccountModel accountModel) {
        LogDebugger.println("FFSDK.ff_showWebDialog()");
        if(ctx == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        ctx.runOnUiThread(new Runnable() {

            public void run() {
                // accountModel must be non-null: its bind info, URL and title are read inside the
                // runnable, which may run after this method has returned.
                FFBindPhoneDialog bindPhoneDialog = new FFBindPhoneDialog(ctx, ResourceUtil.getStyleId(ctx, "ff_style_dialog_login"), accountModel.getBindinfo(), accountModel.getBindurl(), accountModel.getBindtitle());
                FFBindPhoneDialog.hasShowDialog = false;
                bindPhoneDialog.show();
            }
        });
    }
    
    /**弹框登录方式调用*/
    public static void ff_loginView(final Activity ctx, final FFLoginCallback cb){
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        LogDebugger.println("FFSDK.ff_loginView()");

        //是否登录成功
        if(!isLogin){
	        // Not logged in: the login dialog takes over and receives the game's cb; this method
	        // returns without calling cb itself.
	        ctx.runOnUiThread(new Runnable() {
				
				public void run() {
					FFLoginDialog login = new FFLoginDialog(ctx, ResourceUtil.getStyleId(ctx, "ff_style_dialog_login"), 0, true, cb);
		            FFLoginDialog.hasShowDialog = false;
		            login.show();
				}
			});
            return;
        }

        // Already logged in: cb is called at once on the calling thread with status 0, an empty
        // message and the stored user_game_id under "userid", with no server call.
        if(cb != null){
            // getAccount only returns null for a null context, which was rejected above, so the
            // model is non-null here; fields missing from storage come back as empty strings.
            FFAccountModel ffAccountModel = getAccount(ctx);
            Map<String, String> result = new HashMap<String, String>();
            String user_game_id = ffAccountModel.getUser_game_id();
            result.put("userid", user_game_id);
            LogDebugger.info("userid", user_game_id);
            cb.callback(0, "", result);
        }
    }

    /**弹框方式支付调用*/
    public static void ff_payView(final Activity ctx, final String orderId, final String pName, final String money, final String extInfo, final FFPayCallback cb) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        ////////////////////////////////////////////
        /**
         * 已登录则直接打开支付框，否则先弹框登录
         */
        if(isLogin){
            LogDebugger.println("FFSDK.ff_payView()");
            //打开支付框
            ctx.runOnUiThread(new Runnable() {
				
				public void run() {
					// The pay dialog receives the order details unchanged, together with the
					// game's callback.
					FFPayDialog ffPayDialog = new FFPayDialog(ctx, ResourceUtil.getStyleId(ctx, "ff_style_dialog_login"), orderId, pName, money, extInfo, cb);
                    FFPayDialog.hasShowDialog = false;
                    ffPayDialog.show();
				}
			});

        } else {
            //登陆
            ff_loginView(ctx, new FFLoginCallback() {
                @Override
                public void callback(int status, String msg, Map ext) {
                    // Only a successful login (status 0) continues to payment; any other status
                    // ends here and the pay callback is never called.
                    if(status == 0){
                        // isLogin is set before the recursive call so that the second ff_payView
                        // takes the dialog branch instead of opening login again.
                        isLogin = true;

                        //打开支付框
                        ff_payView(ctx, orderId, pName, money, extInfo, cb);
                    }
                }
            });
        }
    }

    /**获取登录历史账号数据
     * @param ctx
     * @param cb
     */
    public static void ff_getLoginhistory(Context ctx, final FF_RequestCallback cb) {
        // Both arguments are checked because cb is called on every path through the handshake and
        // the request below.
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        // Pattern shared by the request methods below. First my_handshake runs. If its result is
        // missing or its code is not the string "0", that result goes straight to cb. Otherwise
        // the request is posted, and both its success and failure maps are forwarded to cb
        // unchanged.
        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //获取历史数据
                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getLoginhistoryUrl(), "") {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });

    }

    /**自动登录，使用autoKey
     * @param ctx
     * @param cb
     * @param autoKey
     * @param user_game_id
     */
    public static void ff_autoLogin(Context ctx, final FF_RequestCallback cb, final String autoKey, final String user_game_id) {
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        // The device id is read here from the context before the handshake, so the nested
        // callbacks do not need the context.
        final String deviceId =  IMEIUtil.getDeviceIdAndroidId(ctx);

        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //DES加密
                // autokey=XXX&deviceid=AAA&user_game_id=BBB
                String postDataStr = "autokey=" + EncoderUtil.encode(autoKey) + "&deviceid=" + EncoderUtil.encode(deviceId) + "&user_game_id=" + user_game_id;
                try {
                    // The whole form string is encrypted with the session key that the handshake
                    // has just made sure exists. If encryption throws, the request is still sent,
                    // with an empty body.
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getAutoLoginUrl(),postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });

    }

    //切换账号用，游戏初始化时设置，切换成功时调用
    public static FFCallback ff_switch_callback = null;

    /**
     * Only one switch callback is kept: a later call replaces the earlier one, and null turns the
     * notification off.
     */
    public static void ff_setSwitchAccountCallback(FFCallback callback){
        ff_switch_callback = callback;
    }

    /**切换账号，
     * 清空当前账号数据后回调游戏，
     * 后续逻辑由游戏处理
     * @param ctx
     * */
    public static void ff_switchAccount(final Activity ctx) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        // A logout request is sent only when a token exists. It has no callbacks, so nothing here
        // observes its outcome.
        if(!StringUtils.isNull(Config.TOKEN)){
            //退出
            FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getLogoutUrl(), "token="+Config.TOKEN));
        }
        // The shared account file is emptied rather than deleted.
        FileUtil.writeFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath(), "");
        // This gives a new session key and an empty token, so the next request method repeats the
        // full handshake. It also clears isLogin before the stored account is wiped.
        resetSecureKey();
        //清空账号数据
        setAccount(ctx, null);
        //悬浮窗设置隐藏
        setMIShow(false);
        //关闭Web页面
        if(ctx instanceof FFBaseWebActivity){
            // Only an FFBaseWebActivity is finished, which closes an SDK web page that started the
            // switch; any other activity passed here stays open.
            ctx.finish();
        }
        //切换成功回调，游戏进行处理
        if(ff_switch_callback != null){
            // The game is notified with status 0, an empty message and null extras, after all
            // local state has been cleared.
            ff_switch_callback.callback(0, "", null);
        }
    }

    /**使用试玩账号
     * @param ctx
     * @param cb
     */
    public static void ff_tryplay(Context ctx, final FF_RequestCallback cb) {
        // Only ctx is checked here; cb is called on every path below, so callers must pass a
        // non-null one.
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //获取试玩账号
                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getTryPlayUrl(), "") {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });

    }

    /**使用账号登陆，账号必填，密码与密码MD5二选一
     * @param ctx
     * @param account
     * @param password
     * @param passwordmd5
     * @param cb
     */
    public static void ff_login(Context ctx, final String account, final String password, final String passwordmd5, final FF_RequestCallback cb) {
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }
        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //DES加密
                // account=aAA&passwd=bBB
                String postDataStr = "account=" + EncoderUtil.encode(account);
                // A password that StringUtils.isNull does not reject takes priority. Otherwise
                // passwdmd5 is sent instead, even if that value is empty too.
                if(!StringUtils.isNull(password)) {
                    postDataStr += "&passwd=" + EncoderUtil.encode(password);
                }else {
                    postDataStr += "&passwdmd5=" + EncoderUtil.encode(passwordmd5);
                }
                try {
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getLoginUrl(),postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });

    }

    /**绑定账号，自动登录状态下调用
     * @param ctx
     * @param ugid
     * @param cb
     */
    public static void ff_bind(Context ctx, final String ugid, final FF_RequestCallback cb) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //DES加密
                // ugid=XXX
                String postDataStr = "ugid=" + ugid;
                try {
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getBindUrl(),postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });
    }

    /**账号注册
     * @param ctx
     * @param account
     * @param password
     * @param cb
     */
    public static void ff_register(Context ctx, final String account, final String password, final FF_RequestCallback cb) {
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //DES加密
                // account=XXX&passwd=AAA
                String postDataStr = "account=" + EncoderUtil.encode(account) + "&passwd=" + EncoderUtil.encode(password);
                try {
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getFregisterUrl(),postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });
    }

    /**发送验证码短信，手机号必填
     * @param ctx
     * @param cb
     * @param phone
     */
    public static void ff_sendSms(Context ctx, final FF_RequestCallback cb, final String phone) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //DES加密
                // phone=XXX&area=+86
                String postDataStr = "phone=" + EncoderUtil.encode(phone) + "&area=" + EncoderUtil.encode("+86");
                try {
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getSendSmsUrl(),postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });
    }

    /**验证码方式登陆，手机号和验证码必填
     * @param ctx
     * @param cb
     * @param phone
     * @param code
     */
    public static void ff_loginCode(Context ctx, final FF_RequestCallback cb, final String phone, final String code) {
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        // Read before the handshake, like in ff_autoLogin, so the nested callbacks only capture
        // strings.
        final String deviceId =  IMEIUtil.getDeviceIdAndroidId(ctx);

        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals(result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //DES加密
                // area=+86&phone=XXX&vcode=BBB&deviceid=CCC
                String postDataStr = "area=" + EncoderUtil.encode("+86") + "&phone=" + EncoderUtil.encode(phone) + "&vcode=" + EncoderUtil.encode(code) + "&deviceid=" + EncoderUtil.encode(deviceId);
                try {
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getLoginCodeUrl(),postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });
    }

    /**删除登录历史中的账号数据
     * @param ctx
     * @param digital
     * @param cb
     */
    public static void ff_deleteHis(Context ctx, final String digital, final FF_RequestCallback cb) {
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals( result.get("code"))){
                    cb.callback(result);
                    return;
                }
                //DES加密
                // digital=XXX
                String postDataStr = "digital=" + digital;
                try {
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getDelAccountUrl(),postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        cb.callback(result);
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });
    }

    /**
     * 重启游戏
     * @param ctx
     */
    public static void ff_restartGame(Activity ctx) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        try {
            Intent intent;

            String baseActivityName = "";
            try {
                // Looks up the launcher activity of this package; any failure along that chain,
                // such as a missing launch intent, leaves the name empty.
                baseActivityName = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent().getClassName();
            }catch (Exception e){}

            if(StringUtils.isNull(baseActivityName)){
                // With no launcher activity found, the method returns without starting anything or
                // finishing ctx.
                return;
            }

            intent = new Intent();
            intent.setClassName(ctx.getPackageName(), baseActivityName);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // With CLEAR_TOP and NEW_TASK, the launcher activity is brought up again and any
            // activities above it in its task are cleared. ctx is finished right after the start
            // call.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ctx.startActivity(intent);

            //关闭当前页面
            ctx.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装支付参数
     * gorderNo 订单号
     * gorderName 商品名称
     * gorderAmt 支付金额
     * gorderExt 自定义参数
     * payChannelType 支付渠道
     * consumerId CP 平台的用户标识
     * consumerName CP 平台的用户名称
     * ugid 用户游戏ID
     * @param orderNo
     * @param orderName
     * @param orderAmt
     * @param orderExt
     * @param payChannelType
     * @param consumerId
     * @param consumerName
     * @param ugid
     * @param isAppendSdkGid 是否追加sdk_gid参数
     * @return
     */
    public static String ff_makePayStr(String orderNo, String orderName, String orderAmt, String orderExt, String payChannelType, String consumerId, String consumerName, String ugid, boolean isAppendSdkGid) {
        JSONObject jsonPayExt = new JSONObject();

        try {
            // gdata={"gorderNo":"","gorderName":"","gorderAmt":"","gorderExt":"","payChannelType":"","consumerId":"","consumerName":"","ugid":""}
            jsonPayExt.put("gorderNo", orderNo==null ? "" : orderNo);
            // Only the free-text fields (name, ext, consumerName) pass through EncoderUtil; order
            // number, amount, channel and ids are placed as given.
            jsonPayExt.put("gorderName", orderName==null ? "" : EncoderUtil.encode(orderName));
            jsonPayExt.put("gorderAmt", orderAmt==null ? "" : orderAmt);
            jsonPayExt.put("gorderExt", orderExt==null ? "" : EncoderUtil.encode(orderExt));
            jsonPayExt.put("payChannelType", payChannelType==null ? "" : payChannelType);
            jsonPayExt.put("consumerId", consumerId==null ? "" : consumerId);
            jsonPayExt.put("consumerName", consumerName==null ? "" : EncoderUtil.encode(consumerName));
            jsonPayExt.put("ugid", ugid==null ? "" : ugid);
        } catch (Exception e) {
            e.printStackTrace();
            jsonPayExt = null;
        }
        if (jsonPayExt==null) {
            // If building the JSON throws, an empty string is returned instead of a partial
            // payload.
            return "";
        }

        // Example: orderNo "A1", orderAmt "6", every other field null, no area saved and
        // isAppendSdkGid false. The result is gdata= followed by JSON in which gorderNo is "A1",
        // gorderAmt is "6" and every other key holds "", with nothing appended.
        String pStr= "gdata=" + jsonPayExt.toString();

        // The area saved by ff_setGameArea is appended only when non-empty, so the payload depends
        // on whether an area was set earlier.
        String area = ff_getGameArea();
        if(!StringUtils.isNull(area)){
            pStr += "&area=" + EncoderUtil.encode(area);
        }

        if(isAppendSdkGid){
            // sdk_gid comes from SDKConfig.SDK_ID, which registration loads through
            // SDKConfig.init.
            pStr += "&sdk_gid=" + SDKConfig.SDK_ID;
        }

        LogDebugger.println("pStr " + pStr);
        return pStr;
    }

    /**SDK QQ支付，打开支付结果页
     * @param ctx
     * @param orderId
     * @param pName
     * @param money
     * @param extInfo
     * @param cb
     */
    public static void ff_payByQQ(final Activity ctx, final String orderId, final String pName, final String money, final String extInfo, final FFPayCallback cb) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        // The four ff_payBy methods differ only in the ptype extra; the order fields reach the
        // result page as plain string extras.
        Intent intent = new Intent(ctx, FFPayResultActivity.class);;
        intent.putExtra("orderId", orderId);
        intent.putExtra("pName", pName);
        intent.putExtra("money", money);
        intent.putExtra("extInfo", extInfo);
        intent.putExtra("ptype", Config.PAY_TYPE_QQ);
        // The callback goes to FFPayResultActivity through a static setter rather than through the
        // intent. It is set before startActivity so it is already in place when the page opens.
        FFPayResultActivity.setPayCallback(cb);

        ctx.startActivity(intent);
    }

    /**SDK 支付宝支付，打开支付结果页
     * @param ctx
     * @param orderId
     * @param pName
     * @param money
     * @param extInfo
     * @param cb
     */
    public static void ff_payByAli(final Activity ctx, final String orderId, final String pName, final String money, final String extInfo, final FFPayCallback cb) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        Intent intent = new Intent(ctx, FFPayResultActivity.class);;
        intent.putExtra("orderId", orderId);
        intent.putExtra("pName", pName);
        intent.putExtra("money", money);
        intent.putExtra("extInfo", extInfo);
        intent.putExtra("ptype", Config.PAY_TYPE_ALI);
        FFPayResultActivity.setPayCallback(cb);

        ctx.startActivity(intent);

    }

    /**SDK 微信支付，打开支付结果页
     * @param ctx
     * @param orderId
     * @param pName
     * @param money
     * @param extInfo
     * @param cb
     */
    public static void ff_payByWX(final Activity ctx, final String orderId, final String pName, final String money, final String extInfo, final FFPayCallback cb) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        Intent intent = new Intent(ctx, FFPayResultActivity.class);;
        intent.putExtra("orderId", orderId);
        intent.putExtra("pName", pName);
        intent.putExtra("money", money);
        intent.putExtra("extInfo", extInfo);
        intent.putExtra("ptype", Config.PAY_TYPE_WX);
        FFPayResultActivity.setPayCallback(cb);

        ctx.startActivity(intent);
    }

    /**SDK 银联支付，打开支付结果页
     * @param ctx
     * @param orderId
     * @param pName
     * @param money
     * @param extInfo
     * @param cb
     */
    public static void ff_payByUN(final Activity ctx, final String orderId, final String pName, final String money, final String extInfo, final FFPayCallback cb) {
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        Intent intent = new Intent(ctx, FFPayResultActivity.class);;
        intent.putExtra("orderId", orderId);
        intent.putExtra("pName", pName);
        intent.putExtra("money", money);
        intent.putExtra("extInfo", extInfo);
        intent.putExtra("ptype", Config.PAY_TYPE_UN);
        FFPayResultActivity.setPayCallback(cb);

        ctx.startActivity(intent);
    }

    /**获取支付参数
     * @param ctx
     * @param url
     * @param pstr 需要加密上传的数据
     * @param cb 返回数据，{"code":"0","msg":"","data":""}
     */
    public static void ff_getPayMsg(Context ctx, final String url, final String pstr, final FF_RequestCallback cb) {
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }


        // url comes from the caller instead of a fixed endpoint, and pstr is encrypted whole, so
        // it must be a complete form string such as the output of ff_makePayStr.
        my_handshake(ctx, new FF_RequestCallback() {
            @Override
            public void callback(Map result) {
                if(result == null || result.get("code") == null || !"0".equals( result.get("code"))){
                    cb.callback(result);
                    return;
                }

                //DES加密
                String postDataStr = pstr;
                try {
                    postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);

                } catch (Exception e) {
                    e.printStackTrace();
                    postDataStr = "";
                }

                FFRequestExecutor.doAsync(new FFPostRequest(url,postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        // A success response whose code is not "0" is passed on as is.
                        if(result == null || result.get("code") == null || !"0".equals( result.get("code"))){
                            cb.callback(result);
                            return;
                        }

                        String dataStr = (String) result.get("data");
                        // Empty data leaves nothing to decrypt, so the raw result is returned.
                        if (StringUtils.isNull(dataStr)) {
                            cb.callback(result);
                            return;
                        }

                        try {
                            String decryptStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
                            // On successful decryption, cb gets a new map holding only code "0"
                            // and the decrypted data; msg and any other response fields are
                            // dropped. If decryption throws, the original encrypted result is
                            // returned instead.
                            Map decryptResult = new HashMap();
                            decryptResult.put("code", "0");
                            decryptResult.put("data", decryptStr);
                            cb.callback(decryptResult);
                        } catch (Exception e) {
                            cb.callback(result);
                        }
                    }

                    @Override
                    protected void onFailure(Map result) {
                        cb.callback(result);
                    }
                });
            }
        });


    }

    /**
     * 设置是否正在更新SDK
     *
     * @param isUpdate
     */
    public static void setUpdateing(boolean isUpdate) {
        isUpdateing = isUpdate;
    }


    /**
     * sdk和服务器握手，交换RANDOM_KEY，并取得token，每次操作都必须调用
     * @param ctx
     * @param cb
     */
    public static void my_handshake(Context ctx, final FF_RequestCallback cb){
        if(ctx == null || cb == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        // Fast path: with both a session key and a token present, no request is made and cb is
        // called at once with code "0" and the token wrapped in a data string.
        if(!StringUtils.isNull(Config.RANDOM_KEY) && !StringUtils.isNull(Config.TOKEN)){
            Map<String, String> result = new HashMap<String, String>();
            result.put("code", "0");
            result.put("msg", "");
            result.put("data", "{\"token\" : "+Config.TOKEN+"}");
            cb.callback(result);
            return;
        }

        // A new handshake always starts with a fresh key, an empty token and isLogin false.
        // Running it therefore leaves the in-memory login state logged out until a login succeeds
        // again.
        resetSecureKey();

        // errResult (code "1") is reported when the second step fails. Failures of the public-key
        // step pass the server's own map instead.
        final Map<String, String> errResult = new HashMap<String, String>();
        errResult.put("code", "1");
        errResult.put("msg", "");
        errResult.put("data", "");

        //获取公钥
        FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getPublickeyUrl(), "") {
            @Override
            protected void onSuccess(Map result) {
                // A failed public-key request resets the key again and hands the server's result
                // to cb.
                if(result == null || result.get("code") == null || !"0".equals( result.get("code"))){
                    resetSecureKey();
                    cb.callback(result);
                    return;
                }

                String dataStr = (String) result.get("data");

                //提取公钥
                String pubKey =  JsonUtils.getValue(dataStr, "pubkey");

                //使用公钥进行加密
                // randkey=XXX
                String postDataStr = "randkey=" + EncoderUtil.encode(Config.RANDOM_KEY);
                // The new random key is sent to the server RSA-encrypted with that public key;
                // both sides then use it for DES on later bodies.
                postDataStr = RSAUtil.rsaEncrypt(postDataStr, pubKey);

                //和服务器交换 postDataStr,建立通信密钥
                FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getHandShakeUrl(), postDataStr) {
                    @Override
                    protected void onSuccess(Map result) {
                        if(result == null || result.get("code") == null || !"0".equals( result.get("code"))){
                            // Resetting here clears the token, so a later call cannot take the
                            // fast path and always repeats the exchange.
                            resetSecureKey();
                            cb.callback(errResult);
                            return;
                        }

                        //成功

                        String dataStr = (String) result.get("data");

                        try {
                            LogDebugger.println("DES decrypt handshake data");
                            // The reply is DES-encrypted with the key just sent, so it only
                            // decrypts if the exchange worked; a decrypt failure lands in the
                            // catch and reports errResult.
                            dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
                            LogDebugger.println("DES handshake data decrypted");
                            // Config.TOKEN becomes non-empty here, which together with RANDOM_KEY
                            // enables the fast path above for later calls.
                            Config.TOKEN = JsonUtils.getValue(dataStr, "token");

                            result = new HashMap<String, String>();
                            result.put("code", "0");
                            result.put("msg", "");
                            result.put("data", "{\"token\" : "+Config.TOKEN+"}");

                            //校准时间戳
                            String timestampStr = JsonUtils.getValue(dataStr, "timestamp");
                            // The server timestamp is stored as a long, with 0L passed to str2Long
                            // as the default.
                            Config.TIME_STAMP = StringUtils.str2Long(timestampStr, 0L);

                            cb.callback(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cb.callback(errResult);
                        }

                    }

                    @Override
                    protected void onFailure(Map result) {
                        // A transport failure of the exchange step resets the key and forwards the
                        // failure map unchanged.
                        resetSecureKey();
                        cb.callback(result);
                    }
                });
            }

            @Override
            protected void onFailure(Map result) {
                resetSecureKey();
                cb.callback(result);
            }
        });
    }

    /**
     * 重置
     */
    public static void resetSecureKey(){
        // Called when switching accounts, at the start of every full handshake and on handshake
        // failure. A new key and an empty token always go together with isLogin false.
        Config.RANDOM_KEY = RandomUtil.getRandomKey();
        Config.TOKEN = "";
        isLogin = false;
    }

    public static void setAccount(Context ctx, FFAccountModel accountModel){
        if(ctx == null){
            return;
        }

        // A null model clears all six stored keys and logs out. The values are set to empty
        // strings rather than removed, which matches the defaults getAccount reads with.
        if(accountModel == null){
            //清空
            SPUtil.setSP(ctx, "KEY_USER_USERID", "");
            SPUtil.setSP(ctx, "KEY_USER_DIGITAL", "");
            SPUtil.setSP(ctx, "KEY_USER_AUTOKEY", "");
            SPUtil.setSP(ctx, "KEY_USER_ACCOUNT", "");
            SPUtil.setSP(ctx, "KEY_USER_PHONE", "");
            SPUtil.setSP(ctx, "KEY_USER_USER_GAME_ID", "");

            isLogin = false;
            return;
        }

        SPUtil.setSP(ctx, "KEY_USER_USERID", accountModel.getUserid() + "");
        SPUtil.setSP(ctx, "KEY_USER_DIGITAL", accountModel.getDigital() + "");
        SPUtil.setSP(ctx, "KEY_USER_AUTOKEY", accountModel.getAutokey() + "");
        SPUtil.setSP(ctx, "KEY_USER_ACCOUNT", accountModel.getAccount() + "");
        SPUtil.setSP(ctx, "KEY_USER_PHONE", accountModel.getPhone() + "");
        SPUtil.setSP(ctx, "KEY_USER_USER_GAME_ID", accountModel.getUser_game_id() + "");

        //更新登录状态
        if(StringUtils.isNull(accountModel.getUserid())){
            isLogin = false;
        }else {
            isLogin = true;
        }
    }

    /**
     * Returns null only for a null context; otherwise it always builds a model.
     */
    public static FFAccountModel getAccount(Context ctx){
        if(ctx == null){
            return null;
        }
        // A new model is built on every call from the six stored values, with "" for any key never
        // written. Changing the model does not change storage until setAccount is called with it.
        FFAccountModel ffAccountModel = new FFAccountModel();
        ffAccountModel.setUserid(SPUtil.getSP(ctx, "KEY_USER_USERID", ""));
        ffAccountModel.setDigital(SPUtil.getSP(ctx, "KEY_USER_DIGITAL", ""));
        ffAccountModel.setAutokey(SPUtil.getSP(ctx, "KEY_USER_AUTOKEY", ""));
        ffAccountModel.setAccount(SPUtil.getSP(ctx, "KEY_USER_ACCOUNT", ""));
        ffAccountModel.setPhone(SPUtil.getSP(ctx, "KEY_USER_PHONE", ""));
        ffAccountModel.setUser_game_id(SPUtil.getSP(ctx, "KEY_USER_USER_GAME_ID", ""));

        return ffAccountModel;
    }

    /**
     * 判断是否登录
     *
     * @return
     */
    public static boolean isLogined() {
        return isLogin;
    }

    /**获取初始化配置数据
     * @param ctx
     * @return
     */
    public static SdkConfigModel getSdkConfig(Context ctx) {
        String sdkConfigsJsonStr = SPUtil.getSP(ctx, "ff_sdk_configs_json", "");

        if(!StringUtils.isNull(sdkConfigsJsonStr)){
             // Returns null while nothing has been stored; otherwise the stored JSON is bound to
             // SdkConfigModel.
             return (SdkConfigModel) JsonUtils.bindData(sdkConfigsJsonStr,
             SdkConfigModel.class);
        }

        return null;
    }

    /**设置初始化配置数据
     * 由SDK初始化接口赋值
     * @param ctx
     * @param sdkConfigJsonStr
     */
    public static void setSdkConfig(Context ctx, String sdkConfigJsonStr) {
        if(ctx == null){
            return;
        }

        // The string is saved as is, replacing any earlier config; it is not validated here.
        SPUtil.setSP(ctx, "ff_sdk_configs_json", sdkConfigJsonStr);
    }

    /**比较初始化配置数据，与已保存的数据相同时返回true
     * @param ctx
     * @param sdkConfigJsonStr
     * @return
     */
    public static boolean isChangeSdkConfig(Context ctx, String sdkConfigJsonStr) {
        String oldSdkConfigsJsonStr = SPUtil.getSP(ctx, "ff_sdk_configs_json", "");

        // True when the stored JSON is exactly equal to the argument. With nothing stored, the
        // stored side is "", so only an empty argument matches.
        return oldSdkConfigsJsonStr.equals(sdkConfigJsonStr);
    }

    /**检查弹窗WH设置，
     * @param ctx
     */
    public static void checkLayoutWH(Context ctx) {
        //是否初始化
        if(layoutW != 200 || layoutH != 200){
            // 200 is the initial value of both fields, so sizes are computed here only while both
            // still hold it. A computed size of exactly 200 on both axes would be computed again.
            return;
        }

        initLayoutWH(ctx);
    }

    public static void initLayoutWH(Context ctx){
        // Reads the raw pixel metrics, which can be in either orientation, and derives both the
        // orientation-corrected screen size and the dialog size from them.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int screenWT = dm.widthPixels;
        int screenHT = dm.heightPixels;

        LogDebugger.info("initLayoutWH", "widthPixels " + screenWT + " heightPixels " + screenHT + " " + FFScreenOrientation);

        // screenW and screenH start from the raw metrics and are swapped below, so that the longer
        // side is the width in landscape and the height in portrait.
        screenW = screenWT;
        screenH = screenHT;

        //fullScreen
        int borderW = ctx.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(ctx, "ff_root_margin_size"));

        int dialogW;
        int dialogH;
        // Any orientation string other than exactly SCREEN_LANDSCAPE takes the portrait branch.
        if(FFScreenOrientation.equals(FFSDK.SCREEN_LANDSCAPE)){
            if(screenW < screenH){
                int tW = screenW;
                screenW = screenH;
                screenH = tW;
            }

            //取屏幕短边
            if(screenWT < screenHT){
                screenHT = screenWT;
            }
            //弹窗高为短边的7/9，宽高比5：4
            dialogH = screenHT * 7 / 9;
            dialogW = dialogH * 5 / 4;
        } else {
            if(screenH < screenW){
                int tW = screenH;
                screenH = screenW;
                screenW = tW;
            }

            //取屏幕短边
            if(screenHT < screenWT){
                screenWT = screenHT;
            }
            //弹窗宽为短边的9/10，高为宽的17/20
            dialogW = screenWT * 9 / 10;
            dialogH = dialogW * 17 / 20;
        }

        // fullScreen uses the orientation-corrected screen size minus borderW on each side; for
        // example, 1920x1080 in landscape with borderW 20 gives 1880x1040. Otherwise the
        // proportional dialog size is used.
        if(fullScreen){
            layoutW = screenW - borderW * 2;
            layoutH = screenH - borderW * 2;
        } else {
            layoutW = dialogW;
            layoutH = dialogH;
        }

        LogDebugger.info("initLayoutWH", "layoutW " + dialogW + " layoutH " + dialogH + " " + FFScreenOrientation);
    }


    /**
     * Holds the last area passed in, even when it could not be sent yet; ff_makePayStr reads it
     * through ff_getGameArea.
     */
    static String gameArea = "";

    //设置游戏区服，未登录时先弹框登录
    public static void ff_setGameArea(Activity ctx, final String area){
        // The area is saved before anything else, so it is kept even if the login dialog that
        // follows does not succeed.
        gameArea = area;
        if(ctx == null){
            throw new IllegalArgumentException("Parameter is null.");
        }

        if(isLogin){
            ff_setGameArea(gameArea);
        }else {
            // Not logged in: the login dialog opens, and the area is sent on status 0. Any other
            // status leaves it saved but unsent.
            ff_loginView(ctx, new FFLoginCallback() {
                @Override
                public void callback(int status, String msg, Map ext) {
                    if(status == 0){
                        isLogin = true;
                        ff_setGameArea(gameArea);
                    }
                }
            });
        }
    }

    public static void ff_setGameArea(String area){
        gameArea = area;

        // Nothing is sent while logged out or when area is empty, but the value is still saved
        // above.
        if(!isLogin || StringUtils.isNull(area)){
            return;
        }

        //DES加密
        // area=XXXX
        String postDataStr = "area=" + EncoderUtil.encode(gameArea);
        try {
            // No handshake runs here: the body is encrypted with whatever session key is current,
            // so this relies on an earlier handshake made during login.
            postDataStr = DESUtil.des3encrypt(postDataStr, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            postDataStr = "";
        }

        // No callbacks are attached, so the caller never learns whether the server accepted the
        // area.
        FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getAreaBindUrl(),postDataStr));
    }

    public static String ff_getGameArea(){
        return gameArea;
    }

    public static String getFullUri(String prefix, String uri){
        // Example: prefix "a/" and uri "b" give "a/b"; a null uri returns the prefix unchanged.
        if(uri != null ) {
           prefix = prefix + uri;
        }
        return prefix;
    }
    
    public static String ff_getChannel(Context ctx){
    	// ctx is not used; the channel code comes from ManifestUtil, which registration
    	// initialises.
    	return ManifestUtil.getMarketCode();
    }
}
