// Stand-in for the Alipay SDK's PayTask (billing service; the served SDK fails under Robolectric):
// every payment answers unpaid (resultStatus 6001) unless a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public static void setAnswerForTest(String result) {
		answer = result;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Returns the set answer; orderInfo is ignored.
		return answer;
	}
}
