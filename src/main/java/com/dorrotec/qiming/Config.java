/*
 * Builds the label arrays for the date pickers: solar years, months, days and hours as numbers
 * with a suffix, and lunar days and months through TimeDialog.getChinaDayString. Lunar month lists
 * follow LunarCalendar.leapMonth for each year, and getIndexMonth maps a month label back to its
 * number.
 */
package com.dorrotec.qiming;

import com.dorrotec.qiming.util.LunarCalendar;
import com.dorrotec.qiming.view.TimeDialog;

import java.util.Arrays;

public class Config {
	// from, from+1, ... 共 n 个, 加后缀
	private static String[] labels(int from, int n, String suffix) {
		String[] s = new String[n];
		for (int i = 0; i < n; i++)
			s[i] = (from + i) + suffix;
		return s;
	}

	public static String[] getYears() {
		// 201 labels starting at 1900, so the last one is 2100.
		return labels(1900, 201, "年");
	}

	public static String[] getMonths() {
		return labels(1, 12, "月");
	}

	public static String[] get28Days() {
		return labels(1, 28, "日");
	}

	public static String[] get29Days() {
		return labels(1, 29, "日");
	}

	public static String[] get30Days() {
		return labels(1, 30, "日");
	}

	public static String[] get31Days() {
		return labels(1, 31, "日");
	}

	public static String[] getHours() {
		return labels(0, 24, "时");
	}

	public static String[] getLunarDay() {
		String[] s = new String[30];
		for (int i = 0; i < 30; i++)
			s[i] = TimeDialog.getChinaDayString(i + 1);
		return s;
	}

	public static String[] getLunar29Day() {
		return Arrays.copyOf(getLunarDay(), 29);
	}

	// "一月".."十二月": 初一..初十 去掉"初", 十一/十二 原样
	private static String monthName(int m) {
		String s = TimeDialog.getChinaDayString(m);
		return (m > 10 ? s : s.substring(1)) + "月";
	}

	public static String[] getLunarMonthsForYear(int year) {
		// A leap month lm > 0 adds a thirteenth label right after month lm, so for lm = 4 the list
		// runs fourth, leap fourth, fifth, and every later month moves up one index.
		int lm = LunarCalendar.leapMonth(year), i = 0;
		String[] s = new String[lm > 0 ? 13 : 12];
		for (int m = 1; m <= 12; m++) {
			s[i++] = monthName(m);
			if (m == lm)
				s[i++] = "闰" + monthName(m);
		}
		return s;
	}

	public static int getIndexMonth(String label) {
		// The leap marker is stripped first, so a leap month maps to the same number as its
		// ordinary month; a label that matches nothing gives 0.
		label = label.replace("闰", "");
		for (int m = 1; m <= 12; m++)
			if (monthName(m).equals(label))
				return m;
		return 0;
	}
}
