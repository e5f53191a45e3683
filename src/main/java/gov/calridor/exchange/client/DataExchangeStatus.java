package gov.calridor.exchange.client;

/**
 * 交易状态: 0未下载 1已下载 2交易成功 3交易失败 4交易成功关闭 5交易失败关闭
 */
public class DataExchangeStatus {

	public static final int CONST_STATUS_UNDOWNLOAD = 0;

	public static final int CONST_STATUS_CLOSESUCESS = 4;

	public static final int CONST_STATUS_CLOSEFAIL = 5;
}
