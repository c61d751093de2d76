package com.fs.dev.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.smart.utils.SmartLibrary;
import com.fs.interfaces.RelatableInterface;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Objects;

/**
 * Checks and stores the passwords of tuser. Passwords are stored one-way encrypted (hex SHA-256).
 * tuser keeps no password history, so the date and history arguments change nothing here.
 */
public class PasswordLibrary extends SmartLibrary {
	private Connection connection = null;

	public PasswordLibrary(RelatableInterface parent) {
		super(parent);
	}

	/**
	 * Null when the old password matches the stored one, so that the caller stores the new one.
	 * Otherwise a result map with result "false" and errno -3002 for a wrong password, -3001 for
	 * an unknown user.
	 */
	public Hashtable changePassword(Connection connection, String site, String userid, String oldpassword, String newpassword, Date date, boolean history) throws Exception {
		setConnection(connection);
		DataContent user = getUserInformation(site, userid);
		Hashtable result = new Hashtable();
		result.put("result", "false");
		if (user == null) {
			result.put("errno", "-3001");
			result.put("message", "User not found");
			return result;
		}
		if (!Objects.equals(encrypt(oldpassword), user.getString("userpassword"))) {
			result.put("errno", "-3002");
			result.put("message", "Invalid password");
			return result;
		}
		return null;
	}

	public String encrypt(String password) throws Exception {
		if (password == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
			result.append(String.format("%02x", b));
		return result.toString();
	}

	/**
	 * The tuser row of the user, column to value, or null when there is none.
	 */
	public DataContent getUserInformation(String userid) throws Exception {
		return getUserInformation(null, userid);
	}

	private DataContent getUserInformation(String site, String userid) throws Exception {
		KnSQL sql = new KnSQL(this);
		sql.append("select * from tuser where userid = ?userid ");
		appendSite(sql, site);
		sql.setParameter("userid", userid);
		ResultSet rs = sql.executeQuery(connection);
		DataContent result = null;
		if (rs.next()) {
			result = new DataContent();
			result.fetchResult(rs);
		}
		close(rs);
		return result;
	}

	private void appendSite(KnSQL sql, String site) {
		if (site != null && site.length() > 0) {
			sql.append("and site = ?site ");
			sql.setParameter("site", site);
		}
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Stores the encrypted password; true when a row changed.
	 */
	public boolean updatePassword(String site, String userid, String password, Date date, boolean history) throws Exception {
		KnSQL sql = new KnSQL(this);
		sql.append("update tuser set userpassword = ?userpassword where userid = ?userid ");
		appendSite(sql, site);
		sql.setParameter("userpassword", encrypt(password));
		sql.setParameter("userid", userid);
		return sql.executeUpdate(connection) > 0;
	}
}
