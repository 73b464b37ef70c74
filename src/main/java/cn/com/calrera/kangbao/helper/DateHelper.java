/*
 * Converts between Date and text with the fixed patterns yyyy-MM-dd and dd. parse prints the error
 * and returns null instead of throwing when the text doesn't fit, such as text written with
 * slashes.
 */
package cn.com.calrera.kangbao.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Keeps only the two-digit day of month; day 5 gives "05".
	 */
	private static SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
	
	public static String format(Date date) {
		return sdf.format(date);
	}
	
	public static String formatDD(Date date) {
		return sdf1.format(date);
	}
	
	public static Date parse(String date) {
		Date dt = null;
		try {
			dt = sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dt;
	}
}
