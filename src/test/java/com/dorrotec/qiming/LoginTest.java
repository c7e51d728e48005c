/*
 * Drives the WeChat login flow. With WeChat not installed, the bridge call only shows a toast.
 * wechatAnswers then starts LoginUtil.wechatLogin and feeds a prepared SendAuth response straight
 * into a WXEntryActivity. A known code must end in an App.Login page call whose last argument is
 * an MD5 sign over the profile fields, and a refused or unknown code must show the failure toast.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertEquals;

import com.dorrotec.qiming.util.LoginUtil;
import com.dorrotec.qiming.util.MathsUtil;
import com.dorrotec.qiming.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private void wechatAnswers(int errCode, String code) {
		LoginUtil.wechatLogin(activity, activity.handler);
		SendAuth.Resp answer = new SendAuth.Resp();
		answer.errCode = errCode;
		answer.code = code;
		// onResp is called directly, so the SDK's intent parsing in onCreate plays no part in
		// these answers.
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
	}

	@Test
	public void authCodeBringsTheUserToThePage() throws Exception {
		start();
		call("wechat_login");
		assertEquals("请先安装微信", toastText());
		wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-xiaoming");
		waitFor(() -> lastUrl().startsWith("javascript:App.Login"));
		String head = "https://www.site.example/head/xiaoming.png";
		// The sign input is the profile values joined in a fixed order, which differs from the
		// argument order, followed by the key.
		assertEquals("javascript:App.Login(\"wx\",\"o_xiaoming\",\"小明\",\"" + head + "\",\"中国\",\"广东\",\"深圳\",\"1\",\""
				+ MathsUtil.GetMD5Code("深圳中国" + head + "wx小明o_xiaoming广东1YOUR_SIGN_KEY") + "\")", lastUrl());
	}

	@Test
	public void refusedAuthOrUnknownCodeFails() throws Exception {
		start();
		wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
		// Runs the main looper so any work the refusal posted has finished before the toast is
		// read.
		idle();
		assertEquals("抱歉，授权失败", toastText());
		// Clears the recorded toasts so the next wait cannot be met by the first failure toast.
		ShadowToast.reset();
		wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-unknown");
		waitFor(() -> "抱歉，授权失败".equals(toastText()));
	}
}
