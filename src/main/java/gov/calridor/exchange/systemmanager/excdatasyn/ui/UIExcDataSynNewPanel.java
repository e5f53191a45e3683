/*
 * Shows a modal dialog that edits the sync condition of one row of the sync configuration table.
 * The card is filled from that row's data, and OK writes the card's data back into the same table
 * row before closing. The dialog is modal and is made visible inside jbInit, so the constructor
 * does not return until the dialog is disposed.
 */
package gov.calridor.exchange.systemmanager.excdatasyn.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.dictionary.control.FCard;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

public class UIExcDataSynNewPanel extends JDialog {
	private static final long serialVersionUID = 1L;
	private FPanel excDataSynNewTypePanel = null;
	private FCard excDataSynNewTypeCard = null;
	private XMLData sqlData = null;
	private FTable synDataTable = null;
	private int rowIndex = 0;
	
	
	/**
	 * The fields are assigned before jbInit because jbInit reads sqlData to fill the card.
	 * Exceptions that reach this point are only logged.
	 */
	public UIExcDataSynNewPanel(XMLData _sqlData, int _rowIndex, FTable _synDataTable) {
		try {
			this.sqlData = _sqlData;
			this.rowIndex = _rowIndex;
			this.synDataTable = _synDataTable;
			jbInit();
		} catch (Exception e) {
			LogClient.error(e.getMessage());
		}
	}
	
	/**
	 * Caps the size used in the calculation at the screen size, then places the top-left corner so
	 * the window is centred. For example, a 1024x768 screen and a 360x300 dialog give a location
	 * of (332, 234).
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
				"gov/calridor/exchange/systemmanager/excdatasyn/xml/UIExcDataSynNewPanel.xml",
				true);
		
		try {
			
			excDataSynNewTypePanel = (FPanel) controlFactory.createControlById("panel_excdatasynnew");
			
			this.getContentPane().add(excDataSynNewTypePanel);	
			
			excDataSynNewTypeCard = (FCard) excDataSynNewTypePanel.getSubControl("card_excdatasynnew");		
			excDataSynNewTypeCard.setData(sqlData);
		
			// Each button gets a RefMouseAdapter bound to this dialog.
			List buttonList = UITools.getControlByType(this, "button");
			for (int i = 0; i < buttonList.size(); i++) {
				((FButton) buttonList.get(i)).addMouseListener(new RefMouseAdapter(this));
			}
			
			// The size is set before centerWindow so that centring uses 360x300. setVisible comes
			// last because, on a modal dialog, it blocks here until dispose.
			this.setSize(360, 300);
			this.setModal(true);
			this.setTitle("请设定数据同步表同步条件");
			centerWindow(this);
			this.setVisible(true);
		} catch (Exception e) {
			System.out.println("数据同步编辑数据同步表同步条件！");
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
		
	}
	
	public void mouseClicked(MouseEvent ev) {
		String id = "";
		// For any button other than the left one, id stays empty and neither branch below matches,
		// so the click does nothing.
		if (ev.getButton() == MouseEvent.BUTTON1) {
			try {
				// The id is read through a reflective getId call; a source without that method is
				// logged, and the click is ignored.
				Method method = ev.getSource().getClass()
						.getMethod("getId", null);
				id = (String) method.invoke(ev.getSource(), null);
			} catch (Exception ex) {
				LogClient.error(ex.getMessage());
				return;
			}
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			XMLData data = excDataSynNewTypeCard.getData();
			// rowIndex is the model index captured when the dialog was opened, so the edited data
			// replaces that row.
			synDataTable.modifyRow(data, rowIndex);
			this.dispose();
		}
		if (id.equalsIgnoreCase("btn_cancel")) {
			this.dispose();
		}
	}

}
