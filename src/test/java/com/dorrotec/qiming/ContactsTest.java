/*
 * Exercises the GetMobileList bridge call against a fake contacts provider. With contacts
 * permission, the app asks the site for a number list, inserts each number, shows a completion
 * toast and reports success back to the site. Without permission, it asks the site nothing. A
 * refused signature reaches the page as an App.ImportError call, and a provider that throws is
 * reported with msg=error.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorrotec.qiming.util.MathsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import site.SiteServer;

public class ContactsTest extends AppTest {
	/** the contacts provider: records the numbers inserted, or fails */
	private static class Contacts extends Provider {
		final List<String> numbers = new ArrayList<String>();
		boolean fail;

		/**
		 * Inserts without a phone number still succeed but record nothing; the returned id is the
		 * count of numbers recorded so far.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			if (fail)
				throw new IllegalStateException("通讯录不可写");
			if (values.containsKey(Phone.NUMBER))
				numbers.add(values.getAsString(Phone.NUMBER));
			return ContentUris.withAppendedId(uri, numbers.size());
		}
	}

	/**
	 * JUnit creates a new instance for each test method, so every test gets a fresh provider.
	 */
	private Contacts contacts = new Contacts();

	private void startWithContacts() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		// Registered under ContactsContract.AUTHORITY before start, so the app's content resolver
		// reaches this fake.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		start();
	}

	@Test
	public void importsEveryNumberOfTheSiteList() throws Exception {
		startWithContacts();
		call("GetMobileList", 7, "1700000000");
		waitFor(() -> "导入完成".equals(toastText()));
		// The expected sign is the MD5 of the timestamp, the user id and the key joined in that
		// order.
		assertTrue(served("action=GetMobileList&u=7&timestamp=1700000000&sign=" + MathsUtil.GetMD5Code("17000000007YOUR_SIGN_KEY")));
		assertEquals("[13800000001, 13800000002, 13800000003]", contacts.numbers.toString());
		// The ImportNotify report carries o, the first 12 hex characters of the MD5 of user id
		// then timestamp, together with msg=success.
		waitFor(() -> served("action=ImportNotify&o=" + MathsUtil.GetMD5Code("71700000000").substring(0, 12) + "&msg=success"));
	}

	@Test
	public void withoutPermissionNothingIsAsked() throws Exception {
		start();
		call("GetMobileList", 7, "1700000001");
		assertEquals("请先开启应用读取联系人权限", toastText());
		// Waits a fixed time because there is no event to wait for when nothing should happen.
		Thread.sleep(300);
		assertFalse(served("1700000001"));
	}

	@Test
	public void refusedSignAndProviderFailure() throws Exception {
		startWithContacts();
		// Changing the server's key makes the app's sign mismatch; the finally block restores it
		// so later checks see the usual key.
		SiteServer.key = "ANOTHER_KEY";
		try {
			call("GetMobileList", 7, "1700000002");
			waitFor(() -> "javascript:App.ImportError(\"签名错误\")".equals(lastUrl()));
		} finally {
			SiteServer.key = "YOUR_SIGN_KEY";
		}
		// With the provider throwing, the import must report msg=error and record no numbers.
		contacts.fail = true;
		call("GetMobileList", 7, "1700000003");
		waitFor(() -> served("&msg=error"));
		assertTrue(contacts.numbers.isEmpty());
	}
}
