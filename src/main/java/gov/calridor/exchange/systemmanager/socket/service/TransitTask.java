/*
 * Relays one request between an enterprise client and a bank using length-prefixed streams.
 * readRequireInfoFromEnterprise reads a 26-byte ASCII header made of a 15-byte IP, a 5-byte port
 * and a 6-digit body length. It then reads that many body bytes and returns the IP, the port and a
 * buffer that begins with the 6 length digits followed by the body. readResponseDataFromBankInput
 * reads the same 6-digit length framing from the bank's reply, and the two write methods send a
 * whole buffer, flush it, and return false on any exception.
 */
package gov.calridor.exchange.systemmanager.socket.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 报文交换中心SOCKET服务客户端请求处理
 * 
 */

public class TransitTask extends AbstactTransitTask {
	private static Logger log = Logger.getLogger(TransitTask.class);
	/**
	 * 报文交换中心头部 1 读取企业的IP
	 */
	public static final int HEADER_ENTERPRISE_IP = 15;
	/**
	 * 报文交换中心头部 2 读取企业的客户端口开始
	 */
	public static final int HEADER_PORT_BEGIN = 15;
	/**
	 * 报文交换中心头部 3 读取企业的客户端口结束
	 */
	public static final int HEADER_PORT_END = 20;
	/**
	 * 报文交换中心头部 4 读取企业的数据长度开始
	 */
	public static final int HEADER_VALUE_LEN_BEING = 20;
	/**
	 * 报文交换中心头部 5 读取企业的数据长度结束
	 */
	public static final int HEADER_VALUE_LEN_END = 26;
	/**
	 * 报文交换中心头部 6 读取银行的数据长度结束
	 */
	public static final int TOTALLEN = 0;
	
	/**
	 * 每次读取流的大小
	 */
	public static final int LENGHT_PER_TIME = 1024;

	/**
	 * 读取企业数据的总长度
	 */
	public static final int HEADER_LENGHT_ENTERPRISE = 26;

	/**
	 * 读取银行数据的总长度
	 */
	public static final int HEADER_LENGHT_BANK = 6;

	/**
	 * 构造函数，在报文交换中心的客户端程序处接受企业发来的第一条请求
	 * 
	 * @param enterpriseSocket
	 */
	public TransitTask(Socket enterpriseSocket) {
		super(enterpriseSocket);
	}

	public RequireInfo readRequireInfoFromEnterprise(InputStream enterpriseInput) {
		String transitData = null;
		int transitLen = 0;
		byte headerBuff[] = new byte[HEADER_VALUE_LEN_END];// 报文交换中心头部长度
		try {
			// readNBytes blocks until 26 bytes arrive or the stream ends, so a short count means
			// the peer closed the connection early.
			transitLen = enterpriseInput.readNBytes(headerBuff, 0,
					HEADER_VALUE_LEN_END);
			transitData = new String(headerBuff);
			if(transitData!=null){
				if (transitLen < HEADER_LENGHT_ENTERPRISE) {
					log.error("从客户第一次读取数据长度小于26位");
					return null;
				}
			}
		} catch (IOException e) {
			log.error("从客户第一次读取数据失败:\n" + e.getMessage());
			return null;
		}
		// Fields are space-padded and trimmed, so for example bytes 15 to 19 reading "08080" give
		// port 8080 and bytes 20 to 25 reading "000012" give totalLen 12, while parseUnsignedInt
		// rejects a leading sign.
		String ip = transitData.substring(0, HEADER_ENTERPRISE_IP).trim();
		int port, totalLen;
		try {
			port = Integer.parseUnsignedInt(transitData.substring(HEADER_PORT_BEGIN,
				HEADER_PORT_END).trim());// 银行端口
			totalLen = Integer.parseUnsignedInt(transitData.substring(
				HEADER_VALUE_LEN_BEING, HEADER_VALUE_LEN_END).trim());// 读取报文总长度
		} catch (NumberFormatException e) {
			log.error("客户请求头部的端口或长度有误:" + e.getMessage());
			return null;
		}

		// 前6位留给报文长度头
		byte wholeBuff[] = new byte[totalLen + HEADER_LENGHT_BANK];
		// The body is placed after the 6-byte slot, at offset totalLen + 6 - unReadLength; with
		// totalLen 12, the first read starts at offset 6, and if it returns 5 bytes the next read
		// starts at 11 for the remaining 7.
		int unReadLength = totalLen;
		int temp = 0;
		while (unReadLength > TOTALLEN) {
			try {
				// Each read asks for at most 1024 bytes, or for just the remainder when less is
				// left.
				if (unReadLength < LENGHT_PER_TIME)
					temp = enterpriseInput.read(wholeBuff,
							totalLen + HEADER_LENGHT_BANK - unReadLength,
							unReadLength);
				else
					temp = enterpriseInput.read(wholeBuff, totalLen
							+ HEADER_LENGHT_BANK - unReadLength, LENGHT_PER_TIME);
				// A return of -1 means the stream ended before the declared length arrived, so the
				// partial message is dropped.
				if (temp > -1)
					unReadLength = unReadLength - temp;
				else
					return null;
			} catch (IOException e) {
				log.error("从客户第2到n次读取数据失败：\n" + e.getMessage());
				return null;
			}
		}
		// Copies the length digits into the slot, so the forwarded message keeps the 6-digit
		// length but drops the IP and port.
		for (int i = 0; i < HEADER_LENGHT_BANK; i++)
			wholeBuff[i] = headerBuff[HEADER_VALUE_LEN_BEING + i];
		RequireInfo requireinfo = new RequireInfo();
		requireinfo.setIp(ip);
		requireinfo.setPort(port);
		requireinfo.setTransitData(wholeBuff);
		return requireinfo;
	}

