/*
 * Read-only text window. Construct it with a title, fill it with displayFile, then call showFrame.
 * It is 600 by 400 pixels and centred on the screen.
 */
package gov.calridor.exchange.client.ui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 显示交换文件内容的窗口
 */
public class DisplayFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private JTextArea content = new JTextArea();

	public DisplayFrame(String fileName) {
		this.setTitle(fileName);
		content.setEditable(false);
		this.getContentPane().add(new JScrollPane(content));
		this.setSize(600, 400);
		this.setLocationRelativeTo(null);
	}

	public void displayFile(String text) {
		content.setText(text);
		// Puts the caret back at the start so long text is shown from its top.
		content.setCaretPosition(0);
	}

	public void showFrame() {
		this.setVisible(true);
	}
}
