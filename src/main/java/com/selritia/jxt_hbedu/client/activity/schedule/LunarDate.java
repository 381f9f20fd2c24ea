/*
 * Converts a Gregorian day to a lunar month and day by counting whole days from a fixed base day,
 * then subtracting lunar years and months read from a packed table with one entry per year. The
 * static helpers decode one year's entry; the constructor does all the work, and toString only
 * formats the stored month, day and leap flag. The year is kept but not shown by toString.
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历，查表法，适用于 1900-01-31（农历1900年正月初一）至 2100 年底。
 * toString() 给出农历月名和日名，如 "正月初一"、"闰四月十五"。
 */
public class LunarDate
{
	/** 公历日期的中文格式，如 2024年02月10日（解析时月、日可不补零） */
	public final static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * 1900-2100 年的农历数据，每年一项：
	 * 低 4 位为闰月月份（0 为无闰月）；第 4-15 位自高到低依次为 1-12 月，1 为大月（30天）、0 为小月（29天）；
	 * 第 16 位为闰月的大小（1 为 30 天）。
	 */
	private final static int[] lunarInfo = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
		0x0d520 // 2100
	};

	private final static String[] monthNames = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private final static String[] dayTens = { "初", "十", "廿", "三" };
	private final static String[] dayUnits = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private int year;
	private int month;
	private int day;
	private boolean leap;

	/**
	 * 由公历日期（取其年月日）算出农历日期。
	 */
	public LunarDate(Calendar cal)
	{
		// 以 UTC 计天数，避开夏令时造成的非整日差
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		// Both calendars are cleared and set in UTC, so each sits at midnight and the difference
		// divides evenly by 86400000; offset 0 is the base day itself.
		int offset = (int) ((utc.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

		int y = 1900;
		int daysOfYear = yearDays(y);
		// Subtracts whole lunar years until the remainder fits inside one; the y < 2100 bound
		// keeps the index inside the table.
		while (y < 2100 && offset >= daysOfYear)
		{
			offset -= daysOfYear;
			y++;
			daysOfYear = yearDays(y);
		}
		year = y;

		int leapMonth = leapMonth(y);
		leap = false;
		int m = 1;
		while (m <= 12)
		{
			// While leap is true the month just counted is being repeated, so its length comes
			// from leapDays rather than from the month bits.
			int daysOfMonth = leap ? leapDays(y) : monthDays(y, m);
			if (offset < daysOfMonth)
				break;
			offset -= daysOfMonth;
			// Example with leap month 4: after the ordinary fourth month is subtracted, leap turns
			// true and m stays 4; the next pass subtracts the leap month and moves m on to 5.
			if (!leap && m == leapMonth)
			{
				// 闰月紧跟在同名月之后
				leap = true;
			}
			else
			{
				leap = false;
				m++;
			}
		}
		month = m;
		// offset is now zero-based within the month, so 0 becomes day 1; for example 40 days into
		// a year whose first month has 30 days ends in month 2, day 11.
		day = offset + 1;
	}

	/** 农历年的总天数 */
	private static int yearDays(int y)
	{
		// Twelve months of 29 days give 348; the loop adds one for each big-month bit from 0x8000
		// down to 0x10, twelve bits in all, and leapDays adds the leap month.
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1)
		{
			if ((lunarInfo[y - 1900] & i) != 0)
				sum += 1;
		}
		return sum + leapDays(y);
	}

	/** 闰月的天数，无闰月为 0 */
	private static int leapDays(int y)
	{
		if (leapMonth(y) != 0)
			return (lunarInfo[y - 1900] & 0x10000) != 0 ? 30 : 29;
		return 0;
	}

	/** 闰哪个月，无闰月为 0 */
	private static int leapMonth(int y)
	{
		return lunarInfo[y - 1900] & 0xf;
	}

	/** 农历某年某月（非闰月）的天数 */
	private static int monthDays(int y, int m)
	{
		// Month m tests bit 16 - m: m = 1 tests 0x8000 and m = 12 tests 0x10, the same twelve bits
		// that yearDays counts.
		return (lunarInfo[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	/** 农历日名，如 初一、十五、二十、廿三、三十 */
	public static String getChinaDayString(int day)
	{
		// Ten, twenty and thirty need their own names, and the general rule would index dayUnits
		// at 10 % 10 - 1, which is -1.
		if (day == 10)
			return "初十";
		if (day == 20)
			return "二十";
		if (day == 30)
			return "三十";
		// Example: 23 gives dayTens[2] and dayUnits[2], 廿三; 1 gives 初一; 15 gives 十五.
		return dayTens[day / 10] + dayUnits[day % 10 - 1];
	}

	@Override
	public String toString()
	{
		// month is 1-based, hence the - 1 into monthNames.
		return (leap ? "闰" : "") + monthNames[month - 1] + "月" + getChinaDayString(day);
	}
}
