/*
 * Lets the WeChat SDK dispatch the launching intent to this handler, passes every response to
 * LoginUtil.onResp and then closes; incoming requests are ignored.
 */
package com.dorrotec.qiming.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dorrotec.qiming.pay.WechatPay;
import com.dorrotec.qiming.util.LoginUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 微信授权登录的回调，交给LoginUtil */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WechatPay.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LoginUtil.onResp(resp);
		// Closes right after handing off, so the activity does not stay in the back stack.
		finish();
	}
}
