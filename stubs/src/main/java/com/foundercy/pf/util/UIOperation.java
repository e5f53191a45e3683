// Stand-in for the maker's platform UIOperation: base of the client's operation classes (help pages, the client's database).
package com.foundercy.pf.util;

import com.foundercy.pf.util.dao.springdao.GeneralDAO;
import com.foundercy.pf.util.interfaces.LogClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.hsqldb.jdbc.JDBCDataSource;

public class UIOperation {

	private static final Map daos = new HashMap();

	/** Shows the help page (an HTML class path resource in UTF-8) that the path names. */
	public void help(String page) {
		String html;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(page)) {
			if (in == null) {
				LogClient.error("no help page " + page);
				return;
			}
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogClient.error(e.getMessage());
			return;
		}
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		JDialog dialog = new JDialog(Global.mainFrame, "帮助");
		dialog.getContentPane().add(new JScrollPane(pane));
		dialog.setSize(520, 420);
		dialog.setLocationRelativeTo(Global.mainFrame);
		dialog.setVisible(true);
	}

	/** The DAO on the client's database: jdbc.properties, each setting overridable by a System property. */
	protected static synchronized GeneralDAO getClientDAO() {
		PropertiesFile jdbc = new PropertiesFile("jdbc.properties", false);
		String url = System.getProperty("jdbc.url", jdbc.getProperty("jdbc.url"));
		GeneralDAO dao = (GeneralDAO) daos.get(url);
		if (dao == null) {
			JDBCDataSource ds = new JDBCDataSource();
			ds.setUrl(url);
			ds.setUser(System.getProperty("jdbc.user", jdbc.getProperty("jdbc.user")));
			ds.setPassword(System.getProperty("jdbc.password", jdbc.getProperty("jdbc.password")));
			dao = new GeneralDAO();
			dao.setDataSource(ds);
			daos.put(url, dao);
		}
		return dao;
	}
}
