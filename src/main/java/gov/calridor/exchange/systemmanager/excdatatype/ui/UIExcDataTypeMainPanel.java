/*
 * Swing panel for managing exchange data types. It shows all data types in a tree and, for the
 * selected one, a detail card plus tables of receiver systems and verify classes. Add, delete,
 * modify and help are offered through buttons, a right-click popup menu and the Down arrow key.
 * jbInit builds the layout from an XML descriptor, loads the tree and sender-system combo, and
 * wires the listeners; when the client-context flag switch01 is "1", only modify stays active.
 * Button and tree clicks are handled in mouseClicked, which dispatches on the source's getId,
 * while menu items go through actionPerformed to myAction.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FComboBox;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.FTree;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.dictionary.control.FCard;
import com.foundercy.pf.framework.systemmanager.sysmodule.ui.UISysModuleOperation;
import com.foundercy.pf.util.Global;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class UIExcDataTypeMainPanel extends FPanel implements ActionListener
{
    private static final long serialVersionUID = 10000000000L;
    /**
     * One operation object serves every query, delete and help call on this panel, so all data
     * access goes through it.
     */
    private UIExcDataTypeOperation edtp = new UIExcDataTypeOperation();
    private FPanel excDataTypePanel = null;			// 数据类型区域
    FTree excDataTypeTree = null;							// 数据类型树
    private FCard excDataTypeDispCard = null;				// 数据类型详细信息卡
    private FTable sysModuleTable = null;				// 接收方系统Table
    private FTable verifyModuleTable = null;				// 校验类Table
    private JPopupMenu menu = null;							// 树节点"右键菜单"

    /**
     * jbInit catches its own exceptions, so a failure while building is only logged and the panel
     * may be left with some fields still null.
     */
    public UIExcDataTypeMainPanel()
    {
        try
        {			
            jbInit();
        } catch (Exception e)
        {
            LogClient.error(e.getMessage());
        }
    }

    public void jbInit() throws Exception
    {
        try
        {					

            // The panel's controls come from the XML descriptor; the ids looked up below, such as
            // tree_excdatatype and card_displayed, must exist there or the casts and later calls
            // fail.
            final UIControlFactory factory = new UIControlFactory(
                    "gov/calridor/exchange/systemmanager/excdatatype/ui/UIExcDataTypeMain.xml", true);
            excDataTypePanel = (FPanel) factory.createControl();
            setLayout(new BorderLayout());
            add(excDataTypePanel, BorderLayout.CENTER);

            // switch01 is read once here and drives both button and menu wiring; if the attribute
            // is absent it is null, the first switch01.equals call throws, and the outer catch
            // logs it, leaving the remaining buttons and menu items unwired.
            String switch01 = (String) Global.clientContext.getAttribute("switch01");

            // 获取树形控件
            excDataTypeTree = (FTree) excDataTypePanel.getSubControl("tree_excdatatype");

            // 向UI树内载入"数据类型"
            List dataTypeList = edtp.getAllDataTypes();
            // Each node is keyed by data_type_code and labelled by data_type_name under a root
            // captioned "数据类型管理"; the same call reloads the tree after the add dialog in
            // mouseClicked.
            excDataTypeTree.setDataBySpecCode(dataTypeList, "data_type_code","data_type_name", "数据类型管理");
            
            // 获取Card数据绑定控件信息明细
            excDataTypeDispCard = (FCard) excDataTypePanel.getSubControl("card_displayed");

            FComboBox senderSystemCombo = (FComboBox)excDataTypeDispCard.getSubControl("sender_system_code");
            
            UISysModuleOperation modOp = new UISysModuleOperation();
            List appList = modOp.getAllSysApps();
            // The reference model is " # " followed by "+id#id name" for each app; for apps A1
            // "Foo" and B2 "Bar" it becomes " # +A1#A1 Foo+B2#B2 Bar".
            String modelStr = " # ";
            for(int i=0,appCount=appList.size();i<appCount;i++){
            	modelStr = modelStr+"+"+((XMLData)appList.get(i)).get("sys_id")+"#"+((XMLData)appList.get(i)).get("sys_id") +" "+((XMLData)appList.get(i)).get("sys_name");
            }
            senderSystemCombo.setRefModel(modelStr);
            
            sysModuleTable = (FTable) excDataTypePanel.getSubControl("table_receiversystem");
            verifyModuleTable = (FTable) excDataTypePanel.getSubControl("table_verifyclass");
            // 注册树节点的鼠标事件
            excDataTypeTree.addMouseListener(new RefMouseAdapter(this));
            // Pressing Down on the tree calls myAction("btn_modify"), which opens the modify
            // dialog only when a node with data is selected.
            excDataTypeTree.addKeyListener(new KeyAdapter()
            {
            	public void keyPressed(KeyEvent e) {
            		if ( e.getKeyCode() == KeyEvent.VK_DOWN) {
            			myAction("btn_modify");
            		}
            	}
            });

            // Only controls whose class name is exactly FButton (compared ignoring case) are
            // wired, so subclasses are skipped; with switch01 "1" every button except btn_modify
            // is disabled instead of getting a listener.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++)
            {
                if (list.get(i).getClass().getName().equalsIgnoreCase("com.foundercy.pf.control.FButton"))
                {
                	if (!switch01.equals("1")){
                		((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
                	}
                	else{
                    	if ("btn_modify".equals(((FButton) list.get(i)).getId())){
                   	    	((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
                   	    }
                   	    else{
                   	    	((FButton) list.get(i)).setEnabled(false);
                   	    }
                	}
                }
            }

            // 设置右键菜单项的文字与快捷键，开关switch01为"1"时禁用除"修改"外的菜单项
            menu = new JPopupMenu();
            // Menu items are named after the matching button ids so actionPerformed can pass the
            // item name straight to myAction.
            for (String name : new String[] {"btn_new", "btn_delete", "btn_modify", "btn_help"})
            {
                menu.add(new JMenuItem()).setName(name);
            }
            // Each item gets its caption and mnemonic; with switch01 "1" add, delete and help are
            // disabled and only modify keeps its action listener.
            int menuCount=menu.getComponentCount();
            for (int i = 0; i < menuCount; i++)
            {
                if ("btn_new".equals(menu.getComponent(i).getName())) //增加
                {
                    ((JMenuItem) menu.getComponent(i)).setText("增加 (A)");
                    ((JMenuItem) menu.getComponent(i)).setMnemonic(KeyEvent.VK_A);
                	if (!switch01.equals("1")){
                		((JMenuItem) menu.getComponent(i)).addActionListener(this);
                	}
                	else{
                		((JMenuItem) menu.getComponent(i)).setEnabled(false);
                	}
                }
                else if ("btn_delete".equals(menu.getComponent(i).getName())) //删除
                {
                    ((JMenuItem) menu.getComponent(i)).setText("删除 (R)");
                    ((JMenuItem) menu.getComponent(i)).setMnemonic(KeyEvent.VK_R);
                	if (!switch01.equals("1")){
                		((JMenuItem) menu.getComponent(i)).addActionListener(this);
                	}
                	else{
                		((JMenuItem) menu.getComponent(i)).setEnabled(false);
                	}
                }
                else if ("btn_modify".equals(menu.getComponent(i).getName())) //修改
                {
                    ((JMenuItem) menu.getComponent(i)).setText("修改 (M)");
                    ((JMenuItem) menu.getComponent(i)).setMnemonic(KeyEvent.VK_M);
                    ((JMenuItem) menu.getComponent(i)).addActionListener(this);
                }
                else if ("btn_help".equals(menu.getComponent(i).getName())) //帮助
                {
                    ((JMenuItem) menu.getComponent(i)).setText("帮助 (H)");
                    ((JMenuItem) menu.getComponent(i)).setMnemonic(KeyEvent.VK_H);
                	if (!switch01.equals("1")){
                		((JMenuItem) menu.getComponent(i)).addActionListener(this);
                	}
                	else{
                		((JMenuItem) menu.getComponent(i)).setEnabled(false);
                	}
                }
            }
        } catch (Exception e)
        {
            LogClient.error(e.getMessage());
        }
    }

    /**
     * id is read through a reflective getId call on the event source, and only for left or right
     * clicks; other buttons leave id empty so no branch below matches, and a source without getId
     * is logged and ignored.
     */
    public void mouseClicked(MouseEvent e)
    {
        String id = "";
        if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 || e.getButton() == java.awt.event.MouseEvent.BUTTON3)
        {
            try
            {
                Method m = e.getSource().getClass().getMethod("getId",null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception el)
            {
                LogClient.error(el.getMessage());
                return;
            }
        }
        if (id.equalsIgnoreCase("btn_new")) // 新增，弹出增加页面
        {
            // With a node selected the dialog opens in "copy" mode, otherwise in "new" mode;
            // either way the tree is reloaded from edtp right after the dialog constructor
            // returns.
            if(excDataTypeTree.getSelectionCount()>0)
            {
                new UIExcDataTypeNew(Global.mainFrame, this, excDataTypeTree, "copy","增加数据");
                List dataTypeList = edtp.getAllDataTypes();
                excDataTypeTree.setDataBySpecCode(dataTypeList, "data_type_code","data_type_name", "数据类型管理");
            }
            else
            {
                new UIExcDataTypeNew(Global.mainFrame, this, excDataTypeTree, "new","增加数据");
                List dataTypeList = edtp.getAllDataTypes();
                excDataTypeTree.setDataBySpecCode(dataTypeList, "data_type_code","data_type_name", "数据类型管理");
            }
        }
        if (id.equalsIgnoreCase("btn_delete"))  // 删除选中值代码
        {
            if (excDataTypeTree.getSelectionCount() > 0)
            {
                try
                {
                	// A result of 1 is treated as confirmation; any other result skips the whole
                	// delete.
                	MessageBox msg = new MessageBox("确定删除此数据项吗？", 2, 3);
                	msg.setVisible(true);
                	if (msg.result == 1) {
                		XMLData selectedData = excDataTypeTree.getSelectedData();
                		// 获取该数据类型在其它表中是否有关联记录
                		String datatypecode=selectedData.get("data_type_code").toString();
                		// The association lookup runs both receiver and verify queries; it is
                		// called again below, so those queries run twice on this path.
                		if(getAssociatedTableNameByActionDataTypeCode(datatypecode)!=null){
                			MessageBox msgA = new MessageBox("可能存在与此数据项相关的数据，确定删除此数据项吗？", 2, 3);
                        	msgA.setVisible(true);
                        	if (msgA.result == 1) {
                                String associatedTables = getAssociatedTableNameByActionDataTypeCode(datatypecode).toString();
                        		// 删除数据类型
                                edtp.deleteExcDataTypeByDataTypeCode(datatypecode);
                                // Only the verify-relation delete depends on the tag; the data
                                // type itself is deleted by code whenever the user confirms.
                                if (associatedTables.indexOf("<EXC_VERIFY_RELATION>")!=-1){
                                	edtp.deleteExcVerifyRelationByDataTypeCode(datatypecode);
                                }
                        	}else{
                        		// Cancelling the second prompt returns before anything is deleted
                        		// or removed from the tree.
                        		return;
                        	}
                		}else{
                			// 删除数据类型
                            edtp.deleteExcDataType(selectedData);
                		}
                		// 树节点信息删除操作
                        excDataTypeTree.deleteSelectedData();
                        // 详细信息显示空
                        setData4DispCard(null);
                        // Reached only after the data-store delete, tree removal and card clearing
                        // all succeeded.
                        MessageBox.msgBox(Global.mainFrame, "数据类型信息删除成功！", 2);
                	} 
                } catch (Exception ex)
                { 
                	// Any exception in the confirm-and-delete sequence lands here with one generic
                	// message; deletes already done are not rolled back here.
                	MessageBox msg = new MessageBox("删除数据失败，请检查！", 2, 1);
                	msg.setVisible(true);
                }
            } else
            {
            	MessageBox msg = new MessageBox("请选择您要删除的数据！", 2, 1);
            	msg.setVisible(true);
            }
        }
        if (id.equalsIgnoreCase("btn_modify"))  // 编辑，弹出编辑页面
        {
            if (excDataTypeTree.getSelectionCount() > 0
                    && excDataTypeTree.getSelectedData() != null)
            {
                    new UIExcDataTypeNew(Global.mainFrame, this,
                            excDataTypeTree, "modify","修改数据");
            } else
            {
                MessageBox msg = new MessageBox("请选择您要修改的数据！", 2, 1);
                msg.setVisible(true);
            }
        }
        if (id.equalsIgnoreCase("btn_help"))
        {
        	edtp.help("com/foundercy/exchange/systemmanager/excdatatype/ui/help.htm");
        }
        // A single click shows the node's details and, for the right button, the popup menu; a
        // double left click on an actual row with selected data opens the modify dialog.
        if (id.equalsIgnoreCase("tree_excdatatype"))
        {
            if (e.getClickCount() == 1)
            {
                // Card显示树形中选中项详细信息
                setData4DispCard(excDataTypeTree.getSelectedData());

                // 鼠标右击时，显示"菜单"选项
                if (e.getButton() == java.awt.event.MouseEvent.BUTTON3)
                {
                    // The menu is shown at the click point inside the tree, so its actions then
                    // apply to the node just selected by this click.
                    menu.show(excDataTypeTree, e.getX(), e.getY());
                }
            } else if (e.getClickCount() == 2
                    && e.getButton() == java.awt.event.MouseEvent.BUTTON1
                    && (excDataTypeTree.getRowForLocation(e.getX(), e.getY()) != -1)
                    && (excDataTypeTree.getSelectionCount() > 0)
                    && excDataTypeTree.getSelectedData() != null)
            {
                    new UIExcDataTypeNew(Global.mainFrame, this,
                            excDataTypeTree, "modify","修改数据");
            }
        }
    }

    /**
     * 卡片中明细信息设置
     * @param selectedData
     */
    public void setData4DispCard(XMLData selectedData)
    {
        // 将"数据类型信息"绑定入右侧"详细信息"卡片
        if (selectedData != null)
        {
            // Both tables are filled from queries by the record's data_type_code; a null record
            // clears the card and both tables, which the delete paths rely on to blank the detail
            // area.
            excDataTypeDispCard.setData(null);
            excDataTypeDispCard.setData(selectedData);

            //table_receiversystem set start
            String datatypecode=(String)selectedData.get("data_type_code");
            // 按数据类型代码获取接收方系统，设置到对应表格
            List sysIds=edtp.findExcDataTypeReceiverByDataTypeCode(datatypecode);
            setMainViewSysAppTableData(sysIds);
            // verifyModuleTable set start
            List verifyType=edtp.findExcVerifyTypeClassByDataTypeCode(datatypecode);
            setMainViewVerifyTypeClassTableData(verifyType);
        } else
        {
            excDataTypeDispCard.setData(null);
            sysModuleTable.setData(null);
            verifyModuleTable.setData(null);
        }
    } 

    /**
     * 判断输入内容是否在目前树中已经存在
     *
     * @param newDataTypeCode 数据类型代码
     * @return 状态：true - 已存在相同记录；false - 未存在相同记录
     */

    protected boolean isDataTypeCodeExist(String newDataTypeCode)
    {
        // Linear scan over the tree's data list, fetched anew on each pass; the match is
        // case-sensitive, and an entry without data_type_code throws on equals. For stored codes
        // [A, B], "B" returns true at index 1.
        int treeDataSize = excDataTypeTree.getData().size();

        for (int i = 0; i < treeDataSize; i++)
        {
            HashMap m = (HashMap) excDataTypeTree.getData().get(i);

            String datatypecode = (String) m.get("data_type_code");

            if (datatypecode.equals(newDataTypeCode))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 读入应用系统信息Table
     */

    protected void setMainViewSysAppTableData(List sysApps)
    {
        // Replaces the whole receiver-system table content with the given list; null empties it.
        sysModuleTable.setData(sysApps);
    }
    /**
     * 读入校验类型信息Table
     */

    protected void setMainViewVerifyTypeClassTableData(List verifyType)
    {
        verifyModuleTable.setData(verifyType);
    }
    /**
     * 获取应用系统信息Table数据
     */

    protected List getMainViewSysAppTableData()
    {
        // Returns whatever the receiver table currently shows, i.e. the rows set by the last
        // setData4DispCard or setMainViewSysAppTableData call.
        return sysModuleTable.getData();
    }
    
    protected List getMainViewVerifyTypeTableData()
    {
        return verifyModuleTable.getData();
    }

    /**
     * 通过数据类型代码在关联表中查询相关联的表
     *
     * @param datatypecode 数据类型代码
     * @return 返回关联的表TABLE NAME
     */
    private Object getAssociatedTableNameByActionDataTypeCode(String datatypecode)
    {
        // Builds one tag per table that has rows for the code; receivers present and verify
        // relations absent give "<EXC_DATA_TYPE_RECEIVER>\n", and callers test only for null or
        // search the string for a tag.
        StringBuffer tableNameStrBuf = new StringBuffer();
        // 需要通过数据类型代码在关联表中查询相关联的表
        List associatedDataTypeReceiver = edtp.findExcDataTypeReceiverByDataTypeCode(datatypecode);
        if ((associatedDataTypeReceiver != null)
		&& (associatedDataTypeReceiver.size() > 0) ) {
            tableNameStrBuf.append("<EXC_DATA_TYPE_RECEIVER>\n");
		}
        List associatedVerifyRelation =  edtp.findExcVerifyTypeClassByDataTypeCode(datatypecode);
        if ((associatedVerifyRelation != null) 
		 && (associatedVerifyRelation.size() > 0) ) {
            tableNameStrBuf.append("<EXC_VERIFY_RELATION>\n");
		}
        
        // Since each tag ends with a newline, the trimmed check is true only when neither tag was
        // appended, giving null for "no associations".
        if (tableNameStrBuf.toString().trim().equals(""))
        {
            return null;
        }
        return tableNameStrBuf.toString();
    }

    /**
     * 右键菜单中各按钮方法
     *
     * @param id 按钮ID
     */
    public void myAction(String id)
    {
        // Unlike mouseClicked, the menu's add always opens "new" mode and does not reload the tree
        // afterwards.
        if (id.equalsIgnoreCase("btn_new")) // 增加，弹出增加页面
        {
           new UIExcDataTypeNew(Global.mainFrame, this, excDataTypeTree, "new","增加数据");
        } else if (id.equalsIgnoreCase("btn_delete"))  // 删除选中值代码
        {
            if (excDataTypeTree.getSelectionCount() > 0)
            {
                try
                {
                	// The menu path uses different MessageBox arguments from mouseClicked but
                	// still reads 1 as confirmation.
                	MessageBox msg = new MessageBox("确定删除此数据项吗？", 3, 3);
                	msg.setVisible(true);
                	if (msg.result == 1) {
                        // 获得选中节点
                        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) excDataTypeTree
                                .getLastSelectedPathComponent();

                        // 有子节点的节点不能删除
                        if (selectedNode.getChildCount() > 0)
                        {
                        	// Nodes with children are refused before any delete query runs, so
                        	// only leaves can be removed through the menu.
                        	MessageBox mg = new MessageBox("存在子节点，请先删除子节点再删除父节点!", 0, 1);
                            mg.setVisible(true);
                            return;
                        }

                        // 计算删除后要重新选中的行
                        int x = 0;
                        // Picks the row to select after removal: if the next sibling is a leaf it
                        // slides into the current row, so x stays; otherwise x is the previous
                        // row. Selected row 5 with a leaf next sibling gives 5, with no next
                        // sibling gives 4, and row 0 with no next sibling gives -1.
                        if(selectedNode.getNextSibling()!=null){
                        	if (!(selectedNode.getNextSibling().getChildCount() > 0)) {
                        		x = excDataTypeTree.getRowForPath(excDataTypeTree.getLeadSelectionPath());
                        	} else {
                        		x = excDataTypeTree.getRowForPath(excDataTypeTree.getLeadSelectionPath()) - 1;
                        	}
                        } else {
                        	x = excDataTypeTree.getRowForPath(excDataTypeTree.getLeadSelectionPath()) - 1;
                        }
                        // 获得当前选中的信息
                        XMLData seletedData = excDataTypeTree.getSelectedData();
                        String datatypecode=seletedData.get("data_type_code").toString();
                        // Unlike mouseClicked, confirming here deletes verify relations
                        // unconditionally, whichever association tag was found.
                        if (getAssociatedTableNameByActionDataTypeCode(datatypecode) != null) {
                        	MessageBox msg01 = new MessageBox("可能存在与此数据项相关的数据，确定删除此数据项吗？", 3, 3);
                        	msg01.setVisible(true);
                        	if (msg01.result == 1) {
                        		edtp.deleteExcDataTypeByDataTypeCode(datatypecode);
                        		edtp.deleteExcVerifyRelationByDataTypeCode(datatypecode);
                        	}
                        	else{
                        		return;// 不删除
                        	}
                        } else {
                        	edtp.deleteExcDataType(seletedData);
                        }
                        
                        // 树节点删除，详细信息显示空
                        excDataTypeTree.deleteSelectedData();
                        excDataTypeDispCard.setData(null);

                        // 删除后重新定位选中行
                        excDataTypeTree.addSelectionRow(x);
                        // After reselecting row x the tree is repainted and the card refilled from
                        // the new selection; if nothing ends up selected, setData4DispCard
                        // receives null and clears the detail area.
                        excDataTypeTree.updateUI();
                        setData4DispCard(excDataTypeTree.getSelectedData());

                        MessageBox.msgBox(Global.mainFrame, "数据类型信息删除成功！", 2);
                	}
                } catch (Exception ex)
                {
                	// Any exception during the delete steps shows this single message; earlier
                	// deletes are not undone here.
                	MessageBox msg = new MessageBox("删除数据失败，请检查!", 1, 1);
                	msg.setVisible(true);
                }
            } else
            {
            	MessageBox msg = new MessageBox("请选择您要删除的数据！", 3, 1);
            	msg.setVisible(true);
            }
        } else if (id.equalsIgnoreCase("btn_modify"))  // 编辑，弹出编辑页面
        {
            if (excDataTypeTree.getSelectionCount() > 0
                    && excDataTypeTree.getSelectedData() != null)
            {
            	// In switch01 "1" mode, an empty or missing data_type_code returns without opening a
            	// dialog. Both later branches open the same modify dialog.
            	if("1".equals(Global.clientContext.getAttribute("switch01"))){
            		String datatypecode = (String)excDataTypeTree.getSelectedData().get("data_type_code");
            		if (datatypecode == null || "".equals(datatypecode))
            		{
		    			return ;
		    		}					
					// Takes the first receiver system, if there is one.
					List receivers = edtp.findExcDataTypeReceiverByDataTypeCode(datatypecode);
					XMLData xmldata = receivers == null || receivers.isEmpty() ? null : (XMLData) receivers.get(0);
					if( xmldata != null && xmldata.size() != 0)
					{
						new UIExcDataTypeNew(Global.mainFrame, this,
                                excDataTypeTree, "modify","修改数据");
					}
					else{
						new UIExcDataTypeNew(Global.mainFrame, this,
                                excDataTypeTree, "modify","修改数据");
					}
				}else{
					// Outside switch01 "1" mode the modify dialog opens directly for the selected
					// node without querying receivers.
					new UIExcDataTypeNew(Global.mainFrame, this, excDataTypeTree, "modify","修改数据");
				}	
            } else
            {
                MessageBox msg = new MessageBox("请选择您要修改的数据！", 3, 1);
                msg.setVisible(true);
            }
        } 
        else if (id.equalsIgnoreCase("btn_help"))
        {
        	// The help page is loaded through edtp from a classpath-style path.
        	edtp.help("com/foundercy/exchange/systemmanager/excdatatype/ui/help.htm");
        }
    }	   

    public void actionPerformed(ActionEvent e)
    {
        // The menu item's name is the button id set in jbInit, so menu clicks reuse the same
        // dispatch as myAction's other callers.
        String id = ((JMenuItem) e.getSource()).getName();
        this.myAction(id);
    }
}
