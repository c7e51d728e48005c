/*
 * Checks two browsing features end to end. The ImageBrower bridge call must open the photo pager
 * at the given index and load the images from the site. A browser download link must go through
 * FileDownloadService to a saved file and a completion notification.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.qiming.util.FileDownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowseTest extends AppTest {
	private static final String FILES = "https://www.site.example/files/";

	@Test
	public void imageBrowserOpensAtIndexAndSwipes() throws Exception {
		start();
		// The index 1 is zero-based, so the pager opens on the second of three images and the
		// counter reads 2/3.
		call("ImageBrower", FILES + "1.png," + FILES + "2.png," + FILES + "3.png", 1);
		// Robolectric only records the intent the bridge started, so the photo activity is built
		// from that intent by hand.
		PhotoShowActivity photos = Robolectric.buildActivity(PhotoShowActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView index = (TextView) photos.findViewById(R.id.photo_index);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.photo_pager);
		assertEquals("2/3", index.getText().toString());
		// Waits until some page shows a decoded bitmap 40 px wide, which the served images are
		// expected to be.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				BitmapDrawable image = (BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable();
				if (image != null && image.getBitmap().getWidth() == 40)
					return true;
			}
			return false;
		});
		// Moving the pager to the last page must update the counter to 3/3.
		pager.setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
	}

	@Test
	public void downloadLinkSavesTheFileAndNotifies() throws Exception {
		start();
		// Calls the browser's download listener directly, as a page link would, for a 49-byte text
		// file.
		shadowOf(activity.browser).getDownloadListener().onDownloadStart(FILES + "manual.txt", "", "", "text/plain", 49);
		assertEquals("添加下载中..", toastText());
		// The download service intent is likewise only recorded, so the service is built and given
		// a start command by hand.
		Robolectric.buildService(FileDownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Once the single notification is posted, the saved file in the public Downloads folder
		// must equal the file the server serves from stubs/data/files.
		waitFor(() -> shadowOf(manager).size() == 1);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "manual.txt");
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/manual.txt").toPath()), Files.readAllBytes(saved.toPath()));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("网页应用", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("manual.txt 下载完成", notification.extras.getString(Notification.EXTRA_TEXT));
	}
}
