/*
 * Tests the share flow. Share or shareJson takes the share data as Base64 JSON, or five plain
 * arguments, and shows a chooser of platforms. Picking QQ starts a text intent to the QQ package,
 * and then a ShareNotify request reaches the site. The site answers OK only when the request's
 * sign is right for the URL and target. SetShareApp shows a popup right away on the main activity,
 * but on a NewPageActivity it only reveals a share button that opens the popup.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareTest extends AppTest {
	private static final String LINK = "https://www.site.example/p/1";

	/**
	 * NO_WRAP leaves out the trailing newline that DEFAULT adds, so the text can match the url
	 * parameter as the server logs it.
	 */
	private static String base64(String text) throws Exception {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The index follows the chooser's item order asserted below; 0 is WeChat friends and 2 is QQ
	 * friends.
	 */
	private void pick(int platform) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
		idle();
	}

	@Test
	public void shareToQqNotifiesTheSite() throws Exception {
		// QQ is installed before start so that the QQ share can open it.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		start();
		// The uid cookie must reach the ShareNotify request; the logged line checked below shows
		// uid=7 after the sign.
		CookieManager.getInstance().setCookie("https://www.site.example/", "uid=7");
		call("Share", base64("{\"title\":\"标题\",\"text\":\"内容\",\"pic\":\"https://www.site.example/a.png\",\"url\":\"" + LINK + "\"}"));
		assertEquals("[微信好友, 微信朋友圈, QQ好友, QQ空间, 新浪微博]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		pick(2);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		// The shared text is the title, the text and the URL joined by single spaces.
		assertEquals("标题 内容 " + LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
		waitFor(() -> served("action=ShareNotify&url=" + base64(LINK) + "&to=qq&sign="));
		// The answer is OK only if the app's sign matches MD5 of url, target and key, as
		// SiteServer checks it.
		assertTrue(served("&uid=7 -> 200 {\"rlt\":\"OK\"}"));

		// In the five-argument form the order is picture, an unused empty value, URL, title and
		// text.
		call("Share", "https://www.site.example/b.png", "", LINK + "5", "五个参数", "内容5");
		pick(2);
		assertEquals("五个参数 内容5 " + LINK + "5", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		call("shareJson", base64("{\"title\":\"J\",\"text\":\"T\",\"pic\":\"\",\"url\":\"" + LINK + "j\"}"));
		pick(2);
		assertEquals("J T " + LINK + "j", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wechatNotInstalledSharesNothing() throws Exception {
		start();
		call("Share", base64("{\"title\":\"标题\",\"text\":\"内容\",\"pic\":\"\",\"url\":\"" + LINK + "w\"}"));
		// Without WeChat the pick shows a toast. After a wait the site has still seen no request
		// carrying this link, so the notice is sent only when a share really goes out.
		pick(0);
		assertEquals("请先安装微信", toastText());
		Thread.sleep(300);
		assertFalse(served(base64(LINK + "w")));
	}

	@Test
	public void setShareAppShowsThePopup() throws Exception {
		start();
		call("SetShareApp", "应用", LINK, "", "内容");
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		// The popup's content view has six children.
		assertEquals(6, ((ViewGroup) popup.getContentView()).getChildCount());

		NewPageActivity page = Robolectric.buildActivity(NewPageActivity.class).setup().get();
		View share = page.findViewById(R.id.title_share);
		assertEquals(View.GONE, share.getVisibility());
		call(page, "SetShareApp", "应用", LINK, "", "内容");
		assertEquals(View.VISIBLE, share.getVisibility());
		// The call on the page shows no popup; latestPopup changes only after the share button is
		// clicked.
		assertEquals(popup, latestPopup());
		share.performClick();
		assertNotEquals(popup, latestPopup());
		assertTrue(latestPopup().isShowing());
	}
}
