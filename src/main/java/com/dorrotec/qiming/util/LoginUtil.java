/*
 * WeChat login in two halves. wechatLogin stores the caller's handler and opens the WeChat
 * authorization screen. Later the entry activity passes the answer to onResp, which on a worker
 * thread exchanges the code for an access token and openid, fetches the profile, and sends
 * LOGIN_SUCCESS with a UserInfo or LOGIN_FAIL.
 */
package com.dorrotec.qiming.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dorrotec.qiming.BaseActivity;
import com.dorrotec.qiming.UserInfo;
import com.dorrotec.qiming.pay.WechatPay;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** 微信登录：授权后用code换取access_token，再取用户信息 */
public class LoginUtil {
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	private static final String WX_API = "https://api.weixin.qq.com/sns/";
	/**
	 * Shared between the two halves: set by wechatLogin, read by onResp; each new login replaces
	 * it, so only the latest caller hears back.
	 */
	private static Handler loginHandler;

	public static boolean isWXExist(Context context) {
		return WXAPIFactory.createWXAPI(context, WechatPay.APP_ID).isWXAppInstalled();
	}

	public static void wechatLogin(Activity activity, Handler handler) {
		loginHandler = handler;
		// true makes the SDK check WeChat's signature before it talks to the app.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WechatPay.APP_ID, true);
		api.registerApp(WechatPay.APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value goes out with the request, and WeChat returns it with the response.
		req.state = "wechat_login";
		api.sendReq(req);
	}

	/** WXEntryActivity收到的授权结果 */
	public static void onResp(BaseResp resp) {
		// A response that arrives before any login has started is dropped.
		if (loginHandler == null)
			return;
		// A cancel, a denial or a response that is not an authorization reply all end in
		// LOGIN_FAIL, without any network call.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
			loginHandler.sendEmptyMessage(BaseActivity.LOGIN_FAIL);
			return;
		}
		final String code = ((SendAuth.Resp) resp).code;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// First call: trades the one-time code, app id and APP_SECRET for access_token
					// and openid.
					JSONObject token = getJson(WX_API + "oauth2/access_token?appid=" + WechatPay.APP_ID + "&secret=" + APP_SECRET
							+ "&code=" + code + "&grant_type=authorization_code");
					// Second call: uses the token and openid from the first to fetch the profile,
					// so the two calls must stay in this order.
					JSONObject json = getJson(WX_API + "userinfo?access_token=" + token.getString("access_token") + "&openid="
							+ token.getString("openid"));
					UserInfo userInfo = new UserInfo();
					// openid is required and getString throws when it is absent, which ends in
					// LOGIN_FAIL; the other fields use optString and become "" when absent.
					userInfo.openid = json.getString("openid");
					userInfo.nickname = json.optString("nickname");
					userInfo.sex = json.optString("sex");
					userInfo.province = json.optString("province");
					userInfo.city = json.optString("city");
					userInfo.country = json.optString("country");
					userInfo.headimgurl = json.optString("headimgurl");
					loginHandler.obtainMessage(BaseActivity.LOGIN_SUCCESS, userInfo).sendToTarget();
				} catch (Exception e) {
					TagUtil.TagError("wechat login failed: " + e);
					loginHandler.sendEmptyMessage(BaseActivity.LOGIN_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Blocking GET that parses the body as a JSON object, so it must only run off the main thread.
	 */
	private static JSONObject getJson(String url) throws Exception {
		return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string());
	}
}
