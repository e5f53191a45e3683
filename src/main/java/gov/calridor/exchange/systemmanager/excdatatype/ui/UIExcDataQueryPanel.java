/*
 * Builds a query screen for exchanged data: a card of filter combos and a result table loaded from
 * an XML layout, with a RefMouseAdapter attached to every button. jbInit fills the sender and
 * receiver system combos from all subsystems, the sender and receiver user combos from all users,
 * and the data type combo from all data types. mouseClicked dispatches on the clicked control's
 * id. It runs a query with the card's values, shows the text of one chosen file fetched from the
 * exchange server, or opens ExchangeStatus for the current row.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FComboBox;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.dictionary.control.FCard;
import com.foundercy.pf.framework.systemmanager.sysmodule.ui.UISysModuleOperation;
import com.foundercy.pf.framework.systemmanager.sysuser.ui.UISysUserOperation;
import com.foundercy.pf.util.Global;
import com.foundercy.pf.util.PropertiesFile;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import gov.calridor.exchange.client.DataExchangeManager;
import gov.calridor.exchange.client.ui.DisplayFrame;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * @description:  查询 
 */
public class UIExcDataQueryPanel extends FPanel {
    private static final long serialVersionUID = 10000000000L;

    private UIExcDataTypeOperation edtp = new UIExcDataTypeOperation();

    private FPanel excDataTypePanel = null;

    private FCard excDataTypeDispCard = null;

    private FTable sysModuleTable = null;

    /**
     * Shared by all instances; read only for server_url when a file is shown.
     */
    private static PropertiesFile clientconf = new PropertiesFile("configure.properties",
            false);

    boolean isFirst = true;