	public byte[] readResponseDataFromBankInput(InputStream responseInput) {
		String transitData = null;
		int transitLen = 0;
		byte headerBuff[] = new byte[HEADER_LENGHT_BANK];// 获取报文长度关键数据
		try {
			// The bank's header holds only the 6-digit length, with no address fields.
			transitLen = responseInput.readNBytes(headerBuff, 0, HEADER_LENGHT_BANK);
			transitData = new String(headerBuff);
			if(transitData!=null){
				if (transitLen < HEADER_LENGHT_BANK) {
					log.error("从银行第一次读取数据长度小于6位");
					return null;
				}
			}
		} catch (IOException e) {
			log.error("从银行第一次读取数据失败：\n" + e.getMessage());
			return null;
		}
		// A NumberFormatException is not caught here, so it propagates to the caller.
		int totalLen = Integer.parseInt(transitData.substring(0, HEADER_LENGHT_BANK));// 读取报文总长度
		// For a 6-byte ASCII header the decoded string is 6 characters long, so this is 0.
		int firstDataLen = transitData.length() - HEADER_LENGHT_BANK;
		// 前6位留给报文长度头
		byte wholeBuff[] = new byte[totalLen + HEADER_LENGHT_BANK];
		int unReadLength = totalLen;
		int temp = 0;
		while (unReadLength > TOTALLEN) {
			try {
				if (unReadLength < LENGHT_PER_TIME)
					temp = responseInput.read(wholeBuff,
							totalLen + HEADER_LENGHT_BANK - unReadLength,
							unReadLength);
				else
					temp = responseInput.read(wholeBuff, totalLen
							+ HEADER_LENGHT_BANK - unReadLength, LENGHT_PER_TIME);
				if (temp > -1)
					unReadLength = unReadLength - temp;
				else
					return null;
			} catch (IOException e) {
				log.error("从银行第2到n次读取数据失败：\n" + e.getMessage());
				return null;
			}
		}
		if (firstDataLen > totalLen) {
			log.error("从银行读取的数据长度大于总长度");
			return null;
		}
		// Puts the original length digits back in front, so the reply has the same
		// header-plus-body framing as the request.
		for (int i = 0; i < HEADER_LENGHT_BANK; i++)
			wholeBuff[i] = headerBuff[i];
		return wholeBuff;
	}

	/**
	 * The whole buffer, length header included, is written in one call.
	 */
	public boolean writeRequireDataToBankOutput(OutputStream responseOutput,
			byte[] transitData) {
		try {
			responseOutput.write(transitData);
			responseOutput.flush();
			return true;
		} catch (Exception e) {
			log.error("从客户端读取的数据发送给银行时报错"+e.getMessage());
			return false;
		}
	}

	/**
	 * Same as the bank-side write, but it sends the bank's framed reply to the enterprise stream.
	 */
	public boolean writeResponseDataToEnterpriseOutput(
			OutputStream requireOutput, byte[] reponseData) {
		try {
			requireOutput.write(reponseData);
			requireOutput.flush();
			return true;
		} catch (Exception e) {
			log.error("从银行读取的数据发送给客户时报错"+e.getMessage());
			return false;
		}
	}

}
