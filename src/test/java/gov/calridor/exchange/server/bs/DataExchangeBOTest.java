/*
 * Tests the exchange business object and its DAO directly on a fresh in-memory database for each
 * test, with no servlet container. setUp seeds an active user u1, an inactive u2 and org type 01,
 * which is mapped to table ELE_EN holding 101 and 102. It also seeds data type 001001 and wires
 * the BO to the DAO. Helpers create an upload file in a temporary folder, build route info for
 * sender u1 of app 001, and insert exc_data_current rows directly, so tests cover saving, moving,
 * downloading, confirming, closing and routing.
 */
package gov.calridor.exchange.server.bs;

import static org.junit.Assert.*;

import gov.calridor.exchange.TestDatabase;
import gov.calridor.exchange.client.util.DateTime;
import gov.calridor.exchange.server.base.ReceiverRouteInfo;
import gov.calridor.exchange.server.base.SendAdapter;
import gov.calridor.exchange.server.dao.DataExchangeDAO;
import gov.calridor.exchange.server.datarun.DataToCurrentBO;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataExchangeBOTest {

	/**
	 * A folder per test; saved copies go under its send folder, by date.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DataExchangeDAO dao = new DataExchangeDAO();
	DataExchangeBO bo = new DataExchangeBO();

	/**
	 * An adapter with trigger flag 0 whose sendData does nothing; with it, saveData keeps records
	 * in the database, unlike the flag 1 adapter below.
	 */
	static final SendAdapter SAVE = new SendAdapter() {
		public int getTriggerFlag() {
			return 0;
		}

		public void sendData(InputStream in, String fileName) {
		}
	};

	@Before
	public void setUp() throws Exception {
		// TestDatabase numbers its URLs, so each test gets a new database and sees no rows from
		// other tests.
		dao.setDataSource(TestDatabase.create(
				"insert into sys_usermanage values ('u1','User 1','pw',1);"
				+ "insert into sys_usermanage values ('u2','User 2','pw',0);"
				+ "insert into sys_orgtype values ('01','EN');"
				+ "insert into sys_element values ('EN','ELE_EN');"
				+ "create table ELE_EN (chr_code varchar(10));"
				+ "insert into ELE_EN values ('101');insert into ELE_EN values ('102');"
				+ "insert into exc_data_type (data_type_code,data_type_name,compresscode,encrptcode) values ('001001','Budget','002','002');"));
		bo.setDao(dao);
	}

	/**
	 * Writes <data/> to a new file; saveData is expected to move it away.
	 */
	private File upload(String name) throws Exception {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), "<data/>");
		return file;
	}

	/**
	 * Route for task FINANCE from app 001 user u1 with password pw, data type 001001, year 2026
	 * and receiver system 002. The receiver may list users split by commas, and owners is made of
	 * type@codes groups split by semicolons.
	 */
	private DataRouteInfo route(String receiver, String owners, String businessId) {
		return new DataRouteInfo("FINANCE", "001", "u1", "pw", "001001", owners, 2026, null, "002", receiver, "0", "remark",
				businessId, "some.CallBack");
	}

	/**
	 * Inserts a current row with data_url /ex/id_a.xml, send_flag 0, and the given receiver,
	 * business id and status.
	 */
	private void current(long id, String receiver, String businessId, String status) {
		dao.executeBySql("insert into exc_data_current (exchange_id,send_system_code,send_user_code,data_url,task_name,upload_time,"
				+ "set_year,data_type_code,send_flag,receiver_system_code,receiver_user_code,business_id,business_status) "
				+ "values (?,'001','u1',?,'FINANCE','2026-01-01 10:00:00',2026,'001001',0,'002',?,?,?)",
				new Object[] { id, "/ex/" + id + "_a.xml", receiver, businessId, status });
	}

	private List rows(String sql) {
		return dao.findBySql(sql);
	}

	@Test
	public void checkUserAnswersByUserAndPassword() {
		assertEquals("<HTML><RESULT>ws_OK</RESULT></HTML>", bo.checkUser("u1", "pw", 2026));
		assertEquals("<HTML><RESULT>ws_Error_101</RESULT></HTML>", bo.checkUser("u1", "bad", 2026));
		assertEquals("<HTML><RESULT>ws_Error_100</RESULT></HTML>", bo.checkUser("nobody", "pw", 2026));
		assertEquals("<HTML><RESULT>ws_Error_100</RESULT></HTML>", bo.checkUser("u2", "pw", 2026));
	}

	@Test
	public void saveDataRecordsOneReceiverWithOwnersAndKeepsDatedCopy() throws Exception {
		File file = upload("a.xml");
		String sPath = folder.getRoot() + "/send/";
		// EN@ALL expands through sys_orgtype and sys_element to every code in ELE_EN, here 101 and
		// 102; AG lists 201 and 202, and BG lists 301, so 2 + 2 + 1 = 5 owner rows.
		bo.saveData(route("r1", "EN@ALL;AG@201,202;BG@301", "B1"), file, sPath, "guid", "FINANCE", null, SAVE);

		List data = rows("select * from exc_data");
		assertEquals(1, data.size());
		Map row = (Map) data.get(0);
		assertEquals("r1", row.get("receiver_user_code"));
		assertEquals("B1", row.get("business_id"));
		// Copy path: the send folder, today as YYYY-MM-DD, then the exchange id, an underscore and
		// the original name; the original file must be gone.
		String url = sPath + DateTime.getDateTime("YYYY-MM-DD") + "/" + row.get("exchange_id") + "_a.xml";
		assertEquals(url, row.get("data_url"));
		assertEquals("<data/>", Files.readString(new File(url).toPath()));
		assertFalse(file.exists());
		// findSenderByExchangeID takes the id as a String and returns a map holding send_app_code.
		assertEquals("001", bo.findSenderByExchangeID((String) row.get("exchange_id")).get("send_app_code"));
		assertEquals(5, rows("select * from exc_data_owners").size());
		assertEquals(2, rows("select * from exc_data_owners where org_code in ('101','102') and org_type='01'").size());
		assertEquals(1, rows("select * from exc_data_owners where org_code = '301'").size());
	}

	@Test
	public void saveDataSplitsReceiversIntoRecordsWithOwnIds() throws Exception {
		// Receivers r1,r2 give two exc_data rows, each with its own id and its own existing file;
		// a null owners string gives no owner rows.
		bo.saveData(route("r1,r2", null, null), upload("b.xml"), folder.getRoot() + "/send/", "guid", "FINANCE", null, SAVE);
		List data = rows("select exchange_id, data_url from exc_data order by receiver_user_code");
		assertEquals(2, data.size());
		for (int i = 0; i < 2; i++) {
			Map row = (Map) data.get(i);
			assertTrue(new File((String) row.get("data_url")).exists());
		}
		assertNotEquals(((Map) data.get(0)).get("exchange_id"), ((Map) data.get(1)).get("exchange_id"));
		assertEquals(0, rows("select * from exc_data_owners").size());
	}

	@Test
	public void saveDataThroughSendingAdapterKeepsWholeCopies() throws Exception {
		SendAdapter send = new SendAdapter() {
			public int getTriggerFlag() {
				return 1;
			}

			public void sendData(InputStream in, String fileName) throws Exception {
				assertEquals("<data/>", new String(in.readAllBytes()));
			}
		};
		String sPath = folder.getRoot() + "/send/";
		// With trigger flag 1 the adapter receives the content and nothing reaches exc_data. One
		// receiver leaves one dated copy and two leave two, so the dated folder holds three files.
		bo.saveData(route("r1", null, null), upload("s.xml"), sPath, "guid", "FINANCE", null, send);
		bo.saveData(route("r1,r2", null, null), upload("m.xml"), sPath, "guid", "FINANCE", null, send);
		File[] copies = new File(sPath + DateTime.getDateTime("YYYY-MM-DD")).listFiles();
		assertEquals(3, copies.length);
		for (File copy : copies) {
			assertEquals("<data/>", Files.readString(copy.toPath()));
		}
		assertEquals(0, rows("select * from exc_data").size());
	}

	@Test
	public void moverBringsReceivedDataToCurrentAndReceiverDownloadsIt() throws Exception {
		bo.saveData(route("r1", "AG@201", "B1"), upload("c.xml"), folder.getRoot() + "/send/", "guid", "FINANCE", null, SAVE);
		// The mover empties exc_data and exc_data_owners into current and their _bak tables; the
		// new current row has send_flag 0 and status 0.
		DataToCurrentBO mover = new DataToCurrentBO();
		mover.setDao(dao);
		mover.throwExc();
		assertEquals(0, rows("select * from exc_data").size());
		assertEquals(0, rows("select * from exc_data_owners").size());
		assertEquals(1, rows("select * from exc_data_bak").size());
		assertEquals(1, rows("select * from exc_data_owners_bak").size());
		Map row = (Map) rows("select * from exc_data_current where send_flag = 0 and business_status = '0'").get(0);
		String url = (String) row.get("data_url");

		// The text null as data type, with flag 0, finds the row not yet downloaded, and so does
		// 001001.
		ReceiverRouteInfo info = new ReceiverRouteInfo("FINANCE", "002", "r1", 2026, "null", 0);
		List files = bo.findData(info, null, null);
		assertEquals(1, files.size());
		assertEquals(url, ((Map) files.get(0)).get("data_url"));
		assertEquals(1, bo.findData(new ReceiverRouteInfo("FINANCE", "002", "r1", 2026, "001001", 0), null, null).size());
		// findDataType needs r1 in sys_usermanage and is given the task name in lower case; count
		// comes back as the text 1.
		dao.executeBySql("insert into sys_usermanage values ('r1','Receiver','pw',1)");
		List types = bo.findDataType(new ReceiverRouteInfo("finance", "002", "r1", 2026, null, 0), null, null);
		assertEquals("1", ((Map) types.get(0)).get("count"));

		// downloadStart sets send_flag 1. Row 9 also has flag 1 but type 001002, so it checks that
		// filtering by 001001 and flag 1 returns only the moved row.
		bo.downloadStart(url, "r1", "002");
		assertEquals("1", ((Map) rows("select send_flag from exc_data_current").get(0)).get("send_flag"));
		dao.executeBySql("insert into exc_data_current (exchange_id,data_url,set_year,data_type_code,send_flag,receiver_system_code,"
				+ "receiver_user_code) values (9,'/ex/9_b.xml',2026,'001002',1,'002','r1')");
		List downloaded = bo.findData(new ReceiverRouteInfo("FINANCE", "002", "r1", 2026, "001001", 1), null, null);
		assertEquals(1, downloaded.size());
		assertEquals(url, ((Map) downloaded.get(0)).get("data_url"));
		dao.executeBySql("delete from exc_data_current where exchange_id = 9");
		// downloadEnd with flag 2 returns true and leaves send_flag 2 and status 1.
		assertTrue(bo.downloadEnd(url, "r1", "002", 2, null));
		Map done = (Map) rows("select * from exc_data_current").get(0);
		assertEquals("2", done.get("send_flag"));
		assertEquals("1", done.get("business_status"));
		// Looks up by file name as the url followed by a semicolon, with the year as text;
		// findMessage gives null when there's no message.
		assertEquals("002", ((Map) bo.findDataTypeAttByfileName(url + ";", "2026")).get("compresscode"));
		assertNull(bo.findMessage(info, null, null));
	}

	@Test
	public void closeTransactionMapsStatusIntoHistory() throws Exception {
		// Statuses 2, 3 and 0 are put in; closing gives B1 history status 4 and B3 status 5, while
		// B0 stays in current.
		current(1, "r1", "B1", "2");
		current(2, "r1", "B3", "3");
		current(3, "r1", "B0", "0");
		bo.closeTransaction("B1", "001001", "2026", "outside");
		bo.closeTransaction("B3", "001001", "2026", "outside");
		bo.closeTransaction("B0", "001001", "2026", "outside");
		assertEquals("4", ((Map) rows("select * from exc_data_history where business_id='B1'").get(0)).get("business_status"));
		assertEquals("5", ((Map) rows("select * from exc_data_history where business_id='B3'").get(0)).get("business_status"));
		assertEquals(1, rows("select * from exc_data_current").size());
		// The DAO call with inside and true moves B0 as well, with status 5; findBusinessStatus
		// for u1 then expects 3 rows for 4,5 and none for 4.
		dao.closeTransaction("B0", "001001", "2026", "inside", true);
		assertEquals("5", ((Map) rows("select * from exc_data_history where business_id='B0'").get(0)).get("business_status"));
		assertEquals(3, bo.findBusinessStatus("u1", "4,5").size());
		assertEquals(0, bo.findBusinessStatus("u1", "4").size());
	}

	@Test
	public void confirmTransactionBranches() throws Exception {
		// Two receivers share business B1 in status 1.
		current(1, "r1", "B1", "1");
		current(2, "r2", "B1", "1");
		// Confirming by file path with flag 0 resets r1's row to status 0 and send_flag 0, and
		// both rows stay.
		bo.confirmTransaction("r1", "2026", "/ex/1_a.xml", "", "0", "again");
		Map r1 = (Map) rows("select * from exc_data_current where exchange_id = 1").get(0);
		assertEquals("0", r1.get("business_status"));
		assertEquals("0", r1.get("send_flag"));
		assertEquals(2, rows("select * from exc_data_current").size());

		// Confirming by business id with flag 2 sets r1's send_flag 2 and the remark, and moves
		// r2's B1 row to history with status 5. B1 then blocks further uploads, while an empty id
		// doesn't.
		bo.confirmTransaction("r1", "2026", null, "B1", "2", "ok");
		r1 = (Map) rows("select * from exc_data_current where exchange_id = 1").get(0);
		assertEquals("2", r1.get("send_flag"));
		assertEquals("ok", r1.get("business_remark"));
		assertEquals(1, rows("select * from exc_data_current").size());
		assertEquals("r2", ((Map) rows("select * from exc_data_history where business_status = '5'").get(0)).get("receiver_user_code"));
		assertFalse(bo.getIsContinueUploadByBusinessId("B1", "001001"));
		assertTrue(bo.getIsContinueUploadByBusinessId("", "001001"));

		// Flag 4 from sender u1 moves the row to history with status 4, after which uploads for B1
		// may continue.
		bo.confirmTransaction("u1", "2026", null, "B1", "4", "closed");
		assertEquals("4", ((Map) rows("select * from exc_data_history where exchange_id = 1").get(0)).get("business_status"));
		assertTrue(bo.getIsContinueUploadByBusinessId("B1", "001001"));
	}

	@Test
	public void routeQueriesAndDataTypeAttributes() throws Exception {
		// Year 0 makes findRouteTime answer 300, a year with no version makes findRouteLastTime
		// answer empty text, and an unknown data type gives null.
		dao.executeBySql("insert into exc_route_user values ('u1',2026,'2026-01-02 03:04:05')");
		dao.executeBySql("insert into exc_data_version values ('801',2026,'2026-02-03 04:05:06')");
		assertEquals("2026-01-02 03:04:05", bo.findRouteTime(2026, "u1"));
		assertEquals("<HTML><RESULT>ws_Error_300</RESULT></HTML>", bo.findRouteTime(0, "u1"));
		assertEquals("<HTML><LASTTIME>2026-02-03 04:05:06</LASTTIME></HTML>", bo.findRouteLastTime(2026));
		assertEquals("", bo.findRouteLastTime(2025));
		assertEquals("Budget", bo.findDataTypeAtt("001001").get("data_type_name"));
		assertNull(bo.findDataTypeAtt("999"));
	}

	@Test
	public void receiverRoutesByListDotAndLayer() throws Exception {
		// A list entry matches app, user, org 101, type EN and year; org 102 finds nothing.
		dao.executeBySql("insert into exc_route_address_list values ('001','u1','002','r1','101','EN',2026)");
		List list = dao.getReceiverInfo("001", "u1", "101", "EN", 2026, "x");
		assertEquals("r1", ((Map) list.get(0)).get("receiverCode"));
		assertEquals(0, dao.getReceiverInfo("001", "u1", "102", "EN", 2026, "x").size());

		// Expected results below: D0 gives receiver 001, while 123 and 123001 give 001D1. A sender
		// already 001D1 gets no receiver for 123001.
		dao.executeBySql("insert into exc_enterprise values ('123001','D1','RU1',1,1,0,2026)");
		dao.executeBySql("insert into exc_enterprise values ('123','123','RU0',0,1,0,2026)");
		dao.executeBySql("insert into exc_enterprise values ('124001','D2','RU2',1,1,0,2026)");
		dao.executeBySql("insert into exc_route_rule values ('208',3,1,2026)");
		list = dao.getReceiverInfo("001", "001D9", "241", "EN", 2026, "D0");
		assertEquals(1, list.size());
		// The expected value is the text 001 written with an empty suffix.
		assertEquals("001" + "", ((Map) list.get(0)).get("receiverApp"));
		assertEquals("001", ((Map) list.get(0)).get("receiverCode"));
		list = dao.getReceiverInfo("001", "001D9", "241", "EN", 2026, "123");
		assertEquals("001D1", ((Map) list.get(0)).get("receiverCode"));

		list = dao.getReceiverInfo("001", "001D9", "341", "EN", 2026, "123001");
		assertEquals(1, list.size());
		assertEquals("001D1", ((Map) list.get(0)).get("receiverCode"));
		assertEquals(0, dao.getReceiverInfo("001", "001D1", "341", "EN", 2026, "123001").size());

		// getDispCode gives the second column for that code and year, or empty text for another
		// year; getRouteUserCode finds RU2 by the code D2.
		assertEquals("D1", dao.getDispCode("123001", 2026));
		assertEquals("", dao.getDispCode("123001", 2025));
		assertEquals("RU2", dao.getRouteUserCode("D2", 2026));
	}

	@Test
	public void exchangeInfoRecords() throws Exception {
		// insertExchangeData returns true, and getExFileName gives the stored name, or empty text
		// for an unknown id. modifySendFlag stores both the flag and the error prompt.
		assertTrue(dao.insertExchangeData(7, "001", "u1", "/ex/7_a.xml", "g", "FINANCE", 2026, "002", "r1", "a.xml", "info"));
		assertEquals("a.xml", dao.getExFileName("7"));
		assertEquals("", dao.getExFileName("8"));
		assertTrue(dao.modifySendFlag("7", 3, "failed"));
		Map row = (Map) rows("select * from exc_exchange_info").get(0);
		assertEquals("3", row.get("send_flag"));
		assertEquals("failed", row.get("error_prompt"));
	}
}
