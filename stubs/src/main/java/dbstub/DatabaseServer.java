// Stand-in for the Oracle database server: an HSQLDB server in Oracle syntax mode on localhost, loaded with the schema.
package dbstub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.hsqldb.server.Server;

public class DatabaseServer {

	/** Runs the statements of the schema file on the connection. */
	public static void loadSchema(Connection connection) throws IOException, SQLException {
		try (InputStream in = DatabaseServer.class.getResourceAsStream("/exchange-schema.sql")) {
			run(connection, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static void run(Connection connection, String sql) throws SQLException {
		try (Statement st = connection.createStatement()) {
			for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!statement.isBlank()) {
					st.execute(statement);
				}
			}
		}
	}

	/** Serves the database that jdbc.properties names, loads the schema, then the SQL files given: DatabaseServer [data.sql ...] */
	public static void main(String[] args) throws Exception {
		Properties jdbc = new Properties();
		try (InputStream in = DatabaseServer.class.getResourceAsStream("/jdbc.properties")) {
			jdbc.load(in);
		}
		String url = System.getProperty("jdbc.url", jdbc.getProperty("jdbc.url"));
		java.net.URI address = new java.net.URI(url.substring("jdbc:hsqldb:".length()));
		Server server = new Server();
		server.setSilent(true);
		server.setAddress("localhost");
		server.setPort(address.getPort());
		server.setDatabaseName(0, address.getPath().substring(1));
		server.setDatabasePath(0, "mem:" + address.getPath().substring(1));
		server.start();
		try (Connection connection = DriverManager.getConnection(url, jdbc.getProperty("jdbc.user"), jdbc.getProperty("jdbc.password"))) {
			loadSchema(connection);
			for (String file : args) {
				run(connection, Files.readString(Path.of(file)));
			}
		}
		System.out.println("Database ready at " + url);
	}
}
