/*
 * Date and time helpers: age delegates to SecondGetData, week-end dates and month lengths use
 * Calendar, and hour and minute split a seconds-of-day count.
 */
package com.norsano.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	public static int getAge(String birthday) {
		return SecondGetData.getAge(birthday);
	}

	/**
	 * 服务器按周统计的记录以该周第一天为时间, 返回该周最后一天 "yyyy-MM-dd".
	 */
	public static String getWeekendTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			// Only the first ten characters, the date part, are parsed, so a full "2024-05-06
			// 00:00:00" also works; an unparseable date is returned unchanged.
			calendar.setTime(format.parse(time.substring(0, 10)));
		} catch (ParseException e) {
			return time;
		}
		// Adding 6 days gives the week's last day: 2024-05-06 becomes 2024-05-12, with Calendar
		// rolling over month and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		return format.format(calendar.getTime());
	}

	public static String getTimeByDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 当天零点起的秒数中的小时 */
	public static int getHour(int seconds) {
		return seconds / 3600;
	}

	public static int getMinute(int seconds) {
		// The remainder drops whole hours first: 3725 seconds leaves 125, which gives 2 minutes.
		return seconds % 3600 / 60;
	}

	/** 某年某月的天数 */
	public static int getDayNum(String year, String month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() drops the current time fields; Calendar months are 0-based, so "2" becomes index
		// 1, February.
		calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
