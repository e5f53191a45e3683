/*
 * HTTP client for the exchange center's send adapter. Each public call builds a URL-encoded form
 * from an operation name plus user, password and year, and posts it to the single URL fixed at
 * construction. post opens a new connection per call and returns the unread response stream.
 * findBusinessStatus parses the reply into one XMLData per transaction, closeTransaction drains
 * the reply and ignores it, and getDisplayFileSream hands the open stream to the caller, who must
 * close it.
 */
package gov.calridor.exchange.client;

import com.foundercy.pf.util.XMLData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 交换中心客户端: 经发送适配器(Http)查询、关闭交易和读取文件
 */
public class DataExchangeManager {

	/** 发送适配器在交换中心的路径 */
	public static final String SEND_PATH = "/exchange/send";

	/** 发送适配器输出的交易字段, 按输出顺序 */
	private static final String[] BUSINESS_FIELDS = { "business_id", "data_url", "set_year", "data_type_code",
			"business_status", "business_remark", "class_name" };

	/**
	 * The complete endpoint, built once in the constructor. No query string is ever added to it,
	 * because every form field travels in the POST body.
	 */
	private String url;

	public DataExchangeManager(String ip, int port) {
		url = "http://" + ip + ":" + port + SEND_PATH;
	}

	public static DataExchangeManager getInstance(String ip, Integer port) {
		// Returns a new manager on every call. A null port throws NullPointerException when it is
		// unboxed.
		return new DataExchangeManager(ip, port.intValue());
	}

	/**
	 * 查询用户发送的、处于指定业务状态(如 "2,3")的交易
	 */
	public List findBusinessStatus(String userName, String password, int setYear, String businessStatus)
			throws Exception {
		// The whole reply is URL-decoded before parsing, so the BUSINESS markers and field names
		// are searched for in decoded text.
		String result = URLDecoder.decode(read(post("operation=findbusinessstatus&username=" + encode(userName)
				+ "&password=" + encode(password) + "&setyear=" + setYear + "&businessStatus=" + encode(businessStatus))),
				"UTF-8");
		List list = new ArrayList();
		int start = result.indexOf("<BUSINESS>");
		if (start < 0) {
			// A reply with no BUSINESS section counts as an empty result only if it contains
			// ws_Error_102. Any other reply becomes the message of the thrown exception.
			if (result.indexOf("ws_Error_102") < 0) {
				throw new Exception(result);
			}
			return list;
		}
		String[] records = result.substring(start + "<BUSINESS>".length(), result.indexOf("</BUSINESS>")).split(";");
		for (int i = 0; i < records.length; i++) {
			XMLData data = new XMLData();
			int pos = 0;
			for (int f = 0; f < BUSINESS_FIELDS.length; f++) {
				// Skips the current field name and its '=' sign. Each record must start with
				// business_id= and list all seven fields in this order. Trace: pos goes from 0 to
				// 12, past "business_id=" (11 characters plus 1). The value then runs up to the
				// index of "data_url=" found from 12. pos moves to that index, and the next step
				// adds 9.
				pos += BUSINESS_FIELDS[f].length() + 1;
				int end = f + 1 < BUSINESS_FIELDS.length ? records[i].indexOf(BUSINESS_FIELDS[f + 1] + "=", pos)
						: records[i].length();
				data.put(BUSINESS_FIELDS[f], records[i].substring(pos, end));
				pos = end;
			}
			list.add(data);
		}
		return list;
	}

	/**
	 * 关闭交易
	 */
	public void closeTransaction(String userName, String password, String businessId, String dataType, int setYear)
			throws Exception {
		// The reply is read in full, which also closes the stream, and is not inspected. Only
		// transport errors surface as exceptions.
		read(post("operation=closeTransaction&username=" + encode(userName) + "&password=" + encode(password)
				+ "&setyear=" + setYear + "&businessId=" + encode(businessId) + "&datatype=" + encode(dataType)));
	}

	/**
	 * 读取交换中心保存的文件内容
	 */
	public InputStream getDisplayFileSream(String userName, String password, String fileName, Integer setYear,
			String appCode) {
		try {
			return post("operation=download&username=" + encode(userName) + "&password=" + encode(password)
					+ "&setyear=" + setYear + "&appcode=" + encode(appCode) + "&filename=" + encode(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			// A failed request, including failed encoding, gives null after the stack trace is
			// printed, so callers must check for null.
			return null;
		}
	}

	private InputStream post(String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		// Enables the request body. The output stream is closed before getInputStream, which sends
		// the request and waits for the reply.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return connection.getInputStream();
	}

	private static String read(InputStream in) throws IOException {
		// Takes ownership of the stream and closes it even if reading fails.
		try (InputStream input = in) {
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String encode(String value) throws IOException {
		// A null value is sent as an empty parameter rather than being left out, so the server
		// still sees the name.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
