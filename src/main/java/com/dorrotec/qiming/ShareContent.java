/*
 * Plain holder for share data: title, text, link and two image URLs.
 */
package com.dorrotec.qiming;

public class ShareContent {
	public String title;
	public String text;
	public String url;
	public String image_url;
	public String big_image;
}
