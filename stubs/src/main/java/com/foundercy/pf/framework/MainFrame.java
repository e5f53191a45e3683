// Stand-in for the maker's platform main window, the host of the client's panels: reads configure.properties, fills Global, shows the panels named.
package com.foundercy.pf.framework;

import com.foundercy.pf.util.Global;
import com.foundercy.pf.util.PropertiesFile;
import com.foundercy.pf.util.sessionmanager.SessionUtil;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/** A frame with one tab per panel class named. */
	public MainFrame(String[] panelClasses) throws Exception {
		super("交换中心管理 - " + Global.user_code + " (" + Global.getSetYear() + ")");
		Global.mainFrame = this;
		JTabbedPane tabs = new JTabbedPane();
		for (String name : panelClasses) {
			Class panel = Class.forName(name);
			tabs.addTab(panel.getSimpleName(), (Component) panel.getDeclaredConstructor().newInstance());
		}
		getContentPane().add(tabs);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 600);
		setLocationRelativeTo(null);
	}

	/** MainFrame panelClass... : logs in with the client settings and shows the panels. */
	public static void main(String[] args) throws Exception {
		PropertiesFile conf = new PropertiesFile("configure.properties", false);
		Global.user_code = conf.getProperty("user_code");
		Global.password = conf.getProperty("password");
		Global.sysid = conf.getProperty("sys_id");
		Global.clientContext.setAttribute("switch01", conf.getProperty("switch01", "0"));
		SessionUtil.getUserInfoContext().setSetYear(conf.getProperty("set_year"));
		SwingUtilities.invokeAndWait(() -> {
			try {
				new MainFrame(args).setVisible(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
