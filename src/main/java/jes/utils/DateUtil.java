/*
 * Date helpers that work on text, using the system clock and the default time zone.
 */
package jes.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具，日期均为文本
 */
public class DateUtil {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** 月、日可为一位或两位 */
	private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("yyyy-M-d");

	/** yyyy-MM-dd HH:mm:ss */
	public static String getNowTime() {
		return LocalDateTime.now().format(TIME);
	}

	/** yyyy-MM-dd */
	public static String getToday() {
		return LocalDate.now().toString();
	}

	/** day偏移days天，返回yyyy-MM-dd */
	public static String getNextOffsetDay(int days, String day) {
		// Leading and trailing spaces are trimmed, and month and day may have one or two digits.
		// The result is zero-padded ISO text, and negative days move backwards.
		return LocalDate.parse(day.trim(), DAY_IN).plusDays(days).toString();
	}
}
