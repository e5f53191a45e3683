package gov.calridor.exchange;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FTextField;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.framework.MainFrame;
import com.foundercy.pf.util.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** What the client's tests do as a user: find windows and controls, press buttons, answer message boxes. */
public class SwingTestSupport {

	/**
	 * Opens the panel in the host as its user does. MouseEvent is set up first, while no window shows: its set-up
	 * takes the AWT lock, and meeting the toolkit thread's first pointer-crossing event of a new window there
	 * deadlocks the JDK.
	 */
	public static <T extends Component> T openInHost(Class<T> panel) throws Exception {
		Class.forName(MouseEvent.class.getName());
		MainFrame.main(new String[] { panel.getName() });
		return find(Global.mainFrame, panel, p -> true);
	}

	/** The values of the query's first column, joined by ",". */
	public static String query(DataSource db, String sql) throws Exception {
		StringBuilder s = new StringBuilder();
		try (Connection c = db.getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				s.append(s.length() == 0 ? "" : ",").append(rs.getString(1));
			}
		}
		return s.toString();
	}

	/** A left click on the button of that id. */
	public static void press(Container window, String id) {
		mouse(find(window, FButton.class, b -> id.equals(b.getId())), MouseEvent.BUTTON1, 5, 5);
	}

	/**
	 * Pressed, released, clicked, as the mouse gives them, handed to the component in one event of the queue: events posted
	 * to the queue may come after later invokeAndWait calls while a new window gets the focus.
	 */
	public static void mouse(Component c, int button, int x, int y) {
		SwingUtilities.invokeLater(() -> {
			for (int type : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				c.dispatchEvent(new MouseEvent(c, type, System.currentTimeMillis(), button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK
						: MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, button == MouseEvent.BUTTON3 && type == MouseEvent.MOUSE_PRESSED, button));
			}
		});
	}

	/** The text of the message box that shows next, answered with the button of that text. */
	public static String answer(String button) throws Exception {
		MessageBox box = window(MessageBox.class, null);
		String message = (String) find(box, JOptionPane.class, p -> true).getMessage();
		SwingUtilities.invokeLater(find(box, JButton.class, b -> button.equals(b.getText()))::doClick);
		waitClosed(box);
		return message;
	}

	public static void waitClosed(Window window) throws Exception {
		while (window.isShowing()) {
			Thread.sleep(20);
		}
		onEdt(() -> null);
	}

	public static FTextField field(Container c, String id) {
		return find(c, FTextField.class, f -> id.equals(f.getId()));
	}

	public static <T extends Window> T window(Class<T> type, Predicate<T> which) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && (which == null || which.test(type.cast(w)))) {
					return type.cast(w);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	public static <T> T find(Container c, Class<T> type, Predicate<T> which) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && which.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, which) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return (T) result[0];
	}
}
