/*
 * Tests the TimeDialog opened by the opencalendar and opennewcalendar bridge calls, plus the lunar
 * helpers behind it. As the assertions pair them, getWheelDataArray holds five values: years since
 * 1900, a zero-based month index, a zero-based day index, the hour, and the calendar type, 1 for
 * solar and 2 for lunar. Wheels are moved with real touch events from drag, and days reads a day
 * wheel's length.
 */
package com.dorrotec.qiming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.dorrotec.qiming.util.LunarCalendar;
import com.dorrotec.qiming.util.LunarSolarConverter;
import com.dorrotec.qiming.view.TimeDialog;
import com.dorrotec.qiming.wheel.AbstractWheel;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class DateTest extends AppTest {
	private TimeDialog open(String... args) throws Exception {
		// One argument selects opencalendar and more select opennewcalendar; the String array is
		// passed as the varargs array itself.
		call(args.length == 1 ? "opencalendar" : "opennewcalendar", (Object[]) args);
		return (TimeDialog) ShadowDialog.getLatestDialog();
	}

	/** a finger drag of the wheel by dy pixels, slow enough not to fling */
	private void drag(AbstractWheel wheel, int dy) {
		// Sends 22 events 100 ms apart: a down, moves in 20 integer shares of dy, and an up at the
		// final position. The release is slow enough that the detector sees no fling, and the
		// wheel snaps. The 2 s idle lets the 400 ms snap finish. With 36 px rows, -45 px rounds to
		// one step up, to the next item.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, 100 + dy * Math.min(i, 20) / 20, 0));
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static int days(AbstractWheel wheel) {
		// On a cyclic wheel, -1 wraps to the last index, so that index plus one is the item count,
		// the days in the month. A day wheel that is not cyclic would clamp to 0 and report 1.
		wheel.setCurrentItem(-1);
		return wheel.getCurrentItem() + 1;
	}

	@Test
	public void solarDateSwitchedToLunarGoesBackToThePage() throws Exception {
		start();
		TimeDialog dialog = open("birth", "2020-01-25 08:30", "1");
		// 2020-01-25 08:30 as solar gives 120 years since 1900, January index 0, day index 24,
		// hour 8 and type 1; the minutes are not kept.
		assertArrayEquals(new int[] { 120, 0, 24, 8, 1 }, dialog.getWheelDataArray());
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals("javascript:SetCalendar(\"2020年1月25日 8时\",\"1\",\"birth\",\"\")", lastUrl());

		dialog = open("birth", "2020-01-25 08:30", "1");
		((RadioGroup) dialog.findViewById(R.id.radiogroup)).check(R.id.radio1);
		// Switching to lunar shows the same moment as the first day of the first lunar month, type
		// 2. The page call then gets the lunar text as its fourth argument.
		assertArrayEquals(new int[] { 120, 0, 0, 8, 2 }, dialog.getWheelDataArray());
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals("javascript:SetCalendar(\"2020年1月25日 8时\",\"2\",\"birth\",\"2020年一月初一 8时\")", lastUrl());
	}

	@Test
	public void lunarLeapMonthAndTodayOpen() throws Exception {
		start();
		TimeDialog dialog = open("birth", "2023-03-22 10:00", "2");
		// 2023-03-22 is the first day of the leap second month, which is index 2 in that year's
		// 13-entry month list (see lunarRules).
		assertArrayEquals(new int[] { 123, 2, 0, 10, 2 }, dialog.getWheelDataArray());
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals("javascript:SetCalendar(\"2023年3月22日 10时\",\"2\",\"birth\",\"2023年闰二月初一 10时\")", lastUrl());

		dialog = open("birth", "2024-01-20 10:00", "2");
		// 2024-01-20 still falls in lunar year 2023 (123), at the last of its 13 month entries
		// (index 12) and day index 9.
		assertArrayEquals(new int[] { 123, 12, 9, 10, 2 }, dialog.getWheelDataArray());

		dialog = open("x");
		// A call with only one argument opens on the current solar date and hour, type 1.
		String[] today = new SimpleDateFormat("yyyy M d H").format(new Date()).split(" ");
		int[] data = dialog.getWheelDataArray();
		assertArrayEquals(new int[] { Integer.parseInt(today[0]) - 1900, Integer.parseInt(today[1]) - 1, Integer.parseInt(today[2]) - 1,
				Integer.parseInt(today[3]), 1 }, data);
	}

	@Test
	public void draggingMonthAndYearFitsTheDays() throws Exception {
		start();
		TimeDialog dialog = open("birth", "2020-01-25 08:30", "1");
		// Dragging the month wheel up by 45 px moves from January to February 2020, which has 29
		// days; the year then moves to 2021, whose February has 28.
		drag(dialog.wheel2, -45);
		assertEquals(1, dialog.wheel2.getCurrentItem());
		assertEquals(29, days(dialog.wheel3));
		drag(dialog.wheel1, -45);
		assertEquals(121, dialog.wheel1.getCurrentItem());
		assertEquals(28, days(dialog.wheel3));

		dialog = open("birth", "2023-03-22 10:00", "2");
		// In lunar 2023, a downward drag moves from the leap second month to the ordinary second
		// month of 30 days, and dragging back up returns to the leap month of 29.
		drag(dialog.wheel2, 45);
		assertEquals(30, days(dialog.wheel3));
		drag(dialog.wheel2, -45);
		assertEquals(29, days(dialog.wheel3));
	}

	@Test
	public void lunarRules() {
		Solar solar = new Solar();
		solar.solarYear = 2023;
		solar.solarMonth = 3;
		solar.solarDay = 22;
		Lunar lunar = LunarSolarConverter.SolarToLunar(solar);
		// Solar 2023-03-22 converts to lunar 2023, month 2, day 1 with the leap flag. Converting
		// back with and without the flag gives two different solar dates, and the last day of
		// 2023's last month falls in 2024.
		assertEquals("2023 2 1 true", lunar.lunarYear + " " + lunar.lunarMonth + " " + lunar.lunarDay + " " + lunar.isleap);
		assertArrayEquals(new int[] { 2023, 3, 22 }, LunarCalendar.lunarToSolar(2023, 2, 1, true));
		assertArrayEquals(new int[] { 2023, 2, 20 }, LunarCalendar.lunarToSolar(2023, 2, 1, false));
		assertArrayEquals(new int[] { 2024, 2, 9 }, LunarCalendar.lunarToSolar(2023, 12, 30, false));
		assertEquals("闰二月", Config.getLunarMonthsForYear(2023)[2]);
		assertEquals(13, Config.getLunarMonthsForYear(2023).length);
		assertEquals(2, Config.getIndexMonth("闰二月"));
		// Here months are counted as positions in the 13-entry list, so 13 is the year's last
		// month, the one with the 30th day used above.
		assertEquals(29, LunarCalendar.daysInLunarMonth(2023, 12));
		assertEquals(30, LunarCalendar.daysInLunarMonth(2023, 13));
	}
}
