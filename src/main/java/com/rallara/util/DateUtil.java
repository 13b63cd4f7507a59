/*
 * Formats the current date and time shifted by a whole number of days.
 */
package com.rallara.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
	/**
	 * @param day 相对今天的天数，0为今天
	 * @param pattern 日期格式，如 "yyyy-MM-dd"
	 */
	public static String getFormatTime(int day, String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over months and years: 1 on a month's last day gives the
		// first of the next month, and negative days go back. The default time zone and locale
		// apply.
		calendar.add(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}
}
