/*
 * Updates QTMIViewManager's static state when a QTMIAnim ends or is cancelled: both paths hide the
 * shadow, while a cancel also resets the mark's width and level.
 */
package com.ff.gamesdk.mi;

import com.ff.gamesdk.util.LogDebugger;

/**
 * Shared end and cancel handling for the manager's animations. The end handler also persists the
 * position.
 */
class BaseAnimListener implements QTMIAnim.QTMIAnimListener{

	@Override
	public void onAnimationEnd() {
		LogDebugger.info("QTMIViewManager", "onAnimationEnd");
		if (QTMIViewManager.mShadow != null) {
			QTMIViewManager.mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
		}
		QTMIViewManager.isAnimating = false;
		// Only the end path saves the position; a cancel leaves isAnimating and the stored
		// position as they were.
		QTMIViewManager.saveXY();
	}

	@Override
	public void onAnimationCancel() {
		LogDebugger.info("QTMIViewManager", "onAnimationCancel");
		if (QTMIViewManager.mShadow != null) {
			QTMIViewManager.mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
		}
		if(QTMIViewManager.mMark != null){
			// A cancel restores full width so an interrupted hide does not leave the icon
			// half-sized.
			QTMIViewManager.markParams.width = QTMIViewManager.width;
			if (QTMIViewManager.needShow) {
				QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
			}else{
				QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_GONE);
			}
		}
	}
}
