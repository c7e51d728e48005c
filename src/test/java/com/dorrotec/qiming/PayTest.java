/*
 * Tests the WeChat and Alipay payment flows started from the page. wxpay hands the order JSON over
 * and leaves the page as it is. A PayResp sent to WXPayEntryActivity then decides whether a result
 * script is loaded. After a payment, the app asks the site for the order's detail page and opens
 * it. HOME as the last URL shows that nothing was loaded into the page.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.app.PayTask;
import com.dorrotec.qiming.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayTest extends AppTest {
	private static final String HOME = "https://www.site.example/home/index.html";

	/**
	 * The detail URL comes back from the site's GetJumpUrl answer, which is built from the order
	 * id: 88 from parentorderid for WeChat, 123 from out_trade_no for Alipay. The request runs off
	 * the main thread, so the test waits for it.
	 */
	private void assertJumpPage(String order) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("https://www.site.example/order/detail.html?id=" + order, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	private void wechatAnswers(int errCode) throws Exception {
		call("wxpay", "{\"partnerId\":\"p1\",\"prepayId\":\"wx20\",\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"s1\",\"parentorderid\":\"88\"}");
		assertEquals(HOME, lastUrl());
		// Builds the entry activity as WeChat would open it and sends it the answer. The activity
		// must finish whatever the error code.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		BaseResp answer = new PayResp();
		answer.errCode = errCode;
		entry.onResp(answer);
		idle();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void wechatPaidLoadsResultAndOpensJumpPage() throws Exception {
		start();
		wechatAnswers(BaseResp.ErrCode.ERR_OK);
		// ERR_OK gives wxAppPayResult("0") and then the jump page; ERR_USER_CANCEL loads nothing
		// at all.
		assertEquals("javascript:wxAppPayResult(\"0\")", lastUrl());
		assertJumpPage("88");
		call("refresh");
		assertEquals(HOME, lastUrl());
	}

	@Test
	public void wechatCancelledLoadsNothing() throws Exception {
		start();
		wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals(HOME, lastUrl());
	}

	@Test
	public void alipayUnpaidLoadsNothingPaidLoadsResultAndJumpPage() throws Exception {
		start();
		String order = "partner=\"2088\"&seller_id=\"s@site.example\"&out_trade_no=\"123\"&subject=\"商品\"";
		call("alipay", order);
		// The Alipay call runs in the background, so the test sleeps before flushing the main
		// looper. With the 6001 answer in place, the page gets nothing.
		Thread.sleep(300);
		idle();
		assertEquals(HOME, lastUrl());
		// With status 9000 the page receives payResult("9000"). The finally block puts the 6001
		// answer back, so later tests see a cancelled payment again.
		PayTask.setAnswerForTest("resultStatus={9000};memo={};result={}");
		try {
			call("alipay", order);
			waitFor(() -> "javascript:payResult(\"9000\")".equals(lastUrl()));
			assertJumpPage("123");
		} finally {
			PayTask.setAnswerForTest("resultStatus={6001};memo={用户中途取消};result={}");
		}
	}
}
