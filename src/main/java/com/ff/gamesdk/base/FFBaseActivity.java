/*
 * A base screen for the SDK's activities that inflates a layout matched to the subclass name,
 * overlays a shared wait/error panel, and routes UI work through one Handler. onCreate sets the
 * orientation from FFSDK.FFScreenOrientation, then init() inflates the layout, adds the wait panel
 * and, unless isFullActivity, sizes the ff_plate_content panel to FFSDK.layoutW × FFSDK.layoutH.
 * Subclasses post codes with sendMessage or sendMessageDelayed from any thread, and handleMessage
 * turns them into panel changes or calls to overridable hooks. The lifecycle callbacks keep the
 * running and destroy flags that gate this work, and doAsync hands background jobs to a pool
 * shared by every subclass.
 */
package com.ff.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFBaseActivity extends Activity {

	protected String TAG = this.getClass().getSimpleName();
	
	/**
	 * Message codes handled by mHandler; any other code reaches onHandleMessage, so subclass codes
	 * must not reuse these values.
	 */
	public static final int SHOW_PROGRESS = 0;
	public static final int REFRESH = 1;
	public static final int REMOVE_PROGRESS = 3;
	public static final int NETWORK_ERROR = 4;
	public static final int REFRESH_LIST = 5;
	public static final int UPDATE_UI = 6;

	
	/**
	 * Static, so it is filled by the first activity created and then reused by every later
	 * instance.
	 */
	private static Resources mResources;
	
	/**
	 * Two worker threads shared by all subclasses, so at most two doAsync jobs run at once and the
	 * rest queue.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
	
	LinearLayout mWaitPanel;
	TextView mShowText;
	
	protected boolean startedFlag = false;			//启动标志
	/**
	 * True between onStart/onResume and onPause/onStop, so subclasses can tell whether the screen
	 * is in the foreground.
	 */
	protected boolean runningFlag = true;
	protected boolean destroyFlag = false;
	protected boolean updateSomeFlag = false;
	
	private static String mError = "Error";				//错误提示
	/**
	 * Set in init() and used in lifecycle log lines, so it is null in those logs if init() failed.
	 */
	private String mClassName;							//启动Activity的类名(布局名字由类名得到)
	private int mLayoutResId;							//布局资源ID
	protected LayoutInflater mLayoutInflater;			//布局的充气
	public RelativeLayout rootView;
	public Context mContext;

	protected boolean isFullActivity = false;
	protected boolean isSingleActivity = false;
	
	protected LinearLayout ff_plate_content; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		mContext = this;
	
		if(mResources == null){
			mResources = getResources();
		}
		
		// Runs before init() so the layout is inflated under the requested orientation.
		initScreenOrientation();
		
		// Any failure in init(), such as a layout name with no matching resource, is only printed,
		// and the activity stays without its content view.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void initScreenOrientation(){
		if(FFSDK.FFScreenOrientation.equals("landscape")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	protected void init(){
		mClassName = this.getClass().getSimpleName();
		LogDebugger.info(TAG, "onCreateView " + mClassName);
		// The layout name is the lower-cased class name minus its last 8 characters, e.g.
		// FFLoginActivity (15 chars) gives "ffloginactivity".substring(0, 7) = "fflogin"; names
		// shorter than 8 characters make substring throw.
		int layoutNameLength = mClassName.length() - 8;
		//根据classname的小写得到布局的名字
		mLayoutResId = mResources.getIdentifier(mClassName.toLowerCase(Locale.ENGLISH).substring(0, layoutNameLength), "layout", this.getPackageName());

		mLayoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout's root must be a RelativeLayout, or this cast throws.
		rootView = (RelativeLayout)mLayoutInflater.inflate(mLayoutResId, null, false);
		
		setContentView(rootView);
		
		//初始化通用等待
		mWaitPanel = (LinearLayout)mLayoutInflater.inflate(getLayoutId("ff_bar_layout"), rootView, false);
		// The panel above was inflated against rootView without attaching, so it carries
		// RelativeLayout params that are copied next and centred.
		mShowText = (TextView)mWaitPanel.findViewById(getRId("ff_txt_bar"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWaitPanel.getLayoutParams());
		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mWaitPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 网络错误提示显示时，点击重试
				if(mWaitPanel.getVisibility() == View.VISIBLE
						&& mShowText.getText().toString().equals(getString(getStringId("ff_string_wait_error")))){
					onPrepareData();
				}
			}
		});
		// The panel starts hidden and is shown only by SHOW_PROGRESS or NETWORK_ERROR.
		mWaitPanel.setVisibility(View.INVISIBLE);
		
		rootView.addView(mWaitPanel, params);	

		// Full-screen subclasses set isFullActivity before calling super.onCreate, because the
		// layout must contain ff_plate_content otherwise.
		if(!isFullActivity){
			setContentViewSize();
		}
		
	}

	
	protected void setContentViewSize(){
		// When both sizes are still 200, FFSDK.initLayoutWH is called before they are read.
		if(FFSDK.layoutW == 200 && FFSDK.layoutH == 200){
			FFSDK.initLayoutWH(this);
		}
		
		ff_plate_content = (LinearLayout)this.findViewById(getRId("ff_plate_content"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FFSDK.layoutW, FFSDK.layoutH);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ff_plate_content.setLayoutParams(params);
	}

	protected void handleFuncClick(){

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		runningFlag = true;
		destroyFlag = false;
		startedFlag = true;
		
		LogDebugger.info(TAG, "onStart " + mClassName);
	}
	
	@Override
  	public void onResume() {
		super.onResume();	
		LogDebugger.info(TAG, "onResume " + mClassName + " updateSomeFlag " + updateSomeFlag);
		runningFlag = true;
		
		 // A subclass calls setUpdateSome(true) to ask for onUpdateSomeData on the next resume.
		 if(updateSomeFlag){
			 onUpdateSomeData();
		 }
	}
	
	protected void setUpdateSome(boolean updateSomeFlag){
		this.updateSomeFlag = updateSomeFlag;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		runningFlag = false;
		LogDebugger.info(TAG, "onPause " + mClassName);
	}
	
	@Override
	public void onStop() {
		super.onStop();	
		runningFlag = false;
		LogDebugger.info(TAG, "onStop " + mClassName);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		destroyFlag = true;
		
		LogDebugger.info(TAG, "onDestroy " + mClassName);
		System.gc();
	}
	
	public void onPrepareData(){
		
	}
	
	/**
	 * Overrides must call super or clear the flag themselves, or the update runs again on every
	 * resume.
	 */
	public void onUpdateSomeData(){
		updateSomeFlag = false;
	}
	
	protected void onRefresh(){
		
	}
	
	protected void onRefreshList(){
		
	}
	
	protected void onHandleMessage(Message msg){
		
	}
	
	public void updateUI(){
		onRefreshTopbar();
	}
	
	public void onRefreshTopbar(){
		
	}
	
	protected void hideKeyboard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(
					Context.INPUT_METHOD_SERVICE);

			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
	
	protected void showKeyBoard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(
					Context.INPUT_METHOD_SERVICE);

			if (imm != null && imm.isActive()) {
				imm.showSoftInput(v, 0);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed because true is returned for all codes, and only Back
		// triggers an action, doBack, which finishes the activity unless overridden.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
        }
		
		return true;
	}
	
	protected void doBack(){
		finish();
	}
	
	/**
	 * Safe from background threads because the work is posted to mHandler and runs updateUI on the
	 * handler's thread.
	 */
	public void callUpdateUI(){
		sendMessage(UPDATE_UI);
	}
	
	protected void doAsync(Runnable runnable) {
		mThreadPool.execute(runnable);
	}
	
	protected String[] getStringArray(int resId){
		return mResources.getStringArray(resId);
	}
	
	protected Drawable getDrawableImg(int id){
		return mResources.getDrawable(id);
	}
	
	/**
	 * All sendMessage variants post to mHandler, so the hooks they trigger run on the thread that
	 * created the activity.
	 */
	public final void sendMessage(int msg) {
		mHandler.sendMessage(mHandler.obtainMessage(msg));
	}

	protected final void sendMessage(int msg, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(msg, arg1, arg2));
	}
	
	protected final void sendMessageDelayed(int msg, long delayTime) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(msg), delayTime);
	}
	
	protected final void sendMessageDelayed(int msg, int arg1, int arg2, long delayTime) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, arg1, arg2), delayTime);
	}
	
	protected final void sendMessage(int msg, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(msg, obj));
	}
	
	protected final void sendMessageDelayed(int msg, Object obj, long delayTime) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, obj), delayTime);
	}

	protected final void sendMessage(int msg, int arg1, int arg2, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(msg, arg1, arg2, obj));
	}
	
	protected final void removeMessages(int msg){
		mHandler.removeMessages(msg);
	}
	
	protected int getRId(String name){
		return ResourceUtil.getId(this, name);
	}
	
	protected int getLayoutId(String name){
		return ResourceUtil.getLayoutId(this, name);
		
	}
	
	protected int getStringId(String name){
		return ResourceUtil.getStringId(this, name);
		
	}
	
	protected int getDrawableId(String name){
		return ResourceUtil.getDrawableId(this, name);
		
	}
	
	protected int getStyleId(String name){
		return ResourceUtil.getStyleId(this, name);
		
	}
	
	protected int getColorId(String name){
		return ResourceUtil.getColorId(this, name);
		
	}
	
	/**
	 * Created with no explicit Looper, so it binds to the Looper of the thread that constructs the
	 * activity.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {

			// Messages still queued or delayed after onDestroy are dropped so no view or hook is
			// touched on a destroyed screen.
			if (destroyFlag) {
				return;
			}

			switch (msg.what) {
				case SHOW_PROGRESS :
					if(mWaitPanel != null){
						mWaitPanel.setVisibility(View.VISIBLE);
						mShowText.setText(getStringId("ff_string_wait"));
					}
					break;
				case REFRESH :
					onRefresh();
					break;
				case REMOVE_PROGRESS:			
					processingFlag = false;
					if(mWaitPanel != null){
						// Clearing pending SHOW_PROGRESS stops a delayed show from reopening the
						// panel after the work already finished.
						mHandler.removeMessages(SHOW_PROGRESS);
						mWaitPanel.setVisibility(View.INVISIBLE);
					}
					break;
				case NETWORK_ERROR:		
					if(mWaitPanel != null){
						mWaitPanel.setVisibility(View.VISIBLE);
						mShowText.setVisibility(View.VISIBLE);
						mShowText.setText(getStringId("ff_string_wait_error"));
					}
					break;
				case REFRESH_LIST:
					onRefreshList();
					break;
				case UPDATE_UI:
					updateUI();
					break;
				default :
					onHandleMessage(msg);
					break;
			}
		}
	};
	
	/**
	 * 发送广播给其他模块
	 */
	public void sendBroadcastUpdateUI(){
		Intent intent = new Intent("FF_BROADCAST_UPDATE_UI");
		BroadcastUtil.sendBroadcast(mContext, intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	  }

	/**
	 * Cleared by REMOVE_PROGRESS; subclasses set it themselves when work starts.
	 */
	protected boolean processingFlag = false;
}
