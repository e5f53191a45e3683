/*
 * Drives a modal dialog that creates, copies or modifies one verify-type record and keeps the
 * caller's tree in step with the change. The constructor builds the form from an XML layout, fills
 * it from the tree's selected data, and shows it. Pressing OK runs savedata, which picks
 * createVerifyType or modifyVerifyType by edit_type and saves through UIExcVerifyTypeOperation. It
 * then inserts or moves the matching tree node and passes the saved data to the parent panel's
 * display card. A failed check or save returns early and leaves the dialog open for correction.
 */
package gov.calridor.exchange.systemmanager.verifytype.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.FTextField;
import com.foundercy.pf.control.FTree;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.control.PfTreeNode;
import com.foundercy.pf.control.RefActionListener;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.control.table.FTable;
import com.foundercy.pf.dictionary.control.FCard;
import com.foundercy.pf.util.Checker;
import com.foundercy.pf.util.Tools;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mappingfiles.sysdb.ExcVerifyType;

import org.doomdark.uuid.UUID;
import org.doomdark.uuid.UUIDGenerator;

public class UIExcVerifyTypeNew extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * One operation object per dialog; its constructor resolves the service bean, so opening this
	 * dialog also loads that bean configuration.
	 */
	private UIExcVerifyTypeOperation evtp = new UIExcVerifyTypeOperation();
	
	private FTree tree = null;
	private FPanel panelExcDataTypeEdit = null;
	private FCard card_edit = null;
	private XMLData xmlData=null;
	
	private UIExcVerifyTypeMainPanel parentPanel = null;
	private FTable sysModuleTable = null;
	
	/**
	 * Set only after a successful modify, and read by savedata for the new code, name and display
	 * card.
	 */
	private XMLData newXmlData = null;
	/**
	 * Form data of the node selected when the dialog opened; in modify mode its code is compared
	 * with the new one to decide whether the node must move.
	 */
	private XMLData oldXmlData = null;

	/**
	 * Compared case-insensitively against "new", "copy" and "modify"; any other value makes OK do
	 * nothing.
	 */
	String edit_type = "";
	
	private FButton btn_ok = null;
	private FButton btn_cancel = null;
	
	/**
	 * The dialog is modal and jbInit ends with setVisible(true), so this constructor returns only
	 * after the dialog is hidden or disposed.
	 */
	public UIExcVerifyTypeNew(JFrame frame, UIExcVerifyTypeMainPanel parentPanel, FTree tree, String edit_type) {
		super(frame, "增加校验数据类型", true);
		this.tree = tree;
		this.edit_type = edit_type;
		this.parentPanel = parentPanel;
		try {
			jbInit();
		} catch (Exception e) {
			LogClient.error(e.getMessage());
		}
	}

	private void jbInit()  {
		try {
			UIControlFactory factory = new UIControlFactory(
					"gov/calridor/exchange/systemmanager/verifytype/ui/UIExcVerifyTypeEdit.xml", true);
			panelExcDataTypeEdit = (FPanel) factory.createControlById("panel_excdatatypeedit");

			this.getContentPane().add(panelExcDataTypeEdit);

			card_edit = (FCard) panelExcDataTypeEdit.getSubControl("card_excdatatypeedit");
			
			// Pre-fills the form from the tree selection in every mode, so "new" also starts from
			// the selected record's values.
			oldXmlData = tree.getSelectedData();
			
			if(oldXmlData != null){
				card_edit.setData(tree.getSelectedData()); 
			}
			List btn = UITools.getControlByType(this,"button");
			int k=btn.size();
			for(int i=0; i<k; i++){
				((FButton)btn.get(i)).addMouseListener(new RefMouseAdapter(this));
			}

			btn_ok = (FButton) panelExcDataTypeEdit.getSubControl("btn_ok");
			btn_cancel = (FButton) panelExcDataTypeEdit.getSubControl("btn_cancel");
			
			this.btn_ok.setTitle("增加 (O)");
			this.btn_ok.setMnemonic('O');
			this.btn_cancel.setTitle("取消 (C)");
			this.btn_cancel.setMnemonic('C');
			
			this.doEvent();
			FButton btn_ok = (FButton) panelExcDataTypeEdit.getSubControl("btn_ok"); 
			
			btn_ok.registerKeyboardAction(new RefActionListener(this), KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
		} catch (Exception e) {
			LogClient.error(e.getMessage());
		}
		if ("modify".equalsIgnoreCase(edit_type)) {
			this.setTitle("修改校验数据类型");
			this.btn_ok.setTitle("修改 (O)");
		}

		this.setResizable(false);
		this.setSize(400, 250);
		Tools.centerWindow(this);
		this.setVisible(true);
	}

	/**
	 * Dispatches on the source's id, read by reflection, so the source must have a public
	 * no-argument getId returning a String. "btn_ok" saves according to edit_type and "btn_cancel"
	 * disposes. Reflection and modify exceptions propagate to the caller.
	 */
	public void savedata(ActionEvent e) throws Exception {
		String id = "";
		Method m = e.getSource().getClass().getMethod("getId", (Class[]) null);
		id = (String) m.invoke(e.getSource(), (Object[]) null);
		if (id.equalsIgnoreCase("btn_ok")) {
			if (edit_type.equalsIgnoreCase("new")
					|| edit_type.equalsIgnoreCase("copy")) {
				
				// On failure createVerifyType has already shown a message, so returning here keeps
				// the dialog open and the tree unchanged.
				if(!createVerifyType()) return;
				
				DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.tree
						.getModel().getRoot();
				String verify_type_code = (String)xmlData.get("verify_type_code");
				String verify_name = (String)xmlData.get("verify_name");
				PfTreeNode pfNode = new PfTreeNode();
				pfNode.setShowContent(verify_type_code + " " + verify_name);
				pfNode.setCustomerObject(xmlData);
				DefaultMutableTreeNode newDataTypeNode = new DefaultMutableTreeNode(
						pfNode);
				// The tree finds the parent from the child's code; when none is found the new node
				// goes under the root.
				DefaultMutableTreeNode parentNode = this.tree.getParentNodeByChildCode(verify_type_code);
				if (parentNode == null) {
					parentNode = rootNode;
				}
				
				parentNode.add(newDataTypeNode);
				
				this.tree.updateUI();
				this.tree.scrollPathToVisible(new TreePath(
						newDataTypeNode.getPath()));
				this.tree.setSelectionPath(new TreePath(newDataTypeNode
						.getPath()));

				parentPanel.setData4DispCard(xmlData);
				dispose();
			}

			if (edit_type.equalsIgnoreCase("modify")) {
				if(!modifyVerifyType()) return;
				
				String newVerifyTypeCode = (String)newXmlData.get("verify_type_code");
				String oldVerifyTypeCode = (String)oldXmlData.get("verify_type_code");
				
				// The parent code is the code minus its last three characters, e.g. "001002" gives
				// "001"; codes of three characters or fewer give "".
				String newParentCode = newVerifyTypeCode.substring(0, Math.max(0, newVerifyTypeCode.length() - 3));
				String oldParentCode = oldVerifyTypeCode.substring(0, Math.max(0, oldVerifyTypeCode.length() - 3));

				String newVerifyName = (String)newXmlData.get("verify_name");
				
				// The node selected now is taken to be the one whose data filled the form; it is
				// updated in place rather than rebuilt.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tree.getLastSelectedPathComponent();
				PfTreeNode newPfNode = (PfTreeNode) node.getUserObject();
				newPfNode.setShowContent(newVerifyTypeCode + " " + newVerifyName);
				newPfNode.setValue(newVerifyTypeCode);
				// Example: changing code "001002" to "002005" changes the parent code from "001"
				// to "002", so the node is detached and re-added under the parent the tree finds
				// for "002005", or under the root if none.
				if(!newVerifyTypeCode.equals(oldVerifyTypeCode) || !newParentCode.equals(oldParentCode)){
					node.removeFromParent();
					DefaultMutableTreeNode newParentNode = this.tree.getParentNodeByChildCode(newVerifyTypeCode);
					if (newParentNode == null) {
						newParentNode = (DefaultMutableTreeNode) this.tree
								.getModel().getRoot();
					}
					newParentNode.add(node);
				}
				this.tree.scrollPathToVisible(new TreePath(node.getPath()));
				this.tree.setSelectionPath(new TreePath(node.getPath()));
				
				this.tree.updateUI();
				
				parentPanel.setData4DispCard(newXmlData);
				dispose();
			}
		} else 	if (id.equalsIgnoreCase("btn_cancel")) {
			dispose();
		}
	}
	
	
	/**
	 * Checks the form in a fixed order: code present, code format per
	 * Checker.isLogicalBusinessCode, code not already in the parent panel, name present. It stops
	 * at the first failure with a message and focus on that field. On success it stores the code
	 * on the parent panel and saves the record; a save exception shows an error and yields false.
	 */
	private boolean createVerifyType(){
		boolean return_flag = true;
		xmlData = card_edit.getData();
		String verify_type_code = (String)xmlData.get("verify_type_code");
		String verify_name = (String)xmlData.get("verify_name");
		if (verify_type_code == null || verify_type_code.equals("")) {
			MessageBox msg = new MessageBox("不能添加空记录！", 0, 1);
			msg.setVisible(true);
			((FTextField) panelExcDataTypeEdit
					.getSubControl("verify_type_code")).setFocus();
			return false;
		} else {
			if (!Checker
					.isLogicalBusinessCode(verify_type_code)) {
				MessageBox msg = new MessageBox("类型编码只允许字母、数字、中横杠-以及下横杠_!", 0, 1);
				msg.setVisible(true);
				((FTextField) panelExcDataTypeEdit
						.getSubControl("verify_type_code")).setFocus();
				return false;
			}

			// 校验类型编码的唯一性
			if (parentPanel.isFieldValueExist("verify_type_code",
					verify_type_code)) {
				MessageBox msg = new MessageBox("已经存在相同的类型编码！", 0, 1);
				msg.setVisible(true);
				((FTextField) panelExcDataTypeEdit
						.getSubControl("verify_type_code")).setFocus();
				return false;
			}
			if (verify_name == null || verify_name.equals("")) {
				MessageBox msg = new MessageBox("类型名称不能为空！", 0, 1);
				msg.setVisible(true);
				((FTextField) panelExcDataTypeEdit
						.getSubControl("verify_name")).setFocus();
				return false;
			}

			try {
				parentPanel.setVerify_type_code(verify_type_code);
			    evtp.saveExcVerifyType(popular(xmlData));
				return_flag = true;
			} catch (Exception ex) {
				MessageBox msg = new MessageBox("添加验证类型信息失败，请检查！", 2, 1);
				msg.setVisible(true);
				return_flag = false;
			}
		}
		return return_flag;
	}

	/**
	 * 将HashMap信息转化成ExcVerifyType对象
	 * 
	 * @param verifyTypeMap
	 * @return
	 */
	public ExcVerifyType popular(Map verifyTypeMap) {
		// Builds the record for an insert: the id is always a fresh random UUID with hyphens
		// removed, and only keys present in the map are copied. A null or empty map yields null.
		if (verifyTypeMap == null || verifyTypeMap.isEmpty()) {
			return null;
		}
		ExcVerifyType excVerifyType = new ExcVerifyType();
		// 增加时主键的生成
		UUIDGenerator generator = UUIDGenerator.getInstance();
		UUID uuid = generator.generateRandomBasedUUID();
		String uuidText = uuid.toString().replaceAll("-", "");
		excVerifyType.setVerifyTypeId(uuidText);

		// 其他字段信息填充
		String verifyTypeCode = (String) verifyTypeMap
				.get("verify_type_Code".toLowerCase());
		if (verifyTypeCode != null) {
			excVerifyType.setVerifyTypeCode(verifyTypeCode);
		}
		String fileExt = (String) verifyTypeMap.get("file_ext".toLowerCase());
		if (fileExt != null) {
			excVerifyType.setFileExt(fileExt);
		}
		String verifyImpl = (String) verifyTypeMap.get("verify_impl".toLowerCase());
		if (verifyImpl != null) {
			excVerifyType.setVerifyImpl(verifyImpl);
		}
		String verifyName = (String) verifyTypeMap.get("verify_name".toLowerCase());
		if (verifyName != null) {
			excVerifyType.setVerifyName(verifyName);
		}
		// Any non-null value other than the text of ExcVerifyType.ENABLED_TRUE sets enabled to
		// false; an absent key leaves the entity's default.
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
	 * The selected node's data must hold verify_type_id, or toString throws. Copying that id into
	 * the card data makes populateExcVerifyType reuse it instead of generating one, so the edit
	 * targets the existing record. Service exceptions are not caught here.
	 */
	private boolean modifyVerifyType() throws Exception{
		XMLData oldCardData = tree.getSelectedData();
		String verify_type_id = oldCardData.get("verify_type_id").toString().trim();
		XMLData newCardData = card_edit.getData();
		newCardData.put("verify_type_id", verify_type_id);
		if (!inputValidated(newCardData)) {
			return false;
		}
		ExcVerifyType excVerifyType = evtp.populateExcVerifyType(newCardData);
		evtp.editExcVerifyType(excVerifyType);
		tree.updateSelectedData(newCardData);
		
		newXmlData = newCardData;
		
		return true;
	}

	private boolean inputValidated(XMLData newCardData) {
		return true;
	}

	/** 设置系统应用表格数据 */
	protected void setNewViewSysAppTableData(List sysApps) {
		sysModuleTable.setData(sysApps);
	}

	/** 获取系统应用表格数据 */
	protected List getNewViewSysAppTableData() {
		return sysModuleTable.getData();
	}

	/**
	 * Called from jbInit after btn_ok and btn_cancel are looked up, so both fields are set by
	 * then.
	 */
	public void doEvent() {// 具体事件处理代码,用本方法调用
		// button OK CANCEl
		btn_ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					savedata(e);
				} catch (Exception e1) {
					LogClient.error(e1.getMessage());
				}
			}
		});

		// Cancel through this listener only hides the dialog, while savedata's cancel branch
		// disposes it.
		btn_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				UIExcVerifyTypeNew.this.setVisible(false);
			}
		});
	}
}
