/*
 * Builds the management panel for verify types: a tree listing every ExcVerifyType record, a card
 * showing the selected record, and toolbar buttons plus a right-click menu offering add, delete,
 * modify and help. Layout comes from an XML descriptor through UIControlFactory, and record lists
 * and deletes go through a UIExcVerifyTypeOperation. Button clicks arrive in mouseClicked, which
 * reads the source's id by reflection, while menu items reach actionPerformed and then myAction,
 * which repeats the same button branches. The client attribute switch01 set to "1" limits the
 * panel to modification.
 */
package gov.calridor.exchange.systemmanager.verifytype.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.FTree;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.dictionary.control.FCard;
import com.foundercy.pf.util.Global;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mappingfiles.sysdb.ExcVerifyType;

import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;

public class UIExcVerifyTypeMainPanel extends FPanel implements ActionListener {

    private static final long serialVersionUID = 10000000000L;
    /**
     * Supplies the record list that fills the tree, performs deletes and opens the help page.
     */
    private UIExcVerifyTypeOperation evtp = new UIExcVerifyTypeOperation();
    private FPanel excDataTypePanel = null;

    /**
     * Package-visible; holds the record maps that the lookup helpers scan through getData.
     */
    FTree excDataTypeTree = null;
    private JPopupMenu menu = null;
    /**
     * Card that mirrors the selected tree record; filled and cleared only through
     * setData4DispCard.
     */
    private FCard excDataTypeDispCard = null;

    /**
     * Code read by getRow after a new or copy dialog to locate and select the added row; set only
     * through its public setter.
     */
    private String verify_type_code = null;
    private FTable sysModuleTable = null;

