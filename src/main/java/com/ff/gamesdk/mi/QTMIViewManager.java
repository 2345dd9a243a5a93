/*
 * Keeps a floating icon on screen as three overlay windows (a non-touchable shadow, the touchable
 * mark and a small flag badge) plus an optional full-screen big view, all added through the
 * activity's WindowManager. Public entry points mostly post message codes to a main-looper
 * Handler, and handleMessage runs the matching do* method, so window changes happen on the UI
 * thread. Animations share one QTMIAnim model: a start method resets it, sets a track and an end
 * listener, then posts ANIM_MI, which applies one frame to the layout params and reposts itself
 * every ANIM_TIME ms until the model is cancelled or ended. The static state moves between GONE,
 * NORMAL, HIDE (docked half-width) and HIDE_ALL (zero width). initMI must run first, because it
 * sets the activity, the screen bounds and the animation model that the other steps use.
 */
package com.ff.gamesdk.mi;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;

/*
 * QTMIViewManager
 * Manager for the floating icon
 */
public class QTMIViewManager {
	private static final String TAG = "QTMIViewManager";
	/**
	 * Activity whose resources and window service build the views; doDestroyMI sets it to null,
	 * after which view creation and setNeedShow return early.
	 */
	static Activity act;
	/**
	 * Drag bounds for the mark: the minimums stay 0, and initMI sets the maximums to the screen
	 * width and height.
	 */
	static int minLeft = 0;
	static int minTop = 0;
	static int maxRight = 0;
	static int maxBottom = 0;
	/**
	 * End callbacks created in initMI; each animation start attaches one to the model so the right
	 * follow-up runs when it ends.
	 */
	static MoveAnimListener mMoveAnimListener;
	private static HideAnimListener mHideAnimListener;
	private static ShowAnimListener mShowAnimListener;
	/**
	 * The shadow window sits under the mark and ignores touches; the mark is the touchable icon.
	 */
	static ImageView mShadow = null;
	static ImageView mMark = null;
	private static ImageView mFlag = null;
	/**
	 * markParams.x and y hold the icon's position, and markParams.width 0 means the icon is fully
	 * hidden.
	 */
	static WindowManager.LayoutParams shadowParams;
	static WindowManager.LayoutParams markParams;
	private static WindowManager.LayoutParams flagParams;
	/**
	 * Defaults used until createIcon replaces them with the icon drawable's intrinsic size.
	 */
	static int width = 100;
	static int height = 100;
	/**
	 * Flag offset from the mark's top-right corner and the flag's edge length; createIcon sets the
	 * offsets to a fifth of the icon size, so a 100 px icon gives 20.
	 */
	private static int flag_dx = 25;
	private static int flag_dy = 25;
	private static int flag_size = 8;
	/**
	 * Touch slop in pixels; initMI replaces the default with the device's scaled value.
	 */
	static int mSlop = 4;
	private static final int ADD_MI = 10000;
	private static final int REMOVE_MI = 10001;
	private static final int SHOW_MI = 10002;
	private static final int HIDE_MI = 10003;
	private static final int HIDE_ALL_MI = 10004;

	static final int ANIM_MI = 10006;
	private static final int DESTROY_MI = 10007;

	static final int SHOW_BIG = 10010;
	private static final int REMOVE_BIG = 10011;

	/**
	 * Delay in milliseconds between animation frames.
	 */
	private static final long ANIM_TIME = 10;

	/**
	 * Single shared animation model, so starting any animation resets whatever track was running.
	 */
	static QTMIAnim mQTMIAnimModel;

	// Drawable
	private static Drawable iconDrawable;

	private final static int STATE_GONE = 0;
	final static int STATE_HIDE = 1;
	final static int STATE_HIDE_ALL = 2;
	final static int STATE_NORMAL = 3;

