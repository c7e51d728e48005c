/*
 * Callback for a change of a wheel's current index, given the old and new index.
 */
package com.dorrotec.qiming.wheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
