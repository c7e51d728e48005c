/*
 * Title bar view that inflates title_view into itself and turns two taps on the title within
 * DOUBLE_CLICK_TIME into a single callback. The back, history and share buttons only get the
 * listeners their setters pass in, and setting a share listener also makes that button visible.
 */
package com.dorrotec.qiming.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrotec.qiming.R;

/** 标题栏：返回、历史、分享按钮，双击标题回调 */
public class DoubleClickTitleView extends RelativeLayout {
	/**
	 * Maximum gap between the two taps, in milliseconds.
	 */
	private static final int DOUBLE_CLICK_TIME = 400;
	private TextView titleText;
	private long lastClickTime;
	private OnDoubleClickListener onDoubleClickListener;

	public interface OnDoubleClickListener {
		void OnDoubleClick();
	}

	public DoubleClickTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this as the parent, so the findViewById calls below find the children.
		LayoutInflater.from(context).inflate(R.layout.title_view, this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// uptimeMillis does not move when the wall clock is changed, so the gap measures
				// only time that has really passed.
				long now = SystemClock.uptimeMillis();
				// lastClickTime 0 means no first tap is pending: taps at 1000 and 1300 fire, while
				// taps at 1000 and 1500 make the second tap a new first tap.
				if (lastClickTime > 0 && now - lastClickTime < DOUBLE_CLICK_TIME) {
					// Reset after firing, so a third quick tap starts a new pair instead of firing
					// again.
					lastClickTime = 0;
					if (onDoubleClickListener != null)
						onDoubleClickListener.OnDoubleClick();
				} else
					lastClickTime = now;
			}
		});
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public String getTitle() {
		return titleText.getText().toString();
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		onDoubleClickListener = listener;
	}

	public void setBackOnListener(OnClickListener listener) {
		findViewById(R.id.title_back).setOnClickListener(listener);
	}

	public void setHistoryOnListener(OnClickListener listener) {
		findViewById(R.id.title_history).setOnClickListener(listener);
	}

	public void hiddenHistoryBtn(boolean hidden) {
		// GONE also frees the button's space in the layout.
		findViewById(R.id.title_history).setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/** 设置后显示分享按钮 */
	public void setShareOnListener(OnClickListener listener) {
		View share = findViewById(R.id.title_share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(listener);
	}
}
