/*
 * Returns the log4j logger named ExchangeFileLogger on every call.
 */
package gov.calridor.exchange.client.util;

import org.apache.log4j.Logger;

/**
 * 文件交换日志
 */
public class ExchangeFileLogger {

	public static Logger getExchangeFileLogger() {
		return Logger.getLogger("ExchangeFileLogger");
	}
}
