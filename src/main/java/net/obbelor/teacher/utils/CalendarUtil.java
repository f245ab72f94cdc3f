/*
 * Computes the Monday and Sunday of the current or an offset week, and shifts a date by a number
 * of days, using the device clock and the default zone.
 */
package net.obbelor.teacher.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：周一到周日为一周，日期以 yyyy-MM-dd 表示。
 */
@SuppressLint("SimpleDateFormat")
public class CalendarUtil {

	private static final String DAY = "yyyy-MM-dd";

	/** 本周一 */
	public String getMondayOFWeek() {
		return getNextMonday(0);
	}

	/** monday 之后第 days 天，按 pattern 格式化 */
	public String getNextDay(String monday, int days, String pattern) {
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, the calendar keeps today's date, so the offset is counted from
			// today.
			c.setTime(new SimpleDateFormat(DAY).parse(monday));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** 相隔 weeks 周的周一 */
	public String getNextMonday(int weeks) {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; subtracting 1 and remapping Sunday to 7
		// gives Monday 1 to Sunday 7.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0)
			dayOfWeek = 7;
		// On a Wednesday (3) this adds 1 − 3 = −2 days to reach Monday; weeks = 1 adds 7 more
		// days, and weeks = −1 subtracts 7.
		c.add(Calendar.DATE, 1 - dayOfWeek + 7 * weeks);
		return new SimpleDateFormat(DAY).format(c.getTime());
	}

	/** 相隔 weeks 周的周日 */
	public String getNextSunday(int weeks) {
		return getNextDay(getNextMonday(weeks), 6, DAY);
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
