/*
 * Plain holder for one phone number, read by ContactsTool.insertContacts.
 */
package com.dorrotec.qiming;

public class NumberInfo {
	public int id;
	public String numberString;
}
