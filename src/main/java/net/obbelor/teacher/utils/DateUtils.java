package net.obbelor.teacher.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateUtils {

	/** 毫秒时间 → "yyyy-MM-dd HH:mm" */
	public static String getDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
