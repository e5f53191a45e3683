/*
 * Runs a socket server whose settings come from a properties file at the filesystem root. start
 * reads those settings through loadPara, or uses a fresh ResponseInfo when loadPara returns null,
 * then builds a ThreadPool, binds a ServerSocket and starts a listener thread. The listener
 * accepts each connection and hands it to the pool as a TransitTask. stop clears the listen flag
 * and closes the socket, which ends the listener's blocked accept, while setPara rewrites the file
 * that the next loadPara and start read.
 */
package gov.calridor.exchange.systemmanager.socket.service;

import gov.calridor.exchange.systemmanager.socket.ibs.ITransitManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TransitManagerBO implements ITransitManager {

	private Thread listenThread = null;

	private ServerSocket server = null;

	/**
	 * Written by the listener thread on every accept, so it holds only the most recent connection.
	 */
	private Socket client = null;

	private ThreadPool threadpool = null;

	/**
	 * Checked before each accept, but since accept blocks, the loop normally ends through the
	 * exception raised when stop closes the server.
	 */
	private boolean listenThreadEnabled = true;

	/**
	 * Fallback values that loadPara uses for any key missing from the file.
	 */
	public static final int DEFAULT_MIN_THREADS = 5;

	public static final int DEFAULT_MAX_THREADS = 105;

	public static final int DEFAULT_WAIT_TIME = 1005;

	public static final int DEFAULT_PORT = 5678;

	/**
	 * Key names shared by setPara when writing and loadPara when reading, so both must stay
	 * identical.
	 */
	public static final String ADEFAULT_MIN_THREADS = "DEFAULT_MIN_THREADS";

	public static final String ADEFAULT_MAX_THREADS = "DEFAULT_MAX_THREADS";

	public static final String ADEFAULT_WAIT_TIME = "DEFAULT_WAIT_TIME";

	public static final String ADEFAULT_PORT = "DEFAULT_PORT";

	/**
	 * Opened as "/" plus this name, which is a path at the filesystem root rather than a classpath
	 * resource.
	 */
	private static final String ExchangeConfigureProperty = "ExchangeConfigureProperty.properties";

	private static Logger log = Logger.getLogger(TransitManagerBO.class);

	/**
	 * These initial values are overwritten on every successful loadPara.
	 */
	private int min_threads = 3;

	private int max_threads = 100;

	private int wait_time = 1000;

	private int port = DEFAULT_PORT;

	/*
	 * 初始化程序时，将交易中心通讯若服务启动，读取配置文件
	 */
	public void start() throws IOException {
		// loadPara returns null when the file is missing or cannot be loaded, but a non-numeric
		// value makes its parseInt throw an unchecked NumberFormatException out of start.
		ResponseInfo responseInfo = this.loadPara();// 读取配置文件
		if (responseInfo == null)
			responseInfo = new ResponseInfo();// 尚未保存参数时用默认参数
		int maxThreads = responseInfo.getMax_threads();
		int minThreads = responseInfo.getMin_threads();
		int waitTimes = responseInfo.getWait_time();
		int ports = responseInfo.getPort();

		// 初始化线程池
		threadpool = new ThreadPool(minThreads, maxThreads, waitTimes);
		// If binding the port fails, start logs the error and returns normally, so callers get no
		// exception and getServerStatus reports 0.
		try {
			server = new ServerSocket(ports);
		} catch (IOException e) {
			log.error("建立交换中心SOCKET服务时报错：" + e.getMessage());
			return;
		}
		log.info("交换中心SOCKET服务已启动...");
		listenThreadEnabled = true;
		listenThread = new Thread((new Runnable() {
			public void run() {
				while (listenThreadEnabled) {
					Runnable runnable = null;
					try {
						// Blocks until a client connects; closing the server from stop makes this
						// throw, which reaches the return below.
						client = server.accept();
						runnable = new TransitTask(client);
					} catch (IOException e) {
						log.error("交换中心server连接被关闭：" + e.getMessage());
						// Any accept failure ends the listener for good, and only a new start call
						// opens another server.
						return;
					}
					log.info("客户端正在连接...");
					// The task runs on a pool thread, so the listener can go straight back to
					// accept.
					threadpool.addTask(runnable);
				}
			}
		}));
		listenThread.start();
	}

	/*
	 * 当线程池中各连接空闲时，关闭所有线程，关闭socket服务。
	 */
	public void stop() throws Exception {
		// Clearing the flag before closing means the listener will not loop again after its accept
		// is interrupted.
		listenThreadEnabled = false;
		if (server != null)
			server.close();
		if (threadpool != null)
			threadpool.setMinSize(0);
		listenThread = null;
		threadpool = null;
		server = null;
		log.info("交换中心服务关闭成功！！！");
	}

	public int getServerStatus() {
		// Reports 0 when start was never called, bind failed, stop ran, or the socket is closed,
		// and 1 otherwise.
		return server == null ? 0 : server.isClosed() ? 0 : 1;
	}

	/*
	 * 参数设置的时候配置文件的设置 DEFAULT_MIN_THREADS ; 初始线程池中的默认线程数目
	 * 
	 * DEFAULT_MAX_THREADS; 线程池中的最大线程数目
	 * 
	 * DEFAULT_WAIT_TIME; 每个线程的存活时间
	 * 
	 * DEFAULT_PORT; 开启SOCKET通讯端口
	 */
	public boolean setPara(String maxThreads, String minThreads,
			String waitTimes, String port) {
		BufferedWriter bufferedWriter = null;
		// The second FileWriter argument is false, so each call truncates the file instead of
		// appending.
		File file = new File("/" + ExchangeConfigureProperty);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				log.error("创建本地文件失败：" + e.getMessage());
				return false;
			}
		}
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(file, false));
		} catch (IOException e2) {
			log.error("将File包装成BufferWriter时报错：" + e2.getMessage());
			return false;
		}
		try {
			// Values are written as given, without checks, so setPara("100","5","1000","5678")
			// writes DEFAULT_MIN_THREADS=5, DEFAULT_MAX_THREADS=100, DEFAULT_WAIT_TIME=1000 and
			// DEFAULT_PORT=5678, each on its own line.
			bufferedWriter.write(ADEFAULT_MIN_THREADS + "=" + minThreads);
			bufferedWriter.newLine();
			bufferedWriter.write(ADEFAULT_MAX_THREADS + "=" + maxThreads);
			bufferedWriter.newLine();
			bufferedWriter.write(ADEFAULT_WAIT_TIME + "=" + waitTimes);
			bufferedWriter.newLine();
			bufferedWriter.write(ADEFAULT_PORT + "=" + port);
			bufferedWriter.newLine();
			bufferedWriter.flush();
			file = null;
			if (bufferedWriter != null)
				bufferedWriter.close();
		} catch (IOException e1) {
			log.error("向文件里写入数据时报错：" + e1.getMessage());
			try {
				bufferedWriter.close();
			} catch (IOException e) {
				// 写入已失败，关闭失败不另作处理
			}
			return false;
		}
		return true;
	}

	/*
	 * 读取配置文件，将配置文件设置到responseInfo中，传送到界面
	 */
	public ResponseInfo loadPara() {
		Properties properties = new Properties();
		FileInputStream fileInputStream = null;
		try {
			// A missing file returns null before any field changes.
			fileInputStream = new FileInputStream("/" + ExchangeConfigureProperty);
		} catch (FileNotFoundException e) {
			log.error("没有找到文件" + e.getMessage());
			return null;
		}
		try {
			properties.load(fileInputStream);
		} catch (IOException e) {
			log.error("加载文件流失败" + e.getMessage());
			return null;
		} finally {
			try {
				fileInputStream.close();
			} catch (IOException e) {
				// 关闭失败不影响已读取的配置
			}
		}
		String minThreads = properties.getProperty(ADEFAULT_MIN_THREADS);
		String maxThreads = properties.getProperty(ADEFAULT_MAX_THREADS);
		String waitTimes = properties.getProperty(ADEFAULT_WAIT_TIME);
		String ports = properties.getProperty(ADEFAULT_PORT);
		// Each key falls back on its own, so a file holding only DEFAULT_PORT=9000 yields min 5,
		// max 105, wait 1005 and port 9000.
		if (minThreads != null)
			min_threads = Integer.parseInt(minThreads);
		else
			min_threads = DEFAULT_MIN_THREADS;
		if (maxThreads != null)
			max_threads = Integer.parseInt(maxThreads);
		else
			max_threads = DEFAULT_MAX_THREADS;
		if (waitTimes != null)
			wait_time = Integer.parseInt(waitTimes);
		else
			wait_time = DEFAULT_WAIT_TIME;
		if (ports != null)
			port = Integer.parseInt(ports);
		else
			port = DEFAULT_PORT;
		// The same values are also kept in the instance fields above.
		ResponseInfo responseInfo = new ResponseInfo();
		responseInfo.setMin_threads(min_threads);
		responseInfo.setMax_threads(max_threads);
		responseInfo.setWait_time(wait_time);
		responseInfo.setPort(port);
		return responseInfo;
	}

	/**
	 * Test run that starts the server, waits one second and stops it.
	 */
	public static void main(String[] args) {
		TransitManagerBO transitManagerBO = new TransitManagerBO();
		try {
			transitManagerBO.start();
		} catch (IOException e) {
			System.out.println("启动失败");
			e.printStackTrace();
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			transitManagerBO.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
