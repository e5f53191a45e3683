/*
 * Formats the current time after rewriting YYYY to yyyy and DD to dd, so they mean calendar year
 * and day of month.
 */
package gov.calridor.exchange.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

	/**
	 * 按格式取当前时间, 格式如 "YYYY-MM-DD HH:mm:ss"
	 */
	public static String getDateTime(String pattern) {
		return new SimpleDateFormat(pattern.replace("YYYY", "yyyy").replace("DD", "dd")).format(new Date());
	}
}
