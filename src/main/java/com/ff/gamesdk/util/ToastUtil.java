/*
 * Shows short messages as overlay windows added straight through WindowManager, with one lazily
 * created static instance for each placement: near the bottom, top, center, a clickable bottom
 * banner and an ad banner. The static showX helpers pick an instance and call show. show stores
 * the title, text, icon, duration and action in fields under the instance lock and posts a message
 * to a main-looper handler. The handler then runs doShow under the same lock, which removes any
 * view still shown, adds the new one and schedules mDestroyer to remove it after the duration.
 * Only the bottom and ad instances accept touches, opening an http action on click.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 显示Toast
 * 支持顶部，底部，中间显示Toast
 */
public class ToastUtil
{

    private static final String TAG = "ToastUtils";

    /** 长显示Toast的时间 */
    public static final long LENGTH_EXTRA_LONG = 5000;

    /** 长显示Toast的时间 */
    public static final long LENGTH_LONG = 3000;
    /** 短显示Toast的时间 */
    public static final long LENGTH_SHORT = 2000;
    private ImageView mIcon;
    private TextView mText;
    private TextView mTitle;
    /**
     * Built in the constructor, adjusted per type in initViews, and reused for every addView of
     * this instance.
     */
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowMgr;
    private View mContentView;
    private View mToastBgLayout;
    /**
     * Type codes passed to the constructor; they choose the window type, flags, gravity, padding
     * and click behaviour.
     */
    private static final int TOAST_TYPE_NORMAL = 0;
    private static final int TOAST_TYPE_CENTER = 1;
    private static final int TOAST_TYPE_TOP = 2;
    private static final int TOAST_TYPE_BOTTOM = 3;
    private static final int TOAST_TYPE_AD = 4;

    /**
     * One cached instance per type, each created by the matching getXInstance and read without a
     * lock by hideAllToast.
     */
    private static  ToastUtil toast;
    private static  ToastUtil topToast;
    private static  ToastUtil centerToast;
    private static  ToastUtil bottomToast;
    private static  ToastUtil adToast;

    /**
     * The only message code the handler acts on; every show overload posts it.
     */
    private final int SHOW_TOAST = 888;
    /**
     * Written by show under the instance lock and read by the handler under the same lock. A later
     * show before the message is handled overwrites them, so both queued messages display the
     * latest content. actionStr is also read by the click listeners.
     */
    CharSequence showText;
    Drawable showIcon;
    CharSequence showTitle;
    long duration;
    Context ctx;
    String actionStr;
    public static final String ACTION_OPEN_RANK = "ACTION_OPEN_RANK";

    /**
     * Bound to the main looper so every view and window change from doShow and the timer runs on
     * the UI thread, whatever thread called show.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SHOW_TOAST:
                    // Locking here makes doShow see title, text, icon and duration as one set
                    // written by a single show call.
                    synchronized (ToastUtil.this)
                    {
                        doShow(showTitle, showText, showIcon, duration);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posted with the duration in doShow and removed before each new display, so an older timer
     * cannot cut a newer toast short.
     */
    private Runnable mDestroyer = new Runnable()
    {
        @Override
        public void run()
        {
            hide();
        }

    };

    public ToastUtil(Context context, int toastType)
    {
        // The instance is kept in a static field, so it holds only the application context, which
        // also gives the window manager, inflates the views and starts activities on click.
        context = context.getApplicationContext();
        ctx = context;
        mWindowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Bottom and ad windows use TYPE_PHONE without FLAG_NOT_TOUCHABLE so they receive clicks,
        // while FLAG_NOT_TOUCH_MODAL lets touches outside fall through to windows below. The other
        // types use TYPE_TOAST with FLAG_NOT_TOUCHABLE and never intercept touches. Gravity starts
        // as top-centered for all; initViews may override it.
        if (TOAST_TYPE_BOTTOM == toastType || TOAST_TYPE_AD == toastType)
        {
            mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888);
            mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            mParams.windowAnimations = android.R.style.Animation_InputMethod;

        } else {
            mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSPARENT);

            mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            mParams.windowAnimations = android.R.style.Animation_Toast;
        }

        initViews(context, toastType);
    }

    private void initViews(Context context, int toastType)
    {
        // Inflated without a parent; the view is attached only later, through addView with
        // mParams.
        mContentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ff_toast_layout"), null);

        mToastBgLayout = mContentView.findViewById(ResourceUtil.getId(context, "ff_toast_bg_layout"));
        mIcon = (ImageView) mContentView.findViewById(ResourceUtil.getId(context, "ff_toast_icon"));
        mText = (TextView) mContentView.findViewById(ResourceUtil.getId(context, "ff_toast_text"));
        mTitle = (TextView) mContentView.findViewById(ResourceUtil.getId(context, "ff_toast_text_title"));

        // The normal window spans from the top and pushes its content down by screen height minus
        // ff_toast_bottom. For example, a height of 1920 and a dimension of 300 give a padding of
        // 1620, so the box begins 300 px above the bottom. The height is read once here, so a
        // later rotation does not change it.
        if (toastType == TOAST_TYPE_NORMAL) {
            int height = mWindowMgr.getDefaultDisplay().getHeight();
            
            int bottomMargin = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(context, "ff_toast_bottom"));
            int topPadding = height - bottomMargin;
            mContentView.setPadding(0, topPadding, 0, 0);
            
        } else if (toastType == TOAST_TYPE_TOP) {
            // The top type only shifts its content down by the ff_toast_top dimension.
            int topMargin = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(context, "ff_toast_top"));
            mContentView.setPadding(0, topMargin, 0, 0);
        } else if (toastType == TOAST_TYPE_CENTER) {
            
            // The center type keeps no padding and relies on window gravity alone.
            mParams.gravity = Gravity.CENTER;
             
        } else if (toastType == TOAST_TYPE_BOTTOM) {
            // Width is capped at the shorter display side, so a 1920x1080 landscape screen gives a
            // 1080 px banner. The cast requires the parent of ff_toast_bg_layout in the layout to
            // be a LinearLayout.
            mParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            int width = mWindowMgr.getDefaultDisplay().getWidth();
            int height = mWindowMgr.getDefaultDisplay().getHeight();
            if (width > height)
            {
                width = height;
            }
            
            LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) mToastBgLayout.getLayoutParams();
            bgParams.width = width;
            mToastBgLayout.setLayoutParams(bgParams);
            // The listener sits on the whole content view, so a tap anywhere in the window counts.
            mContentView.setOnClickListener(new BottomToastClickListener());
            
        } else if (toastType == TOAST_TYPE_AD) {
            if (mText != null)
            {
                mText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ff_color_toast_ad_txt")));
            }
            
            if (mTitle != null)
            {
                mTitle.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ff_color_toast_ad_title")));
            }
            
            // Given a color resource id, so the background is filled with that color.
            mToastBgLayout.setBackgroundResource(ResourceUtil.getColorId(context, "ff_color_toast_ad_bg"));
            
            // The ad banner keeps top gravity, unlike the bottom banner, and uses the same width
            // cap below.
            mParams.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            
            int width = mWindowMgr.getDefaultDisplay().getWidth();
            int height = mWindowMgr.getDefaultDisplay().getHeight();
            if (width > height)
            {
                width = height;
            }
            
            LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) mToastBgLayout.getLayoutParams();
            bgParams.width = width;
            mToastBgLayout.setLayoutParams(bgParams);
            mContentView.setOnClickListener(new AdToastClickListener());
            
        }

    }

    /**
     * Clears the title and action so values from an earlier call do not carry over. Display
     * happens later on the main thread, after the handler receives the message.
     */
    public synchronized void show(CharSequence s, Drawable drawable, long duration)
    {
        showTitle = "";
        showText = s;
        showIcon = drawable;
        actionStr = "";
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    /**
     * Same as the plain variant, but keeps an action for the click listeners; the title stays
     * empty.
     */
    public synchronized void show(CharSequence s, Drawable drawable, long duration, String action)
    {
        showTitle = "";
        showText = s;
        showIcon = drawable;
        actionStr = action;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    /**
     * The only variant that sets a title, which doShow shows only when it is not empty.
     */
    public synchronized void show(CharSequence title, CharSequence s, Drawable drawable, long duration, String action)
    {
        showTitle = title;
        showText = s;
        showIcon = drawable;
        actionStr = action;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    /**
     * Reached through the handler. With no icon, the icon view is hidden and the text is centered;
     * otherwise the text is left-aligned beside the icon. An empty or null title hides the title
     * view.
     */
    public void doShow(CharSequence titleStr, CharSequence textStr, Drawable drawable, long duration)
    {
        if (drawable == null)
        {
            mIcon.setVisibility(View.GONE);
            mText.setGravity(Gravity.CENTER);
            mTitle.setGravity(Gravity.CENTER);
        } else {
            mIcon.setImageDrawable(drawable);
            mIcon.setVisibility(View.VISIBLE);
            mText.setGravity(Gravity.LEFT | Gravity.CENTER);
            mTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
        }
        
        if (TextUtils.isEmpty(titleStr))
        {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(titleStr);
        }

        mText.setText(textStr);

        // The view must be detached before it is added again. Removing the pending timer first
        // keeps it from removing the view that is about to be shown.
        mHandler.removeCallbacks(mDestroyer);
        hide();

        // Any exception from addView is swallowed and no timer is posted, so the call simply shows
        // nothing.
        try
        {
            mWindowMgr.addView(mContentView, mParams);
            mHandler.postDelayed(mDestroyer, duration);
        } catch (Exception e)
        {
            return;
        }
    }

    /**
     * removeView throws IllegalArgumentException when the view is not attached; catching it lets
     * the timer, doShow, hideAllToast and the click listeners call this without checking.
     */
    final void hide()
    {
        try
        {
            mWindowMgr.removeView(mContentView);
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * One instance per toast type, created lazily under the class lock; the application context of
     * the first call is kept for the life of that instance.
     */
    private static ToastUtil getInstance(Context context)
    {
        synchronized (ToastUtil.class)
        {
            if (toast == null)
            {
                toast = new ToastUtil(context, TOAST_TYPE_NORMAL);
            }
                
        }
        
        return toast;
    }

    /**
     * Same lazy pattern as getInstance, for the top placement.
     */
    private static ToastUtil getTopInstance(Context context)
    {
        synchronized (ToastUtil.class)
        {
            if (topToast == null)
            {
                topToast = new ToastUtil(context, TOAST_TYPE_TOP);
            }
        }
        
        return topToast;
    }
    
    private static ToastUtil getCenterInstance(Context context)
    {
        synchronized (ToastUtil.class)
        {
            if (centerToast == null)
            {
                centerToast = new ToastUtil(context, TOAST_TYPE_CENTER);
            }
        }
        return centerToast;
    }
    
    private static ToastUtil getBottomInstance(Context context)
    {
        synchronized (ToastUtil.class)
        {
            if (bottomToast == null)
            {
                bottomToast = new ToastUtil(context, TOAST_TYPE_BOTTOM);
            }
                
        }
        return bottomToast;
    }
    
    private static ToastUtil getADInstance(Context context)
    {
        synchronized (ToastUtil.class)
        {
            if (adToast == null)
            {
                adToast = new ToastUtil(context, TOAST_TYPE_AD);
            }
                
        }
        return adToast;
    }
    
    /**
     * Removes each existing view but does not cancel pending timers or queued show messages. A
     * queued message still shows later, and a pending timer calls hide again, which is absorbed by
     * the catch in hide.
     */
    public static void hideAllToast(){
        if (toast != null) {
            toast.hide();
        }
        if (topToast != null) {
            topToast.hide();
        }
        if (centerToast != null) {
            centerToast.hide();
        }
        if (bottomToast != null) {
            bottomToast.hide();
        }
        if (adToast != null) {
            adToast.hide();
        }
    }
    
    /**
     * Defaults the duration to LENGTH_SHORT.
     */
    public static void showToast(Context context, int strId)
    {
        showToast(context, strId, LENGTH_SHORT);
    }

    /**
     * An unknown string id throws inside the try, the error is printed, and nothing is shown.
     */
    public static void showToast(Context context, int strId, long duration)
    {
        try
        {
            String str = context.getResources().getString(strId);
            ToastUtil.getInstance(context).show(str, null, duration);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The CharSequence overloads have no try block around the call.
     */
    public static void showToast(Context context, CharSequence str)
    {
        ToastUtil.getInstance(context).show(str, null, LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence str, long duration)
    {
        ToastUtil.getInstance(context).show(str, null, duration);
    }

    public static void showToast(Context context, CharSequence str, Drawable drawable, long duration)
    {
        ToastUtil.getInstance(context).show(str, drawable, duration);
    }

    /**
     * The top helpers mirror the normal ones, using the top instance.
     */
    public static void showTopToast(Context context, int strId)
    {
        showTopToast(context, strId, LENGTH_SHORT);
    }

    public static void showTopToast(Context context, int strId, long duration)
    {
        try
        {
            String str = context.getResources().getString(strId);
            ToastUtil.getTopInstance(context).show(str, null, duration);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showTopToast(Context context, CharSequence str)
    {
        ToastUtil.getTopInstance(context).show(str, null, LENGTH_SHORT);
    }

    public static void showTopToast(Context context, CharSequence str, long duration)
    {
        ToastUtil.getTopInstance(context).show(str, null, duration);
    }

    public static void showTopToast(Context context, CharSequence str, Drawable drawable, long duration)
    {
        ToastUtil.getTopInstance(context).show(str, drawable, duration);
    }
    
    /**
     * The center helpers mirror the normal ones, using the center instance.
     */
    public static void showCenterToast(Context context, int strId)
    {
        showCenterToast(context, strId, LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, int strId, long duration)
    {
        try
        {
            String str = context.getResources().getString(strId);
            ToastUtil.getCenterInstance(context).show(str, null, duration);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showCenterToast(Context context, CharSequence str)
    {
        ToastUtil.getCenterInstance(context).show(str, null, LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, CharSequence str, long duration)
    {
        ToastUtil.getCenterInstance(context).show(str, null, duration);
    }

    public static void showCenterToast(Context context, CharSequence str, Drawable drawable, long duration)
    {
        ToastUtil.getCenterInstance(context).show(str, drawable, duration);
    }
    
    /**
     * The bottom helpers pass an action for the click listener and default to LENGTH_SHORT unless
     * a duration is given.
     */
    public static void showBottomToast(Context context, CharSequence str, Drawable drawable, String actionStr)
    {
        ToastUtil.getBottomInstance(context).show(str, drawable, LENGTH_SHORT, actionStr);
    }
    
    public static void showBottomToast(Context context, CharSequence str, String actionStr)
    {
        ToastUtil.getBottomInstance(context).show(str, null, LENGTH_SHORT, actionStr);
    }
    
    public static void showBottomToast(Context context, CharSequence str, long duration, String actionStr)
    {
        ToastUtil.getBottomInstance(context).show(str, null, duration, actionStr);
    }
    
    public static void showBottomToast(Context context, CharSequence title, CharSequence str, Drawable drawable, long duration, String actionStr)
    {
        ToastUtil.getBottomInstance(context).show(title, str, drawable, duration, actionStr);
    }
    
    /**
     * Ad toasts always last LENGTH_EXTRA_LONG, 5000 ms.
     */
    public static void showADToast(Context context, CharSequence title, CharSequence str, Drawable drawable, String actionStr)
    {
        ToastUtil.getADInstance(context).show(title, str, drawable, LENGTH_EXTRA_LONG, actionStr);
    }
    
    /**
     * Hides on every click. Then, after the StringUtils.isNull check, an action starting with
     * "http" in any letter case is opened with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed
     * because ctx is an application context.
     */
    class BottomToastClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            hide();
            if (ctx != null && !StringUtils.isNull(actionStr))
            {
                if (actionStr.toLowerCase().startsWith("http"))
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionStr));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                } else if (ACTION_OPEN_RANK.equals(actionStr))
                {
                
                }
            }
        }

    }
    
    /**
     * Hides only when the action is an http link, so any other click leaves the banner until its
     * timer ends. If startActivity throws, the banner is already gone.
     */
    class AdToastClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (ctx != null && !StringUtils.isNull(actionStr))
            {
                if (actionStr.toLowerCase().startsWith("http"))
                {
                    try
                    {
                        hide();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionStr));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                }
            }
        }

    }
    
}
