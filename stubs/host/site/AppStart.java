// The start of the app here: no Android device can be had, so Robolectric hosts the real MainActivity, beside the site
// stand-in server, as a user who grants the permissions. It prints what the screen shows and writes target/screen.png.
// Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package site;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.qiming.MainActivity;
import com.dorrotec.qiming.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		SiteServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted before the activity starts, so no permission prompt appears
		// as it would on a real device.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// External storage always reports as mounted here, whatever state a real device would be
		// in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every run reports this same fixed device id, where a real TelephonyManager gives the
		// handset's own identifier.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title_text)).getText());
		System.out.println("page: " + shadowOf(activity.browser).getLastLoadedUrl());
		System.out.println("user agent: " + activity.browser.getSettings().getUserAgentString());
		System.out.println("welcome layer shown: " + (activity.adviewLayout.getVisibility() == View.VISIBLE));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("update dialog: " + ((TextView) dialog.findViewById(R.id.updata_title)).getText() + " / "
					+ ((TextView) dialog.findViewById(R.id.updata_content_text)).getText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("after the welcome: welcome layer shown: " + (activity.adviewLayout.getVisibility() == View.VISIBLE));
		View window = activity.findViewById(android.R.id.content);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("window: target/screen.png");
	}
}
