/*
 * Drives the exchange query panel in a host window over a database of three current and two closed
 * exchanges, each of type 001001 and sent by u1 to r1. The helper search clears every filter
 * field, fills the given ones, presses query and reads back the exchange ids. Status changes go
 * through the ExchangeStatus dialog, and closed statuses 4 and 5 are refused. The display button
 * needs exactly one ticked file, and the operation's four lists split the current files by
 * send_flag.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import static gov.calridor.exchange.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.foundercy.pf.control.FComboBox;
import com.foundercy.pf.control.table.FTable;

import gov.calridor.exchange.SwingTestSupport;
import gov.calridor.exchange.TestDatabase;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Exchanges of type 001001 sent by u1 to r1, 1 to 3 current (statuses 0, 2, 3), 8 and 9 closed (4, 5). */
public class DataQueryPanelTest {

	/**
	 * Row template: %1 is the table, %2 the id (also used in the url, upload day and business id),
	 * %3 the status, and %4 and %5 an extra column name and value.
	 */
	private static final String ROW = "insert into %1$s (exchange_id,send_system_code,send_user_code,data_url,upload_time,set_year,data_type_code,"
			+ "receiver_system_code,receiver_user_code,business_id,business_status%4$s) values (%2$d,'001','u1','/ex/%2$d_a.xml',"
			+ "'2026-03-0%2$d 10:00:00',2026,'001001','002','r1','B%2$d','%3$s'%5$s);";

	private DataSource db;

	private UIExcDataQueryPanel panel;

	private FTable table;

