/*
 * Callbacks for the start of a user drag and the end of the settling snap.
 */
package com.dorrotec.qiming.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
