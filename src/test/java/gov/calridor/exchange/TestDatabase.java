package gov.calridor.exchange;

import java.sql.Connection;

import org.hsqldb.jdbc.JDBCDataSource;

import dbstub.DatabaseServer;

/** A new in-memory database in Oracle mode with the schema loaded; also made the one that jdbc.url names. */
public class TestDatabase {

	private static int count;

	public static JDBCDataSource create(String... sql) throws Exception {
		String url = "jdbc:hsqldb:mem:test" + (++count) + ";sql.syntax_ora=true";
		JDBCDataSource ds = new JDBCDataSource();
		ds.setUrl(url);
		ds.setUser("SA");
		ds.setPassword("");
		try (Connection connection = ds.getConnection()) {
			DatabaseServer.loadSchema(connection);
			for (String statements : sql) {
				DatabaseServer.run(connection, statements);
			}
		}
		System.setProperty("jdbc.url", url);
		return ds;
	}
}
