/*
 * Builds and sends a WeChat payment request inside the constructor, copying the server-issued
 * order fields from WechatPayBean. registerApp runs before sendReq so the app is registered with
 * WeChat when the request goes out. packageValue is the fixed Sign=WXPay value, and the payment
 * outcome is not seen here.
 */
package com.dorrotec.qiming.pay;

import android.app.Activity;
import android.os.Handler;

import com.dorrotec.qiming.util.TagUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 微信支付：用订单信息构造PayReq发给微信，结果由WXPayEntryActivity接收 */
public class WechatPay {
	/** 微信开放平台的AppID */
	public static final String APP_ID = "YOUR_WX_APP_ID";

	public WechatPay(Activity activity, WechatPayBean bean, Handler handler) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = bean.partnerid;
		req.prepayId = bean.prepay_id;
		req.nonceStr = bean.noncestr;
		req.timeStamp = bean.timestamp;
		req.packageValue = "Sign=WXPay";
		req.sign = bean.sign;
		// sendReq only reports whether the request was handed to WeChat, not whether the payment
		// succeeded.
		TagUtil.TagDebug("wechat pay sent: " + api.sendReq(req));
	}
}
