/*
 * Swing window that edits and controls the transit service through an
 * AbstractTransitManagerOperation. Four text fields hold max threads, min threads, wait time and
 * port, and four buttons load, save, start and stop. Every action runs on the event thread and
 * calls the operation synchronously. After start or stop, the status label and button states are
 * refreshed from getServerStatus. Saving first checks that all four fields parse as integers, then
 * passes the trimmed text, not the numbers, to setPara.
 */
package gov.calridor.exchange.systemmanager.socket.ui;

import gov.calridor.exchange.systemmanager.socket.service.ResponseInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 交换中心SOCKET中转服务管理窗口：参数设置，服务启动、停止及状态显示。
 */
public class TransitManagerUI extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the constructor and used by every button. A null operation fails with
	 * NullPointerException in the constructor's refreshStatus call.
	 */
	private AbstractTransitManagerOperation operation = null;

	private JTextField txtMaxThreads = new JTextField();

	private JTextField txtMinThreads = new JTextField();

	private JTextField txtWaitTime = new JTextField();

	private JTextField txtPort = new JTextField();

	private JLabel lblStatus = new JLabel();

	private JButton btnLoad = new JButton("读取参数");

	private JButton btnSave = new JButton("保存参数");

	private JButton btnStart = new JButton("启动服务");

	private JButton btnStop = new JButton("停止服务");

	/**
	 * @param operation 中转服务的业务操作
	 * @param loadOnOpen 为true时打开窗口即读取已保存的参数
	 */
	public TransitManagerUI(AbstractTransitManagerOperation operation,
			boolean loadOnOpen) {
		this.operation = operation;
		// The widgets are placed first and then optionally filled. The status is always read once,
		// so the buttons start in the correct enabled state.
		initGUI();
		if (loadOnOpen)
			loadPara();
		refreshStatus();
	}

	private void initGUI() {
		JPanel mainPanel = (JPanel) this.getContentPane();
		// Null layout: each component is placed with absolute setBounds, so resizing the window
		// does not move anything.
		mainPanel.setLayout(null);
		String[] titles = { "最大线程数：", "最小线程数：", "线程等待时间(毫秒)：", "服务端口：" };
		JTextField[] fields = { txtMaxThreads, txtMinThreads, txtWaitTime, txtPort };
		for (int i = 0; i < titles.length; i++) {
			JLabel label = new JLabel(titles[i]);
			// Rows step 35 pixels down from y=20. The fourth row (i=3) sits at y=125, which leaves
			// room for the status label at y=160.
			label.setBounds(30, 20 + i * 35, 140, 22);
			fields[i].setBounds(180, 20 + i * 35, 160, 22);
			mainPanel.add(label);
			mainPanel.add(fields[i]);
		}
		lblStatus.setBounds(30, 160, 310, 22);
		mainPanel.add(lblStatus);
		JButton[] buttons = { btnLoad, btnSave, btnStart, btnStop };
		for (int i = 0; i < buttons.length; i++) {
			// Buttons step 93 pixels across and are 88 wide. The fourth starts at x=289 and ends
			// at x=377 of the 400-pixel frame width.
			buttons[i].setBounds(10 + i * 93, 205, 88, 25);
			mainPanel.add(buttons[i]);
		}
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadPara();
			}
		});
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				savePara();
			}
		});
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operation.start();
				// The status is read back after the call, so the buttons follow whatever
				// getServerStatus then reports.
				refreshStatus();
			}
		});
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operation.stop();
				refreshStatus();
			}
		});
		this.setTitle("交换中心SOCKET中转服务管理");
		this.setSize(400, 300);
	}

	/**
	 * 没有已保存的参数时显示默认参数。
	 */
	private void loadPara() {
		ResponseInfo info = operation.loadPara();
		if (info == null)
			info = new ResponseInfo();
		// String.valueOf writes whatever each getter returns, whether the values were saved or are
		// defaults.
		txtMaxThreads.setText(String.valueOf(info.getMax_threads()));
		txtMinThreads.setText(String.valueOf(info.getMin_threads()));
		txtWaitTime.setText(String.valueOf(info.getWait_time()));
		txtPort.setText(String.valueOf(info.getPort()));
	}

	private void savePara() {
		String maxThreads = txtMaxThreads.getText().trim();
		String minThreads = txtMinThreads.getText().trim();
		String waitTime = txtWaitTime.getText().trim();
		String port = txtPort.getText().trim();
		// The parse only validates. " 8 " passes after trimming, while "8.5", an empty field or a
		// number beyond int range shows the error and nothing is saved.
		try {
			Integer.parseInt(maxThreads);
			Integer.parseInt(minThreads);
			Integer.parseInt(waitTime);
			Integer.parseInt(port);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "参数必须为整数！");
			return;
		}
		// The fields are not reloaded after saving; they keep the text as typed.
		if (operation.setPara(maxThreads, minThreads, waitTime, port))
			JOptionPane.showMessageDialog(this, "参数保存成功，重新启动服务后生效！");
		else
			JOptionPane.showMessageDialog(this, "参数保存失败！");
	}

	private void refreshStatus() {
		// Only status 1 counts as running. 0 or any other value shows stopped and enables Start.
		boolean running = operation.getServerStatus() == 1;
		lblStatus.setText("服务状态：" + (running ? "运行中" : "已停止"));
		btnStart.setEnabled(!running);
		btnStop.setEnabled(running);
	}

}
