/*
 * Builds the data sync configuration panel. It loads the full table list and the already
 * configured sync tables, shows the full list in a checkbox table, and ticks each row whose code
 * appears among the configured entries, copying over that entry's stored SQL condition. Clicks are
 * routed by control id: save hands the ticked rows to a save dialog, while new, or a double-click
 * on the table, opens an edit dialog for the highlighted row. Both dialogs are modal, so the click
 * handler waits until the dialog closes.
 */
package gov.calridor.exchange.systemmanager.excdatasyn.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class UIExcDataSynPanel extends FPanel{

	private static final long serialVersionUID = 1L;
	
	private FPanel excDataSynTypePanel = null;
	private FTable excDataSynTable = null;
	private UIExcDataSynOperation excDataSynOper = new UIExcDataSynOperation();
	
	public UIExcDataSynPanel(){
		try {
			jbInit();
		} catch (Exception e) {
			LogClient.error(e.getMessage());
		}		
	}
	
	public void jbInit() throws Exception {
		UIControlFactory controlFactory = new UIControlFactory(
				"gov/calridor/exchange/systemmanager/excdatasyn/xml/UIExcDataSynPanel.xml",
				true);
		
		List synTableList = null;
		// Both lists load outside the try below, so a failure here skips all UI building and goes
		// to the constructor's catch.
		List allTableList = excDataSynOper.findAllTable(false);
		synTableList = excDataSynOper.findAllTable(true);
		
		try {
			excDataSynTypePanel = (FPanel) controlFactory.createControlById("panel_excdatasyn");
			
		    this.setLayout(new BorderLayout());
			this.add(excDataSynTypePanel, BorderLayout.CENTER);
				
			excDataSynTable = (FTable) excDataSynTypePanel.getSubControl("table_datasynconfigure");
			excDataSynTable.setData(allTableList);
			
			if (synTableList.size() != 0) {
				
				// For each displayed row i, the loop scans the configured list for the first entry
				// whose syn_table_code equals the row's table_code. For example, if row 3 has
				// table_code "T_A" and a configured entry has the same code, row 3 takes that
				// entry's syn_table_sql and is ticked. Rows without a match stay unticked.
				for (int i=0; i < allTableList.size(); i++) {
					XMLData allTableData = (XMLData)allTableList.get(i);
					String allTableCode = (String)allTableData.get("table_code");
					Iterator it = synTableList.iterator();
					
					while (it.hasNext()) {
						XMLData synTableData = (XMLData)it.next();
						String synTableCode = (String)synTableData.get("syn_table_code");
						String synTableSQL = (String)synTableData.get("syn_table_sql");

						// allTableCode is the receiver here, so a row without a table_code throws,
						// and the catch below stops marking for the remaining rows.
						if (allTableCode.equals(synTableCode)) {

							/**将synTableList的syn_table_sql写入allTableList中*/
							if (synTableSQL != null) {
								allTableData.put("syn_table_sql", synTableSQL);
								// Removing the same object at i and re-inserting it at i leaves
								// the row order unchanged, so the index i used for the checkbox
								// still names this row.
								allTableList.remove(i);
								allTableList.add(i, allTableData);
							}
							
							/**找到对应的数据表便打上√*/							
							excDataSynTable.setCheckBoxSelectedAtRow(i, true);
							// Only the first matching configured entry is applied to a row.
							break;
						}
					}
				}				
			}
		} catch (Exception e) {
			System.out.println("数据同步配置页面创建异常！");
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
		// Listener setup runs in its own try, so it is attempted even when building the table
		// failed.
		try {
			List buttonList = UITools.getControlByType(this, "button");
			for (int i = 0; i < buttonList.size(); i++) {
				((FButton) buttonList.get(i)).addMouseListener(new RefMouseAdapter(this));
			}
			// The table is listened to as well, so a double-click on it arrives in mouseClicked
			// with the id "table_datasynconfigure".
			excDataSynTable.addMouseListener(new RefMouseAdapter(this));

		} catch (Exception e) {
			System.out.println("数据同步按钮鼠标监听异常！");
			e.printStackTrace();
			LogClient.error(e.getMessage());
		} 
	}

	public void mouseClicked(MouseEvent ev) {
		String id = "";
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
		if (id.equalsIgnoreCase("save")) {	
			
			// getSelectedData returns the ticked rows; an empty selection shows a message instead
			// of opening the save dialog.
			List list = excDataSynTable.getSelectedData();			
			if (list.size() == 0) {

				MessageBox msb = new MessageBox("您没有选择数据同步表！");
				msb.setVisible(true);				
			} else {
				new UIExcDataSynSavePanel(list);
			}
		}
		if (id.equalsIgnoreCase("new")) {	
			// Only the first highlighted row is edited. It is paired with the selected row's model
			// index so that the edit dialog can write its result back to that row.
			List rowList = excDataSynTable.getHighLightRows();
			int i = excDataSynTable.getSelectedRowModelIndex();

			if (rowList.size() != 0) {
				XMLData rowData = (XMLData) rowList.get(0);
				new UIExcDataSynNewPanel(rowData, i, excDataSynTable);
			}
			else {
				MessageBox msb = new MessageBox("请选择数据！");
				msb.setVisible(true);			
			}
		}
		/**双击表格时,同编辑按钮*/
		if ((id.equalsIgnoreCase("table_datasynconfigure")) && (ev.getClickCount() == 2)) {
			// Unlike the new button, a double-click also requires a model index of at least zero
			// before the editor opens.
			if (excDataSynTable.getHighLightRows().size() != 0 && excDataSynTable.getSelectedRowModelIndex() >= 0) {
				List rowList = excDataSynTable.getHighLightRows();
				int i = excDataSynTable.getSelectedRowModelIndex();
				XMLData rowData = (XMLData) rowList.get(0);
				new UIExcDataSynNewPanel(rowData, i, excDataSynTable);
			}
		}
	}
}
