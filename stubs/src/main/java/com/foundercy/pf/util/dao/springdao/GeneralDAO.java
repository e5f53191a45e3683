// Stand-in for the maker's platform GeneralDAO: plain JDBC on the DataSource it is given.
package com.foundercy.pf.util.dao.springdao;

import com.foundercy.pf.util.XMLData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class GeneralDAO {

	/** What getSession() gives: the DAO's one kept connection. */
	public class Session {
		public Connection connection() throws SQLException {
			synchronized (GeneralDAO.this) {
				if (connection == null || connection.isClosed()) {
					connection = dataSource.getConnection();
				}
				return connection;
			}
		}
	}

	private DataSource dataSource;

	private Connection connection;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Session getSession() {
		return new Session();
	}

	public List findBySql(String sql) {
		return findBySql(sql, null);
	}

	public List findBySql(String sql, Object[] params) {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			List list = new ArrayList();
			while (rs.next()) {
				XMLData row = new XMLData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				list.add(row);
			}
			return list;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int executeBySql(String sql) {
		return executeBySql(sql, null);
	}

	public int executeBySql(String sql, Object[] params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Inserts the row, or updates it where its primary key is already there. */
	public void saveorUpdate(XMLData data) {
		String table = tableOf(data);
		List columns = new ArrayList();
		List values = new ArrayList();
		List keys = new ArrayList();
		columnsOf(table, data, columns, values, keys);
		List keyValues = new ArrayList();
		StringBuffer where = whereOf(keys, data, keyValues);
		boolean exists = !keys.isEmpty()
				&& !findBySql("select 1 from " + table + where, keyValues.toArray()).isEmpty();
		StringBuffer sql = new StringBuffer();
		if (exists) {
			sql.append("update ").append(table).append(" set ");
			for (int i = 0; i < columns.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append(" = ?");
			}
			sql.append(where);
			values.addAll(keyValues);
		} else {
			sql.append("insert into ").append(table).append(" (");
			StringBuffer marks = new StringBuffer();
			for (int i = 0; i < columns.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(columns.get(i));
				marks.append(i == 0 ? "?" : ", ?");
			}
			sql.append(") values (").append(marks).append(")");
		}
		executeBySql(sql.toString(), values.toArray());
	}

	/** Deletes the row that the data's primary key values name. */
	public void delete(XMLData data) {
		String table = tableOf(data);
		List keys = new ArrayList();
		columnsOf(table, data, new ArrayList(), new ArrayList(), keys);
		if (keys.isEmpty()) {
			throw new RuntimeException("no primary key for " + table);
		}
		List values = new ArrayList();
		executeBySql("delete from " + table + whereOf(keys, data, values), values.toArray());
	}

	/** " where k1 = ? and k2 = ?" for the keys, their values from the data added to values. */
	private StringBuffer whereOf(List keys, Map data, List values) {
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < keys.size(); i++) {
			where.append(i == 0 ? " where " : " and ").append(keys.get(i)).append(" = ?");
			values.add(data.get(((String) keys.get(i)).toLowerCase()));
		}
		return where;
	}

	private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement ps = getSession().connection().prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** "mappingfiles.sysdb.ExcDataType" names the table EXC_DATA_TYPE. */
	private String tableOf(Map data) {
		String mapping = (String) data.get("table_name");
		String name = mapping.substring(mapping.lastIndexOf('.') + 1);
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	private void columnsOf(String table, Map data, List columns, List values, List keys) {
		try {
			DatabaseMetaData md = getSession().connection().getMetaData();
			try (ResultSet rs = md.getColumns(null, null, table, null)) {
				while (rs.next()) {
					String column = rs.getString("COLUMN_NAME");
					if (data.containsKey(column.toLowerCase())) {
						columns.add(column);
						values.add(data.get(column.toLowerCase()));
					}
				}
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, table)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
