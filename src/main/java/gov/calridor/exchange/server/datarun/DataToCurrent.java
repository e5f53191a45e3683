/*
 * Background thread that calls throwExc, sleeps 60 seconds and repeats. An interrupt during the
 * sleep ends the loop and the thread.
 */
package gov.calridor.exchange.server.datarun;

/**
 * 每分钟把接收到的数据转到当前交换表
 */
public class DataToCurrent extends Thread {

  private long time = 60000;

  public void run() {
    DataToCurrentOperation operation = new DataToCurrentOperation();
    for (; ; ) {
      operation.throwExc();
      try {
        Thread.sleep(time);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }
}
