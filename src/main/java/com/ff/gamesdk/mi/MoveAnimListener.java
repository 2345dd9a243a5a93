/*
 * Ends the edge-snap slide by scheduling the icon's delayed auto-hide.
 */
package com.ff.gamesdk.mi;

class MoveAnimListener extends BaseAnimListener{

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		QTMIViewManager.hideMI();
	}
}
