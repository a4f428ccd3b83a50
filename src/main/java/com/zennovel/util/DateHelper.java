/*
 * Converts between date strings and Date objects using SimpleDateFormat patterns, with constants
 * for the patterns in use. Each method returns null instead of throwing when the input is null or
 * cannot be parsed or formatted, and logs the exception.
 */
package com.zennovel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	/**
	 * This pattern starts with a space and has no year, so text converted to it from a full
	 * pattern loses the year and the seconds.
	 */
	public static final String MM_DD_HH_MM = " MM月dd日, HH:mm";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String YYYY_MM_DD = "yyyy-MM-dd";

	/**
	 * 根据需求的格式和已有的格式将已有格式的时间字符串转为需要格式的字符串
	 * 
	 * @param oldDateText
	 * @param oldDateTextPattern
	 * @param neededDateTextPattern
	 * @return
	 */
	public static String getDateText(String oldDateText,
			String oldDateTextPattern, String neededDateTextPattern) {
		String neededDateText = null;
		Date date = null;
		if (oldDateText != null) {
			// A new formatter is built on each call, so no formatter instance is shared between
			// calls; it uses the default locale and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat(oldDateTextPattern);
			try {
				date = sdf.parse(oldDateText);
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						neededDateTextPattern);
				neededDateText = sdf2.format(date);
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
		}
		return neededDateText;
	}

	/**
	 * 根据指定格式将指定的时间字符串转换成Date对象
	 * 
	 * @param dateText
	 * @param datePattern
	 * @return
	 */
	public static Date getDateByPattern(String dateText, String datePattern) {
		Date date = null;
		if (dateText != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
			try {
				date = sdf.parse(dateText);
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
		}

		return date;
	}

	/**
	 * 根据格式将Date对象转换成对应的时间字符串
	 * 
	 * @param date
	 * @param datePattern
	 * @return
	 */
	public static String getTextByDate(Date date, String datePattern) {
		String neededDateText = null;
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
			try {
				neededDateText = sdf.format(date);
			} catch (Exception e) {
				LogFile.SaveExceptionLog(e);
			}
		}
		return neededDateText;
	}
}
