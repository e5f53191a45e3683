/*
 * Global mutable static settings that any code may read or overwrite.
 */
package gov.calridor.exchange.client.bs;

/**
 * 连接交换中心的客户端配置
 */
public class ClientConfig {

	public static String UserName;

	public static String UserPassword;

	public static String AppCode;
}
