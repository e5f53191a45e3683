/*
 * Wraps the exc.dataToCurrentBOService bean, which is fetched through SessionUtil each time an
 * instance is built. throwExc delegates to that bean and prints any exception instead of
 * rethrowing it.
 */
package gov.calridor.exchange.server.datarun;

import com.foundercy.pf.util.sessionmanager.SessionUtil;

public class DataToCurrentOperation {

  private IDataToCurrent dataToCurrentService;
  IDataToCurrent iDataToCurrent = (IDataToCurrent) SessionUtil.
      getServerBean("exc.dataToCurrentBOService");

  public DataToCurrentOperation() {
  }

  public void throwExc() {
    try {
        iDataToCurrent.throwExc();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

}
