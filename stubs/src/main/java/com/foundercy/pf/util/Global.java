// Stand-in for the maker's platform Global: what the host knows of the running client (main window, user, year, system, client attributes).
package com.foundercy.pf.util;

import com.foundercy.pf.util.sessionmanager.SessionUtil;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class Global {

	/** Client attributes from the client settings, e.g. "switch01". */
	public static class ClientContext {
		private final Map attributes = new HashMap();

		public Object getAttribute(String name) {
			return attributes.get(name);
		}

		public void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}
	}

	public static JFrame mainFrame;

	public static String user_code;

	public static String password;

	public static String sysid;

	public static final ClientContext clientContext = new ClientContext();

	public static String getSetYear() {
		return SessionUtil.getUserInfoContext().getSetYear();
	}
}
