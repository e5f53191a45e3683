/*
 * Parses delimited key/value text into a HashMap, trimming keys and values.
 */
package gov.calridor.exchange.client.util;

import java.util.HashMap;
import java.util.Map;

public class PropertyUtil {

	/**
	 * 解析 "key=value;key=value"
	 */
	public static Map getPropertyMap(String str) {
		return getPropertyMap(str, ";", "=");
	}

	public static Map getPropertyMap(String str, String itemSeparator, String valueSeparator) {
		Map map = new HashMap();
		// split takes a regular expression, so separators such as "|" must be escaped.
		String[] items = str.split(itemSeparator);
		for (int i = 0; i < items.length; i++) {
			int pos = items[i].indexOf(valueSeparator);
			// pos > 0 drops items with no separator and items with an empty key. For example,
			// "a=b=c" maps a to "b=c". A later duplicate key overwrites an earlier one.
			if (pos > 0) {
				map.put(items[i].substring(0, pos).trim(), items[i].substring(pos + valueSeparator.length()).trim());
			}
		}
		return map;
	}
}
