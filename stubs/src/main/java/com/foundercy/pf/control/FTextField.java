// Stand-in for the maker's platform FTextField: a titled input field of a view, read and written as a value.
package com.foundercy.pf.control;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FTextField extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Dimension TITLE_SIZE = new Dimension(90, 22);

	private final JLabel title = new JLabel();

	protected JComponent editor;

	public FTextField() {
		this(new JTextField());
	}

	protected FTextField(JComponent editor) {
		super(new BorderLayout(4, 0));
		this.editor = editor;
		title.setPreferredSize(TITLE_SIZE);
		add(title, BorderLayout.WEST);
		add(editor, BorderLayout.CENTER);
	}

	public String getId() {
		return getName();
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** With adapting titles the title takes only the room its text needs. */
	public void setTitleAdapting(boolean adapting) {
		title.setPreferredSize(adapting ? null : TITLE_SIZE);
	}

	public void setEditable(boolean editable) {
		((JTextField) editor).setEditable(editable);
	}

	public void setFocus() {
		editor.requestFocusInWindow();
	}

	public String getValue() {
		return ((JTextField) editor).getText();
	}

	public void setValue(Object value) {
		((JTextField) editor).setText(value == null ? "" : value.toString());
	}
}
