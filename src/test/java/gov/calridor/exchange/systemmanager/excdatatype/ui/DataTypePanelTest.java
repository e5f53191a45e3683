/*
 * Tests the data-type manager panel in a host window over a database of three types, three systems
 * and two verify types; 001001 has one receiver and one verify relation. The tests add, copy, move
 * and delete types through the tree, its popup menu and the edit dialog. They check the stored
 * receiver and relation rows after each step and the refusals of bad codes and names. A last test
 * reopens the host with switch01 set and expects only modify to stay open. The helpers find tree
 * nodes by code among the visible rows and click them with synthetic mouse events.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import static gov.calridor.exchange.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FTree;
import com.foundercy.pf.control.PfTreeNode;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.framework.MainFrame;
import com.foundercy.pf.util.Global;

import gov.calridor.exchange.TestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Data types in the panel as the host opens it; 001001 has receiver 002 and verify type 001. */
public class DataTypePanelTest {

	private DataSource db;

	private UIExcDataTypeMainPanel panel;

	@Before
	public void setUp() throws Exception {
		db = TestDatabase.create("insert into sys_app values ('001','A');insert into sys_app values ('002','B');insert into sys_app values ('003','C');"
				+ "insert into exc_verify_type (verify_type_id,verify_type_code,verify_name) values ('id001','001','XML');"
				+ "insert into exc_verify_type (verify_type_id,verify_type_code,verify_name) values ('id002','002','Text');"
				+ "insert into exc_data_type (data_type_code,data_type_name,exchange_type) values ('001','Budget','1');"
				+ "insert into exc_data_type (data_type_code,data_type_name,exchange_type) values ('001001','Dept','1');"
				+ "insert into exc_data_type (data_type_code,data_type_name,exchange_type) values ('002','Pay','1');"
				+ "insert into exc_data_type_receiver (data_type_code,receiver_system_code) values ('001001','002');"
				+ "insert into exc_verify_relation (verify_relation_id,data_type_code,verify_type_id) values ('r1','001001','id001')");
		panel = openInHost(UIExcDataTypeMainPanel.class);
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test(timeout = 60000)
	public void managesDataTypesWithTheirReceiversAndVerifyTypes() throws Exception {
		press(panel, "btn_new");
		// With no node selected, the new code 003 is stored as a top-level type.
		save(edit(), "003", "New", null);
		assertEquals("001,001001,002,003", query(db, "select data_type_code from exc_data_type order by 1"));

		clickNode("001001", MouseEvent.BUTTON1);
		assertEquals("Dept", onEdt(() -> field(panel, "data_type_name").getValue()));
		// Selecting 001001 fills the form and shows its receiving system and verify type in the
		// two tables.
		assertEquals("[002]", onEdt(() -> column(panel, "table_receiversystem", "sys_id")));
		assertEquals("[001]", onEdt(() -> column(panel, "table_verifyclass", "verify_type_code")));

		press(panel, "btn_new");
		// New is pressed with 001001 selected, and the saved 001002 has 001001's receiver and
		// verify relation as well as the picked 003 and id002.
		UIExcDataTypeNew copy = edit();
		press(copy, "btn_add_sysapp");
		pick(ExcSysAppTreeDialog.class, "003");
		press(copy, "btn_add_verifytype");
		pick(ExcVerifyTypeTreeDialog.class, "002");
		save(copy, "001002", "Copy", null);
		assertEquals("001001:002,001002:002,001002:003", receivers());
		assertEquals("001001:id001,001002:id001,001002:id002", relations());

		clickNode("001002", MouseEvent.BUTTON1);
		press(panel, "btn_modify");
		// Changing the code from 001002 to 002001 moves the node under 002 in the tree and carries
		// its receiver and relation rows to the new code.
		save(edit(), "002001", "Moved", null);
		assertEquals("002 Pay", onEdt(() -> ((DefaultMutableTreeNode) panel.excDataTypeTree.getLastSelectedPathComponent()).getParent().toString()));
		assertEquals("001,001001,002,002001,003", query(db, "select data_type_code from exc_data_type order by 1"));
		assertEquals("001001:002,002001:002,002001:003", receivers());
		assertEquals("001001:id001,002001:id001,002001:id002", relations());

		// The type has receivers and relations, so deletion asks twice before it removes the type
		// and all its rows.
		popup("002001", "btn_delete");
		assertEquals("确定删除此数据项吗？", answer("确定"));
		assertEquals("可能存在与此数据项相关的数据，确定删除此数据项吗？", answer("确定"));
		assertEquals("数据类型信息删除成功！", answer("确定"));
		assertEquals("001,001001,002,003", query(db, "select data_type_code from exc_data_type order by 1"));
		assertEquals("001001:002 001001:id001", receivers() + " " + relations());

		press(panel, "btn_help");
		JDialog help = window(JDialog.class, w -> "帮助".equals(w.getTitle()));
		assertTrue(find(help, JEditorPane.class, p -> true).getText().contains("数据类型管理"));
	}

	@Test(timeout = 60000)
	public void newCodeNeedsLevelsOfThreeNoDuplicateANameAndASenderForSmartRouting() throws Exception {
		// A duplicate code is refused both when adding and when modifying.
		duplicateRefused("btn_new", "002");
		clickNode("001001", MouseEvent.BUTTON1);
		duplicateRefused("btn_modify", "002");
		press(panel, "btn_new");
		UIExcDataTypeNew dialog = edit();
		// Each case holds a code, a name, an exchange type and the expected hint: duplicate code,
		// a code that is not made of 3-digit levels, empty code, empty name, and type 0 with an
		// empty sender.
		String[][] cases = { { "001001", "Dept", "1", "已经存在相同的数据类型编码！" }, { "0010", "X", "1", "数据类型编码不能为空且必须为3位一级！" },
				{ "", "X", "1", "数据类型编码不能为空且必须为3位一级！" }, { "001009", "", "1", "数据类型名称不能为空！" },
				{ "001009", "X", "0", "智能路由子系统不能为空" } };
		for (String[] c : cases) {
			fill(dialog, c[0], c[1], c[2]);
			press(dialog, "btn_ok");
			assertEquals(c[3], answer("确定"));
			// After each refusal the dialog stays open, so the next case is entered into the same
			// dialog.
			assertTrue(dialog.isShowing());
		}
		assertEquals("001,001001,002", query(db, "select data_type_code from exc_data_type order by 1"));
	}

	@Test(timeout = 60000)
	public void pickersOpenedFromAnotherDialogCloseOnOk() throws Exception {
		// The pickers are opened with another dialog as their parent, and pick still sees them
		// close on OK.
		SwingUtilities.invokeLater(() -> new ExcSysAppTreeDialog(Global.mainFrame, new JDialog()));
		pick(ExcSysAppTreeDialog.class, "003");
		SwingUtilities.invokeLater(() -> new ExcVerifyTypeTreeDialog(Global.mainFrame, new JDialog()));
		pick(ExcVerifyTypeTreeDialog.class, "002");
	}

	@Test(timeout = 60000)
	public void deleteAsksAgainOnlyWhenReceiversOrVerifyRelationsExist() throws Exception {
		// Type 002 has no receivers or relations, so one confirmation is enough to delete it.
		clickNode("002", MouseEvent.BUTTON1);
		press(panel, "btn_delete");
		assertEquals("确定删除此数据项吗？", answer("确定"));
		assertEquals("数据类型信息删除成功！", answer("确定"));

		clickNode("001001", MouseEvent.BUTTON1);
		press(panel, "btn_delete");
		answer("确定");
		// 001001 has related rows, so a second question follows; cancelling it keeps the type and
		// its receiver.
		assertEquals("可能存在与此数据项相关的数据，确定删除此数据项吗？", answer("取消"));
		assertEquals("001,001001", query(db, "select data_type_code from exc_data_type order by 1"));
		assertEquals("001001:002", receivers());
	}

	@Test(timeout = 60000)
	public void switch01LeavesOnlyModifyOpenForTypesWithOrWithoutReceivers() throws Exception {
		// The host opened by setUp is disposed first, so that the new host is built with switch01
		// already set.
		tearDown();
		Global.clientContext.setAttribute("switch01", "1");
		panel = onEdt(() -> {
			MainFrame host = new MainFrame(new String[] { UIExcDataTypeMainPanel.class.getName() });
			host.setVisible(true);
			return find(host, UIExcDataTypeMainPanel.class, p -> true);
		});
		// With switch01 set, the new button is disabled.
		assertFalse(find(panel, FButton.class, b -> "btn_new".equals(b.getId())).isEnabled());
		for (String code : new String[] { "002", "001001" }) {
			clickNode(code, MouseEvent.BUTTON1);
			// Modify is still offered from the popup both for 002, with no receivers, and for
			// 001001, with one.
			popup(code, "btn_modify");
			UIExcDataTypeNew dialog = edit();
			assertEquals(code, onEdt(() -> field(dialog, "data_type_code").getValue()));
			press(dialog, "btn_cancel");
			waitClosed(dialog);
		}
		// Sets switch01 back to 0 for later tests sharing the same client context.
		Global.clientContext.setAttribute("switch01", "0");
	}

	/** Opens the tree's popup menu on the node of that code and chooses the item of that name. */
	private void popup(String code, String item) throws Exception {
		clickNode(code, MouseEvent.BUTTON3);
		// The popup is the first element of the menu selection path, and the item is found in it
		// by its name.
		JMenuItem menuItem = onEdt(() -> find((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0], JMenuItem.class,
				i -> item.equals(i.getName())));
		// The click is queued without waiting, so the test thread can go on to answer the dialogs
		// it opens.
		SwingUtilities.invokeLater(menuItem::doClick);
	}

	/** Opens the dialog by that button, enters a code another data type has, and cancels after the refusal. */
	private void duplicateRefused(String button, String code) throws Exception {
		press(panel, button);
		UIExcDataTypeNew dialog = edit();
		fill(dialog, code, "X", null);
		press(dialog, "btn_ok");
		assertEquals("已经存在相同的数据类型编码！", answer("确定"));
		press(dialog, "btn_cancel");
		waitClosed(dialog);
	}

	private String receivers() throws Exception {
		return query(db, "select data_type_code || ':' || receiver_system_code from exc_data_type_receiver order by 1");
	}

	private String relations() throws Exception {
		return query(db, "select data_type_code || ':' || verify_type_id from exc_verify_relation order by 1");
	}

	private static String column(Container c, String table, String key) {
		List rows = ((FTable) find(c, FTable.class, t -> table.equals(t.getId()))).getData();
		// A table with no data gives "[]".
		return rows == null ? "[]" : rows.stream().map(r -> ((Map) r).get(key)).toList().toString();
	}

	private static UIExcDataTypeNew edit() throws Exception {
		return window(UIExcDataTypeNew.class, null);
	}

	/** A click on the node of that code where the tree shows it. */
	private void clickNode(String code, int button) throws Exception {
		Rectangle r = onEdt(() -> panel.excDataTypeTree.getPathBounds(path(panel.excDataTypeTree, code)));
		// The point is 30 pixels right of and 5 pixels below the top left of the node's bounds.
		mouse(panel.excDataTypeTree, button, r.x + 30, r.y + 5);
		// Waits until the event thread has handled the click and whatever it queued.
		onEdt(() -> null);
	}

	private static TreePath path(FTree tree, String code) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			// Only visible rows are searched, so the node must be shown, that is its parent
			// expanded.
			Object user = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
			if (code.equals(((PfTreeNode) user).getValue())) {
				return tree.getPathForRow(row);
			}
		}
		throw new AssertionError("no node " + code);
	}

	/** Ticks the node of that code in the picker's tree (a click on its tick box) and presses OK. */
	private static void pick(Class<? extends JDialog> type, String code) throws Exception {
		JDialog picker = window(type, null);
		FTree tree = find(picker, FTree.class, t -> true);
		Rectangle r = onEdt(() -> tree.getPathBounds(path(tree, code)));
		// A press 2 pixels from the node's left edge lands on its tick box; the event is
		// dispatched on the event thread.
		SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 5, 1, false, MouseEvent.BUTTON1)));
		press(picker, "btn_ok");
		waitClosed(picker);
	}

	private static void save(UIExcDataTypeNew dialog, String code, String name, String exchangeType) throws Exception {
		fill(dialog, code, name, exchangeType);
		press(dialog, "btn_ok");
		waitClosed(dialog);
	}

	private static void fill(UIExcDataTypeNew dialog, String code, String name, String exchangeType) throws Exception {
		onEdt(() -> {
			field(dialog, "data_type_code").setValue(code);
			field(dialog, "data_type_name").setValue(name);
			// A null exchange type leaves the type and sender fields as they are; otherwise the
			// sender is cleared.
			if (exchangeType != null) {
				field(dialog, "exchange_type").setValue(exchangeType);
				field(dialog, "sender_system_code").setValue("");
			}
			return null;
		});
	}
}
