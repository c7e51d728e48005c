/*
 * Share fields read by ShareUtil.shareData, which passes pic as the image URL.
 */
package com.dorrotec.qiming.util;

public class ShareJsonInfo {
	public String title;
	public String text;
	public String pic;
	public String url;
}
