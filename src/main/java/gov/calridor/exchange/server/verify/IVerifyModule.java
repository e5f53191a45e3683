/*
 * Single verification hook: a normal return means the file at path passed.
 */
package gov.calridor.exchange.server.verify;

/**
 * 校验模块: 校验不通过时抛出异常
 */
public interface IVerifyModule {

	void verify(String dataType, int setYear, String path) throws Exception;
}
