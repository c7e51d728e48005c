/*
 * Tests the JavaScript bridge calls that open pages and change the screen: new windows, message
 * notifications, the history link, in-page and outside links, the title, refresh, the clipboard,
 * closing, and QQ chat links. Each test calls start() for a fresh main activity, drives it through
 * call() with a bridge name and string arguments, and then checks the intent started, a view, a
 * toast or the last loaded URL. Started intents come off one queue in order, so each check through
 * nextStarted() takes the next one.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class PageTest extends AppTest {
	/**
	 * Robolectric removes the intent it returns from the activity's queue, so calls give the
	 * started intents in order and null once none is left; the checks below rely on that order.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Works for any BaseActivity, so it reads the title bar of the main activity and of a
	 * NewPageActivity built here.
	 */
	private String title(BaseActivity on) {
		return ((TextView) on.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void openPagesAndHistoryLink() throws Exception {
		start();
		call("OpenNewWindow", "https://www.site.example/p/2.html", "详情");
		Intent intent = nextStarted();
		assertEquals(NewPageActivity.class.getName(), intent.getComponent().getClassName());
		// Building the page from the captured intent runs its real creation path, so the URL it
		// loads and the title it shows must come from that intent's extras.
		NewPageActivity page = Robolectric.buildActivity(NewPageActivity.class, intent).setup().get();
		assertEquals("https://www.site.example/p/2.html", shadowOf(page.browser).getLastLoadedUrl());
		assertEquals("详情", title(page));
		page.findViewById(R.id.title_back).performClick();
		assertTrue(page.isFinishing());

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// With "No" as the fourth argument no notification is posted, but the page still opens;
		// with "Yes" one is posted, and for "3" the test expects the number 2, so the number shown
		// is not the argument as given.
		call("OpenMessage", "https://www.site.example/msg.html", "消息", "No", "3");
		assertEquals(0, shadowOf(manager).size());
		assertEquals("https://www.site.example/msg.html", nextStarted().getStringExtra("url"));
		call("OpenMessage", "https://www.site.example/msg.html", "消息", "Yes", "3");
		assertEquals(2, shadowOf(manager).getAllNotifications().get(0).number);
		assertEquals("消息", nextStarted().getStringExtra("title"));
		call("GoHome", "", "");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Before any SetHistoryLink call the button opens the default history page.
		View history = activity.findViewById(R.id.title_history);
		history.performClick();
		assertEquals("https://www.site.example/home/history.html", nextStarted().getStringExtra("url"));
		// An empty link hides the button; a nonempty one shows it again and becomes the page it
		// opens.
		call("SetHistoryLink", "", "");
		assertEquals(View.GONE, history.getVisibility());
		call("SetHistoryLink", "https://www.site.example/h2.html", "足迹");
		assertEquals(View.VISIBLE, history.getVisibility());
		history.performClick();
		assertEquals("https://www.site.example/h2.html", nextStarted().getStringExtra("url"));

		// Site links stay in the WebView (false). Other hosts are claimed (true) and handed to the
		// system as an ACTION_VIEW intent.
		WebViewClient client = shadowOf(activity.browser).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(activity.browser, "https://www.site.example/p/3.html"));
		assertTrue(client.shouldOverrideUrlLoading(activity.browser, "https://other.example/"));
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
	}

	@Test
	public void titleAndRefresh() throws Exception {
		start();
		// The title comes in as Base64 of its UTF-8 bytes; an empty argument falls back to
		// app_name.
		call("setTitle", Base64.encodeToString("我的订单".getBytes("UTF-8"), Base64.DEFAULT));
		assertEquals("我的订单", title(activity));
		call("setTitle", "");
		assertEquals(activity.getString(R.string.app_name), title(activity));

		// Loading a blank page first means the later check can only pass if refresh really loaded
		// the home page again.
		activity.browser.loadUrl("about:blank");
		call("refresh");
		assertEquals("https://www.site.example/home/index.html", lastUrl());
		activity.browser.loadUrl("about:blank");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		assertEquals("https://www.site.example/home/index.html", lastUrl());
		call("forbitrefresh");
		assertFalse(swipe.isEnabled());

		// One tap on the title leaves the scroll at 300, and only a second tap brings it back to
		// 0.
		activity.browser.scrollTo(0, 300);
		activity.findViewById(R.id.title_text).performClick();
		assertEquals(300, activity.browser.getScrollY());
		activity.findViewById(R.id.title_text).performClick();
		assertEquals(0, activity.browser.getScrollY());
	}

	@Test
	public void copyTextAndCloseWindow() throws Exception {
		start();
		// The text becomes the first item of the primary clip, followed by a toast.
		call("copyText", "abc");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", toastText());
		// CloseWindow shows its argument as a toast and then finishes. start() is called again for
		// a fresh activity, so that the lowercase closeWindow is also shown to finish.
		call("CloseWindow", "已提交");
		assertEquals("已提交", toastText());
		assertTrue(activity.isFinishing());
		start();
		call("closeWindow", "x");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qqChatAndGroup() throws Exception {
		start();
		// Without QQ installed the app shows a toast and starts nothing; the package is then
		// installed through the shadow PackageManager.
		call("openQQ", "12345");
		assertEquals("请先安装手机QQ", toastText());
		assertNull(nextStarted());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(activity.getPackageManager()).installPackage(qq);
		call("openQQ", "12345");
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", nextStarted().getDataString());
		// openqqservice builds the same chat URI as openQQ.
		call("openqqservice", "12345");
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", nextStarted().getDataString());
		// The key goes into the started URI as a percent-encoded "&k=" parameter of a nested URL.
		call("qqzonelink", "KEY1");
		assertTrue(nextStarted().getDataString().endsWith("%26k%3DKEY1"));
	}
}
