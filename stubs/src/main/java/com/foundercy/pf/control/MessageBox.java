// Stand-in for the maker's platform MessageBox: a modal message with OK (result 1) and optionally Cancel (result 2).
package com.foundercy.pf.control;

import com.foundercy.pf.util.Global;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MessageBox extends JDialog {

	private static final long serialVersionUID = 1L;

	public static final int OK = 1;

	public static final int CANCEL = 2;

	/** The button pressed: OK or CANCEL; 0 when the box was closed otherwise. */
	public int result;

	public MessageBox(String message) {
		this(message, JOptionPane.INFORMATION_MESSAGE, OK);
	}

	/**
	 * @param type the icon, as JOptionPane's message types: 0 error, 1 information, 2 warning, 3 question
	 * @param buttons OK (1), or OK | CANCEL (3)
	 */
	public MessageBox(String message, int type, int buttons) {
		this(null, message, type, buttons);
	}

	private MessageBox(Component parent, String message, int type, int buttons) {
		super(owner(parent), "提示", ModalityType.APPLICATION_MODAL);
		final String[] options = (buttons & CANCEL) != 0 ? new String[] { "确定", "取消" } : new String[] { "确定" };
		final JOptionPane pane = new JOptionPane(message, type, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
			result = options[0].equals(pane.getValue()) ? OK : options.length > 1 && options[1].equals(pane.getValue()) ? CANCEL : 0;
			dispose();
		});
		setContentPane(pane);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private static Window owner(Component parent) {
		if (parent != null) {
			return parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		}
		Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		return active != null ? active : Global.mainFrame;
	}

	public static void msgBox(Component parent, String message, int type) {
		new MessageBox(parent, message, type, OK).setVisible(true);
	}
}
