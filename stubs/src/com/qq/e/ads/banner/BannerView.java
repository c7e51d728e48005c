// Stand-in for the GDT ad SDK (an ad service, not rebuilt): a plain empty banner view that reports no ad once it is shown.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	/**
	 * Ignored; nothing is refreshed.
	 */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reports no ad on each attach, with no request made.
		if (listener != null)
			listener.onNoAD(new AdError("no ad service"));
	}
}
