/*
 * Animation-end callback for the hide animation; defers entirely to BaseAnimListener.
 */
package com.ff.gamesdk.mi;

class HideAnimListener extends BaseAnimListener{

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
	}
}