	/**
	 * Current visibility state, read by the touch listener to decide between dragging, clicking
	 * and re-showing.
	 */
	static int state = STATE_GONE;
	/**
	 * While true, show, hide and the release snap are skipped; cancelAnim clears it.
	 */
	static boolean isAnimating = false;
	/**
	 * True during a drag; it blocks animation frames and show/hide until ACTION_UP clears it.
	 */
	static boolean isMoving = false;
	public static boolean needShow = true;	// Whether the icon may be shown
	final static long TIME_SPAN = 200;	// Time interval for calculating direction
	private final static long TIME_HIDE = 2000L; // Time to automatically hide the MI

	/**
	 * Obtained when the windows are added and set to null on removal, which turns updatePosition
	 * into a no-op.
	 */
	private static WindowManager wm = null;
	// Time of the last touch-down on the icon
	public static long downTime = 0;
	public static String initTab = "";
	/**
	 * Full-screen view added by doShowBig and set to null when it is removed.
	 */
	public static FloatWindowBigView mFloatWindowBigView;
	private static WindowManager.LayoutParams bigParams;

	/**
	 * Bound to the main looper, so messages posted from any thread run view work on the UI thread
	 * that owns the windows.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_MI:
				// Removing first means a repeated initMI replaces the windows instead of adding a
				// second set.
				doRemoveMI();
				createIcon(act);
				doAddMI2Window();
				break;
			// Remove the floating icon
			case REMOVE_MI:
				doRemoveMI();
				break;
			// Show the floating icon
			case SHOW_MI:
				doShowMI();
				break;
			// Hide the floating icon
			case HIDE_MI:
				// If in the time interval [downTime, currentMillis], the user has no operation, hide the icon
				long currentMillis = StringUtils.str2Long((String) msg.obj, 0);
				// The message carries its post time; a touch-down after posting makes downTime
				// larger, so the hide is skipped. Posted at 1000, touched at 1500: 1000 > 1500
				// fails and the icon stays.
				if(currentMillis > downTime){
					doHideMI();
				}
				break;

			case HIDE_ALL_MI:
				doHideAllMI();
				break;

			case ANIM_MI:
				// A frame runs while the model is live, no drag is in progress and the icon is not
				// fully hidden.
				if(mQTMIAnimModel != null
						&& !mQTMIAnimModel.isCancel()
						&& !mQTMIAnimModel.isEnd()
						&& !isMoving
						&& state != STATE_HIDE_ALL){

					// The type is a bitmask, so translation, hide and step tracks can run in the
					// same frame.
					int type = mQTMIAnimModel.getType();
					// Returning here skips the repost, which ends the frame loop.
					if(type == 0){
						return;
					}
					if((type & mQTMIAnimModel.TYPE_TRANSLATION_X)>0){
						int valueX = mQTMIAnimModel.getXValue();
						// ERROR_RESULT is treated as the end of the track, and the same holds for the H
						// and S values below.
						if(valueX != QTMIAnim.ERROR_RESULT){
							// The shadow takes the mark's previous position before the mark moves,
							// so it trails one frame behind.
							shadowParams.x = markParams.x;
							shadowParams.y = markParams.y;
							markParams.width = width;
							if(!mQTMIAnimModel.isCancel()
									&& !mQTMIAnimModel.isEnd()){
								mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_NORMAL);
							}else{
								mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
							}
							mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
							markParams.x = valueX;
						}else{
							mQTMIAnimModel.setAnimEnd();
						}
					}

					if((type & mQTMIAnimModel.TYPE_HIDE)>0){
						// Below 0.5 the mark fades, with alpha 1 - valueH, so 0.3 gives 0.7. From
						// 0.5 on it shrinks to half width and docks to the nearer edge.
						float valueH = mQTMIAnimModel.getHValue();
						if(valueH != QTMIAnim.ERROR_RESULT){
							mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
							if(valueH < 0.5 && state != STATE_HIDE_ALL){
								markParams.alpha = 1-valueH;
								mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
							}else{
								// On the right half, the half-width window is placed flush with
								// the right edge at maxRight - width/2. Between 0.5 and 0.7 it
								// shows the gone level at alpha 0.1, then the right-hidden level
								// at alpha valueH.
								markParams.width = width / 2;
								if(markParams.x > (maxRight / 2)){
									if(valueH < 0.7 && state != STATE_HIDE_ALL){
										markParams.alpha = 0.1f;
										mMark.getDrawable().setLevel(QTMICom.MI_GONE);
									}else{
										markParams.alpha = valueH;
										mMark.getDrawable().setLevel(QTMICom.MI_HIDE_RIGHT);
									}
									markParams.x = maxRight - width/2;
								}else{
									mMark.getDrawable().setLevel(QTMICom.MI_HIDE_LEFT);
									markParams.x = 0;
								}
							}
						}else{
							mQTMIAnimModel.setAnimEnd();
						}
					}

					if((type & mQTMIAnimModel.TYPE_STEP)>0){
						// The step value picks a drawable level by band and sets alpha to the step
						// below 0.9; for example, 0.65 gives alpha 0.65 with the click level.
						float step = mQTMIAnimModel.getSValue();
						if(step != QTMIAnim.ERROR_RESULT){
							mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
							markParams.width = width;
							// Restoring full width can push a docked icon past the right edge, so
							// x is pulled back until the window fits.
							if(markParams.x + markParams.width > maxRight){
								markParams.x = maxRight - width;
							}
							if(step < 0.6){
								markParams.alpha = step;
								mMark.getDrawable().setLevel(QTMICom.MI_NORMAL2);
							}else if(step < 0.7){
								markParams.alpha = step;
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK);
							}else if(step < 0.8){
								markParams.alpha = step;
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK2);
							}else if(step < 0.9){
								markParams.alpha = step;
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK3);
							}else{
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK);
							}
						}else{
							mQTMIAnimModel.setAnimEnd();
						}
					}
					// Writes this frame's params to the windows and then schedules the next frame.
					updatePosition();

					QTMIViewManager.sendMessageDelayed(ANIM_MI, ANIM_TIME);
				}else{
					// Not reposting here ends the loop, and the model is reset for the next start.
					mQTMIAnimModel.resetAnim();
				}
				break;
			case DESTROY_MI:
				doDestroyMI();
				break;
			case SHOW_BIG:
				// Opening the big view disallows the icon, which hides it; closing the view allows
				// it again.
				doShowBig();
				setNeedShow(false);
				break;
			case REMOVE_BIG:
				doRemoveBig();
				setNeedShow(true);
				break;

			default:
					break;
			}
		}

	};

	/**
	 * Entry point that must run before the others; it records screen bounds, resets state and
	 * posts ADD_MI so the views are built on the UI thread.
	 */
	public static void initMI(Activity _activity){
		if (_activity == null) {
			Log.e(TAG, "addIcon _context==null");
			return;
		}
		act = _activity;
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		maxRight = dm.widthPixels;
		maxBottom = dm.heightPixels;
		// In landscape, the bounds are swapped if metrics still report portrait, so 1080x1920
		// becomes maxRight 1920 and maxBottom 1080.
		if(FFSDK.FFScreenOrientation.equals("landscape")){
			if(maxRight < maxBottom){
				int temp = maxRight;
				maxRight = maxBottom;
				maxBottom = temp;
			}
		}
		mSlop = ViewConfiguration.get(act).getScaledTouchSlop();
		state = STATE_GONE;
		// Starting with showing disallowed makes the SHOW_MI posted after adding do nothing until
		// setNeedShow(true) or checkMIState shows it.
		needShow = false;
		mQTMIAnimModel = new QTMIAnim();
		mQTMIAnimModel.resetAnim();
		mMoveAnimListener=new MoveAnimListener();
		mHideAnimListener = new HideAnimListener();
		mShowAnimListener = new ShowAnimListener();

		sendMessage(ADD_MI);
	}

