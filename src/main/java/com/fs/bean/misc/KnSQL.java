/*
 * Builds SQL text by append, setSQL and clear, then turns each ?name into a JDBC placeholder when
 * the statement is prepared and binds the value stored under that name by position. executeQuery
 * hands back an open result set whose statement closes with it; executeUpdate closes its statement
 * itself.
 */
package com.fs.bean.misc;

import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL text with named parameters: each ?name outside a quoted literal is bound to the value set
 * under that name. Values stay set after clear(), until they are set again.
 */
public class KnSQL {
	private StringBuilder text = new StringBuilder();
	/**
	 * Kept apart from the text, so one set of values serves several statements built on the same
	 * object.
	 */
	private Map<String, Object> parameters = new HashMap<String, Object>();

	public KnSQL() {
	}

	public KnSQL(RelatableInterface parent) {
	}

	public void append(String sql) {
		text.append(sql);
	}

	public void clear() {
		text.setLength(0);
	}

	public void setSQL(String sql) {
		clear();
		append(sql);
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public ResultSet executeQuery(Connection connection) throws SQLException {
		PreparedStatement statement = prepare(connection);
		// The statement closes when the caller closes the returned result set.
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	public int executeUpdate(Connection connection) throws SQLException {
		try (PreparedStatement statement = prepare(connection)) {
			return statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(Connection connection) throws SQLException {
		StringBuilder sql = new StringBuilder();
		List<String> names = new ArrayList<String>();
		boolean quoted = false;
		// Example: "where a = ?x and b = 'a?b' or c = ?x" becomes "where a = ? and b = 'a?b' or c
		// = ?" with names x, x, so x is bound twice; a ? with no name after it is copied as is.
		for (int i = 0, isz = text.length(); i < isz; i++) {
			char c = text.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			if (c == '?' && !quoted) {
				int end = i + 1;
				while (end < isz && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))
					end++;
				if (end > i + 1) {
					names.add(text.substring(i + 1, end));
					sql.append('?');
					i = end - 1;
					continue;
				}
			}
			sql.append(c);
		}
		PreparedStatement statement = connection.prepareStatement(sql.toString());
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			if (!parameters.containsKey(name)) {
				statement.close();
				throw new SQLException("Parameter " + name + " is not set : " + text);
			}
			Object value = parameters.get(name);
			if (value == null)
				statement.setNull(i + 1, Types.NULL);
			else
				statement.setObject(i + 1, value);
		}
		return statement;
	}
}