	@Before
	public void setUp() throws Exception {
		StringBuilder sql = new StringBuilder("insert into sys_app values ('001','S');insert into sys_app values ('002','R');"
				+ "insert into sys_user values ('u1','U');insert into sys_user values ('r1','Reader');"
				+ "insert into exc_data_type (data_type_code,data_type_name) values ('001001','Budget');");
		String[] status = { "0", "2", "3" };
		for (int i = 1; i <= 3; i++) {
			// The current rows also get send_flag i-1; for example i=2 gives status 2, send_flag 1
			// and upload time 2026-03-02 10:00:00.
			sql.append(String.format(ROW, "exc_data_current", i, status[i - 1], ",send_flag", "," + (i - 1)));
		}
		// History rows have no send_flag, so both extra placeholders are empty.
		sql.append(String.format(ROW, "exc_data_history", 8, "4", "", "")).append(String.format(ROW, "exc_data_history", 9, "5", "", ""));
		db = TestDatabase.create(sql.toString());
		panel = openInHost(UIExcDataQueryPanel.class);
		table = find(panel, FTable.class, t -> true);
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test(timeout = 60000)
	public void queriesByFiltersAndChangesAStatusThroughTheDialog() throws Exception {
		// With no status given only the current table is read, so every other filter matching
		// gives exchanges 1 to 3; the file name "_a.xml" matches part of each url.
		assertEquals("[1, 2, 3]", search("data_type_code", "001001", "sender_system_code", "001", "receive_system_code", "002", "sender", "u1",
				"receiver", "r1", "file_name", "_a.xml"));
		// A start and end on the same day still find the exchange uploaded at 10:00 that day.
		assertEquals("[2]", search("business_id", "2", "start_time", "2026-03-02", "end_time", "2026-03-02"));
		assertEquals("[9]", search("business_status", "5"));

		search("business_status", "2");
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		press(panel, "btn_state");
		ExchangeStatus dialog = window(ExchangeStatus.class, null);
		onEdt(() -> {
			find(dialog, FComboBox.class, c -> true).setValue("3");
			return null;
		});
		// The screen centre of the OK button is worked out on the event thread, and a Robot then
		// clicks there with real mouse input, which needs a visible display.
		Point at = onEdt(() -> {
			JButton ok = find(dialog, JButton.class, b -> "确定".equals(b.getText()));
			Point p = ok.getLocationOnScreen();
			p.translate(ok.getWidth() / 2, ok.getHeight() / 2);
			return p;
		});
		Robot mouse = new Robot();
		mouse.mouseMove(at.x, at.y);
		mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		assertEquals("修改数据成功！", answer("确定"));
		// Only exchange 2 changed, from status 2 to 3.
		assertEquals("1:0,2:3,3:3", statuses());
	}

	@Test(timeout = 60000)
	public void closedStatusesFourAndFiveCannotBeChanged() throws Exception {
		for (String status : new String[] { "4", "5" }) {
			search("business_status", status);
			onEdt(() -> {
				table.setRowSelectionInterval(0, 0);
				return null;
			});
			press(panel, "btn_state");
			assertEquals("不能修改交易状态！", answer("确定"));
		}
		// After both refusals the current statuses are unchanged.
		assertEquals("1:0,2:2,3:3", statuses());
	}

	@Test(timeout = 60000)
	public void displayNeedsExactlyOneTickedFile() throws Exception {
		// With no filters all current rows are listed, and none is ticked yet.
		search();
		assertEquals("请选择要显示的文件！", displayHint());
		onEdt(() -> {
			// Column 0 holds the tick boxes; ticking the first and third rows gives two ticked
			// files.
			table.setValueAt(Boolean.TRUE, 0, 0);
			table.setValueAt(Boolean.TRUE, 2, 0);
			return null;
		});
		assertEquals("文件只能选择一条记录显示！", displayHint());
	}

	@Test
	public void listsFilesByDownloadState() throws Exception {
		UIExcDataTypeOperation op = new UIExcDataTypeOperation();
		// Each file list matches one send_flag: exchange 1 has flag 0, 2 has flag 1, 3 has flag 2,
		// and no file has flag 3, so the failed list is empty.
		assertEquals("[/ex/1_a.xml]", urls(op.getAllNoDownFile(" ", " ", " ", " ", " ")));
		assertEquals("[/ex/2_a.xml]", urls(op.getAllDowningFile("001001", "001", "002", "u1", "r1")));
		assertEquals("[/ex/3_a.xml]", urls(op.getAllDownFile(" ", " ", " ", " ", "r1")));
		assertEquals("[]", urls(op.getAllDownFailedFile(" ", " ", " ", " ", " ")));
	}

	private String statuses() throws Exception {
		return SwingTestSupport.query(db, "select exchange_id || ':' || business_status from exc_data_current order by 1");
	}

	private static String urls(List rows) {
		return rows.stream().map(r -> ((Map) r).get("data_url")).toList().toString();
	}

	/** Fills the filters given (key, value, ...), the others left empty, presses query and gives the exchange ids found. */
	private String search(String... filters) throws Exception {
		onEdt(() -> {
			for (String key : new String[] { "data_type_code", "sender_system_code", "receive_system_code", "sender", "receiver",
					"business_status", "business_id", "file_name", "start_time", "end_time" }) {
				// Every filter field is cleared first, so values from an earlier search cannot
				// narrow this one.
				field(panel, key).setValue("");
			}
			for (int i = 0; i < filters.length; i += 2) {
				field(panel, filters[i]).setValue(filters[i + 1]);
			}
			return null;
		});
		press(panel, "query");
		return onEdt(() -> {
			List rows = table.getData();
			// A table with no data gives "[]" instead of failing on null.
			return rows == null ? "[]" : rows.stream().map(r -> ((Map) r).get("exchange_id")).toList().toString();
		});
	}

	/** Presses display and dismisses the hint it shows, giving its text. */
	private String displayHint() throws Exception {
		press(panel, "display");
		JDialog hint = window(JDialog.class, d -> "提示".equals(d.getTitle()));
		String message = (String) find(hint, JOptionPane.class, p -> true).getMessage();
		// The click is queued rather than waited for, and waitClosed then waits for the hint to
		// go.
		SwingUtilities.invokeLater(find(hint, JButton.class, b -> true)::doClick);
		waitClosed(hint);
		return message;
	}
}
