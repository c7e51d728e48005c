/*
 * Formats a Calendar date as lunar labels: the date is converted with LunarSolarConverter, the
 * month label comes from Config's list for that lunar year, and the day from
 * TimeDialog.getChinaDayString.
 */
package com.dorrotec.qiming.util;

import com.dorrotec.qiming.Config;
import com.dorrotec.qiming.Lunar;
import com.dorrotec.qiming.Solar;
import com.dorrotec.qiming.view.TimeDialog;

import java.util.Calendar;

public class LunarUtil {
	public static String getLunarUtil(Calendar calendar) {
		String[] s = getArrayLunarUtils(calendar);
		return s[0] + s[1] + s[2];
	}

	public static String[] getArrayLunarUtils(Calendar calendar) {
		Solar solar = new Solar();
		solar.solarYear = calendar.get(Calendar.YEAR);
		// Calendar counts months from 0, while Solar expects 1 to 12.
		solar.solarMonth = calendar.get(Calendar.MONTH) + 1;
		solar.solarDay = calendar.get(Calendar.DAY_OF_MONTH);
		Lunar lunar = LunarSolarConverter.SolarToLunar(solar);
		int pos = LunarCalendar.position(lunar.lunarYear, lunar.lunarMonth, lunar.isleap);
		// LunarCalendar.position is treated as 1-based, so pos - 1 indexes the month list, which
		// includes the leap month.
		return new String[] { lunar.lunarYear + "年", Config.getLunarMonthsForYear(lunar.lunarYear)[pos - 1],
				TimeDialog.getChinaDayString(lunar.lunarDay) };
	}
}
