/*
 * Handles drag and tap on the floating mark through QTMIViewManager's shared static state. A
 * touch-down cancels any animation and stamps downTime, which voids a pending auto-hide. In NORMAL
 * state, moves shift the windows within the screen bounds and set a direction drawable level. On
 * release, a short touch opens the big view; otherwise the icon slides to the nearer edge, or a
 * hidden icon is shown again.
 */
package com.ff.gamesdk.mi;

import android.view.MotionEvent;
import android.view.View;

import com.ff.gamesdk.util.LogDebugger;

class TouchListener implements View.OnTouchListener {
	/**
	 * Gesture start position in raw screen pixels; set to -1 after a non-click release, so the
	 * next move re-seeds it.
	 */
	int downX = 0;
	int downY = 0;
	float dx = 0;
	float dy = 0;
	/**
	 * Position at the last applied move, used for the next move's delta.
	 */
	int lastX = 0;
	int lastY = 0;
	/**
	 * Delta sampled by setDirection, at most once per TIME_SPAN.
	 */
	int lastDx = 0;
	int lastDy = 0;
	long lastTime = 0;
	/**
	 * Cleared once a drag strays beyond twice the slop, so the release no longer counts as a
	 * click.
	 */
	boolean canClick = true;

	public TouchListener(){
		downX = 0;
		downY = 0;
		dx = 0;
		dy = 0;
		QTMIViewManager.isMoving = false;
		canClick = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			return handleActionMove(event);
		case MotionEvent.ACTION_UP:
			handleActionUp(event);
			break;
		default:
			break;
		}
		return true;
	}

	private void handleActionDown(MotionEvent event) {
		downX = (int) event.getRawX();
		downY = (int) event.getRawY();
		lastX = (int) event.getRawX();
		lastY = (int) event.getRawY();

		QTMIViewManager.cancelAnim();

		canClick = true;
		QTMIViewManager.downTime = System.currentTimeMillis();

		LogDebugger.info("QTMIViewManager", "ACTION_Down" + "downX " + downX + " downY "
			+ downY);
	}

	private boolean handleActionMove(MotionEvent event) {
		QTMIViewManager.isMoving = true;
		if (QTMIViewManager.mMark == null) {
			QTMIViewManager.isMoving = false;
			return false;
		}

		// A docked or fully hidden icon is not dragged, and the event is reported as not consumed.
		if (QTMIViewManager.state == QTMIViewManager.STATE_HIDE
				|| QTMIViewManager.state == QTMIViewManager.STATE_HIDE_ALL) {
			QTMIViewManager.isMoving = false;
			return false;
		}
		if (QTMIViewManager.state == QTMIViewManager.STATE_NORMAL) {
			if (downX > 0) {
				// Horizontal distance change
				dx = ((int) event.getRawX() - lastX);
				// Longitudinal distance change
				dy = ((int) event.getRawY() - lastY);
				int x = QTMIViewManager.markParams.x;
				int y = QTMIViewManager.markParams.y;
				// Not over the left
				if (x + dx < QTMIViewManager.minLeft) {
					// Clamping example: x 10 with dx -30 and minLeft 0 gives dx -10, so the icon
					// stops at the edge.
					dx = QTMIViewManager.minLeft - x;
				}
				// Not over right
				if (x + QTMIViewManager.width + dx > QTMIViewManager.maxRight) {
					dx = QTMIViewManager.maxRight - x - QTMIViewManager.width;
				}
				// Not over the top
				if (y + dy < QTMIViewManager.minTop) {
					dy = QTMIViewManager.minTop - y;
				}
				// Not over the bottom
				if (y + QTMIViewManager.height + dy > QTMIViewManager.maxBottom) {
					dy = QTMIViewManager.maxBottom - y
							- QTMIViewManager.height;
				}
				// The windows move only when the clamped delta exceeds 2 px. lastX and lastY are
				// updated only then, so smaller moves accumulate until the threshold is crossed.
				if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
					// Called before lastX and lastY are updated, so the direction is measured from
					// the previous applied point.
					setDirection(event);
					// Feed a CANCEL copy of this event back to the listener
					MotionEvent me = MotionEvent.obtain(event);
					me.setAction((event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
							| MotionEvent.ACTION_CANCEL);
					onTouch(QTMIViewManager.mMark, me);
					me.recycle();
					QTMIViewManager.setTranslationXY(dx, dy);
					lastX = (int) event.getRawX();//Get the X coordinates of the touch point
					lastY = (int) event.getRawY();//Getting Y coordinates of Touch Points
				}
				// Drag beyond twice the touch slop cancels the click
				if (canClick) {
					// With a slop of 8, a drag beyond 16 px in either axis cancels the click.
					int moveX = (int) event.getRawX()-downX;
					int moveY = (int) event.getRawY()-downY;
					if (Math.abs(moveX) > QTMIViewManager.mSlop * 2
							|| Math.abs(moveY) > QTMIViewManager.mSlop * 2) {
						canClick = false;
					}
				}
			} else {
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				lastX = (int) event.getRawX();//Get the X coordinates of the touch point
				lastY = (int) event.getRawY();//Getting Y coordinates of Touch Points
			}
		}

		return true;
	}

	private void handleActionUp(MotionEvent event) {
		QTMIViewManager.isMoving = false;
		if (QTMIViewManager.mMark == null) {
			return;
		}
		int moveX = (int) event.getRawX()-downX;
		int moveY = (int) event.getRawY()-downY;
		// A click while normal or hidden opens the big view
		if ((QTMIViewManager.state == QTMIViewManager.STATE_NORMAL
				|| QTMIViewManager.state == QTMIViewManager.STATE_HIDE)
				&& Math.abs(moveX) < QTMIViewManager.mSlop
				&& Math.abs(moveY) < QTMIViewManager.mSlop
				&& canClick
				&& QTMIViewManager.needShow) {
			QTMIViewManager.sendMessage(QTMIViewManager.SHOW_BIG);
			return;
		}
		downX = -1;
		downY = -1;
		lastX = -1;
		lastY = -1;
		// While a show or hide animation is marked as running, the release starts nothing new.
		if (QTMIViewManager.isAnimating) {
			return;
		}

		if (QTMIViewManager.state == QTMIViewManager.STATE_NORMAL) {
			// Snap to the nearer screen edge
			int x = QTMIViewManager.markParams.x;
			int targetX=0;
			// The icon's center is compared with the screen middle. With maxRight 1080 and width
			// 100, x 500 has center 550, which is not below 540, so it slides to 980.
			if(x + QTMIViewManager.width / 2 < QTMIViewManager.maxRight / 2){
				targetX = 0;
			}else{
				targetX = QTMIViewManager.maxRight - QTMIViewManager.width;
			}

			QTMIViewManager.mQTMIAnimModel.resetAnim();
			QTMIViewManager.mQTMIAnimModel.setTXAnim(x, targetX);
			// MoveAnimListener schedules the auto-hide once the slide ends.
			QTMIViewManager.mQTMIAnimModel.setQTMIAnimListener(QTMIViewManager.mMoveAnimListener);
			QTMIViewManager.sendMessage(QTMIViewManager.ANIM_MI);
		}else if (QTMIViewManager.state == QTMIViewManager.STATE_HIDE
				|| QTMIViewManager.state == QTMIViewManager.STATE_HIDE_ALL) {
			QTMIViewManager.showMI();
		}
	}

	/***
	 * Set the icon level from the drag direction
	 */
	void setDirection(MotionEvent event) {
		// Throttled to once per TIME_SPAN, so the icon's drawable level does not flicker on every
		// move event.
		if (System.currentTimeMillis() - lastTime > QTMIViewManager.TIME_SPAN) {
			lastTime = System.currentTimeMillis();
			lastDx = ((int) event.getRawX() - lastX);
			lastDy = ((int) event.getRawY() - lastY);
			// Both axes above 2 px give a diagonal, so deltas of 5 and -4 give right-up. Otherwise
			// the larger axis decides, so 5 and 1 give right.
			if (Math.abs(lastDx) > 2 && Math.abs(lastDy) > 2) {
				if (lastDx>0 && lastDy>0) {
					QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT_DOWN);
				}else if(lastDx>0 && lastDy<0){
					QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT_UP);
				}else if(lastDx<0 && lastDy>0){
					QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT_DOWN);
				}else if(lastDx<0 && lastDy<0){
					QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT_UP);
				}
			}else if(Math.abs(lastDx) >= 2 || Math.abs(lastDy) >= 2){
				if(Math.abs(lastDx) > Math.abs(lastDy)){
					if (lastDx > 0) {
						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT);
					}else if(lastDx < 0){
						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT);
					}
				}else{
					if (lastDy > 0) {
						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_DOWN);
					}else if(lastDy < 0){
						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_UP);
					}
				}
			}
		}
	}

}
