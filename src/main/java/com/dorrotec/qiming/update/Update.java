/*
 * Carries one update description (download address, title, text, force flag and expected MD5) from
 * UpdateUtil to UpdateDialog. Most fields are public and are set directly.
 */
package com.dorrotec.qiming.update;

import java.io.Serializable;

public class Update implements Serializable {
	public String autoup;
	private String versionname;
	public String versioncode;
	public String downurl;
	public String title;
	public String text;
	public String sign;
	
	/**
	 * Returns -1 when versioncode is null or is not a decimal integer. For example, "12a" yields
	 * -1.
	 */
	public int getVersioncode() {
		int vcode=-1;
		try {
			vcode=Integer.parseInt(versioncode);
		} catch (Exception e) {
			
		}
		
		return vcode;
	}
	
	public String getVersionname() {
		return versionname;
	}


	public String getDownurl() {
		return downurl;
	}

	
	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
	
	public String getAutoup() {
		return autoup;
	}

	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
}
