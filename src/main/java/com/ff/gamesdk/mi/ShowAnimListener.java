/*
 * After the show animation ends, schedules the icon's delayed auto-hide.
 */
package com.ff.gamesdk.mi;

class ShowAnimListener extends BaseAnimListener{

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		QTMIViewManager.hideMI();
	}
}
