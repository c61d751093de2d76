package com.fs.bean;

import com.fs.bean.gener.BeanSchema;
import com.fs.bean.misc.KnSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

/**
 * The rows of a query, one EntityBean per row. Without SQL of its own the query selects the
 * declared columns from the bean's table.
 */
public class EntityBean extends BeanSchema {
	private String table = null;

	/**
	 * Runs the query. Every row becomes an element; with retrieve the first row's values also
	 * become this bean's own.
	 */
	public int fetch(Connection connection, boolean retrieve) throws Exception {
		Vector<BeanSchema> rows = new Vector<BeanSchema>();
		try (ResultSet rs = getQuery().executeQuery(connection)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				EntityBean row = new EntityBean();
				for (int i = 1; i <= meta.getColumnCount(); i++)
					row.setMember(meta.getColumnLabel(i), rs.getString(i));
				rows.add(row);
			}
		}
		if (retrieve && rows.size() > 0)
			getMembers().putAll(rows.get(0).getMembers());
		setElements(rows);
		setEffectedTransactions(rows.size());
		return rows.size();
	}

	protected KnSQL getQuery() {
		KnSQL sql = new KnSQL();
		sql.append("select " + String.join(",", getMembers().keySet()) + " from " + table);
		return sql;
	}

	public String getString(String column) {
		return getMember(column);
	}

	public void setTable(String table) {
		this.table = table;
	}
}
