/*
 * Lets the user pick subsystems from a tree in a modal dialog and hands the picked rows back to
 * the dialog that opened it. The constructor builds the panel from an XML layout and fills the
 * tree with every subsystem. It then pre-marks those already held by a UIExcDataTypeNew parent,
 * wires the buttons and shows the dialog. Because the dialog is modal, the constructor returns
 * only after OK or Cancel disposes it, so getSelectedDatas can be read right after construction.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import com.foundercy.pf.control.FButton;
import com.foundercy.pf.control.FPanel;
import com.foundercy.pf.control.FTree;
import com.foundercy.pf.control.RefActionListener;
import com.foundercy.pf.control.RefMouseAdapter;
import com.foundercy.pf.control.UIControlFactory;
import com.foundercy.pf.control.UITools;
import com.foundercy.pf.framework.systemmanager.sysmodule.ui.UISysModuleOperation;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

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

public class ExcSysAppTreeDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private FPanel sysAppPanel = null;
    
    /**
     * Opener of the dialog; only a UIExcDataTypeNew opener gets its earlier picks pre-marked and
     * receives the result, any other type just sees the dialog close.
     */
    private JDialog parentView = null;
    
    private UISysModuleOperation sysModOp = new UISysModuleOperation();
    
    private FTree sysAppTree = null;
    
    /**
     * Written only by the OK handler, so it is null until OK is pressed and stays null after
     * Cancel.
     */
    private List selectedDatas = null;
    
	//确定按钮定义
	private FButton btn_ok = null;

	//取消按钮定义
	private FButton btn_cancel = null;
	
    public ExcSysAppTreeDialog(JFrame frame, JDialog parentView) {
        super(frame, "子系统", true);
        this.parentView = parentView;
        try {
            jbInit();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }
    
    private void jbInit(){
        try {   
            UIControlFactory factory = new UIControlFactory("gov/calridor/exchange/systemmanager/excdatatype/ui/ExcReceiverSystemDialog.xml",true);
            this.sysAppPanel = (FPanel) factory.createControlById("panel_receiversystem_tree");           
            this.getContentPane().add(this.sysAppPanel);
            
            this.sysAppTree = (FTree) this.sysAppPanel.getSubControl("tree_receiversystem");
            // Every subsystem row is loaded, with sys_id and sys_name passed as the code and name
            // fields.
            this.sysAppTree.setDataBySpecCode(this.sysModOp.getAllSysApps(),"sys_id","sys_name","子系统");
                        
            XMLData sysApp = null;
            if (this.parentView instanceof UIExcDataTypeNew){
	            List oldSysApps = ((UIExcDataTypeNew)this.parentView).getNewViewSysAppTableData();
	            // The null test sits in the loop condition, so a parent with no list marks
	            // nothing; each earlier pick is re-marked by matching its sys_id in the tree.
	            for(int i=0; oldSysApps!=null && i<oldSysApps.size(); i++){
	                sysApp = (XMLData)oldSysApps.get(i);
	                this.sysAppTree.markSelectionBySpecFieldValue("sys_id",sysApp.get("sys_id"));
	            }
            }
            //为所有面板中的按钮设置鼠标事件
			List btn = UITools.getControlByType(this, "button");
			// Every button found in the dialog gets a RefMouseAdapter bound to this dialog.
			for (int i = 0; i < btn.size(); i++) {
				((FButton)btn.get(i)).addMouseListener(
					new RefMouseAdapter(this));
			}

			//添加回车事件
			btn_ok =
				(FButton)this.sysAppPanel.getSubControl(
					"btn_ok");
			btn_cancel =
				(FButton)this.sysAppPanel.getSubControl(
					"btn_cancel");
			// Enter pressed anywhere in the focused window goes to a RefActionListener bound to
			// this dialog, not only when OK has focus.
			btn_ok.registerKeyboardAction(
				new RefActionListener(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

			// Alt+O and Alt+C press OK and Cancel.
			btn_ok.setMnemonic(KeyEvent.VK_O);
			btn_cancel.setMnemonic(KeyEvent.VK_C);
			
			btn_ok.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    			    // Only selected leaf rows are collected.
    			    selectedDatas = sysAppTree.getAllLeafSelectedDatas();
    			    
    			    for(int i=0; selectedDatas!=null && i<selectedDatas.size();i++){
    			        XMLData tempData = (XMLData)selectedDatas.get(i);
    			        // Each picked row gets display_title set to its own sys_id, so a row with
    			        // sys_id 001 carries display_title 001 when handed to the parent.
    			        tempData.put("display_title",tempData.get("sys_id"));
    			    }
    			    //将选择结果设置回父面板
    			    if (parentView instanceof UIExcDataTypeNew)
    			        ((UIExcDataTypeNew)parentView).setNewViewSysAppTableData(selectedDatas);
    			    ExcSysAppTreeDialog.this.dispose();
    			}
			});
			
			btn_cancel.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    			    ExcSysAppTreeDialog.this.dispose();
    			}    
			});
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
        // Sizing and showing run after the catch, so the dialog still opens if building failed. It
        // is centred at a fixed 385 by 410; on a 1920 by 1080 screen the corner lands at (767,
        // 335).
        this.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setBounds(
			(screenSize.width - 385) / 2,
			(screenSize.height - 410) / 2,
			385,
			410);
        // Blocks here until dispose, because the dialog is modal.
        this.setVisible(true);
    }
    
    public List getSelectedDatas(){
        return this.selectedDatas;
    }
}
