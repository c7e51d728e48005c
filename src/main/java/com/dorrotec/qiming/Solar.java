/*
 * Plain holder for a Gregorian date; LunarUtil fills the month counting from 1.
 */
package com.dorrotec.qiming;

public class Solar {
	public int solarYear, solarMonth, solarDay;
}
