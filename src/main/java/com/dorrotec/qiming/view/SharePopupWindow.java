/*
 * Builds a full-width white popup with one centred text row per entry of ShareUtil.PLATFORMS plus
 * a final cancel row. Tapping any row dismisses the popup; a platform row then shares the given
 * title, text, link and image through ShareUtil, passing that row's index.
 */
package com.dorrotec.qiming.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrotec.qiming.util.ShareUtil;

/** 底部弹出的分享面板：五个平台和取消 */
public class SharePopupWindow extends PopupWindow {
	public SharePopupWindow(Activity activity, final String title, final String text, final String url, final String imageUrl) {
		super(activity);
		final ShareUtil shareUtil = new ShareUtil(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The loop runs one step past the array on purpose: index PLATFORMS.length is the cancel
		// row, which shares nothing. With five entries, rows 0–4 share and row 5 only dismisses.
		for (int i = 0; i <= ShareUtil.PLATFORMS.length; i++) {
			final int platform = i;
			TextView item = new TextView(activity);
			item.setText(i < ShareUtil.PLATFORMS.length ? ShareUtil.PLATFORMS[i] : "取消");
			item.setTextColor(Color.BLACK);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 30, 0, 30);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (platform < ShareUtil.PLATFORMS.length)
						shareUtil.share(platform, title, text, url, imageUrl, null);
				}
			});
			layout.addView(item);
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Together with the background drawable, being focusable lets outside touches and the back
		// key dismiss the popup.
		setFocusable(true);
	}
}
