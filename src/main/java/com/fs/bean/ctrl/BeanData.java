package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanSchema;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalBean;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the data classes: typed fields of one table row, each mapped to a bean field, and the
 * action of the global bean run against the database.
 */
public class BeanData implements RelatableInterface {
	protected GlobalBean global = null;
	private String table = null;
	private Map<String, Object> members = new LinkedHashMap<String, Object>();
	private Map<String, String> maps = new HashMap<String, String>();

	public BeanData() {
		initialize();
	}

	protected void initialize() {
	}

	public void addSchema(String name, int sqlType) {
		members.put(name, null);
	}

	/**
	 * Runs the global's action: retrieve, or validateUpdate then update.
	 */
	public int execute(Connection connection) throws Exception {
		if ("retrieve".equals(global.getFsAction()))
			return retrieve(connection);
		return validateUpdate(connection) ? update(connection) : 0;
	}

	public void fetchResult(ResultSet rs) throws SQLException {
	}

	public String fetchVersion() {
		return BeanData.class + "=$Revision: 1.0 $\n";
	}

	public boolean getBoolean(String name) {
		Object value = members.get(name);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getString(name));
	}

	public java.sql.Date getDate(String name) {
		return (java.sql.Date) members.get(name);
	}

	public int getInt(String name) {
		Object value = members.get(name);
		if (value instanceof Number)
			return ((Number) value).intValue();
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	/**
	 * A new connection of the section; connections are never pooled here.
	 */
	public static Connection getNewConnection(String section, boolean pooled) throws Exception {
		return DBConnection.getConnection(section);
	}

	public String getString(String name) {
		Object value = members.get(name);
		return value == null ? null : value.toString();
	}

	public String getTable() {
		return table;
	}

	public Time getTime(String name) {
		return (Time) members.get(name);
	}

	public void init(GlobalBean global) {
		this.global = global;
	}

	public void map(String column, String field) {
		maps.put(column, field);
	}

	/**
	 * The bean field that the column is mapped to, else the column itself.
	 */
	public String mapper(String column) {
		String field = maps.get(column);
		return field == null ? column : field;
	}

	public boolean obtain(BeanSchemaInterface bean) throws Exception {
		return true;
	}

	public int retrieve(Connection connection) throws Exception {
		return 0;
	}

	/**
	 * Copies each mapped field back into the bean field it is mapped to.
	 */
	void returnTo(BeanSchema bean) {
		for (Map.Entry<String, String> entry : maps.entrySet())
			bean.setMember(entry.getValue(), getString(entry.getKey()));
	}

	public void setMember(String name, Object value) {
		members.put(name, value);
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String toString() {
		return super.toString() + members;
	}

	public int update(Connection connection) throws Exception {
		return 0;
	}

	public boolean validateUpdate(Connection connection) throws Exception {
		return true;
	}
}
