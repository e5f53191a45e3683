/*
 * Starts the exchange web application in an embedded Jetty server on a free local port, on a fresh
 * in-memory database seeded with users, data types, one verify rule and one pending exchange row.
 * The tests then drive its receive and send servlets over HTTP. start sets the class-wide state
 * once: server, Spring context, DAO, port, working folder and recorded callbacks. Every test
 * shares it, so each uses its own business and exchange ids. Helpers build query strings, pack
 * payloads as a client does, and poll the database for rows written after a reply.
 */
package gov.calridor.exchange.server;

import static org.junit.Assert.*;

import com.foundercy.pf.util.dao.springdao.GeneralDAO;

import gov.calridor.exchange.TestDatabase;
import gov.calridor.exchange.client.CallBackInfo;
import gov.calridor.exchange.client.DataExchangeManager;
import gov.calridor.exchange.client.ITransactionCallBack;
import gov.calridor.exchange.server.datarun.IDataToCurrent;
import gov.calridor.exchange.server.datarun.StartCallBackThread;
import gov.calridor.exchange.server.verify.IVerifyModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/** The centre as its container joins it: web.xml, the Spring context and the servlets on an in-memory database. */
public class ExchangeWebAppTest {

	/**
	 * Success reply of both servlets; error replies use the same wrapper holding ws_Error_ and a
	 * code.
	 */
	static final String OK = "<HTML><RESULT>ws_OK</RESULT></HTML>";
	/**
	 * A percent-encoded UTF-8 file name sent as is in the query string; the upload test expects
	 * the received file under the decoded name it checks for.
	 */
	static final String NAME = "%E9%A2%84%E7%AE%97%E8%A1%A8.xml";

	/**
	 * ClassRule, so one temporary folder serves the whole class; its path becomes exchange.dir.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static Server server;
	static ApplicationContext context;
	/**
	 * A DAO of the test's own on the same data source, so tests read and write rows directly
	 * beside the servlets.
	 */
	static GeneralDAO dao = new GeneralDAO();
	static int port;
	static String dir;
	/**
	 * Static so that an instance made from the class name sent in callBackClassName still reaches
	 * the test. It is never cleared, so the upload test counts on holding the only callback.
	 */
	static List calls = new ArrayList();

	/**
	 * Named by class in the complete request; being public static with an implicit no-argument
	 * constructor lets it be made from that name.
	 */
	public static class RecordingCallBack implements ITransactionCallBack {
		public void handle(CallBackInfo info) {
			calls.add(info);
		}
	}

