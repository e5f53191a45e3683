/*
 * Contract for one operation that moves exchange data and may throw any Exception.
 */
package gov.calridor.exchange.server.datarun;

public interface IDataToCurrent {

  public void throwExc() throws Exception;

}
