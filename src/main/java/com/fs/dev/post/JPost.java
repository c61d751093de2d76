package com.fs.dev.post;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the batch programs: reads the arguments, opens a connection of the section and posts
 * the work on it.
 */
public abstract class JPost implements RelatableInterface {
	private String name;
	private String section = null;
	/* Neither a running-instance check nor a connection pool is made here; the flags are kept */
	private boolean validateRunning = false;
	private boolean connectionPool = false;

	public JPost(String name) {
		this.name = name;
	}

	public static void usage(Class program) {
		System.out.println("USAGE : " + program);
		System.out.println("\t-ms\tdata base section");
		System.out.println("\t-site\tsite");
	}

	public String getCurrentUser() {
		return System.getProperty("user.name");
	}

	public String getSection() {
		return section;
	}

	/**
	 * Reads the arguments, opens the section's connection and calls post with it; a result that
	 * is not null is printed.
	 */
	public void mainpost(String[] args) throws Exception {
		readArguments(args);
		Trace.info(this, name + " start");
		try (Connection connection = DBConnection.getConnection(getSection())) {
			String result = post(connection, null, null, new HashMap());
			if (result != null)
				System.out.println(result);
		}
		Trace.info(this, name + " end");
	}

	public abstract String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception;

	/**
	 * -ms SECTION overrides the program's section.
	 */
	public void readArguments(String[] args) throws Exception {
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equalsIgnoreCase("-ms"))
				setSection(args[i + 1]);
		}
	}

	public void setConnectionPool(boolean connectionPool) {
		this.connectionPool = connectionPool;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setValidateRunning(boolean validateRunning) {
		this.validateRunning = validateRunning;
	}
}
