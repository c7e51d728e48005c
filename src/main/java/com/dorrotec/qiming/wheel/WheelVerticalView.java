/*
 * A concrete wheel, usable from XML through its AttributeSet constructor, that adds nothing to
 * AbstractWheel.
 */
package com.dorrotec.qiming.wheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
