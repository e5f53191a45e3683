/*
 * Drives the verify-type management panel through its Swing controls and checks the
 * EXC_VERIFY_TYPE table after each step, using the text summary from types(). The UI tests open
 * the panel, press buttons, click and key into its tree, choose popup items, fill the new/edit
 * dialog and answer message boxes. The last two tests call UIExcVerifyTypeOperation directly with
 * records built by row(). setUp gives each test its own database and session year, and tearDown
 * disposes every window so no dialog carries over to the next test.
 */
package gov.calridor.exchange.systemmanager.verifytype.ui;

import static gov.calridor.exchange.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.foundercy.pf.control.PfTreeNode;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.sessionmanager.SessionUtil;

import gov.calridor.exchange.TestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.sql.DataSource;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Verify types in the panel as the host opens it, on a fresh database with type 001. */
public class VerifyTypeTest {

	/**
	 * A new data source for each test; types() and the relation checks read the tables through it.
	 */
	private DataSource db;

	/**
	 * Only set by the UI tests; clickTree, arrowUp, popup and select read its tree, so openInHost
	 * must run before them.
	 */
	private UIExcVerifyTypeMainPanel panel;

	@Before
	public void setUp() throws Exception {
		// The single seeded type gives the "001:XML:1" baseline; its code 001 is also the one the
		// duplicate-code case collides with.
		db = TestDatabase.create("insert into EXC_VERIFY_TYPE (VERIFY_TYPE_ID, VERIFY_TYPE_CODE, VERIFY_NAME, ENABLED) values ('id001', '001', 'XML', 1)");
		// The relation test expects this year in EXC_VERIFY_RELATION.set_year.
		SessionUtil.getUserInfoContext().setSetYear("2026");
	}

