/*
 * Relays one request from a connected client socket to a second server and carries the reply back.
 * run reads a RequireInfo from the client through an abstract method and opens a socket to the IP
 * and port it names. It then writes the transit bytes there, reads the reply and writes that reply
 * back to the client. Subclasses supply the four abstract read and write steps, and so decide the
 * wire format. A null RequireInfo, a failed connection, a false write result or a null reply skips
 * the remaining steps, and on normal return run closes both sockets and their streams.
 */
package gov.calridor.exchange.systemmanager.socket.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public abstract class AbstactTransitTask implements Runnable {

	/**
	 * ip地址所占的长度
	 */
	public static final int DEFAULT_IP_LENGTH = 256;
	
	private static Logger log = Logger.getLogger(AbstactTransitTask.class);
	/**
	 * The client connection given at construction. run and getRomoteAddress both read it.
	 */
	private Socket enterpriseSocket;
	/**
	 * Set by run only after a RequireInfo has been read. It stays null otherwise, which
	 * releaseSocket accepts.
	 */
	private Socket bankSocket;

	/**
	 * 构造函数,创建AbstactTransitTask类的执行实例。
	 * 
	 * @param enterpriseSocket
	 *            企业客户端Socket对象。
	 */
	public AbstactTransitTask(Socket enterpriseSocket) {
		super();
		this.enterpriseSocket = enterpriseSocket;
	}

	public void run() {
		// Stream lookup failures are only printed, so these streams may be null. They are passed
		// to the abstract readers and writers without a check.
		InputStream enterpriseIn = initEnterpriseInput(enterpriseSocket);
		OutputStream enterpriseOut = initEnterpriseOutput(enterpriseSocket);

		InputStream bankIn = null;
		OutputStream bankOut = null;

		String ip = null;
		int port = 0;
		log.info("开始读取客户端"	+ 	getRomoteAddress()+	"的请求转发信息...");
		// A null RequireInfo ends the relay at once, and the client is then closed without any
		// reply.
		RequireInfo requireInfo = readRequireInfoFromEnterprise(enterpriseIn);
		if (null != requireInfo){
			byte [] transitData = requireInfo.getTransitData();
			log.info("接收到单位客户端请求信息："+new String(transitData));
			log.info("正在创建到银行SOCKET的连接...");
			ip = requireInfo.getIp();
			port = requireInfo.getPort();
			// createBankSocket returns null instead of throwing, so a bad host or port also ends
			// the relay without sending the client anything.
			bankSocket = createBankSocket(ip, port);
			if (null != bankSocket) {
				log.info("成功连接银行SOCKET服务器" + "(IP:" + ip + " PORT:" + port
						+ ")");
				bankOut = initBankOutput(bankSocket);
				bankIn = initBankInput(bankSocket);
				boolean writeRequireDataOk = writeRequireDataToBankOutput(bankOut,
						requireInfo.getTransitData());
				if (writeRequireDataOk) {
					log.info("成功发送信息,等待返回信息:"
							+ new String(transitData));
					
					log.info("正在接收返回信息...");
					byte[] responseData = readResponseDataFromBankInput(bankIn);
					// The server side is released as soon as its reply is read, so that connection
					// is not held open while the client is written to.
					releaseSocket(bankSocket, bankOut, bankIn);
					if (null != responseData) {
						// This is the byte count of the reply. It is logged as both the expected
						// count and the received count.
						String responseDataLen = new Integer(responseData.length)
								.toString();
						
						log.info("应接收字符串数 " + responseDataLen
								+ ",已接收字符串数 " + responseDataLen + " ："
								+ new String(responseData));
						log.info("成功接收返回信息：" + new String(responseData));
						releaseSocket(bankSocket, bankOut, bankIn);
						// A false result only skips the success log. The sockets are closed below
						// either way.
						boolean writeResponseDataOk = writeResponseDataToEnterpriseOutput(
								enterpriseOut, responseData);
						if (writeResponseDataOk) {
							log.info("成功发送数据给客户端");
						}
					}
					
					
				}
				
				
			}

		}
		// Reached on every normal return from the branches above. releaseSocket skips null
		// arguments, so this works whether or not a server connection was made.
		releaseSocket(bankSocket, bankOut, bankIn);
		releaseSocket(enterpriseSocket, enterpriseOut, enterpriseIn);
		log.info("与Socket服务器连接正常断开。");
		// The client socket is already closed here, but getInetAddress still returns the address
		// it was connected to, so the log line keeps the real IP.
		log.info("客户端 " + getRomoteAddress() + "已经断开");
	}

	/**
	 * 获取客户端的IP地址
	 * 
	 * @return
	 */
	public String getRomoteAddress() {
		// 获取远程IP地址
		InetAddress inetAddress = enterpriseSocket.getInetAddress();
		// Only the first four bytes are read, which gives the dotted IPv4 form.
		byte[] remoteAddress = inetAddress.getAddress();

		// Java bytes are signed, so octets above 127 come out negative. Adding 256 restores them:
		// for example, -64 + 256 = 192.
		int ipByteOne = remoteAddress[0];
		int ipByteTwo = remoteAddress[1];
		int ipByteThree = remoteAddress[2];
		int ipByteFour = remoteAddress[3];
		
		//byte与int的范围不一样，所以需要转换一下
		if(ipByteOne < 0) {ipByteOne+=DEFAULT_IP_LENGTH;}
		if(ipByteTwo  < 0) {ipByteTwo +=DEFAULT_IP_LENGTH;}
		if(ipByteThree < 0) {ipByteThree+=DEFAULT_IP_LENGTH;}
		if(ipByteFour < 0) {ipByteFour +=DEFAULT_IP_LENGTH;}
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(String.valueOf(ipByteOne));
		stringBuffer.append(".");
		stringBuffer.append(String.valueOf(ipByteTwo));
		stringBuffer.append(".");
		stringBuffer.append(String.valueOf(ipByteThree));
		stringBuffer.append(".");
		stringBuffer.append(String.valueOf(ipByteFour));

		
		return stringBuffer.toString();
	}

	/**
	 * 从enterpriseIn流中读取请求信息。
	 * 
	 * @param enterpriseIn
	 *            从企业客户端的Socket中获取的InputStream流。
	 * @return 请求信息封装类对象。
	 */
	public abstract RequireInfo readRequireInfoFromEnterprise(
			InputStream enterpriseIn);

	/**
	 * 从银行输入流中读取返回数据。
	 * 
	 * @param bankIn
	 *            从银行服务器Socket的InputStream流。
	 * @return 返回数据。
	 */
	public abstract byte[] readResponseDataFromBankInput(InputStream bankIn);

	/**
	 * 向银行输出流写入请求数据。
	 * 
	 * @param bankOut
	 *            从银行服务器Socket的OutputStream流。
	 * @param data 要发送的数据。
	 * @return 发送成功或失败。
	 */
	public abstract boolean writeRequireDataToBankOutput(
			OutputStream bankOut, byte[] data);

	/**
	 * 向企业客户端写入返回数据。
	 * 
	 * @param enterpriseOut
	 *            从企业客户端Socket的OutputStream流。
	 *            @param data 要发送的数据。
	 * @return 发送成功或失败。
	 */
	public abstract boolean writeResponseDataToEnterpriseOutput(
			OutputStream enterpriseOut,byte[] data);

	/**
	 * 根据传入的IP地址和端口号，创建一个与银行Socket服务器的连接。
	 * 
	 * @param ip
	 *            银行Socket服务器的IP地址。
	 * @param port
	 *            银行Socket服务器的端口号。
	 * @return 返回与银行Socket服务器的连接Socket对象实例，失败时返回null。
	 */
	protected Socket createBankSocket(String ip, int port) {
		Socket socket = null;
		// The UnknownHostException catch must come first because that exception is a subclass of
		// IOException. A port outside 0 to 65535 raises IllegalArgumentException, and like any
		// IOException it leaves socket null.
		try {
			// This constructor connects at once and blocks until the connection succeeds or fails.
			socket = new Socket(ip, port);
			log.info("**********************Socket服务器连接成功*************************");
		} catch (UnknownHostException e) {
			System.out.println("UnknownHostException创建银行SOCKET服务器失败！！！");
			e.printStackTrace();
		} catch (IOException | IllegalArgumentException e) {
			System.out.println("IP and Port" + ip + ":" + port);
			System.out.println("IOException创建银行SOCKET服务器失败！！！");
		}
		return socket;
	}

	/**
	 * 生成与企业客户端连接Socket的OutputStream流。
	 * 
	 * @param requireSocket
	 *            企业客户端连接Socket的对象实例。
	 * @return 与企业客户端Socket连接的OutputStream流。
	 */
	protected OutputStream initEnterpriseOutput(Socket requireSocket) {
		OutputStream outputStream = null;
		try {
			outputStream = requireSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream;
	}

	/**
	 * 生成与企业客户端连接Socket的InputStream流。
	 * 
	 * @param requireSocket
	 *            企业客户端连接Socket的对象实例。
	 * @return 与企业客户端Socket连接的InputStream流。
	 */
	protected InputStream initEnterpriseInput(Socket requireSocket) {
		// Returns null when the stream cannot be obtained, for example when the socket is already
		// closed.
		InputStream inputStream = null;
		try {
			inputStream = requireSocket.getInputStream();
		} catch (IOException e) {
			System.out.println("第一次从客户端获取数据流错误！！！");
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 生成与银行Socket服务器连接的OutputStream流。
	 * 
	 * @param responseSocket
	 *            银行服务器Socket的对象实例。
	 * @return 与银行服务器Socket连接的OutputStream流。
	 */
	protected OutputStream initBankOutput(Socket responseSocket) {
		OutputStream outputStream = null;
		try {
			outputStream = responseSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream;
	}

	/**
	 * 生成与银行Socket服务器连接的InputStream流。
	 * 
	 * @param responseSocket
	 *            银行服务器Socket的对象实例。
	 * @return 与银行服务器Socket连接的InputStream流。
	 */
	protected InputStream initBankInput(Socket responseSocket) {
		InputStream inputStream = null;
		try {
			inputStream = responseSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 释放Socket、IputStream、OutPutStream资源
	 * 
	 * @param socket
	 */
	private void releaseSocket(Socket socket, OutputStream output,
			InputStream input) {
		// Closing a socket also closes its streams, so the later stream closes mostly find them
		// already closed. Each close has its own try, so a failure in one does not skip the rest.
		if (null != socket) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != output) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != input) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
