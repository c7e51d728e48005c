/*
 * Turns a WeChat pay result into one of three pay flags, stores it through SettingParameter and
 * broadcasts a fixed action so receivers can pick up the stored flag, then closes. The SDK
 * dispatches the launching intent to onResp through handleIntent.
 */
package com.dorrotec.qiming.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrotec.qiming.BaseActivity;
import com.dorrotec.qiming.pay.WechatPay;
import com.dorrotec.qiming.util.SettingParameter;
import com.dorrotec.qiming.util.TagUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 微信支付结果：保存支付状态并广播通知页面 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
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
		TagUtil.TagDebug("wechat pay errCode=" + resp.errCode);
		// Failure is the default, so any error code other than success or user cancel, including
		// unknown ones, counts as a failed payment.
		int payFlag = BaseActivity.PAY_FAIL;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK)
			payFlag = BaseActivity.PAY_SUCCESS;
		else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
			payFlag = BaseActivity.PAY_CANCEL;
		// The flag is stored before the broadcast is sent, so a receiver that reads it on delivery
		// finds this result.
		new SettingParameter().setPayFlag(payFlag);
		sendBroadcast(new Intent("com.qixiao.pay_notify_action"));
		finish();
	}
}
