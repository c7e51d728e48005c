/*
 * WeChat profile fields that LoginUtil copies from the userinfo response.
 */
package com.dorrotec.qiming;

public class UserInfo {
	public String openid;
	public String nickname;
	public String sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
}
