/*
 * Lets the user pick verify type implementation classes from a tree in a modal dialog and returns
 * the picks to the opening dialog. The constructor loads the panel from an XML layout into the
 * centre of a BorderLayout and fills the tree from every verify type. It re-marks the types a
 * UIExcDataTypeNew parent already holds, wires OK and Cancel, then shows the dialog. Since it is
 * modal, the constructor returns only after a button disposes it, and getSelectedDatas then holds
 * the OK result.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.FTree;
import com.foundercy.pf.control.RefActionListener;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import gov.calridor.exchange.systemmanager.verifytype.ui.UIExcVerifyTypeOperation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class ExcVerifyTypeTreeDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private FPanel verifyTypePanel = null;
    
    /**
     * Only a UIExcDataTypeNew opener supplies earlier picks and receives the new list; other
     * openers get nothing back.
     */
    private JDialog parentView = null;
    
    private UIExcVerifyTypeOperation evtp = new UIExcVerifyTypeOperation();
    
    private FTree verifyTypeTree = null;
    
    @SuppressWarnings("unchecked")
	private List selectedDatas = null;
    
	//确定按钮定义
	private FButton btn_ok = null;

	//取消按钮定义
	private FButton btn_cancel = null;
	
    public ExcVerifyTypeTreeDialog(JFrame frame, JDialog parentView) {
        super(frame, "校验类型实现类", true);
        this.parentView = parentView;
        try {
            jbInit();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }
    
    private void jbInit(){
        try {   
            UIControlFactory factory = new UIControlFactory("gov/calridor/exchange/systemmanager/excdatatype/ui/ExcVerifyTypeTreeDialog.xml",true);
            this.verifyTypePanel = (FPanel) factory.createControlById("panel_verifytype_tree");           
            // BorderLayout CENTER lets the loaded panel fill the whole content pane.
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(this.verifyTypePanel, BorderLayout.CENTER);
            
            this.verifyTypeTree = (FTree) this.verifyTypePanel.getSubControl("tree_verifytype");
            // All verify type rows are loaded, with verify_type_code and verify_name passed as the
            // code and name fields.
            this.verifyTypeTree.setDataBySpecCode(this.evtp.getAllExcVerifyTypeList(),"verify_type_code","verify_name","校验类型实现类");
                        
            XMLData verifyType = null;
            if (this.parentView instanceof UIExcDataTypeNew){
	            List oldVerifyType = ((UIExcDataTypeNew)this.parentView).getNewViewVerifyTypeTableData();
	            // A null list from the parent skips the loop; each earlier pick is re-marked by
	            // its verify_type_code.
	            for(int i=0; oldVerifyType!=null && i<oldVerifyType.size(); i++){
	                verifyType = (XMLData)oldVerifyType.get(i);
	                this.verifyTypeTree.markSelectionBySpecFieldValue("verify_type_code",verifyType.get("verify_type_code"));
	            }
            }
            //为所有面板中的按钮设置鼠标事件
			List btn = UITools.getControlByType(this, "button");
			// Every button in the dialog gets a RefMouseAdapter bound to this dialog.
			for (int i = 0; i < btn.size(); i++) {
				((FButton)btn.get(i)).addMouseListener(
					new RefMouseAdapter(this));
			}

			//添加回车事件
			btn_ok =
				(FButton)this.verifyTypePanel.getSubControl(
					"btn_ok");
			btn_cancel =
				(FButton)this.verifyTypePanel.getSubControl(
					"btn_cancel");
			// Enter anywhere in the focused window is routed to a RefActionListener bound to this
			// dialog.
			btn_ok.registerKeyboardAction(
				new RefActionListener(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

			// Alt+O and Alt+C act as OK and Cancel.
			btn_ok.setMnemonic(KeyEvent.VK_O);
			btn_cancel.setMnemonic(KeyEvent.VK_C);
			
			btn_ok.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    			    // Only selected leaf rows are taken as the result.
    			    selectedDatas = verifyTypeTree.getAllLeafSelectedDatas();
    			    
    			    for(int i=0; selectedDatas!=null && i<selectedDatas.size();i++){
    			        XMLData tempData = (XMLData)selectedDatas.get(i);
    			        tempData.put("display_title",tempData.get("sys_id"));
    			    }
    			    //将选择结果设置回父面板
    			    if (parentView instanceof UIExcDataTypeNew)
    			        ((UIExcDataTypeNew)parentView).setNewViewVerifyTypeTableData(selectedDatas);
    			    ExcVerifyTypeTreeDialog.this.dispose();
    			}
			});
			
			btn_cancel.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    			    ExcVerifyTypeTreeDialog.this.dispose();
    			}    
			});
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
        // Runs after the catch, so the dialog opens even when building failed; a 385 by 410 window
        // on a 1920 by 1080 screen sits at (767, 335).
        this.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setBounds((screenSize.width - 385) / 2,
						(screenSize.height - 410) / 2,
						385,
						410);
        // Blocks until dispose, because the dialog is modal.
        this.setVisible(true);
    }
    
    public List getSelectedDatas(){
        return this.selectedDatas;
    }
}