	/**
	 * Builds the three image views. The mark starts at the gone level and the shadow at its hidden
	 * level, so nothing shows before the show animation. Failures are printed and leave the views
	 * partly built.
	 */
	static void createIcon(Activity _activity){
		LogDebugger.info(TAG, "createIcon mIcon==null"+(mMark==null));
		if(_activity == null){
			return;
		}

		try {
			mShadow = new ImageView(_activity);
			mShadow.setScaleType(ImageView.ScaleType.FIT_XY);
			mMark = new ImageView(_activity);
			mMark.setScaleType(ImageView.ScaleType.FIT_XY);
			mFlag = new ImageView(_activity);
			mFlag.setScaleType(ImageView.ScaleType.FIT_XY);

			TouchListener touchListener = new TouchListener();

			iconDrawable = _activity.getResources().getDrawable(ResourceUtil.getDrawableId(_activity, "ff_im_icon"));

			mMark.setImageDrawable(iconDrawable);
			// The mark is the only view given the touch listener.
			mMark.setOnTouchListener(touchListener);
			mMark.getDrawable().setLevel(QTMICom.MI_GONE);

			mShadow.setImageResource(ResourceUtil.getDrawableId(_activity, "ff_im_shadow"));
			mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);

			// Every window size and flag offset is derived from the icon asset's size.
			width = iconDrawable.getIntrinsicWidth();
			height = iconDrawable.getIntrinsicHeight();
			flag_dx = width/5;
			flag_dy = height/5;
			mFlag.setImageResource(ResourceUtil.getDrawableId(_activity, "ff_im_flag"));
			flag_size = _activity.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(_activity, "ff_flag_size"));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the windows at the saved position: x snaps to the nearer edge, and a missing saved y
	 * (default -1000) centers the icon vertically. With maxRight 1920 and width 100, a saved x of
	 * 1500 gives 1820; with maxBottom 1080 and height 100, a missing y gives 490.
	 */
	static void doAddMI2Window(){
		int x,y;
		try {
			if (act != null) {
				wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			}
			if (act == null) {
				return;
			}
			x = SPUtil.getSP(act, QTMICom.QTMI_SP_X, -1000);
			y = SPUtil.getSP(act, QTMICom.QTMI_SP_Y, -1000);
			if(x<maxRight/2){
				x=0;
			}else{
				x = maxRight - width;
			}
			if(y<0){
				y = (maxBottom-height)/2;
			}

			shadowParams = getWindowParams(false, width, height);
			shadowParams.x = x;
			shadowParams.y = y;
			wm.addView(mShadow, shadowParams);


			markParams = getWindowParams(true, width, height);
			markParams.x = x;
			markParams.y = y;
			wm.addView(mMark, markParams);

			// The flag sits inside the mark's top-right corner, inset by flag_dx and flag_dy.
			flagParams = getWindowParams(true, flag_size, flag_size);
			flagParams.x = x + width - flag_dx;
			flagParams.y = y + flag_dy;
			wm.addView(mFlag, flagParams);

			// Showing is delayed 100 ms after the windows are added.
			sendMessageDelayed(SHOW_MI, 100);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Persists the mark position that doAddMI2Window reads back.
	 */
	static void saveXY(){
		if(markParams == null || act == null){
			return;
		}
		SPUtil.setSP(act, QTMICom.QTMI_SP_X, markParams.x);
		SPUtil.setSP(act, QTMICom.QTMI_SP_Y, markParams.y);
	}

	public static void showMI() {
		sendMessage(SHOW_MI);
	}

	public static void hideAllMI(){
		sendMessage(HIDE_ALL_MI);
	}

	public static void hideMI() {
		// Dropping any pending hide means the countdown restarts from this call.
		mHandler.removeMessages(HIDE_MI);
		// The post time is sent as a string and parsed back in the handler for comparison with
		// downTime.
		sendMessageDelayed(HIDE_MI, System.currentTimeMillis()+"", TIME_HIDE);
	}


	public static void sendMessage(int what){
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	public static void sendMessage(int what, String str){
		mHandler.sendMessage(mHandler.obtainMessage(what, str));
	}

	public static void sendMessageDelayed(int what, long delayMillis){
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}

	public static void sendMessageDelayed(int what, String str, long delayMillis){
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what,str), delayMillis);
	}


	/**
	 * Windows are anchored to the top-left, so x and y are pixel offsets from that corner.
	 * Touchable windows take no focus and let outside touches reach the app below; non-mark
	 * windows also pass all touches through. The flags are distinct bits, so + acts as |.
	 */
	private static WindowManager.LayoutParams getWindowParams(
			boolean isMark, int w, int h){
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		wmParams.format = PixelFormat.RGBA_8888;
		if(isMark){
			wmParams.flags = 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					+ WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}else{
			wmParams.flags =
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					+ WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					+ WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
		wmParams.width = w;
		wmParams.height= h;
		wmParams.gravity = Gravity.LEFT|Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;

		return wmParams;
	}

	/**
	 * Delete FloatingWindow
	 */
	public static void doRemoveMI() {
		try {
			if(wm != null){
				if (mShadow != null) {
					wm.removeView(mShadow);
				}
				if (mMark != null) {
					wm.removeView(mMark);
				}
				if (mFlag != null) {
					wm.removeView(mFlag);
				}
				if(mFloatWindowBigView != null){
					wm.removeView(mFloatWindowBigView);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(mShadow!=null){
				mShadow = null;
			}
			if(mMark!=null){
				mMark = null;
			}
			if(mFlag!=null){
				mFlag = null;
			}
			if(mFloatWindowBigView!=null){
				mFloatWindowBigView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}try {
			wm = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		state = STATE_GONE;
	}

	public static void doDestroyMI(){
		try {
			// Clearing the activity before removal makes a later ADD_MI, setNeedShow or doShowBig
			// return without acting.
			act = null;
			doRemoveMI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	* isCurrent is true->User turn on this activity; false->User Turn off this activity;
	*/
	public static void checkMIState(boolean isCurrent){
		LogDebugger.info(TAG, "state "+state+" isCurrent "+isCurrent);
		if(!needShow){
			if(state != STATE_HIDE_ALL
					|| (state == STATE_HIDE_ALL
					&& markParams != null
					&& markParams.width > 0))
			hideAllMI();
			return;
		}

		if(isCurrent){
			if(state == STATE_HIDE_ALL){
				sendMessage(HIDE_MI, System.currentTimeMillis()+"");
			}else if(state == STATE_GONE){
				// Added while needShow was false, so its show was skipped; it shows now.
				showMI();
			}
		}else{
			if(state != STATE_HIDE_ALL){
				hideAllMI();
				LogDebugger.info(TAG, "checkMIState hideAllMI");
			}
		}
	}

	public static void setNeedShow(boolean _need){
		// The flag is stored even before the views exist, so later show checks honour it.
		needShow = _need;
		if(act == null || wm == null || mMark == null){
			return;
		}
		if(!needShow){
			cancelAnim();
			hideAllMI();
		}else{
			checkMIState(_need);
		}
	}
	/**
	 * Cancelling the model and detaching its listener stops the ANIM_MI loop at its next frame
	 * without running a follow-up.
	 */
	static void cancelAnim(){
		isAnimating = false;
		if(mQTMIAnimModel != null){
			mQTMIAnimModel.setCancel();
			mQTMIAnimModel.setQTMIAnimListener(null);
		}
	}

	/**
	 * The float deltas are added through compound assignment, which truncates the results back to
	 * int pixels.
	 */
	static void setTranslationXY(float dx, float dy){
		if(mMark != null && mShadow!=null){
			markParams.x += dx;
			markParams.y += dy;
			shadowParams.x += dx;
			shadowParams.y += dy;
			updatePosition();
		}
	}

	/**
	 * Pushes the current params to all three windows. Zero width forces hidden levels. A window
	 * wider than half the icon that still shows the gone level gets the normal level back; the
	 * half-width docked level is left alone.
	 */
	public static void updatePosition() {
		if(wm == null){
			return;
		}
		try{
			if(mMark != null && markParams != null){
				if(markParams.width == 0){
					mMark.getDrawable().setLevel(QTMICom.MI_GONE);
					if(mShadow != null){
						mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
					}
				}else if(markParams.width > width/2 && mMark.getDrawable().getLevel()==QTMICom.MI_GONE){
					mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
				}
				wm.updateViewLayout(mMark, markParams);
			}
			if(mShadow != null && shadowParams != null){
				wm.updateViewLayout(mShadow, shadowParams);
			}
			if(mFlag != null && flagParams != null && markParams != null){
				// The flag keeps to the mark's top-right corner, as placed in doAddMI2Window, and
				// hides with it.
				flagParams.x = markParams.x + markParams.width - flag_dx;
				flagParams.y = markParams.y + flag_dy;
				mFlag.setVisibility(markParams.width == 0 ? View.INVISIBLE : View.VISIBLE);
				wm.updateViewLayout(mFlag, flagParams);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts the hide animation with HideAnimListener; the request is ignored when the icon is
	 * already docked, animating, being dragged or not allowed.
	 */
	static void doHideMI() {
		if(mMark == null || mShadow == null
				|| state == STATE_HIDE
				|| isAnimating
				|| isMoving
				|| !needShow){
			return;
		}
		state = STATE_HIDE;
		mQTMIAnimModel.resetAnim();
		mQTMIAnimModel.setHAnim(0,8);
		mQTMIAnimModel.setQTMIAnimListener(mHideAnimListener);
		sendMessage(ANIM_MI);
	}

	/**
	 * Hides the icon without animation: it jumps to the nearer docked x with zero width and stays
	 * attached to the window manager. For example, with maxRight 1080 and width 100, an x of 700
	 * gives 1030.
	 */
	static void doHideAllMI(){
		LogDebugger.info(TAG, "doHideAllMI state "+state);
		if(mMark == null || mShadow == null || state == STATE_HIDE_ALL){
			return;
		}
		try {
			state = STATE_HIDE_ALL;
			isMoving = false;
			cancelAnim();
			int targetX = 0;
			if(markParams.x < maxRight / 2){
				targetX = 0;
			}else{
				targetX = maxRight - width / 2;
			}
			mMark.getDrawable().setLevel(QTMICom.MI_GONE);
			mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
			markParams.x = targetX;
			markParams.width = 0;
			if(wm != null){
				wm.updateViewLayout(mMark, markParams);
				wm.updateViewLayout(mShadow, shadowParams);
				if(mFlag != null){
					mFlag.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the step show animation; ShowAnimListener then schedules the auto-hide, so an idle
	 * icon docks after TIME_HIDE.
	 */
	static void doShowMI() {
		if(mMark == null || mShadow == null
				|| state == STATE_NORMAL
				|| isAnimating
				|| isMoving
				|| !needShow){
			return;
		}
		state = STATE_NORMAL;
		mQTMIAnimModel.resetAnim();
		mQTMIAnimModel.setSAnim(0,20);
		mQTMIAnimModel.setQTMIAnimListener(mShowAnimListener);
		sendMessage(ANIM_MI);
	}

	public static void setMIDestroy(){
		sendMessage(DESTROY_MI);
	}

	public static void setMIRemove(){
		// Disallowing first cancels any running animation before the windows are removed, and
		// showing stays disallowed afterwards.
		setNeedShow(false);
		sendMessage(REMOVE_MI);
	}

	public static void showBig(){
		sendMessage(SHOW_BIG);
	}
	public static void removeBig(){
		sendMessage(REMOVE_BIG);
	}

	/**
	 * Adds a screen-sized touchable big view, opening from the side the mark is on (true when it
	 * is on the left half). A repeat call reuses the existing view and only updates its padding
	 * from the mark's y and height.
	 */
	public static void doShowBig(){
		try{
			if(wm == null && act != null){
				wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			}
			if(wm == null || act == null || mMark == null){
				return;
			}
			if(mFloatWindowBigView == null){
				if(markParams.x > maxRight / 2){
					mFloatWindowBigView = new FloatWindowBigView(act, false);
				}else{
					mFloatWindowBigView = new FloatWindowBigView(act, true);
				}
				bigParams = getWindowParams(true, maxRight, maxBottom);
				wm.addView(mFloatWindowBigView, bigParams);
			}
			mFloatWindowBigView.setFloatPadding(markParams.y, height);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the big view and drops the reference so the next doShowBig builds a fresh one.
	 */
	public static void doRemoveBig(){
		try{
			if(wm == null && act != null){
				wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			}
			if(mFloatWindowBigView == null){
				return;
			}
			wm.removeView(mFloatWindowBigView);
			mFloatWindowBigView = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
