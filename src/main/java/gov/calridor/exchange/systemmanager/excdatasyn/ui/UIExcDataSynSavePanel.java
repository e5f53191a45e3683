/*
 * Shows a modal confirmation dialog listing the sync tables chosen on the configuration panel. OK
 * passes that same list to saveSynTable, reports success or failure in a message box and closes,
 * while cancel just closes. The dialog is modal and is shown inside jbInit, so the constructor
 * does not return until the dialog is disposed.
 */
package gov.calridor.exchange.systemmanager.excdatasyn.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

public class UIExcDataSynSavePanel extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the rows to save; they are shown in the table and later passed unchanged to
	 * saveSynTable.
	 */
	private List datalist = null;
	private FPanel excDataSynSaveTypePanel = null;
	private FTable excDataSynSaveTable = null;
	private UIExcDataSynOperation excDataSynOper = new UIExcDataSynOperation();

	public UIExcDataSynSavePanel(List list) {
		try {
			// The list is stored before jbInit because jbInit fills the table from it.
			this.datalist = list;
			jbInit();
		} catch (Exception e) {
			LogClient.error(e.getMessage());
		}
	}

	/**
	 * Centres the dialog the same way as the edit dialog. For example, an 800x600 screen and a
	 * 360x300 dialog give a location of (220, 150).
	 */
	public void centerWindow(Window window) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = window.getSize();

		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}

		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		window.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
	}

	public void jbInit() throws Exception {
		UIControlFactory controlFactory = new UIControlFactory(
				"gov/calridor/exchange/systemmanager/excdatasyn/xml/UIExcDataSynSavePanel.xml",
				true);

		try {
			excDataSynSaveTypePanel = (FPanel) controlFactory
					.createControlById("panel_excdatasynsave");
			
			this.getContentPane().add(excDataSynSaveTypePanel);

			excDataSynSaveTable = (FTable) excDataSynSaveTypePanel
					.getSubControl("table_datasynsave");
			excDataSynSaveTable.setData(datalist);
			
			List buttonList = UITools.getControlByType(this, "button");
			for (int i = 0; i < buttonList.size(); i++) {
				((FButton) buttonList.get(i)).addMouseListener(new RefMouseAdapter(this));
			}

			this.setSize(360, 300);
			this.setModal(true);
			this.setTitle("您选择了以下表为数据同步表");
			centerWindow(this);
			// On a modal dialog, setVisible blocks here until dispose, so it comes after all
			// setup.
			this.setVisible(true);
		} catch (Exception e) {
			System.out.println("数据同步保存页面创建异常！");
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

	public void mouseClicked(MouseEvent ev) {
		String id = "";
		// For any button other than the left one, id stays empty and the click does nothing.
		if (ev.getButton() == MouseEvent.BUTTON1) {
			try {
				Method method = ev.getSource().getClass()
						.getMethod("getId", null);
				id = (String) method.invoke(ev.getSource(), null);
			} catch (Exception ex) {
				LogClient.error(ex.getMessage());
				return;
			}
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			// saveSynTable reports its outcome as text; only the exact string "true" counts as
			// success, and anything else shows the failure message.
			String result = excDataSynOper.saveSynTable(datalist);
			
			/**存储成功*/
			if (result.equals("true")) {
				MessageBox msb = new MessageBox("保存成功！");
				msb.setVisible(true);
			/**存储失败*/
			} else {
				MessageBox msb = new MessageBox("保存失败！");
				msb.setVisible(true);				
			}
			// The dialog closes after either message, so after a failed save the user has to start
			// again from the configuration panel.
			this.dispose();
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			this.dispose();
		}
	}
}
