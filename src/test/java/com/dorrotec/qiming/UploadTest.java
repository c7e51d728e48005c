/*
 * Tests picture upload from the camera. Upload shows a chooser; taking a photo starts
 * ACTION_IMAGE_CAPTURE with an output file, and the test writes a JPEG of the chosen size there
 * before returning RESULT_OK. The app then checks the minimum size and posts the image to the
 * site's image API. It passes the returned id to the named JavaScript callback. MediaScanner
 * answers the scan the app asks of the media provider.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UploadTest extends AppTest {
	/** the device's media provider: a scanned file keeps its file URI */
	public static class MediaScanner extends Provider {
		/**
		 * Answers any call with the file URI of the given path in EXTRA_STREAM, so the scanned
		 * photo keeps the path it was written to.
		 */
		public Bundle call(String authority, String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
	}

	/** the page asks for a picture; the camera takes one of width x height */
	private void uploadFromCamera(String callback, int width, int height) throws Exception {
		// The provider must be registered under MediaStore's authority before Upload, since the
		// app reaches it there.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// The arguments are the upload target, the callback name and a minimum width and height of
		// 100.
		call("Upload", "avatar", callback, 100, 100);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[拍照上传, 上传相册]", java.util.Arrays.toString(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The result carries no data intent, as with a camera that wrote to EXTRA_OUTPUT, so the
		// app must read the file it named.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void cameraPictureGoesToTheSiteAndItsIdToThePage() throws Exception {
		start();
		CookieManager.getInstance().setCookie("https://www.site.example/", "uid=7");
		uploadFromCamera("App.SetImg", 400, 300);
		waitFor(() -> lastUrl().startsWith("javascript:App.SetImg(\"img_"));
		// The site stores the image only when the sign equals MD5 of size, cookie uid and key;
		// otherwise it answers with an error and no img_ id.
		assertTrue(served("/api/image/?target=avatar&sign="));
	}

	@Test
	public void tooSmallPictureOrBadCallbackLoadsNothing() throws Exception {
		start();
		// A 50 by 50 picture is under the 100 by 100 minimum: a toast, and no request after the
		// wait.
		uploadFromCamera("App.SetImg", 50, 50);
		assertEquals("请上传100*100以上大小的图片", toastText());
		Thread.sleep(300);
		assertFalse(served("/api/image/"));
		// A callback that is not a plain name still uploads, but no javascript URL is loaded, so
		// the page stays at home.
		uploadFromCamera("alert(1);App.SetImg", 400, 300);
		waitFor(() -> served("/api/image/"));
		Thread.sleep(300);
		idle();
		assertEquals("https://www.site.example/home/index.html", lastUrl());
	}
}
