/*
 * Start screen built on BaseActivity: it shows the welcome layer and banner, posts WEL_PAGE to the
 * inherited handler after WELCOME_TIME, and runs UpdateUtil on a new thread. The result comes back
 * through updateHandler, and only NEED_UPDATE shows the update dialog.
 */
package com.dorrotec.qiming;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrotec.qiming.update.UpdateUtil;

/** 启动页：欢迎层与广告、检查更新、返回键处理 */
public class MainActivity extends BaseActivity {
	/** 欢迎层显示时间（毫秒） */
	private static final int WELCOME_TIME = 3000;
	private UpdateUtil updateUtil;

	/**
	 * Created on the main thread, so messages sent from the update thread run the dialog code on
	 * the main thread.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UpdateUtil.NEED_UPDATE)
				updateUtil.showUpdataDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adviewLayout = (RelativeLayout) findViewById(R.id.welcome);
		adviewLayout.setVisibility(View.VISIBLE);
		initBanner((ViewGroup) findViewById(R.id.banner));
		handler.sendEmptyMessageDelayed(WEL_PAGE, WELCOME_TIME);
		updateUtil = new UpdateUtil(this, updateHandler);
		new Thread(updateUtil).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web view's history first and calls exit only when there is nothing left;
		// returning true keeps the default handling from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (browser.canGoBack())
				browser.goBack();
			else
				exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
