/*
 * Package-private contract for the progress views' maximum and current value.
 */
package com.bramelio.plugin.view.progress;

/**
 * A view that shows progress out of a maximum.
 */
interface ProgressIndicator {
	void setMax(int max);

	void setProgress(int progress);
}
