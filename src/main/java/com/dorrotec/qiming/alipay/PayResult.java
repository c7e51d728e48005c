/*
 * Splits the raw result on semicolons and keeps the text between "resultStatus={" and the final
 * brace, so the sample above yields 9000; a null input or a missing field leaves it empty.
 */
package com.dorrotec.qiming.alipay;

/** 支付宝结果字符串：resultStatus={9000};memo={...};result={...} */
public class PayResult {
	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus={") && item.endsWith("}"))
				resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
