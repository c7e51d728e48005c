/*
 * Lets the user pick a share target from a dialog and then shares a link there. The two WeChat
 * targets go through the WeChat SDK as a web-page message; QQ, Qzone and Weibo get a plain-text
 * ACTION_SEND intent aimed at their package. After the hand-off, SHARE_SUCCESS goes to the
 * caller's handler.
 */
package com.dorrotec.qiming.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.dorrotec.qiming.BaseActivity;
import com.dorrotec.qiming.pay.WechatPay;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 分享到微信好友、朋友圈、QQ、QQ空间、微博，顺序与SHARE_SUCCESS的平台序号一致 */
public class ShareUtil {
	/**
	 * PLATFORMS, APP_NAMES and PACKAGES are indexed by the same platform number, so the three
	 * arrays must keep the same order and length.
	 */
	public static final String[] PLATFORMS = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博" };
	private static final String[] APP_NAMES = { "微信", "微信", "手机QQ", "QQ空间", "微博" };
	private static final String[] PACKAGES = { "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone", "com.sina.weibo" };
	private Activity activity;

	public ShareUtil(Activity activity) {
		this.activity = activity;
	}

	/** 让用户选择平台后分享 */
	public void shareData(final String title, final String text, final String url, final String imageUrl, final Handler handler) {
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the position of the tapped item in PLATFORMS, so it is also the
				// platform number.
				share(which, title, text, url, imageUrl, handler);
			}
		}).show();
	}

	public void shareData(ShareJsonInfo info, Handler handler) {
		shareData(info.title, info.text, info.url, info.pic, handler);
	}

	/** 分享交出后发送SHARE_SUCCESS：arg1为平台序号，obj为链接 */
	public void share(int platform, String title, String text, String url, String imageUrl, Handler handler) {
		// Platform numbers 0 and 1 are the WeChat targets; every higher number takes the intent
		// path below.
		if (platform < 2) {
			IWXAPI api = WXAPIFactory.createWXAPI(activity, WechatPay.APP_ID);
			// Without WeChat a toast is shown and no SHARE_SUCCESS is sent.
			if (!api.isWXAppInstalled()) {
				TagUtil.showToast("请先安装" + APP_NAMES[platform]);
				return;
			}
			api.registerApp(WechatPay.APP_ID);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage message = new WXMediaMessage(webpage);
			message.title = title;
			message.description = text;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The time suffix gives each request its own transaction tag.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = message;
			// 0 sends to a chat and 1 posts to the timeline.
			req.scene = platform == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			// A request the SDK refuses ends here, so no success message is sent.
			if (!api.sendReq(req))
				return;
		} else {
			// isAppAvilible checks the target package, so the intent is only started when that app
			// exists.
			if (!FileUtil.isAppAvilible(activity, PACKAGES[platform])) {
				TagUtil.showToast("请先安装" + APP_NAMES[platform]);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(PACKAGES[platform])
					.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, title + " " + text + " " + url);
			activity.startActivity(intent);
		}
		// Sent once the share has been handed over, not when the user finishes it in the other
		// app; a null handler skips the message.
		if (handler != null)
			handler.obtainMessage(BaseActivity.SHARE_SUCCESS, platform, 0, url).sendToTarget();
	}
}
