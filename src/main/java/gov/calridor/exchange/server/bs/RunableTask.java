/*
 * Runnable that passes one uploaded file, its route data, the send path, the send adapter and a
 * newly generated random UUID to saveData on the data exchange object. The route's task name is
 * passed as well. The setters for these collaborators must be called before run, which reads them
 * without checks. An ExchangeException is logged with the file path and swallowed, so the thread
 * ends normally; runtime exceptions still propagate.
 */
package gov.calridor.exchange.server.bs;

import gov.calridor.exchange.server.base.ExchangeException;
import gov.calridor.exchange.server.base.ReceiveAdapter;
import gov.calridor.exchange.server.base.SendAdapter;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.doomdark.uuid.UUIDGenerator;

/**
 * 交换任务: 接收适配器收到的文件交给业务对象保存, 副本存放在任务的发送目录
 */
public class RunableTask implements Runnable {

	private static Logger log = Logger.getLogger(RunableTask.class);

	/**
	 * Only stored and returned through its accessors.
	 */
	private List receiveAdapterList;

	private ReceiveAdapter activeReceiveAdapter;

	private SendAdapter sendAdapter;

	private String sendPath;

	private IDataExchange dataExchangeBO;

	private File uploadedFile;

	private DataRouteInfo dataRouteInfo;

	public void run() {
		try {
			// Each run generates its own UUID, so two runs of one task pass different ids.
			dataExchangeBO.saveData(dataRouteInfo, uploadedFile, sendPath,
					UUIDGenerator.getInstance().generateRandomBasedUUID().toString(), dataRouteInfo.getTaskName(), null,
					sendAdapter);
		} catch (ExchangeException e) {
			log.error("保存交换数据" + uploadedFile + "出错", e);
		}
	}

	public List getReceiveAdapterList() {
		return receiveAdapterList;
	}

	public void setReceiveAdapterList(List receiveAdapterList) {
		this.receiveAdapterList = receiveAdapterList;
	}

	public void setActiveReceiveAdapter(ReceiveAdapter activeReceiveAdapter) {
		this.activeReceiveAdapter = activeReceiveAdapter;
	}

	public void setSendAdapter(SendAdapter sendAdapter) {
		this.sendAdapter = sendAdapter;
	}

	public void setSendPath(String sendPath) {
		this.sendPath = sendPath;
	}

	public void setDataExchangeBO(IDataExchange dataExchangeBO) {
		this.dataExchangeBO = dataExchangeBO;
	}

	public void setUploadedFile(String uploadedFile) {
		// Stores the path as a File without checking that it exists.
		this.uploadedFile = new File(uploadedFile);
	}

	public void setDataRouteInfo(DataRouteInfo dataRouteInfo) {
		this.dataRouteInfo = dataRouteInfo;
	}
}
