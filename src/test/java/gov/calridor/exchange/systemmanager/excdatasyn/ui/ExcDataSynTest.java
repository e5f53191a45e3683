/*
 * Tests the panel that picks tables for data synchronisation, in a host window and through its
 * operation object, against a fresh test database holding one chosen table, EXC_DATA, with a
 * condition. The UI test unticks that table and is refused on save, then ticks EXC_DATA_TYPE and
 * edits its condition twice through the edit dialog, once cancelled and once confirmed. It then
 * saves through a confirmation dialog and checks that the stored choice was replaced. The second
 * test calls the operation directly, with no window.
 */
package gov.calridor.exchange.systemmanager.excdatasyn.ui;

import static gov.calridor.exchange.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.util.XMLData;

import gov.calridor.exchange.TestDatabase;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The tables chosen for synchronisation, in the panel as the host opens it. */
public class ExcDataSynTest {

	DataSource db;

	@Before
	public void setUp() throws Exception {
		db = TestDatabase.create("insert into EXC_DATA_SYN values ('EXC_DATA', 'set_year = 2026')");
	}

	@After
	public void tearDown() throws Exception {
		// Every window is disposed on the event thread, so the next test's host starts with no
		// dialogs or frames left from this one.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/**
	 * Gives the index of the row whose table_code matches; an absent code fails the test with that
	 * code as the message rather than returning an unusable index.
	 */
	private int row(FTable table, String tableCode) {
		List rows = table.getData();
		for (int i = 0; i < rows.size(); i++) {
			if (tableCode.equals(((Map) rows.get(i)).get("table_code"))) {
				return i;
			}
		}
		throw new AssertionError(tableCode);
	}

	@Test(timeout = 60000)
	public void ticksEditsAndSavesTheChosenTables() throws Exception {
		UIExcDataSynPanel panel = openInHost(UIExcDataSynPanel.class);
		FTable table = find(panel, FTable.class, t -> true);
		int data = row(table, "EXC_DATA");
		int type = row(table, "EXC_DATA_TYPE");
		// When the panel opens, the seeded EXC_DATA row is the only ticked row, and it carries its
		// stored condition.
		assertEquals(Arrays.asList(table.getData().get(data)), onEdt(table::getSelectedDataByCheckBox));
		assertEquals("set_year = 2026", ((Map) table.getData().get(data)).get("syn_table_sql"));

		onEdt(() -> {
			table.setCheckBoxSelectedAtRow(data, false);
			return null;
		});
		press(panel, "save");
		// With no row ticked, saving is refused with a hint instead of writing an empty choice.
		assertEquals("您没有选择数据同步表！", answer("确定"));

		onEdt(() -> {
			table.setRowSelectionInterval(type, type);
			table.setCheckBoxSelectedAtRow(type, true);
			return null;
		});
		String[] conditions = { "set_year = 2027", "data_type_code like '001%'" };
		// Cancel runs first, so its condition set_year = 2027 must leave syn_table_sql null; OK
		// then stores the second condition on the selected EXC_DATA_TYPE row.
		for (String button : new String[] { "btn_cancel", "btn_ok" }) {
			press(panel, "new");
			UIExcDataSynNewPanel edit = window(UIExcDataSynNewPanel.class, null);
			onEdt(() -> {
				field(edit, "syn_table_sql").setValue(button.equals("btn_ok") ? conditions[1] : conditions[0]);
				return null;
			});
			press(edit, button);
			waitClosed(edit);
			assertEquals(button.equals("btn_ok") ? conditions[1] : null, ((Map) table.getData().get(type)).get("syn_table_sql"));
		}
		press(panel, "save");
		UIExcDataSynSavePanel confirm = window(UIExcDataSynSavePanel.class, null);
		press(confirm, "btn_ok");
		assertEquals("保存成功！", answer("确定"));
		// Saving replaces the stored choice: the EXC_DATA row is gone and only the ticked row
		// remains, with its edited condition.
		assertEquals("EXC_DATA_TYPE:data_type_code like '001%'", query(db, "select syn_table_code || ':' || syn_table_sql from EXC_DATA_SYN"));
	}

	@Test
	public void savingReplacesTheChoiceAndKeepsItWhenSavingFails() throws Exception {
		UIExcDataSynOperation operation = new UIExcDataSynOperation();
		XMLData bad = new XMLData();
		// An entry with no table_code makes saveSynTable answer "false", and the seeded EXC_DATA
		// row is still there afterwards.
		assertEquals("false", operation.saveSynTable(Arrays.asList(bad)));
		assertEquals("EXC_DATA", query(db, "select syn_table_code from EXC_DATA_SYN"));
		XMLData type = new XMLData();
		type.put("table_code", "EXC_DATA_TYPE");
		// A valid entry answers "true" and becomes the only stored row.
		assertEquals("true", operation.saveSynTable(Arrays.asList(type)));
		assertEquals("EXC_DATA_TYPE", query(db, "select syn_table_code from EXC_DATA_SYN"));
		// The full table list must hold more than 20 entries.
		assertTrue(operation.findAllTable(false).size() > 20);
	}
}
