/*
 * Calls super.onCreate before using the inherited titleView and loadUrl, then fills them from the
 * title and url intent extras.
 */
package com.dorrotec.qiming;

import android.os.Bundle;

/** 新窗口：打开intent中的url并显示title */
public class NewPageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setTitle(getIntent().getStringExtra("title"));
		loadUrl(getIntent().getStringExtra("url"));
	}
}
