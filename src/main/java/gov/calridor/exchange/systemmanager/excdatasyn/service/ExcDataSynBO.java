/*
 * Reads and replaces the table list kept in EXC_DATA_SYN. findAllTable either queries that table,
 * or lists every table in the connection's current schema through JDBC metadata. saveSynTable
 * deletes all rows and inserts the given ones.
 */
package gov.calridor.exchange.systemmanager.excdatasyn.service;

import com.foundercy.pf.util.XMLData;
import com.foundercy.pf.util.dao.springdao.GeneralDAO;

import gov.calridor.exchange.systemmanager.excdatasyn.ibs.IExcDataSyn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExcDataSynBO implements IExcDataSyn {

	GeneralDAO dao = null;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public List findAllTable(boolean synTable) throws Exception {
		if (synTable) {
			return dao.findBySql("select syn_table_code, syn_table_sql from EXC_DATA_SYN order by syn_table_code");
		}
		List list = new ArrayList();
		Connection con = dao.getSession().connection();
		// Type "TABLE" with pattern "%" leaves out views and system tables; getSchema limits the
		// result to the current schema.
		try (ResultSet rs = con.getMetaData().getTables(null, con.getSchema(), "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				XMLData table = new XMLData();
				table.put("table_code", rs.getString("TABLE_NAME"));
				list.add(table);
			}
		}
		return list;
	}

	public void saveSynTable(List tables) throws Exception {
		Connection con = dao.getSession().connection();
		// Autocommit is switched off on the session's connection, and one commit follows the
		// delete and inserts. On any exception rollback is called and the exception rethrown;
		// finally always restores autocommit. An empty list commits an empty table.
		con.setAutoCommit(false);
		try {
			dao.executeBySql("delete from EXC_DATA_SYN");
			for (int i = 0; i < tables.size(); i++) {
				Map table = (Map) tables.get(i);
				dao.executeBySql("insert into EXC_DATA_SYN (syn_table_code, syn_table_sql) values (?, ?)",
						new Object[] { table.get("table_code"), table.get("syn_table_sql") });
			}
			con.commit();
		} catch (Exception e) {
			con.rollback();
			throw e;
		} finally {
			con.setAutoCommit(true);
		}
	}
}
