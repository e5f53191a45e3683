/*
 * Shows a modal dialog for creating, copying or modifying one exchange data type, and saves it
 * along with its receiver systems and its ordered verify types. The constructor stores the tree,
 * the mode and the parent panel, then calls jbInit. jbInit builds the form from an XML layout,
 * fills the sender combo, the card and two tables, wires the buttons through doEvent and shows the
 * dialog. Because the dialog is modal, the constructor returns only after the dialog closes. The
 * OK handler first checks the card with inputValidated and saves through createDataType or
 * modifyDataType. It then adds or moves the matching node in the shared tree and hands the saved
 * data to the parent panel. The protected accessors expose the two tables' rows to other classes
 * in the package, such as the dialogs the add buttons open, which are passed this dialog.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FComboBox;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.FTextField;
import com.foundercy.pf.control.FTree;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.control.PfTreeNode;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.dictionary.control.FCard;
import com.foundercy.pf.framework.systemmanager.sysmodule.ui.UISysModuleOperation;
import com.foundercy.pf.util.Global;
import com.foundercy.pf.util.Tools;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import gov.calridor.exchange.systemmanager.verifytype.ui.UIExcVerifyTypeOperation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mappingfiles.sysdb.ExcVerifyRelation;

public class UIExcDataTypeNew extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Saves and deletes data type rows and their receiver-system rows.
     */
    private UIExcDataTypeOperation edtp = new UIExcDataTypeOperation();

    /**
     * Builds and saves verify relations, which link a data type code to a verify type with an
     * order number.
     */
    private UIExcVerifyTypeOperation evtp = new UIExcVerifyTypeOperation();

    private FTree tree = null;

    private FPanel panel_excdatatypeedit = null;

    private FCard card_edit = null;

    /**
     * Card data read by createDataType; after a successful create, the OK handler builds the new
     * tree node from it.
     */
    private XMLData xmlData = null;

    private UIExcDataTypeMainPanel parentPanel = null;

    private FTable sysModuleTable = null;

    private FTable verifyModuleTable = null;
    
    /**
     * Card data saved by modifyDataType; the OK handler reads the new code and name from it.
     */
    private XMLData newXmlData = null;
    
    /**
     * Data of the tree node selected when the dialog opened; in modify mode its code is compared
     * with the edited code.
     */
    private XMLData oldXmlData = null;

    private FButton btn_cancel = null;

    private FButton btn_ok = null;

    private FButton btn_add_sysapp = null;

    private FButton btn_delete_sysapp = null;

    private FButton btn_add_verifytype = null;

    private FButton btn_delete_verifytype = null;

    /**
     * Mode chosen by the caller and compared case-insensitively with "new", "copy" or "modify";
     * with any other value the OK button neither saves nor closes.
     */
    String edit_type = "";

    public UIExcDataTypeNew(JFrame frame, UIExcDataTypeMainPanel parentPanel, FTree tree, String edit_type,
            String operation_type)
    {
        // The third argument makes the dialog modal, so setVisible(true) at the end of jbInit
        // blocks until dispose is called.
        super(frame, operation_type, true);
        this.tree = tree;
        this.edit_type = edit_type;
        this.parentPanel = parentPanel;
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            LogClient.error(e.getMessage());
        }
    }

    private void jbInit()
    {
        try
        {
            // The layout XML supplies every named control looked up below, so the ids used here
            // must match that file.
            UIControlFactory factory = new UIControlFactory("gov/calridor/exchange/systemmanager/excdatatype/ui/UIExcDataTypeEdit.xml", true);
            panel_excdatatypeedit = (FPanel) factory.createControlById("panel_excdatatypeedit");
            getContentPane().add(panel_excdatatypeedit);
            card_edit = (FCard) panel_excdatatypeedit.getSubControl("card_excdatatypeedit");

            FComboBox senderSystemCombo = (FComboBox) card_edit.getSubControl("sender_system_code");
            UISysModuleOperation modOp = new UISysModuleOperation();
            List appList = modOp.getAllSysApps();
            String model_str = " # ";
            // Each system app adds an entry of the form "+" + sys_id + "#" + sys_id + " " +
            // sys_name to the combo's model; for example, sys_id "A1" with name "Payroll" adds
            // "+A1#A1 Payroll".
            for (int i = 0, appList_size = appList.size(); i < appList_size; i++)
            {
                model_str = model_str + "+" + ((XMLData)appList.get(i)).get("sys_id") + "#" + ((XMLData)appList.get(i)).get("sys_id") + " " + ((XMLData)appList.get(i)).get("sys_name");
            } 
            senderSystemCombo.setRefModel(model_str);
            
            // The selected node prefills the card in every mode, so copy and modify both start
            // from the selected type. In modify mode it is also kept as the baseline for the code
            // comparison.
            oldXmlData = tree.getSelectedData();
            if (oldXmlData != null){
                card_edit.setData(tree.getSelectedData());
            }
            
            sysModuleTable = (FTable) panel_excdatatypeedit.getSubControl("table_receiversystem_edit");
            
            // Both tables start from the rows the parent panel's main view is showing; a null list
            // leaves the table as the layout built it.
            if (parentPanel.getMainViewSysAppTableData() != null){
                sysModuleTable.setData(parentPanel.getMainViewSysAppTableData());
            }
            verifyModuleTable = (FTable) panel_excdatatypeedit.getSubControl("table_verifyclass_edit");
            
            if (parentPanel.getMainViewVerifyTypeTableData() != null){
                verifyModuleTable.setData(parentPanel.getMainViewVerifyTypeTableData());
            }

            //带助记符的按钮在触发后仍旧保存焦点
            List btn = UITools.getControlByType(this, "button");
            int btn_size = btn.size();
            for (int i = 0; i < btn_size; i++)
            {
                ((FButton) btn.get(i)).addMouseListener(new RefMouseAdapter(this));
            }

            btn_ok = (FButton) panel_excdatatypeedit.getSubControl("btn_ok");
            btn_cancel = (FButton) panel_excdatatypeedit.getSubControl("btn_cancel");
            
            btn_add_sysapp = (FButton) panel_excdatatypeedit.getSubControl("btn_add_sysapp");
            btn_delete_sysapp = (FButton) panel_excdatatypeedit.getSubControl("btn_delete_sysapp");
            btn_add_verifytype = (FButton) panel_excdatatypeedit.getSubControl("btn_add_verifytype");
            btn_delete_verifytype = (FButton) panel_excdatatypeedit.getSubControl("btn_delete_verifytype");
            
            btn_ok.setMnemonic(KeyEvent.VK_O);
            btn_cancel.setMnemonic(KeyEvent.VK_C);
            btn_add_sysapp.setMnemonic(KeyEvent.VK_A);
            btn_delete_sysapp.setMnemonic(KeyEvent.VK_R);
            btn_add_verifytype.setMnemonic(KeyEvent.VK_A);
            btn_delete_verifytype.setMnemonic(KeyEvent.VK_R);
        }
        catch (Exception e)
        {
            LogClient.error(e.getMessage());
            e.printStackTrace();
        }
        // Listeners are attached only after the form is built, because they refer to the button
        // and table fields assigned above.
        doEvent();

        setResizable(false);
        setSize(400, 300);
        Tools.centerWindow(this);
        // This blocks because the dialog is modal; anything placed after it would run only once
        // the dialog has closed.
        setVisible(true);
    }

    public void doEvent()
    {
        btn_ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Ends any cell edit still open in the receiver table so that its value is in
                    // the table data before it is read for saving.
                    sysModuleTable.stopEditing();
                    if (edit_type.equalsIgnoreCase("new") || edit_type.equalsIgnoreCase("copy"))
                    {
                        // On a failed check or save, the dialog stays open for correction.
                        if (!createDataType()) return;
                        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
                        String datatype_code = (String) xmlData.get("data_type_code");
                        String datatype_name = (String) xmlData.get("data_type_name");

                        PfTreeNode pfNode = new PfTreeNode();
                        pfNode.setShowContent(datatype_code + " " + datatype_name);
                        pfNode.setValue(datatype_code);
                        pfNode.setIsSelect(true);
                        pfNode.setCustomerObject(xmlData);
                        DefaultMutableTreeNode newDataTypeNode = new DefaultMutableTreeNode(pfNode);
                        // When no parent node is found for the code, the new node goes directly
                        // under the root.
                        DefaultMutableTreeNode parentNode = tree.getParentNodeByChildCode(datatype_code);
                        if (parentNode == null) 
                        parentNode = rootNode;
                        parentNode.add(newDataTypeNode);
                        // The node is added to the model directly rather than through model
                        // events, so the tree is refreshed to show it.
                        tree.updateUI();
                        
                        tree.scrollPathToVisible(new TreePath(newDataTypeNode.getPath()));
                        tree.setSelectionPath(new TreePath(newDataTypeNode.getPath()));

                        // Shows the saved data on the parent panel's display card before the
                        // dialog closes.
                        parentPanel.setData4DispCard(xmlData);
                        dispose();
                    }
                    if (edit_type.equalsIgnoreCase("modify"))
                    {
                        if (!modifyDataType()) return;
                        
                        String newDataTypeCode = (String) newXmlData.get("data_type_code");
                        String oldDataTypeCode = (String) oldXmlData.get("data_type_code");
                        //略去code的最后3个字符，剩下为parentCode
                        String newParentCode = newDataTypeCode.substring(0, newDataTypeCode.length() - 3);
                        // For example, "001002" gives the parent code "001"; codes are built from
                        // 3-character levels, as inputValidated enforces.
                        String oldParentCode = oldDataTypeCode.substring(0, oldDataTypeCode.length() - 3);
                        String newDataTypeName = (String) newXmlData.get("data_type_name");
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
                        // The selected node is updated in place, so its label and value change
                        // even when it stays under the same parent.
                        PfTreeNode newPfNode = (PfTreeNode)node.getUserObject();
                        newPfNode.setShowContent(newDataTypeCode + " " + newDataTypeName);
                        newPfNode.setValue(newDataTypeCode);
                        
                        // A changed code, for example "001002" becoming "002001", detaches the
                        // node and re-attaches it under the parent found for the new code, or
                        // under the root if none is found.
                        if (!newDataTypeCode.equals(oldDataTypeCode) || !newParentCode.equals(oldParentCode)){
                            node.removeFromParent();
                            DefaultMutableTreeNode newParentNode = tree.getParentNodeByChildCode(newDataTypeCode);
                            if (newParentNode == null){
                                newParentNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
                            }
                            newParentNode.add(node);
                        }
                        tree.scrollPathToVisible(new TreePath(node.getPath()));
                        tree.setSelectionPath(new TreePath(node.getPath()));
                        
                        // Refreshes the tree after the node was relabelled and possibly moved.
                        tree.updateUI();
                        parentPanel.setData4DispCard(newXmlData);
                        dispose();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    MessageBox msg = new MessageBox("创建数据失败，请检查!", 1,
                            1);
                    msg.setVisible(true);
                }
            }
        });

        btn_cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        btn_add_sysapp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new ExcSysAppTreeDialog(Global.mainFrame, UIExcDataTypeNew.this);
            }
        });

        btn_delete_sysapp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Delete needs a selected row; otherwise a warning is shown and the table is left
                // unchanged.
                XMLData curStsRow = sysModuleTable.getCurrentRow();
                if (curStsRow == null)
                {
                    MessageBox msg = new MessageBox("请选择一条要删除的数据！", 3,
                            1);
                    msg.setVisible(true);
                    return;
                }
                else
                {
                    int selectIndex = sysModuleTable.getSelectedRowModelIndex();
                    sysModuleTable.deleteRow(sysModuleTable.getCurrentRowIndex());
                    if(sysModuleTable.getData()==null) return; 
                    // After a delete, the selection stays at the same index, or moves up one row
                    // when the last row was removed. For example, with 3 rows, deleting index 2
                    // leaves 2 rows and selects row 1, while deleting index 0 selects the new row
                    // 0. A null table list after the delete skips reselection.
                    if(selectIndex==sysModuleTable.getData().size())
                    {
                    	sysModuleTable.setRowSelectionInterval(selectIndex-1,selectIndex-1);
                    }
                    else
                    {
                    	sysModuleTable.setRowSelectionInterval(selectIndex,selectIndex);
                    }
                }
            }
        });

        btn_add_verifytype.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new ExcVerifyTypeTreeDialog(Global.mainFrame, UIExcDataTypeNew.this);
            }
        });

        btn_delete_verifytype.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                XMLData curStsRow = verifyModuleTable.getCurrentRow();
                if (curStsRow == null)
                {
                    MessageBox msg = new MessageBox("请选择一条要删除的数据！", 3,
                            1);
                    msg.setVisible(true);
                    return;
                }
                else
                {
                    int selectIndex = verifyModuleTable.getSelectedRowModelIndex();
                    verifyModuleTable.deleteRow(verifyModuleTable.getCurrentRowIndex());
                    if(verifyModuleTable.getData()==null) return; 
                    // Same reselection rule as the receiver table: stay at the index, or move up
                    // one row when the last row was deleted.
                    if(selectIndex==verifyModuleTable.getData().size())
                    {
                    	verifyModuleTable.setRowSelectionInterval(selectIndex-1,selectIndex-1);
                    }
                    else
                    {
                    	verifyModuleTable.setRowSelectionInterval(selectIndex,selectIndex);
                    }
                }
            }
        });

    }
    
    /**
     * Validates the card and then saves the new data type, one receiver row per system in the
     * receiver table, and one verify relation per verify-type row. Returns false if validation
     * fails or any save throws; a failed save is reported in a message box.
     */
    private boolean createDataType()
    {
        XMLData newCardData = card_edit.getData();
        boolean return_flag = true;
        // A second read of the card; this copy is the one stored in the field that the OK handler
        // later uses for the tree node.
        xmlData = card_edit.getData();
        if (!inputValidated( xmlData)) return false;

        String datatypeCode = (String) newCardData.get("data_type_code");
        ArrayList receiver_list = new ArrayList();
        List sysApps = sysModuleTable.getData();

        // A null table list gives no receiver rows; each system row becomes an enabled receiver of
        // this data type code.
        for (int i = 0; sysApps != null && i < sysApps.size(); i++)
        {
            XMLData rowData = new XMLData();
            rowData.put("data_type_code", xmlData.get("data_type_code"));
            rowData.put("receiver_system_code", ((XMLData) sysApps.get(i)).get("sys_id"));
            rowData.put("enabled", "1");
            receiver_list.add(rowData);
        }
        

        List verifyType = verifyModuleTable.getData();
        ArrayList verifyRelation_list = new ArrayList();
        for (int i = 0; verifyType != null && i < verifyType.size(); i++)
        {
            // The verify-type row object is given the new data type code and saved as a relation,
            // keeping all its other fields.
            XMLData rowData = (XMLData) verifyType.get(i);
            rowData.put("data_type_code", xmlData.get("data_type_code"));
            verifyRelation_list.add(rowData);
        }

        try
        {
            // The data type row is saved before its receivers and relations, which refer to it by
            // code.
            edtp.saveOrUpdateExcDataType(xmlData);
            edtp.saveOrUpdateExcDataTypeReceiver(receiver_list, datatypeCode);
            for (int i = 0; i < verifyRelation_list.size(); i++)
            {
                XMLData rowData = (XMLData) verifyRelation_list.get(i);
                ExcVerifyRelation excVerifyRelation = evtp.populateExcVerifyRelation(rowData);
                // Order numbers follow the table order, starting at 0, so the first row in the
                // table gets order 0.
                excVerifyRelation.setOrderNo(i);
                evtp.saveExcVerifyRelation(excVerifyRelation);
            }
        }
        catch (Exception ex)
        {
            MessageBox msg = new MessageBox("添加子系统信息失败，请检查！", 2, 1);
            msg.setVisible(true);
            return_flag = false;
        }
        return return_flag;
    }

    /**
     * Validates the edited card, saves the data type, updates the selected tree node's data and
     * records the result in newXmlData. It then replaces the receiver rows and verify relations.
     * Returns false only when validation fails. An exception in the receiver or relation step is
     * reported in a message box, and the method still returns true.
     */
    private boolean modifyDataType() throws Exception
    {
        XMLData newCardData = card_edit.getData();

        if (!inputValidated( newCardData)) return false;
                
        // A changed code replaces the old data type: its row, receivers and verify relations go.
        String oldDataTypeCode = (String) oldXmlData.get("data_type_code");
        if (!oldDataTypeCode.equals(newCardData.get("data_type_code")))
        {
            edtp.deleteExcDataTypeByDataTypeCode(oldDataTypeCode);
            edtp.deleteExcVerifyRelationByDataTypeCode(oldDataTypeCode);
        }
        edtp.saveOrUpdateExcDataType(newCardData);

        // Puts the saved data on the selected tree node, so later reads of the selection see the
        // edited values.
        tree.updateSelectedData(newCardData);
        
        // Set only after validation passes, because the OK handler reads this field only on a true
        // return.
        newXmlData = newCardData;

        String datatypeCode = (String) newCardData.get("data_type_code");
        ArrayList receiver_list = new ArrayList();
        List sysApps = sysModuleTable.getData();

        // Receiver rows are rebuilt from the current table in the same form createDataType uses,
        // always keyed by the new code.
        for (int i = 0; sysApps != null && i < sysApps.size(); i++)
        {
            XMLData rowData = new XMLData();
            rowData.put("data_type_code", newCardData.get("data_type_code"));
            rowData.put("receiver_system_code", ((XMLData) sysApps.get(i)).get("sys_id"));
            rowData.put("enabled", "1");
            receiver_list.add(rowData);
        }
        
        ArrayList verifyType_List = new ArrayList();
        List verifyTypes = verifyModuleTable.getData();
        for (int i = 0; verifyTypes != null && i < verifyTypes.size(); i++)
        {
            // Unlike createDataType, only the code and verify_type_id are copied here, into fresh
            // rows, so no other fields from the table rows are carried over.
            XMLData rowData = new XMLData();
            rowData.put("data_type_code", newCardData.get("data_type_code"));
            rowData.put("verify_type_id", ((XMLData) verifyTypes.get(i)).get("verify_type_id"));
            verifyType_List.add(rowData);
        }
        
        //表中没有校验类型时，仍传入数据类型编码，以删除原有的校验关系
        if (verifyTypes == null)
        {
            XMLData rowData = new XMLData();
            rowData.put("data_type_code", newCardData.get("data_type_code"));
            verifyType_List.add(rowData);
        }

        try
        {
            //校验关系先删掉再重新写入
            edtp.saveOrUpdateExcDataTypeReceiver(receiver_list, datatypeCode);
            // The delete runs even when the table is empty, using the single code-only row added
            // above; the save runs only when the table had rows.
            evtp.deleteExcVerifyRelation(verifyType_List);
            if (verifyTypes != null) evtp.saveExcVerifyRelation(verifyType_List);
        }
        catch (Exception ex)
        {
            MessageBox msg = new MessageBox("添加子系统信息失败，请检查！", 2,
                    1);
            msg.setVisible(true);
        }
        return true;
    }

    /**
     * Checks run in a fixed order, and the first failure shows a message and returns false: the
     * sender system when exchange_type is "0", then the code's length, then whether the code is
     * already used, and then the name.
     */
    private boolean inputValidated(XMLData newCardData)
    {
        String datatypeCode = (String) newCardData.get("data_type_code");
        String exchange_type = (String)newCardData.get("exchange_type");
        String sender_system_code = (String)newCardData.get("sender_system_code");
        
        
        if (exchange_type.equalsIgnoreCase("0") && isEmpty(sender_system_code)){
            MessageBox msg = new MessageBox("智能路由子系统不能为空", 2,
                    1);
            msg.setVisible(true);
            ((FTextField)panel_excdatatypeedit.getSubControl("sender_system_code")).setFocus();
            return false;
        }
        
        // The code must be non-empty and have a length that is a multiple of 3. For example,
        // "001002" (length 6) passes, while "0010" (6 is not reached; 4 % 3 = 1) fails.
        char[] chrs = datatypeCode.toCharArray();
        int i = chrs.length % 3;
        if (i != 0 || chrs.length == 0)
        {
            MessageBox msg = new MessageBox("数据类型编码不能为空且必须为3位一级！", 2,
                    1);
            msg.setVisible(true);
            return false;
        }
        else
        {
            // An existing code is refused, except the one a modified type already has.
            if (parentPanel.isDataTypeCodeExist(datatypeCode))if (edit_type.equalsIgnoreCase("new")
                    || edit_type.equalsIgnoreCase("copy") || !datatypeCode.equals(oldXmlData.get("data_type_code")))
            {
                MessageBox msg = new MessageBox("已经存在相同的数据类型编码！", 2,
                        1);
                msg.setVisible(true);
                return false;
            }
        }
        String datatype_name = (String) newCardData.get("data_type_name");
        // A null or empty name is refused; a name of only spaces passes this check.
        if (datatype_name == null || datatype_name.equals(""))
        {
            MessageBox msg = new MessageBox("数据类型名称不能为空！", 2,
                    1);
            msg.setVisible(true);
            return false;
        }
        return true;
    }
    
    /**
     * Replaces the receiver table's rows with the given list.
     */
    protected void setNewViewSysAppTableData(List sysApps){
        sysModuleTable.setData(sysApps);
    }
    
    /**
     * Replaces the verify-type table's rows with the given list.
     */
    protected void setNewViewVerifyTypeTableData(List verifyTypes){
        verifyModuleTable.setData(verifyTypes);
    }
    
    protected List getNewViewSysAppTableData(){
        return sysModuleTable.getData();
    }
    
    protected List getNewViewVerifyTypeTableData(){
        return verifyModuleTable.getData();
    }
    /**
     * True for null or "" only; whitespace counts as text.
     */
    private boolean isEmpty(String text){
        
        return (text==null || text.equals(""));
    }
}
