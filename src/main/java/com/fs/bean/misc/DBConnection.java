package com.fs.bean.misc;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens JDBC connections from dbconnection.properties on the class path. Each section reads
 * SECTION.url, SECTION.user and SECTION.password; a section without an url, or no section at all,
 * uses default.*.
 */
public class DBConnection {
	private static Properties settings = null;

	private static synchronized Properties getSettings() throws Exception {
		if (settings == null) {
			Properties p = new Properties();
			try (InputStream in = DBConnection.class.getResourceAsStream("/dbconnection.properties")) {
				if (in == null)
					throw new java.io.FileNotFoundException("dbconnection.properties is not on the class path");
				p.load(in);
			}
			settings = p;
		}
		return settings;
	}

	public static Connection getConnection(String section) throws Exception {
		Properties p = getSettings();
		String prefix = (section != null && p.getProperty(section + ".url") != null) ? section : "default";
		return DriverManager.getConnection(p.getProperty(prefix + ".url"), p.getProperty(prefix + ".user"), p.getProperty(prefix + ".password"));
	}
}
