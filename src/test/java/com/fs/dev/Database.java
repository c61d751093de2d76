/*
 * Test helpers that open a connection per call, run statements and read query results as text
 * rows. Each helper closes what it opens, so tests can seed and check tables without keeping
 * connections.
 */
package com.fs.dev;

import com.fs.bean.misc.DBConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Test rows in the MariaDB database of db/setup.sh, reached the way the programs reach it.
 */
public final class Database {
	/**
	 * Returns a new connection on each call; the caller must close it.
	 */
	public static Connection connect() throws Exception {
		return DBConnection.getConnection(null);
	}

	/**
	 * Runs the statements in order on one statement object; the first that fails throws and the
	 * rest are not run.
	 */
	public static void run(String... statements) throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			for (String sql : statements)
				s.executeUpdate(sql);
		}
	}

	/** Each row as its values joined by "|". */
	public static List<String> rows(String query) throws Exception {
		List<String> result = new ArrayList<String>();
		// The resources close in reverse order (result set, statement, connection), even when
		// reading fails.
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// JDBC columns count from 1, and "|" goes only between columns; a SQL null appends
				// as "null", so (a, null) becomes "a|null".
				for (int i = 1; i <= n; i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				result.add(row.toString());
			}
		}
		return result;
	}

	/**
	 * Gives the whole first row, joined as in rows, or null when the query finds nothing.
	 */
	public static String value(String query) throws Exception {
		List<String> result = rows(query);
		return result.isEmpty() ? null : result.get(0);
	}
}
