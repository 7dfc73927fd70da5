package com.telbevo.niyaobra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts: the page's day as yyyy年MM月dd日, and the database's as yyyy-MM-dd.
 */
public class DateUtil {

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
	}

	public static String toDateYYYYMMDD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
