/*
 * Adapts a locally created TransitManagerBO to the operation interface used by the transit manager
 * UI, forwarding start, stop, parameter saving, parameter loading and status queries to it. The
 * manager is created once in the constructor and shared by every later call; start and stop print
 * failures to standard output instead of throwing.
 */
package gov.calridor.exchange.systemmanager.socket.ui.local;

import gov.calridor.exchange.systemmanager.socket.ibs.ITransitManager;
import gov.calridor.exchange.systemmanager.socket.service.ResponseInfo;
import gov.calridor.exchange.systemmanager.socket.service.TransitManagerBO;
import gov.calridor.exchange.systemmanager.socket.ui.AbstractTransitManagerOperation;

import java.io.IOException;

public class LocalTransitManagerOperation implements AbstractTransitManagerOperation {
    private ITransitManager iTransitManager;

    public LocalTransitManagerOperation() {
        // getTransitManager builds a new instance on each call, so only the one stored here is
        // used by the other methods.
        this.iTransitManager = this.getTransitManager();
    }

    public void start() {
        try {
            iTransitManager.start();
        } catch (IOException ex) {
            System.out.println("界面业务类加载start方法时报错："+ex.getMessage());
        }
    }

    public void stop() {
        try {
            iTransitManager.stop();
        } catch (Exception ex) {
            System.out.println("界面业务类加载end方法时报错："+ex.getMessage());
        }
    }

    public boolean setPara(String maxThreads, String minThreads, String waitTimes,
                           String port) {
        return iTransitManager.setPara( maxThreads,  minThreads,
                            waitTimes,  port);
    }

    public ResponseInfo loadPara() {
        return iTransitManager.loadPara();
    }

    public ITransitManager getTransitManager() {
        return new TransitManagerBO();
    }

    public int getServerStatus() {
        return iTransitManager.getServerStatus();
    }
}