	@After
	public void tearDown() throws Exception {
		// invokeAndWait makes disposal finish before the next setUp; getWindows also covers the
		// help dialog and any message box left open.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/**
	 * The timeout ends the test if a UI wait never finishes.
	 */
	@Test(timeout = 60000)
	public void managesVerifyTypesThroughButtonsAndPopupMenu() throws Exception {
		panel = openInHost(UIExcVerifyTypeMainPanel.class);
		press(panel, "btn_new");
		// A null enabled leaves the dialog's own choice, which the next assertion shows is stored
		// as 1.
		save(window(UIExcVerifyTypeNew.class, null), "002", "Text", null);
		assertEquals("001:XML:1,002:Text:1", types());

		select("002");
		// The click does not change the selection, so the panel shows the already selected 002.
		clickTree(MouseEvent.BUTTON1);
		assertEquals("Text", onEdt(() -> field(panel, "verify_name").getValue()));
		// Up from the 002 row lands on 001, so the detail field must follow to XML.
		arrowUp();
		assertEquals("XML", onEdt(() -> field(panel, "verify_name").getValue()));
		select("002");
		popup("btn_new");
		// 002001 is 002 plus three characters, so it is a child code of 002.
		save(window(UIExcVerifyTypeNew.class, null), "002001", "Copy", null);
		assertEquals("001:XML:1,002:Text:1,002001:Copy:1", types());

		select("002001");
		press(panel, "btn_modify");
		save(window(UIExcVerifyTypeNew.class, null), "002001", "Changed", "0");
		assertEquals("001:XML:1,002:Text:1,002001:Changed:0", types());
		// The edited node keeps the selection and shows the new name.
		assertEquals("002001 Changed", onEdt(() -> panel.excDataTypeTree.getLastSelectedPathComponent().toString()));

		popup("btn_delete");
		// answer presses the button and its returned text is compared: first the delete
		// confirmation, then the success notice.
		assertEquals("确定删除此数据结构吗？", answer("确定"));
		assertEquals("数据类型信息删除成功！", answer("确定"));
		assertEquals("001:XML:1,002:Text:1", types());

		press(panel, "btn_help");
		JDialog help = window(JDialog.class, w -> "帮助".equals(w.getTitle()));
		assertTrue(find(help, JEditorPane.class, p -> true).getText().contains("校验类型管理"));
	}

	@Test(timeout = 60000)
	public void newCodeMustBeFilledLegalAndUnused() throws Exception {
		panel = openInHost(UIExcVerifyTypeMainPanel.class);
		press(panel, "btn_new");
		UIExcVerifyTypeNew dialog = window(UIExcVerifyTypeNew.class, null);
		// Each case is code, name and the expected message: empty code, a space in the code, the
		// seeded code 001, and a legal code with an empty name.
		String[][] cases = { { "", "Name", "不能添加空记录！" }, { "0 2", "Name", "类型编码只允许字母、数字、中横杠-以及下横杠_!" },
				{ "001", "Name", "已经存在相同的类型编码！" }, { "a-b_2", "", "类型名称不能为空！" } };
		for (String[] c : cases) {
			fill(dialog, c[0], c[1], null);
			press(dialog, "btn_ok");
			assertEquals(c[2], answer("确定"));
			// A rejected entry keeps the dialog open, so the same dialog is reused for the next
			// case.
			assertTrue(dialog.isShowing());
		}
		assertEquals("001:XML:1", types());
	}

	@Test
	public void enabledOnlyForTheTextOfEnabledTrue() throws Exception {
		UIExcVerifyTypeOperation op = new UIExcVerifyTypeOperation();
		// Each pair is the enabled text given and the value stored. Only "1" stores 1, and "true"
		// stores 0.
		for (String[] c : new String[][] { { "0", "0" }, { "1", "1" }, { "true", "0" } }) {
			op.editExcVerifyType(op.populateExcVerifyType(row("verify_type_id", "id001", "verify_type_code", "001", "verify_name", "XML", "enabled", c[0])));
			assertEquals("001:XML:" + c[1], types());
		}
	}

	@Test
	public void relationsAreNumberedInListOrderForTheSessionYear() throws Exception {
		UIExcVerifyTypeOperation op = new UIExcVerifyTypeOperation();
		// The two rows share data type D1 and are numbered by their position in the list, 0 and 1.
		op.saveExcVerifyRelation(Arrays.asList(row("data_type_code", "D1", "verify_type_id", "id001"), row("data_type_code", "D1", "verify_type_id", "id002")));
		assertEquals("D1:id001:0:2026,D1:id002:1:2026",
				query(db, "select data_type_code || ':' || verify_type_id || ':' || order_no || ':' || set_year from EXC_VERIFY_RELATION order by order_no"));
		// The highest order_no just written is 1.
		assertEquals(1, op.getMaxValueOrderNo());
		// Deleting by data_type_code alone removes both D1 rows.
		op.deleteExcVerifyRelation(Arrays.asList(row("data_type_code", "D1")));
		assertEquals("", query(db, "select verify_type_id from EXC_VERIFY_RELATION"));
	}

	private String types() throws Exception {
		return query(db, "select verify_type_code || ':' || verify_name || ':' || enabled from EXC_VERIFY_TYPE order by verify_type_code");
	}

	/**
	 * Takes alternating key and value arguments; an odd count throws at keyValues[i + 1].
	 */
	private static XMLData row(String... keyValues) {
		XMLData row = new XMLData();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	/** A left or right click on the tree that keeps its selection. */
	private void clickTree(int button) {
		Component tree = panel.excDataTypeTree;
		// Only MOUSE_CLICKED is sent, at (5, 5). Swing's tree selects on press, so the selection
		// stays. invokeLater queues the event without waiting.
		SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, button)));
	}

	/** The up arrow key pressed and released in the tree, as the keyboard gives them. */
	private void arrowUp() throws Exception {
		Component tree = panel.excDataTypeTree;
		for (int type : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
			// The pressed and released events are queued in this order.
			SwingUtilities.invokeLater(() -> tree.dispatchEvent(new KeyEvent(tree, type, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
		}
		// Runs after the two queued key events, so the checks that follow see their effect.
		onEdt(() -> null);
	}

	/** Opens the tree's popup menu and chooses the item of that name. */
	private void popup(String item) throws Exception {
		clickTree(MouseEvent.BUTTON3);
		// getSelectedPath()[0] is the popup that the right click opened; its item is matched by
		// component name.
		JMenuItem menuItem = onEdt(() -> find((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0], JMenuItem.class,
				i -> item.equals(i.getName())));
		// invokeLater keeps the test thread free while the item opens a modal dialog.
		SwingUtilities.invokeLater(menuItem::doClick);
	}

	private void select(String code) throws Exception {
		onEdt(() -> {
			// Only visible rows are scanned, and a code matches the PfTreeNode value. With no
			// match the selection is unchanged.
			for (int row = 0; row < panel.excDataTypeTree.getRowCount(); row++) {
				Object node = panel.excDataTypeTree.getPathForRow(row).getLastPathComponent();
				if (code.equals(((PfTreeNode) ((DefaultMutableTreeNode) node).getUserObject()).getValue())) {
					panel.excDataTypeTree.setSelectionRow(row);
				}
			}
			return null;
		});
	}

	private void save(UIExcVerifyTypeNew dialog, String code, String name, String enabled) throws Exception {
		fill(dialog, code, name, enabled);
		press(dialog, "btn_ok");
		// Only a successful save closes the dialog, as the rejected cases show.
		waitClosed(dialog);
	}

	private void fill(UIExcVerifyTypeNew dialog, String code, String name, String enabled) throws Exception {
		onEdt(() -> {
			field(dialog, "verify_type_code").setValue(code);
			field(dialog, "verify_name").setValue(name);
			if (enabled != null) {
				field(dialog, "enabled").setValue(enabled);
			}
			return null;
		});
	}

}
