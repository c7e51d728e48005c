/*
 * Tests the app start: the home page load and the user agent, the welcome layer that hides after
 * three seconds, the double back press to exit, a refused permission, and the page shown when
 * offline. Each case sets the shadow system services before start(), because the activity reads
 * them while it is created.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
	@Test
	public void startLoadsHomePageWithUserAgentThenHidesWelcomeAndExitsOnSecondBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device id is set before start because the user agent carries it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		start();
		assertEquals("https://www.site.example/home/index.html", lastUrl());
		String userAgent = activity.browser.getSettings().getUserAgentString();
		// The user agent must end in the device id, version and extendid segments and contain no
		// slash. The qm-android segment must appear only once, so it is not appended twice.
		assertTrue(userAgent, userAgent.endsWith(";{qm-android:860000000000001};{versionCode:1.0};{extendid:1001}"));
		assertFalse(userAgent.contains("/"));
		assertEquals(userAgent.indexOf("{qm-android"), userAgent.lastIndexOf("{qm-android"));
		assertEquals(View.VISIBLE, activity.adviewLayout.getVisibility());
		// The layer hides only after three seconds of main-looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, activity.adviewLayout.getVisibility());

		// The first back press only shows a toast, and the second one finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", toastText());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedPermissionShowsToastAndFinishes() {
		// With storage write access refused, the app shows a toast and closes itself.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		start();
		assertEquals("权限不通过，APP无法正常使用！", toastText());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineLoadsTheShippedErrorPage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the app loads the bundled error page. Opening the asset shows
		// that the file ships with the app.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals("file:///android_asset/error_network.html", lastUrl());
		activity.getAssets().open("error_network.html").close();
	}
}