	/**
	 * Registered in start for .xml files of data type 001001 in 2026; it throws when the text at
	 * path does not begin with <data, which the 503 test relies on.
	 */
	public static class DataVerify implements IVerifyModule {
		public void verify(String dataType, int setYear, String path) throws Exception {
			if (!Files.readString(Path.of(path)).startsWith("<data")) {
				throw new Exception("no data in " + path);
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Seeds active users s1, r1 and p1 with password pw, and data type 001001 with compress
		// and encrypt codes 002. It also seeds 001002 with a compress code only, the verify type
		// and its relation, and exchange 100 waiting in exc_data. TestDatabase also sets jdbc.url,
		// and this runs before the server starts.
		dao.setDataSource(TestDatabase.create("insert into sys_usermanage values ('s1','Sender','pw',1);"
				+ "insert into sys_usermanage values ('r1','Receiver','pw',1);"
				+ "insert into sys_usermanage values ('p1','Other','pw',1);"
				+ "insert into exc_data_type (data_type_code,exchange_type,compresscode,encrptcode) values ('001001','0','002','002');"
				+ "insert into exc_data_type (data_type_code,exchange_type,compresscode) values ('001002','0','002');"
				+ "insert into exc_verify_type (verify_type_id,file_ext,verify_impl,enabled) values ('v1','.xml','"
				+ DataVerify.class.getName() + "',1);"
				+ "insert into exc_verify_relation (verify_relation_id,data_type_code,verify_type_id,set_year) values ('rel1','001001','v1',2026);"
				+ "insert into exc_data (exchange_id,send_app_code,send_user_code,data_url,set_year,data_type_code,receiver_user_code) "
				+ "values (100,'001','s1','/x/100_old.xml',2026,'001001','r1');"));
		// Binding port 0 yields a free port, which is released for Jetty; the same number is
		// published as callback.port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The trailing slash matters, because tests build paths as dir plus receive/... by plain
		// concatenation.
		dir = folder.getRoot() + "/";
		// These properties are set before server.start, so they are in place while the web
		// application's context starts.
		System.setProperty("exchange.dir", dir);
		System.setProperty("callback.port", String.valueOf(port));
		// Credentials of the seeded user s1.
		System.setProperty("callback.user", "s1");
		System.setProperty("callback.password", "pw");
		server = new Server(new InetSocketAddress("localhost", port));
		// Serves the webapp folder from source under /exchange, the prefix post puts in every URL.
		WebAppContext app = new WebAppContext("src/main/webapp", "/exchange");
		// Parent-first loading lets the web application share the test's own classes, so
		// RecordingCallBack writes into this class's calls list and DataVerify is the class seen
		// here.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		// The root Spring context, used to fetch the mover and callback-thread beans and run them
		// directly.
		context = WebApplicationContextUtils.getWebApplicationContext(app.getServletContext());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * POSTs body as octet-stream to the named servlet with query as URL parameters and returns the
	 * trimmed reply. The reply is decoded as ISO-8859-1 so each byte becomes one char, which lets
	 * the download test compare it with packed bytes. An HTTP error status makes getInputStream
	 * throw IOException.
	 */
	static String post(String servlet, String query, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/exchange/" + servlet + "?" + query)
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
	}

	/**
	 * Calls the receive servlet as sender s1 of app 001, year 2026, task finance; the caller adds
	 * the operation and other parameters.
	 */
	static String receive(String query) throws IOException {
		return post("receive", "username=s1&password=pw&appcode=001&setyear=2026&taskname=finance&" + query, new byte[0]);
	}

	/**
	 * Calls the send servlet as the given user with password pw and year 2026.
	 */
	static String send(String user, String query) throws IOException {
		return post("send", "username=" + user + "&password=pw&setyear=2026&" + query, new byte[0]);
	}

	/**
	 * Packs a payload as a client would: the UTF-8 text is gzipped, then encrypted with
	 * AES/ECB/PKCS5Padding under the encryptKey property of sysparam.properties. Since gzip wraps
	 * the cipher stream, closing it writes the gzip trailer first and then the final padded block.
	 */
	static byte[] pack(String content) throws Exception {
		Properties para = new Properties();
		para.load(ExchangeWebAppTest.class.getResourceAsStream("/sysparam.properties"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(para.getProperty("encryptKey").getBytes("UTF-8"), "AES"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (OutputStream out = new GZIPOutputStream(new CipherOutputStream(bytes, cipher))) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/**
	 * Polls up to 100 times, 100 ms apart, about 10 seconds in all, and returns the first row of
	 * sql. It is needed where the server writes rows after it has replied.
	 */
	static Map waitForRow(String sql) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			List rows = dao.findBySql(sql);
			if (!rows.isEmpty()) {
				return (Map) rows.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no row for " + sql);
	}

	/**
	 * Linux-only check: true when any entry in /proc/self/fd links to the file, so this JVM, which
	 * also runs Jetty, still holds it open. Entries that can't be read count as no match.
	 */
	static boolean isOpen(File file) throws IOException {
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file.toPath());
				} catch (IOException e) {
					return false;
				}
			});
		}
	}

	/**
	 * Exchange 100 was seeded in exc_data before start; the test expects it copied to
	 * exc_data_current with one backup row, with no call made by the test.
	 */
	@Test
	public void moverStartsWithTheCentre() throws Exception {
		waitForRow("select * from exc_data_current where exchange_id = 100");
		assertEquals(1, dao.findBySql("select * from exc_data_bak where exchange_id = 100").size());
	}

	@Test
	public void adaptersCheckUserPasswordAndParameters() throws Exception {
		// For s1, checkuser and check both pass. A bad password gives 101 and an unknown user 100;
		// missing appcode and taskname, or an unknown operation, gives 300.
		assertEquals(OK, receive("operation=checkuser"));
		assertEquals(OK, receive("operation=check"));
		assertEquals("<HTML><RESULT>ws_Error_101</RESULT></HTML>",
				post("receive", "operation=check&username=s1&password=bad&appcode=001&setyear=2026&taskname=finance", new byte[0]));
		assertEquals("<HTML><RESULT>ws_Error_100</RESULT></HTML>",
				post("receive", "operation=check&username=x&password=pw&appcode=001&setyear=2026&taskname=finance", new byte[0]));
		assertEquals("<HTML><RESULT>ws_Error_300</RESULT></HTML>",
				post("receive", "operation=check&username=s1&password=pw&setyear=2026", new byte[0]));
		assertEquals("<HTML><RESULT>ws_Error_300</RESULT></HTML>", receive("operation=nothing"));

		// On send, r1 passes. A bad password gives 101, missing password and year give 300, and p1
		// gets 102 for findbusinessstatus.
		assertEquals(OK, send("r1", "operation=checkuser"));
		assertEquals(OK, send("r1", "operation=downrouteaddress"));
		assertEquals("<HTML><RESULT>ws_Error_101</RESULT></HTML>", post("send", "operation=checkuser&username=r1&password=x&setyear=2026", new byte[0]));
		assertEquals("<HTML><RESULT>ws_Error_300</RESULT></HTML>", post("send", "operation=checkuser&username=r1", new byte[0]));
		assertEquals("<HTML><RESULT>ws_Error_102</RESULT></HTML>", send("p1", "operation=findbusinessstatus&businessStatus=2"));
	}

	@Test
	public void routeTimesFileSizeAndCodes() throws Exception {
		// Route time is looked up by user and year, and last time from version row 801 by year;
		// both servlets must answer the same text.
		dao.executeBySql("insert into exc_route_user values ('s1',2026,'2026-01-02 03:04:05')");
		dao.executeBySql("insert into exc_data_version values ('801',2026,'2026-02-03 04:05:06')");
		assertEquals("<HTML><RESULT>2026-01-02 03:04:05</RESULT></HTML>", receive("operation=getroutetime"));
		assertEquals("<HTML><LASTTIME>2026-02-03 04:05:06</LASTTIME></HTML>", receive("operation=getroutelasttime"));
		assertEquals("<HTML><RESULT>2026-01-02 03:04:05</RESULT></HTML>", send("s1", "operation=getroutetime"));
		assertEquals("<HTML><LASTTIME>2026-02-03 04:05:06</LASTTIME></HTML>", send("s1", "operation=getroutelasttime"));

		// A file under receive/appcode/user/ is what find measures; five zero bytes give FILESIZE
		// 5.
		File part = new File(dir + "receive/001/s1/part.xml");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), new byte[5]);
		assertEquals("<HTML><FILESIZE>5</FILESIZE></HTML>", receive("operation=find&filename=part.xml"));