    public UIExcDataQueryPanel() {

        try {
            this.jbInit();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }

    /**
     * Errors are caught here, printed and logged, so a failure part-way leaves the later combos
     * without a model.
     */
    public void jbInit() throws Exception {
        try {
            UIControlFactory factory = new UIControlFactory(
                    "gov/calridor/exchange/systemmanager/excdatatype/ui/UIExcDataQuery.xml",
                    true);
            this.excDataTypePanel = (FPanel) factory.createControl();
            this.setLayout(new BorderLayout());
            this.add(this.excDataTypePanel, BorderLayout.CENTER);
            this.excDataTypeDispCard = (FCard) excDataTypePanel
                    .getSubControl("card_demand");
            this.sysModuleTable = (FTable) this.excDataTypePanel
                    .getSubControl("table_receiversystem");

            FComboBox senderSystemCombo = (FComboBox) this.excDataTypeDispCard
                    .getSubControl("sender_system_code");
            UISysModuleOperation modOp = new UISysModuleOperation();
            List appList = modOp.getAllSysApps();
            // Each model starts with a blank entry, then adds +code#code name per row; one
            // subsystem 001 named A gives " # +001#001 A".
            String model_str = " # ";
            for (int i = 0; i < appList.size(); i++) {
                model_str = model_str + "+" + ((XMLData) appList.get(i)).get("sys_id") + "#"
                        + ((XMLData) appList.get(i)).get("sys_id") + " "
                        + ((XMLData) appList.get(i)).get("sys_name");

            }
            // The same model string serves both the sender and receiver system combos.
            senderSystemCombo.setRefModel(model_str);
            FComboBox receiveSystemCombo = (FComboBox) this.excDataTypeDispCard
                    .getSubControl("receive_system_code");
            receiveSystemCombo.setRefModel(model_str);
            FComboBox senderCombo = (FComboBox) this.excDataTypeDispCard
                    .getSubControl("sender");
            UISysUserOperation userModOp = new UISysUserOperation();
            List userList = userModOp.getAllSysUsers();
            // Same format keyed by user_code, shared by the sender and receiver user combos.
            String userModelStr = " # ";
            for (int i = 0; i < userList.size(); i++) {
                userModelStr = userModelStr + "+" + ((XMLData) userList.get(i)).get("user_code") + "#"
                        + ((XMLData) userList.get(i)).get("user_code") + " "
                        + ((XMLData) userList.get(i)).get("user_name");

            }
            senderCombo.setRefModel(userModelStr);
            FComboBox receiverCombo = (FComboBox) this.excDataTypeDispCard
                    .getSubControl("receiver");
            receiverCombo.setRefModel(userModelStr);

            FComboBox dataTypeCombo = (FComboBox) this.excDataTypeDispCard
                    .getSubControl("data_type_code");
            List dataTypeList = edtp.getAllDataTypes();
            // Same format keyed by data_type_code.
            String dataTypeModelStr = " # ";
            for (int i = 0; i < dataTypeList.size(); i++) {
                dataTypeModelStr = dataTypeModelStr + "+" + ((XMLData) dataTypeList.get(i)).get("data_type_code")
                        + "#" + ((XMLData) dataTypeList.get(i)).get("data_type_code") + " "
                        + ((XMLData) dataTypeList.get(i)).get("data_type_name");

            }
            dataTypeCombo.setRefModel(dataTypeModelStr);
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            LogClient.error(e.getMessage());
        }
    }

    public void mouseClicked(MouseEvent e) throws Exception {
        String id = "";
        // Only a left click reads the id; any other button leaves id empty, which matches no
        // branch, so nothing happens.
        if(e.getButton()==MouseEvent.BUTTON1){
	        try {
	            // Works for any source with a public no-argument getId; passing null means no
	            // parameters. If the lookup fails the click is logged and ignored.
	            Method m = e.getSource().getClass().getMethod("getId", null);
	            id = (String) m.invoke(e.getSource(), null);
	        } catch (Exception el) {
	            LogClient.error(el.getMessage());
	            return;
	        }
        }
        if (id.equalsIgnoreCase("query")) {
            XMLData newCardData = this.excDataTypeDispCard.getData();
            // The card's current values act as the filter, and the result replaces the table
            // contents.
            this.sysModuleTable.setData(edtp.getAllData(newCardData));
        } else if (id.equalsIgnoreCase("display")) {
            // Rows come from the checkboxes; exactly one must be ticked.
            List displayList = sysModuleTable.getSelectedDataByCheckBox();
            if (displayList.size() == 0) {
                JOptionPane.showMessageDialog(this, "请选择要显示的文件！", "提示", JOptionPane.INFORMATION_MESSAGE);
            } else if (displayList.size() > 1) {
                JOptionPane.showMessageDialog(this, "文件只能选择一条记录显示！", "提示", JOptionPane.INFORMATION_MESSAGE);
            } else if (displayList.size() == 1) {
                // data_url names the file both for the frame and for the server request.
                String fileName = (String) ((Map) displayList.get(0)).get("data_url");
                DisplayFrame displayFrame = new DisplayFrame(fileName);
                String server_url = clientconf.getProperty("server_url","");
                // 从服务地址中解析出 IP 和端口
                String ipAndPort = server_url.substring(server_url.indexOf("//") + 2);
        		ipAndPort = ipAndPort.substring(0, ipAndPort.indexOf("/"));
        		String ip = ipAndPort.substring(0, ipAndPort.indexOf(":"));
        		String port = ipAndPort.substring(ipAndPort.indexOf(":") + 1);
        		// The port text becomes an Integer; a non-numeric port throws
        		// NumberFormatException.
        		DataExchangeManager dem = DataExchangeManager.getInstance(ip,new Integer(port));
                // The request carries the logged-in user's code and password plus the set year and
                // system id from Global.
                InputStream input = dem.getDisplayFileSream(
                        Global.user_code, Global.password,
                        fileName, new Integer(Global.getSetYear()),
                        Global.sysid);
                // The frame is shown before loading, so it appears even when the stream is null;
                // after a successful read it is shown again with the text.
                displayFrame.showFrame();
                if (input != null) {
                    // The stream is closed when reading ends, whether it succeeds or fails.
                    try (input) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int i = -1;
                        // Reads one byte at a time into memory; toString then decodes the whole
                        // buffer with the platform default charset.
                        while ((i = input.read()) != -1) {
                            baos.write(i);
                        }
                        displayFrame.displayFile(baos.toString());
                        displayFrame.showFrame();
                    } catch (IOException e1) {
                        JOptionPane.showMessageDialog(this, "文件加载文件出错，请联系交换中心系统管理员！", "警告",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, "文件加载文件出错，请联系交换中心系统管理员！", "警告",
                        JOptionPane.WARNING_MESSAGE);
            }

        } else if (id.equalsIgnoreCase("btn_state")) {
        	// Uses the table's current row, not the checkbox selection used by display.
        	if(this.sysModuleTable.getCurrentRow() != null){
        		// Codes 4 and 5 are the two closed states in the ExchangeStatus list and cannot be
        		// changed; any other value, including a missing one, opens the dialog.
        		if(!"4".equals(this.sysModuleTable.getCurrentRow().get("business_status")) && 
        				!"5".equals(this.sysModuleTable.getCurrentRow().get("business_status"))){
        			// ExchangeStatus receives the row object itself and saves the new status into
        			// it; the table is not reloaded here.
        			new ExchangeStatus(Global.mainFrame,this.sysModuleTable.getCurrentRow());	
        		} else {
        			MessageBox msg = new MessageBox("不能修改交易状态！", 2, 1);
                    msg.setVisible(true);
        		}
        		
        	} else {
        		MessageBox msg = new MessageBox("请选择一个数据！", 2, 1);
                msg.setVisible(true);
        	}
        }
    }

}
