/*
 * Servlet whose init creates a DataToCurrent and calls its start method, then prints a start
 * message.
 */
package gov.calridor.exchange.server.datarun;

import javax.servlet.http.HttpServlet;

public class DataExchangeRightThread
    extends HttpServlet {
  public DataExchangeRightThread() {
  }

  public void init() {
    DataToCurrent dataToCurrent = new DataToCurrent();
    dataToCurrent.start();
    System.out.println("Thread start-------");
  }
}