		String codes = "<HTML><COMPRESSCODE>%s</COMPRESSCODE><ENCRPTCODE>%s</ENCRPTCODE></HTML>";
		// Expected codes: 001999, which isn't seeded, gets 002 and 002; 001002 has no encrypt code
		// and gets 000 for it; 009 gets 000 for both.
		assertEquals(String.format(codes, "002", "002"), receive("operation=checkByDataType&datatype=001999"));
		assertEquals(String.format(codes, "002", "000"), receive("operation=checkByDataType&datatype=001002"));
		assertEquals(String.format(codes, "000", "000"), receive("operation=checkByDataType&datatype=009"));
	}

	@Test
	public void uploadCompleteMoveConfirmAndCallBack() throws Exception {
		// A successful upload answers an empty body. isOpen then checks the server has closed the
		// file before complete handles it.
		byte[] packed = pack("<data>budget</data>");
		assertEquals("", post("receive", "username=s1&password=pw&appcode=001&setyear=2026&taskname=finance"
				+ "&operation=upload&filename=" + NAME + "&datatype=001001", packed));
		File upload = new File(dir + "receive/001/s1/预算表.xml");
		assertFalse(isOpen(upload));
		// complete names receiver r1, business B1 and the callback class; the exc_data row is
		// polled because it may appear after the reply.
		assertEquals(OK, receive("operation=complete&filename=" + NAME + "&datatype=001001&receiver=r1&businessId=B1&callBackClassName="
				+ RecordingCallBack.class.getName()));
		String url = (String) waitForRow("select * from exc_data where business_id = 'B1'").get("data_url");
		// Expects the stored name to be the exchange id, an underscore and the uploaded name.
		assertTrue(url.endsWith("_预算表.xml"));
		// Waits about 10 seconds at most for the upload to be moved away, then checks the stored
		// copy still holds the packed bytes unchanged.
		for (int i = 0; i < 100 && upload.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(upload.exists());
		assertArrayEquals(packed, Files.readAllBytes(Path.of(url)));

		// Row 6 in status 3 names a class that doesn't exist; the wait after the mover runs
		// expects B1 to reach status 0 in spite of it.
		dao.executeBySql("insert into exc_data_current (exchange_id,send_user_code,set_year,data_type_code,business_id,business_status,class_name) "
				+ "values (6,'s1',2026,'001001','B6','3','no.SuchCallBack')");
		((IDataToCurrent) context.getBean("exc.dataToCurrentBOService")).throwExc();
		waitForRow("select * from exc_data_current where business_id = 'B1' and business_status = '0'");
		// Downloading the stored path returns the packed bytes, while a path reaching outside dir
		// through .. gives 300.
		assertEquals(new String(packed, StandardCharsets.ISO_8859_1), send("r1", "operation=download&filename=" + URLEncoder.encode(url, "UTF-8")));
		assertEquals("<HTML><RESULT>ws_Error_300</RESULT></HTML>", send("r1", "operation=download&filename=" + dir + "../x"));
		assertEquals("<HTML><COMPRESSCODE>002</COMPRESSCODE><ENCRPTCODE>002</ENCRPTCODE></HTML>",
				send("r1", "operation=checkByDataType&filename=" + URLEncoder.encode(url, "UTF-8")));

		// Flag 2 with a remark; the client library's findBusinessStatus for sender s1 and status 2
		// must then return just this row and remark.
		send("r1", "operation=confirmTransaction&filename=" + URLEncoder.encode(url, "UTF-8") + "&responseFlag=2&responseRemark=" + URLEncoder.encode("已导入", "UTF-8"));
		List found = new DataExchangeManager("localhost", port).findBusinessStatus("s1", "pw", 2026, "2");
		assertEquals(1, found.size());
		assertEquals(url, ((Map) found.get(0)).get("data_url"));
		assertEquals("已导入", ((Map) found.get(0)).get("business_remark"));

		((StartCallBackThread) context.getBean("exchange.callBackThread")).callBackHandle();
		assertEquals(1, calls.size());
		assertEquals("B1", ((CallBackInfo) calls.get(0)).getBusinessId());
		assertEquals("4", waitForRow("select * from exc_data_history where business_id = 'B1'").get("business_status"));
		assertEquals(0, dao.findBySql("select * from exc_data_current where business_id = 'B1'").size());
	}

	@Test
	public void uploadFailingVerificationAnswers503() throws Exception {
		// The payload text doesn't begin with <data, so DataVerify throws for 001001 and the
		// upload answers 503.
		assertEquals("<HTML><RESULT>ws_Error_503</RESULT></HTML>", post("receive", "username=s1&password=pw&appcode=001"
				+ "&setyear=2026&taskname=finance&operation=upload&filename=bad.xml&datatype=001001", pack("no data")));
	}

	@Test
	public void completeRefusalsAndReplyToMessage() throws Exception {
		// complete for a file never uploaded and with no business id gives 201; with B5 in status
		// 1 the answer is the bare text false.
		assertEquals("<HTML><RESULT>ws_Error_201</RESULT></HTML>",
				receive("operation=complete&filename=none.xml&datatype=001001&receiver=r1"));
		dao.executeBySql("insert into exc_data_current (exchange_id,data_type_code,business_id,business_status) values (5,'001001','B5','1')");
		assertEquals("false", receive("operation=complete&filename=none.xml&datatype=001001&businessId=B5"));

		// Exchange 200 from p1 on app 007 is named by the leading number of oldFileName, and the
		// reply row is expected to go to p1 with exchange type 1. The reply file must exist in the
		// upload folder before complete.
		dao.executeBySql("insert into exc_data (exchange_id,send_app_code,send_user_code) values (200,'007','p1')");
		File reply = new File(dir + "receive/001/s1/reply.xml");
		Files.writeString(reply.toPath(), "<reply/>");
		assertEquals(OK, receive("operation=complete&filename=reply.xml&datatype=001999&oldFileName=200_msg.xml"));
		Map row = waitForRow("select * from exc_data where data_type_code = '001999'");
		assertEquals("p1", row.get("receiver_user_code"));
		assertEquals("1", row.get("exchange_type"));

		// The same data type with an explicit receiver must succeed too.
		Files.writeString(new File(dir + "receive/001/s1/reply2.xml").toPath(), "<reply/>");
		assertEquals(OK, receive("operation=complete&filename=reply2.xml&datatype=001999&receiver=r1"));
	}

	@Test
	public void updatePasswordThroughPlatformService() throws Exception {
		// updatePassword answers the bare text true, after which check passes with the new
		// password.
		assertEquals("true", post("receive", "operation=updatePassword&username=p1&password=pw&appcode=001&setyear=2026"
				+ "&taskname=finance&newPassword=new", new byte[0]));
		assertEquals(OK, post("receive", "operation=check&username=p1&password=new&appcode=001&setyear=2026&taskname=finance",
				new byte[0]));
	}
}
