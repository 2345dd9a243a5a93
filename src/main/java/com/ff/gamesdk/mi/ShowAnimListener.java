package com.ff.gamesdk.mi;

/**
 * Once the icon has appeared, the auto-hide countdown starts.
 */
class ShowAnimListener extends MyAnimatorListener{

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		QTMIViewManager.hideMI();
	}
}
