/*
 * Server-issued order fields that WechatPay copies into its PayReq.
 */
package com.dorrotec.qiming.pay;

public class WechatPayBean {
	public String partnerid;
	public String prepay_id;
	public String noncestr;
	public String timestamp;
	public String sign;
	public String spbill_create_ip;
}
