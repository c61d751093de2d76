/*
 * Copies the bean's user, counter and lock into typed columns, then builds an update whose set and
 * where clauses depend on the lock and the global site, and returns its row count.
 */
package com.fs.dev.aps;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;

import java.sql.Connection;
import java.sql.Types;

/**
 * Adds counter to tuser.loginfailtimes of one user, keyed by userid and, when the global site is
 * non-empty, also by site; a given lock is stored as its lockflag.
 */
public class CounterData extends BeanData
{
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(CounterData.class).append("=$Revision: 1.0 $\n");
		return sb.toString();
	}
	protected void initialize()
	{
		super.initialize();
		setTable("tuser");
		addSchema("userid", Types.VARCHAR);
		addSchema("counter", Types.INTEGER);
		addSchema("lockflag", Types.VARCHAR);
		// Column to bean field; returnTo later writes these columns back into the same fields.
		map("userid", "user");
		map("counter", "counter");
		map("lockflag", "lock");
	}
	public boolean obtain(BeanSchemaInterface bean) throws Exception
	{
		if (bean == null)
			return super.obtain(bean);
		setMember("userid", bean.getFieldByName(mapper("userid")).asString());
		// A blank counter becomes 0, so the update adds nothing.
		setMember("counter", bean.getFieldByName(mapper("counter")).asInt());
		setMember("lockflag", bean.getFieldByName(mapper("lockflag")).asString());
		return super.obtain(bean);
	}
	public int update(Connection connection) throws Exception
	{
		// A null or blank lock leaves lockflag unchanged.
		boolean lock = getString("lockflag") != null && getString("lockflag").trim().length() > 0;
		boolean hasSite = global != null && global.getFsSite() != null && global.getFsSite().length() > 0;
		KnSQL sql = new KnSQL(this);
		sql.append("update " + getTable() + " set loginfailtimes = loginfailtimes + ?counter ");
		if (lock) {
			sql.append(", lockflag = ?lockflag ");
		}
		sql.append("where userid = ?userid ");
		if (hasSite) {
			sql.append("and site = ?site ");
		}
		// All four values are set even when the text lacks their name; only names in the text are
		// bound. Example: lock "Y" and no site give "... + ?counter , lockflag = ?lockflag where
		// userid = ?userid".
		sql.setParameter("counter", getInt("counter"));
		sql.setParameter("lockflag", getString("lockflag"));
		sql.setParameter("userid", getString("userid"));
		sql.setParameter("site", global == null ? null : global.getFsSite());
		return sql.executeUpdate(connection);
	}
}
