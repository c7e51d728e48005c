/*
 * Wraps one Alipay payment: each pay call starts its own thread, so every call posts its own
 * result, and the raw result string arrives in the message's obj for PayResult to parse.
 */
package com.dorrotec.qiming.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/** 支付宝支付：在线程中调用PayTask，结果以消息111发给handler */
public class AliPay {
	public static final int SDK_PAY_FLAG = 111;
	private Activity activity;
	private Handler handler;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}
}
