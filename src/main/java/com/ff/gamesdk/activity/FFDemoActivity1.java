/*
 * Demo screen that drives the SDK after registration: login, payment, account switch, game-area
 * setting and quit, each on its own button. Button visibility follows FFSDK.isLogin. A successful
 * login, a successful account switch, and the end of onCreate each post message 1000 to mHandler,
 * which then shows either the logged-in buttons or only the login button. onCreate also encrypts
 * one sample string and decrypts a fixed ciphertext with DESUtil under one key, and logs both
 * results.
 */
package com.ff.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFCallback;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class FFDemoActivity1 extends Activity {

	EditText ff_edit_area;
	
    public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    		// Message 1000 carries no data and re-reads FFSDK.isLogin, so any callback can
	    		// post it. The handler was created on the main thread, so visibility changes run
	    		// there.
	    		case 1000://刷新登录状态
					if(FFSDK.isLogin)
					{
						showAllBtn();
					}else{
						goneAllBtn();
					}
	    			break;
	    	}
		}
	};
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		super.onCreate(savedInstanceState);
		
        setContentView(ResourceUtil.getLayoutId(this,"ff_demolayout1"));
        
        String key=  "DES3_KEY_PLACEHOLDER_24B";
        String origin = "1234567890中国123";
        
        LogDebugger.println("deskey ***");
        // A failed encryption is only printed and does not stop onCreate.
        try { 
            String encrypted = DESUtil.des3encrypt(origin,key);
            LogDebugger.println("encrypt " + encrypted);
            
        } catch (Exception e) { 
            e.printStackTrace();
        }
        
        String encrypted = "wmHDkt5B+Tg3UJ8rCZcFwZtEqGTVBJ1u";
        // The decryption uses the same key, and an exception is only printed.
        try { 
            String decrypted = DESUtil.des3decrypt(encrypted,key);

            LogDebugger.println("decrypt " + decrypted);
        } catch (Exception e) { 
            e.printStackTrace();
        }
        
        //切换账号操作
		FFSDK.ff_setSwitchAccountCallback(new FFCallback() {
			
			@Override
			public void callback(int code, String msg, Map params) {
				switch (code) {
				// Only code 0 is acted on; every other switch-account result is ignored.
				case 0:
					//登陆成功回调
					mHandler.sendMessage(mHandler.obtainMessage(1000));
					break;
				}
			}
		});
		
		final View btn1 = findViewById((ResourceUtil.getId(this,"ff_btn1")));
		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开SDK界面
				FFSDK.ff_loginView(FFDemoActivity1.this,new FFLoginCallback() {
					
					@Override
					public void callback(int code, String str,Map params) {
						switch (code) {
						case 0:
							//登陆成功回调
							mHandler.sendMessage(mHandler.obtainMessage(1000));
							// The cast assumes the SDK stores "userid" as a String; any other type
							// throws ClassCastException.
							String userId = (String) params.get("userid");
							String token = Config.TOKEN;
							
							ToastUtil.showToast(FFDemoActivity1.this, "登录成功 userid = "+userId);
							break;
						// Every non-zero code counts as a failure and leaves the buttons
						// unchanged.
						default:
							ToastUtil.showToast(FFDemoActivity1.this, "登录失败 ");
							break;
						}
					}
				});
			}
		});
		
		final View btn2 = findViewById((ResourceUtil.getId(this,"ff_btn2")));
		btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order id is the current time to the second as 14 digits, so two taps within
				// the same second produce the same id. Locale.CHINA fixes the locale used for
				// formatting.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				final String curDate = dateFormat.format(new java.util.Date());
				//支付
				FFSDK.ff_payView(FFDemoActivity1.this,curDate,"商户商品名称","10", "订单自定义数据", new FFPayCallback() {
					
					@Override
					public void onPayStart(Activity activity, String statusCode) {
					}
					
					@Override
					public void onPaySuccess(Context context,String code,String msg,
							String data) {
						// For both success and failure the SDK's msg is shown unchanged, and data
						// is not read.
						ToastUtil.showToast(FFDemoActivity1.this, msg);
					}
					
					@Override
					public void onPayFailed(Context context, String code,String msg,String data)
					{
						ToastUtil.showToast(FFDemoActivity1.this, msg);
					}
				});
			}
		});
		
		
		final View btn3 = findViewById((ResourceUtil.getId(this,"ff_btn3")));
		btn3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FFSDK.ff_switchAccount(FFDemoActivity1.this);
			}
		});
		
		ff_edit_area = (EditText) findViewById((ResourceUtil.getId(this,"ff_edit_area")));
		
		final View ff_btn4 = findViewById((ResourceUtil.getId(this,"ff_btn4")));
		ff_btn4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text goes to the SDK unchecked, so it may be empty.
				String edit_area = ff_edit_area.getText().toString();
				FFSDK.ff_setGameArea(FFDemoActivity1.this, edit_area);
				
			}
		});
		
		final View ff_btn5 = findViewById((ResourceUtil.getId(this,"ff_btn5")));
		ff_btn5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//退出SDK操作
				FFSDK.ff_outView(FFDemoActivity1.this, new FFQuitCallback() {
					
					// Only this callback closes the screen. The Back key passes a null callback
					// instead, so pressing Back never finishes the activity here.
					@Override
					public void onQuit() {
						//quit返回值，执行退出操作
						finish();
					}
				});
			}
		});
		
		//刷新按钮显示状态
		mHandler.sendMessage(mHandler.obtainMessage(1000));
	}
    
 	/**
 	 * Logged-in layout: the login button is hidden and every other control is shown. goneAllBtn is
 	 * the exact inverse, and each id is looked up by name on every call.
 	 */
 	void showAllBtn() {
 		findViewById((ResourceUtil.getId(this,"ff_btn1"))).setVisibility(View.GONE);
 		findViewById((ResourceUtil.getId(this,"ff_btn2"))).setVisibility(View.VISIBLE);
 		findViewById((ResourceUtil.getId(this,"ff_btn3"))).setVisibility(View.VISIBLE);
 		findViewById((ResourceUtil.getId(this,"ff_edit_area"))).setVisibility(View.VISIBLE);
 		findViewById((ResourceUtil.getId(this,"ff_btn4"))).setVisibility(View.VISIBLE);
 		findViewById((ResourceUtil.getId(this,"ff_btn5"))).setVisibility(View.VISIBLE);
	}
 	
 	void goneAllBtn() {
 		findViewById((ResourceUtil.getId(this,"ff_btn1"))).setVisibility(View.VISIBLE);
 		findViewById((ResourceUtil.getId(this,"ff_btn2"))).setVisibility(View.GONE);
 		findViewById((ResourceUtil.getId(this,"ff_btn3"))).setVisibility(View.GONE);
 		findViewById((ResourceUtil.getId(this,"ff_edit_area"))).setVisibility(View.GONE);
 		findViewById((ResourceUtil.getId(this,"ff_btn4"))).setVisibility(View.GONE);
 		findViewById((ResourceUtil.getId(this,"ff_btn5"))).setVisibility(View.GONE);
	}

    @Override  
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {  
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back opens the SDK quit view without a callback instead of closing the screen.
			FFSDK.ff_outView(this, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
}