    /**
     * jbInit logs its own failures, so construction completes even if the layout or data load
     * failed part way.
     */
    public UIExcVerifyTypeMainPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }
    public void jbInit() throws Exception {
        try {
            //加载头部数据类型管理面板
            UIControlFactory factory =
                    new UIControlFactory(
                    "gov/calridor/exchange/systemmanager/verifytype/ui/UIExcVerifyTypeMain.xml", true);
            // The XML descriptor supplies the sub-controls looked up below by id:
            // tree_excdatatype, card_displayed and the buttons.
            this.excDataTypePanel = (FPanel) factory.createControl();
            this.setLayout(new BorderLayout());
            //将面板置于应用程序主界面
            
            this.add(excDataTypePanel, BorderLayout.CENTER);
            // switch01 from the client context decides which actions are enabled; the checks below
            // compare it to "1" for a modify-only mode.
            String sw01 = (String)Global.clientContext.getAttribute("switch01");
            
            
            excDataTypeTree = (FTree) excDataTypePanel.getSubControl("tree_excdatatype");
            //设置根节点的信息
            //将树再刷新，生成实际的树结构
            List excActionsList = this.evtp.getAllExcVerifyTypeList();
            // Fills the tree from the record list, using verify_type_code as each node's code and
            // verify_name as its label, with the last argument as root text.
            excDataTypeTree.setDataBySpecCode(excActionsList, "verify_type_code",
                    "verify_name", "校验数据类型类管理");

            excDataTypeDispCard = (FCard) excDataTypePanel.getSubControl("card_displayed");
            excDataTypeDispCard.setFont(new Font("Dialog", Font.PLAIN, 12));
            //当前列表树选择一行时，显示选择行的数据到属性页的属性单上
            excDataTypeTree.addMouseListener(new RefMouseAdapter(this));
            // Mouse selection is handled by the RefMouseAdapter above; this listener covers
            // keyboard moves, reloading the card when Up or Down is released.
            excDataTypeTree.addKeyListener(new KeyAdapter() {

                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == e.VK_UP || e.getKeyCode() == e.VK_DOWN){
                        setData4DispCard(excDataTypeTree.getSelectedData());
                    }
                }
            });
            //为工厂生成的按钮注册鼠标监听；switch01为1时只有修改按钮可用
            List list = UITools.getControlByType(this, "button");
            // Only controls whose class name is exactly FButton are wired, since subclasses fail
            // this name comparison. Normally each gets the mouse adapter; when switch01 is "1"
            // only btn_modify does and every other button is disabled.
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.get(i).getClass().getName().equalsIgnoreCase(
                        "com.foundercy.pf.control.FButton")) {
                    if (!sw01.equals("1")) {
                        ((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
                    } else {
                        if ("btn_modify".equals(((FButton) list.get(i)).getId())) {
                            ((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
                        } else {
                            ((FButton) list.get(i)).setEnabled(false);
                        }
                    }
                }

            }

            // The popup holds four items named after the button ids, so actionPerformed can pass
            // an item's name straight to myAction.
            this.menu = new JPopupMenu();
            for (String name : new String[] {"btn_new", "btn_delete", "btn_modify", "btn_help"}) {
                this.menu.add(new JMenuItem()).setName(name);
            }
            // Sets label, mnemonic and listener per item by name; with switch01 equal to "1", add,
            // delete and help are disabled and only modify stays active.
            for (int i = 0; i < this.menu.getComponentCount(); i++) {

                if ("btn_new".equals(this.menu.getComponent(i).getName())) {
                    ((JMenuItem) this.menu.getComponent(i)).setText("增加 (A)");
                    ((JMenuItem) this.menu.getComponent(i)).setMnemonic(KeyEvent.VK_A);
                    if (!sw01.equals("1")) {
                        ((JMenuItem) this.menu.getComponent(i)).addActionListener(this);
                    } else {
                        ((JMenuItem) this.menu.getComponent(i)).setEnabled(false);
                    }
                } else if ("btn_delete".equals(this.menu.getComponent(i).
                        getName())) {
                    ((JMenuItem) this.menu.getComponent(i)).setText("删除 (R)");
                    ((JMenuItem) this.menu.getComponent(i)).setMnemonic(KeyEvent.VK_R);
                    if (!sw01.equals("1")) {
                        ((JMenuItem) this.menu.getComponent(i)).addActionListener(this);
                    } else {
                        ((JMenuItem) this.menu.getComponent(i)).setEnabled(false);
                    }
                } else if ("btn_modify".equals(this.menu.getComponent(i).
                        getName())) {
                    ((JMenuItem) this.menu.getComponent(i)).setText("修改 (M)");
                    ((JMenuItem) this.menu.getComponent(i)).setMnemonic(KeyEvent.VK_M);
                    ((JMenuItem) this.menu.getComponent(i)).addActionListener(this);
                } else if ("btn_help".equals(this.menu.getComponent(i).
                        getName())) {
                    ((JMenuItem) this.menu.getComponent(i)).setText("帮助 (H)");
                    ((JMenuItem) this.menu.getComponent(i)).setMnemonic(KeyEvent.VK_H);
                    if (!sw01.equals("1")) {
                        ((JMenuItem) this.menu.getComponent(i)).addActionListener(this);
                    } else {
                        ((JMenuItem) this.menu.getComponent(i)).setEnabled(false);
                    }
                }

            }

        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }
    /**
     * Handles clicks from buttons and the tree. Only a left click resolves the source id, by
     * calling its getId method reflectively; if that fails the click is logged and dropped. Other
     * mouse buttons leave id empty, so no id branch matches and only the right-click popup check
     * at the end can act.
     */
    public void mouseClicked(MouseEvent e) {
        String id = "";
        if (e.getButton() == e.BUTTON1) {
            try {
                Method m = e.getSource().
                        getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
            } catch (Exception el) {
                LogClient.error(el.getMessage());
                return;
            }
        }
        if (id.equalsIgnoreCase("btn_new")) {
            //如果当前的列表控件上有选择数据则新增时用复制增加
            if (this.excDataTypeTree.getSelectionCount() > 0) {
                UIExcVerifyTypeNew excDatatTypeNew = new UIExcVerifyTypeNew(
                        Global.mainFrame, this, excDataTypeTree, "copy");

                List excActionsList = this.evtp.getAllExcVerifyTypeList();
                excDataTypeTree.setDataBySpecCode(excActionsList, "verify_type_code",
                        "verify_name", "校验数据类型管理");

            } else {
                UIExcVerifyTypeNew excDatatTypeNew = new UIExcVerifyTypeNew(
                        Global.mainFrame, this, excDataTypeTree, "new");

                List excActionsList = this.evtp.getAllExcVerifyTypeList();
                excDataTypeTree.setDataBySpecCode(excActionsList, "verify_type_code",
                        "verify_name", "校验数据类型管理");

            }
            // getRow gives the data index of the record whose verify_type_code equals the stored
            // code, or 0 when none matches; adding one maps it to a tree row, e.g. index 2 selects
            // row 3.
            int x = this.getRow("verify_type_code", this.getVerify_type_code());
            this.excDataTypeTree.addSelectionInterval(x + 1, x + 1);
        }
        if (id.equalsIgnoreCase("btn_delete")) {
            if (excDataTypeTree.getSelectionCount() > 0) {
                try {
                    MessageBox msg = new MessageBox("确定删除此数据结构吗？",
                            2,
                            3);
                    msg.setVisible(true);
                    // A result of 1 is the confirming answer; any other result leaves the record
                    // untouched.
                    if (msg.result == 1) {
                        // The lead row index is captured before deletion so the same index can be
                        // reselected after the row is removed.
                        int x = excDataTypeTree.
                                getRowForPath(excDataTypeTree.
                                        getLeadSelectionPath());
                        XMLData selectedData = this.excDataTypeTree.
                                getSelectedData();
                        // The id comes from the selected record's verify_type_id key and is what
                        // the operation deletes by.
                        String verifyTypeId = (String) selectedData.
                                get("verify_type_id".toLowerCase());
                        popular(selectedData);
                        this.evtp.deleteExcVerifyType(verifyTypeId);
                        // Removal from the tree follows the backend delete, so an exception from
                        // the delete jumps to the catch and leaves the tree unchanged.
                        excDataTypeTree.deleteSelectedData();
                        excDataTypeTree.addSelectionInterval(x, x);
                        // The card is cleared since the deleted record no longer backs it.
                        this.setData4DispCard(null);
                        MessageBox.msgBox(Global.mainFrame, "数据类型信息删除成功！",
                                          2);
                    }
                } catch (Exception ex) {
                    // Any exception in the confirm-and-delete sequence ends here with a failure
                    // box.
                    MessageBox msg = new MessageBox("删除数据失败，请检查！",
                                                    2,
                                                    1);
                    msg.setVisible(true);
                }
            } else {
                MessageBox msg = new MessageBox("请选择您要删除的数据！",
                                                2,
                                                1);
                msg.setVisible(true);
            }
        }
        if (id.equalsIgnoreCase("btn_modify")) {
            // Modify needs both a selection and non-null selected data before the dialog is opened
            // in modify mode.
            if (excDataTypeTree.getSelectionCount() > 0 &&
                excDataTypeTree.getSelectedData() != null) {
                UIExcVerifyTypeNew excDatatTypeNew = new UIExcVerifyTypeNew(
                        Global.mainFrame, this, excDataTypeTree, "modify");
            } else {
                MessageBox msg = new MessageBox("请选择您要修改的数据！",
                                                2,
                                                1);
                msg.setVisible(true);
            }
        }
        if (id.equalsIgnoreCase("btn_help")) {
            this.evtp.help(
                    "gov/calridor/exchange/systemmanager/verifytype/ui/help.htm");
        }
        // A single click on the tree shows the selected record on the card; a left double click on
        // an actual row (getRowForLocation is -1 over empty space) opens the modify dialog when
        // data is selected.
        if (id.equalsIgnoreCase("tree_excdatatype")) {
            if (e.getClickCount() == 1) {
                this.setData4DispCard(this.excDataTypeTree.getSelectedData());
            } else if (e.getClickCount() == 2 && e.getButton() == e.BUTTON1 &&
                       excDataTypeTree.getRowForLocation(e.getX(), e.getY()) !=
                       -1) {
                //修改数据
                //如果当前的列表控件上有选择数据则修改
                if (this.excDataTypeTree.getSelectionCount() > 0 &&
                    this.excDataTypeTree.getSelectedData() != null) {
                    //重新根据选中的数据构建明细面板中的数据信息
                    UIExcVerifyTypeNew excDatatTypeNew = new UIExcVerifyTypeNew(
                            Global.mainFrame, this, excDataTypeTree, "modify");
                }
            }
        }
        // A single right click on any component with this listener shows the popup at the cursor.
        if (e.getClickCount() == 1 && e.getButton() == e.BUTTON3) {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    /**
     * Converts a record map into an ExcVerifyType, returning null for a null or empty map. Each
     * string field is copied only when present; enabled becomes true only when its text equals the
     * string form of ExcVerifyType.ENABLED_TRUE, so any other present value gives false.
     */
    public ExcVerifyType popular(Map verifyTypeMap) {
        //自己贴值
        if (verifyTypeMap == null || verifyTypeMap.isEmpty()) {
            return null;
        }
        ExcVerifyType excVerifyType = new ExcVerifyType();
        String verifyTypeId = (String) verifyTypeMap.get(
                "verify_type_id".toLowerCase());
        if (verifyTypeId != null) {
            excVerifyType.setVerifyTypeId(verifyTypeId);
        }
        //生成UUID
        UUIDGenerator generator = UUIDGenerator.getInstance();
        // The id taken from the map above is overwritten here, so every returned object carries a
        // fresh random UUID with its four hyphens removed, 32 hex characters.
        UUID uuid = generator.generateRandomBasedUUID();
        System.out.println("uuid=" + uuid);
        String uuid2 = uuid.toString().replaceAll("-", "");
        System.out.println("uuid2=" + uuid2);
        excVerifyType.setVerifyTypeId(uuid2);

        // The mixed-case key is lowercased to verify_type_code before lookup, matching the
        // lowercase keys used elsewhere.
        String verifyTypeCode = (String) verifyTypeMap.get(
                "verify_type_Code".toLowerCase());
        if (verifyTypeCode != null) {
            excVerifyType.setVerifyTypeCode(verifyTypeCode);
        }
        String fileExt = (String) verifyTypeMap.get("file_ext".toLowerCase());
        if (fileExt != null) {
            excVerifyType.setFileExt(fileExt);
        }
        String verifyImpl = (String) verifyTypeMap.get(
                "verify_impl".toLowerCase());
        if (verifyImpl != null) {
            excVerifyType.setVerifyImpl(verifyImpl);
        }
        String verifyName = (String) verifyTypeMap.get(
                "verify_name".toLowerCase());
        if (verifyName != null) {
            excVerifyType.setVerifyName(verifyName);
        }
        String strEnabled = (String) verifyTypeMap.get("enabled".toLowerCase());
        if (strEnabled != null) {
            boolean enabled = false;
            if (strEnabled.equals(ExcVerifyType.ENABLED_TRUE.toString())) {
                enabled = true;
            }
            excVerifyType.setEnabled(enabled);
        }
        String remark = (String) verifyTypeMap.get("remark".toLowerCase());
        if (remark != null) {
            excVerifyType.setRemark(remark);
        }
        return excVerifyType;
    }
    /**
     * Null only clears the card; otherwise the card is cleared first and then loaded with the new
     * record.
     */
    public void setData4DispCard(XMLData selectedData) {
        if (selectedData != null) {
            excDataTypeDispCard.setData(null);
            excDataTypeDispCard.setData(selectedData);
        } else {
            excDataTypeDispCard.setData(null);
        }
    }
    /**
     * 判断数据的编号是否已存在
     * @param newMenuCode String
     * @return boolean
     */
    protected boolean isDataTypeCodeExist(String newMenuCode) {
        // Linear scan of the tree data comparing the data_type_code key; records lacking that key
        // never match, and an empty tree gives false.
        for (int i = 0; i < this.excDataTypeTree.getData().size(); i++) {
            HashMap m = (HashMap) this.excDataTypeTree.getData().get(i);
            String datatypecode = (String) m.get("data_type_code");
            if (datatypecode != null && datatypecode.equals(newMenuCode)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断是哪个按钮事件的动作
     * @param id String
     */
    public void myAction(String id) {

        // Repeats the button branches of mouseClicked for a given id, without the tree click and
        // popup handling.
        if (id.equalsIgnoreCase("btn_new")) {
            //如果当前的列表控件上有选择数据则新增时用复制增加
            if (this.excDataTypeTree.getSelectionCount() > 0) {
                UIExcVerifyTypeNew excDatatTypeNew = new UIExcVerifyTypeNew(
                        Global.mainFrame, this, excDataTypeTree, "copy");

                List excActionsList = this.evtp.getAllExcVerifyTypeList();
                excDataTypeTree.setDataBySpecCode(excActionsList, "verify_type_code",
                        "verify_name", "校验数据类型管理");

            } else {
                UIExcVerifyTypeNew excDatatTypeNew = new UIExcVerifyTypeNew(
                        Global.mainFrame, this, excDataTypeTree, "new");

                List excActionsList = this.evtp.getAllExcVerifyTypeList();
                excDataTypeTree.setDataBySpecCode(excActionsList, "verify_type_code",
                        "verify_name", "校验数据类型管理");

            }
            int x = this.getRow("verify_type_code", this.getVerify_type_code());
            this.excDataTypeTree.addSelectionInterval(x + 1, x + 1);
        }
        if (id.equalsIgnoreCase("btn_delete")) {
            if (excDataTypeTree.getSelectionCount() > 0) {
                try {
                    MessageBox msg = new MessageBox("确定删除此数据结构吗？",
                            2,
                            3);
                    msg.setVisible(true);
                    if (msg.result == 1) {
                        int x = excDataTypeTree.
                                getRowForPath(excDataTypeTree.
                                        getLeadSelectionPath());
                        XMLData selectedData = this.excDataTypeTree.
                                getSelectedData();
                        String verifyTypeId = (String) selectedData.
                                get("verify_type_id".toLowerCase());
                        popular(selectedData);
                        this.evtp.deleteExcVerifyType(verifyTypeId);
                        excDataTypeTree.deleteSelectedData();
                        excDataTypeTree.addSelectionInterval(x, x);
                        this.setData4DispCard(null);
                        MessageBox.msgBox(Global.mainFrame, "数据类型信息删除成功！",
                                          2);
                    }
                } catch (Exception ex) {
                    MessageBox msg = new MessageBox("删除数据失败，请检查！",
                                                    2,
                                                    1);
                    msg.setVisible(true);
                }
            } else {
                MessageBox msg = new MessageBox("请选择您要删除的数据！",
                                                2,
                                                1);
                msg.setVisible(true);
            }
        }
        if (id.equalsIgnoreCase("btn_modify")) {
            if (excDataTypeTree.getSelectionCount() > 0 &&
                excDataTypeTree.getSelectedData() != null) {
                UIExcVerifyTypeNew excDatatTypeNew = new UIExcVerifyTypeNew(
                        Global.mainFrame, this, excDataTypeTree, "modify");
            } else {
                MessageBox msg = new MessageBox("请选择您要修改的数据！",
                                                2,
                                                1);
                msg.setVisible(true);
            }
        }
        if (id.equalsIgnoreCase("btn_help")) {
            this.evtp.help(
                    "gov/calridor/exchange/systemmanager/verifytype/ui/help.htm");
        }
    }
    /**
     * Menu items carry the button ids as component names, so the name is passed to myAction as the
     * action id.
     */
    public void actionPerformed(ActionEvent e) {
        String id = ((JMenuItem) (e.getSource())).getName();
        myAction(id);
    }
    /**
     * 判断某个字段的值是否存在
     * @param fieldName String
     * @param value String
     * @return boolean
     */
    protected boolean isFieldValueExist(String fieldName, String value) {
        //判断字段是否存在
        for (int i = 0; i < this.excDataTypeTree.getData().size(); i++) {
            // Returns true on the first record whose fieldName value is non-null and equal to
            // value; an empty tree or no match gives false.
            HashMap m = (HashMap) this.excDataTypeTree.getData().get(i);
            String temp = (String) m.get(fieldName);
            if (temp != null && temp.equals(value)) {

                return true;
            }
        }
        return false;
    }
    protected int getRow(String fieldName, String value) {
        //查找字段值匹配的行
        int j = 0; //默认为0
        // Returns the index of the first matching record, and 0 when none matches, so a miss
        // cannot be told apart from a match on the first record.
        for (int i = 0; i < this.excDataTypeTree.getData().size(); i++) {
            HashMap m = (HashMap) this.excDataTypeTree.getData().get(i);
            String temp = (String) m.get(fieldName);
            if (temp != null && temp.equals(value)) {
                j = i;
                return j;
            }
        }
        return j;
    }
    public String getVerify_type_code() {
        return verify_type_code;
    }
    public void setVerify_type_code(String verify_type_code) {
        this.verify_type_code = verify_type_code;
    }
    public FTable getSysModuleTable() {
        return sysModuleTable;
    }
    public void setSysModuleTable(FTable sysModuleTable) {
        this.sysModuleTable = sysModuleTable;
    }
}
