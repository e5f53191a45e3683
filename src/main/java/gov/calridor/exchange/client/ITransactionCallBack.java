/*
 * One-method callback that receives a CallBackInfo and may throw any exception.
 */
package gov.calridor.exchange.client;

/**
 * 业务系统的交易状态回调处理器, 类名随上传文件一起登记(callBackClassName)
 */
public interface ITransactionCallBack {

	void handle(CallBackInfo info) throws Exception;
}
