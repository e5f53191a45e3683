/*
 * Tests the data-type service's four download-state lists and its exchange query against one
 * seeded database. Exchanges 1 to 4 are current, with send_flag i-1 and types alternating between
 * 001001 and 001002, and exchange 9 is in history with status 4. The assertions tie each list to
 * one send_flag value: no-download to 0, downloading to 1, downloaded to 2 and failed to 3. A
 * blank " " argument applies no filter, and the arguments run type, sending system, receiving
 * system, sender and receiver.
 */
package gov.calridor.exchange.systemmanager.excdatatype.service;

import static org.junit.Assert.*;

import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.dao.springdao.GeneralDAO;

import gov.calridor.exchange.TestDatabase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ExcDataTypeBOTest {

	ExcDataTypeBO bo = new ExcDataTypeBO();

	@Before
	public void setUp() throws Exception {
		GeneralDAO dao = new GeneralDAO();
		dao.setDataSource(TestDatabase.create("insert into sys_app values ('001','Sender');insert into sys_app values ('002','Receiver');"
				+ "insert into sys_user values ('u1','User');insert into sys_user values ('r1','Reader');"
				+ "insert into exc_data_type (data_type_code,data_type_name) values ('001001','Budget');"
				+ "insert into exc_data_type (data_type_code,data_type_name) values ('001002','Plan');"));
		// For example, i=1 gives type 001001 with flag 0 and upload day 2026-03-01, and i=4 gives
		// type 001002 with flag 3 and business id B4.
		for (int i = 1; i <= 4; i++) {
			dao.executeBySql("insert into exc_data_current (exchange_id,send_system_code,send_user_code,data_url,upload_time,set_year,"
					+ "data_type_code,send_flag,receiver_system_code,receiver_user_code,business_id,business_status) "
					+ "values (?,'001','u1',?,'2026-03-0' || ?,2026,?,?,'002','r1','B' || ?,'1')",
					new Object[] { i, "/ex/" + i + "_a.xml", i, i % 2 == 0 ? "001002" : "001001", i - 1, i });
		}
		dao.executeBySql("insert into exc_data_history (exchange_id,send_system_code,send_user_code,data_url,upload_time,set_year,"
				+ "data_type_code,receiver_system_code,receiver_user_code,business_id,business_status) "
				+ "values (9,'001','u1','/ex/9_a.xml','2026-02-01 10:00:00',2026,'001001','002','r1','B9','4')");
		bo.setDao(dao);
	}

	@Test
	public void downloadListsFilterOnlyWhereValueIsNotBlank() throws Exception {
		// Only exchange 1 has flag 0, so with no filter one row is found, and filtering by 001002
		// removes it.
		assertEquals(1, bo.getNoDownFile(" ", " ", " ", " ", " ").size());
		assertEquals(0, bo.getNoDownFile("001002", " ", " ", " ", " ").size());
		assertEquals("Sender", ((Map) bo.getNoDownFile("001001", "001", "002", "u1", "r1").get(0)).get("sender_sys_name"));
		assertEquals("/ex/2_a.xml", ((Map) bo.getDowningFile(" ", " ", " ", " ", " ").get(0)).get("data_url"));
		assertEquals(1, bo.getDownFile(" ", " ", " ", " ", " ").size());
		// The second argument filters the sending system, which is 001 on every row, so 002 finds
		// nothing.
		assertEquals(0, bo.getDownFile(" ", "002", " ", " ", " ").size());
		assertEquals("/ex/4_a.xml", ((Map) bo.getDownFailedFile("001002", " ", " ", " ", "r1").get(0)).get("data_url"));
	}

	@Test
	public void queryReadsHistoryForClosedStatusesAndUpdatesCurrent() throws Exception {
		XMLData filter = new XMLData();
		filter.put("data_type_code", "001001");
		filter.put("business_id", "");
		// An empty business_id is no filter, and with no status only current rows are read:
		// exchanges 1 and 3 have type 001001.
		assertEquals(2, bo.getAllData(filter).size());
		filter.put("business_status", "4");
		// Status 4 reads the history table, which yields exchange 9.
		assertEquals("/ex/9_a.xml", ((Map) bo.getAllData(filter).get(0)).get("data_url"));
		filter.put("business_status", "1");
		filter.put("start_time", "2026-03-02");
		// Every current row has status 1; the start day 2026-03-02 drops exchange 1 and keeps
		// exchange 3.
		assertEquals("/ex/3_a.xml", ((Map) bo.getAllData(filter).get(0)).get("data_url"));

		XMLData row = new XMLData();
		row.put("business_status", "3");
		row.put("data_url", "/ex/3_a.xml");
		row.put("receiver_user_code", "r1");
		row.put("data_type_code", "001001");
		// The row to update is matched by its data_url, receiver and type, and its status becomes
		// 3.
		bo.updateStatus(row);
		filter.put("business_status", "3");
		filter.put("start_time", "");
		// With the start day cleared, status 3 now finds exactly the one updated exchange.
		assertEquals(1, bo.getAllData(filter).size());
	}
}
