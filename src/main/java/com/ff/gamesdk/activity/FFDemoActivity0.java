/*
 * Shows a fullscreen, untitled layout, waits one second, then registers the game with the SDK in
 * landscape mode. The wait goes through mHandler: onCreate posts REGISTER_GAME and handleMessage
 * makes the registration call. On success it opens FFDemoActivity1 and closes itself; on failure
 * it only shows a toast and stays open.
 */
package com.ff.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.example.aatest.R;
import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.ToastUtil;

public class FFDemoActivity0 extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Config.showDebugLog = true;//设置为true输出log日志辅助调试
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, or Android throws, so this call
		// stays ahead of the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ff_demolayout0);
		
		sendMessageDelayed(REGISTER_GAME, 1000);
	}
	

	final int REGISTER_GAME = 2000;
	
    public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    		case REGISTER_GAME:
	    			//初始化SDK, 横屏
					FFSDK.ff_registerGame(FFDemoActivity0.this, "GAME_ID_PLACEHOLDER" ,"landscape", new FFInitCallback() {
							
						@Override
						public void onSuccess() {
							Intent intent = new Intent(FFDemoActivity0.this,FFDemoActivity1.class);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so Back on the
							// next screen does not return here.
							finish();
							
						}
						
						@Override
						public void onFailed() {
							
							// Nothing retries registration, so the screen stays on its layout
							// after a failure.
							ToastUtil.showToast(FFDemoActivity0.this, "SDK Init fail!");
						}
					});
	    			break;
	
	
	
	    	}
		}
	};
	
	protected final void sendMessageDelayed(int what, long delayMillis) {
    	mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
    }

    @Override  
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {  
		// Back is consumed and passed to the SDK's quit view with a null callback, so this code
		// never finishes the activity itself.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			FFSDK.ff_outView(this, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
		
}
