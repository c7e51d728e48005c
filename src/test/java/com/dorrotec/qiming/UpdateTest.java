/*
 * Tests the update check. The site's update data is raised to versionCode 2 before start, so the
 * app finds a newer version and shows its dialog. autoup "1" forces the update and "0" lets the
 * user cancel. Download then checks the APK against the served sign, and only a match starts an
 * install from a content URI. The last test drives UpdateUtil.checkVersionByXml directly and
 * collects its Handler messages.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.qiming.update.UpdateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

public class UpdateTest extends AppTest {
	/**
	 * SiteServer.update is shared static state, so a test that sets versionCode 2 leaves it raised
	 * for later starts. The check runs in the background, so the test waits for a dialog to
	 * appear.
	 */
	private Dialog startWithUpdate(String autoup) throws Exception {
		SiteServer.update.setProperty("versionCode", "2");
		SiteServer.update.setProperty("autoup", autoup);
		start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void forcedUpdateDownloadsAndInstalls() throws Exception {
		Dialog dialog = startWithUpdate("1");
		assertEquals(SiteServer.update.getProperty("title"), ((TextView) dialog.findViewById(R.id.updata_title)).getText());
		assertEquals(SiteServer.update.getProperty("text"), ((TextView) dialog.findViewById(R.id.updata_content_text)).getText());
		// A forced update has no cancel button and ignores back.
		assertEquals(View.GONE, dialog.findViewById(R.id.updata_cancel).getVisibility());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.updata_down).performClick();
		// The install intent comes only after the download, when progress shows 100%. Its content
		// URI must give exactly the bytes of the APK the server holds.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(((TextView) dialog.findViewById(R.id.updata_progress)).getText().toString().contains("100%"));
		assertEquals("content", install.getScheme());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/update/app.apk").toPath()),
				activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
	}

	@Test
	public void optionalUpdateCancelsAndBadSignInstallsNothing() throws Exception {
		// This sign does not match the APK's MD5, so the download ends with the dialog closed and
		// no install. Removing it in finally brings back the MD5 the server computes.
		SiteServer.update.setProperty("sign", "0123456789abcdef0123456789abcdef");
		try {
			Dialog dialog = startWithUpdate("0");
			dialog.findViewById(R.id.updata_down).performClick();
			waitFor(() -> !dialog.isShowing());
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			SiteServer.update.remove("sign");
		}
		Dialog dialog = startWithUpdate("0");
		dialog.findViewById(R.id.updata_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		start();
		// The background check gets time to run; with the default version no dialog may appear.
		Thread.sleep(500);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void checkVersionByXml() throws Exception {
		final List<Integer> answers = new ArrayList<Integer>();
		// Collects each message's what in arrival order. The first check, at the default version,
		// must give NO_UPDATE; after raising versionCode to 2, the second must give NEED_UPDATE.
		UpdateUtil updateUtil = new UpdateUtil(start(), new Handler() {
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		});
		updateUtil.checkVersionByXml("https://app.example/update/version.xml");
		SiteServer.update.setProperty("versionCode", "2");
		updateUtil.checkVersionByXml("https://app.example/update/version.xml");
		idle();
		assertEquals("[" + UpdateUtil.NO_UPDATE + ", " + UpdateUtil.NEED_UPDATE + "]", answers.toString());
	}
}
