/*
 * Converts a Gregorian date to a lunar one by counting whole days from the 1900 epoch below, then
 * stepping through lunar months with LunarCalendar's month lengths and month counts until the
 * remaining days fit inside one month.
 */
package com.dorrotec.qiming.util;

import com.dorrotec.qiming.Lunar;
import com.dorrotec.qiming.Solar;

public class LunarSolarConverter {
	public static Lunar SolarToLunar(Solar solar) {
		// 距公历1900-01-31(农历1900年正月初一)的天数, 更早的日期按该日处理
		long ms = LunarCalendar.solar(solar.solarYear, solar.solarMonth, solar.solarDay).getTimeInMillis()
				- LunarCalendar.solar(1900, 1, 31).getTimeInMillis();
		int off = (int) Math.max(0, ms / 86400000), y = 1900, p = 1, n;
		// p counts month positions in the year, with a leap month taking its own position.
		while (off >= (n = LunarCalendar.daysInLunarMonth(y, p))) {
			off -= n;
			if (++p > LunarCalendar.months(y)) {
				p = 1;
				y++;
			}
		}
		int lm = LunarCalendar.leapMonth(y);
		Lunar lunar = new Lunar();
		lunar.lunarYear = y;
		// With leap month lm = 4, p = 5 is the leap fourth month and p = 6 is the ordinary fifth,
		// so positions after lm drop by one.
		lunar.isleap = lm > 0 && p == lm + 1;
		lunar.lunarMonth = lm > 0 && p > lm ? p - 1 : p;
		lunar.lunarDay = off + 1;
		return lunar;
	}
}
