/*
 * Starts the local transit manager window: it first installs a Windows look and feel with 12-point
 * Dialog fonts, then opens a TransitManagerUI backed by a LocalTransitManagerOperation. Styling
 * must run before the UI is constructed so the new components pick up the overridden defaults, and
 * closing the window ends the whole JVM.
 */
package gov.calridor.exchange.systemmanager.socket.ui.local;

import gov.calridor.exchange.systemmanager.socket.ui.TransitManagerUI;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

public class TransitLocalMain {
    public TransitLocalMain() {
    }

    public static void main(String[] args) {
        // Runs before the frame is built; components created earlier would keep the previous look
        // and feel and fonts.
        uiSytle();
        // The operation object creates its own TransitManagerBO in its constructor, so the backing
        // manager exists before the window shows.
        TransitManagerUI ui = new TransitManagerUI(new LocalTransitManagerOperation(),true);
        ui.setVisible(true);
        // Bounds are set after the frame is shown, placing it at 100,100 with a 400 by 300 size.
        ui.setBounds(100, 100, 400, 300);
        ui.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // System.exit stops every thread in this JVM, so closing the window also ends
                // whatever the started manager is running here.
                System.exit(0);

            }
        });
    }

    public static void uiSytle() {
        try {
            // The look and feel is loaded by class name; if it cannot be loaded one of the catches
            // below runs, and every font override after this line is skipped because they share
            // the same try block.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

            int uiFontSize = 12;

            // Plain and bold 12-point Dialog fonts; every key below gets the plain one except the
            // two title fonts.
            Font nbDialogPlain = new FontUIResource("Dialog", Font.PLAIN, uiFontSize);
            Font nbDialogBold = new FontUIResource("Dialog", Font.BOLD, uiFontSize);

            UIManager.put("Button.font", nbDialogPlain);
            UIManager.put("ToggleButton.font", nbDialogPlain);
            UIManager.put("RadioButton.font", nbDialogPlain);
            UIManager.put("CheckBox.font", nbDialogPlain);
            UIManager.put("ColorChooser.font", nbDialogPlain);
            UIManager.put("ComboBox.font", nbDialogPlain);
            UIManager.put("Label.font", nbDialogPlain);
            UIManager.put("List.font", nbDialogPlain);
            UIManager.put("MenuBar.font", nbDialogPlain);
            UIManager.put("MenuItem.font", nbDialogPlain);
            UIManager.put("MenuItem.acceleratorFont", nbDialogPlain);
            UIManager.put("RadioButtonMenuItem.font", nbDialogPlain);
            UIManager.put("CheckBoxMenuItem.font", nbDialogPlain);
            UIManager.put("Menu.font", nbDialogPlain);
            UIManager.put("PopupMenu.font", nbDialogPlain);
            UIManager.put("OptionPane.font", nbDialogPlain);
            UIManager.put("Panel.font", nbDialogPlain);
            UIManager.put("ProgressBar.font", nbDialogPlain);
            UIManager.put("ScrollPane.font", nbDialogPlain);
            UIManager.put("Viewport.font", nbDialogPlain);
            UIManager.put("TabbedPane.font", nbDialogPlain);
            UIManager.put("Table.font", nbDialogPlain);
            UIManager.put("TableHeader.font", nbDialogPlain);
            UIManager.put("TextField.font", nbDialogPlain);
            UIManager.put("PasswordField.font", nbDialogPlain);
            UIManager.put("TextArea.font", nbDialogPlain);
            UIManager.put("TextPane.font", nbDialogPlain);
            UIManager.put("EditorPane.font", nbDialogPlain);
            UIManager.put("TitledBorder.font", nbDialogPlain);
            UIManager.put("ToolBar.font", nbDialogPlain);
            UIManager.put("ToolTip.font", nbDialogPlain);
            UIManager.put("Tree.font", nbDialogPlain);

            // Title fonts for internal frames and windows use the bold variant.
            UIManager.put("InternalFrame.titleFont", nbDialogBold);
            UIManager.put("windowTitleFont", nbDialogBold);
            UIManager.put("controlFont", nbDialogPlain);

            UIManager.put("OptionPane.messageFont", nbDialogPlain);
            UIManager.put("OptionPane.buttonFont", nbDialogPlain);

        } catch (java.lang.ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
    }

}
