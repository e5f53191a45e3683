/*
 * Background thread that, once per interval, asks the exchange server through DataExchangeManager
 * for business-status records and dispatches each record to a callback handler. For each record it
 * reads fields from the XMLData map and creates the class named in class_name by reflection. It
 * then passes a CallBackInfo to that object's handle method and closes the exchange transaction.
 * Connection details and credentials come from instance fields. The user name, password and app
 * setters also copy their values into static ClientConfig fields, which all instances share.
 */
package gov.calridor.exchange.server.datarun;

import com.foundercy.pf.util.XMLData;

import gov.calridor.exchange.client.CallBackInfo;
import gov.calridor.exchange.client.DataExchangeManager;
import gov.calridor.exchange.client.ITransactionCallBack;
import gov.calridor.exchange.client.bs.ClientConfig;

import java.util.List;

/**
 * <p>Title: 启动回调业务处理线程</p>
 */
public class StartCallBackThread extends Thread {
    /** 两次回调处理之间的间隔(ms)*/
    private long time = 60000;

    /**需要回调业务状态对应的数据年度*/
    int setYear = 2007;
    /**交换IP*/
    String exchangeIP = "192.168.0.24";
    /**交换PORT*/
    int exchangePort = 7009;
    /**连接交换的用户名*/
    String userName = "000";
    /**对应的用户名密码*/
    String UserPassword = "PASSWORD_PLACEHOLDER";
    /**连接交换注册APP*/
    String sysApp = "001";

    public StartCallBackThread() {
    }

    /**
     * Loops until interrupted. An interrupt during sleep ends the thread; one that arrives during
     * callBackHandle leaves the interrupt flag set, so the next sleep throws at once and run
     * returns.
     */
    public void run() {
        for (; ; ) {
            callBackHandle();
            try {
                // With time at 60000, the thread waits one minute after each pass ends, so passes
                // start one minute plus processing time apart.
                Thread.sleep(time);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    /**处理业务状态回调*/
    public void callBackHandle() {
        // A new manager is built on each pass, so changes made through the exchangeIP or
        // exchangePort setters take effect on the next pass.
        DataExchangeManager dem=new DataExchangeManager(exchangeIP,exchangePort);
        try {
            // Queries with the field setYear and the status string "2,3" as written. If this call
            // fails, control jumps to the outer catch and the pass is abandoned.
            List list = dem.findBusinessStatus(userName,UserPassword,this.setYear,
                                          "2,3");
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                try {
                    String fileName = "";
                    String bussinessId = "";
                    // This local shadows the field, so each record's own set_year (0 when absent)
                    // is used for the callback and the close call.
                    int setYear = 0;
                    String dataType = "";
                    String businessStatus= "";
                    String businessRemark= "";
                    String className = "";
                    XMLData xmlData = (XMLData) list.get(i);
                    if (xmlData.get("data_url") != null) {
                        fileName=xmlData.get("data_url").toString();
                    }
                    if (xmlData.get("business_id") != null) {
                        bussinessId = xmlData.get("business_id").toString();
                    }
                    if (xmlData.get("set_year") != null) {
                        // A non-numeric set_year throws NumberFormatException, which the inner
                        // catch prints before the loop moves to the next record.
                        setYear = Integer.parseInt(xmlData.get("set_year").toString().trim());
                    }
                    if (xmlData.get("data_type_code") != null) {
                        dataType = xmlData.get("data_type_code").toString().trim();
                    }
                    if (xmlData.get("business_status") != null) {
                        businessStatus = xmlData.get("business_status").toString();
                    }
                    if (xmlData.get("business_remark") != null) {
                        businessRemark = xmlData.get("business_remark").toString();
                    }
                    if (xmlData.get("class_name") != null) {
                        className = xmlData.get("class_name").toString().trim();
                    }
                    // A missing class_name leaves className empty, and Class.forName then throws,
                    // so the record is skipped and not closed.
                    Class cl = Class.forName(className);
                    // The named class needs an accessible no-argument constructor and must
                    // implement ITransactionCallBack; otherwise an exception skips the record.
                    ITransactionCallBack callBack = (ITransactionCallBack) cl.newInstance();
                    CallBackInfo callBackInfo = new CallBackInfo(fileName, bussinessId, setYear, dataType, businessStatus, businessRemark, className);
                    // The closeTransaction call below runs only when handle returns normally, so a
                    // handler that throws leaves the transaction unclosed in this pass.
                    callBack.handle(callBackInfo);
                    /**回调处理完成后关闭对应的交换事务*/
                    dem.closeTransaction(getUserName(), getUserPassword(), bussinessId, dataType, setYear);
                }
                catch (Exception e) {
                    // Per-record catch: one bad record is printed and the loop carries on with the
                    // rest.
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            // Reached when the query itself fails. The pass ends, and run tries again after the
            // next sleep.
            e.printStackTrace();
        }
    }

  public static void main(String[] args) {
      DataToCurrent dataToCurrent = new DataToCurrent();
      dataToCurrent.start();
  }

    public int getSetYear() {
        return setYear;
    }

    /**
     * Changes only the year sent in the status query; each record's callback still uses that
     * record's own set_year.
     */
    public void setSetYear(int setYear) {
        this.setYear = setYear;
    }

    public String getExchangeIP() {
        return exchangeIP;
    }

    public void setExchangeIP(String exchangeIP) {
        this.exchangeIP = exchangeIP;
    }

    public int getExchangePort() {
        return exchangePort;
    }

    public void setExchangePort(int exchangePort) {
        this.exchangePort = exchangePort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        // Also writes the static ClientConfig.UserName, so among all instances the last setter
        // call sets that value.
        ClientConfig.UserName = userName;
    }

    public String getUserPassword() {
        return UserPassword;
    }

    public void setUserPassword(String userPassword) {
        UserPassword = userPassword;
        // Also updates the shared static ClientConfig.UserPassword.
        ClientConfig.UserPassword = userPassword;
    }

    public String getSysApp() {
        return sysApp;
    }

    public void setSysApp(String sysApp) {
        this.sysApp = sysApp;
        // Also updates the shared static ClientConfig.AppCode.
        ClientConfig.AppCode = sysApp;
    }

}
