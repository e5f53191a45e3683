/*
 * Lets the user change one exchange row's business_status by hand. A modal dialog shows a combo of
 * six status codes preset to the row's current value. OK writes the choice into the row object and
 * saves it through updateStatus, reporting success or failure in a MessageBox; Cancel or closing
 * only disposes. The constructor returns only after the dialog closes.
 */
package gov.calridor.exchange.systemmanager.excdatatype.ui;

import com.foundercy.pf.control.FComboBox;
import com.foundercy.pf.control.MessageBox;
import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.beans.factory.BeanFactory;

public class ExchangeStatus extends JDialog {
    private static final long serialVersionUID = 1L;
    JButton btnOK;

    JButton btnCancel;

    JPanel mainPanel;

    FComboBox statusCombo;

    BeanFactory factory = null;
    
    private UIExcDataTypeOperation edtp = new UIExcDataTypeOperation();

    /**
     * Must be non-null: initGUI reads business_status from it straight away.
     */
    XMLData prentXml = null;

    public ExchangeStatus(Frame frame, XMLData prentXml) {

        super(frame);
        this.prentXml = prentXml;
        try {
            initGUI();
        } catch (Exception e) {
            LogClient.error(e.getMessage());
        }
    }

    private void initGUI() throws Exception {

        String str = null;

        // The size is set first because the centring below reads getWidth and getHeight.
        this.setSize(230, 130);

        // The field starts null and initGUI runs once from the constructor, so the combo is built
        // once per dialog.
        if (statusCombo == null) {

            statusCombo = new FComboBox();
            statusCombo.setTitleAdapting(true);
            // Model entries are code#label joined by +, codes 0 to 5; 4 and 5 are the two closed
            // states.
            str = "0#未下载+1#已下载+2#交易成功+3#交易失败+4#交易成功关闭+5#交易失败关闭";
            statusCombo.setRefModel(str);
            // Preselects the row's current status.
            statusCombo.setValue(this.prentXml.get("business_status"));

        }

        btnOK = new JButton("确定");
        btnCancel = new JButton("退出");
        JLabel statusLabel = new JLabel("交易状态：");

        statusLabel.setBounds(10, 40, 60, 20);
        statusCombo.setBounds(80, 40, 120, 20);

        btnOK.setBounds(50, 80, 80, 22);
        btnCancel.setBounds(140, 80, 80, 22);

        mainPanel = (JPanel) this.getContentPane();
        mainPanel.setBorder(null);

        // With a null layout, the setBounds calls above place each control in absolute pixels.
        mainPanel.setLayout(null);
        mainPanel.add(statusLabel);
        mainPanel.add(statusCombo);

        mainPanel.add(btnOK);
        mainPanel.add(btnCancel);
        btnOK.setEnabled(true);

        this.setTitle("交易状态手动变更");
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOKActionPerformed(e);
            }
        });

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                btnCancelActionPerformed(e);
            }
        });
        Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包

        Dimension screenSize = kit.getScreenSize(); // 获取屏幕的尺寸

        int screenWidth = screenSize.width / 2; // 屏幕宽度的一半

        int screenHeight = screenSize.height / 2; // 屏幕高度的一半

        int height = this.getHeight();

        int width = this.getWidth();

        // Centres the dialog: on a 1920 by 1080 screen, 960 - 115 and 540 - 65 put the corner at
        // (845, 475).
        this.setLocation(screenWidth - width / 2, screenHeight - height / 2);
        this.setModal(true);
        this.toFront();
        // Modal, so this call blocks until the dialog is disposed, and the line after it runs only
        // then.
        this.setVisible(true);
        this.setResizable(false);
    }

    protected void btnCancelActionPerformed(ActionEvent e) {
        this.dispose();
    }

    protected void btnOKActionPerformed(ActionEvent e) {
        // The caller's row object itself is updated before the status is saved, and set back if
        // the save fails.
        Object oldStatus = this.prentXml.put("business_status", statusCombo.getValue());
        MessageBox msg = null;
        try {
			edtp.updateStatus(this.prentXml);
			msg = new MessageBox("修改数据成功！", 2, 1);
			msg.setVisible(true);
			// Disposes only on success; after a failure the dialog stays open for another try.
			this.dispose();
		} catch (Exception e1) {
			this.prentXml.put("business_status", oldStatus);
			LogClient.error(e1.getMessage());
			msg = new MessageBox("修改数据失败，请检查！", 2, 1);
			msg.setVisible(true);
		}
    }
}
