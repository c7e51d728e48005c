/*
 * Base for Robolectric tests. Before each test it starts the local SiteServer with update version
 * code 1 and name 1.0, grants the phone-state and storage permissions, and mounts external
 * storage; start then builds MainActivity through its full lifecycle. Tests act like a page
 * through call, which finds the bridge method by name and argument count with reflection and then
 * drains the main looper. waitFor repeats looper runs and short sleeps so app threads and the
 * server can finish. Other helpers read what the app produced: the browser's last URL, the latest
 * toast text and whether the server saw a request.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** The app as its start runs it, against the site stand-in; a page's calls go through the "android" bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		SiteServer.start();
		SiteServer.update.setProperty("versionCode", "1");
		SiteServer.update.setProperty("versionName", "1.0");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	/** a page's call on the bridge of the activity */
	protected void call(BaseActivity on, String name, Object... args) throws Exception {
		// Gets the object the activity registered on its browser under the name "android"; the
		// shadow keeps it so tests can call it as page script would.
		Object bridge = shadowOf(on.browser).getJavascriptInterface("android");
		// Every declared method with the same name and argument count is invoked, and the
		// arguments must already fit the parameter types, because invoke only unboxes and widens.
		for (Method method : bridge.getClass().getDeclaredMethods())
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
				method.invoke(bridge, args);
		// Drains the looper so anything the call posted to the main thread has run before the test
		// checks.
		idle();
	}

	protected void call(String name, Object... args) throws Exception {
		call(activity, name, args);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** lets the app's threads and the server work until the condition holds */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Makes up to 200 tries 25 ms apart, about five seconds plus the looper work, before
		// failing.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		fail("condition not reached");
	}

	protected String lastUrl() {
		return shadowOf(activity.browser).getLastLoadedUrl();
	}

	/** the text of the latest toast, the app's own toast view included */
	protected static String toastText() {
		// When the latest toast carries the app's own view with R.id.textview, that text is read;
		// otherwise the text Robolectric recorded for a plain toast is used.
		View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.textview);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** a content provider of the device that holds nothing; tests override what they use */
	protected static class Provider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static boolean served(String part) {
		// Scans a copy of the recorded requests, so requests the server adds meanwhile do not
		// disturb the loop; any substring match counts.
		for (String request : SiteServer.requests.toArray(new String[0]))
			if (request.contains(part))
				return true;
		return false;
	}
}
