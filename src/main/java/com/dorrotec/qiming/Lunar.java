/*
 * Plain holder for a lunar date; isleap marks a date that falls in the year's leap month.
 */
package com.dorrotec.qiming;

public class Lunar {
	public int lunarYear, lunarMonth, lunarDay;
	public boolean isleap;
}
